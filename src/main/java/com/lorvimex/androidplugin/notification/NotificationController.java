/*
 * Builds notifications on one channel that the constructor creates, then either posts them at once
 * or hands them to an alarm whose broadcast NotificationReceiver turns into a posted notification.
 * A tap relaunches the activity's own class with an extra, and GetExtra reports whether the
 * current launch intent carries it. Immediate and scheduled notifications draw ids from one static
 * counter shared by every instance.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Tapping a notification opens the activity, marked by an extra that GetExtra reads.
 */
public class NotificationController {
    static final String CHANNEL_ID = "notification_plugin";
    /**
     * Only the key's presence matters: GetExtra uses hasExtra, so the value 1 put on the intent is
     * never read.
     */
    static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    // Every notification takes the next id, so none replaces another.
    private static int lastNotificationId = (int) System.currentTimeMillis();

    private final Activity activity;

    public NotificationController(Activity activity) {
        this.activity = activity;
        // The channel has to exist before anything is posted to it, and creating it again with the
        // same id does not add a second one.
        activity.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public Notification notificationSimple(String title, String message, String ticker,
            boolean enableVibrate, boolean enableSound) {
        Intent intent = new Intent(activity, activity.getClass()).putExtra(EXTRA_FROM_NOTIFICATION, 1);
        // Request code 0 for every simple notification: the intents differ only in extras, which
        // intent matching ignores, so all taps share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Vibration and sound combine as flags: vibrate true and sound false gives DEFAULT_VIBRATE
        // alone, and both false gives 0.
        return new Notification.Builder(activity, CHANNEL_ID).setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setDefaults((enableVibrate ? Notification.DEFAULT_VIBRATE : 0)
                        | (enableSound ? Notification.DEFAULT_SOUND : 0))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
    }

    public void showSimpleNotification(String title, String message, String ticker,
            boolean enableVibrate, boolean enableSound) {
        activity.getSystemService(NotificationManager.class).notify(++lastNotificationId,
                notificationSimple(title, message, ticker, enableVibrate, enableSound));
    }

    /** Through an alarm, so that the notification shows even after the game has closed. */
    public void scheduleNotification(Notification notification, int delay, int debug) {
        // This id is also the broadcast's request code, giving each alarm its own PendingIntent;
        // with a shared code the earlier PendingIntent, old extras included, would come back and
        // the new alarm would replace the earlier one.
        int id = ++lastNotificationId;
        Intent intent = new Intent(activity, NotificationReceiver.class)
                .putExtra(NotificationReceiver.NOTIFICATION, notification)
                .putExtra(NotificationReceiver.NOTIFICATION_ID, id)
                .putExtra(NotificationReceiver.DEBUG, debug);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The delay is in milliseconds on the since-boot clock, so a delay of 60000 fires at the
        // current elapsedRealtime plus 60000, waking the device if needed.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    public int GetExtra() {
        return activity.getIntent().hasExtra(EXTRA_FROM_NOTIFICATION) ? 1 : 0;
    }
}
