/*
 * Renders a settings row from a fixed layout with a title and two buttons, button and syncButton.
 * Only the title comes from XML, and callers wire both buttons through the getters.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

@SuppressLint("NewApi")
public class SettingLoginItem extends LinearLayout {
    public TextView txt_title ;

    public Button button ,syncButton ;


    public SettingLoginItem(Context context) {
        this(context, null);
    }

    public SettingLoginItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }

    public SettingLoginItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ui_init(attrs);
    }


    private void ui_init(AttributeSet attrs) {
        String title = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemSwitch);
            // The title is sis_title of the SettingItemSwitch styleable, the same slot the other
            // setting rows read.
            title = a.getString(R.styleable.SettingItemSwitch_sis_title);
            // The description attribute is read and its value dropped, so only the title is shown.
            a.getString(R.styleable.SettingItemSwitch_sis_description);
            a.recycle();
        }

        // Inflating must come before the lookups below, which find the title and both buttons
        // inside the inflated layout.
        inflate(getContext(), R.layout.view_setting_item_login, this);

        txt_title = findViewById(R.id.txt_title);
        button = findViewById(R.id.button);
        syncButton = findViewById(R.id.sync_button);
        // A null title, as when no attributes are given, leaves the text view empty.
        setTitle(title);
    }

    public CharSequence getTitle() {
        return txt_title.getText();
    }
    public void setTitle(CharSequence txt) {
        txt_title.setText(txt);
    }

    public Button getButton() {
        return button;
    }

    public Button getSyncButton() {
        return syncButton;
    }
}
