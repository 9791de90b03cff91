/*
 * Shows the items of an existing factor group, split per building unit, and lets a manager edit,
 * delete, add and rebalance them. ui_init reads the group items, the selected units and a prebuilt
 * NewFactor list from the intent, and designItemView turns them into per-unit views in unitViews
 * that the adapter displays. Adapter callbacks open dialogs that send Retrofit requests. On
 * success each one changes unitViews in place and refreshes the list and the received-amount
 * label. Adding an item ends with getGroupFactorData, which refetches the group, rebuilds
 * extraElements and newFactorArrayList, and runs ui_init again. parentPosition always indexes
 * unitViews and childPosition indexes that view's items.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.Factor;
import com.lannedor.billpay.models.FactorItemRequest;
import com.lannedor.billpay.models.FactorItems;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.models.NewFactor;
import com.lannedor.billpay.models.ResponseBaseError;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.NewFactorUnitViewAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddFactorItemDialog;
import com.lannedor.billpay.view.dialog.EditFactorItemDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.lannedor.billpay.view.widget.NumberTextWatcherForThousand.trimCommaOfString;

/**
 * Implements the adapter's ReturnActionCallback, so row taps arrive as onEditClick and
 * onDeleteClick with the unit index and the item index.
 */
public class EditFactorItemsActivity extends BaseActivity implements NewFactorUnitViewAdapter.ReturnActionCallback {


    /**
     * Group header; only its group title is read, for the title label.
     */
    BuildingCartableFixManager extraFactor;
    /**
     * Group-level items; their amounts are summed for the factor total and split across units by
     * syncUnitPrices. getGroupFactorData replaces this list.
     */
    ArrayList<BuildingCartableFixManager> extraElements;
    /**
     * Optional unit ids that limit which units are shown; when absent or empty, every unit of the
     * building is used.
     */
    ArrayList<Long> extraSelectedUnitId;
    /**
     * One entry per item, each carrying per-unit amounts; this is designItemView's input. It
     * starts from the intent and is later replaced by getGroupFactorData.
     */
    ArrayList<NewFactor> newFactorArrayList = new ArrayList<>();
    /**
     * Per-unit rows bound to the adapter. This list is only added to or removed from here, never
     * reassigned, so the adapter and the click positions keep referring to the same object.
     */
    ArrayList<FactorUtils.UnitView> unitViews = new ArrayList<>();
    /**
     * Scratch reference that designItemView reuses while it fills unitViews.
     */
    FactorUtils.UnitView unitView;
    List<BuildingUnits> thisUnitList = new ArrayList<>();
    Building thisBuilding;
    RecyclerView recyclerViewUnitFactor;
    NewFactorUnitViewAdapter adapter;
    TextView factorTitle;
    ImageView refreshPrice;
    TextView factorAmount;
    TextView recievedAmount;
    protected String amount;
    AddFactorItemDialog addFactorItemDialog;
    boolean sendFactor = false;
    private ArrayList<BuildingCartableManager> factorUnits;
    /**
     * Lets only the first ui_init take newFactorArrayList from the intent, so later runs keep the
     * list getGroupFactorData built.
     */
    private boolean factorListInitialized = false;

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the base class's onStart runs with this tag already
        // set.
        activityTAG = "NewFactorPart2Activity";
        super.onStart();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    /**
     * Android calls this two-argument overload only for activities declared with persistableMode
     * persistAcrossReboots; the one-argument onCreate above sets these flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.isMain = false;
        handleBackKey = false;

    }


    /**
     * Builds the screen from the intent extras. It runs on first display and again after every
     * successful getGroupFactorData, and each run sets the content view and rebinds the adapter
     * again.
     */
    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_edit_factor_items);
        setSelectedSlidingBarItem(null);
        if (this.actionBar != null) {
            this.actionBar.getTitleView().setText(getString(R.string.new_factor));
            this.actionBar.getMenuIcon().setVisibility(View.GONE);
            this.actionBar.getAdd().setVisibility(View.VISIBLE);
        }

        factorAmount = findViewById(R.id.factor_preview_amount);
        recievedAmount = findViewById(R.id.factor_recieved_amount);
        factorTitle = findViewById(R.id.factor_preview_title);
        refreshPrice = findViewById(R.id.refresh_price);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        recyclerViewUnitFactor = findViewById(R.id.unit_factors_recycler);
        recyclerViewUnitFactor.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerViewUnitFactor.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnitFactor.setHasFixedSize(true);
        // All three extras use keys defined by NewFactorActivity; the element list must be
        // present, because the sum loop below iterates it without a null check.
        extraFactor = (BuildingCartableFixManager) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_FACTOR);
        extraElements = (ArrayList<BuildingCartableFixManager>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_ELEMENT);
        // Falls back to -1 when the extra is missing, and Building.get is then called with -1.
        Long thisBuildingId = getIntent().getExtras().getLong("this_building", -1);
        thisBuilding = Building.get(thisBuildingId);
        if (getIntent().hasExtra(NewFactorActivity.EXTRA_SELECTED_UNIT))
            extraSelectedUnitId = (ArrayList<Long>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_SELECTED_UNIT);
        if (extraFactor != null) {
            factorTitle.setText(extraFactor.getGroupTitle());
        } else {
            factorTitle.setText("");
        }

        // Long.parseLong needs plain digit strings here (no separators); for example "1000" and
        // "2500" sum to 3500. Any other text throws.
        Long sumAmount = 0L;
        for (BuildingCartableFixManager e : extraElements) {
            sumAmount += Long.parseLong(e.getAmount());
        }
        factorAmount.setText("مبلغ فاکتور: " + Utils.addThousandsSeparator(sumAmount) + " ریال");
        // Selected unit ids win; only with none selected are all units of thisBuilding listed.
        if (extraSelectedUnitId != null && extraSelectedUnitId.size() != 0) {
            thisUnitList = new ArrayList<>();
            for (Long extraUnitId : extraSelectedUnitId) {
                thisUnitList.add(BuildingUnits.get(extraUnitId));
            }
        } else {
            thisUnitList = BuildingUnits.getUnitList(thisBuilding);
        }

        // Keeps a list rebuilt by getGroupFactorData from being overwritten by the original intent
        // copy when ui_init runs again.
        if (!factorListInitialized) {
            newFactorArrayList = (ArrayList<NewFactor>) getIntent().getSerializableExtra("newFactors");
            factorListInitialized = true;
        }


        // In this edit screen both the refresh button and the factor total are hidden, so the
        // received-amount label is the visible total.
        refreshPrice.setVisibility(View.GONE);
        factorAmount.setVisibility(View.GONE);

        actionBar.setTitle(getString(R.string.edit_factor));
        // Needs thisUnitList and newFactorArrayList to be set first, because it matches units to
        // amounts.
        designItemView(newFactorArrayList);
        refreshPrice.setOnClickListener(v -> {
            syncUnitPrices(extraElements);
        });

        // Wires the action bar's add icon, which was made visible at the top of this method.
        initAddButton();
    }

    /**
     * Recomputes the labels and the unit list after unitViews changes. When no unit view is left
     * (for example after deleting the last item of the only unit), it calls finish(). finish()
     * does not return early, so the adapter refresh and the label update below still run.
     */
    public void refreshUi() {
        if (extraFactor != null) {
            factorTitle.setText(extraFactor.getGroupTitle());
        } else {
            factorTitle.setText("");
        }

        Long sumAmount = 0L;
        for (BuildingCartableFixManager e : extraElements) {
            sumAmount += Long.parseLong(e.getAmount());
        }
        factorAmount.setText("مبلغ فاکتور: " + Utils.addThousandsSeparator(sumAmount) + " ریال");
        if (extraSelectedUnitId != null && extraSelectedUnitId.size() != 0) {
            thisUnitList = new ArrayList<>();
            for (Long extraUnitId : extraSelectedUnitId) {
                thisUnitList.add(BuildingUnits.get(extraUnitId));
            }
        } else {
            thisUnitList = BuildingUnits.getUnitList(thisBuilding);
        }
        if (unitViews.size() == 0) {
            finish();
        }
        adapter.notifyDataSetChanged();
        // Sums every item shown across all units; trimCommaOfString strips separators, so "1,200"
        // counts as 1200. Any parse failure shows a zero total instead of throwing.
        try {
            Long recievedAmountNum = 0L;
            for (FactorUtils.UnitView unView : unitViews) {
                for (BuildingCartableFixManager b : unView.getItems()) {
                    recievedAmountNum += Long.parseLong(trimCommaOfString(b.getAmount()));
                }
            }
            recievedAmount.setText("مبلغ دریافتی: " + Utils.addThousandsSeparator(recievedAmountNum) + " ریال");
        } catch (Exception e) {
            recievedAmount.setText("مبلغ دریافتی: 0 ریال");
        }
    }

    /**
     * The group id is read from the intent at click time. The dialog callback builds a fix manager
     * that carries only the title and passes the dialog's per-unit factors to addItemToFactor.
     */
    private void initAddButton() {
        actionBar.getAdd().setOnClickListener(v -> {
            String factorGroupID = getIntent().getStringExtra("factorGroupID");
            // The callback reads addFactorItemDialog when it fires, and by then the field holds
            // this same dialog.
            addFactorItemDialog = new AddFactorItemDialog(EditFactorItemsActivity.this, thisBuilding, true, null,
                    dialogInterface -> {
                        BuildingCartableFixManager fixManager = new BuildingCartableFixManager();
                        fixManager.setTitle(addFactorItemDialog.titleStr);
                        addItemToFactor(EditFactorItemsActivity.this, addFactorItemDialog.factors, factorGroupID, fixManager);
                    });
            addFactorItemDialog.show();
        });
    }

    /**
     * Recomputes the received total from unitViews. Other methods also call this directly as a
     * label refresh, which runs super.onResume() each time as well.
     */
    @Override
    public void onResume() {
        super.onResume();


        try {
            Long recievedAmountNum = 0L;
            for (FactorUtils.UnitView unView : unitViews) {
                for (BuildingCartableFixManager b : unView.getItems()) {
                    recievedAmountNum += Long.parseLong(trimCommaOfString(b.getAmount()));
                }
            }
            recievedAmount.setText("مبلغ دریافتی: " + Utils.addThousandsSeparator(recievedAmountNum) + " ریال");
        } catch (Exception e) {
            recievedAmount.setText("مبلغ دریافتی: 0 ریال");
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Matches every unit in thisUnitList against every per-unit amount in the given list by
     * spUnitId. The first match for a unit creates its UnitView, and later matches append a
     * FactorItems unless FactorUtils.contains finds an equal one. Each item takes its amount from
     * the match and its title, share id and id from the fix manager, and is editable unless the
     * factor is fix. For example, two factors that each have amounts for units A and B give two
     * views of two items each. Results go into the unitViews field, which is not cleared first, so
     * a repeat run merges into the views already there.
     */
    private void designItemView(ArrayList<NewFactor> newFactorArrayList1) {
        ArrayList<FactorUtils.UnitView> unitViews2 = new ArrayList<>();
        for (BuildingUnits u : thisUnitList) {
            for (NewFactor factor : newFactorArrayList1) {
                if (factor.getUnitamounts() != null && factor.getUnitamounts().size() > 0)
                    for (FactorUtils.ResultFactor resultFactor : factor.getUnitamounts()) {
                        if (resultFactor.getUnitId() == u.spUnitId) {
                            ArrayList<FactorItems> tempNewFactorArrayList = new ArrayList<>();
                            // No duplicate check is needed in this branch, because the unit has no
                            // view yet.
                            if (FactorUtils.contain(unitViews, u.spUnitId) == null) {
                                unitView = new FactorUtils.UnitView();

                                BuildingCartableFixManager newFactorObject = new FactorItems();
                                tempNewFactorArrayList = new ArrayList<>();
                                unitView.setUnitId(u.spUnitId);
                                unitView.setUnitName(u.name);

                                ((FactorItems) newFactorObject).setAmount(resultFactor.getAmount());
                                ((FactorItems) newFactorObject).setTitle(factor.getFixManager().getTitle());
                                ((FactorItems) newFactorObject).setShareFactorID(factor.getFixManager().getUnitShareFactorId());
                                ((FactorItems) newFactorObject).setId(factor.getFixManager().getId());
                                ((FactorItems) newFactorObject).setEditable(!factor.isFix());
                                tempNewFactorArrayList.add(((FactorItems) newFactorObject));
                                unitViews.add(unitView);
                            } else {
                                unitView = FactorUtils.contain(unitViews, u.spUnitId);
                                tempNewFactorArrayList = unitView.getItems();
                                FactorItems factorItem = new FactorItems();

                                factorItem.setAmount(resultFactor.getAmount());
                                factorItem.setTitle(factor.getFixManager().getTitle());
                                factorItem.setShareFactorID(factor.getFixManager().getUnitShareFactorId());
                                factorItem.setId(factor.getFixManager().getId());
                                factorItem.setEditable(!factor.isFix());
                                FactorItems existingFactor = FactorUtils.contains(tempNewFactorArrayList, factorItem);
                                if (existingFactor == null)
                                    tempNewFactorArrayList.add(factorItem);
                            }

                            // The view's items are replaced by a new list holding the same item
                            // objects, each time a match is handled.
                            ArrayList<FactorItems> restSelectedItems = new ArrayList<>();
                            for (BuildingCartableFixManager items : tempNewFactorArrayList)
                                restSelectedItems.add((FactorItems) items);

                            unitView.setItems(restSelectedItems);

                        }
                    }
            }
        }
        // A new adapter is created on every call and bound to the shared unitViews, with this
        // activity as the click callback.
        adapter = new NewFactorUnitViewAdapter(this, unitViews, this);
        recyclerViewUnitFactor.setAdapter(adapter);
        // Called directly so the received-amount label reflects the views just built.
        onResume();
    }

    /**
     * Opens an edit dialog prefilled with the tapped item's amount and title. On confirm it
     * forwards the entered values and the same positions to editFactorItem.
     */
    @Override
    public void onEditClick(int childPosition, int parentPosition) {

        EditFactorItemDialog editFactorItemDialog = new EditFactorItemDialog(this, true, null,
                (dialogInterface, title, amount) -> {
                    editFactorItem(title, amount, childPosition, parentPosition);
                });
        // parentPosition indexes unitViews, the list the adapter shows. The dialog is prefilled
        // from that view's item.
        FactorUtils.UnitView buildingUnit = unitViews.get(parentPosition);
        // Compares by identity, so only the view at parentPosition fills the dialog; the loop
        // stops at the first match.
        for (FactorUtils.UnitView selectedUnit : unitViews) {
            if (selectedUnit == buildingUnit) {
                editFactorItemDialog.setAmount(((FactorItems) selectedUnit.getItems().get(childPosition)).getAmount());
                editFactorItemDialog.setTitle((selectedUnit.getItems().get(childPosition)).getTitle());
                break;
            }
        }

        editFactorItemDialog.show();
        // Set after show() so it applies to the dialog's window and the keyboard stays open.
        editFactorItemDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Sends the edited title and amount for one item and updates the local copy only after the
     * server accepts. The positions are the ones captured when the row was tapped, so unitViews
     * must not change before the response if they are to reach the same item.
     */
    private void editFactorItem(String title, String amount, int childPosition, int parentPosition) {
        startProgress(layoutProgressBar);
        // A true result from forceOnline ends the method before any request, with the progress bar
        // stopped again.
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }


        FactorUtils.UnitView buildingUnit = unitViews.get(parentPosition);
        String id = "";
        String shareFactor = "";
        for (FactorUtils.UnitView unitViewed : unitViews) {
            if (unitViewed == buildingUnit) {
                id = unitViewed.getItems().get(childPosition).getId();
                shareFactor = unitViewed.getItems().get(childPosition).getUnitShareFactorId();
            }
        }


        // The amount is sent as typed, while the local copy stored on success has its separators
        // removed.
        RetrofitClient.getApiService(this).
                updateFactorItem(id, "item", shareFactor, amount, title)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NotNull Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        // The item is changed in place, so notifyDataSetChanged plus onResume
                        // refresh both the row and the received total.
                        if (response.isSuccessful()) {

                            FactorUtils.UnitView buildingUnit = unitViews.get(parentPosition);
                            for (FactorUtils.UnitView unitViewed : unitViews) {
                                if (unitViewed == buildingUnit) {
                                    unitViewed.getItems().get(childPosition).setAmount(NumberTextWatcherForThousand.trimCommaOfString(amount));
                                    unitViewed.getItems().get(childPosition).setTitle(title);
                                }
                            }

                            String message = getString(R.string.edit_success);
                            new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                            adapter.notifyDataSetChanged();
                            onResume();
                        } else if (response.errorBody() != null) {
                            try {
                                ResponseBaseError responseBaseError = CustomGson.getGson().fromJson(
                                        response.errorBody().charStream(),
                                        ResponseBaseError.class
                                );
                                String message = responseBaseError.getError();
                                new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String message = getString(R.string.try_again);
                                new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                            }
                        } else {
                            String message = getString(R.string.try_again);
                            new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable throwable) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(EditFactorItemsActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });

    }

    /**
     * Asks for confirmation first; the positions pass unchanged to deleteFactorItem.
     */
    @Override
    public void onDeleteClick(int childPosition, int parentPosition) {
        MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(EditFactorItemsActivity.this,
                getResources().getString(R.string.delete),
                String.format(getResources().getString(R.string.are_you_sure), "قلم برای این فاکتور"),
                true, dialogInterface -> {
            deleteFactorItem(childPosition, parentPosition);
        });
        materialDeleteDialog.show();
    }

    /**
     * Here the online check comes before the progress bar starts, and a no-internet toast is shown
     * when the check ends the method.
     */
    private void deleteFactorItem(int childPosition, int parentPosition) {
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            new MessageToast(this, getString(R.string.no_internet)).show(Toast.LENGTH_SHORT);
            return;
        }
        Log.e("asas", "factorGroupID: " + getIntent().getStringExtra("factorGroupID"));
        Log.e("asas", "fixManagerID: " + newFactorArrayList.get(childPosition).getFixManager().getId());
        Log.e("asas", "factrorsList" + CustomGson.getGson().toJson(newFactorArrayList));
        startProgress(layoutProgressBar);
        // Deletes by the server id of the tapped item; the literal "item" is sent as the first
        // argument.
        RetrofitClient.getApiService(this).deleteItemCartableFactor("item", unitViews.get(parentPosition).getItems().get(childPosition).getId())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NotNull Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful()) {
                            // Removes the item and then drops the unit's view if it is now empty,
                            // which shifts the index of every later view down by one. refreshUi
                            // then closes the screen if no unit is left.
                            unitViews.get(parentPosition).getItems().remove(childPosition);
                            if (unitViews.get(parentPosition).getItems().size() == 0) {
                                unitViews.remove(parentPosition);
                            }
                            refreshUi();
                        } else if (response.errorBody() != null) {
                            try {
                                ResponseBaseError responseBaseError = CustomGson.getGson().fromJson(
                                        response.errorBody().charStream(),
                                        ResponseBaseError.class
                                );
                                String message = responseBaseError.getError();
                                new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String message = getString(R.string.try_again);
                                new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                            }
                        } else {
                            String message = getString(R.string.try_again);
                            new MessageToast(EditFactorItemsActivity.this, message).show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable throwable) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(EditFactorItemsActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });

    }

    /**
     * Only shown after a confirmation dialog. For each group element, it counts the items across
     * all units that share the element's title and gives each of them an equal integer share of
     * the element's amount. No request is sent; the change is local only.
     */
    private void syncUnitPrices(ArrayList<BuildingCartableFixManager> extraElements) {

        MaterialDeleteDialog deleteDialog = new MaterialDeleteDialog(
                this,
                getResources().getString(R.string.sync_factor_price_title),
                getResources().getString(R.string.sync_factor_price_description),
                true,
                new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        for (int i = 0; i < extraElements.size(); i++) {

                            String pay_idStr = extraElements.get(i).getTitle();
                            String amountStr = extraElements.get(i).getAmount();

                            int unitCount = 0;
                            // Counts matching items, not distinct units, so a unit holding two
                            // items with the same title counts twice. Every item title must be
                            // non-null for equals to be called on it.
                            for (FactorUtils.UnitView unitView : unitViews) {
                                for (BuildingCartableFixManager fixManager : unitView.getItems()) {
                                    if (fixManager.getTitle().equals(pay_idStr)) {
                                        unitCount++;
                                    }
                                }
                            }

                            // set factor items
                            if (unitCount > 0) {
                                Long amount = Long.parseLong(trimCommaOfString(amountStr));
                                // Integer division drops the remainder: for example "1,000" over 3
                                // items gives 333 each, and 1 is lost.
                                Long cleanAmount = amount / unitCount;


                                for (FactorUtils.UnitView unitView : unitViews) {
                                    for (BuildingCartableFixManager fixManager : unitView.getItems()) {
                                        if (fixManager.getTitle().equals(pay_idStr)) {
                                            fixManager.setAmount(String.valueOf(cleanAmount));
                                        }
                                    }
                                }

                            }
                        }

                        adapter.notifyDataSetChanged();
                        onResume();

                    }
                });
        deleteDialog.show();

    }


    /**
     * Serializes the dialog's per-unit amounts with Factor.getJsonString and posts them with the
     * group id, the title and the building's server id. On success it adds one NewFactor per unit
     * amount to the local list, refreshes, and then refetches the whole group through
     * getGroupFactorData.
     */
    private void addItemToFactor(Context context, ArrayList<FactorUtils.ResultFactor> factors,
                                 String factorGroupID, BuildingCartableFixManager fixManager) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        ArrayList<String> jsondata = Factor.getJsonString(factors);
        RetrofitClient.getApiService(context)
                .addItemToFactor(new FactorItemRequest(factorGroupID, fixManager.getTitle(),
                        thisBuilding.spBuildingId, jsondata))
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        // A successful response with an empty body takes the error branch below.
                        if (response.isSuccessful() && response.body() != null) {

                            Log.e("asdasd", CustomGson.getGson().toJson(newFactorArrayList));
                            Log.e("asdasd", CustomGson.getGson().toJson(factors));
                            // Each unit amount becomes its own NewFactor sharing the same fix
                            // manager. These local entries are discarded when the refetch replaces
                            // newFactorArrayList.
                            for (FactorUtils.ResultFactor resultFactor : factors) {
                                NewFactor newFactor = new NewFactor();
                                newFactor.setFixManager(fixManager);
                                ArrayList<FactorUtils.ResultFactor> resultUnitsList = new ArrayList<>();
                                resultUnitsList.add(resultFactor);
                                newFactor.setUnitamounts(resultUnitsList);
                                newFactorArrayList.add(newFactor);
                            }
                            adapter.notifyDataSetChanged();
                            refreshUi();
                            getGroupFactorData();
                        } else {
                            String msg = null;
                            try {
                                // Expects a JSON error body with a "msg" string. A missing body,
                                // invalid JSON or no "msg" throws, and the try-again text is shown
                                // instead.
                                msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }
                            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
                        stopProgress(layoutProgressBar);
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Reloads the group's detail for the building id from the intent (-1 if absent) and the
     * intent's group id. It rebuilds extraElements and newFactorArrayList from the response and
     * then reruns ui_init.
     */
    public void getGroupFactorData() {

        Long buildingID = getIntent().getLongExtra("this_building", -1);
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(this).getCartableDetail(buildingID
                , getIntent().getStringExtra("factorGroupID"))
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        // Reset before the success check, so a failed response leaves
                        // extraElements empty.
                        extraElements = new ArrayList<>();

                        if (response.isSuccessful() && response.body() != null) {

                            factorUnits = new ArrayList<BuildingCartableManager>();

                            try {
                                // The response body is serialized back to JSON so its "data" array
                                // can be walked with org.json.
                                JSONArray data = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body()))
                                        .get("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = (JSONObject) data.get(i);
                                    // The parsed GroupCartable is used only as a null check that
                                    // decides whether this entry's items join extraElements;
                                    // factorUnits receives every entry either way.
                                    GroupCartable groupCartable =
                                            GroupCartableDetailActivity.parseCartable(
                                                    object, buildingID);
                                    BuildingCartableManager factor = BuildingCartableManager.parseFactor(
                                            object, buildingID);
                                    factorUnits.add(factor);


                                    if (groupCartable != null) {
                                        for (BuildingCartableFixManager fixManager : factor.getItems()) {
                                            extraElements.add(fixManager);
                                        }
                                    }
                                }

                                newFactorArrayList = new ArrayList<>();

                                // Flattens each unit's items into one NewFactor per item, each
                                // with a single unit amount, which is the shape designItemView
                                // expects.
                                for (BuildingCartableManager buildingCartableManager : factorUnits) {
                                    for (BuildingCartableFixManager buildingCartableFixManager : buildingCartableManager.getItems()) {
                                        ArrayList<FactorUtils.ResultFactor> resultUnitsList = new ArrayList<>();
                                        NewFactor newFactor = new NewFactor();
                                        newFactor.setFixManager(buildingCartableFixManager);
                                        FactorUtils.ResultFactor resultFactor = new FactorUtils.ResultFactor();
                                        resultFactor.setUnitId(buildingCartableManager.getBuildingUnitId());
                                        // Parsing and reformatting turns the amount into a plain
                                        // number string, e.g. "0500" becomes "500". Non-numeric
                                        // text throws NumberFormatException, which the
                                        // JSONException handler below does not cover.
                                        Long amount = Long.parseLong(buildingCartableFixManager.getAmount());
                                        resultFactor.setAmount(String.valueOf(amount));
                                        resultUnitsList.add(resultFactor);
                                        newFactor.setUnitamounts(resultUnitsList);
                                        newFactorArrayList.add(newFactor);
                                    }
                                }


                                // factorListInitialized is already true here, so ui_init keeps the
                                // list just built instead of the intent's copy.
                                ui_init();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {

                            String msg = null;
                            try {
                                msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = getString(R.string.try_again);
                            }
                            new MessageToast(EditFactorItemsActivity.this, msg).show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(EditFactorItemsActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });

    }

}
