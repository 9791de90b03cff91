/*
 * Lists the user's house merged units, read from the local store or fetched from the server. The
 * Intent constructor sets refresh when the intent carries a "refresh" extra. In that case onResume
 * calls getMergedUnitFromServer; otherwise it reads MergedUnit.getHouseMergedUnits(). The server
 * callback turns each JSON unit into a MergedUnit through parseMergedUnit, replaces the whole
 * local store with the parsed units and displays only the house units. A swipe-to-refresh gesture
 * starts the same fetch, and long clicks pass the selected unit, the list, the adapter and the
 * position to the host listener.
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

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.NewMergedUnitActivity;
import com.lannedor.billpay.adapter.MergedUnitAdapter;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiMergedUnit;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: A fragment containing a list view.
 */
@SuppressLint("ValidFragment")
public class FragmentEnergyList extends FragmentBase implements ListAdaptersInterface {

    protected RecyclerView mRecyclerView;
    protected MergedUnitAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton fab ;
    View emptyLayout;
    CoordinatorLayout coordinatorLayout;
    ArrayList<MergedUnit> mergedUnitArrayList;
    /**
     * Set only by the Intent constructor and never reset, so with it true every onResume of this
     * instance fetches from the server again.
     */
    boolean refresh = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentEnergyList() {}

    /**
     * Constructor
     */
    public FragmentEnergyList(Intent intent ) {
        super(intent);
        // Only the presence of the extra counts; its value is ignored.
        if (intent.hasExtra("refresh")){
            refresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Inflated against container for its layout params but not attached, because the framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_energy_list, container, false);
        ui_init(view);
        return view ;
    }

    protected void ui_init(View view) {

        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.my_merged_units));
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Shown at once here, with no delay.
        showFabButton(getContext(), fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NewMergedUnitActivity.class));
            }
        });
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMergedUnitFromServer(getContext());
                // refreshItems stops the swipe spinner as soon as getMergedUnitFromServer returns.
                // Progress of the request is shown by layoutProgressBar, which the callback hides.
                refreshItems();
            }
        });

        emptyLayout = view.findViewById(R.id.empty_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In this branch no adapter is set here; the list keeps its previous contents until the
        // server callback installs a new adapter.
        if (refresh){
            getMergedUnitFromServer(getContext());
            refreshItems();
        }
        else {
            mergedUnitArrayList = (ArrayList<MergedUnit>) MergedUnit.getHouseMergedUnits();
            mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList, this);
            mRecyclerView.setAdapter(mAdapter);

            // The null check covers a store query that returns null; the placeholder is then
            // shown.
            emptyLayout.setVisibility(mergedUnitArrayList != null && mergedUnitArrayList.size() > 0 ?
                    View.GONE : View.VISIBLE);
        }

        // The fade_scale animation replays on every resume.
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale) );
        coordinatorLayout.setVisibility(View.VISIBLE);

        // The root view is made focusable in touch mode and given focus so that the back-key
        // listener below receives events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP of the back key is handled; all other events return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //event captured, handle it here
                        BaseActivity.deselectAll(mRecyclerView);
                        return onBackPressed();
                    }

                }
                return false;
            }
        } );

    }

    /**
     * Only ends the swipe animation; it loads nothing itself.
     */
    void refreshItems() {
        // Load complete
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void listItemClick(int position) {}

    @Override
    public void listItemLongClicked(int position) {
        // After a server fetch this list holds only house units, matching the rows the adapter was
        // given.
        fragmentInteractionListenerInterface.changeMergedUnit(mergedUnitArrayList.get(position), mergedUnitArrayList, mAdapter, mRecyclerView, position );
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    public void getMergedUnitFromServer(final Context context){
        // Progress is shown first and hidden on every exit: the forceOnline early return, the
        // callback, and the outer catch.
        BaseActivity.startProgress(layoutProgressBar);
        try{
            // A true result from forceOnline ends the fetch here without sending any request.
            if (ApiAccess.forceOnline(context, 0, true)){
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiMergedUnit apiMergedUnit = new ApiMergedUnit(context);
            apiMergedUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Result, Object dataResult) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    // Any other result code shows the server's Result text, and the list and store
                    // stay untouched.
                    if (ResultCode == ApiAccess.ResultCode_Success){
                        mergedUnitArrayList = (ArrayList<MergedUnit>) MergedUnit.getHouseMergedUnits();
                        // The local store is wiped only after every unit has been parsed, so a
                        // parse error leaves it as it was.
                        try{
                            JSONObject jsonObject;
                            // dataResult must be a byte array holding UTF-8 JSON; any other type
                            // throws ClassCastException, which the catch below handles before the
                            // store is touched.
                            jsonObject = new org.json.JSONObject(new String((byte[])dataResult, "UTF-8"));
                            // The "data" value must be a JSONArray; a missing key or another type
                            // throws into the same catch.
                            JSONArray units = (JSONArray) jsonObject.get("data");
                            ArrayList<MergedUnit> parsedUnits = new ArrayList<>();
                            ArrayList<MergedUnit> houseUnits = new ArrayList<>();
                            for (int i = 0; i < units.length(); i++){
                                MergedUnit mergedUnit = parseMergedUnit((org.json.JSONObject) units.get(i));
                                // Only house units are kept for display, but every unit goes into
                                // parsedUnits for storage. For example, with 3 units of which 1 is
                                // a house, 3 are stored and 1 row is shown.
                                if (mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house))
                                    houseUnits.add(mergedUnit);

                                parsedUnits.add(mergedUnit);
                            }
                            // The store is cleared only after every unit has parsed, and then
                            // refilled from parsedUnits.
                            MergedUnit.clearAll();
                            for (MergedUnit mergedUnit : parsedUnits)
                                mergedUnit.create();
                            mergedUnitArrayList = houseUnits;

                        }catch (Exception e){
                            // On a parse failure the adapter below shows the stored units.
                            e.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                        }

                        mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList, FragmentEnergyList.this);
                        mRecyclerView.setAdapter(mAdapter);

                        emptyLayout.setVisibility(mergedUnitArrayList != null && mergedUnitArrayList.size() > 0 ?
                                View.GONE : View.VISIBLE);
                    }else{
                        // Result from the API is shown as the message text.
                        new MessageToast(context, Result).show(0);
                    }
                }
            });
            apiMergedUnit.getMergedUnitList();
        }catch (Exception e){
            // Catches exceptions thrown while the request is built and sent; it hides progress and
            // asks the user to try again.
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Maps one server JSON object onto a new MergedUnit. A JSONException stops filling at the
     * failing field, and the partly filled unit is still returned without reporting the error to
     * the caller.
     */
    public static MergedUnit parseMergedUnit(org.json.JSONObject object){
        MergedUnit mergedUnit = new MergedUnit();
        try {
            // The value is stringified and then parsed, so a JSON number and a numeric string both
            // work. A non-numeric id throws NumberFormatException, which is not caught here and
            // reaches the caller.
            mergedUnit.setSpMergedUnitId(Long.parseLong(String.valueOf(object.get("unit_id"))));
            // org.json's JSONObject.NULL equals null, so a JSON null building_id is skipped. A
            // missing key makes get throw JSONException, which ends parsing here.
            if (object.get("building_id") != null && !object.get("building_id").equals(null))
                mergedUnit.setBuildingId(Long.parseLong(String.valueOf(object.get("building_id"))));
            mergedUnit.setTitle(String.valueOf(object.get("unit_name")));

            // Any unit_type other than "house" is treated as a building unit.
            if (object.getString("unit_type").equals("house"))
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            else{
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
                // Android's getString returns the text "null" for a JSON null, so that text is
                // compared. Only "pending" sets a status; any other value leaves it unset.
                if (object.has("permission_status") && !object.getString("permission_status").equals("null")){
                    if (object.getString("permission_status").equals("pending"))
                        mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                }

                // Required for building units; a missing key throws and leaves every later field
                // unset.
                mergedUnit.setBuildingTitle(object.getString("building_title"));
            }

            // A role outside the three cases, or a JSON null (stringified as "null"), leaves the
            // occupant type unset.
            switch (String.valueOf(object.get("user_role"))){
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

            // Same rule: an unmatched type string leaves the house type unset.
            switch (String.valueOf(object.get("type"))){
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

            // Both coordinates are required; a missing key aborts the rest of parsing.
            mergedUnit.setLatitude(String.valueOf(object.getString("latitude")));
            mergedUnit.setLongitude(String.valueOf(object.getString("longitude")));

            // A JSON null credit is stored as the text "null".
            mergedUnit.setCredit(String.valueOf(object.get("budget_credit")));

            // A JSON null rooms value is skipped and the room count is left unset.
            if (object.get("rooms") != null && !object.get("rooms").equals(null))
                mergedUnit.setRoomCount(object.getInt("rooms"));

            if (object.has("bill_attach_all")){
                // The field is read as a string and parsed again as a JSON array.
                JSONArray billNumbers = new JSONArray(object.getString("bill_attach_all"));
                for (int i = 0; i < billNumbers.length(); i++){
                    org.json.JSONObject billNumber = (org.json.JSONObject) billNumbers.getJSONObject(i);
                    // Per the inline comments, bill_type "1", "2" and "3" are water, electricity
                    // and gas. A type of "build" fills the building field and any other type fills
                    // the unit field. Unknown bill_type values are ignored, and a later entry of
                    // the same kind overwrites an earlier one: two "2"/"build" entries leave the
                    // second bill_number in buildingElec.
                    switch (billNumber.getString("bill_type")){
                        case "1"://water
                            if (billNumber.getString("type").equals("build"))
                                mergedUnit.buildingWater = (billNumber.getString("bill_number"));
                            else
                                mergedUnit.unitWater = (billNumber.getString("bill_number"));
                            break;

                        case "2"://electricity
                            if (billNumber.getString("type").equals("build"))
                                mergedUnit.buildingElec = (billNumber.getString("bill_number"));
                            else
                                mergedUnit.unitElec = (billNumber.getString("bill_number"));
                            break;
                        case "3"://gas
                            if (billNumber.getString("type").equals("build"))
                                mergedUnit.buildingGas = (billNumber.getString("bill_number"));
                            else
                                mergedUnit.unitGas = (billNumber.getString("bill_number"));
                            break;
                    }
                }
            }

            // Optional; when it is absent the unpaid count is left unset.
            if (object.has("count_factor_not_pay"))
                mergedUnit.setUnpaiedFactorCount(object.getInt("count_factor_not_pay"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mergedUnit;
    }
}
