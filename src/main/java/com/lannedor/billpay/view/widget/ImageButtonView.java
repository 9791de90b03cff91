/*
 * A button-like row with an optional image and an optional text label, inflated from one of two
 * layouts. ui_init reads the ImageButtonView attributes, chooses the flat layout when ibv_flat is
 * true, then applies the image, its visibility, its width and the label. The label hides itself
 * when empty. After construction, setImageResource swaps the image and setTypeface restyles the
 * label.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class ImageButtonView extends LinearLayout {

    protected TextView textView;
    protected ImageView imageView;

    public ImageButtonView(Context context) {
        super(context);
        ui_init(null);
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public ImageButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    private void ui_init(
            AttributeSet attrs) {

        String tag = null;
        Boolean showImage = true;
        // The image width in pixels, where -1 means unset and keeps the layout's own width.
        Integer radius = -1;
        Drawable image = null;
        boolean isFlat = false;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageButtonView);
            isFlat = ta.getBoolean(R.styleable.ImageButtonView_ibv_flat, false);
            image = ta.getDrawable(R.styleable.ImageButtonView_ibv_image);
            tag = ta.getString(R.styleable.ImageButtonView_ibv_tag);
            showImage = ta.getBoolean(R.styleable.ImageButtonView_ibv_show_image, true);
            radius = ta.getDimensionPixelSize(R.styleable.ImageButtonView_ibv_image_width, -1);

            ta.recycle();

        }
        // Inflation waits for the flat flag because that flag decides which layout file supplies
        // the child views.
        inflate(getContext(), isFlat ? R.layout.view_image_button_flat : R.layout.view_image_button, this);

        textView = (TextView) findViewById(R.id.textView);
        imageView = (ImageView) findViewById(R.id.imageView);

        imageView.setImageDrawable(image);
        imageView.setVisibility(showImage ? VISIBLE : GONE);

        // Only the width is changed, and an XML width of 0 is still applied because the check is
        // >= 0.
        if (radius >= 0) {
            imageView.getLayoutParams().width = radius;
        }
        textView.setText(tag);
        // A null or empty label hides the text view.
        textView.setVisibility((!TextUtils.isEmpty(tag) ? VISIBLE : GONE));

    }

    public void setImageResource(int imageResource) {
        imageView.setImageResource(imageResource);
    }

    public ImageView getImage() {
        return imageView;
    }

    public TextView getText() {
        return textView;
    }
    /**
     * Sets the given family in bold and turns on subpixel positioning, anti-aliasing and kerning
     * for the label.
     */
    public void setTypeface(Typeface typeface)
    {
        textView.setTypeface(typeface,Typeface.BOLD);
        textView.setPaintFlags(textView.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG);
    }

}
