/*
 * Static helper that builds a NotificationChannel from id, name and importance; touch does
 * nothing.
 */
package com.bratevia;

public final class SplashActivity$1$$ExternalSyntheticApiModelOutline0 {
    public static void touch() {}
    
    public static android.app.NotificationChannel create(final String key, final CharSequence charSequence, final int n) {
        return new android.app.NotificationChannel(key, charSequence, n);
    }
}
