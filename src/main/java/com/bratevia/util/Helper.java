package com.bratevia.util;

import com.google.android.gms.ads.AdRequest;

public class Helper {

    /**
     * The request the banner loads with.
     */
    public static AdRequest getAdsRequest() {
        return new AdRequest.Builder().build();
    }
}
