// Stand-in for MPAndroidChart's XAxis, written for this project.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, TOP_INSIDE
    }

    public void setPosition(XAxisPosition position) {
    }
}
