/*
 * Configurable button view that reads icon, title, icon visibility, background and text color from
 * XML attributes, inflates its layout and applies those values to the inner text view, container
 * and icon. Instances built in code get a green background, white text, no title and a hidden
 * icon. setTransparent can later switch the button to a white background with green text.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class ColoredButton extends LinearLayout {
    protected TextView textView;
    View layout;

    ImageView icon;

    public ColoredButton(Context context) {
        super(context);
        ui_init(context, null);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(context, attrs);
    }

    private void ui_init(Context context, AttributeSet attrs) {

        // Starting defaults; a resource id of 0 means no resource.
        int backgroundRes = 0;
        int iconRes = 0;
        int textViewColor = ContextCompat.getColor(context, R.color.white);
        String title = null;
        boolean isIconVisible = false;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ColoredButton);
            // Each lookup has its own default when the XML omits the attribute: icon and
            // background 0, visibility false, text color white.
            iconRes = arr.getResourceId(R.styleable.ColoredButton_cb_icon, 0);
            title = arr.getString(R.styleable.ColoredButton_cb_title);
            isIconVisible = arr.getBoolean(R.styleable.ColoredButton_cb_icon_visible, false);
            backgroundRes = arr.getResourceId(R.styleable.ColoredButton_cb_background, 0);
            textViewColor = arr.getColor(R.styleable.ColoredButton_cb_text_color, ContextCompat.getColor(context, R.color.white));
            arr.recycle();
        } else {
            // Only the attribute-less path gets the green drawable; an XML button without
            // cb_background keeps resource 0, which removes any background.
            backgroundRes = R.drawable.button_green;
        }

        inflate(getContext(), R.layout.colored_button, this);

        textView = (TextView) findViewById(R.id.textView);
        textView.setTypeface(Static.Fonts.getFont1());
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        layout = findViewById(R.id.layout);
        layout.setBackgroundResource(backgroundRes);

        icon = (ImageView) findViewById(R.id.icon);
        // With iconRes 0 this clears the image; the icon is shown only when cb_icon_visible is
        // true, whether or not an icon resource was given.
        icon.setImageResource(iconRes);
        icon.setVisibility(isIconVisible ? VISIBLE : GONE);

        // A null or empty title hides the text view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(title);
        }


        // Applied on every path, so code-built buttons also get the white default.
        textView.setTextColor(textViewColor);
    }


    public TextView getTextView() {
        return textView;
    }

    public View getLayout() {
        return layout;
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * Overrides both the background and the text color chosen in ui_init; nothing in this class
     * restores the earlier values.
     */
    public void setTransparent() {
        getLayout().setBackgroundResource(R.drawable.button_white);
        getTextView().setTextColor(getResources().getColor(R.color.green_text_color));
    }

}
