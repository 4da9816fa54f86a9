// Stand-in for MPAndroidChart's CandleEntry, written for this project.
package com.github.mikephil.charting.data;

/** A candle point. Its y value is the middle of its high and low values. */
public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
