/*
 * Checks the banner and the interstitials by planting a counting ad in Fomento's mInterstitialAd
 * field by reflection, then reading that ad and the field after each list reload. A reload reports
 * 'S' when the planted ad was shown, 'L' when the app emptied the field to ask for a new one, and
 * '.' otherwise. MainFragment's static chordCounter is set by reflection so a test can start the
 * reload count where it needs. The store, the planted ad and the notification flag are reset
 * around each test because statics outlive a single test.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreSetup;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.MainFragment;
import com.bratevia.notification.NotificationUtils;
import com.bratevia.util.Fomento;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The banner and the interstitials during use, with the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An interstitial that counts its shows; the stand-in never loads one. */
    static final class ShownAd extends InterstitialAd {
        /**
         * Raised on each call to show; outcome reads it to report 'S'.
         */
        int shows;

        @Override
        public void show(Activity activity) {
            shows++;
        }

        /**
         * Drops the callback, so nothing the app passes is kept or called when show runs.
         */
        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }
    }

    private final Field loadedAd;

    /**
     * The Field is looked up once per test instance; JUnit makes a new instance for each test
     * method.
     */
    public AdsTest() throws Exception {
        loadedAd = Fomento.class.getDeclaredField("mInterstitialAd");
        loadedAd.setAccessible(true);
    }

    @Before
    public void setUp() throws Exception {
        // Both the store and the static reload count survive earlier tests, so each test clears
        // them before starting the app.
        StoreSetup.reset();
        setReloadCount(0);
    }

    @After
    public void tearDown() throws Exception {
        // The planted ad and the static notification flag are cleared so the next test does not
        // inherit them.
        loadedAd.set(Fomento.get(), null);
        MainFragment.openedFromNotification = false;
        StoreSetup.reset();
    }

    @Test
    public void bannerShowsForFreeUsersAndLeavesTheScreenWholeForPro() {
        // A free user: the banner is visible and holds exactly one AdView.
        MainActivity free = AppDriver.startMain().get();
        ViewGroup banner = free.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Once the store owns pro, the new MainActivity starts another activity, and the pro
        // checks run on the screen that activity brings up.
        StoreSetup.ownPro("order-13", Purchase.PurchaseState.PURCHASED);
        MainActivity buying = AppDriver.follow(new Intent(free, MainActivity.class)).get();
        AppDriver.follow(shadowOf(buying).getNextStartedActivity());
        assertTrue(Persistent.getPersistent().isPro);
        View root = MainFragment.getInstance().getView();
        banner = root.findViewById(R.id.banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        // Without the banner the bottom menu sits at the bottom and the neck keeps its room.
        assertEquals(root.getHeight(), root.findViewById(R.id.linearLayout4).getBottom());
        assertTrue(root.findViewById(R.id.instrumentView).getHeight() > 0);
    }

    @Test
    public void everySixthReloadShowsTheOneBeforeLoadsAndANotificationStartsWithTwo() throws Exception {
        // The start's own reload finds this ad loaded.
        ShownAd startAd = plantAd();
        AppDriver.startMain();
        // The start's own list reload is the first: it shows.
        assertEquals(1, startAd.shows);
        StringBuilder seen = new StringBuilder();
        // Reloads two to five are no show point, so each gives '.'.
        for (int i = 0; i < 4; i++) {
            seen.append(reloadByRandomButton());
        }
        // Picking a key reloads the list without counting.
        ShownAd ad = plantAd();
        // The key pick reloads the list with the ad planted beforehand; since the count does not
        // move, it gives '.', and the next random reloads are the sixth, seventh and eighth.
        MainFragment.getInstance().getView().findViewById(R.id.chordPicker).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.C).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        idle();
        seen.append(outcome(ad));
        // Sixth, seventh and eighth reloads: the sixth asks for a load ('L'), the seventh shows
        // ('S'), the eighth does nothing, so shows fall on reloads 1 and 7 and a load on 6.
        seen.append(reloadByRandomButton()).append(reloadByRandomButton()).append(reloadByRandomButton());
        assertEquals(".....LS.", seen.toString());

        // A new process opened from the notification.
        setReloadCount(0);
        // From the notification the start gives 'L' and the next reload 'S'; after that, the load
        // falls on the sixth reload and the show on the seventh, giving "LS...LS.".
        ad = plantAd();
        // The saved Intent of the notification's PendingIntent is what a tap would start.
        Intent fromNotification = shadowOf(NotificationUtils.getPendingIntent(
                RuntimeEnvironment.getApplication())).getSavedIntent();
        AppDriver.follow(fromNotification);
        seen = new StringBuilder().append(outcome(ad));
        for (int i = 0; i < 7; i++) {
            seen.append(reloadByRandomButton());
        }
        assertEquals("LS...LS.", seen.toString());
    }

    @Test
    public void aShownInterstitialIsSpentSoTheNextShowLoadsAnother() throws Exception {
        ShownAd startAd = plantAd();
        AppDriver.startMain();
        assertEquals(1, startAd.shows);

        // The next show point asks for a new ad instead of showing the spent one again.
        setReloadCount(6);
        // With the count set to 6 this click is the seventh reload, a show point.
        MainFragment.getInstance().getView().findViewById(R.id.randomButton).performClick();
        idle();
        // The start ad is not planted again, so a count still at 1 means the app no longer holds
        // that ad once shown.
        assertEquals(1, startAd.shows);
    }

    /** S: the loaded ad was shown; L: a load was asked for (the stand-in's "no fill" clears it). */
    private char reloadByRandomButton() throws Exception {
        // A fresh ad for each reload, so each character reflects only this click.
        ShownAd ad = plantAd();
        MainFragment.getInstance().getView().findViewById(R.id.randomButton).performClick();
        idle();
        return outcome(ad);
    }

    /**
     * Idles again so posted work lands; a show wins over the field check, and a field still
     * holding the planted ad means neither a show nor a load.
     */
    private char outcome(ShownAd ad) throws Exception {
        idle();
        if (ad.shows > 0) {
            return 'S';
        }
        return loadedAd.get(Fomento.get()) == null ? 'L' : '.';
    }

    /**
     * Replaces whatever ad the app holds, so a null read later can only come from the app itself.
     */
    private ShownAd plantAd() throws Exception {
        ShownAd ad = new ShownAd();
        loadedAd.set(Fomento.get(), ad);
        return ad;
    }

    /** The count is static: a new process starts it at 0. */
    private static void setReloadCount(int count) throws Exception {
        Field counter = MainFragment.class.getDeclaredField("chordCounter");
        counter.setAccessible(true);
        counter.setInt(null, count);
    }

    /**
     * Runs the main looper's queued tasks so work posted by clicks finishes before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
