/*
 * Shows one charge category of a building, lets a manager add units to it, and lets them edit or
 * delete the whole category, all backed by a remote charge API plus a local store. onCreate builds
 * the views and toolbar. Each onResume reads the category id from the intent and calls
 * geteChargeCategoryData, which fetches the category's per-unit charges, saves them locally and
 * fills the header fields and unit list. Adding units goes from the add button through
 * addUnitToCharge to addNewChargeToServer, which calls onResume again to reload. Deleting goes
 * through deleteChargeCategoryToServer, which removes the local rows and can finish the activity.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.ChargeUnitsAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.AddUnitChargeDialog;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.DividerItemDecoration;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeViewActivity extends BaseParallexActivity {

    /**
     * Intent extra key for the charge category (group) id; onResume reads it with a default of -1.
     */
    public static final String CHARGE_CATEGORY_ID = "charge_category_id";
    /**
     * Intent extra key for the building id that ui_init passes to Building.get; the edit button
     * sends thisBuilding.spBuildingId under the same key.
     */
    public static final String THIS_BUILDING = "this_building";
    /**
     * Category whose charges are shown, refreshed from the intent on every onResume and reused by
     * pull-to-refresh.
     */
    long categoryId;
    Building thisBuilding;
    DetailsView chargeTitle, payPeriod, payDay, deadlineDay, startDate, chargeType;
    Bundle thisBundle;
    RecyclerView unitsRecycleView;
    ImageView unitHelp;
    /**
     * One entry per unit charged in this category. geteChargeCategoryData replaces it with an
     * empty list at the start of each load and then with the parsed list. The header, delete and
     * edit actions all read entry 0 as the category's shared data.
     */
    List<BuildingUnitCharge> buildingUnitChargeList;
    AddUnitChargeDialog dialog;
    ChargeUnitsAdapter mAdapter;
    NestedScrollView nestedScrollView;
////////////////////  CollapsingToolbarLayout
    CollapsingToolbarLayout collapsingToolbar;
    TextView collapseTitle, collapseSubTitle;
    ImageView collapseIcon;
    AppBarLayout appBarLayout;

    /**
     * Static, so it outlives this instance; onDestroy clears it only when it still points at this
     * activity's own view.
     */
    public static ImageView addUnit;
    protected ToolsActionBarView actionBarView;
    SwipeRefreshLayout swipeRefreshLayout;



    /**
     * activityTAG is assigned before super.onStart(), so it is already set when the base
     * implementation runs.
     */
    @Override
    public void onStart() {
        activityTAG = "ChargeViewActivity";
        super.onStart();
    }

    /**
     * ui_init must run before initActionBar, because initActionBar uses actionBarView, which
     * ui_init looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisBundle = savedInstanceState;


        ui_init();
        initActionBar();

    }

    /**
     * Compares addUnit with this activity's own view before clearing it. If a newer instance has
     * already stored its button in the static field, that reference is left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addUnit != null && addUnit == findViewById(R.id.add_unit_to_charge))
            addUnit = null;
    }

    /**
     * Inflates the layout and binds every view, list and click handler. It ends by loading the
     * building from the intent and closing the activity when none is found.
     */
    protected void ui_init() {
        setContentView(R.layout.activity_charge_view);
        actionBarView = findViewById(R.id.toolsActionBar);
        //toolbar init
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on Lollipop and above; below that the
        // custom toolbar view is used as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = findViewById(R.id.app_bar);
        //nest scroll view
        nestedScrollView = findViewById(R.id.nested_scroll);


        // Registers this activity as the offset listener; onOffsetChanged below is empty, so
        // collapsing the bar triggers nothing extra.
        appBarLayout.addOnOffsetChangedListener(this);


        //views and list initialization in xml
        chargeTitle = findViewById(R.id.charge_title);
        payPeriod = findViewById(R.id.pay_period);
        payDay = findViewById(R.id.pay_day);
        deadlineDay = findViewById(R.id.deadline_day);
        startDate = findViewById(R.id.start_date);
        chargeType = findViewById(R.id.charge_type);
        unitsRecycleView = findViewById(R.id.unit_recycle);
        addUnit = findViewById(R.id.add_unit_to_charge);
        unitHelp = findViewById(R.id.units_help);
        //////////////////// RecyclerView////////////////////////
        unitsRecycleView.setLayoutManager(new LinearLayoutManager(ChargeViewActivity.this));
        unitsRecycleView.setItemAnimator(new DefaultItemAnimator());
        unitsRecycleView.addItemDecoration(new DividerItemDecoration(2, getResources().getColor(R.color.background_gray)));
        ////////////////////////////////////////show add unit dialog
        addUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addUnitToCharge(ChargeViewActivity.this);

            }
        });
        unitHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(getActivity(),
                        getResources().getString(R.string.help),
                        getResources().getString(R.string.help_charge_units), true);
                materialMessageDialog.show();

            }
        });


        // Pull-to-refresh starts a new server load for the current categoryId. refreshItems then
        // hides the spinner at once instead of waiting for that load to finish.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                geteChargeCategoryData(ChargeViewActivity.this, categoryId);
                refreshItems();
            }
        });


        // A missing THIS_BUILDING extra becomes -1. If no building is found the activity finishes,
        // but the other views are already set up.
        thisBuilding = Building.get(getIntent().getExtras().getLong(THIS_BUILDING, -1));
        if (thisBuilding == null)
            finish();


    }


    /**
     * Stops the refresh spinner through onItemsLoadComplete and nothing more.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {

        swipeRefreshLayout.setRefreshing(false);

    }


    /**
     * Runs on every return to the screen and each time addNewChargeToServer calls it, so the
     * category is fetched again each time. It sets the base class flags isMain and handleBackKey
     * first.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMain = false;
        handleBackKey = true;
        if (getIntent() != null && getIntent().getExtras() != null) {

            categoryId = getIntent().getLongExtra(CHARGE_CATEGORY_ID, -1);
            geteChargeCategoryData(this, categoryId);
        }

    }

    /**
     * Sets up the custom action bar. Action, menu and back are hidden, while edit and delete are
     * shown. Every handler is skipped when the layout has no toolsActionBar.
     */
    private void initActionBar() {

        if (actionBarView != null) {
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getBack().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            // Opens the right-hand drawer when it is closed and closes it otherwise.
            actionBarView.getMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                }


            });
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no charges loaded there is no title for the confirmation text and no
                    // category to delete, so the tap is ignored.
                    if (buildingUnitChargeList == null || buildingUnitChargeList.isEmpty())
                        return;
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(ChargeViewActivity.this,
                            getResources().getString(R.string.delete),
                            String.format(getResources().getString(R.string.are_you_sure), buildingUnitChargeList.get(0).title),
                            true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // Passes true, so after a successful server delete this activity
                            // finishes.
                            deleteChargeCategoryToServer(ChargeViewActivity.this,layoutProgressBar,buildingUnitChargeList,true);
                        }
                    });
                    materialDeleteDialog.show();
                }
            });
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens NewChargeActivity with the category id of the first loaded charge. If
                    // the list is empty, get(0) throws and the catch swallows it, so the tap only
                    // prints a stack trace.
                    try {
                        Intent intent = new Intent(ChargeViewActivity.this,
                                NewChargeActivity.class);
                        intent.putExtra(CHARGE_CATEGORY_ID, buildingUnitChargeList.get(0).categoryId);
                        intent.putExtra(THIS_BUILDING, thisBuilding.spBuildingId);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Deletes a whole charge category on the server, then removes every local charge with that
     * category id. The category comes from the first element of thisChargeList, which must
     * therefore be non-empty. When finishActivity is true, context must be an Activity, because it
     * is cast in order to finish it.
     */
    public static void deleteChargeCategoryToServer(final Context context, final View layoutProgressBar,
                                               final List<BuildingUnitCharge> thisChargeList , final boolean finishActivity){



        startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, the progress view is hidden and no request is sent.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }




            ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int result, String errorMessage, Object object) {
                    stopProgress(layoutProgressBar);

                    if (result == ApiAccess.ResultCode_Success) {
                        // Local rows are looked up again by category instead of reusing
                        // thisChargeList, so rows that are stored but not in the list are deleted
                        // too.
                        List<BuildingUnitCharge> buildingUnitChargeList;
                         buildingUnitChargeList =
                                 BuildingUnitCharge.filterWith(thisChargeList.get(0).categoryId);
                        for (BuildingUnitCharge charge : buildingUnitChargeList) {
                            charge.delete();
                        }
                        if(finishActivity)
                            ((Activity)context).finish();

                    } else {
                        // A server failure leaves local data untouched and shows the server's
                        // message in a dialog.
                        String err = context.getResources().getString(R.string.error);
                        MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context,
                                err,
                                errorMessage, true);
                        materialMessageDialog.show();
                    }


                }
            });
            apiCharge.deleteBuildingUnitShareFixCategory(thisChargeList.get(0).categoryId);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }


    }


    /**
     * Fetches every unit charge of a category. In the result callback each JSON record becomes a
     * BuildingUnitCharge, which is saved with createOrUpdate and collected. The first record then
     * fills the header fields. The list adapter and the visibility of the add button are set from
     * the full list. A failed request shows the error and closes the screen.
     */
    private void geteChargeCategoryData(final Context context, long chargeId) {
        // Reset before the request so a failed or empty load never leaves the previous category's
        // charges in place.
        buildingUnitChargeList = new ArrayList<>();

        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            final ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int result, String errorMessage, Object object) {
                    stopProgress(layoutProgressBar);

                    if (result == ApiAccess.ResultCode_Success) {
                        try {
                            // The success payload is raw bytes, decoded as UTF-8 before JSON
                            // parsing; a response without a "data" array ends in the JSONException
                            // handler.
                            byte[] responseData = (byte[]) object;
                            String myResponse = null;
                            myResponse = new String(responseData, "UTF-8");
                            JSONObject jobj = new JSONObject(myResponse);

                            JSONArray data = (JSONArray) jobj.get("data");

                            List<BuildingUnitCharge> loadedList = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject incomingData = (JSONObject) data.get(i);
                                BuildingUnitCharge buildingUnitCharge = new BuildingUnitCharge();
                                buildingUnitCharge.setSpChargeId(incomingData.getLong("id"));
                                // The building id comes from this screen's building and not from
                                // the record.
                                buildingUnitCharge.setBuildingId(thisBuilding.spBuildingId);
                                buildingUnitCharge.setSpUnitId(incomingData.getLong("building_unit_id"));
                                // Maps the server's share_fix_type text onto the enum. Any other
                                // value leaves the charge type as the newly created object had it.
                                switch (incomingData.getString("share_fix_type")) {
                                    case "buildingCharge":
                                        buildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                                        break;
                                    case "others":
                                        buildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.others);
                                        break;
                                    case "installments":
                                        buildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.installments);
                                        break;

                                }
                                buildingUnitCharge.setAmount(incomingData.getString("share_fix_amount"));
                                buildingUnitCharge.setPayPeriod(incomingData.getString("period_month"));
                                buildingUnitCharge.setStartMonth(incomingData.getInt("start_month"));
                                buildingUnitCharge.setStartYear(incomingData.getInt("start_year"));
                                buildingUnitCharge.setPayDay(incomingData.getString("job_day"));
                                buildingUnitCharge.setDeadlineDay(incomingData.getString("deadline_day"));
                                buildingUnitCharge.setCategoryId(incomingData.getLong("group_id"));
                                buildingUnitCharge.setTitle(incomingData.getString("title"));

                                // Each record is saved locally before it is shown, so the local
                                // store mirrors the server's current data for this category.
                                BuildingUnitCharge.createOrUpdate(buildingUnitCharge);
                                loadedList.add(buildingUnitCharge);


                            }
                            buildingUnitChargeList = loadedList;
                            // An empty "data" array saves nothing and leaves the header fields and
                            // list unchanged.
                            if (buildingUnitChargeList != null && buildingUnitChargeList.size() > 0) {
                                chargeTitle.getContentView().setText(buildingUnitChargeList.get(0).title);
                                if(actionBarView!=null)
                                {
                                    collapseTitle.setText(buildingUnitChargeList.get(0).title);
                                    collapseTitle.setText(buildingUnitChargeList.get(0).title);
                                }

                                // Shows the enum constant's text, for example buildingCharge, as
                                // it is.
                                chargeType.getContentView().setText(String.valueOf(buildingUnitChargeList.get(0).chargeType));
                                payDay.getContentView().setText(buildingUnitChargeList.get(0).payDay + " م");
                                // A JSON null read through getString arrives as the text "null",
                                // so both a real null and that text show the unknown label.
                                if (buildingUnitChargeList.get(0).deadlineDay == null || buildingUnitChargeList.get(0).deadlineDay.equals("null")) {
                                    deadlineDay.getContentView().setText(getResources().getString(R.string.unknown));
                                } else {
                                    deadlineDay.getContentView().setText(buildingUnitChargeList.get(0).deadlineDay + " م");
                                }

                                // Both lines wrap raw numbers in fixed text; for example
                                // startMonth 3 and startYear 7 give the month and year joined as
                                // "3 / 7" after the prefix.
                                payPeriod.getContentView().setText("هر " + buildingUnitChargeList.get(0).payPeriod + " ماه یکبار");
                                startDate.getContentView().setText("از " + buildingUnitChargeList.get(0).startMonth + " / " + buildingUnitChargeList.get(0).startYear);
                                mAdapter = new ChargeUnitsAdapter(context, layoutProgressBar, buildingUnitChargeList);
                                unitsRecycleView.setAdapter(mAdapter);
                                // Hides the add button when every unit of the building already has
                                // a charge in this category, because the add dialog would have
                                // nothing to offer.
                                int unitListWithoutCharge = getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding).size();
                                addUnit.setVisibility((unitListWithoutCharge == 0) ? View.GONE : View.VISIBLE);
                            }

                        } catch (JSONException jsonErr) {
                            jsonErr.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                        } catch (UnsupportedEncodingException unsupportedEncodingException) {
                            unsupportedEncodingException.printStackTrace();
                        }


                    } else {
                        // A failed load shows the server message and closes the screen, because
                        // there is no category to display.
                        new MessageToast(context, errorMessage).show(0);

                        finish();
                    }


                }
            });
            apiCharge.getBuildingUnitShareFixData(chargeId);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
        // Runs right after the request is issued, on whatever the list holds at that point. That
        // list is still the empty one from the reset above, unless the callback has already
        // replaced it.
        addUnit.setVisibility((getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding).size()==0)
                ?View.GONE:View.VISIBLE);
    }

    /**
     * Required by the offset listener registered in ui_init; it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }


    /**
     * Opens a dialog listing only the units that are not yet charged. On accept it builds one new
     * charge per selected unit, copying title, type, schedule, building and category from the
     * first loaded charge and the amount from the dialog. For example, selecting units 5 and 7
     * gives two charges that differ only in spUnitId. Nothing is sent when no charges are loaded.
     */
    private void addUnitToCharge(final Context context) {
        dialog = new AddUnitChargeDialog(ChargeViewActivity.this,
                getUnitListWithoutCharge(buildingUnitChargeList, thisBuilding), true, null,
                new AddUnitChargeDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        ArrayList<BuildingUnitCharge> buildingUnitCharges = new ArrayList<>();

                        if (buildingUnitChargeList != null && buildingUnitChargeList.size() > 0) {
                            for (Long spUnitId : dialog.selectedUnitIdNumber) {
                                BuildingUnitCharge buildingUnitCharge = new BuildingUnitCharge();
                                buildingUnitCharge.title = buildingUnitChargeList.get(0).title;
                                buildingUnitCharge.chargeType = buildingUnitChargeList.get(0).chargeType;
                                buildingUnitCharge.payPeriod = buildingUnitChargeList.get(0).payPeriod;
                                buildingUnitCharge.payDay = buildingUnitChargeList.get(0).payDay;
                                buildingUnitCharge.deadlineDay = buildingUnitChargeList.get(0).deadlineDay;
                                buildingUnitCharge.buildingId = buildingUnitChargeList.get(0).buildingId;
                                buildingUnitCharge.startMonth = buildingUnitChargeList.get(0).startMonth;
                                buildingUnitCharge.startYear = buildingUnitChargeList.get(0).startYear;
                                buildingUnitCharge.categoryId = buildingUnitChargeList.get(0).categoryId;
                                buildingUnitCharge.amount = dialog.amount;
                                buildingUnitCharge.spUnitId = spUnitId;

                                buildingUnitCharges.add(buildingUnitCharge);
                            }
                            addNewChargeToServer(ChargeViewActivity.this,buildingUnitCharges);
                        }
                    }
                });
        dialog.show();

    }

    /**
     * Returns the building's units minus those that appear in chargeList. With units 1, 2 and 3
     * and charges for units 1 and 3, it returns only unit 2. Units are collected first and removed
     * afterwards, so the list is never changed while being iterated. A unit charged twice is added
     * to temp twice, but removeAll still drops it once from the result.
     */
    public static List<BuildingUnits> getUnitListWithoutCharge(List<BuildingUnitCharge> chargeList, Building thisBuild) {
        List<BuildingUnits> buildingUnitsList = BuildingUnits.getUnitList(thisBuild);

        List<BuildingUnits> temp = new ArrayList<>();

        // Every charge is compared with every unit, so the work grows with the product of the two
        // list sizes.
        for (BuildingUnitCharge b : chargeList) {
            for (BuildingUnits u : buildingUnitsList) {
                if (u.spUnitId == b.spUnitId)
                    temp.add(u);
            }
        }
        buildingUnitsList.removeAll(temp);
        return buildingUnitsList;
    }

    /**
     * Sends the new per-unit charges in one request. Each returned record is matched by position
     * to the charge at the same index, which receives the server's group, charge and unit ids
     * before being stored locally with create. onResume then reloads the whole category from the
     * server.
     */
    private void addNewChargeToServer(final Context context, final ArrayList<BuildingUnitCharge> chargeArrayList) {

        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            final ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int result, String errorMessage, Object object) {
                    stopProgress(layoutProgressBar);

                    if (result == ApiAccess.ResultCode_Success) {
                        try {
                            byte[] responseData = (byte[]) object;
                            String myResponse = null;
                            myResponse = new String(responseData, "UTF-8");
                            JSONObject jobj = new JSONObject(myResponse);
                            // Response order must match the order of chargeArrayList, since entry
                            // i of "data" updates element i of the list.
                            JSONArray data = (JSONArray) jobj.get("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject incomingData = (JSONObject) data.get(i);
                                BuildingUnitCharge buildingUnitCharge = chargeArrayList.get(i);

                                // Values are turned into text and parsed, so both numeric and
                                // quoted numbers in the JSON become longs.
                                buildingUnitCharge.categoryId = Long.parseLong((String.valueOf
                                        (incomingData.get("group_id"))));
                                buildingUnitCharge.spChargeId = Long.parseLong((String.valueOf
                                        (incomingData.get("id"))));
                                buildingUnitCharge.spUnitId =Long.parseLong((String.valueOf
                                        (incomingData.get("building_unit_id"))));
                                buildingUnitCharge.create();
                            }
                                // Reloads from the server instead of patching the list, so header,
                                // adapter and add button visibility are all rebuilt.
                                onResume();

                        } catch (JSONException jsonErr) {
                            jsonErr.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                            // Even when the response cannot be parsed, the screen reloads so it
                            // shows what the server actually holds.
                            onResume();
                        } catch (UnsupportedEncodingException unsupportedEncodingException) {
                            unsupportedEncodingException.printStackTrace();
                        }
                    } else {
                        String err = context.getResources().getString(R.string.error);
                        MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context,
                                err,
                                errorMessage, true);
                        materialMessageDialog.show();
                    }


                }
            });
            apiCharge.addUnitToShareFix(chargeArrayList);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Serializes each charge through SendChargeAddUnitMood with Gson and returns one JSON string
     * per charge, in input order. The naming policy only converts camelCase, so these already
     * lowercase, underscore-separated field names go out unchanged.
     */
    public static ArrayList<String> getJsonString(List<BuildingUnitCharge> chargeArrayList) {
        ArrayList<String> jsonString = new ArrayList<>();



        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        for (BuildingUnitCharge b : chargeArrayList) {
            SendChargeAddUnitMood sendModel = new SendChargeAddUnitMood(b);
            jsonString.add(gson.toJson(sendModel));

        }


        return jsonString;

    }




    /**
     * Request body shape for one unit charge. Gson serializes its public fields by name, and by
     * default it omits any field whose value ends up null, such as a charge with no deadlineDay.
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



        /**
         * Copies one charge into request form. A missing charge type is sent as buildingCharge,
         * and the start month and year are sent as text.
         */
        public SendChargeAddUnitMood(BuildingUnitCharge newCharge) {
            title = newCharge.title;
            type = (newCharge.chargeType != null) ? newCharge.chargeType.name()
                    : BuildingUnitCharge.ChargeType.buildingCharge.name();
            building_unit_id = newCharge.spUnitId;
            start_month = String.valueOf((newCharge.startMonth));
            start_year = String.valueOf(newCharge.startYear);
            period_month = newCharge.payPeriod;
            job_day = newCharge.payDay;
            deadline_day = newCharge.deadlineDay;
            group_id = newCharge.categoryId;
            amount = newCharge.amount;

        }

    }



}
