/*
 * Second step of creating building charges: the manager splits the building's units into groups,
 * and each group gets one amount field. Confirming sends one charge per unit to the server. A
 * template charge read from Pref supplies the shared fields, and the building id comes from the
 * intent. Each amount view opens a multi-unit dialog; accepted selections become ResultCharge
 * entries that pair a unit with the view's tag, and reInitUi then relabels, hides or adds views.
 * On success the returned ids are stored on each charge, each charge is saved locally, and this
 * screen and NewChargeActivity, if open, are closed.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.SendChargeRequest;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.SelectMultiUnitChargeDialog;
import com.lannedor.billpay.view.widget.MaterialSelectView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewChargePart2Activity extends BaseActivity {
    LinearLayout mainLayout;
    Building thisBuilding;

    /**
     * One entry per assigned unit, linking it to the amount view whose tag it holds; the list is
     * kept sorted by unit id and holds each unit at most once.
     */
    ArrayList<ResultCharge> resultChargeArrayList = new ArrayList<>();
    /**
     * Every amount view created so far, hidden ones included, so reInitUi can relabel or hide each
     * of them.
     */
    ArrayList<MaterialSelectView> allViews = new ArrayList<>();

    SelectMultiUnitChargeDialog selectMultiUnitChargeDialog;
    /**
     * Units chosen in the latest accepted dialog; reInitUi reads it to decide whether the touched
     * view becomes editable.
     */
    List<Long> selectedUnitIdNumber;

    protected WizzardButtonView btn_continue;
    /**
     * Static reference to the open screen so other code can close it; set in ui_init and cleared
     * in finish.
     */
    public static Activity activity;
    /**
     * Template charge from the first step; every charge sent copies its title, type, period, pay
     * and deadline days, building id and start month and year.
     */
    BuildingUnitCharge sampleCharge;

    // Each amount view's tag is also its child index in mainLayout
    int materialSelectViewTag = 0;

    MaterialSelectView chargeAmountCombine;

    /**
     * Comma-free text of the most recently edited non-empty amount field.
     */
    protected String amount;

    @Override
    public void onStart() {
        // Set before super.onStart() so the name is already in place when the base class runs.
        activityTAG = "NewChargePart2Activity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_charge_part2);
        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_charges));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // lock the drawer closed
        mDrawerLayout.setDrawerLockMode(1);
        activity = this;

        // Without a stored template there is nothing to build charges from, so the screen closes
        // at once.
        Object object = Pref.getObject(NewChargePart2Activity.this, "sample_charge");
        if (object == null)
            finish();
        else {
            sampleCharge = (BuildingUnitCharge) object;

            mainLayout = (LinearLayout) findViewById(R.id.main_layout);


            btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);


            btn_continue.getTextView().setText("تایید نهایی");
            disableContinue();
            // Builds the charge list only when every assigned unit has an amount, the same
            // condition checkContinueEnabling uses, so an incomplete form never reaches the
            // server.
            btn_continue.setOnClickListener(view -> {
                ArrayList<BuildingUnitCharge> chargeArrayList = new ArrayList<>();

                if (resultChargeArrayList.size() > 0 && isFillAllAmounts()) {
                    for (ResultCharge resultCharge : resultChargeArrayList) {
                        BuildingUnitCharge charge = new BuildingUnitCharge();
                        charge.title = sampleCharge.title;
                        charge.chargeType = sampleCharge.chargeType;
                        charge.payPeriod = sampleCharge.payPeriod;
                        charge.payDay = sampleCharge.payDay;
                        charge.buildingId = sampleCharge.buildingId;
                        charge.startMonth = sampleCharge.startMonth;
                        charge.startYear = sampleCharge.startYear;
                        // The amount comes from the view at the entry's tag, so units grouped in
                        // one view share its amount; for example, units 3 and 5 both under view 0
                        // become two charges carrying view 0's amount.
                        MaterialSelectView view1 = (MaterialSelectView) mainLayout.getChildAt(resultCharge.getIndexTag());
                        charge.amount = NumberTextWatcherForThousand.trimCommaOfString(view1.getEditText().getText().toString());
                        charge.spUnitId = resultCharge.getUnitId();
                        charge.deadlineDay = sampleCharge.deadlineDay;

                        chargeArrayList.add(charge);
                    }

                    addNewChargeToServer(NewChargePart2Activity.this, chargeArrayList);

                }
            });


            // The first amount view comes from the layout with tag 0; later ones are added in code
            // with increasing tags.
            chargeAmountCombine = (MaterialSelectView) findViewById(R.id.charge_amount);
            chargeAmountCombine.setTag(materialSelectViewTag);
            chargeAmountCombine.setRequired(true);
            initSettingCombineComponent(chargeAmountCombine);
            allViews.add(chargeAmountCombine);


            Bundle bundle = getIntent().getExtras();
            // -1 is the fallback when the extra is absent; if no building is found for the id, the
            // screen closes.
            long bId = bundle.getLong("this_building", -1);
            thisBuilding = Building.get(bId);
            if (thisBuilding == null) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the confirm button whenever the screen returns to the foreground.
        checkContinueEnabling();
    }

    @Override
    public void finish() {
        super.finish();

        // Clears the static reference so a closed screen is not reached through it.
        activity = null;
    }


    /**
     * Confirm is valid only when at least one unit is assigned and every assigned unit's view has
     * text.
     */
    private void checkContinueEnabling() {

        if (resultChargeArrayList.size() > 0 && isFillAllAmounts())
            enableContinue();
        else
            disableContinue();
    }

    private void enableContinue() {
        btn_continue.setValid();
        btn_continue.setEnabled(true);

    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }


    /**
     * Appends an empty amount view with the next tag, giving the user another group for units not
     * yet assigned.
     */
    private void addNewCombineComponent() {

        materialSelectViewTag++;

        MaterialSelectView materialSelectView = new MaterialSelectView(NewChargePart2Activity.this);
        materialSelectView.setTag(materialSelectViewTag);

        materialSelectView.getTitleTexView().setText(getResources().getString(R.string.amount));
        materialSelectView.setRequired(false);


        mainLayout.addView(materialSelectView);
        initSettingCombineComponent(materialSelectView);
        allViews.add(materialSelectView);

    }


    private void initSettingCombineComponent(final MaterialSelectView materialSelectView) {

        // Digits only. TYPE_NULL keeps the keyboard from opening before units are chosen, and a
        // tap on the field is forwarded to the view's own click handler, which opens the unit
        // dialog.
        materialSelectView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        materialSelectView.getEditText().setEnabled(true);
        materialSelectView.getEditText().setInputType(InputType.TYPE_NULL);

        materialSelectView.getEditText().setOnClickListener(view -> materialSelectView.performClick());

        materialSelectView.setRequired(true);
        materialSelectView.setFade();
        // Shared field reset here; the dialog callback overwrites it with the accepted selection.
        selectedUnitIdNumber = new ArrayList<>();
        materialSelectView.setOnClickListener(view -> {
            // The dialog gets all building units, the current assignments and this view's tag, so
            // it can show which units belong here or elsewhere.
            selectMultiUnitChargeDialog = new SelectMultiUnitChargeDialog(NewChargePart2Activity.this, true, null, new SelectMultiUnitChargeDialog.OnAcceptListener() {
                @Override
                public void onAccept(DialogInterface dialogInterface) {
                    materialSelectView.getErrorText().setVisibility(View.INVISIBLE);
                    selectedUnitIdNumber = selectMultiUnitChargeDialog.selectedUnitIdNumber;
                    // On accept, this view's previous entries are dropped first so that deselected
                    // units become unassigned.
                    ArrayList<ResultCharge> resultChargesRemove = new ArrayList<>();
                    for (ResultCharge resultCharge : resultChargeArrayList) {
                        if (resultCharge.getIndexTag() == Integer.parseInt(String.valueOf(materialSelectView.getTag()))) {
                            resultChargesRemove.add(resultCharge);
                        }
                    }
                    resultChargeArrayList.removeAll(resultChargesRemove);

                    // Each chosen unit is added once for this view, and removeotherChargeTag then
                    // drops it from any other view; a unit moved from view 1 to view 2 ends up
                    // only under view 2.
                    for (long unitId : selectedUnitIdNumber) {
                        ResultCharge resultCharge = new ResultCharge();
                        resultCharge.setIndexTag((Integer) materialSelectView.getTag());
                        resultCharge.setUnitId(unitId);
                        if (!isContain(resultChargeArrayList, resultCharge))
                            resultChargeArrayList.add(resultCharge);
                        removeotherChargeTag(resultChargeArrayList, resultCharge);
                    }
                    // Sorting by unit id puts the unit names in each label, and the charges sent,
                    // in ascending unit order.
                    sortNumbers(resultChargeArrayList);
                    reInitUi(materialSelectView);

                }
            }, BuildingUnits.getUnitList(thisBuilding), resultChargeArrayList, Integer.parseInt(String.valueOf(materialSelectView.getTag())), thisBuilding);
            selectMultiUnitChargeDialog.show();


        });

        // Re-checks the confirm button on each keystroke and keeps the field's text reformatted.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkContinueEnabling();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Marks the field valid and records its comma-free value once it has any text.
                if (materialSelectView.getEditText().getText().length() > 0) {
                    materialSelectView.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                    amount = NumberTextWatcherForThousand.trimCommaOfString(materialSelectView.getEditText().getText().toString());
                }

                try {

                    // The listener is detached while the text is rewritten; otherwise each setText
                    // would call it again without end.
                    materialSelectView.getEditText().removeTextChangedListener(this);

                    String value = materialSelectView.getEditText().getText().toString();

                    if (value != null && !value.equals("")) {

                        // A value starting with a dot becomes 0. before formatting.
                        if (value.startsWith(".")) {
                            materialSelectView.getEditText().setText("0.");
                        }
                        // Commas are stripped and the number is reformatted, then the cursor moves
                        // to the end so typing continues after the last digit.
                        String str = materialSelectView.getEditText().getText().toString().replaceAll(",", "");
                        if (!value.equals(""))
                            materialSelectView.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        materialSelectView.getEditText().setSelection(materialSelectView.getEditText().getText().toString().length());
                    }

                    // Re-attached before returning; the catch path re-attaches too, so a failed
                    // format never leaves the field unwatched.
                    materialSelectView.getEditText().addTextChangedListener(this);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                materialSelectView.getEditText().addTextChangedListener(this);


                checkContinueEnabling();
            }
        };
        materialSelectView.getEditText().addTextChangedListener(textWatcher);

    }


    /**
     * Sends all charges in one request, with a progress indicator running until the call ends.
     */
    private void addNewChargeToServer(Context context, ArrayList<BuildingUnitCharge> chargeArrayList) {
        startProgress(layoutProgressBar);
        // When forceOnline returns true, the request is not sent and the progress indicator stops
        // at once.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).addBuildingUnitShareFix(getChargeRequest(chargeArrayList)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    JSONObject jsonObject, jsonObject2;
                    JSONArray jsonArray;
                    try {
                        // The body is re-serialized with CustomGson and read as JSON. Each item of
                        // its data array is matched by position to the charge at the same index,
                        // so the mapping relies on the reply listing items in request order.
                        jsonObject2 = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        jsonArray = (JSONArray) jsonObject2.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            BuildingUnitCharge charge = chargeArrayList.get(i);
                            charge.categoryId = jsonObject.getLong("group_id");
                            charge.spChargeId = jsonObject.getLong("id");
                            charge.spUnitId = jsonObject.getLong("building_unit_id");
                            // Each charge is saved locally only after it has the server's group
                            // id, charge id and unit id.
                            charge.create();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // Parse errors are only logged; both screens still close after any successful
                    // response.
                    if (NewChargeActivity.activity != null)
                        NewChargeActivity.activity.finish();
                    finish();

                } else {

                    String msgString;
                    try {
                        // Uses the msg field of the error body; any failure to read it falls back
                        // to the try-again text.
                        JSONObject errorJsonObject = new JSONObject(response.errorBody().string());
                        msgString = (String) errorJsonObject.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msgString = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msgString).show(Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);

                // Network or conversion failures show the generic try-again message.
                String msgString = getString(R.string.try_again);
                new MessageToast(context, msgString).show(Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * True when the list already pairs this unit with this same tag.
     */
    public static boolean isContain(ArrayList<ResultCharge> list, ResultCharge value) {
        for (ResultCharge item : list) {
            if (item.getIndexTag() == value.getIndexTag() && item.getUnitId() == value.getUnitId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any unit is assigned to the given tag; views without one are hidden in reInitUi.
     */
    public static boolean isContain(ArrayList<ResultCharge> list, int tag) {
        for (ResultCharge item : list) {
            if (item.getIndexTag() == tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry that gives the same unit to a different tag. Only one entry is removed,
     * which suffices while each unit appears at most once.
     */
    public static void removeotherChargeTag(ArrayList<ResultCharge> list, ResultCharge value) {
        ResultCharge resultChargeToRemove = null;
        for (ResultCharge item : list) {
            if (item.getIndexTag() != value.getIndexTag() && item.getUnitId() == value.getUnitId()) {
                resultChargeToRemove = item;
            }
        }
        if (resultChargeToRemove != null)
            list.remove(resultChargeToRemove);
    }

    /**
     * Refreshes views after a selection: the touched view becomes an editable number field if it
     * got units, and otherwise shows an error and the add icon.
     */
    private void reInitUi(MaterialSelectView materialSelectView) {
        if (selectedUnitIdNumber.size() > 0) {
            materialSelectView.setUnFade();
            materialSelectView.getEditText().setEnabled(true);
            materialSelectView.getEditText().setOnClickListener(null);
            materialSelectView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            materialSelectView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            materialSelectView.setError(getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            materialSelectView.getSelectUnitImage().setImageResource(R.drawable.ic_add);
        }

        // Each view without units is hidden, and each view is labelled with its units' names
        // joined by " - " after a singular or plural prefix; units A and B give the plural prefix
        // followed by A - B.
        for (MaterialSelectView view : allViews) {
            if (!isContain(resultChargeArrayList, Integer.parseInt(String.valueOf(view.getTag())))) {
                view.setVisibility(View.GONE);
            }

            ArrayList<String> resultString = new ArrayList<>();
            int tag = Integer.parseInt(String.valueOf(view.getTag()));
            for (int i = 0; i < resultChargeArrayList.size(); i++) {
                if (resultChargeArrayList.get(i).getIndexTag() == tag) {
                    BuildingUnits buildingUnits = BuildingUnits.get(resultChargeArrayList.get(i).getUnitId());
                    resultString.add(buildingUnits.name);
                }
            }

            StringBuilder unitNames = new StringBuilder();
            for (int k = 0; k < resultString.size(); k++) {
                if (k != resultString.size() - 1)
                    unitNames.append(resultString.get(k)).append(" - ");
                else
                    unitNames.append(resultString.get(k));
            }

            view.setResult((resultString.size() == 1 ? "واحد " : "واحدهای ") + unitNames.toString());
            view.getEditText().setHint(R.string.error_amount);
        }
        // Another empty view is offered while some building units remain unassigned; for example,
        // 3 of 5 units assigned adds a view.
        if (resultChargeArrayList.size() < BuildingUnits.getUnitList(thisBuilding).size())
            addNewCombineComponent();
    }

    /**
     * Reads each entry's view using its tag as the child index. Returns true for an empty list, so
     * callers also check the size.
     */
    private boolean isFillAllAmounts() {

        for (ResultCharge resultCharge : resultChargeArrayList) {

            MaterialSelectView view = (MaterialSelectView) mainLayout.getChildAt(resultCharge.getIndexTag());
            if (view.getEditText().getText().length() == 0)
                return false;
        }
        return true;

    }

    /**
     * Sorts in place by ascending unit id and returns the same list; ids 7, 2, 5 become 2, 5, 7.
     */
    public static List<ResultCharge> sortNumbers(List<ResultCharge> numbersList) {
        Collections.sort(numbersList, (item1, item2) -> {
            int unitNumber1 = Integer.parseInt(String.valueOf(item1.getUnitId()));
            int unitNumber2 = Integer.parseInt(String.valueOf(item2.getUnitId()));
            return unitNumber1 - unitNumber2;

        });

        return numbersList;
    }

    /**
     * Wraps each charge in a SendChargeRequest, keeping list order, which the response handling
     * depends on.
     */
    private ArrayList<Object> getChargeRequest(List<BuildingUnitCharge> chargeList) {
        ArrayList<Object> chargeRequests = new ArrayList<>();
        for (BuildingUnitCharge charge : chargeList)
            chargeRequests.add(new SendChargeRequest(charge));
        return chargeRequests;
    }

    /**
     * One unit assigned to one amount view, identified by the view's tag.
     */
    public static class ResultCharge {
        private int indexTag;
        private long unitId;

        public int getIndexTag() {
            return indexTag;
        }

        public void setIndexTag(int indexTag) {
            this.indexTag = indexTag;
        }

        public long getUnitId() {
            return unitId;
        }

        public void setUnitId(long unitId) {
            this.unitId = unitId;
        }
    }


}
