// Stand-in for MPAndroidChart's ColorTemplate, written for this project.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Predefined chart colours. */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** The Android holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
