/*
 * Shows a block of help text, passed in as the constructor's object, with the base dialog's button
 * row hidden.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class WidgetHelpDialog extends MaterialBaseDialog {

    TextView text_view;
    String helpText;

    public WidgetHelpDialog(@NonNull Context context, Object object) {
        super(context, object);
        // object must be a String, as any other type fails this cast; text_view is assigned in
        // ui_init, so that must have run before the next line.
        helpText = (String) object;
        text_view.setText(helpText);
    }

    @Override public void setObject() {

    }

    @Override protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.help_layout);
        text_view = findViewById(R.id.text_view);
        getButtonsLayout().setVisibility(View.GONE);
    }

    @Override public void setTitle(String title) {
        super.setTitle(title);
    }
}
