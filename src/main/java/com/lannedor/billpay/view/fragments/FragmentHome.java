/*
 * Builds and drives the home dashboard screen. ui_init finds and wires the widgets and a
 * bottom-sheet action menu, then getDashboard fills them from a network dashboard request, falling
 * back to the last stored response when offline or on error. Unpaid bills come from the local
 * PayBill store and are rebuilt by buildSliderBillViews, while houses, board messages and unpaid
 * building factors come from the response's units array through parseMergedUnits. Pay buttons hand
 * the bill or factor on the visible page to payment helpers whose callbacks rebuild sliders or
 * reload the dashboard. Reloads also follow connectivity changes between onResume and onPause, and
 * EventBus events between onCreate and onDestroy.
 */
package com.lannedor.billpay.view.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.DashboardData;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.PlusMenuItem;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.eventbus.RefreshDashboardEvent;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.DailyOffer;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.PayBillsStats;
import com.lannedor.billpay.models.SmsData;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.receiver.SmsReciever;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.view.activity.barcode.SimpleScannerActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.DisableSmsBillsActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.EnableSmsBillsActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.InquiryBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MessageBoxActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewMergedUnitActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserPointsActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.WebViewActivity;
import com.lannedor.billpay.view.adapter.HomeBoardAdapter;
import com.lannedor.billpay.view.adapter.SlidingBillsAdapter;
import com.lannedor.billpay.view.adapter.SlidingFactorAdapter;
import com.lannedor.billpay.view.adapter.SlidingHousesAdapter;
import com.lannedor.billpay.view.dialog.ClipboardBillDialog;
import com.lannedor.billpay.view.dialog.DialogSelectSmsPaybill;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingFragment;
import com.lannedor.billpay.view.material_components.CircleArcProgress;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;
import com.lannedor.billpay.view.widget.LogComponent;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.iid.InstanceID;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Observer so that ConnectivityReceiver's observable can call update(). The fragment is
 * added as an observer in onResume and removed in onPause, so connectivity changes only trigger
 * reloads while the screen is resumed.
 */
public class FragmentHome extends FragmentBase implements Observer {


    /**
     * Request code for NewMergedUnitActivity starts from the add-unit header and the empty-state
     * button. onActivityResult in this class only acts on 1030, so a result under this code gets
     * nothing beyond the super call.
     */
    public static final int HOUSE_SELECT_REQUEST_CODE = 1020;
    /**
     * Codes matched in onRequestPermissionsResult. A grant under PERMISSION_REQ_CODE leads to a
     * clipboard read. PERMISSION_READ_CALL_LOG continues into the same check as camera code 200,
     * which opens the scanner when the first result is granted.
     */
    static final int PERMISSION_REQ_CODE = 4;
    static final int PERMISSION_READ_CALL_LOG = 5;
    //views
    WidgetLayout widget_board;
    WidgetLayout widget_paybills;
    WidgetLayout car_widget;
    WidgetLayout widget_merged_units;
    WidgetLayout widget_messages;
    WidgetLayout widget_logs;
    WidgetLayout merged_unit_factors;
    WidgetLayout user_point;
    FloatingActionButton add_barcode_layout;
    RelativeLayout managementShortcutContainer;
    ImageView managementShortcut;
    FloatingActionButton add_new_bill_layout;
    protected View houseRelativeEmpty;
    ColoredButton addNewHouse;
    Button enableBtn, inquiryBtn;
    LogComponent logComponentPayedBills, logComponentMyHouses, logComponentConsumption;
    private CustomViewPager mPagerHouses, mPagerBills, mPagerFactors;
    View add_new_unit_layout;
    View billDataView;
    View billSectionView;
    View coordinatorLayout;
    View emptyDataView;
    NestedScrollView nestedScrollView;
    TextView point;
    CircleArcProgress pointArc;
    ImageView dailyOfferImageView;
    LottieAnimationView dailyOfferAnimationView;
    TextView animation_title;
    View animation_view;
    View day_offer_layout;
    /**
     * Indicator dots for the bill and factor pagers. Each array is recreated on every rebuild with
     * dotscountBills or dotscountFactor entries, which equals the adapter count up to 4 and is
     * exactly 3 beyond that.
     */
    private ImageView[] dotsBills;
    private ImageView[] dotsFactor;
    private int dotscountBills;
    private int dotscountFactor;
    private LinearLayout sliderDotspanelBills;
    private LinearLayout sliderDotsLayout;
    private LinearLayout sliderDotsLayoutFactors;
    public static Activity Ac;
    /**
     * Kept so the back-key listener set in onResume can dismiss a clipboard offer that is still
     * showing. It is replaced each time getBillFromClipboard finds a new bill to offer.
     */
    ClipboardBillDialog clipboardBillDialog;
    protected List<Bill> bills;
    protected boolean handleBackKey = true;
    /**
     * Written from the dashboard's is_inquiry_enable by setMenuInquiryVisibility and read by
     * inquiryBillClick. It starts true, so inquiry stays allowed until a successful response says
     * otherwise.
     */
    boolean inquiryEnable = true;
    private FloatingActionButton fab;
    private View bg;
    private View bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private View buttonItemAddBill, buttonItemAddInquiry,
            buttonItemAddBuilding, buttonItemAddEnergy;
    private View enable_bills, inquiry_bills;
    /**
     * The bill and the factor on the currently visible page. A rebuild sets each to its list's
     * last item, and each page-change listener updates it; the pay buttons act on these. When a
     * rebuild finds no items, the field keeps its previous value.
     */
    private PayBill focusedPayBill;
    private BuildingCartableManager focusedFactor;
    private RecyclerView recyclerViewBoard;
    private HomeBoardAdapter boardAdapter;
    View pager_container_houses;
    View slider_dots_houses;
    /**
     * Replaced with a new list on each buildSliderBillViews call. The bill buttons' click
     * listeners read this field when clicked, so they see the newest list rather than the one
     * present when the listener was attached.
     */
    private ArrayList<PayBill> payBills;
    /**
     * Filled by parseMergedUnits in response order. The houses pager, its button label and its
     * page listener all index into this list by pager position.
     */
    private List<MergedUnit> housesUnitArrayList;
    private ArrayList<HomeBoard> boardList;
    private ArrayList<BuildingCartableManager> cartableList;
    private SlidingBillsAdapter slidingBillsAdapter;
    private SlidingFactorAdapter slidingFactorAdapter;
    private SlidingHousesAdapter slidingHousesAdapter;
    /**
     * Written on the background thread started by GetGCM and sent to the server from that same
     * thread.
     */
    private String notificationToken;
    /**
     * One listener serves most buttons wired in ui_init and dispatches on the clicked view's id.
     * An id with no matching case does nothing.
     */
    private View.OnClickListener HomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_barcode_layout:
                    // The scanner opens only once CAMERA is granted. Otherwise permission is
                    // requested under code 200, and onRequestPermissionsResult opens the scanner
                    // if the user grants it.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        scanBarcodeRequest();
                    } else {
                        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, 200);
                    }
                    break;
                case R.id.add_new_bill_layout:
                    // Code 1030 lets onActivityResult open the newly created bill in
                    // PayBillViewActivity when PayBillActivity returns RESULT_OK.
                    startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                    AppCenterAnalyticsUtil.trackButtonClick("add_bill_home_icon", activityTAG, "bill section header");
                    break;
                // Each pair of ids maps two separate views to one action, so both entry points
                // behave the same.
                case R.id.enable_btn:
                case R.id.enable_bills:
                    enableBillClick();
                    break;
                case R.id.inquiry_btn:
                case R.id.inquiry_bills:
                    inquiryBillClick();
                    break;
                case R.id.add_new_unit_layout:
                case R.id.add_new_house:
                    startActivityForResult(new Intent(getActivity(), NewMergedUnitActivity.class), HOUSE_SELECT_REQUEST_CODE);
                    AppCenterAnalyticsUtil.trackButtonClick("add merged_unit", activityTAG, "merged unit section header");
                    break;
                // Bottom-sheet entries launch their screen and then hide the sheet. Only the
                // add-bill entry uses a request code, so only it gets the follow-up in
                // onActivityResult.
                case R.id.bottom_action_add_bill:
                    startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                    AppCenterAnalyticsUtil.trackButtonClick("add_bill_bottomsheet", activityTAG, "add_bill_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                case R.id.bottom_action_add_building:
                    startActivity(new Intent(getContext(), NewBuildingPropertiesActivity.class));
                    AppCenterAnalyticsUtil.trackButtonClick("add_building_bottomsheet", activityTAG, "add_building_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                case R.id.bottom_action_add_inquiry:
                    startActivity(new Intent(getContext(), InquiryBillActivity.class));
                    AppCenterAnalyticsUtil.trackButtonClick("add_inquiry_bottomsheet", activityTAG, "add_inquiry_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                case R.id.bottom_action_add_energy:
                    startActivity(new Intent(getContext(), NewMergedUnitActivity.class));
                    AppCenterAnalyticsUtil.trackButtonClick("add_energy_unit_bottomsheet", activityTAG, "add_energy_unit_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
            }
        }
    };

    /**
     * Sets this fragment's analytics tag and tells the host which fragment is shown, passing -1L
     * as the id argument. It then builds the views before starting token registration and the
     * first dashboard load. ui_init must run first because getDashboard works on the widgets it
     * finds. The layout is inflated without a parent, so its root gets no layout params from the
     * container.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentHome.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentHome.toString(), -1L);
        View v = inflater.inflate(R.layout.fragment_home, null);
        ui_init(v);
        GetGCM();
        isRoot = true;
        Log.e("dashdash", "get dashboard from onCreateView");
        getDashboard(getActivity());
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void ui_init(View v) {
//         initiate widgets in fragment
        merged_unit_factors = (WidgetLayout) v.findViewById(R.id.merged_unit_factors);
        merged_unit_factors.getTitleView().setVisibility(View.GONE);
        merged_unit_factors.getMenuIcon().setVisibility(View.GONE);
        widget_board = (WidgetLayout) v.findViewById(R.id.widget_board);
        widget_board.getTitleView().setVisibility(View.GONE);
        widget_board.getActionBar().setVisibility(View.GONE);
        // sliderDotsLayout here and sliderDotspanelBills further down are found by the same id, so
        // both fields refer to one view. The bill slider code works through sliderDotspanelBills.
        sliderDotsLayout = (LinearLayout) v.findViewById(R.id.slider_dots_bills);
        sliderDotsLayoutFactors = (LinearLayout) v.findViewById(R.id.slider_dots_factors);
        widget_paybills = (WidgetLayout) v.findViewById(R.id.widget_paybills);
        widget_paybills.getTitleView().setVisibility(View.GONE);
        widget_merged_units = (WidgetLayout) v.findViewById(R.id.widget_merged_units);
        widget_merged_units.getTitleView().setVisibility(View.GONE);
        widget_messages = (WidgetLayout) v.findViewById(R.id.widget_message_box);
        widget_messages.getTitleView().setVisibility(View.GONE);
        widget_logs = (WidgetLayout) v.findViewById(R.id.widget_logs);
        widget_logs.getTitleView().setVisibility(View.GONE);
        car_widget = (WidgetLayout) v.findViewById(R.id.car_widget);
        coordinatorLayout = v.findViewById(R.id.coordinator);
        nestedScrollView = v.findViewById(R.id.scrollview);
        managementShortcut = v.findViewById(R.id.managementShortcut);
        managementShortcutContainer = v.findViewById(R.id.managementShortcutContainer);


        // The messages widget hides its menu icon. Its right button is made transparent and
        // relabeled, and it opens the full message box.
        widget_messages.getMenuIcon().setVisibility(View.GONE);
        widget_messages.getButtonRight().setTransparent();
        widget_messages.getButtonRight().setVisibility(View.VISIBLE);
        widget_messages.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        widget_messages.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.list_message_box));
        widget_messages.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MessageBoxActivity.class));
            }
        });

        dailyOfferImageView = v.findViewById(R.id.day_offer_img);
        day_offer_layout = v.findViewById(R.id.day_offer_layout);
        // show_banner holds the image address of the last image-type daily offer. showDailyOffer
        // writes it; showDailyOffer and parseDashboard clear it for animation offers or when no
        // offer arrives. The banner can therefore appear at once from the cached value, before the
        // dashboard response comes back. An empty value hides the offer area.
        if (!Pref.get(getContext(), "show_banner", "").isEmpty()) {
            dailyOfferImageView.setVisibility(View.VISIBLE);
            day_offer_layout.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(Pref.get(getContext(), "show_banner", ""))
                    .into(dailyOfferImageView);
        } else {
            day_offer_layout.setVisibility(View.GONE);
            dailyOfferImageView.setVisibility(View.GONE);
        }

        // The management shortcut image is loaded from a fixed remote address each time the view
        // is built.
        Glide.with(getContext()).load("https://www.app.example/upload/suggestion/suggestion_1590235303377.png").into(managementShortcut);

        // Users whose stored building_role is building_user do not see the management shortcut. A
        // missing preference defaults to building_both, which keeps it visible.
        if (Pref.get(getContext(), "building_role", "building_both").equals("building_user")) {
            managementShortcutContainer.setVisibility(View.GONE);
        }
        // Resets the bottom-navigation selection to index 0 before swapping in the building list.
        // The other navigation paths in this class do the same.
        managementShortcut.setOnClickListener(v1 -> {
            BaseActivity.selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(),
                    new ListBuildingFragment(), Shortcut.fragmentsTagName.ListBuildingFragment.toString());
        });

        dailyOfferAnimationView = v.findViewById(R.id.day_offer_animation);
        animation_view = v.findViewById(R.id.animation_view);
        animation_title = v.findViewById(R.id.animation_title);

        widget_logs.getMenuIcon().setVisibility(View.GONE);
        pager_container_houses = v.findViewById(R.id.pager_container_houses);
        slider_dots_houses = v.findViewById(R.id.slider_dots_houses);

        // Each section's menu icon opens a themed popup built by the inner listener classes at the
        // end of this class.
        widget_paybills.getMenuIcon().setOnClickListener(new MenuPayBillClickListener(getContext()));
        widget_merged_units.getMenuIcon().setOnClickListener(new MenuBuildingClickListener(getContext()));

        enableBtn = (Button) v.findViewById(R.id.enable_btn);
        enableBtn.setOnClickListener(HomeClickListener);

        inquiryBtn = (Button) v.findViewById(R.id.inquiry_btn);
        inquiryBtn.setOnClickListener(HomeClickListener);

        houseRelativeEmpty = v.findViewById(R.id.houseRelative1);
        add_new_bill_layout = (FloatingActionButton) v.findViewById(R.id.add_new_bill_layout);
        add_barcode_layout = (FloatingActionButton) v.findViewById(R.id.add_barcode_layout);
        add_new_unit_layout = v.findViewById(R.id.add_new_unit_layout);
        add_new_bill_layout.setOnClickListener(HomeClickListener);
        add_barcode_layout.setOnClickListener(HomeClickListener);
        add_new_unit_layout.setOnClickListener(HomeClickListener);
        point = (TextView) v.findViewById(R.id.point);
        pointArc = (CircleArcProgress) v.findViewById(R.id.point_arc);
        addNewHouse = (ColoredButton) v.findViewById(R.id.add_new_house);
        addNewHouse.setOnClickListener(HomeClickListener);

        billDataView = v.findViewById(R.id.bill_data_layout);
        emptyDataView = v.findViewById(R.id.empty_data_layout);
        mPagerBills = v.findViewById(R.id.pager_bills);
        mPagerFactors = v.findViewById(R.id.pager_factors);
        mPagerHouses = v.findViewById(R.id.pager_houses);
        sliderDotspanelBills = (LinearLayout) v.findViewById(R.id.slider_dots_bills);
        billSectionView = (LinearLayout) v.findViewById(R.id.not_payed_bills);

        logComponentPayedBills = (LogComponent) v.findViewById(R.id.payed_bills_log_component);
        logComponentMyHouses = (LogComponent) v.findViewById(R.id.my_houses_log_component);
        logComponentConsumption = (LogComponent) v.findViewById(R.id.consumption_compare_log_component);


        buttonItemAddBill = v.findViewById(R.id.bottom_action_add_bill);
        buttonItemAddBuilding = v.findViewById(R.id.bottom_action_add_building);
        buttonItemAddInquiry = v.findViewById(R.id.bottom_action_add_inquiry);
        buttonItemAddEnergy = v.findViewById(R.id.bottom_action_add_energy);
        recyclerViewBoard = (RecyclerView) v.findViewById(R.id.board_recyclerview);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);

        enable_bills = v.findViewById(R.id.enable_bills);
        inquiry_bills = v.findViewById(R.id.inquiry_bills);
        bg = v.findViewById(R.id.bg);
        bottomSheet = v.findViewById(R.id.bottom_sheet);
        enable_bills.setOnClickListener(HomeClickListener);
        inquiry_bills.setOnClickListener(HomeClickListener);

        logComponentPayedBills.setTypeface(Static.Fonts.getFont1());
        logComponentMyHouses.setTypeface(Static.Fonts.getFont1());
        logComponentConsumption.setTypeface(Static.Fonts.getFont1());

        logComponentPayedBills.getNumber().setTextColor(getResources().getColor(R.color.green_text_color));
        logComponentMyHouses.getNumber().setTextColor(getResources().getColor(R.color.text_color_blue));
        logComponentConsumption.getNumber().setTextColor(getResources().getColor(R.color.red_text_color));
        recyclerViewBoard.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewBoard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBoard.setHasFixedSize(true);


        // The clipboard is read at once unless both the storage and the coarse location
        // permissions are denied. In that case only READ_EXTERNAL_STORAGE is requested, and a
        // grant under PERMISSION_REQ_CODE triggers the clipboard read from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQ_CODE);
        } else {
            getBillFromClipboard();
        }

        // Only the factor widget's pay button is wired here. The factor pager itself is filled
        // later by buildSliderFactors, once a dashboard has been parsed.
        initFactorsViewPager();

        // The units widget's right button gets its text later from buildSliderHousesViews. It is
        // shown only when there is at least one unit.
        widget_merged_units.getButtonRight().setTransparent();
        widget_merged_units.getButtonRight().getIcon().setVisibility(View.GONE);

        //bottomSheet settings
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleBottomSheetHalf works on bottomSheetBehavior, which is assigned just
                // below. This is fine because a click can only arrive after ui_init has returned.
                MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehavior);
            }
        });
        // The sheet starts hidden. The callback keeps the view held in bg in step with it: visible
        // as soon as the sheet slides, gone once the sheet reaches STATE_HIDDEN.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });


        // Tapping that view hides the sheet, and the callback above then hides the view itself.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        buttonItemAddBill.setOnClickListener(HomeClickListener);

        buttonItemAddBuilding.setOnClickListener(HomeClickListener);
        buttonItemAddEnergy.setOnClickListener(HomeClickListener);
        buttonItemAddInquiry.setOnClickListener(HomeClickListener);
        // View.OnScrollChangeListener is only available from API 23, so on older devices the fab
        // is never hidden by scrolling. i1 and i3 are the new and old vertical offsets. Moving
        // from 300 to 250 gives -50 and shows the fab; moving from 250 to 300 gives 50 and hides
        // it. A zero change leaves the fab as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    if (i1 - i3 < 0) {
                        fab.show(true);
                    } else if (i1 - i3 > 0) {
                        fab.hide(true);
                    }
                }
            });
        }

        // The points widget hides its title and action bar and opens UserPointsActivity on click.
        // parseDashboard decides whether the widget is shown.
        user_point = (WidgetLayout) v.findViewById(R.id.user_point);
        user_point.getTitleView().setVisibility(View.GONE);
        user_point.getActionBar().setVisibility(View.GONE);

        user_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserPointsActivity.class));
            }
        });

        // The car page opens only when ApiAccess.forceOnline with true as the last argument
        // returns false. openCarLink appends the stored TOKEN preference to the link.
        car_widget.getTitleView().setVisibility(View.GONE);
        car_widget.getActionBar().setVisibility(View.GONE);
        car_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApiAccess.forceOnline(getContext(), 0, true)) {
                    String link = "https://app.example/api/car/select?type=app&userToken=";
                    openCarLink(link, Pref.get(getContext(), "TOKEN", ""));
                }
            }
        });
    }

    /**
     * Wires the pay button of the factor widget. At click time the factor is copied from
     * focusedFactor into a final local, so a page change during payment cannot redirect the
     * callbacks to another factor. A click with no focused factor does nothing.
     */
    private void initFactorsViewPager() {
        merged_unit_factors.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.payComplete));
        merged_unit_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusedFactor != null) {
                    final BuildingCartableManager factorToPay = focusedFactor;
                    merged_unit_factors.startLoading();
                    // Constructing the FactorPardakhtUtil starts the payment. Each of its three
                    // callbacks below stops the loading state begun by startLoading.
                    factorPardakhtUtil = new FactorPardakhtUtil(
                            merged_unit_factors.getWidgetLoading(), getContext(), factorToPay) {
                        @Override
                        public void payCancel() {
                            // Cancel and deletion only rebuild the bill slider from the local
                            // store. The factor pager is refreshed only by a later dashboard load.
                            buildSliderBillViews();
                            merged_unit_factors.stopLoading();
                        }

                        @Override
                        public void factorIsDeleted(String msg) {
                            buildSliderBillViews();
                            merged_unit_factors.stopLoading();
                        }

                        @Override
                        public void payComplete(Object data, String msg) {
                            merged_unit_factors.stopLoading();
                            try {
                                if (data != null) {
                                    // A msg of true means success. The payment data is serialized
                                    // with CustomGson and its data object supplies refid and
                                    // transaction_date. The factor is then marked paied, saved,
                                    // and opened in FactorDetailActivity. transaction_date must
                                    // match the yyyy-MM-dd HH:mm:ss pattern; a value in any other
                                    // shape leaves the paid date unset, but the rest still runs.
                                    if (msg.equals("true")) {
                                        JSONObject jsonObject = (JSONObject) new JSONObject(CustomGson.getGson().toJson(data)).get("data");
                                        Log.e("asdasd", CustomGson.getGson().toJson(data));
                                        factorToPay.setPayment_status(BuildingCartableManager.PaymentStatus.paied);
                                        if (jsonObject.has("refid")) {
                                            factorToPay.setRefId(jsonObject.getString("refid"));
                                        }
                                        if (jsonObject.has("transaction_date")) {
                                            try {
                                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                                Date date = new Date();
                                                date = dateFormat.parse(jsonObject.getString("transaction_date"));
                                                factorToPay.setPayedDate(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        factorToPay.update();
                                        Intent intent = new Intent(FragmentHome.this.getContext(), FactorDetailActivity.class);
                                        intent.putExtra("factor_extra", factorToPay);
                                        FragmentHome.this.getContext().startActivity(intent);
                                    } else if (msg.equals("false")) {
                                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(data));
                                        factorToPay.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
                                        factorToPay.update();
                                        new UnreadTaskUtil(FragmentHome.this.getContext(), MainActivity.customNavigationBar, false, false);
                                        BaseActivity.showDialogMessage(FragmentHome.this.getContext(), FragmentHome.this.getContext().getResources().getString(R.string.factor_pay), jsonObject.getString("msg"));
                                    }
                                } else {
                                    BaseActivity.showDialogMessage(FragmentHome.this.getContext(), FragmentHome.this.getContext().getResources().getString(R.string.error), FragmentHome.this.getContext().getResources().getString(R.string.try_again));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Every completed payment, whatever its outcome, reloads the dashboard
                            // so the factor list matches the server. A JSONException above is
                            // printed and does not stop this reload.
                            Log.e("dashdash", "get dashboard from payComplete");
                            getDashboard(FragmentHome.this.getContext());
                        }
                    };
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coordinator fades and scales in on every resume, not only the first one.
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);
        // Connectivity changes call update() only between here and onPause, so a screen in the
        // background does not refetch.
        ConnectivityReceiver.getObservable().addObserver(this);
        showFabButton(getContext(), fab);
        try {
            // The root view must be focusable and focused to receive key events; the listener
            // handles BACK on key release. An open bottom sheet is hidden first and the event is
            // consumed. Otherwise a showing clipboard dialog is dismissed, after which the method
            // returns false. Only when neither applies is the fragment's onBackPressed consulted.
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();
            this.getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            return true;
                        } else if (clipboardBillDialog != null && clipboardBillDialog.isShowing()) {
                            clipboardBillDialog.dismiss();
                        } else {
                            return onBackPressed();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the addObserver in onResume, so the observable does not keep calling into a
        // paused fragment.
        ConnectivityReceiver.getObservable().deleteObserver(this);
    }

    /**
     * Offers a bill found on the clipboard. The text is parsed by SmsReciever.parseGetNewBill, and
     * the offer is made only when parsing succeeds and PayBill.get finds no stored bill with the
     * same bill and pay codes. A bill already saved is therefore not offered again. Any exception
     * is printed and the offer is skipped.
     */
    public void getBillFromClipboard() {
        try {
            final ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() != null) {
                SmsData smsData = SmsReciever.parseGetNewBill(clipboard.getText().toString());
                if (smsData != null &&
                        PayBill.get(smsData.getBillCode(), smsData.getPayCode()) == null) {

                    // The bill is only built in memory here. The dialog's accept or pay action
                    // decides what happens to it next.
                    final PayBill payBill = new PayBill();
                    payBill.billCode = smsData.getBillCode();
                    payBill.payCode = smsData.getPayCode();
                    payBill.ExpiredTime = smsData.getDate();
                    // AddWay records that this bill came from the clipboard, as opposed to other
                    // ways of adding one.
                    payBill.AddWay = PayBill.AddWays.clipBoard;

                    clipboardBillDialog = new ClipboardBillDialog(getActivity(), true, payBill,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling clears the clipboard text. The next
                                    // getBillFromClipboard call then finds no text and does not
                                    // offer the same bill again.
                                    clipboard.setText(null);
                                    buildSliderBillViews();
                                }
                            },
                            new ClipboardBillDialog.OnAcceptListener() {
                                @Override
                                public void onAccept(DialogInterface dialog) {
                                    // Accepting hands the bill to CreatePayBill, which shows the
                                    // bills widget's loading view. The completion callback
                                    // rebuilds the slider so the bill appears there.
                                    new CreatePayBill(getContext(), payBill, null,
                                            null, widget_paybills.getWidgetLoading(), true) {
                                        @Override
                                        public void onCreatePayBillComplete(PayBill payBill) {
                                            buildSliderBillViews();
                                        }
                                    };
                                }
                            },
                            new ClipboardBillDialog.OnPayListener() {
                                @Override
                                public void onPay(DialogInterface v) {
                                    // Paying starts a card payment for the same unsaved bill. Both
                                    // outcomes rebuild the bill slider, and only a successful one
                                    // opens the bill's view with adapter id -1.
                                    pardakhtUtil = new PardakhtUtil(getActivity(), payBill,
                                            PayBill.billPaymentType.CardShetabi, widget_paybills.getWidgetLoading()) {
                                        @Override
                                        public void payCancel() {
                                            buildSliderBillViews();
                                        }

                                        @Override
                                        public void payComplete(PayBill payBill, boolean isSuccessful) {
                                            buildSliderBillViews();
                                            if (isSuccessful) {
                                                Intent intent = new Intent(FragmentHome.this.getContext(), PayBillViewActivity.class);
                                                intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                                FragmentHome.this.getActivity().startActivity(intent);
                                            }
                                        }
                                    };
                                }
                            });
                    // The dialog sits at the top centre of the screen, with no window background
                    // drawn behind its layout.
                    clipboardBillDialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));
                    clipboardBillDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
                    clipboardBillDialog.show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the unpaid-bill pager, its dots and the two bill buttons from
     * PayBill.getPayBillsStatistics().payableItems. It reads only the local store, so it runs at
     * the start of getDashboard, after payment callbacks and on RefreshBillsEvent. Everything sits
     * in one try block, so a failure part-way leaves the remaining views as they were.
     */
    private void buildSliderBillViews() {
        try {
            //Build paybills widget in Dashboard
            PayBillsStats payBillsStats = PayBill.getPayBillsStatistics();
            payBills = new ArrayList<>();


            // payBills becomes a new list holding the same items, so later clicks and page changes
            // read it instead of the statistics object.
            for (int i = 0; i < payBillsStats.payableItems.size(); i++) {
                PayBill payBill = payBillsStats.payableItems.get(i);
                payBills.add(payBillsStats.payableItems.get(i));
            }

            mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
            slidingBillsAdapter = new SlidingBillsAdapter(getActivity(), payBills, true);
            mPagerBills.setAdapter(slidingBillsAdapter);
            // The pager opens on the last item, and that item becomes the focused bill. With 3
            // bills, for example, the pager opens at index 2 and focusedPayBill is the third bill.
            // With no bills, focusedPayBill is not touched.
            mPagerBills.setCurrentItem(payBillsStats.payableItems.size() - 1, true);
            if (payBills.size() > 0)
                focusedPayBill = payBills.get(payBillsStats.payableItems.size() - 1);

            // Up to 4 bills get one dot each, so 4 bills give 4 dots. Five or more get a fixed
            // strip of 3 dots. Zero bills give an empty array and no dots.
            if (slidingBillsAdapter.getCount() <= 4) {
                dotscountBills = slidingBillsAdapter.getCount();
            } else {
                dotscountBills = 3;
            }

            dotsBills = new ImageView[dotscountBills];

            // The panel is shown here only for more than one dot. The payBills check further down
            // sets its visibility again, and that later value is the one that stays.
            sliderDotspanelBills.setVisibility(dotscountBills > 1 ? View.VISIBLE : View.GONE);
            sliderDotspanelBills.removeAllViews();

            if (slidingBillsAdapter.getCount() <= 4) {
                for (int i = 0; i < dotscountBills; i++) {

                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(8, 0, 8, 0);

                    sliderDotspanelBills.addView(dotsBills[i], params);

                }
            } else {
                // In the 3-dot strip, the middle dot (index 1) uses etc_drawable with a 5-pixel
                // top margin, and the two outer dots are ordinary dots.
                for (int i = 0; i < 3; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i == 0 | i == 2) {
                        dotsBills[i] = new ImageView(getActivity());
                        dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        params.setMargins(8, 0, 8, 0);

                    } else {
                        dotsBills[i] = new ImageView(getActivity());
                        dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                        params.setMargins(8, 5, 8, 0);
                    }
                    sliderDotspanelBills.addView(dotsBills[i], params);

                }
            }

            // This method runs many times on the same pager. Old listeners are cleared first so
            // that each rebuild does not add one more listener.
            mPagerBills.clearOnPageChangeListeners();
            mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    try {

                        // Dots are indexed in reverse of page position. With 3 dots, page 0 lights
                        // dots[2] and page 2 lights dots[0]. All dots are reset before the
                        // selected one is lit.
                        focusedPayBill = payBills.get(position);

                        if (slidingBillsAdapter.getCount() <= 4) {
                            for (int i = 0; i < dotscountBills; i++) {

                                dotsBills[(dotscountBills - 1) - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                            }

                            dotsBills[(dotscountBills - 1) - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));

                        } else {

                            // With more than 4 bills, page 0 lights dot 2 and the last page lights
                            // dot 0. Any page in between lights the active variant of the middle
                            // dot. With 7 bills, for example, pages 1 through 5 all show the
                            // middle dot active.
                            if (position == 0) {
                                dotsBills[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                                dotsBills[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                                dotsBills[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));

                            } else if (position == slidingBillsAdapter.getCount() - 1) {
                                dotsBills[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                                dotsBills[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                                dotsBills[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));

                            } else {
                                dotsBills[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable_active));
                                dotsBills[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                                dotsBills[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // The data and empty views swap on whether any bill exists. Both buttons are always
            // made visible; only their labels and actions change below.
            billDataView.setVisibility(payBills.size() > 0 ? View.VISIBLE : View.GONE);
            sliderDotspanelBills.setVisibility(payBills.size() > 0 ? View.VISIBLE : View.GONE);
            emptyDataView.setVisibility(payBills.size() <= 0 ? View.VISIBLE : View.GONE);
            widget_paybills.getButtonRight().setVisibility(View.VISIBLE);
            widget_paybills.getButtonLeft().setVisibility(View.VISIBLE);
            // With bills, the right button becomes the green pay button and the left one adds a
            // bill. With none, the right button adds a bill and the left one opens the barcode
            // scanner. The listeners below check payBills.size() again at click time to pick the
            // matching action.
            if (payBills.size() > 0) {
                widget_paybills.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.payComplete));
                widget_paybills.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_tik);
                widget_paybills.getButtonRight().getLayout().setBackgroundResource(R.drawable.button_green);
                widget_paybills.getButtonRight().getTextView().setTextColor(getResources().getColor(R.color.white));
                widget_paybills.getButtonLeft().setTransparent();
                widget_paybills.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
                widget_paybills.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.new_bill));
            } else {
                widget_paybills.getButtonRight().setTransparent();
                widget_paybills.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
                widget_paybills.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_bill));
                widget_paybills.getButtonLeft().setTransparent();
                widget_paybills.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
                widget_paybills.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.barcode));
            }

            widget_paybills.getButtonLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payBills.size() > 0) {
                        startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                    } else {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            scanBarcodeRequest();
                        } else {
                            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, 200);
                        }
                    }
                }
            });
            widget_paybills.getButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pay uses the focused bill with the CardShetabi payment type. Both callbacks
                    // rebuild the slider so it shows the bill's new state, and a successful
                    // payment also opens the bill's view.
                    if (payBills.size() > 0) {
                        if (focusedPayBill != null) {
                            pardakhtUtil = new PardakhtUtil(getActivity(), focusedPayBill,
                                    PayBill.billPaymentType.CardShetabi, widget_paybills.getWidgetLoading()) {
                                @Override
                                public void payCancel() {
                                    buildSliderBillViews();
                                }

                                @Override
                                public void payComplete(PayBill payBill, boolean isSuccessful) {
                                    buildSliderBillViews();
                                    if (isSuccessful) {
                                        Intent intent = new Intent(FragmentHome.this.getContext(), PayBillViewActivity.class);
                                        intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                        intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                        FragmentHome.this.getActivity().startActivity(intent);
                                    }
                                }
                            };
                            AppCenterAnalyticsUtil.trackButtonClick("pay bill", activityTAG, "bill section");
                        }

                    } else {
                        startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the houses pager from housesUnitArrayList, which parseMergedUnits has just built. The
     * pager opens on the last unit, and the right button is labelled with a fixed prefix plus that
     * unit's title. The label changes on each page change. layoutProgressBar is passed to the
     * adapter, and the button is hidden when the list is empty.
     */
    private void buildSliderHousesViews() {
        mPagerHouses.setPageTransformer(true, new CustomPageTransformer(mPagerHouses));
        slidingHousesAdapter = new SlidingHousesAdapter(getActivity(), (ArrayList<MergedUnit>) housesUnitArrayList, layoutProgressBar);
        mPagerHouses.setAdapter(slidingHousesAdapter);
        mPagerHouses.setCurrentItem(housesUnitArrayList.size() - 1, true);
        widget_merged_units.getButtonRight().setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        if (housesUnitArrayList.size() > 0) {
            widget_merged_units.getButtonRight().getTextView().setText("مصرف واحد "
                    + housesUnitArrayList.get(housesUnitArrayList.size() - 1).title);
        }
        mPagerHouses.clearOnPageChangeListeners();
        mPagerHouses.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                widget_merged_units.getButtonRight().getTextView().setText("مصرف واحد "
                        + housesUnitArrayList.get(position).title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Fetches the GCM registration token on a new thread, because InstanceID.getToken blocks, and
     * passes it to GcmIntentService.sendToken from that thread. A new thread starts on every
     * onCreateView. Failures are printed and leave notificationToken unchanged.
     */
    private void GetGCM() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(getActivity());
                    notificationToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                    GcmIntentService.sendToken(getContext(), notificationToken);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Only the first grantResults entry is checked because each request made here asks for a
     * single permission. Code 200 comes from the camera requests in HomeClickListener and in the
     * bills widget's left button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_CODE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getBillFromClipboard();
                }
                return;
            }

            case PERMISSION_READ_CALL_LOG:
                int i = grantResults[0];
                // falls through to the camera result check
            case 200:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanBarcodeRequest();
                }
                break;
        }
    }

    /**
     * Refreshes the whole dashboard. The bill slider is rebuilt first from local data, and the six
     * network-fed widgets show loading until the outcome is known. When ApiAccess.forceOnline
     * returns true, the stored response is used; otherwise the home dashboard is requested through
     * Retrofit and handled in asynchronous callbacks. context is used only for the online check
     * and the API client; parsing and preferences go through the fragment's own getContext().
     */
    public void getDashboard(final Context context) {
        buildSliderBillViews();
        widget_merged_units.startLoading();
        widget_messages.startLoading();
        widget_logs.startLoading();
        merged_unit_factors.startLoading();
        widget_board.startLoading();
        user_point.startLoading();
        if (ApiAccess.forceOnline(context, 0, false)) {
            widget_merged_units.stopLoading();
            widget_messages.stopLoading();
            widget_logs.stopLoading();
            merged_unit_factors.stopLoading();
            widget_board.stopLoading();
            user_point.stopLoading();
            if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null
                    && DashboardData.all().get(0).getLastUpdateHome() != null) {
                // The bar text joins the no-network message, the last-update label and the stored
                // update time as formatted by TimeUtil.getShamsidate.
                showYellowBar(getResources().getString(R.string.error_net_access) +
                        " - " + getString(R.string.last_update) +
                        TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));
                // Offline path: reads row 0 of DashboardData, which holds the whole last response
                // body. The "data" object is unwrapped here, matching how onResponse stores it.
                // A dashboard never fetched has nothing to parse.
                try {
                    parseDashboard((JSONObject) new JSONObject(DashboardData.all().get(0).getJsonObjectHome()).get("data"));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // With no stored timestamp, only the bar is shown and the widgets keep whatever
                // they displayed before.
                showYellowBar(getResources().getString(R.string.error_net_access));
            }
        } else {
            RetrofitClient.getApiService(context).getHomeDashboard().enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Loading stops first in every response, before any view check, so no widget
                    // is left in its loading state.
                    widget_merged_units.stopLoading();
                    widget_messages.stopLoading();
                    widget_logs.stopLoading();
                    merged_unit_factors.stopLoading();
                    widget_board.stopLoading();
                    user_point.stopLoading();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The data object is extracted before anything is stored. A body
                            // without it throws, and that body is neither saved nor shown.
                            // Otherwise row 0 of DashboardData gets the full body and the current
                            // time, which the offline and error paths read back later.
                            JSONObject jsonObject = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                            DashboardData dashboardData = DashboardData.all().get(0);
                            dashboardData.setJsonObjectHome(CustomGson.getGson().toJson(response.body()));
                            dashboardData.setLastUpdateHome(new Date());
                            dashboardData.update();
                            // A dashboard that comes after the user has left the screen is only
                            // saved, for the next visit; there are no views to fill.
                            if (getView() == null)
                                return;
                            // is_inquiry_enable is required: getString throws when it is missing,
                            // and then the yellow bar is not hidden and parseDashboard is skipped
                            // for this response, although the body has already been saved.
                            setMenuInquiryVisibility(jsonObject.getString("is_inquiry_enable").equals("true"));
                            hideYellowBar();
                            parseDashboard(jsonObject);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (getView() != null) {
                        // An error that comes after the user has left the screen is not shown.
                        // An unsuccessful HTTP response falls back to the stored dashboard only
                        // when it has a timestamp. With no timestamp, just the error bar is shown.
                        if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null
                                && DashboardData.all().get(0).getLastUpdateHome() != null) {
                            showYellowBar(getResources().getString(R.string.error_get_data) +
                                    " - " + getString(R.string.last_update) +
                                    TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));
                            try {
                                parseDashboard((JSONObject) new JSONObject(DashboardData.all().get(0).getJsonObjectHome()).get("data"));
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showYellowBar(getResources().getString(R.string.error_net_access));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    widget_merged_units.stopLoading();
                    widget_messages.stopLoading();
                    widget_logs.stopLoading();
                    merged_unit_factors.stopLoading();
                    widget_board.stopLoading();
                    user_point.stopLoading();
                    // A failure that comes after the user has left the screen is not shown.
                    if (getView() == null)
                        return;

                    // As for an unsuccessful response, the stored dashboard is shown only when it
                    // has a timestamp: a dashboard never fetched has nothing to parse.
                    if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null
                            && DashboardData.all().get(0).getLastUpdateHome() != null) {
                        showYellowBar(getResources().getString(R.string.error_get_data) +
                                " - " + getString(R.string.last_update) +
                                TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));
                        try {
                            parseDashboard((JSONObject) new JSONObject(DashboardData.all().get(0).getJsonObjectHome()).get("data"));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showYellowBar(getResources().getString(R.string.error_net_access));
                    }
                }
            });
        }
    }

    /**
     * Called by the ConnectivityReceiver observable for each notification while the fragment is
     * resumed. It reloads the whole dashboard, so the offline or online path is chosen again from
     * scratch.
     */
    @Override
    public void update(Observable o, Object arg) {
        Log.e("dashdash", "get dashboard from update");
        getDashboard(getContext());
    }

    private void showYellowBar(String message) {
        fragmentInteractionListenerInterface.showYellowBar(message);
    }

    /**
     * Both bar methods delegate to the host through fragmentInteractionListenerInterface. This one
     * skips the call when no listener is set.
     */
    private void hideYellowBar() {
        if (fragmentInteractionListenerInterface != null) {
            fragmentInteractionListenerInterface.hideYellowBar();
        }
    }

    /**
     * Only stores the flag; no menu is changed in this class. inquiryBillClick reads the flag when
     * an inquiry button is tapped.
     */
    private void setMenuInquiryVisibility(boolean isVisible) {
        inquiryEnable = isVisible;
    }

    /**
     * Fills the dashboard from the response's data object, in this order: counters, daily offer,
     * units (which also builds the board, houses and factors), points, then the plus menu.
     * all_paymented_bill, all_building_count, all_compare_count and all_units are required. A
     * missing one throws JSONException before the later sections run, and the callers print it.
     */
    private void parseDashboard(JSONObject jsonObject) throws JSONException {
        logComponentPayedBills.getNumber().setText(String.valueOf(jsonObject.getInt("all_paymented_bill")));
        logComponentMyHouses.getNumber().setText(String.valueOf(jsonObject.getInt("all_building_count")));
        logComponentConsumption.getNumber().setText(String.valueOf(jsonObject.getInt("all_compare_count")));

        // suggestion_day wins over animation when both are present. Each is read with getString
        // and parsed again, which works whether the response holds an object or its text. With
        // neither, the offer area is hidden and the cached banner is cleared, so ui_init will not
        // show it next time.
        if (jsonObject.has("suggestion_day")) {
            JSONObject offer = new JSONObject(jsonObject.getString("suggestion_day"));
            parseDailyOffer(offer);
        } else if (jsonObject.has("animation")) {
            JSONObject offer = new JSONObject(jsonObject.getString("animation"));
            parseDailyOffer(offer);
        } else {
            day_offer_layout.setVisibility(View.GONE);
            Pref.set(getContext(), "show_banner", "");
        }
        parseMergedUnits(new JSONArray(jsonObject.getString("all_units")));
        // Points show only when is_point_enable is the text true, and the result is also saved in
        // the point_service_available preference. point_percent must be integer text. A value of
        // 75, for example, animates the arc from 0 to 75 over one second, slowing near the end. A
        // non-numeric value throws NumberFormatException, which the dashboard callers catch.
        if (jsonObject.has("is_point_enable")
                && jsonObject.getString("is_point_enable").equals("true")) {
            Pref.set(getContext(), "point_service_available", true);
            user_point.setVisibility(View.VISIBLE);
            point.setText(jsonObject.getString("point_all"));
            pointArc.setFinishedStrokeColor(getResources().getColor(R.color.actionbar_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // will update the "progress" propriety of pointArc to x % with a 1 second animation
                ObjectAnimator animator =
                        ObjectAnimator.ofInt(pointArc, "progress", 0,
                                Integer.parseInt(jsonObject.getString("point_percent")));
                animator.setDuration(1000);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            } else {
                pointArc.setProgress(Integer.parseInt(jsonObject.getString("point_percent")));
            }
        } else {
            user_point.setVisibility(View.GONE);
            Pref.set(getContext(), "point_service_available", false);
        }

        // A plus_menu object is saved through PlusMenuItem.createOrUpdate. When the key is absent,
        // all stored items are cleared, so a removed menu entry disappears on the next load.
        if (jsonObject.has("plus_menu")) {
            JSONObject plusmenu = new JSONObject(jsonObject.getString("plus_menu"));
            parsePlusMenuItem(plusmenu);
        } else {
            PlusMenuItem.clearAll();
        }
    }

    /**
     * image, action, action_go, title and file_type are required. If any is missing, the
     * JSONException is printed and the offer area keeps its previous state. is_web_view is
     * optional. A file_type of animation selects the animation view; any other value is treated as
     * an image.
     */
    private void parseDailyOffer(JSONObject jsonObject) {
        final DailyOffer dailyOffer = new DailyOffer();
        try {
            dailyOffer.setImageUrl(jsonObject.getString("image"));
            dailyOffer.setAction(jsonObject.getString("action"));
            dailyOffer.setActionUrl(jsonObject.getString("action_go"));
            dailyOffer.setTitle(jsonObject.getString("title"));
            if (jsonObject.has("is_web_view"))
                dailyOffer.setWbView(jsonObject.getString("is_web_view").equals("true"));
            dailyOffer.setOfferFileType(jsonObject.getString("file_type").
                    equals("animation") ? DailyOffer.OfferFileType.animation : DailyOffer.OfferFileType.image);
            showDailyOffer(dailyOffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All six fields, including is_web_view, are required. Any failure is printed and nothing is
     * stored, so the previously stored item stays as it was.
     */
    private void parsePlusMenuItem(JSONObject jsonObject) {
        PlusMenuItem plusMenuItem = new PlusMenuItem();
        try {
            plusMenuItem.setText(jsonObject.getString("text"));
            plusMenuItem.setIcon(jsonObject.getString("icon"));
            plusMenuItem.setTextColor(jsonObject.getString("color_text"));
            plusMenuItem.setAction(jsonObject.getString("action"));
            plusMenuItem.setActionUrl(jsonObject.getString("action_go"));
            plusMenuItem.setWebView(jsonObject.getString("is_web_view").equals("true"));
            PlusMenuItem.createOrUpdate(plusMenuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The offer area is shown only when the image address is non-null and non-empty. Image offers
     * load into the image view and store that address in show_banner for ui_init. Animation offers
     * load a Lottie animation from the same address field, loop it, set the animation title, and
     * clear show_banner so the next ui_init starts with the area hidden.
     */
    private void showDailyOffer(final DailyOffer dailyOffer) {
        day_offer_layout.setVisibility(dailyOffer.getImageUrl() != null &&
                !dailyOffer.getImageUrl().equals("") ?
                View.VISIBLE :
                View.GONE);
        if (dailyOffer.getOfferFileType().equals(DailyOffer.OfferFileType.image)) {
            dailyOfferImageView.setVisibility(View.VISIBLE);
            animation_view.setVisibility(View.GONE);
            Glide.with(getContext())
                    .load(dailyOffer.getImageUrl())
                    .into(dailyOfferImageView);
            Pref.set(getContext(), "show_banner", dailyOffer.getImageUrl());
        } else {
            dailyOfferImageView.setVisibility(View.GONE);
            animation_view.setVisibility(View.VISIBLE);
            dailyOfferAnimationView.setAnimationFromUrl(dailyOffer.getImageUrl());
            dailyOfferAnimationView.playAnimation();
            dailyOfferAnimationView.loop(true);
            animation_title.setText(dailyOffer.getTitle());
            Pref.set(getContext(), "show_banner", "");
        }
        // The click handler captures this offer and is replaced on each dashboard parse. Action
        // url opens action_go in WebViewActivity when is_web_view was true, and otherwise through
        // LinkUtils.open. Action page treats action_go as a screen key. no_action and unknown
        // actions do nothing.
        day_offer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dailyOffer.getAction()) {
                    case "url":
                        if (dailyOffer.isWbView()) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("extra_url", dailyOffer.getActionUrl());
                            intent.putExtra("extra_title", dailyOffer.getTitle());
                            startActivity(intent);
                        } else {
                            LinkUtils.open(getActivity(), dailyOffer.getActionUrl());
                        }
                        break;
                    case "page":
                        // Screen keys other than those listed are ignored. Fragment switches first
                        // reset the bottom-navigation index to 0. car reuses the car widget's
                        // click handler, including its online check.
                        switch (dailyOffer.getActionUrl()) {
                            case "buildings_list":
                                BaseActivity.selectedBottomNavigationItem = 0;
                                MainActivity.loadFragment(getContext(),
                                        new ListBuildingFragment(), Shortcut.fragmentsTagName.ListBuildingFragment.toString());
                                break;
                            case "units_list":
                                BaseActivity.selectedBottomNavigationItem = 0;
                                MainActivity.loadFragment(getActivity(), new FragmentListMergedUnit(), null);
                                break;
                            case "energy_list":
                                BaseActivity.selectedBottomNavigationItem = 0;
                                MainActivity.loadFragment(getActivity(), new FragmentEnergyList(), null);
                                break;
                            case "car":
                                car_widget.performClick();
                                break;
                            case "inquiry":
                                startActivity(new Intent(getContext(), InquiryBillActivity.class));
                                break;
                            case "new_bill":
                                startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                                break;
                            case "new_feedback":
                                startActivity(new Intent(getContext(), UserFeedbackActivity.class));
                                break;
                        }
                        break;
                    case "no_action":
                        break;

                }
            }
        });
    }

    /**
     * Rebuilds the board, houses and factor lists from all_units and hands them to the views. Each
     * unit is saved through MergedUnit.createIfNotExist and added to housesUnitArrayList in
     * response order. A JSONException from any unit escapes before the views are touched, so the
     * screen keeps its previous units, board and factors.
     */
    public void parseMergedUnits(JSONArray mergedUnitsArray) throws JSONException {
        boardList = new ArrayList<>();
        housesUnitArrayList = new ArrayList<>();
        cartableList = new ArrayList<>();
        boolean factorsCleared = false;
        for (int i = 0; i < mergedUnitsArray.length(); i++) {
            JSONObject mergedUnitObject = mergedUnitsArray.getJSONObject(i);
            MergedUnit mergedUnit = new MergedUnit();
            // Only house and building set a type, id and title. Any other type leaves those unset,
            // although the data, saving and factor steps below still run for that unit.
            switch (mergedUnitObject.getString("type")) {
                case "house":
                    //house values
                    mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
                    mergedUnit.setSpMergedUnitId(mergedUnitObject.getLong("id"));
                    mergedUnit.setTitle(mergedUnitObject.getString("name"));
                    break;
                case "building":
                    //building unit values
                    mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
                    mergedUnit.setSpMergedUnitId(mergedUnitObject.getLong("building_unit_id"));
                    mergedUnit.setTitle(mergedUnitObject.getString("unit_name"));
                    mergedUnit.setBuildingTitle(mergedUnitObject.getString("name"));

                    // Roles other than tenant, owner and landlord leave occupantType unset.
                    switch (mergedUnitObject.getString("role")) {
                        case "tenant":
                            mergedUnit.occupantType = MergedUnit.OccupantType.tenant;
                            break;
                        case "owner":
                            mergedUnit.occupantType = MergedUnit.OccupantType.owner;
                            break;
                        case "landlord":
                            mergedUnit.occupantType = MergedUnit.OccupantType.landlord;
                            break;
                    }


                    // board is read as text and parsed again. Only its first entry is used: it
                    // supplies the unit's board message and one HomeBoard row headed by a fixed
                    // prefix and the building name. created_at must match yyyy-MM-dd HH:mm:ss; on
                    // a parse error the row keeps the time of parsing. An empty board sets the
                    // no_board_message text and adds no row.
                    JSONArray boardObjects = new JSONArray(mergedUnitObject.getString("board"));

                    if (boardObjects.length() > 0) {
                        JSONObject object = boardObjects.getJSONObject(0);
                        mergedUnit.setBoardMessage(object.getString("message"));
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        try {
                            date = dateFormat.parse(object.get("created_at").toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        boardList.add(new HomeBoard(mergedUnit.spMergedUnitId,
                                "ساختمان " + mergedUnit.buildingTitle,
                                object.getString("message"),
                                date, null));
                    } else {
                        mergedUnit.setBoardMessage(getString(R.string.no_board_message));
                    }

                    // Only pending is recorded. A missing field, the text null or any other value
                    // keeps the unit's default status.
                    if (mergedUnitObject.has("permission_status")) {
                        if (!mergedUnitObject.getString("permission_status").equals("null")) {
                            if (mergedUnitObject.getString("permission_status").equals("pending")) {
                                mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                            }
                        }

                    }
                    break;
            }


            //data part
            JSONArray dataArray = new JSONArray(mergedUnitObject.getString("data"));
            // data is required for every unit. When it has entries, indices 0, 1 and 2 are read,
            // so fewer than three entries throw JSONException and end the parse of all units. An
            // empty array leaves the three values unset.
            for (int j = 0; j < dataArray.length(); j++) {
                mergedUnit.setDataFirst(dataArray.getString(0));
                mergedUnit.setDataSecond(dataArray.getString(1));
                mergedUnit.setDataThird(dataArray.getString(2));
            }
            MergedUnit.createIfNotExist(mergedUnit);
            housesUnitArrayList.add(mergedUnit);


            // The factor store is cleared once, at the first unit that carries
            // "factor_not_paid", and then each unit's factors are written. cartableList keeps
            // collecting across all units for the pager.
            if (mergedUnitObject.has("factor_not_paid")) {
                //Build factor Not paid list
                if (!factorsCleared) {
                    BuildingCartableManager.clearAll();
                    factorsCleared = true;
                }
                // If no unit carries factor_not_paid, the factor store is not cleared at all on
                // this parse. Each unpaid factor is mapped by parseFactors, added to the pager
                // list and written with createOrUpdate.
                JSONArray factorsNotPaid = new JSONArray(mergedUnitObject.getString("factor_not_paid"));
                for (int k = 0; k < factorsNotPaid.length(); k++) {
                    JSONObject jsonObjectOfFactorNotPaid = factorsNotPaid.getJSONObject(k);
                    BuildingCartableManager buildingCartableManager = parseFactors(jsonObjectOfFactorNotPaid);
                    cartableList.add(buildingCartableManager);
                    BuildingCartableManager.createOrUpdate(buildingCartableManager);
                }
            }
        }
        // Adapters are new on each parse. The board widget shows only when at least one building
        // had a board entry, and the houses empty view swaps with the pager and its dots.
        boardAdapter = new HomeBoardAdapter(getContext(), boardList);
        recyclerViewBoard.setAdapter(boardAdapter);
        widget_board.setVisibility(boardList.size() > 0 ? View.VISIBLE : View.GONE);

        houseRelativeEmpty.setVisibility(housesUnitArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        pager_container_houses.setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        slider_dots_houses.setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);

        // The houses and factor sliders are built only after all units are read. An exception in
        // either is printed, and a failure in the houses slider also skips the factor slider.
        try {
            buildSliderHousesViews();
            buildSliderFactors(cartableList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one unpaid factor object. Each field is optional and is copied only when present, and
     * every factor starts as not_paied. A JSONException stops the copying, but the partly filled
     * object is still returned and stored. building_unit_id is read as text and converted with
     * Long.valueOf, so non-numeric text throws NumberFormatException. That exception is not caught
     * here and ends the dashboard parse in the callers' catch.
     */
    public BuildingCartableManager parseFactors(JSONObject jsonObject) {
        BuildingCartableManager buildingCartableManager = new BuildingCartableManager();
        try {
            buildingCartableManager.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
            if (jsonObject.has("building_id")) {
                buildingCartableManager.setBuildingId(jsonObject.getLong("building_id"));
            }

            if (jsonObject.has("building_unit_name")) {
                buildingCartableManager.setBuildingUnitName(jsonObject.getString("building_unit_name"));
            }

            if (jsonObject.has("id")) {
                buildingCartableManager.setSpCartableId(jsonObject.getLong("id"));
            }

            if (jsonObject.has("building_unit_id")) {
                buildingCartableManager.setBuildingUnitId(Long.valueOf(jsonObject.getString("building_unit_id")));
            }

            if (jsonObject.has("share_month"))
                buildingCartableManager.setShareMonth(String.valueOf(jsonObject.get("share_month")));

            if (jsonObject.has("share_year"))
                buildingCartableManager.setShareYear(String.valueOf(jsonObject.get("share_year")));

            // created_at and deadline_date share this pattern with Locale.US. Each is parsed in
            // its own try, so a bad created_at still lets deadline_date through. A value without
            // the time part fails to parse and leaves its field unset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                if (jsonObject.has("created_at")) {
                    Date date = dateFormat.parse(String.valueOf(jsonObject.get("created_at")));
                    buildingCartableManager.setCreatedAt(date);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {

                if (jsonObject.has("deadline_date")) {
                    Date date = dateFormat.parse(String.valueOf(jsonObject.get("deadline_date")));
                    buildingCartableManager.setExpireDate(date);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The fixes and items arrays fill the same holder type. Fixes take title and amount
            // from share_fix_title and share_fix_amount. Items take them from share_item_info and
            // share_item_amount, plus unit_share_factor_id. Ids and amounts are read as longs and
            // stored as text.
            if (jsonObject.has("fixes")) {
                JSONArray fixesArray = new JSONArray(String.valueOf(jsonObject.get("fixes")));
                ArrayList<BuildingCartableFixManager> fixes = new ArrayList<>();
                for (int j = 0; j < fixesArray.length(); j++) {
                    JSONObject fixObj = (JSONObject) fixesArray.get(j);
                    BuildingCartableFixManager fix = new BuildingCartableFixManager();
                    if (fixObj.has("id")) {
                        fix.setId(String.valueOf(fixObj.getLong("id")));
                    }
                    if (fixObj.has("share_fix_title")) {
                        fix.setTitle(String.valueOf(fixObj.get("share_fix_title")));
                    }
                    if (fixObj.has("share_fix_amount")) {
                        fix.setAmount(String.valueOf(fixObj.getLong("share_fix_amount")));
                    }
                    fixes.add(fix);
                }
                buildingCartableManager.setFixes(fixes);
            }
            if (jsonObject.has("items")) {
                JSONArray itemsArray = new JSONArray(String.valueOf(jsonObject.get("items")));
                ArrayList<BuildingCartableFixManager> items = new ArrayList<>();
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject fixObj = (JSONObject) itemsArray.get(j);
                    BuildingCartableFixManager fix = new BuildingCartableFixManager();
                    if (fixObj.has("id")) {
                        fix.setId(String.valueOf(fixObj.getLong("id")));
                    }
                    if (fixObj.has("share_item_info")) {
                        fix.setTitle(String.valueOf(fixObj.get("share_item_info")));
                    }
                    if (fixObj.has("share_item_amount")) {
                        fix.setAmount(String.valueOf(fixObj.getLong("share_item_amount")));
                    }
                    if (fixObj.has("unit_share_factor_id")) {
                        fix.setShareFactorID(fixObj.getString("unit_share_factor_id"));
                    }
                    items.add(fix);
                }
                buildingCartableManager.setItems(items);
            }

            // Only the text true makes a factor payable. buildSliderFactors uses that flag to
            // decide whether the pay button is shown for the factor.
            if (jsonObject.has("is_payable")) {
                buildingCartableManager.setPayable(jsonObject.getString("is_payable").equals("true"));
            }

            if (jsonObject.has("title")) {
                buildingCartableManager.setTitle(jsonObject.getString("title"));
            }

            if (jsonObject.has("description")) {
                buildingCartableManager.setDescription(jsonObject.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildingCartableManager;
    }

    /**
     * Uses the same pager, dot and listener scheme as buildSliderBillViews, fed by the list
     * parseMergedUnits has just built. Here the focused factor also controls the pay button, which
     * shows only when that factor is payable. With an empty list, neither focusedFactor nor the
     * button is touched, but the whole widget is hidden at the end.
     */
    private void buildSliderFactors(final ArrayList<BuildingCartableManager> cartableList) {
        mPagerFactors.setPageTransformer(true, new CustomPageTransformer(mPagerFactors));
        slidingFactorAdapter = new SlidingFactorAdapter(getActivity(), cartableList);
        mPagerFactors.setAdapter(slidingFactorAdapter);
        mPagerFactors.setCurrentItem(cartableList.size() - 1, true);

        if (cartableList.size() > 0) {
            focusedFactor = cartableList.get(cartableList.size() - 1);
            merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable() ? View.VISIBLE : View.GONE);
        }

        if (slidingFactorAdapter.getCount() <= 4) {
            dotscountFactor = slidingFactorAdapter.getCount();
        } else {
            dotscountFactor = 3;
        }

        dotsFactor = new ImageView[dotscountFactor];

        sliderDotsLayoutFactors.setVisibility(dotscountFactor > 1 ? View.VISIBLE : View.GONE);
        sliderDotsLayoutFactors.removeAllViews();

        if (slidingFactorAdapter.getCount() <= 4) {
            for (int i = 0; i < dotscountFactor; i++) {

                dotsFactor[i] = new ImageView(getActivity());
                dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(8, 0, 8, 0);

                sliderDotsLayoutFactors.addView(dotsFactor[i], params);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0 | i == 2) {
                    dotsFactor[i] = new ImageView(getActivity());
                    dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                    params.setMargins(8, 0, 8, 0);

                } else {
                    dotsFactor[i] = new ImageView(getActivity());
                    dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                    params.setMargins(8, 5, 8, 0);
                }
                sliderDotsLayoutFactors.addView(dotsFactor[i], params);

            }
        }


        mPagerFactors.clearOnPageChangeListeners();
        mPagerFactors.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {

                    // cartableList is the list captured when this listener was attached, which
                    // matches the adapter's list. The pay button follows the payable flag of each
                    // factor as its page is selected.
                    focusedFactor = cartableList.get(position);
                    merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable() ? View.VISIBLE : View.GONE);
                    if (slidingFactorAdapter.getCount() <= 4) {
                        for (int i = 0; i < dotscountFactor; i++) {

                            dotsFactor[(dotscountFactor - 1) - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }

                        dotsFactor[(dotscountFactor - 1) - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));

                    } else {

                        if (position == 0) {
                            dotsFactor[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                            dotsFactor[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                            dotsFactor[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));

                        } else if (position == slidingFactorAdapter.getCount() - 1) {
                            dotsFactor[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                            dotsFactor[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                            dotsFactor[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));

                        } else {
                            dotsFactor[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable_active));
                            dotsFactor[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                            dotsFactor[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        merged_unit_factors.setVisibility(cartableList.size() > 0 ? View.VISIBLE : View.GONE);


    }

    /**
     * The scanner is started from the activity rather than the fragment. Its result under 4500
     * therefore goes to the activity's onActivityResult and does not reach this fragment's
     * onActivityResult.
     */
    private void scanBarcodeRequest() {
        Intent intent = new Intent(getContext(), SimpleScannerActivity.class);
        getActivity().startActivityForResult(intent, 4500);
    }

    /**
     * After a 400 ms delay, the button plays fab_scale_up and becomes visible. The Handler binds
     * to the calling thread's looper, so this must be called from the main thread, as onResume
     * does.
     */
    public static void showFabButton(Context context, final FloatingActionButton floatingActionButton) {
        final Animation showFabAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_scale_up);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingActionButton.startAnimation(showFabAnimation);
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Shows the selection dialog with its own button row hidden. Choosing enable or disable opens
     * the matching screen and logs the click.
     */
    private void enableBillClick() {
        final DialogSelectSmsPaybill dialogSelectSmsPaybill = new DialogSelectSmsPaybill(getContext(),
                true, null, new DialogSelectSmsPaybill.OnAcceptListener() {
            @Override
            public void onEnable(DialogInterface dialogInterface) {
                startActivity(new Intent(getContext(), EnableSmsBillsActivity.class));
                AppCenterAnalyticsUtil.trackButtonClick("enable", activityTAG, "enable button");
            }

            @Override
            public void onDisable(DialogInterface dialogInterface) {
                startActivity(new Intent(getContext(), DisableSmsBillsActivity.class));
                AppCenterAnalyticsUtil.trackButtonClick("disable", activityTAG, "disable button");
            }
        });
        dialogSelectSmsPaybill.getButtonsLayout().setVisibility(View.GONE);
        dialogSelectSmsPaybill.show();
    }

    /**
     * A true forceOnline result shows the no-network message. Otherwise inquiryEnable, as set by
     * the last successful dashboard, chooses between opening the inquiry screen and showing a
     * fixed text message.
     */
    private void inquiryBillClick() {
        if (ApiAccess.forceOnline(getContext(), 0, false)) {
            BaseActivity.showDialogMessage(getContext(), "", getString(R.string.error_no_network_message));
        } else {
            if (inquiryEnable) {
                startActivity(new Intent(getContext(), InquiryBillActivity.class));
                AppCenterAnalyticsUtil.trackButtonClick("enable", activityTAG, "inquiry button");
            } else {
                BaseActivity.showDialogMessage(getContext(), "", "درحال حاضر سرویس غیرفعال است.");
            }
        }

    }

    /**
     * Only RESULT_OK under 1030 is handled, which covers PayBillActivity starts from this
     * fragment. The returned EXTRA_PAYBILLID, or -1 when it is absent, is opened in
     * PayBillViewActivity with EXTRA_UPDATE_BILL set. The result intent must carry extras, since
     * getExtras() is dereferenced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1030) {
            int payBillId = data.getExtras().getInt("EXTRA_PAYBILLID", -1);
            Intent intent = new Intent(getActivity(), PayBillViewActivity.class);
            intent.putExtra("EXTRA_PAYBILLID", payBillId);
            intent.putExtra("EXTRA_ADAPTER_ID", -1);
            intent.putExtra("EXTRA_UPDATE_BILL", true);
            startActivity(intent);
            Log.v("*********", "new intent PayBillViewActivity");
        }
    }

    /**
     * The token is appended directly to the end of the link, so the link passed in must end right
     * where the token value belongs.
     */
    private void openCarLink(String link, String token) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("extra_url", link + token);
        intent.putExtra("extra_title", getContext().getResources().getString(R.string.car_link));
        startActivity(intent);
    }

    /**
     * An inner class so its menu action can use the fragment's getActivity(). The context passed
     * in only themes the popup with menuStyle. Its one handled item resets the navigation index
     * and opens the bill list fragment.
     */
    public class MenuPayBillClickListener implements View.OnClickListener {

        private Context mContext;

        public MenuPayBillClickListener(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onClick(View v) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.menuStyle);
            PopupMenu popupMenu = new PopupMenu(ctw, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.paybill_list:
                            BaseActivity.selectedBottomNavigationItem = 0;
                            MainActivity.loadFragment(getActivity(), new FragmentBillList(), null);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            //inflate menu
            popupMenu.inflate(R.menu.paybills_section_menu);
            popupMenu.show();
        }
    }

    /**
     * Runs on the main thread, because EventBus MAIN mode is requested, and performs a full
     * dashboard reload, including the network request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDashboardEvent(RefreshDashboardEvent refreshDashboardEvent) {
        Log.e("dashdash", "get dashboard from onRefreshDashboardEvent");
        getDashboard(getContext());
        Log.e("asdasd", "onRefreshDashboardEvent: ");

    }

    /**
     * Rebuilds only the bill slider from the local store, with no network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBillsEvent(RefreshBillsEvent refreshBillsEvent) {
        buildSliderBillViews();
        Log.e("asdasd", "RefreshBillsEvent: ");
    }

    /**
     * Same popup scheme as MenuPayBillClickListener, inflating building_section_menu. Both of its
     * entries reset the bottom-navigation index to 0 before loading the unit list or the energy
     * list fragment.
     */
    public class MenuBuildingClickListener implements View.OnClickListener {

        private Context mContext;

        public MenuBuildingClickListener(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onClick(View v) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.menuStyle);
            PopupMenu popupMenu = new PopupMenu(ctw, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.merged_unit_list:
                            BaseActivity.selectedBottomNavigationItem = 0;
                            MainActivity.loadFragment(getActivity(), new FragmentListMergedUnit(), null);
                            return true;
                        case R.id.energy_list:
                            BaseActivity.selectedBottomNavigationItem = 0;
                            MainActivity.loadFragment(getActivity(), new FragmentEnergyList(), null);
                            return false;
                        default:
                            return false;
                    }
                }
            });
            //inflate menu
            popupMenu.inflate(R.menu.building_section_menu);
            popupMenu.show();
        }
    }

}
