/*
 * Lets the user switch SMS bill handling on or off through two tappable views, under the smsbills
 * title. Each view notifies the matching OnAcceptListener method and then closes the dialog. The
 * OK button is hidden, and the cancel button, relabelled close, only dismisses.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class DialogSelectSmsPaybill extends MaterialBaseDialog {
    Context context;
    OnAcceptListener acceptListener;

    public interface OnAcceptListener {
        void onDisable(DialogInterface dialog);
        void onEnable(DialogInterface dialog);
    }

    View enableView, disableView;

    public DialogSelectSmsPaybill(Context context, boolean enableRtl, DialogInterface.OnCancelListener onCancelListener, OnAcceptListener acceptListener) {
        super(context, enableRtl, onCancelListener);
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
                // Here the listener runs before dismiss, unlike DialogConfirm, whose OK button
                // dismisses first.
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
                // This dismisses without calling the cancel listener passed to the constructor;
                // that listener is only handed to the base dialog.
                dismiss();
            }
        });
    }

    @Override
    public void setObject() {

    }
}
