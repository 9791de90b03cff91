/*
 * Walks the user through turning on SMS bill notices: pick a bill type from a bottom sheet, then a
 * province (except for fines), then fill one to four code inputs, and finally open the device's
 * messaging app with a prepared text. The province list comes from ProvinceSmsData, as do each
 * province's SMS number, message pattern and required-field labels, and onStart refreshes that
 * data from the server on every start. Selection state lives in shared fields that are filled in a
 * fixed order: selectedBillTypeCompany, then selectedProvince, then provinceSmsData, then
 * provinceSmaDateJsonArray. The length of the required-field array decides which inputs show, when
 * Continue looks valid and which send branch runs. A broadcast receiver reacts to SMS result codes
 * by posting an activity log and an activation log and showing a confirmation dialog.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillTypeCompany;
import com.lannedor.billpay.data.db.BillTypes;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.Province;
import com.lannedor.billpay.data.db.ProvinceSmsData;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.SmsLog;
import com.lannedor.billpay.utils.Utils;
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
 * Screen state is kept in package-private fields so the anonymous receiver and the lambdas created
 * in ui_init can read and write it. The four MaterialTextField_* inputs map in order to indexes 0
 * to 3 of provinceSmaDateJsonArray: code, secondCode, thirdCode and fourthCode.
 */
public class EnableSmsBillsActivity extends BaseActivity {
    MaterialTextField MaterialTextField_code;
    MaterialTextField MaterialTextField_secondCode;
    MaterialTextField MaterialTextField_thirdCode;
    MaterialTextField MaterialTextField_fourthCode;
    WizzardButtonView btn_continue;
    ImageView help;
    MaterialSelectField materialSelectFieldBillType;
    MaterialSelectField materialSelectFieldProvince;
    RecyclerView recyclerViewBillType;
    RecyclerView recyclerViewProvince;
    BottomSheetBehavior sheetBehavior;
    View layoutBottomSheet;
    View bg;
    BillTypeAdapter billTypeAdapter;
    /**
     * Built by checkDataSendSms when the SMS intent is fired, and read later by the receiver on
     * RESULT_OK. It is null until the first send. The fine branch stores province id 0 and the
     * literal pattern "%s".
     */
    SmsLog enableSmsLog;
    public List<BillTypeCompany> billTypeCompanies;
    /**
     * -10 marks "no bill type tapped in the list".
     */
    int selectedCompany = -10;
    /**
     * This action name goes with every activity log from this screen. selectCompany sets
     * activityLogType and checkDataSendSms sets activityLogData.
     */
    String activityLogAction = "sms_activation";
    String activityLogType;
    /**
     * Starts as "0", and the receiver switches it to "1" on RESULT_OK just before logging. Nothing
     * sets it back, so later logs from the same instance also carry "1".
     */
    String activityLogStatus = "0";
    String activityLogData;
    /**
     * 0 means no bill_code extra was supplied. initFields pre-fills the first input only when this
     * is non-zero.
     */
    Long extraBillcode = 0L;
    private BroadcastReceiver broadcastReceiver;
    Province selectedProvince;
    BillTypeCompany selectedBillTypeCompany;
    /**
     * Holds every ProvinceSmsData row for the current bill type, loaded by initProvinceComponent.
     * initFields searches it for the selected province, and the province click handler reads it
     * when tapped.
     */
    List<ProvinceSmsData> provinceSmsDataList;
    /**
     * The single row matching selectedProvince, which supplies the SMS number, the format pattern
     * and the required-field JSON text.
     */
    ProvinceSmsData provinceSmsData;
    /**
     * Labels of the required inputs, parsed from provinceSmsData. Its length (1 to 4) drives input
     * visibility, the continue state and the send branch. It is null when no province has been
     * resolved for the current type; selectCompany(int) resets it to null.
     */
    JSONArray provinceSmaDateJsonArray;

    /**
     * Reloads the province SMS tables on every start. Lists already built on screen are not
     * rebuilt when the response arrives; only later calls to initProvinceComponent read the new
     * rows. The tag is assigned before super.onStart(), so it is already set while the base
     * class's onStart runs.
     */
    @Override
    public void onStart() {
        activityTAG = "EnableSmsBillsActivity";
        super.onStart();
        getProvinceStaticDataFromServer(this);
    }

    /**
     * Only sets the base-class flags isMain and handleBackKey; the views are wired in ui_init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }


    /**
     * Inflates the layout and wires every view. The steps run in this order because the receiver
     * and listeners close over fields assigned here, and the bill_code handling at the end needs
     * billTypeCompanies, billTypeAdapter, the select fields and all four inputs to exist already.
     */
    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_enable_sms_bill);

        // The drawer is locked closed and the menu icon hidden, so the bar only shows this
        // screen's title.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.enable_sms_bills));
        }

        try {
            // Handles SMS result broadcasts through getResultCode(). RESULT_OK logs success and
            // shows a confirmation. The listed SmsManager errors show a toast. Any other code is
            // ignored and leaves the button and the progress indicator as they are.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String msg = null;
                        switch (getResultCode()) {
                            // Logging runs before the dialog. addSmsActivationLog reads
                            // enableSmsLog and the dialog choice reads selectedBillTypeCompany;
                            // checkDataSendSms sets both when it fires the SMS. Any exception here
                            // lands in the outer catch of onReceive.
                            case Activity.RESULT_OK:
                                // Set before the call so that this activity log carries the
                                // success status.
                                activityLogStatus = "1";
                                addActivityLog(activityLogAction, activityLogType, activityLogStatus, activityLogData);
                                addSmsActivationLog(EnableSmsBillsActivity.this, enableSmsLog);
                                btn_continue.setEnabled(true);
                                stopProgress(layoutProgressBar);

                                // Fine bills get their own dialog text; every other type shows the
                                // generic enable_sms_dialog_message.
                                if (selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
                                    try {
                                        showsendSmsDialog_FineBill();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        showsendSmsDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            // These three failure codes share one generic message and no-service
                            // has its own. A msg still null after the switch means no toast.
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                msg = "ارسال پیامک با خطا مواجه شد.";
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                msg = "سرویس ارسال پیامک برقرار نمی باشد.";
                                break;
                            default:
                                break;
                        }
                        // Only the error cases set msg, so only they re-enable the button and stop
                        // the progress here; the RESULT_OK branch already did both above.
                        if (msg != null) {
                            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                            btn_continue.setEnabled(true);
                            stopProgress(layoutProgressBar);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }


        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        btn_continue.getTextView().setText(R.string.enable_sms_btn);


        help = (ImageView) findViewById(R.id.help);
        // The help dialog shows the province_help text. The icon itself stays hidden until
        // selectCompany picks a non-fine type.
        help.setOnClickListener(view -> new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.province_help), true).show());

        // The province selector stays hidden until initProvinceComponent shows it for a non-fine
        // bill type.
        materialSelectFieldProvince = (MaterialSelectField) findViewById(R.id.bill_province);
        materialSelectFieldProvince.setVisibility(View.GONE);
        // Bill types and provinces share one bottom sheet. Each picker makes its own RecyclerView
        // visible and hides the other before toggling the sheet.
        recyclerViewBillType = (RecyclerView) findViewById(R.id.recycle_view_bill_type);
        recyclerViewBillType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBillType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillType.setHasFixedSize(true);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);
        // The sheet starts hidden. bg is a backdrop view: it is shown whenever the sheet slides,
        // hidden once the sheet reaches STATE_HIDDEN, and tapping it hides the sheet.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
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

        bg.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        help.setVisibility(View.GONE);

        // All four code inputs start hidden and required. initFields reveals as many as the
        // province's required-field array lists, and selectCompany reveals only the first one for
        // fines.
        MaterialTextField_code = (MaterialTextField) findViewById(R.id.code);
        MaterialTextField_code.setVisibility(View.GONE);
        MaterialTextField_code.setRequired(true);

        MaterialTextField_secondCode = (MaterialTextField) findViewById(R.id.second_code);
        MaterialTextField_secondCode.setVisibility(View.GONE);
        MaterialTextField_secondCode.setRequired(true);

        MaterialTextField_thirdCode = (MaterialTextField) findViewById(R.id.third_code);
        MaterialTextField_fourthCode = (MaterialTextField) findViewById(R.id.fourth_code);
        MaterialTextField_thirdCode.setVisibility(View.GONE);
        MaterialTextField_fourthCode.setVisibility(View.GONE);
        MaterialTextField_thirdCode.setRequired(true);
        MaterialTextField_fourthCode.setRequired(true);

        recyclerViewProvince = (RecyclerView) findViewById(R.id.recycle_view_province);
        recyclerViewProvince.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewProvince.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProvince.setHasFixedSize(true);

        materialSelectFieldBillType = (MaterialSelectField) findViewById(R.id.bill_type);
        materialSelectFieldBillType.setRequired(true);
        billTypeCompanies = new ArrayList<>();

        // The order here becomes the position order in the bill type list: 0 water, 1 electricity,
        // 2 gas, 3 phone, 4 fine. Taps and the bill_code path index the adapter's
        // billTypeCompanies by these positions.
        billTypeCompanies.add(new BillTypeCompany("آب", R.mipmap.bottom_sheet_icon_bill_water, Bill.BillCompany.Water));
        billTypeCompanies.add(new BillTypeCompany("برق", R.mipmap.bottom_sheet_icon_bill_power, Bill.BillCompany.Electricy));
        billTypeCompanies.add(new BillTypeCompany("گاز", R.mipmap.bottom_sheet_icon_bill_gas, Bill.BillCompany.Gas));
        billTypeCompanies.add(new BillTypeCompany("تلفن", R.mipmap.bottom_sheet_icon_bill_tel, Bill.BillCompany.Phone));
        billTypeCompanies.add(new BillTypeCompany("جریمه", R.mipmap.bottom_sheet_icon_bill_police, Bill.BillCompany.Fine));
        billTypeAdapter = new BillTypeAdapter(this, billTypeCompanies);

        // Each tap sets the bill type adapter again, swaps which list is visible in the shared
        // sheet, then toggles the sheet open or closed.
        materialSelectFieldBillType.getClickableView().setOnClickListener(view -> {
            recyclerViewBillType.setAdapter(billTypeAdapter);
            recyclerViewBillType.setVisibility(View.VISIBLE);
            recyclerViewProvince.setVisibility(View.GONE);
            MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
        });

        // Picking a type hides the sheet and every code input before selectCompany runs. For
        // non-fine types the inputs come back only after a province is picked; for fines
        // selectCompany shows the first input straight away.
        recyclerViewBillType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            MaterialTextField_code.setVisibility(View.GONE);
            MaterialTextField_secondCode.setVisibility(View.GONE);
            MaterialTextField_thirdCode.setVisibility(View.GONE);
            MaterialTextField_fourthCode.setVisibility(View.GONE);
            selectCompany(position);
        }));


        // One watcher serves all four inputs, so any edit re-checks every input. It marks the
        // non-empty ones green and recomputes the continue state. It never removes the green mark
        // when an input is emptied again.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (MaterialTextField_code.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_code.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                if (MaterialTextField_secondCode.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_secondCode.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                if (MaterialTextField_thirdCode.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_thirdCode.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                if (MaterialTextField_fourthCode.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_fourthCode.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        MaterialTextField_code.getTextInputEditText().addTextChangedListener(textWatcher);
        MaterialTextField_secondCode.getTextInputEditText().addTextChangedListener(textWatcher);
        MaterialTextField_thirdCode.getTextInputEditText().addTextChangedListener(textWatcher);
        MaterialTextField_fourthCode.getTextInputEditText().addTextChangedListener(textWatcher);
        // Continue runs checkDataSendSms, which repeats the input checks itself and puts error
        // text on whatever is missing.
        btn_continue.setOnClickListener(view -> checkDataSendSms());

        layoutProgressBar = findViewWithId(R.id.layoutProgressBar);


        // With a bill_code extra, everything is pre-selected. The company is derived from the
        // code, falling back to the first list entry (water) when none matches. Then the province
        // whose spCityId equals the one derived from the code is picked, and initFields fills the
        // inputs, possibly with the code itself.
        if (getIntent().hasExtra("bill_code")) {
            extraBillcode = getIntent().getExtras().getLong("bill_code");
            BillTypeCompany billTypeCompany = billTypeCompanies.get(0);
            try {
                Bill.BillCompany billCompany = Bill.getAutoBillCompany(extraBillcode);
                for (BillTypeCompany company : billTypeCompanies) {
                    if (company.getBillCompany().equals(billCompany))
                        billTypeCompany = company;
                }
                // This overload does not reset selectedProvince or the SMS data and does not set
                // selectedCompany, unlike the position-based overload.
                selectCompany(billTypeCompany);
                int billType = Bill.getAutoBillCompanyType(extraBillcode);
                // initProvinceComponent runs a second time here, after selectCompany, to obtain
                // the province list. This local list holds Province objects and shadows the
                // provinceSmsDataList field, which the initFields call below reads through this.
                // The index is getAutoBillCompanyType minus one, so a type of 1 picks position 0.
                List<Object> provinceSmsDataList = initProvinceComponent(billTypeAdapter.billTypeCompanies.get(billType - 1));
                for (Object province : provinceSmsDataList) {
                    // Each province whose spCityId equals the one derived from the code is
                    // selected in turn, so if several matched, the last one would win.
                    if (((Province) province).getSpCityId() == Bill.getProvinceFromBillCode(extraBillcode).getSpCityId()) {
                        setSelectedProvince((Province) province);
                        try {
                            initFields(this.provinceSmsDataList, (Province) province);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Recomputes the continue button's look each time the screen comes to the foreground, since
     * selections such as the bill_code pre-fill are made before it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
    }


    /**
     * Applies a tap in the bill type list. It stores the position and shows the name with a green
     * mark. It then clears the province, row and array so a stale array from another type cannot
     * satisfy the checks, rebuilds the province picker, adjusts inputs for fines, and sets
     * activityLogType.
     */
    private void selectCompany(int pos) {
        selectedCompany = pos;
        materialSelectFieldBillType.getTextInputEditText().setText(billTypeAdapter.billTypeCompanies.get(pos).getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));
        selectedBillTypeCompany = billTypeAdapter.billTypeCompanies.get(pos);
        // Resets the province and its SMS data, then rebuilds the province list for the new type
        // and clears the province text.
        selectedProvince = null;
        provinceSmsData = null;
        provinceSmaDateJsonArray = null;
        initProvinceComponent(selectedBillTypeCompany);

        // Fines need only one input, shown at once with an English font and the fine_vin hint, and
        // no help icon. Other types return all inputs to the default font and wait for a province
        // before any input appears.
        if (billTypeAdapter.billTypeCompanies.get(pos).getBillCompany().equals(Bill.BillCompany.Fine)) {
            MaterialTextField_code.setVisibility(View.VISIBLE);
            MaterialTextField_secondCode.setVisibility(View.GONE);
            MaterialTextField_thirdCode.setVisibility(View.GONE);
            MaterialTextField_fourthCode.setVisibility(View.GONE);
            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
            MaterialTextField_code.setHint(getString(R.string.fine_vin));
            help.setVisibility(View.GONE);
        } else {
            help.setVisibility(View.VISIBLE);
            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_secondCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_thirdCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_fourthCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
        }

        // Maps the company to the type string sent with the activity log; a value not listed
        // leaves activityLogType unchanged.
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
     * Applies a company chosen in code rather than by tapping. It updates the same views and
     * activityLogType as the position overload but keeps the earlier province and SMS data fields.
     */
    private void selectCompany(BillTypeCompany billTypeCompany) {
        materialSelectFieldBillType.getTextInputEditText().setText(billTypeCompany.getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));
        this.selectedBillTypeCompany = billTypeCompany;
        initProvinceComponent(selectedBillTypeCompany);

        if (billTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            MaterialTextField_code.setVisibility(View.VISIBLE);
            MaterialTextField_secondCode.setVisibility(View.GONE);
            MaterialTextField_thirdCode.setVisibility(View.GONE);
            MaterialTextField_fourthCode.setVisibility(View.GONE);
            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
            MaterialTextField_code.setHint(getString(R.string.fine_vin));
            help.setVisibility(View.GONE);
        } else {
            help.setVisibility(View.VISIBLE);
            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_secondCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_thirdCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_fourthCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
        }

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

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * For a non-fine type with a province and a parsed array, the first N inputs must be
     * non-empty, where N is the array length. For example, length 3 with code and second filled
     * but third empty stays disabled. A fine needs only the first input. Any other state disables,
     * including no type, no province, a null array, or a length of 0 or more than 4.
     */
    private void checkContinueEnabling() {
        if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 1) {
            if (MaterialTextField_code.getTextInputEditText().getText().length() != 0)
                enableContinue();
            else
                disableContinue();
        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 2) {
            if (MaterialTextField_code.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0)
                enableContinue();
            else
                disableContinue();
        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 3) {
            if (MaterialTextField_code.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0)
                enableContinue();
            else
                disableContinue();
        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 4) {
            if (MaterialTextField_code.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0 &&
                    MaterialTextField_fourthCode.getTextInputEditText().getText().length() != 0)
                enableContinue();
            else
                disableContinue();
        } else if (selectedBillTypeCompany != null && selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && MaterialTextField_code.getTextInputEditText().getText().length() != 0) {
            enableContinue();
        } else
            disableContinue();
    }


    /**
     * First puts an error on every missing piece, then runs at most one send branch. The branch is
     * picked by bill type and array length and needs all of the first N inputs filled. A send only
     * fires the SMS intent and records enableSmsLog; the activity and activation logs are posted
     * later by the receiver.
     */
    private void checkDataSendSms() {
        if (selectedBillTypeCompany == null) {
            materialSelectFieldBillType.setError("نوع قبض را انتخاب کنید");
        }
        if (selectedProvince == null)
            materialSelectFieldProvince.setError("استان را انتخاب کنید");
        // Each per-input error uses the label at the same index of the required-field array, so
        // only inputs the province asks for get an error. For example, with a length-2 array, an
        // empty third input gets none.
        if (selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length() >= 1) {
            try {
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString() + " را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_secondCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length() >= 2) {
            try {
                MaterialTextField_secondCode.setError(provinceSmaDateJsonArray.get(1).toString() + " را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_thirdCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length() >= 3) {
            try {
                MaterialTextField_thirdCode.setError(provinceSmaDateJsonArray.get(2).toString() + " را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_fourthCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length() >= 4) {
            try {
                MaterialTextField_fourthCode.setError(provinceSmaDateJsonArray.get(3).toString() + " را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Electric, water, gas and telephone bills that need just one code
        if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() != 0 && provinceSmaDateJsonArray != null
                && provinceSmaDateJsonArray.length() == 1) {
            // activityLogData is a Persian sentence naming the bill type, the field label and the
            // entered value. It is only posted later, from the receiver, as the activity log's
            // data.
            try {


                activityLogData = "قبض " + selectedBillTypeCompany.getName() + " شما با "
                        + provinceSmaDateJsonArray.get(0).toString() +
                        " " + MaterialTextField_code.getTextInputEditText().getText().toString() + " "
                        + "جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The province pattern is a format string filled with the entered values in input
            // order; for example, a pattern "%s" with code 123456 gives the body 123456. Locale.US
            // keeps the formatting independent of the device locale.
            sendSms(this,
                    provinceSmsData.getSmsNumber()
                    , String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()));

            // The log stores the province id, the company number, the SMS number, the raw pattern
            // and the entered text. It is not marked as an old SMS.
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(),
                    selectedBillTypeCompany.getBillCompany().toNumber(),
                    provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(),
                    MaterialTextField_code.getTextInputEditText().getText().toString(),
                    false);


        } else if (selectedBillTypeCompany != null && selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && MaterialTextField_code.getTextInputEditText().getText().length() != 0) {

            // Fines skip province data. The body is the entered VIN alone, formatted with "%s" and
            // sent to a fixed number, and the log records province id 0.
            activityLogData = "قبض " + selectedBillTypeCompany.getName() + " شما با شماره VIN "
                    + MaterialTextField_code.getTextInputEditText().getText().toString() + " جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";

            sendSms(this, "11012020", String.format(Locale.US, "%s", MaterialTextField_code.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(0, selectedBillTypeCompany.getBillCompany().toNumber(), "11012020", "%s", MaterialTextField_code.getTextInputEditText().getText().toString(), false);

        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 2 && MaterialTextField_code.getTextInputEditText().getText().length() != 0
                && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0) {

            try {
                activityLogData = "قبض " + selectedBillTypeCompany.getName() + " شما با "
                        + provinceSmaDateJsonArray.get(0).toString() +
                        " " + MaterialTextField_code.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(1).toString() +
                        " " + MaterialTextField_secondCode.getTextInputEditText().getText().toString() + "  "
                        + "جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Two values fill the pattern in order. For example, a pattern "%s*%s" with 123 and 45
            // gives the body 123*45, while the log content joins them with no separator as 12345.
            sendSms(this, provinceSmsData.getSmsNumber()
                    , String.format(Locale.US, provinceSmsData.getPattern()
                            , MaterialTextField_code.getTextInputEditText().getText()
                            , MaterialTextField_secondCode.getTextInputEditText().getText()));

            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(),
                    selectedBillTypeCompany.getBillCompany().toNumber(),
                    provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(),
                    MaterialTextField_code.getTextInputEditText().getText().toString()
                            + MaterialTextField_secondCode.getTextInputEditText().getText().toString(),
                    false);


        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 3 && MaterialTextField_code.getTextInputEditText().getText().length() != 0
                && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0 && MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0) {

            try {
                activityLogData = "قبض " + selectedBillTypeCompany.getName() + " شما با "
                        + provinceSmaDateJsonArray.get(0).toString() +
                        " " + MaterialTextField_code.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(1).toString() +
                        " " + MaterialTextField_secondCode.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(2).toString() + " "
                        + MaterialTextField_thirdCode.getTextInputEditText().getText().toString() + "  "
                        + "جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Three values fill the pattern in the order code, second, third. A pattern with fewer
            // placeholders simply ignores the extra arguments, as String.format does.
            sendSms(this
                    , provinceSmsData.getSmsNumber()
                    , String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()
                            , MaterialTextField_secondCode.getTextInputEditText().getText()
                            , MaterialTextField_thirdCode.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(),
                    selectedBillTypeCompany.getBillCompany().toNumber(),
                    provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(),
                    MaterialTextField_code.getTextInputEditText().getText().toString()
                            + MaterialTextField_secondCode.getTextInputEditText().getText().toString()
                            + MaterialTextField_thirdCode.getTextInputEditText().getText().toString(),
                    false);

        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray != null && provinceSmaDateJsonArray.length() == 4 && MaterialTextField_code.getTextInputEditText().getText().length() != 0
                && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0
                && MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0
                && MaterialTextField_fourthCode.getTextInputEditText().getText().length() != 0) {

            try {
                activityLogData = "قبض " + selectedBillTypeCompany.getName() + " شما با "
                        + provinceSmaDateJsonArray.get(0).toString() +
                        " " + MaterialTextField_code.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(1).toString() +
                        " " + MaterialTextField_secondCode.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(2).toString() + " "
                        + MaterialTextField_thirdCode.getTextInputEditText().getText().toString() + " و "
                        + provinceSmaDateJsonArray.get(3).toString() + " "
                        + MaterialTextField_fourthCode.getTextInputEditText().getText().toString() + "  "
                        + "جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Four values fill the pattern in input order, and the log content is the four raw
            // texts joined without separators.
            sendSms(this
                    , provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()
                            , MaterialTextField_secondCode.getTextInputEditText().getText()
                            , MaterialTextField_thirdCode.getTextInputEditText().getText()
                            , MaterialTextField_fourthCode.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(),
                    selectedBillTypeCompany.getBillCompany().toNumber(),
                    provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(),
                    MaterialTextField_code.getTextInputEditText().getText().toString()
                            + MaterialTextField_secondCode.getTextInputEditText().getText().toString()
                            + MaterialTextField_thirdCode.getTextInputEditText().getText().toString()
                            + MaterialTextField_fourthCode.getTextInputEditText().getText().toString(),
                    false);

        }
    }


    /**
     * Does not send anything itself. It passes the text through Utils.arabicToDecimal, then opens
     * the user's messaging app through ACTION_SENDTO with an smsto: URI, putting the body in the
     * sms_body extra. Any exception, such as no app handling the intent, is printed and dropped,
     * so the caller gets no signal.
     */
    public static void sendSms(Context context, String smsNumber, String billCode) {
        try {
            String decimalStr = Utils.arabicToDecimal(billCode);
            Uri uri = Uri.parse("smsto:" + smsNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", decimalStr);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregistering is wrapped because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered. super.onStop() runs either way.
     */
    @Override
    protected void onStop() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Fine bills get a fixed confirmation saying the activation SMS went out and camera-recorded
     * violations will be sent by SMS.
     */
    void showsendSmsDialog_FineBill() {
        try {
            MaterialMessageDialog dialog = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.enable_sms_bills), "پیامک فعالسازی با موفقیت ارسال شد.\n" + "تخلفات ثبت شده با دوربینهای پلیس برای شما پیامک خواهد شد.", true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When ApiAccess.forceOnline(this, 0, true) returns true, the four values are stored as an
     * OfflineAction named add_user_activity_log instead of calling the API. Otherwise a Retrofit
     * call posts them. The progress started at the top is stopped on every path: at once in the
     * first case, in either callback in the second.
     */
    public void addActivityLog(String action, String type, String status, String data) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            RequestParams rp = new RequestParams();
            rp.put("action", action);
            rp.put("type", type);
            rp.put("status", status);
            rp.put("data", data);
            OfflineAction.create("add_user_activity_log", rp, new Date(), 1L);
            stopProgress(layoutProgressBar);
        } else {
            Call<Object> call = RetrofitClient.getApiService(getContext()).addUserActivityLog(action, type, status, data);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                }
            });
        }
    }

    /**
     * Uses the same forceOnline gate with false as the third argument, but its true branch stores
     * nothing. The network path sends every SmsLog field as a string, plus is_old_sms as 1 or 0.
     * Only a transport failure shows try_again; an error status from the server passes silently.
     */
    public void addSmsActivationLog(Context context, SmsLog smsLog) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, false)) {
            stopProgress(layoutProgressBar);
        } else {
            Call<Object> call = RetrofitClient.getApiService(context).addSmsActivationLog(
                    String.valueOf(smsLog.getProvinceId())
                    , String.valueOf(smsLog.getBillType())
                    , String.valueOf(smsLog.getSmsNumber())
                    , String.valueOf(smsLog.getPattern())
                    , String.valueOf(smsLog.getContent())
                    , smsLog.is_old_sms() ? 1 : 0,
                    true);

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    String msg = context.getString(R.string.try_again);
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Static, so it uses the context argument for the API client and toasts. It relies on the
     * static layoutProgressBar and progress helpers from the base class.
     */
    public static void getProvinceStaticDataFromServer(Context context) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);

        } else {
            Call<Object> call = RetrofitClient.getApiService(context).getStaticData();
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Progress stops before parsing, so it is hidden even when parsing fails.
                    stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        // Both tables are cleared before parsing starts, so a failure midway
                        // leaves them empty or partly filled until the next successful load.
                        ProvinceSmsData.clearAll();
                        SmsValidNumber.clearAll();
                        JSONObject jsonResponse = null;
                        try {
                            // The body is turned back into JSON text with CustomGson so org.json
                            // can read data.all_province_sms_data and data.sms_valid_numbers.
                            jsonResponse = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            JSONObject jsonData = (JSONObject) jsonResponse.get("data");

                            GetUserDataActivity.parseProvinceSmsData((JSONArray) jsonData.get("all_province_sms_data"));
                            GetUserDataActivity.parseValidNumbers((JSONArray) jsonData.get("sms_valid_numbers"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v("getstaticdata", e.getMessage());
                        }
                    } else {
                        // For an error status the server's msg field is shown. If the error body
                        // is missing, not JSON or has no msg string, try_again is shown instead.
                        String msg1 = null;
                        try {
                            msg1 = (String) new JSONObject(response.errorBody().string()).get("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg1 = context.getString(R.string.try_again);
                        }
                        new MessageToast(context, msg1).show(Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    String msg = context.getString(R.string.try_again);
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Returns the distinct provinces that have SMS data for the bill type and wires the province
     * picker to them. For fines it hides the picker and returns an empty list without touching
     * provinceSmsDataList.
     */
    protected ArrayList<Object> initProvinceComponent(BillTypeCompany billCompany) {


        ArrayList<Object> provinceList = new ArrayList<>();
        ArrayList<Integer> provinceIconList = new ArrayList<>();


        if (billCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            materialSelectFieldProvince.setVisibility(View.GONE);
            return provinceList;
        } else {
            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            materialSelectFieldProvince.getTextInputEditText().setText("");
            materialSelectFieldProvince.setRequired(true);
            // provinceSmsDataList is replaced here. The province click handler reads this field
            // when tapped, not when it is wired.
            provinceSmsDataList = ProvinceSmsData.get(BillTypes.getCompanyType(billCompany.getBillCompany()));
            for (ProvinceSmsData smsData : provinceSmsDataList) {
                // Rows whose city id resolves to no Province are skipped. Several rows can resolve
                // to the same province, so contains keeps one entry. An icon is added only
                // together with a province, which keeps both lists the same length for
                // SimpleItemAdapter.
                if (Province.get(smsData.getCitySpId()).size() > 0) {
                    Object province = Province.get(smsData.getCitySpId()).get(0);
                    if (!provinceList.contains(Province.get(smsData.getCitySpId()).get(0))) {
                        provinceList.add(province);
                        provinceIconList.add(R.mipmap.bottom_sheet_icon_provience);
                    }
                }
            }


            SimpleItemAdapter simpleItemAdapter = new SimpleItemAdapter(this, provinceList, provinceIconList, R.layout.bottom_sheet_item_layout);
            // Each call installs a fresh click handler bound to this call's provinceList and
            // adapter, replacing the previous one on the select field.
            materialSelectFieldProvince.getClickableView().setOnClickListener(view -> {
                recyclerViewProvince.setAdapter(simpleItemAdapter);
                recyclerViewProvince.setVisibility(View.VISIBLE);
                recyclerViewBillType.setVisibility(View.GONE);
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);

            });
            // The tapped position indexes this call's provinceList, which is the list behind the
            // adapter set on the select field's latest tap.
            RecyclerItemClickListener.attach(recyclerViewProvince, new RecyclerItemClickListener(getActivity(), (view, position) -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                try {
                    initFields(provinceSmsDataList, (Province) provinceList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
        return provinceList;
    }

    /**
     * Selects the province, finds its ProvinceSmsData row, parses the required-field JSON and
     * shows one input per entry with that entry as hint. setSelectedProvince runs first and calls
     * checkContinueEnabling while provinceSmaDateJsonArray still holds its earlier value. The new
     * array takes effect on the next text change or onResume.
     */
    private void initFields(List<ProvinceSmsData> smsDataList, Province selectedProvince) {

        setSelectedProvince(selectedProvince);

        MaterialTextField_code.setVisibility(View.VISIBLE);
        try {
            // If no row matches, provinceSmsData keeps its earlier value. After selectCompany(int)
            // that value is null, the parse below throws, and the catch leaves the inputs
            // unchanged.
            for (ProvinceSmsData dt : smsDataList) {
                // the matching entry holds the JSON array of required fields
                if (dt.getCitySpId() == selectedProvince.getSpCityId()) {
                    provinceSmsData = dt;
                    break;
                }
            }
            provinceSmaDateJsonArray = new JSONArray();
            provinceSmaDateJsonArray = new JSONArray(provinceSmsData.getRequiredField());

            // Index 0 always labels the first input. An empty array throws here, and the catch
            // leaves the other inputs as they were.
            MaterialTextField_code.setHint(provinceSmaDateJsonArray.get(0).toString());
            // With a bill_code extra, the first input is pre-filled only when its label equals
            // this literal. The setText also fires the text watcher, which marks it green and
            // rechecks Continue.
            if (provinceSmaDateJsonArray.get(0).equals("شناسه قبض") && extraBillcode != 0) {
                MaterialTextField_code.getTextInputEditText().setText(String.valueOf(extraBillcode));
            }
            // Fields beyond the array length are hidden in every branch; the final branch also
            // covers length 1.
            if (provinceSmaDateJsonArray.length() == 2) {
                MaterialTextField_secondCode.setVisibility(View.VISIBLE);
                MaterialTextField_secondCode.setHint(provinceSmaDateJsonArray.get(1).toString());
                MaterialTextField_thirdCode.setVisibility(View.GONE);
                MaterialTextField_fourthCode.setVisibility(View.GONE);
            } else if (provinceSmaDateJsonArray.length() == 3) {
                MaterialTextField_secondCode.setVisibility(View.VISIBLE);
                MaterialTextField_secondCode.setHint(provinceSmaDateJsonArray.get(1).toString());
                MaterialTextField_thirdCode.setVisibility(View.VISIBLE);
                MaterialTextField_thirdCode.setHint(provinceSmaDateJsonArray.get(2).toString());
                MaterialTextField_fourthCode.setVisibility(View.GONE);

            } else if (provinceSmaDateJsonArray.length() == 4) {
                MaterialTextField_secondCode.setVisibility(View.VISIBLE);
                MaterialTextField_secondCode.setHint(provinceSmaDateJsonArray.get(1).toString());
                MaterialTextField_thirdCode.setVisibility(View.VISIBLE);
                MaterialTextField_thirdCode.setHint(provinceSmaDateJsonArray.get(2).toString());
                MaterialTextField_fourthCode.setVisibility(View.VISIBLE);
                MaterialTextField_fourthCode.setHint(provinceSmaDateJsonArray.get(3).toString());
            } else {
                MaterialTextField_secondCode.setVisibility(View.GONE);
                MaterialTextField_thirdCode.setVisibility(View.GONE);
                MaterialTextField_fourthCode.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the province, shows its city name with the green mark and recomputes the continue
     * state from whatever array is current at that moment.
     */
    public void setSelectedProvince(Province selectedProvince) {
        this.selectedProvince = selectedProvince;
        materialSelectFieldProvince.getTextInputEditText().setText(this.selectedProvince.getCityName());
        materialSelectFieldProvince.setValid(R.mipmap.province_combine_green, getResources().getColor(R.color.green_text_color));
        checkContinueEnabling();

    }


    /**
     * Back first closes an open bottom sheet; only when the sheet is already hidden does the
     * screen close.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }


    /**
     * Non-fine bills get the generic enable_sms_dialog_message confirmation; any failure building
     * or showing the dialog is printed and ignored.
     */
    void showsendSmsDialog() {
        String str = getString(R.string.enable_sms_dialog_message);

        try {
            MaterialMessageDialog dialog = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.enable_sms_bills), str, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
