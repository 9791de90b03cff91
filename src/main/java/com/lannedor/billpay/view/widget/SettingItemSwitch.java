/*
 * Shows a settings row with a title, a description, a SwitchCompat and a status label whose text
 * and colour follow the switch. The checked state can come from a user tap, from a direct
 * setChecked call, or from loadPref, which asks Pref for the value under the row's pref name once
 * setPrefName has supplied one. Each of these paths ends in a setChecked overload, which moves the
 * switch and repaints the label. The four-argument setPrefName and three-argument loadPref carry
 * caller-supplied label texts in place of the built-in ones.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;

@SuppressLint("NewApi")
public class SettingItemSwitch extends LinearLayout {
    public TextView txt_title, txt_des;
    TextView checked_text;



    public SwitchCompat switchCompat;
    /**
     * Stays null until setPrefName is called, and while it is null both loadPref overloads do
     * nothing.
     */
    String prefName;

    public SettingItemSwitch(Context context) {
        this(context, null);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ui_init(attrs);
    }


    /**
     * Same styleable attributes as SettingItemButton: sis_title is the title and sis_description
     * the description.
     */
    private void ui_init(AttributeSet attrs) {
        String title , des;
        title = des = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemSwitch);
            title = a.getString(R.styleable.SettingItemSwitch_sis_title);
            des = a.getString(R.styleable.SettingItemSwitch_sis_description);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_setting_item, this);

        txt_title = findViewById(R.id.txt_title);
        checked_text = findViewById(R.id.checked_text);
        txt_des = findViewById(R.id.txt_des);
        switchCompat = findViewById(R.id.switchCompat);
        setTitle(title);
        setDes(des);

        // A tap lands here and goes through setChecked(boolean), so a tap always restores the
        // built-in label texts, even after custom ones were passed. Calling
        // switchCompat.setChecked again with the value it already holds does not fire this
        // listener a second time, so there is no loop.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setChecked(isChecked);
            }
        });
    }


    public CharSequence getTitle() {
        return txt_title.getText();
    }
    public void setTitle(CharSequence txt) {
        txt_title.setText(txt);
    }

    public CharSequence getTextOff() {
        return txt_des.getText();
    }
    public void setDes(CharSequence txtOff) {
        txt_des.setText(txtOff);
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public void setSwitchCompat(SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    public String getPrefName() {
        return prefName;
    }

    public void setPrefName(Context context, String pref) {
        this.prefName = pref;
        loadPref(context);
    }

    public void setPrefName(Context context,String pref , String checkedText, String uncheckedText) {
        this.prefName = pref;
        loadPref(context , checkedText , uncheckedText);
    }


    /**
     * Pref.get is called with the stored name and true, and its result becomes the checked state.
     */
    public void loadPref(Context context) {
        if (getPrefName() != null)
            setChecked(Pref.get(context, getPrefName(), true));
    }

    public void loadPref(Context context , String checkedText,String uncheckedText) {
        if (getPrefName() != null)
            setChecked(Pref.get(context, getPrefName(), true), checkedText, uncheckedText);
    }

    /**
     * Green text colour marks the checked state and the plain text colour marks the unchecked one.
     * The label texts are the fixed ones written in this method.
     */
    public void setChecked(boolean isChecked) {
        switchCompat.setChecked(isChecked);
        Pref.get(getContext(), getPrefName(), isChecked);
        if (isChecked) {
            checked_text.setText("فعال");
            checked_text.setTextColor(getResources().getColor(R.color.green_text_color));
        } else {
            checked_text.setText("غیرفعال");
            checked_text.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Works like setChecked(boolean), except that the label shows the given texts, for example
     * "On" when checked and "Off" when not.
     */
    public void setChecked(boolean isChecked , String checkedText , String uncheckedText) {
        switchCompat.setChecked(isChecked);
        Pref.get(getContext(), getPrefName(), isChecked);
        if (isChecked) {
            checked_text.setText(checkedText);
            checked_text.setTextColor(getResources().getColor(R.color.green_text_color));
        } else {
            checked_text.setText(uncheckedText);
            checked_text.setTextColor(getResources().getColor(R.color.text_color));
        }
    }


}
