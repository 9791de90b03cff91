/*
 * Shows the merchant account step of the new-building wizard, registered as step 4 through
 * NewBuildingActivity.setFragmentNumber. Each onResume asks the server for the building's merchant
 * status. An active status triggers a second request for the balance and shows the completed
 * layout, while no_action shows the empty layout and the button that opens AccountInfoActivity.
 * Either status is also stored in Pref under merchant_status. Next finishes the hosting activity,
 * and back loads NewBuildingChargesFragment for the same building.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.AccountInfoActivity;
import com.lannedor.billpay.activity.managerActivities.NewBuildingActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiAccountInfo;
import com.lannedor.billpay.utils.Utils;
import com.github.clans.fab.FloatingActionButton;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewBuildingAccountFragment extends NewBuildingWizzardBaseFragment {


    Button nextBtn;
    TextView merchantShebaNumber;
    TextView tejaratpayBalance;
    FloatingActionButton floatingActionButton;
    /**
     * pendingLayout is only ever hidden in this code, while completeLayout and empty are switched
     * by the status result.
     */
    View pendingLayout;
    View completeLayout;
    View empty;

    public NewBuildingAccountFragment(Intent mIntent) {
        super(mIntent);
    }

    public NewBuildingAccountFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_account_info, null);
        NewBuildingActivity.setFragmentNumber(getContext(), 4);

        fragmentInterface.onFragmentInteraction("NewBuildingAccountFragment");

        ui_init(v);
        return v;
    }

    protected void ui_init(View v) {
        nextBtn = (Button) v.findViewById(R.id.btn_next);

        merchantShebaNumber = (TextView) v.findViewById(R.id.merchant_sheba_number);
        tejaratpayBalance = (TextView) v.findViewById(R.id.tejaratpay_balance);
        floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        pendingLayout = v.findViewById(R.id.pending_status_layout);
        completeLayout = v.findViewById(R.id.complete_status_layout);
        empty = v.findViewById(R.id.empty);


        // Opens AccountInfoActivity for this building. Coming back resumes this fragment, which
        // checks the status again.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                getContext().startActivity(intent);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next ends the whole wizard activity instead of moving to another step.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs in onResume rather than onCreateView, so the status is refreshed whenever
        // the user comes back from AccountInfoActivity.
        checkMerchantStatus(getContext(), thisBuilding);
    }

    private void checkMerchantStatus(final Context context, Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo apiAccountInfo = new ApiAccountInfo(context);
            apiAccountInfo.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        String convertedStrData = null;
                        try {
                            convertedStrData = new String((byte[]) response, "UTF-8");
                            JSONObject objResult = new JSONObject(convertedStrData);
                            JSONObject objResults = (JSONObject) objResult.get("results");
                            // Only active and no_action change the screen. Any other status, or a
                            // failed result, leaves the layouts and the stored pref as they were.
                            switch (objResults.getString("status")) {
                                case "active":
                                    // The balance request starts right after this callback stopped
                                    // progress, so the progress bar shows again until the balance
                                    // arrives. The rest of this branch fills the view without
                                    // waiting for it.
                                    checkMerchantBalance(context, building);
                                    pendingLayout.setVisibility(View.GONE);
                                    completeLayout.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);

                                    // data inside results is a JSON string rather than an object,
                                    // so it is parsed a second time to reach shaba_number.
                                    JSONObject objData = new JSONObject(objResults.getString("data"));
                                    merchantShebaNumber.setText("شماره شبا: " + objData.getString("shaba_number"));

                                    // The status is stored by its enum name under merchant_status,
                                    // for example active here and no_action below.
                                    Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.active.name());
                                    // An active account hides the button that opens
                                    // AccountInfoActivity, and no_action shows it again.
                                    floatingActionButton.setVisibility(View.GONE);
                                    break;
                                case "no_action":
                                    pendingLayout.setVisibility(View.GONE);
                                    completeLayout.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);

                                    Pref.set(context, "merchant_status", AccountInfoActivity.MerchantStatus.no_action.name());
                                    floatingActionButton.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            apiAccountInfo.checkMerchantStatus(building);
        } catch (Exception ex) {

        }
    }

    private void checkMerchantBalance(final Context context, Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo apiAccountInfo = new ApiAccountInfo(context);
            apiAccountInfo.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        String convertedStrData = null;
                        try {
                            convertedStrData = new String((byte[]) response, "UTF-8");
                            JSONObject objResult = new JSONObject(convertedStrData);
                            // Here data is a nested object, unlike the string in the status
                            // response. Its balance is read as a long and shown with separators
                            // from Utils.addThousandsSeparator.
                            JSONObject objData = (JSONObject) objResult.get("data");
                            tejaratpayBalance.setText("تسویه نشده: " + Utils.addThousandsSeparator((objData.getLong("balance"))) + " ریال");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            apiAccountInfo.checkMerchantBalance(building);
        } catch (Exception ex) {

        }
    }

    /**
     * Back steps to NewBuildingChargesFragment, passing the building id under this_building, and
     * returns true to mark the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("this_building", thisBuilding.spBuildingId);

        MainActivity.loadFragment(getContext(),

                new NewBuildingChargesFragment(intent), "NewBuildingChargesFragment");
        return true;
    }
}
