/*
 * Runs the home dashboard screen: it inflates the layout, wires the click handlers and a bottom
 * action sheet, and on each resume loads dashboard JSON from the server. When offline or after a
 * failure, it replays the last copy saved in DashboardData instead. parseDashboard is the hub: it
 * fills the counters, the daily offer, the point arc and the plus-menu item, then hands the unit
 * array to parseMergedUnits, which rebuilds the unit, board and unpaid-factor lists and their
 * pagers. Unpaid bills come from local PayBill data through buildSliderBillViews, not from the
 * server reply. focusedPayBill and focusedFactor follow the visible pager pages and are what the
 * pay buttons act on, and the fragment observes ConnectivityReceiver from onResume to onPause so
 * that connectivity changes reload the dashboard.
 */
package com.lannedor.billpay.activity.fragments;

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

import com.lannedor.billpay.BarcodeScanCompleteListener;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.fragments.BuildingFragment.ListBuildingFragment;
import com.lannedor.billpay.activity.managerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.DisableSmsBillsActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.EnableSmsBillsActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.InquiryBillActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MessageBoxActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.NewMergedUnitActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.UserPointsActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.WebViewActivity;
import com.lannedor.billpay.adapter.HomeBoardAdapter;
import com.lannedor.billpay.adapter.SlidingBillsAdapter;
import com.lannedor.billpay.adapter.SlidingFactorAdapter;
import com.lannedor.billpay.adapter.SlidingHousesAdapter;
import com.lannedor.billpay.barcode.SimpleScannerActivity;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.DashboardData;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.PlusMenuItem;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.ClipboardBillDialog;
import com.lannedor.billpay.dialog.DialogSelectSmsPaybill;
import com.lannedor.billpay.gcm_services.FireBaseManager;
import com.lannedor.billpay.gcm_services.GcmIntentService;
import com.lannedor.billpay.material_components.CircleArcProgress;
import com.lannedor.billpay.material_components.ColoredButton;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.DailyOffer;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.PayBillsStats;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.receiver.SmsData;
import com.lannedor.billpay.receiver.SmsReciever;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiHomeDashboard;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.widget.CustomPageTransformer;
import com.lannedor.billpay.widget.CustomViewPager;
import com.lannedor.billpay.widget.LogComponent;
import com.airbnb.lottie.LottieAnimationView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends FragmentBase implements Observer {
    public static Activity Ac = null;

    /**
     * Pagers for units, unpaid bills and unpaid factors; each gets a fresh adapter, page
     * transformer and page listener every time its build method runs, so old listeners are cleared
     * first.
     */
    private CustomViewPager mPagerHouses;
    private CustomViewPager mPagerBills;
    private CustomViewPager mPagerFactors;

    /**
     * Request code used whenever NewMergedUnitActivity is started for a result from the add-unit
     * buttons.
     */
    public static final int HOUSE_SELECT_REQUEST_CODE = 1020;
    /**
     * Result code of the storage permission request made in ui_init; a grant makes
     * onRequestPermissionsResult read the clipboard.
     */
    static final int PERMISSION_REQ_CODE = 4;
    /**
     * A grant under this request code makes onRequestPermissionsResult start the barcode scanner.
     */
    static final int PERMISSION_READ_CALL_LOG = 5;

    protected List<Bill> bills;
    List<MergedUnit> housesUnitArrayList;
    /**
     * Factor on the visible factor page, set by buildSliderFactors and its page listener, and read
     * by the factor pay button; while null, that button's click does nothing.
     */
    BuildingCartableManager focusedFactor;
    /**
     * Bill on the visible bill page, set by buildSliderBillViews and its page listener; the green
     * pay button pays this bill.
     */
    PayBill focusedPayBill;


    protected View houseRelativeEmpty;

    protected boolean handleBackKey = true;
    protected BarcodeScanCompleteListener barcodeScanCompleteListener = null;

    FloatingActionButton add_new_bill_layout, add_barcode_layout;
    View add_new_unit_layout;
    NestedScrollView nestedScrollView;
    TextView point, animation_title;
    ImageView dailyOfferImageView;
    /**
     * Rebuilt from local payable bills on each buildSliderBillViews; the pay buttons and the page
     * listener index into it by pager position.
     */
    ArrayList<PayBill> payBillArrayList;
    SlidingBillsAdapter slidingBillsAdapter;
    SlidingHousesAdapter slidingHousesAdapter;
    SlidingFactorAdapter slidingFactorAdapter;
    /**
     * Board entries, one per building unit that has at least one board message; rebuilt on each
     * parseMergedUnits.
     */
    ArrayList<HomeBoard> boardList;
    /**
     * Unpaid factors gathered from every unit in the last parsed dashboard; page positions of the
     * factor pager index into this list.
     */
    ArrayList<BuildingCartableManager> cartableList;
    LottieAnimationView dailyOfferAnimationView;
    View animation_view;
    HomeBoardAdapter boardAdapter;
    ColoredButton addNewHouse;
    View day_offer_layout;
    CircleArcProgress pointArc;
    View billDataView, emptyDataView;
    /**
     * Indicator dots for the bill pager: one per page when there are at most four pages, otherwise
     * exactly three (two ends and a middle marker).
     */
    private ImageView[] dotsBills;
    private ImageView[] dotsFactor;
    Button enableBtn;
    Button inquiryBtn;
    LinearLayout sliderDotspanelBills, sliderDotsLayoutFactors, sliderDotsLayout;
    View billSectionView;
    View buttonItemAddBill, buttonItemAddInquiry, buttonItemAddBuilding, buttonItemAddEnergy;
    RecyclerView recyclerViewBoard;
    FloatingActionButton fab;
    BottomSheetBehavior bottomSheetBehavior;
    View bottomSheet;
    View bg;
    /**
     * Length of dotsBills, set with it in buildSliderBillViews and read back by the page listener.
     */
    private int dotscountBills;
    private int dotscountFactor;
    View enable_bills, inquiry_bills, slider_dots_houses, pager_container_houses;
    LogComponent logComponentPayedBills, logComponentMyHouses, logComponentConsumption;
    WidgetLayout widget_merged_units, widget_paybills, widget_board, car_widget, merged_unit_factors, widget_messages,
            widget_logs, user_point;
    View coordinatorLayout;
    /**
     * Kept as a field so the back-key handler in onResume can dismiss the dialog while it is
     * showing.
     */
    ClipboardBillDialog clipboardBillDialog;
    /**
     * Copied from the server flag is_inquiry_enable; only a successful live dashboard changes it,
     * cached replays leave it as it was, and inquiryBillClick refuses to open the inquiry screen
     * while it is false.
     */
    boolean inquiryEnable = false;
    String notificationToken;


    public FragmentHome() {
    }

    /**
     * Sets activityTAG and reports the fragment to the host before inflating, then looks up the
     * views through ui_init. The dashboard itself is not loaded here but in onResume, which the
     * lifecycle runs after this.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentHome.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentHome.toString(), -1);
        // Inflated without a parent; the returned view becomes the fragment's root, which onResume
        // later makes focusable for back-key handling.
        View rootView = inflater.inflate(R.layout.fragment_home, null);
        ui_init(rootView);


        // Registers for push messages with the current context; isRoot is a FragmentBase flag that
        // this fragment sets to true.
        GcmIntentService.GetGCM(getContext());
        isRoot = true;
        FireBaseManager.getInstance().logEvent(getContext(), "HomeActivity_init", "init");

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up every view, hides the title bars of the WidgetLayout cards and wires the listeners.
     * It must run before onResume, because getDashboard and the slider builders write straight
     * into these fields.
     */
    protected void ui_init(View rootView) {


        merged_unit_factors = (WidgetLayout) rootView.findViewById(R.id.merged_unit_factors);
        merged_unit_factors.getTitleView().setVisibility(View.GONE);
        merged_unit_factors.getMenuIcon().setVisibility(View.GONE);

        widget_board = (WidgetLayout) rootView.findViewById(R.id.widget_board);
        widget_board.getTitleView().setVisibility(View.GONE);
        widget_board.getActionBar().setVisibility(View.GONE);

        sliderDotsLayout = (LinearLayout) rootView.findViewById(R.id.slider_dots_bills);
        sliderDotsLayoutFactors = (LinearLayout) rootView.findViewById(R.id.slider_dots_factors);

        widget_paybills = (WidgetLayout) rootView.findViewById(R.id.widget_paybills);
        widget_paybills.getTitleView().setVisibility(View.GONE);

        widget_merged_units = (WidgetLayout) rootView.findViewById(R.id.widget_merged_units);
        widget_merged_units.getTitleView().setVisibility(View.GONE);

        widget_messages = (WidgetLayout) rootView.findViewById(R.id.widget_message_box);
        widget_messages.getTitleView().setVisibility(View.GONE);

        widget_logs = (WidgetLayout) rootView.findViewById(R.id.widget_logs);
        widget_logs.getTitleView().setVisibility(View.GONE);

        car_widget = (WidgetLayout) rootView.findViewById(R.id.car_widget);

        coordinatorLayout = rootView.findViewById(R.id.coordinator);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);

        widget_messages.getMenuIcon().setVisibility(View.GONE);
        // The message card's right-hand button becomes a transparent list button that opens the
        // message box.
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

        dailyOfferImageView = (ImageView) rootView.findViewById(R.id.day_offer_img);
        dailyOfferAnimationView = (LottieAnimationView) rootView.findViewById(R.id.day_offer_animation);
        animation_view = rootView.findViewById(R.id.animation_view);
        animation_title = (TextView) rootView.findViewById(R.id.animation_title);
        day_offer_layout = rootView.findViewById(R.id.day_offer_layout);
        widget_logs.getMenuIcon().setVisibility(View.GONE);

        pager_container_houses = rootView.findViewById(R.id.pager_container_houses);
        slider_dots_houses = rootView.findViewById(R.id.slider_dots_houses);
        // The menu icons of the bills and units cards open popup menus defined by the inner
        // listener classes at the end of the class.
        widget_paybills.getMenuIcon().setOnClickListener(new MenuPayBillClickListener(getContext()));
        widget_merged_units.getMenuIcon().setOnClickListener(new MenuBuildingClickListener(getContext()));

        enableBtn = (Button) rootView.findViewById(R.id.enable_btn);
        // HomeClickListener is a field initialiser, so it already exists when this method runs; it
        // dispatches on the clicked view's id.
        enableBtn.setOnClickListener(HomeClickListener);
        inquiryBtn = (Button) rootView.findViewById(R.id.inquiry_btn);
        inquiryBtn.setOnClickListener(HomeClickListener);

        houseRelativeEmpty = rootView.findViewById(R.id.houseRelative1);
        add_new_bill_layout = (FloatingActionButton) rootView.findViewById(R.id.add_new_bill_layout);
        add_barcode_layout = (FloatingActionButton) rootView.findViewById(R.id.add_barcode_layout);
        add_new_unit_layout = rootView.findViewById(R.id.add_new_unit_layout);
        add_new_bill_layout.setOnClickListener(HomeClickListener);
        add_barcode_layout.setOnClickListener(HomeClickListener);
        add_new_unit_layout.setOnClickListener(HomeClickListener);

        point = (TextView) rootView.findViewById(R.id.point);
        pointArc = (CircleArcProgress) rootView.findViewById(R.id.point_arc);

        addNewHouse = (ColoredButton) rootView.findViewById(R.id.add_new_house);
        addNewHouse.setOnClickListener(HomeClickListener);

        billDataView = rootView.findViewById(R.id.bill_data_layout);
        emptyDataView = rootView.findViewById(R.id.empty_data_layout);

        mPagerBills = (CustomViewPager) rootView.findViewById(R.id.pager_bills);
        mPagerFactors = (CustomViewPager) rootView.findViewById(R.id.pager_factors);
        mPagerHouses = (CustomViewPager) rootView.findViewById(R.id.pager_houses);
        sliderDotspanelBills = (LinearLayout) rootView.findViewById(R.id.slider_dots_bills);
        // billSectionView is looked up here but never read again in this class.
        billSectionView = (LinearLayout) rootView.findViewById(R.id.not_payed_bills);
        // number views
        logComponentPayedBills = (LogComponent) rootView.findViewById(R.id.payed_bills_log_component);
        logComponentMyHouses = (LogComponent) rootView.findViewById(R.id.my_houses_log_component);
        logComponentConsumption = (LogComponent) rootView.findViewById(R.id.consumption_compare_log_component);

        buttonItemAddBill = rootView.findViewById(R.id.bottom_action_add_bill);
        buttonItemAddBuilding = rootView.findViewById(R.id.bottom_action_add_building);
        buttonItemAddInquiry = rootView.findViewById(R.id.bottom_action_add_inquiry);
        buttonItemAddEnergy = rootView.findViewById(R.id.bottom_action_add_energy);
        recyclerViewBoard = (RecyclerView) rootView.findViewById(R.id.board_recyclerview);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        enable_bills = rootView.findViewById(R.id.enable_bills);
        inquiry_bills = rootView.findViewById(R.id.inquiry_bills);
        bg = rootView.findViewById(R.id.bg);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);

        enable_bills.setOnClickListener(HomeClickListener);
        inquiry_bills.setOnClickListener(HomeClickListener);


        logComponentPayedBills.setTypeface(Static.Fonts.getFont1());
        logComponentMyHouses.setTypeface(Static.Fonts.getFont1());
        // All three counters share one typeface; the following calls only recolour the number part
        // of each counter.
        logComponentConsumption.setTypeface(Static.Fonts.getFont1());

        // set number color
        logComponentPayedBills.getNumber().setTextColor(getResources().getColor(R.color.green_text_color));
        logComponentMyHouses.getNumber().setTextColor(getResources().getColor(R.color.text_color_blue));
        logComponentConsumption.getNumber().setTextColor(getResources().getColor(R.color.red_text_color));

        // The board list is vertical and fixed-size; its adapter is replaced on each
        // parseMergedUnits rather than updated.
        recyclerViewBoard.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewBoard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBoard.setHasFixedSize(true);


        // The permission is requested only when both storage and coarse location are denied. If
        // either one is granted, the clipboard is read at once; otherwise a grant reaches
        // onRequestPermissionsResult under PERMISSION_REQ_CODE, which then reads it.
        if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQ_CODE);
        } else {
            getBillFromClipboard();
        }

        merged_unit_factors.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.payComplete));
        // Pays the focused factor. FactorPardakhtUtil drives the payment and reports back through
        // payComplete, factorIsDeleted or payCancel, with the server reply passed to payComplete
        // as raw bytes.
        merged_unit_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusedFactor != null) {
                    factorPardakhtUtil = new FactorPardakhtUtil(merged_unit_factors.getWidgetLoading(), getContext(), focusedFactor) {
                        @Override
                        public void payComplete(Object result, String status) {
                            // status is compared as text: "true" marks the factor paid, "false"
                            // marks it unpaid and shows the server message, and any other value
                            // only stops the loader.
                            merged_unit_factors.startLoading();
                            if (result != null) {
                                try {
                                    byte[] resultArray = (byte[]) result;
                                    if (status.equals("true")) {
                                        // On success the reply's data object may carry refid and
                                        // transaction_date; each is copied only when present, and
                                        // the factor is saved locally before its detail screen
                                        // opens.
                                        JSONObject rootObject = new JSONObject(new String(resultArray, "UTF-8"));
                                        JSONObject dataObject = (JSONObject) rootObject.get("data");
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.paied);

                                        if (dataObject.has("refid")) {
                                            focusedFactor.setRefId(dataObject.getString("refid"));
                                        }
                                        if (dataObject.has("transaction_date")) {
                                            // The pattern expects a year-month-day date, a space,
                                            // then 24-hour time. If the text does not match, the
                                            // payed date is left unset, but the paid status and
                                            // refid are still saved.
                                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                            Date date = new Date();
                                            try {
                                                date = dateFormat.parse(dataObject.getString("transaction_date"));
                                                focusedFactor.setPayedDate(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        focusedFactor.update();
                                        Intent intent = new Intent(getContext(), FactorDetailActivity.class);
                                        intent.putExtra("factor_extra", focusedFactor);
                                        ((Activity) getContext()).startActivity(intent);
                                    } else if (status.equals("false")) {
                                        JSONObject rootObject = new JSONObject(new String(resultArray, "UTF-8"));
                                        // A failed payment is saved as not paid, then the
                                        // dashboard and unread counters are reloaded before the
                                        // server's msg text is shown in a dialog.
                                        focusedFactor.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
                                        focusedFactor.update();
                                        merged_unit_factors.stopLoading();
                                        getDashboard(getContext());
                                        UnreadTaskUtil unreadTaskUtil = new UnreadTaskUtil(getContext(), MainActivity.customNavigationBar, false, false);
                                        BaseActivity.showDialogMessage(getContext(), getContext().getResources().getString(R.string.factor_pay), rootObject.getString("msg"));
                                    } else {
                                        merged_unit_factors.stopLoading();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                BaseActivity.showDialogMessage(getContext(), getContext().getResources().getString(R.string.error), getContext().getResources().getString(R.string.try_again));
                                onResume();
                            }

                        }

                        @Override
                        public void factorIsDeleted(String deleted) {
                            onResume();
                        }

                        @Override
                        public void payCancel() {

                        }
                    };
                }
            }
        });

        widget_merged_units.getButtonRight().setTransparent();
        widget_merged_units.getButtonRight().getIcon().setVisibility(View.GONE);
        // The floating button toggles the action sheet through a helper in MaterialSelectField.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehavior);
            }
        });
        // The action sheet starts hidden. bg acts as a backdrop: it appears as soon as the sheet
        // slides and disappears once the sheet is fully hidden, and tapping it hides the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        buttonItemAddBill.setOnClickListener(HomeClickListener);
        buttonItemAddBuilding.setOnClickListener(HomeClickListener);
        buttonItemAddEnergy.setOnClickListener(HomeClickListener);
        buttonItemAddInquiry.setOnClickListener(HomeClickListener);

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the floating
        // button stays as it is while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Only the direction matters. For example, scrollY 120 with oldScrollY 200
                    // gives a delta of -80, an upward scroll, which shows the button; a delta of 0
                    // changes nothing.
                    int delta = scrollY - oldScrollY;

                    if (delta < 0) {
                        fab.show(true);
                    } else if (delta > 0) {
                        fab.hide(true);
                    }
                }
            });
        }

        user_point = (WidgetLayout) rootView.findViewById(R.id.user_point);
        user_point.getTitleView().setVisibility(View.GONE);
        user_point.getActionBar().setVisibility(View.GONE);
        user_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), UserPointsActivity.class));
            }
        });


        car_widget.getTitleView().setVisibility(View.GONE);
        car_widget.getActionBar().setVisibility(View.GONE);
        car_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The car page opens only when forceOnline returns false, the case getDashboard
                // treats as online. The stored TOKEN preference, or an empty string if none is
                // stored, is appended to the base URL.
                if (!ApiAccess.forceOnline(getContext(), 0, true)) {
                    openCarLink("https://carservice.example/api/car/select?type=partner&userToken=", Pref.get(getContext(), "TOKEN", ""));
                }
            }
        });

    }

    /**
     * Refreshes the whole screen. Besides the lifecycle, several payment and dialog callbacks call
     * this method directly to reload, so each step here has to tolerate repeated runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.dashboard));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentHome.toString(), -1);
        // The dashboard request is asynchronous when online; the bill slider below is built from
        // local data at once, without waiting for it.
        getDashboard(getActivity());

        // A failure while building the bill slider is logged so that the rest of the resume work
        // still runs.
        try {
            buildSliderBillViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);
        // Observable.addObserver ignores an observer that is already registered, so repeated
        // direct calls do not stack registrations; onPause removes it.
        ConnectivityReceiver.getObservable().addObserver(this);

        showFabButton(getContext(), fab);

        try {
            // The key listener on the root view receives keys only while that view has focus,
            // hence the focus request first.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back is handled, so one press acts once. An open sheet is
                    // closed first and the press is consumed; otherwise an open clipboard dialog
                    // is dismissed and the method falls through to return false; otherwise
                    // FragmentBase.onBackPressed decides.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button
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
        UnreadTaskUtil unreadTaskUtil = new UnreadTaskUtil(getContext(), MainActivity.customNavigationBar, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so connectivity changes do not reload the
        // dashboard while the screen is paused.
        ConnectivityReceiver.getObservable().deleteObserver(this);
    }

    /**
     * Offers to add a bill whose codes were copied to the clipboard. The text is parsed as a bill
     * SMS, and the dialog appears only when parsing succeeds and no local PayBill already has the
     * same bill and pay codes, so a saved bill is not offered twice. Any exception is logged and
     * no dialog is shown.
     */
    public void getBillFromClipboard() {
        try {
            final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() != null) {
                SmsData smsData = SmsReciever.parseGetNewBill(clipboard.getText().toString());
                if (smsData != null && PayBill.get(smsData.getBillCode(), smsData.getPayCode()) == null) {
                    final PayBill payBill = new PayBill();
                    payBill.billCode = smsData.getBillCode();
                    payBill.payCode = smsData.getPayCode();
                    payBill.ExpiredTime = smsData.getDate();
                    payBill.AddWay = PayBill.AddWays.clipBoard;

                    clipboardBillDialog = new ClipboardBillDialog(getActivity(), true, payBill, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling clears the clipboard, so the same text is not offered
                            // again on the next reload.
                            clipboard.setText(null);
                            onResume();
                        }
                    }, new ClipboardBillDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // Accepting saves the bill through CreatePayBill, and the screen is
                            // reloaded once creation completes so the new bill appears in the
                            // slider.
                            new CreatePayBill(getContext(), payBill, null, null, widget_paybills.getWidgetLoading(), true) {
                                @Override
                                public void onCreatePayBillComplete(PayBill createdPayBill) {
                                    onResume();
                                }
                            };
                        }
                    }, new ClipboardBillDialog.OnPayListener() {
                        @Override
                        public void onPay(DialogInterface dialog) {
                            // Paying right away uses card payment; only a completed payment opens
                            // the bill view, and a refused one returns silently.
                            pardakhtUtil = new PardakhtUtil(getActivity(), payBill,
                                    PayBill.billPaymentType.CardShetabi, widget_paybills.getWidgetLoading()) {
                                @Override
                                public void payComplete(PayBill payBill, boolean isComplete) { // success payment
                                    if (!isComplete) {
                                        // pay not accepted
                                        return;
                                    }

                                    Intent intent = new Intent(getContext(), PayBillViewActivity.class);
                                    intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                    intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                    getActivity().startActivity(intent);
                                }

                                @Override
                                public void payCancel() {

                                }
                            };
                        }
                    });
                    // A transparent window background with top gravity makes the dialog appear as
                    // a banner at the top of the screen.
                    clipboardBillDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    clipboardBillDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    clipboardBillDialog.show();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows loaders on six cards, then either replays the cache or starts an asynchronous request.
     * forceOnline returning true takes the offline branch. The cache is used only when the first
     * DashboardData row exists and has a last-update time, and in that case the yellow bar shows
     * the error together with that time.
     */
    public void getDashboard(final Context context) {
        widget_merged_units.startLoading();
        widget_messages.startLoading();
        widget_logs.startLoading();
        merged_unit_factors.startLoading();
        widget_board.startLoading();
        user_point.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                widget_merged_units.stopLoading();
                user_point.stopLoading();
                widget_messages.stopLoading();
                widget_logs.stopLoading();
                merged_unit_factors.stopLoading();
                widget_board.stopLoading();
                if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null && DashboardData.all().get(0).getLastUpdateHome() != null) {
                    showYellowBar(getResources().getString(R.string.error_net_access) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));
                    // The cache holds the full server reply as text, so its data object is
                    // extracted just as for a live reply.
                    JSONObject rootObj = new JSONObject(DashboardData.all().get(0).getJsonObjectHome());
                    JSONObject dataObj = (JSONObject) rootObj.get("data");

                    parseDashboard(dataObj);
                } else {
                    showYellowBar(getResources().getString(R.string.error_net_access));
                }
            } else {

                // Every loader is stopped at the top of the callback, whatever the result code, so
                // none keeps spinning after a reply.
                ApiHomeDashboard dashboard = new ApiHomeDashboard(context);
                dashboard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String Message, Object ResultObject) {
                        widget_merged_units.stopLoading();
                        widget_messages.stopLoading();
                        widget_logs.stopLoading();
                        merged_unit_factors.stopLoading();
                        widget_board.stopLoading();
                        user_point.stopLoading();
                        try {

                            if (ResultCode == ApiAccess.ResultCode_Success) {

                                JSONObject rootObj = new JSONObject(new String((byte[]) ResultObject, "UTF-8"));
                                JSONObject dataObj = (JSONObject) rootObj.get("data");
                                // The raw reply and the current time overwrite the first
                                // DashboardData row, and the row is saved before the view check
                                // below.
                                DashboardData dashboardData = DashboardData.all().get(0);
                                dashboardData.setJsonObjectHome(new String((byte[]) ResultObject, "UTF-8"));
                                dashboardData.setLastUpdateHome(new Date());
                                dashboardData.update();
                                // A dashboard that comes after the user has left the screen is
                                // only saved, for the next visit; there are no views to fill.
                                if (getView() == null)
                                    return;

                                // The flag arrives as the text "true"; any other value disables
                                // inquiries.
                                if (dataObj.getString("is_inquiry_enable").equals("true"))
                                    setMenuInquiryVisibility(true);
                                else
                                    setMenuInquiryVisibility(false);

                                hideYellowBar();
                                parseDashboard(dataObj);
                            } else if (getView() != null) {
                                // An error that comes after the user has left the screen is not shown.
                                if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null && DashboardData.all().get(0).getLastUpdateHome() != null) {
                                    showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));
                                    try {
                                        JSONObject rootObj = new JSONObject(DashboardData.all().get(0).getJsonObjectHome());
                                        JSONObject dataObj = (JSONObject) rootObj.get("data");

                                        parseDashboard(dataObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showYellowBar(getResources().getString(R.string.error_net_access));
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                });
                dashboard.getDashboard();
            }
        } catch (Exception e) {
            widget_merged_units.stopLoading();
            user_point.stopLoading();
            widget_messages.stopLoading();
            widget_logs.stopLoading();
            merged_unit_factors.stopLoading();
            widget_board.stopLoading();
            if (DashboardData.all().size() > 0 && DashboardData.all().get(0) != null && DashboardData.all().get(0).getLastUpdateHome() != null) {
                showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(DashboardData.all().get(0).getLastUpdateHome(), true));

            } else {
                showYellowBar(getResources().getString(R.string.error_net_access));
            }
            try {
                JSONObject rootObj = new JSONObject(DashboardData.all().get(0).getJsonObjectHome());
                JSONObject dataObj = (JSONObject) rootObj.get("data");

                parseDashboard(dataObj);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }


    }

    @Override
    public void update(Observable observable, Object o) {
        getDashboard(getContext());
    }

    private void showYellowBar(String message) {
        fragmentInteractionListenerInterface.showYellowBar(message);
    }

    private void hideYellowBar() {
        fragmentInteractionListenerInterface.hideYellowBar();
    }

    /**
     * Only records the flag that inquiryBillClick reads; no view is changed here.
     */
    private void setMenuInquiryVisibility(boolean isenable) {
        inquiryEnable = isenable;
    }

    /**
     * Fills the screen from the dashboard's data object; getDashboard calls it for live and cached
     * replies alike. The three counters and all_units are required, so a missing key throws
     * JSONException to the caller and leaves the later sections un-updated.
     */
    private void parseDashboard(JSONObject dataObj) throws JSONException {
        logComponentPayedBills.getNumber().setText(String.valueOf(dataObj.getInt("all_paymented_bill")));
        logComponentMyHouses.getNumber().setText(String.valueOf(dataObj.getInt("all_building_count")));
        logComponentConsumption.getNumber().setText(String.valueOf(dataObj.getInt("all_compare_count")));

        // suggestion_day wins over animation when both are present. Both hold JSON encoded as a
        // string, so they are parsed a second time.
        if (dataObj.has("suggestion_day")) {
            parseDailyOffer(new JSONObject(dataObj.getString("suggestion_day")));
        } else if (dataObj.has("animation")) {
            parseDailyOffer(new JSONObject(dataObj.getString("animation")));
        } else {
            day_offer_layout.setVisibility(View.GONE);
        }
        parseMergedUnits(new JSONArray(dataObj.getString("all_units")));
        // Points are shown only when is_point_enable is the text "true". The result is also stored
        // in the point_service_available preference for other screens.
        if (dataObj.has("is_point_enable") && dataObj.getString("is_point_enable").equals("true")) {
            Pref.set(getContext(), "point_service_available", true);
            user_point.setVisibility(View.VISIBLE);
            point.setText(dataObj.getString("point_all"));
            pointArc.setFinishedStrokeColor(getResources().getColor(R.color.actionbar_color));
            // ObjectAnimator exists from API 11; older devices get the final value with no
            // animation. For example, point_percent "65" animates the arc from 0 to 65 over one
            // second, slowing toward the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator animation = ObjectAnimator.ofInt(pointArc, "progress", 0, Integer.parseInt(dataObj.getString("point_percent")));
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            } else {
                pointArc.setProgress(Integer.parseInt(dataObj.getString("point_percent")));
            }
        } else {
            user_point.setVisibility(View.GONE);
            Pref.set(getContext(), "point_service_available", false);
        }
        // Without plus_menu, every stored plus-menu item is cleared, so the menu follows the
        // latest dashboard.
        if (dataObj.has("plus_menu")) {
            parsePlusMenuItem(new JSONObject(dataObj.getString("plus_menu")));
        } else {
            PlusMenuItem.clearAll();
        }
    }

    /**
     * Builds the daily offer from its JSON. image, action, action_go, title and file_type are
     * required and is_web_view is optional. A missing required key is logged and nothing is shown,
     * so the offer layout keeps its previous visibility.
     */
    private void parseDailyOffer(JSONObject dataObj) {
        final DailyOffer dailyOffer = new DailyOffer();
        try {
            dailyOffer.setImageUrl(dataObj.getString("image"));
            dailyOffer.setAction(dataObj.getString("action"));
            dailyOffer.setActionUrl(dataObj.getString("action_go"));
            dailyOffer.setTitle(dataObj.getString("title"));
            if (dataObj.has("is_web_view")) {
                dailyOffer.setWbView(dataObj.getString("is_web_view").equals("true"));
            }
            // file_type "animation" selects animation playback; any other value is treated as an
            // image.
            dailyOffer.setOfferFileType(dataObj.getString("file_type").equals("animation") ? DailyOffer.OfferFileType.animation : DailyOffer.OfferFileType.image);
            showDailyOffer(dailyOffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the single plus-menu item. Every key, including is_web_view, is required; any failure
     * is logged and nothing is saved.
     */
    private void parsePlusMenuItem(final JSONObject dataObj) {
        PlusMenuItem plusMenuItem = new PlusMenuItem();
        try {
            plusMenuItem.setText(dataObj.getString("text"));
            plusMenuItem.setIcon(dataObj.getString("icon"));
            plusMenuItem.setTextColor(dataObj.getString("color_text"));
            plusMenuItem.setAction(dataObj.getString("action"));
            plusMenuItem.setActionUrl(dataObj.getString("action_go"));
            plusMenuItem.setWebView(dataObj.getString("is_web_view").equals("true"));
            PlusMenuItem.createOrUpdate(plusMenuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDailyOffer(final DailyOffer dailyOffer) {
        // The offer layout is shown only when the file URL is non-empty, but the branches below
        // still load into the hidden views.
        day_offer_layout.setVisibility(dailyOffer.getImageUrl() != null && !dailyOffer.getImageUrl().equals("") ? View.VISIBLE : View.GONE);
        if (dailyOffer.getOfferFileType().equals(DailyOffer.OfferFileType.image)) {
            dailyOfferImageView.setVisibility(View.VISIBLE);
            animation_view.setVisibility(View.GONE);
            // Image offers are downloaded into the image view by an async task; animation offers
            // are streamed from the same URL, looped, and captioned with the title.
            new ImageTools.DownloadImageTask(dailyOfferImageView).execute(dailyOffer.getImageUrl());
        } else {
            dailyOfferImageView.setVisibility(View.GONE);
            animation_view.setVisibility(View.VISIBLE);
            dailyOfferAnimationView.setAnimationFromUrl(dailyOffer.getImageUrl());
            dailyOfferAnimationView.playAnimation();
            dailyOfferAnimationView.loop(true);
            animation_title.setText(dailyOffer.getTitle());
        }
        day_offer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action decides the click. "url" opens action_go in the in-app web view when
                // isWbView is set, otherwise through LinkUtils. "page" treats action_go as a
                // screen name. "no_action" and unknown actions or page names do nothing.
                switch (dailyOffer.getAction()) {
                    case "url":
                        if (dailyOffer.isWbView()) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("extra_url", dailyOffer.getActionUrl());
                            intent.putExtra("extra_title", dailyOffer.getTitle());
                            startActivity(intent);
                        } else
                            LinkUtils.open(getActivity(), dailyOffer.getActionUrl());
                        break;
                    case "page":
                        switch (dailyOffer.getActionUrl()) {
                            case "new_bill":
                                // Request code 1030 makes onActivityResult open the saved bill's
                                // view when the add-bill screen returns OK.
                                startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                                break;
                            case "inquiry":
                                startActivity(new Intent(getContext(), InquiryBillActivity.class));
                                break;
                            case "buildings_list":
                                MainActivity.loadFragment(getContext(), new ListBuildingFragment(), Shortcut.fragmentsTagName.ListBuildingFragment.toString());
                                break;
                            case "new_feedback":
                                startActivity(new Intent(getContext(), UserFeedbackActivity.class));
                                break;
                            case "energy_list":
                                MainActivity.loadFragment(getActivity(), new FragmentEnergyList(), null);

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
     * Rebuilds the unit, board and factor lists from the all_units array and saves each unit and
     * unpaid factor locally. Unit types other than "house" and "building" are still added, with
     * only their data fields set. Once all units are read, the adapters and visibility of the
     * units, board and factor cards are refreshed.
     */
    public void parseMergedUnits(JSONArray mergedUnitsArray) throws JSONException {
        boardList = new ArrayList<>();
        housesUnitArrayList = new ArrayList<>();
        cartableList = new ArrayList<>();
        // Stored factors are cleared only once per parse, on the first unit carrying
        // factor_not_paid, so factors from several units add up. If no unit carries the key, the
        // stored factors are left untouched.
        boolean factorsCleared = false;
        for (int i = 0; i < mergedUnitsArray.length(); i++) {
            JSONObject mUnitObj = mergedUnitsArray.getJSONObject(i);
            MergedUnit mergedUnit = new MergedUnit();
            switch (mUnitObj.getString("type")) {
                case "house":
                    mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
                    mergedUnit.setSpMergedUnitId(mUnitObj.getInt("id"));
                    mergedUnit.setTitle(mUnitObj.getString("name"));
                    break;
                case "building":
                    mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
                    // Building units are identified by building_unit_id and titled by unit_name,
                    // while name holds the building title.
                    mergedUnit.setSpMergedUnitId(mUnitObj.getInt("building_unit_id"));
                    mergedUnit.setTitle(mUnitObj.getString("unit_name"));
                    mergedUnit.setBuildingTitle(mUnitObj.getString("name"));

                    // Roles other than tenant, owner or landlord leave occupantType unset.
                    switch (mUnitObj.getString("role")) {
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

                    // Only the first board message counts: it becomes the unit's board text and
                    // one HomeBoard entry, while units without messages get a placeholder string
                    // and no entry.
                    JSONArray boardArray = new JSONArray(mUnitObj.getString("board"));
                    if (boardArray.length() > 0) {
                        JSONObject boardObject = boardArray.getJSONObject(0);
                        mergedUnit.setBoardMessage(boardObject.getString("message"));

                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        try {
                            // If created_at does not match the pattern, the entry keeps the
                            // current time from the new Date() above.
                            date = dateFormat.parse(boardObject.get("created_at").toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The entry id is the unit's server id, and its title is a fixed text
                        // prefix followed by the building name.
                        boardList.add(new HomeBoard((long) mergedUnit.spMergedUnitId, "ساختمان " + mergedUnit.buildingTitle, boardObject.getString("message"), date, null));
                    } else {
                        mergedUnit.setBoardMessage(getString(R.string.no_board_message));
                    }

                    // Only the value "pending" changes the permission status; any other value
                    // keeps the unit's default.
                    if (mUnitObj.has("permission_status") && !mUnitObj.getString("permission_status").equals("null") && mUnitObj.getString("permission_status").equals("pending")) {
                        mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                    }

                    break;
            }

            // data is required for every unit, and when non-empty it must hold at least three
            // strings, otherwise getString(2) throws and the whole parse stops.
            JSONArray dataArray = new JSONArray(mUnitObj.getString("data"));
            for (int j = 0; j < dataArray.length(); j++) {
                mergedUnit.setDataFirst(dataArray.getString(0));
                mergedUnit.setDataSecond(dataArray.getString(1));
                mergedUnit.setDataThird(dataArray.getString(2));
            }
            // createIfNotExist persists the unit locally; the list gets this in-memory instance
            // either way.
            MergedUnit.createIfNotExist(mergedUnit);
            housesUnitArrayList.add(mergedUnit);
            if (mUnitObj.has("factor_not_paid")) {
                if (!factorsCleared) {
                    BuildingCartableManager.clearAll();
                    factorsCleared = true;
                }
                JSONArray arrayCart = new JSONArray(mUnitObj.getString("factor_not_paid"));
                for (int k = 0; k < arrayCart.length(); k++) {
                    BuildingCartableManager manager = parseFactors(arrayCart.getJSONObject(k));
                    cartableList.add(manager);
                    BuildingCartableManager.createOrUpdate(manager);
                }
            }

        }
        // The board card is hidden when no building has a message. The units pager and its dots
        // swap places with the empty-unit placeholder depending on whether any unit was parsed.
        boardAdapter = new HomeBoardAdapter(getContext(), boardList);
        recyclerViewBoard.setAdapter(boardAdapter);
        widget_board.setVisibility(boardList.size() > 0 ? View.VISIBLE : View.GONE);
        houseRelativeEmpty.setVisibility(housesUnitArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        pager_container_houses.setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        slider_dots_houses.setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);

        // Slider failures are logged, so the counters and lists already set stay on screen.
        try {
            buildSliderHousesViews();
            buildSliderFactors(cartableList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one unpaid-factor JSON object into a BuildingCartableManager marked not paid. Ids go
     * through String.valueOf and Long.parseLong, so 42 and "42" both give 42. A JSONException
     * midway is logged and the partly filled object is still returned.
     */
    public BuildingCartableManager parseFactors(JSONObject object) {
        BuildingCartableManager factors = new BuildingCartableManager();
        try {
            factors.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
            factors.setBuildingId(Long.parseLong(String.valueOf(object.get("building_id"))));
            factors.setBuildingUnitName(object.getString("building_unit_name"));
            factors.setSpCartableId(Long.parseLong(String.valueOf(object.get("id"))));
            factors.setBuildingUnitId(Long.parseLong(String.valueOf(object.get("building_unit_id"))));
            factors.setShareMonth(String.valueOf(object.get("share_month")));
            factors.setShareYear(String.valueOf(object.get("share_year")));
            // Dates that do not match the pattern leave created-at or expiry unset; the rest of
            // the factor is still read.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                factors.setCreatedAt(dateFormat.parse(String.valueOf(object.get("created_at"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                factors.setExpireDate(dateFormat.parse(String.valueOf(object.get("deadline_date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // fixes and items may be a JSON array or a string holding one, since both are turned
            // into text and parsed again. Each element keeps its id, title and amount as strings.
            JSONArray jsonArray = new JSONArray(String.valueOf(object.get("fixes")));
            ArrayList<BuildingCartableFixManager> fixes = new ArrayList<>();
            for (int l = 0; l < jsonArray.length(); l++) {
                JSONObject obj = (JSONObject) jsonArray.get(l);
                BuildingCartableFixManager fix = new BuildingCartableFixManager();
                fix.setId(String.valueOf(obj.get("id")));
                fix.setTitle(String.valueOf(obj.get("share_fix_title")));
                fix.setAmount(String.valueOf(obj.get("share_fix_amount")));
                fixes.add(fix);
            }
            factors.setFixes(fixes);
            jsonArray = new JSONArray(String.valueOf(object.get("items")));
            ArrayList<BuildingCartableFixManager> items = new ArrayList<>();
            for (int l = 0; l < jsonArray.length(); l++) {
                JSONObject obj = (JSONObject) jsonArray.get(l);
                BuildingCartableFixManager item = new BuildingCartableFixManager();
                item.setId(String.valueOf(obj.get("id")));
                item.setTitle(String.valueOf(obj.get("share_item_info")));
                item.setAmount(String.valueOf(obj.get("share_item_amount")));
                items.add(item);
            }
            factors.setItems(items);
            // is_payable is optional and counts as true only for the text "true"; when absent, the
            // factor keeps its default payable value, which governs whether the pay button is
            // shown.
            if (object.has("is_payable")) {
                factors.setPayable(object.getString("is_payable").equals("true") ? true : false);
            }
            factors.setTitle(object.getString("title"));
            factors.setDescription(object.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return factors;
    }

    /**
     * Builds the unpaid-bill pager from locally stored payable bills, not from the dashboard
     * reply, and starts it on the last page, which also becomes the focused bill. It then sets up
     * the indicator dots, the page listener, the empty state, and the two card buttons, whose
     * roles depend on whether any bill exists.
     */
    private void buildSliderBillViews() {
        PayBillsStats payBillsStats = PayBill.getPayBillsStatistics();
        payBillArrayList = new ArrayList<PayBill>();
        for (int billindex = 0; billindex < payBillsStats.payableItems.size(); billindex++) {
            PayBill addbill = payBillsStats.payableItems.get(billindex);
            payBillArrayList.add(payBillsStats.payableItems.get(billindex));
        }
        mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
        slidingBillsAdapter = new SlidingBillsAdapter(getActivity(), payBillArrayList, true);
        mPagerBills.setAdapter(slidingBillsAdapter);
        mPagerBills.setCurrentItem(payBillsStats.payableItems.size() - 1, true);
        if (payBillArrayList.size() > 0)
            focusedPayBill = payBillArrayList.get(payBillsStats.payableItems.size() - 1);

        // Four or fewer pages get one dot each; more pages get three dots. For example, 3 bills
        // give 3 dots, and 7 bills give 3 dots where the middle one is a marker standing for every
        // inner page.
        if (slidingBillsAdapter.getCount() <= 4) {
            dotscountBills = slidingBillsAdapter.getCount();
        } else {
            dotscountBills = 3;
        }
        dotsBills = new ImageView[dotscountBills];

        // The later visibility call overrides this one: the panel ends up shown whenever there is
        // at least one bill, even a single one.
        sliderDotspanelBills.setVisibility(dotscountBills <= 1 ? View.GONE : View.VISIBLE);
        sliderDotspanelBills.removeAllViews();
        if (slidingBillsAdapter.getCount() <= 4)
            for (int i = 0; i < dotscountBills; i++) {
                dotsBills[i] = new ImageView(getActivity());
                dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                LinearLayout.LayoutParams gravity = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                gravity.setMargins(8, 0, 8, 0);
                sliderDotspanelBills.addView(dotsBills[i], gravity);
            }
        else {
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams gravity = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The non-short-circuit | gives the same result as || here. Indices 0 and 2 are
                // plain end dots, and index 1 is the marker drawable with a small top margin.
                if (i == 0 | i == 2) {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                    gravity.setMargins(8, 0, 8, 0);
                } else {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                    gravity.setMargins(8, 5, 8, 0);
                }

                sliderDotspanelBills.addView(dotsBills[i], gravity);
            }
        }

        mPagerBills.clearOnPageChangeListeners();
        mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    focusedPayBill = (PayBill) payBillArrayList.get(position);
                    if (slidingBillsAdapter.getCount() <= 4)
                        for (int i = 0; i < dotscountBills; i++) {
                            dotsBills[dotscountBills - 1 - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }
                    else {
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
                    if (slidingBillsAdapter.getCount() <= 4)
                        dotsBills[dotscountBills - 1 - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The data view and the empty view swap on whether any payable bill exists.
        billDataView.setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        sliderDotspanelBills.setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        emptyDataView.setVisibility(payBillArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        widget_paybills.getButtonRight().setVisibility(View.VISIBLE);
        widget_paybills.getButtonLeft().setVisibility(View.VISIBLE);

        // With bills, the right button pays (green) and the left adds a new bill; without bills,
        // the right adds a new bill and the left scans a barcode.
        if (payBillArrayList.size() > 0) {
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
                if (payBillArrayList.size() > 0) {
                    startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                } else {

                    // Scanning needs the camera permission; when it is missing, the request uses
                    // code 200, which onRequestPermissionsResult maps to starting the scanner on
                    // grant.
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        scanBarcodeRequest();
                    } else {
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.CAMERA},
                                200);
                    }
                }
            }
        });
        widget_paybills.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays the focused bill by card; the bill view opens only when payComplete reports
                // completion, and the click is tracked for analytics only once payment starts.
                if (payBillArrayList.size() > 0) {
                    if (focusedPayBill != null) {
                        pardakhtUtil = new PardakhtUtil(getActivity(), focusedPayBill,
                                PayBill.billPaymentType.CardShetabi, widget_paybills.getWidgetLoading()) {
                            @Override
                            public void payComplete(PayBill payBill, boolean isComplete) { // success payment
                                if (!isComplete) {
                                    // pay not accepted
                                    return;
                                }

                                Intent intent = new Intent(getContext(), PayBillViewActivity.class);
                                intent.putExtra("EXTRA_PAYBILLID", focusedPayBill.id);
                                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                getActivity().startActivity(intent);
                            }

                            @Override
                            public void payCancel() {

                            }
                        };
                        AppCenterAnalyticsUtil.trackButtonClick("pay bill", activityTAG, "bill section");
                    }
                } else {
                    startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                }

            }
        });
    }

    /**
     * Builds the units pager from housesUnitArrayList, starts it on the last unit, and passes
     * FragmentBase's layoutProgressBar to the adapter. The units card's right button shows a fixed
     * text prefix followed by the title of the unit on screen, and the page listener keeps that
     * text current.
     */
    private void buildSliderHousesViews() {
        mPagerHouses.setPageTransformer(true, new CustomPageTransformer(mPagerHouses));
        slidingHousesAdapter = new SlidingHousesAdapter(getActivity(), (ArrayList<MergedUnit>) housesUnitArrayList, layoutProgressBar);
        mPagerHouses.setAdapter(slidingHousesAdapter);
        mPagerHouses.setCurrentItem(housesUnitArrayList.size() - 1, true);
        // The button is hidden with no units, so the title lookup below runs only when the list is
        // non-empty.
        widget_merged_units.getButtonRight().setVisibility(housesUnitArrayList.size() > 0 ? View.VISIBLE : View.GONE);

        if (housesUnitArrayList.size() > 0) {
            widget_merged_units.getButtonRight().getTextView().setText("مصرف واحد " + housesUnitArrayList.get(housesUnitArrayList.size() - 1).title);
        }
        mPagerHouses.clearOnPageChangeListeners();
        mPagerHouses.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                widget_merged_units.getButtonRight().getTextView().setText("مصرف واحد " + housesUnitArrayList.get(position).title);

            }
        });

    }

    /**
     * Routes permission results by request code. The call-log code and 200 both start the barcode
     * scanner on grant, and PERMISSION_REQ_CODE reads the clipboard; only the first result in
     * grantResults is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_CALL_LOG: {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    scanBarcodeRequest();
                }
                break;
            }
            case PERMISSION_REQ_CODE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getBillFromClipboard();
                }
                break;
            }
            case 200: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanBarcodeRequest();
                    break;
                }
            }
        }
    }

    /**
     * Popup for the units card menu, themed with menuStyle. merged_unit_list opens the unit list
     * and reports the click as handled; energy_list opens the energy list but returns false.
     */
    public class MenuBuildingClickListener implements View.OnClickListener {
        private Context mContext;

        public MenuBuildingClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.menuStyle);
            PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.merged_unit_list:
                            MainActivity.loadFragment(getActivity(), new FragmentListMergedUnit(), null);
                            return true;
                        case R.id.energy_list:
                            MainActivity.loadFragment(getActivity(), new FragmentEnergyList(), null);
                            break;
                    }

                    return false;
                }

            });
            popupMenu.inflate(R.menu.building_section_menu);
            popupMenu.show();
        }
    }

    /**
     * Popup for the bills card menu; its only handled item opens the full bill list fragment.
     */
    public class MenuPayBillClickListener implements View.OnClickListener {
        private Context mContext;

        public MenuPayBillClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.menuStyle);
            PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.paybill_list:
                            MainActivity.loadFragment(getActivity(), new FragmentBillList(), null);
                            return true;
                    }

                    return false;
                }

            });
            popupMenu.inflate(R.menu.paybills_section_menu);
            popupMenu.show();
        }
    }

    /**
     * Builds the unpaid-factor pager with the same dot scheme as the bill pager, starts on the
     * last factor, and shows the pay button only when that factor is payable. With an empty list
     * the card is hidden and focusedFactor keeps whatever it held before.
     */
    private void buildSliderFactors(ArrayList<BuildingCartableManager> cartableList) {
        mPagerFactors.setPageTransformer(true, new CustomPageTransformer(mPagerFactors));
        slidingFactorAdapter = new SlidingFactorAdapter(getActivity(), cartableList);
        mPagerFactors.setAdapter(slidingFactorAdapter);
        mPagerFactors.setCurrentItem(cartableList.size() - 1, true);

        if (cartableList.size() > 0) {
            focusedFactor = cartableList.get(cartableList.size() - 1);
            if (focusedFactor.isPayable()) {
                merged_unit_factors.getButtonRight().setVisibility(View.VISIBLE);
            } else {
                merged_unit_factors.getButtonRight().setVisibility(View.GONE);
            }
        }

        // Same rule as for bills: one dot per page up to four pages, otherwise three dots with a
        // middle marker.
        if (slidingFactorAdapter.getCount() <= 4) {
            dotscountFactor = slidingFactorAdapter.getCount();
        } else {
            dotscountFactor = 3;
        }
        dotsFactor = new ImageView[dotscountFactor];
        sliderDotsLayoutFactors.setVisibility(dotscountFactor <= 1 ? View.GONE : View.VISIBLE);
        sliderDotsLayoutFactors.removeAllViews();
        if (slidingFactorAdapter.getCount() <= 4)
            for (int i = 0; i < dotscountFactor; i++) {
                dotsFactor[i] = new ImageView(getActivity());
                dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                LinearLayout.LayoutParams gravity = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                gravity.setMargins(8, 0, 8, 0);
                sliderDotsLayoutFactors.addView(dotsFactor[i], gravity);
            }
        else {
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams gravity = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0 | i == 2) {
                    dotsFactor[i] = new ImageView(getActivity());
                    dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                    gravity.setMargins(8, 0, 8, 0);
                } else {
                    dotsFactor[i] = new ImageView(getActivity());
                    dotsFactor[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                    gravity.setMargins(8, 5, 8, 0);
                }

                sliderDotsLayoutFactors.addView(dotsFactor[i], gravity);
            }
        }

        mPagerFactors.clearOnPageChangeListeners();
        mPagerFactors.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Each page change also re-evaluates the pay button, since payability is per
                    // factor.
                    focusedFactor = cartableList.get(position);
                    merged_unit_factors.getButtonRight().setVisibility(focusedFactor.isPayable() ? View.VISIBLE : View.GONE);
                    // Dots are lit in reverse when there are at most four pages; with more pages,
                    // the first, last and inner pages light the right, left and middle dots
                    // respectively.
                    if (slidingFactorAdapter.getCount() <= 4)
                        for (int i = 0; i < dotscountFactor; i++) {
                            dotsFactor[dotscountFactor - 1 - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }
                    else {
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
                    if (slidingFactorAdapter.getCount() <= 4)
                        dotsFactor[dotscountFactor - 1 - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The factor card is shown only when at least one unpaid factor was parsed.
        merged_unit_factors.setVisibility(cartableList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the floating button with a scale-up animation 400 ms later. The Handler is bound to
     * the calling thread's looper, so this must be called from the main thread, as onResume does.
     */
    public static void showFabButton(Context context, final FloatingActionButton fab) {
        final Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_scale_up);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.startAnimation(scaleAnimation);
                fab.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Shared click handler. Several ids lead to the same action, and the bottom-sheet actions hide
     * the sheet after starting their screen.
     */
    private View.OnClickListener HomeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.inquiry_btn:
                    inquiryBillClick();
                    break;
                case R.id.enable_btn:
                    enableBillClick();
                    break;
                case R.id.enable_bills:
                    enableBillClick();
                    break;
                case R.id.inquiry_bills:
                    inquiryBillClick();
                    break;
                case R.id.add_new_house:
                    // Adding a unit from the header button or the add-unit button uses
                    // HOUSE_SELECT_REQUEST_CODE, while the bottom-sheet energy action starts the
                    // same screen without a result.
                    startActivityForResult(new Intent(getActivity(), NewMergedUnitActivity.class), HOUSE_SELECT_REQUEST_CODE);
                    AppCenterAnalyticsUtil.trackButtonClick("add merged_unit", activityTAG, "merged unit section header");
                    break;
                case R.id.add_new_bill_layout:
                    startActivityForResult(new Intent(getActivity(), PayBillActivity.class), 1030);
                    AppCenterAnalyticsUtil.trackButtonClick("add_bill_home_icon", activityTAG, "bill section header");
                    break;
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
                case R.id.bottom_action_add_energy:
                    startActivity(new Intent(getContext(), NewMergedUnitActivity.class));
                    AppCenterAnalyticsUtil.trackButtonClick("add_energy_unit_bottomsheet", activityTAG, "add_energy_unit_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                case R.id.bottom_action_add_inquiry:
                    startActivity(new Intent(getContext(), InquiryBillActivity.class));
                    AppCenterAnalyticsUtil.trackButtonClick("add_inquiry_bottomsheet", activityTAG, "add_inquiry_bottomsheet");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                case R.id.add_barcode_layout:
                    // Same camera permission path as the bills card's left button, with request
                    // code 200.
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        scanBarcodeRequest();
                    } else {
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.CAMERA},
                                200);
                    }
                    break;
                case R.id.add_new_unit_layout:
                    startActivityForResult(new Intent(getActivity(), NewMergedUnitActivity.class), HOUSE_SELECT_REQUEST_CODE);
                    AppCenterAnalyticsUtil.trackButtonClick("add merged_unit", activityTAG, "merged unit section header");
                    break;
            }
        }
    };

    /**
     * Starts the barcode scanner for a result under request code 4500.
     */
    private void scanBarcodeRequest() {
        startActivityForResult(new Intent(getContext(), SimpleScannerActivity.class), 4500);
    }

    /**
     * Opens the SMS bill dialog with its default buttons hidden; its two choices open the enable
     * or disable screen and record the choice for analytics.
     */
    private void enableBillClick() {
        DialogSelectSmsPaybill dialogSelectSmsPaybill = new DialogSelectSmsPaybill(getContext(), true, null, new DialogSelectSmsPaybill.OnAcceptListener() {
            @Override
            public void onEnable(DialogInterface dialog) {
                startActivity(new Intent(getContext(), EnableSmsBillsActivity.class));
                AppCenterAnalyticsUtil.trackButtonClick("enable", activityTAG, "enable button");
            }

            @Override
            public void onDisable(DialogInterface dialog) {
                startActivity(new Intent(getContext(), DisableSmsBillsActivity.class));
                AppCenterAnalyticsUtil.trackButtonClick("disable", activityTAG, "disable button");
            }
        });
        dialogSelectSmsPaybill.getButtonsLayout().setVisibility(View.GONE);
        dialogSelectSmsPaybill.show();
    }

    /**
     * Offline, a no-network message is shown. Online, the inquiry screen opens only if the last
     * live dashboard enabled it; otherwise a fixed service message is shown.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add-bill screen (request code 1030) is handled. The returned
        // bill id, -1 when missing, is passed on to the bill view with EXTRA_UPDATE_BILL set.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1030)) {
            int paymentId = data.getExtras().getInt("EXTRA_PAYBILLID", -1);
            Intent intent = new Intent(getActivity(), PayBillViewActivity.class);
            intent.putExtra("EXTRA_PAYBILLID", paymentId);
            intent.putExtra("EXTRA_ADAPTER_ID", -1);
            intent.putExtra("EXTRA_UPDATE_BILL", true);
            startActivity(intent);
            Log.v("*********", "new intent PayBillViewActivity");
        }
    }

    /**
     * Opens the web view on the base URL with the token appended as-is, titled with the car_link
     * string.
     */
    private void openCarLink(String baseUrl,String token) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("extra_url", baseUrl+token);
        intent.putExtra("extra_title", getContext().getResources().getString(R.string.car_link));
        startActivity(intent);
    }
}
