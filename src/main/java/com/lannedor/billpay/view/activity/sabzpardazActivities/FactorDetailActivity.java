/*
 * Shows one building invoice, a BuildingCartableManager passed as the serializable extra
 * "factor_extra", and lets the user pay it. onCreate sets up fonts, binds the views in ui_init and
 * wires the back button in initActionBar. onResume then reads the extra again and fills every
 * view: it adds up the fix and item amounts, shows the dates and description, builds two lists,
 * and shows the payment details or the pay button depending on the payment status. A pay click
 * creates a FactorPardakhtUtil whose callbacks update and save the invoice, call onResume again to
 * redraw, show a message and post RefreshDashboardEvent. Request code 10 results are passed to
 * that util through onActivityResult.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.eventbus.RefreshDashboardEvent;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.adapter.Manager_Adapters.CartableFixesAdapter;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.ButtonPay;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.FactorView;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FactorDetailActivity extends BaseParallexActivity {

    DetailsView sum;
    DetailsView description, createdDate, expired_date, ref_id, payed_date;
    protected ToolsActionBarView actionBarView;

    public ImageView bottomArrow;
    public LinearLayout collapsablelayout;
    RecyclerView recyclerViewFixes, recyclerViewItems;
    CartableFixesAdapter cartableFixesAdapter, cartableItemsAdapter;
    ButtonPay payButton;
    /**
     * The total is reset at the start of every onResume run, so calling onResume again after a
     * payment does not double it.
     */
    Long sumAmount = 0L;
    View layoutProgressBar;
    FactorView factorView;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * This field stays null until the pay button is first clicked. Until then onActivityResult
     * ignores every result.
     */
    FactorPardakhtUtil factorPardakhtUtil;
    WidgetLayout widgetFactor;
    AppBarLayout appBarLayout;
    Context context;


    @Override
    public void onStart() {

        // activityTAG is assigned before super.onStart(), so anything the base onStart does with
        // it already sees this value.
        activityTAG =  "PayBillViewActivity";
        super.onStart();
    }

    @Override
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is filled with this activity only when none is set yet.
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        isMain = false;
        handleBackKey = false;
        // Fonts must be loaded before ui_init, because ui_init passes Static.Fonts.getfontMedium()
        // to the collapsing toolbar.
        Static.Fonts.load(this);

        // initActionBar relies on actionBarView, which ui_init looks up, so the two calls must
        // stay in this order.
        ui_init();
        initActionBar();



    }

    protected void ui_init() {
        this.setContentView(R.layout.activity_factor_detail);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        sum = (DetailsView) findViewById(R.id.sum);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        createdDate = findViewById(R.id.created_date);
        expired_date = findViewById(R.id.expired_date);
        description = findViewById(R.id.description);
        bottomArrow = findViewById(R.id.arrow_bottom);
        collapsablelayout = (LinearLayout) findViewById(R.id.collapse_layout);
        recyclerViewFixes = (RecyclerView) findViewById(R.id.recycleview_fixes);
        recyclerViewItems = (RecyclerView) findViewById(R.id.recycleview_items);
        ref_id = (DetailsView) findViewById(R.id.ref_id);
        payed_date = (DetailsView) findViewById(R.id.payed_date);
        payButton = (ButtonPay) findViewById(R.id.pay_button);
        // The pay button label is a fixed Persian string set in code rather than taken from
        // resources.
        payButton.getTextView().setText("پرداخت فاکتور");
        factorView = (FactorView) findViewById(R.id.factor_view);
        factorView.setPunchWhite(false);
        widgetFactor = (WidgetLayout) findViewById(R.id.widget_factor);
        widgetFactor.getMenuIcon().setVisibility(View.GONE);
        widgetFactor.getTitleView().setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title is made transparent, so the title is only visible in the collapsed
        // bar: white, aligned right and vertically centred.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0L, View.INVISIBLE);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // This activity receives the app bar's scroll offsets. Its own onOffsetChanged does
        // nothing with them.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(view -> FactorDetailActivity.this.onBackPressed());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All content is rebuilt on each call, including new adapters and a new click listener.
        // The payment callbacks also call this method directly to redraw after the invoice
        // changes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            BuildingCartableManager factor = (BuildingCartableManager) getIntent().getSerializableExtra("factor_extra");
            if (factor != null) {
                // Amounts are strings. Null values and the literal "null" are skipped, and any
                // other non-numeric text makes Long.parseLong throw. For example, fixes "1000" and
                // "null" plus item "2500" give 3500.
                sumAmount = 0L;
                for (BuildingCartableFixManager amount : factor.getFixes()) {
                    if (amount.getAmount() != null && !amount.getAmount().equals("null")) {
                        sumAmount += Long.parseLong(amount.getAmount());
                    }
                }
                for (BuildingCartableFixManager amount : factor.getItems()) {
                    if (amount.getAmount() != null && !amount.getAmount().equals("null")) {
                        sumAmount += Long.parseLong(amount.getAmount());
                    }
                }
                // Dates are shown through TimeUtil.getShamsidate. A null expire date shows the
                // undefined-value string instead.
                createdDate.getContentView().setText(TimeUtil.getShamsidate(factor.getCreatedAt()));
                if(factor.getExpireDate()!=null){
                    expired_date.getContentView().setText(TimeUtil.getShamsidate(factor.getExpireDate()));
                }
                else {
                    expired_date.getContentView().setText(this.getString(R.string.undefineded));
                }


                // The description row is hidden when the text is null or empty.
                if (factor.getDescription() != null && !factor.getDescription().equals("")) {
                    description.setVisibility(View.VISIBLE);
                    description.getContentView().setText(factor.getDescription());

                } else {
                    description.setVisibility(View.GONE);
                }

                // The total gets thousands grouping followed by a fixed currency suffix, so
                // 1250000 is shown grouped in threes.
                sum.getContentView().setText(Utils.addThousandsSeparator(sumAmount) + " ریال");

                // The same adapter class draws both the fixes list and the items list, each from
                // its own list.
                cartableFixesAdapter = new CartableFixesAdapter(this, factor.getFixes());
                cartableItemsAdapter = new CartableFixesAdapter(this, factor.getItems());
                recyclerViewFixes.setLayoutManager(new LinearLayoutManager(this));
                recyclerViewFixes.setItemAnimator(new DefaultItemAnimator());
                recyclerViewFixes.setAdapter(cartableFixesAdapter);

                recyclerViewItems.setLayoutManager(new LinearLayoutManager(this));
                recyclerViewItems.setItemAnimator(new DefaultItemAnimator());
                recyclerViewItems.setAdapter(cartableItemsAdapter);

                // The pay button is shown only when the status is not_paied and the invoice is
                // payable. Any other combination hides it.
                if (factor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied) && factor.isPayable()) {
                    payButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setVisibility(View.GONE);
                }
                // The reference id and paid date rows are shown only for paid invoices. A null
                // reference id is replaced by a fixed Persian label.
                ref_id.setVisibility(factor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) ? View.VISIBLE : View.GONE);
                payed_date.setVisibility(factor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) ? View.VISIBLE : View.GONE);

                if (factor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)) {
                    ref_id.getContentView().setText(factor.getRefId() != null ? factor.getRefId() : "پرداخت دستی");
                    payed_date.getContentView().setText(TimeUtil.getShamsidate(factor.getPayedDate()));
                }
                FactorDetailActivity activity = this;
                // Each click creates a new FactorPardakhtUtil and keeps it in the field, so a
                // later onActivityResult reaches the latest one.
                payButton.setOnClickListener(view -> {
                    if (factor != null)
                        factorPardakhtUtil = new FactorPardakhtUtil(layoutProgressBar, activity, factor) {
                            @Override
                            public void payCancel() {
                                // On cancel only the progress overlay is hidden, and the invoice
                                // is left unchanged.
                                BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                            }

                            @Override
                            public void factorIsDeleted(String msg) {
                                BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                                // Closing this error dialog with its cancel button also finishes
                                // the activity.
                                MaterialMessageDialog messageDialog= new MaterialMessageDialog(FactorDetailActivity.this,FactorDetailActivity.this.getResources().getString(R.string.error) ,msg,true);
                                messageDialog.show();
                                messageDialog.cancelBtn.setOnClickListener(v -> FactorDetailActivity.this.finish());
                            }

                            @Override
                            public void payComplete(Object response, String status) {
                                // The response is turned into JSON with CustomGson and then read
                                // with org.json. The status string chooses the branch: "true",
                                // "false", or anything else.
                                if (response != null) {

                                    try {
                                        JSONObject resp, data;
                                        // On "true" the payload is under "data". The invoice is
                                        // marked paid, and refid and transaction_date are copied
                                        // only if present.
                                        if (status.equals("true")) {
                                            resp = new JSONObject(CustomGson.getGson().toJson(response));
                                            data = (JSONObject) resp.get("data");
                                            factor.setPayment_status(BuildingCartableManager.PaymentStatus.paied);
                                            if (data.has("refid"))
                                                factor.setRefId(data.getString("refid"));
                                            if (data.has("transaction_date")) {
                                                try {
                                                    // The expected format is year-month-day, a space,
                                                    // then hour:minute:second. If parsing fails the
                                                    // error is only printed, the paid date is left as it
                                                    // was, and the success path continues.
                                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                                    Date date = format.parse(data.getString("transaction_date"));
                                                    factor.setPayedDate(date);

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The invoice is saved first, then onResume redraws
                                            // the screen with its new status before the server's
                                            // "msg" is shown.
                                            factor.update();
                                            FactorDetailActivity.this.onResume();
                                            BaseActivity.showDialogMessage(FactorDetailActivity.this, FactorDetailActivity.this.getResources().getString(R.string.factor_pay), data.getString("msg"));
                                            BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                                        } else if (status.equals("false")) {
                                            // On "false" the "msg" is read from the top level of
                                            // the response rather than from a "data" object, and
                                            // the invoice is marked not paid.
                                            data = new JSONObject(CustomGson.getGson().toJson(response));
                                            factor.setPayment_status(BuildingCartableManager.PaymentStatus.not_paied);
                                            factor.update();
                                            FactorDetailActivity.this.onResume();

                                            BaseActivity.showDialogMessage(FactorDetailActivity.this, FactorDetailActivity.this.getResources().getString(R.string.factor_pay), data.getString("msg"));
                                            BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                                        } else
                                            BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                                    } catch (JSONException e) {

                                        // A missing "data" or "msg" key ends up here and shows the
                                        // generic try-again error.
                                        e.printStackTrace();
                                        BaseActivity.stopProgress(FactorDetailActivity.this.layoutProgressBar);
                                        BaseActivity.showDialogMessage(FactorDetailActivity.this, FactorDetailActivity.this.getResources().getString(R.string.error), FactorDetailActivity.this.getResources().getString(R.string.try_again));
                                    }

                                } else {
                                    // A null response shows the try-again error and redraws the
                                    // screen, without changing the invoice.
                                    BaseActivity.showDialogMessage(FactorDetailActivity.this, FactorDetailActivity.this.getResources().getString(R.string.error), FactorDetailActivity.this.getResources().getString(R.string.try_again));
                                    FactorDetailActivity.this.onResume();
                                }
                                // A dashboard refresh event is posted after every payComplete,
                                // whatever the outcome.
                                EventBus.getDefault().post(new RefreshDashboardEvent());
                            }
                        };

                });
                factorView.setFactor(factor);

                // When the description text matches the invoice title, it is replaced by a fixed
                // Persian placeholder.
                if (factor.getTitle().equals(description.getContentView().getText().toString()))
                    description.getContentView().setText("وارد نشده");

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is passed on, and only once a FactorPardakhtUtil has been created
        // by a pay click.
        if (requestCode == 10 && factorPardakhtUtil != null) {
            factorPardakhtUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
