/*
 * Starts from C major, shown as C ( 0 0 0 3 ) in tuning gCEA. Each test changes one setting and
 * checks the value Persistent wrote to its file, and checks what the neck and the chord list then
 * draw. LEGACY graphics mode records draw calls in ShadowCanvas. draw renders a view into a bitmap
 * of its size and returns that record, so tests read drawn circles and texts. neckLabels pairs
 * each text with a dot at the same x and orders the labels left to right.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.SettingsFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/** Each setting is saved and drawn; the chord is C major, C ( 0 0 0 3 ) in gCEA. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsDisplayTest {
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void startOnCMajor() {
        AppDriver.freshProcess();
        main = AppDriver.startMain().get();
        main.findViewById(R.id.chordPicker).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.C).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.triad_major).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C ( 0 0 0 3 )", chordText());
        settings = AppDriver.openSettings(main);
    }

    @Test
    public void tuningIsSavedAndTheChordRedrawnInIt() {
        // Tuning index 1 is d_tuning, where the same C major is played 3 2 1 1 and the list offers
        // five variants.
        AppDriver.pick(spinner(R.id.tuningSpinner), 1);

        assertEquals("d_tuning", saved().selectedTuning);
        assertEquals("C ( 3 2 1 1 )", chordText());
        assertEquals(List.of("C", "E", "G", "C"), neckLabels()); // A D F# B, up 3 2 1 1
        assertEquals(5, list().getAdapter().getCount());
        assertEquals("3 2 1 1", ((Chord) list().getAdapter().getItem(0)).getPositionText());
    }

    @Test
    public void solfegeNotationIsSavedAndTheScreenReloadsWithItsNames() {
        AppDriver.pick(spinner(R.id.keyNotations), 2);

        assertEquals(2, saved().selectedNotationKey);
        assertEquals("Do ( 0 0 0 3 )", chordText());
        assertEquals("Do", ((TextView) main.findViewById(R.id.chordPicker)).getText().toString());
        assertEquals(List.of("Sol", "Do", "Mi", "Do"), neckLabels());
        // The first text drawn in list row 0 is the chord name, now in solfège.
        assertEquals("Do", draw(list().getChildAt(0)).getDrawnTextEvent(0).text);
    }

    @Test
    public void leftHandednessIsSavedAndMirrorsTheNeckAndTheList() {
        AppDriver.pick(spinner(R.id.handednessTypes), 1);

        assertFalse(saved().rightHanded);
        // The labels are reversed from the right-handed G C E C.
        assertEquals(List.of("C", "E", "C", "G"), neckLabels());
        // the fret-3 dot of the first string (lowest on the diagram) is now leftmost
        TreeMap<Float, Float> dotsByX = new TreeMap<>();
        ShadowCanvas row = draw(list().getChildAt(0));
        for (int i = 0; i < row.getCirclePaintHistoryCount(); i++) {
            dotsByX.put(row.getDrawnCircle(i).centerX, row.getDrawnCircle(i).centerY);
        }
        // The leftmost dot has the largest y, so it is drawn lowest in the row.
        assertEquals(dotsByX.firstEntry().getValue(), dotsByX.values().stream().max(Float::compare).get());
        assertEquals("C ( 0 0 0 3 )", chordText());
    }

    @Test
    public void displayTypeIsSavedAndChangesTheNeckLabels() {
        // Display type 1 labels each dot with its fret, 0 0 0 3; type 2 draws a different label
        // set.
        AppDriver.pick(spinner(R.id.displayTypes), 1);
        assertEquals(1, saved().displayType);
        assertEquals(List.of("0", "0", "0", "3"), neckLabels());

        AppDriver.pick(spinner(R.id.displayTypes), 2);
        assertEquals(2, saved().displayType);
        assertEquals(List.of("5J", "T", "3M", "T"), neckLabels());
    }

    private Spinner spinner(int id) {
        return settings.getView().findViewById(id);
    }

    private Persistent saved() {
        // Reads the file instead of memory, which proves the setting was saved.
        return new Gson().fromJson(Persistent.getFileContents(RuntimeEnvironment.getApplication()), Persistent.class);
    }

    private String chordText() {
        return ((TextView) main.findViewById(R.id.chordTextView)).getText().toString();
    }

    private ListView list() {
        return main.getMainFragment().getChordsList();
    }

    /** The labels the neck draws on its dots, left to right. */
    private List<String> neckLabels() {
        // Only texts whose x equals a dot's centre count; a later text at the same x replaces an
        // earlier one.
        ShadowCanvas neck = draw(main.getMainFragment().getInstrumentView());
        Set<Float> dots = new HashSet<>();
        for (int i = 0; i < neck.getCirclePaintHistoryCount(); i++) {
            dots.add(neck.getDrawnCircle(i).centerX);
        }
        TreeMap<Float, String> labels = new TreeMap<>();
        for (int i = 0; i < neck.getTextHistoryCount(); i++) {
            if (dots.contains(neck.getDrawnTextEvent(i).x)) {
                labels.put(neck.getDrawnTextEvent(i).x, neck.getDrawnTextEvent(i).text);
            }
        }
        return new ArrayList<>(labels.values());
    }

    /**
     * Renders the view at its laid-out size, so it needs a width and height above zero.
     */
    private static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }
}
