/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final List<String> mProducts;
    private final String mPurchaseToken;
    private final int mPurchaseState;
    private final boolean mAcknowledged;

    Purchase(@NonNull List<String> products, @NonNull String purchaseToken, int purchaseState,
             boolean acknowledged) {
        mProducts = Collections.unmodifiableList(new ArrayList<>(products));
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
        mAcknowledged = acknowledged;
    }

    @NonNull
    public List<String> getProducts() {
        return mProducts;
    }

    @NonNull
    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
