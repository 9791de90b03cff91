/*
 * Shows a title and content pair. ui_init reads dv_title and dv_content from XML, inflates
 * view_details and writes both texts. The getters return the two TextViews, and the setTypeface
 * overloads apply one typeface to both.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class DetailsView extends LinearLayout {
    protected TextView txt_title;
    protected TextView txt_content;

    public DetailsView(Context context) {
        super(context);

        ui_init(null);
    }

    public DetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public DetailsView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {
        // Without attributes both stay null, and setText(null) shows empty text.
        String title = null;
        String content = null;
        Boolean hasMargin = true;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DetailsView);
            title = a.getString(R.styleable.DetailsView_dv_title);
            content = a.getString(R.styleable.DetailsView_dv_content);
            hasMargin = a.getBoolean(R.styleable.DetailsView_dv_has_margin, true);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_details, this);

        //-- header
        txt_title = (TextView) findViewById(R.id.txt_title);
        // Both lookups need the inflate call above to have attached view_details first.
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_title.setText(title);
        txt_content.setText(content);
    }

    public TextView getTitleView() {
        return txt_title;
    }

    public TextView getContentView() {
        return txt_content;
    }

    /**
     * These are new methods on this view, not overrides, and they change both TextViews together
     * so the pair keeps matching fonts.
     */
    public void setTypeface(Typeface typeface) {
        txt_title.setTypeface(typeface);
        txt_content.setTypeface(typeface);
    }

    /**
     * With a style such as Typeface.BOLD, TextView applies fake bold or skew when the given
     * typeface lacks that style.
     */
    public void setTypeface(Typeface typeface, int style) {
        txt_title.setTypeface(typeface, style);
        txt_content.setTypeface(typeface, style);
    }
}
