/*
 * Second step of a building manager's new-factor wizard. It reads a factor group, its elements, a
 * building id and optional selected unit ids from the launching intent, and splits each element's
 * amount evenly across the units. It shows the per-unit items in a RecyclerView, where the manager
 * can edit, delete or re-split them, then submits everything through ApiCartable and opens
 * GroupCartableDetailActivity on success. The unitViews field is the single model shared by the
 * adapter, the received-amount total and the submission; every change rebuilds the adapter over it
 * and recomputes the total.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.NewFactorUnitViewAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.GetPriceDialog;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.NewFactor;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.WizzardButtonView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback so each row's edit and delete actions come back to onEditClick
 * and onDeleteClick with a unit position and an item position.
 */
public class NewFactorPart2Activity extends BaseActivity implements NewFactorUnitViewAdapter.ReturnActionCallback {
    protected WizzardButtonView btn_continue;
    Building thisBuilding;
    ArrayList<NewFactor> newFactorArrayList = new ArrayList<>();
    /**
     * One entry per unit, each holding that unit's item list. It is filled by designItemView,
     * mutated in place by edit, delete and sync, and sent as-is by createNewManulaFactor.
     */
    ArrayList<FactorUtils.UnitView> unitViews = new ArrayList<>();
    TextView factorAmount, recievedAmount;
    TextView factorTitle;
    BuildingCartableFixManager extraFactor;
    ArrayList<BuildingCartableFixManager> extraElements;
    ArrayList<Long> extraSelectedUnitId;
    RecyclerView recyclerViewUnitFactor;
    /**
     * Scratch reference reused by designItemView while it builds or finds a unit's entry.
     */
    FactorUtils.UnitView unitView;
    NewFactorUnitViewAdapter adapter;
    List<BuildingUnits> thisUnitList = new ArrayList<>();
    CheckBox sendFactorCheckBox;
    ImageView refreshPrice;
    protected String amount;
    /**
     * Read when the confirm button is clicked, so the latest checkbox state decides the factor
     * status sent to the server.
     */
    boolean sendFactor = false;

    @Override
    public void onStart() {
        activityTAG = "NewFactorPart2Activity";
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
        setContentView(R.layout.activity_new_factor_part2);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_factor));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        factorAmount=findViewById(R.id.factor_preview_amount);
        recievedAmount=findViewById(R.id.factor_recieved_amount);
        factorTitle=findViewById(R.id.factor_preview_title);
        sendFactorCheckBox = findViewById(R.id.send_factor);
        refreshPrice=findViewById(R.id.refresh_price);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        recyclerViewUnitFactor = findViewById(R.id.unit_factors_recycler);
        recyclerViewUnitFactor.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewUnitFactor.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnitFactor.setHasFixedSize(true);

        // The group factor, its elements and the optional unit ids come as serializable extras
        // from NewFactorActivity; the building is looked up by the long extra "this_building",
        // defaulting to -1.
        extraFactor = (BuildingCartableFixManager) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_FACTOR);
        extraElements = (ArrayList<BuildingCartableFixManager>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_ELEMENT);
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (getIntent().hasExtra(NewFactorActivity.EXTRA_SELECTED_UNIT))
            extraSelectedUnitId = (ArrayList<Long>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_SELECTED_UNIT);

        // Without a group factor there is nothing to split, so the screen closes before any view
        // wiring that reads it.
        if (extraFactor == null) {
            finish();
            return;
        } else {
            btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
            btn_continue.getTextView().setText("تایید نهایی");
            enableContinue();
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current unitViews, so any per-unit edits, deletions or syncs made
                    // on this screen are what gets submitted.
                    createNewManulaFactor(NewFactorPart2Activity.this, unitViews, extraFactor, sendFactor);
                }
            });


            // A building id that resolves to no Building also closes the screen, since
            // thisBuilding is required both to list units and to submit.
            thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
            if (thisBuilding == null) {
                finish();
                return;
            }

        }
        factorTitle.setText(extraFactor.getGroupTitle());
        // The displayed factor total is the plain sum of the element amounts. Long.parseLong is
        // used without stripping separators, so each amount must be a bare digit string.
        Long totalAmount=(long)0;
        for (BuildingCartableFixManager buildingCartableFixManager:extraElements){
            totalAmount+=Long.parseLong(buildingCartableFixManager.getAmount());
        }

        factorAmount.setText("مبلغ فاکتور: "+ Utils.addThousandsSeparator(totalAmount)+ " ریال");
        // With no selected-unit extra, or an empty one, every unit of the building takes part;
        // otherwise only the listed unit ids are loaded, in the order given.
        if (extraSelectedUnitId==null||extraSelectedUnitId.size()==0){
            thisUnitList=(BuildingUnits.getUnitList(thisBuilding));
        }else {
            for (Long unitId:extraSelectedUnitId){
                thisUnitList.add(BuildingUnits.get(unitId));
            }
        }
        // An empty unit list leaves the split loops below without iterations, so the division
        // never runs with a zero divisor.
        int unitCount=thisUnitList.size();

        // Split each element's amount evenly across the units
        for (BuildingUnits buildingUnits:thisUnitList){
            for (BuildingCartableFixManager fixManager : extraElements) {

                // Each NewFactor carries exactly one unit's share of one element, so the flat list
                // ends up with units × elements entries; for example, 2 units and 3 elements give
                // 6 entries.
                ArrayList<FactorUtils.ResultFactor> unitsAmount = new ArrayList<>();
                NewFactor newFactor = new NewFactor();
                newFactor.setFixManager(fixManager);
                FactorUtils.ResultFactor resultFactor = new FactorUtils.ResultFactor();
                resultFactor.setUnitId(buildingUnits.spUnitId);
                // Integer division drops the remainder: 1000 over 3 units gives 333 each, and the
                // shares sum to 999.
                Long amount = Long.parseLong((fixManager.getAmount())) / unitCount;
                resultFactor.setAmount(String.valueOf(amount));
                unitsAmount.add(resultFactor);
                newFactor.setUnitamounts(unitsAmount);
                newFactorArrayList.add(newFactor);
            }
        }

        // Groups the flat per-unit shares into one UnitView per unit and binds the list.
        designItemView(newFactorArrayList);

        sendFactorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sendFactor = b;
            }
        });

        refreshPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-splits using the original element amounts, discarding any manual per-unit
                // edits for the matching titles.
                syncUnitPrices(extraElements);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
        // Recomputes the received total whenever the screen returns to the foreground.
        refreshReceivedAmount();
    }

    /**
     * Sums every item amount across all units after removing comma separators, so amounts stored
     * with thousands separators still parse. Any failure, such as a non-numeric amount, shows zero
     * instead of a partial sum.
     */
    private void refreshReceivedAmount() {
        try {

            long totalAmount = 0;
            for (FactorUtils.UnitView unitView : unitViews) {
                for (BuildingCartableFixManager fixManager : unitView.getItems()) {

                    totalAmount +=Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(fixManager.getAmount()));

                }

            }
            recievedAmount.setText("مبلغ دریافتی: " + Utils.addThousandsSeparator(totalAmount) + " ریال");
        } catch (Exception ex) {
            recievedAmount.setText("مبلغ دریافتی: 0 ریال");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void checkContinueEnabling() {
    }

    /**
     * Shows progress, then either abandons the request or posts the factor. The progress indicator
     * is stopped on each exit path: offline abandonment, the API result, or an exception during
     * setup.
     */
    public void createNewManulaFactor(Context context, ArrayList<FactorUtils.UnitView> unitViews, BuildingCartableFixManager extraFactor, boolean sendFactor) {
        startProgress(layoutProgressBar);
        try {
            // When ApiAccess.forceOnline returns true, the request is not sent and the progress
            // indicator is cleared before returning.
            if (ApiAccess.forceOnline(context, 0, true)) {

                stopProgress(layoutProgressBar);
                return;
            }
            ApiCartable apiCartable = new ApiCartable(context);
            apiCartable.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    // Progress is stopped first, so it is cleared for both success and failure
                    // results.
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {

                            String jsonStr = null;
                            // The success payload is raw bytes decoded as UTF-8 JSON. The first
                            // object of its "data" array supplies the group_id, which the detail
                            // screen receives as factor_category_id.
                            jsonStr = new String((byte[]) data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            JSONArray jArr = (JSONArray) jsonObject.get("data");

                            Intent i = new Intent(context, GroupCartableDetailActivity.class);
                            i.putExtra("this_building", thisBuilding.spBuildingId);
                            i.putExtra("factor_category_id", jArr.getJSONObject(0).getString("group_id"));
                            String factorStatus;
                            // A factor that is sent right away is opened under the not_paid
                            // status; otherwise it is opened under newFactor.
                            if (sendFactor) {

                                factorStatus = ApiCartable.FactorStatus.not_paid.toString();
                            } else {
                                factorStatus = ApiCartable.FactorStatus.newFactor.toString();
                            }
                            i.putExtra("factor_status", factorStatus);
                            startActivity(i);

                            // Finishing the first wizard step through its static reference, and
                            // then this one, removes both from the back stack, so back from the
                            // detail screen does not reopen the wizard.
                            if (NewFactorActivity.activity != null)
                                NewFactorActivity.activity.finish();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        new MessageToast(context, message).show(0);
                    }
                }
            });

            // The request carries the building, the group factor, the per-unit item lists and the
            // send flag; the outcome arrives only through the callback registered above.
            apiCartable.createNewFactor(thisBuilding, extraFactor, unitViews, sendFactor);


        } catch (Exception ex) {
            stopProgress(layoutProgressBar);

            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }
    /**
     * Walks thisUnitList in order and, for each share whose unit id matches, finds that unit's
     * entry in unitViews with FactorUtils.contain. The first match creates the entry with one
     * item, and later matches append further items. The results go straight into the unitViews
     * field, so a second call would add to the existing entries.
     */
    private void designItemView(ArrayList<NewFactor> extraNewFactorList) {
        ArrayList<FactorUtils.UnitView> resulUnitView = new ArrayList<>();
        for (BuildingUnits units : thisUnitList) {
            for (int i = 0; i < extraNewFactorList.size(); i++) {
                if (extraNewFactorList.get(i).getUnitamounts() != null && extraNewFactorList.get(i).getUnitamounts().size() > 0) {
                    for (FactorUtils.ResultFactor resultFactor : extraNewFactorList.get(i).getUnitamounts()) {
                        ArrayList<BuildingCartableFixManager> eachFactorDetail;
                        // Only shares belonging to the current unit are turned into items, so a
                        // unit's items follow the order of extraElements.
                        if (resultFactor.getUnitId() == units.spUnitId) {
                            if (FactorUtils.contain(unitViews, units.spUnitId) == null) {
                                unitView = new FactorUtils.UnitView();
                                eachFactorDetail = new ArrayList<>();
                                unitView.setUnitId(units.spUnitId);
                                unitView.setUnitName(units.name);
                                BuildingCartableFixManager manager = new BuildingCartableFixManager();
                                manager.setAmount(resultFactor.getAmount());
                                manager.setTitle(extraNewFactorList.get(i).getFixManager().getTitle());
                                eachFactorDetail.add(manager);
                                unitViews.add(unitView);
                            } else {
                                unitView = FactorUtils.contain(unitViews, units.spUnitId);
                                eachFactorDetail = unitView.getItems();
                                BuildingCartableFixManager manager = new BuildingCartableFixManager();
                                manager.setAmount(resultFactor.getAmount());
                                manager.setTitle(extraNewFactorList.get(i).getFixManager().getTitle());
                                // An item is not added when FactorUtils.contains reports a match
                                // for it in the unit's existing list.
                                if (FactorUtils.contains(eachFactorDetail, manager) == null)
                                    eachFactorDetail.add(manager);
                            }
                            // Re-attaches the list to the entry; for a newly created entry, this
                            // is what gives it its first item.
                            unitView.setItems(eachFactorDetail);


                        }
                    }


                }
            }
        }
        // The adapter receives this activity as its callback and the shared unitViews list as its
        // data.
        adapter = new NewFactorUnitViewAdapter(this, unitViews, this);
        recyclerViewUnitFactor.setAdapter(adapter);
        // The received total is recomputed from the new unitViews.
        refreshReceivedAmount();

    }



    @Override
    public void onEditClick(final int posOfFactor, final int posOfUnit) {
        GetPriceDialog getPriceDialog = new GetPriceDialog(NewFactorPart2Activity.this, true, null, new GetPriceDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog, String amount) {

                // posOfUnit is used as an index into unitViews and posOfFactor as an index into
                // that unit's item list.
                FactorUtils.UnitView selectedUnitView = unitViews.get(posOfUnit);
                for (FactorUtils.UnitView unitView : unitViews) {
                    // Identity comparison against the entry chosen by posOfUnit, so only that
                    // unit's item is changed, even if other units hold items with the same title
                    // and amount.
                    if (unitView == selectedUnitView) {
                        BuildingCartableFixManager fixManager = (BuildingCartableFixManager) unitView.getItems().get(posOfFactor);
                        // The amount is stored exactly as the dialog returns it;
                        // refreshReceivedAmount strips separators when summing.
                        fixManager.setAmount(amount);
                    }

                }
                // Builds a new adapter over the same list rather than notifying the old one, so
                // the whole list redraws with the changed amount.
                adapter = new NewFactorUnitViewAdapter(NewFactorPart2Activity.this, unitViews, (NewFactorUnitViewAdapter.ReturnActionCallback) NewFactorPart2Activity.this);
                recyclerViewUnitFactor.setAdapter(adapter);
                refreshReceivedAmount();

            }
        }, getResources().getString(R.string.amount), "مبلغ فاکتور");
        getPriceDialog.show();
        // Forces the soft keyboard open so the amount can be typed immediately.
        getPriceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


    }

    @Override
    public void onDeleteClick(final int posOfFactor, final int posOfUnit) {
        new MaterialDeleteDialog(NewFactorPart2Activity.this, getResources().getString(R.string.delete),
                String.format(getResources().getString(R.string.are_you_sure), "قلم برای این واحد"), true,
                new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        // After confirmation, removes the item at posOfFactor from the unit at
                        // posOfUnit.
                        for (FactorUtils.UnitView unitView : unitViews) {
                            if (unitView == unitViews.get(posOfUnit))
                                unitView.getItems().remove(posOfFactor);

                        }
                        // A unit left with no items is removed. Iterator.remove is used so the
                        // list can shrink while it is being iterated, and the removed unit is no
                        // longer shown, counted or submitted.
                        Iterator<FactorUtils.UnitView> iterator = unitViews.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getItems().size()==0){
                                iterator.remove();
                            }
                        }
                        adapter = new NewFactorUnitViewAdapter(NewFactorPart2Activity.this, unitViews, (NewFactorUnitViewAdapter.ReturnActionCallback) NewFactorPart2Activity.this);
                        recyclerViewUnitFactor.setAdapter(adapter);
                        refreshReceivedAmount();


                    }
                }

        ).show();
    }

    /**
     * After confirmation, re-splits each element evenly over the items that still carry its title.
     * If one of three units deleted a 900 element, the two remaining items become 450 each.
     */
    private void syncUnitPrices(ArrayList<BuildingCartableFixManager> list){
        new MaterialDeleteDialog(NewFactorPart2Activity.this, getResources().getString(R.string.sync_factor_price_title),
                getResources().getString(R.string.sync_factor_price_description), true,
                new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        for(int x=0 ; x<list.size() ; x++){
                            // Matching is by title, so elements sharing a title are counted and
                            // overwritten together.
                            String tempSpGroupId = list.get(x).getTitle();
                            String amount = list.get(x).getAmount();
                            int unitCount = 0;
                            for (FactorUtils.UnitView unitView : unitViews) {
                                for (BuildingCartableFixManager fixManager : unitView.getItems()) {
                                    if (fixManager.getTitle().equals(tempSpGroupId))
                                        unitCount++;
                                }
                            }
                            // Skips elements whose items were deleted from every unit, which
                            // avoids dividing by zero.
                            if (unitCount > 0) {
                                // Separators are stripped before parsing. The integer division
                                // drops any remainder, as in the initial split.
                                Long amountPerUnit = Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)) / unitCount;
                                for (FactorUtils.UnitView unitView : unitViews) {
                                    for (BuildingCartableFixManager fixManager : unitView.getItems()) {
                                        if (fixManager.getTitle().equals(tempSpGroupId))
                                            fixManager.setAmount(String.valueOf(amountPerUnit));
                                    }
                                }
                            }
                        }
                        // Rebinds the adapter and updates the received total so the re-split
                        // amounts appear at once.
                        adapter = new NewFactorUnitViewAdapter(NewFactorPart2Activity.this, unitViews, (NewFactorUnitViewAdapter.ReturnActionCallback) NewFactorPart2Activity.this);
                        recyclerViewUnitFactor.setAdapter(adapter);
                        refreshReceivedAmount();
                    }
                }
        ).show();
    }
}
