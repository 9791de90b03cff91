/*
 * Lets the user pick a bill type and, for most types, a province, then sends the SMS that turns
 * off SMS bills for that company, and records the attempt on the server. On every start the
 * per-province disable data and the valid SMS numbers are fetched and stored locally. Picking a
 * bill type runs selectCompany, which calls initProvinceComponent to build the province list from
 * that stored data, and picking a province runs initFields, which reads that province's
 * required-field array and decides which inputs to show. The continue button runs
 * checkDataSendSms, which validates the choices and sends the SMS through
 * EnableSmsBillsActivity.sendSms. The broadcast receiver then reacts to the send result by posting
 * the activity and activation logs or showing an error.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillTypeCompany;
import com.lannedor.billpay.data.db.BillTypes;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.Province;
import com.lannedor.billpay.data.db.ProvinceSmsDataDisable;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.SmsLog;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.BillTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SimpleItemAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is kept in fields shared by the click handlers: selectedCompany,
 * selectedBillTypeCompany, selectedProvince, provinceSmsData, provinceSmaDateJsonArray and
 * codeValue must all agree before checkDataSendSms can build a message.
 */
public class DisableSmsBillsActivity extends BaseActivity {

    WizzardButtonView btn_continue;
    View layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    MaterialTextField MaterialTextField_code;
    MaterialSelectField materialSelectFieldProvince, materialSelectFieldBillType;
    RecyclerView recyclerViewProvince, recyclerViewBillType;
    TextView desc_textview;
    View bg;
    // -10 means no bill type has been chosen yet
    int selectedCompany = -10;
    public List<BillTypeCompany> billTypeCompanies;
    BillTypeAdapter billTypeAdapter;
    BillTypeCompany selectedBillTypeCompany;
    Province selectedProvince;

    /**
     * Log type is set from the chosen bill company in selectCompany; the message text is set in
     * checkDataSendSms just before sending.
     */
    String activityLogType;
    String activityLogData;
    String activityLogAction = "sms_deactive";
    /**
     * Stays "0" until the receiver sees RESULT_OK and changes it to "1" before posting the
     * activity log.
     */
    String activityLogStatus = "0";

    ProvinceSmsDataDisable provinceSmsData;
    /**
     * Built in checkDataSendSms and posted by the receiver only after a successful send, so it
     * always describes the most recent attempt.
     */
    SmsLog enableSmsLog;

    /**
     * Disable rows for the chosen bill type, loaded by initProvinceComponent and searched by
     * initFields for the chosen province.
     */
    List<ProvinceSmsDataDisable> provinceSmsDataList;
    /**
     * Parsed required-field array of the chosen province; its first element picks the mode
     * ("DESC", "STATIC" or an input label) in both initFields and checkDataSendSms.
     */
    JSONArray provinceSmaDateJsonArray;

    /**
     * Null until a valid code exists: set by the text watcher when the field is non-empty, or to
     * the pattern itself for the STATIC mode.
     */
    String codeValue;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart so the base class already sees this screen's
        // name.
        activityTAG = "DisableSmsBillsActivity";
        super.onStart();
        // Refreshes the locally stored disable data every time the screen starts, so the province
        // lists built later reflect the latest server data.
        getProvinceStaticDataDisable(DisableSmsBillsActivity.this);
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
        setContentView(R.layout.activity_disable_sms_bill);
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
        DisableSmsBillsActivity activity = this;
        // The drawer stays closed here and the menu icon is hidden, so this screen has only the
        // title and the star action.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.disableSms));
            actionBar.getStar().setVisibility(View.VISIBLE);
            actionBar.getStar().setImageResource(R.drawable.ic_bill_blacklist_white_24dp);
            // The star icon opens the list of paid-bill deactivations in a separate screen.
            actionBar.getStar().setOnClickListener(v -> startActivity(new Intent(activity, DisableSabzpardazPayBillActivity.class)));
        }

        try {
            // handles the result of the sent SMS
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // str stays null on success and for any result code not listed below, so only
                    // the listed failure codes produce a toast.
                    String str = null;
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // On success the status flips to "1", both logs are posted, and the
                            // button and progress are restored before the confirmation dialog
                            // appears.
                            activityLogStatus = "1";
                            addActivityLog(activityLogAction, activityLogType, activityLogStatus, activityLogData);
                            addSmsActivationLog(DisableSmsBillsActivity.this, enableSmsLog);
                            btn_continue.setEnabled(true);
                            stopProgress(layoutProgressBar);
                            showsendSmsDialog();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            str = "ارسال پیامک با خطا مواجه شد.";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            str = "سرویس ارسال پیامک برقرار نمی باشد.";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            str = "ارسال پیامک با خطا مواجه شد.";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            str = "ارسال پیامک با خطا مواجه شد.";
                            break;
                    }
                    // Every failure case shares this path: show the message, re-enable the button
                    // and stop the progress so the user can retry.
                    if (str != null) {
                        MessageToast toast = new MessageToast(arg0, str);
                        toast.show(Toast.LENGTH_SHORT);
                        btn_continue.setEnabled(true);
                        stopProgress(layoutProgressBar);
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btn_continue.getTextView().setText(R.string.disable_sms_btn);
        // The button starts invalid; selecting Fine, a province, or typing a code is what makes it
        // valid.
        disableContinue();
        // The province field stays hidden until a bill type is chosen, since the province list
        // depends on that type.
        materialSelectFieldProvince.setVisibility(View.GONE);

        recyclerViewBillType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBillType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillType.setHasFixedSize(true);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden, and the dark bg overlay is tied to its state: shown while it
        // slides, hidden once it is hidden.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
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
        // Tapping the overlay outside the sheet closes it.
        bg.setOnClickListener(v -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        // The code field is shown only by initFields, and only when the province needs a typed
        // value.
        MaterialTextField_code.setVisibility(View.GONE);
        MaterialTextField_code.setRequired(true);


        recyclerViewProvince.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewProvince.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProvince.setHasFixedSize(true);


        materialSelectFieldBillType.setRequired(true);

        // Order matters: selectCompany(int) indexes this list by the clicked row, and the
        // bill-code path indexes it by the company type minus one, so the types are expected in
        // the order water, power, gas, phone, fine (types 1 to 5).
        billTypeCompanies = new ArrayList<>();
        billTypeCompanies.add(new BillTypeCompany("آب", R.mipmap.bottom_sheet_icon_bill_water, Bill.BillCompany.Water));
        billTypeCompanies.add(new BillTypeCompany("برق", R.mipmap.bottom_sheet_icon_bill_power, Bill.BillCompany.Electricy));
        billTypeCompanies.add(new BillTypeCompany("گاز", R.mipmap.bottom_sheet_icon_bill_gas, Bill.BillCompany.Gas));
        billTypeCompanies.add(new BillTypeCompany("تلفن", R.mipmap.bottom_sheet_icon_bill_tel, Bill.BillCompany.Phone));
        billTypeCompanies.add(new BillTypeCompany("جریمه", R.mipmap.bottom_sheet_icon_bill_police, Bill.BillCompany.Fine));
        billTypeAdapter = new BillTypeAdapter(DisableSmsBillsActivity.this, billTypeCompanies);
        // One bottom sheet is shared by both lists; opening it for bill types swaps in the
        // bill-type adapter and hides the province list.
        materialSelectFieldBillType.getClickableView().setOnClickListener(v -> {
            recyclerViewBillType.setAdapter(billTypeAdapter);
            recyclerViewBillType.setVisibility(View.VISIBLE);
            recyclerViewProvince.setVisibility(View.GONE);
            MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
        });

        // Choosing a bill type closes the sheet, shows the province field and hides the code field
        // before selectCompany rebuilds the province list.
        recyclerViewBillType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view1, position) -> {
            activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            MaterialTextField_code.setVisibility(View.GONE);
            selectCompany(position);
        }));
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts as valid: the value is stored, the field is marked
                // green and the button enabled; clearing it resets codeValue to null and disables
                // the button.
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
        MaterialTextField_code.getTextInputEditText().addTextChangedListener(textWatcher);
        btn_continue.setOnClickListener(v -> checkDataSendSms());

        // When launched with a bill code, the bill type and province are pre-selected from that
        // code so the user can go straight to sending.
        if (getIntent().hasExtra("bill_code")) {
            long bc = getIntent().getExtras().getLong("bill_code");
            // Falls back to the first entry when no entry matches the company derived from the
            // code; with several matches the last one wins.
            BillTypeCompany billTypeCompanyTemp = billTypeCompanies.get(0);
            try {
                Bill.BillCompany billCompany = Bill.getAutoBillCompany(bc);
                for (BillTypeCompany billTypeCompany : billTypeCompanies) {
                    if (billTypeCompany.getBillCompany().equals(billCompany)) {
                        billTypeCompanyTemp = billTypeCompany;
                    }
                }
                selectCompany(billTypeCompanyTemp);
                // The company type is a 1-based number, so type 3 selects index 2 of the adapter
                // list; this local is separate from the selectedCompany field that selectCompany
                // has just set.
                int billCompanyType = Bill.getAutoBillCompanyType(bc);
                BillTypeCompany selectedCompany = billTypeAdapter.billTypeCompanies.get(billCompanyType - 1);
                // initProvinceComponent runs a second time here only to get the province list,
                // whose entries are matched by spCityId against the province encoded in the bill
                // code.
                for (Object province : initProvinceComponent(selectedCompany)) {
                    if ((((Province) province).getSpCityId() == Bill.getProvinceFromBillCode(bc).getSpCityId())) {
                        setSelectedProvince((Province) province);
                        initFields(provinceSmsDataList, ((Province) province));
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
     * Row click version: position indexes the adapter list, and the same index becomes
     * selectedCompany, so it can no longer equal the -10 "nothing chosen" value.
     */
    private void selectCompany(int position) {
        selectedCompany = position;
        materialSelectFieldBillType.getTextInputEditText().setText(billTypeAdapter.billTypeCompanies.get(position).getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));
        selectedBillTypeCompany = billTypeAdapter.billTypeCompanies.get(selectedCompany);
        // Rebuilding the province component here also resets the province text and button state,
        // so a province picked for a previous bill type is shown as cleared.
        initProvinceComponent(selectedBillTypeCompany);


        // Maps the company to the lowercase type string sent with the activity log, e.g. Electricy
        // becomes "electricity".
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
        }
    }

    /**
     * Object version used by the bill-code path; the index is looked up with indexOf on
     * billTypeCompanies instead of coming from a click.
     */
    private void selectCompany(BillTypeCompany billTypeCompany) {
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
        }
    }

    /**
     * The button's visual valid/invalid state is the only gate shown here; checkDataSendSms still
     * re-validates every field on click.
     */
    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }


    /**
     * Checks run in order: bill type chosen, then province for non-Fine types, then a code when
     * the province needs one; the first failure sets an error on its field and stops.
     */
    private void checkDataSendSms() {
        if (selectedCompany == -10) {
            materialSelectFieldBillType.setError("نوع قبض را انتخاب کنید");
            return;
        }
        if (!selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince == null) {
            materialSelectFieldProvince.setError("استان را انتخاب کنید");
            return;
        }

        // A missing code fails whenever codeValue is null; the error text is built from the first
        // required-field label, e.g. a label "X" gives "X" followed by the request to enter it.
        if (!selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && (codeValue == null || (codeValue.length() == 0 && provinceSmaDateJsonArray.length() == 1))) {
            try {
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString() + " را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The log text is prepared before sending but only posted by the receiver after RESULT_OK.
        if (selectedBillTypeCompany != null)
            activityLogData = "قبض " + selectedBillTypeCompany.getName() + " جهت غیرفعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";

        // Fine needs no province: the SMS goes to a fixed number with a fixed text, and the log
        // uses province id 0.
        if (selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            EnableSmsBillsActivity.sendSms(this, "11012020", String.format(Locale.US, "%s", "OFFVIN"));
            enableSmsLog = new SmsLog(0, selectedBillTypeCompany.getBillCompany().toNumber(), "11012020", "%s", "OFFVIN ", false);
        } else if (provinceSmaDateJsonArray.optString(0).equals("DESC")) {
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
        } else if (provinceSmaDateJsonArray.optString(0).equals("STATIC")) {
            EnableSmsBillsActivity.sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, "%s", codeValue));
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
        } else {
            EnableSmsBillsActivity.sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
        }

    }

    /**
     * When ApiAccess.forceOnline returns false the log is posted now and the progress stops on
     * either callback; otherwise the same four values are stored as an OfflineAction named
     * "add_user_activity_log".
     */
    public void addActivityLog(String action, String type, String status, String data) {
        startProgress(layoutProgressBar);
        if (!ApiAccess.forceOnline(this, 0, true)) {
            RetrofitClient.getApiService(getContext()).addUserActivityLog(action, type, status, data).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                }
            });
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("action", action);
            requestParams.put("type", type);
            requestParams.put("status", status);
            requestParams.put("data", data);
            OfflineAction.create("add_user_activity_log", requestParams, new Date(), 1L);
            stopProgress(layoutProgressBar);
        }
    }

    /**
     * Posts the SMS details of one attempt, with the is_old_sms flag sent as 1 or 0; only a
     * network failure shows a retry toast, and when forceOnline returns true nothing is posted.
     */
    public void addSmsActivationLog(final Context context, final SmsLog smsLog) {
        startProgress(layoutProgressBar);
        if (!ApiAccess.forceOnline(context, 0, false)) {
            RetrofitClient.getApiService(context).addSmsActivationLog(String.valueOf(smsLog.getProvinceId()), smsLog.getBillType(), smsLog.getSmsNumber(), smsLog.getPattern(), smsLog.getContent(), smsLog.is_old_sms() ? 1 : 0, false).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    String errorMessage = context.getString(R.string.try_again);
                    MessageToast toast = new MessageToast(context, errorMessage);
                    toast.show(Toast.LENGTH_SHORT);
                }
            });
        } else {
            stopProgress(layoutProgressBar);
        }
    }

    /**
     * Static so it takes any Context; it uses the progress layout and helpers the same way the
     * instance methods do.
     */
    public static void getProvinceStaticDataDisable(Context context) {
        startProgress(layoutProgressBar);
        if (!ApiAccess.forceOnline(context, 0, true)) {
            RetrofitClient.getApiService(context).getStaticData().enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        // Both local tables are cleared before parsing, so the stored data is
                        // replaced rather than merged; if parsing then throws, the tables stay
                        // empty until the next successful fetch.
                        ProvinceSmsDataDisable.clearAll();
                        SmsValidNumber.clearAll();
                        try {
                            // The Retrofit body arrives as a generic Object, so it is turned back
                            // into JSON text with the shared Gson and reparsed with org.json to
                            // reach the nested "data" object.
                            Object obj = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            JSONObject data = (JSONObject) ((JSONObject) obj).get("data");

                            JSONArray disablePro = (JSONArray) data.get("all_province_sms_data_deactive");
                            if (disablePro != null) {
                                // Parsing and saving of the disable rows and valid numbers is
                                // delegated to GetUserDataActivity, which initProvinceComponent
                                // later reads back through ProvinceSmsDataDisable.get.
                                GetUserDataActivity.parseDeactiveProvinceSmsData(disablePro);
                            }

                            JSONArray numbers = (JSONArray) data.get("sms_valid_numbers");
                            GetUserDataActivity.parseValidNumbers(numbers);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.v("getstaticdata", ex.getMessage());
                        }
                    } else {
                        // On an HTTP error the server's "msg" field is shown; if the error body
                        // cannot be read or parsed, the generic try-again text is used instead.
                        String errorMessage = "";
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            errorMessage = (String) obj.get("msg");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMessage = context.getString(R.string.try_again);
                        }
                        MessageToast toast = new MessageToast(context, errorMessage);
                        toast.show(Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    String errorMessage = context.getString(R.string.try_again);
                    MessageToast toast = new MessageToast(context, errorMessage);
                    toast.show(Toast.LENGTH_SHORT);
                }
            });
        } else {
            stopProgress(layoutProgressBar);
        }
    }

    // builds the province list and its bottom sheet for the given bill type
    protected ArrayList<Object> initProvinceComponent(BillTypeCompany billTypeCompany) {
        // provinceArrayList and icon are parallel lists for SimpleItemAdapter, so an icon is added
        // only together with a new province.
        ArrayList<Object> provinceArrayList = new ArrayList<>();
        ArrayList<Integer> icon = new ArrayList<>();
        // Fine skips provinces entirely: the static description is shown, the button is enabled,
        // and an empty list is returned.
        if (billTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            materialSelectFieldProvince.setVisibility(View.GONE);
            desc_textview.setVisibility(View.VISIBLE);
            desc_textview.setText(getResources().getString(R.string.disable_static_type_desc));
            enableContinue();
            return provinceArrayList;
        } else {
            desc_textview.setVisibility(View.GONE);
            disableContinue();
            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            materialSelectFieldProvince.getTextInputEditText().setText("");
            materialSelectFieldProvince.setRequired(true);
        }

        // The bill company is turned into the type id under which the disable rows were stored,
        // and only rows for that type are loaded.
        int typeID = BillTypes.getCompanyType(billTypeCompany.getBillCompany());
        provinceSmsDataList = ProvinceSmsDataDisable.get(typeID);

        // Several rows can share a city id, so a province is added only once; rows whose city id
        // has no stored Province are skipped.
        for (ProvinceSmsDataDisable sms : provinceSmsDataList) {
            if (Province.get(sms.getCitySpId()).size() > 0) {
                Province province = (Province) Province.get(sms.getCitySpId()).get(0);
                if (!provinceArrayList.contains(Province.get(sms.getCitySpId()).get(0))) {
                    provinceArrayList.add(province);
                    icon.add(R.mipmap.bottom_sheet_icon_provience);
                }
            }
        }
        SimpleItemAdapter provinceAdapter = new SimpleItemAdapter(DisableSmsBillsActivity.this, provinceArrayList, icon, R.layout.bottom_sheet_item_layout);
        // Each call replaces the province field's click handler so it opens the sheet with the
        // list built for the current bill type.
        materialSelectFieldProvince.getClickableView().setOnClickListener(v -> {
            recyclerViewProvince.setAdapter(provinceAdapter);
            recyclerViewProvince.setVisibility(View.VISIBLE);
            recyclerViewBillType.setVisibility(View.GONE);
            MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
        });

        // The row handler closes the sheet and calls initFields with the province at the tapped
        // position of this call's list.
        RecyclerItemClickListener.attach(recyclerViewProvince, new RecyclerItemClickListener(getActivity(), (view1, position) -> {
            final DisableSmsBillsActivity activity = this;
            activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            try {
                activity.initFields(provinceSmsDataList, (Province) provinceArrayList.get(position));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
        return provinceArrayList;
    }

    /**
     * Marks the province as selected, then finds its first disable row and configures the inputs
     * from its required-field array.
     */
    private void initFields(List<ProvinceSmsDataDisable> provinceSmsDataList, Province province) {
        setSelectedProvince(province);
        // The button is enabled first; the default branch below disables it again until a code is
        // typed.
        enableContinue();
        try {
            for (ProvinceSmsDataDisable smsDataDisable : provinceSmsDataList) {
                if (smsDataDisable.getCitySpId() == province.getSpCityId()) {
                    provinceSmsData = smsDataDisable;
                    break;
                }
            }
            provinceSmaDateJsonArray = new JSONArray();
            provinceSmaDateJsonArray = new JSONArray(provinceSmsData.getRequiredField());

            // DESC mode shows the stored pattern as instructions and hides both the button and the
            // code field, so nothing can be sent from this screen.
            if (provinceSmaDateJsonArray.get(0).toString().equals("DESC")) {
                desc_textview.setVisibility(View.VISIBLE);
                btn_continue.setVisibility(View.GONE);
                desc_textview.setText(provinceSmsData.getPattern());
                MaterialTextField_code.setVisibility(View.GONE);
                codeValue = null;
                return;
            } else if (provinceSmaDateJsonArray.get(0).toString().equals("STATIC")) {
                desc_textview.setVisibility(View.VISIBLE);
                desc_textview.setText(getResources().getString(R.string.disable_static_type_desc));
                btn_continue.setVisibility(View.VISIBLE);
                MaterialTextField_code.setVisibility(View.GONE);
                codeValue = provinceSmsData.getPattern();
                return;
            }

            // Any other first element is treated as the label of the value to type: it becomes the
            // code field's hint and the button stays disabled until the text watcher sees input.
            btn_continue.setVisibility(View.VISIBLE);
            disableContinue();
            desc_textview.setVisibility(View.GONE);
            MaterialTextField_code.setHint(provinceSmaDateJsonArray.get(0).toString());
            MaterialTextField_code.setVisibility(View.VISIBLE);
            codeValue = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Besides storing the province, this fills the province field with the city name and marks it
     * green.
     */
    public void setSelectedProvince(Province selectedProvince) {
        this.selectedProvince = selectedProvince;
        materialSelectFieldProvince.getTextInputEditText().setText(this.selectedProvince.getCityName());
        materialSelectFieldProvince.setValid(R.mipmap.province_combine_green, getResources().getColor(R.color.green_text_color));
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open bottom sheet; only when it is already hidden does it leave the
        // screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            try {
                // unregisterReceiver throws if this receiver is not registered, so the error is
                // ignored and leaving the screen is not blocked.
                unregisterReceiver(broadcastReceiver);
            } catch (Exception ex) {
            }
            super.onBackPressed();
        }
    }

    /**
     * Shown only from the receiver's RESULT_OK branch, after the logs have been started; any
     * failure to build or show the dialog is only printed.
     */
    void showsendSmsDialog() {
        String message = getString(R.string.disable_sms_dialog_message);
        try {
            MaterialMessageDialog alert = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.disable_sms_bills), message, true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
