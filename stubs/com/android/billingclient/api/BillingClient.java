/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the local store in StubStore. Setup, queries, acknowledge and consume answer
 * synchronously on the calling thread; the outcome of a billing flow goes to the
 * PurchasesUpdatedListener, posted on the main looper.
 */
public final class BillingClient {

    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {

        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mConnected;
    private int mConnectionEpoch;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public static final class Builder {

        private PurchasesUpdatedListener mPurchasesUpdatedListener;

        private Builder() {
        }

        @NonNull
        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mPurchasesUpdatedListener = listener;
            return this;
        }

        @NonNull
        public BillingClient build() {
            return new BillingClient(mPurchasesUpdatedListener);
        }
    }

    /** True after a successful startConnection, until StubStore.reset(). */
    public boolean isReady() {
        return mConnected && mConnectionEpoch == StubStore.connectionEpoch();
    }

    /** Connects with the response code StubStore holds for setup (OK unless a test set another). */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        int responseCode = StubStore.setupResponseCode();
        mConnected = responseCode == BillingResponseCode.OK;
        mConnectionEpoch = StubStore.connectionEpoch();
        listener.onBillingSetupFinished(new BillingResult(responseCode,
                mConnected ? "" : "Billing setup failed"));
    }

    /** Answers with the stored products whose ids were asked for. */
    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                         @NonNull ProductDetailsResponseListener listener) {
        List<String> productIds = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            productIds.add(product.getProductId());
        }
        listener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(StubStore.findProducts(productIds)));
    }

    /** Answers with every stored purchase. */
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params,
                                    @NonNull PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(ok(), StubStore.purchases());
    }

    /**
     * Launches a flow that ends at once: with the purchase a test set through
     * StubStore.setPurchaseOnFlow if the store knows the products, otherwise as canceled by the
     * user with no purchases.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams productDetailsParams : params.getProductDetailsParamsList()) {
            productIds.add(productDetailsParams.getProductDetails().getProductId());
        }
        Purchase purchase = StubStore.takePurchaseOnFlow(productIds);
        BillingResult result;
        List<Purchase> purchases;
        if (purchase != null) {
            result = ok();
            purchases = Collections.singletonList(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                mPurchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return ok();
    }

    /** Marks the stored purchase acknowledged. */
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(
                StubStore.acknowledge(params.getPurchaseToken()) ? ok() : unknownToken());
    }

    /** Removes the stored purchase. */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        String purchaseToken = params.getPurchaseToken();
        listener.onConsumeResponse(StubStore.consume(purchaseToken) ? ok() : unknownToken(), purchaseToken);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult unknownToken() {
        return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token");
    }
}
