package com.lannedor.billpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Half-circle meter of a consumption: the finished part of the 180 degree arc, from the left end,
 * is progress out of 100.
 */
public class ArcProgress extends View {

    private static final int MAX = 100;
    private static final float ARC_ANGLE = 180;

    private int progress = 0;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ArcProgress(Context context) {
        super(context);
        init();
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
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

    /**
     * Sizes the meter to a quarter of the display width, so three fit side by side.
     */
    public void setWidtforDisplay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int size = metrics.widthPixels / 4;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, 180, ARC_ANGLE, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, 180, ARC_ANGLE * progress / MAX, false, paint);
    }
}
