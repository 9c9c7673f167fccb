/*
 * Drives the pro-only screens of the main activity under Robolectric for a user whose pro purchase
 * StoreSetup reports as bought: the fret wizard, slash chords and favourites. setUp resets
 * StoreSetup, records an owned purchase, starts MainActivity and follows the activity that it
 * starts next, so tests begin on a MainActivity that is already pro. Tests act only through the
 * private helpers. The helpers click views of the current MainFragment and then drain the main
 * looper, so assertions see the screen after posted work has run. tearDown resets StoreSetup again
 * so the owned purchase does not reach other test classes.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreSetup;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.MainFragment;
import com.bratevia.view.InstrumentNeckView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** For a user who bought pro: the wizard, slashed chords and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ProFeaturesTest {

    /**
     * The pro activity reached in setUp; tests that start the app again replace it, and
     * dialogFragment looks up dialogs in it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StoreSetup.reset();
        StoreSetup.ownPro("order-pro", Purchase.PurchaseState.PURCHASED);
        // This first activity is not used for the tests; following the intent it started gives the
        // one that is.
        MainActivity buying = AppDriver.startMain().get();
        main = AppDriver.follow(shadowOf(buying).getNextStartedActivity()).get();
        // Guards the premise of every test here, so a broken purchase setup fails early instead of
        // inside a feature check.
        assertTrue(Persistent.getPersistent().isPro);
    }

    @After
    public void tearDown() {
        StoreSetup.reset();
    }

    @Test
    public void wizardListsTheChordsThatFitShowsOneAndGoesBackToThem() {
        tap(R.id.wizardButton);
        assertEquals("Tap the frets you are playing", chordText());
        assertFalse(view(R.id.speaker).isShown()); // hidden together with its word
        // String 3 on fret 3 and strings 0, 1 and 2 open give the shape 0 0 0 3, which only C
        // matches, so the list holds one row.
        tapFret(3, 3);
        tapFrets(0, 1, 2);
        assertEquals("1 chords found", chordText());
        ListView list = view(R.id.chordsList);
        assertEquals(1, list.getChildCount());

        // Picking a result shows that chord on the neck and reveals the back button; the list
        // keeps its adapter meanwhile.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("C ( 0 0 0 3 )", chordText());
        assertEquals(View.VISIBLE, view(R.id.wizardBackButton).getVisibility());
        // Back hides itself and returns to the wizard prompt with the same single result still in
        // the adapter.
        tap(R.id.wizardBackButton);
        assertEquals(View.GONE, view(R.id.wizardBackButton).getVisibility());
        assertEquals("Tap the frets you are playing", chordText());
        assertEquals(1, list.getAdapter().getCount());

        // A miss after going back leaves the found chords for the next back.
        tapFret(1, 1);
        // After going back, string 1 moved to fret 1 turns 0 0 0 3 into 0 1 0 3, which matches
        // nothing; the text spells out the tapped shape.
        assertEquals("No chords found ( 0 1 0 3 )", chordText());
        // Leaving through random and entering the wizard again still finds C in row 0, so the miss
        // did not clear the results.
        tap(R.id.randomButton);
        tap(R.id.wizardButton);
        list.getChildAt(0).performClick();
        idle();
        tap(R.id.wizardBackButton);
        assertEquals(1, list.getAdapter().getCount());

        // Strings 0 and 2 show x because they were not tapped after this entry; this miss, unlike
        // the one after going back, empties the list.
        tap(R.id.wizardButton);
        tapFret(1, 1);
        tapFret(3, 5);
        assertEquals("No chords found ( x 1 x 5 )", chordText());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void slashedChordsAreFoundInEveryNotationAndAMissingOneIsWarnedOf() {
        // Expected text per notation index; indexes 0 and 1 name the same chord in letters, index
        // 2 in solfège.
        String[] names = {"A#/D ( 3 2 1 1 )", "A#/D ( 3 2 1 1 )", "La#/Re ( 3 2 1 1 )"};
        for (int notation = 0; notation < names.length; notation++) {
            // Round 0 runs with the notation the app starts with, so the setting is changed only
            // from round 1 on.
            if (notation > 0) {
                tap(R.id.settingsButton);
                Spinner notations = dialogFragment().getView().findViewById(R.id.keyNotations);
                notations.setSelection(notation);
                idle();
                // The screen reloads and the settings open again over it.
                dialogFragment().getView().findViewById(R.id.closeSettingsButton).performClick();
                idle();
            }
            // B flat major over D is found as 3 2 1 1 and the dialog closes; in letter notation
            // the root is named A#.
            Dialog slashed = pickSlashed(R.id.key_Bb, R.id.type_major, R.id.altered_key_D);
            assertFalse(names[notation], slashed.isShowing());
            assertEquals(names[notation], chordText());
        }

        // A diminished over C has no shape: the dialog stays open, the toast names the root in the
        // notation left by the last round, and the neck keeps La#/Re.
        Dialog slashed = pickSlashed(R.id.key_A, R.id.type_dim, R.id.altered_key_C);
        assertTrue(slashed.isShowing());
        assertEquals("There is no slash chord with this bass note for La", ShadowToast.getTextOfLatestToast());
        assertEquals("La#/Re ( 3 2 1 1 )", chordText());
    }

    @Test
    public void aPackageWithoutSlashedChordsWarnsOfTheMissingOne() throws Exception {
        // Replaces the activity from setUp; C major over E, which the built-in data finds in
        // savingTakesTheWizardResult..., is missing from this package.
        main = ChordDataTest.startWithADownloadedPackage();
        Dialog slashed = pickSlashed(R.id.key_C, R.id.type_major, R.id.altered_key_E);
        assertTrue(slashed.isShowing());
        assertEquals("There is no slash chord with this bass note for C", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAreSavedKeptSortedOpenedInTheirTuningAndRemoved() {
        // With the wizard off, saving takes the chord shown on the neck.
        pickChord(R.id.G);
        tap(R.id.saveRoot);
        assertEquals("Chord G saved to your favourites", ShadowToast.getTextOfLatestToast());
        // In the wizard the first result is saved, not the chord on the neck.
        tap(R.id.wizardButton);
        tapFret(3, 3);
        tapFrets(0, 1, 2);
        tap(R.id.saveRoot);
        assertEquals("Chord C saved to your favourites", ShadowToast.getTextOfLatestToast());
        // A is saved after switching to tuning index 1, so its favourite records d_tuning instead
        // of soprano.
        pickChord(R.id.A);
        tap(R.id.settingsButton);
        ((Spinner) dialogFragment().getView().findViewById(R.id.tuningSpinner)).setSelection(1);
        idle();
        dialogFragment().getView().findViewById(R.id.closeSettingsButton).performClick();
        idle();
        tap(R.id.saveRoot);
        assertEquals("Chord A saved to your favourites", ShadowToast.getTextOfLatestToast());

        // A restart reads the saved state again.
        Persistent.initialize(RuntimeEnvironment.getApplication());
        // The new activity replaces main so that dialogFragment searches the restarted screen.
        main = AppDriver.startMain().get();
        tap(R.id.favoritesButton);
        View favourites = dialogFragment().getView();
        GridView grid = favourites.findViewById(R.id.chordsGridView);
        // Saved in the order G, C, A but listed by name, each with the tuning it was saved in.
        assertEquals(Arrays.asList("A d_tuning", "C soprano", "G soprano"), rows(grid));
        assertEquals(View.GONE, favourites.findViewById(R.id.favouritesInfo).getVisibility());

        // Opening C, row 1, closes the dialog and switches from d_tuning back to the tuning C was
        // saved in.
        grid.getChildAt(1).findViewById(R.id.chordView).performClick();
        idle();
        assertNull(dialogFragment());
        assertEquals("soprano", Persistent.getPersistent().selectedTuning);
        assertEquals("gCEA", ((InstrumentNeckView) view(R.id.instrumentView)).getCurrentTuning());
        assertEquals("C ( 0 0 0 3 )", chordText());

        tap(R.id.favoritesButton);
        favourites = dialogFragment().getView();
        grid = favourites.findViewById(R.id.chordsGridView);
        // Remove buttons stay hidden until the dialog's settings button turns on editing.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.removeBtn).getVisibility());
        favourites.findViewById(R.id.settingsButton).performClick();
        // Row 0 is removed each time; both the stored list and the grid shrink together, 3 to 2 to
        // 1 to 0.
        for (int left = 3; left > 0; left--) {
            View remove = grid.getChildAt(0).findViewById(R.id.removeBtn);
            assertEquals(View.VISIBLE, remove.getVisibility());
            remove.performClick();
            idle();
            assertEquals(left - 1, Persistent.getPersistent().favourites.chords.size());
            assertEquals(left - 1, rows(grid).size());
        }
        // The info text, hidden while favourites existed, returns once the list is empty.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favouritesInfo).getVisibility());
    }

    @Test
    public void savingTakesTheWizardResultAndRefusesSlashedChordsAndEmptyResults() {
        tap(R.id.wizardButton);
        // Frets 0 4 0 3 give one result, C/E, the same shape the slash dialog gives below, and
        // slash chords are refused.
        tapFret(1, 4);
        tapFret(3, 3);
        tapFrets(0, 2);
        assertEquals("1 chords found", chordText());
        tap(R.id.saveRoot);
        assertEquals("Slash chords cannot be saved to favourites", ShadowToast.getTextOfLatestToast());
        // 0 4 0 3 becomes 0 1 0 3, which finds nothing, so saving has no result to take.
        tapFret(1, 1);
        tap(R.id.saveRoot);
        assertEquals("There is no chord to save", ShadowToast.getTextOfLatestToast());

        pickSlashed(R.id.key_C, R.id.type_major, R.id.altered_key_E);
        assertEquals("C/E ( 0 4 0 3 )", chordText());
        tap(R.id.saveRoot);
        assertEquals("Slash chords cannot be saved to favourites", ShadowToast.getTextOfLatestToast());
        // Over a slashed chord on the neck, the wizard's result is still saved.
        tap(R.id.wizardButton);
        tapFret(3, 3);
        tapFrets(0, 1, 2);
        tap(R.id.saveRoot);
        // Only the wizard's C was stored; the three refused attempts added nothing.
        assertEquals(1, Persistent.getPersistent().favourites.chords.size());
        assertEquals("Chord C saved to your favourites", ShadowToast.getTextOfLatestToast());
    }

    /** The chord picker: a key, then major, which closes it and selects the first variant. */
    private void pickChord(int key) {
        tap(R.id.chordPicker);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(key).performClick();
        picker.findViewById(R.id.triad_major).performClick();
        idle();
    }

    /**
     * Clicks key, type and bass in that order and drains the looper once; the dialog is returned
     * so callers can check whether a found chord closed it.
     */
    private Dialog pickSlashed(int key, int type, int bass) {
        tap(R.id.slashedButton);
        Dialog slashed = ShadowDialog.getLatestDialog();
        for (int id : new int[] {key, type, bass}) {
            slashed.findViewById(id).performClick();
        }
        idle();
        return slashed;
    }

    private void tapFrets(int... openStrings) {
        for (int string : openStrings) {
            tapFret(string, 0);
        }
    }

    /** A finger on the neck: four string columns over its middle half, six fret rows in view. */
    private void tapFret(int string, int fret) {
        View neck = view(R.id.instrumentView);
        // Draws the neck onto a bitmap of its own size so that a draw pass has run before the
        // touch is delivered.
        neck.draw(new Canvas(Bitmap.createBitmap(neck.getWidth(), neck.getHeight(), Bitmap.Config.ARGB_8888)));
        // Columns are width/8 wide starting at width/4: on an 800-pixel neck, string 3 is hit at
        // 200 + 3.5 × 100 = 550.
        float x = neck.getWidth() / 4f + (string + 0.5f) * neck.getWidth() / 8f;
        // Height/6 is integer division; on a 600-pixel neck, fret 3 is hit at 3.5 × 100 = 350, and
        // fret 0 is the top row.
        float y = (fret + 0.5f) * (neck.getHeight() / 6);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap instead of a drag.
        neck.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        neck.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Reads only the grid's current child views, each as title, a space, then tuning, in grid
     * order.
     */
    private static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tuning)).getText());
        }
        return rows;
    }

    /**
     * Dialogs are shown under the tag "dialog"; the result is null once none is shown, which the
     * favourites test relies on.
     */
    private DialogFragment dialogFragment() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Searches MainFragment.getInstance() instead of main, so lookups follow the fragment after a
     * reload or restart.
     */
    private <T extends View> T view(int id) {
        return MainFragment.getInstance().getView().findViewById(id);
    }

    private String chordText() {
        return ((TextView) view(R.id.chordTextView)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
