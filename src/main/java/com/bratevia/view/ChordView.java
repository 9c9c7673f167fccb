/*
 * Draws a chord diagram: a fret-grid bitmap, an optional chord title, a starting-fret number when
 * the shape sits high on the neck, a bar line for barre chords, filled dots for fretted strings
 * and a cross bitmap for some negative positions. The four bitmaps are static and shared by all
 * instances, while each instance keeps its own source rects, paints and reusable destination
 * rects. The setters only store state and invalidate. onDraw recomputes all geometry from the
 * canvas height on every pass, so size and title changes need no extra bookkeeping.
 */
package com.bratevia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.util.ChordUtil;
import com.bratevia.util.DensityHelper;

public class ChordView extends RelativeLayout
{

    /**
     * Shared by every ChordView; init decodes all four together whenever chordBg is null or
     * recycled, so the other three are reloaded only in step with chordBg.
     */
    private static Bitmap chordBg;
    private static Bitmap chordBgr;
    private static Bitmap chordLine;
    private static Bitmap chordCross;
    /**
     * Source rects span each whole bitmap and are built per instance right after the static
     * bitmaps are ensured to be loaded.
     */
    private Rect chordBgRect;
    private Rect chordBgrRect;
    private Rect chordLineRect;
    private Rect crossRect;

    /**
     * Allocated once in init and reset with set() in onDraw, so drawing allocates no new rects for
     * the grid, dots, bar or cross.
     */
    private Rect chordBgRectDst;
    private Rect chordBgrRectDst;
    private Rect chordPointRectDst;
    private Rect chordLineRectDst;
    private Rect crossRectDst;

    private boolean leftHanded = false;

    private Paint paint;
    private Paint paintText;
    private Paint paintTypeText;

    private Chord chord;
    private boolean titleVisible = true;

    private Rect bounds;
    private int pointColor;

    public ChordView(Context context)
    {
        super(context);
        init();
    }

    public ChordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChordView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setWillNotDraw(false);
        pointColor = getResources().getColor(R.color.wsschordstheme_color);

        // load images
        if (chordBg == null || chordBg.isRecycled())
        {
            chordBg = BitmapFactory.decodeResource(getResources(), R.drawable.chordbgf);
            chordBgr = BitmapFactory.decodeResource(getResources(), R.drawable.chordbge);
            chordLine = BitmapFactory.decodeResource(getResources(), R.drawable.fingersolidline);
            chordCross = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
        }
        // These reads rely on the load block above having run, because a fresh process starts with
        // all static bitmaps null.
        chordBgRect = new Rect(0, 0, chordBg.getWidth(), chordBg.getHeight());
        chordBgrRect = new Rect(0, 0, chordBgr.getWidth(), chordBgr.getHeight());
        chordLineRect = new Rect(0, 0, chordLine.getWidth(), chordLine.getHeight());
        crossRect = new Rect(0, 0, chordCross.getWidth(), chordCross.getHeight());

        // create paint objects
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        Typeface boldTypeface;
        // The layout editor cannot load the asset font, so it falls back to the default typeface
        // there.
        if (isInEditMode())
            boldTypeface = Typeface.DEFAULT;
        else
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Semibold.ttf");

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(boldTypeface);
        paintText.setTextSize(DensityHelper.getTextSize());
        paintText.setColor(getContext().getResources().getColor(R.color.chord_text_color));

        paintTypeText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTypeText.setStyle(Paint.Style.FILL);
        paintTypeText.setTypeface(boldTypeface);
        // The title starts at 18 raw pixels, not scaled by density, until setChordTitleSize
        // changes it.
        paintTypeText.setTextSize(18f);

        paintTypeText.setColor(Color.WHITE);
        paintTypeText.setTextAlign(Paint.Align.CENTER);

        // init dst rects...
        chordBgRectDst = new Rect();
        chordBgrRectDst = new Rect();
        chordPointRectDst = new Rect();
        chordLineRectDst = new Rect();
        crossRectDst = new Rect();
        bounds = new Rect();
    }

    public void setLeftHanded(boolean leftHanded)
    {
        this.leftHanded = leftHanded;
        invalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        int canvasWidth = canvas.getWidth();
        float allItems = 10;
        // The canvas is split into 10 equal rows after removing a 20 px title band; with height
        // 220 and a title, itemHeight is 20, itemWidth 26.67, chordHeight 160 and the grid starts
        // 40 px down.
        float itemHeight = (canvas.getHeight() - (titleVisible ? 20 : 0)) / allItems;
        float itemWidth = 8 * itemHeight / 6;
        float chordHeight = 8 * itemHeight;
        // Both grid bitmaps are drawn with chordBgr's aspect ratio, with the grid centred
        // horizontally.
        float chordWidth = chordBgr.getWidth() * chordHeight / chordBgr.getHeight();
        float chordMarginLeft = (canvasWidth - chordWidth) / 2;
        float chordMarginTop = itemHeight + (titleVisible ? 20 : 0);

        // Bitmap pixels per screen pixel; dividing a size measured in bitmap pixels by these gives
        // its drawn size, for example 300 / (300 / 160) = 160.
        float chordMoveX = chordBgr.getWidth() / chordWidth;
        float chordMoveY = chordBgr.getHeight() / chordHeight;

        if (chord != null)
        {
            int[] positions;
            // Mirrors the strings by reversing the order of the first four positions.
            if (leftHanded)
            {
                int[] pos = chord.getPosition();
                positions = new int[4];
                positions[0] = pos[3];
                positions[1] = pos[2];
                positions[2] = pos[1];
                positions[3] = pos[0];
            }
            else
            {
                positions = chord.getPosition();
            }
            // min becomes the lowest fretted position (1 or more) and max the highest of all; 24
            // is the starting sentinel for min.
            int min = 24;
            int max = 0;
            for (int p : positions)
            {
                if (p > max)
                {
                    max = p;
                }
                if (p < min && p >= 1)
                {
                    min = p;
                }
            }

            // When no string is fretted, min stays 24 and is reset to 0, so diff equals max.
            if (min >= 24)
            {
                min = 0;
            }

            int diff = max - min;
            // Positions 7,7,9,9 give max 9, min 7, diff 2, fretStart 8; 0,2,3,7 give diff 5 and
            // fretStart 3; 1,2,3,8 give diff 7 and fretStart 1; when max is 5 or less, fretStart
            // is 0.
            int fretStart = max > 5 ? (diff > 5 ? min - 1 : min) + 1 : 0;
            // When a fret number is shown, every dot is pushed one row down.
            int rowShift = (fretStart != 0 ? 1 : 0);

            if (titleVisible)
            {
                float chordTypeX = canvasWidth / 2F;
                float chordTypeY = 21;
                String chordTypeString = ChordUtil.formatChordText(chord.toString());

                paintTypeText.getTextBounds(chordTypeString, 0, chordTypeString.length(), bounds);

                canvas.drawText(chordTypeString, chordTypeX, chordTypeY, paintTypeText);
            }
            // With fretStart 0 the chordBg grid is drawn; otherwise the chordBgr grid is drawn and
            // the starting fret is labelled beside it.
            if (fretStart == 0)
            {
                chordBgRectDst.set((int) chordMarginLeft, (int) chordMarginTop, (int) (chordWidth + chordMarginLeft),
                        (int) (chordHeight + chordMarginTop));
                canvas.drawBitmap(chordBg, chordBgRect, chordBgRectDst, paint);
            }
            else
            {
                chordBgrRectDst.set((int) chordMarginLeft, (int) chordMarginTop, (int) (chordWidth + chordMarginLeft),
                        (int) (chordHeight + chordMarginTop));
                canvas.drawBitmap(chordBgr, chordBgrRect, chordBgrRectDst, paint);

                // fret number label
                String strTonal = "" + fretStart;
                paintText.getTextBounds(strTonal, 0, strTonal.length(), bounds);
                // The label sits chordWidth*2/9 right of the grid, centred on the first row plus
                // one row, because rowShift is always 1 in this branch.
                canvas.drawText(strTonal, chordMarginLeft + chordWidth + chordWidth / 3 / 3 * 2, chordMarginTop
                        + bounds.height() / 2F + itemWidth / 2 + (rowShift != 0 ? itemWidth : 0), paintText);
            }

            // рисуем кружки
            int[] pos = new int[positions.length];
            if (chord.isBarre())
            {
                // min2 is the lowest value, including 0 and negatives, and every string holding it
                // becomes -3 below, so those strings get neither dot nor cross and the bar line is
                // drawn for them.
                int min2 = 24;
                for (int p : positions)
                {
                    if (p < min2)
                    {
                        min2 = p;
                    }
                }
                for (int i = 0; i < positions.length; i++)
                {
                    if (positions[i] == min2)
                    {
                        pos[i] = -3;
                    }
                    else
                    {
                        pos[i] = positions[i];
                    }
                }

                // The bar bitmap is scaled like the grid and shifted left by half its extra width,
                // so it stays centred on the grid even when it is wider.
                float chordLineWidth = chordLineRect.width() / chordMoveX;
                float chordLineHeight = chordLineRect.height() / chordMoveY;
                // The bar row ignores rowShift and instead moves down a row when it lands on
                // fretStart itself.
                int yStep = min2 - fretStart;
                float chordLineY = chordMarginTop + yStep * itemWidth + itemWidth * 0.5F
                        + (yStep != 0 ? 0 : itemWidth);

                chordLineRectDst.set((int) ((chordMarginLeft - (chordLineWidth - chordWidth) / 2)),
                        (int) (chordLineY - chordLineHeight / 2), (int) (chordMarginLeft + chordLineWidth - (chordLineWidth - chordWidth) / 2),
                        (int) (chordLineY + chordLineHeight / 2)
                        );
                canvas.drawBitmap(chordLine, chordLineRect, chordLineRectDst, paint);
            }
            else
            {
                System.arraycopy(positions, 0, pos, 0, positions.length);
            }

            for (int i = 0; i < pos.length; i++)
            {
                int y = pos[i];
                // Rows are counted from the grid top; for fretStart 0 a fret-3 dot lands on row 3,
                // and for fretStart 8 a fret-9 dot lands on row 9 - 8 + 1 = 2.
                int yStep = y - fretStart + rowShift;
                if (y >= 0)
                {
                    // The dot is 72 bitmap pixels scaled to the screen and drawn as a circle whose
                    // radius is half the rect width.
                    float chordPointWidth = 72F / chordMoveX;
                    float chordPointHeight = 72F / chordMoveY;
                    // String columns sit a third of the grid width apart, starting at the grid's
                    // left edge.
                    float chordPointX = (i * (chordWidth / 3) + chordMarginLeft);
                    // The integer offset (6 - yStep) / 2 nudges lower dots down less: yStep 1 adds
                    // 2 px, yStep 4 adds 1 px and yStep 6 adds none.
                    float chordPointY = (chordMarginTop + yStep * itemWidth + itemWidth * 0.5F + (yStep != 0 ? (6 - yStep) / 2 : 0));

                    chordPointRectDst.set((int) (chordPointX - chordPointWidth / 2), (int) (chordPointY - chordPointHeight / 2),
                            (int) (chordPointX + chordPointWidth / 2), (int) (chordPointY + chordPointHeight / 2));
                    paint.setColor(pointColor);
                    canvas.drawCircle(chordPointRectDst.left + (chordPointRectDst.width() / 2), chordPointRectDst.top + (chordPointRectDst.height() / 2),
                            chordPointRectDst.width() / 2, paint);
                }
                else if (yStep == -1)
                {
                    // Reached only when yStep is -1: a position of -1 with fretStart 0 or 1. The
                    // -3 barre marker gives yStep -3 or lower, so it never lands here. The cross
                    // is half its scaled bitmap size and sits at the top row's centre.
                    float chordPointX = (i * (chordWidth / 3) + chordMarginLeft);
                    float chordPointWidth = crossRect.width() / chordMoveX / 2;
                    float chordPointHeight = crossRect.height() / chordMoveY / 2;
                    float chordPointY = chordMarginTop + itemWidth * 0.5F;
                    crossRectDst.set((int) (chordPointX - chordPointWidth / 2), (int) (chordPointY - chordPointHeight / 2),
                            (int) (chordPointX + chordPointWidth / 2), (int) (chordPointY + chordPointHeight / 2));
                    canvas.drawBitmap(chordCross, crossRect, crossRectDst, paint);
                }
            }
        }

        // In the layout editor the whole view is painted blue over anything drawn above.
        if (isInEditMode())
        {
            Rect rr = new Rect();
            rr.set(0, 0, getWidth(), getHeight());
            paint.setColor(Color.BLUE);
            canvas.drawRect(rr, paint);
        }

        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = resolveSizeAndState(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 1);
        // The height follows the resolved width minus 16 plus vertical padding, so the view keeps
        // a near-square shape tied to its width.
        int h = resolveSizeAndState(MeasureSpec.getSize(w) - 16 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec, 1);
        super.onMeasure(w, h);

        // Replaces whatever size RelativeLayout computed from its children with the width-derived
        // size.
        setMeasuredDimension(w, h);
    }

    public void setChord(Chord chord)
    {
        this.chord = chord;
        invalidate();
    }

    public Chord getChord()
    {
        return this.chord;
    }

    public void setChordTitleColor(int color)
    {
        paintTypeText.setColor(color);
        invalidate();
    }

    public void setChordTitleSize(float size)
    {
        paintTypeText.setTextSize(size);
        invalidate();
    }

    public void setTitleVisibility(int visibility)
    {
        // Only VISIBLE shows the title; INVISIBLE and GONE both hide it and give the 20 px band
        // back to the grid.
        this.titleVisible = (visibility == View.VISIBLE);
        invalidate();
    }
}
