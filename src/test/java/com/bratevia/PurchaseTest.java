/*
 * Checks how pro status follows the purchases and setup answers arranged through StoreSetup. Free
 * users meet BuyProDialog on the pro buttons; a bought purchase is acknowledged, saved as pro and
 * restarts the activity; a failed billing setup or a pending purchase leaves the app free.
 * StoreSetup is reset before and after each test so arranged purchases and answers do not carry
 * over. Scenarios end with assertStays, which expects no restart, or assertRestarts, which expects
 * the activity to finish and start MainActivity again, then follows that intent and returns the
 * new activity.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreSetup;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.BuyProDialog;
import com.bratevia.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buy-pro dialog and the purchase state, through BillingManager and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        StoreSetup.reset();
    }

    @After
    public void tearDown() {
        StoreSetup.reset();
    }

    @Test
    public void proButtonsOfAFreeUserOpenTheBuyDialogWhoseBuyEndsUnpaid() {
        MainActivity main = AppDriver.startMain().get();
        // Each of the three pro buttons opens the same buy dialog, and its close button removes
        // it.
        for (int button : new int[] {R.id.wizardButton, R.id.slashedButton, R.id.favoritesButton}) {
            DialogFragment dialog = openBuyDialog(main, button);
            dialog.getView().findViewById(R.id.closeSettingsButton).performClick();
            idle();
            assertFalse(dialog.isAdded());
        }

        DialogFragment dialog = openBuyDialog(main, R.id.wizardButton);
        // No purchase was arranged for the flow, so pressing buy closes the dialog without buying
        // anything.
        dialog.getView().findViewById(R.id.buyPro).performClick();
        idle();
        assertFalse(dialog.isAdded());
        // The user leaves the flow: nothing is bought and the app stays as it is.
        assertFalse(Persistent.getPersistent().isPro);
        assertTrue(StoreSetup.purchases().isEmpty());
        assertStays(main);
    }

    @Test
    public void aPurchaseMakesTheAppProAndAGonePurchaseMakesItFreeAgain() {
        // Arranges that the next purchase flow answers with this purchased order.
        StoreSetup.buyOnFlow("order-16", Purchase.PurchaseState.PURCHASED);
        MainActivity main = AppDriver.startMain().get();
        openBuyDialog(main, R.id.wizardButton).getView().findViewById(R.id.buyPro).performClick();
        idle();
        assertTrue(Persistent.getPersistent().isPro);
        // savedState strips spaces, so this matches the saved JSON whatever spacing the writer
        // uses.
        assertTrue(savedState().contains("\"isPro\":true"));
        assertTrue(StoreSetup.purchases().get(0).isAcknowledged());
        MainActivity pro = assertRestarts(main);
        pro.findViewById(R.id.wizardButton).performClick();
        idle();
        // As pro, the wizard button opens no buy dialog and enters wizard mode directly.
        assertNull(pro.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(MainFragment.getInstance().isWizard());

        // The purchase is refunded: the next start finds no purchase.
        StoreSetup.reset();
        // The start finds no purchase, saves isPro false and restarts once more.
        MainActivity next = AppDriver.startMain().get();
        assertFalse(Persistent.getPersistent().isPro);
        assertTrue(savedState().contains("\"isPro\":false"));
        assertRestarts(next);
    }

    @Test
    public void aFailedBillingConnectionLeavesTheAppFreeUntilItConnects() {
        StoreSetup.ownPro("order-c", Purchase.PurchaseState.PURCHASED);
        // With a failed setup the owned purchase is never read, so it stays unacknowledged and pro
        // is not granted.
        StoreSetup.answerSetupWith(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        MainActivity main = AppDriver.startMain().get();
        assertFalse(Persistent.getPersistent().isPro);
        assertFalse(StoreSetup.purchases().get(0).isAcknowledged());
        assertStays(main);

        StoreSetup.answerSetupWith(BillingClient.BillingResponseCode.OK);
        // Another launch with setup answering OK finds the owned purchase and grants pro.
        MainActivity next = AppDriver.follow(new Intent(main, MainActivity.class)).get();
        assertTrue(Persistent.getPersistent().isPro);
        assertRestarts(next);
    }

    @Test
    public void aPendingPurchaseIsNeitherAcknowledgedNorPro() {
        // A pending purchase neither makes the app pro nor gets acknowledged, and no restart
        // follows.
        StoreSetup.ownPro("order-p", Purchase.PurchaseState.PENDING);
        MainActivity main = AppDriver.startMain().get();
        assertFalse(Persistent.getPersistent().isPro);
        assertFalse(StoreSetup.purchases().get(0).isAcknowledged());
        assertStays(main);
    }

    /**
     * Clicks the button, drains the looper and asserts that the tagged dialog is a showing
     * BuyProDialog before returning it.
     */
    private static DialogFragment openBuyDialog(MainActivity main, int button) {
        main.findViewById(button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof BuyProDialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void assertStays(MainActivity main) {
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** paymentStatusChanged: MainActivity finishes and starts itself again. */
    private static MainActivity assertRestarts(MainActivity main) {
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.follow(next).get();
    }

    /**
     * Reads the saved file with all spaces removed.
     */
    private static String savedState() {
        return Persistent.getFileContents(RuntimeEnvironment.getApplication()).replace(" ", "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
