/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: there is no ad
 * server here, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
