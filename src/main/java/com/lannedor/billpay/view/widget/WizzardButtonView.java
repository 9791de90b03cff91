/*
 * Shows a wizard button from a fixed layout, with an inner relative_button holding the text and
 * icon inside this outer view. There are two separate background controls. setEnabled swaps the
 * outer background between the green and disabled drawables, while setValid and setInvalid swap
 * the background of the inner relative_button. The text starts in the font from
 * Static.Fonts.getFont1() and can be changed with setTypeface.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class WizzardButtonView extends RelativeLayout {

    protected TextView textView;

    ImageView icon;
    /**
     * Holds the background captured right after inflation, before setEnabled or any other call
     * replaces it.
     */
    Drawable backgroundDrawable;
    RelativeLayout relative_button;


    public WizzardButtonView(Context context) {
        super(context);
        ui_init(null);
    }

    public WizzardButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }


    @SuppressLint("NewApi")
    public WizzardButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {
        if (attrs != null) {
            // The styleable is obtained and recycled without reading any value.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WizzrdButtonView);
            a.recycle();
        }
        inflate(getContext(), R.layout.view_wizard_button, this);

        backgroundDrawable = getBackground();

        relative_button = findViewById(R.id.relative_button);
        textView = findViewById(R.id.textView);
        textView.setTypeface(Static.Fonts.getFont1());
        icon = findViewById(R.id.icon);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        textView.setPaintFlags(textView.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    /**
     * Calls the superclass first so the enabled flag is set, then picks the outer background,
     * while the inner relative_button keeps its own background.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled)
            setBackgroundResource(R.drawable.button_green);
        else
            setBackgroundResource(R.drawable.button_disable);
    }

    public RelativeLayout getRelative_button() {
        return relative_button;
    }

    /**
     * Changes only the inner relative_button, independent of setEnabled, which paints the outer
     * view.
     */
    public void setInvalid() {
        getRelative_button().setBackgroundResource(R.drawable.form_button_disable);
    }

    public void setValid() {
        getRelative_button().setBackgroundResource(R.drawable.form_button_green);
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * Only the field changes, so the inflated icon stays in the layout.
     */
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }
}
