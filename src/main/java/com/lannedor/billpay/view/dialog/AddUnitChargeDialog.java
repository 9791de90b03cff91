/*
 * Lets a manager enter one charge amount and choose the building units it applies to. Clicking the
 * amount field opens a SelectMultiUnitAddChargeDialog. Its callback rebuilds resultChargeArrayList
 * for this field's tag (0), then calls reInitUi and checkContinueEnabling. The TextWatcher keeps
 * the public amount field in step with the typed text and reformats that text in place. The
 * continue button is enabled only once units and an amount are both present. On accept, the
 * listener receives the dialog and can read amount and selectedUnitIdNumber from it.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargePart2Activity;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.MaterialSelectView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.ArrayList;
import java.util.List;

public class AddUnitChargeDialog extends MaterialBaseDialog {
    SelectMultiUnitAddChargeDialog selectMultiUnitDialog;
    List<BuildingUnits> myList = new ArrayList<>();
    /**
     * Holds one ResultCharge per selected unit, each tagged with the field's index tag. It is
     * handed to the selection dialog so that dialog can see earlier picks, and it is rebuilt
     * whenever a selection comes back.
     */
    ArrayList<NewChargePart2Activity.ResultCharge> resultChargeArrayList = new ArrayList<>();
    /**
     * Digits of the typed amount with commas removed, or null while the field is empty; a null
     * amount keeps the continue button disabled.
     */
    public String amount = null;
    public List<Long> selectedUnitIdNumber;
    MaterialSelectView chargeAmountCombine;
    OnAcceptListener acceptListener;
    Context context;

    public AddUnitChargeDialog(Context context, List<BuildingUnits> myList, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener listener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.acceptListener = listener;
        this.myList = myList;
        // chargeAmountCombine is assigned only in ui_init, so these lines require ui_init to have
        // run before the constructor body. The field has no initializer, so a value ui_init gives
        // it during the super constructor is not reset afterwards. Tag 0 is the index tag stamped
        // on every ResultCharge this dialog creates.
        chargeAmountCombine.setTag(0);
        chargeAmountCombine.setRequired(true);
        chargeAmountCombine.setTitle(getContext().getResources().getString(R.string.amount));
        initSettingCombineComponent();
        checkContinueEnabling();
    }

    @Override
    public void setObject() {

    }


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.custom_add_unit_charge_dialog);
        chargeAmountCombine = (MaterialSelectView) findViewById(R.id.charge_amount);
        // Dismisses first and then notifies. The listener reads the dialog's public fields, which
        // still hold their last values after dismissal.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(AddUnitChargeDialog.this);
            }
        });

        setTitle(getContext().getResources().getString(R.string.add_charge_unit));
    }

    private void initSettingCombineComponent() {
        chargeAmountCombine.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        chargeAmountCombine.getEditText().setEnabled(true);
        // TYPE_NULL keeps the soft keyboard from opening before any unit is chosen. Taps on the
        // text are forwarded to the outer view so they open the unit picker; reInitUi later
        // switches the field to numeric typing.
        chargeAmountCombine.getEditText().setInputType(InputType.TYPE_NULL);
        chargeAmountCombine.getEditText().setOnClickListener(view -> AddUnitChargeDialog.this.chargeAmountCombine.performClick());
        chargeAmountCombine.setFade();
        chargeAmountCombine.setRequired(true);

        selectedUnitIdNumber = new ArrayList<>();
        chargeAmountCombine.setOnClickListener(view -> {
            selectMultiUnitDialog = new SelectMultiUnitAddChargeDialog(context
                    , true, null, dialogInterface -> {
                chargeAmountCombine.getErrorText().setVisibility(View.INVISIBLE);
                selectedUnitIdNumber = selectMultiUnitDialog.selectedUnitIdNumber;
                ArrayList<NewChargePart2Activity.ResultCharge> tempList = new ArrayList<>();
                // Entries with this field's tag are collected and then removed in a second step.
                // Removing them while iterating the same list would throw
                // ConcurrentModificationException.
                for (NewChargePart2Activity.ResultCharge nc : resultChargeArrayList)
                    if (nc.getIndexTag() == Integer.parseInt(String.valueOf(chargeAmountCombine.getTag())))
                        tempList.add(nc);
                resultChargeArrayList.removeAll(tempList);
                // Adds one ResultCharge per chosen unit id, skipping any that isContain reports as
                // already present. For example, ids 4 and 9 give two entries tagged 0.
                for (long i : selectedUnitIdNumber) {
                    NewChargePart2Activity.ResultCharge rc = new NewChargePart2Activity.ResultCharge();
                    rc.setIndexTag((Integer) chargeAmountCombine.getTag());
                    rc.setUnitId(i);
                    if (!NewChargePart2Activity.isContain(resultChargeArrayList, rc))
                        resultChargeArrayList.add(rc);
                    NewChargePart2Activity.removeotherChargeTag(resultChargeArrayList, rc);
                }
                NewChargePart2Activity.sortNumbers(resultChargeArrayList);
                reInitUi(chargeAmountCombine);
                checkContinueEnabling();
            }, myList, resultChargeArrayList, Integer.parseInt(String.valueOf(chargeAmountCombine.getTag())));
            selectMultiUnitDialog.show();
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // amount follows the field and is null while it is empty. Commas added by the
                // formatter are stripped, e.g. "12,500" gives "12500".
                if (chargeAmountCombine.getEditText().getText().length() > 0) {
                    chargeAmountCombine.setValid(R.mipmap.form_field_icon_blue_budget_price_active, AddUnitChargeDialog.this.context.getResources().getColor(R.color.text_color_blue_valid));
                    amount = NumberTextWatcherForThousand.trimCommaOfString(chargeAmountCombine.getEditText().getText().toString());
                } else {
                    amount = null;
                }
                try {
                    // The watcher is detached while the text is rewritten, because setText would
                    // otherwise call afterTextChanged again and loop. Both the normal path and the
                    // catch path re-attach it.
                    chargeAmountCombine.getEditText().removeTextChangedListener(this);
                    String origs = chargeAmountCombine.getEditText().getText().toString();
                    if (origs != null && !origs.equals("")) {
                        // A leading "." is rewritten as "0." before formatting, so the formatter
                        // never receives a bare decimal point.
                        if (origs.startsWith(".")) {
                            chargeAmountCombine.getEditText().setText("0.");
                        }
                        String longval;
                        // Any thousands separators from an earlier pass are stripped, so the
                        // number is formatted from the raw digits each time.
                        if (chargeAmountCombine.getEditText().getText().toString().contains(",")) {
                            longval = chargeAmountCombine.getEditText().getText().toString().replaceAll(",", "");
                        } else {
                            longval = chargeAmountCombine.getEditText().getText().toString();
                        }

                        //setting text after format to EditText
                        if (!origs.equals(""))
                            chargeAmountCombine.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(longval));
                        // Moves the cursor to the end, because setText would otherwise leave it at
                        // the start of the reformatted text.
                        chargeAmountCombine.getEditText().setSelection(chargeAmountCombine.getEditText().getText().toString().length());
                    }
                    chargeAmountCombine.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    chargeAmountCombine.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                }

            }
        };
        chargeAmountCombine.getEditText().addTextChangedListener(textWatcher);
    }

    private void reInitUi(MaterialSelectView materialSelectView) {
        // With at least one unit chosen, the field becomes editable and clicks no longer reopen
        // the picker. With none, the field shows an error and a plus icon so the user can pick
        // again.
        if (selectedUnitIdNumber.size() > 0) {
            materialSelectView.setUnFade();
            materialSelectView.getEditText().setEnabled(true);
            materialSelectView.getEditText().setOnClickListener(null);
            materialSelectView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            materialSelectView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            materialSelectView.setError(context.getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            materialSelectView.getSelectUnitImage().setImageResource(R.mipmap.icon_dashboard_plus_blue);
        }
        // Collects the names of units whose entries carry this view's tag and joins them with " -
        // ". Units named A and B give "A - B".
        ArrayList<String> labelsOfResult = new ArrayList<>();
        int unitTag = Integer.parseInt(String.valueOf(materialSelectView.getTag()));
        for (int i = 0; i < resultChargeArrayList.size(); i++) {
            if (resultChargeArrayList.get(i).getIndexTag() == unitTag) {
                labelsOfResult.add(BuildingUnits.get(resultChargeArrayList.get(i).getUnitId()).name);
            }
        }
        StringBuilder unitsLabel = new StringBuilder();
        for (int i = 0; i < labelsOfResult.size(); i++) {
            if (i != labelsOfResult.size() - 1) {
                unitsLabel.append(labelsOfResult.get(i)).append(" - ");
            } else {
                unitsLabel.append(labelsOfResult.get(i));
            }
        }
        // The singular prefix is used only when exactly one name is listed. Two or more names, or
        // none, get the plural prefix.
        if (labelsOfResult.size() == 1)
            materialSelectView.setResult("واحد " + unitsLabel.toString());
        else
            materialSelectView.setResult("واحدهای " + unitsLabel.toString());
        materialSelectView.getEditText().setHint(R.string.error_amount);

    }

    private void checkContinueEnabling() {
        // The check counts entries of any tag in the list, but this dialog only ever creates
        // entries with tag 0.
        if (resultChargeArrayList.size() > 0 && amount != null) {
            enableContinue();
        } else
            disableContinue();

    }

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }
}
