// Stand-in for MPAndroidChart's YAxis, written for this project.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    /**
     * These setters ignore their values, unlike MPAndroidChart's YAxis.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setYOffset(float offset) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }
}
