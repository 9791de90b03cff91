/*
 * Shows a loading layout in a material dialog with the button row hidden. It offers no button of
 * its own to close it, so closing is left to cancel handling or to the code that shows it.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class IquiryLoadingDialog extends MaterialBaseDialog {

    Context context;
    OnAcceptListener acceptListener;

    public IquiryLoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.acceptListener = acceptListener;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_inquiry_loading);
        // Hides the base dialog's buttons so only the loading layout is visible.
        getButtonsLayout().setVisibility(View.GONE);


    }

    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialog, String title);
    }

    @Override
    public void setObject() {

    }
}
