/*
 * Lets a manager pick building units and enter one charge amount for them. Tapping the amount
 * field opens SelectMultiUnitAddChargeDialog, whose accept callback rebuilds the
 * resultChargeArrayList entries for this field's tag from the chosen unit ids, then refreshes the
 * field's unit summary and re-evaluates the continue button. A text watcher keeps amount in step
 * with the typed digits and reformats the text. The amount field starts disabled and is enabled
 * only after a non-empty unit selection. The OK button dismisses the dialog and then hands it to
 * the OnAcceptListener, which can read the public amount and selectedUnitIdNumber fields.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.NewChargePart2Activity;
import com.lannedor.billpay.activity.managerActivities.NewChargePart2Activity.ResultCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.widget.MaterialSelectView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

import java.util.ArrayList;
import java.util.List;

public class AddUnitChargeDialog extends MaterialBaseDialog {

    /**
     * Units offered in the selection dialog; the constructor replaces this initial empty list with
     * the caller's list.
     */
    List<BuildingUnits> myList = new ArrayList<>();
    /**
     * Holds one entry per selected unit, each carrying the field's index tag. It is passed to the
     * selection dialog and rebuilt on each accept, and its size drives the continue button.
     */
    ArrayList<ResultCharge> resultChargeArrayList = new ArrayList<>();
    OnAcceptListener acceptListener;
    SelectMultiUnitAddChargeDialog selectMultiUnitDialog;

    /**
     * Holds the typed amount with commas stripped, or null while the field is empty;
     * afterTextChanged sets it.
     */
    public String amount = null;
    MaterialSelectView chargeAmountCombine;
    /**
     * Ids last accepted in the selection dialog; on accept this is reassigned to that dialog's own
     * list.
     */
    public List<Long> selectedUnitIdNumber;

    Context context;

    /**
     * Field initializers such as resultChargeArrayList and amount run after super returns, so they
     * overwrite anything ui_init stored in them. chargeAmountCombine has no initializer and keeps
     * the value ui_init gave it.
     */
    public AddUnitChargeDialog(Context context, List<BuildingUnits> myList1, boolean cancelable, DialogInterface.OnCancelListener onCancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, onCancelListener);
        this.context = context;
        this.acceptListener = acceptListener;
        this.myList = myList1;
        // chargeAmountCombine is assigned only in ui_init, so these calls rely on ui_init having
        // already run from the superclass constructor. Tag 0 is the index tag that groups this
        // field's ResultCharge entries.
        chargeAmountCombine.setTag(0);
        chargeAmountCombine.setRequired(true);
        chargeAmountCombine.setTitle(getContext().getResources().getString(R.string.amount));
        initSettingCombineComponent();
        checkContinueEnabling();
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.custom_add_unit_charge_dialog);
        chargeAmountCombine = (MaterialSelectView) findViewById(R.id.charge_amount);


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback reads amount
                // and selectedUnitIdNumber from an instance that is no longer showing.
                dismiss();
                if (acceptListener != null) {
                    acceptListener.onAccept(AddUnitChargeDialog.this);
                }
            }
        });
        setTitle(getContext().getResources().getString(R.string.add_charge_unit));
    }

    private void initSettingCombineComponent() {
        // Only digits are accepted. The field stays disabled and faded until reInitUi sees a
        // non-empty selection.
        chargeAmountCombine.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        chargeAmountCombine.getEditText().setEnabled(false);
        chargeAmountCombine.setFade();
        chargeAmountCombine.setRequired(true);

        selectedUnitIdNumber = new ArrayList<>();

        chargeAmountCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection dialog gets the current entries and this field's tag so it can
                // show what is already chosen.
                selectMultiUnitDialog = new SelectMultiUnitAddChargeDialog(context, true, null, new SelectMultiUnitAddChargeDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        chargeAmountCombine.getErrorText().setVisibility(View.INVISIBLE);
                        selectedUnitIdNumber = selectMultiUnitDialog.selectedUnitIdNumber;

                        // Matching entries are gathered first and removed afterwards, because
                        // removing from the list inside the for-each can throw
                        // ConcurrentModificationException.
                        List<ResultCharge> removingList = new ArrayList<>();
                        for (ResultCharge my : resultChargeArrayList) {
                            // The tag is parsed through its string form. With tag 0, every entry
                            // whose index tag is 0 is dropped before the new selection is added.
                            if (my.getIndexTag() == Integer.parseInt(String.valueOf(chargeAmountCombine.getTag()))) {
                                removingList.add(my);
                            }
                        }
                        resultChargeArrayList.removeAll(removingList);

                        // Each selected id becomes a new entry under this field's tag, added only
                        // when isContain returns false.
                        for (long unitId : selectedUnitIdNumber) {
                            ResultCharge resultCharge = new ResultCharge();
                            resultCharge.setIndexTag((Integer) chargeAmountCombine.getTag());
                            resultCharge.setUnitId(unitId);

                            if (!NewChargePart2Activity.isContain(resultChargeArrayList, resultCharge)) {
                                resultChargeArrayList.add(resultCharge);
                            }
                            NewChargePart2Activity.removeotherChargeTag(resultChargeArrayList, resultCharge);
                        }
                        // After sorting, the field's summary and the continue button are refreshed
                        // from the rebuilt list.
                        NewChargePart2Activity.sortNumbers(resultChargeArrayList);
                        reInitUi(chargeAmountCombine);
                        checkContinueEnabling();
                    }
                }, myList, resultChargeArrayList, Integer.parseInt(String.valueOf(chargeAmountCombine.getTag())));
                selectMultiUnitDialog.show();
            }
        });

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This runs before afterTextChanged updates amount, so this check sees the
                // previous amount; the call at the end of afterTextChanged uses the new one.
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // amount is taken from the text before reformatting, with commas removed by
                // trimCommaOfString.
                if (chargeAmountCombine.getEditText().getText().length() > 0) {
                    chargeAmountCombine.setValid(R.mipmap.form_field_icon_blue_budget_price_active, context.getResources().getColor(R.color.text_color_blue_valid));
                    amount = NumberTextWatcherForThousand.trimCommaOfString(chargeAmountCombine.getEditText().getText().toString());
                } else {
                    amount = null;
                }

                try {
                    // Detach while reformatting so setText does not re-enter this watcher
                    chargeAmountCombine.getEditText().removeTextChangedListener(this);
                    String value = chargeAmountCombine.getEditText().getText().toString();

                    if (value != null && !value.equals("")) {

                        if (value.startsWith(".")) {
                            chargeAmountCombine.getEditText().setText("0.");
                        }
                        // Commas are stripped before getDecimalFormattedString rebuilds the text,
                        // so earlier formatting is not fed back into it.
                        String str = chargeAmountCombine.getEditText().getText().toString().replaceAll(",", "");
                        if (!value.equals(""))
                            chargeAmountCombine.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        // setText moves the cursor, so it is put back at the end so that typing
                        // continues there.
                        chargeAmountCombine.getEditText().setSelection(chargeAmountCombine.getEditText().getText().toString().length());
                    }
                    chargeAmountCombine.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On any exception the watcher is reattached so later edits are still tracked.
                    chargeAmountCombine.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                }
            }
        };

        chargeAmountCombine.getEditText().addTextChangedListener(textWatcher2);
    }

    /**
     * Refreshes one select view from the current selection. It enables editing when units are
     * selected and shows the amount error otherwise, then writes the names of the units whose
     * entries carry the view's tag.
     */
    private void reInitUi(MaterialSelectView materialSelectView) {
        if (selectedUnitIdNumber.size() > 0) {
            materialSelectView.setUnFade();
            materialSelectView.getEditText().setEnabled(true);
            materialSelectView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            // An empty selection shows the error and the plus icon.
            materialSelectView.setError(context.getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            materialSelectView.getSelectUnitImage().setImageResource(R.mipmap.icon_dashboard_plus_blue);
        }

        ArrayList<String> selectedUnitNameList = new ArrayList<>();
        int index = Integer.parseInt(String.valueOf(materialSelectView.getTag()));
        // Names come from BuildingUnits.get on each matching entry's unit id, in list order as
        // sortNumbers left it.
        for (int i = 0; i < resultChargeArrayList.size(); i++) {
            if (resultChargeArrayList.get(i).getIndexTag() == index) {
                selectedUnitNameList.add(BuildingUnits.get(resultChargeArrayList.get(i).getUnitId()).name);
            }
        }

        StringBuilder unitBuilder = new StringBuilder();
        // Names are joined with " - ", so units A, B and C give "A - B - C".
        for (int j = 0; j < selectedUnitNameList.size(); j++) {
            if (j != selectedUnitNameList.size() - 1) {
                unitBuilder.append(selectedUnitNameList.get(j) + " - ");
            } else {
                unitBuilder.append(selectedUnitNameList.get(j));
            }
        }

        // The singular prefix is used for exactly one name and the plural one otherwise, including
        // when no names were found.
        materialSelectView.setResult((selectedUnitNameList.size() == 1 ? "واحد " : "واحدهای ") + unitBuilder.toString());
        materialSelectView.getEditText().setHint(R.string.error_amount);
    }

    /**
     * Continue needs at least one unit entry and an amount currently in the field.
     */
    private void checkContinueEnabling() {
        if (resultChargeArrayList.size() > 0 && amount != null) {
            enableContinue();
        } else {
            disableContinue();
        }
    }


    @Override
    public void setObject() {

    }

    /**
     * Called from the OK button after dismiss, with this dialog as the argument.
     */
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }
}
