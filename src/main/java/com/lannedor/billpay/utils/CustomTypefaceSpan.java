/*
 * Draws and measures a span of text in a fixed Typeface: both Android text-paint hooks set the
 * same face and turn on subpixel text positioning.
 */
package com.lannedor.billpay.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface mTypeface;

    /**
     * Applies the given {@link Typeface} to the spanned text.
     */
    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);

        // Setting the same paint state in both hooks keeps layout measurement in step with
        // drawing; OR-ing keeps any flags already on the paint.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
