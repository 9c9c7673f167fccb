/*
 * Checks the notification schedule: the settings switch, frequency spinner and time picker queue
 * WorkManager work, the worker shows the notification and queues the next run, and the boot
 * receiver arms an alarm. Each test starts from a fresh process. infos lists all work carrying the
 * notification tag. queued insists that exactly one of them is waiting and loads its WorkSpec from
 * WorkManager's database, because WorkInfo does not expose the initial delay and input data.
 * assertScheduledAt ties that delay to the notification time stored in the preferences.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratevia.datalayer.NotificationPrefs;
import com.bratevia.notification.NotificationUtils;
import com.bratevia.notification.NotificationWorker;
import com.bratevia.services.BootBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/** The notification work and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds: 24 × 3 600 000 = 86 400 000.
     */
    private static final long DAY = 24 * 3600_000L;
    private static final String PERIOD = NotificationUtils.KEY_NOTIFICATION_PERIOD;
    private Context context;

    @Before
    public void setUp() {
        // Runs before each test, so stored preferences and queued work never leak between tests.
        AppDriver.freshProcess();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSwitchQueuesTheWorkWhoseNotificationOpensTheApp() throws Exception {
        View settings = openSettings();
        settings.findViewById(R.id.sw_notifications).performClick();

        WorkSpec first = queued();
        // With no time stored yet, the switch schedules for 18:30.
        assertScheduledAt(first, 18, 30);
        assertEquals(context.getString(R.string.notificationDescription), first.input.getString(NotificationUtils.KEY_NOTIFICATION_TITLE));
        assertEquals(context.getString(R.string.notificationPopText), first.input.getString(NotificationUtils.KEY_NOTIFICATION_MESSAGE));
        // The period is carried as a string in the work input, and an index-0 frequency gives "7".
        assertEquals("7", first.input.getString(PERIOD));

        // Marking the initial delay as met lets the test driver run the worker, which shows the
        // notification checked below and queues its successor.
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(UUID.fromString(first.id));

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(NotificationWorker.NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notificationDescription), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.notificationPopText, "7"), shadowOf(notification).getContentText());
        WorkSpec next = queued();
        // The run is followed by a new work item, not a re-enqueue of the same id.
        assertNotEquals(first.id, next.id);
        // The tolerance is 3 660 000 ms: one daylight-saving hour plus a minute.
        assertEquals(7 * DAY, next.initialDelay, 3600_000 + 60_000); // a week, give or take a DST hour
        assertEquals("7", next.input.getString(PERIOD));

        // Sending the content intent starts an activity, and AppDriver.follow delivers that intent
        // to the app so the toast can be checked.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppDriver.follow(tapped);
        assertEquals(context.getString(R.string.notification_open_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frequencyAndTimePickerQueueTheWorkAnewAndTurningOffCancelsIt() {
        View settings = openSettings();
        settings.findViewById(R.id.sw_notifications).performClick();

        // Spinner position 1 turns into a period of "30".
        AppDriver.pick(settings.findViewById(R.id.displayFrequencies), 1);
        assertEquals("30", queued().input.getString(PERIOD));

        settings.findViewById(R.id.notif_time).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setHour(7);
        time.setMinute(5);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the dialog's dismissal and the requeue that follows run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picker.isShowing());
        // Both hour and minute are shown with two digits.
        assertEquals("07:05", ((TextView) settings.findViewById(R.id.notif_time)).getText().toString());
        WorkSpec work = queued();
        assertScheduledAt(work, 7, 5);
        assertEquals("30", work.input.getString(PERIOD));

        // A time already past today comes the next day.
        Calendar past = Calendar.getInstance();
        // One minute ago is already past today. For example, at 10:00 the stored time must be
        // 09:59 tomorrow, which assertScheduledAt accepts because it lies within a day and an hour
        // of now.
        past.add(Calendar.MINUTE, -1);
        settings.findViewById(R.id.notif_time).performClick();
        picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setHour(past.get(Calendar.HOUR_OF_DAY));
        time.setMinute(past.get(Calendar.MINUTE));
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertScheduledAt(queued(), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));

        settings.findViewById(R.id.sw_notifications).performClick();
        // Turning the switch off leaves every tagged work cancelled, including the entries already
        // replaced earlier in the test.
        assertTrue(infos().stream().allMatch(info -> info.getState() == WorkInfo.State.CANCELLED));
    }

    @Test
    public void aStoredRepeatIndexBeyondTheArrayShowsAndQueuesWeekly() {
        NotificationPrefs.get().putNotificationRepeatValue(5); // left by a version with more entries

        View settings = openSettings();

        // The out-of-range index is shown as position 0, and nothing is queued until the switch is
        // turned on.
        assertEquals(0, ((Spinner) settings.findViewById(R.id.displayFrequencies)).getSelectedItemPosition());
        assertTrue(infos().isEmpty());
        settings.findViewById(R.id.sw_notifications).performClick();
        assertEquals("7", queued().input.getString(PERIOD));
    }

    @Test
    public void theWorkerCountsAStoredRepeatIndexBeyondTheArrayAsWeekly() {
        openSettings().findViewById(R.id.sw_notifications).performClick();
        WorkSpec first = queued();
        NotificationPrefs.get().putNotificationRepeatValue(5); // an update shortened the array under the queued work

        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(UUID.fromString(first.id));

        // The successor the worker queued still waits one week.
        assertEquals(7 * DAY, queued().initialDelay, 3600_000 + 60_000);
    }

    @Test
    public void bootArmsTheAlarmForTheStoredTimeWhileNotificationsAreOnWhichShowsTheNotification() throws Exception {
        NotificationPrefs.get().putEnableNotifications(true);
        long at = System.currentTimeMillis() + DAY;
        // A time one day ahead, with notifications enabled above.
        NotificationPrefs.get().setNotificationTime(at);

        ShadowAlarmManager.ScheduledAlarm alarm = boot();

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        // The alarm's pending intent targets the boot receiver class itself.
        assertEquals(BootBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // When it fires it shows the practise notification, and queues no work of its own.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(NotificationWorker.NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notificationDescription), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.notificationPopText, "7"), shadowOf(notification).getContentText());
        // The content intent carries the opening flag that marks a launch from the notification.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra(NotificationUtils.KEY_OPENING_NOTIFICATION, false));
        // No tagged work exists, because only the alarm path ran.
        assertTrue(infos().isEmpty());
    }

    @Test
    public void bootArmsNothingWhileOffAndThirtySecondsAheadForAPassedTime() {
        NotificationPrefs.get().setNotificationTime(System.currentTimeMillis() - DAY);
        // Notifications are off, so boot arms no alarm even with a time stored.
        assertNull(boot());

        NotificationPrefs.get().putEnableNotifications(true);
        long now = System.currentTimeMillis();
        // The stored time lies a day in the past, so the alarm is due about 30 s from now, give or
        // take 10 s.
        assertEquals(now + 30_000, boot().getTriggerAtMs(), 10_000);
    }

    /**
     * Broadcasts boot completion, idles the main looper so the receiver runs, and returns the next
     * alarm the alarm manager holds, or null if none is set.
     */
    private ShadowAlarmManager.ScheduledAlarm boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private static View openSettings() {
        return AppDriver.openSettings(AppDriver.startMain().get()).getView();
    }

    /**
     * Lists work in every state. Checked exceptions from the future surface as test failures.
     */
    private List<WorkInfo> infos() {
        try {
            return WorkManager.getInstance(context).getWorkInfosByTag(NotificationUtils.TAG_NOTIFICATION_WORK).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The one notification work waiting to run. */
    private WorkSpec queued() {
        // Cancelled and finished work stays listed under the tag, so only ENQUEUED entries count.
        // Exactly one must be waiting.
        List<WorkInfo> waiting = infos().stream()
                .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
        assertEquals(1, waiting.size());
        return WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(waiting.get(0).getId().toString());
    }

    /** The work waits until the stored notification time, which is the next such hh:mm to come. */
    private static void assertScheduledAt(WorkSpec work, int hour, int minute) {
        long at = NotificationPrefs.get().getNotificationTime();
        long now = System.currentTimeMillis();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(at);
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, time.get(Calendar.MINUTE));
        // The stored time must lie ahead, by at most a day plus one daylight-saving hour.
        assertTrue(at > now && at <= now + DAY + 3600_000);
        // The work's delay must equal the time left until then, to within a minute.
        assertEquals(at - now, work.initialDelay, 60_000);
    }
}
