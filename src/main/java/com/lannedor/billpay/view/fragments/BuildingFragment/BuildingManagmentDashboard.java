/*
 * Drives a building manager's dashboard screen. onCreateView binds the inflated layout's widgets,
 * buttons and menus. Each onResume then rebuilds the unit, charge and unpaid-bill lists from the
 * local database, reorders the widgets by the stored choice, and starts server requests for the
 * dashboard and the merchant account. The dashboard reply, or the copy cached on the building when
 * the request cannot be made or fails, goes through parseDashboard: it fills the factor counts,
 * boards and budget history and the three utility bill codes, and then setConsumptionView redraws
 * the consumption arcs. The click handlers share thisBuilding, those bill codes and
 * focusedPayBill; requests that change server data, such as attaching or detaching a bill or
 * setting the first budget, call onResume again on success so every section is rebuilt.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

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
import android.widget.Toast;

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
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.Consumption;
import com.lannedor.billpay.data.db.HomeWidget;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BudgetReport;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.PayBillsStats;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ChangeBuildingBudgetActivityy;
import com.lannedor.billpay.view.activity.ManagerActivities.DecreaseCreditActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.IncreaseCreditActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBoardActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargeActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewFactorActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.OnlinePaymentsListActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.SelectManagerDashboardWidgetActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.adapter.HouseBillAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBudgetReportAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingHomeBoardAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.DashboardChargeAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.DashboardUnitAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SlidingBillsAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AssignBillDialog;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.DialogGetSheba;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.fragments.FragmentBillList;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.ArcProgress;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.PagerContainer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for one building's management dashboard. It takes an Intent in its constructor and
 * hands it to FragmentBase instead of having a no-argument constructor, which is what the
 * ValidFragment lint check would flag, so that check is suppressed here. Nearly every field is a
 * view found in ui_init. The handlers read thisBuilding, inherited from FragmentBase, when they
 * run rather than when they are registered, so it must be set by the time the user taps anything.
 */
@SuppressLint("ValidFragment")
public class BuildingManagmentDashboard extends FragmentBase implements Observer {
    /**
     * Dim backdrop behind the two bottom sheets: either sheet's slide makes it visible, either
     * sheet reaching the hidden state removes it, and a tap on it hides both sheets.
     */
    View bg;
    TextView waitingNumber;
    TextView payedNumber;
    TextView notPayedNumber;
    TextView nextFactorDate;
    ColoredButton addNewChargeBtn;
    ColoredButton addNewFactorBtn;
    ImageView plusWater, plusElec, plusGas, addNewFactor, listFactor;
    TextView arcTextWater, arcTextElec, arcTextGas;
    TextView budgetCash;
    View building_units_data_layout, building_charges_data_layout, emptyBoard, dataBoard;
    View empty_building_units, coordinatorLayout, emtpty_building_charges, emtpty_building_report, pending_status_layout, complete_status_layout, emptyDataView;
    RecyclerView recyclerViewUnit, recycleviewPayBill, recycleview_budget_list;
    /**
     * Server bill codes of the water, electricity and gas bills attached to this building; null
     * means none of that company is attached. Only parseDashboard sets them, and it clears all
     * three before reading. setConsumptionView, designConsumption and the consumption menu read
     * them to choose between "attach" and "view or detach".
     */
    Long assignedElectricalBillCode;
    Long assignedWaterBillCode;
    Long assignedGasBillCode;
    /**
     * Rebuilt on each onResume by buildSliderBuildingUnitViews and buildSliderBuildingChargeViews,
     * so they always hold the lists drawn last.
     */
    DashboardUnitAdapter dashboardUnitAdapter;
    DashboardChargeAdapter dashboardChargeAdapter;
    View addNewBudget;
    View editBudget;
    View setting_view;
    View waiting_factor_layout;
    View factorViewPaid;
    View factorViewNotPaid;
    View factorViewWaiting;
    RelativeLayout shortcutBudget;
    RelativeLayout shortcutUnits;
    RelativeLayout shortcutOnlinePayments;
    RelativeLayout shortcutFactors;
    RelativeLayout shortcutNewFactor;
    RelativeLayout shortcutCharges;

    /**
     * Dashboard sections that share the WidgetLayout chrome: each exposes a menu icon, left and
     * right buttons and a loading indicator. startProgressDots and stopProgressDots toggle five of
     * them together.
     */
    WidgetLayout manager_account, manager_shortcuts, manager_budget, manager_units, manager_charges, manager_factors, manager_consumption, manager_board, manager_not_payed_bills, manager_report_list;
    TextView merchantShebaNumber;
    TextView merchantCredit;
    protected ImageView elecConsumeImg;
    protected ImageView gasConsumptionImg;
    protected ArcProgress elecConsumeArc;
    protected ArcProgress gasConsumptionArc;
    protected ArcProgress waterConsumeArc;
    protected ImageView waterConsumeImg;
    View alarm_no_account;
    View newMerchant;
    /**
     * Units of this building and charge categories, refilled from the local database on each
     * onResume.
     */
    List<BuildingUnits> buildingUnitsList;
    List<BuildingUnitCharge> buildingChargesList;
    /**
     * Number of pager indicator dots: one per bill when there are at most four bills, otherwise
     * three, with the middle dot drawn as an ellipsis.
     */
    private int dotscountBills;
    private ImageView[] dotsBills;
    /**
     * Shared Intent slot that many click handlers overwrite before starting a screen; it holds
     * nothing between clicks that any later code reads.
     */
    Intent intent;
    LinearLayout sliderDotspanelBills;
    /**
     * Holds the open DialogConfirm so that its onAccept callback can reach the dialog's edit text
     * through this field. Opening either amount dialog replaces the reference.
     */
    DialogConfirm dialog;
    RecyclerView recyclerViewBoard;
    RecyclerView recyclerViewCharge;
    View selectWidget;
    LinearLayout widget_parent_layout;
    /**
     * Starts empty so that parseDashboard's empty-report check has a list to test when a reply
     * carries no "building_credit_log".
     */
    ArrayList<BudgetReport> budgetReportArrayList = new ArrayList<>();
    TextView building_setting_text;
    /**
     * Bill on the pager's current page, handed to the pay button. It is null when this building
     * has no payable bill.
     */
    PayBill focusedPayBill;
    PagerContainer pager_container_paybills;
    NestedScrollView nestedScrollView;
    ArrayList<PayBill> payBillArrayList;

    /**
     * The Intent is only passed up to FragmentBase; this class never reads it directly.
     */
    public BuildingManagmentDashboard(Intent intent) {
        super(intent);
    }


    /**
     * Horizontal pager of this building's payable bills, with its adapter rebuilt in
     * buildSliderBillViews.
     */
    private CustomViewPager mPagerBills;
    SlidingBillsAdapter slidingBillsAdapter;

    /**
     * Two bottom sheets: one lists unattached bills of a company to attach, the other offers view
     * and detach actions for an attached bill.
     */
    View bottomsheet_layout_recycler_bills, bottomsheet_layout_view_deattach;
    BottomSheetBehavior bottomSheetBehaviorRecyclerBill, bottomSheetBehaviordeAttach;
    View add_new_bill_layout, viewBill, deAttachBill;
    View billDataView;
    /**
     * Company whose bills the attach sheet last listed. selectBillsForBuilding sets it, the "new
     * bill" row uses it, and the sheet's item click checks against it; it starts as Water before
     * any arc has been tapped.
     */
    Bill.BillCompany selectedCompany = Bill.BillCompany.Water;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the dashboard layout and wires every widget through ui_init. Any exception while
     * wiring is printed and null is returned, so the fragment then has no view. The two base-class
     * flags are set false for this screen.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // activityTAG is passed as the screen name in the analytics calls below.
            activityTAG = Shortcut.fragmentsTagName.BuildingManagmentFragment.toString();
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // container; the fragment framework attaches the returned view itself.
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
     * Finds every view and registers all listeners; it must run before onResume, which fills these
     * views. The handlers only read thisBuilding.spBuildingId when tapped and send it under the
     * "this_building" extra, the key that every screen opened from here receives.
     */
    protected void ui_init(View rootView) {
        coordinatorLayout = rootView.findViewById(R.id.coordinator);
        budgetCash = rootView.findViewById(R.id.text_budget_cash);
        // The view with this id must be a RelativeLayout, or the cast throws and onCreateView's
        // catch returns null.
        addNewBudget = (RelativeLayout) rootView.findViewById(R.id.add_new_budget);
        editBudget = rootView.findViewById(R.id.edit_budget);
        addNewChargeBtn = rootView.findViewById(R.id.add_new_building_charges_btn);
        // Shared buttonsClickListener dispatches on the clicked view's id, so each view registered
        // with it needs a matching case there.
        addNewChargeBtn.setOnClickListener(buttonsClickListener);
        addNewBudget.setOnClickListener(buttonsClickListener);

        waitingNumber = rootView.findViewById(R.id.waiting_number);
        payedNumber = rootView.findViewById(R.id.payed_number);
        notPayedNumber = rootView.findViewById(R.id.not_payed_number);
        nextFactorDate = rootView.findViewById(R.id.next_factor_date);
        dataBoard = rootView.findViewById(R.id.data_board);
        dataBoard.setOnClickListener(buttonsClickListener);
        widget_parent_layout = rootView.findViewById(R.id.widget_parent_layout);
        building_units_data_layout = rootView.findViewById(R.id.building_units_data_layout);
        empty_building_units = rootView.findViewById(R.id.emtpty_building_units);
        emtpty_building_report = rootView.findViewById(R.id.emtpty_building_report);

        building_charges_data_layout = rootView.findViewById(R.id.building_charges_data_layout);
        emtpty_building_charges = rootView.findViewById(R.id.emtpty_building_charges);

        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change;
        // the same setup is repeated for the other recycler views below.
        recyclerViewUnit = rootView.findViewById(R.id.recycle_view_unit);
        recyclerViewUnit.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewUnit.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnit.setHasFixedSize(true);

        recyclerViewCharge = rootView.findViewById(R.id.recycle_view_charge);

        recyclerViewCharge.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewCharge.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCharge.setHasFixedSize(true);

        ///pay bills
        deAttachBill = rootView.findViewById(R.id.deattach_bill);
        // View and detach rows of the detach sheet; viewOrdeAttachBill rebinds their listeners to
        // the tapped bill each time that sheet opens.
        viewBill = rootView.findViewById(R.id.view_bill);
        mPagerBills = rootView.findViewById(R.id.pager_bills);
        sliderDotspanelBills = rootView.findViewById(R.id.slider_dots_bills);
        billDataView = rootView.findViewById(R.id.bill_data_layout);
        emptyDataView = rootView.findViewById(R.id.empty_data_layout);
        // Tapping the empty-bills placeholder opens PayBillActivity in the building theme, like
        // the bills widget's left button.
        emptyDataView.setOnClickListener(buttonsClickListener);
        manager_account = rootView.findViewById(R.id.manager_account);
        manager_budget = rootView.findViewById(R.id.manager_budget);
        manager_shortcuts = rootView.findViewById(R.id.manager_shortcuts);
        // The shortcuts section has no menu, so its menu icon is hidden.
        manager_shortcuts.getMenuIcon().setVisibility(View.GONE);

        // Right button records a cost through DecreaseCreditActivity and left button records
        // income through IncreaseCreditActivity; the budget shown refreshes when those screens
        // close and onResume runs again.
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

        // Budget report section: its right button opens the full ReportDetailActivity list for
        // this building.
        manager_report_list = rootView.findViewById(R.id.budget_report_managment);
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

        // Units, charges, factors, unpaid bills, consumption and board sections; their buttons and
        // menus are configured further down in this method.
        manager_units = rootView.findViewById(R.id.manager_units);
        manager_charges = rootView.findViewById(R.id.manager_charges);

        manager_factors = rootView.findViewById(R.id.manager_factors);
        manager_not_payed_bills = rootView.findViewById(R.id.manager_not_payed_bills);
        manager_consumption = rootView.findViewById(R.id.manager_consumption);
        manager_board = rootView.findViewById(R.id.manager_board);

        // Account section views: checkMerchantStatus later decides which of the pending, complete
        // and new-account views are shown.
        newMerchant = rootView.findViewById(R.id.new_merchant);
        alarm_no_account = rootView.findViewById(R.id.alarm_no_account);
        newMerchant.setOnClickListener(buttonsClickListener);
        pending_status_layout = rootView.findViewById(R.id.pending_status_layout);
        complete_status_layout = rootView.findViewById(R.id.complete_status_layout);
        merchantShebaNumber = rootView.findViewById(R.id.merchant_sheba_number);
        // The sheba number is drawn in the English font, set once here rather than on each status
        // update.
        merchantShebaNumber.setTypeface(Static.Fonts.getFontEnglish());

        merchantCredit = rootView.findViewById(R.id.merchant_credit);
        merchantCredit.setVisibility(View.VISIBLE);

        addNewFactor = rootView.findViewById(R.id.add_new_building_factor);
        listFactor = rootView.findViewById(R.id.list_building_factors);
        addNewFactor.setOnClickListener(buttonsClickListener);
        listFactor.setOnClickListener(buttonsClickListener);

        addNewFactorBtn = rootView.findViewById(R.id.add_new_building_factor_btn);
        addNewFactorBtn.setOnClickListener(buttonsClickListener);
        emptyBoard = rootView.findViewById(R.id.board_empty);
        selectWidget = rootView.findViewById(R.id.select_widget);
        setting_view = rootView.findViewById(R.id.setting_view);
        bg = rootView.findViewById(R.id.bg);

        // List inside the attach-bill sheet; selectBillsForBuilding gives it a new adapter each
        // time an unattached arc is tapped.
        recycleviewPayBill = rootView.findViewById(R.id.recycle_view_paybill);
        recycleviewPayBill.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleviewPayBill.setItemAnimator(new DefaultItemAnimator());
        recycleviewPayBill.setHasFixedSize(true);

        add_new_bill_layout = rootView.findViewById(R.id.add_new_bill_layout);
        // Hides the bill list sheet first and then opens the dialog for entering a new bill of
        // selectedCompany, the company whose arc opened the sheet.
        add_new_bill_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                BuildingManagmentDashboard.this.showAssignBillDialog(getContext(), thisBuilding, selectedCompany);
            }
        });

        recyclerViewBoard = rootView.findViewById(R.id.board_recyclerview);
        recyclerViewBoard.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewBoard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBoard.setHasFixedSize(true);

        // Budget history list; parseDashboard sets its adapter whenever the reply carries
        // "building_credit_log".
        recycleview_budget_list = rootView.findViewById(R.id.recycleview_budget_list);

        recycleview_budget_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleview_budget_list.setItemAnimator(new DefaultItemAnimator());
        recycleview_budget_list.setHasFixedSize(true);


        ///consumptions
        arcTextWater = rootView.findViewById(R.id.arc_text_water);
        arcTextElec = rootView.findViewById(R.id.arc_text_elec);
        arcTextGas = rootView.findViewById(R.id.arc_text_gas);

        plusWater = rootView.findViewById(R.id.plus_water);
        plusElec = rootView.findViewById(R.id.plus_elec);
        plusGas = rootView.findViewById(R.id.plus_gas);

        waterConsumeArc = rootView.findViewById(R.id.house_consume_water);
        elecConsumeArc = rootView.findViewById(R.id.house_consume_elec);
        gasConsumptionArc = rootView.findViewById(R.id.house_consume_gas);

        // setWidtforDisplay takes an Activity, so this cast needs the fragment's context to be its
        // hosting activity.
        waterConsumeArc.setWidtforDisplay((Activity) getContext());
        elecConsumeArc.setWidtforDisplay((Activity) getContext());
        gasConsumptionArc.setWidtforDisplay((Activity) getContext());

        waterConsumeImg = rootView.findViewById(R.id.arc_water_image);
        elecConsumeImg = rootView.findViewById(R.id.arc_power_image);
        gasConsumptionImg = rootView.findViewById(R.id.arc_gas_image);
        building_setting_text = rootView.findViewById(R.id.building_setting_text);
        factorViewPaid = rootView.findViewById(R.id.factor_view_paid);
        factorViewNotPaid = rootView.findViewById(R.id.factor_view_not_paid);
        factorViewWaiting = rootView.findViewById(R.id.factor_view_waiting);
        pager_container_paybills = rootView.findViewById(R.id.pager_container_paybills);
        factorViewPaid.setOnClickListener(factorButtonClickListener);
        factorViewNotPaid.setOnClickListener(factorButtonClickListener);
        factorViewWaiting.setOnClickListener(factorButtonClickListener);
        waiting_factor_layout = rootView.findViewById(R.id.waiting_factor_layout);
        nestedScrollView = rootView.findViewById(R.id.nested_scroll);

        ///bottomsheet (bill)
        bottomsheet_layout_recycler_bills = rootView.findViewById(R.id.bottom_sheet);
        bottomsheet_layout_view_deattach = rootView.findViewById(R.id.bottomsheet_layout_view_deattach);

        // The bill list sheet starts hidden; its callback shows the backdrop as soon as the sheet
        // moves and removes it once the sheet is hidden again.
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

        //de attach
        bottomSheetBehaviordeAttach = BottomSheetBehavior.from(bottomsheet_layout_view_deattach);
        // The detach sheet starts hidden and gets the same backdrop handling as the bill list
        // sheet.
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


        // Tapping the backdrop closes whichever sheet is open; setting an already hidden sheet to
        // hidden is harmless.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // Opens the widget chooser; the choices saved there are applied when onResume reorders
        // widget_parent_layout on return.
        selectWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectManagerDashboardWidgetActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
        // Loads the settings fragment inside BuildingManagmentFragment's container rather than
        // starting an activity; only the building id extra of the intent is prepared for it.
        setting_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BuildingSettingFragment.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new BuildingSettingFragment(intent), null);
            }
        });
        manager_account.getMenuIcon().setVisibility(View.GONE);

        // Budget section menu. "refresh" re-reads the credit through getCredit. "edit" asks for an
        // amount in a DialogConfirm and then confirms the old and new values through
        // showConfirmDialog. "archive" and "report list" open their activities.
        manager_budget.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.archive_building_Budget:
                                Intent intent = new Intent(getActivity(), ChangeBuildingBudgetActivityy.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            case R.id.refresh:
                                getCredit(getActivity(), thisBuilding);
                                return true;
                            case R.id.edit_building_Budget:
                                dialog = new DialogConfirm(getContext().getResources().getString(R.string.edit_budget), "", true, false, getContext(), true, null, new DialogConfirm.OnAcceptListener() {
                                    @Override
                                    public void onAccept(DialogInterface dialogInterface) {
                                        EditText editText = dialog.findViewById(R.id.edittext);
                                        // An empty amount closes the dialog without doing
                                        // anything.
                                        if (editText.getText().toString().length() > 0) {
                                            // "0" stands in when no credit is stored, so
                                            // showConfirmDialog's Long.parseLong always receives a
                                            // number string.
                                            showConfirmDialog(getContext(), thisBuilding.budgetCredit != null ? thisBuilding.budgetCredit : "0", editText.getText().toString());
                                        }
                                    }
                                }, true, getResources().getString(R.string.amount));
                                dialog.show();
                                return true;
                            case R.id.report_list:
                                Intent intent2 = new Intent(getContext(), ReportDetailActivity.class);
                                intent2.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent2);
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

        // Report section menu: archive opens ChangeBuildingBudgetActivityy, and report list opens
        // ReportDetailActivity for this building.
        manager_report_list.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.archive_building_Budget:
                                Intent intent = new Intent(getActivity(), ChangeBuildingBudgetActivityy.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return false;
                            case R.id.report_list:
                                Intent intent2 = new Intent(getContext(), ReportDetailActivity.class);
                                intent2.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent2);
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

        // Units "show all" swaps in ListBuildingUnitsFragment; its visibility is set later in
        // buildSliderBuildingUnitViews, only when at least one unit exists.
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

        // Units right button opens NewUnitActivity; the units list refreshes when onResume runs on
        // return.
        manager_units.getButtonRight().setVisibility(View.VISIBLE);
        manager_units.getButtonRight().setTransparent();
        manager_units.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_units.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.add_new_building_unit));
        manager_units.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NewUnitActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        // Units menu has a single item, sending a factor to units, which opens NewFactorActivity.
        manager_units.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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

        manager_charges.getButtonRight().setVisibility(View.VISIBLE);
        manager_charges.getButtonRight().setTransparent();
        manager_charges.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_charges.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.add_new_building_charge));
        // A charge can only be added when this building has at least one unit in the local
        // database; otherwise a dialog explains that a unit must be added first. The same check
        // guards the charges button in buttonsClickListener.
        manager_charges.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    intent = new Intent(getActivity(), NewChargeActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                } else
                    BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit),
                            getResources().getString(R.string.add_unit_description));
            }
        });

        // Charges menu swaps in ListShareFixFragment and records the click in analytics.
        manager_charges.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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

        // Factors right button opens NewFactorActivity, and the menu swaps in
        // ListAdminFactorsFragment without a status filter.
        manager_factors.getButtonRight().setVisibility(View.VISIBLE);
        manager_factors.getButtonRight().setTransparent();
        manager_factors.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_factors.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_recieve));
        manager_factors.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NewFactorActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        manager_factors.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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

        // The consumption section has no action bar; its only controls are the arcs and this menu.
        manager_consumption.getActionBar().setVisibility(View.GONE);

        // Consumption menu offers detach items only for the companies that currently have a bill
        // code. deAttachBillToBuilding asks for confirmation before any request is sent.
        manager_consumption.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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
                // Hiding items whose code is null means the menu never passes a null code to
                // deAttachBillToBuilding, which calls longValue on it.
                popup.getMenu().findItem(R.id.remove_water)
                        .setVisible(assignedWaterBillCode != null);
                popup.getMenu().findItem(R.id.remove_electricity)
                        .setVisible(assignedElectricalBillCode != null);
                popup.getMenu().findItem(R.id.remove_gas)
                        .setVisible(assignedGasBillCode != null);
                popup.show();
            }
        });
        ////paybills section
        manager_not_payed_bills.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.payComplete));
        // The pay button is shown only while payBillArrayList has bills; buildSliderBillViews sets
        // that visibility.
        manager_not_payed_bills.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands focusedPayBill, the bill of the page the pager shows, to
                // PardakhtUtil. The bill view opens only when payComplete reports that server data
                // changed.
                pardakhtUtil = new PardakhtUtil(getActivity(), focusedPayBill, PayBill.billPaymentType.CardShetabi, manager_not_payed_bills.getWidgetLoading()) {
                    @Override
                    public void payComplete(PayBill payBill, boolean datasOfServerisChanged) {
                        if (datasOfServerisChanged) {
                            Intent intent = new Intent(BuildingManagmentDashboard.this.getContext(), PayBillViewActivity.class);
                            intent.putExtra("EXTRA_PAYBILLID", payBill.id);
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
        // Bills left button opens PayBillActivity in the building theme for adding a bill, and
        // logs the click.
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

        // Bill list menu: it selects the first bottom navigation item and loads FragmentBillList
        // through MainActivity, filtered to the Payed state by its ordinal, for this building.
        manager_not_payed_bills.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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
                                BaseActivity.selectedBottomNavigationItem = 0;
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


        ///boards

        manager_board.getButtonRight().setVisibility(View.VISIBLE);
        // Board section: the right button opens NewBoardActivity, while the left button and the
        // menu item both swap in ListBuildingBoardFragment.
        manager_board.getButtonRight().setTransparent();
        manager_board.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_board.getButtonRight().getTextView().setText(getContext().getResources().getString(R.string.new_announce));
        manager_board.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(final View view) {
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

        // Shortcut tiles are wired last, after every section above.
        initShortcuts(rootView);
    }

    /**
     * Binds the six shortcut tiles. Each sends this building's id; the budget, online payments and
     * new factor tiles start activities, while the units, charges and factors tiles swap fragments
     * inside BuildingManagmentFragment.
     */
    private void initShortcuts(View view) {
        shortcutBudget = view.findViewById(R.id.shortcut_budget);
        shortcutUnits = view.findViewById(R.id.shortcut_units);
        shortcutOnlinePayments = view.findViewById(R.id.shortcut_online_payments);
        shortcutCharges = view.findViewById(R.id.shortcut_charges);
        shortcutNewFactor = view.findViewById(R.id.shortcut_new_factor);
        shortcutFactors = view.findViewById(R.id.shortcut_factors);

        shortcutBudget.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ReportDetailActivity.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            startActivity(intent);
        });
        shortcutUnits.setOnClickListener(v -> {
            intent = new Intent(getActivity(), ListBuildingUnitsFragment.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingUnitsFragment(intent), null);
        });
        shortcutOnlinePayments.setOnClickListener(v -> {
            intent = new Intent(getActivity(), OnlinePaymentsListActivity.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            startActivity(intent);
        });
        shortcutCharges.setOnClickListener(v -> {
            intent = new Intent(getActivity(), ListShareFixFragment.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListShareFixFragment(intent), null);
        });
        shortcutNewFactor.setOnClickListener(v -> {
            intent = new Intent(getActivity(), NewFactorActivity.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            startActivity(intent);
        });
        shortcutFactors.setOnClickListener(v -> {
            intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
        });
    }

    /**
     * Runs on every return to the screen and again after each successful attach, detach or
     * first-budget request. Without a building it marks returnBuildingList and navigates back.
     * Otherwise it starts the two network loads, rebuilds the local lists synchronously, and
     * re-applies the widget order. The observer registration and the key listener below run in
     * both cases.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisBuilding == null) {
            returnBuildingList = true;
            onBackPressed();
        } else {
            // Tells the host which screen and building are active, then sets the action bar title
            // to the building's title.
            fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.BuildingManagmentFragment.toString(), thisBuilding.spBuildingId);
            fragmentInteractionListenerInterface.changeActionBarTitle(thisBuilding.title);
            // getDashboard and checkMerchantStatus only start requests; their results fill the
            // sections later, while the three build calls below finish before onResume returns.
            getDashboard(getActivity(), thisBuilding);
            checkMerchantStatus(getActivity(), thisBuilding);
            buildSliderBillViews();
            buildSliderBuildingUnitViews();
            buildSliderBuildingChargeViews();
            // The manager's widget choice: each stored widget (its title is its view's id) is shown or
            // hidden by its state, and the chosen ones take the places of the widgets in their stored
            // order; the widgets without a stored row keep their places.
            List<HomeWidget> widgets = HomeWidget.get(HomeWidget.WidgetParent.building);
            // Sorts the stored widgets ascending by order; comparing by subtraction is exact for
            // the small order values these rows hold.
            Collections.sort(widgets, (a, b) -> a.getOrder() - b.getOrder());
            View[] children = new View[widget_parent_layout.getChildCount()];
            for (int i = 0; i < children.length; i++)
                children[i] = widget_parent_layout.getChildAt(i);
            List<View> widgetViews = new ArrayList<>();
            List<Integer> places = new ArrayList<>();
            for (HomeWidget widget : widgets) {
                View widgetView = widget_parent_layout.findViewById(getResources().getIdentifier(widget.getTitle().name(), "id", getContext().getPackageName()));
                widgetView.setVisibility(widget.getWidgetState() == HomeWidget.WidgetState.visible ? View.VISIBLE : View.GONE);
                widgetViews.add(widgetView);
                places.add(widget_parent_layout.indexOfChild(widgetView));
            }
            // Sorting the slots lets the chosen widgets fill them in stored order. With children
            // A, B, C, D and stored rows D at order 0 and B at order 1, widgetViews is [D, B] and
            // places [3, 1] sorts to [1, 3], so the layout becomes A, D, C, B.
            Collections.sort(places);
            for (int i = 0; i < places.size(); i++)
                children[places.get(i)] = widgetViews.get(i);
            // Every child is removed before being re-added in the new order, so each view appears
            // exactly once.
            widget_parent_layout.removeAllViews();
            for (View child : children)
                widget_parent_layout.addView(child);
            // The whole dashboard fades and scales in on each resume.
            coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
            coordinatorLayout.setVisibility(View.VISIBLE);
            // Settings label: a fixed prefix followed by the building title.
            building_setting_text.setText("ویرایش و تنظیمات " + thisBuilding.title);
        }
        // Registered here and removed in onPause, so connectivity changes re-fetch the dashboard
        // only while the screen is resumed. java.util.Observable ignores an observer that is
        // already registered, so the repeated onResume calls after successful requests do not add
        // duplicates.
        ConnectivityReceiver.getObservable().addObserver(this);
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is handled on key release in layers: an open detach sheet closes first,
                // then an open bill list sheet, and only when both are hidden does the fragment go
                // back to the building list. Other keys and the press event are not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheetBehaviordeAttach.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else if (bottomSheetBehaviorRecyclerBill.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else {
                        returnBuildingList = true;
                        return onBackPressed();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Stops connectivity-driven refreshes while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        ConnectivityReceiver.getObservable().deleteObserver(this);
    }

    /**
     * Maps the paid, not paid and waiting factor counters to the matching FactorStatus text, which
     * ListAdminFactorsFragment receives under SEND_FACTOR_STATUS to filter its list. It is
     * registered only on those three views.
     */
    View.OnClickListener factorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            switch (v.getId()) {
                case R.id.factor_view_paid:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.paid.toString());
                    break;
                case R.id.factor_view_not_paid:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.not_paid.toString());
                    break;
                case R.id.factor_view_waiting:
                    intent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.newFactor.toString());
                    break;
            }

            BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
        }
    };

    /**
     * Single handler for the header buttons registered in ui_init, dispatched by view id.
     */
    View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.new_merchant:
                    // The account screen is started through the fragment's context rather than
                    // through startActivity on the fragment.
                    Intent intent1 = new Intent(getContext(), AccountInfoActivity.class);
                    intent1.putExtra("this_building", thisBuilding.spBuildingId);
                    getContext().startActivity(intent1);
                    break;
                // The factor button and the factor icon share one case, so both open
                // NewFactorActivity.
                case R.id.add_new_building_factor_btn:
                case R.id.add_new_building_factor:
                    intent = new Intent(getActivity(), NewFactorActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.list_building_factors:
                    intent = new Intent(getActivity(), ListAdminFactorsFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getActivity(), new ListAdminFactorsFragment(intent), null);
                    AppCenterAnalyticsUtil.trackButtonClick("add_factor", activityTAG, "factor header");
                    break;
                case R.id.data_board:
                    intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingBoardFragment(intent), null);
                    break;
                case R.id.add_new_building_charges_btn:
                    if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                        intent = new Intent(getActivity(), NewChargeActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);
                    } else
                        BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit),
                                getResources().getString(R.string.add_unit_description));
                    break;
                case R.id.add_new_budget:
                    // First-budget entry: a non-empty amount is sent as the building's first
                    // credit through buildingFirstCredit. An empty field does nothing.
                    dialog = new DialogConfirm(getResources().getString(R.string.enter_initial_budget), "", true, false, getActivity(), true, null, new DialogConfirm.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            EditText editText = dialog.findViewById(R.id.edittext);
                            if (editText.getText().toString().length() > 0) {
                                buildingFirstCredit(getActivity(), thisBuilding, editText.getText().toString());
                            }
                        }
                    }, true, getResources().getString(R.string.amount));
                    dialog.show();

                    AppCenterAnalyticsUtil.trackButtonClick("add_new_budget", activityTAG, "budget header");
                    break;
                case R.id.factor_help:
                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help),
                            getResources().getString(R.string.factor_help), true).show();
                    break;
                case R.id.list_building_units:
                    intent = new Intent(getActivity(), ListBuildingUnitsFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingUnitsFragment(intent), null);
                    AppCenterAnalyticsUtil.trackButtonClick("list_building_units", activityTAG, "unit header");
                    break;
                case R.id.empty_data_layout:
                    Intent intent2 = new Intent(getActivity(), PayBillActivity.class);
                    intent2.putExtra("this_building", thisBuilding.spBuildingId);
                    intent2.putExtra(PayBillActivity.BUILDING_THEME, true);
                    startActivity(intent2);
                    break;
            }
        }
    };


    /**
     * Sends the first budget amount as a credit increase of kind "first_credit". The text has its
     * thousands commas stripped before Long.parseLong, so "1,500,000" is sent as 1500000, and
     * non-numeric text throws before any request. On success the comma-free text is stored locally
     * as budgetCredit and onResume redraws everything; on an error reply the "msg" field of the
     * error body is shown, or the generic retry text if it cannot be read.
     */
    public void buildingFirstCredit(final Context context, final Building building, String strincome) {
        startProgressDots();
        // When ApiAccess.forceOnline returns true no request is sent and the loading indicators
        // stop at once; the same guard opens every request method below.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgressDots();
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        if (strincome != null) {
            long income = Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(strincome));
            param.put("amount", income);
        }

        Call<Object> call = RetrofitClient.getApiService(context).increaseCredit(
                String.valueOf(building.spBuildingId), "first_credit", BuildingCredit.CreditAction.increase.toString(), 0, param);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgressDots();
                if (response.isSuccessful() && response.body() != null) {
                    // The local budget is set from the typed amount rather than read back from the
                    // reply.
                    thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(strincome);
                    thisBuilding.update();
                    onResume();
                } else {
                    String err = "";
                    try {
                        // Any failure while reading or parsing the error body falls back to the
                        // generic retry message, so a dialog is always shown.
                        String errBody = response.errorBody().string();
                        JSONObject errP = new JSONObject(errBody);
                        err = (String) errP.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, err, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgressDots();

                // Transport failures only show a short toast; nothing local is changed.
                String err = context.getString(R.string.try_again);
                MessageToast toast = new MessageToast(context, err);
                toast.show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Reads the building's current credit from the server. It stores the value on the building,
     * redraws the budget figure, and switches between the edit and add-first-budget controls. Only
     * the budget widget's loader is used.
     */
    public void getCredit(final Context context, final Building building) {
        manager_budget.startLoading();
        if (ApiAccess.forceOnline(context, 0, true)) {
            manager_budget.stopLoading();
            return;
        }

        Call<Object> call = RetrofitClient.getApiService(context).getBuildingCredit(
                building.spBuildingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                manager_budget.stopLoading();
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject result = null;
                    try {

                        Gson gson = CustomGson.getGson();
                        // The body arrives as a generic object, so it is serialized back to JSON
                        // text with the app's Gson and reparsed with org.json to reach "data"; the
                        // other response handlers use the same round trip.
                        String out = gson.toJson(response.body());

                        result = new JSONObject(out);
                        result = (JSONObject) result.get("data");
                        // A missing "data" key makes get throw JSONException, which is caught; a
                        // missing or null "credit" is skipped. The widget keeps its previous value.
                        if (!result.isNull("credit")) {
                            // The credit is stored as text, and Long.parseLong below expects it to
                            // be an integer string.
                            thisBuilding.setBudgetCredit(String.valueOf(result.get("credit")));
                            thisBuilding.update();
                            if (thisBuilding.budgetCredit != null)
                                budgetCash.setText(Utils.addThousandsSeparator(Long.parseLong(thisBuilding.budgetCredit)));
                            // A budget exists once budgetCredit is set, so the edit control shows
                            // and the add-first-budget control hides; setConsumptionView applies
                            // the same rule.
                            editBudget.setVisibility(thisBuilding.budgetCredit != null ? View.VISIBLE : View.GONE);
                            addNewBudget.setVisibility(thisBuilding.budgetCredit != null ? View.GONE : View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // An error reply only stops the loader; the displayed credit is left
                    // unchanged.
                    manager_budget.stopLoading();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                manager_budget.stopLoading();
            }
        });

    }


    /**
     * Keeps only the local units whose buildingId equals this building's id. The -1 test leaves
     * out units tied to no building even when spBuildingId is itself -1. The empty placeholder,
     * the list and the "show all" button switch on whether any unit matched.
     */
    private void buildSliderBuildingUnitViews() {
        buildingUnitsList = new ArrayList<>();
        for (BuildingUnits buildingUnits : BuildingUnits.all()) {
            if (buildingUnits.buildingId != -1 && buildingUnits.buildingId == thisBuilding.spBuildingId)
                buildingUnitsList.add(buildingUnits);
        }
        empty_building_units.setVisibility(buildingUnitsList.size() > 0 ? View.GONE : View.VISIBLE);

        recyclerViewUnit.setVisibility(buildingUnitsList.size() > 0 ? View.VISIBLE : View.GONE);
        manager_units.getButtonLeft().setVisibility(buildingUnitsList.size() > 0 ? View.VISIBLE : View.GONE);
        // A new adapter is set on each call, so the list always reflects the units read just now.
        dashboardUnitAdapter = new DashboardUnitAdapter(getActivity(), buildingUnitsList, thisBuilding);
        recyclerViewUnit.setAdapter(dashboardUnitAdapter);
    }


    /**
     * Lists this building's charge categories from the local database, showing the placeholder
     * when there are none. The empty list made first is replaced at once, so allCategories must
     * return a non-null list.
     */
    private void buildSliderBuildingChargeViews() {
        buildingChargesList = new ArrayList<>();
        buildingChargesList = BuildingUnitCharge.allCategories(thisBuilding);
        recyclerViewCharge.setVisibility(buildingChargesList.size() > 0 ? View.VISIBLE : View.GONE);

        emtpty_building_charges.setVisibility(buildingChargesList.size() > 0 ? View.GONE : View.VISIBLE);
        dashboardChargeAdapter = new DashboardChargeAdapter(getActivity(), buildingChargesList, thisBuilding);
        recyclerViewCharge.setAdapter(dashboardChargeAdapter);
    }

    /**
     * Rebuilds the bill pager from local data on every onResume. A payable bill is kept only if it
     * belongs to this building.
     */
    private void buildSliderBillViews() {
        // Payable bills are read from the local statistics for all houses and filtered to this
        // building below.
        PayBillsStats payBillsStats = PayBill.getPayBillsStatistics();
        payBillArrayList = new ArrayList<>();
        for (int i = 0; i < payBillsStats.payableItems.size(); i++) {
            PayBill pay = payBillsStats.payableItems.get(i);
            if (thisBuilding != null && pay.buildingId == thisBuilding.spBuildingId)
                payBillArrayList.add(payBillsStats.payableItems.get(i));
        }

        // Each rebuild sets a new transformer and adapter, so bills added or paid since the last
        // visit appear.
        mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
        slidingBillsAdapter = new SlidingBillsAdapter(getActivity(), payBillArrayList, true);
        mPagerBills.setAdapter(slidingBillsAdapter);
        mPagerBills.setCurrentItem(payBillsStats.payableItems.size() - 1, true);
        // The last bill of the filtered list starts as the focused one; with no bills it is null,
        // and the pay button is then hidden.
        focusedPayBill = payBillArrayList.size() > 0 ? payBillArrayList.get(payBillArrayList.size() - 1) : null;

        // Up to four bills get one dot each, and more get three dots: the ends mark the first and
        // last pages and the middle ellipsis stands for every page between. For example, 6 bills
        // give three dots and 3 bills give three dots, one per bill.
        if (slidingBillsAdapter.getCount() <= 4) {
            dotscountBills = slidingBillsAdapter.getCount();
        } else {
            dotscountBills = 3;
        }


        dotsBills = new ImageView[dotscountBills];

        // Old dots are cleared first, so repeated onResume calls do not stack indicators.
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
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With the bitwise OR both tests are evaluated, and only index 1, the middle dot,
                // gets the ellipsis drawable with a small top margin.
                if (!(i == 0 | i == 2)) {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.etc_drawable));
                    params.setMargins(8, 5, 8, 0);
                } else {
                    dotsBills[i] = new ImageView(getActivity());
                    dotsBills[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                    params.setMargins(8, 0, 8, 0);
                }
                sliderDotspanelBills.addView(dotsBills[i], params);

            }
        }

        // A single bill, or none, needs no indicator, so the dot row is shown only for more than
        // one dot.
        sliderDotspanelBills.setVisibility(dotscountBills > 1 ? View.VISIBLE : View.GONE);

        // This listener is registered after the setCurrentItem call above, so that call does not
        // reach it. focusedPayBill starts at the page the pager opens on and follows each page
        // selection in this callback.
        mPagerBills.clearOnPageChangeListeners();
        // Without the clear just before this line, each onResume would add one more listener to
        // the same pager.
        mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The focused bill follows the selected page; the catch also absorbs an
                    // out-of-range index if the pager reports a page the filtered list does not
                    // have.
                    focusedPayBill = payBillArrayList.get(position);
                    if (slidingBillsAdapter.getCount() <= 4) {
                        for (int i = 0; i < dotscountBills; i++) {
                            dotsBills[dotscountBills - 1 - i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }
                        // Dots are lit in reverse of page order. With 3 bills, page 0 lights
                        // dots[2] and page 2 lights dots[0].
                        dotsBills[dotscountBills - 1 - position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot_blue));
                    } else {
                        // With more than four bills, the first page lights the right-hand end dot
                        // (index 2), the last page lights index 0, and any page between lights the
                        // middle ellipsis.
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

        // Pay button, empty placeholder and pager all switch on whether this building has a
        // payable bill.
        manager_not_payed_bills.getButtonRight().setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        emptyDataView.setVisibility(payBillArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        pager_container_paybills.setVisibility(payBillArrayList.size() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Loads the dashboard for the building. When no request can be made, or the reply is not
     * usable, or the call fails, it falls back to the JSON cached on the building and shows a
     * yellow bar with the last update time; with no cache only the network error is shown. A good
     * reply hides the bar, replaces the cache and its timestamp, and is parsed.
     */
    public void getDashboard(final Context context, final Building building) {
        startProgressDots();
        if (ApiAccess.forceOnline(context, 0, false)) {
            stopProgressDots();
            if (thisBuilding.getJsonObjectString() != null) {
                // The bar text joins the network error, a "last update" label and the cached time,
                // formatted with TimeUtil.getShamsidate.
                showYellowBar(getResources().getString(R.string.error_net_access) + " - " + getString(R.string.last_update) +
                        TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                try {
                    JSONObject jsonObjectString = new JSONObject(thisBuilding.getJsonObjectString());
                    jsonObjectString = (JSONObject) jsonObjectString.get("data");
                    parseDashboard(jsonObjectString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showYellowBar(getResources().getString(R.string.error_net_access));
            }

            return;
        }

        Call<Object> call = RetrofitClient.getApiService(context).getAdminDashboard(building.spBuildingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgressDots();
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject result = null;
                    try {

                        Gson gson = CustomGson.getGson();
                        String out = gson.toJson(response.body());
                        result = new JSONObject(out);
                        result = (JSONObject) result.get("data");
                        hideYellowBar();
                        // The whole reply is cached, not only its "data" part, so every cache
                        // reader extracts "data" itself before parsing.
                        thisBuilding.setJsonObjectString(CustomGson.getGson().toJson(response.body()));
                        thisBuilding.setLastUpdate(new Date());
                        thisBuilding.update();
                        parseDashboard(result);
                    } catch (JSONException e) {
                        // A reply without a "data" object only stops the loaders; the sections
                        // keep whatever they last showed.
                        stopProgressDots();
                        e.printStackTrace();
                    }

                } else if (thisBuilding.getJsonObjectString() != null) {
                    showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) +
                            TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                    JSONObject result = null;
                    try {
                        result = new JSONObject(thisBuilding.getJsonObjectString());
                        result = (JSONObject) result.get("data");
                        parseDashboard(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showYellowBar(getResources().getString(R.string.error_net_access));
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgressDots();
                if (thisBuilding.getJsonObjectString() != null) {
                    showYellowBar(getResources().getString(R.string.error_get_data) + " - " + getString(R.string.last_update) +
                            TimeUtil.getShamsidate(thisBuilding.getLastUpdate(), true));
                    JSONObject result = null;
                    try {
                        result = new JSONObject(thisBuilding.getJsonObjectString());
                        result = (JSONObject) result.get("data");
                        parseDashboard(result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showYellowBar(getResources().getString(R.string.error_net_access));
                }
            }
        });

    }

    /**
     * Fills the dashboard sections from the "data" object. Each section sits in its own try, so a
     * missing key skips only that section. The budget history and the consumption arcs are redrawn
     * at the end from the values read here.
     */
    private void parseDashboard(JSONObject result) {
        Long waitingNum = null;
        Long payedNum = null;
        Long not_payedNum = null;

        // The three factor counts share one try, so a missing waiting count also leaves the paid
        // and not-paid texts unchanged.
        try {
            waitingNum = result.getLong("all_building_new_factor_count");
            waitingNumber.setText(waitingNum + "");

            payedNum = result.getLong("all_building_paid_factor_count");
            payedNumber.setText(payedNum + "");

            not_payedNum = result.getLong("all_building_not_paid_factor_count");
            notPayedNumber.setText(not_payedNum + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            waitingNum = result.getLong("all_building_new_factor_count");
            // The waiting-factor banner shows only for a positive count, and a tap opens the
            // factor list filtered to new factors.
            waiting_factor_layout.setVisibility(waitingNum > 0 ? View.VISIBLE : View.GONE);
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

        try {

            // A missing or empty due date shows a fixed placeholder after the same label.
            if (result.has("next_factor_date") && !result.getString("next_factor_date").equals(""))
                nextFactorDate.setText("تاریخ سررسید: " + result.getString("next_factor_date"));
            else
                nextFactorDate.setText("تاریخ سررسید: (ندارد)");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Boards are parsed only when the count is non-zero; board_last_message is taken in
            // string form and reparsed as a JSONArray.
            if (result.getInt("board_message_count") != 0) {
                parseBoards(new JSONArray(result.getString("board_last_message")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The empty-board placeholder and the board data view are switched in opposite ways by
            // the same count.
            emptyBoard.setVisibility(result.getInt("board_message_count") == 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            dataBoard.setVisibility(result.getInt("board_message_count") == 0 ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jobject = new JSONObject();

        try {
            // Energy figures sit under key "0" of the "energy" object. If that lookup fails,
            // jobject stays empty, no company block below matches, and all three bill codes stay
            // null.
            jobject = new JSONObject(result.getJSONObject("energy").getString("0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The assigned codes are cleared first, so a bill the server no longer reports (absent,
        // or with a null bill_code) does not stay attached.
        assignedWaterBillCode = null;
        // All three codes are null at this point, so a company missing from the reply leaves its
        // arc in the "attach" state.
        assignedElectricalBillCode = null;
        assignedGasBillCode = null;
        // One Consumption object is refilled and create() is called once for each company present,
        // with its average, value, minimum (Point1) and maximum (Point6) read from string fields.
        Consumption consumption = new Consumption();
        consumption.setHouseType(Consumption.HouseType.building);
        try {
            if (jobject.has("water")) {
                JSONObject companyObject = jobject.getJSONObject("water");
                consumption.setCompany(Bill.BillCompany.Water);
                consumption.setAverage(Double.valueOf(companyObject.getString("avg_unit")));
                consumption.setValue(Double.valueOf(companyObject.getString("user_unit")));
                consumption.setPoint1(Double.valueOf(companyObject.getString("min_unit")));
                consumption.setPoint6(Double.valueOf(companyObject.getString("max_unit")));
                consumption.setHouseID(thisBuilding.spBuildingId);
                consumption.create();
                // org.json's getString returns the text "null" for a JSON null, so that text is
                // treated as no attached bill.
                if (companyObject.has("bill_code") && companyObject.getString("bill_code") != null && !companyObject.getString("bill_code").equals("null"))
                    assignedWaterBillCode = companyObject.getLong("bill_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jobject.has("electrical")) {
                consumption.setCompany(Bill.BillCompany.Electricy);
                JSONObject companyObject = jobject.getJSONObject("electrical");
                consumption.setAverage(Double.valueOf(companyObject.getString("avg_unit")));
                consumption.setValue(Double.valueOf(companyObject.getString("user_unit")));
                consumption.setPoint1(Double.valueOf(companyObject.getString("min_unit")));
                consumption.setPoint6(Double.valueOf(companyObject.getString("max_unit")));
                consumption.setHouseID(thisBuilding.spBuildingId);
                consumption.create();
                if (companyObject.has("bill_code") && companyObject.getString("bill_code") != null && !companyObject.getString("bill_code").equals("null"))
                    assignedElectricalBillCode = companyObject.getLong("bill_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (jobject.has("gas")) {
                consumption.setCompany(Bill.BillCompany.Gas);
                JSONObject companyObject = jobject.getJSONObject("gas");
                consumption.setAverage(Double.valueOf(companyObject.getString("avg_unit")));
                consumption.setValue(Double.valueOf(companyObject.getString("user_unit")));
                consumption.setPoint1(Double.valueOf(companyObject.getString("min_unit")));
                consumption.setPoint6(Double.valueOf(companyObject.getString("max_unit")));
                consumption.setHouseID(thisBuilding.spBuildingId);
                consumption.create();
                if (companyObject.has("bill_code") && companyObject.getString("bill_code") != null && !companyObject.getString("bill_code").equals("null"))
                    assignedGasBillCode = companyObject.getLong("bill_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The credit from the dashboard reply overwrites the stored budget; setConsumptionView
        // then displays it.
        if (result.has("credit")) {
            try {
                thisBuilding.setBudgetCredit(String.valueOf(result.getLong("credit")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            thisBuilding.update();
        }

        // Rebuilds the budget history. Each entry gets its description as title, its amount, a
        // date parsed as "yyyy-MM-dd HH:mm:ss", and an incoming status when action is "increase"
        // or a payment status for any other action. A date that fails to parse leaves the report's
        // date unset.
        if (result.has("building_credit_log")) {
            budgetReportArrayList = new ArrayList<>();
            JSONArray array = null;
            try {
                array = new JSONArray(result.getString("building_credit_log"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < array.length(); i++) {

                JSONObject myObject = null;
                try {
                    myObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BudgetReport budgetReport = new BudgetReport();

                try {
                    budgetReport.setTitle(myObject.getString("description"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                Date date = new Date();
                try {
                    date = df2.parse(myObject.get("log_date").toString());
                    budgetReport.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    budgetReport.setAmount(myObject.getString("amount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (myObject.getString("action").equals("increase"))
                        budgetReport.setStatus(BuildingPayment.Status.incoming);
                    else
                        budgetReport.setStatus(BuildingPayment.Status.payment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                budgetReportArrayList.add(budgetReport);
            }
            // A new adapter replaces the old list only when the reply carries a credit log.
            BuildingBudgetReportAdapter buildingBudgetReportAdapter = new BuildingBudgetReportAdapter(getContext(), budgetReportArrayList);
            recycleview_budget_list.setAdapter(buildingBudgetReportAdapter);
        }
        // Without a credit log the list from the previous parse decides the placeholder.
        emtpty_building_report.setVisibility(budgetReportArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        // Runs last because it reads the bill codes and credit that this method has just set.
        setConsumptionView();

    }


    /**
     * Asks the server for the building's merchant account status and switches the account section
     * between the active view (sheba number, balance, details and edit buttons) and the no-account
     * view with its create button. Each handled status is also saved in Pref under
     * "merchant_status". Any other status, or a failed call, leaves the section as it was.
     */
    private void checkMerchantStatus(final Context context, Building building) {
        manager_account.startLoading();
        if (ApiAccess.forceOnline(context, 0, false)) {
            manager_account.stopLoading();
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).checkBuildingMerchantStatus(building.spBuildingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                JSONObject result = null;
                manager_account.stopLoading();

                if (response.isSuccessful() && response.body() != null) {
                    try {

                        Gson gson = CustomGson.getGson();
                        String out = gson.toJson(response.body());
                        result = new JSONObject(out);
                        // The status sits under "results"; for an active account the details are a
                        // nested JSON string under "data", reparsed below.
                        result = (JSONObject) result.get("results");

                        String status = result.getString("status");
                        switch (status) {
                            case "active":
                                Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.active.name());
                                pending_status_layout.setVisibility(View.GONE);
                                newMerchant.setVisibility(View.GONE);
                                complete_status_layout.setVisibility(View.VISIBLE);
                                result = new JSONObject(result.getString("data"));
                                merchantShebaNumber.setText(String.format(getResources().getString(R.string.sheba_number), result.getString("shaba_number")));
                                alarm_no_account.setVisibility(View.GONE);

                                // Right button opens the account details, and the left button
                                // opens DialogGetSheba for entering a new sheba number.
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
                                        DialogGetSheba dialogGetSheba = new DialogGetSheba(getContext().getResources().getString(R.string.enter_new_sheba), getContext(), true);
                                        dialogGetSheba.show();
                                    }
                                });

                                // The balance is shown only when merchant_amount is present, with
                                // thousands separators and a fixed currency label appended.
                                if (result.has("merchant_amount")) {
                                    long factor_credit = result.getLong("merchant_amount");
                                    merchantCredit.setText(String.format(getResources().getString(R.string.merchant_credit), Utils.addThousandsSeparator(factor_credit)) + " ریال");
                                }
                                break;

                            case "no_action":
                                // No account yet: the create prompt and the alarm view show, and
                                // the right button opens AccountInfoActivity to set one up.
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
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    manager_account.stopLoading();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                manager_account.stopLoading();
            }
        });

    }


    /**
     * Turns the latest board messages into HomeBoard rows for this building and shows them. A
     * created_at that fails to parse keeps the current time, and a status string outside the five
     * known values stays unknown. A missing title, status or message throws out of the method, and
     * the caller's catch then stops the parse.
     */
    public void parseBoards(JSONArray jsonArray) throws JSONException {
        ArrayList<HomeBoard> homeBoardArrayList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject boardLast = jsonArray.getJSONObject(i);
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
            Date date = new Date();
            try {
                date = df2.parse(boardLast.get("created_at").toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ReadUserBoard.ReadStatus status = ReadUserBoard.ReadStatus.unknown;
            String readStatus = boardLast.getString("status");
            switch (readStatus) {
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
            homeBoardArrayList.add(new HomeBoard(thisBuilding.spBuildingId, boardLast.getString("title"),
                    String.valueOf(boardLast.get("message")), date, status));
            // The adapter is replaced on every pass, so after the loop it holds the whole list.
            BuildingHomeBoardAdapter buildingHomeBoardAdapter = new BuildingHomeBoardAdapter(getContext(), homeBoardArrayList);
            recyclerViewBoard.setAdapter(buildingHomeBoardAdapter);
        }
    }


    /**
     * Splits units into rows of three, with the first row holding the remainder. The caller's list
     * is reversed in place before it is chunked. For example, units 1..5 with chunkSize 3 reverse
     * to 5,4,3,2,1, chunk into [5,4,3] and [2,1,null], and come back as [[2,1,null],[5,4,3]].
     */
    public static BuildingUnits[][] chunkArray(ArrayList<BuildingUnits> array, int chunkSize) {
        Collections.reverse(array);
        BuildingUnits[] dataArray = array.toArray(new BuildingUnits[array.size()]);

        int numOfChunks = (int) Math.ceil((double) dataArray.length / chunkSize);
        // Every row has three slots, so a short final chunk is padded with nulls, and
        // System.arraycopy needs chunkSize to be at most 3.
        BuildingUnits[][] output = new BuildingUnits[numOfChunks][3];


        for (int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int length = Math.min(dataArray.length - start, chunkSize);

            BuildingUnits[] temp = new BuildingUnits[3];

            System.arraycopy(dataArray, start, temp, 0, length);
            output[i] = temp;
        }

        return reverse(output);
    }


    // Returns a new array with the rows in reverse order; the input is left unchanged.
    public static BuildingUnits[][] reverse(BuildingUnits[][] array) {
        // The output rows are the input's own row arrays placed in reverse order, not copies of
        // them.
        BuildingUnits[][] output = new BuildingUnits[array.length][3];
        for (int i = 0; i < array.length; i++) {
            output[array.length - 1 - i] = array[i];
        }
        return output;
    }


    /**
     * Starts the loaders of the five sections that dashboard and budget requests refresh;
     * stopProgressDots stops the same five.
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
     * Unlike hideYellowBar, this calls the listener without checking it for null first.
     */
    private void showYellowBar(String text) {
        fragmentInteractionListenerInterface.showYellowBar(text);
    }

    private void hideYellowBar() {
        if (fragmentInteractionListenerInterface != null) {
            fragmentInteractionListenerInterface.hideYellowBar();
        }
    }

    /**
     * Lists the local bills of one company that are not attached to any building (buildingId -1),
     * once per bill, in the bill sheet, which opens half-way. Tapping a bill hides the sheet and
     * attaches it, but only if its company still matches selectedCompany.
     */
    private void selectBillsForBuilding(final Context context, Bill.BillCompany company) {
        selectedCompany = company;
        final ArrayList<Bill> validBills = new ArrayList<>();
        for (PayBill pay : PayBill.all()) {
            // A bill can have several PayBill rows, so FragmentBillList.contains keeps each bill
            // only once.
            if (pay.company.equals(company) && pay.buildingId == -1 && !FragmentBillList.contains(validBills, pay.getBill())) {
                validBills.add(pay.getBill());
            }
        }

        final HouseBillAdapter myAdapter = new HouseBillAdapter(context, validBills, R.layout.house_bill_list_row);
        recycleviewPayBill.setAdapter(myAdapter);

        RecyclerItemClickListener.attach(recycleviewPayBill, new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                bottomSheetBehaviorRecyclerBill.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (validBills.get(position) != null && validBills.get(position).getBillCompany().equals(selectedCompany)) {
                    try {
                        attachBillToBuilding(getContext(), thisBuilding, validBills.get(position).BillCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));

        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorRecyclerBill);
    }

    /**
     * Attaches the bill with the given code to the building on the server. On success onResume
     * reloads every section, so the arc switches to its attached state; an error reply shows the
     * server's "msg" or the retry text, and a transport failure shows a toast.
     */
    public void attachBillToBuilding(final Context context, final Building building, final Long billPayCode) {

        manager_not_payed_bills.startLoading();
        if (ApiAccess.forceOnline(context, 0, true)) {
            manager_not_payed_bills.stopLoading();
            return;
        }

        Call<Object> call = RetrofitClient.getApiService(context).attachBillToBuilding(building.spBuildingId, billPayCode);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                manager_not_payed_bills.stopLoading();
                if (response.isSuccessful() && response.body() != null) {
                    onResume();

                } else {
                    String err = "";
                    try {
                        String errBody = response.errorBody().string();
                        JSONObject errP = new JSONObject(errBody);
                        err = (String) errP.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, err, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                manager_not_payed_bills.stopLoading();

                String err = context.getString(R.string.try_again);
                MessageToast toast = new MessageToast(context, err);
                toast.show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Redraws the consumption arcs and the budget figure from the current bill codes and credit.
     * Each arc label and icon switches between a fixed "attach" text and the plain bill text.
     * Tapping an arc opens the attach list when its code is null, or the view-or-detach sheet
     * otherwise.
     */
    final void setConsumptionView() {

        arcTextWater.setText(assignedWaterBillCode != null ? "قبض آب" : "اتصال قبض آب");
        arcTextElec.setText(assignedElectricalBillCode != null ? "قبض برق" : "اتصال قبض برق");
        arcTextGas.setText(assignedGasBillCode != null ? "قبض گاز" : "اتصال قبض گاز");

        plusWater.setImageResource(assignedWaterBillCode == null ? R.mipmap.bill_link_icon : R.mipmap.bill_is_share_icon);
        plusElec.setImageResource(assignedElectricalBillCode == null ? R.mipmap.bill_link_icon : R.mipmap.bill_is_share_icon);
        // Written with the condition reversed from the two lines above, but it gives the same
        // result: the share icon when a code exists.
        plusGas.setImageResource(assignedGasBillCode != null ? R.mipmap.bill_is_share_icon : R.mipmap.bill_link_icon);
        designConsumption();

        waterConsumeArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignedWaterBillCode == null)
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Water);
                else viewOrdeAttachBill(getContext(), assignedWaterBillCode);
            }
        });

        elecConsumeArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignedElectricalBillCode == null)
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Electricy);
                else viewOrdeAttachBill(getContext(), assignedElectricalBillCode);
            }
        });

        gasConsumptionArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignedGasBillCode == null)
                    selectBillsForBuilding(getContext(), Bill.BillCompany.Gas);
                else viewOrdeAttachBill(getContext(), assignedGasBillCode);
            }
        });

        if (thisBuilding.budgetCredit != null)
            budgetCash.setText(Utils.addThousandsSeparator(Long.parseLong(thisBuilding.budgetCredit)));
        // A budget exists once budgetCredit is set, so only one of the edit and add-first-budget
        // controls shows at a time.
        editBudget.setVisibility(thisBuilding.budgetCredit != null ? View.VISIBLE : View.GONE);
        addNewBudget.setVisibility(thisBuilding.budgetCredit != null ? View.GONE : View.VISIBLE);
    }

    /**
     * Resets all three arcs to white strokes and gray icons, then colors an arc and fills it from
     * its stored Consumption row only when its bill is attached and a building-type row exists;
     * otherwise init_seekBarConsuptiom shows the minimal arc. An SQLException stops the sequence,
     * leaving the remaining arcs in their reset look.
     */
    private void designConsumption() {
        waterConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        elecConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.white));
        gasConsumptionArc.setFinishedStrokeColor(getResources().getColor(R.color.white));

        waterConsumeImg.setImageResource(R.mipmap.new_icon_water_gray);
        gasConsumptionImg.setImageResource(R.mipmap.new_icon_gas_gray);
        elecConsumeImg.setImageResource(R.mipmap.new_icon_power_gray);

        try {
            if (assignedWaterBillCode != null && (Consumption.get(Bill.BillCompany.Water, thisBuilding.spBuildingId, Consumption.HouseType.building)) != null) {
                waterConsumeImg.setImageResource(R.mipmap.new_icon_water);
                waterConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.water_finished_color));
                init_seekBarConsuptiom(waterConsumeArc, Consumption.get(Bill.BillCompany.Water,
                        thisBuilding.spBuildingId, Consumption.HouseType.building));
            } else init_seekBarConsuptiom(waterConsumeArc, null);

            if (assignedElectricalBillCode != null && (Consumption.get(Bill.BillCompany.Electricy, thisBuilding.spBuildingId, Consumption.HouseType.building)) != null) {
                elecConsumeImg.setImageResource(R.mipmap.new_icon_power);
                elecConsumeArc.setFinishedStrokeColor(getResources().getColor(R.color.elec_finished_color));
                init_seekBarConsuptiom(elecConsumeArc, Consumption.get(Bill.BillCompany.Electricy,
                        thisBuilding.spBuildingId, Consumption.HouseType.building));
            } else init_seekBarConsuptiom(elecConsumeArc, null);

            if (assignedGasBillCode != null && (Consumption.get(Bill.BillCompany.Gas, thisBuilding.spBuildingId, Consumption.HouseType.building)) != null) {
                gasConsumptionImg.setImageResource(R.mipmap.new_icon_gas);
                gasConsumptionArc.setFinishedStrokeColor(getResources().getColor(R.color.gas_finished_color));
                init_seekBarConsuptiom(gasConsumptionArc, Consumption.get(Bill.BillCompany.Gas,
                        thisBuilding.spBuildingId, Consumption.HouseType.building));
            } else init_seekBarConsuptiom(gasConsumptionArc, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void init_seekBarConsuptiom(ArcProgress arc, Consumption consumption) {
        // Point1 and Point6 hold the minimum and maximum from the reply; a missing row or equal
        // bounds shows a sliver of 1.
        if (consumption == null || consumption.Point1 == consumption.Point6) {//consumption not detected
            arc.setProgress(1);
            return;
        }

        // A value under the average is scaled against a 90 degree sweep, and a value at or over it
        // against 45 degrees added to the average's 90. The angle is then taken as a share of 180.
        // For example, value 50 with average 100 gives 90 * 0.5 = 45 degrees, and 45 / 180 * 100
        // = 25. Value 200 with average 100 gives 45 * 2 + 45 = 135 degrees, which is 75. A value
        // equal to the average gives 90 degrees, which is 50.
        int sweepAngle = 45;
        if (consumption.getValue() < consumption.getAverage())//under average
            sweepAngle = 90;
        int percent = (int) ((float) (sweepAngle * consumption.getValue() / consumption.getAverage() + 90 - sweepAngle) / 180 * 100);

        // The result is clamped to 1..100. A reading of at least three times the average (45 * 3 +
        // 45 = 180 degrees) pins at 100, and a zero reading still shows a sliver of 1.
        if (percent == 0)
            percent = 1;
        if (percent > 100)
            percent = 100;

        // The arc animates from 0 to the percentage over one second with deceleration;
        // ObjectAnimator calls the arc's "progress" setter on each frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(arc, "progress", 0, percent);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            arc.setProgress(percent);
        }

    }

    /**
     * Opens the half-height sheet for an attached bill, first rebinding its two rows to this bill
     * code. "View" opens the newest local PayBill row for the code with the update flag, or shows
     * a sync message when there is none. "Detach" closes the sheet and asks to detach.
     */
    private void viewOrdeAttachBill(final Context context, Long billPayCode) {

        viewBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PayBill.get(billPayCode.longValue()) != null && PayBill.get(billPayCode.longValue()).size() > 0) {
                    PayBill pb = PayBill.get(billPayCode.longValue()).get(0);

                    // This local context shadows the parameter only inside this branch; the toast
                    // in the else branch uses the context passed in.
                    Context context = getActivity();
                    Intent intent = new Intent(context, PayBillViewActivity.class);

                    intent.putExtra("EXTRA_PAYBILLID", pb.id);
                    intent.putExtra("EXTRA_ADAPTER_ID", -1);
                    intent.putExtra("EXTRA_UPDATE_BILL", true);

                    startActivity(intent);
                } else {
                    String err = context.getString(R.string.sync_building_decription);
                    MessageToast toast = new MessageToast(context, err);
                    toast.show(Toast.LENGTH_SHORT);
                }
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        deAttachBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviordeAttach.setState(BottomSheetBehavior.STATE_HIDDEN);
                deAttachBillToBuilding(context, thisBuilding.spBuildingId, billPayCode);
            }
        });

        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviordeAttach);

    }

    /**
     * Asks for confirmation and only then requests the detach. On success the local PayBill for
     * the code, looked up with pay code 0, is marked as belonging to no building (-1) so it
     * appears among unattached bills again, and onResume reloads the dashboard. billPayCode must
     * be non-null, since longValue is called on it.
     */
    public void deAttachBillToBuilding(final Context context, final long buildingId, final Long billPayCode) {
        MaterialDeleteDialog dialog = new MaterialDeleteDialog(context, getResources().getString(R.string.are_you_sure_deattach_title),
                getResources().getString(R.string.are_you_sure_deattach_building), true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialogInterface) {
                manager_consumption.startLoading();
                if (ApiAccess.forceOnline(context, 0, true)) {
                    manager_consumption.stopLoading();
                    return;
                }

                Call<Object> call = RetrofitClient.getApiService(context).dettachBillToBuilding(buildingId, billPayCode);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        manager_consumption.stopLoading();
                        // A successful status is enough here; unlike the other handlers, the body
                        // is not checked for null.
                        if (response.isSuccessful()) {
                            PayBill pay = PayBill.get(billPayCode.longValue(), 0L);
                            if (pay != null) {
                                pay.buildingId = -1;
                                pay.update();
                            }

                            onResume();
                        } else {
                            String err = "";
                            try {
                                String errBody = response.errorBody().string();
                                JSONObject errP = new JSONObject(errBody);
                                err = (String) errP.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                err = context.getString(R.string.try_again);
                            }
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, err, true).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        manager_consumption.stopLoading();

                        String err = context.getString(R.string.try_again);
                        MessageToast toast = new MessageToast(context, err);
                        toast.show(Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Connectivity change notice: only the dashboard is re-fetched, not the merchant status or the
     * local lists.
     */
    @Override
    public void update(Observable observable, Object o) {
        getDashboard(getActivity(), thisBuilding);
    }


    /**
     * Lets the user enter a new bill of the given company. If no local PayBill has that bill and
     * pay code, CreatePayBill creates one and, when it completes, attaches it to the building; an
     * existing bill triggers no action. The keyboard is forced visible for the entry field. The
     * building parameter shadows the field of the same name.
     */
    protected void showAssignBillDialog(final Context context, final Building thisBuilding, final Bill.BillCompany billCompany) {
        AssignBillDialog dialog =
                new AssignBillDialog(context, billCompany, true, null, new AssignBillDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface, PayBill payBill) {
                        if (PayBill.get(payBill.billCode, payBill.payCode) == null) {
                            new CreatePayBill(context, payBill, null, null, layoutProgressBar, true) {
                                @Override
                                public void onCreatePayBillComplete(PayBill payBill) {
                                    BuildingManagmentDashboard.this.attachBillToBuilding(BuildingManagmentDashboard.this.getContext(), thisBuilding, payBill.billCode);
                                }
                            };
                        }
                    }
                });
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * Sets the building's credit to a new amount on the server, using the shared progress bar
     * rather than the section loaders. On success getCredit re-reads the stored value, so the
     * figure shown is the server's and not the typed text. Commas are stripped before parsing, as
     * in buildingFirstCredit.
     */
    public void changeBuildingCredit(final Context context, final Building building, final String strAmount) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        if (strAmount != null) {
            long amount = Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(strAmount));
            param.put("amount", amount);
        }


        Call<Object> call = RetrofitClient.getApiService(context).editBuildingCredit(
                "edit_building_credit", building.spBuildingId, param);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    getCredit(context, building);


                } else {
                    String err = "";
                    try {
                        String errBody = response.errorBody().string();
                        JSONObject errP = new JSONObject(errBody);
                        err = (String) errP.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, err, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String err = context.getString(R.string.try_again);
                MessageToast toast = new MessageToast(context, err);
                toast.show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Shows the current credit with thousands separators next to the typed amount and sends the
     * new amount only after the user accepts. cashNumber must be an integer string, which is why
     * the caller passes "0" when no budget exists.
     */
    private void showConfirmDialog(final Context context, String cashNumber, final String editText) {
        MaterialDeleteDialog dialog = new MaterialDeleteDialog(getContext(), getResources().getString(R.string.delete),
                String.format(getResources().getString(R.string.confirm_edit_budget), Utils.addThousandsSeparator(Long.parseLong(cashNumber)), editText),
                true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialogInterface) {
                // The typed text may still contain thousands commas; stripping them here and again
                // in changeBuildingCredit leaves the number unchanged.
                changeBuildingCredit(getContext(), thisBuilding, NumberTextWatcherForThousand.trimCommaOfString(editText));
            }
        });
        dialog.show();
    }
}
