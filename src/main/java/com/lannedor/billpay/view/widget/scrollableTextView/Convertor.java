package com.lannedor.billpay.view.widget.scrollableTextView;

import android.content.Context;

/**
 * Unit conversion for the scrollable text view.
 */
public class Convertor {

    /**
     * Pixels in dp density-independent pixels on this display, e.g. 1 dp is 2 px at xhdpi.
     */
    public static float dp2pixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
