/*
 * Tests that SplashActivity always ends by starting MainActivity, whichever path it takes. Each
 * test sets saved or in-memory state first, then launches the splash and inspects it. On a later
 * start with no pro flag, the progress bar shows, an interstitial load fails and the splash
 * finishes. straightOn covers the other cases, where the bar stays invisible and no ad failure is
 * logged.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bratevia.datalayer.Persistent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The splash's paths into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Matched exactly against lines under the "FirebaseCrashlytics" log tag; its presence marks
     * the path where the splash tried an interstitial.
     */
    private static final String AD_FAILED = "log: Splash Screen interstitial: Load failed!";

    @Before
    public void setUp() {
        AppDriver.freshProcess();
    }

    @Test
    public void aLaterStartShowsTheProgressBarAndMovesOnWhenNoInterstitialFills() {
        notFirstStart();

        ActivityController<SplashActivity> splash = AppDriver.launchSplash();

        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.progressbar).getVisibility());
        assertTrue(adFailedLogged());
        assertTrue(splash.get().isFinishing());
        MainActivity main = AppDriver.follow(shadowOf(splash.get()).getNextStartedActivity()).get();
        assertTrue(main.getMainFragment().isResumed());
    }

    @Test
    public void firstStartProSettingsChangedAndRateDueGoStraightOn() {
        // Default saved state counts as a first start, so this launch goes straight on.
        straightOn(); // first start

        notFirstStart();
        Persistent.getPersistent().isPro = true;
        Persistent.getPersistent().save();
        straightOn();

        Persistent.getPersistent().isPro = false;
        Persistent.getPersistent().save();
        App.get().getMemory().setSettingsChanged(true);
        straightOn();
        // Going through the splash resets the settings-changed flag.
        assertFalse(App.get().getMemory().isSettingsChanged());

        // With this launch count in the "calificar" preferences, the intent to MainActivity
        // carries the rate-dialog extra set to true.
        context().getSharedPreferences("calificar", Context.MODE_PRIVATE).edit()
                .putInt("KEY_TOTAL_LAUNCH_COUNT", 4).commit();
        assertTrue(straightOn().getBooleanExtra(SplashActivity.KEY_SHOULD_DISPLAY_RATE_DIALOG, false));
    }

    @Test
    public void aLaterLaunchInTheSameProcessMovesOnAgain() {
        notFirstStart();
        assertNotNull(shadowOf(AppDriver.launchSplash().get()).getNextStartedActivity());

        // A second launch in the same process must also start MainActivity, not stop after the
        // first.
        ActivityController<SplashActivity> again = AppDriver.launchSplash();

        assertNotNull(shadowOf(again.get()).getNextStartedActivity());
    }

    private static Intent straightOn() {
        // Clearing the log keeps an ad failure from an earlier launch in the same test from
        // counting here.
        ShadowLog.clear();
        ActivityController<SplashActivity> splash = AppDriver.launchSplash();
        assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.progressbar).getVisibility());
        assertFalse(adFailedLogged());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean adFailedLogged() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.equals(AD_FAILED));
    }

    private static void notFirstStart() {
        Persistent.getPersistent().firstStart = false;
        Persistent.getPersistent().save();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
