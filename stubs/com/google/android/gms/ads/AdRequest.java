/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: there is no ad
 * server here, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
