/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
