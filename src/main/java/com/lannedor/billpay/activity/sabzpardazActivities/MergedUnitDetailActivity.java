/*
 * Shows one merged unit, either a standalone house or a unit inside a building. The unit is loaded
 * from the local MergedUnit store by the houseId extra and then refreshed from the server. ui_init
 * binds the views and listeners, then either fetches unit data through getMergedUnitDataFromServer
 * or parses the cached JSON. parseMergedUnitString fills thisMergedUnit and the building-only
 * sections, then runs setView, initActionBarTitle and getAttachedBillConsumptionFromServer in that
 * order. Attached bills come from a separate request whose items go through parseMergedUnitEnergy
 * to draw the six consumption arcs. thisMergedUnit is the state every callback reads and changes;
 * connectivity changes, swipe refresh and a successful edit each re-run the server fetches.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lannedor.billpay.activity.managerActivities.ListUserBoardActivity;
import com.lannedor.billpay.activity.managerActivities.ListUserFactorsActivity;
import com.lannedor.billpay.activity.managerActivities.ReportDetailActivity;
import com.lannedor.billpay.adapter.HouseBillAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingReportAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.ChargeListAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SlidingFactorAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.ConsumptionMergedUnit;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.AssignBillDialog;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.BillPeriodsConsumption;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiHouse;
import com.lannedor.billpay.remote_api.ApiMergedUnit;
import com.lannedor.billpay.tools.HousesTool;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ArcProgress;
import com.lannedor.billpay.widget.CustomPageTransformer;
import com.lannedor.billpay.widget.CustomViewPager;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import static com.lannedor.billpay.db.Bill.BillCompany.Electricy;
import static com.lannedor.billpay.db.Bill.BillCompany.Gas;
import static com.lannedor.billpay.db.Bill.BillCompany.Water;

/**
 * Implements OnMapReadyCallback so showMap can hand itself to MapView.getMapAsync, and Observer so
 * ConnectivityReceiver's observable can call update and trigger both server fetches while the
 * activity sits between onResume and onPause.
 */
public class MergedUnitDetailActivity extends BaseParallexActivity implements OnMapReadyCallback, Observer {
    /**
     * Request code passed by startEditActivity; onActivityResult refetches the unit data only when
     * a result with this code comes back as RESULT_OK.
     */
    public static final int EDIT_MERGED_UNIT_REQUESR_ID = 300;

    ImageView icon;

    protected TextView houseArea;
    protected TextView houseMembers;
    protected TextView houseRooms;
    protected MapView mapView;
    protected ToolsActionBarView actionBarView;
    View layoutProgressBar;

    /**
     * The unit shown on this screen, looked up in ui_init from the houseId extra. Every parse and
     * server callback below writes into this same object and persists it with update(), and the
     * view methods read only from it.
     */
    protected MergedUnit thisMergedUnit;

    /**
     * Unit arcs show consumption for bills attached to the unit itself, the items whose unit_type
     * is not "build" in parseMergedUnitEnergy; clicking one opens the bill or the bill picker.
     */
    protected ArcProgress unitWaterArc;
    protected ArcProgress unitElecArc;
    protected ArcProgress unitGasArc;

    /**
     * Building arcs show consumption for the shared building bills, the items whose unit_type is
     * "build"; clicking one only shows the common-bill message.
     */
    protected ArcProgress buildingWaterArc;
    protected ArcProgress buildingElecArc;
    protected ArcProgress buildingGasArc;

    protected ImageView unitWaterCenterImg;
    protected ImageView unitElecCenterImg;
    protected ImageView unitGasCenterImg;

    protected ImageView buildingWaterbottomImg;
    protected ImageView unitWaterbottomImg;

    protected ImageView buildingElecbottomImg;
    protected ImageView unitElecbottomImg;

    protected ImageView buildingGasbottomImg;
    protected ImageView unitGasbottomImg;

    protected ImageView buildingWaterCenterImg;
    protected ImageView buildingElecCenterImg;
    protected ImageView buildingGasCenterImg;

    protected MergedUnit.HouseType houseType;
    /**
     * Both flags are forced to false in onCreate before ui_init runs, whatever value they start
     * with here.
     */
    protected boolean isMain = false;
    CollapsingToolbarLayout collapsingToolbar;
    protected boolean handleBackKey = true;
    /**
     * Set to true only in onRequestPermissionsResult when request 2 is denied, and never reset in
     * this class, so it holds for the rest of the activity's life.
     */
    boolean denyShowMap = false;
    TextView buildingName;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    /**
     * Keeps the savedInstanceState from onCreate so ui_init can forward it to mapView.onCreate,
     * which needs the bundle passed in from the hosting activity.
     */
    Bundle thisBundle;
    View addNewBillView;
    View building_view, bg;
    AssignBillDialog assignBillDialog;
    TextView error_net_access_text;
    TextView collapseSubTitle,unitWaterText,unitElecText,unitGasText;
    TextView collapseTitle;
    ImageView collapseIcon;
    DetailsView unitType, adminName, adminMobile, credit, unitOwnerName, unitOwnerMobile, unitOccupnatName, unitOccupantMobile;
    RecyclerView recyclerViewBillSelect;
    HouseBillAdapter billAdapter;
    LinearLayout sliderDotsLayout;
    public View errorNetAccessLayout;
    protected List<Bill> bills;
    /**
     * dotsBills, dotscountBills and factorsPageListener are rebuilt together in
     * buildSliderFactors. The page listener reads the dot array and count captured at build time,
     * so they must stay in step with the adapter that was set with them.
     */
    private ImageView[] dotsBills;
    private CustomViewPager mPagerBills;
    private int dotscountBills;
    /**
     * Held so the next buildSliderFactors call can remove the previous listener before adding a
     * new one; without this, each refresh would stack another listener on the pager.
     */
    private CustomViewPager.OnPageChangeListener factorsPageListener;
    LinearLayout parent;
    TextView noteText;
    ImageView emptyNoteImage;
    public View unpayed_factor_layout;
    View factor_data_layout;
    View empty_factor;
    View empty_board;
    View empty_charge;
    View empty_report;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    ArrayList<BuildingBoard> boardList;
    /**
     * Created once on the first parse that contains all_board. Later parses reuse it instead of
     * adding another touch listener to recyclerViewBoard, which would open the board list several
     * times per tap.
     */
    RecyclerItemClickListener boardItemClickListener;
    WidgetLayout merged_unit_properties, merged_unit_charges, buildingEnergy, unitEnergy, merged_unit_board, merged_unit_factors, merged_unit_report, merged_unit_occupant_properties, merged_unit_note, line_bar;
    SwipeRefreshLayout swipeRefreshLayout;
    LineChartView anyChartViewWater, anyChartViewGas, anyChartViewElec;
    Button select_bar_water, select_bar_elec, select_bar_gas;
    /**
     * Backs the bottom-sheet bill picker. The item click reads billList.get(position), so this
     * list must be the same one handed to the picker's HouseBillAdapter; assignBillsClickListener
     * replaces both together.
     */
    ArrayList<Bill> billList = new ArrayList<>();
    RecyclerView recyclerViewCharges;
    RecyclerView recyclerViewBoard;
    RecyclerView recyclerViewReport;
    /**
     * Company that the add-new-bill row opens AssignBillDialog for. It starts as Water and changes
     * only when a unit arc click opens the bill picker for gas, electricity or water.
     */
    Bill.BillCompany selectedCompany = Water;
    TextView noHistory;
    /**
     * The unpaid factor currently shown in the factors pager, and the one the pay button acts on.
     * buildSliderFactors sets it to the last factor or to null when the list is empty, and
     * onPageSelected moves it as the user swipes.
     */
    BuildingCartableManager focusedFactor;
    /**
     * Created only when the pay button is pressed with a focused factor; onActivityResult forwards
     * request code 10 to it.
     */
    FactorPardakhtUtil factorPardakhtUtil;
    /**
     * One label list and one value list per company, filled by
     * getAttachedBillConsumptionFromServer. Index i of a label list pairs with index i of the
     * matching value list when configLineChart plots them. The select buttons redraw charts from
     * these fields, so the fetch replaces the lists rather than clearing them in place.
     */
    ArrayList<String> periodStringWater = new ArrayList<>(), periodStringElec = new ArrayList<>(), periodStringGas = new ArrayList<>();
    ArrayList<Float> valusWater = new ArrayList<>(), valusElec = new ArrayList<>(), valusGas = new ArrayList<>();

    /**
     * activityTAG is assigned ahead of super.onStart, so any use of it inside the base onStart
     * already sees this value.
     */
    @Override
    public void onStart() {
        activityTAG = "HouseDetailActivity";
        super.onStart();
    }

    /**
     * The bundle is stored before ui_init because ui_init passes thisBundle to mapView.onCreate;
     * isMain and handleBackKey are also cleared before any listener can read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMain = false;
        this.handleBackKey = false;
        this.thisBundle = savedInstanceState;
        ui_init();
    }

    /**
     * Binds every view, then requires a valid houseId extra before touching thisMergedUnit. All
     * setup after the extra check assumes thisMergedUnit is non-null, so it must stay below the
     * early return. The section ends by starting the data load and wiring the section menus and
     * chart buttons.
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
        building_view = findViewById(R.id.building_view);
        buildingName = (TextView) findViewById(R.id.building_name);
        // MapView needs its host to forward lifecycle calls; this class forwards onCreate here and
        // onResume, onDestroy and onLowMemory in the overrides below.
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
        error_net_access_text = (TextView) findViewById(R.id.error_net_access_text);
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

        // Opens the new-bill dialog for selectedCompany, that is the company whose unit arc last
        // opened the picker, or Water if none has.
        addNewBillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignBillDialog(selectedCompany);
            }
        });

        buildingWaterArc.setWidtforDisplay(MergedUnitDetailActivity.this);
        buildingElecArc.setWidtforDisplay(MergedUnitDetailActivity.this);
        buildingGasArc.setWidtforDisplay(MergedUnitDetailActivity.this);

        unitWaterArc.setWidtforDisplay(MergedUnitDetailActivity.this);
        unitElecArc.setWidtforDisplay(MergedUnitDetailActivity.this);
        unitGasArc.setWidtforDisplay(MergedUnitDetailActivity.this);

        // A missing extra and a stored value of -1 are treated alike: getLong's default of -1
        // sends both to the else branch.
        if (getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1) {
            thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("houseId"));
        } else {
            // finish() alone does not stop this method, so the return is needed to skip the setup
            // that dereferences thisMergedUnit.
            finish();
            return;
        }

        // Header image depends on the locally stored type, before any server data has arrived;
        // parseMergedUnitString may later change the type but does not redraw this image.
        icon.setImageResource(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)? R.mipmap.apartment_unit_with_building_header_background:R.mipmap.apartment_unit_header_background);

        // All six arcs share one listener, which switches on the view id: unit arcs open the bill
        // or the bill picker, and building arcs show the common-bill message.
        buildingWaterArc.setOnClickListener(assignBillsClickListener);
        buildingElecArc.setOnClickListener(assignBillsClickListener);
        buildingGasArc.setOnClickListener(assignBillsClickListener);
        unitWaterArc.setOnClickListener(assignBillsClickListener);
        unitElecArc.setOnClickListener(assignBillsClickListener);
        unitGasArc.setOnClickListener(assignBillsClickListener);

        // Every arc starts with a white finished stroke; setArcConsumption switches it to the
        // company color only when consumption data arrives for that arc.
        buildingWaterArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        buildingElecArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        buildingGasArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitWaterArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitElecArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        unitGasArc.setFinishedStrokeColor(getResources().getColor(R.color.white));

        anyChartViewWater = findViewById(R.id.any_chart_view_water);
        anyChartViewGas = findViewById(R.id.any_chart_view_gas);
        anyChartViewElec = findViewById(R.id.any_chart_view_elec);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on API 21 and later; on older devices
        // these calls are skipped entirely.
        if (Build.VERSION.SDK_INT >= 21) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title uses the mytransparent color, so the collapsing toolbar's own title
        // text only appears once the bar collapses, in white.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // This class overrides onOffsetChanged with an empty body and does not call super, so this
        // registration triggers nothing in the code shown.
        appBarLayout.addOnOffsetChangedListener(this);
        recyclerViewBillSelect = (RecyclerView) findViewById(R.id.recycle_view_bill);
        recyclerViewBillSelect.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBillSelect.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillSelect.setHasFixedSize(true);
        // Picking a bill from the sheet hides the sheet first. For a unit inside a building the
        // bill is attached through the server and the unit is updated when that succeeds.
        // Otherwise the bill code is stored on the matching unit field right away and the whole
        // house is sent with updateHouseToserver.
        recyclerViewBillSelect.addOnItemTouchListener(new RecyclerItemClickListener(MergedUnitDetailActivity.this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Bill b = billList.get(position);
                // buildingId is compared against -1 here and in every attach and detach path to
                // choose between the building attach call and a plain house update.
                if (thisMergedUnit.buildingId!= -1) {
                    attachBillToHouse(MergedUnitDetailActivity.this,thisMergedUnit,b.BillCode);
                } else {
                    // The company comes from the bill code itself through Bill.getAutoBillCompany;
                    // a code that maps to none of the three cases sets no field, but the house
                    // update below still runs.
                    switch (Bill.getAutoBillCompany(b.BillCode)) {
                        case Gas:
                            thisMergedUnit.setUnitGas(String.valueOf(b.BillCode));
                            break;
                        case Water:
                            thisMergedUnit.setUnitWater(String.valueOf(b.BillCode));
                            break;
                        case Electricy:
                            thisMergedUnit.setUnitElec(String.valueOf(b.BillCode));
                            break;
                    }
                    updateHouseToserver(MergedUnitDetailActivity.this,thisMergedUnit);
                }
            }
        }));

        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The sheet starts hidden and only opens from assignBillsClickListener via
        // MaterialSelectField.toggleBottomSheetHalf.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bg = findViewById(R.id.bg);
        // The bg view acts as a backdrop for the sheet: any slide makes it visible, it is hidden
        // once the sheet reaches STATE_HIDDEN, and tapping it hides the sheet.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // onSlide fires while hiding too, so bg becomes visible during a close; it is
                // removed again only when onStateChanged reports STATE_HIDDEN.
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        });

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

        recyclerViewReport = findViewById(R.id.report_recycleview);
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
        // The note and chart widgets hide their header action bars, so neither has a menu icon or
        // header buttons.
        merged_unit_note.getActionBar().setVisibility(View.GONE);
        line_bar = (WidgetLayout) findViewById(R.id.line_bar);
        line_bar.getActionBar().setVisibility(View.GONE);

        buildingEnergy.setLargeWidhtTitleView(200);
        unitEnergy.setLargeWidhtTitleView(200);

        // The factors widget swaps its menu icon for two header buttons: the left one opens the
        // bills history list, and the right one pays the focused factor.
        merged_unit_factors.getMenuIcon().setVisibility(View.GONE);
        merged_unit_factors.getButtonLeft().setVisibility(View.VISIBLE);
        merged_unit_factors.getButtonLeft().setTransparent();
        merged_unit_factors.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_factors.getButtonLeft().getTextView().setText(getResources().getString(R.string.bills_history));
        merged_unit_factors.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MergedUnitDetailActivity.this, ListUserFactorsActivity.class);
                // The activity id sent is spMergedUnitId, the same id used for the board list and
                // the server calls below.
                i.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                startActivity(i);

            }
        });
        merged_unit_factors.getButtonRight().getTextView().setText(getResources().getString(R.string.payComplete));
        merged_unit_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no unpaid factor loaded, focusedFactor is null and the pay button does
                // nothing. buildSliderFactors also hides the button in that case and whenever the
                // focused factor is not payable.
                if (focusedFactor != null) {
                    factorPardakhtUtil = new FactorPardakhtUtil(merged_unit_factors.getWidgetLoading(), MergedUnitDetailActivity.this, focusedFactor) {
                        @Override
                        public void factorIsDeleted(String msg) {
                            // When the factor has been removed on the server side, the unit data
                            // is fetched again so the slider is rebuilt from the server's current
                            // unpaid list.
                            getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                        }

                        @Override
                        public void payComplete(Object response, String statusString) {
                            // The response arrives as raw bytes decoded as UTF-8. A status of
                            // "true" reads the payment details from the body's data object. A
                            // status of "false" reads msg from the top level of the body. Any
                            // other status only stops the loading indicator.
                            if (response != null) {
                                byte[] bytes = (byte[]) response;
                                try {
                                    if (statusString.equals("true")) {
                                        JSONObject responseObject = (JSONObject) new JSONObject(new String(bytes, "UTF-8")).get("data");
                                        // The factor is marked paid and saved before
                                        // FactorDetailActivity opens, so the detail screen
                                        // receives the updated object in the intent.
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.paied);
                                        // refid and transaction_date are optional keys; each is
                                        // copied only when present.
                                        if (responseObject.has("refid")) {
                                            focusedFactor.setRefId(responseObject.getString("refid"));
                                        }
                                        if (responseObject.has("transaction_date")) {
                                            try {
                                                // The transaction date must match yyyy-MM-dd
                                                // HH:mm:ss with English digits. If parsing fails,
                                                // the payed date stays unset but the factor is still
                                                // saved and the detail screen still opens.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                                Date date = new Date();
                                                date = dateFormat.parse(responseObject.getString("transaction_date"));
                                                focusedFactor.setPayedDate(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        focusedFactor.update();
                                        Intent intent = new Intent(MergedUnitDetailActivity.this, FactorDetailActivity.class);
                                        intent.putExtra("factor_extra", focusedFactor);
                                        startActivity(intent);
                                    } else if (statusString.equals("false")) {
                                        JSONObject responseObject = new JSONObject(new String(bytes, "UTF-8"));
                                        // A failed payment resets the factor to not_paied, saves
                                        // it and reloads the unit data before showing the server's
                                        // msg text in a dialog.
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
                                        focusedFactor.update();
                                        getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                                        showDialogMessage(MergedUnitDetailActivity.this, getResources().getString(R.string.factor_pay), responseObject.getString("msg"));
                                        merged_unit_factors.stopLoading();
                                    } else {
                                        merged_unit_factors.stopLoading();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no response at all, an error dialog is shown and onResume
                                // is called directly. That repeats mapView.onResume and
                                // addObserver; java.util.Observable ignores an observer that is
                                // already registered.
                                BaseActivity.showDialogMessage(MergedUnitDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.try_again));
                                onResume();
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
        // A pull refresh starts both unit and attached-bill fetches, then refreshItems clears the
        // spinner at once. Each section shows its own loading state until its response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMergedUnitDataFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                getAttachedBillFromServer(MergedUnitDetailActivity.this, thisMergedUnit);
                MergedUnitDetailActivity.this.refreshItems();
            }
        });

        // Since && binds tighter than ||, this fetches from the server for every building_unit,
        // but for a house only when no JSON is cached. A house with a cached string is parsed from
        // the cache without any request.
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) || thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) && thisMergedUnit.getJsonObjectString() == null) {
            getMergedUnitDataFromServer(this, thisMergedUnit);
        } else {
            try {
                // The cached string is the whole server body, so its data object is taken out
                // before parsing, the same shape getMergedUnitDataFromServer passes on.
                this.parseMergedUnitString((JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Visibility is based on the type known locally at this point; it is set only here, so a
        // type change found during parsing does not update it.
        buildingEnergy.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        // Attached bills are requested on every start, whichever branch loaded the unit data
        // above.
        getAttachedBillFromServer(this, thisMergedUnit);
        initActionBar();
        // The properties menu offers editing, which only opens the edit screen for a house; for a
        // building unit it shows the couldnt_edit message instead.
        merged_unit_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context editWrapper = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(editWrapper, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.edit_merged_unit:
                                if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)) {
                                    startEditActivity();
                                } else {
                                    new MaterialMessageDialog(MergedUnitDetailActivity.this.getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.couldnt_edit), true).show();
                                }
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_properties_section_menu);
                popupMenu.show();
            }
        });
        // The consumption menu lists removal entries for each company plus help. Inside a building
        // a removal goes through deAttachBillToHouse, which asks for confirmation first. For a
        // house the field is cleared locally and the whole house is sent with updateHouseToserver.
        unitEnergy.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context editWrapper = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(editWrapper, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.remove_electricity:
                                if (thisMergedUnit.buildingId != -1) {
                                    // Long.parseLong reads the stored bill code string; the menu
                                    // entry is only visible when that field is non-null.
                                    deAttachBillToHouse(MergedUnitDetailActivity.this, thisMergedUnit, Long.parseLong(thisMergedUnit.getUnitElec()));

                                } else {
                                    thisMergedUnit.setUnitElec(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this, thisMergedUnit);
                                }
                                break;
                            case R.id.remove_gas:
                                if (thisMergedUnit.buildingId != -1) {
                                    deAttachBillToHouse(MergedUnitDetailActivity.this, thisMergedUnit, Long.parseLong(thisMergedUnit.getUnitGas()));

                                } else {
                                    thisMergedUnit.setUnitGas(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this, thisMergedUnit);
                                }
                                break;
                            case R.id.remove_water:
                                if (thisMergedUnit.buildingId != -1) {
                                    deAttachBillToHouse(MergedUnitDetailActivity.this, thisMergedUnit, Long.parseLong(thisMergedUnit.getUnitWater()));

                                } else {
                                    thisMergedUnit.setUnitWater(null);
                                    updateHouseToserver(MergedUnitDetailActivity.this, thisMergedUnit);
                                }
                                break;
                            case R.id.help:
                                new MaterialMessageDialog(MergedUnitDetailActivity.this.getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.show_case_consumption), true).show();
                                return true;
                            default:
                                return false;
                        }
                        // Removal cases break out of the switch to reach this return; help returns
                        // true directly and unknown ids return false.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_consuption_section_menu);
                // findItem returns null for an id the inflated menu lacks, which would make
                // setVisible throw. The catch then skips show(), so the menu does not appear at
                // all.
                try {
                    popupMenu.getMenu().findItem(R.id.remove_water).setVisible(thisMergedUnit.getUnitWater() != null);
                    popupMenu.getMenu().findItem(R.id.remove_electricity).setVisible(thisMergedUnit.getUnitElec() != null);
                    popupMenu.getMenu().findItem(R.id.remove_gas).setVisible(thisMergedUnit.getUnitGas() != null);
                    popupMenu.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The building consumption menu has only a help entry, which shows the
        // show_case_consumption_building text.
        buildingEnergy.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context editWrapper = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(editWrapper, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.help:
                                new MaterialMessageDialog(MergedUnitDetailActivity.this.getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.show_case_consumption_building), true).show();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_building_consuption_section_menu);
                popupMenu.show();
            }
        });

        // The board "show all" button and the board menu's history entry both open
        // ListUserBoardActivity with the same unit id.
        merged_unit_board.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_board.getButtonRight().setTransparent();
        merged_unit_board.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_board.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        merged_unit_board.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                i.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                startActivity(i);
            }
        });

        merged_unit_board.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context editWrapper = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(editWrapper, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.board_history:
                                Intent i = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                                i.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                                startActivity(i);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_board_section_menu);
                popupMenu.show();
            }
        });
        merged_unit_report.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_report.getButtonRight().setTransparent();
        merged_unit_report.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_report.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        // Here the click listener is set on the report widget itself rather than on its right
        // button. It passes buildingId, not the unit id, to ReportDetailActivity.
        merged_unit_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MergedUnitDetailActivity.this, ReportDetailActivity.class);
                i.putExtra("this_building", thisMergedUnit.buildingId);
                startActivity(i);

            }
        });
        merged_unit_report.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context editWrapper = new ContextThemeWrapper(MergedUnitDetailActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(editWrapper, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.report_history:
                                Intent i = new Intent(MergedUnitDetailActivity.this, ReportDetailActivity.class);
                                i.putExtra("this_building", thisMergedUnit.buildingId);
                                startActivity(i);
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_report_section_menu);
                popupMenu.show();
            }
        });

        // All three chart buttons start disabled with the disabled background;
        // getAttachedBillConsumptionFromServer enables a company's button only once that company's
        // series has arrived.
        setSelectButtonEnable(select_bar_water, Bill.BillCompany.Water, false);
        setSelectButtonEnable(select_bar_elec, Bill.BillCompany.Electricy, false);
        setSelectButtonEnable(select_bar_gas, Bill.BillCompany.Gas, false);

        // Each button redraws from the series already held in the fields; no request is made.
        select_bar_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLineBarData(Bill.BillCompany.Water, periodStringWater, valusWater);
            }
        });

        select_bar_elec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLineBarData(Bill.BillCompany.Electricy, periodStringElec, valusElec);
            }
        });

        select_bar_gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLineBarData(Bill.BillCompany.Gas, periodStringGas, valusGas);
            }
        });
    }

    /**
     * actionBarView may be absent from the layout, so everything is guarded on it. Edit shows only
     * for a house, while delete is always shown. Delete asks for confirmation and then runs
     * DropMergedUnitToServer.
     */
    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            initActionBarTitle();
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            actionBarView.getEdit().setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) ? View.VISIBLE : View.GONE);
            actionBarView.getDelete().setVisibility(View.VISIBLE);

            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDeleteDialog(MergedUnitDetailActivity.this, getResources().getString(R.string.delete), String.format(getResources().getString(R.string.are_you_sure), thisMergedUnit.title), true, new MaterialDeleteDialog.OnAcceptListener() {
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
                public void onClick(View v) {
                    startEditActivity();
                }
            });
        }
    }

    /**
     * A house shows its own title, the energy icon and a fixed subtitle. Any other type shows a
     * fixed prefix, the unit title and the building title, with the unit-list icon and a second
     * fixed subtitle. parseMergedUnitString calls this again after every parse, so the header
     * follows the server's type.
     */
    private void initActionBarTitle() {
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)) {
            collapseTitle.setText(thisMergedUnit.title);
            collapseIcon.setImageResource(R.mipmap.header_page_icon_energy);
            collapseSubTitle.setText("مقایسه مصرف انرژی");
        } else {
            String title = "واحد " + thisMergedUnit.title;
            // A null or empty building title becomes "", so the header still ends with the
            // separating space; for example a title of "5" with no building title gives the
            // prefix, "5" and a trailing space.
            String buildingTitle = thisMergedUnit.buildingTitle != null && !thisMergedUnit.buildingTitle.equals("") ? thisMergedUnit.buildingTitle : "";
            collapseTitle.setText(title + " " + buildingTitle);
            collapseIcon.setImageResource(R.mipmap.icon_list_tag_unit);
            collapseSubTitle.setText("مشاهده واحد ساختمانی");
        }

    }

    /**
     * The observer is added after super.onResume and removed in onPause, so connectivity
     * notifications refetch data only while the activity is in the foreground.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        ConnectivityReceiver.getObservable().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectivityReceiver.getObservable().deleteObserver(this);
    }


    /**
     * Copies thisMergedUnit into the visible fields and section visibility. It runs after a
     * successful parse and after attach or detach succeeds. Several fields are compared with the
     * text "null" because org.json's getString returns "null" for a JSON null, and
     * parseMergedUnitString stores values through getString.
     */
    private void setView() {
        houseType = thisMergedUnit.houseType;
        // Area shows the undefineded string when it is missing or "null"; otherwise the value is
        // followed by a fixed unit suffix.
        houseArea.setText((thisMergedUnit.area != null && !thisMergedUnit.area.equals("null")) ? thisMergedUnit.area + " مترمربع" : getString(R.string.undefineded));
        houseMembers.setText(thisMergedUnit.peopleCount + " نفر");
        houseRooms.setText(thisMergedUnit.roomCount + " اتاق");
        // The note section shows only for a non-house unit whose note is neither null nor "null".
        // The empty-note image is always hidden here.
        merged_unit_note.setVisibility(!thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) && thisMergedUnit.note != null && !thisMergedUnit.note.equals("null") ? View.VISIBLE : View.GONE);
        emptyNoteImage.setVisibility(View.GONE);
        noteText.setText(thisMergedUnit.note);

        // The map needs coarse location. After a denial, denyShowMap stops setView from asking
        // again on each refresh.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showMap();
        } else {
            if (!denyShowMap) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,}, 2);
            }
        }
        building_view.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house) ? View.GONE : View.VISIBLE);
        if (thisMergedUnit.buildingTitle != null) {
            buildingName.setText(thisMergedUnit.buildingTitle);
        }
        if (thisMergedUnit.occupantType != null) {
            unitType.getContentView().setText(thisMergedUnit.occupantType.toString());
        }
        // A negative credit is shown as its absolute value with the minus sign placed after the
        // digits, ahead of the currency word, and in red. Zero and positive credit are shown in
        // green. For example "-12000" becomes addThousandsSeparator(12000) followed by the minus
        // suffix. The value is parsed three times here, so a non-numeric credit throws out of
        // setView.
        if (thisMergedUnit.credit != null && !thisMergedUnit.credit.equals("null")) {

            if (Long.parseLong(thisMergedUnit.credit) >= 0) {
                credit.getContentView().setText(Utils.addThousandsSeparator(Long.parseLong(thisMergedUnit.credit)) + " ریال");
            } else {
                credit.getContentView().setText(Utils.addThousandsSeparator(Math.abs(Long.parseLong(thisMergedUnit.credit))) + "- ریال");

            }
            credit.getContentView().setTextColor(Long.parseLong(thisMergedUnit.credit) >= 0 ? getResources().getColor(R.color.green_text_color) : getResources().getColor(R.color.red_text_color));
        }
        // Tenant shows the owner rows only when the owner data is present. Owner hides both owner
        // rows, because occupant and owner are the same person. Landlord fills every row and
        // leaves their visibility unchanged.
        if (thisMergedUnit.occupantType != null) switch (thisMergedUnit.occupantType) {
            case tenant:
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);
                unitOwnerName.setVisibility((thisMergedUnit.ownerName != null && !thisMergedUnit.ownerName.equals("null") )? View.VISIBLE : View.GONE);
                unitOwnerMobile.setVisibility((thisMergedUnit.ownerMobile != null && !thisMergedUnit.ownerMobile.equals("null")) ? View.VISIBLE : View.GONE);
                unitOwnerName.getContentView().setText(thisMergedUnit.ownerName);
                unitOwnerMobile.getContentView().setText(thisMergedUnit.ownerMobile);
                break;
            case landlord:
                unitOwnerName.getContentView().setText(thisMergedUnit.ownerName);
                unitOwnerMobile.getContentView().setText(thisMergedUnit.ownerMobile);
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);
                break;
            case owner:
                unitOccupnatName.getContentView().setText(thisMergedUnit.occupantName);
                unitOccupantMobile.getContentView().setText(thisMergedUnit.occupantMobile);
                unitOwnerName.setVisibility(View.GONE);
                unitOwnerMobile.setVisibility(View.GONE);
                break;
        }


        // Occupant details, factors, board, report and charges all exist only for building units
        // and are hidden for a house.
        merged_unit_occupant_properties.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_factors.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_board.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        merged_unit_report.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);
        if (thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)) {
            // The report title gets the building name appended; with a null buildingTitle String
            // concatenation adds the text "null".
            merged_unit_report.getTitleTextView().setText(getString(R.string.merged_unit_report) + " " + thisMergedUnit.buildingTitle);
        }

        merged_unit_charges.setVisibility(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) ? View.VISIBLE : View.GONE);

    }

    /**
     * Only stops the pull-to-refresh spinner; it does not wait for or track the requests started
     * in onRefresh.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The null-or-flat branch leaves the arc at progress 1 with no animation. clearArcs and
     * deAttachBillToHouse rely on that to reset an arc. point1 and point6 hold min_unit and
     * max_unit from parseMergedUnitEnergy, so equal bounds count as having no range.
     */
    private void init_seekBarConsuptiom(ArcProgress mySeekBar, ConsumptionMergedUnit consumption) {
        if (consumption == null || consumption.point1 == consumption.point6) {
            mySeekBar.setProgress(1);
        } else {
            // the average maps to half of the 180 degree arc; above it each average adds a quarter
            int aMax = consumption.getValue() < consumption.getAverage()? 90:45;
            // Worked numbers: value 50 with average 100 takes aMax 90, so 50*90/100 = 45 degrees
            // and 45/180*100 = 25. Value 200 with average 100 takes aMax 45, so 90+45 = 135 degrees
            // and 75. A value equal to the average uses 45 and lands on 50. A value of 500 reaches
            // 150 before the cap below.
            int progress = (int)(((float)(consumption.getValue()*aMax/consumption.getAverage() + 90 - aMax)/180)*100);
            // A computed 0, for example a value of 0, is raised to 1 so the arc matches the
            // empty-data state instead of going blank.
            if (progress == 0){
                progress =1;
            }
            // The raw value can pass 100 when consumption exceeds three times the average, as the
            // 500 example shows, so it is capped at a full arc.
            if (progress > 100){
                progress =100;
            }
            if (Build.VERSION.SDK_INT >= 11)
            {
                // ObjectAnimator drives the arc through its setProgress setter, animating from 0
                // to the target over one second with deceleration; each call restarts from 0
                // rather than from the current progress.
                ObjectAnimator anim = ObjectAnimator.ofInt(mySeekBar, "progress", 0, progress);
                anim.setDuration(1000);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
            }
            else
            {
                mySeekBar.setProgress(progress);
            }
        }


    }

    /**
     * Starts the progress view, then returns early with it stopped when forceOnline reports true.
     * On success the local record is deleted and the screen finishes; on failure only the server
     * message is toasted. An exception before the response stops progress and shows try_again.
     */
    public void DropMergedUnitToServer(final MergedUnit mergedUnit, final View layoutProgressBar, Context context) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse mApiHouse = new ApiHouse(context);
            mApiHouse.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String msg, Object response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        new MessageToast(context, msg).show(0);
                        mergedUnit.delete();
                        finish();
                    } else {
                        new MessageToast(context, msg).show(0);
                    }

                }
            });
            mApiHouse.dropHouse(mergedUnit);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(MergedUnitDetailActivity.this, MergedUnitDetailActivity.this.getString(R.string.try_again)).show(0);
        }

    }

    /**
     * The map view is made visible and getMapAsync delivers the map to onMapReady, which draws the
     * marker.
     */
    protected void showMap() {
        mapView.setVisibility(View.VISIBLE);
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the request made in setView. Only the first result is checked, since that
        // request asks for coarse location alone. A grant shows the map right away instead of
        // waiting for the next setView.
        if (requestCode == 2) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                denyShowMap = true;
            } else {
                showMap();
            }
        }
    }

    /**
     * When the bill picker sheet is in any state other than hidden, back closes it; only a second
     * back press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * The marker and camera are drawn only when both coordinates are present and not the text
     * "null". Both are parsed with Double.valueOf, so a non-numeric coordinate throws here. The
     * camera zooms to level 10 on the point and the marker's info window opens with the unit
     * title.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (googleMap != null && thisMergedUnit.latitude != null && thisMergedUnit.longitude != null && !thisMergedUnit.latitude.equals("null") && !thisMergedUnit.longitude.equals("null") ) {

            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(Double.valueOf(thisMergedUnit.latitude), Double.valueOf(thisMergedUnit.longitude)));
            options.title(thisMergedUnit.title.toString());
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
            googleMap.addMarker(options).showInfoWindow();

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(thisMergedUnit.latitude), Double.valueOf(thisMergedUnit.longitude)), 10));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Hides the bill picker sheet, then opens AssignBillDialog for the given company. A new pay
     * bill is created only when PayBill.get finds no stored bill with the same bill and pay codes;
     * when one exists, accepting does nothing further.
     */
    protected void showAssignBillDialog(Bill.BillCompany company) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        assignBillDialog = new AssignBillDialog(MergedUnitDetailActivity.this, company, true, null, new AssignBillDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface mdial, final PayBill mPybill) {
                if (PayBill.get(mPybill.billCode, mPybill.payCode) == null) {

                    new CreatePayBill(MergedUnitDetailActivity.this, mPybill, null, null, layoutProgressBar,true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill mPybill) {
                            // After the pay bill is created, the same attach-or-update choice as
                            // the sheet click is made, using the new bill's code.
                            if (thisMergedUnit.buildingId != -1) {
                                attachBillToHouse(MergedUnitDetailActivity.this,thisMergedUnit,mPybill.billCode);
                            } else {
                                switch (Bill.getAutoBillCompany(mPybill.billCode)) {
                                    case Gas:
                                        thisMergedUnit.setUnitGas(String.valueOf(mPybill.billCode));
                                        break;
                                    case Water:
                                        thisMergedUnit.setUnitWater(String.valueOf(mPybill.billCode));
                                        break;
                                    case Electricy:
                                        thisMergedUnit.setUnitElec(String.valueOf(mPybill.billCode));
                                        break;
                                }
                                updateHouseToserver(MergedUnitDetailActivity.this,thisMergedUnit);
                            }
                        }
                    };
                }
            }
        });
        assignBillDialog.show();
        // Set after show() so the dialog window exists; it keeps the soft keyboard up while the
        // dialog is open.
        assignBillDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Puts the five data-driven sections into loading state, then has three outcomes. Offline
     * means forceOnline returned true, and the cached copy is shown. A successful response
     * replaces the cache and parses it. A failed response or an exception falls back to the cache.
     * The yellow bar adds the last update time only when a cached copy exists; without one it
     * shows the plain network error and nothing is parsed.
     */
    private void getMergedUnitDataFromServer(final Context context, final MergedUnit mergedUnit) {
        merged_unit_properties.startLoading();
        merged_unit_charges.startLoading();
        merged_unit_occupant_properties.startLoading();
        merged_unit_factors.startLoading();
        merged_unit_board.startLoading();

        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                merged_unit_properties.stopLoading();
                merged_unit_charges.stopLoading();
                merged_unit_occupant_properties.stopLoading();
                merged_unit_factors.stopLoading();
                merged_unit_board.stopLoading();
                if (thisMergedUnit.getLastUpdate() != null ) {
                    showYellowBar(getResources().getString(R.string.error_net_access)  + " - " + getString(R.string.last_update) +  TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(),true));
                    // This cache parse sits inside the outer try, so a JSON error here lands in
                    // the catch below, which stops the loaders again, toasts try_again and tries
                    // the cache a second time.
                    parseMergedUnitString((JSONObject) new JSONObject(this.thisMergedUnit.getJsonObjectString()).get("data"));
                } else {
                    showYellowBar(getResources().getString(R.string.error_net_access));
                }
                return;
            }
            final ApiMergedUnit apiMergedUnit = new ApiMergedUnit(context);
            apiMergedUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String msg, Object response) {
                    merged_unit_properties.stopLoading();
                    merged_unit_charges.stopLoading();
                    merged_unit_occupant_properties.stopLoading();
                    merged_unit_factors.stopLoading();
                    merged_unit_board.stopLoading();
                    if (ResultCode == ApiAccess.ResultCode_Success) {


                        try {
                            // The full body is cached as text with the current time as last update
                            // and persisted before parsing. Every caller passes thisMergedUnit, so
                            // reading the string back from thisMergedUnit reads what was just
                            // stored.
                            mergedUnit.setJsonObjectString(new String((byte[]) response, "UTF-8"));
                            mergedUnit.setLastUpdate(new Date());
                            mergedUnit.update();
                            hideYellowBar();
                            JSONObject object = (JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data");
                            parseMergedUnitString(object);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new MessageToast(context, msg).show(0);
                        if (thisMergedUnit.getLastUpdate() != null ) {
                            showYellowBar(getResources().getString(R.string.error_get_data)  + " - " + getString(R.string.last_update) +  TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(),true));
                            try {
                                JSONObject object = (JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data");
                                parseMergedUnitString(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showYellowBar(getResources().getString(R.string.error_net_access));
                        }
                    }
                }
            });
            apiMergedUnit.getUnitData(mergedUnit.spMergedUnitId,false);

        } catch (Exception e) {
            merged_unit_properties.stopLoading();
            merged_unit_charges.stopLoading();
            merged_unit_occupant_properties.stopLoading();
            merged_unit_factors.stopLoading();
            merged_unit_board.stopLoading();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
            if (thisMergedUnit.getLastUpdate() != null ) {
                showYellowBar(getResources().getString(R.string.error_get_data)  + " - " + getString(R.string.last_update) +  TimeUtil.getShamsidate(thisMergedUnit.getLastUpdate(),true));
                try {
                    JSONObject object = (JSONObject) new JSONObject(thisMergedUnit.getJsonObjectString()).get("data");
                    parseMergedUnitString(object);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                showYellowBar(getResources().getString(R.string.error_net_access));
            }
        }
    }

    /**
     * Reads the unit from data["0"] into thisMergedUnit. For building units it also fills the
     * report, board, charges and unpaid-factor sections. A missing required key throws, the whole
     * block is skipped and setView does not run. initActionBarTitle and the consumption request
     * still run, because they sit after the catch.
     */
    public void parseMergedUnitString(JSONObject result) {
        try {
            JSONObject allData = result.getJSONObject("0");
            // Any type other than "house" is treated as a building unit.
            if (allData.getString("type").equals("house")) {
                thisMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            } else {
                thisMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
            }
            // org.json's JSONObject.NULL equals null, so the first check rejects a JSON null and
            // the second rejects the text "null". get itself throws when the key is absent, which
            // aborts the parse.
            if (!allData.get("latitude").equals(null) && !allData.get("latitude").equals("null")) {
                thisMergedUnit.setLatitude(allData.getString("latitude"));
            }
            if (!allData.get("longitude").equals(null) && !allData.get("longitude").equals("null")) {
                thisMergedUnit.setLongitude(allData.getString("longitude"));
            }
            // building_id is read through String.valueOf so it parses whether the server sends a
            // number or a string; a JSON null leaves the stored buildingId unchanged.
            if(allData.get("building_id") !=null && !allData.get("building_id").equals(null)){
                thisMergedUnit.setBuildingId(Long.parseLong(String.valueOf(allData.get("building_id"))));

            }


            // credit, area and admin_note are stored through getString, so a JSON null becomes the
            // text "null" that setView checks for.
            thisMergedUnit.setCredit(allData.getString("credit"));
            thisMergedUnit.setArea(allData.getString("area"));
            if(allData.get("people") !=null && !allData.get("people").equals(null)){
                thisMergedUnit.setPeopleCount(allData.getInt("people"));

            }
            thisMergedUnit.setNote(allData.getString("admin_note"));

            thisMergedUnit.setTitle(allData.getString("name"));

            // rooms is optional: a missing key or a "null" value keeps the previous room count,
            // and other values must parse as an int.
            if (allData.has("rooms") && allData.getString("rooms") !=null && !allData.getString("rooms").equals("null") ) {
                thisMergedUnit.setRoomCount(Integer.parseInt(allData.getString("rooms")));
            }
            if(thisMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)){
                if(allData.has("building")){
                    // building arrives as a nested value re-read through getString. Its
                    // coordinates overwrite the unit's own latitude and longitude set above.
                    JSONObject building = new JSONObject(allData.getString("building"));
                    thisMergedUnit.setBuildingTitle(building.getString("name_building"));
                    thisMergedUnit.setLatitude(building.getString("latitude_building"));
                    thisMergedUnit.setLongitude(building.getString("longitude_building"));
                }

                if(allData.has("building_users")){
                    JSONObject building_user = new JSONObject(allData.getString("building_users"));
                    // For a tenant or a landlord the owner details come from
                    // building_users_landlord when that key exists; an owner has no separate owner
                    // record. A user_type outside these three leaves the occupant fields as they
                    // were.
                    switch (building_user.getString("user_type")){
                        case "tenant":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);
                            thisMergedUnit.setOccupantName(building_user.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(building_user.getString("mobile"));
                            if(allData.has("building_users_landlord")){
                                JSONObject building_user_landlord = new JSONObject(allData.getString("building_users_landlord"));
                                thisMergedUnit.setOwnerName(building_user_landlord.getString("user_name_landlord"));
                                thisMergedUnit.setOwnerMobile(building_user_landlord.getString("mobile_landlord"));
                            }
                            break;
                        case "owner":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
                            thisMergedUnit.setOccupantName(building_user.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(building_user.getString("mobile"));
                            break;
                        case "landlord":
                            thisMergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                            thisMergedUnit.setOccupantName(building_user.getString("user_name"));
                            thisMergedUnit.setOccupantMobile(building_user.getString("mobile"));
                            if(allData.has("building_users_landlord")){
                                JSONObject building_user_landlord = new JSONObject(allData.getString("building_users_landlord"));
                                thisMergedUnit.setOwnerName(building_user_landlord.getString("user_name_landlord"));
                                thisMergedUnit.setOwnerMobile(building_user_landlord.getString("mobile_landlord"));
                            }
                            break;
                    }
                }

                // Builds the report list from all_units_log: "increase" entries become incoming
                // and "decrease" entries become payment, while any other action leaves the status
                // unset. A bad log_date only leaves that entry's date unset. A JSON error is
                // caught here, so the board, charges and factor sections still run.
                List<BuildingPayment> list_payment = new ArrayList<>();
                try {
                    JSONArray all_units =  new JSONArray(allData.getString("all_units_log"));
                    for(int j =0 ; j<all_units.length();j++){
                        JSONObject payment = (JSONObject) all_units.get(j);
                        BuildingPayment paymentObject = new BuildingPayment();
                        paymentObject.setTitle(payment.getString("description"));
                        switch (payment.getString("action")){
                            case "increase":
                                paymentObject.setStatus(BuildingPayment.Status.incoming);
                                break;
                            case "decrease":
                                paymentObject.setStatus(BuildingPayment.Status.payment);
                                break;
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        try {
                            date = dateFormat.parse(payment.getString("log_date"));
                            paymentObject.setDate(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        paymentObject.setPrice(payment.getString("amount"));
                        list_payment.add(paymentObject);
                    }
                    BuildingReportAdapter buildingReportAdapter = new BuildingReportAdapter(MergedUnitDetailActivity.this,list_payment);
                    recyclerViewReport.setAdapter(buildingReportAdapter);
                    // The empty-report view shows whenever the parsed list is empty, including an
                    // empty all_units_log array.
                    empty_report.setVisibility(list_payment.size()>0?View.GONE:View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // boardList is replaced on each parse. Status "0" and "1" map to false and true,
                // and other statuses leave it unset. Board types not listed fall back to other.
                // Any exception in this block only skips the board section.
                if(allData.has("all_board")) {
                    boardList = new ArrayList<>();
                    try {
                        JSONArray all_board = new JSONArray(allData.getString("all_board"));
                        for(int m = 0 ; m < all_board.length();m++){
                            JSONObject board = (JSONObject) all_board.get(m);
                            BuildingBoard buildingBoard = new BuildingBoard();
                            buildingBoard.setTitle(board.getString("title"));
                            buildingBoard.setDescription(String.valueOf(board.get("message")));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                            Date date = new Date();
                            try {
                                date = dateFormat.parse(((JSONObject) all_board.get(m)).get("created_at").toString());
                                buildingBoard.setDate(date);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            switch (String.valueOf(board.get("status"))){
                                case "0":
                                    buildingBoard.setStatus(false);
                                    break;
                                case "1":
                                    buildingBoard.setStatus(true);
                                    break;
                            }
                            switch (String.valueOf(board.get("type"))){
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
                        BuildingBoardListAdapter buildingBoardListAdapter = new BuildingBoardListAdapter(MergedUnitDetailActivity.this,boardList,R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager,layoutProgressBar,null,false);
                        recyclerViewBoard.setAdapter(buildingBoardListAdapter);

                        // Every row opens the full board list for the unit; the tapped position is
                        // not used.
                        if (boardItemClickListener == null) {
                            boardItemClickListener = new RecyclerItemClickListener(MergedUnitDetailActivity.this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent i = new Intent(MergedUnitDetailActivity.this, ListUserBoardActivity.class);
                                    i.putExtra("unit_id", thisMergedUnit.spMergedUnitId);
                                    startActivity(i);

                                }
                            });
                            recyclerViewBoard.addOnItemTouchListener(boardItemClickListener);
                        }

                        empty_board.setVisibility(boardList.size()>0?View.GONE:View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each array element is added as its string form; the empty-charge view shows when
                // the array is empty.
                if(allData.has("building_unit_share_fixed")) {
                    ArrayList<String> charges = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(allData.getString("building_unit_share_fixed"));
                        for(int j =0 ; j < array.length(); j++){
                            charges.add(array.getString(j));
                        }

                        ChargeListAdapter chargeListAdapter = new ChargeListAdapter(MergedUnitDetailActivity.this, charges);

                        recyclerViewCharges.setAdapter(chargeListAdapter);

                        empty_charge.setVisibility(charges.size()>0?View.GONE:View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Locally stored unpaid factors for the unit are deleted first, then every factor
                // in the response is saved with createOrUpdate, so the local store ends up
                // matching the server's unpaid list. A failure while deleting is caught on its
                // own, so the rebuild still runs.
                if(allData.has("all_notpay_cartable")) {
                    ArrayList<BuildingCartableManager> cartables = new ArrayList<>();
                    try {
                        List<BuildingCartableManager> innerCartables = BuildingCartableManager.allNotPayedOfUnit(thisMergedUnit.spMergedUnitId);
                        for (int k = 0; k < innerCartables.size(); k++) {
                            innerCartables.get(k).delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray payment = new JSONArray(allData.getString("all_notpay_cartable"));
                        for(int k = 0 ; k<payment.length() ; k++){
                            JSONObject objectPayment   = (JSONObject) payment.get(k);
                            BuildingCartableManager paymentObject = new BuildingCartableManager();
                            paymentObject.setBuildingId(thisMergedUnit.buildingId);
                            // Ids are read through String.valueOf so numeric and string JSON
                            // values both parse as long.
                            paymentObject.setSpCartableId(Long.parseLong(String.valueOf(objectPayment.get("id"))));
                            paymentObject.setBuildingUnitId(Long.parseLong(String.valueOf(objectPayment.get("building_unit_id"))));
                            paymentObject.setShareMonth(String.valueOf(objectPayment.get("share_month")));
                            paymentObject.setShareYear(String.valueOf(objectPayment.get("share_year")));

                            // This format uses Locale.US. A created_at or deadline_date that fails
                            // to parse leaves that date unset without dropping the factor.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                    Locale.US);
                            try {
                                paymentObject.setCreatedAt(dateFormat.parse(String.valueOf(objectPayment.get("created_at"))));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                paymentObject.setExpireDate(dateFormat.parse(String.valueOf(objectPayment.get("deadline_date"))));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }

                            // fixes and items are each read as the string form of a JSON array and
                            // parsed again. Both use BuildingCartableFixManager, with id, title
                            // and amount taken from differently named keys.
                            JSONArray fix = new JSONArray(String.valueOf(objectPayment.get("fixes")));
                            ArrayList<BuildingCartableFixManager> fixes = new ArrayList<>();
                            for(int f = 0 ; f < fix.length();f++){
                                JSONObject fixiObject   = (JSONObject) fix.get(f);
                                BuildingCartableFixManager fixi = new BuildingCartableFixManager();
                                fixi.setId(String.valueOf(fixiObject.get("id")));
                                fixi.setTitle(String.valueOf(fixiObject.get("share_fix_title")));
                                fixi.setAmount(String.valueOf(fixiObject.get("share_fix_amount")));
                                fixes.add(fixi);
                            }
                            paymentObject.setFixes(fixes);

                            JSONArray item = new JSONArray(String.valueOf(objectPayment.get("items")));
                            ArrayList<BuildingCartableFixManager> items = new ArrayList<>();
                            for(int i = 0 ; i < item.length();i++){
                                JSONObject itemObject   = (JSONObject) item.get(i);
                                BuildingCartableFixManager invoice = new BuildingCartableFixManager();
                                invoice.setId(String.valueOf(itemObject.get("id")));
                                invoice.setTitle(String.valueOf(itemObject.get("share_item_info")));
                                invoice.setAmount(String.valueOf(itemObject.get("share_item_amount")));
                                items.add(invoice);
                            }
                            paymentObject.setItems(items);
                            paymentObject.setBuildingUnitName("واحد " + thisMergedUnit.title + " " + thisMergedUnit.buildingTitle);
                            // is_payable is read from the unit-level object, so every factor in
                            // this response gets the same payable flag; when the key is absent the
                            // factor keeps its default.
                            if(allData.has("is_payable")){
                                paymentObject.setPayable(allData.getString("is_payable").equals("true")?true:false);
                            }
                            paymentObject.setTitle(objectPayment.getString("title"));
                            paymentObject.setDescription(objectPayment.getString("description"));
                            BuildingCartableManager.createOrUpdate(paymentObject);
                            cartables.add(paymentObject);

                        }
                        // The slider is built before the manager details are read, so a missing
                        // building key, which throws below, still leaves the factors visible.
                        buildSliderFactors(cartables);

                        JSONObject building = new JSONObject(allData.getString("building"));
                        // Manager mobile and name are each shown only when present in the building
                        // object; a missing key hides that row.
                        if(building.has("manager_mobile")){
                            adminMobile.getContentView().setText(building.getString("manager_mobile"));
                            adminMobile.setVisibility(View.VISIBLE);
                        }else{
                            adminMobile.setVisibility(View.GONE);
                        }
                        if(building.has("manager_fullname")){
                            adminName.getContentView().setText(building.getString("manager_fullname"));
                            adminName.setVisibility(View.VISIBLE);
                        }else{
                            adminName.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached only when the whole parse above succeeded, so the views are never filled
            // from a half-parsed object.
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initActionBarTitle();
        getAttachedBillConsumptionFromServer(this, thisMergedUnit);

    }

    /**
     * Fills the factors pager and its dot indicator, focuses the last factor and wires page
     * changes to the pay button. Up to four factors get one dot each. Five or more get three: two
     * plain end dots and an ellipsis drawable in the middle, so six factors show three dots.
     */
    private void buildSliderFactors(ArrayList<BuildingCartableManager> mFactorItems) {

        mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
        final SlidingFactorAdapter slidingFactorAdapter = new SlidingFactorAdapter(getActivity(), mFactorItems);

        mPagerBills.setAdapter(slidingFactorAdapter);
        // The pager jumps to the last factor, matching the focusedFactor chosen just below.
        mPagerBills.setCurrentItem(mFactorItems.size()-1, true);
        if(mFactorItems.size()>0){
            focusedFactor = mFactorItems.get(mFactorItems.size()-1);
            merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable()?View.VISIBLE:View.GONE);
        } else {
            focusedFactor = null;
            merged_unit_factors.getButtonRight().setVisibility(View.GONE);
        }
        if(slidingFactorAdapter.getCount() <= 4){
            dotscountBills = slidingFactorAdapter.getCount();
        }else{
            dotscountBills = 3;
        }


        dotsBills = new ImageView[dotscountBills];
        // The indicator is hidden when there is one factor or none, since a single dot would carry
        // no information.
        sliderDotsLayout.setVisibility(dotscountBills>1?View.VISIBLE:View.GONE);

        sliderDotsLayout.removeAllViews();

        if(slidingFactorAdapter.getCount() <=4){
            for (int i = 0; i < dotscountBills; i++) {
                dotsBills[i] = new ImageView(getActivity());

                dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                sliderDotsLayout.addView(dotsBills[i], params);
            }
        }else{
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Slot 0 and slot 2 are plain dots, and slot 1 is the ellipsis drawable with a 5
                // pixel top margin. Using | instead of || on these booleans gives the same result.
                if(i==0 | i==2){
                    dotsBills[i] = new ImageView(getActivity());

                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));
                    params.setMargins(8, 0, 8, 0);
                }else{
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.etc_drawable));
                    params.setMargins(8, 5, 8, 0);
                }

                sliderDotsLayout.addView(dotsBills[i], params);
            }
        }


        if (factorsPageListener != null) {
            mPagerBills.removeOnPageChangeListener(factorsPageListener);
        }
        factorsPageListener = new CustomViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the pay target with the page and shows the pay button only when
                // the newly shown factor is payable.
                focusedFactor = mFactorItems.get(position);
                merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable()?View.VISIBLE:View.GONE);
                if(slidingFactorAdapter.getCount() <= 4){
                    // Dots are laid out in reverse page order. With 3 factors, position 0 lights
                    // dotsBills[2] and position 2 lights dotsBills[0]; all dots are reset first so
                    // only one stays active.
                    for (int i = 0; i < dotscountBills; i++) {
                        dotsBills[dotscountBills-1-i].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                    }

                    dotsBills[dotscountBills-1-position].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                }else{
                    // With five or more factors only the ends are exact: position 0 lights slot 2,
                    // the last position lights slot 0, and any middle page lights the ellipsis.
                    // With 6 factors, position 3 shows the active ellipsis.
                    if(position == 0){
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable));

                    }else if(position == slidingFactorAdapter.getCount()-1){
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.active_dot));
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable));
                    }else{
                        dotsBills[1].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.etc_drawable_active));
                        dotsBills[2].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                        dotsBills[0].setImageDrawable(ContextCompat.getDrawable(MergedUnitDetailActivity.this, R.drawable.non_active_dot));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPagerBills.addOnPageChangeListener(factorsPageListener);

        // Empty list: the empty view shows, and both the unpaid banner and the factor data hide.
        // Otherwise the reverse holds.
        empty_factor.setVisibility(mFactorItems.size()>0?View.GONE:View.VISIBLE);
        unpayed_factor_layout.setVisibility(mFactorItems.size()>0?View.VISIBLE:View.GONE);
        factor_data_layout.setVisibility(mFactorItems.size()>0?View.VISIBLE:View.GONE);
        unpayed_factor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The banner tap scrolls the page to the factors widget using its current top
                    // offset.
                    nestedScrollView.smoothScrollTo(0, merged_unit_factors.getTop());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Puts both energy sections into loading state and returns early when forceOnline reports
     * true. Any server answer first clears all arcs. On success all six bill code fields are
     * nulled and each returned item is applied through parseMergedUnitEnergy, so a bill missing
     * from the response stays shown as unattached. An exception partway through skips the
     * remaining items.
     */
    private void getAttachedBillFromServer(final Context context, final MergedUnit mergedUnit) {
        unitEnergy.startLoading();
        buildingEnergy.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                unitEnergy.stopLoading();
                buildingEnergy.stopLoading();
                return;
            }
            final ApiMergedUnit apiMergedUnit = new ApiMergedUnit(context);
            apiMergedUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                                                 @Override
                                                 public void Result(int ResultCode, String msg, Object response) {
                                                     unitEnergy.stopLoading();
                                                     buildingEnergy.stopLoading();
                                                     clearArcs();
                                                     if (ResultCode == ApiAccess.ResultCode_Success) {
                                                         thisMergedUnit.setUnitGas(null);
                                                         thisMergedUnit.setUnitElec(null);
                                                         thisMergedUnit.setUnitWater(null);

                                                         thisMergedUnit.setBuildingWater(null);
                                                         thisMergedUnit.setBuildingElec(null);
                                                         thisMergedUnit.setBuildingGas(null);
                                                         try {
                                                             byte[] bytes = (byte[]) response;
                                                             JSONObject res = new JSONObject(new String(bytes, "UTF-8"));
                                                             JSONArray payment = (JSONArray) res.get("data");
                                                             for (int i = 0; i < payment.length(); i++) {
                                                                 JSONObject itemObject = payment.getJSONObject(i);
                                                                 MergedUnitDetailActivity.this.parseMergedUnitEnergy(itemObject);
                                                             }

                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     } else {
                                                         new MessageToast(context, msg).show(0);
                                                     }
                                                 }
                                             }

            );
            apiMergedUnit.getAttachedBill(mergedUnit.spMergedUnitId);

        } catch (Exception e) {
            unitEnergy.stopLoading();
            buildingEnergy.stopLoading();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Maps one attached-bill item onto thisMergedUnit and a ConsumptionMergedUnit record, then
     * persists both and redraws one arc. bill_type_id "1", "2" and "3" select water, electricity
     * and gas. unit_type "build" fills the building field and marks the record as shared; "unit"
     * marks it as the unit's own.
     */
    public void parseMergedUnitEnergy(JSONObject data) throws JSONException {
        ConsumptionMergedUnit consumptionMergedUnit = new ConsumptionMergedUnit();
        switch (data.getString("bill_type_id")){
            case "1":
                consumptionMergedUnit.setCompany(Water);
                if(data.getString("unit_type").equals("build")){
                    thisMergedUnit.buildingWater = data.getString("number");
                }else{
                    thisMergedUnit.unitWater = data.getString("number");

                }
                break;
            case  "2":
                consumptionMergedUnit.setCompany(Electricy);
                if(data.getString("unit_type").equals("build")){
                    thisMergedUnit.buildingElec = data.getString("number");
                }else{
                    thisMergedUnit.unitElec = data.getString("number");

                }
                break;
            case  "3":
                consumptionMergedUnit.setCompany(Gas);
                if(data.getString("unit_type").equals("build")){
                    thisMergedUnit.buildingGas = data.getString("number");
                }else{
                    thisMergedUnit.unitGas = data.getString("number");

                }
                break;
        }
        switch (data.getString("unit_type")){
            case "build":
                consumptionMergedUnit.setShare(true);
                break;
            case "unit":
                consumptionMergedUnit.setShare(false);
                break;
        }
        // The energy sub-object for the company supplies the values: avg_unit becomes the average,
        // user_unit the value, min_unit point1 and max_unit point6. init_seekBarConsuptiom later
        // uses them for the arc position and for the flat-range check.
        JSONObject energy = data.getJSONObject("energy");
        JSONObject tempObject = null;
        if( consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Water)){
            tempObject =  energy.getJSONObject("water");
        }else if( consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Electricy)){
            tempObject =  energy.getJSONObject("electrical");
        }else if( consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Gas)){
            tempObject =  energy.getJSONObject("gas");
        }
        consumptionMergedUnit.setAverage(Double.valueOf(tempObject.getString("avg_unit")));
        consumptionMergedUnit.setValue(Double.valueOf(tempObject.getString("user_unit")));
        consumptionMergedUnit.setPoint1(Double.valueOf(tempObject.getString("min_unit")));
        consumptionMergedUnit.setPoint6(Double.valueOf(tempObject.getString("max_unit")));
        consumptionMergedUnit.setSpMrgedUnitId(thisMergedUnit.spMergedUnitId);
        // The consumption record and the updated bill code are saved before drawing, so the local
        // store holds what the arcs show.
        ConsumptionMergedUnit.createOrUpdate(consumptionMergedUnit);
        thisMergedUnit.update();
        // Shared records draw on the building arc and its icons; the rest draw on the unit arc.
        switch (consumptionMergedUnit.getCompany()){
            case Electricy:
                if(!consumptionMergedUnit.isShare()){
                    setArcsView(unitElecbottomImg,Electricy,consumptionMergedUnit.isShare());
                    setArcConsumption(unitElecArc,unitElecCenterImg,Electricy,consumptionMergedUnit);
                }else{
                    setArcsView(buildingElecbottomImg,Electricy, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingElecArc,buildingElecCenterImg,Electricy,consumptionMergedUnit);
                }
                break;
            case Gas:
                if(!consumptionMergedUnit.isShare()){
                    setArcsView(unitGasbottomImg,Gas, consumptionMergedUnit.isShare());
                    setArcConsumption(unitGasArc,unitGasCenterImg,Gas,consumptionMergedUnit);
                }else{
                    setArcsView(buildingGasbottomImg,Gas, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingGasArc,buildingGasCenterImg,Gas,consumptionMergedUnit);
                }
                break;
            case Water:
                if(!consumptionMergedUnit.isShare()){
                    setArcsView(unitWaterbottomImg, Water,consumptionMergedUnit.isShare());
                    setArcConsumption(unitWaterArc,unitWaterCenterImg, Water,consumptionMergedUnit);
                }else{
                    setArcsView(buildingWaterbottomImg, Water, consumptionMergedUnit.isShare());
                    setArcConsumption(buildingWaterArc,buildingWaterCenterImg, Water,consumptionMergedUnit);
                }
                break;

        }

    }

    /**
     * Building arcs open only this message; shared bills cannot be opened or attached from this
     * screen.
     */
    private void showCommonPayBillDialog() {

        new MaterialMessageDialog(MergedUnitDetailActivity.this.getActivity(), getResources().getString(R.string.common_bill), getResources().getString(R.string.common_bill_content), true).show();
    }

    /**
     * The yellow bar is the single status line for offline and failed loads; hideYellowBar runs
     * only after a successful unit data fetch.
     */
    private void showYellowBar(String text) {
        errorNetAccessLayout.setVisibility(View.VISIBLE);
        error_net_access_text.setText(text);
    }

    private void hideYellowBar() {
        errorNetAccessLayout.setVisibility(View.GONE);
    }


    /**
     * Sends the whole house to the server with a progress view, returning early with it stopped
     * when forceOnline reports true. On success it toasts, persists the local object and refetches
     * attached bills so the arcs and labels reflect the new codes. On failure the server message
     * appears in an error dialog.
     */
    public void updateHouseToserver(final Context context, final MergedUnit houses) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse mApiHouse = new ApiHouse(context);
            mApiHouse.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String msg, Object response) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        new MessageToast(context, msg).show(0);
                        houses.update();
                        getAttachedBillFromServer(MergedUnitDetailActivity.this, houses);
                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, msg, true).show();
                    }

                }
            });
            mApiHouse.updateHouse(houses);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MaterialMessageDialog(context, context.getResources().getString(R.string.error), getResources().getString(R.string.try_again), true).show();
        }

    }
    /**
     * Only the unit energy widget shows loading during this request. On success the company is
     * derived from the bill code, the matching unit field is set and persisted, the bottom icon
     * updates and setView runs. The arc itself is not redrawn until attached bills are fetched
     * again.
     */
    public void attachBillToHouse(final Context context, final MergedUnit house, final Long billCode) {
        unitEnergy.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                unitEnergy.stopLoading();
                return;
            }
            final ApiHouse mApiHouse = new ApiHouse(context);
            mApiHouse.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String msg, Object response) {

                    unitEnergy.stopLoading();
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        try {
                            // getAutoBillCompany is called twice on the same code, once to store
                            // and once to redraw; a code matching no company changes nothing in
                            // either switch.
                            switch (Bill.getAutoBillCompany(billCode)) {
                                case Gas:
                                    MergedUnitDetailActivity.this.thisMergedUnit.setUnitGas(String.valueOf(billCode));
                                    break;
                                case Water:
                                    MergedUnitDetailActivity.this.thisMergedUnit.setUnitWater(String.valueOf(billCode));
                                    break;
                                case Electricy:
                                    MergedUnitDetailActivity.this.thisMergedUnit.setUnitElec(String.valueOf(billCode));
                                    break;
                            }
                            MergedUnitDetailActivity.this.thisMergedUnit.update();
                            switch (Bill.getAutoBillCompany(billCode)) {
                                case Gas:
                                    MergedUnitDetailActivity.this.setArcsView(unitGasbottomImg,Gas,false);
                                    break;
                                case Water:
                                    MergedUnitDetailActivity.this.setArcsView(unitWaterbottomImg,Water,false);
                                    break;
                                case Electricy:
                                    MergedUnitDetailActivity.this.setArcsView(unitElecbottomImg,Electricy,false);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setView();

                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, msg, true).show();
                    }
                }
            });
            mApiHouse.attachBillToHouse(house,billCode);
        } catch (Exception e) {

            unitEnergy.stopLoading();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }
    /**
     * Nothing is sent until the user accepts the confirmation dialog. On success the matching unit
     * field is cleared and the stored consumption record for that company is deleted. The unit is
     * persisted and the icon and arc are reset to their unattached look.
     */
    public void deAttachBillToHouse(final Context context, final MergedUnit mergedUnit, final Long billCode) {


        new MaterialDeleteDialog(MergedUnitDetailActivity.this, getResources().getString(R.string.are_you_sure_deattach_title), context.getResources().getString(R.string.are_you_sure_deattach_unit), true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                unitEnergy.startLoading();
                try {
                    if (ApiAccess.forceOnline(context, 0, true)) {
                        unitEnergy.stopLoading();
                        return;
                    }
                    ApiHouse mApiHouse = new ApiHouse(context);
                    mApiHouse.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                        @Override
                        public void Result(int ResultCode, String msg, Object response) {
                            unitEnergy.stopLoading();

                            if (ResultCode == ApiAccess.ResultCode_Success) {
                                try {
                                    switch (Bill.getAutoBillCompany(billCode)) {
                                        case Gas:
                                            thisMergedUnit.setUnitGas(null);
                                            // The record is looked up with get(company,
                                            // spMergedUnitId, false). If none is stored, delete
                                            // throws, the catch skips the persist and redraw, and
                                            // setView below still runs.
                                            ConsumptionMergedUnit consumptionMergedUnitGas = ConsumptionMergedUnit.get(Gas,thisMergedUnit.spMergedUnitId,false);
                                            consumptionMergedUnitGas.delete();
                                            break;
                                        case Water:
                                            thisMergedUnit.setUnitWater(null);
                                            ConsumptionMergedUnit consumptionMergedUnitWates = ConsumptionMergedUnit.get(Water,thisMergedUnit.spMergedUnitId,false);
                                            consumptionMergedUnitWates.delete();
                                            break;
                                        case Electricy:
                                            thisMergedUnit.setUnitElec(null);
                                            ConsumptionMergedUnit consumptionMergedUnitElec = ConsumptionMergedUnit.get(Electricy,thisMergedUnit.spMergedUnitId,false);
                                            consumptionMergedUnitElec.delete();
                                            break;
                                    }
                                    thisMergedUnit.update();
                                    switch (Bill.getAutoBillCompany(billCode)) {
                                        case Gas:
                                            setArcsView(unitGasbottomImg, Gas,false);
                                            // Passing null consumption to setArcConsumption only
                                            // resets the icon and stroke, so the gas and
                                            // electricity cases also call init_seekBarConsuptiom
                                            // with null to drop the arc to 1.
                                            MergedUnitDetailActivity.this.setArcConsumption(unitGasArc,unitGasCenterImg, Gas,null);
                                            init_seekBarConsuptiom(unitGasArc, null);
                                            break;
                                        case Water:
                                            MergedUnitDetailActivity.this.setArcsView(unitWaterbottomImg, Water,false);
                                            MergedUnitDetailActivity.this.setArcConsumption(unitWaterArc,unitWaterCenterImg, Water,null);
                                            break;
                                        case Electricy:
                                            setArcsView(unitElecbottomImg, Electricy,false);
                                            MergedUnitDetailActivity.this.setArcConsumption(unitElecArc,unitElecCenterImg, Electricy,null);
                                            init_seekBarConsuptiom(unitElecArc, null);
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setView();


                            } else {
                                String title = context.getResources().getString(R.string.error);
                                new MaterialMessageDialog(context, title, msg, true).show();
                            }
                        }
                    });
                    mApiHouse.deAttachBillToHouse(mergedUnit,billCode);
                } catch (Exception e) {

                    unitEnergy.stopLoading();
                    new MessageToast(context, context.getString(R.string.try_again)).show(0);
                }
            }
        }).show();
    }


    /**
     * Any notification from the connectivity observable refetches both the unit data and the
     * attached bills.
     */
    @Override
    public void update(Observable observable, Object o) {
        getMergedUnitDataFromServer(this, thisMergedUnit);
        getAttachedBillFromServer(this, thisMergedUnit);
    }


    /**
     * Sets all three unit labels from whichever unit bill codes are present, then one bottom icon
     * for the given company. A shared arc shows the shared icon when the building code is set and
     * the not-attached variant when it is missing. A unit arc shows the owner icon when the unit
     * code is set and the link icon otherwise.
     */
    private void setArcsView(ImageView img,Bill.BillCompany company,boolean isShare) {
        unitWaterText.setText(thisMergedUnit.getUnitWater() != null ? "قبض آب" : "اتصال قبض آب");
        unitElecText.setText(thisMergedUnit.getUnitElec() != null ? "قبض برق" : "اتصال قبض برق");
        unitGasText.setText(thisMergedUnit.getUnitGas() != null ? "قبض گاز" : "اتصال قبض گاز");

        if (company.equals(Water)) {
            if(isShare){
                img.setImageResource(thisMergedUnit.getBuildingWater() != null? R.mipmap.bill_is_share_icon:R.mipmap.bill_is_share_icon_not_attached);
            }else{
                img.setImageResource(thisMergedUnit.getUnitWater() != null?R.mipmap.bill_has_owner_icon:R.mipmap.bill_link_icon);
            }


        } else if (company.equals(Electricy)) {
            if(isShare){
                img.setImageResource(thisMergedUnit.getBuildingElec() != null? R.mipmap.bill_is_share_icon:R.mipmap.bill_is_share_icon_not_attached);
            }else{
                img.setImageResource(thisMergedUnit.getUnitElec() != null?R.mipmap.bill_has_owner_icon:R.mipmap.bill_link_icon);
            }
        } else if (company.equals(Gas)) {
            if(isShare){
                img.setImageResource(thisMergedUnit.getBuildingGas() != null? R.mipmap.bill_is_share_icon:R.mipmap.bill_is_share_icon_not_attached);
            }else{
                img.setImageResource(thisMergedUnit.getUnitGas() != null?R.mipmap.bill_has_owner_icon:R.mipmap.bill_link_icon);
            }

        }
    }


    /**
     * The arc always resets to a white stroke and a gray company icon first. Only when consumption
     * data is given does it switch to the colored icon and company stroke color and animate the
     * progress. With null the progress is left untouched.
     */
    private void setArcConsumption(ArcProgress mArc,ImageView waterImg, Bill.BillCompany company, ConsumptionMergedUnit consumptionMergedUnit) {
        mArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        switch (company) {
            case Gas:
                waterImg.setImageResource(R.mipmap.new_icon_gas_gray);
                break;
            case Water:
                waterImg.setImageResource(R.mipmap.new_icon_water_gray);
                break;
            case Electricy:
                waterImg.setImageResource(R.mipmap.new_icon_power_gray);
                break;
        }
        if( consumptionMergedUnit!= null){
            if (company.equals(Water)) {
                waterImg.setImageResource(R.mipmap.new_icon_water);
                mArc.setFinishedStrokeColor(getResources().getColor(R.color.water_finished_color));
            } else if (company.equals(Electricy)) {
                waterImg.setImageResource(R.mipmap.new_icon_power);
                mArc.setFinishedStrokeColor(getResources().getColor(R.color.elec_finished_color));
            } else if (company.equals(Gas)) {
                waterImg.setImageResource(R.mipmap.new_icon_gas);
                mArc.setFinishedStrokeColor(getResources().getColor(R.color.gas_finished_color));
            }
            init_seekBarConsuptiom(mArc, consumptionMergedUnit);
        }

    }


    /**
     * Resets all unit labels and icons to the unattached state and sets all six arcs to progress
     * 1. getAttachedBillFromServer runs this before applying fresh data, so an arc with no item in
     * the response stays empty.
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
     * Passes spMergedUnitId under the same houseId key that ui_init reads; the result comes back
     * in onActivityResult under EDIT_MERGED_UNIT_REQUESR_ID.
     */
    private void startEditActivity() {
        Intent intent = new Intent(this, NewMergedUnitActivity.class);
        intent.putExtra("houseId", thisMergedUnit.spMergedUnitId);
        startActivityForResult(intent, EDIT_MERGED_UNIT_REQUESR_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == EDIT_MERGED_UNIT_REQUESR_ID){
            getMergedUnitDataFromServer(this, thisMergedUnit);
        }
        // Results for request code 10 are handed to factorPardakhtUtil, which exists only after
        // the pay button has been pressed.
        if (requestCode == 10) {
            factorPardakhtUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads per-period consumption for each attached bill type into the chart widget. The whole
     * widget hides when the data array is empty. Items are processed from last to first, so the
     * first item in the array is drawn last and stays on screen; for data [water, gas], gas is
     * drawn first and water is left visible.
     */
    private void getAttachedBillConsumptionFromServer(final Context context, final MergedUnit mergedUnit) {
        line_bar.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                line_bar.stopLoading();
                return;
            }
            final ApiMergedUnit apiMergedUnit = new ApiMergedUnit(context);
            apiMergedUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                                                 @Override
                                                 public void Result(int ResultCode, String msg, Object response) {
                                                     line_bar.stopLoading();
                                                     if (ResultCode == ApiAccess.ResultCode_Success) {

                                                         try {
                                                             byte[] bytes = (byte[]) response;
                                                             JSONObject res = new JSONObject(new String(bytes, "UTF-8"));
                                                             JSONArray payment = (JSONArray) res.get("data");
                                                             line_bar.setVisibility(payment.length()>0?View.VISIBLE:View.GONE);
                                                             for(int i = payment.length()-1 ; i>=0;i--){
                                                                 JSONObject itemObject = (JSONObject) payment.get(i);
                                                                 JSONArray bills_all_period = new JSONArray(itemObject.getString("bills_all_period"));
                                                                 switch (itemObject.getString("bill_type_id")){
                                                                     case "1":
                                                                         periodStringWater = new ArrayList<>();
                                                                         valusWater = new ArrayList<>();
                                                                         for(int j =0 ; j < bills_all_period.length();j++){
                                                                             JSONObject bill_all_period = (JSONObject) bills_all_period.get(j);
                                                                             // Each label is a fixed prefix plus period_number.
                                                                             // Each energy value must parse as a float; a bad
                                                                             // value aborts the loop through the outer catch and
                                                                             // leaves later items unread.
                                                                             periodStringWater.add("دوره " + bill_all_period.getString("period_number"));
                                                                             valusWater.add(Float.parseFloat(bill_all_period.getString("energy")));
                                                                         }
                                                                         setSelectButtonEnable(select_bar_water, Water, true);
                                                                         setLineBarData(Water, periodStringWater, valusWater);


                                                                         break;
                                                                     case  "2":
                                                                         periodStringElec = new ArrayList<>();
                                                                         valusElec = new ArrayList<>();
                                                                         for(int j =0 ; j < bills_all_period.length();j++){
                                                                             JSONObject bill_all_period = (JSONObject) bills_all_period.get(j);
                                                                             periodStringElec.add("دوره " + bill_all_period.getString("period_number"));
                                                                             valusElec.add(Float.parseFloat(bill_all_period.getString("energy")));
                                                                         }
                                                                         setSelectButtonEnable(select_bar_elec,Electricy,true);
                                                                         setLineBarData(Electricy,periodStringElec,valusElec);

                                                                         break;
                                                                     case  "3":
                                                                         periodStringGas = new ArrayList<>();
                                                                         valusGas = new ArrayList<>();
                                                                         for(int j =0 ; j < bills_all_period.length();j++){
                                                                             JSONObject bill_all_period = (JSONObject) bills_all_period.get(j);
                                                                             periodStringGas.add("دوره " + bill_all_period.getString("period_number"));
                                                                             valusGas.add(Float.parseFloat(bill_all_period.getString("energy")));
                                                                         }
                                                                         setSelectButtonEnable(select_bar_gas,Gas,true);
                                                                         setLineBarData(Gas, periodStringGas, valusGas);
                                                                         break;
                                                                 }
                                                             }
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     } else {
                                                         new MessageToast(context, msg).show(0);
                                                     }
                                                 }
                                             }

            );
            apiMergedUnit.getBillsConsumption(mergedUnit.spMergedUnitId);

        } catch (Exception e) {
            line_bar.stopLoading();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }


    /**
     * Shows only the chart for the chosen company and redraws it from the given series. The
     * no-history text shows when there are fewer than two values: a single period draws one point
     * with the message beside it, and zero periods draw an empty chart.
     */
    private void setLineBarData( Bill.BillCompany company, ArrayList<String> periodString, ArrayList<Float> valus) {
        switch (company){
            case Gas:
                anyChartViewWater.setVisibility(View.GONE);
                anyChartViewElec.setVisibility(View.GONE);
                anyChartViewGas.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewGas,new BillPeriodsConsumption(Gas, periodString, valus));
                break;
            case Water:
                anyChartViewElec.setVisibility(View.GONE);
                anyChartViewGas.setVisibility(View.GONE);
                anyChartViewWater.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewWater,new BillPeriodsConsumption(Water, periodString, valus));
                break;
            case Electricy:
                anyChartViewGas.setVisibility(View.GONE);
                anyChartViewWater.setVisibility(View.GONE);
                anyChartViewElec.setVisibility(View.VISIBLE);
                configLineChart(anyChartViewElec,new BillPeriodsConsumption(Electricy, periodString, valus));
                break;
        }
        noHistory.setVisibility(valus.size()>1?View.GONE:View.VISIBLE);

    }


    /**
     * X axis entry i carries label i and point i is plotted at (i, value i). The values list must
     * be at least as long as the periods list, or get(i) throws.
     */
    public void configLineChart(LineChartView linChart,BillPeriodsConsumption billPeriodsConsumption){
        List<PointValue> mPointValues = new ArrayList<PointValue>();
        List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();


        Line line = new Line(mPointValues);

        for (int i = 0; i < billPeriodsConsumption.getPeriods().size(); i++) {
            mAxisXValues.add(i, new AxisValue(i).setLabel(billPeriodsConsumption.getPeriods().get(i)));
        }
        for (int i = 0; i < billPeriodsConsumption.getPeriods().size(); i++) {
            mPointValues.add(new PointValue(i, billPeriodsConsumption.getValues().get(i)));
        }
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis();
        axisX.setValues(mAxisXValues);

        data.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        data.setAxisYLeft(axisY);
        axisX.setTextColor(Color.parseColor("#444444"));
        axisY.setTextColor(Color.parseColor("#444444"));
        axisX.setTextSize(9);
        axisY.setTextSize(9);
        axisX.setName("دوره");
        axisX.setHasTiltedLabels(true);
        axisX.setTypeface(Static.Fonts.getfontMedium());
        axisY.setHasTiltedLabels(true);
        axisY.setTypeface(Static.Fonts.getfontMedium());
        // Axis name and line color follow the company, and the data is set on that company's chart
        // field. setLineBarData passes that same chart as linChart, so both refer to one view.
        switch (billPeriodsConsumption.getBillCompany()){
            case Gas:
                axisY.setName("میانگین مصرف گاز");
                line.setColor(Color.parseColor("#f44336"));
                anyChartViewGas.setLineChartData(data);
                break;
            case Water:
                axisY.setName("میانگین مصرف آب");
                line.setColor(Color.parseColor("#03a9f4"));
                anyChartViewWater.setLineChartData(data);
                break;
            case Electricy:
                axisY.setName("میانگین مصرف برق");
                line.setColor(Color.parseColor("#ff9800"));
                anyChartViewElec.setLineChartData(data);
                break;
        }

    }

    /**
     * Pairs an x label with a numeric value by passing both straight to the library's
     * ValueDataEntry constructor.
     */
    public static class CustomDataEntry extends ValueDataEntry {

        CustomDataEntry(String x, Number value) {
            super(x, value);
        }

    }

    /**
     * Disabled buttons get the disabled background. Enabled buttons get their company's
     * background.
     */
    private void setSelectButtonEnable(Button button,Bill.BillCompany company, boolean t) {
        button.setEnabled(t);
        if (!t) {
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
     * For a unit arc with a stored bill code whose local Bill has a last pay bill, it opens
     * PayBillViewActivity with that pay bill id and adapter id -1. With no code it loads the
     * company's unassigned bills into the picker sheet, half-opens it and records the company for
     * the add-new row. A code set without a local bill or pay bill does nothing. Building arcs
     * only show the common-bill message, and any exception, such as a non-numeric code, is caught
     * and printed.
     */
    private View.OnClickListener assignBillsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                Intent i = new Intent(MergedUnitDetailActivity.this, PayBillViewActivity.class);
                switch (v.getId()) {
                    case R.id.unit_gas_arc:
                        if (thisMergedUnit.getUnitGas() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())).getLast() != null) {
                            i.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitGas())).getLast().id);
                            i.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(i);
                        } else {
                            if (thisMergedUnit.getUnitGas() == null) {
                                billList = HousesTool.getUnassignedBillsWithPayBills(Gas);
                                billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                                recyclerViewBillSelect.setAdapter(billAdapter);
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                                selectedCompany = Gas;
                            }
                        }

                        break;
                    case R.id.unit_elec_arc:
                        if (thisMergedUnit.getUnitElec() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())).getLast() != null) {
                            i.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitElec())).getLast().id);
                            i.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(i);
                        } else {
                            if (thisMergedUnit.getUnitElec() == null) {
                                billList = HousesTool.getUnassignedBillsWithPayBills(Electricy);
                                billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                                recyclerViewBillSelect.setAdapter(billAdapter);
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                                selectedCompany = Electricy;
                            }
                        }

                        break;
                    case R.id.unit_water_arc:
                        if (thisMergedUnit.getUnitWater() != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())) != null && Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())).getLast() != null) {
                            i.putExtra("EXTRA_PAYBILLID", Bill.get(Long.parseLong(thisMergedUnit.getUnitWater())).getLast().id);
                            i.putExtra("EXTRA_ADAPTER_ID", -1);
                            startActivity(i);
                        } else {
                            if (thisMergedUnit.getUnitWater() == null) {
                                billList = HousesTool.getUnassignedBillsWithPayBills(Water);
                                billAdapter = new HouseBillAdapter(MergedUnitDetailActivity.this, billList, R.layout.house_bill_list_row);
                                recyclerViewBillSelect.setAdapter(billAdapter);
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                                selectedCompany = Water;
                            }
                        }

                        break;
                    case R.id.building_gas_arc:
                        showCommonPayBillDialog();
                        break;
                    case R.id.building_elec_arc:
                        showCommonPayBillDialog();
                        break;
                    case R.id.building_water_arc:
                        showCommonPayBillDialog();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    }
