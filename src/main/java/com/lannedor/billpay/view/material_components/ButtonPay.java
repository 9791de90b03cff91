/*
 * Compound pay button that inflates its own layout and then looks up a text view, a background
 * container and an icon from it. Callers reach these through getters and change them through a few
 * setters. Every typeface change reapplies the subpixel, anti-alias and kerning paint flags so the
 * text keeps the same rendering.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class ButtonPay extends LinearLayout {
    protected TextView textView;
    RelativeLayout layout;
    ImageView icon;

    public ButtonPay(Context context) {
        super(context);
        ui_init(context, null);
    }

    public ButtonPay(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ButtonPay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(context, attrs);
    }

    /**
     * Shared by all three constructors; the findViewById lookups must come after inflate, because
     * the child views exist only once the layout has been added to this view.
     */
    private void ui_init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ColoredButton);

            arr.recycle();
        }

        inflate(getContext(), R.layout.button_pay, this);

        textView = (TextView) findViewById(R.id.textView);
        textView.setTypeface(Static.Fonts.getFont1());
        // The flags are OR-ed onto the current ones, so flags already set on the text view are
        // kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        layout = (RelativeLayout) findViewById(R.id.layout);

        icon = (ImageView) findViewById(R.id.icon);


    }


    public TextView getTextView() {
        return textView;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * Replaces only the stored reference; the inflated container stays in the hierarchy, and later
     * setBackground and getLayout calls act on the new view instead.
     */
    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Takes a drawable resource id and colors the inner container, not this outer LinearLayout.
     */
    public void setBackground(int resId) {
        layout.setBackgroundResource(resId);
    }
}
