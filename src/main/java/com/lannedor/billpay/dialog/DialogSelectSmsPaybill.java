/*
 * Offers an enable choice and a disable choice under the smsbills title. Each choice calls the
 * matching listener method and then closes the dialog. The OK button is hidden, and the cancel
 * button is relabelled "close" and only dismisses the dialog.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;

public class DialogSelectSmsPaybill extends MaterialBaseDialog {

	Context context;
	OnAcceptListener acceptListener;
	View enableView, disableView;

	public DialogSelectSmsPaybill(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, final OnAcceptListener acceptListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.acceptListener = acceptListener;
		setTitle(getContext().getResources().getString(R.string.smsbills));
	}

	@Override
	protected void ui_init() {
		super.ui_init();
		setContentView(R.layout.dialog_select_sms_paybill);
		enableView = findViewById(R.id.enable_view);
		disableView = findViewById(R.id.disable_view);
		enableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss, so it runs while the dialog is still
				// showing.
				if (acceptListener != null)
					acceptListener.onEnable(DialogSelectSmsPaybill.this);
				dismiss();
			}
		});
		disableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (acceptListener != null)
					acceptListener.onDisable(DialogSelectSmsPaybill.this);
				dismiss();
			}
		});
		okBtn.setVisibility(View.GONE);
		cancelBtn.setText(getContext().getResources().getString(R.string.close));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain dismiss here does not fire the OnCancelListener passed to the
				// constructor.
				dismiss();
			}
		});
	}

	@Override
	public void setObject() {

	}

	public interface OnAcceptListener {
		public void onEnable(DialogInterface dialog);
		public void onDisable(DialogInterface dialog);
	}
}
