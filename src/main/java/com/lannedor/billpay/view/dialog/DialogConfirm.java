/*
 * Prompts for a single text entry under a title and can show a reference number above the field.
 * After closing, it reports acceptance through OnAcceptListener. The constructor configures input
 * rules on the views found in ui_init: a four-character limit, digits-only input and thousand
 * separators, each chosen by its own flag. The entered value is read through getPasswordEdittext,
 * which still returns the same field after the dialog is dismissed.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

public class DialogConfirm extends MaterialBaseDialog {
    protected EditText edittext;
    protected TextView textView;
    String title, randomNumber, defaultText;
    Context context;
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    OnAcceptListener acceptListener;

    public DialogConfirm(String title, String randomNumber, boolean digits_only, boolean two_digit, Context context, boolean enableRtl, DialogInterface.OnCancelListener onCancelListener, OnAcceptListener acceptListener, boolean middleThousandComa, String hint) {
        super(context, enableRtl, onCancelListener);

        this.context = context;
        this.acceptListener = acceptListener;
        this.randomNumber = randomNumber;
        this.title = title;

        textView.setText(randomNumber);
        // two_digit caps the field at 4 characters, not 2.
        if (two_digit)
            edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        if (digits_only) {
            edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            // Thousand separators are added only when digits_only is also set; middleThousandComa
            // alone has no effect.
            if (middleThousandComa)
                edittext.addTextChangedListener(new NumberTextWatcherForThousand(edittext));
        }
        setTitle(title);
        edittext.setHint(hint);
        // A null or empty randomNumber hides the number view entirely.
        textView.setVisibility(randomNumber == null || randomNumber.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.custom_confirm_dialog);
        textView = findViewById(R.id.random_number);
        textView.setTypeface(Static.Fonts.getfontMedium());
        edittext = findViewById(R.id.edittext);
        edittext.requestFocus();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the dialog first and then notifies the accept listener.
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(DialogConfirm.this);
            }
        });
    }

    @Override
    public void setObject() {

    }

    public EditText getPasswordEdittext() {
        return edittext;
    }
}
