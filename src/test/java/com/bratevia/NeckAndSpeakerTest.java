/*
 * Drives the instrument neck view with synthetic touch events and the speaker button with clicks,
 * then checks which audio samples sound and in what order. The SoundPool shadow gives each loaded
 * sample a sequential id, records its asset offset under that id, and logs every played id.
 * offsetOf turns an asset path into the same offset, so a played id can be traced back to its
 * sample file. The speaker test watches MediaPlayer shadows instead, through a create listener and
 * a descriptor transform that names each data source by its offset. The helpers read private view
 * fields by reflection and build motion events on one shared time base.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.view.InstrumentNeckView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = NeckAndSpeakerTest.LoadingSoundPool.class)
public class NeckAndSpeakerTest {

    /** Android's SoundPool loads asset samples natively; this host records them by asset offset. */
    @Implements(SoundPool.class)
    public static class LoadingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it is shared by every shadow instance and every test in the JVM. The shown
         * code never clears it, so ids keep growing between tests, which is why the assertions
         * compare offsets rather than ids.
         */
        static final Map<Integer, Long> loadedOffsets = new HashMap<>();
        /**
         * Sound ids in play order. Callers clear it before the gesture they want to measure.
         */
        static final List<Integer> played = new ArrayList<>();
        @RealObject SoundPool pool;
        /**
         * Set by the pool under test. _load posts its completion to this listener.
         */
        SoundPool.OnLoadCompleteListener listener;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            // Keys run 1..n and are never removed, so size plus one is always a fresh id. For
            // example, the fourth load gets id 4. Loading the same asset twice gives two ids with
            // the same offset.
            int id = loadedOffsets.size() + 1;
            loadedOffsets.put(id, offset);
            // Completion is posted to the main looper rather than called inline, as on a device.
            // Tests must therefore idle the main looper before a sample counts as loaded. Status 0
            // reports success to the listener.
            new android.os.Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, 0));
            return id;
        }

        @Override
        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int session) {
            // Returns the sound id as the stream id. Ids start at 1, so the value is never 0,
            // which SoundPool uses to signal failure.
            played.add(soundId);
            return soundId;
        }
    }

    @Test
    public void tappingAStringPlaysItsSampleAndDragsAndFlingsScrollOrStrum() throws Exception {
        MainActivity main = AppDriver.startMain().get();
        MainScreenTest.pick(main, R.id.C, R.id.triad_major); // C ( 0 0 0 3 ) on gCEA
        InstrumentNeckView neck = main.findViewById(R.id.instrumentView);
        // Draws once at the view's real size before any touch is sent.
        neck.draw(new Canvas(Bitmap.createBitmap(neck.getWidth(), neck.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs the posted load-complete callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops anything played during start-up, so the count below covers only the tap.
        LoadingSoundPool.played.clear();

        // The neck spans W/4 to 3W/4, so each column is W/8 wide. For W = 720, column = 90 and x3
        // = 180 + 315 = 495, which is the middle of column index 3. y lies halfway down the third
        // sixth of the height.
        float column = neck.getWidth() / 2f / 4f; // the neck takes the middle half, four columns
        float x3 = neck.getWidth() / 4f + column * 3.5f;
        float y = neck.getHeight() / 6f * 2.5f;
        // A tap is a down and an up at the same point, 50 ms apart.
        touch(neck, MotionEvent.ACTION_DOWN, x3, y, 0);
        touch(neck, MotionEvent.ACTION_UP, x3, y, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LoadingSoundPool.played.size());
        // The single played id maps back to the A string's third-fret sample, matching the chord's
        // 3 in the fourth position.
        assertEquals(offsetOf(main, "sample/A4_03.mp3"), (long) LoadingSoundPool.loadedOffsets.get(LoadingSoundPool.played.get(0)));
        // The view also flags column 3 as played.
        assertTrue(((boolean[]) field(neck, "played"))[3]);

        // a vertical drag scrolls the neck
        touch(neck, MotionEvent.ACTION_DOWN, x3, y, 1000);
        // Moves 300 px upward over 100 ms and then lifts at 1500 ms, with no sideways motion, so
        // the gesture must count as a scroll.
        touch(neck, MotionEvent.ACTION_MOVE, x3, y - 100, 1050);
        touch(neck, MotionEvent.ACTION_MOVE, x3, y - 300, 1100);
        touch(neck, MotionEvent.ACTION_UP, x3, y - 300, 1500);
        assertNotEquals(0, (int) (Integer) field(neck, "scroll"));

        // a sideways fling strums the four strings
        assertEquals(List.of(offsetOf(main, "sample/G4_00.mp3"), offsetOf(main, "sample/C4_00.mp3"),
                offsetOf(main, "sample/E4_00.mp3"), offsetOf(main, "sample/A4_03.mp3")), strum(neck, y, 3000));
    }

    @Test
    public void aLeftHandedStrumSoundsTheUnmutedStringsAndTheCountdownEndsWithTheScreen() throws Exception {
        // Set before the activity starts, so the neck is built mirrored.
        Persistent.getPersistent().rightHanded = false;
        ActivityController<MainActivity> screen = AppDriver.startMain();
        MainActivity main = screen.get();
        // A -1 fret marks the first string as muted; the voicing list still holds 0 0 0 3.
        App.get().setActualChord(new ClassicChord(new Chord("C", "major", new int[]{-1, 0, 0, 3},
                new int[][]{{0, 0, 0, 3}}, false, 1)), false, false);
        InstrumentNeckView neck = main.findViewById(R.id.instrumentView);
        neck.draw(new Canvas(Bitmap.createBitmap(neck.getWidth(), neck.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();

        // The mirrored columns A (3rd fret), E and C sound; the muted g string stays silent.
        assertEquals(List.of(offsetOf(main, "sample/A4_03.mp3"), offsetOf(main, "sample/E4_00.mp3"),
                offsetOf(main, "sample/C4_00.mp3")), strum(neck, neck.getHeight() / 6f * 2.5f, 0));
        // In the mirrored layout the muted string sits in column 3, and only that column stays
        // unflagged.
        assertEquals(List.of(true, true, true, false), List.of(played(neck, 0), played(neck, 1), played(neck, 2), played(neck, 3)));

        // The neck's countdown thread ends with the screen.
        Object countdown = field(neck, "upc");
        // Runs the activity through the full teardown order before the countdown's running field
        // is checked.
        screen.pause().stop().destroy();
        assertFalse((boolean) field(countdown, "running"));
    }

    /** A sideways fling from the first column; the offsets of the samples strummed after the tap. */
    private static List<Long> strum(InstrumentNeckView neck, float y, long at) {
        LoadingSoundPool.played.clear();
        // W/4 + W/16 is the middle of the first column, which is half of a W/8 column past the
        // neck's left edge.
        float x0 = neck.getWidth() / 4f + neck.getWidth() / 16f;
        touch(neck, MotionEvent.ACTION_DOWN, x0, y, at);
        // Moves 250 px sideways within 20 ms, which is fast enough to read as a fling rather than
        // a drag.
        touch(neck, MotionEvent.ACTION_MOVE, x0 + 100, y, at + 10);
        touch(neck, MotionEvent.ACTION_UP, x0 + 250, y, at + 20);
        // Plays may be posted to the main looper, so they are run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> strummed = new ArrayList<>();
        // Index 0 is the sample played by the initial down. Only the plays after it count as the
        // strum, which means at least one play must have happened or subList throws.
        for (int id : LoadingSoundPool.played.subList(1, LoadingSoundPool.played.size())) {
            strummed.add(LoadingSoundPool.loadedOffsets.get(id));
        }
        return strummed;
    }

    /**
     * Reads the private played flag for one column by reflection.
     */
    private static boolean played(InstrumentNeckView neck, int column) throws ReflectiveOperationException {
        return ((boolean[]) field(neck, "played"))[column];
    }

    @Test
    public void speakerPlaysTheFourSamplesSlowlyThenFastAndStaysHighlightedForFourSecondsHoweverOftenTapped() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player's shadow in creation order, so index i is the i-th player the
        // speaker created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(shadow);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a device's exceptions
        });
        // Every source lasts 10 000 ms and prepares with no delay. Each clip therefore outlasts
        // the intervals the test idles through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Turns each descriptor into a string key built from its asset offset, which the data
        // source assertions compare against.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ActivityController<MainActivity> screen = AppDriver.startMain();
        MainActivity main = screen.get();
        MainScreenTest.pick(main, R.id.C, R.id.triad_major);
        View speaker = main.findViewById(R.id.speaker);

        speaker.performClick();
        assertEquals(main.getDrawable(R.drawable.rounded_bg_selected).getConstantState(), speaker.getBackground().getConstantState());
        String[] files = {"sample/G4_00.mp3", "sample/C4_00.mp3", "sample/E4_00.mp3", "sample/A4_03.mp3"};
        // After 2.1 s, all four strings of the slow strum have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(4, players.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(DataSource.toDataSource("asset@" + offsetOf(main, files[i])), players.get(i).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
        }
        // By 3.5 s, a second, faster strum of the same four sources in the same order has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(8, players.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(players.get(i).getDataSource(), players.get(4 + i).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(4 + i).getState());
        }
        // At 4.1 s the highlight has returned to default, 4 s after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(main.getDrawable(R.drawable.rounded_bg_default).getConstantState(), speaker.getBackground().getConstantState());

        // After a quick double tap the speaker is off again once the 4 s are over: the next tap plays.
        speaker.performClick();
        speaker.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Clears the list so that only the players created by the next tap are counted.
        players.clear();
        speaker.performClick();
        assertEquals(main.getDrawable(R.drawable.rounded_bg_selected).getConstantState(), speaker.getBackground().getConstantState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(4, players.size());

        // Three quick taps play twice, and both strums start all their strings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        players.clear();
        speaker.performClick();
        speaker.performClick();
        speaker.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(8, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }

        // Turning the phone right after a tap releases the players before their starts are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        speaker.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The activity is recreated 100 ms after the tap, while starts are still pending.
        screen.recreate();
        // No assertion follows. The test passes as long as idling past the due starts throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    /**
     * Start offset of the asset inside the package file, the value both the SoundPool shadow and
     * the descriptor transform key samples by. openFd needs an uncompressed asset, and the
     * descriptor is closed before returning.
     */
    static long offsetOf(MainActivity main, String asset) throws IOException {
        try (AssetFileDescriptor afd = main.getAssets().openFd(asset)) {
            return afd.getStartOffset();
        }
    }

    /**
     * Looks only among the fields declared by the runtime class itself, so an inherited field
     * fails with NoSuchFieldException.
     */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void touch(View view, int action, float x, float y, long at) {
        // Every event shares a down time 5 s in the past, and `at` offsets the event time from it.
        // The times used here go up to 3020 ms, so every event still falls before the current
        // uptime.
        long base = SystemClock.uptimeMillis() - 5000;
        MotionEvent event = MotionEvent.obtain(base, base + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }
}
