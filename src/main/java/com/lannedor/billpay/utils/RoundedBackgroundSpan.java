/*
 * Draws a span's text in white over an orange rounded rectangle, with both colors read from app
 * resources in the constructor.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.lannedor.billpay.R;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private static int CORNER_RADIUS = 8;
    private int backgroundColor = 0;
    private int textColor = 0;
    Context context;

    public RoundedBackgroundSpan(Context context) {
        this.context = context;
        backgroundColor = context.getResources().getColor(R.color.orange);
        textColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle starts at x, spans the measured text width, and sits 4 pixels inside the
        // line's top and bottom.
        RectF rect = new RectF(x, top + 4, x + measureText(paint, text, start, end), bottom - 4);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
        // The shared paint keeps the text color after this call.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Returns the text width rounded to whole pixels and leaves fm unchanged, so the line
        // height stays that of the text.
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

}
