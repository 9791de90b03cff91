/*
 * Asks for an amount in a digit-only field with thousands grouping. When OK is tapped, it passes
 * the field's text to the accept listener and then closes the dialog. The hint and the title come
 * from the constructor.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

public class GetPriceDialog extends MaterialBaseDialog {

	Context context;
	OnAcceptListener acceptListener;
	EditText note;
	String hint;
	String noteStr;

	public GetPriceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, final OnAcceptListener acceptListener, String hint, String title) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.hint = hint;
		this.acceptListener = acceptListener;
		note.setHint(hint);
		setTitle(title);
	}

	@Override
	protected void ui_init() {
		super.ui_init();
		setContentView(R.layout.dialog_add_price);
		note = findViewById(R.id.note);
		note.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		note.addTextChangedListener(new NumberTextWatcherForThousand(note));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed exactly as shown, including anything the thousands watcher
				// put into the field. An empty field yields "". The text is also kept in noteStr.
				noteStr = note.getText().toString();
				if (acceptListener != null)
					acceptListener.onAccept(GetPriceDialog.this, noteStr);
				dismiss();
			}
		});
	}

	@Override
	public void setObject() {

	}

	public interface OnAcceptListener {
		public void onAccept(DialogInterface dialog, String text);
	}
}
