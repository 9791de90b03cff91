/*
 * Shows a free-text note dialog, pre-filled with an earlier note and a hint, and passes whatever
 * is typed to an OnAcceptListener before closing. ui_init builds the view and wires OK, and the
 * constructor then uses the note field that ui_init assigned.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;

public class AddNoteDialog extends MaterialBaseDialog {

    /**
     * Gets the dialog and the field's text, which may be empty; OK calls it whenever a listener is
     * set and then dismisses.
     */
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog, String note);
    }

    EditText note;
    String noteStr;
    Context context;
    String lastNote;
    String hint;
    OnAcceptListener acceptListener;

    public AddNoteDialog(Context context,
                         boolean cancelable,
                         OnCancelListener cancelListener,
                         OnAcceptListener onAcceptListener,String ln, String hint) {
        super(context, cancelable, cancelListener);
        this.context = context;
        lastNote = ln;
        this.hint=hint;
        acceptListener = onAcceptListener;
        // note is assigned only in ui_init, so this line relies on ui_init having run before the
        // constructor body.
        note.setHint(hint);
        // A null earlier note, or the literal text "null", leaves the field empty with only the
        // hint showing.
        if(ln!=null && !ln.equals("null")) {
            note.setText(ln);
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        this.setContentView(R.layout.dialog_add_note);
        this.setTitle(getContext().getResources().getString(R.string.note));
        note = (EditText)this.findViewById(R.id.note);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteStr = note.getText().toString();
                if (acceptListener != null)
                    acceptListener.onAccept(AddNoteDialog.this,noteStr);
                dismiss();
            }
        });

        android.view.WindowManager.LayoutParams wmlp=this.getWindow().getAttributes();
        wmlp.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        // Because of the TOP gravity, y is measured down from the top edge of the screen.
        wmlp.y=100;
        this.getWindow().setAttributes(wmlp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setObject() {

    }
}
