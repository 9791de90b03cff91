/*
 * Collects a Sheba number. When the number passes AccountInfoActivity.isValidSheba, it opens
 * UserFeedbackActivity with a prefilled edit request built from it. The field starts with "IR" in
 * an English font, centred and left-to-right. The constructor then limits typing to digits, so the
 * user enters only the digits after the prefix. Invalid input gives an error toast instead.
 */
package com.lannedor.billpay.view.dialog;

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
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class DialogGetSheba extends MaterialBaseDialog {
    protected EditText edittext;
    String title;
    Context context;
    TextView titleTxt;

    public DialogGetSheba(String title, Context context, boolean enableRtl) {
        // No cancel listener is passed.
        super(context, enableRtl, null);
        this.context = context;
        this.title = title;
        setTitle(title);
        // The key listener only filters typed characters, so the "IR" placed by ui_init stays in
        // the field.
        edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.custom_confirm_dialog);
        edittext = findViewById(R.id.edittext);

        edittext.setText("IR");
        edittext.setTypeface(Static.Fonts.getFontEnglish());
        edittext.requestFocus();
        edittext.setTextSize(12);
        edittext.setGravity(Gravity.CENTER);
        // setTextDirection exists from API 17, the same level as JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            edittext.setTextDirection(View.TEXT_DIRECTION_LTR);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation. An invalid entry therefore shows the toast
                // with the dialog already gone, and the user must open it again.
                dismiss();
                if (edittext.getText().toString().length() > 0 && AccountInfoActivity.isValidSheba(edittext.getText().toString())) {
                    Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
                    // request_edit_sheba is a format string that receives the entered text,
                    // including the IR prefix, as its argument.
                    intent.putExtra("requested_message", String.format(context.getResources().getString(R.string.request_edit_sheba), edittext.getText().toString()));
                    context.startActivity(intent);

                } else
                    new MessageToast(getContext(), getContext().getResources().getString(R.string.sheba_error1)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void setObject() {

    }

}
