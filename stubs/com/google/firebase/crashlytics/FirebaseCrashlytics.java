/*
 * Stand-in for Firebase Crashlytics, which Maven Central does not serve: nothing is sent; the
 * collection switch and log messages are written to the Android log under the tag
 * "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled: " + enabled);
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }
}
