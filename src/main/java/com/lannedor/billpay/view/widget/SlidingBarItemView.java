/*
 * Draws one selectable item of a sliding bar: an icon, a label, an optional counter badge, and a
 * root layout whose background marks selection. XML attributes supply the icon and label at
 * inflation. After that, callers switch selection with setItemSelected, show or hide the badge
 * with setCounter and resetCounter, and restyle both text views with setTypeface.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class SlidingBarItemView extends LinearLayout {
    protected TextView textView ;
    protected ImageView imageView;
    protected LinearLayout root;
    RelativeLayout counterLayout ;
    TextView counterText ;
    /**
     * Holds the last value given to setItemSelected, and subclasses can read it because it is
     * protected.
     */
    protected boolean selected;
    /**
     * Calls ui_init(null) directly instead of chaining, so no attributes are read and the image
     * and text start empty.
     */
    public SlidingBarItemView(Context context) {
        super(context);
        ui_init(null);
    }

    public SlidingBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }



    @SuppressLint("NewApi")
    public SlidingBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {
        String tr_text = null;
        Drawable drawable = null ;
        if (attrs != null) {
            // sbi_icon is the drawable and sbi_text the text of the SlidingBarItemView styleable; a
            // missing attribute gives null, which leaves the image and text empty.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingBarItemView);
            drawable = a.getDrawable(R.styleable.SlidingBarItemView_sbi_icon);
            tr_text = a.getString(R.styleable.SlidingBarItemView_sbi_text);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_sliding_bar_item, this);
        root = findViewById(R.id.rootLinear);
        textView = findViewById(R.id.textView);
        imageView = findViewById(R.id.imageView);
        counterLayout = findViewById(R.id.counter_layout);
        counterText = findViewById(R.id.counter_text);
        imageView.setImageDrawable(drawable);
        textView.setText(tr_text);

    }

    /**
     * The caller supplies both background resources on every call. For example,
     * setItemSelected(true, a, b) paints a and setItemSelected(false, a, b) paints b.
     */
    public void setItemSelected(boolean itemSelected, int selectedResourceId, int unSelectedResourceId) {
        this.selected = itemSelected;
        if (!this.selected) root.setBackgroundResource(unSelectedResourceId);
        else root.setBackgroundResource(selectedResourceId);
    }

    public TextView getText() {
        return textView;
    }

    public ImageView getImage() {
        return imageView;
    }

    public RelativeLayout getCounterLayout() {
        return counterLayout;
    }

    public TextView getCounterText() {
        return counterText;
    }

    /**
     * Makes the badge visible and writes the number as decimal text, so 12L shows "12".
     */
    public void setCounter(Long number){
        counterLayout.setVisibility(View.VISIBLE);
        counterText.setText(String.valueOf(number));
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden badge also stops taking layout space.
     */
    public void resetCounter(){
        counterLayout.setVisibility(View.GONE);
    }
    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        // The new flags are OR-ed into the current ones, which keeps any flags already set while
        // adding subpixel positioning, anti-aliasing and kerning.
        textView.setPaintFlags(textView.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        counterText.setTypeface(typeface);
        counterText.setPaintFlags(counterText.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }
    public LinearLayout getRoot() {
        return root;
    }

    public void setRoot(LinearLayout root) {
        this.root = root;
    }
}
