/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and purchases of the stand-in store. Only test code in this package adds
 * purchases; BillingClient reads the store through the package-private ones.
 */
final class StubStore {

    /** The store's fixed catalogue: the app's one-time pro version. */
    private static final String LISTED_PRODUCT_ID = "pro.version.chord";
    private static final Map<String, ProductDetails> sProducts = new LinkedHashMap<>();
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static int sSetupResponseCode = BillingClient.BillingResponseCode.OK;
    private static String sFlowPurchaseToken;
    private static int sFlowPurchaseState;
    private static int sConnectionEpoch;

    static {
        sProducts.put(LISTED_PRODUCT_ID, new ProductDetails(LISTED_PRODUCT_ID,
                new ProductDetails.OneTimePurchaseOfferDetails()));
    }

    private StubStore() {
    }

    /**
     * Adds a purchase of one product.
     *
     * @param purchaseState Purchase.PurchaseState.PURCHASED or PENDING
     */
    static synchronized void addPurchase(String productId, String purchaseToken, int purchaseState,
                                                boolean acknowledged) {
        List<String> products = new ArrayList<>();
        products.add(productId);
        sPurchases.add(new Purchase(products, purchaseToken, purchaseState, acknowledged));
    }

    /**
     * Makes the next billing flow for products the store knows end in an unacknowledged purchase
     * with this token and state, instead of being canceled by the user. Used by one flow only.
     */
    static synchronized void setPurchaseOnFlow(String purchaseToken, int purchaseState) {
        sFlowPurchaseToken = purchaseToken;
        sFlowPurchaseState = purchaseState;
    }

    /** Sets the response code startConnection reports; anything but OK leaves the client not ready. */
    static synchronized void setSetupResponseCode(int responseCode) {
        sSetupResponseCode = responseCode;
    }

    /**
     * Empties the store of purchases, clears the flow purchase, sets the setup response back to OK
     * and ends the connection of every existing client (isReady() is false until it connects
     * again).
     */
    static synchronized void reset() {
        sPurchases.clear();
        sSetupResponseCode = BillingClient.BillingResponseCode.OK;
        sFlowPurchaseToken = null;
        sFlowPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        sConnectionEpoch++;
    }

    static synchronized int setupResponseCode() {
        return sSetupResponseCode;
    }

    static synchronized int connectionEpoch() {
        return sConnectionEpoch;
    }

    static synchronized List<ProductDetails> findProducts(List<String> productIds) {
        List<ProductDetails> found = new ArrayList<>();
        for (String productId : productIds) {
            ProductDetails productDetails = sProducts.get(productId);
            if (productDetails != null) {
                found.add(productDetails);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(sPurchases);
    }

    /**
     * The purchase that ends a flow for these products, now stored, or null when no flow purchase
     * is set or the store knows none of the products.
     */
    static synchronized Purchase takePurchaseOnFlow(List<String> productIds) {
        List<String> known = new ArrayList<>();
        for (String productId : productIds) {
            if (sProducts.containsKey(productId)) {
                known.add(productId);
            }
        }
        if (sFlowPurchaseToken == null || known.isEmpty()) {
            return null;
        }
        Purchase purchase = new Purchase(known, sFlowPurchaseToken, sFlowPurchaseState, false);
        sPurchases.add(purchase);
        sFlowPurchaseToken = null;
        return purchase;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (int i = 0; i < sPurchases.size(); i++) {
            Purchase purchase = sPurchases.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                sPurchases.set(i, new Purchase(purchase.getProducts(), purchaseToken,
                        purchase.getPurchaseState(), true));
                return true;
            }
        }
        return false;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < sPurchases.size(); i++) {
            if (sPurchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                sPurchases.remove(i);
                return true;
            }
        }
        return false;
    }
}
