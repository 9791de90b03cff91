/*
 * Shows the charges stored for the building being set up, and lets the manager add charges or move
 * between wizard steps. Each resume calls getShareFixedListFromServer, which asks the server for
 * the building's share and fixed charges. It parses the reply's "data" array into
 * BuildingUnitCharge objects, rewrites the local charge store with them, and rebuilds the list
 * adapter from that store. The floating button opens NewChargeActivity only when the building
 * already has units. Next swaps in the account step and back swaps in the units step, each through
 * MainActivity.loadFragment with the building id under "this_building".
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargeActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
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

/**
 * Every click handler and the fetch read thisBuilding.spBuildingId, so thisBuilding must already
 * be resolved by the base class's onCreateView.
 */
@SuppressLint("ValidFragment")
public class NewBuildingChargesFragment extends NewBuildingWizzardBaseFragment {

    protected RecyclerView mRecyclerView;
    /**
     * Replaced by a newly built adapter on every successful fetch rather than updated in place.
     */
    protected SharedFixtAdapter mAdapter;
    /**
     * Handed to the adapter and checked by onBackPressed, where a visible snackbar is dismissed
     * before back navigates anywhere.
     */
    CustomSnackBar customSnackBar;
    /**
     * Exactly one of empty and filled is made visible after a successful fetch, chosen by whether
     * the building has any charge categories.
     */
    View empty;
    View filled;
    FloatingActionButton floatingActionButton;
    Button next_button;

    /**
     * The building id travels in the intent's "this_building" extra; the base class turns it into
     * thisBuilding in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public NewBuildingChargesFragment(Intent intent) {
        super(intent);
    }

    /**
     * Leaves passedDataIntent null, so onCreateView takes the id from the hosting activity's
     * intent instead.
     */
    public NewBuildingChargesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called only for its side effects of resolving thisBuilding and loading the fab
        // animation; the view it returns is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against any container.
        View rootView = inflater.inflate(R.layout.fragment_building_charge, null);

        // fragmentInterface is set in onAttach, which runs before onCreateView, so it is non-null
        // here.
        fragmentInterface.onFragmentInteraction("NewBuildingChargesFragment");

        ui_init(rootView);
        // Passes step number 3 to the wizard activity; the units step passes 2.
        NewBuildingActivity.setFragmentNumber(getContext(), 3);
        return rootView;
    }

    /**
     * Binds views and listeners only; the list has no adapter until the first fetch succeeds. It
     * also overwrites the static layoutProgressBar shared by every wizard step.
     */
    protected void ui_init(View view) {
        customSnackBar = view.findViewById(R.id.snackbar_layout);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        floatingActionButton = view.findViewById(R.id.fab);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each charge carries a unit id (building_unit_id), so adding one is refused with
                // a dialog while the building has no units.
                List<BuildingUnits> unitList = BuildingUnits.getUnitList(thisBuilding);
                if (unitList.size() > 0) {
                    Intent intent = new Intent(getContext(), NewChargeActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                } else {
                    BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit),
                            getResources().getString(R.string.add_unit_description));
                }
            }
        });

        next_button = view.findViewById(R.id.btn_next);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bare Intent, used only to carry the building id into the next fragment's
                // constructor.
                Intent intent = new Intent();
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BaseActivity.selectedBottomNavigationItem = 0;
                com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity.loadFragment(getContext(), new NewBuildingAccountFragment(intent), "NewBuildingAccountFragment");
            }
        });

        empty = view.findViewById(R.id.empty);
        filled = view.findViewById(R.id.filled);

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Refetching on every resume makes the list show a charge added in NewChargeActivity once that
     * activity closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getShareFixedListFromServer(getActivity(), thisBuilding);
    }

    @Override
    public boolean onBackPressed() {

        // The first back press only closes an open snackbar and stays on this step; a later press
        // moves back to the units step.
        if (customSnackBar.getVisibility() == View.VISIBLE) {
            Animation bottomDown = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_down);
            customSnackBar.startAnimation(bottomDown);
            customSnackBar.setVisibility(View.GONE);
            return true;
        }else{
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            BaseActivity.selectedBottomNavigationItem = 0;
            com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(intent), "NewBuildingUnitsFragment");
        }
        // Both branches report the press as handled, unlike the base class, which pops the back
        // stack and returns false.
        return true;
    }

    /**
     * Shows the progress layout, then either returns at once when ApiAccess.forceOnline returns
     * true or enqueues an asynchronous request; each of these exits stops the progress layout
     * again.
     */
    private void getShareFixedListFromServer(final Context context, final Building building) {

        BaseActivity.startProgress(layoutProgressBar);
        // When this returns true, no request is made and the list keeps whatever adapter it
        // already had.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient
                .getApiService(context)
                .getBuildingUnitShareFix(building.spBuildingId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // A successful status with a null body goes to the else branch. There
                        // errorBody() is null, the resulting exception is caught, and the generic
                        // try_again text is shown.
                        if (response.isSuccessful() && response.body() != null) {
                            BaseActivity.stopProgress(layoutProgressBar);
                            // Local charges are replaced only after the whole reply parses. If
                            // parsing fails, the stored charges stay as they were.
                            try
                            {
                                // The untyped body is serialised back to JSON text with the app's
                                // Gson and reparsed with org.json. A missing "data" key throws
                                // JSONException, and a non-array value throws ClassCastException;
                                // both are caught below.
                                JSONArray aData = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                                List<BuildingUnitCharge> shareChargeList = new ArrayList<>();
                                for (int i = 0; i < aData.length(); i++) {

                                    JSONObject rsl = (JSONObject) aData.get(i);
                                    BuildingUnitCharge buildingCharge = new BuildingUnitCharge();
                                    // Each key read with getLong or getInt must be present and
                                    // numeric, or JSONException abandons the whole list.
                                    buildingCharge.setSpChargeId(rsl.getLong("id"));
                                    buildingCharge.setCategoryId(rsl.getLong("group_id"));
                                    buildingCharge.setSpUnitId(rsl.getLong("building_unit_id"));
                                    buildingCharge.setTitle(String.valueOf(rsl.get("title")));
                                    // The amount is read as a long before being stored as a
                                    // string, so 12.5 is stored as "12".
                                    buildingCharge.setAmount(String.valueOf(rsl.getLong("share_fix_amount")));
                                    buildingCharge.setPayPeriod(String.valueOf(rsl.get("period_month")));
                                    // Converting the int to text and parsing it back yields the
                                    // same value getInt returned.
                                    buildingCharge.setStartMonth(Integer.parseInt(String.valueOf(rsl.getInt("start_month"))));
                                    buildingCharge.setStartYear(Integer.parseInt(String.valueOf(rsl.getInt("start_year"))));
                                    buildingCharge.setPayDay(String.valueOf(rsl.get("job_day")));
                                    // A share_fix_type other than the three cases below leaves
                                    // setChargeType uncalled for that charge.
                                    String type = String.valueOf(rsl.get("share_fix_type"));
                                    switch (type){
                                        case "buildingCharge":
                                            buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                                            break;
                                        case "installments":
                                            buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.installments);
                                            break;
                                        case "others":
                                            buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.others);
                                            break;
                                    }
                                    shareChargeList.add(buildingCharge);
                                }
                                // The charges are created before the adapter is built, because
                                // the adapter reads allCategories(thisBuilding), not
                                // shareChargeList.
                                BuildingUnitCharge.clearAll();
                                for (BuildingUnitCharge buildingCharge : shareChargeList) {
                                    buildingCharge.create();
                                }
                                mAdapter = new SharedFixtAdapter(getContext(),
                                        BuildingUnitCharge.allCategories(thisBuilding),R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager,
                                        layoutProgressBar,customSnackBar,thisBuilding,null);

                                mRecyclerView.setAdapter(mAdapter);
                                // Both visibilities come from the same count: zero categories
                                // shows only empty, and one or more shows only filled.
                                filled.setVisibility(BuildingUnitCharge.allCategories(thisBuilding).size() > 0 ? View.VISIBLE : View.GONE);
                                empty.setVisibility(BuildingUnitCharge.allCategories(thisBuilding).size() > 0 ? View.GONE : View.VISIBLE);
                            } catch (JSONException | ClassCastException e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                            }
                        } else {
                            BaseActivity.stopProgress(layoutProgressBar);
                            String msg;
                            try {
                                // Any failure here falls back to try_again: no error body,
                                // unparsable JSON, no "msg" key, or a non-string "msg" (which
                                // fails the cast).
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                msg = (String) jObjError.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }
                            MessageToast toast = new MessageToast(context, msg);
                            toast.show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        BaseActivity.stopProgress(layoutProgressBar);

                        String msg = context.getString(R.string.try_again);
                        MessageToast toast = new MessageToast(context, msg);
                        toast.show(Toast.LENGTH_SHORT);
                    }
                });
    }
}
