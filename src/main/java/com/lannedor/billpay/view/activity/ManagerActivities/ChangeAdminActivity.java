/*
 * Runs a two-step admin handover for one locally stored building. In the first step the user
 * enters the new admin's mobile number, and continuing sends it with the building's spBuildingId
 * and keeps the request_id the server returns. Once requestSent becomes true, onResume hides the
 * mobile field and shows two 4-digit code fields; continuing then sends both codes with that
 * request_id. A successful confirmation detaches matching PayBill rows from the building, deletes
 * the building and closes the screen. A shared TextWatcher and checkContinueEnabling keep field
 * errors and the continue button in step with the current phase.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects an intent extra "this_building" holding the id passed to Building.get; that building is
 * the one handed over and then deleted locally.
 */
public class ChangeAdminActivity extends BaseActivity {

    @Override
    public void onStart() {
        // Assigned before super.onStart, so the tag already holds this value while the base
        // class's onStart runs.
        activityTAG = "ChangeAdminActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are assigned before super.onCreate, so they already hold false while
        // BaseActivity.onCreate runs; the PersistableBundle overload below assigns them only after
        // its super call.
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

    /**
     * Loaded in ui_init from the intent extra; its spBuildingId is sent to the server and matched
     * against PayBill.buildingId, and its title goes into the action bar.
     */
    Building thisBuilding;

    protected WizzardButtonView btn_continue;
    MaterialTextField newAdminMobileCombinedView,oldAdminCodeCombinedView,newAdminCodeCombinedView;
    /**
     * requestId is filled from the first response and read only in the second step; the other
     * three hold the field text as it was at the moment of the click.
     */
    String newAdminMobile,oldAdminCode,newAdminCode,requestId;
    /**
     * Phase flag: false while the new mobile is being entered, true once the first request has
     * come back successful with a body. The button's click action, the visible fields and the
     * enabling rule all branch on it, and nothing sets it back to false.
     */
    boolean requestSent = false;

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_building_change_admin);
        // A missing extra yields -1 as the id passed to Building.get.
        long buildingId = getIntent().getExtras().getLong("this_building",-1);
        thisBuilding = Building.get(buildingId);
        // finish() only schedules closing; the rest of ui_init still runs after it.
        if(thisBuilding==null){
            finish();
        }
        // 1 = drawer locked closed
        mDrawerLayout.setDrawerLockMode(1);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);

        newAdminMobileCombinedView = (MaterialTextField) findViewById(R.id.new_admin_mobile);
        newAdminMobileCombinedView.setRequired(true);
        // Only the digits 0-9 are accepted, and the length filter below caps the number at 11
        // characters, the length step one requires.
        newAdminMobileCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        newAdminMobileCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        newAdminMobileCombinedView.getTextInputEditText().setOnFocusChangeListener(AdminMobileFocus);

        oldAdminCodeCombinedView = (MaterialTextField) findViewById(R.id.old_admin_code);
        oldAdminCodeCombinedView.setRequired(true);
        oldAdminCodeCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Codes are digits only and at most 4 long; checkContinueEnabling wants exactly 4 in each.
        oldAdminCodeCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        newAdminCodeCombinedView = (MaterialTextField) findViewById(R.id.new_admin_code);
        newAdminCodeCombinedView.setRequired(true);
        newAdminCodeCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        newAdminCodeCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        // One watcher is attached to all three fields, so any keystroke revalidates every field,
        // including those hidden in the current phase, and then rechecks the button.
        TextWatcher formTextChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                // Both the stored user number and the typed number are cut to their last 10
                // characters before comparing, so "09121234567" and "+989121234567" both become
                // "9121234567" and count as the same number.
                String tempAdmin = Pref.get(ChangeAdminActivity.this,"MOBILE_NUMBER","");
                if(tempAdmin.length() > 10){
                    tempAdmin = tempAdmin.substring(tempAdmin.length() - 10);
                }
                String tempNewAdminMobile = newAdminMobileCombinedView.getTextInputEditText().getText().toString();
                if(tempNewAdminMobile.length() > 10){
                    tempNewAdminMobile = tempNewAdminMobile.substring(tempNewAdminMobile.length() - 10);
                }
                try {
                    //Check Phone Number Field
                    if (newAdminMobileCombinedView.getTextInputEditText().getText().length() == 0) {
                        newAdminMobileCombinedView.setError(getResources()
                                .getString(R.string.error_new_admin_mobile_number));
                    } else {
                        // The length filter stops at 11, so this passes only for exactly 11 digits
                        // beginning with "09"; "9121234567" or "08121234567" gets the
                        // correct-number error.
                        if (newAdminMobileCombinedView.getTextInputEditText().getText().length() >= 11 && newAdminMobileCombinedView.getTextInputEditText().getText().toString().startsWith("09")) {

                            // Choosing the current user's own number as the new admin is marked
                            // with the repetitive-admin error.
                            if (tempAdmin.equals(tempNewAdminMobile)) {
                                newAdminMobileCombinedView.setError(
                                        getResources()
                                                .getString(R.string.repetitive_admin));
                            } else {
                                newAdminMobileCombinedView.setValid(R.mipmap.form_field_icon_blue_building_tenant_mobile_focus,
                                        getResources()
                                                .getColor(R.color.text_color_blue_valid));
                            }
                        } else {
                            newAdminMobileCombinedView.setError(getResources()
                                    .getString(R.string.error_correct_mobile_number));
                        }
                    }
                    //Check Old Admin Code Field
                    if(oldAdminCodeCombinedView.getTextInputEditText().getText().length()==0)
                    {
                        oldAdminCodeCombinedView.setError(getResources()
                                .getString(R.string.error_activation_code));
                    }
                    else {
                        oldAdminCodeCombinedView.setValid(R.mipmap.form_field_icon_password_focus,
                                getResources()
                                        .getColor(R.color.text_color_blue_valid));
                    }
                    //Check New Admin Code Field
                    if(newAdminCodeCombinedView.getTextInputEditText().getText().length()==0)
                    {
                        newAdminCodeCombinedView.setError(getResources()
                                .getString(R.string.error_activation_code));
                    }
                    else {
                        newAdminCodeCombinedView.setValid(R.mipmap.form_field_icon_password_focus,
                                getResources()
                                        .getColor(R.color.text_color_blue_valid));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                checkContinueEnabling();

            }

            @Override
            public void afterTextChanged(Editable p1) {}
        };

        newAdminMobileCombinedView.getTextInputEditText().addTextChangedListener(formTextChangeListener);
        newAdminCodeCombinedView.getTextInputEditText().addTextChangedListener(formTextChangeListener);
        oldAdminCodeCombinedView.getTextInputEditText().addTextChangedListener(formTextChangeListener);

        btn_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                // Before requestSent the click sends the new mobile; afterwards the same button
                // submits the two codes.
                if(!requestSent)
                {
                    String tempAdmin = Pref.get(ChangeAdminActivity.this,"MOBILE_NUMBER","");
                    if(tempAdmin.length() > 10){
                        tempAdmin = tempAdmin.substring(tempAdmin.length() - 10);
                    }
                    String tempNewAdminMobile = newAdminMobileCombinedView.getTextInputEditText().getText().toString();
                    // The length check comes first so the substring below always has at least 11
                    // characters to cut from; a shorter number gets a toast and no request.
                    // Neither this path nor checkContinueEnabling tests the "09" prefix; only the
                    // watcher's error display does.
                    if(tempNewAdminMobile.length() <= 10){//Check New Number Length
                        new MessageToast(ChangeAdminActivity.this, getString(R.string.enter_phone_number)).show(Toast.LENGTH_SHORT);
                        return;
                    }else if(tempAdmin.equals(tempNewAdminMobile.substring(tempNewAdminMobile.length() - 10))){
                        new MessageToast(ChangeAdminActivity.this, getString(R.string.repetitive_admin)).show(Toast.LENGTH_SHORT);
                        return;
                    }
                    // The full typed text, not its 10-digit tail, is what gets sent.
                    newAdminMobile = newAdminMobileCombinedView.getTextInputEditText().getText().toString();
                    requestBuildingChangeAdmin(thisBuilding,newAdminMobile);
                }
                else {
                    // No length check here; the codes go out as typed, together with requestId
                    // from the first response.
                    oldAdminCode = oldAdminCodeCombinedView.getTextInputEditText().getText().toString();
                    newAdminCode = newAdminCodeCombinedView.getTextInputEditText().getText().toString();
                    confirmBuildingchangeAdmin(oldAdminCode,newAdminCode,requestId);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the change_admin string, a space, then the building title.
        if(actionBar != null){
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getString(R.string.change_admin)+" "+thisBuilding.title);
        }
        // The first response's callback calls onResume, which flips these three so the code fields
        // replace the mobile field.
        oldAdminCodeCombinedView.setVisibility(requestSent?View.VISIBLE:View.GONE);
        newAdminCodeCombinedView.setVisibility(requestSent?View.VISIBLE:View.GONE);
        newAdminMobileCombinedView.setVisibility(!requestSent?View.VISIBLE:View.GONE);
        checkContinueEnabling();
    }

    private void checkContinueEnabling() {
        // Step one enables the button at exactly 11 digits, step two needs both codes at exactly 4
        // digits, and every other case disables it.
        if (!requestSent && newAdminMobileCombinedView.getTextInputEditText().getText().length() == 11) {
            enableContinue();
        }
        else if (requestSent && oldAdminCodeCombinedView.getTextInputEditText().getText().length() == 4
                && newAdminCodeCombinedView.getTextInputEditText().getText().length() == 4) {
            enableContinue();
        } else {
            disableContinue();
        }
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void requestBuildingChangeAdmin(Building thisBuilding,String newAdminMobile){
        // Progress starts before the online check, so the early return has to stop it again.
        startProgress(layoutProgressBar);
        // A true result from ApiAccess.forceOnline ends the method without sending anything.
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient
                .getApiService(getContext())
                .requestBuildingChangeAdmin(newAdminMobile,thisBuilding.spBuildingId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        String msg;
                        // A successful status with a null body goes to the error branch below.
                        if (response.isSuccessful() && response.body() != null) {
                            try{
                                Object src = response.body();
                                // The body arrives as a plain Object, so it is turned back into
                                // JSON text with CustomGson and reparsed with org.json to reach
                                // msg and data.request_id.
                                String stringResponse = CustomGson.getGson().toJson(src);
                                JSONObject json = new JSONObject(stringResponse);
                                msg = String.valueOf(json.get("msg"));
                                new MessageToast(ChangeAdminActivity.this, msg).show(Toast.LENGTH_SHORT);
                                // request_id is read as a long and kept as its decimal string, so
                                // 42 becomes "42".
                                requestId = String.valueOf(((JSONObject) json.get("data")).getLong("request_id"));
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The phase switch and the onResume refresh follow every response that
                            // is successful and has a body.
                            requestSent = true;
                            onResume();
                        } else {
                            try {
                                // The error body is read as JSON with a string msg; a missing key,
                                // a non-string value, an unreadable body or a null errorBody all
                                // fall back to the try_again text.
                                String stringResponse = response.errorBody().string();
                                JSONObject json = new JSONObject(stringResponse);
                                Object msgObject = json.get("msg");
                                msg = (String) msgObject;
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = (getString(R.string.try_again));
                            }
                            String title = getResources().getString(R.string.error);
                            // Server and fallback errors appear in a dialog, while network
                            // failures in onFailure only get a short toast.
                            new MaterialMessageDialog(ChangeAdminActivity.this, title, msg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(ChangeAdminActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });

    }

    private void confirmBuildingchangeAdmin(String oldAdminCode, String newAdminCode, String requestId){
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient
                .getApiService(getContext())
                .confirmBuildingChangeAdmin(requestId, newAdminCode, oldAdminCode)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        String msg;
                        if (response.isSuccessful() && response.body() != null) {
                            // Bills linked to this building through its spBuildingId are detached
                            // by setting buildingId to -1 before the building row is deleted;
                            // update() runs for every bill, matched or not.
                            for (PayBill bill:PayBill.all()) {
                                if (bill.buildingId == thisBuilding.spBuildingId){
                                    bill.buildingId = -1;
                                }
                                bill.update();
                            }
                            // The building is removed locally only after the server confirms, and
                            // the screen then closes.
                            thisBuilding.delete();
                            finish();
                        } else {
                            try {
                                // Same error parsing and try_again fallback as in
                                // requestBuildingChangeAdmin.
                                String stringResponse = response.errorBody().string();
                                JSONObject json = new JSONObject(stringResponse);
                                Object msgObject = json.get("msg");
                                msg = (String) msgObject;
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = (getString(R.string.try_again));
                            }
                            String title = getResources().getString(R.string.error);
                            new MaterialMessageDialog(ChangeAdminActivity.this, title, msg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(ChangeAdminActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });

    }

    /**
     * Being a field initializer, this runs at construction, so the listener already exists when
     * ui_init attaches it. It shows a fixed error only when the mobile field loses focus while
     * empty; all other checks are left to the TextWatcher.
     */
    private View.OnFocusChangeListener AdminMobileFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus){
            if(!hasFocus){//Focus Lost
                if(newAdminMobileCombinedView.getTextInputEditText().getText().toString().equals(""))
                {
                    newAdminMobileCombinedView.setError("شماره موبایل مدیر جدید را وارد کنید. ");
                }
            }
        }
    };

}
