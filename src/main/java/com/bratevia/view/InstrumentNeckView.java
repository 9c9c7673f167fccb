/*
 * Draws a four-string fretted neck that shows either a chord's finger positions or a set of
 * user-picked cells. It scrolls vertically and plays a per-string audio sample on a tap or a
 * horizontal swipe. setChord stores the chord, rebuilds the SoundPool through reloadSamples and
 * animates the Scroller toward the chord's frets. onDraw sizes FretsNeckRenderer on the first
 * frame, advances the scroller and lets AssetsRenderer paint the background, strings and dots.
 * SwipeGestureDetector turns drags and flings into the shared scroll offset, and turns taps into
 * listener calls or played samples. The Upc thread counts down each string's highlight and clears
 * the played flag; currentTuning must be non-null before any dot labels are drawn.
 */
package com.bratevia.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.Utils;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SamplesIdentity;
import com.bratevia.util.DensityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstrumentNeckView extends LinearLayout {


    private static final String TAG = "InstrumentNeckView";
    private FretsNeckRenderer renderer;
    private Chord chord;
    private OnFretTouchListener touchFretListener;
    private String currentTuning;

    /**
     * One flag per display column: true while that string is painted with the played bitmap.
     * animateString sets it on the UI thread, and the Upc end callback clears it on the countdown
     * thread.
     */
    private volatile boolean[] played = new boolean[]{false, false, false, false};
    /**
     * SoundPool sample ids indexed by display column, not by chord string; -1 means nothing is
     * loaded for that column.
     */
    private int[] samples = new int[]{-1, -1, -1, -1};

    private SoundPool soundPool;
    private Upc upc;

    /**
     * Cells picked in wizard mode (no chord); select toggles entries and drawWizard paints them.
     */
    private final List<Selection> selection = new ArrayList<>();
    /**
     * Chooses the label that getChordPositionTitle draws inside each chord dot: note name, finger
     * number or interval.
     */
    private int displayType = Utils.DISPLAYTYPE_NOTES;
    private boolean rightHanded = true;
    /**
     * Animates the scroll; its current Y is the negated value of scroll, because onDraw sets
     * scroll = -getCurrY().
     */
    private Scroller scroller;
    private int oldScroll = 0;
    /**
     * Vertical offset in pixels that is added to every y coordinate while drawing and subtracted
     * during hit tests; onScroll never lets it rise above 0, so dragging moves the neck up.
     */
    private int scroll = 0;
    /**
     * Renderer geometry depends on the canvas size, so it is computed on the first onDraw and
     * never again.
     */
    private boolean lazyInit = true;
    /**
     * Taken from renderer.getFretsNeckHeight(), the height of seven frets, and used as the scroll
     * bound in handleInfiniteScroll.
     */
    private int maxScrollY;
    /**
     * Maps each sample id to whether its load succeeded; playback happens only for ids that map to
     * true.
     */
    private Map<Integer, Boolean> canPlay = new HashMap<>();

    public InstrumentNeckView(Context context) {
        super(context);
        init();
    }

    public InstrumentNeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstrumentNeckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Mirrors the string columns; postInvalidate allows a call from any thread. samples keep the
     * column mapping they had at load time until reloadSamples runs again.
     */
    public void setRightHanded(boolean rightHanded, boolean invalidate) {
        this.rightHanded = rightHanded;
        if (invalidate) postInvalidate();
    }

    /**
     * Takes effect on the next draw of a chord, through getChordPositionTitle.
     */
    public void setDisplayType(final int type) {
        displayType = type;
        invalidate();
    }

    /**
     * Removes every selection on strings 0 to 3 without redrawing; this is the same as
     * cleanSelection for selections within that range.
     */
    public void unselectStrings() {
        unselectString(0);
        unselectString(1);
        unselectString(2);
        unselectString(3);
    }

    /**
     * With length 1000 and Upc.STEP 200, the countdown goes 800, 600, 400, 200, 0, so the
     * highlight ends on the fifth tick, after about one second.
     */
    private void animateString(final int stringIndex, long length) {
        // Held against the countdown, so a tick can't end the string between these two steps.
        synchronized (upc) {
            played[stringIndex] = true;
            upc.addStringPlayed(stringIndex, length);
        }
    }

    /**
     * Shared by all three constructors. It wires the gesture handler, the scroller and the
     * highlight countdown thread.
     */
    private void init() {
        setWillNotDraw(false);

        renderer = new FretsNeckRenderer(getContext());
        setOnTouchListener(new SwipeGestureDetector(getContext()));

        scroller = new Scroller(getContext());
        scroller.extendDuration(1000);
        upc = new Upc();
        // The callback runs on the Upc thread, so the redraw is posted to the UI thread instead of
        // calling invalidate directly.
        upc.setOnSoundEndListener(stringId -> {
            played[stringId] = false;
            post(this::invalidate);

        });

        // One countdown thread per view. It loops until onDetachedFromWindow clears upc.running,
        // and priority 4 is one below Thread.NORM_PRIORITY.
        Thread t = new Thread(upc);
        t.setPriority(4);
        t.start();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lazyInit) {
            // Uses the canvas size from the first frame; later size changes do not recompute the
            // geometry.
            renderer.set(canvas.getWidth(), canvas.getHeight());
            maxScrollY = renderer.getFretsNeckHeight();
            lazyInit = false;
        }
        // computeScrollOffset stays true while a fling or startScroll is running; postInvalidate
        // requests the next frame until the animation finishes.
        if (scroller.computeScrollOffset()) {
            oldScroll = scroll;
            scroll = -scroller.getCurrY();
            postInvalidate();
        }
        renderer.draw(canvas, chord, scroll);
    }

    /**
     * Toggles a cell: calling select(1, 3) twice leaves no entry for string 1, fret 3. The view is
     * not redrawn.
     */
    public void select(final int stringNo, final int fretPos) {
        Selection existing = null;
        for (Selection e : selection) {
            if (e.stringIndex == stringNo && e.fret == fretPos) {
                existing = e;
                break;
            }
        }
        if (existing != null) {
            selection.remove(existing);
        } else {
            selection.add(new Selection(stringNo, fretPos));
        }
    }

    public void unselectString(final int stringIndex) {
        // Removal goes through the iterator so the list can shrink while it is being walked; the
        // loop variable shadows the field of the same name.
        for (Iterator<Selection> i = selection.iterator(); i.hasNext(); ) {
            Selection selection = i.next();
            if (selection.stringIndex == stringIndex) {
                i.remove();
            }
        }
    }

    /**
     * Gives the same answer as selected(); both scan the list for an exact string-and-fret match.
     */
    public boolean isSet(final int stringIndex, final int fret) {
        for (Selection selection : selection) {
            if (selection.stringIndex == stringIndex && selection.fret == fret) {
                return true;
            }
        }
        return false;
    }

    public boolean selected(final int stringNo, final int fretPos) {
        for (Selection e : selection) {
            if (e.stringIndex == stringNo && e.fret == fretPos) {
                return true;
            }
        }
        return false;
    }

    public void cleanSelection() {
        selection.clear();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the resolved width minus 64 px. For example, a width of 1080 asks for a height
        // of 1016. getSize strips the state bits that resolveSizeAndState packs into widthSize.
        final int widthSize = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        final int height = resolveSizeAndState(MeasureSpec.getSize(widthSize)-64, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, height);
    }

    /**
     * A running fling is stopped before the samples reload and the new scroll starts. A null chord
     * only switches drawing to wizard mode; it keeps the old samples.
     */
    public void setChord(final Chord chord) {
        this.chord = chord;
        if (chord != null) {
            scroller.forceFinished(true);
            reloadSamples(chord);
            scrollToChord();
        }
        postInvalidate();
    }

    public void scrollToChord() {
        // The work is posted to the UI queue. The scroll starts from the scroller's current Y and
        // moves by the difference to the target, so it ends on the chord's offset, or on the
        // lowest selected fret in wizard mode, over 1800 ms. With no chord and no selection,
        // nothing moves.
        post(new Runnable() {
            @Override
            public void run() {
                if (chord != null) {
                    int offset = calculateChordOffset(chord) - scroller.getCurrY();
                    scroller.startScroll(0, scroller.getCurrY(), 0, offset, 1800);
                } else if (!selection.isEmpty()) {
                    int offset = calculateWizardLowestOffset() - scroller.getCurrY();
                    scroller.startScroll(0, scroller.getCurrY(), 0, offset, 1800);
                }
            }
        });
    }

    public void setFretTouchListener(final OnFretTouchListener listener) {
        touchFretListener = listener;
    }

    public String getCurrentTuning() {
        return currentTuning;
    }

    public void setCurrentTuning(String currentTuning) {
        this.currentTuning = currentTuning;
    }

    /**
     * Frees the loaded sounds in the current pool but leaves the samples ids and canPlay entries
     * as they are.
     */
    public void unloadSamples() {
        if (soundPool != null) {
            for (int i = 0; i < 4; i++) {
                if (samples[i] >= 0) {
                    soundPool.unload(samples[i]);
                }
            }
        }
    }

    /**
     * After this, FretsNeckRenderer.draw returns at once, because its bitmaps are recycled.
     */
    public void recycle() {
        if (renderer != null) {
            renderer.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pool is paused and then released, and the field is cleared so reloadSamples builds a
        // new one. The countdown thread ends with the view.
        upc.running = false;
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.release();
            soundPool = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Public entry point: any exception, including the one from a null chord, is logged and not
     * thrown.
     */
    public void reloadSamples() {
        try {
            reloadSamples(chord);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(),"Reload samples is not done. Exception: "+e);
        }
    }

    /**
     * The sound pool is rebuilt on every call. All four strings are reloaded.
     */
    private void reloadSamples(final Chord chord) {
        final Context context = getContext();
        SamplesIdentity samplesIndentity = Persistent.getPersistent().getSamplesIndentity(context);
        final int[] position = chord.getPosition();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume is read once per reload and later passed as the left and right
        // volume to every play call.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Releasing the old pool frees all of its samples before a new pool with up to MAX_SOUNDS
        // streams is created.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundPool = new SoundPool(MAX_SOUNDS, AudioManager.STREAM_MUSIC, 0);
        // The callback fires when a load finishes; a status of 0 means success and lets onDown and
        // onFling play that id.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                canPlay.put(sampleId, status == 0);
            }
        });
        // The map is emptied before the loop, so the containsKey test below finds no old ids and
        // the block resets samples[i] to -1.
        canPlay.clear();
        for (int i = 0; i < 4; i++) {
            try {
                if (samples[i] >= 0) {
                    if (canPlay.containsKey(samples[i])) {
                        if (canPlay.get(samples[i])) {
                            soundPool.stop(samples[i]);
                            soundPool.unload(samples[i]);
                        }
                    }
                    samples[i] = -1;
                }
            } catch (Exception e) {
            }
            // i is the display column and stringIndex is the tuning and chord string; when
            // mirrored, column 0 plays string 3.
            final int stringIndex = rightHanded ? i : 3 - i;
            int start;
            try {
                // Looks up the starting sample number for this string of the current tuning. On
                // any failure, the details go to analytics only when the consent flag is set. The
                // tuning then falls back to "ADGbB" with a toast, and the lookup is retried; a
                // second failure is not caught.
                start = samplesIndentity.get(currentTuning)[stringIndex];
            } catch (Exception e) {
                e.printStackTrace();
                String tuning = currentTuning == null ? "null" : currentTuning;
                String rh = rightHanded ? "true" : "false";
                String si = samplesIndentity == null ? "null" : samplesIndentity.toString();
                if (App.get().getMemory().isGDRPChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Exception", e.toString());
                    bundle.putString("Current_tuning", tuning);
                    bundle.putString("Is_right_handed", rh);
                    bundle.putString("Position", String.valueOf(stringIndex));
                    bundle.putString("Samples_Identity", si);
                    bundle.putString("Chord", chord.toString());
                    bundle.putString("Chord_key", chord.getKey());
                    bundle.putString("Chord_type", chord.getType());
                    bundle.putString("Chord_position", chord.getPositionText());
                    bundle.putString("Chord_barre", String.valueOf(chord.isBarre()));
                    bundle.putString("Chord_difficulty", String.valueOf(chord.getDifficulty()));
                    App.get().getAnalytics().logEvent("Exception_in_reloadSamples", bundle);
                }
                setCurrentTuning("ADGbB");
                Toast.makeText(context,currentTuning+ " is current tuning", Toast.LENGTH_SHORT).show();
                start = samplesIndentity.get(currentTuning)[stringIndex];
            }
            String path;

            // Names take the form letter, start number, then fret as two digits: tuning char 'D',
            // start 3 and fret 5 give "sample/D3_05.mp3". A muted string (-1) loads
            // "sample/x.mp3".
            if (position[stringIndex] != -1) {
                if (currentTuning.equals("ADGbB")) {
                    // In this tuning 'b' uses the next string's samples and 'G' uses the "Gb" samples
                    if (currentTuning.charAt(stringIndex)=='b'){
                        // For "ADGbB", string 3 is 'b', so charAt(4) gives 'B'; with start 2 and
                        // fret 3 the path is "sample/B2_03.mp3".
                        path = String.format("sample/%s%d_%02d.mp3", currentTuning.charAt(stringIndex+1), start, position[stringIndex]);
                    } else {
                        if (currentTuning.charAt(stringIndex)=='G'){
                            path = String.format("sample/%s%d_%02d.mp3", "Gb", start, position[stringIndex]);
                        } else {
                            path = String.format("sample/%s%d_%02d.mp3", currentTuning.charAt(stringIndex), start, position[stringIndex]);
                        }
                    }
                } else {
                    // Other tunings upper-case the letter, so lowercase tuning chars use the same
                    // files as their capitals.
                    path = String.format("sample/%s%d_%02d.mp3", Character.toUpperCase(currentTuning.charAt(stringIndex)), start, position[stringIndex]);
                }
            } else {
                path = String.format("sample/x.mp3");
            }
            // A missing asset raises IOException, which is ignored; samples[i] then stays -1 and
            // that column plays nothing. A loaded id starts as not playable until the load
            // callback marks it.
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(path);
                samples[i] = soundPool.load(afd, 1);
                canPlay.put(samples[i], false);
                afd.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Finds the lowest selected fret, starting from 25, above any fret. One fret of margin is kept
     * when the result is 2 or more: a lowest fret of 4 scrolls to 3 * fretHeight. Callers invoke
     * this only when the selection is non-empty.
     */
    private int calculateWizardLowestOffset(){
        int t = 25;
        for (Selection se : selection) {
            if (se.fret < t){
                t = se.fret;
            }
        }
        if (t >= 2) t-=1;
        return renderer.getFretHeight()*t;
    }

    /**
     * high is the largest position and low the smallest fretted (at least 1) position; when no
     * string is fretted, low becomes 0. The neck scrolls only when high > 5. For {7, 9, 8, 7},
     * high is 9 and low is 7, a span of 2, so t = 7 - 1 = 6. For {2, 9, 9, 9}, the span is 7, so t
     * = 2 + 1 - 1 = 2. For {0, 2, 2, 2}, t = 0.
     */
    private int calculateChordOffset(final Chord chord) {
        int t = 0;
        int low = 24;
        int high = 0;
        if (chord != null) {
            final int[] pos = chord.getPosition();
            for (int a : pos) {
                if (a > high) {
                    high = a;
                }
                if (a < low && a >= 1) {
                    low = a;
                }
            }
            if (low >= 24) low = 0;
        }
        int diff = high - low;
        if (high > 5) {
            if (diff > 5) {
                t = low + 1;
            } else {
                t = low;
            }
        }
        if (t >= 2) t-=1;
        return renderer.getFretHeight()*t;
    }

    /**
     * Holds the neck geometry computed by set() and the 4 x 12 touch grid, and delegates bitmap
     * drawing to AssetsRenderer.
     */
    private class FretsNeckRenderer {
        private float nutHeight;
        private float fretHeight;
        private float neckHeight;
        private float stringOffsetX;
        private float resizeAssetsRatio;
        private float stringOffsetXstrings;
        private float pointSize;
        /**
         * areas[i][j] is the hit box for display column i and fret row j. Each box is one column
         * wide and fretHeight tall, and row 0 starts at y 0, the row above the nut.
         */
        private final RectF[][] areas = new RectF[4][12];
        /**
         * Reused by every touched() call, so callers must read it before the next touch.
         */
        private final int[] touchPosition = new int[2];
        private AssetsRenderer assets;
        private float neckWidth;
        private float neckOffsetX;
        private float nutOffsetY;
        private RectF barreRect;
        private RectF nutRect;
        private RectF woodRect;
        private float woodRepeat;
        private RectF fretRect;
        private RectF stringRect;
        private RectF crossRect;
        private float fretVerticalCenterOffset;
        private int[] renderNumbers = {3, 5, 7, 10,12};
        private int canvasWidth;
        private int canvasHeight;
        private boolean recycled = false;

        public FretsNeckRenderer(Context context) {
            assets = new AssetsRenderer(context);
        }

        /**
         * For a 1080 x 1016 canvas: neckWidth 540, neckOffsetX 270, fretHeight 169 (integer
         * division of 1016 / 6), neckHeight 2366, column width 135, string centre offset 67.5 and
         * pointSize about 60.4.
         */
        public void set(int width, int height) {
            canvasWidth = width;
            canvasHeight = height;
            neckWidth = (float) width / 6.f * 3.f;
            neckOffsetX = ((float) width - neckWidth) / 2.f;
            resizeAssetsRatio = neckWidth / assets.fret.getWidth();
            fretHeight = canvasHeight/6;
            fretVerticalCenterOffset = fretHeight / 2.f;
            neckHeight = fretHeight * 14f;
            stringOffsetXstrings = neckWidth / 4;
            stringOffsetX = stringOffsetXstrings / 2.f;
            nutHeight = assets.nut.getHeight() * resizeAssetsRatio;
            nutOffsetY = fretHeight;
            pointSize = nutOffsetY / 2.8f;
            nutRect = new RectF(neckOffsetX, nutOffsetY - nutHeight, neckOffsetX + neckWidth, nutOffsetY);
            woodRect = new RectF(neckOffsetX, 0, neckOffsetX + neckWidth, assets.wood.getHeight() * resizeAssetsRatio);
            fretRect = new RectF(neckOffsetX, 0, neckOffsetX + neckWidth, fretHeight);
            float halfStringWidth = assets.string.getWidth() * resizeAssetsRatio / 2;
            stringRect = new RectF(neckOffsetX + stringOffsetX - halfStringWidth, 0, neckOffsetX + stringOffsetX + halfStringWidth, canvasHeight);
            barreRect = new RectF(neckOffsetX, -pointSize / 2, neckOffsetX + neckWidth, pointSize / 2);

            float crossHalfSize = assets.cross.getWidth() * resizeAssetsRatio / 2;
            crossRect = new RectF(neckOffsetX + stringOffsetX - crossHalfSize, -crossHalfSize, neckOffsetX + stringOffsetX + crossHalfSize, crossHalfSize);

            // Enough wood tiles to cover the fourteen-fret neck height, plus one extra tile.
            woodRepeat = neckHeight / woodRect.height() + 1;

            RectF stringRow = new RectF(neckOffsetX, 0, neckOffsetX + stringOffsetXstrings, fretHeight);
            RectF box = new RectF();
            for (int i = 0; i < 4; i++) {
                box.set(stringRow);
                for (int j = 0; j < 12; j++) {
                    areas[i][j] = new RectF(box);
                    box.offset(0, fretHeight);
                }
                stringRow.offset(stringOffsetXstrings, 0);
            }

        }

        /**
         * The y value is moved into neck coordinates by subtracting scroll, which is 0 or
         * negative. The first matching cell wins; a touch outside all 48 boxes returns -1, -1.
         */
        public int[] touched(final float x, final float y, final int scroll) {
            touchPosition[0] = -1;
            touchPosition[1] = -1;
            for (int i = 0; i < 4; i++) {
                for (int p = 0; p < 12; p++) {
                    if (areas[i][p].contains(x, y-scroll)) {
                        touchPosition[0] = i;
                        touchPosition[1] = p;
                        return touchPosition;
                    }
                }
            }
            return touchPosition;
        }

        /**
         * Tests only x, at the middle of the first row, so it returns the display column under x
         * or -1.
         */
        public int touchedString(final float x) {
            for (int i = 0; i < 4; i++) {
                for (int p = 0; p < 12; p++) {
                    if (areas[i][p].contains(x, fretHeight / 2.f)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Seven fret heights: with fretHeight 169, this returns 1183.
         */
        public int getFretsNeckHeight() {
            return (int)(neckHeight-(fretHeight*7));
        }

        /**
         * The order matters: background first, then strings, then dots painted on top of both.
         */
        public void draw(Canvas canvas, Chord chord, int scroll) {
            if (recycled) return;
            assets.drawBG(canvas, scroll);
            assets.drawStrings(canvas);
            if (chord != null) {
                assets.drawChord(canvas, chord, scroll);
            } else {
                assets.drawWizard(canvas,scroll);
            }
        }

        public int getFretHeight() {
            return (int)fretHeight;
        }

        public int getFretCenterOffset() {
            return (int)fretVerticalCenterOffset;
        }

        public void recycle() {
            recycled = true;
            assets.recycle();
        }

        /**
         * Loads the bitmaps and paints once; rectf and rect are reused as scratch by every draw
         * call.
         */
        private class AssetsRenderer {

            private Bitmap wood;
            private Bitmap fret;
            private Bitmap nut;
            private Bitmap string;
            private Bitmap stringPlayed;
            private Bitmap cross;
            private Paint paintText;
            private int textColor;
            private int fretsTextSize = DensityHelper.getTextSize();
            private int pointsTextSize = 24;
            private int pointTextColor;

            private int bgColor;
            private int accentColor;
            private Paint paint;
            private RectF rectf = new RectF();
            private Rect rect = new Rect();

            public AssetsRenderer(Context context) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(context.getResources().getColor(R.color.chord_neck_bg_color));
                final Typeface f = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
                accentColor = context.getResources().getColor(R.color.wsschordstheme_color2);
                textColor = Color.BLACK;
                pointTextColor = Color.WHITE;
                bgColor = Color.rgb(239, 239, 239);
                wood = BitmapFactory.decodeResource(context.getResources(), R.drawable.wood);
                fret = BitmapFactory.decodeResource(context.getResources(), R.drawable.fret);
                nut = BitmapFactory.decodeResource(context.getResources(), R.drawable.nut);
                string = BitmapFactory.decodeResource(context.getResources(), R.drawable.string);
                stringPlayed = BitmapFactory.decodeResource(context.getResources(), R.drawable.stringp);
                cross = BitmapFactory.decodeResource(context.getResources(), R.drawable.cross2);
                paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintText.setStyle(Paint.Style.FILL);
                paintText.setColor(textColor);
                paintText.setTypeface(f);
                paintText.setTextSize(fretsTextSize);
                paintText.setTextAlign(Paint.Align.CENTER);
            }

            /**
             * The nut sits just above y = nutOffsetY. Wood tiles overlap by half a pixel, and 18
             * fret bitmaps follow from the same top. Fret number n is drawn one column right of
             * the neck at nutOffsetY + (n - 1) * fretHeight + half a fret. Because nutOffsetY
             * equals fretHeight, this is the same row centre where drawChord puts a dot for fret
             * n.
             */
            public void drawBG(Canvas canvas, final int scroll) {
                paint.setColor(bgColor);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint); //Clear before draw
                rectf.set(nutRect);
                rectf.offset(0, scroll);
                canvas.drawBitmap(nut, null, rectf, paint);
                float topOfBuffer = nutOffsetY + scroll;

                rectf.set(woodRect);
                rectf.offset(0, topOfBuffer);
                for (int i = 0; i < woodRepeat; i++) {
                    canvas.drawBitmap(wood, null, rectf, paint);
                    rectf.offset(0, woodRect.height() - .5f);
                }
                rectf.set(fretRect);
                rectf.offset(0, topOfBuffer);
                for (int i = 0; i < 18; i++) {
                    canvas.drawBitmap(fret, null, rectf, paint);
                    rectf.offset(0, fretHeight);
                }
                paintText.setColor(textColor);
                paintText.setTextSize(fretsTextSize);

                for (int fretNumber : renderNumbers) {
                    canvas.drawText(fretNumber+"", neckOffsetX + neckWidth + stringOffsetXstrings, topOfBuffer + (fretNumber - 1) * fretHeight + fretVerticalCenterOffset, paintText);
                }

            }

            /**
             * Draws four string bitmaps one column apart. Each column uses the played bitmap while
             * its played flag is set.
             */
            public void drawStrings(Canvas canvas) {
                rectf.set(stringRect);
                for (int i = 0; i < 4; i++) {
                    if (played[i]) {
                        canvas.drawBitmap(stringPlayed, null, rectf, paint);
                    } else {
                        canvas.drawBitmap(string, null, rectf, paint);
                    }
                    rectf.offset(stringOffsetXstrings, 0);
                }
            }

            /**
             * Every chord string is copied to a display column, mirrored for left-handed use. A
             * barre chord first gets a bar at its smallest position. Muted strings (-1) draw a
             * cross centred in row 0 above the nut, and other strings draw a dot labelled for
             * chord string i.
             */
            public void drawChord(Canvas canvas, final Chord chord, final int scroll) {
                final int[] pos = chord.getPosition();
                final int[] position = new int[pos.length];
                if (chord.isBarre() ) {
                    int min = 24;
                    for (int i = 0; i < pos.length; i++) {
                        if (pos[i] < min) {
                            min = pos[i];
                        }
                    }
                    for (int i = 0; i < pos.length; i++) {
                        position[i] = pos[i];
                    }
                    drawBarre(canvas, min, scroll);
                } else {
                    for (int i = 0; i < pos.length; i++) {
                        position[i] = pos[i];
                    }
                }
                for (int i = 0; i < position.length; i++) {
                    int column = rightHanded ? i : position.length-i-1;
                    if (position[i] == -1) {
                        rectf.set(crossRect);
                        rectf.offset(column*stringOffsetXstrings, scroll + fretVerticalCenterOffset);
                        canvas.drawBitmap(cross, null, rectf, paint);
                    } else {
                        float posX = neckOffsetX + stringOffsetX + column*stringOffsetXstrings;
                        // Fret 0 lands in row 0 above the nut, and fret n at n * fretHeight plus
                        // half a fret, shifted by scroll.
                        float posY = scroll + fretHeight*position[i] + fretVerticalCenterOffset;
                        paint.setColor(accentColor);

                        canvas.drawCircle(posX, posY, pointSize / 2, paint);
                        String data = getChordPositionTitle(chord, position[i], i);
                        paintText.setTextSize(pointsTextSize);
                        paintText.setColor(pointTextColor);
                        paintText.getTextBounds(data, 0, data.length(), rect);
                        canvas.drawText(data, posX, posY+ (rect.height()/2.f), paintText);
                    }
                }
            }

            /**
             * update() refreshes each selection's column, so a handedness change takes effect
             * without rebuilding the list. The label is the note for the tuning char; in "ADGbB",
             * the 'G' string followed by 'b' uses the "Gb" notes.
             */
            public void drawWizard(Canvas canvas, int scroll) {
                if (!selection.isEmpty()) {
                    for (Selection se : selection) {
                        se.update();
                        float posX = neckOffsetX + stringOffsetX + se.string*stringOffsetXstrings;
                        float posY = scroll + fretHeight*se.fret + fretVerticalCenterOffset;
                        paint.setColor(accentColor);
                        canvas.drawCircle(posX, posY, pointSize / 2, paint);
                        String data = Constants.getNextChordNote(currentTuning.charAt(se.stringIndex)+"", se.fret);
                        if (currentTuning.charAt(se.stringIndex) == 'G' && currentTuning.charAt(se.stringIndex+1) == 'b' && currentTuning.equals("ADGbB")) {
                            String oldKey = data;
                            data = Constants.getNextChordNote("Gb", se.fret);
                            Log.d("Fixing key", "Old key is: "+ oldKey);
                            Log.d("Fixing key", "New key is: "+ data);
                        }
                        paintText.setTextSize(pointsTextSize);
                        paintText.setColor(pointTextColor);
                        paintText.getTextBounds(data, 0, data.length(), rect);
                        canvas.drawText(data, posX, posY+ (rect.height()/2.f), paintText);
                    }
                }
            }

            /**
             * A bar spans the full neck width at the centre of fret row min. It has a round cap of
             * radius pointSize / 2 at each end.
             */
            private void drawBarre(Canvas canvas, final int min, final int scroll) {
                rectf.set(barreRect);
                rectf.offset(0, scroll+min*fretHeight+fretVerticalCenterOffset);
                paint.setColor(accentColor);
                canvas.drawRect(rectf, paint);
                canvas.drawCircle(rectf.left, rectf.top + (rectf.height() / 2), pointSize / 2, paint);
                canvas.drawCircle(rectf.right, rectf.top + (rectf.height() / 2), pointSize / 2, paint);
            }


            private String getChordPositionTitle(Chord chord, int note, int stringIndex) {
                // In Java, the default branch runs for any value not matched by the two cases,
                // wherever it is written. It returns the note name, with the same "Gb" rule for
                // the G string of "ADGbB".
                switch (displayType) {
                    default:
                        if (currentTuning.charAt(stringIndex)=='G' && currentTuning.equals("ADGbB") && currentTuning.charAt(stringIndex+1) == 'b') {
                            return Constants.getNextChordNote("Gb", note);
                        }
                        return Constants.getNextChordNote(currentTuning.charAt(stringIndex)+"", note);
                    case Utils.DISPLAYTYPE_FINGERS:
                        int[][] fingering = chord.getFingering();
                        if (fingering != null) {
                            // Uses the first row of the fingering table, indexed by chord string.
                            return fingering[0][stringIndex] +"";
                        } else {
                            return "";
                        }
                    case Utils.DISPLAYTYPE_INTERVALS:
                        String[][] intervals = Constants.chordIntevals(chord);
                        // Returns the interval whose note matches this string's fretted note. In
                        // "ADGbB", the 'b' string shifts to the next char 'B'; that char is not
                        // 'b', so the shift happens only once.
                        for (int q = 0; q<intervals[0].length; q++){
                            if (currentTuning.charAt(stringIndex)=='b'&& currentTuning.equals("ADGbB")) {
                                stringIndex+=1;
                            }
                            if (currentTuning.charAt(stringIndex)=='G' && currentTuning.equals("ADGbB") && currentTuning.charAt(stringIndex+1) == 'b') {
                                if (intervals[0][q].equalsIgnoreCase(Constants.getNextChordNote("Gb", note))){
                                    String result = intervals[1][q];
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                            if (!intervals[0][q].equalsIgnoreCase(Constants.getNextChordNote(currentTuning.charAt(stringIndex)+"", note))) continue;
                            String result = intervals[1][q];
                            if (result == null) continue;
                            return result;
                        }
                        // With no match, chords with fewer than four intervals show the slashedB
                        // string and others show nothing.
                        String slashedB = getContext().getResources().getString(R.string.slashedB);
                        if (intervals[0].length < 4) return slashedB;
                        return "";
                }
            }

            public void recycle() {
                // After these calls the bitmaps can no longer be drawn; the recycled flag in
                // FretsNeckRenderer keeps draw from reaching them.
                wood.recycle();
                fret.recycle();
                nut.recycle();
                string.recycle();
                stringPlayed.recycle();
                cross.recycle();
            }
        }

    }

    /**
     * Every handler returns true, so the detector keeps receiving the rest of each gesture.
     */
    class SwipeGestureDetector implements OnTouchListener {
        private final GestureDetector detector;

        public SwipeGestureDetector(Context context) {
            detector = new GestureDetector(context, new SwipeListener());
        }

        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    oldScroll = scroll;
                    scroll -= distanceY;
                    if (scroll > 0) {
                        scroll = 0;
                    } else if (scroll >  maxScrollY) {
                        scroll = maxScrollY-1;
                    } else {
                        handleInfiniteScroll(0, 0);
                    }
                    postInvalidate();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                float x = e.getX();
                float y = e.getY();
                final int[] position = renderer.touched(x, y, scroll);

                if (position[0] != -1) {
                    if (touchFretListener != null) {
                        touchFretListener.touchFretListener(position[0], position[1]);
                    } else {
                        final int i = position[0];
                        int sampleId = samples[i];
                        if (sampleId >= 0) {
                            if (canPlay.containsKey(sampleId)) {
                                if (canPlay.get(sampleId)) {
                                    soundPool.play(sampleId, volume, volume, 0, 0, 1f);
                                }
                            }
                        }
                        post(new Runnable() {

                            public void run() {
                                animateString(i, 1000);
                            }
                        });
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dy) > renderer.getFretHeight()/2 && Math.abs(dy) > Math.abs(dx)) {
                    handleInfiniteScroll(velocityX, velocityY);
                    postInvalidate();
                    return true;
                }
                if (Math.abs(dx) > 32f && chord != null) {
                    final int[] position = chord.getPosition();
                    for (int i = 0; i < position.length; i++) {
                        // i is the display column, which holds chord string 3 - i when mirrored.
                        if (position[rightHanded ? i : 3 - i] >= 0) {
                            int sampleId = samples[i];
                            if (sampleId >= 0) {
                                if (canPlay.containsKey(sampleId)) {
                                    if (canPlay.get(sampleId)) {
                                        soundPool.play(sampleId, volume, volume, 0, 0, 1f);
                                    }
                                }
                            }
                            final int index = i;
                            post(new Runnable() {
                                public void run() {
                                    animateString(index, 1000);
                                    invalidate();
                                }
                            });
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * Acts only once the neck has been dragged past its bottom bound. Pro users get a fling
     * clamped to 0 to maxScrollY. Others get extra room of one smart banner height: with
     * maxScrollY 1183 and a 150 px banner, the fling starts only past 1333, and its range ends
     * there.
     */
    private void handleInfiniteScroll(float vX, float vY) {
        if (Persistent.getPersistent().isPro) {
            if (-scroll > maxScrollY) {
                scroller.fling(0, -scroll, -(int) vX, -(int) vY, 0, 0, 0, maxScrollY);
                return;
            }
        }
        final int adHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(getContext());
        if (-scroll > maxScrollY + adHeightPixels) {
            scroller.fling(0, -scroll+adHeightPixels, -(int) vX, -(int) vY, 0, 0, 0, maxScrollY + adHeightPixels);
        }
    }

    /**
     * Counts down each string's play animation in STEP ms ticks.
     */
    private class Upc implements Runnable {
        volatile boolean running = true;
        static final long STEP = 200;
        /**
         * Remaining highlight time in ms per display column; Long.MAX_VALUE means idle. The
         * initial zeros reach -200 on the first tick, so onEnd fires once for every column at
         * startup.
         */
        private long[] time = new long[4];
        private OnSoundEndListener onSoundEndListener;

        /**
         * Each tick runs under the same lock that animateString takes. A column that reaches 0 or
         * below fires onEnd and goes idle, and one still counting requests a redraw. The thread
         * then sleeps one STEP.
         */
        public void run() {
            while (running) {
                synchronized (this) {
                    for (int i = 0; i < time.length; i++) {
                        if (time[i] != Long.MAX_VALUE) {
                            time[i] -= STEP;
                            if (time[i] <= 0) {
                                if (onSoundEndListener != null) {
                                    onSoundEndListener.onEnd(i);
                                }
                                time[i] = Long.MAX_VALUE;
                            } else {
                                postInvalidate();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(STEP);
                } catch (InterruptedException e) {
                }
            }
        }

        public void setOnSoundEndListener(OnSoundEndListener onSoundEndListener) {
            this.onSoundEndListener = onSoundEndListener;
        }

        /**
         * Callers hold the Upc lock (see animateString). Playing a string again restarts its full
         * length instead of adding to it.
         */
        public void addStringPlayed(final int stringIndex, long animLength) {
            time[stringIndex] = animLength;
        }
    }

    private interface OnSoundEndListener {
        void onEnd(int stringIndex);
    }

    /**
     * String number range from 0 - 3. Fret range from 0 - 11
     */
    public interface OnFretTouchListener {
        /**
         * Receives the display column from renderer.touched, so on a left-handed neck column 0 is
         * tuning string 3.
         */
        void touchFretListener(int stringIndex, int fret);
    }

    /**
     * stringIndex is the string as passed to select and is used for tuning lookups; string is the
     * display column, recomputed by update() from rightHanded.
     */
    private class Selection {
        public int stringIndex;
        public int string;
        public int fret;
        public Selection(final int stringIndex, final int fret) {
            this.stringIndex = stringIndex;
            this.string = rightHanded ? stringIndex : 3-stringIndex;
            this.fret = fret;
        }
        public void update() {
            string = rightHanded ? stringIndex : 3-stringIndex;
        }
    }
    /**
     * Set from the music stream volume in reloadSamples and passed to every SoundPool.play call.
     */
    float volume;
    /**
     * The maximum number of streams the SoundPool created in reloadSamples can play at once.
     */
    static final int MAX_SOUNDS = 24;
}
