// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from the app's callers: only what they use.
package com.github.mikephil.charting.components;

/** The key naming each data set; drawn above the bars while enabled. */
public class Legend extends ComponentBase {
}
