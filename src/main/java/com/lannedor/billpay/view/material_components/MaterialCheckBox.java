/*
 * A compound view that pairs a CheckBox with a Material text input, inflated from
 * view_material_checkbox. ui_init reads the text and hint attributes and forces left-to-right
 * layout on API 17 and up. It also applies the Static.Fonts font and gray text color, and shows
 * the hint as green helper text. Callers reach the check box through getCheckBox and set its label
 * with setText.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MaterialCheckBox extends LinearLayout {

    TextInputLayout textInputLayout;
    TextInputEditText textInputEditText;
    CheckBox checkBox;

    public MaterialCheckBox(Context context) {
        super(context);
        ui_init(0, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }

    /**
     * android:text is the field text and android:hint is the helper text. Either can be null when
     * the attribute is absent.
     */
    @SuppressLint("RestrictedApi")
    private void ui_init(int defStyleAttr, AttributeSet attrs) {
        String text_hint = "";
        String text = "";
        // Without attributes both strings stay empty, so the field starts blank and no helper text
        // is set.
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialCheckBox, defStyleAttr, 0);
            text_hint = attributeArray.getString(R.styleable.MaterialCheckBox_android_hint);
            text = attributeArray.getString(R.styleable.MaterialCheckBox_android_text);
            attributeArray.recycle();
        }
        inflate(getContext(), R.layout.view_material_checkbox, this);
        // setLayoutDirection exists only from API 17, hence the version check; older devices keep
        // their default direction.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        checkBox = findViewById(R.id.check_box);
        checkBox.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));

        textInputLayout = findViewById(R.id.input_layout_id);

        textInputEditText = findViewById(R.id.input_edittext_id);

        textInputEditText.setTypeface(Static.Fonts.getFont1());
        textInputEditText.setTextColor(getResources().getColor(R.color.text_color_gray));
        textInputLayout.setTypeface(Static.Fonts.getFont1());
        textInputEditText.setText(text);

        ColorStateList colorStateList = ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_text_color));
        textInputLayout.setHelperTextColor(colorStateList);

        // The helper text is wrapped in a MaterialTextField.FontSpan that covers the whole string,
        // so it is drawn and measured in the app font.
        if (text_hint != null && !text_hint.equals("")) {
            SpannableString s1 = new SpannableString(text_hint);
            s1.setSpan(new MaterialTextField.FontSpan(Static.Fonts.getFont1()), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textInputLayout.setHelperText(s1);
        }
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Sets the check box label; the text field keeps the android:text value applied in ui_init.
     */
    public void setText(String s) {
        checkBox.setText(s);

    }

    public void setRequired(boolean required) {
    }
}
