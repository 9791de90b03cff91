/*
 * A select-style form field: a Material text input with an icon and a separate clickable view,
 * inflated from view_material_selectfield, whose hint and icon come from attributes. Callers
 * attach their own click handling through getClickableView. They drive the field's look with
 * setError, setValid, setHelperText, setRequired and setReadOnly, which style the TextInputLayout
 * and its edit text, using the Static.Fonts font. Two static helpers toggle a BottomSheetBehavior
 * between hidden and half or full expansion.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MaterialSelectField extends LinearLayout {

    TextInputLayout textInputLayout;
    TextInputEditText textInputEditText;
    ImageView icon;
    View clickableView;
    /**
     * Holds the hint as read from the attributes. setHint changes only the layout's hint, so
     * setRequired always builds on this stored value.
     */
    String hint;

    public MaterialSelectField(Context context) {
        super(context);
        ui_init(0, null);
    }

    public MaterialSelectField(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public MaterialSelectField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }

    /**
     * msf_hint is the hint and msf_icon is the icon resource. When the view is built
     * without attributes, the hint is "" and no icon is set.
     */
    private void ui_init(int defStyleAttr, AttributeSet attrs) {
        // 0 means no icon; getResourceId also returns 0 when msf_icon is absent.
        Integer iconResId = 0;
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MySelectField, defStyleAttr, 0);
            hint = attributeArray.getString(R.styleable.MySelectField_msf_hint);
            iconResId = attributeArray.getResourceId(R.styleable.MySelectField_msf_icon, 0);
            attributeArray.recycle();
        } else {
            hint = "";
        }
        inflate(getContext(), R.layout.view_material_selectfield, this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        textInputLayout = findViewById(R.id.input_layout_id);

        textInputEditText = findViewById(R.id.input_edittext_id);

        clickableView = findViewById(R.id.clickable_view);

        icon = findViewById(R.id.image_view);
        textInputLayout.setHint(hint);
        // no icon attribute given: leave the image view empty
        if (iconResId != 0)
            icon.setImageDrawable(getContext().getResources().getDrawable(iconResId));
        textInputEditText.setTypeface(Static.Fonts.getFont1());
        textInputEditText.setTextColor(getResources().getColor(R.color.text_color_gray));
        textInputLayout.setTypeface(Static.Fonts.getFont1());
    }

    /**
     * Errors are enabled and given their appearance before any text is set. The message is then
     * set a second time as a SpannableString carrying the private FontSpan, so the error renders
     * in the app font.
     */
    public void setError(CharSequence error) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setErrorTextAppearance(R.style.error_appearance);
        textInputLayout.setError(error);
        SpannableString s1 = new SpannableString(error);
        s1.setSpan(new FontSpan(Static.Fonts.getFont1()), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInputLayout.setError(s1);

    }

    @SuppressLint("RestrictedApi")
    public void setValid(int icon, int color) {
        // Clears any error, removes compound drawables, shows the given icon, and tints the
        // underline, box stroke and hint with the given color.
        textInputLayout.setError(null);
        textInputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.icon.setImageResource(icon);
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        textInputEditText.setSupportBackgroundTintList(colorStateList);
        textInputLayout.setBoxStrokeColor(color);
        textInputEditText.setHintTextColor(colorStateList);
    }

    /**
     * Does the same as setValid(int, int), but uses green_text_color and leaves the icon
     * unchanged.
     */
    @SuppressLint("RestrictedApi")
    public void setValid() {
        textInputLayout.setError(null);
        textInputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ColorStateList colorStateList = ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_text_color));
        textInputEditText.setSupportBackgroundTintList(colorStateList);
        textInputLayout.setBoxStrokeColor(getContext().getResources().getColor(R.color.green_text_color));
        textInputEditText.setHintTextColor(colorStateList);
    }

    /**
     * The whole helper text is spanned with MaterialTextField.FontSpan so it renders in the app
     * font.
     */
    public void setHelperText(CharSequence helperText) {
        SpannableString s1 = new SpannableString(helperText);
        s1.setSpan(new MaterialTextField.FontSpan(Static.Fonts.getFont1()), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInputLayout.setHelperText(s1);
    }

    public void setTextColor(int color) {
        textInputEditText.setTextColor(color);
    }

    public void setHintColor(int color) {
        textInputEditText.setHintTextColor(color);
    }

    public void setHint(String hint) {
        textInputLayout.setHint(hint);
    }

    public TextInputEditText getTextInputEditText() {
        return this.textInputEditText;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    /**
     * Only an optional field is marked. Passing false sets the hint to the stored hint, a space
     * and the optional string, so "Bank" becomes "Bank " followed by that string; a null hint
     * gives just the string. Because it starts from the stored hint, repeated calls do not stack
     * the suffix. Passing true leaves the hint as it is.
     */
    public void setRequired(boolean required) {
        if (!required)
            setHint((hint != null ? hint + " " : "") + getResources().getString(R.string.optional));
    }

    public View getClickableView() {
        return clickableView;
    }

    /**
     * A hidden or collapsed sheet opens to half height. Any other state, including expanded, half
     * expanded, dragging or settling, hides the sheet.
     */
    public static void toggleBottomSheetHalf(BottomSheetBehavior mBottomSheetBehavior) {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN
                || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Works like toggleBottomSheetHalf, but opens the sheet to full height.
     */
    public static void toggleBottomSheetComplete(BottomSheetBehavior mBottomSheetBehavior) {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN
                || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Read-only disables the clickable view so its clicks stop, and shows the text in black;
     * editable restores gray. The edit text's own enabled state is not changed.
     */
    public void setReadOnly(boolean readOnly) {
        getClickableView().setEnabled(!readOnly);
        TextInputEditText editText = getTextInputEditText();
        editText.setTextColor(readOnly ? getResources().getColor(R.color.black) : getResources().getColor(R.color.text_color_gray));
    }


    /**
     * Sets the typeface for both measuring and drawing, so text width and rendering use the same
     * font. In this class only setError uses it.
     */
    private static final class FontSpan extends MetricAffectingSpan {
        /**
         * Holds a reference to the typeface to be set
         */
        private final Typeface mNewFont;

        /**
         * @param font the font to set
         */
        private FontSpan(Typeface font) {
            mNewFont = font;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // update text draw state.
            ds.setTypeface(mNewFont);
        }


        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);

        }

    }

}
