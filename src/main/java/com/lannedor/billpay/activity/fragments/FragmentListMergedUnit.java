/*
 * Lists the user's merged units that are building units, reading them from local MergedUnit
 * storage or fetching them from the server. A fragment built from an intent with a "refresh" extra
 * fetches on every resume; otherwise onResume fills the adapter from
 * MergedUnit.getBuildingMergedUnits. getMergedUnitFromServer decodes the response, turns each
 * entry into a MergedUnit with parseMergedUnit, replaces the stored units and rebuilds the adapter
 * from the building units only. Swipe-to-refresh runs the same fetch, long-pressing a row hands it
 * to the host listener, and ticking the checkbox switches the saved role and returns to the home
 * screen.
 */
package com.lannedor.billpay.activity.fragments;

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

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.adapter.MergedUnitAdapter;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiMergedUnit;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is silenced because the class keeps a constructor taking an Intent;
 * when the system recreates the fragment it uses the no-argument constructor, so refresh is false
 * after recreation.
 */
@SuppressLint("ValidFragment")
public class FragmentListMergedUnit extends FragmentBase implements ListAdaptersInterface {


    /**
     * Units shown in the list. It is replaced as a whole on each load and shared with the adapter
     * and the long-press handler, so adapter positions index into it.
     */
    ArrayList<MergedUnit> mergedUnitArrayList;

    CoordinatorLayout coordinatorLayout;

    FloatingActionButton fab;
    protected RecyclerView mRecyclerView;
    protected MergedUnitAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View emptyLayout;
    /**
     * Set only by the intent constructor and never cleared, so such an instance fetches from the
     * server on each onResume instead of reading storage.
     */
    boolean refresh = false;

    CheckBox checkBoxNotshow;


    /**
     * Leaves refresh false, so the list is read from local storage on resume.
     */
    public FragmentListMergedUnit() {
    }

    public FragmentListMergedUnit(Intent intent) {
        super(intent);
        if (intent.hasExtra("refresh"))
            refresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(view, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentListMergedUnit.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentListMergedUnit.toString(), -1L);
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View parent = view.inflate(R.layout.fragment_list_merged_unit, null);
        ui_init(parent);
        return parent;
    }

    protected void ui_init(View view) {
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.my_merged_units));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentListMergedUnit.toString(), -1L);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);

        checkBoxNotshow = (CheckBox) view.findViewById(R.id.not_show_checkbox);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshItems stops the swipe spinner as soon as the request has been started;
                // the request itself is shown through layoutProgressBar.
                getMergedUnitFromServer(getContext());
                refreshItems();
            }
        });

        emptyLayout = view.findViewById(R.id.empty_layout);

        checkBoxNotshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked acts: it saves building_manager as the building_role
                // preference, loads FragmentHome and starts MainActivity. Unchecking does nothing,
                // and any exception is printed and dropped.
                if (isChecked) {
                    try {
                        Pref.set(getContext(), "building_role", "building_manager");
                        MainActivity.loadFragment(getActivity(), new FragmentHome(), null);
                        getContext().startActivity(new Intent(getContext(), MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();

        // With refresh set, the list is filled by the server callback; otherwise it comes straight
        // from storage, and the empty layout shows when that list is null or has no items.
        if (refresh) {
            getMergedUnitFromServer(getContext());
            refreshItems();
        } else {
            mergedUnitArrayList = (ArrayList<MergedUnit>) MergedUnit.getBuildingMergedUnits();
            mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList, this);
            mRecyclerView.setAdapter(mAdapter);
            emptyLayout.setVisibility(mergedUnitArrayList == null || mergedUnitArrayList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));


        coordinatorLayout.setVisibility(View.VISIBLE);


        // The root view must be focusable and focused to receive key events; on release of the
        // back key the row selection is cleared before the back press is handled.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseActivity.deselectAll(mRecyclerView);
                    return onBackPressed();
                } else
                    return false;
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
    public void listItemClick(int pos) {

    }

    @Override
    public void listItemLongClicked(int position) {

        // Passes the pressed unit and its position, together with the list, adapter and
        // RecyclerView this screen displays, to the host listener.
        fragmentInteractionListenerInterface.changeMergedUnit(mergedUnitArrayList.get(position), mergedUnitArrayList, mAdapter, mRecyclerView, position);
    }


    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public boolean onBackPressed() {
        // Clears any row selection before FragmentBase handles back, whether reached from the key
        // listener or called directly.
        BaseActivity.deselectAll(mRecyclerView);
        return super.onBackPressed();
    }


    /**
     * Builds a MergedUnit from one server entry. A JSONException, such as a required key being
     * missing, stops filling at that point and the partly filled unit is still returned. A
     * NumberFormatException from the id parsing is not caught here and reaches the caller.
     */
    public static MergedUnit parseMergedUnit(JSONObject mergedUnitJson) {
        MergedUnit mUnit = new MergedUnit();
        try {
            // Going through String.valueOf accepts the id as a number or a string: 42 and "42"
            // both give 42L.
            mUnit.setSpMergedUnitId(Long.parseLong(String.valueOf(mergedUnitJson.get("unit_id"))));

            // In org.json a JSON null is JSONObject.NULL, which equals null, so the building id is
            // left unset for a JSON null.
            if (mergedUnitJson.get("building_id") != null && !mergedUnitJson.get("building_id").equals(null))
                mUnit.setBuildingId(Long.parseLong(String.valueOf(mergedUnitJson.get("building_id"))));

            mUnit.setTitle(String.valueOf(mergedUnitJson.get("unit_name")));

            // Any unit_type other than "house" is treated as a building unit. For those, only a
            // permission_status of "pending" is recorded, and building_title must be present.
            if (mergedUnitJson.getString("unit_type").equals("house"))
                mUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            else {
                mUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
                if (mergedUnitJson.has("permission_status") && !mergedUnitJson.getString("permission_status").equals("null")) {
                    if (mergedUnitJson.getString("permission_status").equals("pending")) {
                        mUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                    }
                }

                mUnit.setBuildingTitle(mergedUnitJson.getString("building_title"));
            }

            // Roles other than the three listed, including a JSON null that becomes "null", leave
            // the occupant type unset; the house type switch below works the same way.
            switch (String.valueOf(mergedUnitJson.get("user_role"))) {
                case "owner":
                    mUnit.setOccupantType(MergedUnit.OccupantType.owner);
                    break;
                case "tenant":
                    mUnit.setOccupantType(MergedUnit.OccupantType.tenant);
                    break;
                case "landlord":
                    mUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                    break;
            }

            switch (String.valueOf(mergedUnitJson.get("type"))) {
                case "Residential":
                    mUnit.setHouseType(MergedUnit.HouseType.Residential);
                    break;
                case "OldResidential":
                    mUnit.setHouseType(MergedUnit.HouseType.OldResidential);
                    break;
                case "Apartment":
                    mUnit.setHouseType(MergedUnit.HouseType.Apartment);
                    break;
                case "Commercial":
                    mUnit.setHouseType(MergedUnit.HouseType.Commercial);
                    break;
                case "Administrative":
                    mUnit.setHouseType(MergedUnit.HouseType.Administrative);
                    break;
                case "StoreHouse":
                    mUnit.setHouseType(MergedUnit.HouseType.StoreHouse);
                    break;
            }

            mUnit.setLatitude(mergedUnitJson.getString("latitude"));
            mUnit.setLongitude(mergedUnitJson.getString("longitude"));

            mUnit.setCredit(String.valueOf(mergedUnitJson.get("budget_credit")));

            // Rooms are skipped when the value is JSON null or the text "null".
            if (mergedUnitJson.get("rooms") != null && !mergedUnitJson.get("rooms").equals(null) && !mergedUnitJson.get("rooms").equals("null"))
                mUnit.setRoomCount(mergedUnitJson.getInt("rooms"));


            // The attached bills arrive as JSON text that is parsed again into an array. bill_type
            // 1, 2 and 3 fill the Water, Elec and Gas fields; type "build" goes to the building
            // field and any other type to the unit field, so a later bill of the same kind
            // overwrites an earlier one. Other bill types are ignored.
            if (mergedUnitJson.has("bill_attach_all")) {
                JSONArray billJSONArray = new JSONArray(mergedUnitJson.getString("bill_attach_all"));
                for (int j = 0; j < billJSONArray.length(); j++) {
                    JSONObject billJson = billJSONArray.getJSONObject(j);
                    switch (billJson.getString("bill_type")) {
                        case "1":
                            if (billJson.getString("type").equals("build"))
                                mUnit.buildingWater = billJson.getString("bill_number");
                             else
                                mUnit.unitWater = billJson.getString("bill_number");

                            break;
                        case "2":
                            if (billJson.getString("type").equals("build"))
                                mUnit.buildingElec = billJson.getString("bill_number");
                             else
                                mUnit.unitElec = billJson.getString("bill_number");

                            break;
                        case "3":
                            if (billJson.getString("type").equals("build"))
                                mUnit.buildingGas = billJson.getString("bill_number");
                             else
                                mUnit.unitGas = billJson.getString("bill_number");

                            break;
                    }
                }
            }

            if (mergedUnitJson.has("count_factor_not_pay"))
                mUnit.setUnpaiedFactorCount(mergedUnitJson.getInt("count_factor_not_pay"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mUnit;
    }


    /**
     * Progress shows until the callback runs or the request is abandoned. When
     * ApiAccess.forceOnline returns true the call stops without a request, and an exception while
     * setting up shows the try_again message.
     */
    public void getMergedUnitFromServer(final Context context) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiMergedUnit mIO = new ApiMergedUnit(context);

            mIO.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object object) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        byte[] data = (byte[]) object;
                        mergedUnitArrayList = new ArrayList<>();

                        // Stored units are cleared before parsing. An entry that fails to parse is
                        // skipped and the remaining entries are still stored.
                        MergedUnit.clearAll();

                        try {

                            // The body is decoded as UTF-8 and must be an object whose data key
                            // holds an array; anything else drops to the outer catch with the list
                            // still empty.
                            JSONObject listJson = new JSONObject(new String((byte[]) data, "UTF-8"));
                            JSONArray listJSONArray = (JSONArray) listJson.get("data");

                            for (int i = 0; i < listJSONArray.length(); i++) {
                                try {
                                    JSONObject mergedUnitJson = (JSONObject) listJSONArray.get(i);
                                    MergedUnit mUnit = parseMergedUnit(mergedUnitJson);
                                    // Units of every type are stored with create(), but only
                                    // building units enter the displayed list, so houses from this
                                    // response are stored but not shown.
                                    if (mUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit))
                                        mergedUnitArrayList.add(mUnit);
                                    mUnit.create();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The adapter is rebuilt even after a parse error, showing whatever was
                        // parsed successfully.
                        mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList, FragmentListMergedUnit.this);
                        mRecyclerView.setAdapter(mAdapter);

                        emptyLayout.setVisibility(mergedUnitArrayList == null || mergedUnitArrayList.size() <= 0 ? View.VISIBLE : View.GONE);
                    } else
                        new MessageToast(context, message).show(0);
                }
            });
            mIO.getMergedUnitList();
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

}
