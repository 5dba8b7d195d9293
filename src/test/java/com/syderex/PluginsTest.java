/*
 * Robolectric tests for the game's plug-ins, each run on a freshly built activity with both
 * plug-in facades set up, toasts off and the speech engine initialized by startTheGame. The proxy
 * callback records each speech event into heard, so the speech tests compare that list, which
 * always starts with onInit 0. Notifications, alarms, broadcasts and started activities are
 * checked through shadows, and an alarm or broadcast needs the main looper idled before its effect
 * shows.
 */
package com.syderex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.tts.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    final List<String> heard = new ArrayList<>();
    Activity activity;
    TextToSpeech tts;

    @Before
    public void startTheGame() {
        // setup takes the activity through create, start and resume before the plug-ins are built
        // on it.
        activity = Robolectric.buildActivity(VennNative.class).setup().get();
        new NotificationPlugin();
        // Debug 0 keeps the plug-ins' toasts off, so toast counts start at 0.
        NotificationPlugin.SetDebug(0);
        new TextToSpeechPlugin();
        TextToSpeechPlugin.SetDebug(0);
        TextToSpeechPlugin.init();
        // A game hands in a proxy of the callback; this one writes each event to heard.
        TextToSpeechPlugin.setTextToSpeechCallbackListener((TTSCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { TTSCallback.class }, (proxy, method, args) -> {
                    // No-argument callbacks arrive with args null, so onQueueProcessingCompleted
                    // is recorded bare while onStart("cheer") becomes "onStart cheer".
                    heard.add(method.getName() + (args == null ? "" : " " + args[0]));
                    // Every TTSCallback method is void, so null is an acceptable result.
                    return null;
                }));
        // Idling lets the fragment that init added be created, so its onCreate builds the engine
        // fetched next.
        shadowOf(getMainLooper()).idle();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calling the listener with SUCCESS, which is 0, produces the "onInit 0" entry each speech
        // test expects first.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    Uri insertVideo(String name) {
        var video = new ContentValues();
        video.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The returned content URI ends in the new row's id.
        return activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    List<Notification> posted() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void hasFlashlightFollowsTheCameraFlashFeature() {
        // Without the flash feature set, the shadow package manager reports none.
        assertEquals(0, VennNative.HasFlashlight());
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        assertEquals(1, VennNative.HasFlashlight());
    }

    @Test
    public void registerMediaFileAndStaticMovieFolder() {
        assertEquals(Environment.getExternalStoragePublicDirectory("Movies").getPath(), VennNative.StaticMovieFolder());
        VennNative.RegisterMediaFile("/sdcard/clip.mp4");
        var scan = shadowOf(activity).getBroadcastIntents().get(0);
        // The scan intent carries the path as a file URI.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " file:///sdcard/clip.mp4", scan.getAction() + " " + scan.getData());
    }

    @Test
    public void resumeAudioRestoresOnlyTheFirstMutedVolume() {
        var audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Resuming without a prior mute leaves the volume at 7.
        VennNative.ResumeAudio();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VennNative.MuteAudio();
        // The second mute must not overwrite the saved volume with 0, or resuming would restore 0.
        VennNative.MuteAudio();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VennNative.ResumeAudio();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pickVideoSendsThePathOfAPickedVideoOnly() {
        VennNative.PickVideo("Picker", "OnPicked");
        var pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick sends nothing to the game.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(insertVideo("clip.mp4")));
        // The message has the form Picker.OnPicked(path) with the picked file's path.
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.matches("Picker\\.OnPicked\\(/.*/clip.*\\.mp4\\)"));
    }

    @Test
    public void turnOnLightAndTurnOffLightSwitchTheTorch() {
        var cameras = shadowOf(activity.getSystemService(CameraManager.class));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        VennNative.TurnOnLight();
        assertTrue(cameras.getTorchMode("0"));
        VennNative.TurnOffLight();
        assertFalse(cameras.getTorchMode("0"));
    }

    @Test
    public void imageFilePathResolvesFileAndMediaDocumentUris() {
        assertEquals("/sdcard/a.mp4", ImageFilePath.getPath(activity, Uri.parse("file:///sdcard/a.mp4")));
        // A first row makes the second video's id differ from the first row's, so the path must
        // come from the id lookup rather than whichever row comes first.
        insertVideo("first.mp4");
        var id = "video:" + insertVideo("second.mp4").getLastPathSegment();
        // Its document id is the media type and row id joined by a colon, the form getPath splits.
        var document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", id);
        assertTrue(ImageFilePath.getPath(activity, document).matches("/.*/second.*\\.mp4"));
        // An authority that is neither media documents nor MediaStore yields null.
        assertNull(ImageFilePath.getPath(activity, Uri.parse("content://com.example.files/clip")));
    }

    @Test
    public void showSimpleNotificationPostsEachNotificationAtOnce() {
        NotificationPlugin.showSimpleNotification("Puzzle", "A new puzzle", "New");
        assertEquals("Puzzle", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new puzzle", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        NotificationPlugin.showSimpleNotification("Puzzle", "Another puzzle", "New");
        // Each post takes a fresh id, so the second adds a notification rather than replacing the
        // first.
        assertEquals(2, posted().size());
    }

    @Test
    public void scheduledNotificationsArePostedWhenTheirAlarmsFire() throws Exception {
        // Debug 1 is expected to lead to the receiver's toast once an alarm posts.
        NotificationPlugin.SetDebug(1);
        NotificationPlugin.scheduleNotification("Later", "Come back", "Later", 60000, true, false);
        NotificationPlugin.scheduleNotification("Later", "Play again", "Later", 90000, false, true);
        var alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The 60000 ms alarm is the earlier one, so it is the one peeked.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Nothing is posted before an alarm fires.
        assertTrue(posted().isEmpty());
        for (var alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        // Idling runs both receiver broadcasts.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, posted().size());
        assertEquals("[NotificationPlugin] scheduled notification posted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isOpenUsingNotificationIsOneOnlyForALaunchFromTheNotification() {
        assertEquals(0, NotificationPlugin.isOpenUsingNotification());
        NotificationPlugin.showSimpleNotification("Puzzle", "A new puzzle", "New");
        // Relaunching with the intent saved in the notification's tap PendingIntent gives a launch
        // that carries the notification extra.
        Robolectric.buildActivity(VennNative.class, shadowOf(posted().get(0).contentIntent).getSavedIntent()).setup();
        // The plug-in is built again after the relaunch, before the check expects 1.
        new NotificationPlugin();
        assertEquals(1, NotificationPlugin.isOpenUsingNotification());
    }

    @Test
    public void setDebugSilencesOrShowsThePluginsToasts() {
        NotificationPlugin.showSimpleNotification("Puzzle", "A new puzzle", "New");
        // Debug 0 from startTheGame keeps this post silent.
        assertEquals(0, ShadowToast.shownToastCount());
        NotificationPlugin.SetDebug(2);
        // Setting debug 2 announces itself with a toast naming the level.
        assertEquals("[NotificationPlugin] enable debug 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initAttachesTheTextToSpeechControllerUnderItsTag() {
        assertTrue(activity.getFragmentManager().findFragmentByTag("textToSpeechController") instanceof TextToSpeechController);
    }

    @Test
    public void speakOutQueuesTheTextAndReportsItsProgress() {
        TextToSpeechPlugin.speakOut("Well played", "cheer");
        shadowOf(getMainLooper()).idle();
        assertEquals("Well played", shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        // onInit comes from startTheGame; onStart and onDone carry the utterance id.
        assertEquals(List.of("onInit 0", "onStart cheer", "onDone cheer"), heard);
    }

    @Test
    public void localePitchAndSpeechRateReachTheEngine() {
        TextToSpeechPlugin.setLocale(3);
        // Index 10 is past the ten-entry table and is ignored, so FRANCE stays.
        TextToSpeechPlugin.setLocale(10);
        TextToSpeechPlugin.setPitch(1.5f);
        TextToSpeechPlugin.setSpeechRate(0.5f);
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        // The engine stores rate and pitch scaled by 100: 0.5 becomes 50 and 1.5 becomes 150.
        assertEquals("Bundle[{rate=50, pitch=150}]", ReflectionHelpers.getField(tts, "mParams").toString());
    }

    @Test
    public void checkTTSDataStartsTheInstallerOnlyWhenTheCheckFails() {
        var system = shadowOf(activity);
        TextToSpeechPlugin.checkTTSData();
        var check = system.getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        system.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // A passing check starts nothing further.
        assertNull(system.getNextStartedActivity());
        system.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, system.getNextStartedActivity().getAction());
    }

    @Test
    public void queueCompletedReachesTheGameOnlyWhileRegistered() {
        var completed = new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
        TextToSpeechPlugin.registerBroadcastEvent();
        activity.sendBroadcast(completed);
        shadowOf(getMainLooper()).idle();
        TextToSpeechPlugin.unregisterBroadcastEvent();
        // After unregistering, this second broadcast must not reach heard.
        activity.sendBroadcast(completed);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onInit 0", "onQueueProcessingCompleted"), heard);
    }

    @Test
    public void shutDownTextToSpeechServiceShutsTheEngineDown() {
        TextToSpeechPlugin.shutDownTextToSpeechService();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
