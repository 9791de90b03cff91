/*
 * Wraps a Material text input layout, its edit text and a side image view, all inflated from one
 * layout, into a single compound field. Construction takes the hint and icon either from XML
 * attributes or from the (hint, icon) constructor, then applies the shared font and gray text
 * color. Later calls switch the field between an error state, with a spanned message and an error
 * drawable, and a valid state, with the error cleared and a green or given tint. Other calls
 * adjust the hint, helper text, colors and editability on the inner views.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public  class MaterialTextField extends LinearLayout {

    /**
     * Bound in ui_init after inflation; every constructor calls ui_init, so the setters below can
     * rely on these views.
     */
    TextInputLayout textInputLayout;
    TextInputEditText textInputEditText;
    /**
     * Current hint text, kept so setRequired can append to it; null when XML attributes are given
     * without mtf_hint.
     */
    String hint;
    ImageView icon;

    public MaterialTextField(Context context) {
        super(context);
        ui_init(0, null,null,0);
    }

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs,null,0);
    }

    @SuppressLint("NewApi")
    public MaterialTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs,null,0);

    }
    /**
     * For creation in code: the hint and icon take effect only when both are given, meaning a
     * non-null hint and a non-zero id.
     */
    public MaterialTextField(Context context,String hint,int icon_id){
        super(context);
        ui_init(0,null,hint,icon_id);
    }

    private void ui_init(int defStyle, AttributeSet attrs,String hint,int icon_id) {
        int resource_id = 0;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.MyTextField, defStyle, 0);
            // A missing icon yields 0.
            this.hint = a.getString(R.styleable.MyTextField_mtf_hint);
            resource_id = a.getResourceId(R.styleable.MyTextField_mtf_icon, 0);
            a.recycle();
        }else {
            // Both values are needed together: new MaterialTextField(ctx, "Name", 0) ends with an
            // empty hint and no icon, since icon_id is 0.
            if (hint!=null && icon_id!=0){
                this.hint = hint;
                resource_id = icon_id;
            }else
                this.hint = "";
        }

        // Inflates into this view itself, so the ids looked up below are its children.
        inflate(getContext(),R.layout.view_material_textfield,this);
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        textInputLayout = findViewById(R.id.input_layout_id);
        textInputEditText = findViewById(R.id.input_edittext_id);
        icon = findViewById(R.id.image_view);

        textInputLayout.setHint(this.hint);
        // no icon resource given: leave the image view empty
        if (resource_id != 0)
            icon.setImageDrawable(getContext().getResources().getDrawable(resource_id));
        textInputEditText.setTypeface(Static.Fonts.getFont1());
        textInputEditText.setTextColor(getResources().getColor(R.color.text_color_gray));
        textInputLayout.setTypeface(Static.Fonts.getFont1());
    }

    public void setError(CharSequence errorText){
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setErrorTextAppearance(R.style.error_appearance);
        SpannableString spannableString = new SpannableString(errorText);
        // The span covers the whole message, so the shared font is used both to measure and to
        // draw the error text.
        spannableString.setSpan(new FontSpan(Static.Fonts.getFont1()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInputLayout.setError(spannableString);

        // The error drawable goes in the left compound slot of the edit text; both setValid
        // overloads clear all four slots to remove it.
        textInputEditText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.mipmap.baseline_error_red_24dp),null,null,null);

    }

    /**
     * icon is a drawable resource id passed to changeIcon; greenTextColor is a color value, not a
     * resource id, and is used for the background tint, box stroke and hint color.
     */
    @SuppressLint("RestrictedApi")
    public void setValid(int icon, int greenTextColor){

        // Removes the message set by setError; the error-enabled flag set there stays on.
        if (textInputLayout.getError()!=null)
            textInputLayout.setError(null);
        textInputEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        changeIcon(icon);
        ColorStateList green = ColorStateList.valueOf(greenTextColor);
        textInputEditText.setSupportBackgroundTintList(green);
        textInputLayout.setBoxStrokeColor(greenTextColor);
        textInputEditText.setHintTextColor(green);

    }

    /**
     * Same steps as setValid(int, int), but the color comes from green_text_color and the side
     * icon is left unchanged.
     */
    @SuppressLint("RestrictedApi")
    public void setValid(){

        if (textInputLayout.getError()!=null)
            textInputLayout.setError(null);
        textInputEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        ColorStateList green = ColorStateList.valueOf(getContext()
                .getResources()
                .getColor(R.color.green_text_color));
        textInputEditText.setSupportBackgroundTintList(green);
        textInputLayout.setBoxStrokeColor(getContext()
                .getResources()
                .getColor(R.color.green_text_color));
        textInputEditText.setHintTextColor(green);

    }

    @SuppressLint("RestrictedApi")
    public void changeIcon(int icon_id){
        icon.setImageResource(icon_id);
    }

    public void setHelperText(CharSequence text){
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new FontSpan(Static.Fonts.getFont1()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInputLayout.setHelperText(spannableString);
    }

    public void setTextColor(int color){
        textInputEditText.setTextColor(color);
    }

    public void setHintColor(int color){
        textInputEditText.setHintTextColor(color);
    }

    public void setHint(String hint){
        this.hint = hint;
        textInputLayout.setHint(hint);
    }

    /**
     * Only false has an effect: the optional label is appended to the current hint. For example,
     * hint "Email" becomes "Email " followed by the optional string, and a null hint gives the
     * optional string alone.
     */
    public void setRequired(boolean required){
        if (!required)
            setHint((hint != null ? hint + " " : "") + getResources().getString(R.string.optional));
    }

    public TextInputEditText getTextInputEditText() {
        return textInputEditText;
    }

    /**
     * Forces left gravity; the LTR text direction is applied only on API 17 and later.
     */
    public void setTextInputEditTextDirectionLeft(){
        textInputEditText.setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textInputEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * Replaces only the field reference; the inflated image view stays in the layout, and later
     * changeIcon calls go to the new view.
     */
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    /**
     * Sets one typeface in both the draw and measure passes, so the text width is computed with
     * the same font it is drawn in.
     */
    public static final class FontSpan extends MetricAffectingSpan {

        public final Typeface mNewFont;

        public FontSpan(Typeface newFont) {
            mNewFont = newFont;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(mNewFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);
        }
    }

    /**
     * Read-only disables the edit text and shows black text; editable re-enables it and restores
     * the gray color set in ui_init.
     */
    public void setReadOnly(boolean readOnly){
        getTextInputEditText().setEnabled(!readOnly);
        getTextInputEditText().setTextColor(readOnly ? getResources().getColor(R.color.black): getResources()
                .getColor(R.color.text_color_gray));
    }

}
