/*
 * Shows the user's merged units in a list, loading them from the local store or refreshing them
 * from the server. onResume picks the source: with the refresh flag set and the fragment visible
 * it calls getMergedUnitFromServer, otherwise it reads MergedUnit.getBuildingMergedUnits(). A
 * server refresh clears the stored units, runs each JSON entry through parseMergedUnit, stores it,
 * and rebuilds the adapter from the building-unit entries only. mergedUnitArrayList and mAdapter
 * are shared with the long-click handler, which passes them to the hosting listener so it can
 * change one item in place. The back key clears any selection in the list before the base class
 * handles it.
 */
package com.lannedor.billpay.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.adapter.MergedUnitAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class FragmentListMergedUnit extends FragmentBase implements ListAdaptersInterface {
    /**
     * Set only by the Intent constructor. It decides in onResume whether the list comes from the
     * server or from the local store.
     */
    boolean refresh = false; //means if refreshing from server or not
    FloatingActionButton fab;
    protected RecyclerView mRecyclerView;
    protected MergedUnitAdapter mAdapter;
    @Nullable
    ArrayList<MergedUnit> mergedUnitArrayList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    CheckBox checkBoxNotshow;
    CoordinatorLayout coordinatorLayout;
    View emptyLayout;

    public FragmentListMergedUnit() {
    }

    public FragmentListMergedUnit(Intent intent) {
        super(intent);
        // Only the presence of the extra counts; its value is never read, so even a false value
        // turns refreshing on.
        if (intent.hasExtra("refresh")) refresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG=Shortcut.fragmentsTagName.FragmentListMergedUnit.toString();
        // ui_init makes the same call again right after, with the same tag.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentListMergedUnit.toString(), -1);
        View mainView = inflater.inflate(R.layout.fragment_list_merged_unit, null);
        ui_init(mainView);
        return mainView;
    }


    protected void ui_init(final View view) {
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.my_merged_units));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentListMergedUnit.toString(), -1);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        checkBoxNotshow = view.findViewById(R.id.not_show_checkbox);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        // The spinner is stopped at once by refreshItems, not when the server answers, because the
        // request is enqueued and returns before the response arrives. The progress layout shows
        // the wait instead.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMergedUnitFromServer(getContext());
                refreshItems();
            }
        });
        emptyLayout = view.findViewById(R.id.empty_layout);
        // Unchecking does nothing. Checking saves the building_manager role, selects
        // bottom-navigation item 1, loads the home fragment and starts MainActivity. Any exception
        // on that path is printed and dropped.
        checkBoxNotshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    if(isChecked){
                        Pref.set(getContext(),"building_role","building_manager");
                        BaseActivity.selectedBottomNavigationItem=1;
                        MainActivity.loadFragment(getActivity(), new FragmentHome(),null);
                        getContext().startActivity(new Intent(getContext(),MainActivity.class));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // isVisible() is false on the very first resume if the view is not yet attached to a
        // window. In that case the fragment falls back to the stored units even though refresh is
        // set.
        if(refresh && isVisible()){
            getMergedUnitFromServer(getContext());
            refreshItems();
        }else{
            // The stored data is used as it stands, with no request. If the store returns null,
            // the empty layout is shown.
            mergedUnitArrayList=(ArrayList<MergedUnit>)MergedUnit.getBuildingMergedUnits();
            this.mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList,this);
            mRecyclerView.setAdapter(mAdapter);
            emptyLayout.setVisibility(mergedUnitArrayList!=null && mergedUnitArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        }
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The listener is set again on every resume. ACTION_UP is checked so the back key acts
        // once per press rather than on both the down and the up event.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        BaseActivity.deselectAll(mRecyclerView);
                        return onBackPressed();
                    }
                }
                return false;
            }
        });

    }


    /**
     * Stops the refreshing animation of the SwipeRefreshLayout.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void listItemClick(int position) {

    }

    @Override
    public void listItemLongClicked(int position) {
        // position indexes mergedUnitArrayList, so it must match the adapter built from that same
        // list. The list, adapter and recycler view are passed along so the listener can update
        // the row in place.
        fragmentInteractionListenerInterface.changeMergedUnit(mergedUnitArrayList.get(position),mergedUnitArrayList,mAdapter,mRecyclerView,position);
    }
    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public boolean onBackPressed() {
        BaseActivity.deselectAll(mRecyclerView);
        return super.onBackPressed();
    }

    public void getMergedUnitFromServer(final Context context) {
        BaseActivity.startProgress(layoutProgressBar);
        // When forceOnline returns true, no request is made and the progress bar is hidden again.
        // The current list stays as it is.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
        } else {
            Call<Object> call = RetrofitClient.getApiService(context).getMergedUnitList();
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, final Response<Object> response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    // A response with a success code but an empty body is treated like an error.
                    // If the error body is missing, is not JSON, or has no string "msg", the
                    // exception is caught and the generic try-again text is shown.
                    if (!response.isSuccessful() || response.body() == null) {
                        String msg;
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            msg = (String) jObjError.get("msg");

                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = context.getString(R.string.try_again);
                        }
                        MessageToast messageBox = new MessageToast(context, msg);
                        messageBox.show(Toast.LENGTH_SHORT);
                    } else {

                        // The local store is cleared before parsing. An entry that fails to parse is
                        // skipped and the remaining entries are still stored.
                        mergedUnitArrayList = new ArrayList<>();
                        MergedUnit.clearAll();
                        try {
                            JSONObject jObjBuildDetailsRecord = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            JSONArray jsonArray = (JSONArray) jObjBuildDetailsRecord.get("data");
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject value = (JSONObject) jsonArray.get(i);
                                    MergedUnit mergedUnit = parseMergedUnit(value);
                                    // Units of both types are stored with create(), but only
                                    // building units go into the displayed list. A house entry is
                                    // therefore saved locally and left out of this screen.
                                    if (mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit))
                                        mergedUnitArrayList.add(mergedUnit);
                                    mergedUnit.create();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The adapter is rebuilt even when reading "data" failed. In that case the
                        // list is empty, because the store was already cleared, and the empty
                        // layout is shown.
                        mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList,FragmentListMergedUnit.this);
                        mRecyclerView.setAdapter(mAdapter);
                        emptyLayout.setVisibility(mergedUnitArrayList!=null && mergedUnitArrayList.size() > 0? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    String msg = context.getString(R.string.try_again);
                    MessageToast messageBox = new MessageToast(context, msg);
                    messageBox.show(Toast.LENGTH_SHORT);
                }
            });
        }

    }

    /**
     * Builds a MergedUnit from one server JSON object, reading fields in order. A JSONException
     * stops the reading at the field that raised it, and the partly filled object is still
     * returned. For example, a missing "latitude" leaves longitude, credit, rooms, bill numbers
     * and unpaid count unset.
     */
    public static MergedUnit parseMergedUnit(JSONObject data) {
        MergedUnit mergedUnit = new MergedUnit();
        try {
            mergedUnit.setSpMergedUnitId(data.getLong("unit_id"));
            // building_id may be missing or JSON null. Either way the building id is left at its
            // default.
            if (data.has("building_id") && !data.isNull("building_id")) {
                mergedUnit.setBuildingId(data.getLong("building_id"));
            }
            mergedUnit.setTitle(String.valueOf(data.get("unit_name")));
            // Any unit_type other than "house" is treated as a building unit. Only building units
            // read permission_status and a required building_title.
            if (data.getString("unit_type").equals("house")) {
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            } else {
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
                // Only the value "pending" sets a status; any other value, including the text
                // "null", leaves it unset.
                if(data.has("permission_status") && !data.getString("permission_status").equals("null") &&  data.getString("permission_status").equals("pending"))
                    mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                mergedUnit.setBuildingTitle(data.getString("building_title"));
            }
            // String.valueOf turns a JSON null into the text "null". That matches no case, so
            // unknown or null roles and house types leave the field unset.
            switch (String.valueOf(data.get("user_role"))) {
                case "owner":
                    mergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
                    break;
                case "tenant":
                    mergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);
                    break;
                case "landlord":
                    mergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                    break;
            }
            switch (String.valueOf(data.get("type"))) {
                case "Residential":
                    mergedUnit.setHouseType(MergedUnit.HouseType.Residential);
                    break;
                case "OldResidential":
                    mergedUnit.setHouseType(MergedUnit.HouseType.OldResidential);
                    break;
                case "Apartment":
                    mergedUnit.setHouseType(MergedUnit.HouseType.Apartment);
                    break;
                case "Commercial":
                    mergedUnit.setHouseType(MergedUnit.HouseType.Commercial);
                    break;
                case "Administrative":
                    mergedUnit.setHouseType(MergedUnit.HouseType.Administrative);
                    break;
                case "StoreHouse":
                    mergedUnit.setHouseType(MergedUnit.HouseType.StoreHouse);
                    break;
            }
            mergedUnit.setLatitude(data.getString("latitude"));
            mergedUnit.setLongitude(data.getString("longitude"));
            mergedUnit.setCredit(String.valueOf(data.get("budget_credit")));
            // A rooms value of JSON null reads back as the string "null" and is skipped. Any other
            // value that is not a number makes getInt throw, which ends parsing.
            if (data.has("rooms") && data.get("rooms") != null && !(data.getString("rooms").equals("null"))) {
                mergedUnit.setRoomCount(data.getInt("rooms"));
            }
            if (data.has("bill_attach_all")) {
                // bill_attach_all is read as a string and parsed again. This works whether the
                // server sends a JSON array or an array encoded as a string.
                JSONArray jsonArray = new JSONArray(data.getString("bill_attach_all"));
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject value = jsonArray.getJSONObject(i);
                    // bill_type "1", "2" and "3" fill the water, electricity and gas pairs. A type
                    // of "build" fills the building number; any other type fills the unit number.
                    // Other bill_type values are ignored, and a later entry of the same kind
                    // overwrites an earlier one.
                    switch (value.getString("bill_type")) {
                        case "1":
                            if (value.getString("type").equals("build")) {
                                mergedUnit.buildingWater = value.getString("bill_number");
                            } else {
                                mergedUnit.unitWater = value.getString("bill_number");
                            }
                            break;
                        case "2":
                            if (value.getString("type").equals("build")) {
                                mergedUnit.buildingElec = value.getString("bill_number");
                            } else {
                                mergedUnit.unitElec = value.getString("bill_number");
                            }
                            break;
                        case "3":
                            if (value.getString("type").equals("build")) {
                                mergedUnit.buildingGas = value.getString("bill_number");
                            } else {
                                mergedUnit.unitGas = value.getString("bill_number");
                            }
                            break;
                    }
                }
            }
            if(data.has("count_factor_not_pay") ){
                mergedUnit.setUnpaiedFactorCount(data.getInt("count_factor_not_pay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mergedUnit;
    }
}
