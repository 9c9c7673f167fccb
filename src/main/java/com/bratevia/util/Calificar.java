/*
 * Counts launches in its own preferences file. Once the count reaches a threshold, 5 at first and
 * 15 after resetLaunchCounter, it asks the context to prompt for a rating, so the context must
 * implement RateTime. dontShowAgain stops all further prompts.
 */
package com.bratevia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Calificar {
    private static final String KEY_TOTAL_LAUNCH_COUNT = "KEY_TOTAL_LAUNCH_COUNT";
    private static final String KEY_LAUNCH_THRESHOLD = "KEY_LAUNCH_THRESHOLD";
    private static final String KEY_DONT_SHOW_AGAIN = "KEY_DONT_SHOW_AGAIN";

    private static final int DEFAULT_LAUNCH_THRESHOLD = 5;
    private static final int NEXT_LAUNCH_THRESHOLD = 15;


    public interface RateTime {
        void onRateTime();
    }

    public static void check(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calificar", Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        int currentLaunchCount = prefs.getInt(KEY_TOTAL_LAUNCH_COUNT, 0);
        int launchThreshold = prefs.getInt(KEY_LAUNCH_THRESHOLD, DEFAULT_LAUNCH_THRESHOLD);

        // The incremented count is saved only below the threshold, so once it is reached every
        // later check fires again until one of the other methods runs. A stored 4 with threshold 5
        // gives 5 and a callback, and 4 stays stored.
        currentLaunchCount++;

        if (currentLaunchCount >= launchThreshold) {
            ((RateTime) context).onRateTime();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_TOTAL_LAUNCH_COUNT, currentLaunchCount);
            editor.apply();
        }
    }

    public static void dontShowAgain(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("calificar", Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
        editor.apply();
    }

    public static void resetLaunchCounter(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("calificar", Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_TOTAL_LAUNCH_COUNT, 0);
        editor.putInt(KEY_LAUNCH_THRESHOLD, NEXT_LAUNCH_THRESHOLD);
        editor.apply();
    }
}
