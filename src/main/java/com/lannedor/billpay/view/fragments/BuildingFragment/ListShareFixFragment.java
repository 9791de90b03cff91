/*
 * Lists the building's fixed shared charges grouped by category, and lets the manager add a
 * charge, refresh from the server and long-press a category to edit it through the host. Each
 * resume shows what the local BuildingUnitCharge store holds, without a network call. A pull-down
 * refresh first runs DataFromServer's unit fetch, and from its completion hook calls
 * getShareFixedListFromServer, which replaces the stored charges with the server's list and
 * rebuilds the adapter from the store. Row events come back through ListAdaptersInterface, and the
 * position they carry indexes buildingChargesCat.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.DataFromServer;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargeActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ListShareFixFragment extends FragmentBase implements ListAdaptersInterface {

    SwipeRefreshLayout mSwipeRefreshLayout;
    protected SharedFixtAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    TextView emptyTitle, emptySubTitle;
    View emptyLayout;
    FloatingActionButton fab;
    CustomSnackBar customSnackBar;
    /**
     * Starts empty and is replaced by allCategories in onResume and after each fetch. It must be
     * the same list that was passed to the current adapter, or listItemLongClicked picks the wrong
     * entry.
     */
    List<BuildingUnitCharge> buildingChargesCat = new ArrayList<>();

    public ListShareFixFragment() {
    }

    public ListShareFixFragment(Intent indentUp) {
        super(indentUp);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;

        // activityTAG takes the ListShareFixFragment name, while the host is told
        // ListBuildingShareFixFragment; both names come from the same Shortcut enum.
        activityTAG = Shortcut.fragmentsTagName.ListShareFixFragment.toString();


        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingShareFixFragment.toString(), -1);

        view = inflater.inflate(R.layout.activity_manager_share_fix, null);
        ui_init(view);

        returnBuildingHome = true;

        return view;
    }

    protected void ui_init(View view) {

        customSnackBar = view.findViewById(R.id.snackbar_layout);
        // layoutProgressBar is an inherited field; binding it here gives the adapter,
        // DataFromServer and the charge fetch the same progress view.
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A charge needs units: with none stored for this building, a dialog is shown
                // instead of opening NewChargeActivity. The building is passed by its spBuildingId
                // under "this_building", not as an object.
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    Intent intent = new Intent(getContext(), NewChargeActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);

                } else {

                    BaseActivity.showDialogMessage(getContext(), getResources().getString(R.string.add_unit), getResources().getString(R.string.add_unit_description));

                }

                // Recorded on every tap, whether the screen opened or the dialog was shown; the
                // static FragmentBase.activityTAG holds the tag set in onCreateView.
                AppCenterAnalyticsUtil.trackButtonClick("add_charge", FragmentBase.activityTAG, "header");


            }
        });

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyTitle = view.findViewById(R.id.empty_title);
        emptySubTitle = view.findViewById(R.id.empty_subtitle);
        // The empty-state texts are set in code rather than from string resources.
        emptyTitle.setText("شارژ ثابت وجود ندارد");
        emptySubTitle.setText("با تپ روی دایره (+) یک شارژ ثابت برای ساختمان ایجاد کنید");


        mSwipeRefreshLayout = view.findViewById(R.id.swip);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The charge fetch and the spinner stop sit in the onCompleteGettingData override,
                // so they run when DataFromServer calls that hook, not right after
                // getUnitListFromServer starts.
                DataFromServer dataFromServer = new DataFromServer() {
                    @Override
                    public void onCompleteGettingData() {

                        getShareFixedListFromServer(getActivity(), thisBuilding);

                        refreshItems();
                    }
                };

                // Passes layoutProgressBar so that the unit fetch uses the same progress view as
                // the charge fetch.
                dataFromServer.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);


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

    @Override
    public void onResume() {
        super.onResume();

        // thisBuilding is used here and in the fetch without a null check, so it must be set
        // before the fragment resumes.
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.share_fix) + " " + thisBuilding.title);


        // Reads the local store only; within this class, fresh server data arrives only through a
        // pull-down refresh.
        buildingChargesCat = BuildingUnitCharge.allCategories(thisBuilding);


        // The adapter gets the progress view, snack bar and building it works with, and this
        // fragment receives its row events.
        mAdapter = new SharedFixtAdapter(getContext(), buildingChargesCat, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, customSnackBar, thisBuilding, this);

        mRecyclerView.setAdapter(mAdapter);

        // Zero categories shows the empty layout; any other count hides it.
        emptyLayout.setVisibility(buildingChargesCat.size() > 0 ? View.GONE : View.VISIBLE);


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {

                    // Back first clears the row selection. If the snack bar is showing, it slides
                    // down and is hidden, and the press ends there. Only a later press, once the
                    // snack bar is gone, pops the fragment.
                    BaseActivity.deselectAll(mRecyclerView);
                    if (customSnackBar.getVisibility() == View.VISIBLE) {
                        Animation mLoadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                        customSnackBar.startAnimation(mLoadAnimation);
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

    private void getShareFixedListFromServer(final Context context, Building building) {

        BaseActivity.startProgress(layoutProgressBar);

        // When forceOnline returns true, the request is skipped and the progress view hidden; the
        // stored charges and the list stay as they are.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).getBuildingUnitShareFix(building.spBuildingId);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {

                    // Stored charges are cleared once the whole response has parsed, so the local
                    // store ends up holding only what this response lists.
                    try {
                        // Gson reserialises the generic body so that org.json can read the "data"
                        // array by key.
                        String jsonObject = CustomGson.getGson().toJson(response.body());
                        JSONArray jsonArray = (JSONArray) new JSONObject(jsonObject).get("data");

                        List<BuildingUnitCharge> sharedFixList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);

                            BuildingUnitCharge newBuildingUnitCharge = new BuildingUnitCharge();
                            newBuildingUnitCharge.setBuildingId(thisBuilding.spBuildingId);

                            // Each field below is copied only when its key exists, so an absent
                            // key leaves that BuildingUnitCharge field as it was after
                            // construction.
                            if (object.has("id"))
                                newBuildingUnitCharge.setSpChargeId(object.getLong("id"));

                            if (object.has("group_id"))
                                newBuildingUnitCharge.setCategoryId(object.getLong("group_id"));

                            if (object.has("building_unit_id"))
                                newBuildingUnitCharge.setSpUnitId(object.getLong("building_unit_id"));


                            if (object.has("title"))
                                newBuildingUnitCharge.setTitle(String.valueOf(object.get("title")));

                            // The amount is read as a long and stored as its decimal string, so
                            // 250000 becomes "250000"; getLong drops any fraction.
                            if (object.has("share_fix_amount"))
                                newBuildingUnitCharge.setAmount(String.valueOf(object.getLong("share_fix_amount")));

                            if (object.has("period_month"))
                                newBuildingUnitCharge.setPayPeriod(String.valueOf(object.get("period_month")));

                            // start_month and start_year are read through their string form, so
                            // both the number 7 and the string "7" give 7.
                            if (object.has("start_month"))
                                newBuildingUnitCharge.setStartMonth(Integer.parseInt(String.valueOf(object.get("start_month"))));

                            if (object.has("start_year"))
                                newBuildingUnitCharge.setStartYear(Integer.parseInt(String.valueOf(object.get("start_year"))));


                            if (object.has("job_day"))
                                newBuildingUnitCharge.setPayDay(String.valueOf(object.get("job_day")));


                            if (object.has("deadline_day"))
                                newBuildingUnitCharge.setDeadlineDay(String.valueOf(object.get("deadline_day")));

                            // Unlike the fields above, share_fix_type is read without has(), so a
                            // missing key throws JSONException and ends the batch before anything
                            // is stored. Any value other than the three listed leaves the charge
                            // type unset.
                            String chargeType = String.valueOf(object.get("share_fix_type"));
                            switch (chargeType) {
                                case "buildingCharge":
                                    newBuildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                                    break;
                                case "others":
                                    newBuildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.others);
                                    break;
                                case "installments":
                                    newBuildingUnitCharge.setChargeType(BuildingUnitCharge.ChargeType.installments);
                                    break;
                            }

                            // The records are saved once all have parsed. The list shown is
                            // rebuilt below from the store, grouped by category.
                            sharedFixList.add(newBuildingUnitCharge);
                        }
                        // Because clearAll runs only after the loop, a batch that throws during
                        // parsing leaves the earlier stored charges untouched; the parsed records
                        // are then written one by one with create().
                        BuildingUnitCharge.clearAll();
                        for (BuildingUnitCharge charge : sharedFixList) {
                            charge.create();
                        }

                        buildingChargesCat = BuildingUnitCharge.allCategories(thisBuilding);
                        // ListShareFixFragment.this is needed here, because inside the Callback a
                        // plain this would be the callback, not the listener.
                        mAdapter = new SharedFixtAdapter(getContext(), buildingChargesCat, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, customSnackBar, thisBuilding, ListShareFixFragment.this);

                        mRecyclerView.setAdapter(mAdapter);

                        emptyLayout.setVisibility(buildingChargesCat.size() > 0 ? View.GONE : View.VISIBLE);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {

                    String msg;
                    try {
                        // The error body is expected as JSON with a string "msg"; any failure to
                        // read it falls back to the generic retry text.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        msg = (String) obj.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    (new MessageToast(context, msg)).show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport or conversion failures hide the progress view and show the retry text.
                BaseActivity.stopProgress(layoutProgressBar);

                String msg = context.getString(R.string.try_again);
                (new MessageToast(context, msg)).show(Toast.LENGTH_SHORT);

            }
        });

    }

    @Override
    public void listItemLongClicked(int position) {
        // The category at the long-pressed position goes to the host along with the full list, the
        // adapter and the recycler view. The position is valid only if it comes from the adapter
        // built on this same list.
        fragmentInteractionListenerInterface.changeShareFix(buildingChargesCat.get(position), (ArrayList) buildingChargesCat, mAdapter, mRecyclerView, position);
    }

    /**
     * Clicks on a single row need no action on this screen.
     */
    @Override
    public void listItemClick(int position) {

    }

    @Override
    public void listItemClick() {
        // The no-argument click only asks the host to hide its fading action bar.
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

}
