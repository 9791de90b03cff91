/*
 * Shows a single PayBill in a title-less dialog with three actions: add, cancel and pay. The full
 * constructor builds the views through ui_init, stores the three listeners and then hands the bill
 * to the BillView, so ui_init must run before setBill. Add and cancel each close the dialog before
 * notifying their listener. Pay notifies without closing, which leaves the dialog on screen for
 * the caller to dismiss.
 */
package com.lannedor.billpay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.widget.BillView;

public class ClipboardBillDialog extends Dialog {
    protected BillView billView;
    protected Button btnOk, btnCancel, btnPay;
    protected TextView subNote;
    PayBill thisPayBill;
    DialogInterface.OnCancelListener cancelListener;
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }
    public interface OnPayListener {
        void onPay(DialogInterface dialog);
    }
    OnAcceptListener acceptListener;
    OnPayListener payListener;

    public ClipboardBillDialog(Context context) {
        super(context);
    }

    /**
     * enableRtl goes into Dialog's (Context, boolean, OnCancelListener) constructor, where that
     * boolean is the cancelable flag. The same onCancelListener is registered there for back-press
     * or outside-touch cancels, and the cancel button also calls it directly.
     */
    public ClipboardBillDialog(Context context, boolean enableRtl, PayBill payBill, DialogInterface.OnCancelListener onCancelListener, OnAcceptListener acceptListener, OnPayListener payListener) {
        super(context, enableRtl, onCancelListener);
        ui_init();
        this.cancelListener = onCancelListener;
        this.acceptListener = acceptListener;
        this.payListener = payListener;
        billView.setBill(payBill);
        thisPayBill = payBill;
    }

    protected void ui_init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clipboard_bill);
        // setLayoutDirection exists only from API 17. Forcing the button row to LTR keeps the
        // button order fixed even under an RTL locale.
        if (Build.VERSION.SDK_INT >= 17)
            findViewById(R.id.button_field).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        subNote = findViewById(R.id.sub_note);
        subNote.setTypeface(Static.Fonts.getFont1());

        billView = findViewById(R.id.billView);
        billView.setTypeface(Static.Fonts.getFont1());
        billView.setPunchWhite(false);
        billView.setPunchGray(true);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(Static.Fonts.getFont1());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger Dialog's cancel listener, so the listener is called by
                // hand here.
                dismiss();
                if (cancelListener != null)
                    cancelListener.onCancel(ClipboardBillDialog.this);
            }
        });
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setText(getContext().getString(R.string.add));
        btnPay = findViewById(R.id.pay_btn);
        btnCancel.setText(getContext().getString(R.string.cancel));
        btnOk.setTypeface(Static.Fonts.getFont1());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(ClipboardBillDialog.this);
            }
        });
        // Unlike the other two buttons, pay leaves the dialog open.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null)
                    payListener.onPay(ClipboardBillDialog.this);

            }
        });

    }


}
