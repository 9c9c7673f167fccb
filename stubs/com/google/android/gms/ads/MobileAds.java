/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: there is no ad
 * server here, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static boolean sInitialized;
    private static boolean sAppMuted;
    private static RequestConfiguration sRequestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static void setAppMuted(boolean muted) {
        sAppMuted = muted;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }
}
