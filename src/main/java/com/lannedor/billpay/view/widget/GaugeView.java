/*
 * Draws a half-circle gauge in the top part of the view. Each public setter stores one value and
 * calls invalidate, and onDraw redraws everything from the stored fields. The drawing happens in a
 * fixed order: the seven coloured arcs, each starting where the previous one ended, then the thin
 * inner arc and the average tick, and last the needle on top. A single Paint and RectF are reused
 * for every shape, so each step sets its own colour, width and bounds before drawing.
 */
package com.lannedor.billpay.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Half-circle consumption gauge. Seven coloured ranges run one after another from its left end,
 * each as wide as its sweep angle; a thin inner arc runs from the left end to sweepAngleAverage
 * (a canvas angle, 180 being the left end and 270 the top), a tick marks the average at
 * averagePosition degrees from the left end, and the needle points at the rotate degree, from -180
 * (left) to 0 (right). In alarm the needle is drawn red.
 */
public class GaugeView extends View {

    /**
     * All sweeps start at 0, so no coloured arc is visible until a sweep is set.
     */
    private final float[] sweepAngles = new float[7];
    private final int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    /**
     * With the default of 270, the inner arc covers a quarter turn, from the left end to the top.
     */
    private float sweepAngleAverage = 270;
    /**
     * With the default of 90, the tick sits at the top (canvas angle 270).
     */
    private float averagePosition = 90;
    /**
     * With the default of -180, the needle points to the left end.
     */
    private float rotateDegree = -180;
    private boolean alarm;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public GaugeView(Context context) {
        super(context);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSweepAngleFirstChart(float angle) {
        setSweep(0, angle);
    }

    public void setSweepAngleSecondChart(float angle) {
        setSweep(1, angle);
    }

    public void setSweepAngleThirdChart(float angle) {
        setSweep(2, angle);
    }

    public void setSweepAngleFourChart(float angle) {
        setSweep(3, angle);
    }

    public void setSweepAngleFiveChart(float angle) {
        setSweep(4, angle);
    }

    public void setSweepAngleSixChart(float angle) {
        setSweep(5, angle);
    }

    public void setSweepAngleSevenChart(float angle) {
        setSweep(6, angle);
    }

    public void setColorFirstItem(int color) {
        setColor(0, color);
    }

    public void setColorSecondItem(int color) {
        setColor(1, color);
    }

    public void setColorThirdItem(int color) {
        setColor(2, color);
    }

    public void setColorFourItem(int color) {
        setColor(3, color);
    }

    public void setColorFiveItem(int color) {
        setColor(4, color);
    }

    public void setColorSixItem(int color) {
        setColor(5, color);
    }

    public void setColorSevenItem(int color) {
        setColor(6, color);
    }

    public void setSweepAngleAverage(float sweepAngleAverage) {
        this.sweepAngleAverage = sweepAngleAverage;
        invalidate();
    }

    public void setAverageposition(float averagePosition) {
        this.averagePosition = averagePosition;
        invalidate();
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidate();
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
        invalidate();
    }

    /**
     * index runs from 0 to 6; the public setters map first to seventh onto these indexes.
     */
    private void setSweep(int index, float angle) {
        sweepAngles[index] = angle;
        invalidate();
    }

    private void setColor(int index, int color) {
        colors[index] = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius fits both the half width and the full height. A 400x150 view gives radius
        // 150, stroke 25, centre (200, 150).
        float radius = Math.min(getWidth() / 2f, getHeight());
        float stroke = radius / 6;
        float cx = getWidth() / 2f;
        float cy = radius;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The arc bounds are inset by half the stroke, so the thick line stays inside the circle
        // of the radius.
        rect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        // Canvas angles run clockwise from 3 o'clock, so a start of 180 is the left end. Sweeps
        // that add up to 180 end at the right end.
        float start = 180;
        for (int i = 0; i < sweepAngles.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(rect, start, sweepAngles[i], false, paint);
            start += sweepAngles[i];
        }

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(stroke / 4);
        // For radius 150 and stroke 25, the inner arc and the needle use 150 - 37.5 = 112.5.
        float inner = radius - stroke * 1.5f;
        rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        // The sweep is measured from the left end. For example, 225 sweeps 45 degrees.
        canvas.drawArc(rect, 180, sweepAngleAverage - 180, false, paint);

        // The tick goes through the coloured band, from radius - stroke out to radius, in the same
        // thin dark grey as the inner arc.
        double tick = Math.toRadians(180 + averagePosition);
        canvas.drawLine(cx + (float) Math.cos(tick) * (radius - stroke), cy + (float) Math.sin(tick) * (radius - stroke),
                cx + (float) Math.cos(tick) * radius, cy + (float) Math.sin(tick) * radius, paint);

        paint.setColor(alarm ? Color.RED : Color.BLACK);
        paint.setStrokeWidth(stroke / 3);
        // rotateDegree is used directly as a canvas angle. -90 gives a negative sine, so the
        // needle points up to the top.
        double needle = Math.toRadians(rotateDegree);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * inner, cy + (float) Math.sin(needle) * inner, paint);
    }
}
