/*
 * Runs when a scheduled alarm fires, posting the notification carried in the intent under the id
 * NotificationController chose, with a toast when the debug extra equals 1.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Posts a scheduled notification when its alarm fires.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String NOTIFICATION = "notification";
    static final String NOTIFICATION_ID = "notificationId";
    static final String DEBUG = "debug";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id falls back to 0.
        context.getSystemService(NotificationManager.class).notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
        // Any other debug value, including a missing extra read as 0, stays silent.
        if (intent.getIntExtra(DEBUG, 0) == 1) {
            Toast.makeText(context, "[NotificationPlugin] scheduled notification posted", Toast.LENGTH_SHORT).show();
        }
    }
}
