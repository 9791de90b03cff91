/*
 * Lets the user turn on SMS delivery for a bill by opening the phone's messaging app with a
 * prefilled activation text. The user picks a bill type from a bottom sheet list, then a province
 * (fines skip this step), then fills one to three code fields whose labels come from that
 * province's required-field JSON array. The selection handlers fill shared state: the chosen
 * company, the province, its SMS data row and the label array. checkContinueEnabling and
 * checkDataSendSms both read that state, and the send path formats the province pattern into the
 * message body. A bill_code extra preselects the type and province, onStart refreshes the stored
 * province SMS data from the server, and the result receiver logs the activation and shows a
 * confirmation.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.adapter.BillTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SimpleItemAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BillTypeCompany;
import com.lannedor.billpay.db.BillTypes;
import com.lannedor.billpay.db.OfflineAction;
import com.lannedor.billpay.db.Province;
import com.lannedor.billpay.db.ProvinceSmsData;
import com.lannedor.billpay.db.SmsValidNumber;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.models.SmsLog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiEnableSmsPayBill;
import com.lannedor.billpay.remote_api.ApiUserActivities;
import com.lannedor.billpay.remote_api.ApiUserData;
import com.lannedor.billpay.utils.Utils;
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

public class EnableSmsBillsActivity extends BaseActivity {
    /**
     * Its valid look is switched by checkContinueEnabling, but the click handler still runs
     * checkDataSendSms, which does its own checks and sets field errors.
     */
    WizzardButtonView btn_continue;
    ImageView help;

    MaterialSelectField materialSelectFieldProvince;
    RecyclerView recyclerViewProvince;

    /**
     * The three code fields are shown according to the length of the province label array. For a
     * fine only the first field is used, and it holds a VIN.
     */
    MaterialTextField MaterialTextField_code;
    MaterialTextField MaterialTextField_secondCode;
    MaterialTextField MaterialTextField_thirdCode;

    MaterialSelectField materialSelectFieldBillType;
    RecyclerView recyclerViewBillType;
    BillTypeAdapter billTypeAdapter;

    View layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    /**
     * Holds five fixed entries in this order: water, electricity, gas, phone, fine. List positions
     * and the bill-code type id minus one both index into it.
     */
    public List<BillTypeCompany> billTypeCompanies;
    View bg;
    /**
     * -10 means no bill type has been picked from the list. Only selectCompany(int) changes it.
     */
    int selectedCompany = -10;

    /**
     * Holds the SMS data rows for the current bill type. initProvinceComponent loads it and
     * initFields searches it by city id.
     */
    List<ProvinceSmsData> provinceSmsDataList;

    BillTypeCompany selectedBillTypeCompany;
    Province selectedProvince;
    /**
     * The row for the chosen province. It supplies the SMS number, the format pattern and the JSON
     * text of the required field labels.
     */
    ProvinceSmsData provinceSmsData;
    /**
     * Holds the labels of the required fields, one to three of them, and its length decides which
     * code fields are shown and checked. It is null until a province is chosen, and
     * selectCompany(int) resets it to null.
     */
    JSONArray provinceSmaDateJsonArray;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Kept so the previous listener can be removed whenever the province list is rebuilt. Without
     * that, every old listener would also fire on a tap and run initFields with its own stale
     * list.
     */
    private RecyclerItemClickListener provinceItemClickListener;
    /**
     * Built at the moment the SMS intent is launched, and sent to the server by the receiver when
     * it gets RESULT_OK.
     */
    SmsLog enableSmsLog;
    MaterialDialog materialDialog;

    String activityLogAction = "sms_activation";
    String activityLogType;
    /**
     * Stays "0" until the receiver's success branch sets it to "1". selectCompany sets the type,
     * and checkDataSendSms builds the data text.
     */
    String activityLogStatus = "0";
    String activityLogData;

    /**
     * Zero means no bill_code extra was given. initFields prefills the first code field only when
     * this is nonzero.
     */
    Long extraBillcode=Long.valueOf(0);

    /**
     * Calls getProvinceStaticDataFromServer on every start, so the stored province SMS data and
     * valid numbers are fetched again each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        activityTAG = "EnableSmsBillsActivity";
        super.onStart();
        getProvinceStaticDataFromServer(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMain = false;
        this.handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_enable_sms_bill);
        // A lock mode of 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the side drawer cannot be
        // opened on this screen.
        this.mDrawerLayout.setDrawerLockMode(1);
        if (this.actionBar != null) {
            this.actionBar.getMenuIcon().setVisibility(View.GONE);
            this.actionBar.getTitleView().setVisibility(View.VISIBLE);
            this.actionBar.setTitle(getString(R.string.enable_sms_bills));
        }

        try {
            // Reacts to the result code of the broadcast it receives. On RESULT_OK it logs
            // success, records the activation and picks the confirmation dialog by bill type. For
            // the listed SmsManager error codes it shows a message and re-enables the button.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent arg1) {
                    try {
                        String message = null;

                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                // Success is written into the shared status field before the log
                                // call, so the activity log records status "1" for this send.
                                activityLogStatus = "1";
                                addActivityLog(activityLogAction, activityLogType, activityLogStatus, activityLogData);

                                addSmsActivationLog(EnableSmsBillsActivity.this, enableSmsLog);
                                btn_continue.setEnabled(true);
                                stopProgress(layoutProgressBar);

                                // The fine dialog has its own text. Every other bill type gets the
                                // general enable_sms_dialog_message string.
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
                            // Any result code not listed here leaves message null, so neither
                            // branch runs and the button and progress stay as they were.
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                message = "ارسال پیامک با خطا مواجه شد.";
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                message = "سرویس ارسال پیامک برقرار نمی باشد.";
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                message = "ارسال پیامک با خطا مواجه شد.";
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                message = "ارسال پیامک با خطا مواجه شد.";
                                break;

                        }


                        if (message != null) {
                            new MessageToast(context, message).show(Toast.LENGTH_SHORT);
                            btn_continue.setEnabled(true);
                            stopProgress(layoutProgressBar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        btn_continue.getTextView().setText(R.string.enable_sms_btn);


        help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialMessageDialog dialog=new MaterialMessageDialog(EnableSmsBillsActivity.this.getActivity(), EnableSmsBillsActivity.this.getResources().getString(R.string.help),
                        EnableSmsBillsActivity.this.getResources().getString(R.string.province_help), true);
                dialog.show();
            }
        });


        materialSelectFieldProvince = (MaterialSelectField) findViewById(R.id.bill_province);
        // Stays hidden until a bill type is chosen. After that, initProvinceComponent shows it for
        // non-fine types.
        materialSelectFieldProvince.setVisibility(View.GONE);

        recyclerViewBillType = (RecyclerView) findViewById(R.id.recycle_view_bill_type);
        recyclerViewBillType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBillType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBillType.setHasFixedSize(true);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The bottom sheet starts hidden. The bg view acts as a backdrop: it becomes visible while
        // the sheet slides, disappears when the sheet is hidden, and hides the sheet when tapped.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // Stays hidden until a non-fine bill type is chosen. selectCompany then shows it, and it
        // opens the province help dialog.
        help.setVisibility(View.GONE);

        MaterialTextField_code = (MaterialTextField) findViewById(R.id.code);
        MaterialTextField_code.setVisibility(View.GONE);
        MaterialTextField_code.setRequired(true);

        MaterialTextField_secondCode = (MaterialTextField) findViewById(R.id.second_code);
        MaterialTextField_secondCode.setVisibility(View.GONE);
        MaterialTextField_secondCode.setRequired(true);

        MaterialTextField_thirdCode = (MaterialTextField) findViewById(R.id.third_code);
        MaterialTextField_thirdCode.setVisibility(View.GONE);
        MaterialTextField_thirdCode.setRequired(true);

        // The bill type list and the province list share one bottom sheet. Each opener makes its
        // own list visible and hides the other one before toggling the sheet.
        recyclerViewProvince = (RecyclerView) findViewById(R.id.recycle_view_province);
        recyclerViewProvince.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewProvince.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProvince.setHasFixedSize(true);

        materialSelectFieldBillType = (MaterialSelectField) findViewById(R.id.bill_type);
        materialSelectFieldBillType.setRequired(true);


        billTypeCompanies = new ArrayList<>();
        billTypeCompanies.add(new BillTypeCompany("آب", R.mipmap.bottom_sheet_icon_bill_water, Bill.BillCompany.Water));
        billTypeCompanies.add(new BillTypeCompany("برق", R.mipmap.bottom_sheet_icon_bill_power, Bill.BillCompany.Electricy));
        billTypeCompanies.add(new BillTypeCompany("گاز", R.mipmap.bottom_sheet_icon_bill_gas, Bill.BillCompany.Gas));
        billTypeCompanies.add(new BillTypeCompany("تلفن", R.mipmap.bottom_sheet_icon_bill_tel, Bill.BillCompany.Phone));
        billTypeCompanies.add(new BillTypeCompany("جریمه", R.mipmap.bottom_sheet_icon_bill_police, Bill.BillCompany.Fine));


        // selectCompany(int) reads entries from the adapter's billTypeCompanies by position, so
        // the adapter's order must match this list.
        billTypeAdapter = new BillTypeAdapter(this, billTypeCompanies);

        materialSelectFieldBillType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewBillType.setAdapter(billTypeAdapter);
                recyclerViewBillType.setVisibility(View.VISIBLE);
                recyclerViewProvince.setVisibility(View.GONE);
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
            }
        });


        // The code fields are hidden first and the province field shown. For a fine, selectCompany
        // then shows the VIN field again, and initProvinceComponent hides the province field.
        recyclerViewBillType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                materialSelectFieldProvince.setVisibility(View.VISIBLE);
                MaterialTextField_code.setVisibility(View.GONE);
                MaterialTextField_secondCode.setVisibility(View.GONE);
                MaterialTextField_thirdCode.setVisibility(View.GONE);

                selectCompany(position);
            }
        }));


        // One watcher is shared by all three code fields. Each non-empty field gets a green valid
        // mark, which is not removed when the field is emptied again. Continue is then
        // re-evaluated from all the fields at once.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (MaterialTextField_code.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_code.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                if (MaterialTextField_secondCode.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_secondCode.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }
                if (MaterialTextField_thirdCode.getTextInputEditText().getText().length() > 0) {
                    MaterialTextField_thirdCode.setValid(R.mipmap.sms_combine_green, getResources().getColor(R.color.green_text_color));
                }


                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


        MaterialTextField_code.getTextInputEditText().addTextChangedListener(textWatcher);
        MaterialTextField_secondCode.getTextInputEditText().addTextChangedListener(textWatcher);
        MaterialTextField_thirdCode.getTextInputEditText().addTextChangedListener(textWatcher);


        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDataSendSms();
            }
        });


        layoutProgressBar = findViewWithId(R.id.layoutProgressBar);


        // Preselects everything from a bill code passed in the intent. The type defaults to the
        // first entry (water) and is replaced by the entry whose company matches
        // Bill.getAutoBillCompany.
        if (getIntent().hasExtra("bill_code")) {
            extraBillcode=getIntent().getExtras().getLong("bill_code");


            BillTypeCompany selectedBilltypecompany= billTypeCompanies.get(0);
            try {
                Bill.BillCompany billCompany = Bill.getAutoBillCompany(extraBillcode);

                for (BillTypeCompany billtypecompany :  billTypeCompanies)
                {
                    if (billtypecompany.getBillCompany().equals(billCompany))
                        selectedBilltypecompany=billtypecompany;
                }




                // This overload does not reset the province state. The loop below then sets the
                // province and its fields through setSelectedProvince and initFields.
                selectCompany(selectedBilltypecompany);

                // The type id is one-based. For example, an id of 2 selects index 1, which is
                // electricity. Ids outside 1 to 5 make get throw IndexOutOfBoundsException, and
                // the SQLException catch does not handle that.
                int billCompanyTypeId = Bill.getAutoBillCompanyType(extraBillcode);
                // initProvinceComponent runs a second time here, after the one inside
                // selectCompany. It replaces the province click listener, and the returned list is
                // matched against the bill code's province.
                ArrayList<Object> provinceList = initProvinceComponent(billTypeAdapter.billTypeCompanies.get(billCompanyTypeId-1));

                for (Object province : provinceList)
                {
                    // Provinces are matched by SP city id against the province that
                    // Bill.getProvinceFromBillCode derives from the same bill code.
                    if (((Province)province).getSpCityId()== Bill.getProvinceFromBillCode(extraBillcode).getSpCityId()) {
                        setSelectedProvince((Province) province);

                        try {
                            initFields(provinceSmsDataList, (Province) province);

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


    @Override
    public void onResume() {
        super.onResume();


        // Re-checks Continue on return, because field text or selection may have changed while the
        // activity was paused.
        checkContinueEnabling();
    }


    /**
     * Selects the bill type at a list position. The old province, SMS row and label array are
     * cleared first, so fields from a previous type can no longer pass checkContinueEnabling. The
     * province list is then rebuilt for the new type.
     */
    private void selectCompany(int position) {
        selectedCompany = position;
        materialSelectFieldBillType.getTextInputEditText().setText(billTypeAdapter.billTypeCompanies.get(position).getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));
        selectedBillTypeCompany = billTypeAdapter.billTypeCompanies.get(position);

        selectedProvince = null;
        provinceSmsData = null;
        provinceSmaDateJsonArray = null;
        initProvinceComponent(selectedBillTypeCompany);

        // For a fine only the first field is shown, with the English font and the VIN hint, and
        // the help icon stays hidden. Other types show help and use the app font on all three
        // fields.
        if (billTypeAdapter.billTypeCompanies.get(position).getBillCompany().equals(Bill.BillCompany.Fine)) {

            MaterialTextField_code.setVisibility(View.VISIBLE);
            MaterialTextField_secondCode.setVisibility(View.GONE);
            MaterialTextField_thirdCode.setVisibility(View.GONE);

            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
            MaterialTextField_code.setHint(getString(R.string.fine_vin));

            help.setVisibility(View.GONE);
        } else {
            help.setVisibility(View.VISIBLE);

            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_secondCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_thirdCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
        }


        // Maps the company to the type string that addActivityLog sends, for example Electricy to
        // "electricity".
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
     * Does the same UI work as the position-based overload, but leaves selectedCompany and the
     * province state unchanged. Only the bill_code path calls it, and that path sets the province
     * right afterwards.
     */
    private void selectCompany(BillTypeCompany billtypecompany) {

        materialSelectFieldBillType.getTextInputEditText().setText(billtypecompany.getName());
        materialSelectFieldBillType.setValid(R.mipmap.bill_combine_green, getResources().getColor(R.color.green_text_color));
        selectedBillTypeCompany = billtypecompany;

        initProvinceComponent(selectedBillTypeCompany);

        if (billtypecompany.getBillCompany().equals(Bill.BillCompany.Fine)) {

            MaterialTextField_code.setVisibility(View.VISIBLE);
            MaterialTextField_secondCode.setVisibility(View.GONE);
            MaterialTextField_thirdCode.setVisibility(View.GONE);

            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
            MaterialTextField_code.setHint(getString(R.string.fine_vin));

            help.setVisibility(View.GONE);
        } else {
            help.setVisibility(View.VISIBLE);

            MaterialTextField_code.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_secondCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
            MaterialTextField_thirdCode.getTextInputEditText().setTypeface(Static.Fonts.getFont1());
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
     * Continue is valid in four cases. A non-fine type is valid with a province chosen, a label
     * array of length 1, 2 or 3, and that many leading fields non-empty. A fine is valid when only
     * the first field is non-empty. For example, with two labels, code "123" and an empty second
     * field, no case matches and the button is disabled. A null array, or one of length 0 or more
     * than 3, also disables it.
     */
    private void checkContinueEnabling() {
        if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==1 &&
                MaterialTextField_code.getTextInputEditText().getText().length() != 0) {
            enableContinue();

        }else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==2 &&
                MaterialTextField_code.getTextInputEditText().getText().length() != 0 && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0) {
            enableContinue();

        }else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==3  &&
                MaterialTextField_code.getTextInputEditText().getText().length() != 0 && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0 && MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0) {
            enableContinue();

        } else if (selectedBillTypeCompany != null && selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && MaterialTextField_code.getTextInputEditText().getText().length() != 0) {
            enableContinue();

        } else {
            disableContinue();
            return;
        }
    }

    /**
     * Runs on every Continue tap. It first puts errors on the missing selections and on the empty
     * fields required by the label count, with each message built from the field's label. It then
     * sends in the first branch whose conditions hold, mirroring checkContinueEnabling.
     */
    private void checkDataSendSms() {
        if (this.selectedBillTypeCompany == null) {
            this.materialSelectFieldBillType.setError("نوع قبض را انتخاب کنید");
        }

        if (selectedProvince == null) {
            this.materialSelectFieldProvince.setError("استان را انتخاب کنید");
        }
        // These checks read the label array whenever a province is selected, and rely on
        // initFields having set it right after it set the province.
        if (selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() == 0    && provinceSmaDateJsonArray.length()==1) {
            try {
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length()==2) {
            try {
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_secondCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length()==2) {
            try {
                MaterialTextField_secondCode.setError(provinceSmaDateJsonArray.get(1).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length()==3) {
            try {
                MaterialTextField_code.setError(provinceSmaDateJsonArray.get(0).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_secondCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length()==3) {
            try {
                MaterialTextField_secondCode.setError(provinceSmaDateJsonArray.get(1).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectedProvince != null && MaterialTextField_thirdCode.getTextInputEditText().getText().length() == 0 && provinceSmaDateJsonArray.length()==3) {
            try {
                MaterialTextField_thirdCode.setError(provinceSmaDateJsonArray.get(2).toString()+" را وارد کنید");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && MaterialTextField_code.getTextInputEditText().getText().length() != 0 && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==1) {

            if (this.selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine))
            {activityLogData="قبض " + this.selectedBillTypeCompany.getName() + " شما با شماره VIN " + this.MaterialTextField_code.getTextInputEditText().getText().toString() + " جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";}
        else  try {
            // The log text joins the bill type name, the first label and the entered value into
            // the success sentence that the activity log stores.
            activityLogData="قبض "+ this.selectedBillTypeCompany.getName() + " شما با "+provinceSmaDateJsonArray.get(0).toString()+" "+ this.MaterialTextField_code.getTextInputEditText().getText().toString()+ " جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
        } catch (Exception e) {
            e.printStackTrace();
        }


            if (this.selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
                sendSms(this, "11012020", String.format(Locale.US, "%s", MaterialTextField_code.getTextInputEditText().getText()));
                enableSmsLog = new SmsLog(0, this.selectedBillTypeCompany.getBillCompany().toNumber(), "11012020", "%s", MaterialTextField_code.getTextInputEditText().getText().toString(), false);
            } else {

                // The province pattern is filled with the field value through %s. The pattern
                // needs at least as many specifiers as there are values: String.format throws
                // MissingFormatArgumentException when it has more, and it ignores extra values.
                // Locale.US keeps the formatting locale fixed.
                sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText()));
                // The log stores the city id, the company number, the SMS number, the pattern and
                // the raw value, and the final flag is false.
                enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), this.selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString(), false);
            }


        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==2 &&
                MaterialTextField_code.getTextInputEditText().getText().length() != 0 && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0) {

            try {
                activityLogData="قبض "+this.selectedBillTypeCompany.getName() + " شما با " +provinceSmaDateJsonArray.get(0).toString()+" "+this.MaterialTextField_code.getTextInputEditText().getText().toString()+ " و "  + provinceSmaDateJsonArray.get(1).toString()+" " + this.MaterialTextField_secondCode.getTextInputEditText().getText().toString() + "  جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
            } catch (JSONException e) {
                e.printStackTrace();
            }


            sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText(), MaterialTextField_secondCode.getTextInputEditText().getText()));
            // The values are joined with no separator, so "12" and "34" are stored as "1234".
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), this.selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString() + MaterialTextField_secondCode.getTextInputEditText().getText().toString(), false);
        } else if (selectedBillTypeCompany != null && !selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && selectedProvince != null && provinceSmaDateJsonArray!=null && provinceSmaDateJsonArray.length()==3  &&
                MaterialTextField_code.getTextInputEditText().getText().length() != 0 && MaterialTextField_secondCode.getTextInputEditText().getText().length() != 0 && MaterialTextField_thirdCode.getTextInputEditText().getText().length() != 0) {

            try {
                activityLogData="قبض "+this.selectedBillTypeCompany.getName() + " شما با " +provinceSmaDateJsonArray.get(0).toString()+" "+this.MaterialTextField_code.getTextInputEditText().getText().toString()+ " و "  + provinceSmaDateJsonArray.get(1).toString()+" " + this.MaterialTextField_secondCode.getTextInputEditText().getText().toString() + " و " +provinceSmaDateJsonArray.get(2).toString()+" " + this.MaterialTextField_thirdCode.getTextInputEditText().getText().toString() + "  جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";
            } catch (JSONException e) {
                e.printStackTrace();
            }


            sendSms(this, provinceSmsData.getSmsNumber(), String.format(Locale.US, provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText(), MaterialTextField_secondCode.getTextInputEditText().getText(), MaterialTextField_thirdCode.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(selectedProvince.getSpCityId(), this.selectedBillTypeCompany.getBillCompany().toNumber(), provinceSmsData.getSmsNumber(), provinceSmsData.getPattern(), MaterialTextField_code.getTextInputEditText().getText().toString() + MaterialTextField_secondCode.getTextInputEditText().getText().toString() + MaterialTextField_thirdCode.getTextInputEditText().getText().toString(), false);
        } else if (selectedBillTypeCompany != null && selectedBillTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine) && MaterialTextField_code.getTextInputEditText().getText().length() != 0) {

            // A fine needs no province. It is sent to the fixed number with a "%s" pattern, so the
            // body is just the VIN, and the log stores city id 0.
            activityLogData="قبض "+ this.selectedBillTypeCompany.getName() + " شما با شماره VIN " + this.MaterialTextField_code.getTextInputEditText().getText().toString() + " جهت فعالسازی پیامک به شرکت مربوطه با موفقیت ارسال گردید.";

            sendSms(this, "11012020", String.format(Locale.US, "%s", MaterialTextField_code.getTextInputEditText().getText()));
            enableSmsLog = new SmsLog(0, this.selectedBillTypeCompany.getBillCompany().toNumber(), "11012020", "%s", MaterialTextField_code.getTextInputEditText().getText().toString(), false);
        }

    }


    /**
     * Does not send the SMS itself. It passes the body through Utils.arabicToDecimal, then opens
     * the messaging app with an smsto: URI and the sms_body extra, and the user sends it from
     * there. A context that is not an Activity fails the cast, and a missing SMS app makes
     * startActivity throw. Both are caught and printed.
     */
    public static void sendSms(Context context, String smsNumber, String smsBody) {
        try {
            smsBody = Utils.arabicToDecimal(smsBody);
            Uri smsUri = Uri.parse("smsto:" + smsNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra("sms_body", smsBody);
            ((Activity) context).startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch absorbs it so that super.onStop still runs.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onStop();
    }


    void showsendSmsDialog_FineBill() {
        try {
            String message = "پیامک فعالسازی با موفقیت ارسال شد.\n" + "تخلفات ثبت شده با دوربینهای پلیس برای شما پیامک خواهد شد.";
            MaterialMessageDialog dialog = new MaterialMessageDialog(getActivity(), this.getResources().getString(R.string.enable_sms_bills), message, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs a user action. When ApiAccess.forceOnline returns true, the parameters are stored as an
     * OfflineAction named "add_user_activity_log" with the current time. Otherwise they go through
     * ApiUserActivities. Progress is stopped on the queue path, in the API result callback and on
     * any exception.
     */
    public void addActivityLog(String action, String type, String status, String data) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                RequestParams params = new RequestParams();
                params.put("action", action);
                params.put("type", type);
                params.put("status", status);
                params.put("data", data);


                OfflineAction.create("add_user_activity_log", params, new Date(), 1L);


                stopProgress(layoutProgressBar);
                return;
            }

            ApiUserActivities api = new ApiUserActivities(this);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    stopProgress(layoutProgressBar);
                }
            });
            api.addUserActivityLog(action, type, status, data);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);

        }
    }

    public void addSmsActivationLog(Context context, SmsLog requestedSms) {
        startProgress(layoutProgressBar);
        try {
            // Unlike addActivityLog, this path neither queues nor sends anything when forceOnline
            // returns true. It just stops the progress and returns.
            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiEnableSmsPayBill api = new ApiEnableSmsPayBill(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object object) {
                    stopProgress(layoutProgressBar);
                }
            });

            api.addSmsActivationLog(requestedSms, true);

        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            // Passing 0 to show matches Toast.LENGTH_SHORT.
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Because this method is static, layoutProgressBar, startProgress and stopProgress must be
     * static members of the base class. On success the body bytes are decoded as UTF-8 JSON, and
     * the two arrays under data are parsed into local storage by GetUserDataActivity's parsers.
     */
    public static void getProvinceStaticDataFromServer(final Context context) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiUserData api = new ApiUserData(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object resultObj) {
                    stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Both tables are cleared before parsing. If parsing throws, they stay
                        // empty until the next successful fetch.
                        ProvinceSmsData.clearAll();
                        SmsValidNumber.clearAll();
                        try {
                            JSONObject json = new JSONObject(new String((byte[]) resultObj, "UTF-8"));
                            JSONObject data = (JSONObject) json.get("data");
                            GetUserDataActivity.parseProvinceSmsData((JSONArray) data.get("all_province_sms_data"));
                            GetUserDataActivity.parseValidNumbers((JSONArray) data.get("sms_valid_numbers"));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v("getstaticdata", e.getMessage());
                            return;
                        }

                    }
                    // Reached only for result codes other than ResultCode_Success, and shows the
                    // message from the API callback.
                    new MessageToast(context, message).show(Toast.LENGTH_SHORT);
                }
            });


            api.getStaticData();
        } catch (Exception e) {
            stopProgress(layoutProgressBar);

            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }

    }


    /**
     * Builds the province picker for a bill type and returns its entries. For a fine the field is
     * hidden and an empty list is returned. Otherwise the field text is cleared (selectedProvince
     * is not touched), the SMS rows for the type are loaded, and one Province is collected per
     * city id that has one.
     */
    protected ArrayList<Object> initProvinceComponent(final BillTypeCompany billTypeCompany) {

        final ArrayList<Object> list = new ArrayList<>();
        final ArrayList<Integer> Icon = new ArrayList<>();


        if (billTypeCompany.getBillCompany().equals(Bill.BillCompany.Fine)) {
            materialSelectFieldProvince.setVisibility(View.GONE);

        } else {
            materialSelectFieldProvince.setVisibility(View.VISIBLE);
            materialSelectFieldProvince.getTextInputEditText().setText("");
            materialSelectFieldProvince.setRequired(true);
            provinceSmsDataList = ProvinceSmsData.get(BillTypes.getCompanyType(billTypeCompany.getBillCompany()));


            for (ProvinceSmsData provinceSmsData : provinceSmsDataList) {
                int citySpId = provinceSmsData.getCitySpId();

                // Cities with no Province entry are skipped. Duplicates are dropped by
                // list.contains, which uses Province.equals. Each kept province adds one icon, so
                // the icon and list positions stay aligned.
                if (Province.get(citySpId).size() > 0) {

                    Province branch = (Province) Province.get(citySpId).get(0);
                    if (!list.contains(Province.get(citySpId).get(0))) {
                        list.add(branch);
                        Icon.add(R.mipmap.bottom_sheet_icon_provience);

                    }
                }
            }


            final SimpleItemAdapter adapter = new SimpleItemAdapter(this, list, Icon, R.layout.bottom_sheet_item_layout);


            materialSelectFieldProvince.getClickableView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewProvince.setAdapter(adapter);
                    recyclerViewProvince.setVisibility(View.VISIBLE);
                    recyclerViewBillType.setVisibility(View.GONE);
                    MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                }
            });


            // Removes the listener from the previous build before adding the new one, so a tap
            // runs initFields only once and only with the current list.
            if (provinceItemClickListener != null)
                recyclerViewProvince.removeOnItemTouchListener(provinceItemClickListener);
            provinceItemClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    try {
                        // The tapped position indexes the same list the adapter was built from.
                        initFields(provinceSmsDataList, (Province) list.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            recyclerViewProvince.addOnItemTouchListener(provinceItemClickListener);
        }
        return list;
    }







    /**
     * Selects a province and shows the fields it requires. setSelectedProvince runs first, so its
     * Continue check still sees the previous label array. The SMS row is the first one with a
     * matching city id, and provinceSmsData keeps its earlier value if no row matches.
     */
    private void initFields(List<ProvinceSmsData> provinceSmsDataList, Province province) {
        setSelectedProvince(province);
        MaterialTextField_code.setVisibility(View.VISIBLE);

        try {
            for (ProvinceSmsData provinceSmsDataItem : provinceSmsDataList) {

                if (provinceSmsDataItem.getCitySpId() == province.getSpCityId()) {
                    provinceSmsData = provinceSmsDataItem;
                    break;
                }
            }

            provinceSmaDateJsonArray = new JSONArray();
            // If getRequiredField is not valid JSON, or provinceSmsData is null, the exception is
            // caught below. The array then keeps the empty value from the line above, so its
            // length is 0 and Continue stays disabled.
            provinceSmaDateJsonArray = new JSONArray(provinceSmsData.getRequiredField());
            MaterialTextField_code.setHint(provinceSmaDateJsonArray.get(0).toString());

            // Prefills the bill code only when the first label equals this fixed label and a
            // nonzero bill_code extra was given. setText fires the text watcher, which re-runs
            // checkContinueEnabling with the new array.
            if ( provinceSmaDateJsonArray.get(0).equals("شناسه قبض") && extraBillcode.longValue() != 0L)
            {
                MaterialTextField_code.getTextInputEditText().setText(String.valueOf(extraBillcode));
            }

            // Two labels show the second field, and three show the second and third. One label, or
            // more than three, hides both, and text typed earlier in any field is kept.
            if (provinceSmaDateJsonArray.length() == 2) {
                this.MaterialTextField_secondCode.setVisibility(View.VISIBLE);
                this.MaterialTextField_secondCode.setHint(provinceSmaDateJsonArray.get(1).toString());
                this.MaterialTextField_thirdCode.setVisibility(View.GONE);
            } else if (provinceSmaDateJsonArray.length() == 3) {
                this.MaterialTextField_secondCode.setVisibility(View.VISIBLE);
                this.MaterialTextField_secondCode.setHint(provinceSmaDateJsonArray.get(1).toString());

                this.MaterialTextField_thirdCode.setVisibility(View.VISIBLE);
                this.MaterialTextField_thirdCode.setHint(provinceSmaDateJsonArray.get(2).toString());
            } else {
                this.MaterialTextField_secondCode.setVisibility(View.GONE);
                this.MaterialTextField_thirdCode.setVisibility(View.GONE);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Takes a non-null province, because its city name is read at once. It shows the name with a
     * valid mark and re-evaluates Continue.
     */
    public void setSelectedProvince(Province province) {
        this.selectedProvince = province;
        this.materialSelectFieldProvince.getTextInputEditText().setText(this.selectedProvince.getCityName());
        this.materialSelectFieldProvince.setValid(R.mipmap.province_combine_green, getResources().getColor(R.color.green_text_color));

        this.checkContinueEnabling();
    }

    /**
     * Back first closes an open bottom sheet, and only leaves the activity when the sheet is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

    /**
     * Shows the confirmation for non-fine bills after a successful send.
     */
    void showsendSmsDialog() {
        String message = getString(R.string.enable_sms_dialog_message);

        try {
            MaterialMessageDialog dialog = new MaterialMessageDialog(getActivity(), this.getResources().getString(R.string.enable_sms_bills), message, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
