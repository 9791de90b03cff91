/*
 * Collects a bill code and a payment code for one utility company and returns them as a PayBill. A
 * single watcher on both fields re-checks both values on every keystroke and shows errors or green
 * valid markers, without blocking input. The OK button runs a fixed chain of checks and shows the
 * first failure on its field. Only when every check passes does it build the PayBill, hand it to
 * the listener and dismiss.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;

public class AssignBillDialog extends MaterialBaseDialog {

    OnAcceptListener acceptListener;

    protected MaterialTextField bill_code, pay_code;
    public PayBill payBill;
    protected String billCodeStr, payCodeStr;
    Bill.BillCompany company;
    Context context;

    /**
     * company and context are set after super returns, but ui_init reads them only inside
     * listeners, which run once the user types or taps.
     */
    public AssignBillDialog(Context context, Bill.BillCompany company, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener listener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.company = company;
        this.acceptListener = listener;
    }

    @Override
    public void setObject() {

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setTitle(getContext().getResources().getString(R.string.assign_bill));
        setContentView(R.layout.dialog_assign_paybill);
        bill_code = (MaterialTextField) findViewById(R.id.bill_code_m);
        pay_code = (MaterialTextField) findViewById(R.id.pay_code_m);

        bill_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        bill_code.setRequired(true);
        pay_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        pay_code.setRequired(true);
        // Both codes are limited to 13 characters, and a 13-digit value fits within the range of
        // long.
        bill_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        pay_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty or unparsable text becomes -1. The same watcher is attached to both
                // fields, so editing either one re-checks both values together.
                long numCode, numPay;
                try {
                    numCode = Long.valueOf(bill_code.getTextInputEditText().getText().toString());
                } catch (Throwable e) {
                    numCode = -1;
                }
                try {
                    numPay = Long.valueOf(pay_code.getTextInputEditText().getText().toString());
                } catch (Throwable e) {
                    numPay = -1;
                }
                if (Bill.isBillCodeValid(numCode)) {
                    // A bill code that is valid but belongs to a different company gets a
                    // company-specific message. Company values without a case in the switch show
                    // no error.
                    if (!Bill.getAutoBillCompany(numCode).equals(company)) {
                        switch (company) {
                            case Water:
                                bill_code.setError("شناسه قبض آب را وارد کنید");
                                break;
                            case Electricy:
                                bill_code.setError("شناسه قبض برق را وارد کنید");
                                break;
                            case Gas:
                                bill_code.setError("شناسه قبض گاز را وارد کنید");
                                break;
                        }
                    } else
                        bill_code.setValid(R.mipmap.bill_combine_green, context.getResources().getColor(R.color.green_text_color));
                    // A valid payment code is marked green, but an invalid one gets no error here;
                    // that message appears only from the OK button.
                    if (Bill.isPayCodeValid(numCode, numPay))
                        pay_code.setValid(R.mipmap.paybill_combine_green, context.getResources().getColor(R.color.green_text_color));
                } else
                    bill_code.setError("شناسه قبض صحیح نیست.");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        bill_code.getTextInputEditText().addTextChangedListener(textWatcher);
        pay_code.getTextInputEditText().addTextChangedListener(textWatcher);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billCodeStr = bill_code.getTextInputEditText().getText().toString();
                payCodeStr = pay_code.getTextInputEditText().getText().toString();
                // Each branch ends the chain at the first failure, so only one error is shown per
                // tap and the dialog stays open.
                if (bill_code.getTextInputEditText().getText().toString().equals(""))
                    bill_code.setError("شناسه قبض را وارد کنید");
                else if (!Bill.isBillCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString())))
                    bill_code.setError("شناسه قبض صحیح نیست");
                else if (!Bill.getAutoBillCompany(Long.valueOf(bill_code.getTextInputEditText().getText().toString())).equals(company)) {
                    switch (company) {
                        case Gas:
                            bill_code.setError("شناسه قبض گاز را وارد کنید");
                            break;
                        case Electricy:
                            bill_code.setError("شناسه قبض برق را وارد کنید");
                            break;
                        case Water:
                            bill_code.setError("شناسه قبض آب را وارد کنید");
                            break;
                    }

                } else if (pay_code.getTextInputEditText().getText().toString().equals(""))
                    pay_code.setError("شناسه پرداخت را وارد کنید");
                else if (!Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString())))
                    pay_code.setError("شناسه پرداخت صحیح نیست");
                else if (!bill_code.getTextInputEditText().getText().toString().equals("") && !pay_code.getTextInputEditText().getText().toString().equals("") && Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                    payBill = new PayBill();
                    payBill.billCode = Long.valueOf(billCodeStr);
                    payBill.payCode = Long.valueOf(payCodeStr);
                    // Unlike the unit charge dialog, the listener is notified before dismiss().
                    if (acceptListener != null)
                        acceptListener.onAccept(AssignBillDialog.this, payBill);
                    dismiss();
                }

            }
        });
    }

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, PayBill payBill);
    }
}
