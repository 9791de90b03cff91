/*
 * Shows one charge category of a building and lets a manager add units to it, edit it or delete
 * it. onCreate builds the views and loads the building from the intent; each onResume reads the
 * category id and calls geteChargeCategoryData, which fetches the category's per-unit charges,
 * saves them locally, replaces buildingUnitChargeList and fills the detail fields and unit list.
 * The first element of that list supplies the category-wide values used by the header, the edit
 * and delete actions, and every new charge built in addUnitToCharge. Adding units posts through
 * addNewChargeToServer, which saves the returned charges and calls onResume to reload the screen.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.ChargeUnitsAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddUnitChargeDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.DividerItemDecoration;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChargeViewActivity extends BaseParallexActivity {


    /**
     * Intent extra keys read in onResume and ui_init. The edit action sends the same keys to
     * NewChargeActivity.
     */
    public final static String CHARGE_CATEGORY_ID = "charge_category_id";
    public final static String THIS_BUILDING = "this_building";

    protected ToolsActionBarView actionBarView;
    Bundle thisBundle;
    ChargeUnitsAdapter mAdapter;
    Building thisBuilding;
    AddUnitChargeDialog dialog;
    /**
     * Replaced by a new empty list at the start of every fetch, and filled only after a whole
     * response parses. Code that reads element 0 first checks that the list is non-empty.
     */
    List<BuildingUnitCharge> buildingUnitChargeList;
    /**
     * Read from the intent on every onResume. It stays -1 when the extra is absent, and it is also
     * the id the swipe-to-refresh handler reloads.
     */
    long categoryId;
    ImageView collapseIcon;
    AppBarLayout appBarLayout;
    TextView collapseSubTitle, collapseTitle;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Static, so it holds the add button of whichever instance last ran ui_init. onDestroy clears
     * it only when it still points at this instance's view.
     */
    public static ImageView addUnit;
    DetailsView chargeTitle, payPeriod, payDay, deadlineDay, startDate, chargeType;
    SwipeRefreshLayout swipeRefreshLayout;
    NestedScrollView nestedScrollView;
    RecyclerView unitsRecycleView;
    ImageView unitHelp;

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the value is already set while the base class's
        // onStart runs.
        this.activityTAG = "ChargeViewActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is only stored here. Loading from the server happens in onResume, not in
        // onCreate.
        thisBundle = savedInstanceState;
        int sdk = Build.VERSION.SDK_INT;
        ui_init();
        initActionBar();
    }

    protected void ui_init() {
        setContentView(R.layout.activity_charge_view);
        // May be null if the layout has no such view; initActionBar checks for null and then skips
        // all action-bar wiring.
        actionBarView = findViewById(R.id.toolsActionBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on Lollipop or later, so on older
        // versions getSupportActionBar is never called here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        collapseIcon = findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = findViewById(R.id.collapse_layout_title);
        swipeRefreshLayout = findViewById(R.id.swip);

        collapseIcon.setImageResource(R.mipmap.icon_dropdown_budget_type_unit_charge);

        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title color is transparent, so the title text is visible only once the
        // toolbar has collapsed.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = findViewById(R.id.app_bar);
        nestedScrollView = findViewById(R.id.nested_scroll);
        // The activity registers itself as the offset listener; its onOffsetChanged below does
        // nothing.
        appBarLayout.addOnOffsetChangedListener(this);

        chargeTitle = findViewById(R.id.charge_title);
        payPeriod = findViewById(R.id.pay_period);
        payDay = findViewById(R.id.pay_day);
        deadlineDay = findViewById(R.id.deadline_day);
        startDate = findViewById(R.id.start_date);
        chargeType = findViewById(R.id.charge_type);
        unitsRecycleView = findViewById(R.id.unit_recycle);
        addUnit = findViewById(R.id.add_unit_to_charge);
        unitHelp = findViewById(R.id.units_help);

        unitsRecycleView.setLayoutManager(new LinearLayoutManager(this));
        unitsRecycleView.setItemAnimator(new DefaultItemAnimator());
        unitsRecycleView.addItemDecoration(new DividerItemDecoration(2, getResources().getColor(R.color.background_gray)));
        // Opens the dialog that offers only the building's units that do not yet have a charge in
        // this category.
        addUnit.setOnClickListener(view -> addUnitToCharge(ChargeViewActivity.this));
        unitHelp.setOnClickListener(view -> new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.help_charge_units), true).show());

        // A pull starts a fresh fetch, but refreshItems stops the swipe spinner at once without
        // waiting for the request; layoutProgressBar shows the actual loading.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    geteChargeCategoryData(this, categoryId);
                    refreshItems();
                }
        );

        // The building comes from the THIS_BUILDING extra, defaulting to -1. If no building is
        // found the activity finishes, because parsing and unit filtering both read thisBuilding.
        thisBuilding = Building.get(getIntent().getExtras().getLong(THIS_BUILDING, -1));
        if (thisBuilding == null)
            finish();
    }


    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Base-class flags are set on every resume, not once in onCreate.
        isMain = false;
        handleBackKey = true;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The category is reloaded every time the screen resumes, so returning from the edit
            // screen or finishing an add shows fresh server data.
            categoryId = getIntent().getLongExtra(CHARGE_CATEGORY_ID, -1);
            geteChargeCategoryData(this, categoryId);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static addUnit is released only if it is still this screen's view.
        if (addUnit != null && addUnit == findViewById(R.id.add_unit_to_charge))
            addUnit = null;
    }

    private void initActionBar() {
        // Only the edit and delete buttons are made visible; back and menu still get click
        // handlers even though they start hidden.
        if (actionBarView != null) {
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getBack().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(v -> onBackPressed());
            actionBarView.getMenu().setOnClickListener(v -> {
                if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                else
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);

            });
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setOnClickListener(view -> {
                // Delete does nothing until a fetch has produced at least one charge. The
                // confirmation text formats the first charge's title into are_you_sure, and the
                // final true makes the activity close after a successful delete.
                if (buildingUnitChargeList != null && buildingUnitChargeList.size() > 0)
                    new MaterialDeleteDialog(ChargeViewActivity.this,
                            getResources().getString(R.string.delete),
                            String.format(getResources().getString(R.string.are_you_sure), buildingUnitChargeList.get(0).title), true,
                            (dialog) -> deleteChargeCategoryToServer(ChargeViewActivity.this, layoutProgressBar, buildingUnitChargeList, true)).show();
            });
            actionBarView.getEdit().setOnClickListener(view -> {
                // Edit needs a loaded category, since the category id passed on comes from the
                // first charge.
                if (buildingUnitChargeList == null || buildingUnitChargeList.isEmpty())
                    return;
                Intent intent = new Intent(ChargeViewActivity.this, NewChargeActivity.class);
                intent.putExtra(CHARGE_CATEGORY_ID, buildingUnitChargeList.get(0).categoryId);
                intent.putExtra(THIS_BUILDING, thisBuilding.spBuildingId);
                startActivity(intent);
            });
        }
    }

    /**
     * Deletes the whole category on the server, using the first charge's categoryId, so
     * thisChargeList must be non-empty. It is static and takes its context and progress view as
     * arguments. When ApiAccess.forceOnline returns true, the progress view is hidden again and no
     * request is sent.
     */
    public static void deleteChargeCategoryToServer(Context context, View layoutProgressBar, List<BuildingUnitCharge> thisChargeList, final boolean finishActivity) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).deleteBuildingUnitShareFixCategory(thisChargeList.get(0).categoryId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg;
                if (response.isSuccessful() && response.body() != null) {
                    // On success, every locally stored charge with that category id is deleted,
                    // not only those in thisChargeList.
                    List<BuildingUnitCharge> chargeList = BuildingUnitCharge.filterWith(thisChargeList.get(0).categoryId);
                    for (BuildingUnitCharge charge : chargeList) {
                        charge.delete();
                    }
                    // The context is cast to Activity only when finishActivity is true, so in that
                    // case it must be an Activity.
                    if (finishActivity)
                        ((Activity) context).finish();
                } else {
                    try {
                        // The server's error body is expected to be JSON with a "msg" string. Any
                        // failure to read it, such as a null body, a non-JSON body or a missing
                        // key, falls back to the try_again text.
                        String error = response.errorBody().string();
                        msg = (String) new JSONObject(error).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

            }
        });
    }


    /**
     * Fetches every unit charge of thisCategoryId and rebuilds the screen from them. The list is
     * reset to empty first, so before the response arrives, and after a parse error, the edit,
     * delete and add actions see no charges.
     */
    private void geteChargeCategoryData(Context context, long thisCategoryId) {
        buildingUnitChargeList = new ArrayList<>();
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).getBuildingUnitShareFixedData(thisCategoryId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The body arrives as a generic Object, so it is re-serialized with Gson
                        // and parsed with org.json to read the "data" array.
                        JSONObject jObjError = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray data = (JSONArray) jObjError.get("data");
                        List<BuildingUnitCharge> loadedList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject feild = (JSONObject) data.get(i);
                            BuildingUnitCharge unitCharge = new BuildingUnitCharge();
                            // Every key is optional: a missing key leaves that field at its
                            // default. The building id is always taken from thisBuilding, not from
                            // the response.
                            if (feild.has("id"))
                                unitCharge.setSpChargeId(feild.getLong("id"));
                            unitCharge.setBuildingId(thisBuilding.spBuildingId);
                            if (feild.has("building_unit_id"))
                                unitCharge.setSpUnitId(feild.getLong("building_unit_id"));
                            if (feild.has("share_fix_type")) {
                                // Only the three known type strings are mapped; any other value
                                // leaves chargeType unset.
                                switch (feild.getString("share_fix_type")) {
                                    case "others":
                                        unitCharge.setChargeType(BuildingUnitCharge.ChargeType.others);
                                        break;
                                    case "buildingCharge":
                                        unitCharge.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                                        break;
                                    case "installments":
                                        unitCharge.setChargeType(BuildingUnitCharge.ChargeType.installments);
                                        break;
                                }

                            }
                            // The amount is read as a number and stored as text, for example
                            // 250000 becomes "250000".
                            if (feild.has("share_fix_amount"))
                                unitCharge.setAmount(String.valueOf(feild.getLong("share_fix_amount")));
                            if (feild.has("period_month"))
                                unitCharge.setPayPeriod(feild.getString("period_month"));
                            if (feild.has("start_month"))
                                unitCharge.setStartMonth(feild.getInt("start_month"));
                            if (feild.has("start_year"))
                                unitCharge.setStartYear(feild.getInt("start_year"));
                            if (feild.has("job_day"))
                                unitCharge.setPayDay(feild.getString("job_day"));
                            if (feild.has("deadline_day"))
                                unitCharge.setDeadlineDay(feild.getString("deadline_day"));
                            if (feild.has("group_id"))
                                unitCharge.setCategoryId(feild.getLong("group_id"));
                            if (feild.has("title"))
                                unitCharge.setTitle(feild.getString("title"));
                            // Each parsed charge is saved locally before the screen is updated, so
                            // local storage follows the server even if the view code that follows
                            // fails.
                            BuildingUnitCharge.createOrUpdate(unitCharge);
                            loadedList.add(unitCharge);
                        }
                        // The field is swapped only after the whole array parsed. A JSONException
                        // part way through leaves the empty list from the start of the method.
                        buildingUnitChargeList = loadedList;
                        if (buildingUnitChargeList != null && buildingUnitChargeList.size() > 0) {
                            chargeTitle.getContentView().setText(buildingUnitChargeList.get(0).title);
                            if (actionBarView != null) {
                                collapseTitle.setText(buildingUnitChargeList.get(0).title);
                                collapseTitle.setText(buildingUnitChargeList.get(0).title);
                            }
                            // All header fields come from the first charge, because they are
                            // shared by the whole category.
                            chargeType.getContentView().setText(String.valueOf(buildingUnitChargeList.get(0).chargeType));
                            payDay.getContentView().setText(buildingUnitChargeList.get(0).payDay + " م");
                            // org.json getString returns the text "null" for a JSON null, so both
                            // a null field and that text show the unknown label.
                            if (buildingUnitChargeList.get(0).deadlineDay != null && !buildingUnitChargeList.get(0).deadlineDay.equals("null"))
                                deadlineDay.getContentView().setText(buildingUnitChargeList.get(0).deadlineDay + " م");
                            else
                                deadlineDay.getContentView().setText(getResources().getString(R.string.unknown));
                            // The period is wrapped in fixed Persian text, for example a period of
                            // 3 reads "هر 3 ماه یکبار".
                            payPeriod.getContentView().setText("هر " + buildingUnitChargeList.get(0).payPeriod + " ماه یکبار");
                            startDate.getContentView().setText("از " + buildingUnitChargeList.get(0).startMonth + " / " + buildingUnitChargeList.get(0).startYear);

                            mAdapter = new ChargeUnitsAdapter(context, layoutProgressBar, buildingUnitChargeList);
                            unitsRecycleView.setAdapter(mAdapter);

                            // The add button is shown only while at least one building unit has no
                            // charge in this category, for example units 1, 2 and 3 with charges
                            // on 1 and 3 leaves unit 2 and keeps it visible.
                            addUnit.setVisibility(getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding).size() == 0 ? View.GONE : View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        msg = (String) new JSONObject(error).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }

                    // A rejected request shows the server's message and closes the screen. A
                    // network failure (onFailure) only shows a toast and leaves the screen open.
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
        // This runs right after the request is queued, while the list is still empty. At that
        // point no unit is excluded, so the button shows whenever the building has any unit, until
        // the callback recomputes it.
        addUnit.setVisibility(getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding).size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void addUnitToCharge(Context context) {
        // The dialog receives the units that are not yet charged. Its callback reads the selected
        // ids and the amount from the dialog field, not from the lambda argument.
        dialog = new AddUnitChargeDialog(this, getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding), true, null,
                dialog -> {
                    ArrayList<BuildingUnitCharge> thisChargeList = new ArrayList<>();
                    // Nothing is sent when no charges are loaded, because the shared category
                    // fields are copied from the first existing charge.
                    if (buildingUnitChargeList != null && buildingUnitChargeList.size() > 0) {
                        for (long thisUnitLongId : this.dialog.selectedUnitIdNumber) {
                            BuildingUnitCharge charge = new BuildingUnitCharge();
                            charge.title = buildingUnitChargeList.get(0).title;
                            charge.chargeType = buildingUnitChargeList.get(0).chargeType;
                            charge.payPeriod = buildingUnitChargeList.get(0).payPeriod;
                            charge.payDay = buildingUnitChargeList.get(0).payDay;
                            charge.deadlineDay = buildingUnitChargeList.get(0).deadlineDay;
                            charge.buildingId = buildingUnitChargeList.get(0).buildingId;
                            charge.startMonth = buildingUnitChargeList.get(0).startMonth;
                            charge.startYear = buildingUnitChargeList.get(0).startYear;
                            charge.categoryId = buildingUnitChargeList.get(0).categoryId;
                            // One amount entered in the dialog applies to every selected unit;
                            // only spUnitId differs between the new charges.
                            charge.amount = this.dialog.amount;
                            charge.spUnitId = thisUnitLongId;
                            thisChargeList.add(charge);
                        }
                        addNewChargeToServer(ChargeViewActivity.this, thisChargeList);
                    }
                });
        dialog.show();
    }

    /**
     * Returns the building's units that have no charge in unitChargeList. Each unit whose spUnitId
     * matches a charge is collected, then removeAll drops those same instances. unitChargeList
     * must not be null, since it is iterated directly.
     */
    public static List<BuildingUnits> getUnitListWithoutCharge(List<BuildingUnitCharge> unitChargeList, Building building) {
        List<BuildingUnits> thisBuildingUnits = BuildingUnits.getUnitList(building);
        List<BuildingUnits> thisUnitsWithCharge = new ArrayList<>();
        for (BuildingUnitCharge charge : unitChargeList)
            for (BuildingUnits unit : thisBuildingUnits)
                if (unit.spUnitId == charge.spUnitId)
                    thisUnitsWithCharge.add(unit);
        thisBuildingUnits.removeAll(thisUnitsWithCharge);
        return thisBuildingUnits;
    }

    /**
     * Posts one request item per new charge. On success, each returned item is saved locally and
     * onResume reloads the whole category from the server.
     */
    private void addNewChargeToServer(Context context, ArrayList<BuildingUnitCharge> thisChargeList) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        // getJsonString and get(0) are called here for logging, so thisChargeList must be
        // non-empty when this line runs.
        Log.e("sese", getJsonString(thisChargeList).get(0));
        Log.e("sese", thisChargeList.get(0).getCategoryId() + " ");
        Call<Object> call = RetrofitClient.getApiService(context).addBuildingUnitShareFix(getChargeRequest(thisChargeList));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg;
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject jObjError = null;
                    try {
                        jObjError = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray data = (JSONArray) jObjError.get("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject feild = (JSONObject) data.get(i);
                            // Response items are matched to the sent charges by position: item i
                            // updates thisChargeList.get(i) with the server's group, charge and
                            // unit ids. So the response must keep the request order and hold no
                            // more items than were sent.
                            BuildingUnitCharge charge = thisChargeList.get(i);
                            charge.categoryId = feild.getLong("group_id");
                            charge.spChargeId = feild.getLong("id");
                            charge.spUnitId = feild.getLong("building_unit_id");
                            charge.create();

                        }
                        // The screen is reloaded even after a parse error, so it shows whatever
                        // the server actually stored.
                        onResume();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                        onResume();
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        msg = (String) new JSONObject(error).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg = ChargeViewActivity.this.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Builds one JSON string per charge from the same request objects that getChargeRequest sends.
     * The underscore naming policy leaves the already lower-case underscore field names unchanged.
     */
    public static ArrayList<String> getJsonString(List<BuildingUnitCharge> charges) {
        ArrayList<String> arrayList = new ArrayList<>();
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        for (BuildingUnitCharge charge : charges) {
            arrayList.add(gson.toJson(new SendChargeAddUnitMood(charge)));
        }
        return arrayList;
    }

    /**
     * Returns plain request objects; Retrofit's converter turns them into the JSON array body.
     */
    private ArrayList<Object> getChargeRequest(List<BuildingUnitCharge> charges) {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (BuildingUnitCharge charge : charges) {
            arrayList.add(new SendChargeAddUnitMood(charge));
        }
        return arrayList;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    }

    /**
     * Request body for adding a charge to one unit. Its field names are the JSON keys the add call
     * sends, and they mirror the keys parsed in geteChargeCategoryData.
     */
    private static class SendChargeAddUnitMood {
        public String title = "";
        public String type = "";
        public String start_month = "";
        public String start_year = "";
        public String period_month = "";
        public String job_day = "";
        public String deadline_day = "";
        public long group_id = 0;
        public long building_unit_id = 0;
        public String amount = "";

        public SendChargeAddUnitMood(BuildingUnitCharge thisCharge) {
            this.title = thisCharge.title;
            // A charge without a type is sent as buildingCharge, so the type key is never null in
            // the request.
            this.type = (thisCharge.chargeType != null) ? thisCharge.chargeType.name()
                    : BuildingUnitCharge.ChargeType.buildingCharge.name();
            this.building_unit_id = thisCharge.spUnitId;
            // Month and year are sent as strings, for example 7 becomes "7".
            this.start_month = String.valueOf(thisCharge.startMonth);
            this.start_year = String.valueOf(thisCharge.startYear);
            this.period_month = thisCharge.payPeriod;
            this.job_day = thisCharge.payDay;
            this.deadline_day = thisCharge.deadlineDay;
            this.group_id = thisCharge.categoryId;
            this.amount = thisCharge.amount;
        }
    }
}
