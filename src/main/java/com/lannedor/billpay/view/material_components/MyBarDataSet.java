/*
 * Bar data set that colors the bar at index current with the second configured color and every
 * other bar with the first, so at least two colors must be set before the chart draws.
 */
package com.lannedor.billpay.view.material_components;

import android.content.Context;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyBarDataSet extends BarDataSet {

    Context context;
    int current;
    public MyBarDataSet(Context context, List<BarEntry> yVals, String label,int current) {
        super(yVals, label);
        this.context=context;
        this.current=current;
    }


    @Override
    public int getColor(int index) {

        if (index == current) {
            return mColors.get(1);
        } else {
            return mColors.get(0);
        }
    }


}
