/*
 * Manages the bill codes whose SMS payment is disabled, kept in a local DisableSmsBillCode table
 * and on a server. ui_init overrides the base class hook to set up the list, the help button,
 * pull-to-refresh and the add button, and onResume rebuilds the list and adapter from the local
 * table each time the screen shows. Adding a code validates it, sends it to the server, and only
 * on success stores it locally and appends it to the list. A refresh replaces the whole local
 * table with the server's list and redisplays it. Both network paths show layoutProgressBar while
 * working and make no request when ApiAccess.forceOnline returns true.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.DisablePayBillItemAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.DisableSmsBillCode;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiDisableSmsPayBill;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DividerItemDecoration;
import com.lannedor.billpay.widget.VerticalSpaceItemDecoration;
import com.github.clans.fab.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisableSabzpardazPayBillActivity extends BaseActivity {

    /**
     * In-memory rows behind the adapter; onResume replaces the list and addBillToBlackList appends
     * to it.
     */
    ArrayList<DisableSmsBillCode> list = new ArrayList<>();
    RecyclerView listView;
    public TextView noBillNumbers;
    protected DisablePayBillItemAdapter adapter;
    public View progressBarLayoutDialog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton fab;
    /**
     * Held in a field so the accept callback can reach the dialog's edittext.
     */
    DialogConfirm dialogConfirm;

    @Override
    public void onStart() {
        activityTAG = "DisableSabzpardazPayBillActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        // actionBar, mDrawerLayout and layoutProgressBar used in this class are inherited fields,
        // not declared here.
        super.ui_init();

        setContentView(R.layout.dialog_disable_sms_list);
        noBillNumbers = (TextView) findViewById(R.id.no_paybill_textview);
        listView = (RecyclerView) findViewById(R.id.list_view);
        actionBar.getTitleView().setText(getContext().getString(R.string.disableEdit));
        // The drawer is locked closed and its menu icon hidden, so the drawer cannot be opened
        // here.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBar.getMenuIcon().setVisibility(View.GONE);
        actionBar.getShare().setVisibility(View.VISIBLE);
        // The share button is reused as a help button that opens a message dialog explaining this
        // screen.
        actionBar.getShare().setImageResource(R.mipmap.icon_help);
        actionBar.getShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.help_disable_bills), true).show();
            }
        });

        listView = (RecyclerView) findViewById(R.id.list_view);
        // Vertical list with a 2-unit gap and a 2-unit background_gray divider between rows.
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new VerticalSpaceItemDecoration(2));
        listView.addItemDecoration(new DividerItemDecoration(2, getResources().getColor(R.color.background_gray)));

        progressBarLayoutDialog = findViewById(R.id.layoutProgressBar);
        noBillNumbers = (TextView) findViewById(R.id.no_paybill_textview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull fetches the server list; refreshItems then stops the swipe spinner at
                // once, before the request ends, so only layoutProgressBar tracks the request.
                refreshBlackList(DisableSabzpardazPayBillActivity.this);
                refreshItems();
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm = new DialogConfirm(getContext().getResources().getString(R.string.enter_bill_code), "",
                        true, false, getContext(), true, null, new DialogConfirm.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        EditText edt = (EditText) dialogConfirm.findViewById(R.id.edittext);
                        try {
                        // Empty input is rejected before parsing. Input such as "12a", or a number
                        // too long for a long, makes Long.parseLong throw and gets the same error
                        // toast from the catch. Numeric input must also pass Bill.isBillCodeValid.
                        if (edt.getText().toString().length() > 0 && Bill.isBillCodeValid(Long.parseLong(edt.getText().toString()))) {

                            addBillToBlackList(getContext(), Long.parseLong((edt.getText().toString())));
                        } else {
                            new MessageToast(getContext(), getContext().getResources().getString(R.string.error_bill_code)).show(0);
                        }
                        } catch (NumberFormatException e) {
                            new MessageToast(getContext(), getContext().getResources().getString(R.string.error_bill_code)).show(0);
                        }
                    }
                }, false, getResources().getString(R.string.bill_code_title));

                dialogConfirm.show();
                // Logs the click on the add button to analytics with this screen's tag.
                AppCenterAnalyticsUtil.trackButtonClick("addBillToBlackList", activityTAG, "header");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // A new list is built on every resume, so rows written elsewhere, including by
        // refreshBlackList, appear here.
        list = new ArrayList<>();
        for (DisableSmsBillCode item : DisableSmsBillCode.all()) {
            list.add(item);
        }

        // The empty-state text shows only when the table has no rows.
        noBillNumbers.setVisibility(DisableSmsBillCode.all().size() > 0 ? View.GONE : View.VISIBLE);

        // A new adapter is created on each resume and gets the inherited progress layout.
        adapter = new DisablePayBillItemAdapter(this, list, layoutProgressBar);
        listView.setAdapter(adapter);
    }

    /**
     * Ends the swipe animation only; the actual reload happens in refreshBlackList.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends one bill code to the server and mirrors it locally only after a success result. The
     * progress layout is shown first and hidden on every path: when forceOnline returns true, at
     * the end of the callback, or when starting the request throws.
     */
    public void addBillToBlackList(final Context context, final Long billCode) {
        startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, no request is made and the progress is hidden at
            // once.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
            } else {
                ApiDisableSmsPayBill api = new ApiDisableSmsPayBill(context);

                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultcode, String result, Object object) {

                        if (resultcode == ApiAccess.ResultCode_Success) {
                            // Stores the code locally and appends it to the shown list, so it
                            // appears without a reload; the empty-state text hides because the
                            // list now has at least one row.
                            DisableSmsBillCode disableSmsBillCode = new DisableSmsBillCode();
                            disableSmsBillCode.billCode = billCode;
                            disableSmsBillCode.create();

                            list.add(disableSmsBillCode);
                            adapter.notifyDataSetChanged();
                            noBillNumbers.setVisibility(View.GONE);
                        } else {
                            // On failure the result text from the API is shown as a toast and
                            // nothing is stored.
                            new MessageToast(context, result).show(0);
                        }

                        stopProgress(layoutProgressBar);
                    }
                });

                api.addBillToBlackList(billCode);
            }
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Replaces the whole local table with the black list returned by the server, then redisplays
     * it through onResume.
     */
    public void refreshBlackList(final Context context) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
            } else {
                ApiDisableSmsPayBill api = new ApiDisableSmsPayBill(context);

                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultcode, String result, Object object) {
                        // Progress is hidden as soon as a response arrives, before any parsing.
                        stopProgress(layoutProgressBar);

                        if (resultcode == ApiAccess.ResultCode_Success) {
                            // The table is cleared before parsing, so a body that cannot be parsed
                            // leaves it empty or only partly filled.
                            DisableSmsBillCode.clearAll();
                            String decoded = null;
                            try {
                                // object is read as the raw UTF-8 body, which must be a JSON
                                // object whose data array holds objects with a string bill_number,
                                // e.g. {"data":[{"bill_number":"123"}]}.
                                decoded = new String((byte[]) object, "UTF-8");

                                JSONObject job = new JSONObject(decoded);
                                JSONArray json = (JSONArray) job.get("data");

                                for (int i = 0; i < json.length(); i++) {
                                    DisableSmsBillCode disableSmsBillCode = new DisableSmsBillCode();
                                    disableSmsBillCode.setBillCode(Long.parseLong(json.getJSONObject(i).getString("bill_number")));
                                    disableSmsBillCode.create();
                                    // Each insert is followed by onResume, which rebuilds the list
                                    // and adapter from the table.
                                    DisableSabzpardazPayBillActivity.this.onResume();
                                }
                                // This call redisplays the list even when the data array is empty,
                                // so the empty-state text then shows.
                                DisableSabzpardazPayBillActivity.this.onResume();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed result leaves the local table untouched and shows the API's
                            // message.
                            new MessageToast(context, result).show(0);
                        }

                    }
                });

                api.getSmsBlackList();
            }
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

}
