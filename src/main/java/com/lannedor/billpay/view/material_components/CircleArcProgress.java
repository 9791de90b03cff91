/*
 * Draws the unfinished full circle first and then the finished arc over it, with one reused Paint
 * whose colour and stroke width are set before each draw. Each setter stores its value and calls
 * invalidate, and onDraw works out the geometry from the view's current size every time.
 */
package com.lannedor.billpay.view.material_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of the user's points: the finished part of the circle, from the top clockwise,
 * is progress out of 100.
 */
public class CircleArcProgress extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private int finishedStrokeColor = Color.DKGRAY;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleArcProgress(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public CircleArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Called by ObjectAnimator through the "progress" property. Values beyond 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, so a 240x300 view gets a stroke of 20.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke inside the view: for 240x300, left is 10,
        // top is 40, and the square is 220 wide.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(finishedStrokeColor);
        // An angle of -90 starts at the top, and progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(rect, -90, 360f * progress / MAX, false, paint);
    }
}
