/*
 * Shows a building's fixed shared charges in a RecyclerView and lets the manager add new ones or
 * refresh them from the server. onCreateView inflates the layout and wires the add button, list
 * and swipe-to-refresh in ui_init. onResume then loads charge categories for thisBuilding from the
 * local database into a SharedFixtAdapter. A swipe refresh first reloads the building's units, and
 * only when that finishes fetches the charges, replaces the stored BuildingUnitCharge rows with
 * the response rows and rebuilds the adapter. buildingChargesCat is shared between the adapter and
 * the long-click handler, so both are replaced together.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.managerActivities.NewChargeActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.DataFromServer;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ListShareFixFragment extends FragmentBase implements ListAdaptersInterface {
    FloatingActionButton fab;
    CustomSnackBar customSnackBar;
    protected RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    protected SharedFixtAdapter mAdapter;
    /**
     * Backing list for the adapter and the lookup source for long-clicked positions. It is
     * reassigned in onResume and after a successful refresh, each time paired with a new adapter
     * built from it.
     */
    List<BuildingUnitCharge> buildingChargesCat = new ArrayList<>();
    View emptyLayout;
    TextView emptyTitle;
    TextView emptySubTitle;

    public ListShareFixFragment() {
    }

    public ListShareFixFragment(Intent intent) {
        super(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.ListShareFixFragment.toString();

        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingShareFixFragment.toString(), -1L);
        final View view = inflater.inflate(R.layout.activity_manager_share_fix, null);



        ui_init(view);
        returnBuildingHome = true;
        return view;
    }

    /**
     * This must run before onResume, which relies on mRecyclerView, emptyLayout and customSnackBar
     * being set here.
     */
    protected void ui_init(View v) {
        customSnackBar = (CustomSnackBar) v.findViewById(R.id.snackbar_layout);
        layoutProgressBar = (View) v.findViewById(R.id.layoutProgressBar);
        //fab
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a charge needs at least one unit for this building in the local database.
                // With none, a dialog asks the manager to add units instead of opening
                // NewChargeActivity. The analytics event is recorded in both cases.
                if (com.lannedor.billpay.db.BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    Intent intent = new Intent(getContext(), NewChargeActivity.class);
                    // Only the server building id is passed, under the key this_building.
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                } else
                    BaseActivity.showDialogMessage(getContext(), getResources().getString(R.string.add_unit), getResources().getString(R.string.add_unit_description));
                AppCenterAnalyticsUtil.trackButtonClick("add_charge", activityTAG, "header");
            }
        });
        //recyclerview
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyTitle = (TextView) v.findViewById(R.id.empty_title);
        emptySubTitle = (TextView) v.findViewById(R.id.empty_subtitle);
        // The empty-state texts are set once here, and emptyLayout's visibility is toggled later
        // from the charge count.
        emptyTitle.setText("شارژ ثابت وجود ندارد");
        emptySubTitle.setText("با تپ روی دایره (+) یک شارژ ثابت برای ساختمان ایجاد کنید");
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The charge fetch runs only in this completion callback, so units are reloaded
                // from the server before charges are requested.
                DataFromServer dataFromServer = new DataFromServer() {
                    @Override
                    public void onCompleteGettingData() {
                        getShareFixedListFromServer(getActivity(), thisBuilding);
                        // refreshItems only stops the swipe spinner. It runs right after the
                        // charge request is issued, while layoutProgressBar keeps showing progress
                        // and the list itself is swapped later by that request's callback.
                        refreshItems();
                    }
                };
                dataFromServer.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);
            }
        });
    }

    void refreshItems() {
        // Load complete
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.share_fix) + " " + thisBuilding.title);
        // The list is rebuilt from the database on every resume, which picks up charges added in
        // NewChargeActivity once the user returns to this fragment.
        buildingChargesCat = com.lannedor.billpay.db.BuildingUnitCharge.allCategories(thisBuilding);
        mAdapter = new SharedFixtAdapter(getContext(), buildingChargesCat, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, customSnackBar, thisBuilding, this);
        mRecyclerView.setAdapter(mAdapter);

        // With 0 categories the empty-state layout is shown, and with 1 or more it is hidden.
        emptyLayout.setVisibility(buildingChargesCat.size() > 0 ? View.GONE : View.VISIBLE);

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press acts once instead of on both key down
                // and key up, and returning true consumes it. Selections are cleared in both
                // branches. A visible snackbar is slid down and hidden first, and only a press
                // with no snackbar showing pops the fragment.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseActivity.deselectAll(mRecyclerView);
                    if (customSnackBar.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                        customSnackBar.startAnimation(animation);
                        customSnackBar.setVisibility(View.GONE);
                    } else {
                        popStackFragment();

                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Starts the progress bar, then issues an asynchronous request. Progress is stopped again by
     * the forceOnline early return, the result callback, or the catch for errors while setting up
     * the call.
     */
    private void getShareFixedListFromServer(final Context context, Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        try {

            // When forceOnline returns true, the request is not sent at all.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCharge api = new ApiCharge(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Stored charges are cleared only on a successful response, once it has
                        // been parsed and just before the response rows are inserted.
                        try {
                            // The response arrives as raw bytes and is decoded as UTF-8 before
                            // JSON parsing. The rows are under the top-level key data.
                            String convertedStrData = new String((byte[]) response, "UTF-8");
                            JSONObject obj = new JSONObject(convertedStrData);
                            JSONArray arr = (JSONArray) obj.get("data");

                            List<com.lannedor.billpay.db.BuildingUnitCharge> chargesListV2 = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject objchargeInfo = (JSONObject) arr.get(i);
                                com.lannedor.billpay.db.BuildingUnitCharge buildingUnitCharge = new com.lannedor.billpay.db.BuildingUnitCharge();
                                buildingUnitCharge.setBuildingId(thisBuilding.spBuildingId);
                                // Values go through String.valueOf before parsing, so ids sent as
                                // JSON numbers or as numeric strings both work: 42 and "42" each
                                // give 42L.
                                buildingUnitCharge.setSpChargeId(Long.parseLong(String.valueOf(objchargeInfo.get("id"))));
                                buildingUnitCharge.setCategoryId(Long.parseLong(String.valueOf(objchargeInfo.get("group_id"))));
                                buildingUnitCharge.setSpUnitId(Long.parseLong(String.valueOf(objchargeInfo.get("building_unit_id"))));
                                buildingUnitCharge.setTitle(String.valueOf(objchargeInfo.get("title")));
                                buildingUnitCharge.setAmount(String.valueOf(objchargeInfo.get("share_fix_amount")));
                                buildingUnitCharge.setPayPeriod(String.valueOf(objchargeInfo.get("period_month")));
                                buildingUnitCharge.setStartMonth(Integer.parseInt(String.valueOf(objchargeInfo.get("start_month"))));
                                buildingUnitCharge.setStartYear(Integer.parseInt(String.valueOf(objchargeInfo.get("start_year"))));
                                buildingUnitCharge.setPayDay(String.valueOf(objchargeInfo.get("job_day")));
                                buildingUnitCharge.setDeadlineDay(String.valueOf(objchargeInfo.get("deadline_day")));

                                // A share_fix_type other than these three leaves the charge type
                                // unset on the new row.
                                switch (String.valueOf(objchargeInfo.get("share_fix_type"))) {
                                    case "installments":
                                        buildingUnitCharge.setChargeType(com.lannedor.billpay.db.BuildingUnitCharge.ChargeType.installments);
                                        break;
                                    case "buildingCharge":
                                        buildingUnitCharge.setChargeType(com.lannedor.billpay.db.BuildingUnitCharge.ChargeType.buildingCharge);
                                        break;
                                    case "others":
                                        buildingUnitCharge.setChargeType(com.lannedor.billpay.db.BuildingUnitCharge.ChargeType.others);
                                        break;
                                }


                                chargesListV2.add(buildingUnitCharge);

                            }

                            com.lannedor.billpay.db.BuildingUnitCharge.clearAll();
                            for (com.lannedor.billpay.db.BuildingUnitCharge charge : chargesListV2) {
                                charge.create();
                            }

                            // The adapter is fed from allCategories on the database rather than
                            // from chargesListV2, so the displayed list matches what onResume
                            // would load.
                            buildingChargesCat = com.lannedor.billpay.db.BuildingUnitCharge.allCategories(thisBuilding);
                            // ListShareFixFragment.this is needed because a plain this here would
                            // be the anonymous callback, not the ListAdaptersInterface.
                            mAdapter = new SharedFixtAdapter(getContext(), buildingChargesCat, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, customSnackBar, thisBuilding, ListShareFixFragment.this);
                            mRecyclerView.setAdapter(mAdapter);

                            emptyLayout.setVisibility(buildingChargesCat.size() > 0 ? View.GONE : View.VISIBLE);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // On a failed result, the server's message is shown as a toast and the
                        // stored charges stay as they were.
                        MessageToast toast = new MessageToast(context, message);
                        toast.show(0);
                    }
                }
            });
            api.getBuildingUnitShareFix(building);
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(0);
        }
    }

    @Override
    public void listItemClick(int position) {

    }

    @Override
    public void listItemLongClicked(int position) {
        // position indexes buildingChargesCat, which lines up with the adapter only because both
        // are replaced together. The item, the whole list, the adapter and the RecyclerView all go
        // to the host's changeShareFix.
        fragmentInteractionListenerInterface.changeShareFix(buildingChargesCat.get(position), (ArrayList) buildingChargesCat, mAdapter, mRecyclerView, position);
    }

    @Override
    public void listItemClick() {
        // A plain click only asks the host to hide the faded action bar, while listItemClick(int)
        // does nothing.
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

}
