/*
 * Runs as a WorkManager job that posts the practise reminder from its input Data. It then enqueues
 * another run of itself with the same Data after the delay NotificationUtils computes, so each run
 * carries the chain one step further. The static showNotification does only the posting and is
 * shared with BootBroadcast, which builds its Data from NotificationUtils.getNotificationData.
 */
package com.bratevia.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratevia.R;
import com.bratevia.util.SLog;

import java.util.concurrent.TimeUnit;

public class NotificationWorker extends Worker {

    private static final String TAG = "NotificationWorker";

    /**
     * Reusing the notification id makes each new notification replace the previous one.
     */
    public static final int NOTIFICATION_ID = 1334;

    public NotificationWorker(Context applicationContext, WorkerParameters workerParams) {
        super(applicationContext, workerParams);
    }

    /**
     * Runs on WorkManager's background thread. Success is reported after the next run has been
     * queued as a separate request, so this request itself is not retried.
     */
    @Override
    public Result doWork() {
        SLog.d(TAG, "doWork");

        displayNotification(getApplicationContext());

        return Result.success();
    }

    private void displayNotification(Context context) {
        Data data = this.getInputData();

        showNotification(context, data);

        // Rescheduling comes after notify, so a throw there ends the chain.
        scheduleNextNotification(context, data);
    }

    /** Shows the notification this data describes; BootBroadcast shows it too when its alarm fires. */
    public static void showNotification(Context context, Data data) {
        SLog.d(TAG, "displayNotification");

        //Show notification here
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String notificationMessage = data.getString(NotificationUtils.KEY_NOTIFICATION_MESSAGE);
        String notificationPeriod = data.getString(NotificationUtils.KEY_NOTIFICATION_PERIOD);

        // The message resource is used as a format pattern with the period as its one argument. A
        // weekly index fills any placeholder with "7", and the indexes without a period fill it
        // with an empty string.
        String text = String.format(notificationMessage, notificationPeriod);

        PendingIntent pendingIntent = NotificationUtils.getPendingIntent(context);

        // The channel id must match the channel created in NotificationUtils. setAutoCancel
        // removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.channel_id))
                .setSmallIcon(R.drawable.table_grid)
                .setContentTitle(data.getString(NotificationUtils.KEY_NOTIFICATION_TITLE))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.light_blue))
                .setAutoCancel(true)
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Each call enqueues a new one-time request rather than periodic work, which lets the delay
     * follow month length. The tag groups every link of the chain so they can be found or
     * cancelled together.
     */
    private void scheduleNextNotification(Context context, Data data) {
        SLog.d(TAG, "scheduleNextNotification");

        // getNotificationDelay is computed again below, so the logged value can differ from the
        // one used by a few milliseconds.
        SLog.d(TAG, NotificationUtils.getNotificationDelay(context) + "");

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)

                .setInitialDelay(NotificationUtils.getNotificationDelay(context), TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(NotificationUtils.TAG_NOTIFICATION_WORK)
                .build();

        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }


}
