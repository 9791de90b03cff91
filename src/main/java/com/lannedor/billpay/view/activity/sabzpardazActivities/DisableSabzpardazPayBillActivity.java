/*
 * Manages the list of bill codes stored in the local DisableSmsBillCode table, which mirrors a
 * server-side blacklist. onResume rebuilds the list and adapter from the local table, and the
 * ui_init override builds the views it relies on. The add button opens a dialog that validates a
 * bill code and calls addBillToBlackList, which stores the code locally only after the server
 * accepts it. Pulling to refresh calls refreshBlackList, which replaces the local table with the
 * server's list and then reruns onResume to redraw the list.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.DisablePayBillItemAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.widget.DividerItemDecoration;
import com.lannedor.billpay.view.widget.VerticalSpaceItemDecoration;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisableSabzpardazPayBillActivity extends BaseActivity {

    public TextView noBillNumbers;
    public View progressBarLayoutDialog;
    FloatingActionButton fab;
    RecyclerView listView;
    protected DisablePayBillItemAdapter adapter;
    /**
     * Replaced with a new list on each onResume. The adapter is built on that same list, so items
     * appended later in addBillToBlackList appear in the current adapter.
     */
    ArrayList<DisableSmsBillCode> list = new ArrayList<DisableSmsBillCode>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    DialogConfirm dialogConfirm;


    @Override
    public void onStart() {
        this.activityTAG = "DisableSabzpardazPayBillActivity";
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
        super.ui_init();
        // The content view is set after super.ui_init and before any of the findViewById calls
        // below.
        setContentView(R.layout.dialog_disable_sms_list);
        noBillNumbers = findViewById(R.id.no_paybill_textview);
        listView = findViewById(R.id.list_view);

        // actionBar and mDrawerLayout are inherited from BaseActivity. The share button is
        // repurposed as a help icon.
        actionBar.getTitleView().setText(getContext().getString(R.string.disableEdit));
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBar.getMenuIcon().setVisibility(View.GONE);
        actionBar.getShare().setVisibility(View.VISIBLE);
        actionBar.getShare().setImageResource(R.mipmap.icon_help);
        actionBar.getShare().setOnClickListener(view -> new MaterialMessageDialog(
                getActivity(),
                getResources().getString(R.string.help),
                getResources().getString(R.string.help_disable_bills),
                true).show());
        listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new VerticalSpaceItemDecoration(2));
        // Adds a 2-unit vertical gap and a 2-unit gray divider between rows.
        listView.addItemDecoration(new DividerItemDecoration(2, getResources().getColor(R.color.background_gray)));
        progressBarLayoutDialog = findViewById(R.id.layoutProgressBar);
        noBillNumbers = findViewById(R.id.no_paybill_textview);
        mSwipeRefreshLayout = findViewById(R.id.swip);
        // The swipe spinner is stopped right away by refreshItems. Progress for the network
        // request is shown separately through layoutProgressBar.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    refreshBlackList(this);
                    refreshItems();
                }
        );

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(view -> {
            dialogConfirm = new DialogConfirm(getContext().getResources().getString(R.string.enter_bill_code), "",
                    true, false, getContext(), true, null, dialog -> {
                // Reads the code the user typed in the dialog's edit text when the dialog's
                // callback runs.
                EditText t = dialogConfirm.findViewById(R.id.edittext);
                try {
                // Empty input is rejected before parsing. Text that is not a number or does not
                // fit in a long, such as "abc", throws NumberFormatException and reaches the same
                // error toast below. A parsed number must also pass Bill.isBillCodeValid.
                if ((t.getText().toString().length() > 0 && Bill.isBillCodeValid(Long.parseLong(t.getText().toString())))) {
                    addBillToBlackList(getContext(), Long.parseLong(t.getText().toString()));
                } else {
                    new MessageToast(getContext(), getContext().getResources().getString(R.string.error_bill_code)).show(Toast.LENGTH_SHORT);
                }
                } catch (NumberFormatException e) {
                    new MessageToast(getContext(), getContext().getResources().getString(R.string.error_bill_code)).show(Toast.LENGTH_SHORT);
                }
            }, false, getResources().getString(R.string.bill_code_title));
            dialogConfirm.show();
            // Logged on every button tap, whatever the user later does in the dialog.
            AppCenterAnalyticsUtil.trackButtonClick("addBillToBlackList",activityTAG,"header");
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        list = new ArrayList<>();
        for (DisableSmsBillCode item : DisableSmsBillCode.all()) {
            list.add(item);
        }
        // The empty-state text is shown only when the local table has no rows.
        noBillNumbers.setVisibility(DisableSmsBillCode.all().size() > 0 ? View.GONE : View.VISIBLE);
        // The inherited progress layout is handed to the adapter.
        adapter = new DisablePayBillItemAdapter(this, list, layoutProgressBar);
        listView.setAdapter(adapter);
    }

    void refreshItems() {
        // Load complete
        onItemsLoadComplete();
    }

    /**
     * Only ends the pull-to-refresh animation.
     */
    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Shows progress first. When ApiAccess.forceOnline returns true, progress is hidden and no
     * request is made.
     */
    public void addBillToBlackList(Context context, final Long billCode) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        // The code is sent as its decimal string, and the callback runs after the asynchronous
        // request completes.
        RetrofitClient.getApiService(context).addBillToBlacklist(String.valueOf(billCode)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    DisableSmsBillCode item = new DisableSmsBillCode();
                    // A code whose id already exists locally is not inserted again, and the user
                    // sees the repetitive_bill toast even though the server accepted the request.
                    if (DisableSmsBillCode.getDao().queryForId(billCode) == null) {
                        item.billCode = billCode;
                        item.create();
                        list.add(item);
                        adapter.notifyDataSetChanged();
                        noBillNumbers.setVisibility(View.GONE);
                    } else {
                        new MessageToast(context, getString(R.string.repetitive_bill)).show(Toast.LENGTH_SHORT);
                    }

                } else {
                    // Uses the "msg" field of the JSON error body. Any problem reading it, such as
                    // a missing body, invalid JSON, a missing field or a non-string value, falls
                    // back to the try_again text.
                    String message = null;
                    try {
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, message).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);

            }
        });
    }


    /**
     * Downloads the full blacklist and replaces the local table with it, using the same progress
     * and offline check as addBillToBlackList.
     */
    public void refreshBlackList(Context context) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(context).getSmsBlackList().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The local table is cleared before the body is parsed. If parsing then throws
                    // JSONException, the table stays empty and the list is not rebuilt.
                    DisableSmsBillCode.clearAll();
                    JSONArray contacts = null;
                    try {
                        // The untyped body is re-serialized with Gson so org.json can read the
                        // "data" array. Each element supplies its "bill_number" as a long.
                        JSONObject jsonObj = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        contacts = (JSONArray) jsonObj.get("data");
                        for (int i = 0; i < contacts.length(); i++) {
                            DisableSmsBillCode disableSmsBillCode = new DisableSmsBillCode();
                            disableSmsBillCode.setBillCode(contacts.getJSONObject(i).getLong("bill_number"));
                            disableSmsBillCode.create();
                            onResume();
                        }
                        // Rebuilds the list and adapter from the refreshed table.
                        onResume();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String message = null;
                    try {
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, message).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Hides progress and shows the generic retry message when the request itself
                // fails.
                stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);

            }
        });
    }



}
