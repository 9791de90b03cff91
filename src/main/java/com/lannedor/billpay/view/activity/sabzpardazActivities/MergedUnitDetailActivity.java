/*
 * Shows one merged unit, either a standalone house or a unit inside a building, and keeps it in
 * step with the server. ui_init binds the views, loads the unit from the "houseId" extra and wires
 * every listener. getMergedUnitDataFromServer then caches the unit's JSON on it, and
 * parseMergedUnitString renders that JSON into details, report, board, charges and the not-paid
 * factor slider, then chains to getAttachedBillConsumptionFromServer for the period line charts.
 * Separately, getAttachedBillFromServer feeds each attached bill to parseMergedUnitEnergy, which
 * draws the six consumption arcs. Bills are attached through the bottom sheet or AssignBillDialog
 * and detached through the energy menu; building units use the attach and detach endpoints, while
 * houses resend themselves through updateHouseToserver. thisMergedUnit is the state every callback
 * reads and changes, and onResume and connectivity updates refetch both data sets.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BillPeriodsConsumption;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.ListUserBoardActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ListUserFactorsActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.lannedor.billpay.view.adapter.HouseBillAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingReportAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.ChargeListAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SlidingFactorAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AssignBillDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentBillList;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.ArcProgress;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one merged unit. It receives map readiness through onMapReady, and connectivity
 * changes through update while registered between onResume and onPause. The app bar offset
 * callback registered in ui_init is overridden with an empty body.
 */
public class MergedUnitDetailActivity extends BaseParallexActivity implements OnMapReadyCallback, Observer {
    /**
     * Request code used by startEditActivity; onActivityResult reloads the unit only when a result
     * arrives with this code and RESULT_OK.
     */
    public static final int EDIT_MERGED_UNIT_REQUESR_ID = 300;
    private CustomViewPager mPagerBills;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    /**
     * The unit on screen, looked up in ui_init by the "houseId" extra. The network callbacks and
     * parsers below read and write this same object and persist it through update or
     * createOrUpdate, so its fields hold whatever the latest handled response set.
     */
    protected MergedUnit thisMergedUnit;
    protected MergedUnit.HouseType houseType;
    protected MapView mapView;
    protected ToolsActionBarView actionBarView;
    protected List<Bill> bills;
    /**
     * Candidate bills listed in the bottom sheet. The unit-arc handler replaces it with a new list
     * before building the adapter, and the sheet's item click reads it by position, so the adapter
     * and the click handler must refer to the same list.
     */
    ArrayList<Bill> billList = new ArrayList<>();
    protected ArcProgress buildingWaterArc;
    protected ArcProgress buildingElecArc;
    protected ArcProgress buildingGasArc;
    protected ArcProgress unitWaterArc;
    protected ArcProgress unitElecArc;
    protected ArcProgress unitGasArc;
    protected ImageView buildingWaterbottomImg;
    protected ImageView buildingElecbottomImg;
    protected ImageView buildingGasbottomImg;
    protected ImageView unitWaterbottomImg;
    protected ImageView unitElecbottomImg;
    protected ImageView unitGasbottomImg;
    protected ImageView buildingWaterCenterImg;
    protected ImageView buildingElecCenterImg;
    protected ImageView buildingGasCenterImg;
    protected ImageView unitWaterCenterImg;
    protected ImageView unitElecCenterImg;
    protected ImageView unitGasCenterImg;
    /**
     * Becomes true once the coarse location request is refused, so later setView calls stop asking
     * again for the rest of this activity's life.
     */
    boolean denyShowMap = false;
    TextView buildingName;
    NestedScrollView nestedScrollView;
    LinearLayout parent;
    ImageView icon;
    protected TextView houseArea;
    protected TextView houseMembers;
    protected TextView houseRooms;
    TextView noteText;
    ImageView emptyNoteImage;
    View layoutProgressBar;
    View building_view;
    /**
     * Company of the unit arc that last opened the bottom sheet, starting at Water; the
     * add-new-bill row passes it to showAssignBillDialog.
     */
    Bill.BillCompany selectedCompany = Bill.BillCompany.Water;
    HouseBillAdapter billAdapter;
    RecyclerView recyclerViewBillSelect, recyclerViewCharges, recyclerViewBoard, recyclerViewReport;
    //set listener
    private View.OnClickListener assignBillsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Building arcs only explain shared bills in a dialog. A unit arc with an attached
            // bill id whose local Bill has a last pay bill opens PayBillViewActivity on that pay
            // bill with adapter id -1. A unit arc with no bill id opens the bottom sheet listing
            // local pay bills of that company. When the id is set but the Bill or its last pay
            // bill is missing locally, neither branch runs and the tap does nothing.
            try {
                // Built for every tap but started only from the unit-arc branches.
                Intent intent = new Intent(MergedUnitDetailActivity.this, PayBillViewActivity.class);
                switch (view.getId()) {
                    case R.id.building_water_arc:
                        showCommonPayBillDialog();
                        break;
                    case R.id.building_elec_arc:
                        showCommonPayBillDialog();
                        break;
                    case R.id.building_gas_arc:
                        showCommonPayBillDialog();
                        break;
                    case R.id.unit_water_arc:
                        // The && chain stops at the first failing test, so getLast is reached only
                        // after the stored id parsed as a long and Bill.get returned a Bill for
                        // it.
                        if (thisMergedUnit.getUnitWater() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())).getLast() != null) {
                            intent.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())).getLast().id);
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(intent);
                        } else if (thisMergedUnit.getUnitWater() == null) {
                            // Keeps pay bills of this company whose buildingId is -1 and adds each
                            // Bill once: two pay bills of the same Bill yield a single row,
                            // because FragmentBillList.contains checks the list built so far.
                            billList = new ArrayList<>();
                            for (PayBill bill : PayBill.all())
                                if (bill.company.equals(Bill.BillCompany.Water) && bill.buildingId == -1 && !FragmentBillList.contains(billList, bill.getBill()))
                                    billList.add(bill.getBill());
                            billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                            recyclerViewBillSelect.setAdapter(billAdapter);
                            // selectedCompany is set as the sheet opens, so the add-new-bill row
                            // inside it targets the same company.
                            MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            selectedCompany = Bill.BillCompany.Water;
                        }
                        break;
                    case R.id.unit_elec_arc:

                        // Same flow as the water arc, using the electricity id and company.
                        if (thisMergedUnit.getUnitElec() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())).getLast() != null) {
                            intent.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())).getLast().id);
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(intent);
                        } else if (thisMergedUnit.getUnitElec() == null) {
                            billList = new ArrayList<>();
                            for (PayBill bill : PayBill.all())
                                if (bill.company.equals(Bill.BillCompany.Electricy) && bill.buildingId == -1 && !FragmentBillList.contains(billList, bill.getBill()))
                                    billList.add(bill.getBill());
                            billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                            recyclerViewBillSelect.setAdapter(billAdapter);
                            MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            selectedCompany = Bill.BillCompany.Electricy;
                        }
                        break;
                    case R.id.unit_gas_arc:
                        // Same flow as the water arc, using the gas id and company.
                        if (thisMergedUnit.getUnitGas() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())).getLast() != null) {
                            intent.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())).getLast().id);
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(intent);
                        } else if (thisMergedUnit.getUnitGas() == null) {
                            billList = new ArrayList<>();
                            for (PayBill bill : PayBill.all())
                                if (bill.company.equals(Bill.BillCompany.Gas) && bill.buildingId == -1 && !FragmentBillList.contains(billList, bill.getBill()))
                                    billList.add(bill.getBill());
                            billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                            recyclerViewBillSelect.setAdapter(billAdapter);
                            MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            selectedCompany = Bill.BillCompany.Gas;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Period labels and energy values per company for the line chart.
     * getAttachedBillConsumptionFromServer replaces these lists with new instances, and the
     * select_bar listeners read the fields when clicked, so a click draws the most recent lists.
     */
    ArrayList<String> periodStringWater = new ArrayList<>();
    ArrayList<Float> valusWater = new ArrayList<>();
    ArrayList<String> periodStringElec = new ArrayList<>();
    ArrayList<Float> valusElec = new ArrayList<>();
    ArrayList<String> periodStringGas = new ArrayList<>();
    ArrayList<Float> valusGas = new ArrayList<>();
    ImageView collapseIcon;
    TextView collapseSubTitle;
    TextView collapseTitle;
    DetailsView unitType;
    DetailsView unitOccupnatName;
    DetailsView unitOccupantMobile;
    DetailsView unitOwnerName;
    DetailsView unitOwnerMobile;
    DetailsView credit;
    DetailsView adminName;
    DetailsView adminMobile;
    WidgetLayout merged_unit_occupant_properties;
    WidgetLayout merged_unit_properties;
    WidgetLayout buildingEnergy;
    WidgetLayout unitEnergy;
    WidgetLayout merged_unit_charges;
    WidgetLayout merged_unit_board;
    WidgetLayout merged_unit_factors;
    WidgetLayout merged_unit_report;
    WidgetLayout merged_unit_note;
    WidgetLayout line_bar;
    ArrayList<BuildingBoard> boardList;
    TextView unitWaterText;
    TextView unitElecText;
    TextView unitGasText;
    SwipeRefreshLayout swipeRefreshLayout;
    BottomSheetBehavior sheetBehavior;
    Button select_bar_water, select_bar_elec, select_bar_gas;
    TextView noHistory;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    FactorPardakhtUtil factorPardakhtUtil;
    public View errorNetAccessLayout;
    public View unpayed_factor_layout;
    TextView error_net_access_text;
    View factor_data_layout, empty_factor, empty_board, empty_charge, empty_report;
    LineChartView anyChartViewWater, anyChartViewGas, anyChartViewElec;
    View addNewBillView;
    View bg;
    AssignBillDialog assignBillDialog;
    /**
     * Saved state from onCreate, handed to mapView.onCreate because a MapView needs its own
     * onCreate call with the activity's bundle.
     */
    Bundle thisBundle;
    /**
     * Dot count and dot views for the factor slider indicator; buildSliderFactors rebuilds both,
     * and the page listener recolors them by page index.
     */
    private int dotscountBills;
    private ImageView[] dotsBills;
    LinearLayout sliderDotsLayout;
    /**
     * Factor on the slider's current page and the target of the pay button. buildSliderFactors
     * sets it to the last factor, or to null for an empty list, and page changes move it.
     */
    BuildingCartableManager focusedFactor;
    LinearLayout layoutBottomSheet;

    /**
     * activityTAG is assigned before super.onStart so the base class sees this value when its
     * onStart runs.
     */
    @Override
    public void onStart() {
        activityTAG = "HouseDetailActivity";
        super.onStart();
    }

    /**
     * The flags and bundle are stored before ui_init, which needs thisBundle for mapView.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
        thisBundle = savedInstanceState;
        ui_init();
    }

    /**
     * Inflates the layout, binds views, loads the unit and wires the listeners, then picks the
     * first data load. It returns right after finish when the extra is missing or -1, because
     * nearly everything after that point dereferences thisMergedUnit.
     */
    protected void ui_init() {
        setContentView(R.layout.activity_house_detail);

        icon = (ImageView) findViewById(R.id.icon);
        houseArea = (TextView) findViewById(R.id.house_area);
        houseMembers = (TextView) findViewById(R.id.house_members);
        houseRooms = (TextView) findViewById(R.id.house_rooms);
        mapView = (MapView) findViewById(R.id.houseMapImage);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        stopDisable();
        //building__________________
        building_view = findViewById(R.id.building_view);
        buildingName = (TextView) findViewById(R.id.building_name);

        // MapView lifecycle calls are forwarded by hand: onCreate here, then onResume, onDestroy
        // and onLowMemory in the matching activity callbacks.
        mapView.onCreate(thisBundle);
        noteText = (TextView) findViewById(R.id.note_textview);
        emptyNoteImage = (ImageView) findViewById(R.id.empty_note_imageview);
        buildingWaterArc = (ArcProgress) findViewById(R.id.building_water_arc);
        buildingElecArc = (ArcProgress) findViewById(R.id.building_elec_arc);
        buildingGasArc = (ArcProgress) findViewById(R.id.building_gas_arc);
        unitWaterArc = (ArcProgress) findViewById(R.id.unit_water_arc);
        unitElecArc = (ArcProgress) findViewById(R.id.unit_elec_arc);
        unitGasArc = (ArcProgress) findViewById(R.id.unit_gas_arc);
        buildingWaterCenterImg = (ImageView) findViewById(R.id.building_water_center_icon);
        buildingElecCenterImg = (ImageView) findViewById(R.id.building_elec_center_icon);
        buildingGasCenterImg = (ImageView) findViewById(R.id.building_gas_center_icon);
        unitWaterCenterImg = (ImageView) findViewById(R.id.unit_water_center_icon);
        unitElecCenterImg = (ImageView) findViewById(R.id.unit_elec_center_icon);
        unitGasCenterImg = (ImageView) findViewById(R.id.unit_gas_center_icon);
        buildingWaterbottomImg = (ImageView) findViewById(R.id.building_water_image);
        buildingElecbottomImg = (ImageView) findViewById(R.id.building_elec_image);
        buildingGasbottomImg = (ImageView) findViewById(R.id.building_gas_image);
        unitWaterbottomImg = (ImageView) findViewById(R.id.unit_water_image);
        unitElecbottomImg = (ImageView) findViewById(R.id.unit_elec_image);
        unitGasbottomImg = (ImageView) findViewById(R.id.unit_gas_image);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        unitWaterText = (TextView) findViewById(R.id.unit_water_text);
        unitElecText = (TextView) findViewById(R.id.unit_elec_text);
        unitGasText = (TextView) findViewById(R.id.unit_gas_text);
        errorNetAccessLayout = findViewById(R.id.error_net_access_layout);
        unpayed_factor_layout = findViewById(R.id.unpayed_factor_layout);
        error_net_access_text = findViewById(R.id.error_net_access_text);
        empty_factor = findViewById(R.id.empty_factor);
        factor_data_layout = findViewById(R.id.factor_data_layout);
        empty_board = findViewById(R.id.empty_board);
        empty_report = findViewById(R.id.empty_report);
        empty_charge = findViewById(R.id.empty_charge);
        addNewBillView = findViewById(R.id.add_new_bill_layout);

        mPagerBills = (CustomViewPager) findViewById(R.id.pager_factors);
        sliderDotsLayout = (LinearLayout) findViewById(R.id.slider_dots_factors);
        parent = (LinearLayout) findViewById(R.id.widget_layout);

        collapseIcon = (ImageView) findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);
        select_bar_water = (Button) findViewById(R.id.select_bar_water);
        select_bar_elec = (Button) findViewById(R.id.select_bar_elec);
        select_bar_gas = (Button) findViewById(R.id.select_bar_gas);
        noHistory = (TextView) findViewById(R.id.no_history);

        addNewBillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssignBillDialog(selectedCompany);
            }
        });

        buildingWaterArc.setWidtforDisplay(this);
        buildingElecArc.setWidtforDisplay(this);
        buildingGasArc.setWidtforDisplay(this);
        unitWaterArc.setWidtforDisplay(this);
        unitElecArc.setWidtforDisplay(this);
        unitGasArc.setWidtforDisplay(this);
        // Both checks are needed: hasExtra catches a missing extra and the -1 default catches an
        // explicit -1. In both cases the return stops ui_init before thisMergedUnit is used.
        if (getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1)
            thisMergedUnit = MergedUnit.get((getIntent().getExtras().getLong("houseId")));
        else {
            finish();
            return;
        }

        // Building units get the header with a building behind the unit; houses get the plain unit
        // header.
        icon.setImageResource(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? R.mipmap.apartment_unit_with_building_header_background : R.mipmap.apartment_unit_header_background);
        // bind listener
        buildingWaterArc.setOnClickListener(assignBillsClickListener);
        buildingElecArc.setOnClickListener(assignBillsClickListener);
        buildingGasArc.setOnClickListener(assignBillsClickListener);
        unitWaterArc.setOnClickListener(assignBillsClickListener);
        unitElecArc.setOnClickListener(assignBillsClickListener);
        unitGasArc.setOnClickListener(assignBillsClickListener);

        //set arc colors
        buildingWaterArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        buildingElecArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        buildingGasArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitWaterArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitElecArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitGasArc.setFinishedStrokeColor(getResources().getColor(R.color.white));

        anyChartViewWater = (LineChartView) findViewById(R.id.any_chart_view_water);
        anyChartViewGas = (LineChartView) findViewById(R.id.any_chart_view_gas);
        anyChartViewElec = (LineChartView) findViewById(R.id.any_chart_view_elec);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only from Lollipop upward, so
        // getSupportActionBar is not dereferenced below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title hides the title while the header is open; the title appears
        // right-aligned in white once the bar collapses.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // Registers this activity for app bar offset changes; onOffsetChanged at the end of the
        // class ignores them.
        appBarLayout.addOnOffsetChangedListener(this);
        recyclerViewBillSelect = (RecyclerView) findViewById(R.id.recycle_view_bill);
        recyclerViewBillSelect.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBillSelect.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillSelect.setHasFixedSize(true);
        // Picking a bill hides the sheet and takes the bill at the same position of billList.
        // Units inside a building attach it through the attach endpoint. Standalone units store
        // the bill code in the field for the company that Bill.getAutoBillCompany derives from the
        // code itself, not from selectedCompany, and then send the whole house through
        // updateHouseToserver.
        recyclerViewBillSelect.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Bill bill = billList.get(position);
                if (thisMergedUnit.buildingId != -1) attachBillToHouse(MergedUnitDetailActivity.this, thisMergedUnit, bill.BillCode);

                else {
                    switch (Bill.getAutoBillCompany(bill.BillCode)) {
                        case Gas:
                            thisMergedUnit.setUnitGas(String.valueOf(bill.BillCode));
                            break;
                        case Electricy:
                            thisMergedUnit.setUnitElec(String.valueOf(bill.BillCode));
                            break;
                        case Water:
                            thisMergedUnit.setUnitWater(String.valueOf(bill.BillCode));
                            break;
                    }
                    updateHouseToserver(MergedUnitDetailActivity.this, thisMergedUnit);
                }
            }
        }));

        // The sheet starts hidden. The bg overlay dims the page while the sheet moves and
        // disappears once the sheet is hidden again.
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bg = (View) findViewById(R.id.bg);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // onSlide fires for any movement, including sliding down to hide, so bg is shown
                // here and cleared only when the state reaches hidden.
                bg.setVisibility(View.VISIBLE);

            }
        });

        // Tapping the dimmed background closes the sheet, and the state callback then hides bg.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        //find view by id
        unitType = (DetailsView) findViewById(R.id.unit_type);
        unitOccupantMobile = (DetailsView) findViewById(R.id.occupant_mobile);
        unitOwnerName = (DetailsView) findViewById(R.id.owner_name);
        unitOccupnatName = (DetailsView) findViewById(R.id.occupant_name);
        unitOwnerMobile = (DetailsView) findViewById(R.id.owner_mobile);
        credit = (DetailsView) findViewById(R.id.credit);
        adminName = (DetailsView) findViewById(R.id.admin_name);
        adminMobile = (DetailsView) findViewById(R.id.admin_mobile);
        recyclerViewCharges = (RecyclerView) findViewById(R.id.list_charges);
        recyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCharges.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBoard = (RecyclerView) findViewById(R.id.list_board);
        recyclerViewBoard.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBoard.setItemAnimator(new DefaultItemAnimator());

        recyclerViewReport = (RecyclerView) findViewById(R.id.report_recycleview);
        recyclerViewReport.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewReport.setItemAnimator(new DefaultItemAnimator());

        merged_unit_occupant_properties = (WidgetLayout) findViewById(R.id.merged_unit_occupant_properties);
        merged_unit_properties = (WidgetLayout) findViewById(R.id.merged_unit_properties);
        buildingEnergy = (WidgetLayout) findViewById(R.id.building_energy);
        unitEnergy = (WidgetLayout) findViewById(R.id.merged_unit_energy);
        merged_unit_charges = (WidgetLayout) findViewById(R.id.merged_unit_charges);
        merged_unit_board = (WidgetLayout) findViewById(R.id.merged_unit_board);
        merged_unit_factors = (WidgetLayout) findViewById(R.id.merged_unit_factors);
        merged_unit_report = (WidgetLayout) findViewById(R.id.merged_unit_report);
        merged_unit_note = (WidgetLayout) findViewById(R.id.merged_unit_note);
        // The note and line chart sections have their action bars hidden, so no menu can be opened
        // from them.
        merged_unit_note.getActionBar().setVisibility(View.GONE);
        line_bar = (WidgetLayout) findViewById(R.id.line_bar);
        line_bar.getActionBar().setVisibility(View.GONE);
        buildingEnergy.setLargeWidhtTitleView(200);
        unitEnergy.setLargeWidhtTitleView(200);

        // The factors section gets a transparent left button for the full history, opened with
        // spMergedUnitId as "unit_id", and a right pay button whose visibility buildSliderFactors
        // sets from the focused factor.
        merged_unit_factors.getMenuIcon().setVisibility(View.GONE);
        merged_unit_factors.getButtonLeft().setVisibility(View.VISIBLE);
        merged_unit_factors.getButtonLeft().setTransparent();
        merged_unit_factors.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_factors.getButtonLeft().getTextView().setText(getResources().getString(R.string.bills_history));
        merged_unit_factors.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MergedUnitDetailActivity.this, ListUserFactorsActivity.class);
                intent.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                startActivity(intent);
            }
        });
        merged_unit_factors.getButtonRight().getTextView().setText(getResources().getString(R.string.payComplete));
        merged_unit_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a focused factor. The FactorPardakhtUtil is kept in
                // factorPardakhtUtil so onActivityResult can forward request code 10 to it; its
                // callbacks below decide what the screen does with the outcome.
                if (focusedFactor != null) {
                    factorPardakhtUtil = new FactorPardakhtUtil(merged_unit_factors.getWidgetLoading(), MergedUnitDetailActivity.this, focusedFactor) {
                        @Override
                        public void factorIsDeleted(String result) {
                            getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                        }

                        @Override
                        public void payComplete(Object response, String result) {
                            if (response != null) {
                                try {
                                    if (result.equals("true")) {
                                        // The response body is untyped, so it is serialized back
                                        // to JSON with CustomGson and reparsed with org.json to
                                        // reach its fields; every network callback in this class
                                        // reads responses this way.
                                        JSONObject dataJason = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response)).get("data");
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.paied);
                                        if (dataJason.has("refid"))
                                            focusedFactor.setRefId(dataJason.getString("refid"));
                                        if (dataJason.has("transaction_date")) {
                                            try {
                                                // The pattern expects a date, a single space, then
                                                // 24-hour time; the English locale keeps parsing
                                                // independent of the device language. A parse
                                                // failure is printed, and the factor is still saved
                                                // and opened without a paid date.
                                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                                Date startDate = new Date();
                                                Date parsedDate = df.parse(dataJason.getString("transaction_date"));
                                                focusedFactor.setPayedDate(parsedDate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        focusedFactor.update();
                                        Intent intent = new Intent(MergedUnitDetailActivity.this, FactorDetailActivity.class);
                                        intent.putExtra("factor_extra", focusedFactor);
                                        MergedUnitDetailActivity.this.startActivity(intent);
                                    } else if (result.equals("false")) {
                                        JSONObject msgJason = new JSONObject(CustomGson.getGson().toJson(response));
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
                                        focusedFactor.update();
                                        getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                                        BaseActivity.showDialogMessage(MergedUnitDetailActivity.this, getResources().getString(R.string.factor_pay), msgJason.getString("msg"));
                                        merged_unit_factors.stopLoading();
                                    } else {
                                        merged_unit_factors.stopLoading();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                BaseActivity.showDialogMessage(MergedUnitDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.try_again));
                                MergedUnitDetailActivity.this.onResume();
                            }
                        }

                        @Override
                        public void payCancel() {

                        }
                    };
                }
            }
        });
        merged_unit_occupant_properties.getActionBar().setVisibility(View.GONE);
        merged_unit_charges.getActionBar().setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        // Pull-to-refresh starts both fetches and then calls refreshItems, which ends the spinner
        // at once rather than when the responses arrive.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                getAttachedBillFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                refreshItems();
            }
        });
        // Building units, and houses without cached JSON, are fetched from the server; a house
        // with cached JSON is drawn straight from the cache's "data" object. onResume fetches in
        // every case, so the cache only fills the screen until that response returns.
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) || (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) && thisMergedUnit.getJsonObjectString() == null)) {
            getMergedUnitDataFromServer(this, thisMergedUnit);
        } else {
            try {
                parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The building energy section is shown only for units inside a building.
        buildingEnergy.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        // Runs here and again in onResume, so the first display issues this request twice.
        getAttachedBillFromServer(this, thisMergedUnit);

        initActionBar();

        //bind listener to menu buttons
        merged_unit_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house))
                                    startEditActivity();
                                else
                                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.couldnt_edit), true).show();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.merged_unit_properties_section_menu);
                popup.show();
            }
        });

        // The energy menu lists a remove action only for bills currently attached, plus help.
        // Building units detach through deAttachBillToHouse, which asks for confirmation first;
        // houses clear the field and resend the house through updateHouseToserver.
        unitEnergy.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remove_water:
                                if(thisMergedUnit.buildingId != -1)
                                    deAttachBillToHouse(MergedUnitDetailActivity.this,thisMergedUnit,Long.parseLong(thisMergedUnit.getUnitWater()));
                                else{
                                    thisMergedUnit.setUnitWater(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this,thisMergedUnit);
                                }
                                break;
                            case R.id.remove_electricity:
                                if(thisMergedUnit.buildingId != -1)
                                    deAttachBillToHouse(MergedUnitDetailActivity.this,thisMergedUnit,Long.parseLong(thisMergedUnit.getUnitElec()));
                                else{
                                    thisMergedUnit.setUnitElec(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this,thisMergedUnit);
                                }
                                break;
                            case R.id.remove_gas:
                                if(thisMergedUnit.buildingId != -1)
                                    deAttachBillToHouse(MergedUnitDetailActivity.this,thisMergedUnit,Long.parseLong(thisMergedUnit.getUnitGas()));
                                else{
                                    thisMergedUnit.setUnitGas(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this,thisMergedUnit);
                                }
                                break;
                                case R.id.help:
                                    new MaterialMessageDialog(getActivity(),getResources().getString(R.string.help),getResources().getString(R.string.show_case_consumption),true).show();
                                    break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.merged_unit_consuption_section_menu);
                // Any exception while adjusting the menu items skips popup.show, so the menu does
                // not open.
                try {
                    popup.getMenu().findItem(R.id.remove_water).setVisible(thisMergedUnit.getUnitWater() != null);
                    popup.getMenu().findItem(R.id.remove_electricity).setVisible(thisMergedUnit.getUnitElec() != null);
                    popup.getMenu().findItem(R.id.remove_gas).setVisible(thisMergedUnit.getUnitGas() != null);
                    popup.show();
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // The building energy menu only offers a help dialog; building bills cannot be detached
        // from this screen.
        buildingEnergy.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.help:
                                new MaterialMessageDialog(getActivity(),getResources().getString(R.string.help),getResources().getString(R.string.show_case_consumption_building),true).show();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.merged_building_consuption_section_menu);
                popup.show();
            }
        });

        // The board's show-all button and its menu item open the same ListUserBoardActivity with
        // spMergedUnitId as "unit_id".
        merged_unit_board.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_board.getButtonRight().setTransparent();
        merged_unit_board.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_board.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        merged_unit_board.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                intent.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                startActivity(intent);
            }
        });
        merged_unit_board.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.board_history:
                                Intent intent = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                                intent.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                                startActivity(intent);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.merged_unit_board_section_menu);
                popup.show();
            }
        });
        merged_unit_report.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_report.getButtonRight().setTransparent();
        merged_unit_report.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_report.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        // A tap anywhere on the report section opens ReportDetailActivity for the unit's
        // buildingId, read-only through is_editable false.
        merged_unit_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MergedUnitDetailActivity.this, ReportDetailActivity.class);
                intent.putExtra("this_building", thisMergedUnit.buildingId);
                intent.putExtra("is_editable", false);
                startActivity(intent);
            }
        });
        merged_unit_report.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.report_history:
                                Intent intent = new Intent(MergedUnitDetailActivity.this, ReportDetailActivity.class);
                                intent.putExtra("this_building", thisMergedUnit.buildingId);
                                intent.putExtra("is_editable", false);
                                startActivity(intent);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.merged_unit_report_section_menu);
                popup.show();
            }
        });
        // The three chart selectors start disabled and gray; getAttachedBillConsumptionFromServer
        // enables each one once data for its company arrives.
        setSelectButtonEnable(select_bar_water, Bill.BillCompany.Water, false);
        setSelectButtonEnable(select_bar_elec, Bill.BillCompany.Electricy, false);
        setSelectButtonEnable(select_bar_gas, Bill.BillCompany.Gas, false);

        // Each selector draws its company's chart from the list fields as they stand at click
        // time.
        select_bar_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLineBarData(Bill.BillCompany.Water, periodStringWater, valusWater);
            }
        });
        select_bar_elec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLineBarData(Bill.BillCompany.Electricy, periodStringElec, valusElec);
            }
        });
        select_bar_gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLineBarData(Bill.BillCompany.Gas, periodStringGas, valusGas);
            }
        });
    }

    /**
     * Sets up the custom action bar when present. Back goes through onBackPressed, edit shows only
     * for houses and opens the editor, and delete asks for confirmation before
     * DropMergedUnitToServer.
     */
    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            //collapse view
            initActionBarTitle();
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            actionBarView.getEdit().setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) ? View.VISIBLE : View.GONE);
            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDeleteDialog(MergedUnitDetailActivity.this, getResources().getString(R.string.delete), String.format(getResources().getString(R.string.are_you_sure), thisMergedUnit.title), true,
                            new MaterialDeleteDialog.OnAcceptListener() {
                                @Override
                                public void onAccept(DialogInterface dialog) {
                                    if (thisMergedUnit != null) {
                                        DropMergedUnitToServer(thisMergedUnit, layoutProgressBar, MergedUnitDetailActivity.this);
                                    }
                                }
                            }).show();

                }
            });
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startEditActivity();
                }
            });
        }
    }

    /**
     * Builds the collapsed header. Houses show their title with the energy icon. Building units
     * show a fixed unit prefix, the title, a space and the building title, which falls back to an
     * empty string when null or blank. It runs from initActionBar and again after every parse,
     * since the title and building title can change with each response.
     */
    private void initActionBarTitle() {
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)) {
            collapseTitle.setText(thisMergedUnit.title);
            collapseIcon.setImageResource(R.mipmap.header_page_icon_energy);
            collapseSubTitle.setText("مقایسه مصرف انرژی");
        } else {
            String unitTypeTitle = "واحد " + thisMergedUnit.title;
            String buildingTitle = thisMergedUnit.buildingTitle != null && !thisMergedUnit.buildingTitle.equals("") ? thisMergedUnit.buildingTitle : "";
            collapseTitle.setText(unitTypeTitle + " " + buildingTitle);
            collapseIcon.setImageResource(R.mipmap.icon_list_tag_unit);
            collapseSubTitle.setText("مشاهده واحد ساختمانی");

        }
    }

    /**
     * mapView.onResume is forwarded first, then both data sets are reloaded and the connectivity
     * observer is added. onPause removes the observer, so connectivity changes trigger reloads
     * only while the screen is in front.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        getMergedUnitDataFromServer(this, thisMergedUnit);
        getAttachedBillFromServer(this, thisMergedUnit);
        refreshItems();
        ConnectivityReceiver.getObservable().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectivityReceiver.getObservable().deleteObserver(this);

    }

    /**
     * Copies thisMergedUnit into the detail widgets and sets section visibility. It runs after
     * each full parse and after an attach or detach succeeds.
     */
    private void setView() {
        houseType = thisMergedUnit.houseType;
        // Server values are stored as strings, and org.json's getString turns a JSON null into the
        // text "null", so null, "null" and empty all count as not entered here.
        if (thisMergedUnit.area == null || thisMergedUnit.area.equals("null") || thisMergedUnit.area.isEmpty())
            houseArea.setText("" + getResources().getString(R.string.not_entered));
        else houseArea.setText(thisMergedUnit.area + " متر");

        // A count of 0 is shown as not entered, for members here and for rooms below.
        if (thisMergedUnit.peopleCount == 0)
            houseMembers.setText("" + getResources().getString(R.string.not_entered));
        else houseMembers.setText(thisMergedUnit.peopleCount + " نفر");

        if (thisMergedUnit.roomCount == 0)
            houseRooms.setText("" + getResources().getString(R.string.not_entered));
        else houseRooms.setText(thisMergedUnit.roomCount + " اتاق");
        // Notes are hidden for houses and whenever the note is null or "null", so only building
        // units that have a note show the section.
        merged_unit_note.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) || thisMergedUnit.note == null || thisMergedUnit.note.equals("null") ? View.GONE : View.VISIBLE);
        emptyNoteImage.setVisibility(View.GONE);
        noteText.setText(thisMergedUnit.note);
        // The map is shown only when coarse location is granted. Otherwise coarse
        // location is requested with code 2, unless an earlier request in this activity was
        // denied.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            showMap();
        else if (!denyShowMap)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        // The building name row appears for building units only.
        building_view.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) ? View.GONE : View.VISIBLE);

        if (thisMergedUnit.buildingTitle != null)
            buildingName.setText(thisMergedUnit.buildingTitle);
        if (thisMergedUnit.occupantType != null)
            unitType.getContentView().setText(thisMergedUnit.occupantType.toString());
        // credit is a signed whole number held in a string. For "-150000" the text is the
        // separated form of 150000, then a minus sign and the currency label, in red; 0 and
        // positive amounts are shown as they are, in green.
        if (thisMergedUnit.credit != null && !thisMergedUnit.credit.equals("null")) {
            if (Long.parseLong(thisMergedUnit.credit) >= 0) {
                credit.getContentView().setText(Utils.addThousandsSeparator(Long.parseLong(thisMergedUnit.credit)) + " ریال");
            } else {
                credit.getContentView().setText(Utils.addThousandsSeparator(Math.abs(Long.parseLong(thisMergedUnit.credit))) + "- ریال");

            }
            credit.getContentView().setTextColor((Long.parseLong(thisMergedUnit.credit) >= 0) ? getResources().getColor(R.color.green_text_color) : getResources().getColor(R.color.red_text_color));
        }
        // owner hides the owner rows. tenant fills the occupant rows and shows each owner row only
        // when its value is not null or "null", writing not entered in red for an empty value.
        // landlord fills both pairs. A null occupantType leaves every row as it was.
        if (thisMergedUnit.occupantType != null) switch (thisMergedUnit.occupantType) {
            case owner:
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);
                unitOwnerName.setVisibility(View.GONE);
                unitOwnerMobile.setVisibility(View.GONE);
                break;
            case tenant:
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);

                unitOwnerName.setVisibility(thisMergedUnit.ownerName == null || thisMergedUnit.ownerName.equals("null") ? View.GONE : View.VISIBLE);
                unitOwnerMobile.setVisibility(thisMergedUnit.ownerMobile == null || thisMergedUnit.ownerMobile.equals("null") ? View.GONE : View.VISIBLE);
                unitOwnerName.getContentView().setText(thisMergedUnit.ownerName == null || thisMergedUnit.ownerName.isEmpty() ? getString(R.string.not_entered) : thisMergedUnit.ownerName);
                unitOwnerMobile.getContentView().setText(thisMergedUnit.ownerMobile == null || thisMergedUnit.ownerMobile.isEmpty() ? getString(R.string.not_entered) : thisMergedUnit.ownerMobile);

                unitOwnerName.getContentView().setTextColor(thisMergedUnit.ownerName == null || thisMergedUnit.ownerName.isEmpty() ? ContextCompat.getColor(this, R.color.red_text_color) : ContextCompat.getColor(this, R.color.green_text_color));
                unitOwnerMobile.getContentView().setTextColor(thisMergedUnit.ownerMobile == null || thisMergedUnit.ownerMobile.isEmpty() ? ContextCompat.getColor(this, R.color.red_text_color) : ContextCompat.getColor(this, R.color.green_text_color));

                break;
            case landlord:
                unitOwnerName.getContentView().setText(thisMergedUnit.ownerName);
                unitOwnerMobile.getContentView().setText(thisMergedUnit.ownerMobile);
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);
                break;
        }

        // The occupant, factors, board, report and charges sections are shown for building units
        // and hidden for houses.
        merged_unit_occupant_properties.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_factors.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_board.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_report.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit))
            merged_unit_report.getTitleTextView().setText(getString(R.string.merged_unit_report) + " " + thisMergedUnit.buildingTitle);
        merged_unit_charges.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only stops the refresh spinner; it does not wait for any request.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    //animation utils
    private void init_seekBarConsuptiom(ArcProgress progress, ConsumptionMergedUnit consumptionMergedUnit) {
        if (consumptionMergedUnit != null && consumptionMergedUnit.point1 != consumptionMergedUnit.point6) {
            // The scale factor depends on which side of the average the value falls. Strictly
            // below the average uses 90; equal or above uses 45 and adds 45, so the average sits
            // at 90 from either side.
            int maxWiddth = (consumptionMergedUnit.getValue() < consumptionMergedUnit.getAverage()) ? 90 : 45;
            // Maps consumption against the average onto a 0-100 arc. The value is scaled by 90 or
            // 45 relative to the average, then taken as a percentage of 180. Example: value 50
            // with average 100 gives 50*90/100 = 45, and 45/180*100 = 25. Value 100 with average
            // 100 gives 100*45/100 + 45 = 90, which is 50. Value 200 gives 135, which is 75. Value
            // 300 gives 180, which is 100.
            int targetProgressWidth = (int) ((float) ((consumptionMergedUnit.getValue() * maxWiddth) / consumptionMergedUnit.getAverage() + 90 - maxWiddth) / 180 * 100);
            // The result is clamped to 1..100. Value 400 with average 100 gives 400*45/100 + 45 =
            // 225, and 225/180*100 = 125, which becomes 100; a result of 0, such as a value of 0,
            // becomes 1.
            targetProgressWidth = (targetProgressWidth == 0) ? 1 : targetProgressWidth;
            targetProgressWidth = (targetProgressWidth > 100) ? 100 : targetProgressWidth;
            // From Honeycomb upward the arc animates from 0 to the target over one second with
            // deceleration, through its progress property; older versions jump straight to the
            // target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator animation = ObjectAnimator.ofInt(progress, "progress", 0, targetProgressWidth);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            } else progress.setProgress(targetProgressWidth);
        } else {
            progress.setProgress(1);
        }
    }

    /**
     * Deletes the unit on the server, then locally, then closes the screen. When
     * ApiAccess.forceOnline returns true, no request is made and the progress view is removed
     * again.
     */
    public void DropMergedUnitToServer(final MergedUnit mergedUnit, final View layoutProgressBar, final Context context) {
        startProgress(layoutProgressBar);
        //check online mode
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).dropHouse(mergedUnit.spMergedUnitId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The server's msg is toasted. A malformed body only skips the toast; the
                        // unit is still deleted locally and the activity finished.
                        new MessageToast(context, new JSONObject(CustomGson.getGson().toJson(response.body())).get("msg").toString()).show(Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mergedUnit.delete();
                    finish();
                } else {
                    // On a failed response the error body's msg replaces the retry text when it
                    // can be read; the unit stays on the device and the screen stays open.
                    String msg = context.getString(R.string.try_again);
                    try {
                        msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MessageToast(MergedUnitDetailActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Makes the map visible and requests it asynchronously; onMapReady then places the marker.
     */
    protected void showMap() {
        mapView.setVisibility(View.VISIBLE);
        if (mapView != null)
            mapView.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Request code 2 is the location request made in setView. Granting shows the map at once;
     * refusing sets denyShowMap so setView does not ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMap();
                } else {
                    denyShowMap = true;
                }
            }
        }
    }

    /**
     * Back first closes an open bottom sheet; only a press with the sheet hidden leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else super.onBackPressed();
    }

    /**
     * A marker with the unit title is placed, and the camera zooms to level 10 on it, only when
     * both coordinates are present and not the text "null". Double.valueOf throws on any other
     * non-numeric text. The my-location button is turned off.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("asdasd", String.valueOf(thisMergedUnit.latitude));
        if (googleMap != null && thisMergedUnit.latitude != null && thisMergedUnit.longitude != null
                && !thisMergedUnit.latitude.equals("null") && !thisMergedUnit.longitude.equals("null")) {
            Log.e("asdasd", thisMergedUnit.latitude);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(Double.valueOf(thisMergedUnit.latitude), Double.valueOf(thisMergedUnit.longitude)));
            options.title(thisMergedUnit.title);
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
            Marker marker = googleMap.addMarker(options);
            marker.showInfoWindow();

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(thisMergedUnit.latitude), Double.valueOf(thisMergedUnit.longitude)), 10f));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Opens AssignBillDialog for the given company after hiding the sheet. On accept, a pay bill
     * is created through CreatePayBill only if none exists locally with the same bill code and pay
     * code; once created, it is attached the same way as a bill picked from the sheet. If a
     * matching pay bill already exists, accept does nothing further.
     */
    protected void showAssignBillDialog(Bill.BillCompany company) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        assignBillDialog = new AssignBillDialog(this, company, true, null, new AssignBillDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog, PayBill payBill) {
                if (PayBill.get(payBill.billCode, payBill.payCode) == null) {
                    new CreatePayBill(MergedUnitDetailActivity.this, payBill, null, null, layoutProgressBar, true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill payBill) {
                            if (thisMergedUnit.buildingId != -1)
                                attachBillToHouse(MergedUnitDetailActivity.this, thisMergedUnit, payBill.billCode);
                            else {
                                switch (Bill.getAutoBillCompany(payBill.billCode)) {
                                    case Gas:
                                        thisMergedUnit.setUnitGas(String.valueOf(payBill.billCode));
                                        break;
                                    case Electricy:
                                        thisMergedUnit.setUnitElec(String.valueOf(payBill.billCode));
                                        break;
                                    case Water:
                                        thisMergedUnit.setUnitWater(String.valueOf(payBill.billCode));
                                        break;
                                }
                                updateHouseToserver(MergedUnitDetailActivity.this, thisMergedUnit);
                            }
                        }
                    };
                }
            }
        });
        assignBillDialog.show();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard to be shown whenever the dialog
        // window takes focus.
        assignBillDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Loads the unit's full record and renders it through parseMergedUnitString, with the five
     * sections showing loading until the outcome. Success caches the serialized body and a
     * timestamp on the unit. Offline, error and failure fall back to that cache when a timestamp
     * exists, and show the yellow bar. Every caller passes thisMergedUnit as unit, so the cache
     * just written is what gets parsed.
     */
    private void getMergedUnitDataFromServer(final Context context, final MergedUnit unit) {
        merged_unit_properties.startLoading();
        merged_unit_charges.startLoading();
        merged_unit_occupant_properties.startLoading();
        merged_unit_factors.startLoading();
        merged_unit_board.startLoading();
        // ApiAccess.forceOnline returning true is treated as no network: no request is sent, and
        // the cached copy is shown with its last update time formatted by TimeUtil.getShamsidate.
        if (ApiAccess.forceOnline(context, 0, false)) {
            merged_unit_properties.stopLoading();
            merged_unit_charges.stopLoading();
            merged_unit_occupant_properties.stopLoading();
            merged_unit_factors.stopLoading();
            merged_unit_board.stopLoading();
            // lastUpdate and the JSON string are set together on success, so a non-null lastUpdate
            // serves as proof that a cached body exists.
            if (thisMergedUnit.getLastUpdate() != null) {
                showYellowBar(getResources().getString(R.string.error_net_access) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(), true));
                try {
                    parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else showYellowBar(getResources().getString(R.string.error_net_access));
            return;
        }
        //get admin
        HashMap<String, String> params = new HashMap<>();
        // The request carries admin=true; the response's data object is what parseMergedUnitString
        // reads.
        params.put("admin", "true");
        RetrofitClient.getApiService(context).getHouseBuildingsUnitData(unit.spMergedUnitId, params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                merged_unit_properties.stopLoading();
                merged_unit_charges.stopLoading();
                merged_unit_occupant_properties.stopLoading();
                merged_unit_factors.stopLoading();
                merged_unit_board.stopLoading();
                // The cache is written and saved before parsing, so a later offline load sees this
                // response even if parsing throws.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        unit.setJsonObjectString(CustomGson.getGson().toJson(response.body()));
                        unit.setLastUpdate(new Date());
                        unit.update();
                        hideYellowBar();
                        parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The error body's msg, when readable, replaces the retry text; the cached
                    // copy is still drawn afterwards.
                    String msg = context.getString(R.string.try_again);
                    try {
                        msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    if (thisMergedUnit.getLastUpdate() != null) {
                        showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(), true));
                        try {
                            parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else showYellowBar(getResources().getString(R.string.error_net_access));
                }
            }

            // A transport failure shows the retry toast and falls back to the cache in the same
            // way as an error response.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                merged_unit_properties.stopLoading();
                merged_unit_charges.stopLoading();
                merged_unit_occupant_properties.stopLoading();
                merged_unit_factors.stopLoading();
                merged_unit_board.stopLoading();
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                if (thisMergedUnit.getLastUpdate() != null) {
                    showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(), true));
                    try {
                        parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else showYellowBar(getResources().getString(R.string.error_net_access));
            }
        });
    }

    /**
     * Applies one unit record to thisMergedUnit and the sections; the record sits under key "0" of
     * the data object. Base fields are saved first. Building units then add the building,
     * occupant, report, board, charges and not-paid factors, and the unit is saved again. setView,
     * the title and the consumption request follow.
     */
    public void parseMergedUnitString(JSONObject target) {
        try {
            JSONObject data = (JSONObject) target.getJSONObject("0");
            // Any type other than "house" is treated as a building unit.
            if (data.getString("type").equals("house"))
                thisMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            else thisMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
            if (data.has("latitude") && !data.get("latitude").equals("null"))
                thisMergedUnit.setLatitude(data.getString("latitude"));
            if (data.has("longitude") && !data.get("longitude").equals("null"))
                thisMergedUnit.setLongitude(data.getString("longitude"));
            // org.json's NULL equals null, so a JSON null building_id fails this test and the
            // previous buildingId is kept.
            if (data.has("building_id") && !data.get("building_id").equals(null))
                thisMergedUnit.setBuildingId(data.getLong("building_id"));
            // getLong also accepts a numeric string, so credit is stored as digits either way.
            if (data.has("credit")) thisMergedUnit.setCredit(String.valueOf(data.getLong("credit")));
            if (data.has("area")) thisMergedUnit.setArea(data.getString("area"));
            if (data.has("people") && !data.get("people").equals(null)) {
                thisMergedUnit.setPeopleCount(data.getInt("people"));
            }
            if (data.has("admin_note")) thisMergedUnit.setNote(data.getString("admin_note"));
            if (data.has("name")) thisMergedUnit.setTitle(data.getString("name"));
            // rooms is read as a string and parsed, so a JSON null, which getString returns as
            // "null", is skipped.
            if (data.has("rooms") && data.getString("rooms") != null && !data.getString("rooms").equals("null"))
                thisMergedUnit.setRoomCount(Integer.parseInt(data.getString("rooms")));
            MergedUnit.createOrUpdate(thisMergedUnit);
            if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)) {
                // For building units, the building's coordinates replace the unit's own, so the
                // map shows the building location.
                if (data.has("building")) {
                    JSONObject buildingObject = new JSONObject(data.getString("building"));
                    thisMergedUnit.setBuildingTitle(buildingObject.getString("name_building"));
                    thisMergedUnit.setLatitude(buildingObject.getString("latitude_building"));
                    thisMergedUnit.setLongitude(buildingObject.getString("longitude_building"));
                }
                // tenant and landlord also read the landlord object when it is present; an
                // unlisted user_type changes nothing.
                if (data.has("building_users")) {
                    JSONObject buildingUserObject = new JSONObject(data.getString("building_users"));
                    switch (buildingUserObject.getString("user_type")) {
                        case "owner":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
                            thisMergedUnit.setOccupantName(buildingUserObject.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(buildingUserObject.getString("mobile"));
                            break;
                        case "tenant":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);

                            thisMergedUnit.setOccupantName(buildingUserObject.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(buildingUserObject.getString("mobile"));
                            if (data.has("building_users_landlord")) {
                                JSONObject buildingUserObjectLandlord = new JSONObject(data.getString("building_users_landlord"));
                                thisMergedUnit.setOwnerName(buildingUserObjectLandlord.getString("user_name_landlord"));
                                thisMergedUnit.setOwnerMobile(buildingUserObjectLandlord.getString("mobile_landlord"));
                            }

                            break;
                        case "landlord":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                            thisMergedUnit.setOccupantName(buildingUserObject.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(buildingUserObject.getString("mobile"));
                            if (data.has("building_users_landlord")) {
                                JSONObject buildingUserObjectLandlord = new JSONObject(data.getString("building_users_landlord"));
                                thisMergedUnit.setOwnerName(buildingUserObjectLandlord.getString("user_name_landlord"));
                                thisMergedUnit.setOwnerMobile(buildingUserObjectLandlord.getString("mobile_landlord"));
                            }
                            break;
                    }
                }
                MergedUnit.createOrUpdate(thisMergedUnit);
                // The financial log becomes report rows: "increase" entries are incoming and
                // "decrease" entries are payments, each with its date, description and amount as
                // text. The editable and deleteable flags are read from the unit record, not from
                // the entry, so every row gets the same pair, and the adapter's editing is forced
                // off. A missing or malformed log skips the report block.
                List<BuildingPayment> payments = new ArrayList<>();
                try {
                    JSONArray paymentArray = new JSONArray(data.getString("all_units_log"));
                    for (int i = 0; i < paymentArray.length(); i++) {
                        JSONObject tempFactor = (JSONObject) paymentArray.get(i);
                        BuildingPayment buildingFactor = new BuildingPayment();
                        buildingFactor.setTitle(tempFactor.getString("description"));
                        if (tempFactor.has("id")) buildingFactor.setId(String.valueOf(tempFactor.getLong("id")));
                        if (data.has("editable"))
                            buildingFactor.setEditable(data.getInt("editable") == 1);
                        if (data.has("deleteable"))
                            buildingFactor.setDeletable(data.getInt("deleteable") == 1);
                        switch (tempFactor.getString("action")) {
                            case "increase":
                                buildingFactor.setStatus(BuildingPayment.Status.incoming);
                                break;
                            case "decrease":
                                buildingFactor.setStatus(BuildingPayment.Status.payment);
                                break;
                        }
                        Date startDate;
                        // An unparsable log_date leaves the row's date unset, but the row is still
                        // added.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        startDate = new Date();
                        try {
                            buildingFactor.setDate(df.parse(tempFactor.getString("log_date")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        buildingFactor.setPrice(String.valueOf(tempFactor.getLong("amount")));
                        payments.add(buildingFactor);
                    }
                    BuildingReportAdapter adapter1 = new BuildingReportAdapter(this, payments);
                    adapter1.forceDisableEdit();
                    recyclerViewReport.setAdapter(adapter1);
                    empty_report.setVisibility(payments.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Board items take their title, message, date, status "1" or "0", and type; any
                // unlisted type falls back to other. Tapping an item opens the full board list
                // rather than that item.
                if (data.has("all_board")) {
                    boardList = new ArrayList<>();
                    try {
                        JSONArray notificationArray = new JSONArray(data.getString("all_board"));
                        for (int i = 0; i < notificationArray.length(); i++) {
                            JSONObject tempBoard = (JSONObject) notificationArray.get(i);
                            BuildingBoard buildingBoard = new BuildingBoard();
                            buildingBoard.setTitle(tempBoard.getString("title"));
                            buildingBoard.setDescription(String.valueOf(tempBoard.get("message")));
                            Date parsedDate;
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                            Date startDate = new Date();
                            try {
                                parsedDate = df.parse(((JSONObject) notificationArray.get(i)).get("created_at").toString());
                                buildingBoard.setDate(parsedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            switch (String.valueOf(tempBoard.get("status"))) {
                                case "1":
                                    buildingBoard.setStatus(true);
                                    break;
                                case "0":
                                    buildingBoard.setStatus(false);
                                    break;
                            }
                            switch (String.valueOf(tempBoard.get("type"))) {
                                case "message":
                                    buildingBoard.setType(BuildingBoard.BoardType.message);
                                    break;
                                case "bill_payment":
                                    buildingBoard.setType(BuildingBoard.BoardType.bill_payment);
                                    break;
                                case "building_cost":
                                    buildingBoard.setType(BuildingBoard.BoardType.building_cost);
                                    break;
                                case "installment":
                                    buildingBoard.setType(BuildingBoard.BoardType.installment);
                                    break;
                                case "debt":
                                    buildingBoard.setType(BuildingBoard.BoardType.debt);
                                    break;
                                case "other":
                                    buildingBoard.setType(BuildingBoard.BoardType.other);
                                    break;
                                default:
                                    buildingBoard.setType(BuildingBoard.BoardType.other);
                                    break;
                            }
                            boardList.add(buildingBoard);
                        }
                        BuildingBoardListAdapter adapter = new BuildingBoardListAdapter(this, boardList, R.drawable.list_white_background_manager,
                                R.drawable.list_blue_background_manager, layoutProgressBar, null, false);
                        recyclerViewBoard.setAdapter(adapter);
                        RecyclerItemClickListener.attach(recyclerViewBoard, new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                                intent.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                                startActivity(intent);
                            }
                        }));
                        empty_board.setVisibility(boardList.size() > 0 ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each charge is a plain string from building_unit_share_fixed; an empty array
                // shows the empty view.
                if (data.has("building_unit_share_fixed")) {
                    ArrayList<String> charges = new ArrayList<>();
                    try {
                        JSONArray dataArray = new JSONArray(data.getString("building_unit_share_fixed"));
                        for (int i = 0; i < dataArray.length(); i++)
                            charges.add(dataArray.getString(i));
                        ChargeListAdapter adapter = new ChargeListAdapter(this, charges);
                        recyclerViewCharges.setAdapter(adapter);
                        empty_charge.setVisibility(charges.size() > 0 ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The stored not-paid factors of this unit are deleted first and then recreated
                // from the response, so after a full parse the local store matches the server's
                // list.
                if (data.has("all_notpay_cartable")) {
                    ArrayList<BuildingCartableManager> allfactors = new ArrayList<>();
                    try {
                        List<BuildingCartableManager> factors = BuildingCartableManager.allNotPayedOfUnit(thisMergedUnit.spMergedUnitId);
                        for (BuildingCartableManager factor : factors)
                            factor.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each entry becomes one factor tied to this unit's buildingId, with the
                        // server's id, unit id, share month and share year.
                        JSONArray notpayCartable = new JSONArray(data.getString("all_notpay_cartable"));
                        for (int i = 0; i < notpayCartable.length(); i++) {
                            JSONObject tempObject = (JSONObject) notpayCartable.get(i);
                            BuildingCartableManager factor = new BuildingCartableManager();
                            factor.setBuildingId(thisMergedUnit.buildingId);
                            factor.setSpCartableId(tempObject.getLong("id"));
                            factor.setBuildingUnitId(tempObject.getLong("building_unit_id"));
                            factor.setShareMonth(String.valueOf(tempObject.get("share_month")));
                            factor.setShareYear(String.valueOf(tempObject.get("share_year")));
                            // created_at and deadline_date share one formatter with the US locale.
                            // A missing deadline, or a parse failure on either date, leaves that
                            // date unset.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            try {
                                factor.setCreatedAt(format.parse(String.valueOf(tempObject.get("created_at"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (tempObject.has("deadline_date"))
                                    factor.setExpireDate(format.parse(String.valueOf(tempObject.get("deadline_date"))));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The fixes and items arrays both become BuildingCartableFixManager
                            // entries, and items also carry unit_share_factor_id.
                            JSONArray fixes = new JSONArray(String.valueOf(tempObject.get("fixes")));
                            ArrayList<BuildingCartableFixManager> fixlist = new ArrayList<>();
                            for (int j = 0; j < fixes.length(); j++) {
                                JSONObject tempfix = (JSONObject) fixes.get(j);
                                BuildingCartableFixManager fixes_data = new BuildingCartableFixManager();
                                fixes_data.setId(String.valueOf(tempfix.getLong("id")));
                                fixes_data.setTitle(String.valueOf(tempfix.get("share_fix_title")));
                                fixes_data.setAmount(String.valueOf(tempfix.getLong("share_fix_amount")));
                                fixlist.add(fixes_data);
                            }
                            factor.setFixes(fixlist);
                            JSONArray items = new JSONArray(String.valueOf(tempObject.get("items")));
                            ArrayList<BuildingCartableFixManager> itemlist = new ArrayList<>();
                            for (int k = 0; k < items.length(); k++) {
                                JSONObject tempitem = (JSONObject) items.get(k);
                                BuildingCartableFixManager items_data = new BuildingCartableFixManager();
                                items_data.setId(String.valueOf(tempitem.getLong("id")));
                                items_data.setTitle(String.valueOf(tempitem.get("share_item_info")));
                                items_data.setAmount(String.valueOf(tempitem.getLong("share_item_amount")));
                                items_data.setShareFactorID(tempitem.getString("unit_share_factor_id"));
                                itemlist.add(items_data);
                            }
                            factor.setItems(itemlist);
                            factor.setBuildingUnitName("واحد " + thisMergedUnit.title + " " + thisMergedUnit.buildingTitle);
                            // is_payable comes from the unit record, so every factor in the list
                            // shares one payable flag, and that flag decides whether the pay
                            // button is shown.
                            if (data.has("is_payable"))
                                factor.setPayable(data.getString("is_payable").equals("true"));
                            factor.setTitle(tempObject.getString("title"));
                            factor.setDescription(tempObject.getString("description"));
                            BuildingCartableManager.createOrUpdate(factor);
                            allfactors.add(factor);
                        }
                        buildSliderFactors(allfactors);

                        // The manager rows are filled inside this same try, so they update only
                        // when the not-paid list and the building object parse without error; a
                        // missing manager field hides its row.
                        JSONObject buildingObject = new JSONObject(data.getString("building"));
                        if (buildingObject.has("manager_mobile")) {
                            adminMobile.getContentView().setText(buildingObject.getString("manager_mobile"));
                            adminMobile.setVisibility(View.VISIBLE);
                        } else adminMobile.setVisibility(View.GONE);
                        if (buildingObject.has("manager_fullname")) {
                            adminName.getContentView().setText(buildingObject.getString("manager_fullname"));
                            adminName.setVisibility(View.VISIBLE);
                        } else adminName.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // setView runs only when the whole record parsed; the title and the consumption
            // request after the catch run even when parsing failed.
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initActionBarTitle();
        // Every render of unit data, whether from the server or from the cache, also requests the
        // consumption history.
        getAttachedBillConsumptionFromServer(this, thisMergedUnit);
    }

    /**
     * Shows the not-paid factors in a pager opened on the last one, which becomes focusedFactor.
     * The dot row is rebuilt from scratch and the page listener is replaced. Empty lists hide the
     * factor data and the unpaid banner and show the empty view.
     */
    private void buildSliderFactors(final ArrayList<BuildingCartableManager> cartableList) {
        mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
        final SlidingFactorAdapter slidingFactorAdapter = new SlidingFactorAdapter(getActivity(), cartableList);
        mPagerBills.setAdapter(slidingFactorAdapter);
        mPagerBills.setCurrentItem(cartableList.size() - 1, true);

        // The pay button follows the payable flag of the focused factor and is hidden when there
        // is none.
        if (cartableList.size() > 0) {
            focusedFactor = cartableList.get(cartableList.size() - 1);
            merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable() ? View.VISIBLE : View.GONE);
        } else {
            focusedFactor = null;
            merged_unit_factors.getButtonRight().setVisibility(View.GONE);
        }
        //mange indicator
        if (slidingFactorAdapter.getCount() <= 4) {
            // Up to four factors get one dot each. More than four get three views: plain dots at
            // both ends and a middle marker drawn with etc_drawable, with a small top margin.
            dotscountBills = slidingFactorAdapter.getCount();
        } else {
            dotscountBills = 3;
        }
        dotsBills = new ImageView[dotscountBills];
        sliderDotsLayout.setVisibility(dotscountBills <= 1 ? View.GONE : View.VISIBLE);
        // Old dots are removed before the new ones are added, and the row is hidden when there is
        // at most one dot.
        sliderDotsLayout.removeAllViews();
        if (slidingFactorAdapter.getCount() <= 4) {
            for (int i = 0; i < dotscountBills; i++) {
                dotsBills[i] = new ImageView(getActivity());
                dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                sliderDotsLayout.addView(dotsBills[i], params);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The single | evaluates both tests, which gives the same result as || for these
                // booleans.
                if (i == 0 | i == 2) {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));
                    params.setMargins(8, 0, 8, 0);
                } else {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.etc_drawable));
                    params.setMargins(8, 5, 8, 0);
                }
                sliderDotsLayout.addView(dotsBills[i], params);
            }
        }
        // Clearing first leaves exactly one listener, even though this method runs after every
        // parse.
        mPagerBills.clearOnPageChangeListeners();
        mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                focusedFactor = cartableList.get(i);
                merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable() ? View.VISIBLE : View.GONE);
                // With four or fewer pages, the dots are indexed from the end: with 3 pages, page
                // 0 lights dot 2 and page 2 lights dot 0. With more pages, the first page lights
                // dot 2, the last lights dot 0, and any page between lights the middle marker.
                if (slidingFactorAdapter.getCount() <= 4) {
                    for (int j = 0; j < dotscountBills; j++) {
                        dotsBills[dotscountBills - 1 - j].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));

                    }
                    dotsBills[dotscountBills - 1 - i].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                } else {
                    if (i == 0) {
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable));
                    } else if (i == slidingFactorAdapter.getCount() - 1) {
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable));
                    } else {
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable_active));
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));

                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The three visibilities follow the list size together: factors shown with banner, or
        // empty view alone.
        empty_factor.setVisibility(cartableList.size() > 0 ? View.GONE : View.VISIBLE);
        unpayed_factor_layout.setVisibility(cartableList.size() > 0 ? View.VISIBLE : View.GONE);
        factor_data_layout.setVisibility(cartableList.size() > 0 ? View.VISIBLE : View.GONE);
        // Tapping the unpaid banner scrolls the page to the top of the factors section.
        unpayed_factor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    nestedScrollView.smoothScrollTo(0,merged_unit_factors.getTop());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the attached bills and redraws the arcs, which are reset on any response. On success
     * all six bill ids on the unit are cleared before parsing, so a bill missing from the response
     * counts as detached; on an error response the ids are left as they were. Offline, no request
     * is made.
     */
    private void getAttachedBillFromServer(final Context context, final MergedUnit unit) {
        unitEnergy.startLoading();
        buildingEnergy.startLoading();
        //check online mode
        if (ApiAccess.forceOnline(context, 0, false)) {
            unitEnergy.stopLoading();
            buildingEnergy.stopLoading();
            return;
        }

        RetrofitClient.getApiService(context).getAttachedBill(unit.spMergedUnitId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                unitEnergy.stopLoading();
                buildingEnergy.stopLoading();
                clearArcs();
                if (response.isSuccessful() && response.body() != null) {
                    thisMergedUnit.setUnitGas(null);
                    thisMergedUnit.setUnitElec(null);
                    thisMergedUnit.setUnitWater(null);
                    thisMergedUnit.setBuildingWater(null);
                    thisMergedUnit.setBuildingElec(null);
                    thisMergedUnit.setBuildingGas(null);
                    try {
                        JSONObject target = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray dataArray = (JSONArray) target.get("data");
                        // An exception in one entry leaves later entries unparsed, because the
                        // catch sits outside the loop.
                        for (int i = 0; i < dataArray.length(); i++) {
                            final JSONObject data = dataArray.getJSONObject(i);
                            parseMergedUnitEnergy(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String msg = context.getString(R.string.try_again);
                    try {
                        msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                unitEnergy.stopLoading();
                buildingEnergy.stopLoading();
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Turns one attached-bill entry into a ConsumptionMergedUnit and draws its arc. bill_type_id
     * 1, 2 and 3 select water, electricity and gas. A unit_type of "build" stores the number in
     * the building field; any other value stores it in the unit field.
     */
    public void parseMergedUnitEnergy(final JSONObject data) throws JSONException {
        final ConsumptionMergedUnit consumptionMergedUnit = new ConsumptionMergedUnit();
        //get bill company and attached bill number
        switch (data.getString("bill_type_id")) {
            case "1":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Water);
                if (data.getString("unit_type").equals("build")) {
                    thisMergedUnit.buildingWater = data.getString("number");
                } else {
                    thisMergedUnit.unitWater = data.getString("number");
                }
                break;
            case "2":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Electricy);
                if (data.getString("unit_type").equals("build")) {
                    thisMergedUnit.buildingElec = data.getString("number");
                } else {
                    thisMergedUnit.unitElec = data.getString("number");
                }
                break;
            case "3":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Gas);
                if (data.getString("unit_type").equals("build")) {
                    thisMergedUnit.buildingGas = data.getString("number");
                } else {
                    thisMergedUnit.unitGas = data.getString("number");
                }
                break;
        }

        //building bills are shared
        switch (data.getString("unit_type")) {
            // Only "unit" and "build" set the share flag; the company switch above already treated
            // every value other than "build" as a unit bill.
            case "unit":
                consumptionMergedUnit.setShare(false);

                break;
            case "build":
                consumptionMergedUnit.setShare(true);

                break;
        }
        // The energy object holds one child per company, named water, electrical and gas; only the
        // child for this bill's company is read.
        JSONObject energyJson = data.getJSONObject("energy");

        //parse the consumption values of the bill's energy type
        JSONObject target = null;
        if (consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Water))
            target = energyJson.getJSONObject("water");
        else if (consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Electricy))
            target = energyJson.getJSONObject("electrical");
        else if (consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Gas))
            target = energyJson.getJSONObject("gas");

        // The four numbers arrive as strings: avg_unit is the average, user_unit this unit's
        // value, and min_unit and max_unit the range. init_seekBarConsuptiom draws progress 1 when
        // min equals max.
        consumptionMergedUnit.setAverage(Double.valueOf(target.getString("avg_unit")));
        consumptionMergedUnit.setValue(Double.valueOf(target.getString("user_unit")));
        consumptionMergedUnit.setPoint1(Double.valueOf(target.getString("min_unit")));
        consumptionMergedUnit.setPoint6(Double.valueOf(target.getString("max_unit")));
        consumptionMergedUnit.setSpMrgedUnitId(thisMergedUnit.spMergedUnitId);
        // The consumption record and the bill number just set on thisMergedUnit are both saved
        // before drawing.
        ConsumptionMergedUnit.createOrUpdate(consumptionMergedUnit);
        thisMergedUnit.update();
        // Unit bills draw on the unit arcs and shared bills on the building arcs, each with the
        // matching bottom icon.
        switch (consumptionMergedUnit.getCompany()) {
            case Gas:
                if (!consumptionMergedUnit.isShare()) {
                    setArcsView(unitGasbottomImg, Bill.BillCompany.Gas, consumptionMergedUnit.isShare());
                    setArcConsumption(unitGasArc, unitGasCenterImg, Bill.BillCompany.Gas, consumptionMergedUnit);
                } else {
                    setArcsView(buildingGasbottomImg, Bill.BillCompany.Gas, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingGasArc, buildingGasCenterImg, Bill.BillCompany.Gas, consumptionMergedUnit);
                }
                break;
            case Water:
                if (!consumptionMergedUnit.isShare()) {
                    setArcsView(unitWaterbottomImg, Bill.BillCompany.Water, consumptionMergedUnit.isShare());
                    setArcConsumption(unitWaterArc, unitWaterCenterImg, Bill.BillCompany.Water, consumptionMergedUnit);
                } else {
                    setArcsView(buildingWaterbottomImg, Bill.BillCompany.Water, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingWaterArc, buildingWaterCenterImg, Bill.BillCompany.Water, consumptionMergedUnit);
                }
                break;
            case Electricy:
                if (!consumptionMergedUnit.isShare()) {
                    setArcsView(unitElecbottomImg, Bill.BillCompany.Electricy, consumptionMergedUnit.isShare());
                    setArcConsumption(unitElecArc, unitElecCenterImg, Bill.BillCompany.Electricy, consumptionMergedUnit);
                } else {
                    setArcsView(buildingElecbottomImg, Bill.BillCompany.Electricy, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingElecArc, buildingElecCenterImg, Bill.BillCompany.Electricy, consumptionMergedUnit);
                }
                break;
        }
    }

    /**
     * Building arcs open this fixed explanation instead of a pay bill.
     */
    private void showCommonPayBillDialog() {
        new MaterialMessageDialog(getActivity(), getResources().getString(R.string.common_bill), getResources().getString(R.string.common_bill_content), true).show();
    }

    /**
     * Shows the network error banner with the given text; hideYellowBar clears it after a
     * successful unit load.
     */
    private void showYellowBar(String text) {
        errorNetAccessLayout.setVisibility(View.VISIBLE);
        error_net_access_text.setText(text);
    }

    private void hideYellowBar() {
        errorNetAccessLayout.setVisibility(View.GONE);
    }

    /**
     * Sends every house field to the server. Callers change the bill ids on the unit in memory
     * beforehand; those changes are saved locally only when the server accepts, after which the
     * attached bills are reloaded to redraw the arcs. Offline, no request is made.
     */
    public void updateHouseToserver(final Context context, final MergedUnit houses) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        // Numbers and coordinates go through String.valueOf, so a null area or coordinate is sent
        // as "null", and a missing bill id is sent as the literal "null" as well.
        RetrofitClient.getApiService(context).updateHouse(String.valueOf(houses.spMergedUnitId),
                houses.houseType.toEnglishString(),
                houses.title, String.valueOf(houses.roomCount),
                String.valueOf(+ houses.peopleCount),
                String.valueOf(houses.area),
                String.valueOf(houses.latitude),
                String.valueOf(houses.longitude),
                houses.unitWater != null ? houses.unitWater : "null",
                houses.unitElec != null ? houses.unitElec : "null",
                houses.unitGas != null ? houses.unitGas : "null").enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // The server's msg is toasted, then the unit is saved locally and the attached
                // bills reloaded.
                if (response.isSuccessful() && response.body() != null) {
                    String msg = null;
                    try {
                        String input = CustomGson.getGson().toJson(response.body());
                        JSONObject inputJson = new JSONObject(input);
                        msg = inputJson.get("msg").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    houses.update();
                    getAttachedBillFromServer(MergedUnitDetailActivity.this, houses);
                } else {
                    // The error body's msg, or the retry text if it cannot be read, is shown in an
                    // error dialog; the in-memory changes stay unsaved.
                    String msg = null;
                    try {
                        String input = response.errorBody().string();
                        JSONObject inputJson = new JSONObject(input);
                        msg = (String) inputJson.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String titleDialog = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, titleDialog, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String titleDialog = context.getResources().getString(R.string.error);
                String msg = MergedUnitDetailActivity.this.getResources().getString(R.string.try_again);
                new MaterialMessageDialog(context, titleDialog, msg, true).show();
            }
        });
    }

    /**
     * Attaches a bill to a building unit on the server. On success, the unit field for the company
     * derived from the bill code is set and saved, the bottom icon switches to attached, and
     * setView refreshes the details. The consumption arc itself is not redrawn here. Offline, no
     * request is made.
     */
    public void attachBillToHouse(final Context context, final MergedUnit unit, final Long billCode) {
        unitEnergy.startLoading();

        //check online mode
        if (ApiAccess.forceOnline(context, 0, true)) {
            unitEnergy.stopLoading();
            return;
        }

        RetrofitClient.getApiService(context).attachBillToHouse(unit.spMergedUnitId, billCode).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                unitEnergy.stopLoading();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Bill.getAutoBillCompany is evaluated twice on the same code, once for
                        // the field and once for the icon, so both switches must stay in step.
                        switch (Bill.getAutoBillCompany(billCode)) {
                            case Gas:
                                thisMergedUnit.setUnitGas(String.valueOf(billCode));
                                break;
                            case Electricy:
                                thisMergedUnit.setUnitElec(String.valueOf(billCode));
                                break;
                            case Water:
                                thisMergedUnit.setUnitWater(String.valueOf(billCode));
                                break;
                        }
                        thisMergedUnit.update();

                        switch (Bill.getAutoBillCompany(billCode)) {
                            case Gas:
                                setArcsView(unitGasbottomImg, Bill.BillCompany.Gas, false);
                                break;
                            case Electricy:
                                setArcsView(unitElecbottomImg, Bill.BillCompany.Electricy, false);
                                break;
                            case Water:
                                setArcsView(unitWaterbottomImg, Bill.BillCompany.Water, false);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setView();

                } else {
                    String msg = null;
                    try {
                        String input = response.errorBody().string();
                        JSONObject inputJson = new JSONObject(input);
                        msg = (String) inputJson.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String titleDialog = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, titleDialog, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                unitEnergy.stopLoading();
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Asks for confirmation, then detaches a bill on the server. On success, the unit field and
     * the stored unit-level consumption record for the company derived from the code are cleared,
     * the unit is saved and the arc is redrawn without data. The building arcs are not touched
     * here.
     */
    public void deAttachBillToHouse(final Context context, final MergedUnit unit, final Long billCode) {
        new MaterialDeleteDialog(MergedUnitDetailActivity.this, getResources().getString(R.string.are_you_sure_deattach_title), context.getResources().getString(R.string.are_you_sure_deattach_unit), true,
                new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        // The offline check runs only after confirmation, so the dialog appears
                        // even without network.
                        unitEnergy.startLoading();

                        //check online mode
                        if (ApiAccess.forceOnline(context, 0, true)) {
                            unitEnergy.stopLoading();
                            return;
                        }

                        RetrofitClient.getApiService(context).dettachBillToHouse(unit.spMergedUnitId, billCode).enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                unitEnergy.stopLoading();
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        switch (Bill.getAutoBillCompany(billCode)) {
                                            case Gas:
                                                thisMergedUnit.setUnitGas(null);
                                                // ConsumptionMergedUnit.get takes share false, so
                                                // only the unit-level record is removed, and a
                                                // building record for the same company stays.
                                                ConsumptionMergedUnit.get(Bill.BillCompany.Gas, thisMergedUnit.spMergedUnitId, false).delete();
                                                break;
                                            case Electricy:
                                                thisMergedUnit.setUnitElec(null);
                                                ConsumptionMergedUnit.get(Bill.BillCompany.Electricy, thisMergedUnit.spMergedUnitId, false).delete();
                                                break;
                                            case Water:
                                                thisMergedUnit.setUnitWater(null);
                                                ConsumptionMergedUnit.get(Bill.BillCompany.Water, thisMergedUnit.spMergedUnitId, false).delete();
                                                break;
                                        }
                                        thisMergedUnit.update();
                                        switch (Bill.getAutoBillCompany(billCode)) {
                                            case Gas:
                                                setArcsView(unitGasbottomImg, Bill.BillCompany.Gas, false);
                                                setArcConsumption(unitGasArc, unitGasCenterImg, Bill.BillCompany.Gas, null);
                                                init_seekBarConsuptiom(unitGasArc, null);
                                                break;
                                            case Electricy:
                                                setArcsView(unitElecbottomImg, Bill.BillCompany.Electricy, false);
                                                setArcConsumption(unitElecArc, unitElecCenterImg, Bill.BillCompany.Electricy, null);
                                                init_seekBarConsuptiom(unitElecArc, null);
                                                break;
                                            case Water:
                                                setArcsView(unitWaterbottomImg, Bill.BillCompany.Water, false);
                                                setArcConsumption(unitWaterArc, unitWaterCenterImg, Bill.BillCompany.Water, null);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // setView runs even when the local cleanup throws, since it
                                    // sits after the catch.
                                    setView();
                                } else {
                                    String msg = null;
                                    try {
                                        String input = response.errorBody().string();
                                        JSONObject inputJson = new JSONObject(input);
                                        msg = (String) inputJson.get("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        msg = context.getString(R.string.try_again);
                                    }
                                    String titleDialog = context.getResources().getString(R.string.error);
                                    new MaterialMessageDialog(context, titleDialog, msg, true).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                unitEnergy.stopLoading();
                                String msg = context.getString(R.string.try_again);
                                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }).show();
    }


    /**
     * Called through ConnectivityReceiver's observable while registered; reloads unit data and
     * attached bills.
     */
    @Override
    public void update(Observable o, Object arg) {
        getMergedUnitDataFromServer(this, thisMergedUnit);
        getAttachedBillFromServer(this, thisMergedUnit);
    }

    /**
     * Rewrites all three unit labels from the current bill ids, whichever company is passed, then
     * sets the bottom icon in imgView. Shared bills show the attached or not-attached share icon
     * depending on the building id; unit bills show the owner icon or the link icon depending on
     * the unit id.
     */
    private void setArcsView(ImageView imgView, Bill.BillCompany billCompany, boolean isShareBill) {
        unitWaterText.setText(thisMergedUnit.getUnitWater() != null ? "قبض آب" : "اتصال قبض آب");
        unitElecText.setText(thisMergedUnit.getUnitElec() != null ? "قبض برق" : "اتصال قبض برق");
        unitGasText.setText(thisMergedUnit.getUnitGas() != null ? "قبض گاز" : "اتصال قبض گاز");


        if (billCompany.equals(Bill.BillCompany.Water)) {
            if (isShareBill) {
                imgView.setImageResource(thisMergedUnit.getBuildingWater() != null ? R.mipmap.bill_is_share_icon : R.mipmap.bill_is_share_icon_not_attached);
            } else {
                imgView.setImageResource(thisMergedUnit.getUnitWater() != null ? R.mipmap.bill_has_owner_icon : R.mipmap.bill_link_icon);
            }
        } else if (billCompany.equals(Bill.BillCompany.Electricy)) {
            if (isShareBill) {
                imgView.setImageResource(thisMergedUnit.getBuildingElec() != null ? R.mipmap.bill_is_share_icon : R.mipmap.bill_is_share_icon_not_attached);
            } else {
                imgView.setImageResource(thisMergedUnit.getUnitElec() != null ? R.mipmap.bill_has_owner_icon : R.mipmap.bill_link_icon);
            }
        } else if (billCompany.equals(Bill.BillCompany.Gas)) {
            if (isShareBill) {
                imgView.setImageResource(thisMergedUnit.getBuildingGas() != null ? R.mipmap.bill_is_share_icon : R.mipmap.bill_is_share_icon_not_attached);
            } else {
                imgView.setImageResource(thisMergedUnit.getUnitGas() != null ? R.mipmap.bill_has_owner_icon : R.mipmap.bill_link_icon);
            }
        }
    }

    /**
     * Starts from the gray icon and white stroke; when data is given, it switches to the company
     * icon and color and animates the progress. With null data the arc's progress is left as it
     * was, so callers that want it reset call init_seekBarConsuptiom with null themselves.
     */
    private void setArcConsumption(ArcProgress arcView, ImageView centerImgView, Bill.BillCompany billCompany, ConsumptionMergedUnit consumptionMergedUnit) {
        arcView.setFinishedStrokeColor(getResources().getColor(R.color.white));
        switch (billCompany) {
            case Gas:
                centerImgView.setImageResource(R.mipmap.new_icon_gas_gray);
                break;
            case Electricy:
                centerImgView.setImageResource(R.mipmap.new_icon_power_gray);
                break;
            case Water:
                centerImgView.setImageResource(R.mipmap.new_icon_water_gray);
                break;
        }
        if (consumptionMergedUnit != null) {
            if (billCompany.equals(Bill.BillCompany.Water)) {
                centerImgView.setImageResource(R.mipmap.new_icon_water);
                arcView.setFinishedStrokeColor(getResources().getColor(R.color.water_finished_color));
            } else if (billCompany.equals(Bill.BillCompany.Electricy)) {
                centerImgView.setImageResource(R.mipmap.new_icon_power);
                arcView.setFinishedStrokeColor(getResources().getColor(R.color.elec_finished_color));
            } else if (billCompany.equals(Bill.BillCompany.Gas)) {
                centerImgView.setImageResource(R.mipmap.new_icon_gas);
                arcView.setFinishedStrokeColor(getResources().getColor(R.color.gas_finished_color));
            }
        }

        if (consumptionMergedUnit != null)
            init_seekBarConsuptiom(arcView, consumptionMergedUnit);
    }

    /**
     * Puts the unit labels and unit icons back to the unattached state and sets all six arcs to
     * progress 1 before a fresh attached-bill response is parsed. The building bottom and center
     * icons keep their last image.
     */
    private void clearArcs() {
        unitWaterText.setText("اتصال قبض آب");
        unitElecText.setText("اتصال قبض برق");
        unitGasText.setText("اتصال قبض گاز");
        unitWaterbottomImg.setImageResource(R.mipmap.bill_link_icon);
        unitElecbottomImg.setImageResource(R.mipmap.bill_link_icon);
        unitGasbottomImg.setImageResource(R.mipmap.bill_link_icon);
        unitWaterCenterImg.setImageResource(R.mipmap.new_icon_water_gray);
        unitElecCenterImg.setImageResource(R.mipmap.new_icon_power_gray);
        unitGasCenterImg.setImageResource(R.mipmap.new_icon_gas_gray);
        init_seekBarConsuptiom(unitWaterArc, null);
        init_seekBarConsuptiom(unitElecArc, null);
        init_seekBarConsuptiom(unitGasArc, null);

        init_seekBarConsuptiom(buildingWaterArc, null);
        init_seekBarConsuptiom(buildingElecArc, null);
        init_seekBarConsuptiom(buildingGasArc, null);
    }

    /**
     * The unit's server id goes under "houseId", the same extra key that ui_init reads.
     */
    private void startEditActivity() {
        Intent intent = new Intent(MergedUnitDetailActivity.this, NewMergedUnitActivity.class);
        intent.putExtra("houseId", thisMergedUnit.spMergedUnitId);
        startActivityForResult(intent, EDIT_MERGED_UNIT_REQUESR_ID);
    }

    /**
     * A successful edit reloads the unit. Request code 10 is forwarded to factorPardakhtUtil,
     * which exists only after the pay button has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_MERGED_UNIT_REQUESR_ID) {
            getMergedUnitDataFromServer(this, thisMergedUnit);
        }
        if (requestCode == 10) {
            factorPardakhtUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches per-period consumption history and fills the line charts; the section is shown only
     * when the response lists at least one bill. Offline, nothing is requested.
     */
    private void getAttachedBillConsumptionFromServer(final Context context, final MergedUnit unit) {
        line_bar.startLoading();

        //check online mode
        if (ApiAccess.forceOnline(context, 0, false)) {
            line_bar.stopLoading();
            return;
        }

        RetrofitClient.getApiService(context).getAttachedBill(unit.spMergedUnitId, true).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                line_bar.stopLoading();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject target = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray dataArray = (JSONArray) target.get("data");
                        line_bar.setVisibility(dataArray.length() > 0 ? View.VISIBLE : View.GONE);
                        // Entries are processed from last to first. Each company rebuilds its two
                        // lists, enables its selector and draws its chart, so the chart left
                        // visible is that of the first entry, unless the electricity selector is
                        // enabled, which redraws electricity last.
                        for (int i = dataArray.length() - 1; i >= 0; i--) {
                            final JSONObject data = (JSONObject) dataArray.get(i);
                            final JSONArray jsonArray = new JSONArray(data.getString("bills_all_period"));
                            switch (data.getString("bill_type_id")) {
                                case "1":
                                    periodStringWater = new ArrayList<>();
                                    valusWater = new ArrayList<>();
                                    // Labels and values are added independently, so an entry
                                    // lacking period_number or energy makes the two lists differ
                                    // in length; a non-numeric energy value throws and ends the
                                    // whole loop.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject tempObject = (JSONObject) jsonArray.get(j);
                                        if (tempObject.has("period_number"))
                                            periodStringWater.add("دوره " + tempObject.getString("period_number"));
                                        if (tempObject.has("energy"))
                                            valusWater.add(Float.parseFloat(tempObject.getString("energy")));

                                    }
                                    setSelectButtonEnable(select_bar_water, Bill.BillCompany.Water, true);
                                    setLineBarData(Bill.BillCompany.Water, periodStringWater, valusWater);
                                    break;
                                case "2":
                                    periodStringElec = new ArrayList<>();
                                    valusElec = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject tempObject = (JSONObject) jsonArray.get(j);
                                        if (tempObject.has("period_number"))
                                            periodStringElec.add("دوره " + tempObject.getString("period_number"));
                                        if (tempObject.has("energy"))
                                            valusElec.add(Float.parseFloat(tempObject.getString("energy")));
                                    }
                                    setSelectButtonEnable(select_bar_elec, Bill.BillCompany.Electricy, true);
                                    setLineBarData(Bill.BillCompany.Electricy, periodStringElec, valusElec);

                                    break;
                                case "3":
                                    periodStringGas = new ArrayList<>();
                                    valusGas = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject tempObject = (JSONObject) jsonArray.get(j);
                                        if (tempObject.has("period_number"))
                                            periodStringGas.add("دوره " + tempObject.getString("period_number"));
                                        if (tempObject.has("energy"))
                                            valusGas.add(Float.parseFloat(tempObject.getString("energy")));

                                    }
                                    setSelectButtonEnable(select_bar_gas, Bill.BillCompany.Gas, true);
                                    setLineBarData(Bill.BillCompany.Gas, periodStringGas, valusGas);
                                    break;
                            }
                        }
                        if (select_bar_elec.isEnabled())
                            setLineBarData(Bill.BillCompany.Electricy, periodStringElec, valusElec);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg = context.getString(R.string.try_again);
                    try {
                        msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                line_bar.stopLoading();
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Shows the chart of the given company, hides the other two and rebuilds its data. The
     * no-history text appears when there are fewer than two values, that is 0 or 1.
     */
    private void setLineBarData(Bill.BillCompany company, ArrayList<String> periodString, ArrayList<Float>
            values) {
        switch (company) {
            case Gas:
                anyChartViewWater.setVisibility(View.GONE);
                anyChartViewElec.setVisibility(View.GONE);
                anyChartViewGas.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewGas, new BillPeriodsConsumption(Bill.BillCompany.Gas, periodString, values));
                break;
            case Water:
                anyChartViewElec.setVisibility(View.GONE);
                anyChartViewGas.setVisibility(View.GONE);
                anyChartViewWater.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewWater, new BillPeriodsConsumption(Bill.BillCompany.Water, periodString, values));
                break;
            case Electricy:
                anyChartViewGas.setVisibility(View.GONE);
                anyChartViewWater.setVisibility(View.GONE);
                anyChartViewElec.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewElec, new BillPeriodsConsumption(Bill.BillCompany.Electricy, periodString, values));
                break;
        }
        noHistory.setVisibility(values.size() > 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Exposes ValueDataEntry's label-and-value constructor to this package.
     */
    public static class CustomDataEntry extends ValueDataEntry {
        CustomDataEntry(String x, Number value) {
            super(x, value);
        }
    }

    /**
     * Draws a single line: x positions are the period indexes, labelled with the period strings,
     * and y is the value at each index. With 3 periods and values 10, 12 and 9, the points are
     * (0,10), (1,12) and (2,9) under the three period labels.
     */
    public void configLineChart(LineChartView lineChartView, BillPeriodsConsumption billPeriodsConsumption) {
        List<PointValue> mPointValues = new ArrayList<PointValue>();
        List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
        Line line = new Line(mPointValues);

        for (int i = 0; i < billPeriodsConsumption.getPeriods().size(); i++) {
            // add(i, ...) with i equal to the current size appends, so the labels stay in period
            // order.
            mAxisValues.add(i, new AxisValue(i).setLabel(billPeriodsConsumption.getPeriods().get(i)));

        }

        for (int i = 0; i < billPeriodsConsumption.getValues().size(); i++) {
            mPointValues.add(new PointValue(i, billPeriodsConsumption.getValues().get(i)));
        }

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        LineChartData lineChartData = new LineChartData();
        lineChartData.setLines(lines);

        // Both axes share a gray text color, size 9, the app's medium font and tilted labels; the
        // Y axis name and the line color are chosen per company below.
        Axis axisX = new Axis();
        axisX.setValues(mAxisValues);
        lineChartData.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        lineChartData.setAxisYLeft(axisY);
        axisX.setTextColor(Color.parseColor("#444444"));
        axisY.setTextColor(Color.parseColor("#444444"));
        axisX.setTextSize(9);
        axisY.setTextSize(9);
        axisX.setName("دوره");
        axisX.setHasTiltedLabels(true);
        axisX.setTypeface(Static.Fonts.getfontMedium());
        axisY.setHasTiltedLabels(true);
        axisY.setTypeface(Static.Fonts.getfontMedium());
        // the chart data is set on the chart view of the bill's company
        switch (billPeriodsConsumption.getBillCompany()) {
            case Gas:
                axisY.setName("\u0645\u06cc\u0627\u0646\u06af\u06cc\u0646 \u0645\u0635\u0631\u0641 \u06af\u0627\u0632");
                line.setColor(Color.parseColor("#f44336"));
                anyChartViewGas.setLineChartData(lineChartData);
                break;
            case Water:
                axisY.setName("\u0645\u06cc\u0627\u0646\u06af\u06cc\u0646 \u0645\u0635\u0631\u0641 \u0622\u0628");
                line.setColor(Color.parseColor("#03a9f4"));
                anyChartViewWater.setLineChartData(lineChartData);
                break;
            case Electricy:
                axisY.setName("\u0645\u06cc\u0627\u0646\u06af\u06cc\u0646 \u0645\u0635\u0631\u0641 \u0628\u0631\u0642");
                line.setColor(Color.parseColor("#ff9800"));
                anyChartViewElec.setLineChartData(lineChartData);
                break;
        }
    }

    /**
     * Enabled buttons take their company's background; disabled ones take the shared disabled
     * background.
     */
    private void setSelectButtonEnable(Button button, Bill.BillCompany company, boolean enable) {
        button.setEnabled(enable);
        if (!enable) {
            button.setBackgroundResource(R.drawable.button_disable);
        } else {
            switch (company) {
                case Gas:
                    button.setBackgroundResource(R.drawable.gas_background);
                    break;
                case Water:
                    button.setBackgroundResource(R.drawable.water_background);
                    break;
                case Electricy:
                    button.setBackgroundResource(R.drawable.elec_background);
                    break;
            }
        }
    }

    /**
     * Required by the offset listener registered in ui_init; scroll offsets are ignored.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }
}
