/*
 * Drives the main screen as a user does on a 360 by 640 dp screen: the first start, the chord
 * table, the random button, the variant list with its arrows, the must-know dialog, chord info
 * with its photo, and the help overlay. Each tap is followed by idling the main looper so posted
 * work lands before the checks. Dialog fragments are found by the tag "dialog". The helpers at the
 * end read the chord text and check that the list holds every variant of the current chord, with
 * that chord first and carrying the lowest id.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.ChordInfoFragment;
import com.bratevia.fragment.HelpFragment;
import com.bratevia.fragment.LoadingFragment;
import com.bratevia.fragment.MainFragment;
import com.bratevia.fragment.MustKnowFragment;
import com.bratevia.view.ChordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    /**
     * The "es" qualifier gives the device a Spanish locale, which the first start stores as index
     * 1.
     */
    @Test
    @Config(qualifiers = "es")
    public void firstStartStoresTheLanguageReadsSamplesAndLoadsARandomChord() {
        ActivityController<SplashActivity> splash = AppDriver.launchSplash();
        // Background work is held while MainActivity is built, so the chord load waits and the
        // loading dialog can be seen first.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);

        assertEquals(1, Persistent.getPersistent().language); // "es" in languagesCodes
        assertTrue(Persistent.getPersistent().samplesIdentity.containsKey("gCEA"));
        assertTrue(dialog(main) instanceof LoadingFragment);

        // Running the held work and idling finishes the load: the dialog goes and a chord becomes
        // current.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(dialog(main));
        Chord chord = App.get().getActualChord();
        assertNotNull(chord);
        assertListShowsVariantsOf(main, chord);
        // The chord text is the chord's name, then its positions in parentheses, as in "C ( 0 0 0
        // 3 )".
        assertEquals(chord.toString() + " ( " + chord.getPositionText() + " )", chordText(main));
    }

    @Test
    public void chordPickerListsAKeysVariantsAndATypeClosesTheTableInEachNotation() {
        MainActivity main = AppDriver.startMain().get();

        main.findViewById(R.id.chordPicker).performClick();
        Dialog table = ShadowDialog.getLatestDialog();
        // A key tap only records the key; the table stays open until a type is tapped.
        table.findViewById(R.id.C).performClick();
        assertEquals("C", App.get().getSelectedKey());
        assertTrue(table.isShowing());
        table.findViewById(R.id.triad_major).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!table.isShowing());
        assertEquals("C ( 0 0 0 3 )", chordText(main));
        assertListShowsVariantsOf(main, App.get().getActualChord());

        // The names of B and of B minor in notations 0, 1 and 2, in that order.
        String[][] namesByNotation = {{"B", "Bm"}, {"H", "Hm"}, {"Si", "Sim"}};
        for (int notation = 0; notation < 3; notation++) {
            App.get().setSelectedNotationKey(notation);
            main.findViewById(R.id.chordPicker).performClick();
            table = ShadowDialog.getLatestDialog();
            assertEquals(namesByNotation[notation][0], ((TextView) table.findViewById(R.id.B)).getText().toString());
            table.findViewById(R.id.B).performClick();
            table.findViewById(R.id.triad_m).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Checked by prefix because only the name depends on the notation.
            assertTrue(chordText(main).startsWith(namesByNotation[notation][1] + " ( "));
        }
    }

    @Test
    public void randomButtonShowsAChordWithItsVariants() {
        MainActivity main = AppDriver.startMain().get();
        // Clearing the current chord empties the text, so any text shown afterwards comes from the
        // button.
        App.get().setActualChord(null, true, false);
        assertEquals("", chordText(main));

        main.findViewById(R.id.randomButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Chord chord = App.get().getActualChord();
        assertNotNull(chord);
        assertTrue(chordText(main).startsWith(chord.toString() + " ( "));
    }

    @Test
    public void tappingAVariantShowsItAndArrowsScrollLongLists() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone used by touch keeps no list selection
        MainActivity main = AppDriver.startMain().get();
        // C sus2 has one variant here, so neither arrow shows.
        pick(main, R.id.C, R.id.suspended_sus2);
        ImageButton up = main.findViewById(R.id.chordsSpinnerUpButton);
        ImageButton down = main.findViewById(R.id.chordsSpinnerDownButton);
        assertTrue(!shows(down)); // one variant: no arrows

        pick(main, R.id.C, R.id.triad_major);
        ListView list = main.findViewById(R.id.chordsList);
        // C major has more than four variants, so at the top of the list only the down arrow
        // shows.
        assertTrue(list.getAdapter().getCount() > 4);
        assertTrue(shows(down));
        assertTrue(!shows(up));

        Chord second = (Chord) list.getAdapter().getItem(1);
        // Tapping the second row makes that variant current and shows its positions.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, App.get().getActualChord());
        assertEquals("C ( " + second.getPositionText() + " )", chordText(main));

        down.performClick();
        // idleFor lets the scroll run out before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list.getFirstVisiblePosition() > 0);
        up.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back at the top, the first row starts at 0.
        assertEquals(0, list.getChildAt(0).getTop());

        // At the end of the list the up arrow shows and the down one is gone.
        for (int i = 0; i < list.getAdapter().getCount() && shows(down); i++) {
            // The loop is bounded by the item count and stops once the down arrow hides.
            down.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(!shows(down));
        assertTrue(shows(up));
        // The last row's bottom meets the list's bottom, so the list is scrolled to its end.
        assertEquals(list.getHeight(), list.getChildAt(list.getChildCount() - 1).getBottom());

        // In a longer list views are recycled: a tapped row is the one highlighted when a view is
        // bound to it again.
        main.getMainFragment().reloadUI(true, new ArrayList<>(Arrays.asList(
                App.get().getInstrument().getTuningByName("gCEA").getChords("classic")).subList(0, 12)), true);
        // Eight down taps scroll the twelve-chord list far enough that rows have been recycled.
        for (int i = 0; i < 8; i++) {
            down.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        View tapped = list.getChildAt(list.getChildCount() - 1);
        int position = list.getPositionForView(tapped);
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the tapped position into row 0's view, as recycling does, must still mark it
        // selected.
        View rebound = list.getAdapter().getView(position, list.getChildAt(0), list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rebound.isSelected());
    }

    /** The arrows are hidden by setting a null bitmap. */
    static boolean shows(ImageButton arrow) {
        // Counts as shown only for a BitmapDrawable whose bitmap is not null.
        return arrow.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) arrow.getDrawable()).getBitmap() != null;
    }

    @Test
    public void mustKnowDialogListsEightAndTwentyFourChordsAndATapMakesOneCurrent() {
        MainActivity main = AppDriver.startMain().get();
        main.findViewById(R.id.mustknowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MustKnowFragment mustKnow = (MustKnowFragment) dialog(main);
        View content = mustKnow.requireView();
        RecyclerView mustKnowGrid = content.findViewById(R.id.must_know_chords_recyclerview);
        RecyclerView popularGrid = content.findViewById(R.id.popular_chords_recyclerview);
        assertEquals(8, mustKnowGrid.getAdapter().getItemCount());
        assertEquals(24, popularGrid.getAdapter().getItemCount());

        // An exact 720 by 1000 pixel layout makes the grid create view holders; before layout,
        // findViewHolderForAdapterPosition finds none.
        mustKnowGrid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mustKnowGrid.layout(0, 0, 720, 1000);
        // Position 1 of the must-know grid holds G major.
        RecyclerView.ViewHolder g = mustKnowGrid.findViewHolderForAdapterPosition(1);
        g.itemView.findViewById(R.id.chord_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Chord chord = App.get().getActualChord();
        assertEquals("G", chord.getKey());
        assertEquals("major", chord.getType());
        // The tap also closes the dialog.
        assertNull(dialog(main));
    }

    @Test
    public void chordInfoShowsTheChordAndItsPhotoOrTheOfflineToast() {
        MainActivity main = AppDriver.startMain().get();
        pick(main, R.id.C, R.id.triad_major);
        main.findViewById(R.id.chordInfoRoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View info = ((ChordInfoFragment) dialog(main)).requireView();
        assertEquals("C", text(info, R.id.chordName));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intervalDescrition3Major), text(info, R.id.chordType));
        // Each note is followed by its interval name in parentheses, root first.
        assertEquals("C (T), E (3M), G (5J)", text(info, R.id.chordIntervals));
        assertEquals("0 0 0 3", text(info, R.id.alternatePositions));
        View photoButton = info.findViewById(R.id.showPhotoButton);
        assertTrue(photoButton.isShown());

        photoButton.performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        assertNotNull(photo.findViewById(R.id.photo));
        photo.findViewById(R.id.closeDialogButton).performClick();

        // With no active network, the photo button gives the check-connection toast.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        photoButton.performClick();
        assertEquals(main.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());

        // The formula follows the type's intervals: 7sus2 has a minor seventh.
        ((DialogFragment) dialog(main)).dismiss();
        pick(main, R.id.C, R.id.suspended_7sus2);
        main.findViewById(R.id.chordInfoRoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 2 5 b7", text(((ChordInfoFragment) dialog(main)).requireView(), R.id.chordFormula));
    }

    @Test
    public void helpOverlayShowsTheSampleChordMirroredForLeftHandedPlayers() {
        MainActivity main = AppDriver.startMain().get();
        main.findViewById(R.id.helpRoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChordView sample = ((HelpFragment) dialog(main)).requireView().findViewById(R.id.view0);
        assertEquals("C", sample.getChord().toString());
        assertEquals("0 0 0 3", sample.getChord().getPositionText());
        // Right-handed by default, so the sample is not mirrored.
        assertEquals(false, leftHanded(sample));

        ((HelpFragment) dialog(main)).requireView().findViewById(R.id.helpBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main));
        // The preference is changed on the singleton directly, and the overlay opened again reads
        // it.
        Persistent.getPersistent().rightHanded = false;
        main.findViewById(R.id.helpRoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sample = ((HelpFragment) dialog(main)).requireView().findViewById(R.id.view0);
        assertEquals(true, leftHanded(sample));
    }

    /**
     * Reads ChordView's leftHanded field by reflection; a missing field fails the test.
     */
    static boolean leftHanded(ChordView view) {
        try {
            java.lang.reflect.Field field = ChordView.class.getDeclaredField("leftHanded");
            field.setAccessible(true);
            return field.getBoolean(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a key and a type in the chord table, as a user does. */
    static void pick(MainActivity main, int keyId, int typeId) {
        // The key is tapped before the type, and the looper is idled so the new chord is shown
        // before the caller checks it.
        main.findViewById(R.id.chordPicker).performClick();
        Dialog table = ShadowDialog.getLatestDialog();
        table.findViewById(keyId).performClick();
        table.findViewById(typeId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment dialog(MainActivity main) {
        // Returns null when no fragment with that tag is added.
        return main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static String chordText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.chordTextView)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void assertListShowsVariantsOf(MainActivity main, Chord chord) {
        ListView list = main.findViewById(R.id.chordsList);
        // The variants with the current chord's key and type on the saved tuning, limited to
        // ClassicChord.
        List<Chord> expected = App.get().getInstrument().getChordsAllTypes(Persistent.getPersistent().selectedTuning,
                chord.getKey(), chord.getType(), ClassicChord.class);
        assertEquals(expected.size(), list.getAdapter().getCount());
        // The current chord heads the list and has the lowest id among its variants: with ids 4, 2
        // and 7, the current one must be 2.
        assertEquals(chord, list.getAdapter().getItem(0));
        int lowest = Integer.MAX_VALUE;
        for (Chord variant : expected) {
            lowest = Math.min(lowest, ((ClassicChord) variant).getId());
        }
        assertEquals(lowest, ((ClassicChord) chord).getId());
    }
}
