/*
 * Collects a sheba number in a field prefilled with "IR" and, on OK, forwards it as a prefilled
 * feedback request. ui_init builds the field and the OK handler, then the constructor sets the
 * title and limits typing to digits. OK always closes the dialog: valid input opens
 * UserFeedbackActivity with a formatted message, and invalid input shows an error toast.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.managerActivities.AccountInfoActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.utils.animation.MessageToast;

public class DialogGetSheba extends MaterialBaseDialog {

	Context context;
	TextView titleTxt;
	protected EditText edittext;
	String title;

	@Override protected void ui_init() {
		super.ui_init();
		setContentView(R.layout.custom_confirm_dialog);
		edittext = findViewById(R.id.edittext);
		edittext.setText("IR");
		edittext.setTypeface(Static.Fonts.getFontEnglish());
		edittext.requestFocus();
		edittext.setTextSize(12);
		// The field is centred, and from API 17 on, where setTextDirection exists, it is forced
		// left-to-right so the "IR" prefix and the digits keep their order.
		edittext.setGravity(Gravity.CENTER);
		if(Build.VERSION.SDK_INT >= 17){
			edittext.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// An empty field goes straight to the error toast without calling isValidSheba.
				// Since the dialog is already dismissed, a wrong entry means opening the dialog
				// again.
				if (edittext.getText().toString().length() > 0 && AccountInfoActivity.isValidSheba(edittext.getText().toString())){
					Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
					// The request_edit_sheba string serves as a format pattern, with the entered
					// number as its argument.
					intent.putExtra("requested_message", String.format(context.getResources().getString(R.string.request_edit_sheba),edittext.getText().toString()));
					context.startActivity(intent);
				}else {
					new MessageToast(getContext(), getContext().getResources().getString(R.string.sheba_error1)).show(Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public DialogGetSheba(String title, Context context, boolean cancelable) {
		super(context, cancelable, null);
		this.context = context;
		this.title = title;
		setTitle(title);
		// The digit listener only limits what the user types, so the "IR" text set in ui_init
		// stays in the field.
		edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	}

	@Override
	public void setObject() {

	}
}
