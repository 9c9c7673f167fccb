/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: there is no ad
 * server here, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    /** A full-width banner whose height depends on the screen height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /**
     * The smart-banner height for the screen of the given context: 32dp on screens up to 400dp
     * tall, 50dp up to 720dp, 90dp above that, converted to pixels.
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp;
        if (screenHeightDp <= 400) {
            heightDp = 32;
        } else if (screenHeightDp <= 720) {
            heightDp = 50;
        } else {
            heightDp = 90;
        }
        return Math.round(heightDp * metrics.density);
    }
}
