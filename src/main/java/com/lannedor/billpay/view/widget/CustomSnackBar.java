/*
 * Inflates a bar with edit, delete and show-home containers and a delete label, and exposes them
 * through getters so callers can attach click handlers. updateState runs once at the end of setup.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class CustomSnackBar extends LinearLayout {
    protected LinearLayout edit;
    protected LinearLayout delete;
    protected LinearLayout showHome;
    protected TextView deleteTextView;


    public CustomSnackBar(Context context) {
        super(context);

        // No XML attributes are read, so the null passed here has no effect.
        ui_init(null);
    }

    public CustomSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public CustomSnackBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {


        inflate(getContext(), R.layout.snackbar_layout, this);

        edit = (LinearLayout) findViewById(R.id.edit);
        delete = (LinearLayout) findViewById(R.id.delete);
        showHome = ((LinearLayout) findViewById(R.id.show_home));
        deleteTextView = (TextView) findViewById(R.id.delete_text);

        updateState();
    }

    /**
     * Called from the constructor through ui_init, so an override runs before a subclass's own
     * fields are initialized; here it does nothing.
     */
    public void updateState() {
    }

    public LinearLayout getEdit() {
        return edit;
    }

    public LinearLayout getDelete() {
        return delete;
    }

    public LinearLayout getShowHome() {
        return showHome;
    }

    public TextView getDeleteTextView() {
        return deleteTextView;
    }

    /**
     * Replaces only the stored reference; the TextView inside the inflated layout stays in place
     * and keeps showing.
     */
    public void setDeleteTextView(TextView deleteTextView) {
        this.deleteTextView = deleteTextView;
    }
}
