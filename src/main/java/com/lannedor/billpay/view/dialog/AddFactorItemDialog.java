/*
 * Builds a factor item: a required title plus one or more amount fields, each applying its amount
 * to a set of building units. Amount fields start with no keyboard input. Tapping one opens
 * SelectMultiUnitDialogFactor, and its result rewrites the entries in resultChargeArrayList that
 * carry that field's tag. reInitUi then enables the field, relabels every field and appends a new
 * one while units remain unassigned. Text watchers reformat amounts and toggle continue. On OK,
 * each entry takes the amount from the field at its tag, the entries are copied into factors, and
 * the listener is called.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.FactorUtils.ResultFactor;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.MaterialSelectView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.ArrayList;
import java.util.List;

public class AddFactorItemDialog extends MaterialBaseDialog {

    public String titleStr;
    /**
     * Stays null until OK succeeds, and is then rebuilt from resultChargeArrayList.
     */
    public ArrayList<ResultFactor> factors;
    protected MaterialTextField title;
    SelectMultiUnitDialogFactor selectMultiUnitDialog;
    LinearLayout mainLayout;
    MaterialSelectView chargeAmountCombine;
    List<Long> selectedUnitIdNumber;
    /**
     * One entry per unit assignment: each ResultFactor pairs a unit id with the indexTag of its
     * amount field. The list is passed to the picker so it can see the current assignments.
     */
    public ArrayList<ResultFactor> resultChargeArrayList = new ArrayList<>();
    /**
     * Tag of the most recently created amount field. It starts at 0 for chargeAmountCombine and
     * rises by one per added field, so each tag equals the field's position in allViews.
     */
    int materialSelectViewTag = 0;
    ScrollView sv;
    LinearLayout sahne;
    /**
     * Amount fields in creation order; entry indexTags are used directly as indexes into this
     * list.
     */
    ArrayList<MaterialSelectView> allViews;
    String partamount;
    /**
     * Recomputed for each field in reInitUi as that field's amount times its number of units.
     */
    Long recievedSumAmount = 0L;
    Context context;
    OnAcceptListener acceptListener;
    Building thisBuilding;

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    public AddFactorItemDialog(Context context, Building thisBuilding, boolean cancelable, DialogInterface.OnCancelListener cancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.acceptListener = acceptListener;
        this.thisBuilding = thisBuilding;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_add_factor_item);
        title = (MaterialTextField) findViewById(R.id.title);
        setTitle(getContext().getResources().getString(R.string.add_new_factor_item));
        title.setRequired(true);
        title.getTextInputEditText().requestFocus();
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        chargeAmountCombine = (MaterialSelectView) findViewById(R.id.charge_amount);
        // Tag 0 matches index 0 in allViews, which isFillAllAmounts and the OK handler depend on.
        chargeAmountCombine.setTag(materialSelectViewTag);
        chargeAmountCombine.setRequired(true);
        // Added amount fields go into sahne inside this scroll view, so a long list of fields
        // scrolls within the dialog.
        sv = new ScrollView(getContext());
        FrameLayout.LayoutParams svp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sv.setLayoutParams(svp);
        mainLayout.addView(sv);
        sahne = new LinearLayout(getContext());
        LinearLayout.LayoutParams sahnep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sahne.setLayoutParams(sahnep);
        sahne.setOrientation(LinearLayout.VERTICAL);
        sv.addView(sahne);
        allViews = new ArrayList<>();
        allViews.add(chargeAmountCombine);
        initSettingCombineComponent(chargeAmountCombine);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK does nothing unless at least one unit is assigned and every assigned field
                // has an amount. An empty title then shows a toast and keeps the dialog open.
                if (resultChargeArrayList.size() > 0 && isFillAllAmounts()){
                    if (title.getTextInputEditText().getText().toString().isEmpty()){
                        new MessageToast(context,context.getString(R.string.title_cant_be_empty)).show(Toast.LENGTH_SHORT);
                    }else {
                        // The dialog is dismissed before titleStr and factors are set, but the
                        // listener runs only after both are filled.
                        dismiss();
                        titleStr = title.getTextInputEditText().getText().toString();
                        if (resultChargeArrayList.size() > 0 && isFillAllAmounts()) {
                            // Rebuilt on every accept. Each result gets the comma-free amount of
                            // the allViews field at its index tag.
                            factors = new ArrayList<>();
                            for (ResultFactor resultFactor : resultChargeArrayList) {
                                resultFactor.setAmount(NumberTextWatcherForThousand.trimCommaOfString(allViews.get(resultFactor.getIndexTag()).getEditText().getText().toString()));
                                factors.add(resultFactor);
                            }
                        }
                        if (acceptListener != null)
                            acceptListener.onAccept(AddFactorItemDialog.this);
                    }
                }
            }
        });
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.y = 100;
        getWindow().setAttributes(wmlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Sets the initial state: with no assignments yet, continue is disabled.
        checkContinueEnabling();

    }

    private void initSettingCombineComponent(MaterialSelectView CombineView) {

        // Restricted to digits, but the input type is cleared just below, so typing still waits
        // until units are chosen.
        CombineView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        CombineView.getEditText().setEnabled(true);
        // TYPE_NULL blocks typing until units are picked; reInitUi then switches the field to
        // numeric input.
        CombineView.getEditText().setInputType(InputType.TYPE_NULL);
        CombineView.setRequired(true);
        CombineView.setFade();
        // Each call resets the shared selection to an empty list. It therefore holds either the
        // last picker result or the state left by the newest field.
        selectedUnitIdNumber = new ArrayList<>();

        CombineView.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text area opens the unit picker, until reInitUi removes this
                // listener.
                CombineView.performClick();
            }
        });

        CombineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the building's units, the current assignments and this
                // field's tag. On accept, entries carrying this tag are removed and rebuilt from
                // the chosen unit ids, so reselecting replaces the field's units rather than
                // adding to them.
                selectMultiUnitDialog = new SelectMultiUnitDialogFactor(context, true, null, dialogInterface -> {
                    CombineView.getErrorText().setVisibility(View.INVISIBLE);
                    selectedUnitIdNumber = selectMultiUnitDialog.selectedUnitIdNumber;
                    List<ResultFactor> newResultFactor1 = new ArrayList<>();
                    for (ResultFactor resultFactor : resultChargeArrayList) {
                        if (resultFactor.getIndexTag() == Integer.parseInt(String.valueOf(CombineView.getTag()))) {
                            newResultFactor1.add(resultFactor);
                        }

                    }
                    resultChargeArrayList.removeAll(newResultFactor1);
                    for (long unitIdNumberItemInResultArray : selectedUnitIdNumber) {
                        ResultFactor resultFactor = new ResultFactor();
                        resultFactor.setIndexTag((Integer) CombineView.getTag());
                        resultFactor.setUnitId(unitIdNumberItemInResultArray);
                        // An entry is added only when FactorUtils.isContain reports it absent. It
                        // is then passed to removeotherChargeTag, and the whole list is sorted
                        // before the UI is rebuilt.
                        if (!FactorUtils.isContain(resultChargeArrayList, resultFactor)) {
                            resultChargeArrayList.add(resultFactor);
                        }
                        FactorUtils.removeotherChargeTag(resultChargeArrayList, resultFactor);
                    }
                    FactorUtils.sortNumbers(resultChargeArrayList);
                    reInitUi(CombineView);
                }, BuildingUnits.getUnitList(thisBuilding), resultChargeArrayList, Integer.parseInt(String.valueOf(CombineView.getTag())),thisBuilding);
                selectMultiUnitDialog.show();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Re-evaluates continue on every keystroke, since filled amounts decide whether OK
                // is allowed.
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CombineView.getEditText().getText().length() > 0) {
                    CombineView.setValid(R.mipmap.form_field_icon_blue_budget_price_active, context.getResources().getColor(R.color.text_color_blue_valid));
                    // Keeps the latest typed amount without commas.
                    partamount = NumberTextWatcherForThousand.trimCommaOfString(CombineView.getEditText().getText().toString());
                }
                try {
                    // The watcher is detached while the text is rewritten; otherwise each setText
                    // would fire it again and recurse.
                    CombineView.getEditText().removeTextChangedListener(this);
                    String value = CombineView.getEditText().getText().toString();

                    if (value != null && !value.equals("")) {

                        // A value starting with "." is replaced by "0." before formatting.
                        if (value.startsWith(".")) {
                            CombineView.getEditText().setText("0.");
                        }
                        String str = CombineView.getEditText().getText().toString().replaceAll(",", "");
                        if (!value.equals(""))
                            CombineView.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        // setText would otherwise leave the cursor away from the end, so it is
                        // moved to the end after reformatting.
                        CombineView.getEditText().setSelection(CombineView.getEditText().getText().toString().length());
                    }
                    CombineView.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                    // Normal exit. The re-add below runs only when the try block threw, so the
                    // watcher stays attached either way.
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                CombineView.getEditText().addTextChangedListener(this);
            }
        };
        CombineView.getEditText().addTextChangedListener(textWatcher);

    }

    private void reInitUi(MaterialSelectView CombineView) {

        // With units chosen, the field becomes an editable number field with an edit icon. With
        // none, it shows an amount error and an add icon.
        if (selectedUnitIdNumber.size() > 0) {
            CombineView.setUnFade();
            CombineView.getEditText().setEnabled(true);
            CombineView.getEditText().setOnClickListener(null);
            CombineView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            CombineView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            CombineView.setError(context.getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            CombineView.getSelectUnitImage().setImageResource(R.drawable.ic_add);
        }
        // Refreshes every field: it is hidden when no entry carries its tag, labelled with its
        // units' names, and given the amount hint.
        for (MaterialSelectView materialSelectView : allViews) {
            Log.e("asasa", "we are here " + allViews.size());
            if (!FactorUtils.isContain(resultChargeArrayList, Integer.parseInt(String.valueOf(materialSelectView.getTag())))) {
                materialSelectView.setVisibility(View.GONE);
            }
            List<String> unites = new ArrayList<>();
            int itemIndex = Integer.parseInt(String.valueOf(materialSelectView.getTag()));
            for (int i = 0; i < resultChargeArrayList.size(); i++) {
                if (resultChargeArrayList.get(i).getIndexTag() == itemIndex) {
                    BuildingUnits buildingUnits = BuildingUnits.get(resultChargeArrayList.get(i).getUnitId());
                    unites.add(buildingUnits.name);
                }
            }
            recievedSumAmount = 0L;
            if (materialSelectView.getEditText().getText().length() > 0) {
                try {
                    // Example: an amount of "1,500" on a field with 3 units gives 1500 × 3 = 4500.
                    // The value is reset for each field, so after the loop it holds the last
                    // field's product; a parse failure is printed and leaves it at 0.
                    recievedSumAmount = recievedSumAmount + (Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(materialSelectView.getEditText().getText().toString())) * unites.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Names are joined with " - " and no trailing separator; three units give "A - B - C".
            StringBuilder a = new StringBuilder();
            for (int i = 0; i < unites.size(); i++) {
                if (i != unites.size() - 1) {
                    a.append(unites.get(i) + " - ");
                } else {
                    a.append(unites.get(i));
                }
            }
            // The prefix is chosen by whether one unit or several are named.
            materialSelectView.setResult((unites.size() == 1 ? "واحد " : "واحدهای ") + a.toString());
            materialSelectView.getEditText().setHint(R.string.error_amount);


        }

        // Another field is appended whenever there are fewer entries than units in the building; 5
        // units with 3 assigned adds one field. This check runs after every picker accept.
        if (resultChargeArrayList.size() < BuildingUnits.getUnitList(thisBuilding).size()) {
            addNewCombineComponent();
        }


    }

    private void addNewCombineComponent() {

        // Incremented before use, so tags run 0, 1, 2… and match positions in allViews as each
        // view is appended below.
        materialSelectViewTag = materialSelectViewTag + 1;
        MaterialSelectView materialSelectViewMaybe = new MaterialSelectView(context);
        materialSelectViewMaybe.setTag(materialSelectViewTag);
        materialSelectViewMaybe.getTitleTexView().setText(context.getResources().getString(R.string.amount));
        // Only the first field is required; added fields are optional until units are assigned to
        // them.
        materialSelectViewMaybe.setRequired(false);
        sahne.addView(materialSelectViewMaybe);
        initSettingCombineComponent(materialSelectViewMaybe);
        allViews.add(materialSelectViewMaybe);


    }


    private void checkContinueEnabling() {

        // Continue needs a non-null, non-empty list in which every assigned field has text.
        if (resultChargeArrayList != null && resultChargeArrayList.size() > 0 && isFillAllAmounts()) {
            enableContinue();
        } else {
            disableContinue();
        }

    }

    /**
     * A result's indexTag is used as an index into allViews. A field with empty text counts as
     * unfilled. An empty list returns true, so callers also check the size.
     */
    private boolean isFillAllAmounts() {
        for (ResultFactor resultFactor : resultChargeArrayList) {
            if (allViews.get(resultFactor.getIndexTag()).getEditText().getText().length() == 0) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void setObject() {

    }

}
