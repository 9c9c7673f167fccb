/*
 * Keeps notification settings in a private SharedPreferences file behind a process-wide singleton.
 * initialize must run once before get, which otherwise throws IllegalStateException. Each setter
 * commits synchronously, and each getter supplies its own default when the key is unset.
 */
package com.bratevia.datalayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratevia.App;

public class NotificationPrefs {

    public static final String KEY_ENABLED_NOTIFICATIONS = "enabled_notifications";
    public static final String KEY_NOTIFICATIONS = "notifications";
    public static final String KEY_NOTIFICATION_TIME_HOURS = "notification_time_hours";
    public static final String KEY_NOTIFICATION_TIME_MINUTES = "notification_time_minutes";
    public static final String KEY_NOTIFICATIONS_TIME = "notifications_time";
    private static final String PREF_NAME = "notification_prefs";
    private static NotificationPrefs sUniqueInstance = null;
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;


    private NotificationPrefs() {
        pref = App.get().getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    public static NotificationPrefs get() {

        if (sUniqueInstance == null) {
            throw new IllegalStateException("SessionPrefs is not initialized, call initialize (applicationContext) method first");
        }
        return sUniqueInstance;
    }

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two callers
     * that both passed the outer one from each building an instance.
     */
    public static void initialize() {
        if (sUniqueInstance == null) {
            synchronized (NotificationPrefs.class) {
                if (sUniqueInstance == null) {
                    sUniqueInstance = new NotificationPrefs();
                }
            }
        }
    }

    public void putEnableNotifications(boolean newValue) {
        editor.putBoolean(KEY_ENABLED_NOTIFICATIONS, newValue).commit();
    }

    public boolean isNotificationsEnabled() {
        return pref.getBoolean(KEY_ENABLED_NOTIFICATIONS, false);
    }

    public void putNotificationRepeatValue(int intervalType) {
        editor.putInt(KEY_NOTIFICATIONS, intervalType).commit();
    }

    public int getNotificationRepeatValue() {
        return pref.getInt(KEY_NOTIFICATIONS, 0);
    }

    public void setNotificationTimeHours(int hours) {
        editor.putInt(KEY_NOTIFICATION_TIME_HOURS, hours).commit();
    }

    /**
     * Unset hours and minutes default to 18 and 30, giving 18:30.
     */
    public int getNotificationTimeHours() {
        return pref.getInt(KEY_NOTIFICATION_TIME_HOURS, 18);
    }

    public void setNotificationTimeMinutes(int minutes) {
        editor.putInt(KEY_NOTIFICATION_TIME_MINUTES, minutes).commit();
    }

    public int getNotificationTimeMinutes() {
        return pref.getInt(KEY_NOTIFICATION_TIME_MINUTES, 30);
    }

    public void setNotificationTime(long time) {
        editor.putLong(KEY_NOTIFICATIONS_TIME, time).commit();
    }

    public long getNotificationTime() {
        return pref.getLong(KEY_NOTIFICATIONS_TIME, 0);
    }

    /**
     * Reads the stored flag (false when unset) and writes its negation, so the first call on a
     * fresh file enables notifications.
     */
    public void invertEnableNotifications() {
        putEnableNotifications(!isNotificationsEnabled());
    }
}
