/*
 * Edits a single invoice item's title and price in a material dialog. Both fields must be
 * non-empty before the listener receives them. The OK handler passes the raw field texts to the
 * listener and then dismisses the dialog.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

public class EditFactorItemDialog extends MaterialBaseDialog {

    EditText title;
    EditText price;
    LinearLayout background;
    Context context;
    OnAcceptListener acceptListener;
    String priceStr, titleStr;

    public EditFactorItemDialog(Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.acceptListener = acceptListener;
        // Uses super.setTitle because this class overrides setTitle to fill the title field
        // instead of the dialog heading.
        super.setTitle(context.getString(R.string.edit_good));
        // okBtn must already exist when super returns, since it is relabeled here.
        okBtn.setText(context.getString(R.string.edit));

    }

    @Override
    protected void ui_init() {

        super.ui_init();
        setContentView(R.layout.dialog_edit_factor_item);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        background = findViewById(R.id.background);


        // Price accepts digits only, and NumberTextWatcherForThousand is attached to the same
        // field.
        price.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        price.addTextChangedListener(new NumberTextWatcherForThousand(price));

        okBtn.setOnClickListener(v -> {
            titleStr = title.getText().toString();
            priceStr = price.getText().toString();

            // If validation fails, the dialog stays open and the listener is not called.
            if (!validateForm())
                return;

            if (acceptListener != null)
                acceptListener.onAccept(EditFactorItemDialog.this, titleStr, priceStr);
            EditFactorItemDialog.this.dismiss();

        });
        title.requestFocus();


    }

    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialog, String title, String price);
    }

    private boolean validateForm() {
        // Checks title before price, so only the first empty field is reported.
        if (titleStr.isEmpty()) {
            new MessageToast(context, context.getString(R.string.enter_title)).show(Toast.LENGTH_SHORT);
            return false;
        }

        if (priceStr.isEmpty()) {
            new MessageToast(context, context.getString(R.string.enter_price)).show(Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void setTitle(String title) {
        // Writes into the item title field, for prefilling an existing item.
        this.title.setText(title);
    }

    public void setAmount(String str) {
        price.setText(str);
    }

    @Override
    public void setObject() {

    }
}
