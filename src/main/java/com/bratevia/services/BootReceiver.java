/*
 * When notifications are enabled, rearms the reminder as a one-shot alarm to BootBroadcast at the
 * first-fire time NotificationUtils saved.
 */
package com.bratevia.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratevia.datalayer.NotificationPrefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (NotificationPrefs.get().isNotificationsEnabled()) {

            long timeInMillis = NotificationPrefs.get().getNotificationTime();
            long currentTime = System.currentTimeMillis();

            Intent alarmIntent = new Intent(context, BootBroadcast.class);

            PendingIntent pIntent = PendingIntent.getBroadcast(context,
                    BootBroadcast.mRequestCode,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // A saved time already past fires 30 s from now instead: a time saved as 20:30
            // yesterday and a receive at 08:00 give 08:00:30. An equal PendingIntent replaces any
            // earlier alarm rather than adding a second one.
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis < currentTime ? currentTime + 30000 : timeInMillis, pIntent);
        }
    }

}
