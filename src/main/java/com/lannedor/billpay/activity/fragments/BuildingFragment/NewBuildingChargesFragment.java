/*
 * Runs the charges step of the new-building wizard, which lists shared fixed charges by category.
 * Each onResume fetches the building's charges through ApiCharge and parses the reply's data array
 * into BuildingUnitCharge records. Those records replace the locally stored charges, and a
 * SharedFixtAdapter is built from the stored categories. The add button opens NewChargeActivity
 * only when the building has units; returning from it runs onResume and so a fresh fetch. Next
 * goes to the account step, and back either hides an open snackbar or returns to the units step.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.NewBuildingActivity;
import com.lannedor.billpay.activity.managerActivities.NewChargeActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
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
public class NewBuildingChargesFragment extends NewBuildingWizzardBaseFragment {

    FloatingActionButton floatingActionButton;
    View filled ;
    View empty ;
    protected RecyclerView mRecyclerView;
    protected SharedFixtAdapter mAdapter;
    Button next_button;
    /**
     * Also passed to the adapter; while it is visible, the back key hides it instead of leaving
     * the step.
     */
    CustomSnackBar customSnackBar;


    public NewBuildingChargesFragment(Intent thisBundle) {
        super(thisBundle);
    }

    public NewBuildingChargesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_building_charge, null);
        fragmentInterface.onFragmentInteraction("NewBuildingChargesFragment");
        ui_init(v);
        // Records 3 as the current wizard step.
        NewBuildingActivity.setFragmentNumber(getContext(),3) ;
        return v;
    }

    protected void ui_init(View v){
        customSnackBar = (CustomSnackBar) v.findViewById(R.id.snackbar_layout);
        // Must be assigned here, before onResume, because getShareFixedListFromServer shows and
        // hides this view.
        layoutProgressBar = v.findViewById(R.id.layoutProgressBar);
        floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no units stored for the building, the charge editor is not opened; a dialog
                // asking the user to add a unit appears instead.
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    Intent intent = new Intent(getContext(), NewChargeActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                } else {
                    BaseActivity.showDialogMessage(getActivity(),
                            getResources().getString(R.string.add_unit),
                            getResources().getString(R.string.add_unit_description));
                }
            }
        });

        next_button = (Button) v.findViewById(R.id.btn_next);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent thisBundle = new Intent();
                thisBundle.putExtra("this_building", thisBuilding.spBuildingId);
                MainActivity.loadFragment(getContext(), new NewBuildingAccountFragment(thisBundle), "NewBuildingAccountFragment");
            }
        });

        empty = v.findViewById(R.id.empty);
        filled = v.findViewById(R.id.filled);

        // No adapter is attached yet; one is set only after a server reply has been parsed and
        // stored.
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the step becomes visible, including on return from
        // NewChargeActivity, so charges added there appear in the list.
        getShareFixedListFromServer(getActivity(), thisBuilding);
    }

    @Override
    public boolean onBackPressed() {
        // An open snackbar takes the back key first: it slides down, is hidden, and the step
        // stays.
        if (customSnackBar.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            customSnackBar.startAnimation(animation);
            customSnackBar.setVisibility(View.GONE);
            return true;
        }
        else {
            // Otherwise back goes to the units step, and true reports the key as handled.
            Intent thisBundle = new Intent();
            thisBundle.putExtra("this_building", thisBuilding.spBuildingId);
            MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(thisBundle), "NewBuildingUnitsFragment");
            return true;
        }
    }

    /**
     * Fetches the building's shared fixed charges, stores them locally and rebuilds the list. The
     * progress view is cleared on every exit path: an offline refusal, the reply, or a setup
     * exception.
     */
    private void getShareFixedListFromServer(final Context context,
                                             final Building building) {

        BaseActivity.startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Local charges are replaced only after the whole reply parses. If parsing
                        // fails, the stored charges stay as they were.
                        JSONArray result = null;
                        try {
                            // The reply body arrives as bytes decoded as UTF-8. Its data field
                            // must be an array of objects that each hold every key read below; a
                            // missing key makes JSONObject.get throw JSONException.
                            JSONObject jsonObject = new JSONObject(new String((byte[]) data, "UTF-8"));
                            result = (JSONArray) jsonObject.get("data");
                            List<BuildingUnitCharge> chargeItems = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) result.get(i);
                                BuildingUnitCharge chargeItem = new BuildingUnitCharge();
                                // Ids go through String.valueOf and then Long.parseLong, so a JSON
                                // number 42 and a string "42" both give 42L; a non-numeric value
                                // throws NumberFormatException.
                                chargeItem.setSpChargeId(Long.parseLong(String.valueOf(jsonObject1.get("id"))));
                                chargeItem.setCategoryId(Long.parseLong(String.valueOf(jsonObject1.get("group_id"))));
                                chargeItem.setSpUnitId(Long.parseLong(String.valueOf(jsonObject1.get("building_unit_id"))));
                                chargeItem.setTitle(String.valueOf(jsonObject1.get("title")));
                                chargeItem.setAmount(String.valueOf(jsonObject1.get("share_fix_amount")));
                                chargeItem.setPayPeriod(String.valueOf(jsonObject1.get("period_month")));
                                chargeItem.setStartMonth(Integer.parseInt(String.valueOf(jsonObject1.get("start_month"))));
                                chargeItem.setStartYear(Integer.parseInt(String.valueOf(jsonObject1.get("start_year"))));
                                chargeItem.setPayDay(String.valueOf(jsonObject1.get("job_day")));
                                // Any share_fix_type other than these three names leaves
                                // setChargeType uncalled for that item.
                                switch (String.valueOf(jsonObject1.get("share_fix_type"))){
                                    case "installments":{
                                        chargeItem.setChargeType(BuildingUnitCharge.ChargeType.installments);
                                        break;
                                    }
                                    case "buildingCharge":{
                                        chargeItem.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                                        break;
                                    }
                                    case "others":{
                                        chargeItem.setChargeType(BuildingUnitCharge.ChargeType.others);
                                        break;
                                    }
                                }
                                // Items are saved once all have parsed. The adapter below reads
                                // from that saved data.
                                chargeItems.add(chargeItem);
                            }
                            BuildingUnitCharge.clearAll();
                            for (BuildingUnitCharge chargeItem : chargeItems) {
                                chargeItem.create();
                            }
                            // The adapter is built from storage through allCategories for
                            // thisBuilding, not from chargeItems, so it shows only what create()
                            // saved.
                            mAdapter = new SharedFixtAdapter(getContext(),
                                    BuildingUnitCharge.allCategories(thisBuilding),
                                    R.drawable.list_white_background_manager,
                                    R.drawable.list_blue_background_manager,
                                    layoutProgressBar, customSnackBar, thisBuilding, null);
                            mRecyclerView.setAdapter(mAdapter);
                            // The views toggle on the category count: zero categories shows the
                            // empty view and hides the list.
                            filled.setVisibility(BuildingUnitCharge.allCategories(thisBuilding).size() > 0 ? View.VISIBLE : View.GONE);
                            empty.setVisibility(BuildingUnitCharge.allCategories(thisBuilding).size() > 0 ? View.GONE : View.VISIBLE);

                        } catch (JSONException | NumberFormatException | ClassCastException e) {
                            e.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success code shows the server's message as a toast and leaves the
                        // list as it was.
                        new MessageToast(context, message).show(0);
                    }
                }
            });

            // Only starts the request; Result above runs when it completes.
            apiCharge.getBuildingUnitShareFix(building);
        } catch (Exception e) {
            // Any exception while setting up the request clears the progress view and shows a
            // retry toast.
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }
}
