/*
 * Builds the parts of the recurring practise reminder: the high-importance channel, the delay to
 * the first fire from the stored hour and minute, the repeat delay from the stored repeat index,
 * the WorkManager input Data, and the tap intent that opens MainActivity.
 * scheduleFirstNotification also saves the absolute first fire time in NotificationPrefs, and
 * BootReceiver reads it back to rearm an alarm. getRepeatIndex feeds both getNotificationDelay and
 * getNotificationData, so the delay and the period text in the message come from the same index.
 * The KEY_ strings are the Data and Intent extra names that NotificationWorker reads back.
 */
package com.bratevia.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Data;

import com.bratevia.MainActivity;
import com.bratevia.R;
import com.bratevia.datalayer.NotificationPrefs;
import com.bratevia.services.BootBroadcast;

import java.util.Calendar;

public class NotificationUtils {

    public static String KEY_NOTIFICATION_TITLE = "key_notification_title";
    public static String KEY_NOTIFICATION_PERIOD = "key_notification_period";
    public static String KEY_NOTIFICATION_MESSAGE = "key_notification_message";

    public static String KEY_OPENING_NOTIFICATION = "key_opening_notification";

    public static String TAG_NOTIFICATION_WORK = "tag_notification_work";

    /**
     * Notification channels exist only from API 26, so older devices skip this. The channel id
     * resource must match the one NotificationWorker builds with, or notifications on 26+ have no
     * channel to post to.
     */
    public static void createNotificationChanelIfNeeded(Context context){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = context.getResources().getString(R.string.notificationSetting);
            String description = context.getResources().getString(R.string.notificationDescription);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(
                    context.getString(R.string.channel_id), name, importance);

            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every start.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns the milliseconds until the next occurrence of the stored hour and minute. At 18:00
     * with a 20:30 setting the result is 2.5 hours, 9,000,000 ms, plus whatever milliseconds the
     * clock had.
     */
    public static long scheduleFirstNotification() {

        Calendar now = Calendar.getInstance();
        Calendar notificationCalendar = Calendar.getInstance();

        notificationCalendar.set(Calendar.SECOND,0);
        notificationCalendar.set(Calendar.HOUR_OF_DAY, NotificationPrefs.get().getNotificationTimeHours());
        notificationCalendar.set(Calendar.MINUTE, NotificationPrefs.get().getNotificationTimeMinutes());

        // If today's time has passed, it moves to the next day. At 21:00 with a 20:30 setting,
        // the first one comes at 20:30 the next day.
        if (notificationCalendar.getTimeInMillis() < now.getTimeInMillis()) {
            notificationCalendar.set(Calendar.DATE, notificationCalendar.get(Calendar.DATE) + 1);
        }

        // Saved as absolute epoch milliseconds so BootReceiver can rearm the alarm after a reboot.
        NotificationPrefs.get().setNotificationTime(notificationCalendar.getTimeInMillis());

        return notificationCalendar.getTime().getTime() - now.getTimeInMillis();
    }

    /**
     * Gives the delay from now to the same clock time one period later, used between repeats.
     * Index 0 adds 7 days and index 1 adds one calendar month, so that span follows month length:
     * from 10 March it is 31 days. Any other index, negative ones included, leaves the calendar as
     * is and gives a delay of about 0 ms, since the two calendars are read a moment apart.
     */
    public static long getNotificationDelay(Context context) {

        Calendar now = Calendar.getInstance();
        Calendar notificationCalendar = Calendar.getInstance();

        switch (getRepeatIndex(context)) {
            case 0:
                notificationCalendar.set(Calendar.DATE, notificationCalendar.get(Calendar.DATE) + 7);
                break;
            case 1:
                // The lenient Calendar rolls overflow forward, so 31 January plus one month lands
                // on 3 March in a non-leap year. Adding days also rolls into the next month.
                notificationCalendar.set(Calendar.MONTH, notificationCalendar.get(Calendar.MONTH) + 1);
                break;
            case -1:
            case 2:
            default:
                break;

        }

        return notificationCalendar.getTime().getTime() - now.getTimeInMillis();
    }

    /**
     * The stored repeat index. One beyond the notifications_values entries falls back to 0: with
     * two entries a stored 3 becomes 0, which is weekly (period "7"). The settings' frequency
     * spinner, built from the same entries, shows this index.
     */
    public static int getRepeatIndex(Context context) {
        int repeat = NotificationPrefs.get().getNotificationRepeatValue();
        if (repeat >= context.getResources().getStringArray(R.array.notifications_values).length) {
            repeat = 0;
        }
        return repeat;
    }

    /**
     * The practise notification's title, message and period for the stored repeat index; the
     * period goes to NotificationWorker as text.
     */
    public static Data getNotificationData(Context context) {
        String notifString = context.getString(R.string.notificationPopText);

        String notificationPeriod;
        // Indexes 0 and 1 match getNotificationDelay's weekly and monthly cases; every other index
        // sends an empty period.
        switch (getRepeatIndex(context)) {
            case 0:
                notificationPeriod = "7";
                break;

            case 1:
                notificationPeriod = "30";
                break;

            default:
                notificationPeriod = "";
                break;
        }

        return new Data.Builder()
                .putString(KEY_NOTIFICATION_TITLE, context.getString(R.string.notificationDescription))
                .putString(KEY_NOTIFICATION_MESSAGE, notifString)
                .putString(KEY_NOTIFICATION_PERIOD, notificationPeriod)
                .build();
    }

    /**
     * The tap target is MainActivity in a fresh task, with KEY_OPENING_NOTIFICATION set to true
     * for the activity to read.
     */
    public static PendingIntent getPendingIntent(Context context) {
        Intent contentIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when starting from a non-activity context, and CLEAR_TASK removes the
        // activities already in that task first.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        contentIntent.putExtra(KEY_OPENING_NOTIFICATION, true);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 1 instead of keeping the old ones. FLAG_IMMUTABLE stops the receiving side from altering
        // the intent and is required from Android 12.
        return PendingIntent.getActivity(
                context,
                BootBroadcast.CHORDS_NOTIFICATION_REQUEST,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
    }

}
