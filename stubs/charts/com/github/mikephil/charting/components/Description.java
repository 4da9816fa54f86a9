// Stand-in for MPAndroidChart's Description, written for this project.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
