/*
 * Confirmation dialog with a title and a message. The OK button closes the dialog and then calls
 * the accept listener; the cancel button is relabeled to the close string. Both constructors pass
 * null as the base cancel listener.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class MaterialDeleteDialog extends MaterialBaseDialog {


    TextView textView;
    OnAcceptListener acceptListener;
    OnCancelListener cancelListener;

    /**
     * The acceptListener must be non-null, because the OK handler calls it without a check.
     */
    public MaterialDeleteDialog(Context context, String title, String message, boolean cancelable, OnAcceptListener acceptListener) {
        super(context, cancelable, null);
        textView.setText(message);
        setTitle(title);
        this.acceptListener = acceptListener;

    }

    /**
     * The OnCancelListener parameter here is the nested interface declared below, not
     * DialogInterface.OnCancelListener. It is only stored in a field.
     */
    public MaterialDeleteDialog(Context context, String title, String message, boolean cancelable, OnAcceptListener acceptListener, OnCancelListener cancelListener) {
        super(context, cancelable, null);
        textView.setText(message);
        setTitle(title);
        this.acceptListener = acceptListener;
        this.cancelListener = cancelListener;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.delete_dialog_layout);
        textView = findViewById(R.id.text_view);

        this.cancelBtn.setText(getContext().getResources().getString(R.string.close));
        this.okBtn.setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs after the dialog has started
            // closing.
            MaterialDeleteDialog.this.dismiss();
            acceptListener.onAccept(MaterialDeleteDialog.this);
        });
    }

    /**
     * Replaces the OK label, for example with a more specific action word.
     */
    public void setConfirmText(String text){
        this.okBtn.setText(text);
    }

    public interface OnCancelListener {
        public void onCAncel(DialogInterface dialog);

    }

    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialog);
    }

    @Override
    public void setObject() {

    }
}
