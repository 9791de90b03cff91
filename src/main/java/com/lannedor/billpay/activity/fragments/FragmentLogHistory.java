/*
 * Shows the user's activity log one page at a time, fetched from the server. getActivitiesLog
 * requests a page, and its callback parses the entries into activityLogArrayList, starting a new
 * list for page 1 and appending for later pages, then rebuilds the adapter over the whole list.
 * The "more" button and swipe-to-refresh choose which page is asked for through startNumer, which
 * steps back when a page cannot be fetched. Each response that still finds the view calls
 * onResume, which sets the title, shows the offline notice and installs the back-key listener.
 */
package com.lannedor.billpay.activity.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.LogHistoryAdapter;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.models.ActivityLog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiUserActivities;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLogHistory extends FragmentBase {


    protected RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View list_view;

    /**
     * Accumulates entries across pages. It is replaced with a new list when page 1 loads and
     * handed whole to each new adapter.
     */
    ArrayList<ActivityLog> activityLogArrayList = new ArrayList<>();
    TextView noActivityText;
    TextView noNetAccess;

    View layoutProgressBar;

    Button more;

    protected LogHistoryAdapter mAdapter;

    @Override
    public void onStart() {
        super.onStart();
        isRoot = false;
    }

    /**
     * Current page number. Swipe resets it to 1, and "more" increments it before requesting; a
     * page that fails to load steps it back.
     */
    int startNumer = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(view, container, savedInstanceState);
        // Reports this screen to the host listener under its tag name before the layout is built.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentLogHistory.toString(), -1L);
        activityTAG = Shortcut.fragmentsTagName.FragmentLogHistory.toString();
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View parent = view.inflate(R.layout.activity_history_log, null);
        ui_init(parent);
        return parent;
    }

    protected void ui_init(View view) {
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        noActivityText = (TextView) view.findViewById(R.id.not_activity);
        list_view = view.findViewById(R.id.list_view);


        // The request goes out before more and noNetAccess are looked up. The callback uses both,
        // so it must arrive after ui_init returns. A view made again (back from another screen)
        // starts paging from the first page too.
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
                // Reloading from the first page restarts paging
                startNumer = 1;
                getActivitiesLog(1);
                // The swipe spinner stops right after the request starts; layoutProgressBar shows
                // the request itself.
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


    /**
     * Requests page start of the log. When ApiAccess.forceOnline returns true nothing is sent and
     * the counter steps back one page, never below 1: a tap that moved it from 3 to 4 leaves it at
     * 3, and page 1 stays 1.
     */
    public void getActivitiesLog(final int start) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(getContext(), 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                startNumer = Math.max(1, start - 1);
                return;
            }

            ApiUserActivities mIO = new ApiUserActivities(getContext());
            mIO.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object object) {
                    // An answer that comes after the user has left the screen has no views to fill.
                    if (getView() == null)
                        return;
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        byte[] data = (byte[]) object;
                        try {

                            // Page 1 starts a fresh list; any later page appends to what is
                            // already loaded.
                            if (start == 1) {
                                activityLogArrayList = new ArrayList<>();
                            }
                            // The is_continue flag is read first, so a missing key throws before
                            // any entry of the page is added.
                            JSONObject listJson = new JSONObject(new String((byte[]) object, "UTF-8"));
                            String isContinue = listJson.getString("is_continue");
                            // Only the exact text "true" shows the more button; any other value
                            // hides it.
                            more.setVisibility(isContinue.equals("true") ? View.VISIBLE : View.GONE);


                            JSONObject billJson = new JSONObject(new String((byte[]) data, "UTF-8"));
                            JSONArray listJSONArray = (JSONArray) billJson.get("data");
                            if (listJSONArray.length() > 0) {
                                for (int i = 0; i < listJSONArray.length(); i++) {
                                    ActivityLog primaryBills = new ActivityLog();
                                    primaryBills.setAction(((JSONObject) listJSONArray.get(i)).get("action").toString());
                                    primaryBills.setType(((JSONObject) listJSONArray.get(i)).get("type").toString());
                                    primaryBills.setData(((JSONObject) listJSONArray.get(i)).get("data").toString());
                                    primaryBills.setStatus(((JSONObject) listJSONArray.get(i)).get("status").toString());
                                    // created_at must match yyyy-MM-dd HH:mm:ss. A value that does
                                    // not parse throws into the catch below, which skips the rest
                                    // of the page and the adapter rebuild, while entries already
                                    // added stay in the list.
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                    new Date();
                                    primaryBills.setCreatedDate(format.parse(((JSONObject) listJSONArray.get(i)).get("created_at").toString()));
                                    activityLogArrayList.add(primaryBills);

                                }
                                // The adapter is rebuilt over the whole accumulated list rather
                                // than told about the new rows.
                                mAdapter = new LogHistoryAdapter(getContext(), activityLogArrayList);
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(mAdapter);
                                noActivityText.setVisibility(View.GONE);
                                list_view.setVisibility(View.VISIBLE);

                                // After a later page the list jumps to its last entry: with 20
                                // entries from page 1 and 20 from page 2 it scrolls to position
                                // 39.
                                if (start > 1) {
                                    mRecyclerView.scrollToPosition(activityLogArrayList.size() - 1);
                                }

                            } else {
                                noActivityText.setVisibility(View.VISIBLE);
                                list_view.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            BaseActivity.stopProgress(layoutProgressBar);
                            e.printStackTrace();
                        }
                        BaseActivity.stopProgress(layoutProgressBar);

                    } else {
                        // A failed page steps the counter back, so the next tap on more asks for
                        // that page again, and shows the server's message.
                        BaseActivity.stopProgress(layoutProgressBar);
                        startNumer = Math.max(1, start - 1);
                        new MessageToast(getContext(), message).show(0);
                    }
                    // Re-runs onResume after every response that finds the screen, success or
                    // not. This refreshes the title, the offline notice and the back-key listener.
                    onResume();
                }
            });
            mIO.getUserActivityLog(start);
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.activity_log));
        // Here the result of forceOnline, called with false, decides whether the no-internet
        // notice shows.
        if (ApiAccess.forceOnline(getContext(), 0, false))
            noNetAccess.setVisibility(View.VISIBLE);
        else
            noNetAccess.setVisibility(View.GONE);

        // The root view is made focusable and focused so the back-key listener receives key
        // events; on release of the back key the press goes to onBackPressed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    return onBackPressed();
                } else
                    return false;
            }
        });
    }


}
