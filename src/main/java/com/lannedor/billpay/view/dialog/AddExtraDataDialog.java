/*
 * Asks for one piece of text, pre-filled from lastNote with hint as its hint, and passes it to
 * OnAcceptListener on OK. ui_init binds the EditText and wires OK. The constructor then stores the
 * flags and fills the field. In mobile mode OK accepts only text of eleven characters starting
 * with "09"; otherwise it shows a toast and keeps the dialog open. Other modes accept any text,
 * including empty. The window sits near the top of the screen and dims what is behind it.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class AddExtraDataDialog extends MaterialBaseDialog {
    OnAcceptListener acceptListener;
    String noteStr;
    EditText note;
    Context context;
    String lastNote;
    String hint;
    boolean mobileNumber;
    boolean phoneNumber;
    boolean fineNumber;


    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, String note);
    }

    public AddExtraDataDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, OnAcceptListener acceptListener, String lastNote, String hint,boolean mobileNumber,boolean phoneNumber,boolean fineNumber) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.lastNote = lastNote;
        this.hint = hint;
        this.mobileNumber = mobileNumber;
        this.phoneNumber = phoneNumber;
        this.fineNumber = fineNumber;
        this.acceptListener = acceptListener;
        // note is dereferenced here, so ui_init must already have bound it by the time the
        // superclass constructor returns.
        note.setHint(hint);
        // Both null and the literal text "null" leave the field empty.
        if (lastNote != null && !lastNote.equals("null")) {
            note.setText(lastNote);
        }
        // Either flag limits typing to the ten digits. fineNumber has no effect on input here.
        if (mobileNumber|phoneNumber){
            note.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        setTitle(getContext().getResources().getString(R.string.enter_data));


        setContentView(R.layout.dialog_add_note);
        note = (EditText) findViewById(R.id.note);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteStr = note.getText().toString();
                // mobileNumber is read at click time, so the value assigned in the constructor
                // after ui_init is the one that applies. A 10-character entry fails even when it
                // starts with "09".
                if (mobileNumber){
                    if (note.getText().length()!=11||!note.getText().toString().startsWith("09")){
                        new MessageToast(context,"شماره موبایل صحیح را وارد نمائید").show(Toast.LENGTH_SHORT);
                    }else {
                        if (acceptListener != null)
                            acceptListener.onAccept(AddExtraDataDialog.this, noteStr);
                        dismiss();
                    }
                }else {
                    if (acceptListener != null)
                        acceptListener.onAccept(AddExtraDataDialog.this, noteStr);
                    dismiss();
                }


            }
        });
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y is the offset in pixels below the top of the screen.
        wmlp.y = 100;
        getWindow().setAttributes(wmlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    @Override
    public void setObject() {
    }


}
