/*
 * Collects a bill code and a payment code for a bill of one company and returns them as a PayBill.
 * Each field is limited to 13 characters, and both share one text watcher that gives live feedback
 * through Bill.isBillCodeValid, Bill.getAutoBillCompany and Bill.isPayCodeValid. The OK button
 * repeats the checks in order and stops at the first failure, showing an error on the failing
 * field. Only when every check passes does it build the PayBill, pass it to the OnAcceptListener
 * and dismiss the dialog.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.material_components.MaterialTextField;

public class AssignBillDialog extends MaterialBaseDialog {

    protected MaterialTextField bill_code;
    protected MaterialTextField pay_code;

    /**
     * Set only when OK passes every check; it stays null before that.
     */
    public PayBill payBill;

    /**
     * Raw field texts captured at the start of each OK click, before validation.
     */
    protected String billCodeStr;
    protected String payCodeStr;

    Context context;
    /**
     * The company the entered bill code must belong to. It and context are read only inside
     * callbacks, so both are set by the time any text changes.
     */
    Bill.BillCompany company;

    OnAcceptListener acceptListener;

    public AssignBillDialog(Context context, Bill.BillCompany company ,boolean cancelable, DialogInterface.OnCancelListener onCancelListener,OnAcceptListener acceptListener) {
        super(context, cancelable, onCancelListener);
        this.context = context;
        this.company = company ;
        this.acceptListener = acceptListener;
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

        // A 13-digit number always fits in a long, whose maximum has 19 digits, so a length of 13
        // cannot make Long.valueOf overflow.
        bill_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        pay_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Attached to both fields, so an edit to either one re-validates both codes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or unparseable text leaves -1, which is then passed to the validity
                // checks.
                long billCode = -1;
                try {
                    billCode = Long.valueOf(bill_code.getTextInputEditText().getText().toString());
                } catch (Throwable ex) {
                }
                long payCode = -1;
                try {
                    payCode = Long.valueOf(pay_code.getTextInputEditText().getText().toString());
                } catch (Throwable ex) {
                }
                if (Bill.isBillCodeValid(billCode)) {
                    // A valid code that belongs to another company gets a company-specific error;
                    // the default case sets no error.
                    if (!(Bill.getAutoBillCompany(billCode).equals(company))) {
                        switch (company) {
                            case Gas:
                                bill_code.setError("شناسه قبض گاز را وارد کنید");
                                break;
                            case Water:
                                bill_code.setError("شناسه قبض آب را وارد کنید");
                                break;
                            case Electricy:
                                bill_code.setError("شناسه قبض برق را وارد کنید");
                                break;
                            default:
                                break;
                        }
                    } else {
                        bill_code.setValid(R.mipmap.bill_combine_green, context.getResources().getColor(R.color.green_text_color));
                    }
                    // The pay code is only ever marked valid here; its errors appear only when OK
                    // is pressed.
                    if (Bill.isPayCodeValid(billCode, payCode)) {
                        pay_code.setValid(R.mipmap.paybill_combine_green, context.getResources().getColor(R.color.green_text_color));
                    }
                } else {
                    bill_code.setError("شناسه قبض صحیح نیست.");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        bill_code.getTextInputEditText().addTextChangedListener(watcher);
        pay_code.getTextInputEditText().addTextChangedListener(watcher);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                billCodeStr = bill_code.getTextInputEditText().getText().toString();
                payCodeStr = pay_code.getTextInputEditText().getText().toString();

                // Checks run in this order: empty bill code, invalid bill code, wrong company,
                // empty pay code, invalid pay code. The first failure sets its error and nothing
                // is accepted.
                if ((bill_code.getTextInputEditText().getText().toString()).equals("")) {
                    bill_code.setError("شناسه قبض را وارد کنید");
                } else if (!Bill.isBillCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()))) {
                    bill_code.setError("شناسه قبض صحیح نیست");
                } else if (!(Bill.getAutoBillCompany(Long.valueOf(bill_code.getTextInputEditText().getText().toString())).equals(company))) {
                    switch (company) {
                        case Gas:
                            bill_code.setError("شناسه قبض گاز را وارد کنید");
                            break;
                        case Water:
                            bill_code.setError("شناسه قبض آب را وارد کنید");
                            break;
                        case Electricy:
                            bill_code.setError("شناسه قبض برق را وارد کنید");
                            break;
                        default:
                            break;
                    }
                } else if ((pay_code.getTextInputEditText().getText().toString()).equals("")) {
                    pay_code.setError("شناسه پرداخت را وارد کنید");
                } else if (!Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                    pay_code.setError("شناسه پرداخت صحیح نیست");
                } else if (!bill_code.getTextInputEditText().getText().toString().equals("") && !pay_code.getTextInputEditText().getText().toString().equals("")
                        && Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()),
                        Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                    // Built from the strings captured at the start of this click.
                    payBill = new PayBill();
                    payBill.billCode = Long.valueOf(billCodeStr);
                    payBill.payCode = Long.valueOf(payCodeStr);
                    // The listener runs before dismiss, while the dialog is still showing.
                    if (acceptListener != null)
                        acceptListener.onAccept(AssignBillDialog.this, payBill);
                    dismiss();
                }
            }
        });

    }

    /**
     * Receives this dialog and the validated PayBill.
     */
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, PayBill payBill);
    }
}
