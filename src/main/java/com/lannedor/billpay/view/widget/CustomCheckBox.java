/*
 * Builds a selectable row from an inflated layout holding a unit label, an occupant label, a
 * number, an image and a CheckBox. XML attributes set the label's text, size and color and the
 * starting image. A listener on the inner CheckBox swaps the image and recolors the number each
 * time the checked state changes. Callers reach the child views through the getters, and
 * setSelectedBefore locks a row as already chosen.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class CustomCheckBox extends LinearLayout {
    private TextView number;
    protected TextView unitName;
    protected TextView occupantName;
    /**
     * Fallback size used when ccb_text_size is absent; TextView.setTextSize reads a plain float as
     * scaled pixels, so 11 means 11sp.
     */
    private float default_text_size = 11;
    /**
     * These initializers run after the LinearLayout super constructor returns and before ui_init,
     * so getResources() is available and the defaults are ready when ui_init copies them.
     */
    private int default_text_color = getResources().getColor(R.color.text_color);
    private int default_image = R.mipmap.checkbox_unit_disable;
    private int default_enable_color = getResources().getColor(R.color.text_blue_light);
    private int default_disable_color = getResources().getColor(R.color.checkbox_mark_color);
    private ImageView imageView;
    private CheckBox checkBox;
    FrameLayout imageviewFrame;
    RelativeLayout main;
    boolean checked=false;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {
        String title = "";
        // Locals shadow the fields so attribute values change only this setup, and the instance
        // defaults stay unchanged.
        float default_text_size = this.default_text_size;
        int textColor = default_text_color;
        int default_image = this.default_image;
        int checked_mark_color = default_enable_color;
        int unchecked_mark_color = default_disable_color;

        if (attrs != null) {
            // The TypedArray must be recycled once all values are read, which happens below before
            // any inflation.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);
            // getString yields null when ccb_title is not set, and setText(null) then shows empty
            // text.
            title = a.getString(R.styleable.CustomCheckBox_ccb_title);
            default_text_size = a.getDimension(R.styleable.CustomCheckBox_ccb_text_size, default_text_size);
            textColor = a.getColor(R.styleable.CustomCheckBox_ccb_text_color, textColor);
            // The image is read as an integer holding a drawable resource id, falling back to
            // checkbox_unit_disable.
            default_image = a.getInt(R.styleable.CustomCheckBox_ccb_image, default_image);
            checked_mark_color = a.getColor(R.styleable.CustomCheckBox_ccb_checked_mark_color, checked_mark_color);
            unchecked_mark_color = a.getColor(R.styleable.CustomCheckBox_ccb_unchecked_mark_color, unchecked_mark_color);
            a.recycle();
        }

        // Attaches the layout to this view, so every findViewById below must run after this call.
        inflate(getContext(), R.layout.view_custom_checkbox, this);

        //-- Label
        unitName = (TextView) findViewById(R.id.unit_name);
        unitName.setTextSize(default_text_size);
        unitName.setTextColor(textColor);
        unitName.setTypeface(Static.Fonts.getfontMedium());

        // OR-ing into the current flags adds subpixel, anti-alias and kerning rendering without
        // clearing flags the layout already set.
        unitName.setPaintFlags(unitName.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        unitName.setPaintFlags(unitName.getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        unitName.setPaintFlags(unitName.getPaintFlags() | Paint.DEV_KERN_TEXT_FLAG);

        unitName.setText(title);

        //occupant name
        occupantName = (TextView) findViewById(R.id.occupant_name);
        // The occupant label gets the same size and typeface as the unit label but keeps its
        // layout color.
        occupantName.setTextSize(default_text_size);
        occupantName.setTypeface(Static.Fonts.getfontMedium());

        occupantName.setPaintFlags(occupantName.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        occupantName.setPaintFlags(occupantName.getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        occupantName.setPaintFlags(occupantName.getPaintFlags() | Paint.DEV_KERN_TEXT_FLAG);


        // imageview frame
        imageviewFrame = (FrameLayout) findViewById(R.id.imageview_frame);

        //-- Image
        imageView = (ImageView) findViewById(R.id.imageView);

        number = (TextView) findViewById(R.id.number);

        imageView.setImageResource(default_image);

        main = (RelativeLayout) findViewById(R.id.main);

        checkBox = (CheckBox) findViewById(R.id.checkbox);

        // Checking shows checkbox_unit_enable and turns the number black, and unchecking shows
        // checkbox_unit_disable with gray; this fires for user taps and for setChecked calls that
        // change the state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                imageView.setImageResource((isChecked) ? R.mipmap.checkbox_unit_enable : R.mipmap.checkbox_unit_disable);
                number.setTextColor((isChecked)? getResources().getColor(R.color.black): getResources().getColor(R.color.text_color_gray));
            }
        });

    }

    /**
     * Checks and then disables the box, so the user cannot clear it, and sets the enabled image
     * directly as well as through the listener.
     */
    public void setSelectedBefore(){
        checkBox.setChecked(true);
        checkBox.setEnabled(false);
        checkBox.setBackgroundColor(getResources().getColor(R.color.checkbox_mark_color));
        imageView.setImageResource(R.mipmap.checkbox_unit_enable);
    }

    /**
     * Returns the unit label; the occupant label has its own getter.
     */
    public TextView getTextView() {
        return unitName;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getNumber() {
        return number;
    }

    public RelativeLayout getMain() {
        return main;
    }

    public FrameLayout getImageviewFrame() {
        return imageviewFrame;
    }

    public TextView getOccupantName() {
        return occupantName;
    }
}
