/*
 * A TextView that, when scrollable, skips normal layout and draws its text as one line at a
 * horizontal offset shiftCur, recomputing the baseline and offset limits on the first draw after a
 * text or size change. Text wider than the view is slid to one end and back by a background
 * AsyncTask, a drag moves it directly, and a quick tap is re-sent to ancestor views. Every text
 * change is converted through PersianText according to the scrollable mode.
 */
package com.lannedor.billpay.view.widget.scrollableTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.PersianText;

public class PersianScrollableTextView extends TextView {

    /**
     * Skips init, so no attributes are read, stvGravity stays null and the paint flags are left
     * unchanged.
     */
    public PersianScrollableTextView(Context context) {
        super(context);
    }

    public PersianScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PersianScrollableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Design-time previews return early. The text is read first and set again at the end, so
     * onTextChanged reruns the conversion with the scrollable value just read.
     */
    protected void init(Context context, AttributeSet attrs) {
        if (isInEditMode())
            return;
        String text = getText().toString();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MyControl_fontname:
                    setFontname(context, a.getString(attr));
                    break;
                case R.styleable.MyControl_variableTextSize:
                    variableTextSize = a.getDimension(attr, 0.0F);
                    break;
                case R.styleable.MyControl_textleft2right:
                    if (a.hasValue(attr))
                        left2right = a.getBoolean(attr, false);
                    break;
                case R.styleable.MyControl_stvgravity:
                    // The integer indexes the enum: 0 right, 1 left, 2 center; any other value
                    // throws ArrayIndexOutOfBoundsException.
                    if (a.hasValue(attr))
                        stvGravity = ScrollableTVGravity.values()[a.getInt(attr, 0)];
                    break;
                case R.styleable.MyControl_stvscrollable:
                    scrollable = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        setText(text);
    }

    public float getVariableTextSize() {
        return variableTextSize;
    }

    public void setVariableTextSize(float variableTextSize) {
        this.variableTextSize = variableTextSize;
    }

    /**
     * shiftLimit is the offset that puts the text's right edge at the width minus right padding;
     * it is negative when the text overflows, and shiftCur then stays between it and the left
     * padding.
     */
    protected int shiftLimit;
    protected float variableTextSize;
    protected Typeface font;
    protected ScrollableTVGravity stvGravity;
    protected boolean scrollable = false;
    protected boolean computeDims = true;
    protected float dy = 0;
    protected boolean left2right = false;
    protected Paint borderPaint = null;
    protected Rect rectBorder = null;

    protected boolean shiftEnable = false;
    /**
     * Written by both the UI thread and the AutoScrollTask thread, hence volatile.
     */
    protected volatile int shiftCur;
    protected float lastX;
    protected long lastTouchTime = 0L;
    /**
     * Cleared while a tap is re-sent to ancestors, so if this view receives the copy it falls back
     * to plain TextView handling instead of re-entering the tap logic.
     */
    protected boolean catchTouchEvent = true;
    protected boolean isScrolling = false;

    static public enum ScrollableTVGravity {
        right, left, center;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!shiftEnable || !catchTouchEvent) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing sets the lock that ends the background scroll loops, so the finger
                // takes over the offset.
                autoScrollLocked = true;
                lastX = event.getX();
                lastTouchTime = SystemClock.uptimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float delta = x - lastX;
                lastX = x;
                // Adding the float into the int truncates the sum, so -50 plus 2.7 gives -47. With
                // left padding 8 and shiftLimit -128, a result of 20 is clamped to 8.
                shiftCur += delta;
                if (shiftCur > getPaddingLeft()) {
                    shiftCur = getPaddingLeft();
                } else if (shiftCur < shiftLimit) {
                    shiftCur = shiftLimit;
                }
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release within 300 ms of the press counts as a tap: it is rebuilt as a DOWN/UP
                // pair at the raw point made relative to each ancestor in turn, walking up until
                // one handles either event.
                if (SystemClock.uptimeMillis() - lastTouchTime <= 300 &&
                        getParent() != null && getParent() instanceof View) {
                    catchTouchEvent = false;
                    ViewParent v = getParent();
                    int xy[] = new int[2];
                    while (v != null && v instanceof View) {
                        View v2 = (View) v;
                        v2.getLocationOnScreen(xy);
                        xy[0] = (int) (event.getRawX() - xy[0]);
                        xy[1] = (int) (event.getRawY() - xy[1]);
                        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN,
                                xy[0],
                                xy[1],
                                event.getMetaState());
                        boolean b = v2.dispatchTouchEvent(ev);
                        MotionEvent up = MotionEvent.obtain(ev.getDownTime(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP,
                                xy[0],
                                xy[1],
                                event.getMetaState());
                        b = v2.dispatchTouchEvent(up) || b;
                        up.recycle();
                        if (b)
                            break;
                        v = v.getParent();
                    }
                    catchTouchEvent = true;
                }
                // Releasing clears the lock and restarts the auto scroll, which runAutoShift
                // ignores while a task is already running.
                autoScrollLocked = false;
                runAutoShift();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrollable) {
            super.onDraw(canvas);
            return;
        }
        if (computeDims) {
            computeDims = false;
            String s2 = getText().toString();

            Rect bounds = new Rect();
            getPaint().getTextBounds(s2, 0, s2.length(), bounds);
            // Baseline that centres the text bounds vertically: height 40 with bounds top -20 and
            // bottom 5 (h 25) gives 40 - 7 - 5 = 28, leaving 8 px above the glyphs and 7 below.
            dy = getMeasuredHeight() - ((getMeasuredHeight() - bounds.height()) / 2) - Math.abs(bounds.bottom);
            // Width 200, text 320 wide and right padding 8 give -128, so the text overflows; 0 or
            // more means it fits.
            shiftLimit = getMeasuredWidth() - ((bounds.right - bounds.left) + getPaddingRight());
            if (shiftLimit >= 0) {
                shiftEnable = false; // no scroll needed
                // When the text fits, stvGravity places it, or Android gravity when stvGravity is
                // unset, with right checked before left.
                if (ScrollableTVGravity.right == stvGravity || (stvGravity == null &&
                        (getGravity() & Gravity.RIGHT) == Gravity.RIGHT)) {
                    shiftCur = shiftLimit;
                } else if (ScrollableTVGravity.left == stvGravity || (stvGravity == null &&
                        (getGravity() & Gravity.LEFT) == Gravity.LEFT)) {
                    shiftCur = getPaddingLeft();
                } else {
                    shiftCur = shiftLimit / 2;
                }
            } else {
                shiftEnable = true;
                // Overflowing text starts at the left padding for left2right, otherwise with its
                // right end showing, and the auto scroll begins.
                shiftCur = left2right ? getPaddingLeft() : shiftLimit;
                runAutoShift();
            }
        }
        getPaint().setColor(getCurrentTextColor());
        String text = getText().toString();
        // Draws a single line at the current offset with the view's paint, so wrapping and
        // compound drawables from TextView's own drawing don't appear.
        canvas.drawText(text, shiftCur, dy, getPaint());
        if (borderPaint != null) {
            if (rectBorder == null) {
                rectBorder = new Rect();
            }
            rectBorder.top = 0;
            rectBorder.left = 0;
            rectBorder.right = getMeasuredWidth() - 1;
            rectBorder.bottom = getMeasuredHeight() - 1;
            canvas.drawRect(rectBorder, borderPaint);
        }
    }

    protected float density = 1f;

    @SuppressLint("NewApi")
    protected void runAutoShift() {
        // Keeps at most one AutoScrollTask running; onPostExecute clears the flag.
        if (isScrolling)
            return;
        isScrolling = true;

        // The value for 1 from Convertor.dp2pixel divides the task's per-pixel delays, so a larger
        // value steps faster.
        density = Convertor.dp2pixel(getContext(), 1);
        AutoScrollTask autoScrollTask = new AutoScrollTask();
        // From API 11 plain execute runs tasks one at a time, so the pool keeps this long loop
        // from holding up other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            autoScrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            autoScrollTask.execute();
        }

    }

    class AutoScrollTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                // The text rests one second in its start position before moving.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isScrolling = true;
            postInvalidate();

            // Each pass moves one pixel and sleeps 32/density ms, 16 ms at density 2, about 62 px
            // per second; at the far end it pauses 2 s and autoBackScroll returns it.
            while (!autoScrollLocked) {

                // left2right starts at the left padding and decreases toward shiftLimit, revealing
                // the end of the text; the other direction starts at shiftLimit and increases
                // toward the left padding.
                if (left2right) {
                    shiftCur--;
                    if (shiftCur < shiftLimit) {
                        shiftCur = shiftLimit;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                        autoBackScroll();

                    }
                    postInvalidate();
                    try {
                        Thread.sleep((long) (32 / density));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    shiftCur++;
                    if (shiftCur > getPaddingLeft()) {
                        shiftCur = getPaddingLeft();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                        autoBackScroll();
                    }
                    postInvalidate();
                    try {
                        Thread.sleep((long) (32 / density));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;

        }

        /**
         * Returns the offset to its starting end at 12/density ms per pixel, faster than the
         * outward pass, then sets the lock, which also stops the outer loop, so each task makes
         * one round trip until a touch release clears the lock.
         */
        protected void autoBackScroll() {
            while (!autoScrollLocked) {
                if (left2right) {
                    shiftCur++;
                    if (shiftCur > getPaddingLeft()) {
                        shiftCur = getPaddingLeft();
                        postInvalidate();
                        break;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep((long) (12 / density));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    shiftCur--;
                    if (shiftCur < shiftLimit) {
                        shiftCur = shiftLimit;
                        postInvalidate();
                        break;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep((long) (12 / density));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            autoScrollLocked = true;
        }

        @Override
        protected void onPostExecute(String s) {
            isScrolling = false;
            super.onPostExecute(s);
        }
    }

    /**
     * Set by a press and at the end of autoBackScroll, cleared on release; volatile so the task's
     * loops see the UI thread's changes.
     */
    protected volatile boolean autoScrollLocked = false;


    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        computeDims = true;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        computeDims = true;
    }

    /**
     * Guards onTextChanged against its own setText, which would otherwise recurse without end.
     */
    boolean internalTextChanging = false;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!internalTextChanging) {
            internalTextChanging = true;
            // Scrollable views get PersianText's draw form, others its plain form; the converted
            // text replaces the original through setText.
            String s = scrollable ? PersianText.Instance.getTextForDraw(text.toString()) :
                    PersianText.Instance.getText(text.toString());
            setText(s);
            internalTextChanging = false;
        }
        computeDims = true;
    }

    /**
     * Only changes the direction the running loops use; the start offset isn't recomputed until
     * the next text or size change.
     */
    public void setLeftToRight(boolean value) {
        left2right = value;
        postInvalidate();
    }

    public void setScrollable(boolean value) {
        scrollable = value;
        // Re-setting the text reruns the PersianText conversion for the new mode and marks the
        // dimensions for recomputation.
        setText(getText().toString());
        postInvalidate();
    }

    public void setFontname(Context context, String value) {
        // FontManager returns null for a blank name or before its initialize call, in which case
        // the current typeface is kept.
        font = FontManager.getInstance().load(value);
        if (font != null) {
            setTypeface(font);
        }

    }

}
