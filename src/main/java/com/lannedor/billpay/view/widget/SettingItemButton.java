/*
 * Builds a settings row from a fixed layout that holds a title, a description, a button and an
 * icon, and fills the title and description from XML attributes when the view is inflated from a
 * layout. Callers reach the button and icon through the getters and attach their own behaviour,
 * since the row itself sets no listeners.
 */
package com.lannedor.billpay.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class SettingItemButton extends LinearLayout {
    public TextView txt_title, txt_des;
    ImageView icon;
    public Button buttonCompat;
    String prefName;

    public SettingItemButton(Context context) {
        this(context, null);
    }

    public SettingItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }

    public SettingItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ui_init(attrs);
    }


    /**
     * Reads the SettingItemSwitch styleable, so sis_title and sis_description set the text here
     * just as they do in the switch row. With no attributes, both strings stay null and the text
     * views are given null.
     */
    private void ui_init(AttributeSet attrs) {
        String title = null;
        String des = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemSwitch);
            title = a.getString(R.styleable.SettingItemSwitch_sis_title);
            des = a.getString(R.styleable.SettingItemSwitch_sis_description);
            a.recycle();
        }

        // Inflating must come before the findViewById calls, because the child views exist only
        // once the layout is attached to this view.
        inflate(getContext(), R.layout.view_setting_item_button, this);

        txt_title = findViewById(R.id.txt_title);
        txt_des = findViewById(R.id.txt_des);
        buttonCompat = findViewById(R.id.buttonCompat);
        icon = findViewById(R.id.icon);
        setTitle(title);
        setDes(des);
    }



    public CharSequence getTitle() {
        return txt_title.getText();
    }
    public void setTitle(CharSequence txt) {
        txt_title.setText(txt);
    }

    public CharSequence getTextDesc() {
        return txt_des.getText();
    }
    public void setDes(CharSequence txtOff) {
        txt_des.setText(txtOff);
    }

    public Button getButtonCompat() {
        return buttonCompat;
    }

    /**
     * Only the field is replaced, so the button inside the inflated layout stays on screen.
     */
    public void setButtonCompat(Button buttonCompat) {
        this.buttonCompat = buttonCompat;
    }

    public ImageView getIcon() {
        return icon;
    }
}
