/*
 * Shows a title and content pair inflated from R.layout.view_details_bill; the text comes from
 * bdv_title and bdv_content in XML, and callers such as BillView change it later through
 * getTitleView and getContentView.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class BillDetailsView extends LinearLayout {


    protected TextView txt_title;
    protected TextView txt_content;


    public BillDetailsView(Context context) {
        super(context);
        ui_init(null);
    }

    public BillDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }


    @SuppressLint("NewApi")
    public BillDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(attrs);
    }


    private void ui_init(AttributeSet attrs) {
        // Load attributes

        String _title = null;
        String _content = null;

        // bdv_title is the title and bdv_content the content. Without attributes both stay null, and
        // setText(null) shows empty text.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BillDetailsView);
            _title = a.getString(R.styleable.BillDetailsView_bdv_title);
            _content = a.getString(R.styleable.BillDetailsView_bdv_content);
            a.recycle();
        }

        // The text can only be set after this inflation, since the two TextViews exist only once
        // the layout is attached to this view.
        inflate(getContext(), R.layout.view_details_bill, this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_title.setText(_title);
        txt_content.setText(_content);

        // Only the content gets the medium font; the title keeps whatever typeface the layout
        // sets.
        txt_content.setTypeface(Static.Fonts.getfontMedium());
    }

    /**
     * Both getters return the live TextViews, so text and colour changes made by callers show at
     * once.
     */
    public TextView getTitleView() {
        return txt_title;
    }

    public TextView getContentView() {
        return txt_content;
    }
}
