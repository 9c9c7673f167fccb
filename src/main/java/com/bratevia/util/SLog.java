/*
 * Routes debug and error logging through one switch. With DEV_MODE false every call returns before
 * reaching Log; with it true, long messages go out in 4050-character pieces. The Class overloads
 * tag by simple class name, and the single-argument overloads use the tag "Slog". logAllExtras and
 * logList format their input before calling d, so that work still runs when nothing is printed.
 */
package com.bratevia.util;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public final class SLog {

    /**
     * When false, callers still evaluate their arguments; only the printing is skipped.
     */
    private static final boolean DEV_MODE = false;

    private SLog() {
    }

    public static void d(Class cls, String message) {
        if (DEV_MODE) {
            LogD(cls.getSimpleName(), message);
        }
    }

    public static void d(String tag, Object message) {
        if (DEV_MODE) {
            LogD(tag, message.toString());
        }
    }

    public static void d(Object message) {
        d("Slog", message);
    }

    public static void e(Class cls, String message) {
        if (DEV_MODE) {
            LogE(cls.getSimpleName(), message);
        }
    }

    public static void e(String tag, Object message) {
        if (DEV_MODE) {
            LogE(tag, message.toString());
        }
    }

    public static void e(String tag, Object message, Throwable tr) {
        if (DEV_MODE) {
            LogE(tag, message.toString(), tr);
        }
    }

    public static void e(Object message) {
        e("Slog", message);
    }

    private static void LogD(String tag, String message) {
        int maxLogSize = 4050;

        // Logcat truncates long entries, so the message is cut into chunks. A 10,000-character
        // message runs i from 0 to 2 and prints 0-4050, 4050-8100 and 8100-10,000. An exact
        // multiple such as 8100 also prints a final empty chunk, and an empty message prints one
        // empty line.
        for (int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.d(tag, message.substring(start, end));
        }
    }

    private static void LogE(String tag, String message) {
        int maxLogSize = 4050;

        for (int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.e(tag, message.substring(start, end));
        }
    }

    private static void LogE(String tag, String message, Throwable tr) {
        int maxLogSize = 4050;

        for (int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.e(tag, message.substring(start, end), tr);
        }
    }

    public static void logAllExtras(String tag, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);

                // Null values are skipped, so their keys do not appear.
                if (object != null) {
                    d(tag, String.format("%s %s (%s)", key, object.toString(), object.getClass().getName()));
                }
            }
        } else {
            d(tag, "bundle is null");
        }

        d(tag, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014" + "\n");
    }

    public static void logList(String tag, List<?> list) {
        if (list != null) {
            // Output reads like "(2) --- [...]", the size followed by the Gson JSON of the list; a
            // null list prints nothing.
            d(tag, "(" + list.size() + ") --- " + new Gson().toJson(list));
        }
    }
}
