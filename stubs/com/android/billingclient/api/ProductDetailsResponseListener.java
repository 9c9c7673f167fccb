/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects but knows no products and holds no purchases, unless test code fills
 * it through StubStore. Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                  @NonNull QueryProductDetailsResult queryProductDetailsResult);
}
