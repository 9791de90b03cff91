/*
 * Acts as a two-label on/off switch. Tapping anywhere on the view flips isChecked, shows one label
 * and hides the other, and then notifies an optional SettingChangeListener. When a pref name is
 * set, each state change is written through Pref.set and loadPref reads the stored value back, so
 * the switch mirrors a saved setting. XML can supply both label texts, the initial state and the
 * pref name.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;

@SuppressLint("NewApi")
public class SwitchView extends LinearLayout {
    protected String pref_name = null;
    protected TextView txt_On, txt_Off;
    protected SettingChangeListener settingChangeListener = null;
    protected boolean isChecked = false;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }


    @SuppressLint("NewApi")
    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ui_init(attrs);
    }


    private void ui_init(AttributeSet attrs) {
        String textOn, textOff, prefName;
        boolean checked;
        // These defaults apply when the view is inflated without attributes: both texts start null
        // and are replaced below, and checked starts true.
        textOn = textOff = prefName = null;
        checked = true;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchView);
            textOn = a.getString(R.styleable.SwitchView_sv_text_on);
            textOff = a.getString(R.styleable.SwitchView_sv_text_off);
            checked = a.getBoolean(R.styleable.SwitchView_sv_checked, true);
            prefName = a.getString(R.styleable.SwitchView_sv_pref_name);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_switch, this);

        txt_Off = findViewById(R.id.txt_Off);
        txt_On = findViewById(R.id.txt_On);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so onChange receives the new value,
                // and the boolean it returns is ignored.
                toggleChecked();
                if (settingChangeListener != null)
                    settingChangeListener.onChange(SwitchView.this, isChecked());
            }
        });

        // Missing label attributes fall back to the built-in texts.
        if (textOn == null) textOn = "فعال";
        if (textOff == null) textOff = "غیرفعال";
        setTextOn(textOn);
        setTextOff(textOff);

        // The order of these calls matters. pref_name is still null at this point, so setChecked
        // only updates the labels. setPrefName then loads the stored value, which replaces the XML
        // state whenever a pref name was given.
        setChecked(checked);
        setPrefName(prefName);
    }

    public void toggleChecked() {
        setChecked(!isChecked());
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Writes the new state to Pref only when a pref name exists, and ignores any Throwable from
     * the write so the labels still update. INVISIBLE rather than GONE keeps the hidden label's
     * space in the layout.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (getPrefName() != null) {
            try {
                Pref.set(getContext(), getPrefName(), isChecked);
            } catch (Throwable t) {
            }
        }

        if (isChecked) {
            txt_On.setVisibility(VISIBLE);
            txt_Off.setVisibility(INVISIBLE);
        } else {
            txt_On.setVisibility(INVISIBLE);
            txt_Off.setVisibility(VISIBLE);
        }
    }

    public CharSequence getTextOn() {
        return txt_On.getText();
    }

    public void setTextOn(CharSequence sequence) {
        txt_On.setText(sequence);
    }

    public CharSequence getTextOff() {
        return txt_Off.getText();
    }

    public void setTextOff(CharSequence sequence) {
        txt_Off.setText(sequence);
    }

    public void setTypeface(Typeface typeface) {
        txt_On.setTypeface(typeface);
        txt_Off.setTypeface(typeface);
        txt_On.setPaintFlags(txt_On.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        txt_Off.setPaintFlags(txt_Off.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public SettingChangeListener getOnSettingChangeListener() {
        return settingChangeListener;
    }

    public void setOnSettingChangeListener(SettingChangeListener listener) {
        this.settingChangeListener = listener;
    }

    public String getPrefName() {
        return pref_name;
    }

    /**
     * Setting a name immediately loads its stored value, while setting null leaves the current
     * state as it is.
     */
    public void setPrefName(String pref) {
        pref_name = pref;
        loadPref();
    }

    /**
     * Passes true to Pref.get, and setChecked then writes the result back under the same name.
     */
    public void loadPref() {
        if (getPrefName() != null)
            setChecked(Pref.get(getContext(), getPrefName(), true));
    }

    public interface SettingChangeListener {
        public boolean onChange(SwitchView view, boolean isChecked);
    }

    protected enum Type {ToggleButton, Switch}
}
