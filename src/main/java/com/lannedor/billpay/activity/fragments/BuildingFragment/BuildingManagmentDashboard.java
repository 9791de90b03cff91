/*
 * Drives a building manager's dashboard: a layout of widget cards whose buttons and popup menus
 * open manager activities or load list fragments into the building container. When a building is
 * set, onResume requests dashboard statistics and the merchant account status from the server, and
 * rebuilds the unpaid-bill pager, unit list and charge list from the local database.
 * parseDashboard fills the factor counts, board messages, energy arcs and budget log, and stores
 * up to three assigned bill codes. Those codes later decide whether tapping an energy arc opens
 * the bill picker or the view/detach sheet. Attach, first-credit and connectivity callbacks reload
 * the dashboard, and network work shows loading on the affected cards.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.fragments.FragmentBillList;
import com.lannedor.billpay.activity.managerActivities.AccountInfoActivity;
import com.lannedor.billpay.activity.managerActivities.ChangeBuildingBudgetActivityy;
import com.lannedor.billpay.activity.managerActivities.DecreaseCreditActivity;
import com.lannedor.billpay.activity.managerActivities.IncreaseCreditActivity;
import com.lannedor.billpay.activity.managerActivities.NewBoardActivity;
import com.lannedor.billpay.activity.managerActivities.NewChargeActivity;
import com.lannedor.billpay.activity.managerActivities.NewFactorActivity;
import com.lannedor.billpay.activity.managerActivities.NewUnitActivity;
import com.lannedor.billpay.activity.managerActivities.ReportDetailActivity;
import com.lannedor.billpay.activity.managerActivities.SelectManagerDashboardWidgetActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.adapter.HouseBillAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingBudgetReportAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingHomeBoardAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.DashboardChargeAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.DashboardUnitAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SlidingBillsAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.Consumption;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.AssignBillDialog;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.DialogGetSheba;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.ColoredButton;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.BudgetReport;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.PayBillsStats;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiAccountInfo;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCredit;
import com.lannedor.billpay.remote_api.BuildingApi.ApiDashboard;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ArcProgress;
import com.lannedor.billpay.widget.CustomPageTransformer;
import com.lannedor.billpay.widget.CustomViewPager;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.PagerContainer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because this fragment takes its arguments through a
 * constructor that receives an Intent instead of the default no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class BuildingManagmentDashboard extends FragmentBase implements Observer {
    /**
     * Root of the inflated content; it is faded in and made visible on each onResume that has a
     * building.
     */
    View coordinatorLayout;
    TextView waitingNumber, payedNumber, notPayedNumber, nextFactorDate;
    ImageView addNewFactor, listFactor;
    /**
     * Dashboard cards. Each exposes a left and a right button, a popup menu icon and its own
     * loading indicator, and ui_init configures all of them.
     */
    WidgetLayout manager_units, manager_budget, manager_charges, manager_factors, manager_not_payed_bills, manager_consumption, manager_board, manager_account, manager_report_list;

    /**
     * Pairs of data and empty-state views. The refresh methods show one and hide the other, based
     * on list sizes or counts from the server.
     */
    View factorViewPaid, factorViewNotPaid, factorViewWaiting, emptyBoard, deAttachBill, viewBill,
            add_new_bill_layout, newMerchant, pending_status_layout, complete_status_layout, empty_building_units, emtpty_building_charges, emtpty_building_report,
            building_units_data_layout, building_charges_data_layout ,dataBoard,
            billDataView, emptyDataView, alarm_no_account, bg , setting_view, waiting_factor_layout;
    View editBudget;
    ColoredButton addNewChargeBtn, addNewFactorBtn;
    protected ArcProgress waterConsumeArc, elecConsumeArc,gasConsumptionArc ;
    RecyclerView recyclerViewUnit, recyclerViewCharge , recycleviewPayBill, recyclerViewBoard ,recycleview_budget_list;
    private CustomViewPager mPagerBills;
    BottomSheetBehavior bottomSheetBehaviorRecyclerBill, bottomSheetBehaviordeAttach;
    TextView budgetCash, merchantShebaNumber, merchantCredit , building_setting_text,arcTextWater, arcTextElec,arcTextGas;
    View addNewBudget, selectWidget;
    ImageView plusWater, plusElec, plusGas;
    View bottomsheet_layout_recycler_bills, bottomsheet_layout_view_deattach;
    LinearLayout sliderDotspanelBills , widget_parent_layout;
    /**
     * Number of indicator dots under the bill pager. It matches the bill count up to four and is
     * fixed at three above that.
     */
    private int dotscountBills;
    /**
     * Dot views rebuilt by buildSliderBillViews. The page listener indexes them from the end, so
     * page 0 maps to the last dot.
     */
    private ImageView[] dotsBills;
    protected ImageView waterConsumeImg, elecConsumeImg,gasConsumptionImg;
    /**
     * Bill that the pay button on the unpaid-bills card acts on. It starts at the last filtered
     * bill, or null when there are none, and then follows each page selection.
     */
    PayBill focusedPayBill;
    /**
     * Kept so the previous picker listener can be removed before a new one is added. Otherwise
     * every selectBillsForBuilding call would stack one more touch handler on the same
     * RecyclerView.
     */
    private RecyclerItemClickListener billPickerTouchListener;
    /**
     * Company whose unattached bills the picker lists. add_new_bill_layout also reads it, so a
     * bill entered through the assign dialog is for the same company.
     */
    Bill.BillCompany selectedCompany = Bill.BillCompany.Water;

    DashboardUnitAdapter dashboardUnitAdapter;
    DashboardChargeAdapter dashboardChargeAdapter;
    SlidingBillsAdapter slidingBillsAdapter;
    /**
     * Starts empty so the empty-report visibility check at the end of parseDashboard has a list to
     * test even when a response has no credit log.
     */
    ArrayList<BudgetReport> budgetReportArrayList = new ArrayList<>();
    List<BuildingUnits> buildingUnitsList;
    List<BuildingUnitCharge> buildingChargesList;
    /**
     * Shared by many click handlers, and each handler overwrites it before use. No handler relies
     * on a value left by another.
     */
    Intent intent;
    /**
     * The accept callbacks read R.id.edittext through this field, so it must hold the dialog that
     * was just shown when onAccept runs.
     */
    DialogConfirm dialog;
    /**
     * Null means no water bill is attached to the building. parseDashboard sets it from
     * "bill_code" and deAttachBillToBuilding clears it. The arc label, icon, click action and the
     * remove-menu item all test it, as do the two fields below for their companies.
     */
    Long assignedWaterBillCode = null;
    Long assignedElectricalBillCode = null;
    Long assignedGasBillCode = null;

    /**
     * Payable bills of this building only. It backs the bill pager and is indexed by page position
     * in onPageSelected.
     */
    ArrayList<PayBill> payBillArrayList;
    PagerContainer pager_container_paybills;
    NestedScrollView nestedScrollView;

    /**
     * Arguments arrive as an Intent passed straight to FragmentBase, not as a fragment Bundle.
     */
    public BuildingManagmentDashboard(Intent intent) {
        super(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
      }
    /**
     * Inflates the dashboard and wires every view. On any exception the stack trace is printed and
     * null is returned, so the host gets no view.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Tag set before ui_init so analytics calls made from the wired listeners report this
            // fragment's name.
            activityTAG = Shortcut.fragmentsTagName.BuildingManagmentFragment.toString();
            // Inflated without a parent, so the root takes no layout params from the container.
            View view = inflater.inflate(R.layout.dashboard_building, null);
            ui_init(view);
            isRoot = false;
            returnBuildingHome = false;
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up every view and attaches click listeners and popup menus to the cards. It must run
     * before onResume, because all refresh methods write into these fields. Listener bodies read
     * thisBuilding when clicked, not when attached, so they use whatever building is current at
     * that time.
     */
    protected void ui_init(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinator);
        budgetCash = view.findViewById(R.id.text_budget_cash);
        // The cast to RelativeLayout requires the add_new_budget view to be a RelativeLayout in
        // the layout, or it throws ClassCastException.
        addNewBudget = (RelativeLayout) view.findViewById(R.id.add_new_budget);
        editBudget = view.findViewById(R.id.edit_budget);
        addNewChargeBtn = view.findViewById(R.id.add_new_building_charges_btn);
        addNewChargeBtn.setOnClickListener(buttonsClickListener);
        addNewBudget.setOnClickListener(buttonsClickListener);
        waitingNumber = view.findViewById(R.id.waiting_number);
        payedNumber = view.findViewById(R.id.payed_number);
        notPayedNumber = view.findViewById(R.id.not_payed_number);
        nextFactorDate = view.findViewById(R.id.next_factor_date);
        dataBoard = view.findViewById(R.id.data_board);
        dataBoard.setOnClickListener(buttonsClickListener);
        widget_parent_layout = view.findViewById(R.id.widget_parent_layout);
        building_units_data_layout = view.findViewById(R.id.building_units_data_layout);
        empty_building_units = view.findViewById(R.id.emtpty_building_units);
        emtpty_building_report = view.findViewById(R.id.emtpty_building_report);
        building_charges_data_layout = view.findViewById(R.id.building_charges_data_layout);
        emtpty_building_charges = view.findViewById(R.id.emtpty_building_charges);
        // Units, charges, bills, board and budget lists all use the same vertical
        // LinearLayoutManager, default animator and fixed-size setup.
        recyclerViewUnit = view.findViewById(R.id.recycle_view_unit);
        recyclerViewUnit.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewUnit.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnit.setHasFixedSize(true);
        recyclerViewCharge = view.findViewById(R.id.recycle_view_charge);
        recyclerViewCharge.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewCharge.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCharge.setHasFixedSize(true);
        deAttachBill = view.findViewById(R.id.deattach_bill);
        viewBill = view.findViewById(R.id.view_bill);
        mPagerBills = view.findViewById(R.id.pager_bills);
        sliderDotspanelBills = view.findViewById(R.id.slider_dots_bills);
        billDataView = view.findViewById(R.id.bill_data_layout);
        emptyDataView = view.findViewById(R.id.empty_data_layout);
        emptyDataView.setOnClickListener(buttonsClickListener);
        manager_account = view.findViewById(R.id.manager_account);
        manager_budget = view.findViewById(R.id.manager_budget);
        // Right button opens cost entry through DecreaseCreditActivity and the left button opens
        // income entry through IncreaseCreditActivity. Both pass the building's spBuildingId under
        // "this_building", the key every screen opened from this dashboard receives.
        manager_budget.getButtonRight().setVisibility(View.VISIBLE);
        manager_budget.getButtonRight().setTransparent();
        manager_budget.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_budget.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.insert_cost));
        manager_budget.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), DecreaseCreditActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        manager_budget.getButtonLeft().setVisibility(View.VISIBLE);
        manager_budget.getButtonLeft().setTransparent();
        manager_budget.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_budget.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.insert_income));
        manager_budget.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), IncreaseCreditActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
        // Budget report card. Its right button opens the full report screen for the building.
        manager_report_list = view.findViewById(R.id.budget_report_managment);
        manager_report_list.getButtonRight().setVisibility(View.VISIBLE);
        manager_report_list.getButtonRight().setTransparent();
        manager_report_list.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        manager_report_list.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.show_all));
        manager_report_list.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        manager_units = view.findViewById(R.id.manager_units);
        manager_charges = view.findViewById(R.id.manager_charges);
        manager_factors = view.findViewById(R.id.manager_factors);
        manager_not_payed_bills = view.findViewById(R.id.manager_not_payed_bills);
        manager_consumption = view.findViewById(R.id.manager_consumption);
        manager_board = view.findViewById(R.id.manager_board);
        newMerchant = view.findViewById(R.id.new_merchant);
        alarm_no_account = view.findViewById(R.id.alarm_no_account);
        newMerchant.setOnClickListener(buttonsClickListener);
        pending_status_layout = view.findViewById(R.id.pending_status_layout);
        complete_status_layout = view.findViewById(R.id.complete_status_layout);
        merchantShebaNumber = view.findViewById(R.id.merchant_sheba_number);
        // The sheba number is drawn in the English font, and merchantCredit is visible but stays
        // unfilled until checkMerchantStatus sees an active account with "merchant_amount".
        merchantShebaNumber.setTypeface(Static.Fonts.getFontEnglish());
        merchantCredit = view.findViewById(R.id.merchant_credit);
        merchantCredit.setVisibility(View.VISIBLE);
        addNewFactor = view.findViewById(R.id.add_new_building_factor);
        listFactor = view.findViewById(R.id.list_building_factors);
        addNewFactor.setOnClickListener(buttonsClickListener);
        listFactor.setOnClickListener(buttonsClickListener);
        addNewFactorBtn = view.findViewById(R.id.add_new_building_factor_btn);
        addNewFactorBtn.setOnClickListener(buttonsClickListener);
        emptyBoard = view.findViewById(R.id.board_empty);
        selectWidget = view.findViewById(R.id.select_widget);
        setting_view = view.findViewById(R.id.setting_view);
        bg = view.findViewById(R.id.bg);
        recycleviewPayBill = view.findViewById(R.id.recycle_view_paybill);
        recycleviewPayBill.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleviewPayBill.setItemAnimator(new DefaultItemAnimator());
        recycleviewPayBill.setHasFixedSize(true);
        add_new_bill_layout = view.findViewById(R.id.add_new_bill_layout);
        // Hides the bill picker sheet first, then opens the assign dialog for selectedCompany. The
        // dialog's new bill is then created and attached to this building.
        add_new_bill_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                showAssignBillDialog(getContext(), thisBuilding, selectedCompany);
            }
        });
        recyclerViewBoard = (RecyclerView) view.findViewById(R.id.board_recyclerview);
        recyclerViewBoard.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewBoard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBoard.setHasFixedSize(true);
        recycleview_budget_list = (RecyclerView) view.findViewById(R.id.recycleview_budget_list);
        recycleview_budget_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleview_budget_list.setItemAnimator(new DefaultItemAnimator());
        recycleview_budget_list.setHasFixedSize(true);

        arcTextWater = view.findViewById(R.id.arc_text_water);
        arcTextElec=view.findViewById(R.id.arc_text_elec);
        arcTextGas=view.findViewById(R.id.arc_text_gas);
        plusWater = view.findViewById(R.id.plus_water);
        plusElec = view.findViewById(R.id.plus_elec);
        plusGas = view.findViewById(R.id.plus_gas);
        waterConsumeArc = (ArcProgress) view.findViewById(R.id.house_consume_water);
        elecConsumeArc = (ArcProgress) view.findViewById(R.id.house_consume_elec);
        gasConsumptionArc = (ArcProgress) view.findViewById(R.id.house_consume_gas);

        // The cast to Activity requires the fragment to be attached, because getContext then
        // returns the hosting Activity that the arcs size themselves against.
        waterConsumeArc.setWidtforDisplay((Activity) getContext());
        elecConsumeArc.setWidtforDisplay((Activity) getContext());
        gasConsumptionArc.setWidtforDisplay((Activity) getContext());
        waterConsumeImg = (ImageView) view.findViewById(R.id.arc_water_image);
        elecConsumeImg=(ImageView)view.findViewById(R.id.arc_power_image);
        gasConsumptionImg=(ImageView)view.findViewById(R.id.arc_gas_image);
        building_setting_text = view.findViewById(R.id.building_setting_text);

        factorViewPaid = view.findViewById(R.id.factor_view_paid);
        factorViewNotPaid = view.findViewById(R.id.factor_view_not_paid);
        factorViewWaiting = view.findViewById(R.id.factor_view_waiting);
        pager_container_paybills = view.findViewById(R.id.pager_container_paybills);
        factorViewPaid.setOnClickListener(factorButtonClickListener);
        factorViewNotPaid.setOnClickListener(factorButtonClickListener);
        factorViewWaiting.setOnClickListener(factorButtonClickListener);
        waiting_factor_layout = view.findViewById(R.id.waiting_factor_layout);
        nestedScrollView =view.findViewById(R.id.nested_scroll);

        //Bottom sheet recycler
        bottomsheet_layout_recycler_bills = view.findViewById(R.id.bottom_sheet);
        bottomsheet_layout_view_deattach = view.findViewById(R.id.bottomsheet_layout_view_deattach);
        bottomSheetBehaviorRecyclerBill = BottomSheetBehavior.from(bottomsheet_layout_recycler_bills);
        bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorRecyclerBill.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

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

        bottomSheetBehaviordeAttach = BottomSheetBehavior.from(bottomsheet_layout_view_deattach);
        bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviordeAttach.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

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
        // Tapping the dim overlay hides both sheets, which in turn hides the overlay through the
        // callbacks above.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        selectWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectManagerDashboardWidgetActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
        // Loads the settings fragment inside the building container. The Intent only carries the
        // building id extra to the fragment's constructor.
        setting_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BuildingSettingFragment.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new BuildingSettingFragment(intent), null);
            }
        });

        // The account card has no popup menu. Its buttons are set per merchant status in
        // checkMerchantStatus.
        manager_account.getMenuIcon().setVisibility(View.GONE);

        // Budget card menu. Edit asks for a new amount and, when text is entered, goes to a
        // confirmation that shows the old credit, with "0" standing in when the building has none.
        // Archive and report open activities, and refresh re-reads the credit through getCredit.
        manager_budget.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_building_Budget:
                                dialog = new DialogConfirm(getContext().getResources().getString(R.string.edit_budget), "", true, false,
                                        getContext(), true, null,
                                        new DialogConfirm.OnAcceptListener() {
                                            @Override
                                            public void onAccept(DialogInterface diag) {
                                                EditText editText = dialog.findViewById(R.id.edittext);
                                                if (editText.getText().toString().length() > 0) {
                                                    // Only non-empty input reaches showConfirmDialog.
                                                    // The old amount must parse as a long there, because
                                                    // it is formatted with thousands separators.
                                                    showConfirmDialog(getContext(), thisBuilding.budgetCredit != null ? thisBuilding.budgetCredit : "0", editText.getText().toString());
                                        }

                                            }
                                        }, true, getResources().getString(R.string.amount));
                                dialog.show();
                                return true;

                            case R.id.archive_building_Budget:
                                Intent intent = new Intent(getActivity(), ChangeBuildingBudgetActivityy.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;

                            case R.id.report_list:
                                Intent intent1 = new Intent(getContext(), ReportDetailActivity.class);
                                intent1.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent1);
                                return true;

                            case R.id.refresh:
                                getCredit(getActivity(), thisBuilding);
                                return true;
                            default:
                                return false;
                        }

                    }
                });
                popup.inflate(R.menu.manager_budget_menu);
                popup.show();
            }
        });

        // Report card menu with the archive screen and the full report list. Both receive the
        // building id.
        manager_report_list.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.archive_building_Budget:
                                Intent intent1 = new Intent(getActivity(), ChangeBuildingBudgetActivityy.class);
                                intent1.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent1);

                                return false;

                            case R.id.report_list:
                                Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }

                    }
                });
                popup.inflate(R.menu.manager_budget_report_menu);
                popup.show();
            }
        });
        // Units card. The left button shows the full unit list, and buildSliderBuildingUnitViews
        // hides it when the building has no units. The right button adds a unit.
        manager_units.getButtonLeft().setTransparent();
        manager_units.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        manager_units.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.show_all));
        manager_units.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), ListBuildingUnitsFragment.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingUnitsFragment(intent), null);
            }
        });

        manager_units.getButtonRight().setVisibility(View.VISIBLE);
        manager_units.getButtonRight().setTransparent();
        manager_units.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_units.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.add_new_building_unit));
        manager_units.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(getActivity(), NewUnitActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        // Units menu offers sending a factor to the units, which opens the same NewFactorActivity
        // as the factors card.
        manager_units.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.send_factor_to_units:
                                intent = new Intent(getActivity(), NewFactorActivity.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.manager_units_menu);
                popup.show();
            }
        });

        // A charge can only be added once the building has at least one unit. With none, a message
        // asks the manager to add a unit instead.
        manager_charges.getButtonRight().setVisibility(View.VISIBLE);
        manager_charges.getButtonRight().setTransparent();
        manager_charges.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_charges.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.add_new_building_charge));
        manager_charges.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    intent = new Intent(getActivity(), NewChargeActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                } else {
                    BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit), getResources().getString(R.string.add_unit_description));
                }
            }
        });

        manager_charges.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.charge_list:
                                intent = new Intent(getActivity(), ListShareFixFragment.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListShareFixFragment(intent), null);
                              AppCenterAnalyticsUtil.trackButtonClick("list_building_charges", activityTAG, "charge header");
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.manager_charges_menu);
                popup.show();
            }
        });

        // Factors card. The right button creates a factor, and the menu opens the factor list with
        // no status filter extra.
        manager_factors.getButtonRight().setVisibility(View.VISIBLE);
        manager_factors.getButtonRight().setTransparent();
        manager_factors.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_factors.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_recieve));
        manager_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(getActivity(), NewFactorActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        manager_factors.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.factor_list:
                                Intent intent = new Intent();
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.manager_factors_menu);
                popup.show();
            }
        });

        // The consumption card hides its action bar. Its menu offers detaching a bill per company,
        // and each remove item is visible only while that company's bill code is non-null, so the
        // handler never passes a null code.
        manager_consumption.getActionBar().setVisibility(View.GONE);
        manager_consumption.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remove_water:
                                deAttachBillToBuilding(getContext(), thisBuilding.spBuildingId, assignedWaterBillCode);
                                return true;
                            case R.id.remove_electricity:
                                deAttachBillToBuilding(getContext(), thisBuilding.spBuildingId, assignedElectricalBillCode);
                                return true;
                            case R.id.remove_gas:
                                deAttachBillToBuilding(getContext(), thisBuilding.spBuildingId, assignedGasBillCode);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.merged_unit_consuption_section_menu);
                popup.getMenu().findItem(R.id.remove_water).setVisible(assignedWaterBillCode != null);
                popup.getMenu().findItem(R.id.remove_electricity).setVisible(assignedElectricalBillCode != null);
                popup.getMenu().findItem(R.id.remove_gas).setVisible(assignedGasBillCode != null);
                popup.show();
            }
        });

        // Pays focusedPayBill by card. Constructing the PardakhtUtil subclass is the whole action
        // here, and the card's loading view is handed to it. On a successful payComplete the paid
        // bill's view screen opens, and cancel does nothing. The button is shown only when the
        // building has payable bills.
        manager_not_payed_bills.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.payComplete));
        manager_not_payed_bills.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pardakhtUtil = new PardakhtUtil(getActivity(), focusedPayBill, PayBill.billPaymentType.CardShetabi, manager_not_payed_bills.getWidgetLoading()) {
                    @Override
                    public void payComplete(PayBill payBill, boolean successful) {
                        if (successful) {
                            Intent intent = new Intent(BuildingManagmentDashboard.this.getContext(), PayBillViewActivity.class);
                            intent.putExtra("EXTRA_PAYBILLID", focusedPayBill.id);
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            BuildingManagmentDashboard.this.getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void payCancel() {

                    }
                };

            }
        });
        // Left button opens PayBillActivity in building theme so a new bill can be entered for
        // this building.
        manager_not_payed_bills.getButtonLeft().setVisibility(View.VISIBLE);
        manager_not_payed_bills.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.new_bill));
        manager_not_payed_bills.getButtonLeft().setTransparent();
        manager_not_payed_bills.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_not_payed_bills.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayBillActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                intent.putExtra(PayBillActivity.BUILDING_THEME, true);
                startActivity(intent);
                AppCenterAnalyticsUtil.trackButtonClick("add_bill_building", "BuildingManagmentFragment", "bill header");
            }
        });

        // The bill list menu loads FragmentBillList through MainActivity rather than the building
        // container, with menu "1", the Payed state ordinal and the building id.
        manager_not_payed_bills.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.paybill_list:
                                Intent intent = new Intent();
                                intent.putExtra("menu", "1");
                                intent.putExtra("state", Bill.BillState.Payed.ordinal());
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                MainActivity.loadFragment(getContext(), new FragmentBillList(intent), null);
                                AppCenterAnalyticsUtil.trackButtonClick("list_bill", activityTAG, "bill header");
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.paybills_building_section_menu);
                popup.show();
            }
        });

        // Board card. The right button writes an announcement, and the left button and the menu
        // item both open the full board list fragment.
        manager_board.getButtonRight().setVisibility(View.VISIBLE);
        manager_board.getButtonRight().setTransparent();
        manager_board.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_board.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_announce));
        manager_board.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(getActivity(), NewBoardActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
                AppCenterAnalyticsUtil.trackButtonClick("add_board", activityTAG, "board header");
            }
        });

        manager_board.getButtonLeft().setVisibility(View.VISIBLE);
        manager_board.getButtonLeft().setTransparent();
        manager_board.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        manager_board.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.show_all));
        manager_board.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingBoardFragment(intent), null);
            }
        });

        manager_board.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.board_menu:
                                intent = new Intent();
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingBoardFragment(intent), null);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.manager_board_menu);
                popup.show();

            }
        });
    }

    /**
     * Shared listener that dispatches on the clicked view's id. An id with no case does nothing.
     */
    View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // First budget entry. The typed amount goes to buildingFirstCredit, which stores
                // the credit locally only after the server accepts it.
                case R.id.add_new_budget:
                    dialog = new DialogConfirm(getResources().getString(R.string.enter_initial_budget), "", true, false,
                            getActivity(), true, null,
                            new DialogConfirm.OnAcceptListener() {
                                @Override
                                public void onAccept(DialogInterface diag) {
                                    EditText editText = dialog.findViewById(R.id.edittext);
                                    // An empty amount is ignored. Any other text is passed on, and
                                    // separators are removed before it is sent.
                                    if (editText.getText().toString().length() > 0) {
                                        buildingFirstCredit(getActivity(), thisBuilding, editText.getText().toString());
                                    }
                                }
                            }, true, getResources().getString(R.string.amount));
                    dialog.show();
                    AppCenterAnalyticsUtil.trackButtonClick("add_new_budget", activityTAG, "budget header");
                    break;
                // The header icon and the empty-state button both open NewFactorActivity for the
                // building.
                case R.id.add_new_building_factor: {
                    intent = new Intent(getActivity(), NewFactorActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                }
                case R.id.add_new_building_factor_btn: {
                    intent = new Intent(getActivity(), NewFactorActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                }
                case R.id.list_building_factors: {
                    intent = new Intent(getActivity(), ListAdminFactorsFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getActivity(), new ListAdminFactorsFragment(intent), null);
                    AppCenterAnalyticsUtil.trackButtonClick("add_factor", activityTAG, "factor header");
                    break;
                }
                case R.id.list_building_units: {
                    intent = new Intent(getActivity(), ListBuildingUnitsFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingUnitsFragment(intent), null);
                    AppCenterAnalyticsUtil.trackButtonClick("list_building_units", activityTAG, "unit header");
                    break;
                }
                // Same rule as the charges card's right button: a building with no units gets a
                // message instead of the new-charge screen.
                case R.id.add_new_building_charges_btn:
                    if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                        intent = new Intent(getActivity(), NewChargeActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);
                    } else {
                        BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit), getResources().getString(R.string.add_unit_description));
                    }
                    break;
                // Opens the merchant account screen from the new-merchant prompt shown for the
                // "no_action" status.
                case R.id.new_merchant: {
                    Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    getContext().startActivity(intent);
                    break;
                }
                case R.id.data_board:
                    intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingBoardFragment(intent), null);
                    break;
                case R.id.factor_help:
                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.factor_help), true).show();
                    break;
                // Tapping the empty unpaid-bills area opens the new-bill screen, the same as the
                // card's left button.
                case R.id.empty_data_layout:
                    Intent intent1 = new Intent(getActivity(), PayBillActivity.class);
                    intent1.putExtra("this_building", thisBuilding.spBuildingId);
                    intent1.putExtra(PayBillActivity.BUILDING_THEME, true);
                    startActivity(intent1);
                    break;
            }
        }
    };

    /**
     * Opens the factor list filtered by the tapped tile: waiting maps to newFactor, paid to paid
     * and not-paid to not_paid. The status travels as the enum's string under SEND_FACTOR_STATUS.
     * A view with another id opens the list with no status extra.
     */
    View.OnClickListener factorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            switch (v.getId()) {
                case R.id.factor_view_waiting:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.newFactor.toString());
                    break;
                case R.id.factor_view_paid:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.paid.toString());
                    break;
                case R.id.factor_view_not_paid:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.not_paid.toString());
                    break;
            }
            BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
        }
    };

    /**
     * Reloads the whole dashboard each time the fragment returns to the foreground. With no
     * building it calls onBackPressed, but the observer and key listener are still registered.
     * Otherwise it reports the fragment to the host, sets the title, starts both network requests
     * and rebuilds the three locally built lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisBuilding == null) {
            onBackPressed();
        } else {
            fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.BuildingManagmentFragment.toString(), thisBuilding.spBuildingId);
            fragmentInteractionListenerInterface.changeActionBarTitle(thisBuilding.title);
            getDashboard(getActivity(), thisBuilding);
            checkMerchantStatus(getActivity(), thisBuilding);
            buildSliderBillViews();
            buildSliderBuildingUnitViews();
            buildSliderBuildingChargeViews();
            coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
            coordinatorLayout.setVisibility(View.VISIBLE);
            // Fixed prefix text followed by the building title.
            building_setting_text.setText("ویرایش و تنظیمات "+thisBuilding.title);
        }
        // Registers for connectivity notifications, which call update and reload the dashboard.
        // onPause deletes the registration, so a paused fragment receives none.
        ConnectivityReceiver.getObservable().addObserver(this);
        // The root view must be focusable and focused for the key listener below to receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of back is handled. It closes the detach sheet first, then the
                // bill picker, and only when both are hidden does it hand back to onBackPressed.
                // Every other key returns false so normal handling goes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheetBehaviordeAttach.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else if (bottomSheetBehaviorRecyclerBill.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else {
                        return onBackPressed();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectivityReceiver.getObservable().deleteObserver(this);
    }

    /**
     * Sends the building's first budget to the server as a "first_credit" increase. Loading runs
     * on the five cards of startProgressDots. A true result from forceOnline, the case
     * getDashboard treats as no network access, ends the call right away.
     */
    public void buildingFirstCredit(final Context context, Building building, String amount) {
        startProgressDots();
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgressDots();
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    stopProgressDots();
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // On success the stripped amount is stored as budgetCredit and persisted.
                        // onResume then rebuilds every section, so the budget card switches from
                        // the add prompt to the edit view.
                        thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(amount);
                        thisBuilding.update();
                       onResume();
                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, resultMessage, true).show();
                    }
                }
            });
            // The same stripped amount is sent, so the server and the local record hold identical
            // text.
            apiCredit.increaseCredit(building, "first_credit", NumberTextWatcherForThousand.trimCommaOfString(amount), null, null,null,false,0L);
        } catch (Exception e) {
            // Any exception while building or sending the request stops the loading and shows a
            // retry toast.
            stopProgressDots();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Re-reads the building's credit from the server and updates only the budget card, which shows
     * loading alone. A credit under data.credit is stored, persisted and shown with thousands
     * separators, and the edit and add views are toggled. A non-success result only stops loading,
     * and JSON or encoding errors are printed and leave the card as it was.
     */
    public void getCredit(final Context context, final Building building) {
        manager_budget.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                manager_budget.stopLoading();
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    manager_budget.stopLoading();
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String((byte[]) result, "UTF-8"));
                            JSONObject object = (JSONObject) jsonObject.get("data");
                            // A JSON null credit is skipped, so the last stored credit and the
                            // current view stay in place.
                            if (!object.isNull("credit")) {

                                thisBuilding.setBudgetCredit(String.valueOf(object.get("credit")));
                                thisBuilding.update();
                                if (thisBuilding.budgetCredit != null) {
                                    budgetCash.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisBuilding.budgetCredit))));
                                }
                                // editBudget and addNewBudget are exclusive: an existing credit
                                // shows the edit view, and none shows the add prompt.
                                editBudget.setVisibility(thisBuilding.budgetCredit != null ? View.VISIBLE : View.GONE);
                                addNewBudget.setVisibility(thisBuilding.budgetCredit != null ? View.GONE : View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            apiCredit.getBuildingCredit(building);
        } catch (Exception e) {
            manager_budget.stopLoading();
        }
    }

    ///////////Sliders View//////////
    private void buildSliderBuildingUnitViews() {
        // Collects units whose buildingId matches this building, skipping units marked -1. The
        // empty view, the list and the show-all button are all driven by the count.
        buildingUnitsList = new ArrayList<>();
        for (BuildingUnits b : BuildingUnits.all()) {
            if (b.buildingId != -1 && b.buildingId == thisBuilding.spBuildingId) {
                buildingUnitsList.add(b);
            }
        }
        empty_building_units.setVisibility(buildingUnitsList.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerViewUnit.setVisibility(buildingUnitsList.size() > 0 ? View.VISIBLE : View.GONE);
        manager_units.getButtonLeft().setVisibility(buildingUnitsList.size() > 0 ? View.VISIBLE : View.GONE);
        dashboardUnitAdapter = new DashboardUnitAdapter(getActivity(), buildingUnitsList , thisBuilding);
        recyclerViewUnit.setAdapter(dashboardUnitAdapter);
    }
    private void buildSliderBuildingChargeViews() {
        // Charge categories come from BuildingUnitCharge.allCategories for this building. An empty
        // result shows the empty-charges view and hides the list.
        buildingChargesList = new ArrayList<>();
        buildingChargesList = BuildingUnitCharge.allCategories(thisBuilding);
        recyclerViewCharge.setVisibility(buildingChargesList.size() > 0 ? View.VISIBLE : View.GONE);
        emtpty_building_charges.setVisibility(buildingChargesList.size() > 0 ? View.GONE : View.VISIBLE);
        dashboardChargeAdapter = new DashboardChargeAdapter(getActivity(), buildingChargesList , thisBuilding);
        recyclerViewCharge.setAdapter(dashboardChargeAdapter);
    }

    private void buildSliderBillViews() {
        // Starts from the payable bills in the shared PayBill statistics and keeps only those
        // whose buildingId equals this building's id.
        PayBillsStats ps = PayBill.getPayBillsStatistics();
        payBillArrayList = new ArrayList<>();
        // A payable bill is listed only when it belongs to this building.
        for (int i = 0; i < ps.payableItems.size(); i++) {
            PayBill payBill=ps.payableItems.get(i);
            if (thisBuilding != null && payBill.buildingId == thisBuilding.spBuildingId) {
                payBillArrayList.add(ps.payableItems.get(i));
            }
        }
        // A new transformer and adapter are set on every call, so the pager always reflects the
        // latest filtered list.
        mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
        slidingBillsAdapter = new SlidingBillsAdapter(getActivity(), payBillArrayList, true);
        mPagerBills.setAdapter(slidingBillsAdapter);
        mPagerBills.setCurrentItem(ps.payableItems.size() - 1, true);
        // The initially focused bill is the last filtered one, or null when the building has no
        // payable bills.
        focusedPayBill = payBillArrayList.size() > 0 ? payBillArrayList.get(payBillArrayList.size() - 1) : null;
        // Up to four bills get one plain dot each. More than four collapse to three dots: first,
        // an ellipsis dot, and last. For example, 2 bills give 2 dots and 7 bills give 3.
        if (slidingBillsAdapter.getCount() <= 4)
            this.dotscountBills = slidingBillsAdapter.getCount();
        else
            this.dotscountBills = 3;
        this.dotsBills = new ImageView[this.dotscountBills];
        // Old dots are removed first, since this method runs on every onResume and would otherwise
        // append another set.
        sliderDotspanelBills.removeAllViews();
        if (slidingBillsAdapter.getCount() <= 4) {
            for (int i = 0; i < this.dotscountBills; i++) {
                dotsBills[i] = new ImageView(getActivity());
                dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                this.sliderDotspanelBills.addView(dotsBills[i], params);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The non-short-circuit | evaluates both comparisons, which gives the same result
                // as || for these plain int tests. Index 1 gets the ellipsis drawable and a
                // 5-pixel top margin.
                if (i == 0 | i == 2) {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                    params.setMargins(8, 0, 8, 0);
                } else {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                    params.setMargins(8, 5, 8, 0);
                }
                this.sliderDotspanelBills.addView(dotsBills[i], params);
            }
        }
        // The panel is hidden when there are zero or one dots, because one page needs no
        // indicator.
        sliderDotspanelBills.setVisibility(dotscountBills > 1 ? View.VISIBLE : View.GONE);
        // Listeners from earlier calls are cleared so only one page listener updates
        // focusedPayBill and the dots.
        mPagerBills.clearOnPageChangeListeners();
        mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // focusedPayBill starts at the page the pager opens on and follows each page
                    // selection here. The pay button below uses it.
                    focusedPayBill = payBillArrayList.get(position);
                    // With up to four bills every dot is reset, then the dot counted from the end
                    // is lit. With 3 bills, position 0 lights dotsBills[2] and position 2 lights
                    // dotsBills[0].
                    if (slidingBillsAdapter.getCount() <= 4) {

                        for (int i = 0; i < dotscountBills; i++) {
                            dotsBills[dotscountBills - 1 - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }
                        dotsBills[dotscountBills - 1 - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot_blue));
                    } else {

                        // With more than four bills the first page lights dotsBills[2], the last
                        // page lights dotsBills[0], and any middle page lights the ellipsis dot in
                        // its active form.
                        if (position == 0) {
                            dotsBills[2].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot_blue));
                            dotsBills[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                            dotsBills[1].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                        } else if (position == slidingBillsAdapter.getCount() - 1) {
                            dotsBills[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot_blue));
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
        // The pay button and the pager show only when the building has payable bills, and the
        // empty view shows otherwise. This is what keeps focusedPayBill non-null whenever the pay
        // button can be tapped.
        manager_not_payed_bills.getButtonRight().setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        emptyDataView.setVisibility(payBillArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        pager_container_paybills.setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    //get statistics of dashboard
    public void getDashboard(final Context context, final Building building) {
        startProgressDots();
        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgressDots();
                // The cached string is the whole response body, so "data" is pulled out here just
                // as the success path does.
                if (thisBuilding.getJsonObjectString() != null) {
                    showYellowBar(getResources().getString(R.string.error_net_access)+ " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                    parseDashboard((JSONObject) ((JSONObject) new JSONObject(thisBuilding.getJsonObjectString())).get("data"));
                } else {
                    showYellowBar(getResources().getString(R.string.error_net_access));
                }
                return;
            }
            ApiDashboard apiDashboard = new ApiDashboard(context);
            apiDashboard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    stopProgressDots();
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {
                            JSONObject obj = new JSONObject(new String((byte[]) result, "UTF-8"));
                            JSONObject object = (JSONObject) obj.get("data");
                            // The yellow bar is cleared only after a response has parsed as JSON
                            // with a "data" object.
                            hideYellowBar();
                            // The raw body and the time are saved together, so later offline loads
                            // can say how old the shown numbers are.
                            thisBuilding.setJsonObjectString(new String((byte[]) result, "UTF-8"));
                            thisBuilding.setLastUpdate(new Date());
                            thisBuilding.update();
                            parseDashboard(object);
                        } catch (JSONException e) {
                            stopProgressDots();
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            stopProgressDots();
                            e.printStackTrace();
                        }
                    } else {
                        // A server-side failure reuses the cache with an error-getting-data
                        // message rather than a network message.
                        if (thisBuilding.getJsonObjectString() != null) {
                            showYellowBar(getResources().getString(R.string.error_get_data)+ " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                            try {
                                parseDashboard((JSONObject) ((JSONObject) new JSONObject(thisBuilding.getJsonObjectString())).get("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showYellowBar(getResources().getString(R.string.error_net_access));
                        }
                    }
                }
            });
            apiDashboard.getAdminDashboard(building);
        } catch (Exception e) {
            stopProgressDots();
            if (thisBuilding.getJsonObjectString() != null) {
                showYellowBar(getResources().getString(R.string.error_get_data)+ " - " + getString(R.string.last_update) + TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                try {
                    parseDashboard((JSONObject) ((JSONObject) new JSONObject(thisBuilding.getJsonObjectString())).get("data"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                showYellowBar(getResources().getString(R.string.error_net_access));
            }

        }
    }

    /**
     * Fills the cards from the "data" object. Keys read with getString, getInt, getJSONObject or
     * get are required: a missing one throws JSONException and skips the rest of the parse. Only
     * the building_credit_log key is tested with has.
     */
    private void parseDashboard(JSONObject json) throws JSONException {
        waitingNumber.setText(json.getString("all_building_new_factor_count"));
        payedNumber.setText(json.getString("all_building_paid_factor_count"));
        notPayedNumber.setText(json.getString("all_building_not_paid_factor_count"));
        // The waiting-factor shortcut is shown only when the new-factor count parses to more than
        // zero. A count that does not parse leaves the layout as it was, and the error is printed.
        try {
            Long waiting = Long.parseLong(json.getString("all_building_new_factor_count"));
            waiting_factor_layout.setVisibility(waiting > 0 ? View.VISIBLE : View.GONE);
            waiting_factor_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.newFactor.toString());
                        BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty next_factor_date shows the fixed no-date label. Otherwise the date text follows
        // the fixed due-date prefix.
        if (json.getString("next_factor_date") != null && !json.getString("next_factor_date").equals("")) {
            nextFactorDate.setText("تاریخ سررسید: " + json.getString("next_factor_date"));
        } else {
            nextFactorDate.setText("تاریخ سررسید: (ندارد)");
        }

        // board_last_message holds a JSON array encoded as a string, and it is parsed only when
        // board_message_count is non-zero. The same count picks the empty or filled board view.
        if (json.getInt("board_message_count") != 0) {
            parseBoards(new JSONArray(json.getString("board_last_message")));
        }
        emptyBoard.setVisibility(json.getInt("board_message_count") == 0 ? View.VISIBLE : View.GONE);
        dataBoard.setVisibility(json.getInt("board_message_count") == 0 ? View.GONE : View.VISIBLE);

        // energy.getString("0") yields a string that is itself JSON, so it is parsed again to
        // reach the per-company objects.
        JSONObject energyArray = new JSONObject(json.getJSONObject("energy").getString("0"));
        // A single Consumption instance is reused for each company. Its fields are overwritten and
        // create is called after each company's values are set, so each saved record carries that
        // company's min, max, average and user values under this building's id.
        Consumption consumption = new Consumption();
        consumption.setHouseType(Consumption.HouseType.building);
        if (energyArray.has("water")) {
            JSONObject object = energyArray.getJSONObject("water");
            consumption.setCompany(Bill.BillCompany.Water);
            consumption.setAverage(Double.valueOf(object.getString("avg_unit")));
            consumption.setValue(Double.valueOf(object.getString("user_unit")));
            consumption.setPoint1(Double.valueOf(object.getString("min_unit")));
            consumption.setPoint6(Double.valueOf(object.getString("max_unit")));
            consumption.setHouseID(thisBuilding.spBuildingId);
            consumption.create();
            // org.json returns a JSON null from getString as the text "null", so that literal is
            // compared to decide whether a bill code is present.
            if (object.getString("bill_code") != null && !object.getString("bill_code").equals("null"))
                assignedWaterBillCode = Long.parseLong(object.getString("bill_code"));

        }
        if (energyArray.has("electrical")) {
            consumption.setCompany(Bill.BillCompany.Electricy);
            JSONObject object = energyArray.getJSONObject("electrical");
            consumption.setAverage(Double.valueOf(object.getString("avg_unit")));
            consumption.setValue(Double.valueOf(object.getString("user_unit")));
            consumption.setPoint1(Double.valueOf(object.getString("min_unit")));
            consumption.setPoint6(Double.valueOf(object.getString("max_unit")));
            consumption.setHouseID(thisBuilding.spBuildingId);
            consumption.create();
            if (object.getString("bill_code") != null && !object.getString("bill_code").equals("null"))
                assignedElectricalBillCode = Long.parseLong(object.getString("bill_code"));

        }
        if (energyArray.has("gas")) {
            consumption.setCompany(Bill.BillCompany.Gas);
            JSONObject object = energyArray.getJSONObject("gas");
            consumption.setAverage(Double.valueOf(object.getString("avg_unit")));
            consumption.setValue(Double.valueOf(object.getString("user_unit")));
            consumption.setPoint1(Double.valueOf(object.getString("min_unit")));
            consumption.setPoint6(Double.valueOf(object.getString("max_unit")));
            consumption.setHouseID(thisBuilding.spBuildingId);
            consumption.create();
            if (object.getString("bill_code") != null && !object.getString("bill_code").equals("null"))
                assignedGasBillCode = Long.parseLong(object.getString("bill_code"));

        }
        // JSONObject.get throws rather than returning null for a missing key, so a missing
        // "credit" ends the parse here. A null credit is skipped.
        if (!json.get("credit").equals(null)) {
            thisBuilding.setBudgetCredit(String.valueOf(json.get("credit")));
            thisBuilding.update();
        }
        // Each credit log entry becomes a report row with its description, date, amount and
        // direction. "increase" maps to incoming, and any other action maps to payment. When the
        // log key is absent, the list and adapter from the previous parse stay in place.
        if (json.has("building_credit_log")) {
            budgetReportArrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json.getString("building_credit_log"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                BudgetReport budgetReport = new BudgetReport();
                budgetReport.setTitle(object.getString("description"));
                // Log dates use "yyyy-MM-dd HH:mm:ss" in an English locale. A date that fails to
                // parse leaves the report's date unset instead of dropping the entry.
                DateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                try {
                    budgetReport.setDate(format.parse(object.get("log_date").toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                budgetReport.setAmount(object.getString("amount"));
                if (object.getString("action").equals("increase")) {
                    budgetReport.setStatus(BuildingPayment.Status.incoming);
                } else {
                    budgetReport.setStatus(BuildingPayment.Status.payment);
                }
                budgetReportArrayList.add(budgetReport);

            }
            BuildingBudgetReportAdapter budgetHomeReportAdapter = new BuildingBudgetReportAdapter(getContext(), budgetReportArrayList);
            recycleview_budget_list.setAdapter(budgetHomeReportAdapter);
        }
        emtpty_building_report.setVisibility(budgetReportArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        // Runs last so the arcs and the budget figure use the bill codes and credit stored during
        // this parse.
        setConsumptionView();
    }

    /**
     * Reads the merchant account status and sets the account card. "no_action" shows the
     * new-account prompt and a right button leading to AccountInfoActivity. "active" shows the
     * sheba number, an optional merchant credit, a details button and an edit-sheba button. Any
     * other status leaves the card as it was. The status is also saved in Pref under
     * "merchant_status".
     */
    private void checkMerchantStatus(final Context context, Building building) {
        manager_account.startLoading();
        try {
            // When forceOnline returns true, only the loading indicator is stopped and the card
            // keeps its last state.
            if (ApiAccess.forceOnline(context, 0, false)) {
                manager_account.stopLoading();
                return;
           }
            ApiAccountInfo apiAccountInfo = new ApiAccountInfo(context);
            apiAccountInfo.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    manager_account.stopLoading();
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {
                            JSONObject object = (JSONObject) new JSONObject(new String((byte[]) result, "UTF-8")).get("results");
                            switch (object.getString("status")) {
                                case "no_action":
                                    Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.no_action.name());
                                    pending_status_layout.setVisibility(View.GONE);
                                    newMerchant.setVisibility(View.VISIBLE);
                                    complete_status_layout.setVisibility(View.GONE);
                                    alarm_no_account.setVisibility(View.VISIBLE);
                                    manager_account.getButtonRight().setVisibility(View.VISIBLE);
                                    manager_account.getButtonRight().setTransparent();
                                    manager_account.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
                                    manager_account.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_account));
                                    manager_account.getButtonRight().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                                            intent.putExtra("this_building", thisBuilding.spBuildingId);
                                            getContext().startActivity(intent);
                                        }
                                    });
                                    break;
                                case "active":
                                    Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.active.name());
                                    pending_status_layout.setVisibility(View.GONE);
                                    newMerchant.setVisibility(View.GONE);
                                    complete_status_layout.setVisibility(View.VISIBLE);
                                    // The account details come as a string under "data" that holds
                                    // JSON, so they are parsed a second time.
                                    JSONObject data = new JSONObject(object.getString("data"));
                                    merchantShebaNumber.setText(String.format(getResources().getString(R.string.sheba_number), data.getString("shaba_number")));
                                    alarm_no_account.setVisibility(View.GONE);
                                    manager_account.getButtonRight().setVisibility(View.VISIBLE);
                                    manager_account.getButtonRight().setTransparent();
                                    manager_account.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
                                    manager_account.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.account_detail));
                                    manager_account.getButtonRight().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                                            intent.putExtra("this_building", thisBuilding.spBuildingId);
                                            getContext().startActivity(intent);
                                        }
                                    });
                                    manager_account.getButtonLeft().setVisibility(View.VISIBLE);
                                    manager_account.getButtonLeft().setTransparent();
                                    manager_account.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_edit_box);
                                    manager_account.getButtonLeft().getTextView().setText(getContext().getResources().getString(R.string.edit_sheba));
                                    manager_account.getButtonLeft().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new DialogGetSheba(getContext().getResources().getString(R.string.enter_new_sheba), getContext(), true).show();

                                        }
                                    });
                                    // The merchant amount must parse as a long. It is shown with
                                    // thousands separators followed by a fixed currency suffix.
                                    if (data.has("merchant_amount")) {
                                        String merchantCreditAmount = data.getString("merchant_amount");
                                        merchantCredit.setText(String.format(getResources().getString(R.string.merchant_credit),
                                                Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(merchantCreditAmount)))) + " ریال");
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        manager_account.stopLoading();

                    }
                }
            });
            apiAccountInfo.checkMerchantStatus(building);
        } catch (Exception e) {
        }
    }

    /**
     * Turns the latest board messages into HomeBoard rows for this building. A created_at that
     * fails to parse keeps the current time. A status matching none of the five names stays
     * unknown. The adapter is replaced on each pass, and after the last pass it holds every entry.
     */
    public void parseBoards(JSONArray jsonArray) throws JSONException {
        ArrayList<HomeBoard> homeBoardArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            DateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
            Date date = new Date();
            try {
                date = format.parse(object.get("created_at").toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ReadUserBoard.ReadStatus status = ReadUserBoard.ReadStatus.unknown;
            switch (object.getString("status")) {
                case "not_recive":
                    status = ReadUserBoard.ReadStatus.not_recive;
                    break;
                case "recive_and_not_view":
                    status = ReadUserBoard.ReadStatus.recive_and_not_view;
                    break;
                case "recive_and_view":
                    status = ReadUserBoard.ReadStatus.recive_and_view;
                    break;
                case "archive":
                    status = ReadUserBoard.ReadStatus.archive;
                    break;
                case "unknown":
                    status = ReadUserBoard.ReadStatus.unknown;
                    break;
            }
            homeBoardArrayList.add(new HomeBoard(Long.valueOf(thisBuilding.spBuildingId), object.getString("title"),
                    String.valueOf(object.get("message")), date, status));
            BuildingHomeBoardAdapter boardAdapter = new BuildingHomeBoardAdapter(getContext(), homeBoardArrayList);
            recyclerViewBoard.setAdapter(boardAdapter);
        }
    }


    // Splits the reversed list into rows of three units and returns the rows in reverse order.
    public static BuildingUnits[][] chunkArray(ArrayList<BuildingUnits> set, int chunkSize) {
        // The caller's list is reversed in place. Example with seven units u1 to u7 and chunk size
        // 3: ceil(7/3) gives 3 rows, which fill as [u7,u6,u5], [u4,u3,u2] and [u1,null,null].
        // reverse then puts [u1,null,null] first. An empty list gives zero rows.
        Collections.reverse(set);
        int[] intArr = new int[2];
        intArr[0] = (int) Math.ceil((double) (set.toArray(new BuildingUnits[set.size()]).length) / (double) chunkSize);
        // Every row has three slots whatever chunkSize is. chunkSize must not exceed 3, or
        // arraycopy throws when a chunk is longer than the row.
        intArr[1] = 3;

        BuildingUnits[][] split = new BuildingUnits[intArr[0]][intArr[1]];

        BuildingUnits[] input = set.toArray(new BuildingUnits[set.size()]);
        BuildingUnits[] temp;
        for (int i = 0; i < intArr[0]; i++) {
            int start = i * chunkSize;
            int length = Math.min(input.length - start, chunkSize);
            temp = new BuildingUnits[3];
            // The last chunk can be shorter than the row. Its unused slots stay null, and callers
            // must allow for them.
            System.arraycopy(input, start, temp, 0, length);
            split[i] = temp;
        }
        return reverse(split);

    }

    /**
     * Returns the rows in opposite order. The row arrays themselves are reused, not copied, and
     * the preallocated rows of result are replaced by them.
     */
    public static BuildingUnits[][] reverse(BuildingUnits[][] arr) {
        int[] intArr = new int[2];
        intArr[0] = arr.length;
        intArr[1] = 3;

        BuildingUnits[][] result = new BuildingUnits[intArr[0]][intArr[1]];
        for (int i = 0; i < arr.length; i++) {
            result[(arr.length - 1) - i] = arr[i];
        }
        return result;
    }

    /**
     * Shows loading on the factors, board, consumption, budget and report cards together.
     * stopProgressDots clears the same five, so calls must come in pairs, including on every early
     * return and exception path.
     */
    private void startProgressDots() {
        manager_factors.startLoading();
        manager_board.startLoading();
        manager_consumption.startLoading();
        manager_budget.startLoading();
        manager_report_list.startLoading();
    }

    private void stopProgressDots() {
        manager_factors.stopLoading();
        manager_board.stopLoading();
        manager_consumption.stopLoading();
        manager_budget.stopLoading();
        manager_report_list.stopLoading();
    }
    /**
     * The yellow status bar belongs to the host. The fragment only passes the message through its
     * interaction listener.
     */
    private void showYellowBar(String message) {
        fragmentInteractionListenerInterface.showYellowBar(message);
    }

    private void hideYellowBar() {
        fragmentInteractionListenerInterface.hideYellowBar();

    }

    /**
     * Opens the picker for bills of one company that are not yet attached to any building, meaning
     * buildingId -1. Duplicate bills are removed through FragmentBillList.contains. Tapping a row
     * hides the sheet and attaches that bill's code to this building.
     */
    private void selectBillsForBuilding(final Context context, Bill.BillCompany billCompany) {
        this.selectedCompany = billCompany;
        ArrayList<Bill> validBills = new ArrayList<>();
        for (PayBill bill : PayBill.all()) {
            if (bill.company.equals(billCompany) && bill.buildingId == -1 && !FragmentBillList.contains(validBills, bill.getBill())) {
                validBills.add(bill.getBill());
            }
        }
        HouseBillAdapter layoutBillsListAdapter = new HouseBillAdapter(context, validBills, R.layout.house_bill_list_row);
        recycleviewPayBill.setAdapter(layoutBillsListAdapter);
        // The old touch listener is removed first so a single tap does not attach through several
        // stacked listeners.
        if (billPickerTouchListener != null) {
            recycleviewPayBill.removeOnItemTouchListener(billPickerTouchListener);
        }
        billPickerTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                // The row's company is checked against selectedCompany, so the tap only acts on a
                // bill of the company the picker was opened for.
                if (validBills.get(position).getBillCompany().equals(selectedCompany)) {
                    try {
                        attachBillToBuilding(getContext(), thisBuilding, validBills.get(position).BillCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recycleviewPayBill.addOnItemTouchListener(billPickerTouchListener);
        // The picker sheet is opened to its half state through the shared toggle helper.
        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorRecyclerBill);

    }

    /**
     * Asks the server to attach a bill code to the building, showing loading on the unpaid-bills
     * card. Success re-runs onResume, so the new code comes back through getDashboard and the arcs
     * change. Failure shows the server's message in a dialog.
     */
    public void attachBillToBuilding(final Context context, Building building, Long billCode) {
        manager_not_payed_bills.startLoading();
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                manager_not_payed_bills.stopLoading();
                return;
            }
            ApiBuilding apiCredit = new ApiBuilding(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    manager_not_payed_bills.stopLoading();
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        onResume();
                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, resultMessage, true).show();
                    }
                }
            });
            apiCredit.attachBillToBuilding(building, billCode);
        } catch (Exception e) {
            manager_not_payed_bills.stopLoading();
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Sets each energy arc from its assigned bill code. An assigned code shows the bill label and
     * shared icon, and a missing code shows the connect label and link icon. Clicking an arc with
     * no code opens the bill picker, and with a code it opens the view/detach sheet. The budget
     * figure and its edit or add view are refreshed at the end as well.
     */
    private void setConsumptionView()
    {

        arcTextWater.setText(assignedWaterBillCode != null ? "قبض آب" : "اتصال قبض آب");
        arcTextElec.setText(assignedElectricalBillCode != null ? "قبض برق" : "اتصال قبض برق");
        arcTextGas.setText(assignedGasBillCode != null ? "قبض گاز" : "اتصال قبض گاز");
        plusWater.setImageResource(assignedWaterBillCode == null ? R.mipmap.bill_link_icon : R.mipmap.bill_is_share_icon);
        plusElec.setImageResource(assignedElectricalBillCode == null ? R.mipmap.bill_link_icon : R.mipmap.bill_is_share_icon);
        plusGas.setImageResource(assignedGasBillCode != null ? R.mipmap.bill_is_share_icon : R.mipmap.bill_link_icon);
        designConsumption();
        waterConsumeArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assignedWaterBillCode == null) {
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Water);
                } else {
                    viewOrdeAttachBill(getContext(), assignedWaterBillCode);
                }
            }
        });
        elecConsumeArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assignedElectricalBillCode == null) {
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Electricy);
                } else {
                    viewOrdeAttachBill(getContext(), assignedElectricalBillCode);

                }
            }
        });
        gasConsumptionArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assignedGasBillCode == null) {
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Gas);
                } else {
                    viewOrdeAttachBill(getContext(), assignedGasBillCode);
                }
            }
        });
        // budgetCredit must hold whole digits, because Long.parseLong throws on separators or
        // decimals.
        if (thisBuilding.budgetCredit != null) {
            budgetCash.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisBuilding.budgetCredit))));
        }
        editBudget.setVisibility(thisBuilding.budgetCredit != null ? View.VISIBLE : View.GONE);
        addNewBudget.setVisibility(thisBuilding.budgetCredit != null ? View.GONE : View.VISIBLE);
    }
    /**
     * Resets all three arcs to gray icons and white strokes, then colours only those that have an
     * assigned bill code and a stored Consumption record for this building. Every other arc is
     * drawn at its minimum.
     */
    private void designConsumption() {
        waterConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        elecConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        gasConsumptionArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        waterConsumeImg.setImageResource(R.mipmap.new_icon_water_gray);
        gasConsumptionImg.setImageResource(R.mipmap.new_icon_gas_gray);
        elecConsumeImg.setImageResource(R.mipmap.new_icon_power_gray);
        try {
            if (assignedWaterBillCode != null) {
                // Consumption.get can throw SQLException. One failure skips the remaining
                // companies and leaves them in the reset gray state.
                if (Consumption.get(Bill.BillCompany.Water, thisBuilding.spBuildingId, Consumption.HouseType.building) != null) {
                    waterConsumeImg.setImageResource(R.mipmap.new_icon_water);
                    waterConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.water_finished_color));
                    init_seekBarConsuptiom(waterConsumeArc, Consumption.get(Bill.BillCompany.Water, thisBuilding.spBuildingId, Consumption.HouseType.building));
                } else {
                    init_seekBarConsuptiom(waterConsumeArc, null);
                }
            } else {
                init_seekBarConsuptiom(waterConsumeArc, null);
            }
            if (assignedElectricalBillCode != null) {
                if (Consumption.get(Bill.BillCompany.Electricy, thisBuilding.spBuildingId, Consumption.HouseType.building) != null) {
                    elecConsumeImg.setImageResource(R.mipmap.new_icon_power);
                    elecConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.elec_finished_color));
                    init_seekBarConsuptiom(elecConsumeArc, Consumption.get(Bill.BillCompany.Electricy, thisBuilding.spBuildingId, Consumption.HouseType.building));
                } else {
                    init_seekBarConsuptiom(elecConsumeArc, null);
                }
            } else {
                init_seekBarConsuptiom(elecConsumeArc, null);
            }
            if (assignedGasBillCode != null) {
                if (Consumption.get(Bill.BillCompany.Gas, thisBuilding.spBuildingId, Consumption.HouseType.building) != null) {
                    gasConsumptionImg.setImageResource(R.mipmap.new_icon_gas);
                    gasConsumptionArc.setFinishedStrokeColor(getResources().getColor(R.color.gas_finished_color));
                    init_seekBarConsuptiom(gasConsumptionArc, Consumption.get(Bill.BillCompany.Gas, thisBuilding.spBuildingId, Consumption.HouseType.building));
                } else {
                    init_seekBarConsuptiom(gasConsumptionArc, null);
                }
            } else {
                init_seekBarConsuptiom(gasConsumptionArc, null);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one arc's fill. A missing record, or one whose Point1 equals Point6, gets progress 1.
     */
    private void init_seekBarConsuptiom(ArcProgress arcProgress, Consumption consumption) {
        if (consumption!=null && consumption.Point1 != consumption.Point6) {

            // Consumption below the average is scaled by 90, and consumption at or above it by 45
            // added to the average's 90.
            int coeff = 45;
            if (consumption.getValue() < consumption.getAverage()) {
                coeff = 90;
            }
            // percent = value × coeff / average / 180 × 100. For example, value 50 and average 100
            // give coeff 90, so 50×90/100 = 45, then 45/180 = 0.25, which is 25. Value 200 and
            // average 100 give coeff 45, so (90+45)/180 = 0.75, which is 75.
            int percent = (int)
                    (((float) ((consumption.getValue() * coeff) / consumption.getAverage() + 90 - coeff) / 180f) * 100f);
            // The result is clamped to 1 through 100. For example, value 400 and average 100 give
            // 400×45/100+45 = 225, and 225/180 gives 125, which is cut to 100. A result of 0 still
            // shows a sliver as 1.
            if (percent == 0) percent = 1;
            if (percent > 100) percent = 100;
            // The fill animates from 0 to the target over one second with deceleration. The
            // setProgress branch only runs on SDK levels below 11.
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animation =
                        ObjectAnimator.ofInt(arcProgress, "progress", 0, percent);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            } else {
                arcProgress.setProgress(percent);
            }
        } else {
            arcProgress.setProgress(1);

        }
    }

    /**
     * Rebinds both buttons of the detach sheet to the given bill code, then opens the sheet
     * halfway. Because the listeners are replaced on each call, the sheet always acts on the arc
     * that was tapped last.
     */
    private void viewOrdeAttachBill(final Context context, final Long assignedBillCode) {

        viewBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View opens the first local PayBill with that code, asking the view screen to
                // update it. When none exists locally, a toast shows the sync message instead.
                // Either way the sheet is then hidden.
                if (PayBill.get(assignedBillCode) != null && PayBill.get(assignedBillCode).size() > 0) {
                        PayBill payBill = null;
                        payBill = PayBill.get(assignedBillCode).get(0);
                        Intent intentPayBillView = new Intent(getActivity(), PayBillViewActivity.class);
                        intentPayBillView.putExtra("EXTRA_PAYBILLID", payBill.id);
                        intentPayBillView.putExtra("EXTRA_ADAPTER_ID", -1);
                        intentPayBillView.putExtra("EXTRA_UPDATE_BILL", true);
                        startActivity(intentPayBillView);
                    }else {
                  String description = context.getString(R.string.sync_building_decription);
                  new MessageToast(context,description).show(0);
                }
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        deAttachBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
                deAttachBillToBuilding(context, thisBuilding.spBuildingId, assignedBillCode);
            }
        });
        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviordeAttach);
    }


    /**
     * Asks for confirmation and then asks the server to detach the bill. On success the matching
     * assigned code is cleared, using the company derived from the code, and every local PayBill
     * with that code gets buildingId -1 so it shows in the picker again. The arcs are then
     * redrawn.
     */
    public void deAttachBillToBuilding(final Context context, final long buildingId,final Long billCode) {
        new MaterialDeleteDialog(context,
                getResources().getString(R.string.are_you_sure_deattach_title),
                getResources().getString(R.string.are_you_sure_deattach_building),
                true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface mdDialog) {

                manager_consumption.startLoading();
                try {
                    // When forceOnline returns true, the request is dropped after the
                    // confirmation, and the consumption card's loading is stopped.
                    if (ApiAccess.forceOnline(context, 0, true)) {
                        manager_consumption.stopLoading();
                        return;
                    }
                    ApiBuilding apiCredit = new ApiBuilding(context);
                    apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                        @Override
                        public void Result(int resultCode, String resultMessage, Object result) {
                            manager_consumption.stopLoading();
                            if (resultCode == ApiAccess.ResultCode_Success) {
                                switch (Bill.getAutoBillCompany(billCode)) {
                                    case Water:
                                        assignedWaterBillCode = null;
                                        break;
                                    case Electricy:
                                        assignedElectricalBillCode = null;
                                        break;
                                    case Gas:
                                        assignedGasBillCode = null;
                                        break;
                                }
                                if (PayBill.get(billCode) != null && PayBill.get(billCode).size() > 0) {
                                    for (PayBill p : PayBill.get(billCode)) {
                                        p.buildingId = -1;
                                        p.update();
                                    }
                                }
                                setConsumptionView();
                            } else {
                                new MaterialMessageDialog(context, context.getResources().getString(R.string.error), resultMessage, true).show();
                            }
                        }
                    });
                    apiCredit.deAattachBillToBuilding(buildingId, billCode);
                } catch (Exception e) {
                    manager_consumption.stopLoading();
                    String description = context.getString(R.string.try_again);
                    new MessageToast(context, description).show(0);
                }

            }
        }).show();
    }

    /**
     * Connectivity notification from the observable registered in onResume. It only re-requests
     * the dashboard statistics and does not rebuild the local lists.
     */
    @Override
    public void update(Observable observable, Object o) {
        getDashboard(getActivity(), thisBuilding);

    }

    /**
     * Lets the manager enter a new bill of the given company. Only when no local PayBill has the
     * same bill and pay codes is it created through CreatePayBill, whose completion attaches the
     * created bill's code to the building. An existing match leads to no action. The thisBuilding
     * parameter shadows the field.
     */
    protected void showAssignBillDialog(final Context context, final Building thisBuilding,Bill.BillCompany billCompany) {
        AssignBillDialog assignBillDialog = new AssignBillDialog(context, billCompany, true, null, new AssignBillDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog, final PayBill newPayBill) {
                if (PayBill.get(newPayBill.billCode, newPayBill.payCode) == null) {
                    new CreatePayBill(context, newPayBill, null, null, layoutProgressBar, true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill createdPayBill) {
                            BuildingManagmentDashboard.this.attachBillToBuilding(BuildingManagmentDashboard.this.getContext(),thisBuilding,createdPayBill.billCode);
                        }
                    };
                }
            }
        });

        assignBillDialog.show();
        // The window's soft keyboard is set to stay visible so the bill fields can be typed in at
        // once.
        assignBillDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    /**
     * Sends an edited budget amount to the server, using the layout progress bar rather than the
     * cards. On success the credit is fetched again through getCredit, so the shown figure comes
     * from the server and not from the typed text.
     */
    public void changeBuildingCredit(final Context context, Building building, String amount) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object result) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        getCredit(context, building);
                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, resultMessage, true).show();
                    }
                }
            });
            apiCredit.editBuildingCredit(building, amount);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Confirms a budget edit. The message shows the old amount with thousands separators and the
     * new amount as typed. On accept the new amount, with commas removed, goes to
     * changeBuildingCredit. oldAmount must parse as a long, which is why the caller passes "0"
     * when there is no credit.
     */
    private void showConfirmDialog(final Context context, String oldAmount, final String amount) {
        new MaterialDeleteDialog(getContext(), getResources().getString(R.string.delete),
                String.format(getResources().getString(R.string.confirm_edit_budget),
                        Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(oldAmount))), amount),
                true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface mdDialog) {
                changeBuildingCredit(getContext(), thisBuilding, NumberTextWatcherForThousand.trimCommaOfString(amount));
            }
        }).show();
    }
}
