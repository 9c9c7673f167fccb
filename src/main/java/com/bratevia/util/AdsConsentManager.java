/*
 * Runs the consent flow before ad serving: it asks for a fresh consent status, shows the consent
 * form when one is required, and starts the Mobile Ads SDK once ads may be requested. The SDK can
 * be started from two places: the form callback, and a direct check on the cached status right
 * after the request is sent. The static flag lets only the first of them call initialize.
 */
package com.bratevia.util;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdsConsentManager {

    private static ConsentInformation mConsentInformation;

    /**
     * getAndSet checks and sets in one atomic step, so two paths that race still initialize only
     * once.
     */
    private static AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public static void checkConsent(Activity activity) {

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);

        mConsentInformation.requestConsentInfoUpdate(activity, params, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                if (loadAndShowError != null) {
                    SLog.d("FadeMove", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                }

                if (mConsentInformation.canRequestAds()) {
                    initializeMobileAdsSdk(activity);
                }
            });
        }, requestConsentError -> {
            SLog.d("FadeMove", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
        });

        // Uses the consent status kept from an earlier session, so a returning user gets ads
        // started without waiting for the update.
        if (mConsentInformation.canRequestAds()) {
            initializeMobileAdsSdk(activity);
        }


    }

    private static void initializeMobileAdsSdk(Activity activity) {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(activity);
    }
}
