/*
 * Drives each plug-in entry point once on the activity that startTheGame builds, first priming the
 * Robolectric shadows that call needs, so the run reads as a walkthrough rather than assertions.
 * Alarms and broadcasts only take effect once the main looper is idled, which is why an idle
 * follows each send. The events the game's callback received are printed last.
 */
package com.syderex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;

import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: after PluginsTest's startTheGame, one call a job, printing what each did. Not a test.
 */
public class Example extends PluginsTest {
    @Test
    public void playTheGame() throws Exception {
        var system = shadowOf(activity);
        var out = System.out;
        out.println("HasFlashlight: " + VennNative.HasFlashlight());
        var cameras = shadowOf(activity.getSystemService(CameraManager.class));
        // The torch calls need a camera with id 0 to exist first.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        VennNative.TurnOnLight();
        out.println("TurnOnLight: torch " + cameras.getTorchMode("0"));
        VennNative.TurnOffLight();
        out.println("TurnOffLight: torch " + cameras.getTorchMode("0"));
        out.println("StaticMovieFolder: " + VennNative.StaticMovieFolder());
        VennNative.RegisterMediaFile(VennNative.StaticMovieFolder() + "/replay.mp4");
        out.println("RegisterMediaFile: sent " + system.getBroadcastIntents().get(0).getDataString());
        var audio = activity.getSystemService(AudioManager.class);
        // Volume 9 before muting lets the next two prints show a change away from and back to 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VennNative.MuteAudio();
        out.println("MuteAudio: volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VennNative.ResumeAudio();
        out.println("ResumeAudio: volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The video is inserted before picking so the URI handed back resolves to a path.
        var picked = insertVideo("run.mp4");
        VennNative.PickVideo("Picker", "OnPicked");
        system.receiveResult(system.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The first Unity log entry is the message the picker result sent.
        out.println("PickVideo: the gallery picks " + picked + ", the game is sent " + ShadowLog.getLogsForTag("Unity").get(0).msg);

        NotificationPlugin.showSimpleNotification("Daily puzzle", "A new puzzle is ready", "New puzzle");
        // 3600000 ms is one hour on the elapsed-realtime clock.
        NotificationPlugin.scheduleNotification("Come back", "Your streak is waiting", "Streak", 3600000, true, true);
        var alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        out.println("scheduleNotification: alarm at " + alarm.getTriggerAtMs() + " ms since boot, and it fires");
        // Fires the alarm by hand; the receiver only runs once the looper is idled.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        for (var posted : posted()) {
            out.println("posted: " + posted.extras.get(Notification.EXTRA_TITLE) + ": " + posted.extras.get(Notification.EXTRA_TEXT));
        }
        out.println("isOpenUsingNotification: " + NotificationPlugin.isOpenUsingNotification());

        TextToSpeechPlugin.registerBroadcastEvent();
        // Index 1 in the controller's locale table is Locale.UK.
        TextToSpeechPlugin.setLocale(1);
        TextToSpeechPlugin.setPitch(1.2f);
        TextToSpeechPlugin.setSpeechRate(0.9f);
        TextToSpeechPlugin.speakOut("Well played", "cheer");
        shadowOf(getMainLooper()).idle();
        // mParams shows pitch and rate scaled by 100, here 120 and 90.
        out.println("speakOut: spoke \"" + shadowOf(tts).getLastSpokenText() + "\" in " + shadowOf(tts).getCurrentLanguage()
                + " with " + ReflectionHelpers.getField(tts, "mParams"));
        // Reaches the game only because registerBroadcastEvent ran above.
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        shadowOf(getMainLooper()).idle();
        TextToSpeechPlugin.unregisterBroadcastEvent();
        TextToSpeechPlugin.checkTTSData();
        // A failed check makes the controller start the installer.
        system.receiveResult(system.getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        out.println("checkTTSData: no voice data, so it started " + system.getNextStartedActivity().getAction());
        TextToSpeechPlugin.shutDownTextToSpeechService();
        out.println("shutDownTextToSpeechService: shut down " + shadowOf(tts).isShutdown());
        out.println("the game heard: " + heard);
    }
}
