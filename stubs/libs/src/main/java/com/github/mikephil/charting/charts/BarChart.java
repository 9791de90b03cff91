// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from the app's callers: only what they use. It draws plain bars, axis labels, grid
// lines, the values over the bars, legend and description, and scrolls sideways by dragging when
// more bars are set than it may show at once. It does not zoom; both y axes share one scale.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws the app's bar data itself with one shared Paint. onDraw first trims the padded area for
 * the legend, the description and the axis labels. It then draws the bars, their values and the x
 * labels, clipped to that area. lowestVisibleX decides which bars show; setData, dragging and
 * moveViewToAnimated each move it.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private boolean drawGridBackground = false;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawValueAboveBar = true;
    private boolean keepPositionOnRotation = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    /** The x value at the left edge of the drawing area. */
    private float lowestVisibleX;
    /** Pixels per x unit at the last draw, for dragging. */
    private float unitWidth = 1f;
    private float lastTouchX;
    private ValueAnimator moveAnimator;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        lowestVisibleX = minX() - 0.5f;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setKeepPositionOnRotation(boolean enabled) {
        this.keepPositionOnRotation = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** At most this many x units show at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
        lowestVisibleX = clampLowestX(lowestVisibleX);
        invalidate();
    }

    /** Scrolls so the bar at xValue is the first one shown, over the given milliseconds. */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        moveAnimator = ValueAnimator.ofFloat(lowestVisibleX, clampLowestX(xValue - 0.5f));
        moveAnimator.setDuration(duration);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lowestVisibleX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        moveAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (visibleRange() >= maxX() - minX() + 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                lowestVisibleX = clampLowestX(lowestVisibleX - (event.getX() - lastTouchX) / unitWidth);
                lastTouchX = event.getX();
                invalidate();
                return true;
            // Lifting the finger stops the scroll at once here; by default MPAndroidChart lets a
            // drag keep gliding and slow down after release.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10f * density;
        paint.setTextSize(textSize);
        paint.setTypeface(null);

        RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (entryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available", content.centerX(), content.centerY(), paint);
            return;
        }

        float yMin = 0f;
        float yMax = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                yMin = Math.min(yMin, set.getEntryForIndex(i).getY());
                yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
            }
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        // Only these three y labels and grid lines are drawn; MPAndroidChart spaces its own count
        // of labels along the axis, six by default.
        float[] yLabels = {yMin, (yMin + yMax) / 2f, yMax};

        if (legend.isEnabled()) {
            drawLegend(canvas, content, textSize);
            content.top += textSize * 1.5f;
        }
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            paint.setTypeface(description.getTypeface());
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom, paint);
            content.bottom -= textSize * 1.5f;
        }
        content.left += yAxisWidth(axisLeft, yLabels, density);
        content.right -= yAxisWidth(axisRight, yLabels, density);
        float xLabelHeight = xAxisHeight(textSize);
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            content.bottom -= xLabelHeight;
        } else {
            content.top += xLabelHeight;
        }
        // room for the values drawn over the highest bar
        content.top += textSize * 1.5f;
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        unitWidth = content.width() / visibleRange();
        float yScale = content.height() / (yMax - yMin);

        drawYAxis(canvas, axisLeft, content, yLabels, yMin, yScale, density);
        drawYAxis(canvas, axisRight, content, yLabels, yMin, yScale, density);

        canvas.save();
        canvas.clipRect(content.left, getPaddingTop(), content.right, getHeight() - getPaddingBottom());
        float halfBar = data.getBarWidth() / 2f * unitWidth;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float center = content.left + (entry.getX() - lowestVisibleX) * unitWidth;
                if (center + halfBar < content.left || center - halfBar > content.right) {
                    continue;
                }
                float top = content.bottom - (Math.max(entry.getY(), 0f) - yMin) * yScale;
                float bottom = content.bottom - (Math.min(entry.getY(), 0f) - yMin) * yScale;
                paint.setColor(set.getColor(i));
                canvas.drawRect(center - halfBar, top, center + halfBar, bottom, paint);

                paint.setColor(Color.DKGRAY);
                paint.setTypeface(set.getValueTypeface());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                float valueY = drawValueAboveBar ? top - 3f * density : top + paint.getTextSize() + 3f * density;
                canvas.drawText(format(entry.getY()), center, valueY, paint);
                paint.setTextSize(textSize);
            }
        }
        drawXAxis(canvas, content, textSize, xLabelHeight);
        canvas.restore();
    }

    private void drawLegend(Canvas canvas, RectF content, float textSize) {
        float x = content.left;
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, content.top + textSize * 0.2f, x + textSize, content.top + textSize * 1.2f, paint);
            x += textSize * 1.4f;
            if (set.getLabel() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x, content.top + textSize, paint);
                x += paint.measureText(set.getLabel()) + textSize;
            }
        }
    }

    private float yAxisWidth(YAxis axis, float[] labels, float density) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        paint.setTypeface(axis.getTypeface());
        float width = 0f;
        for (float value : labels) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(value)));
        }
        return width + 6f * density;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float[] labels, float yMin, float yScale, float density) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        for (float value : labels) {
            float y = content.bottom - (value - yMin) * yScale;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(Color.DKGRAY);
                paint.setTypeface(axis.getTypeface());
                paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? content.left - 3f * density : content.right + 3f * density;
                canvas.drawText(axis.getFormattedLabel(value), x, y + paint.getTextSize() / 3f, paint);
            }
        }
    }

    private float xAxisHeight(float textSize) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        paint.setTypeface(xAxis.getTypeface());
        float width = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                width = Math.max(width, paint.measureText(xAxis.getFormattedLabel(set.getEntryForIndex(i).getX())));
            }
        }
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        return (float) (width * Math.abs(Math.sin(angle)) + textSize * Math.abs(Math.cos(angle))) + textSize * 0.5f;
    }

    private void drawXAxis(Canvas canvas, RectF content, float textSize, float labelHeight) {
        if (!xAxis.isEnabled() || data.getDataSets().isEmpty()) {
            return;
        }
        IBarDataSet set = data.getDataSets().get(0);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float angle = xAxis.getLabelRotationAngle();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getX();
            float x = content.left + (value - lowestVisibleX) * unitWidth;
            if (x < content.left || x > content.right) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float y = bottom ? content.bottom + textSize : content.top - labelHeight + textSize;
                paint.setColor(Color.DKGRAY);
                paint.setTypeface(xAxis.getTypeface());
                paint.setTextAlign(angle == 0f ? Paint.Align.CENTER : (angle < 0f == bottom ? Paint.Align.RIGHT : Paint.Align.LEFT));
                canvas.save();
                canvas.rotate(angle, x, y);
                canvas.drawText(xAxis.getFormattedLabel(value), x, y, paint);
                canvas.restore();
            }
        }
    }

    private int entryCount() {
        int count = 0;
        if (data != null && data.getDataSets() != null) {
            for (IBarDataSet set : data.getDataSets()) {
                count += set.getEntryCount();
            }
        }
        return count;
    }

    private float minX() {
        float min = Float.MAX_VALUE;
        if (entryCount() == 0) {
            return 0f;
        }
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
            }
        }
        return min;
    }

    private float maxX() {
        float max = -Float.MAX_VALUE;
        if (entryCount() == 0) {
            return 0f;
        }
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        return max;
    }

    /** How many x units the drawing area spans. */
    private float visibleRange() {
        return Math.max(1f, Math.min(visibleXRangeMaximum, maxX() - minX() + 1f));
    }

    private float clampLowestX(float x) {
        float lowest = minX() - 0.5f;
        float highest = maxX() + 0.5f - visibleRange();
        return Math.max(lowest, Math.min(x, highest));
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
