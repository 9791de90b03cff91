/*
 * Informational dialog with a title and a message. It reuses the delete dialog layout, relabels OK
 * as close so it just dismisses, and hides the cancel button.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;

public class MaterialMessageDialog extends MaterialBaseDialog {


    /**
     * The text_view in delete_dialog_layout must be a PersianJustifiableTextView for the lookup to
     * assign here.
     */
    PersianJustifiableTextView textView;

    public MaterialMessageDialog(Context context, String title, String message, boolean cancelable) {
        super(context, cancelable, null);
        // textView must already be found when super returns, since it is set right away.
        textView.setText(message);
        setTitle(title);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.delete_dialog_layout);
        textView = findViewById(R.id.text_view);
        okBtn.setText(getContext().getResources().getString(R.string.close));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialMessageDialog.this.dismiss();
            }
        });
        // Hidden so the dialog has a single close action.
        cancelBtn.setVisibility(View.GONE);
    }


    @Override
    public void setObject() {

    }
}
