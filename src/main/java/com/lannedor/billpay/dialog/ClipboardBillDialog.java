/*
 * Shows a PayBill in a dialog with no title bar and three buttons: add, cancel and pay. The full
 * constructor builds the views through ui_init, stores the three listeners and then hands the bill
 * to the BillView. Add and cancel close the dialog before reporting to their listener, while pay
 * leaves it open.
 */
package com.lannedor.billpay.dialog;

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
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.widget.BillView;

public class ClipboardBillDialog extends Dialog {

	DialogInterface.OnCancelListener cancelListener;
	OnAcceptListener				acceptListener;
	OnPayListener				payListener;

	protected TextView	subNote;
	protected BillView	billView;
	PayBill 				thisPayBill;

	protected Button btnOk;
	protected Button btnCancel;
	protected Button btnPay;

	public ClipboardBillDialog(Context context) {
		super(context);
	}

	public ClipboardBillDialog(Context context, boolean cancelable, PayBill payBill, DialogInterface.OnCancelListener cancelListener,
							   ClipboardBillDialog.OnAcceptListener acceptListener, ClipboardBillDialog.OnPayListener payListener) {
		// ui_init has to run before billView.setBill because billView is only assigned there.
		// Storing the listeners after ui_init causes no problem, since the click handlers read the
		// fields only when a button is tapped.
		super(context, cancelable, cancelListener);
		ui_init();
		this.cancelListener = cancelListener;
		this.acceptListener = acceptListener;
		this.payListener = payListener;
		billView.setBill(payBill);
		this.thisPayBill = payBill;
	}

	protected void ui_init() {
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_clipboard_bill);
		// setLayoutDirection exists only from API 17 on. Forcing left-to-right keeps the buttons
		// in the same order under right-to-left locales.
		if (Build.VERSION.SDK_INT >= 17)
			findViewById(R.id.button_field).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		subNote =					findViewById(R.id.sub_note);
		subNote.setTypeface(Static.Fonts.getFont1());
		billView =					findViewById(R.id.billView);
		billView.setTypeface(Static.Fonts.getFont1());
		billView.setPunchWhite(false);
		billView.setPunchGray(true);

		btnCancel =					findViewById(R.id.btn_cancel);
		btnCancel.setTypeface(Static.Fonts.getFont1());
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the OnCancelListener given to the base class, so the
				// cancel listener is called here by hand.
				dismiss();
				if (cancelListener != null)
					cancelListener.onCancel(ClipboardBillDialog.this);
			}
		});
		btnOk =						findViewById(R.id.btn_ok);
		btnOk.setText(getContext().getString(R.string.add));
		btnPay =					findViewById(R.id.pay_btn);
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
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay does not dismiss the dialog, so the listener decides whether it stays open.
				if (payListener != null)
					payListener.onPay(ClipboardBillDialog.this);
			}
		});
	}


	public interface OnAcceptListener {
		public void onAccept(DialogInterface dialog);
	}

	public interface OnPayListener {
		public void onPay(DialogInterface dialog);
	}
}
