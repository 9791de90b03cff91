/*
 * Shows the merchant account step of the building setup wizard, numbered step 4, for the building
 * held in thisBuilding. Each time the fragment resumes it asks the server for the building's
 * merchant status. An active merchant gets the complete layout with its Sheba number, a second
 * request fills in the unsettled balance, and the status is saved to Pref under merchant_status. A
 * no_action status shows the empty layout and the floating button, which opens AccountInfoActivity
 * to set the account up. Next closes the hosting activity, while back loads the charges step for
 * the same building.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.github.clans.fab.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class NewBuildingAccountFragment extends NewBuildingWizzardBaseFragment {

    Button nextBtn;
    TextView merchantShebaNumber;
    TextView tejaratpayBalance;
    FloatingActionButton floatingActionButton;
    /**
     * The status response shows completeLayout for active and empty for no_action, hiding the
     * other two; any other status leaves all three as they were.
     */
    View pendingLayout, completeLayout, empty;
    RelativeLayout layoutProgressBar;

    public NewBuildingAccountFragment(android.content.Intent intent) {
        super(intent);
    }

    public NewBuildingAccountFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_account_info, null);
        // Passes 4 as this screen's wizard step number before the interface callback reports the
        // fragment's name.
        NewBuildingActivity.setFragmentNumber(getContext(), 4);
        fragmentInterface.onFragmentInteraction("NewBuildingAccountFragment");
        ui_init(view);
        return view;
    }


    protected void ui_init(View view) {
        nextBtn = view.findViewById(R.id.btn_next);
        merchantShebaNumber = view.findViewById(R.id.merchant_sheba_number);
        tejaratpayBalance = view.findViewById(R.id.tejaratpay_balance);
        floatingActionButton = view.findViewById(R.id.fab);
        pendingLayout = view.findViewById(R.id.pending_status_layout);
        completeLayout = view.findViewById(R.id.complete_status_layout);
        empty = view.findViewById(R.id.empty);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);

        // Opens the account setup screen, passing the building's server id under the this_building
        // extra; onResume checks the status again when the user comes back.
        floatingActionButton.setOnClickListener(v -> {
            Intent intentToActivity = new Intent(getContext(), AccountInfoActivity.class);
            intentToActivity.putExtra("this_building", thisBuilding.spBuildingId);
            getContext().startActivity(intentToActivity);
        });
        // Next ends the wizard by finishing the host activity rather than loading another step.
        nextBtn.setOnClickListener(view13 -> getActivity().finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the panels reflect changes made in
        // AccountInfoActivity.
        checkMerchantStatus(getContext(), thisBuilding);
    }


    private void checkMerchantStatus(Context context, Building thisBuilding) {
        BaseActivity.startProgress(layoutProgressBar);
        // When forceOnline returns true no request is made and the spinner is taken down at once.
        if (ApiAccess.forceOnline(context, 0, true))
            BaseActivity.stopProgress(layoutProgressBar);
        else
            RetrofitClient.getApiService(context).checkBuildingMerchantStatus(thisBuilding.spBuildingId)
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            BaseActivity.stopProgress(layoutProgressBar);
                            if (response.isSuccessful() && response.body() != null) {
                                String jsonBody = null;
                                try {
                                    // The body arrives as a generic Object, so it is turned back
                                    // into JSON text with Gson and reparsed with org.json to read
                                    // nested keys.
                                    jsonBody = CustomGson.getGson().toJson(response.body());
                                    JSONObject results =  new JSONObject(jsonBody);
                                    // Expects results to be an object whose status string selects
                                    // the branch below.
                                    JSONObject info = (JSONObject) results.get("results");
                                    String status = info.getString("status");
                                    switch (status) {
                                        case "active":
                                            // Starts a second request for the balance, which
                                            // restarts the shared spinner while the rest of this
                                            // branch updates the panels.
                                            checkMerchantBalance(context, thisBuilding);
                                            pendingLayout.setVisibility(View.GONE);
                                            completeLayout.setVisibility(View.VISIBLE);
                                            empty.setVisibility(View.GONE);
                                            // On Android's org.json, getString returns JSON text
                                            // whether the server sends data as a nested object or
                                            // as an encoded string, so both can be reparsed here.
                                            JSONObject dataJSON = new JSONObject(info.getString("data"));
                                            merchantShebaNumber.setText("شماره شبا: "+dataJSON.getString("shaba_number"));
                                            // Stored as the MerchantStatus constant name, so it
                                            // matches the enum values used by AccountInfoActivity.
                                            Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.active.name());
                                            floatingActionButton.setVisibility(View.GONE);
                                            break;

                                        case "no_action":
                                            pendingLayout.setVisibility(View.GONE);
                                            completeLayout.setVisibility(View.GONE);
                                            empty.setVisibility(View.VISIBLE);
                                            Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.no_action.name());
                                            floatingActionButton.setVisibility(View.VISIBLE);
                                            break;

                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only logged; the panels and the
                                    // preference keep their earlier state.
                                    e.printStackTrace();
                                }

                            } else
                                BaseActivity.stopProgress(layoutProgressBar);

                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            // Network failures only take the spinner down; the panels are left
                            // unchanged.
                            BaseActivity.stopProgress(layoutProgressBar);
                        }
                    });

    }

    /**
     * Fetches the merchant's unsettled balance and writes it into tejaratpayBalance; it is called
     * only from the active branch of the status check.
     */
    private void checkMerchantBalance(Context context, Building thisBuilding) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true))
            BaseActivity.stopProgress(layoutProgressBar);
        else
            RetrofitClient.getApiService(context).checkBuildingMerchantBalance(thisBuilding.spBuildingId)
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            BaseActivity.stopProgress(layoutProgressBar);
                            if (response.isSuccessful() && response.body() != null) {
                                String jsonBody = null;
                                try {
                                    jsonBody = CustomGson.getGson().toJson(response.body());
                                    JSONObject data = new JSONObject(jsonBody);
                                    // The balance sits under data.balance, unlike the status
                                    // reply, which nests its fields under results.
                                    JSONObject results = (JSONObject) data.get("data");
                                    // Reads balance as a long, formats it with
                                    // Utils.addThousandsSeparator and wraps it in a Persian label
                                    // with a rial suffix.
                                    tejaratpayBalance.setText("تسویه نشده: " + Utils.addThousandsSeparator(Long.valueOf(results.getLong("balance"))) + " ریال");
                                } catch (JSONException e) {
                                    // A parse error, like an unsuccessful reply, leaves the
                                    // balance text untouched.
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            BaseActivity.stopProgress(layoutProgressBar);
                        }
                    });
    }


    /**
     * Back does not leave the screen: it builds the charges step for the same building, resets the
     * bottom navigation selection to the first item and returns true.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("this_building", thisBuilding.spBuildingId);
        BaseActivity.selectedBottomNavigationItem = 0;
        MainActivity.loadFragment(getContext(), new NewBuildingChargesFragment(intent), "NewBuildingChargesFragment");
        return true;
    }
}
