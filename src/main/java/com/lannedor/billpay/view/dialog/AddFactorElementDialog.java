/*
 * Collects a title and an amount for one factor element. ui_init builds the two required fields,
 * limits the amount to digits with thousand-separator formatting, and wires OK. When both fields
 * have text on OK, their values are copied into the public titleStr and amountStr, and the
 * listener is called so it can read them from the dialog. The window is placed near the top of the
 * screen and dims what is behind it.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

public class AddFactorElementDialog extends MaterialBaseDialog {

    protected MaterialTextField title;
    protected MaterialTextField amountTextField;
    public String titleStr;
    public String amountStr;
    Context context;
    OnAcceptListener acceptListener;
    Building thisBuilding;


    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    public AddFactorElementDialog(Context context, Building thisBuilding, boolean cancelable, DialogInterface.OnCancelListener cancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.acceptListener = acceptListener;
        this.thisBuilding = thisBuilding;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_add_element);
        setTitle(getContext().getResources().getString(R.string.add_new_factor_item));
        title = (MaterialTextField) findViewById(R.id.title);
        amountTextField = (MaterialTextField) findViewById(R.id.amount);
        title.setRequired(true);
        // Focus starts on the title field so it can be typed first.
        title.getTextInputEditText().requestFocus();
        amountTextField.getTextInputEditText().setBackgroundResource(R.drawable.spinner_background_white);
        amountTextField.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // The watcher inserts thousands separators as the user types, so the text may contain
        // commas; they are stripped again before amountStr is set.
        amountTextField.getTextInputEditText().addTextChangedListener(new NumberTextWatcherForThousand(amountTextField.getTextInputEditText()));
        amountTextField.setRequired(true);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are copied and the listener is called only when both fields are
                // non-empty. dismiss runs on every click, so with an empty field the dialog closes
                // without notifying the listener, and titleStr and amountStr keep their earlier
                // values (null the first time).
                if (title.getTextInputEditText().getText().length() > 0 && amountTextField.getTextInputEditText().getText().length() > 0) {
                    titleStr = title.getTextInputEditText().getText().toString();
                    amountStr = NumberTextWatcherForThousand.trimCommaOfString(amountTextField.getTextInputEditText().getText().toString());
                    // The listener receives only the dialog, so it must read titleStr and
                    // amountStr from it; both were set just above.
                    if (acceptListener != null)
                        acceptListener.onAccept(AddFactorElementDialog.this);
                }
                dismiss();
            }
        });
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.y = 100;
        // With TOP gravity, the y of 100 places the dialog 100 pixels below the top of the screen.
        getWindow().setAttributes(wmlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


    }

    @Override
    public void setObject() {

    }

}
