/*
 * Shows a one-field input dialog, pre-filled with an earlier value and a hint, and passes the
 * typed text to an OnAcceptListener when OK passes validation. ui_init builds the view and wires
 * OK, and the constructor then uses the note field that ui_init assigned to set the hint, the
 * earlier text and digit-only input. With mobileNumber set, OK accepts only an 11-character value
 * starting with "09"; otherwise any text, even empty, is passed on and the dialog closes.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.utils.animation.MessageToast;

public class AddExtraDataDialog extends MaterialBaseDialog {
    /**
     * Receives the dialog and the field's raw text at the moment OK is accepted.
     */
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, String note);
    }

    EditText note;
    String noteStr;
    Context context;
    String lastNote;
    String hint;
    boolean mobileNumber;
    boolean phoneNumber;
    boolean fineNumber;
    OnAcceptListener acceptListener;

    public AddExtraDataDialog(Context context,
                              boolean cancelable,
                              OnCancelListener cancelListener,
                              OnAcceptListener onAcceptListener,String ln, String hint,boolean mobileNumber,boolean phoneNumber,boolean fineNumber) {
        super(context, cancelable, cancelListener);
        this.context = context;
        lastNote = ln;
        this.hint=hint;
        this.mobileNumber=mobileNumber;
        this.phoneNumber=phoneNumber;
        this.fineNumber=fineNumber;
        acceptListener = onAcceptListener;
        // note is assigned only in ui_init, so these calls depend on ui_init having run before
        // this point.
        note.setHint(hint);
        // The earlier value is skipped when it is null or the literal text "null", leaving only
        // the hint visible.
        if(ln!=null && !ln.equals("null")) {
            note.setText(ln);
        }
        // Either number flag limits key input to the digits 0 to 9.
        if (mobileNumber|phoneNumber)
            note.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        this.setTitle(getContext().getResources().getString(R.string.enter_data));
        this.setContentView(R.layout.dialog_add_note);
        note = (EditText)this.findViewById(R.id.note);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteStr = note.getText().toString();
                // Rejects when mobileNumber is set and the text is not 11 characters long or lacks
                // the "09" prefix. For example, "0912345678" (10 characters) fails and
                // "09123456789" passes. On rejection the toast shows, the dialog stays open and
                // the listener is not called.
                if((mobileNumber)&(note.getText().length()!=11||!note.getText().toString().startsWith("09"))) {
                    new MessageToast(context, "شماره موبایل صحیح را وارد نمائید").show(0);
                }
                else {
                    if (acceptListener != null)
                        acceptListener.onAccept(AddExtraDataDialog.this,noteStr);
                    dismiss();
                }
            }
        });

        android.view.WindowManager.LayoutParams wmlp=this.getWindow().getAttributes();
        wmlp.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        wmlp.y=100;
        this.getWindow().setAttributes(wmlp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setObject() {

    }
}
