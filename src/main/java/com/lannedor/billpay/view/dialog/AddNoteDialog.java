/*
 * Collects a free-text note and hands it to OnAcceptListener. ui_init inflates dialog_add_note,
 * binds the EditText and wires OK, which reads the text, calls the listener when one is set and
 * always dismisses. The constructor then applies the hint and the previous note to that field. Any
 * text, including empty, is accepted. The window sits near the top of the screen and dims what is
 * behind it.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class AddNoteDialog extends MaterialBaseDialog {
    OnAcceptListener acceptListener;
    String noteStr;
    EditText note;
    Context context;
    String lastNote;
    String hint;

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, String note);
    }

    public AddNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, OnAcceptListener acceptListener, String lastNote, String hint) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.lastNote = lastNote;
        this.hint = hint;
        this.acceptListener = acceptListener;
        // note is dereferenced here, so ui_init must already have bound it by the time the
        // superclass constructor returns.
        note.setHint(hint);
        // Both null and the literal text "null" leave the field empty.
        if (lastNote != null && !lastNote.equals("null")) {
            note.setText(lastNote);
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_add_note);
        setTitle(getContext().getResources().getString(R.string.note));
        note = (EditText) findViewById(R.id.note);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteStr = note.getText().toString();
                if (acceptListener != null)
                    acceptListener.onAccept(AddNoteDialog.this, noteStr);
                dismiss();

            }
        });
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y places the dialog 100 pixels below the top of the screen.
        wmlp.y = 100;
        getWindow().setAttributes(wmlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setObject() {
    }
}
