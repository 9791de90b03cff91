/*
 * Compound view that inflates a layout holding a label, a number and an icon into itself, fills
 * them from the lc_text, lc_number and lc_icon XML attributes, and exposes the three child views
 * through getters. Every constructor goes through ui_init, so the children exist before any getter
 * or setTypeface call is made.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class LogComponent extends LinearLayout {

    /**
     * Bound in ui_init from the inflated layout; subclasses can use them directly.
     */
    protected TextView text;
    protected TextView number;
    protected ImageView icon;

    public LogComponent(Context context) {
        super(context);
        ui_init(null);
    }

    public LogComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public LogComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(attrs);
    }

    /**
     * Attributes are read before inflating so the values are ready once the children are found;
     * with null attrs, as from the code-only constructor, both texts stay empty and the icon id
     * stays 0.
     */
    private void ui_init(AttributeSet attrs) {
        String textString = "";
        String numberString = "";
        int icon_src = 0;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.LogComponent);
            icon_src = typedArray.getResourceId(R.styleable.LogComponent_lc_icon, 0);
            textString = typedArray.getString(R.styleable.LogComponent_lc_text);
            numberString = typedArray.getString(R.styleable.LogComponent_lc_number);
            // The TypedArray must be recycled once read; its values are already held in the
            // locals.
            typedArray.recycle();
        }

        // Attaches the layout's children to this view, which the findViewById calls below rely on.
        inflate(getContext(), R.layout.view_log_component, this);
        text = (TextView) findViewById(R.id.text);
        number = (TextView) findViewById(R.id.number);
        icon = (ImageView) findViewById(R.id.icon);

        text.setText(textString);
        number.setText(numberString);
        icon.setImageResource(icon_src);

    }

    public TextView getText() {
        return text;
    }


    public TextView getNumber() {
        return number;
    }


    public ImageView getIcon() {
        return icon;
    }

    /**
     * Besides the font, ORs in subpixel positioning, anti-aliasing and device kerning, keeping any
     * paint flags already set on each view.
     */
    public void setTypeface(Typeface typeface){
        text.setTypeface(typeface);
        number.setTypeface(typeface);
        text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        number.setPaintFlags(number.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    /**
     * Unlike the one-argument overload, this leaves the paint flags untouched.
     */
    public void setTypeface(Typeface typeface,int fontStyle){
        text.setTypeface(typeface,fontStyle);
        number.setTypeface(typeface,fontStyle);

    }
}
