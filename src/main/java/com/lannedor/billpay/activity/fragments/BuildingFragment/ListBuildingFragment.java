/*
 * Lists the manager's buildings and lets them refresh the list from the server or add a building.
 * onResume fills the list from the local Building store without a network call. Swipe refresh runs
 * getBuildingListFromServer, which clears the store; saveToBuilding then parses the reply, stores
 * each building through createOrUpdate and rebuilds the adapter. list and mAdapter are replaced
 * together each time, so positions from adapter callbacks index list. The checkbox switches the
 * saved role to building_user and restarts the main screen, and releasing the back key clears row
 * selection before the fragment's own back handling.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.ChangeBuildingInterface;
import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.fragments.FragmentHome;
import com.lannedor.billpay.activity.managerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ListBuildingFragment extends FragmentBase implements ListAdaptersInterface, ChangeBuildingInterface {

    /**
     * Always the list the current adapter was built over; listItemLongClicked relies on this when
     * it indexes it by position.
     */
    ArrayList<Building> list = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    FloatingActionButton fab;
    View layoutProgressBar;
    protected BuildingListAdapter mAdapter;
    CheckBox checkBoxNotshow;

    @Override
    public void onStart() {
        super.onStart();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.ListBuildingFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingFragment.toString(), -1L);

        View rootView = inflater.inflate(R.layout.fragment_list_building, null);
        ui_init(rootView);
        return rootView;
    }

    CoordinatorLayout coordinatorLayout;
    View emptyLayout;

    protected void ui_init(View rootView) {

        checkBoxNotshow = rootView.findViewById(R.id.not_show_checkbox);
        layoutProgressBar = rootView.findViewById(R.id.layoutProgressBar);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        showFabButton(getContext() , fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new-building screen is opened without extras.
                startActivity(new Intent(getContext(), NewBuildingPropertiesActivity.class));
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh fetches from the server, and refreshItems stops the spinner straight
                // away; the progress layout stays until the reply arrives.
                getBuildingListFromServer();
                refreshItems();
            }
        });
        // checking the box switches the user to the resident role and restarts the main screen
        checkBoxNotshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Only checking acts; unchecking does nothing. The role is saved before the home
                // fragment is loaded and MainActivity is started, and any failure in these steps
                // is only printed.
                if (checked)
                    try {
                        Pref.set(getContext() , "building_role" , "building_user");
                        MainActivity.loadFragment(getActivity(), new FragmentHome(), null);
                        getContext().startActivity(new Intent(getContext() , MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    SwipeRefreshLayout mSwipeRefreshLayout;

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
        // The title and tag are set on every resume, not only when the view is created.
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.buildings_mneu));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingFragment.toString(), -1L);
        // The list is rebuilt from the local store on each resume, so buildings saved by a refresh
        // appear here without a server call; an empty store shows the empty view.
        list = new ArrayList<>();
        for (Building building : Building.all()) {
            list.add(building);
        }

        mAdapter = new BuildingListAdapter(getActivity(), list, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, this, this);
        mRecyclerView.setAdapter(mAdapter);

        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);

        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Row selection is cleared before back is handled, and the result of
                        // onBackPressed decides whether the key event is consumed.
                        BaseActivity.deselectAll(mRecyclerView);
                        return ListBuildingFragment.this.onBackPressed();
                    }
                return false;
            }
        });
    }

    /**
     * Fetches the user's buildings. Progress is shown here and hidden in the callback, on the
     * offline early return, or in the catch for send errors.
     */
    public void getBuildingListFromServer() {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(getActivity(), 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiBuilding apiAccess = new ApiBuilding(getActivity());
            apiAccess.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                @Override
                public void Result(int code, String message, Object object) {
                    // Progress stops before the result code is checked, so it ends on both success
                    // and failure.
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (code == ApiAccess.ResultCode_Success) {
                        // The local store is cleared before parsing. If the response fails to
                        // parse, the store stays empty, and saveToBuilding is not called, so the
                        // screen keeps its current list until the next resume.
                        Building.clearAll();
                        try {
                            JSONArray res=(JSONArray) new JSONObject(new String((byte[]) object, "UTF-8")).get("data");
                            // The array is serialised back to text and parsed again inside
                            // saveToBuilding; an empty one leaves an empty list and the empty view.
                            saveToBuilding(String.valueOf(res));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isAdded()) {
                        // An error that comes after the user has left the screen is not shown.
                        new MessageToast(getActivity(), message).show(0);
                    }
                }
            });
            apiAccess.getUserBuildings();
        } catch (Exception x) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(getActivity(), getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Parses a JSON array text into buildings, stores each one and shows them. Text that is not an
     * array, or that fails to parse, leaves list and adapter untouched.
     */
    public void saveToBuilding(String buildings) throws JSONException {
        BaseActivity.stopProgress(layoutProgressBar);
        Object json = null;
        try {
            json = new JSONTokener(buildings).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json instanceof JSONArray) {
            JSONArray data = (JSONArray) json;
            list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // An element that fails with JSONException is skipped, and the rest are still
                // stored and listed.
                try {
                    Building building = parseBuilding((JSONObject) data.get(i));
                    list.add(building);
                    Building.createOrUpdate(building);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mAdapter = new BuildingListAdapter(getActivity(), list, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, this, this);
            mRecyclerView.setAdapter(mAdapter);
            emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Maps one server object to a Building: name to title, id to spBuildingId, type to
     * buildingType, and not_verify_factors when present. E.g. name A, id "42", type Commercial
     * gives title A, id 42 and Commercial, with notVerifyFactors left as the new Building had it.
     */
    public Building parseBuilding(JSONObject obj) {
        Building building = new Building();
        try {
            building.title = String.valueOf(obj.get("name"));
            building.spBuildingId=Long.parseLong(String.valueOf(obj.get("id")));
            String type = String.valueOf(obj.get("type"));
            // A type outside the three names leaves buildingType as the new Building had it.
            switch (type) {
                case "Residential":
                    building.buildingType = Building.BuildingType.Residential;
                    break;
                case "Commercial":
                    building.buildingType = Building.BuildingType.Commercial;
                    break;
                case "Administrative":
                    building.buildingType = Building.BuildingType.Administrative;

                    break;
            }
            if (obj.has("not_verify_factors")) {
                building.notVerifyFactors = Integer.parseInt(obj.getString("not_verify_factors"));
            }

        } catch (Exception x) {
            // On any failure the building is still returned with the fields set before the
            // failure, and progress is hidden.
            x.printStackTrace();
            BaseActivity.stopProgress(layoutProgressBar);
        }
        return building;
    }

    @Override
    public void listItemLongClicked(int possition) {
        fragmentInteractionListenerInterface.changeBuilding(list.get(possition), list, mAdapter, mRecyclerView, possition);
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    /**
     * Plain taps on a row do nothing in this screen.
     */
    @Override
    public void listItemClick(int possition) {

    }

    @Override
    public void setSelectedBuilding(Building building) {
    }
}
