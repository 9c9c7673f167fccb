/*
 * Checks the chord data through the running app. Every shipped classic chord is tested note by
 * note against its type on its tuning. A saved package version reads a downloaded chords file, or
 * falls back to the bundled asset when that file is missing. Chords with fewer than four positions
 * stay out of the list, and a tuning missing from the samples switches the neck to ADGbB. Each
 * test starts the app through AppDriver.startMain and reads state through App and Persistent.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.DataLoader;
import com.bratevia.datalayer.Instrument;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SamplesIdentity;
import com.bratevia.view.InstrumentNeckView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each test runs on a 360 by 640 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChordDataTest {

    @Test
    public void everyShippedChordSoundsNotesOfItsTypeOnItsTuningAndEveryChoiceListsSomething() {
        AppDriver.startMain();
        Instrument instrument = App.get().getInstrument();
        for (String tuningKey : instrument.getTuningNames(false)) {
            String tuning = instrument.getChordsName(tuningKey);
            // one letter a string; in ADGbB the third string is Gb and the fourth reads "B"
            String[] strings = tuning.equals("ADGbB") ? new String[]{"A", "D", "Gb", "B"}
                    : tuning.toUpperCase().split("");
            // Each key/type pair is stored as a string, so a pair counts once however many
            // variants it has.
            Set<String> choices = new HashSet<>();
            for (Chord chord : instrument.getTunings(tuningKey).getChords("classic")) {
                choices.add(chord.getKey() + "/" + chord.getType());
                List<String> chordNotes = new ArrayList<>();
                String[] interval = Constants.chordInterval(chord.getKey(), chord.getType());
                // Only the even entries of the interval array are taken as the chord's notes; the
                // step of two skips the odd ones.
                for (int i = 0; i < interval.length; i += 2) {
                    chordNotes.add(interval[i]);
                }
                assertEquals(4, chord.getPosition().length);
                for (int s = 0; s < 4; s++) {
                    int fret = chord.getPosition()[s];
                    // Negative frets are skipped; every other fret must sound one of the chord's
                    // notes.
                    if (fret >= 0) {
                        // The sounded note is the open string's key index plus the fret, wrapped
                        // at 12: an index of 10 fretted at 3 gives (10 + 3) % 12 = 1.
                        String note = Constants.translate(Constants.getKeyName(
                                (Constants.getChordKeyIndex(strings[s]) + fret) % 12));
                        assertTrue(tuningKey + " " + chord + " " + chord.getPositionText(), chordNotes.contains(note));
                    }
                }
            }
            // Every key must carry every type on this tuning, so the pair count is 12 times the
            // type count.
            assertEquals(12 * Constants.getTypesCount(), choices.size());
        }
    }

    @Test
    public void savedPackageVersionsReadTheDownloadedFileAndFallBackToTheAssetWhenItIsMissing() throws Exception {
        // Saved version 3 with no downloaded file: the start reads the asset and writes version 0
        // back.
        Persistent.getPersistent().currentProPackageVersion = 3;
        Persistent.getPersistent().save();
        AppDriver.startMain();
        assertEquals(0, Persistent.getPersistent().currentProPackageVersion);
        assertTrue(App.get().getInstrument().containsKey("d_tuning"));

        // With the file written, the same version reads it, and the instrument lists only its one
        // tuning.
        MainActivity main = startWithADownloadedPackage();
        assertEquals(Arrays.asList("soprano"), App.get().getInstrument().getTuningNames(false));
        assertEquals("C ( 0 0 0 3 )", MainScreenTest.chordText(main));
    }

    /** A downloaded package of one tuning with one classic chord and no slashed ones. */
    static MainActivity startWithADownloadedPackage() throws IOException {
        // The file is written where DataLoader reads a downloaded package: CHORDS_FILE inside the
        // app directory named CHORDS_PATH.
        File downloaded = new File(RuntimeEnvironment.getApplication().getDir(DataLoader.CHORDS_PATH, 0), DataLoader.CHORDS_FILE);
        try (FileWriter writer = new FileWriter(downloaded)) {
            // One tuning with one classic chord, C at positions 0,0,0,3, which the main screen
            // shows as "0 0 0 3".
            writer.write("{\"soprano\": {\"tuning\": \"gCEA\", \"text\": \"downloaded\", \"chords\": {\"classic\": ["
                    + "{\"id\": 1, \"id_sub\": 1, \"key\": \"C\", \"type\": \"1\", \"position\": \"0,0,0,3\", \"fingering\": \"0,0,0,3\", \"is_barre\": 0, \"difficulty\": 1}"
                    + "]}}}");
        }
        // The version is saved after the file is written, so the next start sees both.
        Persistent.getPersistent().currentProPackageVersion = 3;
        Persistent.getPersistent().save();
        return AppDriver.startMain().get();
    }

    @Test
    public void chordsWithFewerThanFourPositionsAreLeftOutOfTheList() {
        MainActivity main = AppDriver.startMain().get();
        Chord full = App.get().getActualChord();
        // A ClassicChord over a three-position Chord, placed ahead of a full chord in the list
        // handed to reloadUI.
        Chord short3 = new ClassicChord(new Chord("C", "major", new int[]{0, 0, 0}, new int[][]{{0, 0, 0}}, false, 1));
        main.getMainFragment().reloadUI(true, new ArrayList<>(Arrays.asList(short3, full)), true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.chordsList);
        // Only the full chord is listed and it stays current, so the short one was dropped rather
        // than shown or selected.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(full, App.get().getActualChord());
    }

    @Test
    public void aTuningMissingFromTheSamplesFallsBackToADGbBWithAToast() {
        MainActivity main = AppDriver.startMain().get();
        SamplesIdentity samples = Persistent.getPersistent().samplesIdentity;
        // samplesIdentity is changed on the Persistent singleton itself, so the next pick no
        // longer finds gCEA.
        samples.remove("gCEA");
        MainScreenTest.pick(main, R.id.C, R.id.triad_major);
        InstrumentNeckView neck = main.findViewById(R.id.instrumentView);
        assertEquals("ADGbB", neck.getCurrentTuning());
        assertEquals("ADGbB is current tuning", ShadowToast.getTextOfLatestToast());
    }
}
