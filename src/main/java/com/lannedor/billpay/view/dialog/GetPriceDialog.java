/*
 * Asks for one numeric value under a caller-given title and hint. The text is passed to the
 * listener and the dialog closes. No validation is done, so an empty string can reach the
 * listener.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

public class GetPriceDialog extends MaterialBaseDialog {

    EditText note;
    String noteStr;
    Context context;
    String hint;
    OnAcceptListener acceptListener;

    public GetPriceDialog(Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener, String hint, String title) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.hint = hint;
        this.acceptListener = acceptListener;
        // The field from ui_init must already exist when super returns, since it is used here.
        note.setHint(hint);
        setTitle(title);
    }

    @Override
    protected void ui_init() {

        super.ui_init();
        setContentView(R.layout.dialog_add_price);
        note = findViewById(R.id.note);


        // Digits only, with NumberTextWatcherForThousand attached to the field.
        note.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        note.addTextChangedListener(new NumberTextWatcherForThousand(note));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteStr = note.getText().toString();

                if (acceptListener != null)
                    acceptListener.onAccept(GetPriceDialog.this, noteStr);
                GetPriceDialog.this.dismiss();

            }
        });

    }

    public interface OnAcceptListener {

        void onAccept(DialogInterface dialog, String note);
    }


    @Override
    public void setObject() {

    }
}
