/*
 * Maps the display density to a text size held in static state; getTextSize returns 0 until
 * calculateDensity has run.
 */
package com.bratevia.util;

import android.content.Context;

public class DensityHelper {
    private static float mCoefficient;
    private static int mTextSize;

    public static void calculateDensity(Context context) {
        mCoefficient = context.getResources().getDisplayMetrics().density;
        calculateTextSize();
    }

    private static void calculateTextSize() {
        // A density of 1.0 gives 18, 2.0 gives 24, 3.0 gives 32 and 4.0 gives 48.
        if (mCoefficient < 1.5f) {
            mTextSize = 18;
        } else if (mCoefficient <= 2.5f) {
            mTextSize = 24;
        } else if (mCoefficient <= 3.5) {
            mTextSize = 32;
        } else {
            mTextSize = 48;
        }
    }

    public static int getTextSize() {
        return mTextSize;
    }
}
