/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects but knows no products and holds no purchases, unless test code fills
 * it through StubStore. Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);
}
