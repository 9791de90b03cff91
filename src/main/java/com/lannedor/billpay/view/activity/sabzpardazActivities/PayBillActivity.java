/*
 * Collects a bill's identifier and payment identifier, which can be typed, passed in the starting
 * intent or scanned with the camera, along with optional expiry and issuance dates, title, debt,
 * note and extra info, and turns them into a PayBill handed to CreatePayBill. ui_init wires every
 * view: two date pickers share one bottom sheet, and the date field that was tapped decides which
 * picker is visible; their OK and cancel handlers copy the chosen year, month and day into fields
 * that nextAction reads later. Text watchers on both code fields recolor the inputs and call
 * checkContinueEnabling, which runs the same ordered checks as validateForm to toggle the continue
 * button. nextAction validates again, rejects a debt above the bill's price and, on completion,
 * opens PayBillViewActivity, posts RefreshBillsEvent and finishes. Scanner results come back
 * through onActivityResult, after a camera permission check that is resolved in
 * onRequestPermissionsResult.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.HousesUnit;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.barcode.SimpleScannerActivity;
import com.lannedor.billpay.view.adapter.CustomHouseAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for adding one bill. It uses members inherited from BaseActivity (mDrawerLayout,
 * actionBar, layoutProgressBar, activityTAG, isMain, handleBackKey and the ui_init hook), so this
 * class only configures them and never declares them.
 */
public class PayBillActivity extends BaseActivity {
    /**
     * Intent extra key. Only its presence is checked, never its value; when present the title
     * names the building and nextAction attaches the bill to thisBuilding.
     */
    public static String BUILDING_THEME = "building_theme";
    protected Calendar c;
    /**
     * Bill identifier as a digit string. It is first filled from the long billcode extra, then
     * overwritten from the field text when nextAction runs.
     */
    protected String billCodeStr;
    protected String payCodeStr;
    boolean newBillForHouse = false;

    /**
     * How the bill entered the form. It is read from the addWay extra and reset to manual whenever
     * a scan result fills the code fields.
     */
    PayBill.AddWays addWay = PayBill.AddWays.manual;
    protected PersianJustifiableTextView text;
    protected MaterialTextField bill_code;

    /**
     * The next four fields cache the last text read from the optional inputs. The watchers and
     * nextAction refresh them, and nextAction passes selectedTitle and moreInfoString to
     * CreatePayBill.
     */
    String selectedTitle = null;
    String debt = null;
    String note = null;
    String moreInfoString = null;
    /**
     * When true, the bill code field cannot be edited and a scanned bill code is accepted only if
     * it equals readOnlyBillCode.
     */
    boolean billcode_readonly = false;
    String houseTitle;
    String readOnlyBillCode = null;

    protected MaterialTextField pay_code;
    protected MaterialTextField bill_title;
    protected MaterialTextField bill_note;
    protected MaterialTextField bill_debt;
    protected MaterialTextField more_info;
    protected MaterialSelectField expireDate;
    View moreData;
    ColoredButton moreDataButton;

    protected MaterialSelectField issuanceDate;
    protected WizzardButtonView btn_continue;
    DateSelectComponent dateSelectComponentIssuance;

    DateSelectComponent dateSelectComponent;
    ImageView camreaBarcodeButton;
    ScrollView scrollView;
    View bg;
    View date_bottomSheetLayout;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * A year of 0 means no date was chosen. nextAction then stores no expiry time, or a zero
     * issuance year and month. The other values are meaningful only while the matching year is
     * non-zero.
     */
    int selectedMonth = 0, selectedYear = 0, selectedIssuanceYear, selectedIssuanceMonth, selectedDay = 0;
    /**
     * Static, so the flag is class-wide and can be read without an instance. It is set from the
     * EXTRA_HAS_RESULT extra of a successful activity result.
     */
    public static boolean updateBillView = false;
    boolean buildingTheme = false;
    Building thisBuilding;

    @Override
    public void onStart() {
        // Assigned before super.onStart() so the tag is in place while the base implementation
        // runs.
        activityTAG = "PayBillActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base-class flags, set after super.onCreate() has returned: this is not the main screen,
        // and the back key is handled here, with onBackPressed closing the date sheet first.
        isMain = false;
        handleBackKey = true;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        this.setContentView(R.layout.activity_new_paybill);
        if (getIntent().hasExtra(BUILDING_THEME)) {
            buildingTheme = true;
        }
        // Keeps the inherited navigation drawer closed and stops the user from swiping it open on
        // this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        dateSelectComponent = findViewById(R.id.date_snak);
        dateSelectComponentIssuance = findViewById(R.id.issuance_date_snak);
        // The expiry picker shows a day column and the issuance picker does not. This matches the
        // text each OK handler writes: year/month/day for expiry and year/month for issuance.
        dateSelectComponent.dayVisibility = true;
        dateSelectComponentIssuance.dayVisibility = false;
        // Cancel hides the sheet and clears the expiry text, then reloads year, month and day from
        // the picker after cancelSelect. If the picker then reports year 0, nextAction leaves
        // ExpiredTime null.
        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.cancelSelect(PayBillActivity.this);
                expireDate.getTextInputEditText().setText("");

                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                bill_title.getTextInputEditText().requestFocus();

            }
        });
        // Same as the expiry cancel, for the issuance picker. Only year and month are reloaded
        // because this picker has no day.
        dateSelectComponentIssuance.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponentIssuance.cancelSelect(PayBillActivity.this);
                issuanceDate.getTextInputEditText().setText("");

                selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
                selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();
                bill_title.getTextInputEditText().requestFocus();

            }
        });


        // OK writes "year / month / day" into the expiry field and stores the three parts. When
        // the field is tapped again, the same text is handed back to setPerisanDate, so both sides
        // must agree on this format.
        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.okSelect(PayBillActivity.this);

                expireDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                bill_title.getTextInputEditText().requestFocus();
            }
        });


        // Issuance OK writes only "year / month". Reopening the field passes this two-part text
        // back to setPerisanDate on the issuance picker.
        dateSelectComponentIssuance.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponentIssuance.okSelect(PayBillActivity.this);

                issuanceDate.getTextInputEditText().setText(dateSelectComponentIssuance.getSelectedYear() + " / " + dateSelectComponentIssuance.getSelectedMonth());
                selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
                selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();

                // Moves focus to the title field so the closed sheet does not leave focus on a
                // date field that only opens the sheet again.
                bill_title.getTextInputEditText().requestFocus();
            }
        });


        bg = findViewById(R.id.bg);
        date_bottomSheetLayout = findViewById(R.id.date_layout);
        // One bottom sheet hosts both pickers and starts hidden. The field handlers choose which
        // picker is visible inside it before toggling the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The dimming background becomes visible as soon as the sheet starts sliding and is hidden
        // again only once the sheet reaches STATE_HIDDEN.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the dimmed background closes the sheet. The callback above then hides the
        // background itself.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // The date text holds digits and slashes, so it is left-aligned. Its direction is forced
        // to left-to-right so the year stays first. setTextDirection needs API 17, which is why
        // the call is version-guarded.
        expireDate = findViewById(R.id.bill_expire_date);
        expireDate.setRequired(false);
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // Before toggling the sheet, this handler hides the issuance picker, shows the expiry
        // picker and preloads it. An empty field resets the picker; otherwise the current text is
        // parsed back into it. The keyboard is closed so it does not cover the sheet.
        expireDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSelectComponentIssuance.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                String strTime = expireDate.getTextInputEditText().getText().toString();
                if (strTime.isEmpty()) {
                    dateSelectComponent.resetDate();
                } else {
                    dateSelectComponent.setPerisanDate(strTime);
                }
                BaseActivity.closeKeyboard(PayBillActivity.this);
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
            }
        });


        issuanceDate = findViewById(R.id.bill_issuance_date);
        issuanceDate.setRequired(false);
        issuanceDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            issuanceDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // Mirror of the expiry handler: it shows the issuance picker, preloads or resets it from
        // the field text, hides the expiry picker, closes the keyboard and toggles the shared
        // sheet.
        issuanceDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSelectComponentIssuance.setVisibility(View.VISIBLE);
                String strTime = issuanceDate.getTextInputEditText().getText().toString();
                if (strTime.isEmpty()) {
                    dateSelectComponentIssuance.resetDate();
                } else {
                    dateSelectComponentIssuance.setPerisanDate(strTime);
                }
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(PayBillActivity.this);
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
            }
        });
        bill_code = (MaterialTextField) findViewWithId(R.id.bill_code_m);

        bill_title = (MaterialTextField) findViewWithId(R.id.bill_title);
        moreData = findViewById(R.id.more_data_layout);
        moreDataButton = findViewById(R.id.more_data_button);
        bill_note = (MaterialTextField) findViewWithId(R.id.note_m);
        bill_debt = (MaterialTextField) findViewWithId(R.id.debt);
        more_info = (MaterialTextField) findViewWithId(R.id.more_info);
        pay_code = (MaterialTextField) findViewWithId(R.id.pay_code_m);
        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        camreaBarcodeButton = (ImageView) findViewById(R.id.camera_button);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // The title, note and debt are optional. Bill code and pay code are made required further
        // down, after their key listeners are set.
        bill_title.setRequired(false);
        bill_note.setRequired(false);
        bill_debt.setRequired(false);

        // The IME action of each field is set to NEXT so the keyboard moves through the fields in
        // turn.
        bill_code.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bill_code.setTextInputEditTextDirectionLeft();
        pay_code.setTextInputEditTextDirectionLeft();
        bill_debt.setTextInputEditTextDirectionLeft();
        more_info.setTextInputEditTextDirectionLeft();


        pay_code.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        expireDate.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bill_title.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bill_note.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bill_debt.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        more_info.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (getIntent().hasExtra("houseTitle"))
            houseTitle = getIntent().getExtras().getString("houseTitle");
        actionBar.getMenuIcon().setVisibility(View.GONE);
        actionBar.setTitle(getString(R.string.new_bill));

        // Looks up the building by the long id extra, defaulting to -1. If no building is found
        // the activity is finished, but finish() does not return from ui_init, so the remaining
        // setup still runs before the screen closes.
        if (getIntent().hasExtra("this_building")) {
            thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
            if (thisBuilding == null)
                finish();
            else if (actionBar != null)
                actionBar.setTitle(!buildingTheme ? getString(R.string.new_bill) : getString(R.string.new_building_bill) + " " + thisBuilding.title);
        }


        // Both code fields accept only decimal digits and at most 13 characters. Any non-empty
        // text therefore parses with Long.valueOf without overflow, because 13 digits is far below
        // the long limit; only empty text fails to parse.
        bill_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        bill_code.setRequired(true);
        pay_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        pay_code.setRequired(true);
        bill_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        pay_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        // If camera permission is already granted, the scanner opens at once. Otherwise the
        // permission is requested with code 200, which onRequestPermissionsResult matches to start
        // the scan after a grant.
        camreaBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(PayBillActivity.this.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    scanBarcodeRequest();
                } else {
                    ActivityCompat.requestPermissions(PayBillActivity.this, new String[]{Manifest.permission.CAMERA}, 200);
                }
            }
        });
        bill_debt.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // Prefills the code fields from long extras. The text watchers are attached further down,
        // so these setText calls do not yet run their validation or recoloring.
        if (getIntent().hasExtra("billcode")) {
            billCodeStr = String.valueOf(getIntent().getExtras().getLong("billcode"));
            if (getIntent().hasExtra("payCode"))
                payCodeStr = String.valueOf(getIntent().getExtras().getLong("payCode"));
            bill_code.getTextInputEditText().setText("" + billCodeStr);
            bill_code.getTextInputEditText().setText(billCodeStr);
            pay_code.getTextInputEditText().setText("" + payCodeStr);
            pay_code.getTextInputEditText().setText(payCodeStr);
        }
        if (getIntent().hasExtra("addWay"))
            addWay = (PayBill.AddWays) getIntent().getExtras().getSerializable("addWay");
        if (getIntent().hasExtra("newBillForHouse"))
            newBillForHouse = (getIntent().getExtras().getBoolean("newBillForHouse"));

        // This must run after the billcode extra is read above, because readOnlyBillCode copies
        // billCodeStr. The title field is hidden in this mode.
        if (getIntent().hasExtra("billcode_readonly")) {
            billcode_readonly = getIntent().getExtras().getBoolean("billcode_readonly", false);
            if (billcode_readonly) {
                bill_code.setReadOnly(true);
                readOnlyBillCode = billCodeStr;
                bill_code.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));
                bill_title.setVisibility(View.GONE);
            }
        }

        // On each change to the bill code, both codes are parsed, and empty or unparsable text
        // leaves -1. For a valid code, the company's ordinal picks the colored icon and decides
        // whether the extra-info field appears. The four optional fields are then recolored gray
        // when empty and green otherwise, and checkContinueEnabling runs.
        bill_code.getTextInputEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                long billcode = -1, paycode = -1;
                try {
                    billcode = Long.valueOf(bill_code.getTextInputEditText().getText().toString());
                } catch (Throwable ignore) {
                }
                try {
                    paycode = Long.valueOf(pay_code.getTextInputEditText().getText().toString());
                } catch (Throwable ignore) {
                }
                // The hint follows the company: Fine asks for a car name; MCI, Irancell and
                // Rightel ask for a mobile number; Phone asks for a phone number. Any other
                // company hides the field. An invalid code only swaps in the gray icon and leaves
                // more_info as it was.
                if (Bill.isBillCodeValid(billcode)) {
                    bill_code.changeIcon(Bill.ICON_RES_BILL_COLORED[Bill.getAutoBillCompany(billcode).ordinal()]);
                    bill_code.setValid(0, getResources().getColor(R.color.green_text_color));
                    if (!billcode_readonly)
                        bill_code.setValid(0, getResources().getColor(R.color.green_text_color));

                    if (Bill.getAutoBillCompany(billcode).equals(Bill.BillCompany.Fine)) {
                        more_info.setVisibility(View.VISIBLE);
                        more_info.setHint(getResources().getString(R.string.car_name));
                    } else if (Bill.getAutoBillCompany(billcode).equals(Bill.BillCompany.MCI)
                            | Bill.getAutoBillCompany(billcode).equals(Bill.BillCompany.Irancell)
                            | Bill.getAutoBillCompany(billcode).equals(Bill.BillCompany.Rightel)) {
                        more_info.setVisibility(View.VISIBLE);
                        more_info.setHint(getResources().getString(R.string.mobile_number));
                    } else if (Bill.getAutoBillCompany(billcode).equals(Bill.BillCompany.Phone)) {
                        more_info.setVisibility(View.VISIBLE);
                        more_info.setHint(getResources().getString(R.string.phone_number1));
                    } else {
                        more_info.setVisibility(View.GONE);
                    }
                    more_info.setRequired(false);
                } else {
                    bill_code.changeIcon(R.mipmap.bill_combine_gray);
                }

                try {
                    selectedTitle = bill_title.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (selectedTitle == null || selectedTitle.equals("")) {
                    bill_title.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_title.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    debt = bill_debt.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (debt == null || debt.equals("")) {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    moreInfoString = more_info.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (moreInfoString == null || moreInfoString.equals("")) {
                    more_info.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    more_info.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    note = bill_note.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (note == null || note.equals("")) {
                    bill_note.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_note.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same flow for the pay code. The pay field gets its green icon only when the bill code is
        // valid and the pay code is valid for it. No reset happens here on failure;
        // checkContinueEnabling sets the error text instead.
        pay_code.getTextInputEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                long billcode = -1, paycode = -1;
                try {
                    billcode = Long.valueOf(bill_code.getTextInputEditText().getText().toString());
                } catch (Throwable ignore) {
                }
                try {
                    paycode = Long.valueOf(pay_code.getTextInputEditText().getText().toString());
                } catch (Throwable ignore) {
                }
                if (Bill.isBillCodeValid(billcode) && Bill.isPayCodeValid(billcode, paycode)) {
                    pay_code.setValid(R.mipmap.paybill_combine_green, getResources().getColor(R.color.green_text_color));
                }

                try {
                    selectedTitle = bill_title.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (selectedTitle == null || selectedTitle.equals("")) {
                    bill_title.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_title.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    debt = bill_debt.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (debt == null || debt.equals("")) {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    moreInfoString = more_info.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (moreInfoString == null || moreInfoString.equals("")) {
                    more_info.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    more_info.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                try {
                    note = bill_note.getTextInputEditText().getText().toString();
                } catch (Throwable ignored) {
                }

                if (note == null || note.equals("")) {
                    bill_note.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    bill_note.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                }
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Inserts thousand separators while the debt is typed. nextAction strips them with
        // trimCommaOfString before parsing, for example "1,250,000" becomes 1250000.
        bill_debt.getTextInputEditText().addTextChangedListener(new NumberTextWatcherForThousand(bill_debt.getTextInputEditText()));
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        // Builds the house list in three parts: a fixed first entry with icon 0, one entry per
        // MergedUnit, and a fixed last entry with icon 0. Residential and OldResidential share the
        // house icon, while Apartment and StoreHouse share the apartment icon.
        ArrayList<HousesUnit> data = new ArrayList<>();
        HousesUnit item;

        //Default
        item = new HousesUnit();
        item.setTitle("نامشخص");
        item.setHouseIcon(0);
        data.add(item);
        for (MergedUnit mergedUnit : MergedUnit.all()) {
            item = new HousesUnit();
            item.setTitle(mergedUnit.title);
            switch (mergedUnit.houseType){
                case Residential:
                    item.setHouseIcon(R.mipmap.icon_building_house_blue);
                    break;
                case OldResidential:
                    item.setHouseIcon(R.mipmap.icon_building_house_blue);
                    break;
                case Apartment:
                    item.setHouseIcon(R.mipmap.icon_building_apartment_blue);
                    break;
                case Commercial:
                    item.setHouseIcon(R.mipmap.icon_building_shop_blue);
                    break;
                case Administrative:
                    item.setHouseIcon(R.mipmap.icon_building_office_blue);
                    break;
                case StoreHouse:
                    item.setHouseIcon(R.mipmap.icon_building_apartment_blue);
                    break;
            }
            data.add(item);
        }
        item = new HousesUnit();
        item.setTitle("افزودن");
        item.setHouseIcon(0);
        data.add(item);
        Resources res = getResources();
        final CustomHouseAdapter housesListsAdapter = new CustomHouseAdapter(PayBillActivity.this, R.layout.spinner_dropdown_item, data, res);




        // The DONE action on the debt field hides the keyboard and submits through nextAction. It
        // returns true to consume the action; any other action returns false so default handling
        // still applies.
        bill_debt.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    nextAction();
                    return true;
                }
                return false;
            }
        });
        // Expanding the extra-data section also hides its button. The collapse branch runs only
        // when the section is visible while the button is still shown.
        moreDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreData.getVisibility() == View.GONE) {
                    BaseActivity.expand(moreData);
                    moreDataButton.setVisibility(View.GONE);
                } else {
                    BaseActivity.collapse(moreData);
                    moreDataButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets the default Locale to Persian on every resume. This is process-wide and affects any
        // later default-locale formatting, in this activity and elsewhere.
        Locale l = new Locale("fa");
        Locale.setDefault(l);

    }


    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    /**
     * Disables the button first, so any failing check leaves it disabled. The checks run in order
     * (bill code empty, bill code invalid, pay code empty, pay code invalid), and only the first
     * failure gets an error. Example: with a valid bill code and an empty pay code, only pay_code
     * shows an error and the button stays disabled.
     */
    private void checkContinueEnabling() {
        disableContinue();
        if (bill_code.getTextInputEditText().getText().toString().equals("")) {
            bill_code.setError("شناسه قبض را وارد کنید");

        } else {
            if (!Bill.isBillCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()))) {
                bill_code.setError("شناسه قبض صحیح نیست");

            } else if (pay_code.getTextInputEditText().getText().toString().equals("")) {
                pay_code.setError("شناسه پرداخت را وارد کنید");

            } else if (!Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                pay_code.setError("شناسه پرداخت صحیح نیست");

            } else {
                enableContinue();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All branches below apply only to RESULT_OK. A cancelled scan changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Code 4500 pairs with scanBarcodeRequest. A missing extra reads as -1. Writing the
            // fields fires the text watchers, which then revalidate and recolor the form.
            if (requestCode == 4500) {
                long billcode = data.getLongExtra(SimpleScannerActivity.BILL_CODE, -1);
                long paycode = data.getLongExtra(SimpleScannerActivity.PAY_CODE, -1);
                if (!billcode_readonly) {
                    bill_code.getTextInputEditText().setText(String.valueOf(billcode));
                    pay_code.getTextInputEditText().setText(String.valueOf(paycode));
                    addWay = PayBill.AddWays.manual;
                } else {
                    // In read-only mode the scanned code is compared, as a decimal string, with
                    // the code the screen was opened for. On a mismatch a toast is shown and both
                    // fields keep their values.
                    if (!String.valueOf(billcode).equals(readOnlyBillCode)) {
                        MessageToast toast = new MessageToast(getContext(), "شناسه قبض در دوره قبض مربوطه نمی باشد.");
                        toast.show(Toast.LENGTH_SHORT);
                    } else {
                        bill_code.getTextInputEditText().setText(String.valueOf(billcode));
                        pay_code.getTextInputEditText().setText(String.valueOf(paycode));
                        addWay = PayBill.AddWays.manual;
                    }
                }
            }
            // Applies to any successful result carrying EXTRA_HAS_RESULT, not only scans, and
            // records it in the static updateBillView.
            if (data != null && data.getBooleanExtra("EXTRA_HAS_RESULT", false)) {
                handleBackKey = true;
                updateBillView = data.getBooleanExtra("EXTRA_HAS_RESULT", false);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                // The scan starts only when the first result is a grant. A denial or an empty
                // result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanBarcodeRequest();
                }
                break;
        }
    }

    /**
     * Reads both codes into the string fields, then builds the PayBill only if validateForm passes
     * and the pay code matches the bill code. The company is derived from the bill code.
     */
    private void nextAction() {
        billCodeStr = bill_code.getTextInputEditText().getText().toString();
        payCodeStr = pay_code.getTextInputEditText().getText().toString();
        if (validateForm() && Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
            final PayBill bill = new PayBill();
            bill.billCode = Long.valueOf(billCodeStr);
            bill.payCode = Long.valueOf(payCodeStr);
            bill.AddTime = new Date();
            bill.company = Bill.getAutoBillCompany(Long.valueOf(billCodeStr));

            if (selectedYear == 0) {
                bill.ExpiredTime = null;
            } else {
                // The picker month is 1-based but is passed minus one, which suggests a 0-based
                // month parameter: picker month 1 is passed as 0. Year 0 is treated as no date, so
                // ExpiredTime stays null.
                bill.ExpiredTime = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();

            }
            // Issuance is stored as separate year and month numbers, both 0 when no issuance date
            // was picked.
            if (selectedIssuanceYear == 0) {
                bill.billIssuanceYear = 0;
                bill.billIssuanceMonth = 0;
            } else{
                bill.billIssuanceMonth = selectedIssuanceMonth;
                bill.billIssuanceYear = selectedIssuanceYear;
            }
            bill.AddWay = PayBill.AddWays.manual;
            bill.State = null;
            // The debt is optional. When present, its value without commas must not exceed
            // bill.getPrice(); an equal value is accepted. A larger value shows a toast and
            // returns before CreatePayBill, so nothing is saved.
            if (!(bill_debt.getTextInputEditText().getText() == null || bill_debt.getTextInputEditText().getText().toString().equals(""))) {
                debt = bill_debt.getTextInputEditText().getText().toString();
                if (Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt)) > bill.getPrice()) {
                    MessageToast toast = new MessageToast(getContext(), "مبلغ بدهی نمی تواند بیشتر از مبلغ قبض باشد");
                    toast.show(Toast.LENGTH_SHORT);
                    return;
                }

                bill.Debit = Long.valueOf(Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt)));
            }
            if (!(more_info.getTextInputEditText().getText() == null || more_info.getTextInputEditText().getText().toString().equals("")))
                moreInfoString = more_info.getTextInputEditText().getText().toString();
            // The note is attached to the bill only when non-empty. The extra info and title are
            // not set on the bill here; they are passed to CreatePayBill as separate arguments.
            if (!(bill_note.getTextInputEditText().getText() == null || bill_note.getTextInputEditText().getText().toString().equals(""))) {
                note = bill_note.getTextInputEditText().getText().toString();
                bill.setNote(note);
            }
            if (!(bill_title.getTextInputEditText().getText() == null || bill_title.getTextInputEditText().getText().equals(""))) {
                selectedTitle = bill_title.getTextInputEditText().getText().toString();
            }
            // For a building bill, the title is the company's default title from DEF_TITLE plus a
            // space and the building title. It replaces any title the user typed and is also
            // written onto the bill's Bill.
            if (buildingTheme) {
                bill.buildingId = thisBuilding.spBuildingId;
                String title = Bill.DEF_TITLE[bill.getBill().getBillCompany().ordinal()] + " " + thisBuilding.title;
                bill.getBill().setTitle(title);
                selectedTitle = title;
            }

            // Nothing here calls a method on createPayBill after construction, so the overridden
            // completion callback is the only way control returns to this activity.
            CreatePayBill createPayBill = new CreatePayBill(this, bill, selectedTitle, moreInfoString, layoutProgressBar, true) {
                @Override
                public void onCreatePayBillComplete(PayBill paybill) {
                    // Opens the saved bill's view with adapter id -1 and posts RefreshBillsEvent
                    // so bill lists reload. finish() then removes this form from the back stack.
                    Intent intent = new Intent(PayBillActivity.this, PayBillViewActivity.class);
                    intent.putExtra("EXTRA_PAYBILLID", paybill.id);
                    intent.putExtra("EXTRA_ADAPTER_ID", -1);
                    EventBus.getDefault().post(new RefreshBillsEvent());
                    startActivity(intent);
                    finish();

                }
            };
        }
    }

    /**
     * Runs the same four checks in the same order as checkContinueEnabling, but returns false at
     * the first failure. Each field that passes gets setValid, which clears any earlier error. The
     * method returns true only when all four checks pass.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (bill_code.getTextInputEditText().getText().toString().equals("")) {
            valid = false;
            bill_code.setError("شناسه قبض را وارد کنید");
            return valid;

        } else {
            bill_code.setValid();
            if (!Bill.isBillCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()))) {
                valid = false;
                bill_code.setError("شناسه قبض صحیح نیست");
                return valid;

            } else {
                bill_code.setValid();
                if (pay_code.getTextInputEditText().getText().toString().equals("")) {
                    valid = false;
                    pay_code.setError("شناسه پرداخت را وارد کنید");
                    return valid;

                } else {
                    pay_code.setValid();
                    if (!Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                        valid = false;
                        pay_code.setError("شناسه پرداخت صحیح نیست");
                        return valid;
                    } else {
                        pay_code.setValid();
                    }
                }

            }
        }
        return valid;
    }


    @Override
    public void onBackPressed() {
        // Back first closes the date sheet in any state other than hidden, including dragging or
        // settling. Only a second press leaves the screen.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            super.onBackPressed();
    }

    /**
     * Request code 4500 must match the branch in onActivityResult that copies the scanned codes
     * into the fields.
     */
    private void scanBarcodeRequest() {
        startActivityForResult(new Intent(this, SimpleScannerActivity.class), 4500);
    }
}
