/*
 * Receives the alarm that BootReceiver sets and posts the reminder at once, building the
 * notification Data from the stored repeat index.
 */
package com.bratevia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratevia.notification.NotificationUtils;
import com.bratevia.notification.NotificationWorker;

public class BootBroadcast extends BroadcastReceiver {
    /**
     * Request code for the notification tap PendingIntent in NotificationUtils; mRequestCode is
     * the one BootReceiver uses for the alarm broadcast.
     */
    final public static int CHORDS_NOTIFICATION_REQUEST = 1;
    final public static int mRequestCode = 500;

    public BootBroadcast() {
    }

    /** Shows the practise notification; the queued NotificationWorker keeps the later ones coming. */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationWorker.showNotification(context, NotificationUtils.getNotificationData(context));
    }
}
