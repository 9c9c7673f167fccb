/*
 * Checks the rate prompt through the extra that SplashActivity puts on the intent it starts, and
 * checks that answering the dialog ends further prompts. fourLaunchesDone writes a launch count of
 * 4 into the "calificar" preferences, so the next launch is the fifth. Each test begins with
 * AppDriver.freshProcess, so counts do not carry between tests.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rate prompt from the 5th launch. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
    }

    @Test
    public void fiveStarsOnTheFifthLaunchOpensTheStorePageAndStopsThePrompt() {
        fourLaunchesDone();
        MainActivity main = AppDriver.startMain().get();

        // The positive button opens the app's store page with ACTION_VIEW and closes the dialog.
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bratevia", store.getDataString());
        assertNull(rateDialog());
        // Fifteen further launches must all come back without the flag.
        assertFalse(askedWithinLaunches(15));
    }

    @Test
    public void noThanksStopsThePrompt() {
        fourLaunchesDone();
        MainActivity main = AppDriver.startMain().get();

        rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(rateDialog());
        assertFalse(askedWithinLaunches(15));
    }

    @Test
    public void thePromptIsDueFromTheFifthLaunch() {
        List<Boolean> due = new ArrayList<>();
        // With a fresh count, launches 1 to 4 are not due and launches 5 and 6 are.
        for (int launch = 1; launch <= 6; launch++) {
            due.add(nextLaunchAsksForRating());
        }
        assertEquals(List.of(false, false, false, false, true, true), due);
    }

    /**
     * Runs every launch even after one asks, so the stored count advances by the full number
     * given.
     */
    private static boolean askedWithinLaunches(int launches) {
        boolean asked = false;
        for (int launch = 0; launch < launches; launch++) {
            asked |= nextLaunchAsksForRating();
        }
        return asked;
    }

    /**
     * Each call is one launch; a missing extra reads as false.
     */
    private static boolean nextLaunchAsksForRating() {
        Intent next = shadowOf(AppDriver.launchSplash().get()).getNextStartedActivity();
        return next.getBooleanExtra(SplashActivity.KEY_SHOULD_DISPLAY_RATE_DIALOG, false);
    }

    /**
     * Returns the first AlertDialog still showing, or null once the prompt has been closed.
     */
    private static AlertDialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void fourLaunchesDone() {
        // commit writes before returning, so the next launch already reads the count of 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("calificar", Context.MODE_PRIVATE).edit()
                .putInt("KEY_TOTAL_LAUNCH_COUNT", 4).commit();
    }
}
