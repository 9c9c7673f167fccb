/*
 * Checks that settings and pro status written to the saved-state file come back after a process
 * restart, and that an empty or cut-off file gives a fresh start instead of a crash. The restart
 * test changes every setting, marks pro, destroys the activity, restarts the process and reads
 * each value back from the new screen and settings. The broken-file tests pick App subclasses
 * through @Config; each subclass writes the file in attachBaseContext before calling super, so the
 * file is in place before the application starts up. startsAfresh then expects firstStart to be
 * true, the main fragment to resume and the rewritten file to parse with firstStart false.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreSetup;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.SettingsFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Settings and pro survive a restart; a damaged saved-state file does not stop the app. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void settingsAndProSurviveARestart() {
        AppDriver.freshProcess();
        ActivityController<MainActivity> main = AppDriver.startMain();
        SettingsFragment settings = AppDriver.openSettings(main.get());
        AppDriver.pick(spinner(settings, R.id.tuningSpinner), 1);
        AppDriver.pick(spinner(settings, R.id.handednessTypes), 1);
        AppDriver.pick(spinner(settings, R.id.displayTypes), 1);
        // A click toggles the notifications switch; after the restart it must read as checked.
        settings.getView().findViewById(R.id.sw_notifications).performClick();
        AppDriver.pick(spinner(settings, R.id.displayFrequencies), 1);
        // Notation 2 makes the chord picker show a solfège name after the restart.
        AppDriver.pick(spinner(settings, R.id.keyNotations), 2);
        StoreSetup.ownPro("order-28", Purchase.PurchaseState.PURCHASED);
        Persistent.getPersistent().isPro = true; // as BillingManager saves a purchase
        Persistent.getPersistent().save();

        // The activity is torn down before the process restarts, as on a real restart.
        main.pause().stop().destroy();
        AppDriver.restartProcess();
        MainActivity restarted = AppDriver.startMain().get();

        // The banner is gone because the restored pro status survived.
        assertEquals(View.GONE, restarted.findViewById(R.id.banner).getVisibility());
        assertEquals("ADGbB", restarted.getMainFragment().getInstrumentView().getCurrentTuning());
        String picked = ((TextView) restarted.findViewById(R.id.chordPicker)).getText().toString();
        assertTrue(picked, picked.matches("(Do|Re|Mi|Fa|Sol|La|Si).*"));
        settings = AppDriver.openSettings(restarted);
        assertEquals(1, spinner(settings, R.id.tuningSpinner).getSelectedItemPosition());
        assertEquals(2, spinner(settings, R.id.keyNotations).getSelectedItemPosition());
        assertEquals(1, spinner(settings, R.id.handednessTypes).getSelectedItemPosition());
        assertEquals(1, spinner(settings, R.id.displayTypes).getSelectedItemPosition());
        assertEquals(1, spinner(settings, R.id.displayFrequencies).getSelectedItemPosition());
        assertTrue(((Switch) settings.getView().findViewById(R.id.sw_notifications)).isChecked());
    }

    @After
    public void tearDown() {
        StoreSetup.reset();
    }

    @Test
    @Config(application = EmptyStateApp.class)
    public void anEmptySavedStateFileStartsAfresh() {
        startsAfresh();
    }

    @Test
    @Config(application = TruncatedStateApp.class)
    public void aTruncatedSavedStateFileStartsAfresh() {
        startsAfresh();
    }

    private static void startsAfresh() {
        AppDriver.freshProcess();
        assertTrue(Persistent.getPersistent().firstStart);

        // Starting must reach a resumed main fragment despite the broken file.
        assertTrue(AppDriver.startMain().get().getMainFragment().isResumed());

        String file = Persistent.getFileContents(RuntimeEnvironment.getApplication());
        // Parsing the file again proves a valid state was written over the broken one.
        assertFalse(new Gson().fromJson(file, Persistent.class).firstStart);
    }

    private static Spinner spinner(SettingsFragment settings, int id) {
        return settings.getView().findViewById(id);
    }

    /** The app process starts over a saved-state file that an interrupted save left empty. */
    public static class EmptyStateApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            leaveSavedState(base, "");
            super.attachBaseContext(base);
        }
    }

    /** The app process starts over a saved-state file that an interrupted save cut short. */
    public static class TruncatedStateApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            // Valid JSON up to a string that is never closed, so the whole file cannot be parsed.
            leaveSavedState(base, "{\"isPro\":false,\"selectedTuning\":\"sopr");
            super.attachBaseContext(base);
        }
    }

    /**
     * Writes the text into chordsdata.json in the app's "bratevia" directory; an IO failure fails
     * the test as an AssertionError.
     */
    static void leaveSavedState(Context base, String text) {
        try {
            Files.writeString(new File(base.getDir("bratevia", Context.MODE_PRIVATE), "chordsdata.json").toPath(), text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
