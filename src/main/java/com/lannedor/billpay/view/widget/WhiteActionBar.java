/*
 * Shows a bar holding a back image on a transparent background, inflated from a fixed layout.
 * Callers reach the back image through getBack().
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;

public class WhiteActionBar extends LinearLayout {
    protected ImageView back;

    public WhiteActionBar(Context context) {
        super(context);
        ui_init(null);
    }

    public WhiteActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }


    @SuppressLint("NewApi")
    public WhiteActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's height spec is passed through, so its height limit applies to this view's
        // own measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
    public ImageView getBack() {
        return back;
    }

    private void ui_init(AttributeSet attrs) {
        if (attrs != null) {
            // The ActionBarView styleable is obtained and recycled without reading any value, so
            // attributes do not change this view.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarView);
            a.recycle();
        }

        inflate(getContext(), R.layout.white_actionbar, this);
        back = findViewById(R.id.back);
        // Because this runs after inflation, it replaces any background given in XML with the
        // transparent colour.
        updateState();
    }

    /**
     * Sets the background to the mytransparent colour resource, and calling it again undoes any
     * other background set later.
     */
    public void updateState() {
        setBackgroundResource(R.color.mytransparent);
    }
}
