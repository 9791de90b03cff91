/*
 * Asks the user for a short input under a title, optionally showing a code string above the field.
 * Constructor flags shape the field: a four-character limit, digit-only typing, and thousands
 * grouping for prices, which applies only together with digit-only typing. OK closes the dialog
 * and then calls the accept listener, and callers read the typed text through getPasswordEdittext.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

public class  DialogConfirm extends MaterialBaseDialog {
	Context context;
	OnAcceptListener acceptListener;
	protected EditText edittext;
	protected TextView textView;
	String randomNumber;
	String title;
	String defaultText;

	@Override
	public void setObject() {

	}

	public DialogConfirm(final String title, String randomNumber, final boolean setInputCanNumeric, boolean inputMaxLength4, Context context, boolean cancelable,
						 DialogInterface.OnCancelListener cancelListener, OnAcceptListener acceptListener, boolean isPrice, String hint) {

		super(context, cancelable, cancelListener);
		this.context = context;
		this.acceptListener = acceptListener;
		this.randomNumber = randomNumber;
		this.title = title;
		textView.setText(randomNumber);
		// setFilters replaces any filters already on the field with this single LengthFilter(4).
		if (inputMaxLength4)
			edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		if(setInputCanNumeric) {
			edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			// isPrice takes effect only when setInputCanNumeric is also true, because the watcher
			// is added inside that branch.
			if(isPrice){
				edittext.addTextChangedListener(new NumberTextWatcherForThousand(edittext));
			}
		}
		setTitle(title);
		edittext.setHint(hint);
		// A null or empty randomNumber hides the code line. For example, "4821" is shown and "" is
		// hidden.
		textView.setVisibility( (randomNumber == null || randomNumber.equals("")) ? View.GONE : View.VISIBLE );
	}

	@Override
	protected void ui_init() {
		super.ui_init();

		setContentView(R.layout.custom_confirm_dialog);

		textView = (TextView) findViewById(R.id.random_number);
		textView.setTypeface(Static.Fonts.getfontMedium());
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.requestFocus();

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener reads the
				// field of a dialog that has already closed.
				dismiss();
				if( acceptListener != null )
					acceptListener.onAccept(DialogConfirm.this);
			}
		});
	}

	public EditText getPasswordEdittext(){
		return edittext;
	}
	public interface OnAcceptListener {
		public void onAccept(DialogInterface dialog);
	}

}
