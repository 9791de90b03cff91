/*
 * Compound view that pairs a title text view with a checkbox; the title is styled from XML
 * attributes or from defaults of 11 sp and the app text color, with the medium font.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

/**
 * Title plus checkbox inflated from view_simple_checkbox. Attributes come from the CustomCheckBox
 * styleable: ccb_title is the text, ccb_text_color the color and ccb_text_size the size.
 */
public class SimpleCheckBox extends LinearLayout {
    protected TextView title;
    private CheckBox checkBox;
    /**
     * Given in sp; ui_init converts it to pixels.
     */
    private float default_text_size = 11;
    /**
     * The field initializer runs after the super constructor, so getResources is already usable
     * here.
     */
    private int default_text_color = getResources().getColor(R.color.text_color);

    /**
     * There is no single-argument constructor, so code must pass an AttributeSet; null gives the
     * defaults and an empty title.
     */
    public SimpleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    public SimpleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ui_init(attrs);
    }


    private void ui_init(AttributeSet attrs) {

        // On a scaled density of 2, for example, 11 sp gives 22 px. An XML ccb_text_size overrides
        // this, and getDimension also returns pixels, which is why COMPLEX_UNIT_PX is used below.
        float text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, default_text_size,
                getResources().getDisplayMetrics());
        int text_color = default_text_color;
        String txt = "";

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);
            // Null when ccb_title is absent; TextView.setText(null) then shows empty text.
            txt = a.getString(R.styleable.CustomCheckBox_ccb_title);
            text_size = a.getDimension(R.styleable.CustomCheckBox_ccb_text_size, text_size);
            text_color = a.getColor(R.styleable.CustomCheckBox_ccb_text_color, default_text_color);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_simple_checkbox, this);

        title = findViewById(R.id.title);
        title.setTextColor(text_color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        title.setTypeface(Static.Fonts.getfontMedium());
        // The OR keeps the existing paint flags while adding subpixel, anti-alias and kerning
        // flags.
        title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        title.setText(txt);
        checkBox = findViewById(R.id.checkbox);

    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Replaces only the reference; the inflated title stays in the layout.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }
}
