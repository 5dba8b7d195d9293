/*
 * Exposes static entry points that Unity calls to post local notifications and to ask whether the
 * app was opened from one. The constructor captures Unity's current activity and builds the shared
 * NotificationController. Every static method uses both, so an instance must be constructed before
 * any of them is called. Each call is handed to the UI thread. The isDebug flag adds a Toast echo
 * and is passed to scheduling as 1 or 0.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {

    private static NotificationController notificationController;
    private static Activity activity;
    /**
     * Starts true, so debug Toasts appear until SetDebug(0) runs.
     */
    private static boolean isDebug = true;
    
    
    public NotificationPlugin() {
        activity = UnityPlayer.currentActivity;

        notificationController = new NotificationController(activity);

    }

    /**
     * Zero turns debug off, and any other value, such as 2, turns it on and shows a Toast naming
     * that value. The flag changes when the UI thread runs the posted task, not before this method
     * returns.
     */
    public static void SetDebug(int val) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[NotificationPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }

    public static void scheduleNotification(final String notificationTitle, final String notificationMessage,
            final String notificationTickerMessage, final int delay,final boolean enableVibrate,final boolean enableSound) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Both branches build the same notification and differ only in the last argument:
                // 1 when debugging, 0 otherwise. delay is passed through unchanged.
                if (isDebug) {
                    notificationController.scheduleNotification(
                            notificationController.notificationSimple(notificationTitle, notificationMessage,
                                    notificationTickerMessage, enableVibrate, enableSound), delay, 1);
                }
                else {
                    notificationController.scheduleNotification(
                            notificationController.notificationSimple(notificationTitle, notificationMessage,
                                    notificationTickerMessage, enableVibrate, enableSound), delay, 0);
                }
                
                if (isDebug) {
                    Toast.makeText(activity,
                            "start scheduleNotification intent " + "notificationTitle" + notificationTitle
                                    + " notificationMessage  " + notificationMessage + " notificationTickerMessage "
                                    + notificationTickerMessage + " delay " + delay,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showSimpleNotification(final String notificationTitle, final String notificationMessage,
            final String notificationTickerMessage) {

        activity.runOnUiThread(new Runnable() {
            public void run() {

                // Vibration and sound are always enabled for this immediate notification.
                notificationController.showSimpleNotification(notificationTitle, notificationMessage,
                        notificationTickerMessage, true, true);

                if (isDebug) {
                    Toast.makeText(activity,
                            "start sharing image intent " + "notificationTitle" + notificationTitle
                                    + " notificationMessage  " + notificationMessage + " notificationTickerMessage "
                                    + notificationTickerMessage,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Runs NotificationController.GetExtra on the UI thread and blocks the calling thread until
     * that run finishes. If the wait is interrupted or GetExtra throws, the exception is printed
     * and result keeps its initial 0.
     */
    public static int isOpenUsingNotification() {
       int result = 0;
       FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
          public Integer call() throws Exception {
          return notificationController.GetExtra();
          }
        });

       // FutureTask is a Runnable, so it can be posted here, and get below waits for this posted
       // run to complete.
       activity.runOnUiThread(futureResult);

       try {
         result = futureResult.get();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
       return result;
    }
    
  
}
