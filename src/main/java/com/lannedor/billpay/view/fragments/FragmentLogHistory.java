/*
 * Shows the user's activity log one page at a time. Pages come from getActivitiesLog, which
 * appends each page to activityLogArrayList, or replaces the list for page 1, and then rebuilds
 * the adapter. startNumer tracks the last page asked for: the "more" button advances it, a swipe
 * resets it to 1, and a failed load steps it back. Each response that still finds the view calls
 * onResume again, which refreshes the no-internet label and the back-key listener. Leaving with
 * the back key schedules an animation that brings the activity's update bar back into view.
 */
package com.lannedor.billpay.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.ActivityLog;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.LogHistoryAdapter;
import com.lannedor.billpay.view.custom.MessageToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogHistory extends FragmentBase {
    /**
     * Assigned in ui_init before the first request, because getActivitiesLog shows and hides it at
     * once.
     */
    View layoutProgressBar;
    protected RecyclerView mRecyclerView;
    /**
     * Page 1 replaces this list and later pages append to it. The adapter is built again from the
     * whole list after each page.
     */
    ArrayList<ActivityLog> activityLogArrayList = new ArrayList<>();
    protected LogHistoryAdapter mAdapter;
    /**
     * Number of the last page requested; a page that fails to load steps it back.
     */
    int startNumer = 1;
    TextView noActivityText;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView noNetAccess;
    Button more;
    View list_view;

    @Override
    public void onStart() {
        super.onStart();
        isRoot = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentLogHistory.toString(), -1);
        activityTAG = Shortcut.fragmentsTagName.FragmentLogHistory.toString();
        View mainView = inflater.inflate(R.layout.activity_history_log, null);
        ui_init(mainView);
        return mainView;
    }

    protected void ui_init(final View view) {
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        noActivityText = (TextView) view.findViewById(R.id.not_activity);
        list_view = view.findViewById(R.id.list_view);
        // The request is asynchronous. Its callback runs after ui_init returns, so the views
        // assigned below are set by then. A view made again (back from another screen) starts
        // paging from the first page too.
        startNumer = 1;
        getActivitiesLog(1);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        noNetAccess = (TextView) view.findViewById(R.id.no_internet_access);
        more = (Button) view.findViewById(R.id.more);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // paging restarts from the first page
                startNumer = 1;
                getActivitiesLog(1);
                // refreshItems stops the swipe spinner right away. The request answers later
                // through its callback.
                refreshItems();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter advances before the request and steps back if that page fails to
                // load, so the next tap asks for it again.
                startNumer++;
                getActivitiesLog(startNumer);
            }
        });

    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void getActivitiesLog(final int start) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(getContext(), 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            // No request is made, so the counter steps back. For example, start 3 leaves
            // startNumer at 2, so the next "more" tap asks for page 3 again; start 1 gives max(1,
            // 0) = 1.
            startNumer = Math.max(1, start - 1);
        } else {
            Call<Object> call = RetrofitClient.getApiService(getContext()).getUserActivityLog(start);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, final Response<Object> response) {
                    // An answer that comes after the user has left the screen has no views to fill.
                    if (getView() == null)
                        return;
                    if (!response.isSuccessful() || response.body() == null) {
                        BaseActivity.stopProgress(layoutProgressBar);
                        startNumer = Math.max(1, start - 1);
                        String msg;
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            msg = (String) jObjError.get("msg");

                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = getString(R.string.try_again);
                        }
                        MessageToast messageBox = new MessageToast(getContext(), msg);
                        messageBox.show(Toast.LENGTH_SHORT);
                    } else {
                        try {
                            // A new list object is made rather than cleared. The adapter built
                            // from the earlier list keeps its own reference until it is replaced
                            // below.
                            if (start == 1)
                                activityLogArrayList = new ArrayList<>();
                            JSONObject jObjBuildDetailsRecord = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            final String isContinueShowMore = jObjBuildDetailsRecord.getString("is_continue");
                            // The button stays visible only when the server sends the string
                            // "true". Any other value hides it and ends paging.
                            more.setVisibility(isContinueShowMore.equals("true") ? View.VISIBLE : View.GONE);
                            JSONArray jsonArray = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ActivityLog log = new ActivityLog();
                                    log.setAction(((JSONObject) jsonArray.get(i)).get("action").toString());
                                    log.setType(((JSONObject) jsonArray.get(i)).get("type").toString());
                                    log.setData(((JSONObject) jsonArray.get(i)).get("data").toString());
                                    if (((JSONObject) jsonArray.get(i)).has("status")) {
                                        log.setStatus(((JSONObject) jsonArray.get(i)).get("status").toString());
                                    }
                                    // Dates are read as "yyyy-MM-dd HH:mm:ss" with an English
                                    // locale, so digit parsing does not depend on the device
                                    // language. A value in any other form throws and ends the
                                    // loop; entries added before it stay in the list.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                    Date date = new Date();
                                    date = simpleDateFormat.parse(((JSONObject) jsonArray.get(i)).get("created_at").toString());
                                    log.setCreatedDate(date);
                                    activityLogArrayList.add(log);
                                }
                                mAdapter = new LogHistoryAdapter(getContext(), activityLogArrayList);
                                // A new layout manager and animator are set on each page. Together
                                // with the new adapter, this resets the list, so for pages after
                                // the first the view scrolls to the last entry.
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(mAdapter);
                                noActivityText.setVisibility(View.GONE);
                                list_view.setVisibility(View.VISIBLE);
                                if (start > 1)
                                    mRecyclerView.scrollToPosition(activityLogArrayList.size() - 1);
                            } else {
                                noActivityText.setVisibility(View.VISIBLE);
                                list_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            BaseActivity.stopProgress(layoutProgressBar);
                            e.printStackTrace();
                        }
                        BaseActivity.stopProgress(layoutProgressBar);
                    }
                    // Re-runs onResume after every response that finds the screen, to refresh the
                    // no-internet label and the back-key listener.
                    onResume();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    // No message is shown on a transport failure. Only the page counter is stepped
                    // back, so the same page can be asked for again.
                    startNumer = Math.max(1, start - 1);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.activity_log));
        // The third argument is false here, unlike in getActivitiesLog. The result only sets
        // whether the no-internet label is visible.
        if (ApiAccess.forceOnline(getContext(), 0, false)) {
            noNetAccess.setVisibility(View.VISIBLE);
        } else noNetAccess.setVisibility(View.GONE);
        // getView() is null if this runs after the view was destroyed. The resulting exception is
        // caught and printed.
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
    public boolean onBackPressed() {
        // The animation is only scheduled here, so it runs after the base class has handled the
        // back press.
        bringUpdateBarToFront();
        return super.onBackPressed();
    }

    private void bringUpdateBarToFront() {
        Handler handler = new Handler();
        // Runs 300 ms later on the thread's looper; the activity may be gone by then, hence the
        // null check. The pivot at the bar's measured height makes it grow up from its bottom edge
        // to full height over 200 ms, and bringToFront draws it above its siblings.
        handler.postDelayed(() -> {
            if (getActivity() != null) {
                View updateBar = getActivity().findViewById(R.id.update_available_layout);
                if (updateBar != null) {
                    updateBar.setPivotY(updateBar.getMeasuredHeight());
                    updateBar.animate().scaleY(1).setDuration(200).start();
                    updateBar.bringToFront();
                }
            }
        }, 300);
    }

}
