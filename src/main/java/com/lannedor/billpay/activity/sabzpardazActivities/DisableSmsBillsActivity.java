/*
 * Lets the user pick a bill type and, for every type but fines, a province, then sends an SMS that
 * turns off bill SMS for that choice. onStart asks the server for the deactivation data and stores
 * it in the local ProvinceSmsDataDisable and SmsValidNumber tables. Picking a type runs
 * selectCompany and then initProvinceComponent, which builds the province list from those tables.
 * Picking a province runs initFields, which finds the matching row and uses its first required
 * field to shape the form. The continue button runs checkDataSendSms, and a successful send result
 * makes the receiver post the activity and SMS logs and show a dialog. The selection fields,
 * provinceSmsData, provinceSmaDateJsonArray and codeValue are the state these steps share.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.BillTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SimpleItemAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BillTypeCompany;
import com.lannedor.billpay.db.BillTypes;
import com.lannedor.billpay.db.OfflineAction;
import com.lannedor.billpay.db.Province;
import com.lannedor.billpay.db.ProvinceSmsDataDisable;
import com.lannedor.billpay.db.SmsValidNumber;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.models.SmsLog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiEnableSmsPayBill;
import com.lannedor.billpay.remote_api.ApiUserActivities;
import com.lannedor.billpay.remote_api.ApiUserData;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selection fields below are filled step by step as the user picks a type and a province, and
 * checkDataSendSms reads them all at the end.
 */
public class DisableSmsBillsActivity extends BaseActivity {

    WizzardButtonView btn_continue;
    TextView desc_textview;
    MaterialSelectField materialSelectFieldProvince;
    RecyclerView recyclerViewBillType;
    View layoutBottomSheet, bg;
    BottomSheetBehavior sheetBehavior;
    BillTypeAdapter billTypeAdapter;
    RecyclerView recyclerViewProvince;
    MaterialSelectField materialSelectFieldBillType;
    MaterialTextField MaterialTextField_code;
    String codeValue, activityLogData;
    MaterialDialog materialDialog;
    SmsLog enableSmsLog;
    BillTypeCompany selectedBillTypeCompany;
    Province selectedProvince;
    public List<BillTypeCompany> billTypeCompanies;
    ProvinceSmsDataDisable provinceSmsData;
    List<ProvinceSmsDataDisable> provinceSmsDataList;
    /**
     * -10 is the "no bill type chosen yet" marker that checkDataSendSms tests; the selectCompany
     * overloads replace it with a list index.
     */
    int selectedCompany = -10;
    /**
     * activityLogType is set by selectCompany; activityLogStatus starts at "0" and is set to "1"
     * by the receiver just before addActivityLog is called.
     */
    String activityLogAction = "sms_deactive", activityLogType, activityLogStatus = "0";
    /**
     * Required-field list of the chosen province row, parsed in initFields; its first entry (DESC,
     * STATIC or a field label) decides both the form and how the SMS body is built.
     */
    JSONArray provinceSmaDateJsonArray;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Kept so initProvinceComponent can remove the previous province listener before adding a new
     * one; without this, each change of bill type would stack another listener and one tap would
     * run initFields once per listener.
     */
    private RecyclerView.OnItemTouchListener provinceItemTouchListener;

    @Override
    public void onStart() {
        activityTAG = "DisableSmsBillsActivity";

        // After the base start, the deactivation data is requested again, so every return to this
        // screen reloads the local tables from the server.
        super.onStart();

        // get values province deactive static data from webservice
        getProvinceStaticDataDisable(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;

    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // The findViewById calls below need this layout to be set first, or they would find
        // nothing.
        setContentView(R.layout.activity_disable_sms_bill);

        /**initializing variables*/
        btn_continue = findViewById(R.id.btn_continue);
        desc_textview = findViewById(R.id.desc_textview);
        materialSelectFieldProvince = findViewById(R.id.bill_province);
        recyclerViewBillType = findViewById(R.id.recycle_view_bill_type);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        MaterialTextField_code = findViewById(R.id.code);
        bg = findViewById(R.id.bg);
        recyclerViewProvince = findViewById(R.id.recycle_view_province);
        materialSelectFieldBillType = findViewById(R.id.bill_type);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        // The drawer is locked closed, so it cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.disableSms));

            // The star action is reused with a blacklist icon as a link to
            // DisableSabzpardazPayBillActivity.
            actionBar.getStar().setVisibility(View.VISIBLE);
            actionBar.getStar().setImageResource(R.drawable.ic_bill_blacklist_white_24dp);
            actionBar.getStar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DisableSmsBillsActivity.this, DisableSabzpardazPayBillActivity.class));
                }
            });
        }

        try {
            // Handles the result code of a sent-SMS broadcast. RESULT_OK sets the status to "1",
            // posts the activity log and the SMS log built in checkDataSendSms, re-enables the
            // button and shows the confirmation dialog; the four listed SmsManager errors show a
            // toast instead. Any other code leaves errorMsg null, so nothing happens.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String errorMsg = null;
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            activityLogStatus = "1";
                            addActivityLog(activityLogAction, activityLogType, activityLogStatus, activityLogData);
                            addSmsActivationLog(DisableSmsBillsActivity.this, enableSmsLog);
                            btn_continue.setEnabled(true);
                            stopProgress(layoutProgressBar);
                            showsendSmsDialog();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            errorMsg = "ارسال پیامک با خطا مواجه شد.";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            errorMsg = "سرویس ارسال پیامک برقرار نمی باشد.";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            errorMsg = "ارسال پیامک با خطا مواجه شد.";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            errorMsg = "ارسال پیامک با خطا مواجه شد.";
                            break;
                    }

                    // Only the listed failure codes reach this block; RESULT_OK has already
                    // re-enabled the button and stopped the progress itself.
                    if (errorMsg != null) {
                        new MessageToast(context, errorMsg).show(0);
                        btn_continue.setEnabled(true);
                        stopProgress(layoutProgressBar);
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**state disable continue button*/
        btn_continue.getTextView().setText(R.string.disable_sms_btn);
        // Continue starts invalid and becomes valid only once a fine is picked, a province is
        // picked, or a code is typed.
        disableContinue();

        /**init layout province*/
        materialSelectFieldProvince.setVisibility(View.GONE);

        /**init layout recycler view bill type*/
        recyclerViewBillType.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerViewBillType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillType.setHasFixedSize(true);

        /**initialize bottom sheet*/
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // One bottom sheet serves both the bill type list and the province list; the click
        // handlers swap which RecyclerView is visible before toggling it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The dim background bg is shown as soon as the sheet slides and hidden once it is fully
        // hidden; tapping bg hides the sheet.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        /**hide code field until a province is selected*/
        MaterialTextField_code.setVisibility(View.GONE);
        // The code field stays hidden until initFields finds a province row whose first required
        // field asks for a code.
        MaterialTextField_code.setRequired(true);

        recyclerViewProvince.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerViewProvince.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProvince.setHasFixedSize(true);

        /**default state for bill type*/
        materialSelectFieldBillType.setRequired(true);

        /**View billType Company in bottom sheet (dynamic)*/
        billTypeCompanies = new ArrayList<>();
        // The order of this list matters: item positions from the bill type list, and the billType
        // - 1 lookup in the bill_code path, index into billTypeAdapter.billTypeCompanies and
        // expect these five entries in this order.
        billTypeCompanies.add(new BillTypeCompany("آب", R.mipmap.bottom_sheet_icon_bill_water, Bill.BillCompany.Water));
        billTypeCompanies.add(new BillTypeCompany("برق", R.mipmap.bottom_sheet_icon_bill_power, Bill.BillCompany.Electricy));
        billTypeCompanies.add(new BillTypeCompany("گاز", R.mipmap.bottom_sheet_icon_bill_gas, Bill.BillCompany.Gas));
        billTypeCompanies.add(new BillTypeCompany("تلفن", R.mipmap.bottom_sheet_icon_bill_tel, Bill.BillCompany.Phone));
        billTypeCompanies.add(new BillTypeCompany("جریمه", R.mipmap.bottom_sheet_icon_bill_police, Bill.BillCompany.Fine));

        /**find bill type in bottom sheet*/
        billTypeAdapter = new BillTypeAdapter(this, billTypeCompanies);

        // Loads the bill type adapter into the shared sheet and hides the province list before the
        // sheet is toggled.
        materialSelectFieldBillType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**set adapter for choose bill type*/
                recyclerViewBillType.setAdapter(billTypeAdapter);
                recyclerViewBillType.setVisibility(View.VISIBLE);
                recyclerViewProvince.setVisibility(View.GONE);

                /* hide and show sheet bottom*/
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
            }
        });

        /**shown bottom sheet items touch listener*/
        recyclerViewBillType.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The province field is shown here before selectCompany runs, because
                // selectCompany hides it again when a fine is picked.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                materialSelectFieldProvince.setVisibility(View.VISIBLE);
                MaterialTextField_code.setVisibility(View.GONE);
                selectCompany(position);

            }
        }));

        final TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reads the text again: any non-empty text becomes codeValue and
                // enables continue; clearing the field sets codeValue back to null and disables
                // continue, so typing "1" and then deleting it leaves null.
                if (MaterialTextField_code.getTextInputEditText().getText().length() > 0) {
                    codeValue = MaterialTextField_code.getTextInputEditText().getText().toString();
                    MaterialTextField_code.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                    enableContinue();
                } else {
                    codeValue = null;
                    disableContinue();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        MaterialTextField_code.getTextInputEditText().addTextChangedListener(codeTextWatcher);

        /**continue button listener*/
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDataSendSms();
            }
        });

        // Prefills the form from a bill code: the company is found by Bill.getAutoBillCompany,
        // with the first list entry as the fallback when nothing matches; then the province list
        // for that type is built and the province whose sp city id matches the code's province is
        // selected. Only SQLException is caught here.
        if (getIntent().hasExtra("bill_code")) {
            long billCode = getIntent().getExtras().getLong("bill_code");
            BillTypeCompany billTypeC = billTypeCompanies.get(0);

            try {
                Bill.BillCompany billCompany = Bill.getAutoBillCompany(billCode);

                /**find bill company*/
                for (BillTypeCompany b : billTypeCompanies) {
                    if (b.getBillCompany().equals(billCompany))
                        billTypeC = b;
                }

                /**set bill type at input*/
                selectCompany(billTypeC);

                int billType = Bill.getAutoBillCompanyType(billCode);

                // Bill.getAutoBillCompanyType is treated as 1-based: a type of 2 maps to index 1,
                // the power entry in the list above.
                List<Object> provinceArrayList = initProvinceComponent(billTypeAdapter.billTypeCompanies.get(billType - 1));

                /**find selected province*/
                for (Object p : provinceArrayList) {
                    // Each matching province calls initFields, so if several share the id, the
                    // last match decides the form.
                    if (((Province) p).getSpCityId() == Bill.getProvinceFromBillCode(billCode).getSpCityId()) {
                        setSelectedProvince((Province) p);
                        initFields(provinceSmsDataList, ((Province) p));
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * this method view when chosen billType in bottomSheet
     *
     * @param position
     */
    private void selectCompany(int position) {
        // Selecting by list position fills the type field, marks it valid, rebuilds the province
        // list for the new type and sets activityLogType; this overload runs for taps in the
        // bottom sheet.
        selectedCompany = position;
        materialSelectFieldBillType.getTextInputEditText().setText(billTypeAdapter.billTypeCompanies.get(position).getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));

        selectedBillTypeCompany = billTypeAdapter.billTypeCompanies.get(position);

        initProvinceComponent(selectedBillTypeCompany);

        // The default branch leaves activityLogType as it was, so a company outside these five
        // keeps the earlier type's value.
        switch (selectedBillTypeCompany.getBillCompany()) {
            case Water:
                activityLogType = "water";
                break;
            case Electricy:
                activityLogType = "electricity";
                break;
            case Gas:
                activityLogType = "gas";
                break;
            case Phone:
                activityLogType = "telephone";
                break;
            case Fine:
                activityLogType = "fine";
                break;
            default:
                break;
        }
    }

    private void selectCompany(BillTypeCompany billTypeCompany) {
        // This overload is used for the bill_code prefill; indexOf returns -1 when the object is
        // not in the list, and -1 still differs from the -10 "not chosen" marker.
        selectedCompany = billTypeCompanies.indexOf(billTypeCompany);

        materialSelectFieldBillType.getTextInputEditText().setText(billTypeCompany.getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));

        selectedBillTypeCompany = billTypeCompany;

        initProvinceComponent(selectedBillTypeCompany);

        switch (selectedBillTypeCompany.getBillCompany()) {
            case Water:
                activityLogType = "water";
                break;
            case Electricy:
                activityLogType = "electricity";
                break;
            case Gas:
                activityLogType = "gas";
                break;
            case Phone:
                activityLogType = "telephone";
                break;
            case Fine:
                activityLogType = "fine";
                break;
            default:
                break;
        }
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }


    /**
     * Validates in order (bill type, then province, then code) and stops at the first error found;
     * only after all of them pass does it build the log text and send the SMS for the chosen type
     * and province.
     */
    private void checkDataSendSms() {
        if (selectedCompany == -10) {
            materialSelectFieldBillType.setError("نوع قبض را انتخاب کنید");
            return;
        } else if (!selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince == null) {
            materialSelectFieldProvince.setError("استان را انتخاب کنید");
            return;
        } else if (!selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && (selectedProvince != null && codeValue == null || codeValue.length() == 0 && provinceSmaDateJsonArray.length() == 1)) {
            try {
                // The first required-field entry doubles as the label in the error message.
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString() + " را وارد کنید");
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // This log text is sent later by the receiver, only when the send result is RESULT_OK.
        if (selectedBillTypeCompany != null) {
            /**create log string*/
            activityLogData = "قبض " + selectedBillTypeCompany.getName() + " جهت غیرفعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
        }

        /**check selected is fine or not*/
        if (selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            // Fines use a fixed number and fixed text, and the log records city id 0 because no
            // province is involved.
            EnableSmsBillsActivity.sendSms(this, "11012020", String.format(Locale.US, "%s", "OFFVIN"));
            enableSmsLog = new SmsLog(0, selectedBillTypeCompany.getBillCompany().toNumber(), "11012020", "%s", "OFFVIN ", false);
        } else {
            // if provinceSms Data required field desc, just get pattern from server and show message
            if (provinceSmaDateJsonArray.optString(0).equals("DESC")) {
                // This branch builds the log but makes no sendSms call; with DESC, initFields has
                // already hidden the continue button.
                enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(),
                        provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);

            }
            // if provinceSms Data required field STATIC, just get pattern sms number from server and do not create pattern to send sms.
            else if (provinceSmaDateJsonArray.optString(0).equals("STATIC")) {
                // For STATIC, codeValue holds the row's pattern, set by initFields; the "%s"
                // format passes it on unchanged.
                EnableSmsBillsActivity.sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, "%s", codeValue));
                enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(),
                        provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
            } else {
                // The pattern is used as a format string filled with the typed code; for example,
                // a pattern "X %s" with code "123" gives "X 123". Locale.US keeps the digits in
                // ASCII form.
                EnableSmsBillsActivity.sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()));
                enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(),
                        provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
            }
        }
    }

    /**
     * When ApiAccess.forceOnline returns true, the same four parameters are queued as an
     * "add_user_activity_log" OfflineAction; otherwise they are posted through ApiUserActivities.
     * The callback stops the progress whatever the result code is.
     */
    public void addActivityLog(String action, String type, String status, String description) {

        startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(this, 0, true)) {

                RequestParams requestParams = new RequestParams();
                requestParams.put("action", action);
                requestParams.put("type", type);
                requestParams.put("status", status);
                requestParams.put("data", description);

                OfflineAction.create("add_user_activity_log", requestParams, new Date(), 1L);
                stopProgress(layoutProgressBar);

            } else {
                ApiUserActivities api = new ApiUserActivities(this);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                    @Override
                    public void Result(int resultCode, String message, Object data) {

                        stopProgress(layoutProgressBar);
                    }
                });

                api.addUserActivityLog(action, type, status, description);

            }
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
        }
    }

    /**
     * send to server Sms Activation after sending sms
     *
     * @param context
     * @param smsLog
     */
    public void addSmsActivationLog(final Context context, SmsLog smsLog) {

        // Unlike addActivityLog, nothing is queued when forceOnline returns true: the SMS log is
        // dropped and only the progress stops. Exceptions show a try-again toast.
        startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgress(layoutProgressBar);
            } else {
                ApiEnableSmsPayBill api = new ApiEnableSmsPayBill(context);

                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultCode, String message, Object data) {

                        stopProgress(layoutProgressBar);
                    }
                });

                api.addSmsActivationLog(smsLog, false);
            }

        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * get province deactive values from server
     *
     * @param context
     */
    public static void getProvinceStaticDataDisable(final Context context) {
        // Static, so it takes the context to use for the API and toasts.
        startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
            } else {
                ApiUserData apiUserData = new ApiUserData(context);
                apiUserData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultCode, String message, Object data) {
                        stopProgress(layoutProgressBar);

                        // Both tables are cleared before parsing, so if the JSON fails to parse
                        // they stay empty until the next successful fetch.
                        if (resultCode == ApiAccess.ResultCode_Success) {
                            ProvinceSmsDataDisable.clearAll();
                            SmsValidNumber.clearAll();

                            try {
                                // The response body arrives as UTF-8 bytes whose "data" object
                                // holds the deactivation rows and the valid SMS numbers.
                                JSONObject jsonObject = new JSONObject(new String((byte[]) data, "UTF-8"));

                                JSONObject jsonData = (JSONObject) jsonObject.get("data");
                                JSONArray provinceSmaDateJsonArray = (JSONArray) jsonData.get("all_province_sms_data_deactive");
                                if (provinceSmaDateJsonArray != null) {

                                    GetUserDataActivity.parseDeactiveProvinceSmsData(provinceSmaDateJsonArray);

                                }
                                GetUserDataActivity.parseValidNumbers((JSONArray) jsonData.get("sms_valid_numbers"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.v("getstaticdata", ex.getMessage());
                            }

                        } else
                            new MessageToast(context, message).show(0);
                    }
                });
                apiUserData.getStaticData();
            }

        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * builds the province list of the given bill type and returns it
     *
     * @param mBillTypeCompany
     */
    protected ArrayList<Object> initProvinceComponent(BillTypeCompany mBillTypeCompany) {
        // provinceArrayList and arrayList are parallel: the icon at index i belongs to the
        // province at index i.
        final ArrayList<Object> provinceArrayList = new ArrayList();
        ArrayList<Integer> arrayList = new ArrayList<>();

        /**set province bottom sheet*/
        if (mBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            materialSelectFieldProvince.setVisibility(View.GONE);

            desc_textview.setVisibility(View.VISIBLE);
            desc_textview.setText(getResources().getString(R.string.disable_static_type_desc));
            enableContinue();

        } else {
            desc_textview.setVisibility(View.GONE);

            disableContinue();

            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            materialSelectFieldProvince.getTextInputEditText().setText("");
            materialSelectFieldProvince.setRequired(true);

            /**get province sms data from db*/
            provinceSmsDataList = ProvinceSmsDataDisable.get(BillTypes.getCompanyType(mBillTypeCompany.getBillCompany()));
            for (ProvinceSmsDataDisable p : provinceSmsDataList) {
                int spCityId = p.getCitySpId();
                if (Province.get(spCityId).size() > 0) {
                    Province province = (Province) Province.get(spCityId).get(0);

                    /**add province to array if not added*/
                    if (!provinceArrayList.contains(Province.get(spCityId).get(0))) {
                        provinceArrayList.add(province);
                        arrayList.add(R.mipmap.bottom_sheet_icon_provience);
                    }
                }
            }

            // A new adapter and click handler are created on each call, replacing those of the
            // earlier bill type.
            final SimpleItemAdapter adapter = new SimpleItemAdapter(this, provinceArrayList, arrayList, R.layout.bottom_sheet_item_layout);

            materialSelectFieldProvince.getClickableView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**set adapter for chose province*/
                    recyclerViewProvince.setAdapter(adapter);
                    recyclerViewProvince.setVisibility(View.VISIBLE);
                    recyclerViewBillType.setVisibility(View.GONE);

                    /* hide and show sheet bottom*/
                    MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                }
            });

            /**listen recycler item click*/
            if (provinceItemTouchListener != null)
                recyclerViewProvince.removeOnItemTouchListener(provinceItemTouchListener);
            provinceItemTouchListener = new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    try {
                        // position indexes the provinceArrayList captured by this call, while
                        // provinceSmsDataList is the field as it is at tap time.
                        initFields(provinceSmsDataList, ((Province) provinceArrayList.get(position)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            recyclerViewProvince.addOnItemTouchListener(provinceItemTouchListener);
        }

        return provinceArrayList;
    }

    /**
     * this method init fields selcted in bottom sheet layout province
     *
     * @param provinceSmsDataList
     * @param province
     */
    private void initFields(List<ProvinceSmsDataDisable> provinceSmsDataList, Province province) {
        // The province is marked as chosen and continue is enabled before the row is looked up;
        // the STATIC and code branches below then set continue again, and the DESC branch hides
        // the button instead. If no row matches, provinceSmsData keeps its previous value.
        setSelectedProvince(province);
        enableContinue();
        try {
            for (ProvinceSmsDataDisable c : provinceSmsDataList) {
                if (c.getCitySpId() == province.getSpCityId()) {
                    provinceSmsData = c;
                    break;
                }
            }
            /**the first required field decides the form:
             * DESC shows the pattern as text and hides the button,
             * STATIC uses the pattern as the code,
             * anything else asks the user for the code
             **/
            provinceSmaDateJsonArray = new JSONArray();
            // getRequiredField is JSON array text; an empty array makes get(0) throw, the catch
            // below swallows it, and the form stays as it was after enableContinue.
            provinceSmaDateJsonArray = new JSONArray(provinceSmsData.getRequiredField());

            if (provinceSmaDateJsonArray.get(0).toString().equals("DESC")) {
                desc_textview.setVisibility(View.VISIBLE);
                btn_continue.setVisibility(View.GONE);
                desc_textview.setText(provinceSmsData.getPattern());
                MaterialTextField_code.setVisibility(View.GONE);
                codeValue = null;
            } else {
                if (provinceSmaDateJsonArray.get(0).toString().equals("STATIC")) {
                    desc_textview.setVisibility(View.VISIBLE);
                    desc_textview.setText(getResources().getString(R.string.disable_static_type_desc));
                    btn_continue.setVisibility(View.VISIBLE);
                    MaterialTextField_code.setVisibility(View.GONE);
                    // Using the pattern as codeValue lets checkDataSendSms pass without any
                    // typing.
                    codeValue = provinceSmsData.getPattern();


                } else {
                    btn_continue.setVisibility(View.VISIBLE);
                    disableContinue();
                    desc_textview.setVisibility(View.GONE);
                    // The hint shows the first required-field label, and continue stays disabled
                    // until the watcher sees text.
                    MaterialTextField_code.setHint(provinceSmaDateJsonArray.get(0).toString());
                    MaterialTextField_code.setVisibility(View.VISIBLE);
                    codeValue = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the province used by checkDataSendSms and shows its name as valid in the province
     * field.
     */
    public void setSelectedProvince(Province province) {
        selectedProvince = province;
        materialSelectFieldProvince.getTextInputEditText().setText(selectedProvince.getCityName());
        materialSelectFieldProvince.setValid(R.mipmap.province_combine_green, getResources().getColor(R.color.green_text_color));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet; only a back press with the sheet hidden leaves the
        // screen. unregisterReceiver throws if the receiver is not registered, and that exception
        // is ignored here.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception ex) {
            }
            super.onBackPressed();
        }
    }

    /****
     * Show dialog after the disable sms was sent
     */
    void showsendSmsDialog() {
        // Any exception while building or showing the dialog is printed and not shown to the user.
        String message = getString(R.string.disable_sms_dialog_message);
        try {
            MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.disable_sms_bills), message, true);
            materialMessageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
