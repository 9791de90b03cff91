/*
 * Shows one saved bill period (a PayBill) and lets the user pay it, mark it paid or unpaid by
 * hand, edit its note, extra info and issuance date, link it to a house or building, see a
 * consumption gauge and a per-period price chart, and delete it. Incoming intents or deep-link
 * URIs choose the bill through setNewIntent. setPayBill stores it in the static payBill field and
 * fills the detail rows, and changeBodyView rebuilds every widget from its state. Server calls go
 * through Retrofit or a queued offline action. Each handler saves locally, re-renders with
 * setPayBill and changeBodyView, then posts a RefreshBillsEvent so other screens reload. Views
 * must be bound by ui_init before any of these run.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Consumption;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.MobileBankPaymentError;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.ApiPay;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.DateTimeUtil;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.adapter.HouseAdapter;
import com.lannedor.billpay.view.adapter.HouseBuildingAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SlidingPayBillAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddExtraDataDialog;
import com.lannedor.billpay.view.dialog.AddNoteDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.dialog.TrackingCodeDialog;
import com.lannedor.billpay.view.material_components.ButtonPay;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.MyBarDataSet;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.BillView;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.GaugeView;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.lannedor.billpay.view.widget.custom_popup_menu.ActionItem;
import com.lannedor.billpay.view.widget.custom_popup_menu.QuickAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.top.lib.mpl.view.PaymentInitiator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Detail screen for a single bill period; the bill currently shown lives in the static payBill
 * field, so every instance of this activity shares it.
 */
public class PayBillViewActivity extends BaseParallexActivity {


    /**
     * Gives anonymous listeners and helpers a typed reference to this activity for contexts and
     * dialogs.
     */
    @Override
    public PayBillViewActivity getActivity() {
        return this;
    }

    /**
     * Request code for the periods screen started from the chart menu; onActivityResult reloads
     * the bill only for this code with RESULT_OK.
     */
    public static final int ASSIGN_BILL_UPDATE_REQUEST_CODE = 5030;
    /**
     * Intent extra holding the local PayBill id; setNewIntent reads it with getInt, so a missing
     * value becomes 0.
     */
    public static final String EXTRA_PAYBILLID = "EXTRA_PAYBILLID";
    public final static String EXTRA_UPDATE_BILL = "EXTRA_UPDATE_BILL";
    public static final String EXTRA_ADAPTER_ID = "EXTRA_ADAPTER_ID";
    public static final String EXTRA_HAS_RESULT = "EXTRA_HAS_RESULT";
    public static final String FROM_NOTIFICATION = "from_notification";
    /**
     * Query parameter names for deep-link URIs; both must be present for setNewIntent to look a
     * bill up by bill code and pay code.
     */
    public static final String DATA_BILL_Code = "billCode";
    public static final String DATA_PAY_Code = "payCode";
    protected static final int DETAIL_REQ = 9874;

    /**
     * Local id of the bill on screen; static, and updated when the pager page changes or a deep
     * link resolves a bill.
     */
    public static int payBillID;
    /**
     * Degrees of the gauge that stand for one times the average consumption; startRunning sets it
     * to 90 or 45 by range.
     */
    float averageDegree;
    protected int adapterID;
    FrameLayout assign_state_Layout;
    TextView noValueText;
    TextView copyPayCodeText;
    TextView copyBillCodeText;

    AppBarLayout appBarLayout;
    TrackingCodeDialog trackingCodeDialog;
    protected ToolsActionBarView actionBarView;
    DateSelectComponent dateSelectComponentIssuance;
    LinearLayout payed_state_Layout;
    LinearLayout not_payed_state_Layout;
    View period_state_Layout;
    View not_period_state_Layout;
    LinearLayout not_assign_state_Layout;
    View actionDateView;
    View actionExtraView;
    View barLayout;
    View bottomSheetCopyView;
    protected DetailsView tracking_code;
    protected DetailsView payedcardNumber;
    protected DetailsView payTime;
    protected DetailsView pay_way;
    protected DetailsView bankName;
    TextView note;
    RecyclerView recyclerViewMergedUnit;
    RecyclerView recyclerViewBuilding;
    QuickAction quick;
    CustomViewPager mPagerBills;
    TextView actionExtraTextView;
    TextView actionIissuanceDateMonth;
    View bg;
    TextView actionIssuanceDateYear;
    protected RelativeLayout add_paybill_compelete_detail;
    protected ImageView helpComplateDetail;
    /**
     * Last consumption figures for this bill, from the server or the local cache; null means the
     * gauge shows no data.
     */
    protected Consumption mConsumption = null;
    protected boolean initialized = false;
    /**
     * Periods with the same company and bill code, sorted by period year, that feed the bar chart.
     */
    protected List<PayBill> payBillList = new ArrayList<>();
    protected ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Chart x-axis labels; the axis formatter reads them by bar index, so index i must hold the
     * label of bar i.
     */
    protected ArrayList<String> labels = new ArrayList<>();
    protected boolean from_notification = false;
    /**
     * When false, the mobile-bank result handler ignores the returned data and shows no message.
     */
    protected boolean BankTejaratToast = true;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    FloatingActionButton assignHomeButtonView;
    FloatingActionButton buttonView_add_bill;
    protected HouseAdapter mAdapter;
    protected BarChart mChart;
    HouseBuildingAdapter mAdapterBuilding;
    protected BarDataSet dataSet;
    ImageView emptyNoteImage;
    /**
     * True when consumption is at least four times the average; initText1 then colours the ratio
     * with the alarm colour.
     */
    boolean isGaugeAlarm = false;
    /**
     * Counter for customStartActivityforResult; callers reset it to 0 before each launch so the
     * counter loop runs again.
     */
    int progressStatus = 0;
    TextView consumtionValueText;
    TextView gaugeText0;
    TextView gaugeText1;
    TextView gaugeText2;
    /**
     * Current needle angle; -180 is the start of the half-circle gauge and 0 its far end.
     */
    private float degree = -180f;
    /**
     * Counts steps taken by the forward and reset animations; it moves together with degree.
     */
    private float sweepAngleControl = 0f;
    private float sweepAngleFirstChart = 1f;
    private float sweepAngleSecondChart = 1f;
    private float sweepAngleThirdChart = 1f;
    private float sweepAngleFourChart = 1f;
    private float sweepAngleFiveChart = 1f;
    /**
     * Flags shared between the gauge animation threads and the UI thread, hence volatile; the
     * refresh menu resets the gauge only when no animation is running and a finished one left
     * canReset true.
     */
    private volatile boolean resetMode = false;
    private volatile boolean canReset = false;
    private volatile boolean isInProgress = false;
    RelativeLayout layoutProgressBar;
    RelativeLayout layoutProgressBarSmall;
    RelativeLayout gaugeBar;
    CollapsingToolbarLayout collapsingToolbar;
    ButtonPay payBtn;
    View copyBoth;
    View copyBillcode;
    View copyPayCode;
    ImageView gaugeAlarm;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout layoutDisable;
    ImageView edit_issuance_date_image;
    ImageView edit_extra_image;
    View warning_view;
    com.google.android.material.floatingactionbutton.FloatingActionButton copyFab;
    WidgetLayout widgetPay;
    WidgetLayout widgetPeriodsCompare;
    WidgetLayout widgetConsumptionCompare;
    WidgetLayout widgetNote;
    WidgetLayout widgetEnable;
    NestedScrollView nestedScrollView;

    /**
     * Controls the shared bottom sheet that shows either the house and building lists, the
     * issuance date picker or the copy options.
     */
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    /**
     * House the shown bill belongs to, refreshed by setPayBill.
     */
    protected MergedUnit paybillHouse;
    String paybillTranactionId;
    /**
     * Angle the needle was last driven to; the refresh menu passes it to resetGauges so the needle
     * returns by the same number of steps.
     */
    float valueDegree;
    TextView gauge_text2;
    private GaugeView consumptionMeter;
    /**
     * Pager index of the shown bill; it keeps its old value when no period matches.
     */
    int currentPosiosion = 0;

    /**
     * Single click handler for the buttons bound in ui_init, dispatched on the view id.
     */
    private View.OnClickListener ButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Offers houses that still lack a unit for this bill's company, plus all
                // buildings, in the bottom sheet; when neither exists, it opens the new-unit
                // screen.
                case R.id.buttonView_assign_home:
                    // A house qualifies only when its slot for this company (water, electricity or
                    // gas) is still null; other companies add no houses.
                    final List<MergedUnit> allValidHouses = new ArrayList<MergedUnit>();
                    if (getPayBill() != null) {
                        for (MergedUnit mergedUnit : MergedUnit.all())
                            switch (getPayBill().getBillCompany()) {
                                case Water:
                                    if (mergedUnit.unitWater == null)
                                        allValidHouses.add(mergedUnit);
                                    break;
                                case Electricy:
                                    if (mergedUnit.unitElec == null)
                                        allValidHouses.add(mergedUnit);
                                    break;
                                case Gas:
                                    if (mergedUnit.unitGas == null)
                                        allValidHouses.add(mergedUnit);
                                    break;
                            }
                    }


                    // Buildings have no per-company slot, so every saved building is offered.
                    final List<Building> allValidBuildings = Building.all();

                    // New adapters are built on each click so the lists reflect the latest saved
                    // houses and buildings.
                    mAdapter = new HouseAdapter(allValidHouses, R.layout.item_house, PayBillViewActivity.this);
                    recyclerViewMergedUnit.setAdapter(mAdapter);

                    mAdapterBuilding = new HouseBuildingAdapter(allValidBuildings, R.layout.item_house, PayBillViewActivity.this);
                    recyclerViewBuilding.setAdapter(mAdapterBuilding);

                    // The item listener captures this click's allValidHouses list, so positions
                    // refer to that snapshot.
                    RecyclerItemClickListener.attach(recyclerViewMergedUnit, new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            // Hides the sheet first, then writes the bill code into the house slot
                            // that matches the company; this is only in memory until a server call
                            // saves it.
                            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            switch (payBill.getBill().Company) {
                                case Water:
                                    allValidHouses.get(position).unitWater = String.valueOf(payBill.getBill().BillCode);
                                    break;
                                case Electricy:
                                    allValidHouses.get(position).unitElec = String.valueOf(payBill.getBill().BillCode);

                                    break;
                                case Gas:
                                    allValidHouses.get(position).unitGas = String.valueOf(payBill.getBill().BillCode);

                                    break;
                            }
                            {

                                // A house that has a buildingId other than -1 is linked through
                                // the attach call; a house with -1 sends all its fields, including
                                // the new slot, through updateHouseToServer.
                                if (allValidHouses.get(position).buildingId != -1L) {
                                    attachBillToHouse(PayBillViewActivity.this, allValidHouses.get(position), payBill.billCode);
                                } else
                                    updateHouseToServer(PayBillViewActivity.this, allValidHouses.get(position));
                            }

                        }
                    }));

                    // Picking a building links every period of this bill code to that building
                    // through attachBillToBuilding.
                    RecyclerItemClickListener.attach(recyclerViewBuilding, new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {

                            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            attachBillToBuilding(PayBillViewActivity.this, allValidBuildings.get(position), payBill.getBill().BillCode);

                        }
                    }));

                    // Lists are shown at half height only when something can be picked; otherwise
                    // the user goes to create a unit with this bill id.
                    if (allValidBuildings.size() > 0 || (allValidHouses.size() > 0 && hasValidHouse(getPayBill().getBillCompany()))) {
                        recyclerViewBuilding.setVisibility(View.VISIBLE);
                        recyclerViewMergedUnit.setVisibility(View.VISIBLE);

                        bottomSheetCopyView.setVisibility(View.GONE);
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    } else {
                        Intent intent = new Intent(PayBillViewActivity.this, NewMergedUnitActivity.class);
                        intent.putExtra(EXTRA_PAYBILLID, payBillID);
                        startActivity(intent);
                    }
                    break;
                // Opens the month-and-year picker in the full-height sheet, hiding the house lists
                // and copy options that share the sheet.
                case R.id.date_view:
                    dateSelectComponentIssuance.setVisibility(View.VISIBLE);
                    recyclerViewBuilding.setVisibility(View.GONE);
                    recyclerViewMergedUnit.setVisibility(View.GONE);

                    bottomSheetCopyView.setVisibility(View.GONE);
                    MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);

                    // Listeners are set again on each open so they act on the bill shown now.
                    dateSelectComponentIssuance.getCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            dateSelectComponentIssuance.cancelSelect(PayBillViewActivity.this);

                        }
                    });
                    dateSelectComponentIssuance.getOk().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                            dateSelectComponentIssuance.okSelect(PayBillViewActivity.this);
                            // Writes the picked month and year into the bill, then saves it;
                            // REFRESH is false, so the pager is not rebuilt.
                            payBill.setBillIssuanceMonth(dateSelectComponentIssuance.getSelectedMonth());
                            payBill.setBillIssuanceYear(dateSelectComponentIssuance.getSelectedYear());
                            updateBillToServer(PayBillViewActivity.this, payBill, payBill.toString(), payBill.getBill().getExtraInfo(), false);


                        }
                    });

                    break;
                // Edits the free-text extra info, with dialog modes chosen from the bill company.
                case R.id.extra_view:
                    AddExtraDataDialog.OnAcceptListener dialogCallback = new AddExtraDataDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog, String bill_info) {
                            updateBillToServer(PayBillViewActivity.this, payBill, payBill.toString(), bill_info, true);
                        }
                    };


                    String pre = payBill.getBill().getExtraInfo();
                    // The non-short-circuit OR evaluates all three company checks; isMobile is
                    // true for any of the three mobile-operator companies.
                    boolean isMobile = getPayBill().getBillCompany().equals(Bill.BillCompany.MCI) |
                            getPayBill().getBillCompany().equals(Bill.BillCompany.Rightel)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Irancell);
                    boolean isPhone = getPayBill().getBillCompany().equals(Bill.BillCompany.Phone);
                    boolean isCarTitle = getPayBill().getBillCompany().equals(Bill.BillCompany.Fine);
                    // The dialog is prefilled with the current extra info; accepting saves it with
                    // REFRESH true so the pager cards redraw.
                    AddExtraDataDialog addExtraDisClosureDialog = new AddExtraDataDialog(PayBillViewActivity.this, true, null, dialogCallback, pre,
                            "اطلاعات را وارد نمایید.", isMobile, isPhone,isCarTitle);
                    addExtraDisClosureDialog.show();
                    // Keeps the soft keyboard open while the dialog is up.
                    addExtraDisClosureDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    break;
                // The three copy actions hide the sheet and copy the bill code, the pay code or
                // both, each passed through Utils.arabicToDecimal.
                case R.id.copy_bill_code:
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    BillView.copyToClipBoard(PayBillViewActivity.this, "شناسه قبض", Utils.arabicToDecimal(String.valueOf(getPayBill().billCode)));
                    break;
                case R.id.copy_pay_code:
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    BillView.copyToClipBoard(PayBillViewActivity.this, "شناسه پرداخت", Utils.arabicToDecimal(String.valueOf(getPayBill().payCode)));
                    break;
                // The combined text puts each labelled code on its own line.
                case R.id.copy_bill_pay_code:
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    String copyText = "شناسه قبض: " + Utils.arabicToDecimal(String.valueOf(getPayBill().billCode)) + "\n" + "شناسه پرداخت: " + Utils.arabicToDecimal(String.valueOf(getPayBill().payCode));

                    BillView.copyToClipBoard(PayBillViewActivity.this, "شناسه ها", copyText);
                    break;
                case R.id.complete_detail_help:
                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.period_help_complete_detail), true).show();
                    break;
                // Opens the add-bill screen with this bill code locked, so the user can add
                // another period of the same bill.
                case R.id.buttonView_add_bill:
                    Intent intent = new Intent(PayBillViewActivity.this, PayBillActivity.class);
                    intent.putExtra("billcode", payBill.billCode);
                    intent.putExtra("billcode_readonly", true);
                    startActivity(intent);
                    AppCenterAnalyticsUtil.trackButtonClick("add bill period", activityTAG, "empty layout");
                    break;
                // Copy FAB reuses the bottom sheet; it hides both lists and shows only the copy
                // options.
                case R.id.fab_copy:

                    recyclerViewBuilding.setVisibility(View.GONE);
                    recyclerViewMergedUnit.setVisibility(View.GONE);

                    bottomSheetCopyView.setVisibility(View.VISIBLE);

                    MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    break;
            }


        }
    };
    /**
     * Handles the pay widget's popup menu; actionId values are the constants declared below it.
     */
    private QuickAction.OnActionItemClickListener quick_Clicked = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            switch (actionId) {
                // Opens the ATM/barcode view for the same bill id.
                case paybarcodeId:
                    final Intent i = new Intent(PayBillViewActivity.this, PayBillATMViewActivity.class);
                    i.putExtra(EXTRA_PAYBILLID, payBillID);
                    startActivity(i);

                    break;
                // Toggles manual payment: an unpaid bill gets the tracking-code dialog; a paid,
                // not expired bill goes back to NoPayed and is saved; a paid, expired bill is left
                // unchanged.
                case payManualId:
                    if (getPayBill().State != Bill.BillState.Payed) {
                        manualPay();
                    } else if (!payBill.isExpired()) {
                        payBill.State = Bill.BillState.NoPayed;
                        updateBillToServer(PayBillViewActivity.this, payBill, payBill.toString(), payBill.getBill().getExtraInfo(), true);
                    }
                    // The click is tracked in all three branches, even when nothing changes.
                    AppCenterAnalyticsUtil.trackButtonClick("manula_pay", activityTAG, payBill.toString());
                    break;
                case payHelpId:
                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.pay_help_description), true).show();
                    break;
                // Constructing PardakhtUtil with the shown bill runs the payment flow; on
                // completion the screen re-renders and other screens are told to reload.
                case payWayId:
                    pardakhtUtil = new PardakhtUtil(getActivity(), PayBillViewActivity.payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
                        @Override
                        public void payComplete(PayBill payBill, boolean READONLY) {
                            setPayBill(payBill);
                            changeBodyView(payBill);
                            EventBus.getDefault().post(new RefreshBillsEvent());
                        }

                        @Override
                        public void payCancel() {

                        }
                    };
                    break;
            }

        }
    };
    /**
     * Ids of the popup menu items; createActionItemPopUp builds the items with them and
     * quick_Clicked switches on them.
     */
    static final int payHelpId = 1000, paybarcodeId = 1001, payManualId = 1002, payWayId = 1003;
    PardakhtUtil pardakhtUtil;
    /**
     * Linear scan of the locally saved SMS-disabled bill codes; true when any record has this
     * bill's code.
     */
    private boolean isThisPayblillInBlackList(PayBill payBill) {
        List<DisableSmsBillCode> allBillCodes = DisableSmsBillCode.all();
        for (DisableSmsBillCode disableSmsBillCode : allBillCodes) {
            if (payBill.billCode == disableSmsBillCode.billCode) {
                return true;
            }
        }
        return false;
    }

    SwipeRefreshLayout mSwipeRefreshLayout;
    MaterialDialog materialDialog;
    SlidingPayBillAdapter slidingBillsAdapter;
    ArrayList<PayBill> payBillArrayList;
    AddNoteDialog addNoteDialog;
    /**
     * Current bill for this screen, static so helpers and callbacks can read it without a
     * reference to the activity.
     */
    public static PayBill payBill;
    protected PayBill getPayBill() {
        return payBill;
    }

    /**
     * Stores the bill and fills the paid-details rows, the note and the titles; call it before
     * changeBodyView, which reads the stored bill.
     */
    protected void setPayBill(PayBill payBill) {
        // this.payBill writes the static field, so the assignment also applies when the argument
        // is null.
        this.payBill = payBill;
        // A null bill stops here, leaving the views as they were.
        if (PayBillViewActivity.payBill == null)
            return;
        paybillHouse =  PayBillViewActivity.payBill.getHouse();
        // Shows "-" when the tracking code is null, empty or the literal text "null".
        tracking_code.getContentView().setText((PayBillViewActivity.payBill.TrackingCode != null && PayBillViewActivity.payBill.TrackingCode.length() > 0 && ! PayBillViewActivity.payBill.TrackingCode.equals("null") ? PayBillViewActivity.payBill.TrackingCode : "-"));
        payTime.getContentView().setText(PayBillViewActivity.payBill.payTime == null ? "-" : TimeUtil.getShamsidate(PayBillViewActivity.payBill.payTime));
        // The note text and the empty-note image are mutually exclusive: a non-empty note hides
        // the image.
        note.setVisibility(PayBillViewActivity.payBill.Note != null && ! PayBillViewActivity.payBill.Note.equalsIgnoreCase("") ? View.VISIBLE : View.GONE);
        emptyNoteImage.setVisibility(PayBillViewActivity.payBill.Note != null && !PayBillViewActivity.payBill.Note.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

        note.setText(( PayBillViewActivity.payBill.Note != null && ! PayBillViewActivity.payBill.Note.equalsIgnoreCase("") ? PayBillViewActivity.payBill.Note : ""));

        // Only the four listed pay ways set a label; any other value leaves the previous text in
        // place.
        if (PayBillViewActivity.payBill.payWay != null)
            switch (PayBillViewActivity.payBill.payWay) {
                case manual:
                    pay_way.getContentView().setText("دستی");
                    break;
                case online:
                    pay_way.getContentView().setText("سبزپرداز");
                    break;
                case mobliebank:
                    pay_way.getContentView().setText(getResources().getString(R.string.banket_app_name));
                    break;
                case mobilebank_external:
                    pay_way.getContentView().setText(getResources().getString(R.string.banket_app_name));
                    break;
            }

        // The card number and its derived bank name are set only when the card number is present
        // and not the text "null"; otherwise the old values stay.
        if ( PayBillViewActivity.payBill.payCardNumber != null && ! PayBillViewActivity.payBill.payCardNumber.equals("null")) {
            payedcardNumber.getContentView().setText( PayBillViewActivity.payBill.payCardNumber);
            bankName.getContentView().setText(BankCard.getAutoBank( PayBillViewActivity.payBill.payCardNumber).toString());
        }
        // Sets the pay widget button to ask for storage permission (request code 5), which leads
        // to the receipt download in onRequestPermissionsResult. changeBodyView replaces this
        // listener for unpaid bills and for bills paid by hand.
        widgetPay.getButtonRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PayBillViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        });

        // Both the collapsing toolbar and the custom action bar show the bill's display name.
        collapsingToolbar.setTitle(getPayBill().toString());
        actionBarView.getTxt().setText(getPayBill().toString());


    }

    private void setBillConsumption(Consumption consumption) {
        mConsumption = consumption;
    }

    /**
     * Chooses among no data, invalid data or an animated gauge from mConsumption.
     */
    private void initGauge() {
        // No consumption record gives the red no-data text.
        if (mConsumption == null) {
            consumtionValueText.setText(getString(R.string.no_data));
            consumtionValueText.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else if (mConsumption.Point1 != mConsumption.Point6) {
            try {
                if (!isInProgress) {
                    isInProgress = true;
                }

                // Any exception while animating or building the text falls back to the red
                // invalid-data message.
                startRunning(mConsumption.getValue(), mConsumption.getAverage(), mConsumption.getPoint1(), mConsumption.getPoint6());
                consumtionValueText.setText(initText1());
            } catch (Exception ignord) {
                consumtionValueText.setText(getString(R.string.invalid_data));
                consumtionValueText.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        } else {

            consumtionValueText.setText(getString(R.string.invalid_data));
            consumtionValueText.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

    }

    /**
     * Builds the consumption text with the value-to-average ratio highlighted in blue, or in the
     * alarm colour.
     */
    private SpannableStringBuilder initText1() {
        // Ratio formatted with up to two decimals, for example value 150 and average 120 give
        // 1.25.
        String temp = new DecimalFormat("##.##").format(mConsumption.Value / mConsumption.Average);
        String text1 = "\n" + getString(R.string.your_consumption, temp);
        SpannableStringBuilder str1 = new SpannableStringBuilder(text1);


        // isGaugeAlarm is set by startRunning, so that call must run before this one for the
        // colour to match the gauge.
        ForegroundColorSpan fcsBlue = !isGaugeAlarm ? new ForegroundColorSpan(getResources().getColor(R.color.blue)) : new ForegroundColorSpan(getResources().getColor(R.color.gauge_range6));
        RelativeSizeSpan rss = new RelativeSizeSpan(1.3f);

        // The span covers characters 10 up to 10 plus the ratio length, so for "1.25" characters
        // 10 to 14; the formatted string must place the ratio at offset 10 for this to highlight
        // it.
        str1.setSpan(fcsBlue, 10, (temp.length() + 10), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str1.setSpan(rss, 10, (temp.length() + 10), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str1;

    }

    /**
     * Rebuilds the bar chart of net price without debit for every period of this bill, centred on
     * the current period.
     */
    protected void initChart() {

        // The list is cleared first so repeated calls do not stack old periods.
        payBillList.clear();
        payBillList.addAll(PayBill.filterWith(payBill.getBillCompany(), payBill.billCode));
        // Periods are ordered ascending by period year as text, compared without case.
        Collections.sort(payBillList, new Comparator<PayBill>() {
            @Override
            public int compare(PayBill o1, PayBill o2) {
                return o1.getPeriodYear().compareToIgnoreCase(o2.getPeriodYear());
            }
        });

        // Index of the current period in that order; 0 when no period has the current pay code.
        int position = getCurrentIndex(payBillList, payBill);


        List<BarEntry> entries = new ArrayList<>();


        // Bar i uses x value i and the period title as its data label, so the axis formatter can
        // map back by index.
        for (int i = 0; i < payBillList.size(); i++) {
            // labels.add(i, ...) inserts at i rather than replacing.
            labels.add(i, payBillList.get(i).getPeriodTitlewithSlash());
            entries.add(new BarEntry(i, Float.valueOf(String.valueOf(payBillList.get(i).getNetPriceWithoutDebit())), payBillList.get(i).getPeriodTitlewithSlash()));
        }

        // MyBarDataSet gets the current index along with two colours, a plain bar colour and a
        // current-period colour.
        BarDataSet dataSet = new MyBarDataSet(this, entries, "دوره ها", position);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColors(new int[]{ContextCompat.getColor(this, R.color.bar_color), ContextCompat.getColor(this, R.color.bar_color_current)});
        dataSet.setValueTypeface(Static.Fonts.getfontMedium());

        dataSet.setValueTextSize(9f);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);


        BarData data = new BarData(dataSets);
        // Bar width 0.7 of the unit spacing leaves gaps between neighbouring periods.
        data.setBarWidth(0.7f); // set custom bar width
        // Left-axis labels are off and right-axis labels on, so values are read from the right
        // side.
        mChart.getAxisLeft().setDrawLabels(false);


        mChart.getAxisRight().setDrawLabels(true);
        mChart.getXAxis().setDrawLabels(true);


        mChart.getDescription().setText("");
        mChart.getDescription().setTypeface(Static.Fonts.getfontMedium());
        mChart.getAxisRight().setTypeface(Static.Fonts.getfontMedium());
        mChart.getAxisLeft().setTypeface(Static.Fonts.getfontMedium());
        mChart.getXAxis().setTypeface(Static.Fonts.getfontMedium());

        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);


        mChart.setDrawGridBackground(false);

        mChart.getXAxis().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white_back));

        // Tilts the x labels by -45 degrees so long period titles do not overlap.
        mChart.getXAxis().setLabelRotationAngle(-45);

        mChart.setDrawValueAboveBar(true);

        mChart.setKeepPositionOnRotation(true);
        mChart.getLegend().setEnabled(false);
        mChart.setHorizontalScrollBarEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        // Turns the float x position back into a period label; it needs labels to hold an entry at
        // every bar index.
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return labels.get((int) value);
            }
        });

        mChart.setData(data);
        // At most six periods are visible at once; the rest scroll horizontally.
        mChart.setVisibleXRangeMaximum(6f);
        // Scrolls the chart over one second to the current period's index.
        mChart.moveViewToAnimated(position, 0f, YAxis.AxisDependency.RIGHT, 1000);
        mChart.invalidate();

    }


    /**
     * True when a house could still take this bill: for Water, Electricy and Gas, any house whose
     * slot for that company is null; Phone is always true; every other company is false.
     */
    protected boolean hasValidHouse(Bill.BillCompany billcompany) {
        boolean hasValidHoues = false;
        switch (billcompany) {
            case Water:
                for (MergedUnit mergedUnit : MergedUnit.all()) {
                    if (mergedUnit.unitWater == null)
                        hasValidHoues = true;
                }
                break;
            case Electricy:
                for (MergedUnit mergedUnit : MergedUnit.all()) {
                    if (mergedUnit.unitElec == null)
                        hasValidHoues = true;
                }
                break;
            case Gas:
                for (MergedUnit mergedUnit : MergedUnit.all()) {
                    if (mergedUnit.unitGas == null)
                        hasValidHoues = true;
                }
                break;

            case Phone:
                hasValidHoues = true;
                break;
        }


        return hasValidHoues;
    }

    /**
     * Handles the result returned by the mobile-bank app; each extra is parsed on its own, with -1
     * or null when it is missing or not a number.
     */
    public void onBankTejaratResponse(int requestCode, Intent data, Context context) {

        long responseCode;
        try {
            // Long.valueOf throws on null or non-numeric text; the catch turns that into -1.
            responseCode = Long.valueOf(data.getStringExtra("responseCode"));
        } catch (Throwable ex) {
            ex.printStackTrace();
            responseCode = -1;
        }

        String TrackingCode;
        try {
            TrackingCode = data.getStringExtra("txnRef");
        } catch (Throwable ex) {
            ex.printStackTrace();
            TrackingCode = null;
        }


        long payCode;
        try {
            payCode = Long.valueOf(data.getStringExtra("payId"));
        } catch (Throwable ex) {
            ex.printStackTrace();
            payCode = -1;
        }

        long billCode;
        try {
            billCode = Long.valueOf(data.getStringExtra("billId"));
        } catch (Throwable ex) {
            ex.printStackTrace();
            billCode = -1;
        }


        if (BankTejaratToast) {
            String msg = "";


            stopProgress(layoutProgressBar);
            // Code 1000 is the success code (see the existing note); codes 1001 to 1003 pick their
            // own messages, and any other code gets the generic one.
            if (responseCode == 1000)  //Success
            {
                // The bill is recorded only when Bill.isPayCodeValid accepts the returned bill and
                // pay codes; the success message is shown either way.
                if (Bill.isPayCodeValid(billCode, payCode)) {
                    // Reuses the saved period with these codes or builds a new one with SMS
                    // disabled and the current time as its add time.
                    PayBill payBill = PayBill.get(billCode, payCode);
                    if (payBill == null) {
                        payBill = new PayBill();
                        payBill.AddTime = new Date();
                        payBill.billCode = billCode;
                        payBill.payCode = payCode;
                        payBill.SmsEnabled = false;
                    }

                    payBill.TrackingCode = TrackingCode;
                    payBill.payWay = BillPayWay.mobliebank;
                    payBill.payTime = new Date();
                    payBill.State = Bill.BillState.Payed;
                    // Marks the bill paid by mobile bank now and reports it;
                    // ExternalPayBillToServer saves it and queues it for resending if the server
                    // does not accept it.
                    ExternalPayBillToServer(context, payBill);

                }

                msg = "پرداخت تایید شد";
            } else if (responseCode == 1001)
                msg = "اطلاعات قبض صحیح نیست";
            else if (responseCode == 1002)
                msg = "انصراف از پرداخت";
            else if (responseCode == 1003)
                msg = "خطا در دریافت اطلاعات";
            else
                msg = "خطا نامعلوم";


            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Wraps the base context with Calligraphy so the activity's views use the app's custom fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Sets the gauge sectors and colours for one of three ranges of value divided by average, then
     * animates the needle to the value.
     */
    private void startRunning(double value, double average, double point1, double point6) {

        Log.v("", "average = " + average + " value =" + value);

        // Example: value 150 and average 100 give rate 1.5, the first range.
        double rate = value / average;
        if (rate < 2) {

            isGaugeAlarm = false;

            gaugeAlarm.setVisibility(View.GONE);
            gaugeText0.setVisibility(View.VISIBLE);
            gaugeText2.setVisibility(View.VISIBLE);
            gaugeText1.setVisibility(View.VISIBLE);

            // Below twice the average, 90 degrees stand for one times the average: five 36-degree
            // sectors fill the 180-degree arc, and the last two sectors are 0.
            averageDegree = 90;
            consumptionMeter.setAlarm(false);
            // 360 / 10 is integer division, giving 36 degrees per sector.
            consumptionMeter.setSweepAngleFirstChart(360 / 10);
            consumptionMeter.setSweepAngleSecondChart(360 / 10);
            consumptionMeter.setSweepAngleThirdChart(360 / 10);
            consumptionMeter.setSweepAngleFourChart(360 / 10);
            consumptionMeter.setSweepAngleFiveChart(360 / 10);
            consumptionMeter.setSweepAngleSixChart(0);
            consumptionMeter.setSweepAngleSevenChart(0);
            // The average marker sweep is 270 in this range and 225 in the other two.
            consumptionMeter.setSweepAngleAverage(90 * 3);
            consumptionMeter.setColorFirstItem(getResources().getColor(R.color.gauge_range1));
            consumptionMeter.setColorSecondItem(getResources().getColor(R.color.gauge_range2));
            consumptionMeter.setColorThirdItem(getResources().getColor(R.color.gauge_range3));
            consumptionMeter.setColorFourItem(getResources().getColor(R.color.gauge_range4));
            consumptionMeter.setColorFiveItem(getResources().getColor(R.color.gauge_range5));
            consumptionMeter.setAverageposition(90);
            gauge_text2.setText("دو برابر");
            gaugeText1.setText(getResources().getString(R.string.average_text));
        } else if (rate >= 2 && rate < 4) {
            isGaugeAlarm = false;

            gaugeAlarm.setVisibility(View.GONE);
            gaugeText0.setVisibility(View.VISIBLE);
            gaugeText2.setVisibility(View.VISIBLE);
            gaugeText1.setVisibility(View.VISIBLE);
            consumptionMeter.setAlarm(false);
            // With 45 degrees per average, rate 3 (value 300, average 100) puts the needle at 135
            // degrees.
            averageDegree = 45;
            consumptionMeter.setSweepAngleFirstChart(18);
            consumptionMeter.setSweepAngleSecondChart(18);
            consumptionMeter.setSweepAngleThirdChart(18);
            consumptionMeter.setSweepAngleFourChart(18);
            consumptionMeter.setSweepAngleFiveChart(18);
            consumptionMeter.setSweepAngleSixChart(45);
            consumptionMeter.setSweepAngleSevenChart(45);
            consumptionMeter.setColorFirstItem(getResources().getColor(R.color.gauge_range1));
            consumptionMeter.setColorSecondItem(getResources().getColor(R.color.gauge_range2));
            consumptionMeter.setColorThirdItem(getResources().getColor(R.color.gauge_range3));
            consumptionMeter.setColorFourItem(getResources().getColor(R.color.gauge_range4));
            consumptionMeter.setColorFiveItem(getResources().getColor(R.color.gauge_range5));
            consumptionMeter.setColorSixItem(getResources().getColor(R.color.gauge_range6));
            consumptionMeter.setColorSevenItem(getResources().getColor(R.color.gauge_range7));
            consumptionMeter.setSweepAngleAverage(90 * 2.5f);
            consumptionMeter.setAverageposition(45);
            gauge_text2.setText("چهار برابر");
            gaugeText1.setText("دو برابر");


        } else {
            // Four times the average or more switches on alarm mode: a single 180-degree sector,
            // hidden range labels and the alarm icon.
            isGaugeAlarm = true;
            consumptionMeter.setAlarm(true);
            gaugeText0.setVisibility(View.GONE);
            gaugeText2.setVisibility(View.GONE);
            gaugeText1.setVisibility(View.GONE);
            averageDegree = 45;
            consumptionMeter.setSweepAngleFirstChart(0);
            consumptionMeter.setSweepAngleSecondChart(0);
            consumptionMeter.setSweepAngleThirdChart(0);
            consumptionMeter.setSweepAngleFourChart(0);
            consumptionMeter.setSweepAngleFiveChart(0);
            // The sixth sector alone covers the whole arc.
            consumptionMeter.setSweepAngleSixChart(180);
            consumptionMeter.setSweepAngleSevenChart(0);
            consumptionMeter.setColorSixItem(getResources().getColor(R.color.gauge_range6));
            consumptionMeter.setSweepAngleAverage(90 * 2.5f);
            gaugeAlarm.setVisibility(View.VISIBLE);
            consumptionMeter.setAverageposition(45);
        }

        // Needle angle is value times degrees-per-average over average: 150 x 90 / 100 = 135 in
        // the first range.
        valueDegree = (float) (value * averageDegree / average);

        // Caps at the full arc; in alarm mode rate 5 gives 225, clamped to 180.
        if (valueDegree > 180)
            valueDegree = 180;


        // The needle starts from the left end each time, so the animation always sweeps up from
        // -180.
        degree = -180;
        rotateGauge(valueDegree);


    }

    /**
     * Moves the needle one degree per 10 ms on a background thread, posting each step to the UI
     * thread.
     */
    private void rotateGauge(final float target) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                // The loop runs ceil(target) times, so target 135 takes 135 steps, about 1.35
                // seconds.
                for (int i = 0; i < target; i++) {
                    try {

                        // View updates are posted to the UI thread because this loop runs off it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                {
                                    degree++;
                                    sweepAngleControl++;

                                    // The needle is only drawn while degree is below 1, so it
                                    // stops at the right end of the arc.
                                    if (degree < 1)
                                        consumptionMeter.setRotateDegree(degree);


                                }
                            }
                        });

                        // The 10 ms sleep paces the animation; an interrupt is only logged and the
                        // loop goes on.
                        Thread.sleep(10);


                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // After the last step the gauge counts as idle and resettable, which the
                    // refresh menu checks.
                    if (i + 1 >= target) {

                        isInProgress = false;
                        canReset = true;
                    }
                }


            }
        };
        thread.start();

    }

    /**
     * Runs the needle back by limit degrees at 1 ms per step, for the refresh action.
     */
    private void resetGauges(final float limit) {

        Thread thread = new Thread() {

            @Override
            public void run() {
                // Decrements are posted to the UI thread like the forward animation, so both
                // threads change degree only on the UI thread.
                for (int i = 0; i < limit; i++) {
                    try {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                {
                                    sweepAngleControl--;
                                    sweepAngleFirstChart = 1;
                                    sweepAngleSecondChart = 1;
                                    sweepAngleThirdChart = 1;
                                    sweepAngleFourChart = 1;
                                    sweepAngleFiveChart = 1;
                                    degree--;
                                    consumptionMeter.setRotateDegree(degree);

                                }
                            }
                        });

                        // The 1 ms pause makes the reset much faster than the forward run.
                        Thread.sleep(1);

                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Clearing resetMode and canReset after the last step allows the next
                    // animation.
                    if (i + 1 >= limit) {

                        resetMode = false;
                        canReset = false;
                    }

                }

            }
        };
        thread.start();

    }

    /**
     * Sets activityTAG before super.onStart so the base class and analytics calls see this
     * screen's tag.
     */
    @Override
    public void onStart() {
        activityTAG = "PayBillViewActivity";
        super.onStart();
    }

    /**
     * Sets the enter transition and shared state, then builds the views and the action bar, in
     * that order.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Explode enter transition of one second; any failure to inflate it is only logged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TransitionInflater inflater = TransitionInflater.from(this);
                Transition transition = inflater.inflateTransition(R.transition.explode);
                transition.setDuration(1000);
                getWindow().setEnterTransition(transition);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Gives the application a context if none has been set yet.
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);

        int currentapiVersion = Build.VERSION.SDK_INT;


        // isMain and handleBackKey are set false before the views are built.
        isMain = false;
        handleBackKey = false;
        // Fonts are loaded before ui_init, which applies them to toolbar titles and chart text.
        Static.Fonts.load(this);
        // ui_init binds actionBarView, which initActionBar then wires; swapping the two would
        // leave the action bar without listeners.
        ui_init();
        initActionBar();

    }

    /**
     * Applies the Persian locale, inflates the layout, binds and wires the views, and ends by
     * loading the bill from the launch intent.
     */
    protected void ui_init() {
        // The locale is set for the process and the resources before setContentView, so the
        // inflated layout uses it.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);

        setContentView(R.layout.activity_paybill_view);
        payed_state_Layout = findViewById(R.id.payed_state);
        not_payed_state_Layout = findViewById(R.id.not_payed_state);
        period_state_Layout = findViewById(R.id.period_state);
        not_period_state_Layout = findViewById(R.id.not_period_state);
        assign_state_Layout = findViewById(R.id.assign_state);
        not_assign_state_Layout = findViewById(R.id.not_assign_state);
        barLayout = findViewById(R.id.bar_layout);
        noValueText = findViewById(R.id.text_without_value);

        tracking_code = findViewById(R.id.tracking_code);
        pay_way = findViewById(R.id.pay_way);
        payedcardNumber = findViewById(R.id.card_number);

        actionBarView = findViewById(R.id.toolsActionBar);
        mPagerBills = findViewById(R.id.pager_bills);

        copyFab = findViewById(R.id.fab_copy);
        actionExtraView = findViewById(R.id.extra_view);
        actionDateView = findViewById(R.id.date_view);
        actionExtraTextView = findViewById(R.id.action_extra_text);
        actionIssuanceDateYear = findViewById(R.id.issuance_date_year);
        actionIissuanceDateMonth = findViewById(R.id.issuance_date_month);


        // Date, copy and extra-info buttons all go to the shared ButtonsClickListener, which
        // switches on the view id.
        actionDateView.setOnClickListener(ButtonsClickListener);
        copyFab.setOnClickListener(ButtonsClickListener);
        actionExtraView.setOnClickListener(ButtonsClickListener);

        bottomSheetCopyView = findViewById(R.id.bottom_sheet_copy_view);

        copyBillcode = findViewById(R.id.copy_bill_code);
        copyPayCode = findViewById(R.id.copy_pay_code);
        copyBoth = findViewById(R.id.copy_bill_pay_code);

        // The three copy rows in the bottom sheet use the same shared listener.
        copyBillcode.setOnClickListener(ButtonsClickListener);
        copyPayCode.setOnClickListener(ButtonsClickListener);
        copyBoth.setOnClickListener(ButtonsClickListener);

        copyBillCodeText = findViewById(R.id.copy_bill_code_text);
        copyPayCodeText = findViewById(R.id.copy_pay_code_text);

        // The card number is laid out left to right on API 17 and later so the digits keep their
        // order in an RTL layout.
        payedcardNumber.getContentView().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            payedcardNumber.getContentView().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        emptyNoteImage = findViewById(R.id.empty_note_imageview);

        edit_issuance_date_image = findViewById(R.id.edit_issuance_date_image);
        edit_extra_image = findViewById(R.id.edit_extra_image);


        // Five widget cards; their default titles are hidden below and changeBodyView sets the pay
        // card title itself.
        widgetPay = (WidgetLayout) findViewById(R.id.widget_pay);
        widgetPeriodsCompare = (WidgetLayout) findViewById(R.id.widget_bar);
        widgetConsumptionCompare = (WidgetLayout) findViewById(R.id.widget_gage);
        widgetNote = (WidgetLayout) findViewById(R.id.widget_note);
        widgetEnable = (WidgetLayout) findViewById(R.id.widget_enable);


        widgetEnable.getMenuIcon().setVisibility(View.GONE);
        widgetPay.getTitleView().setVisibility(View.GONE);
        widgetPeriodsCompare.getTitleView().setVisibility(View.GONE);
        widgetConsumptionCompare.getTitleView().setVisibility(View.GONE);
        widgetNote.getTitleView().setVisibility(View.GONE);
        widgetEnable.getTitleView().setVisibility(View.GONE);

        // Picker used for the bill's issuance month and year.
        dateSelectComponentIssuance = findViewById(R.id.issuance_date_snak);

        warning_view = findViewById(R.id.warning_view);

        // Turns the day column off so only month and year can be chosen.
        dateSelectComponentIssuance.dayVisibility = false;
        // The pay card menu opens the quick-action popup anchored on its icon.
        widgetPay.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createActionItemPopUp(widgetPay.getMenuIcon());
            }
        });
        // The periods chart menu offers help, add period and view all periods; inquiry is hidden.
        widgetPeriodsCompare.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContextThemeWrapper wrapper = new ContextThemeWrapper(PayBillViewActivity.this, R.style.menuStyle);

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(wrapper, v);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.period_help:
                                new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.period_help_description), true).show();
                                AppCenterAnalyticsUtil.trackButtonClick("period period", activityTAG, "header");
                                return true;
                            // Opens the inquiry screen for this bill (its menu item is hidden a
                            // few lines below).
                            case R.id.period_inquiry:

                                inquiryThisPayBill(payBill);
                                return true;
                            case R.id.period_add:
                                Intent intent = new Intent(PayBillViewActivity.this, PayBillActivity.class);
                                intent.putExtra("billcode", payBill.billCode);
                                intent.putExtra("billcode_readonly", true);
                                startActivity(intent);
                                AppCenterAnalyticsUtil.trackButtonClick("add bill period", activityTAG, "header");
                                return true;
                            // With more than one period it opens the periods screen for a result;
                            // with one period it scrolls to the chart card.
                            case R.id.period_view:
                                if (PayBill.filterWith(payBill.getBillCompany(), payBill.billCode).size() > 1) {

                                    Intent intent1 = new Intent(PayBillViewActivity.this, PayBillPeriodsActivity.class);
                                    intent1.putExtra(EXTRA_PAYBILLID, payBill.id);

                                    // Resets the launch counter so customStartActivityforResult
                                    // reaches 50 again.
                                    progressStatus = 0;
                                    // Opened with ASSIGN_BILL_UPDATE_REQUEST_CODE so
                                    // onActivityResult can reload the chosen bill.
                                    customStartActivityforResult(intent1, false, ASSIGN_BILL_UPDATE_REQUEST_CODE);


                                } else
                                    focusOnView(barLayout);


                                return true;
                            default:
                                return false;
                        }

                    }
                });
                popup.inflate(R.menu.paybill_periods_menu);

                // Menu items 0 to 2 follow the order in the menu resource: item 0 always shown,
                // item 1 hidden, item 2 only when the bill has more than one period.
                popup.getMenu().getItem(0).setVisible(true);
                popup.getMenu().getItem(1).setVisible(false);
                popup.getMenu().getItem(2).setVisible(PayBill.filterWith(payBill.getBillCompany(), payBill.billCode).size() > 1);

                popup.show();

            }
        });
        // The consumption card menu offers help, share and refresh.
        widgetConsumptionCompare.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContextThemeWrapper wrapper2 = new ContextThemeWrapper(PayBillViewActivity.this, R.style.menuStyle);

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(wrapper2, v);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.consumption_help:
                                new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.assign_house_description), true).show();
                                AppCenterAnalyticsUtil.trackButtonClick("consumption help", activityTAG, "header");
                                return true;

                            case R.id.consumption_share:
                                share(PayBillViewActivity.this, getString(R.string.share_subject), getString(R.string.share_body));
                                return true;


                            // Refresh rewinds the needle only when no animation is running and a
                            // finished one exists, then reloads consumption with error messages
                            // on.
                            case R.id.consumption_refresh:

                                if (!isInProgress && !resetMode && canReset) {
                                    resetMode = true;
                                    resetGauges(valueDegree);
                                }

                                getConsumptionFromServer(PayBillViewActivity.this, payBill, true);

                                AppCenterAnalyticsUtil.trackButtonClick("refresh paybill cosumption", activityTAG, "header");
                                return true;
                            default:
                                return false;
                        }

                    }
                });
                popup.inflate(R.menu.paybill_comsumption_menu);

                popup.show();
            }
        });


        // The note card swaps its menu for an edit button that opens the note dialog.
        widgetNote.getMenuIcon().setVisibility(View.GONE);
        widgetNote.getButtonRight().setVisibility(View.VISIBLE);
        widgetNote.getButtonRight().setTransparent();
        widgetNote.getButtonRight().getIcon().setImageResource(R.mipmap.icon_edit_box);
        widgetNote.getButtonRight().getTextView().setText(getResources().getString(R.string.add_edit_note));
        widgetNote.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNoteDialog = new AddNoteDialog(PayBillViewActivity.this, true, null, new AddNoteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog, String note) {
                        // The note is set in memory, then saved; REFRESH is false since the pager
                        // cards are not rebuilt for a note.
                        payBill.Note = note;
                        updateBillToServer(PayBillViewActivity.this, payBill, payBill.toString(), payBill.getBill().getExtraInfo(), false);
                    }
                }, payBill.Note, getResources().getString(R.string.enter_note));
                addNoteDialog.show();
                addNoteDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        bankName = findViewById(R.id.bank_name);
        payTime = findViewById(R.id.pay_time);

        note = findViewById(R.id.note);

        assignHomeButtonView = findViewById(R.id.buttonView_assign_home);
        buttonView_add_bill = findViewById(R.id.buttonView_add_bill);

        add_paybill_compelete_detail = findViewById(R.id.add_paybill_compelete_detail);
        assignHomeButtonView.setOnClickListener(ButtonsClickListener);
        buttonView_add_bill.setOnClickListener(ButtonsClickListener);
        add_paybill_compelete_detail.setOnClickListener(ButtonsClickListener);

        helpComplateDetail = findViewById(R.id.complete_detail_help);
        helpComplateDetail.setOnClickListener(ButtonsClickListener);

        consumtionValueText = findViewById(R.id.cusumtion_value_text);
        consumptionMeter = findViewById(R.id.consumptionMeter);


        gauge_text2 = findViewById(R.id.gauge_text2);


        mChart = findViewById(R.id.chart);

        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        layoutProgressBarSmall = findViewById(R.id.layoutProgressBar_small);
        layoutDisable = findViewById(R.id.layoutDisable);
        // Clears the disabled overlay at start; tapping the overlay also clears it.
        stopDisable();
        layoutDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDisable();
            }
        });
        gaugeAlarm = findViewById(R.id.gauge_alarm);
        gaugeText0 = findViewById(R.id.gauge_text0);
        gaugeText2 = findViewById(R.id.gauge_text2);
        gaugeText1 = findViewById(R.id.gauge_text1);

        gaugeBar = findViewById(R.id.gauge_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is used as the action bar only on API 21 and later, with the home arrow off
        // and custom views on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);


        }
        // Expanded title is transparent and the collapsed title white, so the title shows only
        // once the bar collapses.
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());



        // Duration 0 with fill-after hides the action bar text at once while it stays in the
        // layout.
        startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = findViewById(R.id.app_bar);
        // Registers this activity as the offset listener; onOffsetChanged below does nothing.
        appBarLayout.addOnOffsetChangedListener(this);

        payBtn = findViewById(R.id.pay_btn);
        // The pay button checks the transaction of a bill in ErrorPay state, and otherwise starts
        // a card payment through PardakhtUtil.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For ErrorPay, the stored transactionId is sent to the inquiry call, which
                // decides between paid, not paid and still in error.
                if (payBill.State.equals(Bill.BillState.ErrorPay))
                    parsianPayInquiry(PayBillViewActivity.this, payBill, payBill.transactionId);
                else
                    pardakhtUtil = new PardakhtUtil(PayBillViewActivity.this, PayBillViewActivity.payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
                        @Override
                        public void payComplete(PayBill payBill, boolean READONLY) {
                            setPayBill(payBill);
                            changeBodyView(payBill);
                            buildSliderBillViews(payBill);

                            EventBus.getDefault().post(new RefreshBillsEvent());
                        }

                        @Override
                        public void payCancel() {

                        }
                    };
            }
        });
        // Retries every queued mobile-bank payment report each time the screen is built.
        sendOfflinePayedBill(this);

        mSwipeRefreshLayout = findViewById(R.id.swip);
        // Pull-to-refresh requests a server refresh of this bill and stops the spinner right away,
        // independent of the request.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppCenterAnalyticsUtil.trackButtonClick("paybill refresh", activityTAG, payBill.toString());
                refreshPayBill(payBill);

                refreshItems();
            }
        });

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        // The sheet starts hidden; the various buttons open it in half or full mode.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        recyclerViewMergedUnit = findViewById(R.id.recycle_view_merged_units);
        recyclerViewMergedUnit.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMergedUnit.setItemAnimator(new DefaultItemAnimator());

        recyclerViewBuilding = findViewById(R.id.recycle_view_merged_building);
        recyclerViewBuilding.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBuilding.setItemAnimator(new DefaultItemAnimator());

        bg = findViewById(R.id.bg);


        // Shows the dim background while the sheet slides and removes it once the sheet is hidden.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                bg.setVisibility(View.VISIBLE);


            }
        });

        // Tapping the dim background closes the sheet.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        nestedScrollView = findViewById(R.id.nested_scroll);
        // Hides the date and extra-info buttons while scrolling down and brings them back on
        // scroll up.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The hide and grow animations are loaded again on each scroll event.
                if (scrollY > oldScrollY) {
                    Animation showFabAnim = AnimationUtils.loadAnimation(PayBillViewActivity.this, R.anim.fab_hide);
                    actionDateView.startAnimation(showFabAnim);
                    actionDateView.setVisibility(View.GONE);
                    // The extra-info button is animated only for the companies that show it: the
                    // three mobile operators, Phone and Fine, the same set used in changeBodyView.
                    if(getPayBill().getBillCompany().equals(Bill.BillCompany.MCI) |
                            getPayBill().getBillCompany().equals(Bill.BillCompany.Rightel)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Irancell)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Phone)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Fine)) {
                        actionExtraView.startAnimation(showFabAnim);
                        actionExtraView.setVisibility(View.GONE);
                    }

                } else {
                    Animation showFabAnim = AnimationUtils.loadAnimation(PayBillViewActivity.this, R.anim.grow_from_center);
                    actionDateView.startAnimation(showFabAnim);
                    actionDateView.setVisibility(View.VISIBLE);
                    if(getPayBill().getBillCompany().equals(Bill.BillCompany.MCI) |
                            getPayBill().getBillCompany().equals(Bill.BillCompany.Rightel)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Irancell)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Phone)
                            | getPayBill().getBillCompany().equals(Bill.BillCompany.Fine))
                    {
                        actionExtraView.startAnimation(showFabAnim);
                        actionExtraView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        // Runs last so every view that setPayBill and changeBodyView touch is bound.
        setNewIntent(getIntent());


    }

    /**
     * A new intent for a running instance replaces the shown bill the same way as at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setNewIntent(intent);
    }

    /**
     * Resolves the bill from extras, then from a deep-link URI, renders it, or finishes when none
     * is found.
     */
    private void setNewIntent(Intent intent){

        // Extras take priority; a URI found later overrides the bill they chose.
        if (intent != null && intent.getExtras() != null) {
            // A missing id reads as 0.
            payBillID = intent.getExtras().getInt(EXTRA_PAYBILLID);
            adapterID = intent.getIntExtra(EXTRA_ADAPTER_ID, -1);
            // Passes the update flag to PayBillActivity through its static field.
            PayBillActivity.updateBillView = intent.getBooleanExtra(EXTRA_UPDATE_BILL, false);
            from_notification = intent.getBooleanExtra(FROM_NOTIFICATION, false);

            // Copy-sheet texts show the raw codes; failures there are only logged.
            if(PayBill.get(payBillID) != null){
                setPayBill(PayBill.get(payBillID));
                buildSliderBillViews(PayBill.get(payBillID));
                try {
                    copyPayCodeText.setText(String.valueOf(PayBill.get(payBillID).payCode));
                    copyBillCodeText.setText(String.valueOf(PayBill.get(payBillID).billCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The try covers a null intent and any number-parse error in the query values; both are
        // only logged.
        try {
            Uri uri = intent.getData();

            if (uri != null) {
                // An id parameter selects the bill by local id.
                if (uri.getQueryParameter("id") != null) {
                    int id = Integer.parseInt(uri.getQueryParameter("id"));
                    setPayBill(PayBill.get(id));
                    buildSliderBillViews(PayBill.get(id));
                }
                // Bill code and pay code together select the bill and set payBillID from it;
                // getPayBill().id needs the lookup to succeed.
                if (uri.getQueryParameter(DATA_BILL_Code) != null && uri.getQueryParameter(DATA_PAY_Code) != null) {
                    setPayBill(PayBill.get(Long.parseLong(uri.getQueryParameter(DATA_BILL_Code)), Long.parseLong(uri.getQueryParameter(DATA_PAY_Code))));
                    payBillID = getPayBill().id;
                    buildSliderBillViews(getPayBill());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no bill resolved, other screens are told to reload and this screen closes before
        // any rendering.
        if (getPayBill() == null) {
            EventBus.getDefault().post(new RefreshBillsEvent());
            finish();
            return;
        }

        changeBodyView(getPayBill());
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    /**
     * Sends every field of a house, including its water, electricity and gas bill codes, to the
     * server and saves the house locally on success.
     */
    public void updateHouseToServer(final Context context, final MergedUnit mergedUnit) {
        startProgress(layoutProgressBar);

        // When ApiAccess.forceOnline returns true the progress is hidden and nothing is sent; the
        // in-memory slot change is not saved.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }


        // Each null bill-code slot is sent as the text "null", so the server receives all three
        // slots every time.
        RetrofitClient.getApiService(context).updateHouse(String.valueOf(mergedUnit.spMergedUnitId), mergedUnit.houseType.toEnglishString(), mergedUnit.title, String.valueOf(mergedUnit.roomCount), String.valueOf(mergedUnit.peopleCount), String.valueOf(mergedUnit.area), String.valueOf(mergedUnit.latitude), String.valueOf(mergedUnit.longitude), mergedUnit.unitWater == null ? "null" : mergedUnit.unitWater, mergedUnit.unitElec == null ? "null" : mergedUnit.unitElec, mergedUnit.unitGas == null ? "null" : mergedUnit.unitGas).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // Success shows the server's msg field; a JSON parse error only skips the toast
                // and the house is still saved.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject object = new JSONObject(json);
                        String msg = object.get("msg").toString();
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // The house is saved only after the server accepts it, then the view is
                    // re-rendered.
                    mergedUnit.update();
                    changeBodyView(getPayBill());
                } else {
                    // Error bodies are expected to hold a msg field; any failure to read it falls
                    // back to the try-again text.
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }

                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                // Other screens are asked to reload after both success and error responses.
                EventBus.getDefault().post(new RefreshBillsEvent());

            }

            // Network failure only shows the try-again dialog; nothing is saved.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MaterialMessageDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.try_again), true).show();

            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner; it does not wait for the refresh request.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Request code 5 comes from the pay card's receipt button; the receipt downloads only when the
     * first permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage permission requested for saving the receipt
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadReceiptFromServer(this, payBill, layoutProgressBar);

            }
        }
    }

    /**
     * Hides the gauge and shows a warning with the given message in its place.
     */
    private void setupGaugeWithoutValue(String msg) {
        gaugeBar.setVisibility(View.GONE);
        warning_view.setVisibility(View.VISIBLE);
        noValueText.setText(msg);
    }


    /**
     * Builds the pay card's quick-action popup; the mobile-bank item comes first and appears only
     * for an unpaid bill when the bank app package is installed.
     */
    private void createActionItemPopUp(View v) {
        this.quick = new QuickAction(this, 1);

        final ActionItem barCode = new ActionItem(paybarcodeId, getResources().getString(R.string.barcode_item), R.mipmap.box_icon_bill_barcode);
        final ActionItem payHelp = new ActionItem(payHelpId, getResources().getString(R.string.pay_help_item), R.drawable.ic_help_outline_white_24dp);
        final ActionItem payWay = new ActionItem(payWayId, getResources().getString(R.string.mobile_bank_item), R.mipmap.banket_logo_circle);


        if (!payBill.isPayed())
            if (isPackageInstalled(this, "com.lannedor.mbank"))
                quick.addActionItem(payWay);

        // Barcode and help items are always added.
        quick.addActionItem(barCode);
        quick.addActionItem(payHelp);

        quick.setOnActionItemClickListener(quick_Clicked);
        quick.show(v);
    }

    /**
     * Collects a tracking code and date from the dialog, marks the bill paid by hand, and reports
     * it.
     */
    private void manualPay() {

        trackingCodeDialog = new TrackingCodeDialog(PayBillViewActivity.this, true, null, new TrackingCodeDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                // The tracking field is forced to left-to-right before reading it, and its text is
                // stored as entered.
                MaterialTextField materialTextField = trackingCodeDialog.findViewById(R.id.tracking_material);
                materialTextField.setTextInputEditTextDirectionLeft();
                String trackingCode = materialTextField.getTextInputEditText().getText().toString();
                payBill.TrackingCode = trackingCode;
                payBill.State = Bill.BillState.Payed;
                payBill.payWay = BillPayWay.manual;
                // The pay time comes from the date chosen in the dialog, not the current time.
                payBill.payTime = trackingCodeDialog.trackingDate;
                // The bill is passed to a Utils removal helper before being reported.
                Utils.removeFromTejarat(PayBillViewActivity.this, payBill);
                // ExternalPayBillToServer saves the new state and queues it for resending if the
                // server does not take it.
                ExternalPayBillToServer(PayBillViewActivity.this, payBill);
            }
        });
        MaterialSelectField select = trackingCodeDialog.findViewById(R.id.date);

        trackingCodeDialog.show();
        trackingCodeDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * True when the active network is connected or connecting; a null active network means
     * offline.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Sends each queued MobileBankPaymentError; successful sends delete their record and failed
     * ones stay for the next try.
     */
    private void sendOfflinePayedBill(Context context) {
        for (MobileBankPaymentError mobileBankPaymentError : MobileBankPaymentError.all())
            post(context, mobileBankPaymentError);
    }

    /**
     * Posts one queued payment report to the base URL plus "api/v1/" plus the record's URL action,
     * with its saved parameters.
     */
    public static void post(final Context context, final MobileBankPaymentError paymentError) {

        String mUrl = context.getString(R.string.base_url) + "api/v1/" + paymentError.getUrlAction();

        // Arguments are fixNoHttpResponseException false, HTTP port 80 and HTTPS port 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The timeout is read from a string resource and parsed, so that resource must hold an
        // integer.
        client.setTimeout(Integer.valueOf(context.getString(R.string.https_timeout)));
        ApiAccess.setSSLConfig(client);
        // Sends the stored token, the device id and is_online "0" as headers; a missing token is
        // sent as null.
        client.addHeader("access_token", Pref.get(context, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(context));
        client.addHeader("is_online", "0");


        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();

            }

            // Deleting the record on success is what keeps the next sendOfflinePayedBill pass from
            // sending it again.
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {

                paymentError.delete();
            }

            // Failure only logs a message, so the record stays queued.
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {

                try {
                    Log.v("", context.getResources().getString(R.string.try_again));


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };


        client.post(mUrl, paymentError.getUrlParameters(), responseHandler);

    }


    /**
     * Loads consumption for this bill's server id and draws the gauge; with toast false, errors
     * are silent apart from the warning view.
     */
    public void getConsumptionFromServer(final Context context, final PayBill payBill, final boolean toast) {

        startSmallProgress();
        // When ApiAccess.forceOnline returns true the gauge uses the locally cached consumption
        // instead of calling the server.
        if (ApiAccess.forceOnline(context, 0, toast)) {

            stopSmallProgress();

            setBillConsumption(Consumption.getTrackConsumption(payBill.spBillId));
            initGauge();
            return;

        }

        // The response's data object holds is_compelete plus user, max, min and average units.
        RetrofitClient.getApiService(context).getBillConsumption(payBill.spBillId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopSmallProgress();

                if (response.isSuccessful() && response.body() != null) {
                    try {
                        double user_unit;
                        double max_unit;
                        double min_unit;
                        double avg_unit;
                        String complete = "true";
                        Consumption consumption = new Consumption();
                        String json = CustomGson.getGson().toJson(response.body());

                        JSONObject resualt = new JSONObject(json);
                        JSONObject user = (JSONObject) resualt.get("data");
                        // Only the literal text "false" in is_compelete means incomplete; any
                        // other value goes on to parse the units.
                        complete = user.getString("is_compelete");
                        if (complete.equals("false")) {
                            setupGaugeWithoutValue(getString(R.string.no_value_units_meter_admin));

                        } else {
                            // Each unit value goes through String.valueOf and Double.valueOf, so
                            // numbers and numeric strings both parse; anything else goes to the
                            // catch.
                            user_unit = Double.valueOf(String.valueOf(user.get("user_unit")));
                            max_unit = Double.valueOf(String.valueOf(user.get("max_unit")));
                            min_unit = Double.valueOf(String.valueOf(user.get("min_unit")));
                            avg_unit = Double.valueOf(String.valueOf(user.get("avg_unit")));
                            consumption.setSpBillId(payBill.spBillId);
                            consumption.setAverage(avg_unit);
                            consumption.setValue(user_unit);
                            // Min becomes Point1 and max Point6; initGauge treats equal values as
                            // invalid data.
                            consumption.setPoint1(min_unit);
                            consumption.setPoint6(max_unit);
                            // Caches the figures so the offline and failure paths can redraw the
                            // same gauge later.
                            Consumption.createOrUpdate(consumption);
                            setBillConsumption(consumption);

                            initGauge();
                        }

                    } catch (Exception e) {
                        // Any parse failure replaces the gauge with the invalid-data warning.
                        e.printStackTrace();
                        setupGaugeWithoutValue(getString(R.string.invalid_data));
                    }

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    // The error dialog appears only when the caller asked for messages; the gauge
                    // is replaced by a warning either way.
                    if (toast) {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, msg, true).show();
                    }
                    setupGaugeWithoutValue(getString(R.string.no_value_units_meter_admin));


                }

                // Other screens are asked to reload after success and error responses alike.
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopSmallProgress();
                // On network failure the cached consumption is drawn, and a toast appears only
                // when asked.
                setBillConsumption(Consumption.getTrackConsumption(payBill.spBillId));
                initGauge();
                if (toast) {
                    String msg = context.getString(R.string.try_again);

                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                }


            }
        });

    }


    /**
     * Saves edits to a bill (name, extra info, note, debt, pay state and way, building, issuance
     * date); REFRESH also rebuilds the pager cards on server success.
     */
    public void updateBillToServer(final Context context, final PayBill payBill, final String name, final String bill_info, final boolean REFRESH) {


        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true the change is saved locally at once and queued
        // as an "update_bill" offline action instead of being sent.
        if (ApiAccess.forceOnline(context, 0, true)) {
            payBill.getBill().update(name, bill_info);
            payBill.update();
            // Queued parameters use the server's field names: server id, bill number and payment
            // code, and the note as text (a null note becomes "null").
            RequestParams params = new RequestParams();
            params.put("sp_bill_id", String.valueOf(payBill.spBillId));
            params.put("bill_number", String.valueOf(payBill.billCode));
            params.put("bill_payment_code", String.valueOf(payBill.payCode));
            params.put("note", String.valueOf(payBill.Note));

            // Building 0 and -1 both mean no building, so neither is queued.
            if (payBill.buildingId != -1L && payBill.buildingId != 0L)
                params.put("building_id", String.valueOf(payBill.buildingId));
            // The deadline is formatted in US locale as year-month-day hours:minutes:seconds so
            // the digits stay ASCII.
            if (payBill.getExpireTime() != null)
                params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(payBill.getExpireTime()));
            if (payBill.getBill().Title != null && !payBill.getBill().Title.equals(""))
                params.put("name", payBill.getBill().Title);
            if (payBill.Debit != 0)
                params.put("amount_debt", payBill.Debit);
            // The server takes payment status as "1" for paid and "0" for anything else.
            if (payBill.State == Bill.BillState.Payed)
                params.put("payment_status", "1");
            else
                params.put("payment_status", "0");
            // Mobile bank, online and external mobile bank have their own codes; any other
            // non-null way is sent as manual, and a null way sends nothing.
            if (payBill.payWay != null) {
                if (payBill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (payBill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (payBill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");
            }
            if (bill_info != null)
                params.put("bill_info", bill_info);


            // Queues the change under the bill's local id; the screen re-renders right away from
            // the local copy.
            OfflineAction.create("update_bill", params, new Date(), payBill.id);
            stopProgress(layoutProgressBar);
            setPayBill(payBill);
            changeBodyView(payBill);
            return;

        }
        // The online request sends optional fields in a map and the keys and state as separate
        // arguments.
        HashMap<String, String> params = new HashMap<>();

        if (payBill.Note != null)
            params.put("note", payBill.Note);
        // The name comes from the caller's argument; callers here pass payBill.toString().
        params.put("name", name);
        if (payBill.Debit != 0)
            params.put("amount_debt", String.valueOf(payBill.Debit));
        if (payBill.payWay != null) {
            if (payBill.payWay.equals(BillPayWay.mobliebank))
                params.put("payment_type", "mobilebank");
            else if (payBill.payWay.equals(BillPayWay.online))
                params.put("payment_type", "online");
            else if (payBill.payWay.equals(BillPayWay.mobilebank_external))
                params.put("payment_type", "mobilebank_external");
            else
                params.put("payment_type", "manual");
        }
        // Here only -1 is skipped, so a building id of 0 is sent.
        if (payBill.buildingId != -1)
            params.put("building_id", String.valueOf(payBill.buildingId));
        if (bill_info != null)
            params.put("bill_info", bill_info);
        // Month and year are sent only when set; 0 means not set.
        if (payBill.billIssuanceMonth != 0)
            params.put("bill_issuance_month", String.valueOf(payBill.billIssuanceMonth));
        if (payBill.billIssuanceYear != 0)
            params.put("bill_issuance_year", String.valueOf(payBill.billIssuanceYear));
        // A missing deadline is sent as the text "no_data".
        String expire_time = payBill.getExpireTime() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(payBill.getExpireTime()) : "no_data";
        RetrofitClient.getApiService(context).updateBill(String.valueOf(payBill.spBillId), String.valueOf(payBill.billCode), String.valueOf(payBill.payCode), String.valueOf(expire_time), payBill.State == Bill.BillState.Payed ? "1" : "0", params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // Local data is saved only after the server accepts the change, then the screen
                // re-renders.
                if (response.isSuccessful() && response.body() != null) {
                    // Saves the name and extra info into the bill record, then the period.
                    payBill.getBill().update(name, bill_info);
                    payBill.update();
                    setPayBill(payBill);
                    changeBodyView(payBill);

                    // Pager cards are rebuilt only when the caller asked for it, as after
                    // pay-state and extra-info changes.
                    if (REFRESH)
                        buildSliderBillViews(payBill);

                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject object = new JSONObject(json);
                        String msg = object.get("msg").toString();
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }

                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            // Network failure only shows a toast; the local bill stays unsaved.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });


    }

    /**
     * Reports a payment made outside the app (manual or mobile bank) and saves the bill; responses
     * the server does not accept are queued for resending.
     */
    public void ExternalPayBillToServer(final Context context, final PayBill payBill) {

        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true nothing is sent or saved.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }


        // Pay time uses the same US-locale pattern as the other requests; a null time is sent as
        // empty text.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        RetrofitClient.getApiService(context).externalPay(payBill.payWay.toString(), String.valueOf(payBill.spBillId), payBill.TrackingCode, (payBill.payTime != null ? sdfDateTime.format(payBill.payTime) : "")).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The bill is saved and re-rendered on every response, before the status is
                // checked.
                stopProgress(layoutProgressBar);
                payBill.update();
                setPayBill(payBill);
                changeBodyView(payBill);
                buildSliderBillViews(payBill);
                // Success shows the server's msg field; a parse error only skips the toast.
                if (response.isSuccessful() && response.body() != null) {

                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject object = new JSONObject(json);
                        String msg = object.get("msg").toString();
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                    // A response the server did not accept queues the report for
                    // sendOfflinePayedBill.
                    queueExternalPayment(payBill);


                }
                EventBus.getDefault().post(new RefreshBillsEvent());

            }


            // Network failure also saves the bill locally and queues the report, but does not
            // rebuild the pager.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                payBill.update();
                setPayBill(payBill);
                changeBodyView(payBill);
                queueExternalPayment(payBill);
                String msg = getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });


    }

    /**
     * Queues the payment report, so that it is sent again later when the server did not take it.
     */
    private void queueExternalPayment(PayBill payBill) {
        // Parameter names match the external-pay call: payment type, server bill id, refid for the
        // tracking code, and payment date.
        RequestParams params = new RequestParams();
        params.put("payment_type", payBill.payWay.toString());
        params.put("sp_bill_id", String.valueOf(payBill.spBillId));
        params.put("refid", payBill.TrackingCode);

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        params.put("payment_date", (payBill.payTime != null ? sdfDateTime.format(payBill.payTime) : ""));

        // Stores the report under the bill's local id; sendOfflinePayedBill posts every stored
        // record on the next screen start.
        MobileBankPaymentError.create("bill_payment_external", params, new Date(), payBill.id);
    }



    /** Deletes the bill's period, or every period of its bill when removeAllPeriods is set. */
    private void deletePayBill(PayBill payBill, boolean removeAllPeriods) {
        // Without removeAllPeriods only this period is deleted.
        if (!removeAllPeriods)
            payBill.delete();
        else {
            // PayBill.get by bill code returns every saved period of the bill.
            for (PayBill payBill1 : PayBill.get(payBill.billCode)) {
                payBill1.delete();
            }
        }
    }

    /**
     * Deletes the bill, or all its periods, on the server and locally, then returns RESULT_OK with
     * the ids and closes the screen.
     */
    private void DropBillToServer(final PayBill payBill, final boolean removeAllPeriods) {




        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true (called here without a message) the delete is
        // queued as a "drop_bill" offline action and done locally at once.
        if (ApiAccess.forceOnline(this, 0, false)) {
            RequestParams params = new RequestParams();
            params.put("sp_bill_id", String.valueOf(payBill.spBillId));
            params.put("bill_number", String.valueOf(payBill.billCode));
            params.put("bill_payment_code", String.valueOf(payBill.payCode));
            if (payBill.buildingId != -1L && payBill.buildingId != 0L)
                params.put("building_id", String.valueOf(payBill.buildingId));
            // remove_all_period "1" asks the server to drop every period of the bill.
            if (removeAllPeriods)
                params.put("remove_all_period", "1");
            OfflineAction.create("drop_bill", params, new Date(), payBill.id);

            stopProgress(layoutProgressBar);
            // Local deletion happens right away in the queued case, since the offline action
            // carries the request.
            deletePayBill(payBill, removeAllPeriods);

            // The result carries the bill and adapter ids plus EXTRA_HAS_RESULT so the calling
            // list can drop the item.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PAYBILLID, payBillID);
            intent.putExtra(EXTRA_ADAPTER_ID, adapterID);
            intent.putExtra(EXTRA_HAS_RESULT, true);
            setResult(RESULT_OK, intent);
            EventBus.getDefault().post(new RefreshBillsEvent());
            finish();
            return;
        }



        HashMap<String, String> params = new HashMap<>();

        // Only -1 is skipped here, so a building id of 0 is sent.
        if (payBill.buildingId != -1)
            params.put("building_id", String.valueOf(payBill.buildingId));
        if (removeAllPeriods)
            params.put("remove_all_period", "1");


        RetrofitClient.getApiService(this).dropBill(String.valueOf(payBill.spBillId), String.valueOf(payBill.billCode), String.valueOf(payBill.payCode), params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // Records are deleted only after the server accepts the drop.
                if (response.isSuccessful() && response.body() != null) {
                    deletePayBill(payBill, removeAllPeriods);


                    Intent result = new Intent();
                    result.putExtra(EXTRA_PAYBILLID, payBillID);
                    result.putExtra(EXTRA_ADAPTER_ID, adapterID);
                    result.putExtra(EXTRA_HAS_RESULT, true);
                    setResult(RESULT_OK, result);
                    EventBus.getDefault().post(new RefreshBillsEvent());
                    // The screen is finished before the server message toast, which still shows
                    // because it only needs the context.
                    PayBillViewActivity.this.finish();

                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject object = new JSONObject(json);
                        String msg = object.get("msg").toString();
                        new MessageToast(PayBillViewActivity.this, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // On an error response the bill stays and an error dialog with the server's
                    // msg shows.
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    String title = getResources().getString(R.string.error);
                    new MaterialMessageDialog(getActivity(), title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = getString(R.string.try_again);

                new MessageToast(PayBillViewActivity.this, msg).show(Toast.LENGTH_SHORT);



            }
        });

    }

    /**
     * Downloads a paid bill's receipt as a PDF into a folder on external storage and opens it;
     * write permission must be granted first.
     */
    public static void downloadReceiptFromServer(final Context context, final PayBill payBill, final View layoutProgressBar) {
        startProgress(layoutProgressBar);

        try {
            // When ApiAccess.forceOnline returns true nothing is downloaded.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            // ApiPay reports the result through the events set next; the receipt bytes arrive as
            // params.
            ApiPay apiPay = new ApiPay(context);

            apiPay.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int code, String message, Object params) {
                    stopProgress(layoutProgressBar);

                    // Only the success code writes a file; any other code shows the try-again
                    // toast.
                    if (code == ApiAccess.ResultCode_Success) {

                        try {
                            // Creates the folder if it does not exist; mkdir makes only that one
                            // level.
                            String root = Environment.getExternalStorageDirectory() + "/Sabzpardaz";

                            File mediaStorage = new File(root);
                            if (!mediaStorage.exists()) {
                                mediaStorage.mkdir();
                            }

                            // The file name combines bill code and pay code, so each period has
                            // one receipt file and a new download replaces the old one.
                            String fileName = "Sabzpardaz" + "/" + "receipt_" + payBill.billCode + "_" + payBill.payCode + ".pdf";

                            File file = new File(Environment.getExternalStorageDirectory(), fileName);
                            // Deletes any earlier file of the same name before writing.
                            if (file.exists()) {
                                file.delete();
                            }
                            String mFileName = file.getPath();


                            // params must be the raw PDF bytes; a cast or write failure is only
                            // logged.
                            byte val[] = (byte[]) params;

                            // The stream is closed in finally, even when the write fails.
                            FileOutputStream fileOut = new FileOutputStream(mFileName);
                            try {
                                fileOut.write(val);
                            } finally {
                                fileOut.close();
                            }

                            // Opens the saved PDF with another app and confirms with a toast.
                            Utils.openFile(context, file.getPath());
                            new MessageToast(context, "رسید با موفقیت دانلود شد.").show(Toast.LENGTH_SHORT);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else {
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    }


                }
            });

            apiPay.downloadReceipt(payBill);
        } catch (Exception ex) {
            // A failure while starting the request hides the progress and shows the try-again
            // toast.
            stopProgress(layoutProgressBar);
            String msg = context.getString(R.string.try_again);
            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
        }

    }


    /**
     * Delete path used by the action bar: it first asks the server to refresh the bill and then
     * deletes it through DropBillToServer.
     */
    private void DropRefreshBillToServer(final PayBill payBill, final boolean removeAllPeriods) {



        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true the same queued drop as in DropBillToServer is
        // used.
        if (ApiAccess.forceOnline(this, 0, false)) {
            RequestParams params = new RequestParams();
            params.put("sp_bill_id", String.valueOf(payBill.spBillId));
            params.put("bill_number", String.valueOf(payBill.billCode));
            params.put("bill_payment_code", String.valueOf(payBill.payCode));
            if (payBill.buildingId != -1L && payBill.buildingId != 0L)
                params.put("building_id", String.valueOf(payBill.buildingId));
            if (removeAllPeriods)
                params.put("remove_all_period", "1");
            OfflineAction.create("drop_bill", params, new Date(), payBill.id);

            stopProgress(layoutProgressBar);
            deletePayBill(payBill, removeAllPeriods);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_PAYBILLID, payBillID);
            intent.putExtra(EXTRA_ADAPTER_ID, adapterID);
            intent.putExtra(EXTRA_HAS_RESULT, true);
            setResult(RESULT_OK, intent);
            EventBus.getDefault().post(new RefreshBillsEvent());
            finish();
            return;
        }


        // The refresh must succeed before the server drop is tried.
        RetrofitClient.getApiService(this).refreshBill(String.valueOf(payBill.spBillId)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // On success DropBillToServer runs its own online check, the request and the
                // finish.
                if (response.isSuccessful() && response.body() != null)
                    DropBillToServer(payBill, removeAllPeriods);
                else {
                    // A refresh the server does not accept still deletes the bill locally and
                    // closes the screen, without a server drop.
                    deletePayBill(payBill, removeAllPeriods);
                    changeBodyView(getPayBill());
                    finish();

                }
                EventBus.getDefault().post(new RefreshBillsEvent());

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);

                String msg = getString(R.string.try_again);

                new MessageToast(PayBillViewActivity.this, msg).show(Toast.LENGTH_SHORT);

            }
        });

    }


    /**
     * Shows the small progress view used by the consumption card; the null check allows calls
     * before the view is bound.
     */
    public final void startSmallProgress() {


        if (layoutProgressBarSmall != null) {
            layoutProgressBarSmall.setVisibility(View.VISIBLE);
        }


    }

    public void stopSmallProgress() {


        if (layoutProgressBarSmall != null) {
            layoutProgressBarSmall.setVisibility(View.GONE);
        }


    }

    /**
     * Launches an activity for a result from a background thread after a short countdown, and
     * optionally finishes this screen.
     */
    private void customStartActivityforResult(final Intent intent, final boolean finish, final int requestCode) {


        new Thread(new Runnable() {
            public void run() {

                // progressStatus goes up by 5 every 1 ms, so from 0 it reaches 50 after ten steps,
                // about 10 ms.
                while (progressStatus < 50) {

                    progressStatus += 5;
                    try {
                        Thread.sleep(1);
                        // The launch happens only at exactly 50, which needs progressStatus to
                        // start at 0 or another multiple of 5 below 50.
                        if (progressStatus == 50) {
                            startActivityForResult(intent, requestCode);
                            if (finish)
                                finish();
                        }

                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }


                }


            }
        }).start();


    }


    /**
     * Flings the app bar by the view's top offset so the page scrolls toward that view.
     */
    public final void focusOnView(View view) {
        final AppBarLayout.Behavior mBehavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        // mBehavior is null when no behavior has been set on the app bar

        if (mBehavior != null) {
            // The fling velocity is the view's top in pixels and consumed is true.
            mBehavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, view.getTop(), true);
        }
    }

    /**
     * Asks the server to refresh this bill and re-renders with the in-memory object given.
     */
    private void refreshPayBill(final PayBill payBill) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(this).refreshBill(String.valueOf(payBill.spBillId)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // On success the same object is shown again; no fresh copy is loaded here.
                if (response.isSuccessful() && response.body() != null) {
                    setPayBill(payBill);
                    changeBodyView(payBill);
                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    new MessageToast(PayBillViewActivity.this, msg).show(Toast.LENGTH_SHORT);
                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MessageToast(PayBillViewActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Back closes the open sheet before leaving: first the tracking dialog's sheet, then this
     * screen's sheet, and only then the default back action.
     */
    @Override
    public void onBackPressed() {
        if (trackingCodeDialog != null && trackingCodeDialog.bottomSheetBehavior != null && trackingCodeDialog.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)

            trackingCodeDialog.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

    /**
     * Fades a view in or out; fill-after keeps the end alpha, so duration 0 makes the change
     * instant.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Replaces the characters from start to end inclusive: replaceCharAt("abcdef", 1, 2, "X")
     * gives "a" + "X" + "def" = "aXdef".
     */
    public static String replaceCharAt(String text, int start, int end, String replacement) {
        return text.substring(0, start) + replacement + text.substring(end + 1);
    }

    /**
     * Disables SMS for this bill code on the server and records it locally, which flips the enable
     * card on the next render.
     */
    public void addBillToBlackList(final Context context, final Long BillCode) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        RetrofitClient.getApiService(context).addBillToBlacklist(String.valueOf(BillCode)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // The local record is created only after server success; re-rendering then shows
                // the remove-disable label.
                if (response.isSuccessful() && response.body() != null) {
                    DisableSmsBillCode smsBillCode = new DisableSmsBillCode();
                    smsBillCode.billCode = BillCode;
                    smsBillCode.create();

                    // changeBodyView reads the local list again to set the enable card's texts and
                    // buttons.
                    changeBodyView(getPayBill());

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Re-enables SMS for a bill code on the server and deletes the local record on success.
     */
    public void deleteBillFromBlackList(final Context context, final DisableSmsBillCode smsBillCode) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        RetrofitClient.getApiService(context).deleteBillFromBlackList(String.valueOf(smsBillCode.billCode)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // Deleting the record makes isThisPayblillInBlackList false on the next
                    // render.
                    smsBillCode.delete();
                    changeBodyView(getPayBill());

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Links every period of a bill code to a building on the server, then stores the building's
     * server id in each saved period.
     */
    public void attachBillToBuilding(final Context context, final Building building, final Long BillCode) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        // The server takes the building's server id, not its local id.
        RetrofitClient.getApiService(context).attachBillToBuilding(building.spBuildingId, BillCode).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    // All periods with this bill code get the building id, so each of them shows
                    // the building link.
                    for (PayBill payBill : PayBill.get(BillCode.longValue())) {
                        payBill.buildingId = building.spBuildingId;
                        payBill.update();
                    }


                    // Re-renders the shown bill, which is one of the updated periods when its code
                    // matches.
                    changeBodyView(payBill);

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Unlinks a bill code from a building and sets each of its saved periods back to -1, meaning
     * no building.
     */
    public void deAttachBillToBuilding(final Context context, long buildingId, final Long BillCode) {


        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        RetrofitClient.getApiService(context).dettachBillToBuilding(buildingId, BillCode).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    // Periods are updated only when the lookup returns a non-empty list.
                    if (PayBill.get(BillCode.longValue()) != null && PayBill.get(BillCode.longValue()).size() > 0)
                        for (PayBill payBill : PayBill.get(BillCode.longValue())) {
                            payBill.buildingId = -1;
                            payBill.update();
                        }


                    changeBodyView(payBill);

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Unlinks a bill code from a house and clears the house slot for the company worked out from
     * that code.
     */
    public void deAttachBillToHouse(final Context context, final MergedUnit mergedUnit, final Long BillCode) {


        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        RetrofitClient.getApiService(context).dettachBillToHouse(mergedUnit.spMergedUnitId, BillCode).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The company comes from Bill.getAutoBillCompany on the bill code, so Water,
                    // Electricy and Gas clear their slot and other companies clear nothing.
                    switch (Bill.getAutoBillCompany(BillCode.longValue())) {
                        case Water:
                            mergedUnit.setUnitWater(null);
                            break;
                        case Electricy:
                            mergedUnit.setUnitElec(null);

                            break;
                        case Gas:
                            mergedUnit.setUnitGas(null);

                            break;
                    }

                    // The house is saved even when no slot was cleared.
                    mergedUnit.update();
                    changeBodyView(payBill);

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Links a bill code to a house on the server, then fills the house slot for the company worked
     * out from the code.
     */
    public void attachBillToHouse(final Context context, final MergedUnit mergedUnit, final Long BillCode) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;

        }
        RetrofitClient.getApiService(context).attachBillToHouse(mergedUnit.spMergedUnitId, BillCode).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Companies other than Water, Electricy and Gas leave the slots as they
                        // are; any exception while saving is only logged.
                        switch (Bill.getAutoBillCompany(BillCode.longValue())) {
                            case Water:
                                mergedUnit.setUnitWater(String.valueOf(BillCode));
                                break;
                            case Electricy:
                                mergedUnit.setUnitElec(String.valueOf(BillCode));
                                break;
                            case Gas:
                                mergedUnit.setUnitGas(String.valueOf(BillCode));
                                break;
                        }
                        mergedUnit.update();
                        changeBodyView(payBill);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    String msg;
                    try {
                        String errore_boy = response.errorBody().string();
                        JSONObject resault = new JSONObject(errore_boy);
                        msg = (String) resault.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, msg, true).show();


                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Returns the index of the last period with the current pay code, or 0 when none matches.
     */
    private int getCurrentIndex(List<PayBill> entries, PayBill currentbill) {
        int position = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).payCode == currentbill.payCode)
                position = i;
        }
        return position;
    }

    /**
     * Fills the period pager with every period of this bill, newest period year first, and selects
     * the given one.
     */
    private void buildSliderBillViews(PayBill payBill) {
        try {

            // The cast assumes filterWith returns an ArrayList; any failure in this method is
            // caught and only logged.
            payBillArrayList = (ArrayList<PayBill>) PayBill.filterWith(payBill.company, payBill.billCode);
            Collections.sort(payBillArrayList, new Comparator<PayBill>() {
                @Override
                public int compare(PayBill o1, PayBill o2) {
                    // Descending order, the opposite of the chart in initChart.
                    return o2.getPeriodYear().compareToIgnoreCase(o1.getPeriodYear());
                }
            });


            // A new transformer and adapter are set each time this runs.
            mPagerBills.setPageTransformer(true, new CustomPageTransformer(mPagerBills));
            slidingBillsAdapter = new SlidingPayBillAdapter(getActivity(), payBillArrayList, false);
            mPagerBills.setAdapter(slidingBillsAdapter);
            setCurrentPaybillInPager(payBill);
            // Swiping to another period makes it the shown bill and re-renders the whole body.
            mPagerBills.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                @Override
                public void onPageSelected(int position) {
                    // payBillID is updated first so the edit action opens the period now on
                    // screen.
                    payBillID = payBillArrayList.get(position).id;
                    setPayBill(payBillArrayList.get(position));
                    changeBodyView(payBillArrayList.get(position));

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scrolls the pager to the last period with the same pay code, animated.
     */
    private void setCurrentPaybillInPager(PayBill payBill) {

        for (int i = 0; i < payBillArrayList.size(); i++) {
            // With no match, currentPosiosion keeps the index from the previous call.
            if (payBillArrayList.get(i).payCode == payBill.payCode)
                currentPosiosion = i;
        }

        mPagerBills.setCurrentItem(currentPosiosion, true);

    }

    /**
     * Rebuilds every widget from the bill's state: pay button, paid and unpaid blocks, pay card,
     * consumption card, periods chart, action bar links, SMS card, extra info and issuance date.
     */
    final void changeBodyView(PayBill payBill) {
        // Offline, the pay button is disabled and its text asks the user to connect.
        if (isOnline(PayBillViewActivity.this)) {
            // ErrorPay turns the button into an inquiry button; the pay button's click handler
            // reads the same state.
            if (payBill.State.equals(Bill.BillState.ErrorPay)) {
                payBtn.setEnabled(true);
                payBtn.setBackground(R.drawable.button_pay_inquiry);
                payBtn.setText(getResources().getString(R.string.pay_inquiry));
            } else {
                payBtn.setEnabled(true);
                payBtn.setBackground(R.drawable.button_green);
                payBtn.setText(getResources().getString(R.string.pay));
            }
        } else {
            payBtn.setEnabled(false);
            payBtn.setBackground(R.drawable.button_disable);
            payBtn.setText("به اینترنت متصل شوید");
        }

        // These blocks read getPayBill(), which setPayBill stored, while the rest of the method
        // reads the argument; callers pass the same bill.
        not_payed_state_Layout.setVisibility(getPayBill().State.equals(Bill.BillState.Payed) ? View.GONE : View.VISIBLE);
        payed_state_Layout.setVisibility(getPayBill().State.equals(Bill.BillState.Payed) ? View.VISIBLE : View.GONE);

        // Edit and delete are always shown once a bill is loaded.
        actionBarView.getEdit().setVisibility(View.VISIBLE);
        actionBarView.getDelete().setVisibility(View.VISIBLE);


        // An unpaid bill gets a transparent manual-pay button that opens the tracking-code dialog.
        if (!getPayBill().State.equals(Bill.BillState.Payed)) {
            widgetPay.getTitleTextView().setText("پرداخت قبض");
            widgetPay.getButtonRight().setVisibility(View.VISIBLE);
            widgetPay.getButtonRight().setTransparent();
            widgetPay.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_tik);
            widgetPay.getButtonRight().getTextView().setText(getResources().getString(R.string.manual_pay));
            widgetPay.getButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manualPay();
                }
            });
        } else if (getPayBill().State.equals(Bill.BillState.Payed)) {
            widgetPay.getTitleTextView().setText("رسید قبض");
            // A paid bill that has a pay way other than manual shows a green download-receipt
            // button; it keeps the storage-permission listener set in setPayBill.
            if (payBill.payWay != null && !payBill.payWay.equals(BillPayWay.manual)) {

                widgetPay.getButtonRight().setVisibility(View.VISIBLE);

                widgetPay.getButtonRight().getLayout().setBackgroundResource(R.drawable.button_green);
                widgetPay.getButtonRight().getTextView().setTextColor(getResources().getColor(R.color.white));
                widgetPay.getButtonRight().getTextView().setText(getResources().getString(R.string.download_receipt));
                widgetPay.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_tik);
            } else {
                // A bill paid by hand, or with no pay way, shows a mark-unpaid button instead.
                widgetPay.getButtonRight().setVisibility(View.VISIBLE);
                widgetPay.getButtonRight().setTransparent();

                widgetPay.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_cross);
                widgetPay.getButtonRight().getTextView().setText(getResources().getString(R.string.manual_pay_item_not_payed));
                widgetPay.getButtonRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a bill that is not expired can go back to NoPayed; an expired one
                        // ignores the tap.
                        if (!payBill.isExpired()) {
                            payBill.State = Bill.BillState.NoPayed;
                            updateBillToServer(PayBillViewActivity.this, payBill, payBill.toString(), payBill.getBill().getExtraInfo(), true);
                        }
                    }
                });
            }


            // Bank name and card number rows show only for the online pay way.
            if (payBill.payWay != null && payBill.payWay.equals(BillPayWay.online)) {
                bankName.setVisibility(View.VISIBLE);
                payedcardNumber.setVisibility(View.VISIBLE);
            } else {
                bankName.setVisibility(View.GONE);
                payedcardNumber.setVisibility(View.GONE);
            }


        }

        // A linked building (not -1 and not 0) shows the consumption gauge for Water, Electricy
        // and Gas and loads it quietly; other companies hide the card.
        if (payBill.buildingId != -1L && payBill.buildingId != 0L && payBill.getBillCompany() != null) {
            if (payBill.getBillCompany().equals(Bill.BillCompany.Gas) | payBill.getBillCompany().equals(Bill.BillCompany.Water) | payBill.getBillCompany().equals(Bill.BillCompany.Electricy)) {

                widgetConsumptionCompare.setVisibility(View.VISIBLE);
                assign_state_Layout.setVisibility(View.VISIBLE);
                not_assign_state_Layout.setVisibility(View.GONE);
                getConsumptionFromServer(PayBillViewActivity.this, payBill, false);
            } else
                widgetConsumptionCompare.setVisibility(View.GONE);
        } else if (payBill.isAssigned() == true) {
            // The || is guarded by the null check because | binds tighter than &&; an assigned
            // utility bill loads the gauge.
            if (payBill.getBillCompany() != null && payBill.getBillCompany().equals(Bill.BillCompany.Gas) | payBill.getBillCompany().equals(Bill.BillCompany.Water) | payBill.getBillCompany().equals(Bill.BillCompany.Electricy)) {

                widgetConsumptionCompare.setVisibility(View.VISIBLE);
                assign_state_Layout.setVisibility(View.VISIBLE);
                not_assign_state_Layout.setVisibility(View.GONE);
                getConsumptionFromServer(PayBillViewActivity.this, payBill, false);
            } else {
                // An assigned bill of another company keeps the card visible in its not-assigned
                // state.
                widgetConsumptionCompare.setVisibility(View.VISIBLE);

                assign_state_Layout.setVisibility(View.GONE);
                not_assign_state_Layout.setVisibility(View.VISIBLE);
            }
        } else if (payBill.getBillCompany() != null && payBill.getBillCompany().equals(Bill.BillCompany.Gas) | payBill.getBillCompany().equals(Bill.BillCompany.Water) | payBill.getBillCompany().equals(Bill.BillCompany.Electricy)) {
            // An unassigned utility bill shows the card in its not-assigned state so the user can
            // link a house.
            widgetConsumptionCompare.setVisibility(View.VISIBLE);

            assign_state_Layout.setVisibility(View.GONE);
            not_assign_state_Layout.setVisibility(View.VISIBLE);
        } else {
            // Any other bill hides the consumption card.
            widgetConsumptionCompare.setVisibility(View.GONE);

        }


        // The chart is built only when the bill has more than one period; a single period shows
        // the empty state instead.
        if (PayBill.filterWith(payBill.getBillCompany(), payBill.billCode).size() > 1) {
            period_state_Layout.setVisibility(View.VISIBLE);


            not_period_state_Layout.setVisibility(View.GONE);
            // initialized records that the chart has been built.
            initChart();
            initialized = true;
        } else {
            period_state_Layout.setVisibility(View.GONE);

            not_period_state_Layout.setVisibility(View.VISIBLE);
        }

        // The action bar's action button opens the building or the house; the refresh button is
        // reused as the unlink button for both.
        if (payBill.buildingId != -1L && payBill.buildingId != 0L) {
            actionBarView.getAction().setVisibility(View.VISIBLE);
            actionBarView.getAction().setImageResource(R.mipmap.tab_new_building);
            actionBarView.getRefresh().setVisibility(View.VISIBLE);
            actionBarView.getRefresh().setImageResource(R.mipmap.remove_link);
        } else if (payBill.getHouse() != null) {
            // With no building but a house, the icon switches to the energy icon and unlink is
            // still offered.
            actionBarView.getAction().setVisibility(View.VISIBLE);
            actionBarView.getAction().setImageResource(R.mipmap.tab_icon_energy);
            actionBarView.getRefresh().setVisibility(View.VISIBLE);
            actionBarView.getRefresh().setImageResource(R.mipmap.remove_link);
        } else {
            // Without any link both buttons are hidden.
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getRefresh().setVisibility(View.GONE);

        }
        // Clears the disabled overlay after each render.
        stopDisable();
        // The SMS card shows only when the bill has enable ability.
        widgetEnable.setVisibility(getPayBill().hasEnableAbility() ? View.VISIBLE : View.GONE);

        ((PersianJustifiableTextView) findViewById(R.id.enable_text)).setText(isThisPayblillInBlackList(getPayBill()) == true ? getResources().getString(R.string.disable_content) : getResources().getString(R.string.enable_content_paybillview));

        // The enable button shows only when the bill code is not in the SMS-disabled list.
        widgetEnable.getButtonRight().setTransparent();
        widgetEnable.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        widgetEnable.getButtonRight().getTextView().setText(getResources().getString(R.string.enable_btn));
        // Visibility follows the local disabled list read just before.
        widgetEnable.getButtonRight().setVisibility(isThisPayblillInBlackList(getPayBill()) == false ? View.VISIBLE : View.GONE);
        widgetEnable.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PayBillViewActivity.this, EnableSmsBillsActivity.class);

                intent.putExtra("bill_code", payBill.billCode);
                startActivity(intent);
            }
        });
        // The left button always shows; its label is disable when the bill is enabled and
        // remove-disable when it is disabled.
        if (isThisPayblillInBlackList(getPayBill()) == false) {

            widgetEnable.getButtonLeft().setVisibility(View.VISIBLE);
            widgetEnable.getButtonLeft().setTransparent();
            widgetEnable.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_minus);
            widgetEnable.getButtonLeft().getTextView().setText(getResources().getString(R.string.disable_btn));

        } else {
            widgetEnable.getButtonLeft().setVisibility(View.VISIBLE);
            widgetEnable.getButtonLeft().setTransparent();
            widgetEnable.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_minus);
            widgetEnable.getButtonLeft().getTextView().setText(getResources().getString(R.string.remove_disable_btn));
        }
        // The tap reads the list again at click time, so it acts on the current state even if the
        // label is old.
        widgetEnable.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove-disable passes the saved record from DisableSmsBillCode.get to the delete
                // call.
                if (isThisPayblillInBlackList(getPayBill()) == false)
                    addBillToBlackList(PayBillViewActivity.this, payBill.billCode);

                else
                    deleteBillFromBlackList(PayBillViewActivity.this, DisableSmsBillCode.get(getPayBill().billCode));

            }
        });

        // Extra info is shown for the three mobile-operator companies, Phone and Fine; the null
        // checks guard all the | terms because | binds tighter than &&.
        actionExtraView.setVisibility(getPayBill() != null && getPayBill().getBillCompany() != null && getPayBill()
                .getBillCompany().equals(Bill.BillCompany.MCI) | getPayBill().getBillCompany().equals(Bill.BillCompany.Rightel)
                | getPayBill().getBillCompany().equals(Bill.BillCompany.Irancell) | getPayBill().getBillCompany().equals(Bill.BillCompany.Phone) | getPayBill().getBillCompany().equals(Bill.BillCompany.Fine) ? View.VISIBLE : View.GONE);


        // Saved extra info is shown with the edit icon; missing, empty or literal "null" info
        // shows a company-specific placeholder without it.
        if (getPayBill().getBill().getExtraInfo() != null && !getPayBill().getBill().getExtraInfo().equals("null") && getPayBill().getBill().getExtraInfo().length() > 0) {
            edit_extra_image.setVisibility(View.VISIBLE);
            actionExtraTextView.setText(getPayBill().getBill().getExtraInfo());
        } else {
            // Fine, Phone and every other company each get their own placeholder text.
            if (getPayBill().getBillCompany().equals(Bill.BillCompany.Fine)) {
                actionExtraTextView.setText(getResources().getString(R.string.car_name));
                edit_extra_image.setVisibility(View.GONE);
            } else if (getPayBill().getBillCompany().equals(Bill.BillCompany.Phone)) {
                actionExtraTextView.setText(getResources().getString(R.string.extra_name_phone));
                edit_extra_image.setVisibility(View.GONE);
            } else {
                actionExtraTextView.setText(getResources().getString(R.string.extra_name_mobile));
                edit_extra_image.setVisibility(View.GONE);
            }

        }


        // Year 0 means no issuance date, so placeholders are shown and the edit icon is hidden.
        if (getPayBill().billIssuanceYear != 0) {
            // substring(2, 4) shows the last two digits of a four-digit year, for example 1234
            // shows as 34.
            actionIssuanceDateYear.setText(String.valueOf(getPayBill().billIssuanceYear).substring(2, 4));
            // The month is 1-based: month 1 reads index 0 of the month-name array.
            actionIissuanceDateMonth.setText(DateTimeUtil.PERSIAN_MONTH_NAME_PERSIAN[getPayBill().billIssuanceMonth - 1]);

            edit_issuance_date_image.setVisibility(View.VISIBLE);
        } else {
            actionIssuanceDateYear.setText("/ سال");
            actionIissuanceDateMonth.setText("ماه");
            edit_issuance_date_image.setVisibility(View.GONE);
        }


        // Tracking code, pay way, card number and pay time rows show only for a paid bill.
        tracking_code.setVisibility(getPayBill().isPayed() ? View.VISIBLE : View.GONE);
        pay_way.setVisibility(getPayBill().isPayed() ? View.VISIBLE : View.GONE);
        payedcardNumber.setVisibility(getPayBill().isPayed() ? View.VISIBLE : View.GONE);
        payTime.setVisibility(getPayBill().isPayed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the system chooser to share plain text with a subject.
     */
    public static void share(Context context, String subject, String body) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.send)));
    }

    /**
     * Starts the payment initiator with a token; request code 1 sends the result through
     * onActivityResult to pardakhtUtil.
     */
    private void payWithParsian(String token) {

        final Intent paymentIntent = new Intent(PayBillViewActivity.this, PaymentInitiator.class);

        // Type "2" and the token are passed to the initiator as extras.
        paymentIntent.putExtra("Type", "2");
        paymentIntent.putExtra("Token", token);
        startActivityForResult(paymentIntent, 1);
    }

    /**
     * Routes results by request code: periods screen, card payment (1) and mobile bank (1000).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For the periods screen with RESULT_OK, the chosen bill is loaded by id and the launch
        // intent is cleared.
        if (resultCode == RESULT_OK && requestCode == ASSIGN_BILL_UPDATE_REQUEST_CODE) {
            PayBill payBillresualt = PayBill.get(data.getIntExtra(EXTRA_PAYBILLID, -1));
            setIntent(null);
            setPayBill(payBillresualt);
        }
        // Without data, the payment routes below are skipped.
        if (data == null)
            return;
        // Code 1 goes to the PardakhtUtil created for the last payment.
        if (requestCode == 1) {
            // parsian
            pardakhtUtil.onActivityResult(requestCode, resultCode, data);
        }
        // The mobile-bank result is handled with this activity as context.
        if (requestCode == 1000) onBankTejaratResponse(resultCode, data, this);

    }

    /**
     * Asks the server for the final state of a transaction left in ErrorPay and updates the bill
     * to paid, not paid or still in error.
     */
    public void parsianPayInquiry(final Context context, final PayBill payBill, String transactionId) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        // The transaction id is the one stored on the bill when the payment started.
        RetrofitClient.getApiService(context).parsianInquiry(transactionId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                // The data object holds status and, when paid, card number, trace number and
                // payment date.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject data = (JSONObject) new JSONObject(json).get("data");
                        // Only the text "true" counts as paid; the card number and trace number
                        // are stored first.
                        if (data.getString("status").equals("true")) {
                            payBill.payCardNumber = data.getString("CardNumber");
                            payBill.TrackingCode = data.getString("TraceNo");
                            try {
                                // The date is parsed as year-month-day hours:minutes:seconds; if
                                // parsing fails, the state, way and time are left unchanged.
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                Date date = sdf.parse(data.getString("payment_date"));
                                payBill.payTime = date;
                                payBill.State = Bill.BillState.Payed;
                                payBill.payWay = BillPayWay.online;
                                // Paid state, online way and pay time are set together before
                                // updatePayWay saves the pay way.
                                payBill.updatePayWay();
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // A false status sets NoPayed and shows the server's msg in an inquiry
                            // dialog.
                            payBill.State = Bill.BillState.NoPayed;
                            new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_dialog_title), data.getString("msg"), true).show();
                        }
                        // Saves and redisplays in both cases; onResume here only runs the base
                        // class.
                        payBill.update();
                        setPayBill(payBill);
                        onResume();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A response the server did not accept keeps the bill in ErrorPay so the
                    // button still offers inquiry.
                    payBill.State = Bill.BillState.ErrorPay;
                    payBill.update();
                    setPayBill(payBill);
                    onResume();
                }
                EventBus.getDefault().post(new RefreshBillsEvent());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                // Network failure saves ErrorPay but does not re-render the screen.
                payBill.State = Bill.BillState.ErrorPay;
                payBill.update();
            }
        });
    }

    /**
     * Opens the inquiry screen for this bill's local id.
     */
    public void inquiryThisPayBill(PayBill payBill) {
        Intent intent = new Intent(this, InquiryBillActivity.class);
        intent.putExtra(EXTRA_PAYBILLID, payBill.id);
        startActivity(intent);
    }

    /**
     * Registered as the app bar offset listener in ui_init; it does nothing with the offset.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
    }


    /**
     * Wires the custom action bar's action, back, edit, delete and unlink buttons; each handler
     * reads the static payBill when clicked.
     */
    private void initActionBar() {
        // Skipped when the toolbar view is absent from the layout.
        if (actionBarView != null) {

            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);

            // A linked building (not -1 and not 0) opens the main screen with that building;
            // otherwise a linked house opens its details, and with neither the tap only logs
            // analytics.
            actionBarView.getAction().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payBill.buildingId != -1L && payBill.buildingId != 0) {
                        Intent intent = new Intent(PayBillViewActivity.this, MainActivity.class);
                        intent.putExtra("this_building", payBill.buildingId);
                        startActivity(intent);
                    } else {
                        if (payBill.getHouse() != null) {
                            Intent intent = new Intent(PayBillViewActivity.this, MergedUnitDetailActivity.class);
                            intent.putExtra("houseId", payBill.getHouse().spMergedUnitId);
                            startActivity(intent);
                        }
                    }
                    AppCenterAnalyticsUtil.trackButtonClick("paybill building", activityTAG, "header");
                }
            });


            // Back goes through onBackPressed so open sheets close first.
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayBillViewActivity.this.onBackPressed();
                }
            });


            // Edit opens the edit screen with payBillID, which the pager keeps in step with the
            // shown period.
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(PayBillViewActivity.this, EditPayBillActivity.class);
                    intent.putExtra(EXTRA_PAYBILLID, payBillID);
                    startActivity(intent);
                    AppCenterAnalyticsUtil.trackButtonClick("edit paybill", activityTAG, "header");
                }
            });
            // Delete asks for confirmation; with more than one period the dialog offers deleting
            // this period or all of them.
            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // More than one saved period with this bill code gives the two-choice dialog.
                    if (PayBill.get(payBill.billCode).size() > 1) {
                        String title = getResources().getString(R.string.delete);
                        String msg;
                        // An assigned bill adds a line to the message about the link being
                        // removed.
                        if (payBill.isAssigned())
                            msg = String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n" + getResources().getString(R.string.remove_assign);
                        else
                            msg = String.format(getResources().getString(R.string.are_you_sure), payBill.toString());

                        // Accept deletes only this period.
                        MaterialDeleteDialog.OnAcceptListener dialogCallback = new MaterialDeleteDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {

                                if (payBill != null) {
                                    DropRefreshBillToServer(payBill, false);

                                }
                            }
                        };
                        // The second button of this dialog deletes every period of the bill, with
                        // removeAllPeriods true.
                        MaterialDeleteDialog.OnCancelListener dialogCallback2 = new MaterialDeleteDialog.OnCancelListener() {
                            @Override
                            public void onCAncel(DialogInterface dialog) {


                                DropRefreshBillToServer(payBill, true);


                            }
                        };

                        new MaterialDeleteDialog(PayBillViewActivity.this, title, msg, true, dialogCallback, dialogCallback2).show();
                    } else {
                        // With a single period only the plain delete is offered.
                        String title = getResources().getString(R.string.delete);
                        String msg;
                        if (payBill.isAssigned())
                            msg = String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n" + getResources().getString(R.string.remove_assign);
                        else
                            msg = String.format(getResources().getString(R.string.are_you_sure), payBill.toString());

                        MaterialDeleteDialog.OnAcceptListener dialogCallback = new MaterialDeleteDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {

                                if (payBill != null) {
                                    DropRefreshBillToServer(payBill, false);

                                }
                            }
                        };


                        // The one-button dialog omits the all-periods callback.
                        new MaterialDeleteDialog(PayBillViewActivity.this, title, msg, true, dialogCallback).show();

                    }
                    AppCenterAnalyticsUtil.trackButtonClick("delete paybill", activityTAG, "header");

                }
            });


            // The refresh button acts as unlink; the message names the building when one is
            // linked, otherwise the unit.
            actionBarView.getRefresh().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(R.string.are_you_sure_deattach_title);
                    String msg = getResources().getString(R.string.are_you_sure_deattach_unit);
                    // Building id 0 and -1 both mean no building.
                    if (payBill.buildingId != -1L && payBill.buildingId != 0)
                        msg = getResources().getString(R.string.are_you_sure_deattach_building);

                    MaterialDeleteDialog.OnAcceptListener dialogCallback2 = new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // A building link is removed first; without one, the house link is
                            // removed if a house exists.
                            if (payBill.buildingId != -1L && payBill.buildingId != 0)
                                deAttachBillToBuilding(PayBillViewActivity.this, payBill.buildingId, payBill.billCode);
                            else {
                                if (payBill.getHouse() != null)
                                    deAttachBillToHouse(PayBillViewActivity.this, payBill.getHouse(), payBill.billCode);
                            }
                        }
                    };
                    // Shows the unlink confirmation; nothing is sent until the user accepts.
                    new MaterialDeleteDialog(PayBillViewActivity.this, title, msg, true, dialogCallback2).show();

                }
            });
        }
    }

}
