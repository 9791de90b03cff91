// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from the app's callers: only what they use.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;

/** What the chart reads from a set of bars to draw it. */
public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the bar at this index. */
    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();

    Typeface getValueTypeface();

    /** Text size of the values over the bars, in dp. */
    float getValueTextSize();
}
