// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from the app's callers: only what they use.
package com.github.mikephil.charting.data;

/** One bar: its place on the x axis, its height, and an object the caller attaches to it. */
public class BarEntry {

    private final float x;
    private final float y;
    private final Object data;

    public BarEntry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
