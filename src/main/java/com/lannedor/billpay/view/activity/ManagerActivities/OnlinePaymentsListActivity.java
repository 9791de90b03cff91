/*
 * Shows the online payments of the building whose id arrives in the this_building extra.
 * getOnlinePayments runs on creation and on each swipe-to-refresh. A successful reply replaces the
 * list and its adapter, an empty reply shows the no-activity text instead of the list, and an
 * error shows the server's msg or a retry toast. The no-internet banner is set on each resume and
 * after each reply.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.OnlinePayment;
import com.lannedor.billpay.models.OnlinePaymentResponse;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.OnlinePaymentsAdapter;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlinePaymentsListActivity extends BaseActivity {
    /**
     * Progress overlay from this layout, passed to startProgress and stopProgress around each
     * request.
     */
    View layoutProgressBar;
    protected RecyclerView mRecyclerView;
    LinearLayout list_view;
    TextView noNetAccess , noActivityText;


    /**
     * Replaced as a whole by each successful reply rather than appended to.
     */
    ArrayList<OnlinePayment> onlinePayments = new ArrayList<>();

    protected OnlinePaymentsAdapter mAdapter;

    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_payments_list);
        initUI();
        setTitle(getString(R.string.online_payments));
        actionBar.getMenuIcon().setVisibility(View.GONE);
        // The drawer is both disabled and locked closed, so it cannot be opened on this screen.
        mDrawerLayout.setEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void initUI() {
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        mRecyclerView = findViewById(R.id.list);
        noActivityText = findViewById(R.id.not_activity);
        list_view = findViewById(R.id.list_view);
        noNetAccess = findViewById(R.id.no_internet_access);

        // The first fetch is queued before the list is configured; the reply sets a layout manager
        // again before attaching the adapter.
        getOnlinePayments(1);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = findViewById(R.id.swip);
        OnlinePaymentsListActivity context=OnlinePaymentsListActivity.this;
        // A swipe queues a fresh fetch and then stops the swipe spinner at once, while the
        // progress overlay shows the loading.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            context.getOnlinePayments(1);
            context.refreshItems();
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Fetches the building's payments and swaps them into the list; when ApiAccess.forceOnline
     * returns true nothing is sent.
     */
    public void getOnlinePayments(int activityID) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(getContext(), 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        // A missing extra yields building id 0, which is still sent.
        Long buildingId = getIntent().getLongExtra("this_building", 0L);
        RetrofitClient.getApiService(getContext()).getOnlinePayments(buildingId).enqueue(new Callback<OnlinePaymentResponse>() {
            @Override
            public void onResponse(Call<OnlinePaymentResponse> call, Response<OnlinePaymentResponse> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    onlinePayments = response.body().data;
                    // A non-empty list gets a new adapter and the list container is shown; an
                    // empty one shows the no-activity text and hides the container.
                    if (onlinePayments.size() > 0) {
                        mAdapter = new OnlinePaymentsAdapter(getContext(), onlinePayments);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(mAdapter);
                        noActivityText.setVisibility(View.GONE);
                        list_view.setVisibility(View.VISIBLE);

                    } else {
                        noActivityText.setVisibility(View.VISIBLE);
                        list_view.setVisibility(View.GONE);
                    }
                } else {
                    stopProgress(layoutProgressBar);
                    String msg = "";
                    try {
                        // The error body is read as JSON with a msg string, and any parse or cast
                        // problem falls back to the retry text.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        msg = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    MessageToast mToast = new MessageToast(getContext(), msg);
                    mToast.show(Toast.LENGTH_SHORT);
                }
                // After any response, the no-internet banner is updated so it reflects
                // the current connectivity.
                noNetAccess.setVisibility(ApiAccess.forceOnline(getContext(), 0, false) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<OnlinePaymentResponse> c, Throwable e) {
                stopProgress(layoutProgressBar);
                new MessageToast(getContext(), getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The same check, with its third argument false, here decides only whether the banner is
        // visible.
        if (ApiAccess.forceOnline(getContext(), 0, false)) {
            noNetAccess.setVisibility(View.VISIBLE);
        } else {
            noNetAccess.setVisibility(View.GONE);
        }
    }
}
