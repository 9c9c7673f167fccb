/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
