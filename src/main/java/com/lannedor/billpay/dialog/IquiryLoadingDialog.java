/*
 * Shows a loading layout for an inquiry with the button bar hidden, so the dialog has no buttons
 * of its own. Whether the user can cancel it depends on the cancelable flag passed to the base
 * class.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;

public class IquiryLoadingDialog extends MaterialBaseDialog {

	Context context;
	OnAcceptListener acceptListener;

	public IquiryLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, final OnAcceptListener acceptListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.acceptListener = acceptListener;
	}

	@Override protected void ui_init() {
		super.ui_init();
		setContentView(R.layout.dialog_inquiry_loading);
		this.getButtonsLayout().setVisibility(View.GONE);
	}

	@Override
	public void setObject() {

	}

	public interface OnAcceptListener {
		public void onAccept(DialogInterface dialog, String text);
	}
}
