// Stand-in for AnyChart (com.anychart), which no registry here serves. Written from the app's
// callers: they only subclass it and call this constructor.
package com.anychart.chart.common.dataentry;

/** One point of a chart: its label on the x axis and its value. */
public class ValueDataEntry {

    protected final String x;
    protected final Number value;

    public ValueDataEntry(String x, Number value) {
        this.x = x;
        this.value = value;
    }
}
