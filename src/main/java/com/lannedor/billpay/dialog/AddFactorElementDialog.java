/*
 * Collects a title and a numeric amount for a new factor line and reports them through
 * OnAcceptListener. ui_init inflates the layout, marks both fields required, limits the amount to
 * digits with a NumberTextWatcherForThousand attached, and wires OK. The callback gets only the
 * dialog, so the listener reads the results from the public titleStr and amountStr fields, which
 * are set just before it is called.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

public class AddFactorElementDialog extends MaterialBaseDialog {

    protected MaterialTextField title;
    protected MaterialTextField amountTextField;
    public String titleStr;
    public String amountStr;
    Context context;
    OnAcceptListener acceptListener;
    Building thisBuilding;

    /**
     * Called only when both fields were non-empty; read titleStr and amountStr from the dialog
     * inside the callback.
     */
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    public AddFactorElementDialog(Context context,
                                  Building building,
                                  boolean cancelable,
                                  OnCancelListener cancelListener,
                                  OnAcceptListener onAcceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        acceptListener = onAcceptListener;
        thisBuilding =building;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        this.setContentView(R.layout.dialog_add_element);
        this.setTitle(getContext().getResources().getString(R.string.add_new_factor_item));
        title = findViewById(R.id.title);
        amountTextField = findViewById(R.id.amount);
        title.setRequired(true);
        title.getTextInputEditText().requestFocus();
        amountTextField.getTextInputEditText().setBackgroundResource(R.drawable.spinner_background_white);
        amountTextField.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        amountTextField.getTextInputEditText().addTextChangedListener(new NumberTextWatcherForThousand(amountTextField.getTextInputEditText()));
        amountTextField.setRequired(true);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((title.getTextInputEditText().getText().length() > 0) && (amountTextField.getTextInputEditText().getText().length() > 0)) {
                    titleStr = title.getTextInputEditText().getText().toString();
                    // amountStr holds the field text after
                    // NumberTextWatcherForThousand.trimCommaOfString, the same helper the other
                    // factor dialog uses to read amounts.
                    amountStr = NumberTextWatcherForThousand.trimCommaOfString(amountTextField.getTextInputEditText().getText().toString());
                    if (acceptListener != null)
                        acceptListener.onAccept(AddFactorElementDialog.this);
                }
                // dismiss runs on every OK click. If either field is empty, the dialog closes
                // without calling the listener, and titleStr and amountStr keep their earlier
                // values (null on first use).
                dismiss();
            }
        });

        android.view.WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y moves the window 100 pixels down from the top of the screen, and
        // FLAG_DIM_BEHIND darkens what lies behind it.
        wmlp.y = 100;
        this.getWindow().setAttributes(wmlp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    public void setObject() {

    }

}
