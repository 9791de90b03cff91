/*
 * Runs a two-step handover of a building's administration to a new mobile number. The continue
 * button first sends the new admin's 11-digit mobile to the server, keeps the returned request_id
 * and sets requestSent; onResume then hides the mobile field and shows the two 4-digit code
 * fields. A second press sends the request id with both codes; on success, stored PayBill rows
 * pointing at this building are detached, the local Building is deleted and the activity closes.
 * One shared TextWatcher and checkContinueEnabling keep field errors and the button state in step
 * with whichever stage requestSent selects.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAdminActivity extends BaseActivity {


    protected WizzardButtonView btn_continue;

    MaterialTextField newAdminMobileCombinedView;
    MaterialTextField oldAdminCodeCombinedView;
    MaterialTextField newAdminCodeCombinedView;

    Building thisBuilding;
    String newAdminMobile;
    String oldAdminCode;
    String newAdminCode;

    /**
     * Selects the stage for the click handler, onResume and checkContinueEnabling; only a
     * successful first response sets it, and nothing here clears it.
     */
    boolean requestSent = false;
    /**
     * Filled from data.request_id in the first response and passed back unchanged in the confirm
     * call.
     */
    String requestId;

    @Override
    public void onStart() {
        // Assigned before super.onStart() so the value is already in place when the base class
        // runs.
        activityTAG = "ChangeAdminActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate(), so they hold by the time the base class
        // initialises.
        isMain = false;
        handleBackKey = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_building_change_admin);
        Bundle extras = getIntent().getExtras();
        // The building is looked up by the long extra "this_building", with -1 when it is absent;
        // getExtras() itself must return a bundle here.
        thisBuilding = Building.get(extras.getLong("this_building", -1));
        if (thisBuilding == null) this.finish();

        // lock the drawer closed
        mDrawerLayout.setDrawerLockMode(1);

        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);

        newAdminMobileCombinedView = (MaterialTextField) findViewById(R.id.new_admin_mobile);
        newAdminMobileCombinedView.setRequired(true);
        // Digits only, capped at 11 characters, so the ">= 11" test below can only match exactly
        // 11.
        newAdminMobileCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        newAdminMobileCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        newAdminMobileCombinedView.getTextInputEditText().setOnFocusChangeListener(AdminMobileFocus);

        oldAdminCodeCombinedView = (MaterialTextField) findViewById(R.id.old_admin_code);
        oldAdminCodeCombinedView.setRequired(true);
        oldAdminCodeCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Both activation codes are limited to 4 digits, matching the length checkContinueEnabling
        // requires.
        oldAdminCodeCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        newAdminCodeCombinedView = (MaterialTextField) findViewById(R.id.new_admin_code);
        newAdminCodeCombinedView.setRequired(true);
        newAdminCodeCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        newAdminCodeCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        // One watcher is attached to all three fields, so an edit in any of them re-validates
        // every field, not just the edited one.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    if (newAdminMobileCombinedView.getTextInputEditText().getText().length() == 0) {
                        newAdminMobileCombinedView.setError(getResources().getString(R.string.error_new_admin_mobile_number));
                    } else if (newAdminMobileCombinedView.getTextInputEditText().getText().length() >= 11 && newAdminMobileCombinedView.getTextInputEditText().getText().toString().startsWith("09")) {
                        newAdminMobileCombinedView.setValid(R.mipmap.form_field_icon_blue_building_tenant_mobile_focus, getResources().getColor(R.color.text_color_blue_valid));
                    } else {
                        newAdminMobileCombinedView.setError(getResources().getString(R.string.error_correct_mobile_number));
                    }

                    if (oldAdminCodeCombinedView.getTextInputEditText().getText().length() == 0) {
                        oldAdminCodeCombinedView.setError(getResources().getString(R.string.error_activation_code));
                    } else {
                        oldAdminCodeCombinedView.setValid(R.mipmap.form_field_icon_password_focus, getResources().getColor(R.color.text_color_blue_valid));
                    }

                    if (newAdminCodeCombinedView.getTextInputEditText().getText().length() == 0) {
                        newAdminCodeCombinedView.setError(getResources().getString(R.string.error_activation_code));
                    } else {
                        newAdminCodeCombinedView.setValid(R.mipmap.form_field_icon_password_focus, getResources().getColor(R.color.text_color_blue_valid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called outside the try so the button state is refreshed even when validation
                // throws.
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        newAdminMobileCombinedView.getTextInputEditText().addTextChangedListener(tw);
        newAdminCodeCombinedView.getTextInputEditText().addTextChangedListener(tw);
        oldAdminCodeCombinedView.getTextInputEditText().addTextChangedListener(tw);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first press starts the request with the mobile number; after a successful
                // response the same button confirms with the two codes and the stored request id.
                if (!requestSent) {
                    newAdminMobile = newAdminMobileCombinedView.getTextInputEditText().getText().toString();
                    requestBuildingChangeAdmin(thisBuilding, newAdminMobile);
                } else {
                    oldAdminCode = oldAdminCodeCombinedView.getTextInputEditText().getText().toString();
                    newAdminCode = newAdminCodeCombinedView.getTextInputEditText().getText().toString();
                    confirmBuildingchangeAdmin(oldAdminCode, newAdminCode, requestId);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            // Reads thisBuilding.title, so the building lookup must have succeeded before the
            // first resume.
            actionBar.setTitle(getString(R.string.change_admin) + " " + thisBuilding.title);
        }

        // Stage one shows only the mobile field, stage two only the two code fields.
        oldAdminCodeCombinedView.setVisibility(requestSent ? View.VISIBLE : View.GONE);
        newAdminCodeCombinedView.setVisibility(requestSent ? View.VISIBLE : View.GONE);

        newAdminMobileCombinedView.setVisibility(!requestSent ? View.VISIBLE : View.GONE);

        // Re-evaluated after the stage switch; the code fields start empty, so the button is
        // invalid until both hold 4 digits.
        checkContinueEnabling();
    }

    /**
     * Only reacts when the mobile field loses focus while empty; other values are judged by the
     * TextWatcher.
     */
    private View.OnFocusChangeListener AdminMobileFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (newAdminMobileCombinedView.getTextInputEditText().getText().toString().equals("")) {
                    newAdminMobileCombinedView.setError("شماره موبایل مدیر جدید را وارد کنید. ");
                }
            }
        }
    };

    private void checkContinueEnabling() {
        // Example: before the request, "09123456789" enables the button and a 10-digit entry
        // disables it; after the request, codes "1234" and "5678" enable it, while "123" in either
        // disables it.
        if (!requestSent && newAdminMobileCombinedView.getTextInputEditText().getText().length() == 11)
            enableContinue();
        else if (requestSent && oldAdminCodeCombinedView.getTextInputEditText().getText().length() == 4 && newAdminCodeCombinedView.getTextInputEditText().getText().length() == 4)
            enableContinue();
        else disableContinue();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void requestBuildingChangeAdmin(Building building, String newAdminMobile) {
        // The progress layout is shown here and must be stopped on every exit path: the offline
        // return, the result callback and the catch block.
        BaseActivity.startProgress(layoutProgressBar);
        try {

            // When forceOnline returns true no request is sent; the progress is stopped and the
            // method returns.
            if (ApiAccess.forceOnline(this, 0, true)){
                stopProgress(layoutProgressBar);
                return;
            }


            ApiBuilding api = new ApiBuilding(this);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultDetails, Object resultData) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {
                            // The response bytes are decoded as UTF-8 JSON: "msg" is shown as a
                            // toast and "data" is expected to be an object holding "request_id".
                            JSONObject data = new JSONObject(new String((byte[]) resultData, "UTF-8"));
                            new MessageToast(ChangeAdminActivity.this, String.valueOf(data.get("msg"))).show(0);
                            requestId = String.valueOf(((JSONObject) data.get("data")).get("request_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Set outside the parsing try, so a parse failure still moves the form to
                        // stage two.
                        requestSent = true;
                        // Called directly to rerun the visibility switch and button check without
                        // leaving the activity.
                        onResume();
                    } else {
                        String title = getResources().getString(R.string.error);
                        // Failures show the server's resultDetails in a dialog and leave
                        // requestSent false, so the next press retries stage one.
                        MaterialMessageDialog cmd = new MaterialMessageDialog(ChangeAdminActivity.this, title, resultDetails, true);
                        cmd.show();
                    }
                }
            });
            api.requestBuildingchangeAdmin(building, newAdminMobile);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            MessageToast mtoast = new MessageToast(this, getString(R.string.try_again));
            mtoast.show(0);
        }
    }

    private void confirmBuildingchangeAdmin(String oldAdminCode, String newAdminCode, String requestId) {
        BaseActivity.startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(this, 0, true)){
                stopProgress(layoutProgressBar);
                return;
            }


            ApiBuilding api = new ApiBuilding(this);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultDetails, Object resultData) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Bills are linked by the building's spBuildingId, not its local id;
                        // matching bills get buildingId -1 before the building row is removed.
                        for (PayBill bill : PayBill.all()) {
                            if (bill.buildingId == thisBuilding.spBuildingId){
                                bill.buildingId = -1;
                            }
                            // update() runs for every bill, whether or not its buildingId changed.
                            bill.update();
                        }
                        // The local Building is deleted only after the bills are detached, and the
                        // activity then closes.
                        thisBuilding.delete();
                        ChangeAdminActivity.this.finish();
                    } else {
                        // On failure the activity stays in stage two with the entered codes, so
                        // the user can correct them and press again.
                        MaterialMessageDialog dialog = new MaterialMessageDialog(ChangeAdminActivity.this, getResources().getString(R.string.error), resultDetails, true);
                        dialog.show();
                    }
                }
            });
            // Arguments go in the order request id, new code, old code, unlike this method's own
            // parameter order.
            api.confirmBuildingchangeAdmin(requestId, newAdminCode, oldAdminCode);
        } catch (Exception e) {
            // Same recovery as the first stage: progress stopped and a retry toast, with the codes
            // left in place.
            BaseActivity.stopProgress(layoutProgressBar);
            MessageToast mtoast = new MessageToast(this, getString(R.string.try_again));
            mtoast.show(0);
        }
    }
}
