/*
 * Shows the user's buildings in a list and keeps it in step with the server. On each resume the
 * list and adapter are rebuilt from the locally stored Building records. A swipe-to-refresh calls
 * getBuildingListFromServer, and saveToBuilding then parses the returned array through
 * parseBuilding, saves each item and rebuilds the adapter. The fields list and mAdapter are always
 * replaced together, so a position reported by the adapter indexes the list used in
 * listItemLongClicked. The floating button opens the new-building screen, and checking the
 * checkbox switches the stored role and starts the main screen again.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ChangeBuildingInterface;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.fragments.FragmentHome;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the adapter's click callback and the building-change callback; it is passed as
 * this for both roles to every BuildingListAdapter it creates.
 */
public class ListBuildingFragment extends FragmentBase implements ListAdaptersInterface, ChangeBuildingInterface {

    CoordinatorLayout coordinatorLayout;
    View emptyLayout, layoutProgressBar;
    CheckBox checkBoxNotshow;
    FloatingActionButton fab;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the rows bound to mAdapter. It is swapped for a fresh list before each new adapter is
     * built, never reused across adapters.
     */
    ArrayList<Building> list = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected BuildingListAdapter mAdapter;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registers this screen with the host under the ListBuildingFragment tag. onResume repeats
        // the call, so the host is told again when the screen comes back from another one.
        activityTAG = Shortcut.fragmentsTagName.ListBuildingFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingFragment.toString(), -1L);
        View view = inflater.inflate(R.layout.fragment_list_building, null);
        ui_init(view);
        return view;
    }


    protected void ui_init(View rootview) {
        checkBoxNotshow = rootview.findViewById(R.id.not_show_checkbox);
        layoutProgressBar = rootview.findViewById(R.id.layoutProgressBar);
        coordinatorLayout = rootview.findViewById(R.id.coordinator);
        mRecyclerView = rootview.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        fab = (FloatingActionButton) rootview.findViewById(R.id.fab);
        emptyLayout = (View) rootview.findViewById(R.id.empty_layout);
        showFabButton(getContext(), fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NewBuildingPropertiesActivity.class));
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swip);
        // The spinner is turned off at once by refreshItems, not when the reply arrives; the
        // progress layout started in getBuildingListFromServer covers the wait.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBuildingListFromServer();
                refreshItems();
            }
        });
        checkBoxNotshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking acts: the role preference becomes building_user, the home fragment
                // is loaded, bottom navigation index 1 is recorded and MainActivity is started
                // again. Unchecking does nothing, and any failure is only printed.
                if (isChecked) {
                    try {
                        Pref.set(getContext(), "building_role", "building_user");
                        MainActivity.loadFragment(getActivity(), new FragmentHome(), null);
                        BaseActivity.selectedBottomNavigationItem = 1;
                        getContext().startActivity(new Intent(getContext(), MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the user's buildings and replaces the stored set. Errors end in a toast while the
     * screen is still attached, using the server's "msg" when it can be read, else the generic
     * retry text.
     */
    public void getBuildingListFromServer() {

        // Progress starts before the connectivity check. When ApiAccess.forceOnline returns true,
        // no request is sent and the progress is hidden again here.
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(getActivity(), 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        Call<Object> call;
        call = RetrofitClient.getApiService(getContext()).getUserBuildings();
        call.enqueue(new Callback<Object>() {
            @Override

            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    Building.clearAll();
                    try {
                        // The body arrives as a generic Object, so it is turned back into JSON
                        // text with the app's Gson and re-read with org.json to reach "data". A
                        // missing or non-array "data" throws here and is only printed.
                        JSONObject jsonRootObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray jsonArray = (JSONArray) jsonRootObject.get("data");
                        // An empty "data" array also goes through, so the list and the empty view
                        // show that no building is left.
                        saveToBuilding(String.valueOf(jsonArray));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isAdded()) {
                    // An error that comes after the user has left the screen is not shown.
                    String message = "";
                    // A null error body or a "msg" that is not a string throws, and the catch then
                    // falls back to the try_again text.
                    try {
                        JSONObject jsonRootObject = new JSONObject(response.errorBody().string());
                        message = (String) jsonRootObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    new MessageToast(getActivity(), message).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Progress is hidden on every failure, but the toast needs an attached fragment
                // because getString throws once the fragment is detached.
                BaseActivity.stopProgress(layoutProgressBar);
                if (isAdded())
                    new MessageToast(getActivity(), getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.buildings_mneu));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingFragment.toString(), -1L);
        // The list is rebuilt from the local store on every resume, so whatever the store holds
        // when the screen returns is shown without a network call.
        list = new ArrayList<>();
        List<Building> newBuildingList = Building.all();
        for (Building building : newBuildingList) {
            list.add(building);
        }

        mAdapter = new BuildingListAdapter(getActivity(), list, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, this, this);
        mRecyclerView.setAdapter(mAdapter);
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);

        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only. Row selection is cleared before the base class's
                // onBackPressed decides whether the event is consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseActivity.deselectAll(mRecyclerView);
                    return onBackPressed();
                }

                return false;
            }
        });
    }

    /**
     * Takes the JSON text of the "data" value and hides progress first, whatever the input. Text
     * that does not parse (json stays null) or a top-level object changes nothing. An array
     * replaces list, saves each building through createOrUpdate and rebuilds the adapter and empty
     * view. An element that throws JSONException is skipped, so the others are still shown and
     * saved.
     */
    public void saveToBuilding(String result) throws JSONException {
        BaseActivity.stopProgress(layoutProgressBar);
        Object json = null;
        try {
            json = new JSONTokener(result).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json instanceof JSONObject) {

        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    org.json.JSONObject e = (org.json.JSONObject) array.get(i);
                    Building docObject = parseBuilding(e);
                    list.add(docObject);
                    Building.createOrUpdate(docObject);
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
     * Copies one server object: name to title, id to spBuildingId, type to buildingType and, when
     * present, not_verify_factors to notVerifyFactors. For
     * {"name":"A","id":7,"type":"Commercial","not_verify_factors":"3"} it yields title "A", id 7,
     * Commercial and 3. A type outside the three cases leaves buildingType as Building sets it. An
     * error on any field stops the copying there, and the partly filled object is still returned.
     */
    public Building parseBuilding(org.json.JSONObject building) {
        Building building1 = new Building();
        try {
            building1.title = String.valueOf(building.get("name"));
            building1.spBuildingId = building.getLong("id");
            String type = String.valueOf(building.get("type"));
            switch (type) {
                case "Residential":
                    building1.buildingType = Building.BuildingType.Residential;
                    break;
                case "Commercial":
                    building1.buildingType = Building.BuildingType.Commercial;
                    break;
                case "Administrative":
                    building1.buildingType = Building.BuildingType.Administrative;
                    break;
            }
            if (building.has("not_verify_factors"))
                building1.notVerifyFactors = Integer.parseInt(building.getString("not_verify_factors"));
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.stopProgress(layoutProgressBar);
        }
        return building1;
    }

    @Override
    public void setSelectedBuilding(Building building) {

    }

    @Override
    public void listItemClick() {
        // A plain row tap only asks the host to hide the fading action bar.
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public void listItemClick(int pos) {

    }

    @Override
    public void listItemLongClicked(int pos) {
        // pos comes from the adapter built over this same list, so list.get(pos) is the row that
        // was pressed.
        fragmentInteractionListenerInterface.changeBuilding(list.get(pos), list, mAdapter, mRecyclerView, pos);
    }
}
