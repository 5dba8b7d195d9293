/*
 * Static bridge that Unity calls to drive text-to-speech through a TextToSpeechController. The
 * constructor only captures Unity's current activity. init then creates the controller and
 * attaches it to that activity as a fragment, and every other method forwards one call to it. All
 * work is posted to the UI thread, so calls made in order from one non-UI thread run in that
 * order, which lets init be followed at once by setters or speakOut. Each forward is followed by a
 * Toast while isDebug is true.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class TextToSpeechPlugin {
    private static Activity activity;
    private static TextToSpeechController textToSpeechController;
    /**
     * Starts true, so debug Toasts appear until SetDebug(0) runs. It is read and written only
     * inside tasks run on the UI thread.
     */
    private static boolean isDebug = true;

    /**
     * Must run before any static method, since each one posts through activity.
     */
    public TextToSpeechPlugin() {
        activity = UnityPlayer.currentActivity;
        
    }
    
    /**
     * Zero turns debug off, and any other value turns it on and shows a Toast naming that value.
     * The change takes effect when the posted task runs.
     */
    public static void SetDebug(int val) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[TextToSpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Must be posted before any method that uses textToSpeechController, which stays null until
     * this task runs. Calling it again makes a new controller, adds another fragment under the
     * same tag and points the static field at the new one.
     */
    public static void init() {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                
                textToSpeechController = new TextToSpeechController();
                FragmentManager fm = activity.getFragmentManager();  
                // commit only schedules the transaction, so the fragment is attached to the
                // activity after this task returns, not during it.
                fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
                
                
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] initTextToSpeech", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    
    /**
     * Forwards broadcast registration to the controller. unregisterBroadcastEvent below is the
     * matching call that undoes it.
     */
    public static void registerBroadcastEvent() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                textToSpeechController.registerBroadcastEvent();

                if (isDebug) {
                    Toast.makeText(activity,
                            "[TextToSpeechPlugin] registerBroadcastEvent",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void unregisterBroadcastEvent() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                textToSpeechController.unregisterBroadcastEvent();

                if (isDebug) {
                    Toast.makeText(activity,
                            "[TextToSpeechPlugin] unregisterBroadcastEvent",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * ttsCallback is captured by the posted task, so the controller receives it only when the UI
     * thread runs that task, not when this method returns.
     */
    public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setTextToSpeechCallbackListener: ",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    
    public static void checkTTSData() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.checkTTSData();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] checkTTSData", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * val is an int passed unchanged to the controller's setLocale, which decides how it maps to a
     * locale.
     */
    public static void setLocale(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.setLocale(val);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setLocale: " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * pitch here and speechRate below are forwarded exactly as given, with no range check in this
     * class.
     */
    public static void setPitch(final float pitch) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.setPitch(pitch);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setPitch: " + pitch, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    public static void setSpeechRate(final float speechRate) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.setSpeechRate(speechRate);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setSpeechRate: " + speechRate, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * utteranceId is passed along with the text to the controller's speak, and the debug Toast
     * shows both values.
     */
    public static void speakOut(final String whatToSay, final String utteranceId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.speak(whatToSay,utteranceId);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] SpeakOut: " + whatToSay + " utteranceId: " + utteranceId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Shuts down the controller's service. The controller and its fragment stay in place, so later
     * calls still reach the same object.
     */
    public static void shutDownTextToSpeechService() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textToSpeechController.Shutdown();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] shutDownTextToSpeechService", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
