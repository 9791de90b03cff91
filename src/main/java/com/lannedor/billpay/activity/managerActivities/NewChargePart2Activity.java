/*
 * Collects per-unit amounts for a charge whose shared settings were saved in the preferences under
 * "sample_charge", then creates one charge per building unit on the server and stores the returned
 * ids locally. Each amount row is a MaterialSelectView tagged with a running index. Tapping a row
 * opens a multi-unit picker, and the picks are kept as (row tag, unit id) pairs in
 * resultChargeArrayList, where a unit belongs to one row only. After each pick, reInitUi relabels
 * the rows, hides rows with no units and appends a fresh row while units remain unassigned. The
 * confirm button reads each pair's amount from the row whose child index in mainLayout equals its
 * tag, then sends all charges in one request.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.LinearLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.SelectMultiUnitChargeDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.MaterialSelectView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.WizzardButtonView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChargePart2Activity extends BaseActivity {

    protected WizzardButtonView btn_continue;
    /**
     * Template charge from the previous step; its title, type, period, days, building and start
     * month/year are copied into every charge built on confirm.
     */
    BuildingUnitCharge sampleCharge;
    LinearLayout mainLayout;
    SelectMultiUnitChargeDialog selectMultiUnitChargeDialog;
    Building thisBuilding;
    /**
     * Holds the live instance from ui_init until finish, in the same way
     * NewChargeActivity.activity is used below to close that screen.
     */
    public static Activity activity;
    MaterialSelectView chargeAmountCombine;
    /**
     * Unit ids from the most recent dialog accept; reset to an empty list whenever a row is set
     * up, and read by reInitUi to decide whether the edited row got any units.
     */
    List<Long> selectedUnitIdNumber;
    /**
     * Last non-empty amount typed into any row, with commas removed by the watcher.
     */
    protected String amount;
    /**
     * One entry per assigned unit, pairing the unit id with the tag of the row that holds its
     * amount; kept sorted by unit id after each accept.
     */
    ArrayList<ResultCharge> resultChargeArrayList = new ArrayList<>();
    /**
     * Tag of the newest row: the first row gets 0 and each added row the next integer, which
     * isFillAllAmounts and the confirm handler also use as the row's child index in mainLayout.
     */
    int materialSelectViewTag = 0;
    /**
     * Every amount row created, hidden ones included, so reInitUi can relabel or hide each of
     * them.
     */
    ArrayList<MaterialSelectView> allViews = new ArrayList<>();

    @Override
    public void onStart() {
        // Set before super.onStart so the base class sees this screen's tag.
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
        // Without the template from the previous step there is nothing to build, so the screen
        // closes and the else branch skips all view setup.
        sampleCharge = Pref.getObject(this, "sample_charge");
        if (sampleCharge == null)
            finish();
        else {
            mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
            // The button starts invalid until onResume or a text change re-evaluates the rows.
            btn_continue.getTextView().setText("تایید نهایی");
            disableContinue();

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<BuildingUnitCharge> buildingUnitCharges = new ArrayList<BuildingUnitCharge>();
                    // Nothing happens when no unit is assigned or any used row is empty, so a tap
                    // before the form is complete has no effect.
                    if (resultChargeArrayList.size() > 0) {
                        if (isFillAllAmounts()) {
                            for (ResultCharge localRescharge : resultChargeArrayList) {

                                BuildingUnitCharge buildingUnitCharge = new BuildingUnitCharge();
                                buildingUnitCharge.title = sampleCharge.title;
                                buildingUnitCharge.chargeType = sampleCharge.chargeType;
                                buildingUnitCharge.payPeriod = sampleCharge.payPeriod;
                                buildingUnitCharge.payDay = sampleCharge.payDay;
                                buildingUnitCharge.buildingId = sampleCharge.buildingId;

                                buildingUnitCharge.startMonth = sampleCharge.startMonth;
                                buildingUnitCharge.startYear = sampleCharge.startYear;

                                // Each pair reads its own row's amount; e.g. pairs (0, unit 5) and
                                // (1, unit 9) read rows 0 and 1, giving two charges that may carry
                                // different amounts.
                                buildingUnitCharge.amount = NumberTextWatcherForThousand.trimCommaOfString(
                                        ((MaterialSelectView) mainLayout.getChildAt(localRescharge.getIndexTag())).getEditText().getText().toString());

                                buildingUnitCharge.spUnitId = localRescharge.getUnitId();
                                buildingUnitCharge.deadlineDay = sampleCharge.deadlineDay;

                                buildingUnitCharges.add(buildingUnitCharge);
                            }
                            // All charges go to the server in one request; local records are
                            // created only after it succeeds.
                            addNewChargeToServer(NewChargePart2Activity.this, buildingUnitCharges);
                        }
                    }
                }
            });


            chargeAmountCombine = (MaterialSelectView) findViewById(R.id.charge_amount);
            chargeAmountCombine.setTag(materialSelectViewTag);
            chargeAmountCombine.setRequired(true);

            // The first row comes from the layout rather than addNewCombineComponent, but gets the
            // same input and click wiring.
            initSettingCombineComponent(chargeAmountCombine);
            allViews.add(chargeAmountCombine);

            // A missing extra falls back to -1; if no building matches, the screen closes.
            thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
            if (thisBuilding == null) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the confirm button on return to the screen, since typed amounts and
        // assignments stay in the fields.
        checkContinueEnabling();
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static reference so it does not outlive the screen.
        activity = null;
    }

    /**
     * Valid only when at least one unit is assigned and each row referenced by an assignment has
     * text, because isFillAllAmounts alone passes an empty list.
     */
    private void checkContinueEnabling() {
        if (resultChargeArrayList.size() > 0) {
            if (isFillAllAmounts()) {
                enableContinue();
            } else {
                disableContinue();
            }
        } else {
            disableContinue();
        }
    }

    private void enableContinue() {
        btn_continue.setValid();
        btn_continue.setEnabled(true);
    }

    /**
     * Only marks the button invalid; the click handler repeats the completeness check.
     */
    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * Appends an empty row with the next tag; that tag must stay equal to the row's child index in
     * mainLayout for amount lookups.
     */
    private void addNewCombineComponent() {
        materialSelectViewTag++;
        final MaterialSelectView materialSelectView = new MaterialSelectView(NewChargePart2Activity.this);
        materialSelectView.setTag(materialSelectViewTag);
        materialSelectView.getTitleTexView().setText(getResources().getString(R.string.amount));
        materialSelectView.setRequired(false);
        mainLayout.addView(materialSelectView);
        initSettingCombineComponent(materialSelectView);
        allViews.add(materialSelectView);
    }

    /**
     * Wires a row with digits-only input that stays disabled and faded until units are picked, a
     * click that opens the unit picker, and a watcher that formats the amount.
     */
    private void initSettingCombineComponent(final MaterialSelectView materialSelectView) {
        materialSelectView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        materialSelectView.getEditText().setEnabled(false);
        materialSelectView.setRequired(true);
        materialSelectView.setFade();
        // Resets the shared pick list, so reInitUi reads only what the latest accept set.
        selectedUnitIdNumber = new ArrayList<>();

        materialSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the building's units, the current assignments and this row's
                // tag.
                selectMultiUnitChargeDialog = new SelectMultiUnitChargeDialog(NewChargePart2Activity.this, true, null,
                        new SelectMultiUnitChargeDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {

                                materialSelectView.getErrorText().setVisibility(View.INVISIBLE);

                                selectedUnitIdNumber = selectMultiUnitChargeDialog.selectedUnitIdNumber;

                                // Drops this row's old pairs first, so a new selection replaces
                                // its units instead of adding to them.
                                List<ResultCharge> removeItems = new ArrayList<>();
                                for (ResultCharge resultCharge : resultChargeArrayList) {
                                    if (resultCharge.getIndexTag() == Integer.parseInt(String.valueOf(materialSelectView.getTag())))
                                        removeItems.add(resultCharge);
                                }
                                resultChargeArrayList.removeAll(removeItems);


                                // Adds each picked unit to this row and takes it from any other
                                // row. Example: with [(0,5),(0,7)], picking units 7 and 9 on row 1
                                // adds (1,7), removes (0,7) and adds (1,9); after sorting the list
                                // is [(0,5),(1,7),(1,9)].
                                for (long unitID : selectedUnitIdNumber) {
                                    ResultCharge resultCharge = new ResultCharge();
                                    resultCharge.setIndexTag((Integer) materialSelectView.getTag());
                                    resultCharge.setUnitId(unitID);
                                    if (!isContain(resultChargeArrayList, resultCharge))
                                        resultChargeArrayList.add(resultCharge);
                                    removeotherChargeTag(resultChargeArrayList, resultCharge);

                                }
                                // Sorting by unit id sets the order of unit names on each row and
                                // of the charges sent on confirm.
                                NewChargePart2Activity.sortNumbers(resultChargeArrayList);
                                reInitUi(materialSelectView);


                            }
                        }, BuildingUnits.getUnitList(thisBuilding), resultChargeArrayList, Integer.parseInt(String.valueOf(materialSelectView.getTag())), thisBuilding
                );
                selectMultiUnitChargeDialog.show();


            }
        });


        final TextWatcher amountTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke re-evaluates the confirm button.
                checkContinueEnabling();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (materialSelectView.getEditText().getText().length() > 0) {
                    materialSelectView.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                    amount = NumberTextWatcherForThousand.trimCommaOfString(materialSelectView.getEditText().getText().toString());
                }

                //seperator
                try {
                    // The watcher detaches itself while rewriting the text, or each setText would
                    // call it again.
                    materialSelectView.getEditText().removeTextChangedListener(this);

                    String text = materialSelectView.getEditText().getText().toString();

                    if (text != null && !text.equals("")) {
                        // A leading dot becomes "0." before formatting.
                        if (text.startsWith("."))
                            materialSelectView.getEditText().setText("0.");

                        String textOrginal = materialSelectView.getEditText().getText().toString();
                        String textWithOutComma = textOrginal.replaceAll(",", "");

                        if (!text.equals("")) {
                            // Commas are stripped and the digits reformatted, then the cursor
                            // moves to the end so typing continues after the last digit.
                            materialSelectView.getEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(textWithOutComma));
                        }

                        materialSelectView.getEditText().setSelection(materialSelectView.getEditText().getText().toString().length());
                    }

                    materialSelectView.getEditText().addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    materialSelectView.getEditText().addTextChangedListener(this);
                    checkContinueEnabling();
                }
            }

        };

        materialSelectView.getEditText().addTextChangedListener(amountTextWatcher);
    }

    /**
     * Shows progress and asks ApiAccess.forceOnline first; when that returns false, it posts the
     * charges with a callback that stores the returned ids.
     */
    private void addNewChargeToServer(final Context context, final ArrayList<BuildingUnitCharge> buildingUnitCharges) {

        startProgress(layoutProgressBar);

        try {
            // When this returns true, the request is not sent and only the progress view is
            // stopped.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
            } else {

                ApiCharge apiCharge = new ApiCharge(context);
                apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultCode, String message, Object data) {

                        stopProgress(layoutProgressBar);
                        if (resultCode == ApiAccess.ResultCode_Success) {

                            try {
                                // The response body arrives as UTF-8 bytes holding a "data" array.
                                JSONObject output = new JSONObject(new String((byte[]) data, "UTF-8"));
                                JSONArray output2 = (JSONArray) output.get("data");
                                // Matches response items to sent charges by position, so item i
                                // gives buildingUnitCharges.get(i) its group, charge and unit ids
                                // before it is saved locally.
                                for (int i = 0; i < output2.length(); i++) {
                                    JSONObject student = (JSONObject) output2.get(i);
                                    BuildingUnitCharge buildingUnitCharge = buildingUnitCharges.get(i);
                                    buildingUnitCharge.categoryId = Long.parseLong(String.valueOf(student.get("group_id")));
                                    buildingUnitCharge.spChargeId = Long.parseLong(String.valueOf(student.get("id")));
                                    buildingUnitCharge.spUnitId = Long.parseLong(String.valueOf(student.get("building_unit_id")));
                                    buildingUnitCharge.create();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // Closes the wizard's first step too, so the user returns past both
                            // screens.
                            if (NewChargeActivity.activity != null)
                                NewChargeActivity.activity.finish();

                            NewChargePart2Activity.this.finish();

                        } else {
                            // On failure the server message is shown and the screen stays open
                            // with its inputs.
                            new MessageToast(context, message).show(0);
                        }

                    }

                });
                apiCharge.addBuildingUnitShareFix(buildingUnitCharges);

            }
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, getString(R.string.try_again)).show(0);

        }

    }

    /**
     * One assignment: the row tag whose amount applies and the unit it applies to.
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

    /**
     * True when the exact (row, unit) pair is already present, which keeps duplicate pairs out of
     * the list.
     */
    public static boolean isContain(ArrayList<ResultCharge> resultCharges, ResultCharge resultCharge) {
        for (ResultCharge localRes : resultCharges) {
            if (localRes.getIndexTag() == resultCharge.getIndexTag() && localRes.getUnitId() == resultCharge.getUnitId())
                return true;
        }
        return false;
    }

    /**
     * True when the row with this tag holds at least one unit; reInitUi hides rows for which it is
     * false.
     */
    public static boolean isContain(ArrayList<ResultCharge> resultCharges, int index) {
        for (ResultCharge localRes : resultCharges) {
            if (localRes.getIndexTag() == index)
                return true;
        }
        return false;
    }

    /**
     * Removes a pair with the same unit under a different row; because every accept runs this,
     * each unit has at most one such pair when it is called.
     */
    public static void removeotherChargeTag(ArrayList<ResultCharge> resultCharges, ResultCharge resultCharge) {
        ResultCharge localrInt = null;
        for (ResultCharge localRes : resultCharges) {
            if (localRes.getIndexTag() != resultCharge.getIndexTag() && localRes.getUnitId() == resultCharge.getUnitId())
                localrInt = localRes;
        }
        if (localrInt != null)
            resultCharges.remove(localrInt);
    }


    /**
     * Updates the edited row, relabels every row, and appends a row while units remain unassigned.
     */
    private void reInitUi(MaterialSelectView selectedMaterialSelectView) {

        // An empty pick leaves the row with an error and the add icon; a non-empty one unlocks
        // amount entry and shows the edit icon.
        if (selectedUnitIdNumber.size() > 0) {
            selectedMaterialSelectView.setUnFade();
            selectedMaterialSelectView.getEditText().setEnabled(true);
            selectedMaterialSelectView.getSelectUnitImage().setImageResource(R.mipmap.ic_mode_edit_white_48dp);
        } else {
            selectedMaterialSelectView.setError(getResources().getString(R.string.error_amount), R.mipmap.form_field_icon_blue_budget_price_error);
            selectedMaterialSelectView.getSelectUnitImage().setImageResource(R.drawable.ic_add_black_24dp);
        }

        for (MaterialSelectView materialSelectView : allViews) {
            // Rows left without units, including the previously appended empty row, are hidden, so
            // after each accept only the newly appended row is empty and visible.
            if (!isContain(resultChargeArrayList, Integer.parseInt(String.valueOf(materialSelectView.getTag()))))
                materialSelectView.setVisibility(View.GONE);

            ArrayList<String> unitsName = new ArrayList<>();

            int position = Integer.parseInt(String.valueOf(materialSelectView.getTag()));
            for (int i = 0; i < resultChargeArrayList.size(); i++) {
                if (resultChargeArrayList.get(i).getIndexTag() == position) {
                    BuildingUnits buildingUnits = BuildingUnits.get(resultChargeArrayList.get(i).getUnitId());
                    unitsName.add(buildingUnits.name);
                }
            }

            // Joins names with " - ", e.g. units A, B and C give "A - B - C".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < unitsName.size(); i++) {
                if (i != unitsName.size() - 1)
                    builder.append(unitsName.get(i) + " - ");
                else
                    builder.append(unitsName.get(i));
            }

            // One prefix is used for exactly one unit and another for any other count.
            if (unitsName.size() == 1)
                materialSelectView.setResult("واحد " + builder.toString());
            else
                materialSelectView.setResult("واحدهای " + builder.toString());
            materialSelectView.getEditText().setHint(R.string.error_amount);

        }

        // Example: with 5 units in the building and 3 assigned, a new empty row is added for the
        // remaining two.
        if (resultChargeArrayList.size() < BuildingUnits.getUnitList(thisBuilding).size()) {
            addNewCombineComponent();
        }
    }

    /**
     * Returns true for an empty list, so callers check the size first; the row lookup relies on
     * each tag equalling its row's child index.
     */
    private boolean isFillAllAmounts() {
        for (ResultCharge localResultCharge : resultChargeArrayList) {
            if (((MaterialSelectView) mainLayout.getChildAt(localResultCharge.getIndexTag())).
                    getEditText().getText().length() == 0)
                return false;
        }
        return true;


    }

    /**
     * Sorts in place by unit id and returns the same list; e.g. ids 12 and 5 compare as 12 - 5 =
     * 7, so 5 goes first.
     */
    public static List<ResultCharge> sortNumbers(List<ResultCharge> mylist) {

        Collections.sort(mylist, new Comparator<ResultCharge>() {
            @Override
            public int compare(ResultCharge o1, ResultCharge o2) {
                int test = Integer.parseInt(String.valueOf(o1.getUnitId()));
                int test2 = Integer.parseInt(String.valueOf(o2.getUnitId()));
                return test - test2;
            }
        });

        return mylist;
    }

}
