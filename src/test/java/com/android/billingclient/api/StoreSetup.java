package com.android.billingclient.api;

import java.util.List;

/** Test-side access to the billing stand-in's store: the only place tests make it paid. */
public final class StoreSetup {
    public static final String PRO = "pro.version.chord";

    private StoreSetup() {
    }

    /** Empties the store of purchases and ends the connections of earlier tests. */
    public static void reset() {
        StubStore.reset();
    }

    /** The store holds an unacknowledged purchase of pro in this state. */
    public static void ownPro(String token, int purchaseState) {
        StubStore.addPurchase(PRO, token, purchaseState, false);
    }

    /** The next billing flow ends in a purchase in this state instead of a cancel. */
    public static void buyOnFlow(String token, int purchaseState) {
        StubStore.setPurchaseOnFlow(token, purchaseState);
    }

    /** The response code of the next connections; anything but OK leaves the client not ready. */
    public static void answerSetupWith(int responseCode) {
        StubStore.setSetupResponseCode(responseCode);
    }

    public static List<Purchase> purchases() {
        return StubStore.purchases();
    }
}
