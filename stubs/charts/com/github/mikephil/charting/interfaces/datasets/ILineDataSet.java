// Stand-in for MPAndroidChart's ILineDataSet, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    int getEntryCount();

    String getLabel();

    int getColor();
}
