// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from the app's callers: only what they use.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** What every part of a chart has: whether it is drawn, and the typeface of its text. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
