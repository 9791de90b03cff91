/*
 * Builds a factor item from one title and one or more amount rows, each tied to a set of building
 * units picked in SelectMultiUnitDialogFactor. Every unit assignment is a ResultFactor in
 * resultChargeArrayList whose indexTag names its row. Rows live in allViews, and because tags
 * count up from 0 as rows are appended, a row's tag is also its position there. Picking units
 * rewrites that row's entries, then reInitUi relabels and hides rows and appends a fresh row while
 * units remain. OK is enabled only when there is an entry and every row with entries has an
 * amount; on OK the amounts are copied into factors for the listener.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.FactorUtils.ResultFactor;
import com.lannedor.billpay.widget.MaterialSelectView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

import java.util.ArrayList;
import java.util.List;

public class AddFactorItemDialog extends MaterialBaseDialog {

    protected MaterialTextField title;
    public String titleStr;
    Context context;
    /**
     * Filled only on a valid OK click, with the entries of resultChargeArrayList each carrying its
     * row's amount; the listener reads it together with titleStr.
     */
    public ArrayList<ResultFactor> factors;
    String partamount;
    /**
     * Recomputed in reInitUi as a row's amount times its unit count.
     */
    Long recievedSumAmount;
    OnAcceptListener acceptListener;
    LinearLayout mainLayout;
    Building thisBuilding;
    public ArrayList<ResultFactor> resultChargeArrayList = new ArrayList<>();
    /**
     * Amount rows in creation order; index n holds the row tagged n.
     */
    ArrayList<MaterialSelectView> allViews = new ArrayList<>();
    MaterialSelectView chargeAmountCombine;
    SelectMultiUnitDialogFactor selectMultiUnitDialog;
    /**
     * Shared by all rows: it is reset to empty whenever a row is set up and replaced by the
     * picker's selection on accept, so reInitUi sees the units of the row just edited.
     */
    List<Long> selectedUnitIdNumber;
    LinearLayout sahne;
    /**
     * Tag of the most recently added row; it is 0 for the row taken from the layout.
     */
    int materialSelectViewTag = 0;
    ScrollView sv;

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    public AddFactorItemDialog(Context context,
                               Building building,
                               boolean cancelable,
                               OnCancelListener cancelListener,
                               OnAcceptListener onAcceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        acceptListener = onAcceptListener;
        thisBuilding = building;
        recievedSumAmount = 0L;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        this.setContentView(R.layout.dialog_add_factor_item);
        allViews = new ArrayList<>();
        title = findViewById(R.id.title);
        this.setTitle(getContext().getResources().getString(R.string.add_new_factor_item));
        title.setRequired(true);
        title.getTextInputEditText().requestFocus();
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        chargeAmountCombine = findViewById(R.id.charge_amount);
        chargeAmountCombine.setTag(materialSelectViewTag);
        chargeAmountCombine.setRequired(true);

        sv = new ScrollView(this.getContext());
        sv.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(sv);

        sahne = new LinearLayout(getContext());
        sahne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sahne.setOrientation(LinearLayout.VERTICAL);
        sv.addView(sahne);

        initSettingCombineComponent(chargeAmountCombine);
        allViews.add(chargeAmountCombine);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFillAllAmounts returns true for an empty list, so the size check is what
                // blocks OK before any units are chosen.
                if ((resultChargeArrayList.size() > 0) && isFillAllAmounts()) {
                    dismiss();
                    titleStr = title.getTextInputEditText().getText().toString();
                    if ((resultChargeArrayList.size() > 0) && isFillAllAmounts()) {
                        // factors is a fresh list on each accept, so an earlier result is replaced
                        // rather than appended to.
                        factors = new ArrayList<>();
                        for (ResultFactor r : resultChargeArrayList) {
                            // The amount is read from the allViews field whose position equals
                            // the entry's index tag, with thousands commas stripped.
                            r.setAmount(NumberTextWatcherForThousand.trimCommaOfString(allViews.get(r.getIndexTag()).getEditText().getText().toString()));
                            factors.add(r);
                        }
                    }
                    if (acceptListener != null)
                        acceptListener.onAccept(AddFactorItemDialog.this);
                }
            }
        });

        android.view.WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.y = 100;
        this.getWindow().setAttributes(wmlp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // OK starts disabled, since no row has units yet.
        checkContinueEnabling();
    }

    /**
     * Sets up one amount row. Its input stays disabled and faded until units are chosen; clicking
     * the row opens the unit picker, and typing regroups the amount.
     */
    private void initSettingCombineComponent(final MaterialSelectView combineView) {
        combineView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        combineView.getEditText().setEnabled(false);
        combineView.setRequired(true);
        combineView.setFade();
        selectedUnitIdNumber = new ArrayList<>();
        combineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMultiUnitDialog = new SelectMultiUnitDialogFactor(context, true, null, new SelectMultiUnitDialogFactor.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        combineView.getErrorText().setVisibility(View.INVISIBLE);
                        selectedUnitIdNumber = selectMultiUnitDialog.selectedUnitIdNumber;
                        // This row's entries are collected first and then removed, so the new
                        // selection replaces the old one instead of adding to it; removing inside
                        // the for-each would throw ConcurrentModificationException.
                        ArrayList<ResultFactor> toDelete = new ArrayList<ResultFactor>();
                        for (ResultFactor r : resultChargeArrayList) {
                            if (r.getIndexTag() == Integer.parseInt(String.valueOf((combineView.getTag())))) {
                                toDelete.add(r);
                            }
                        }
                        resultChargeArrayList.removeAll(toDelete);
                        // Adds one entry per selected unit, tagged with this row. isContain keeps
                        // duplicates out, and removeotherChargeTag is called with each new entry.
                        for (Long aSelectedUnitIdNumber : selectedUnitIdNumber) {
                            ResultFactor resultCharge = new ResultFactor();
                            resultCharge.setIndexTag((int) combineView.getTag());
                            resultCharge.setUnitId(aSelectedUnitIdNumber);
                            if (!FactorUtils.isContain(resultChargeArrayList, resultCharge)) {
                                resultChargeArrayList.add(resultCharge);
                            }
                            FactorUtils.removeotherChargeTag(resultChargeArrayList, resultCharge);
                        }
                        // Entries are sorted before reInitUi builds the unit labels from them.
                        FactorUtils.sortNumbers(resultChargeArrayList);
                        reInitUi(combineView);
                    }
                }, BuildingUnits.getUnitList(thisBuilding),
                        resultChargeArrayList, Integer.parseInt(String.valueOf(combineView.getTag())),
                        thisBuilding);
                selectMultiUnitDialog.show();
            }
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
                // A non-empty field marks the row valid and keeps its comma-free amount in
                // partamount.
                if (combineView.getEditText().getText().length() > 0) {
                    combineView.setValid(R.mipmap.form_field_icon_blue_budget_price_active, context.getResources().getColor(R.color.text_color_blue_valid));
                    partamount = NumberTextWatcherForThousand.trimCommaOfString(combineView.getEditText().getText().toString());
                }
                try {
                    // The watcher detaches itself while it rewrites the text, because setText
                    // would otherwise trigger afterTextChanged again and recurse.
                    combineView.getEditText().removeTextChangedListener(this);
                    String value = combineView.getEditText().getText().toString();
                    if (value != null && !value.equals("")) {
                        if (value.startsWith(".")) {
                            combineView.getEditText().setText("0.");
                        }
                        // Existing commas are stripped before getDecimalFormattedString regroups
                        // the digits, and the cursor is then moved to the end of the new text.
                        String str = combineView.getEditText().getText().toString().replaceAll(",", "");
                        if (!value.equals("")) {
                            combineView.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        }
                        combineView.getEditText().setSelection(combineView.getEditText().getText().toString().length());
                    }
                    combineView.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                combineView.getEditText().addTextChangedListener(this);
            }
        };

        combineView.getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Refreshes the rows after a selection. The edited row is enabled, or shows an amount error
     * when no units were picked, and every row gets a label listing its units.
     */
    private void reInitUi(MaterialSelectView combineView) {
        if (selectedUnitIdNumber.size() > 0) {
            combineView.setUnFade();
            combineView.getEditText().setEnabled(true);
            combineView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            combineView.setError(context.getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            combineView.getSelectUnitImage().setImageResource(R.drawable.ic_add_black_24dp);
        }

        for (MaterialSelectView mc : allViews) {
            // Rows whose tag appears in no entry are hidden, including the row just edited if its
            // selection was emptied.
            if (!FactorUtils.isContain(resultChargeArrayList, Integer.parseInt(String.valueOf(mc.getTag())))) {
                mc.setVisibility(View.GONE);
            }
            ArrayList<String> units = new ArrayList<>();
            int tag = Integer.parseInt(String.valueOf(mc.getTag()));
            for (int i = 0; i < resultChargeArrayList.size(); i++) {
                if (resultChargeArrayList.get(i).getIndexTag() == tag) {
                    units.add(BuildingUnits.get(resultChargeArrayList.get(i).getUnitId()).name);
                }
            }
            StringBuilder unitsString = new StringBuilder();

            // Reset for each row, so after the loop it holds the last row's total: an amount of
            // 1500 on a row with 3 units gives 4500. A non-numeric amount is caught and leaves the
            // value at 0.
            recievedSumAmount = 0L;
            if (mc.getEditText().getText().length() > 0) {
                try {
                    recievedSumAmount += (Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(mc.getEditText().getText().toString())) * units.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unit names are joined with " - ", so A, B and C become "A - B - C"; the prefix word
            // switches between singular and plural by unit count.
            for (int i = 0; i < units.size(); i++) {
                if (i != units.size() - 1)
                    unitsString.append(units.get(i) + " - ");
                else
                    unitsString.append(units.get(i));
            }
            mc.setResult((units.size() == 1 ? "واحد " : "واحدهای ") + unitsString.toString());
            mc.getEditText().setHint(R.string.error_amount);
        }
        // While there are fewer entries than the building has units, another empty row is
        // appended. This check runs on every call, so each accepted selection can add a row.
        if (resultChargeArrayList.size() < BuildingUnits.getUnitList(thisBuilding).size()) {
            addNewCombineComponent();
        }
    }

    private void addNewCombineComponent() {
        // Incrementing first keeps the new row's tag equal to its index in allViews, which
        // isFillAllAmounts and the OK handler rely on.
        materialSelectViewTag++;
        final MaterialSelectView materialCombine = new MaterialSelectView(context);
        materialCombine.setTag(materialSelectViewTag);
        materialCombine.getTitleTexView().setText(context.getResources().getString(R.string.amount));
        // Added rows are optional; only rows that hold entries are checked for an amount.
        materialCombine.setRequired(false);
        sahne.addView(materialCombine);
        initSettingCombineComponent(materialCombine);
        allViews.add(materialCombine);
    }

    /**
     * Runs at start-up and on every amount edit, so the OK state always follows the current
     * entries and amounts.
     */
    private void checkContinueEnabling() {
        if (resultChargeArrayList != null && resultChargeArrayList.size() > 0 && isFillAllAmounts()) {
            enableContinue();
        } else {
            disableContinue();
        }
    }

    /**
     * Checks only rows that own at least one entry, looked up with the tag as an index, and
     * returns true for an empty list. For example, entries tagged 0 and 1 need text in allViews 0
     * and 1, while a hidden row 2 is ignored.
     */
    private boolean isFillAllAmounts() {
        for (ResultFactor r : resultChargeArrayList) {

            MaterialSelectView materialSelectView = allViews.get(r.getIndexTag());
            int size = materialSelectView.getEditText().getText().length();
            if (size == 0) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void setObject() {

    }

}
