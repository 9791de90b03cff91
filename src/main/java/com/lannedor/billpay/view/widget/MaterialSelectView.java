/*
 * Form field view that inflates a layout with a title, a TextInputEditText, error and result
 * lines, an icon, a required-marker star and a popup container. On API 17 and later it forces
 * left-to-right layout. ui_init, reached from every constructor, binds the children and sets the
 * title. After that, setError, setValid and setResult switch the shown state by showing or hiding
 * the message lines and swapping the icon and input colour. setFade and setUnFade dim or restore
 * four children together.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.google.android.material.textfield.TextInputEditText;

public class MaterialSelectView extends LinearLayout {


    /**
     * Filled by ui_init; the setters below only overwrite these references without touching the
     * inflated hierarchy, so later state changes act on whatever view was stored last.
     */
    TextView titleTexView;
    TextInputEditText editText;
    TextView errorText;
    ImageView iconImage;
    ImageView selectUnitImage;
    RelativeLayout relativeLayout;
    LinearLayout popup;
    TextView star;
    TextView resultText;
    View backgroundColorLayout;

    public MaterialSelectView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public MaterialSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public MaterialSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor passes its defStyle on to attribute resolution; the other two pass
        // 0.
        ui_init(defStyle, attrs);
    }

    /**
     * Only the string mcv_title of R.styleable.MyCombinedView is applied, as the title; with no
     * attributes the title is set to null.
     */
    private void ui_init(int defStyle, AttributeSet attrs) {

        String title = null;
        if (attrs != null) {
            // Load attributes
            final TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.MyCombinedView, defStyle, 0);
            title = typedArray.getString(R.styleable.MyCombinedView_mcv_title);
            String color = typedArray.getString(R.styleable.MyCombinedView_mcv_color);
            Integer iconRes = typedArray.getResourceId(R.styleable.MyCombinedView_mcv_icon, 0);
            typedArray.recycle();
        }

        // Inflate the layout
        inflate(getContext(), R.layout.view_select_material, this);
        // Left-to-right is forced so the field keeps its arrangement under a right-to-left locale;
        // setLayoutDirection is only available from API 17.
        if (Build.VERSION.SDK_INT >= 17){
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.backgroundColorLayout = (RelativeLayout) findViewById(R.id.layout_with_different_background);
        this.titleTexView = (TextView) findViewById(R.id.textView);
        this.editText = (TextInputEditText) findViewById(R.id.edittext);
        this.errorText = (TextView) findViewById(R.id.error_textview);
        this.resultText = (TextView) findViewById(R.id.result_textview);
        this.iconImage = (ImageView) findViewById(R.id.imageView);
        this.selectUnitImage = (ImageView) findViewById(R.id.image_select_unit);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.relative);
        this.popup = (LinearLayout) findViewById(R.id.popup);
        this.star =  (TextView) findViewById(R.id.star);

        titleTexView.setText(title);
    }

    /**
     * INVISIBLE rather than GONE keeps the star's space, so the title does not shift when the flag
     * changes.
     */
    public void setRequired(boolean flag) {
        if (flag) {
            star.setVisibility(View.VISIBLE);
        } else {
            star.setVisibility(View.INVISIBLE);
        }
    }



    public TextInputEditText getEditText() {
        return editText;
    }

    public void setEditText(TextInputEditText editText) {
        this.editText = editText;
    }

    public void setGreenBackground(int resourceImage) {
        this.editText.setTextColor(this.getResources().getColor(R.color.green_text_color));
    }

    /**
     * Shows the message, swaps the icon and greys the input text; setValid hides the message again
     * and applies a caller-chosen colour.
     */
    public void setError(String errorTextString, int iconResource) {
        errorText.setVisibility(VISIBLE);
        errorText.setText(errorTextString);
        iconImage.setImageResource(iconResource);
        editText.setTextColor(getResources().getColor(R.color.text_color_gray));
    }

    /**
     * color is a resolved colour int, not a resource id, since it goes straight to setTextColor.
     */
    public void setValid(int iconResource, int color) {
        errorText.setVisibility(View.INVISIBLE);
        editText.setTextColor(color);
        iconImage.setImageResource(iconResource);
    }

    /**
     * Makes the result line visible; nothing in this class hides it again.
     */
    public void setResult(String result) {
        resultText.setVisibility(VISIBLE);
        resultText.setText(result);
    }

    public TextView getErrorText() {
        return errorText;
    }

    public void setErrorText(TextView errorText) {
        this.errorText = errorText;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public LinearLayout getPopup() {
        return popup;
    }

    public void setPopup(LinearLayout popup) {
        this.popup = popup;
    }

    public void setTitle(String title) {
        titleTexView.setText(title);
    }

    public TextView getTitleTexView() {
        return titleTexView;
    }

    public TextView getStar() {
        return star;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public ImageView getSelectUnitImage() {
        return selectUnitImage;
    }

    public TextView getResultText() {
        return resultText;
    }

    /**
     * Restores full alpha on the same four views that setFade dims.
     */
    public void setUnFade(){
        titleTexView.setAlpha(1.0f);
        star.setAlpha(1.0f);
        editText.setAlpha(1.0f);
        iconImage.setAlpha(1.0f);
    }

    /**
     * Half alpha on the title, star, input and icon only; the error text, result text and
     * select-unit image keep their alpha.
     */
    public void setFade(){
        titleTexView.setAlpha(0.5f);
        star.setAlpha(0.5f);
        editText.setAlpha(0.5f);
        iconImage.setAlpha(0.5f);
    }

    public View getBackgroundColorLayout() {
        return backgroundColorLayout;
    }
}
