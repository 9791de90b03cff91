/*
 * Edit screen for one stored PayBill, chosen by the EXTRA_PAYBILLID intent extra. onResume loads
 * the record through setPayBill, which fills the form and seeds the date state, and billViewUpdate
 * paints the header card from the company that the bill code maps to. One shared TextWatcher
 * copies the edited text into selectedTitle, debt, selectedNote and moreInfoString. Two date
 * pickers share a single bottom sheet and write the selected* date fields. The continue button
 * copies all of this onto selectedPayBill, checks the debt against the bill price and hands the
 * bill to updateBillToServer. That method either stores the change locally and queues an
 * update_bill OfflineAction, or calls the server; a rejected update leads to one refresh through
 * updateRefteshBillToServer, which can fall back to addBillToServer.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.BillType;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.HeaderBillView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPayBillActivity extends BaseActivity {
    protected MaterialTextField bill_code;
    protected MaterialTextField pay_code;
    /**
     * The record being edited. It is set by setPayBill and changed in place by the continue
     * handler before it is passed to the save methods. It stays null when the intent has no
     * EXTRA_PAYBILLID.
     */
    protected PayBill selectedPayBill;
    protected MaterialTextField title;
    HeaderBillView bill_view;
    protected MaterialTextField bill_debt;
    protected MaterialSelectField expireDate;
    protected MaterialSelectField issuanceDate;
    protected MaterialTextField note;
    protected MaterialTextField more_info;
    /**
     * Sent as bill_info only when non-null. Because setPayBill writes the stored extra info into
     * the field, which fires the watcher, it usually holds the stored value after load.
     */
    String moreInfoString;
    WizzardButtonView btn_continue;
    DateSelectComponent dateSelectComponent;
    DateSelectComponent dateSelectComponentIssuance;
    BottomSheetBehavior bottomSheetBehavior;
    View date_bottomSheetLayout;
    View bg;
    /**
     * Raw text of the debt field, including any commas that NumberTextWatcherForThousand inserts.
     * It is parsed only after trimCommaOfString strips them.
     */
    String debt = null;
    /**
     * Expiry date in the picker's own numbering. A year of 0 means no expiry, so a bill with no
     * stored expiry and an untouched picker keeps these at 0 and saves ExpiredTime as null.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    /**
     * Seeded from the stored bill in setPayBill. A year of 0 saves no issuance date.
     */
    int selectedIssuanceYear;
    int selectedIssuanceMonth;
    int payBillId;
    String selectedTitle, selectedNote;
    /**
     * Reset to false on each continue press and set to true before the first refresh. A second
     * server rejection in the same save therefore shows its dialog but does not refresh again.
     */
    private boolean refreshRetried;

    /**
     * Shown only while the soft keyboard is open, as toggled by the listener at the end of
     * ui_init.
     */
    LinearLayout pagePadding;

    BillType billTypeVal;

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart, so it is already in place when the base
        // class's onStart runs.
        activityTAG = "EditPayBillActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        // The bill loads here rather than in onCreate. The form is refilled from the database each
        // time the screen returns to the foreground, and that overwrites any unsaved edits in the
        // fields.
        super.onResume();

        // With no extra, nothing loads and selectedPayBill stays null. A continue press would then
        // fail when it dereferences the bill.
        if (getIntent().hasExtra("EXTRA_PAYBILLID")) {
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            // An id with no matching record closes the screen immediately.
            if (PayBill.get(payBillId) != null) {
                setPayBill(PayBill.get(payBillId));
                // This must run after setPayBill, because getPayBill only returns the record once
                // setPayBill has stored it.
                billViewUpdate(getPayBill().billCode);
                bill_view.getPayCode().getContentView().setText(String.valueOf(getPayBill().payCode));
                bill_view.getPrice().getContentView().setText(getPayBill().getPriceTitle());
            } else {
                finish();
            }
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_paybill_edit);

        ui_init_actionbar();
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.edit_bill));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        dateSelectComponentIssuance = (DateSelectComponent) findViewById(R.id.issuance_date_snak);
        // The issuance picker collects only a year and a month, which matches the "year / month"
        // text its OK button writes.
        dateSelectComponentIssuance.dayVisibility = false;

        more_info = (MaterialTextField) findViewWithId(R.id.more_info);
        more_info.setTextInputEditTextDirectionLeft();


        expireDate = (MaterialSelectField) findViewById(R.id.bill_expire_date);
        // Left gravity and LTR direction keep "year / month / day" in numeric order inside an RTL
        // layout. setTextDirection exists only from API 17, hence the version check.
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);

        expireDate.setRequired(false);

        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        // Cancel clears the visible text, then re-reads the selection from the picker after
        // cancelSelect. The saved expiry therefore follows whatever state the picker holds
        // afterwards, not the now-empty text.
        dateSelectComponent.getCancel().setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponent.cancelSelect(EditPayBillActivity.this);

            expireDate.getTextInputEditText().setText("");
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedYear = dateSelectComponent.getSelectedYear();
            selectedDay = dateSelectComponent.getSelectedDay();

            // Moves focus off the date field once the sheet closes.
            title.getTextInputEditText().requestFocus();
        });
        dateSelectComponent.getOk().setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponent.okSelect(EditPayBillActivity.this);

            // Writes "Y / M / D", the same form that setPerisanDate parses when the sheet is
            // reopened on a non-empty field. Only the selected* fields, not this text, decide what
            // is saved.
            expireDate.getTextInputEditText().setText(
                    dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() +
                            " / " + dateSelectComponent.getSelectedDay());
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedYear = dateSelectComponent.getSelectedYear();
            selectedDay = dateSelectComponent.getSelectedDay();

            title.getTextInputEditText().requestFocus();
        });
        // Both pickers live in the same bottom sheet, so opening the expiry picker hides the
        // issuance picker. An empty field resets the picker; otherwise the picker is rebuilt from
        // the shown text.
        expireDate.getClickableView().setOnClickListener((View v) -> {
            dateSelectComponentIssuance.setVisibility(View.GONE);
            dateSelectComponent.setVisibility(View.VISIBLE);
            String date = expireDate.getTextInputEditText().getText().toString();
            if (date.isEmpty()) {
                dateSelectComponent.resetDate();
            } else {
                dateSelectComponent.setPerisanDate(date);
            }
            closeKeyboard(EditPayBillActivity.this);
            // The keyboard is closed first so that it does not cover the sheet that this toggles.
            MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);

        });

        issuanceDate = (MaterialSelectField) findViewById(R.id.bill_issuance_date);
        issuanceDate.setRequired(false);
        issuanceDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            issuanceDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);

        // Mirrors the expiry handler but shows the issuance picker and hides the expiry one, since
        // they share the sheet.
        issuanceDate.getClickableView().setOnClickListener((View v) -> {
            dateSelectComponentIssuance.setVisibility(View.VISIBLE);
            String date = issuanceDate.getTextInputEditText().getText().toString();
            if (date.isEmpty()) {
                dateSelectComponentIssuance.resetDate();
            } else {
                dateSelectComponentIssuance.setPerisanDate(date);
            }
            dateSelectComponent.setVisibility(View.GONE);
            closeKeyboard(EditPayBillActivity.this);
            MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);

        });

        // Like the expiry cancel, this clears the text and re-reads the picker after cancelSelect,
        // but it does not move focus.
        dateSelectComponentIssuance.getCancel().setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponentIssuance.cancelSelect(EditPayBillActivity.this);

            issuanceDate.getTextInputEditText().setText("");
            selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
            selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();

        });
        dateSelectComponentIssuance.getOk().setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponentIssuance.okSelect(EditPayBillActivity.this);

            // Only year and month are written, for example "Y / M", because this picker hides its
            // day.
            issuanceDate.getTextInputEditText().setText(
                    dateSelectComponentIssuance.getSelectedYear() + " / " + dateSelectComponentIssuance.getSelectedMonth());
            selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
            selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();

        });


        // bg acts as an overlay behind the sheet. It becomes visible on any slide, is hidden once
        // the sheet reaches STATE_HIDDEN, and tapping it hides the sheet. The sheet starts hidden.
        bg = findViewById(R.id.bg);
        date_bottomSheetLayout = findViewById(R.id.date_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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
        bg.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        bill_code = (MaterialTextField) findViewById(R.id.bill_code_m);
        pay_code = (MaterialTextField) findViewById(R.id.pay_code_m);
        title = (MaterialTextField) findViewById(R.id.bill_title);
        bill_debt = (MaterialTextField) findViewById(R.id.debt);
        note = (MaterialTextField) findViewById(R.id.note_m);
        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        // The button is marked invalid here, but enableContinue a few lines below enables it and
        // marks it valid. It therefore starts usable without any field checks.
        btn_continue.setInvalid();
        bill_view = (HeaderBillView) findViewWithId(R.id.bill_view);
        pagePadding = (LinearLayout) findViewById(R.id.page_padding);

        // Placeholder icons, backgrounds and "--" stay until onResume calls billViewUpdate and
        // fills the codes and price.
        billViewReset();

        title.getTextInputEditText().setSingleLine(true);
        bill_debt.getTextInputEditText().setSingleLine(true);
        // Restricts keyed input to digits. The commas come only from the thousand watcher, which
        // is why the save strips commas before parsing.
        bill_debt.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        enableContinue();

        // A single watcher is shared by title, debt, note and more_info. Any change re-reads all
        // four fields, not only the one that changed, and each field turns green when non-empty
        // and gray when empty.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // check title
                try {
                    selectedTitle = title.getTextInputEditText().getText().toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (selectedTitle != null && selectedTitle.length() > 0) {
                    title.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                } else {
                    title.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                }

                // Same guard for the debt text. On failure, debt keeps its last value.
                try {
                    debt = bill_debt.getTextInputEditText().getText().toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (debt != null && !debt.equals("")) {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                } else {
                    bill_debt.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                }

                selectedNote = note.getTextInputEditText().getText().toString();
                if (selectedNote != null && selectedNote.length() > 0) {
                    note.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                } else {
                    note.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                }

                // moreInfoString follows the field. Clearing the field sends an empty value once it
                // held one. If nothing is ever typed it stays null.
                if (more_info.getTextInputEditText().getText() != null && !more_info.getTextInputEditText().getText().toString().equals("")) {
                    moreInfoString = more_info.getTextInputEditText().getText().toString();
                } else if (moreInfoString != null) {
                    moreInfoString = "";
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


        title.getTextInputEditText().addTextChangedListener(watcher);
        bill_debt.getTextInputEditText().addTextChangedListener(watcher);
        note.getTextInputEditText().addTextChangedListener(watcher);
        // A separate formatter on the debt field. The shared watcher records whatever text the
        // field holds, separators included.
        bill_debt.getTextInputEditText().addTextChangedListener(new NumberTextWatcherForThousand(bill_debt.getTextInputEditText()));

        more_info.getTextInputEditText().addTextChangedListener(watcher);


        // Copies the form state onto selectedPayBill in place. If the debt check fails, the
        // handler returns after expiry, title and note have already been written onto the object,
        // and nothing is saved on that press.
        btn_continue.setOnClickListener((View v) -> {

            // A selected year of 0 stores no expiry. setPayBill seeds selectedYear from the stored
            // expiry, and the expiry picker's OK and cancel buttons may change it. The month goes
            // in one lower than the picker shows, so a picked month 7 reaches TimeUtil.getDate as 6.
            if (selectedYear != 0)
                selectedPayBill.ExpiredTime = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
            else
                selectedPayBill.ExpiredTime = null;
            // The watcher fills selectedTitle, including when setPayBill writes the stored title.
            // A null here means the watcher never ran, and the stored title is then left alone.
            if (selectedTitle != null)
                selectedPayBill.getBill().Title = selectedTitle;

            if (selectedNote != null)
                selectedPayBill.Note = selectedNote;

            // Example: with a bill price of 50000, entering "12,000" gives 12000, which becomes
            // Debit. Entering "60,000" gives 60000, which exceeds the price, so a toast appears
            // and nothing is sent.
            if (debt != null && !debt.equals("")) {
                Long price = Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt));
                if (price <= selectedPayBill.getPrice())
                    selectedPayBill.Debit = Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt));
                else {
                    new MessageToast(getContext(), "مبلغ بدهی نمی تواند بیشتر از مبلغ قبض باشد").show(Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                // An empty field saves a debt of 0. Every request below omits amount_debt when
                // Debit is 0.
                selectedPayBill.Debit = 0L;
            }

            /***
             * اضافه شدن تاریخ صورت حساب
             * اگر کاربر انتخاب ماه و سال را رد کند سال و ماه صفر خواهد بود
             **/
            if (selectedIssuanceYear == 0) {
                selectedPayBill.billIssuanceMonth = 0;
                selectedPayBill.billIssuanceYear = 0;
            } else {
                selectedPayBill.billIssuanceMonth = selectedIssuanceMonth;
                selectedPayBill.billIssuanceYear = selectedIssuanceYear;
            }

            // The name sent to the server defaults to the bill's toString, which setPayBill also
            // placed in the title field. A non-empty typed title replaces it.
            String pBillForUpdate = selectedPayBill.toString();

            if (selectedTitle != null && !selectedTitle.equals(""))
                pBillForUpdate = selectedTitle;

            // Allows exactly one refresh attempt for this save.
            refreshRetried = false;
            updateBillToServer(EditPayBillActivity.this, selectedPayBill, pBillForUpdate, moreInfoString);

        });


        // Shows the padding view while the keyboard is open and hides it when the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(
                this,
                isOpen -> {
                    if (isOpen) {
                        pagePadding.setVisibility(View.VISIBLE);
                    } else {
                        pagePadding.setVisibility(View.GONE);

                    }
                });


        // The drawer cannot be opened on this screen, which fits the menu icon being hidden above.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


    }

    public PayBill getPayBill() {
        return selectedPayBill;
    }

    /**
     * Fills the form from a record and locks the bill and pay codes. Each setText here fires the
     * shared watcher, and that is what primes selectedTitle, debt, selectedNote and moreInfoString
     * for the save. Views from ui_init must already exist.
     */
    public void setPayBill(PayBill payBill) {
        selectedPayBill = payBill;

        Calendar selectedDateTime = Calendar.getInstance();

        if (selectedPayBill != null) {
            bill_code.getTextInputEditText().setText(String.valueOf(selectedPayBill.billCode));
            pay_code.getTextInputEditText().setText(String.valueOf(selectedPayBill.payCode));

            bill_code.setReadOnly(true);
            pay_code.setReadOnly(true);

            bill_code.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));
            pay_code.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));

            title.getTextInputEditText().setText(selectedPayBill.toString());
            billTypeVal = selectedPayBill.getBillType();
            note.getTextInputEditText().setText(selectedPayBill.Note);
            // The issuance text field is not filled here, so the picker opens empty. The stored
            // year and month are still written back on save unless the issuance OK or cancel
            // changes them.
            selectedIssuanceYear = selectedPayBill.billIssuanceYear;
            selectedIssuanceMonth = selectedPayBill.billIssuanceMonth;
            if (selectedPayBill.ExpiredTime != null)
                selectedDateTime.setTime(selectedPayBill.ExpiredTime);

            // getNumbersFromDate is read as year, month and day at indexes 0, 1 and 2. These
            // values seed the picker's last and selected values, the selected* fields and the
            // shown "Y / M / D" text.
            if (payBill.getExpireTime() != null) {
                dateSelectComponent.setLastYear(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0));
                dateSelectComponent.setLastMonth(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1));
                dateSelectComponent.setLastDay(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2));
                dateSelectComponent.setSelectedYear(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0));
                dateSelectComponent.setSelectedMonth(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1));
                dateSelectComponent.setSelectedDay(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2));
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedDay = dateSelectComponent.getSelectedDay();
                expireDate.getTextInputEditText().setText(
                        String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0))
                                + " / " + String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1))
                                + " / " + String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2)));

            } else {
                dateSelectComponent.setLastYear(TimeUtil.getNumbersFromDate(new Date()).get(0));
                dateSelectComponent.setLastMonth(TimeUtil.getNumbersFromDate(new Date()).get(1));
                dateSelectComponent.setLastDay(TimeUtil.getNumbersFromDate(new Date()).get(2));
            }

            // Written as a plain number for the thousand watcher to format. A stored Debit of 0
            // shows as "0", which parses back to 0 on save.
            bill_debt.getTextInputEditText().setText(String.valueOf(selectedPayBill.Debit));
        } else {
            bill_code.getTextInputEditText().setText("");
            pay_code.getTextInputEditText().setText("");
            title.getTextInputEditText().setText("");
        }
        //extraInfo
        if (payBill.getBill().getExtraInfo() != null) {
            more_info.getTextInputEditText().setText(payBill.getBill().getExtraInfo());
        }

        //show or hide more info field based on company
        if (Bill.getAutoBillCompany(selectedPayBill.billCode).equals(Bill.BillCompany.Fine)) {
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.car_name));
        } else if (Bill.getAutoBillCompany(selectedPayBill.billCode).equals(Bill.BillCompany.MCI)
                | Bill.getAutoBillCompany(selectedPayBill.billCode).equals(Bill.BillCompany.Irancell)
                | Bill.getAutoBillCompany(selectedPayBill.billCode).equals(Bill.BillCompany.Rightel)) {
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.mobile_number));
        } else if (Bill.getAutoBillCompany(selectedPayBill.billCode).equals(Bill.BillCompany.Phone)) {
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.phone_number1));
        } else {
            more_info.setVisibility(View.GONE);
        }
        more_info.setRequired(false);
    }

    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
    }

    /**
     * The company ordinal indexes several parallel resource arrays on Bill. Each array needs one
     * entry per BillCompany value, in declaration order.
     */
    private void billViewUpdate(Long billCode) {
        bill_view.getBillIconBack().setBackgroundResource(Bill.ICON_BACK_BILL[Bill.getAutoBillCompany(billCode).ordinal()]);
        bill_view.getBillIcon().setImageResource(Bill.ICON_RES_BILL[Bill.getAutoBillCompany(billCode).ordinal()]);

        bill_view.getBillCode().setBackgroundResource(Bill.DRAWABLE_RES[Bill.getAutoBillCompany(billCode).ordinal()]);
        bill_view.getPayCode().setBackgroundResource(Bill.DRAWABLE_RES1[Bill.getAutoBillCompany(billCode).ordinal()]);
        bill_view.getPrice().setBackgroundResource(Bill.DRAWABLE_RES2[Bill.getAutoBillCompany(billCode).ordinal()]);

        bill_view.getBillCode().getContentView().setText(String.valueOf(billCode));
        bill_view.getBillTitle().setText(Bill.DEF_TITLE[Bill.getAutoBillCompany(billCode).ordinal()]);

    }

    /**
     * Puts the header card back into its neutral look, with empty codes and price and a "--"
     * title.
     */
    private void billViewReset() {
        bill_view.getBillIconBack().setBackgroundResource(R.drawable.ghb_background_default);
        bill_view.getBillIcon().setImageResource(R.mipmap.bill_question_icon);
        bill_view.getBillCode().setBackgroundResource(R.drawable.ghb_light);
        bill_view.getPayCode().setBackgroundResource(R.drawable.ghb_default);
        bill_view.getPrice().setBackgroundResource(R.drawable.ghb_default2);
        bill_view.getBillTitle().setText("--");
        bill_view.getBillCode().getContentView().setText("");
        bill_view.getPayCode().getContentView().setText("");
        bill_view.getPrice().getContentView().setText("");
    }


    /**
     * When forceOnline returns true, the bill is saved locally, an update_bill action is queued
     * and the form is reloaded while the screen stays open. Otherwise the server is asked to
     * refresh spBillId. A successful refresh reruns updateBillToServer, with refreshRetried
     * already true, and any other response adds the bill anew through addBillToServer.
     */
    public void updateRefteshBillToServer(final Context context, final PayBill pBill, String title, String moreInfoStr) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            pBill.update();

            RequestParams params = new RequestParams();
            params.put("sp_bill_id", String.valueOf(pBill.spBillId));
            params.put("bill_number", String.valueOf(pBill.billCode));
            params.put("bill_payment_code", String.valueOf(pBill.payCode));
            params.put("note", String.valueOf(pBill.Note));

            // Here building_id is left out for both -1 and 0. The update and add paths exclude
            // only -1.
            if (pBill.buildingId != -1 && pBill.buildingId != 0)
                params.put("building_id", String.valueOf(pBill.buildingId));
            if (pBill.getExpireTime() != null)
                params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(pBill.getExpireTime()));
            // The name comes from the bill's stored Title, not from the title argument.
            if (pBill.getBill().Title != null && !pBill.getBill().Title.equals(""))
                params.put("name", pBill.getBill().Title);
            if (pBill.Debit != 0)
                params.put("amount_debt", pBill.Debit);
            if (pBill.State == Bill.BillState.Payed)
                params.put("payment_status", "1");
            else
                params.put("payment_status", "0");

            // Maps the local pay way to its server string. Any value other than mobliebank, online
            // or mobilebank_external is sent as "manual", and a null payWay sends no payment_type.
            if (pBill.payWay != null) {
                if (pBill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (pBill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (pBill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");
            }

            if (moreInfoStr != null)
                params.put("bill_info", moreInfoStr);
            // create Offline Action
            OfflineAction.create("update_bill", params, new Date(), pBill.id);

            stopProgress(layoutProgressBar);
            // Re-applies the saved record to the form and then reruns onResume, which reloads it
            // from the database and repaints the header.
            setPayBill(pBill);
            onResume();


        } else {

            RetrofitClient.getApiService(context).refreshBill(String.valueOf(pBill.spBillId)).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    stopProgress(layoutProgressBar);

                    // Only a successful response with a body counts as refreshed. Any other
                    // response falls through to re-adding the bill.
                    if (response.isSuccessful() && response.body() != null) {
                        updateBillToServer(context, pBill, title, moreInfoStr);

                    } else {
                        addBillToServer(pBill, EditPayBillActivity.this, title, moreInfoStr);

                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {
                    // A network failure only shows a toast. Neither update nor add is attempted.
                    stopProgress(layoutProgressBar);

                    String msg = context.getString(R.string.try_again);
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                }
            });
        }
    }


    /**
     * When forceOnline returns true, only the progress indicator is stopped and nothing is sent.
     * Otherwise the bill code, pay code, title and a "1" or "0" paid flag go as fixed arguments,
     * and the optional fields go in params. A success copies the server's id and payment data back
     * and closes the screen.
     */
    public void addBillToServer(final PayBill pBill, final Context context, String title, String moreInfoStr) {
        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(context, 0, false)) {
            stopProgress(layoutProgressBar);

        } else {


            /************* Params *************/
            HashMap<String, String> params = new HashMap<>();
            //dateTime
            if (pBill.getExpireTime() != null)
                params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(pBill.getExpireTime()));
            //amount_debt
            if (pBill.Debit != 0)
                params.put("amount_debt", String.valueOf(pBill.Debit));
            //payment_type
            if (pBill.payWay != null) {
                if (pBill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (pBill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (pBill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");
            }
            //add_type
            if (pBill.AddWay != null)
                params.put("add_type", pBill.AddWay.toString());

            // building_id is sent for any value except -1, including 0.
            if (pBill.buildingId != -1)
                params.put("building_id", String.valueOf(pBill.buildingId));

            //note
            if (pBill.Note != null)
                params.put("note", pBill.Note);

            if (moreInfoStr != null)
                params.put("bill_info", moreInfoStr);

            // Issuance fields are sent only when non-zero, since 0 means "not set".
            if (pBill.billIssuanceMonth != 0)
                params.put("bill_issuance_month", String.valueOf(pBill.billIssuanceMonth));
            if (pBill.billIssuanceYear != 0)
                params.put("bill_issuance_year", String.valueOf(pBill.billIssuanceYear));
            /**********************************/


            RetrofitClient.getApiService(context).addBill(
                    String.valueOf(pBill.billCode),
                    String.valueOf(pBill.payCode),
                    title,
                    pBill.State == Bill.BillState.Payed ? "1" : "0", params).enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The body arrives as a plain Object, so it is serialized back to JSON
                            // with Gson and then read with org.json.
                            Gson gson = CustomGson.getGson();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject dataObject = (JSONObject) jsonObject.get("data");

                            // The server id is read as a long but stored through Integer.parseInt.
                            // An id beyond int range throws inside the try, which skips the
                            // remaining fields while the local update below still runs.
                            String serverId = String.valueOf(dataObject.getLong("id"));
                            String isPayed = String.valueOf(dataObject.get("is_payed"));
                            String paymentData = String.valueOf(dataObject.get("payment_data"));


                            /************************************/
                            pBill.spBillId = Integer.parseInt(serverId);

                            // is_payed 1 marks the bill Payed and 2 marks it Postponed. Any other
                            // value leaves State unchanged.
                            if (Integer.valueOf(isPayed)  == 1)
                                pBill.State = Bill.BillState.Payed;
                            else if (Integer.valueOf(isPayed)  == 2)
                                pBill.State = Bill.BillState.Postponed;

                            // A JSON null comes out of String.valueOf as the text "null", so bills
                            // without payment data skip this block.
                            if (!(paymentData.equals("null"))) {

                                JSONObject paymentDataObject = new JSONObject(paymentData);

                                String payment_type = String.valueOf(paymentDataObject.get("payment_type"));
                                String payment_date = String.valueOf(paymentDataObject.get("payment_date"));
                                String refId = paymentDataObject.getString("refid");


                                // Both spellings map to the same local value. An unknown payment
                                // type leaves payWay as it was.
                                switch (payment_type) {

                                    case "manual":
                                        pBill.payWay = BillPayWay.manual;
                                        break;
                                    case "mobilebank":
                                    case "mobliebank":
                                        pBill.payWay = BillPayWay.mobliebank;
                                        break;
                                    case "mobilebank_external":
                                        pBill.payWay = BillPayWay.mobilebank_external;
                                        break;
                                    case "online":
                                        pBill.payWay = BillPayWay.online;
                                        break;
                                }
                                pBill.TrackingCode = refId;
                                pBill.payCardNumber = String.valueOf(paymentDataObject.get("card_number"));
                                // An unparseable payment date leaves payTime unchanged but keeps
                                // the tracking code and card number already copied.
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date date = dateFormat.parse(payment_date);
                                    pBill.payTime = date;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs whenever the response succeeded, even if parsing above failed.
                        // The local bill always takes the title and the screen closes.
                        pBill.getBill().update(title);
                        pBill.update();
                        finish();


                    } else {
                        String message;
                        try {
                            // Any failure reading or parsing the error body falls back to the
                            // generic try-again text.
                            String jsonError = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(jsonError);
                            message = (String) jsonObject.get("msg");
                        } catch (Exception e) {
                            message = context.getString(R.string.try_again);
                            e.printStackTrace();
                        }
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, message, true);
                        dialog.show();

                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    String title = context.getResources().getString(R.string.error);
                    String message = context.getResources().getString(R.string.try_again);
                    MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, message, true);
                    dialog.show();
                }
            });

        }
    }

    /**
     * When forceOnline is false, the update is sent with the server id, codes, deadline and paid
     * flag as fixed arguments and the rest in params. A success stores the title and extra info
     * locally and closes the screen; a rejection shows the server's msg and may start the single
     * refresh.
     */
    public void updateBillToServer(final Context context, final PayBill pBill, String title, String moreInfoStr) {
        startProgress(layoutProgressBar);
        // Offline mode writes the title and extra info locally and queues update_bill. The screen
        // closes without waiting for any server reply.
        if (ApiAccess.forceOnline(context, 0, true)) {
            // The local write uses the selectedTitle field, not the title argument. A null
            // moreInfoStr keeps the stored extra info.
            pBill.getBill().update(selectedTitle, moreInfoStr != null ? moreInfoStr : pBill.getBill().getExtraInfo());
            pBill.update();

            RequestParams params = new RequestParams();
            params.put("sp_bill_id", String.valueOf(pBill.spBillId));
            params.put("bill_number", String.valueOf(pBill.billCode));
            params.put("bill_payment_code", String.valueOf(pBill.payCode));
            params.put("note", String.valueOf(pBill.Note));
            if (pBill.getExpireTime() != null)
                params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(pBill.getExpireTime()));
            // The name is always sent, even when it is only the bill's toString default.
            params.put("name", title);
            if (pBill.Debit != 0)
                params.put("amount_debt", pBill.Debit);
            if (pBill.State == Bill.BillState.Payed)
                params.put("payment_status", "1");
            else
                params.put("payment_status", "0");

            if (pBill.payWay != null) {
                if (pBill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (pBill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (pBill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");
            }
            // building_id is sent for any value except -1, including 0.
            if (pBill.buildingId != -1)
                params.put("building_id", String.valueOf(pBill.buildingId));

            if (moreInfoStr != null)
                params.put("bill_info", moreInfoStr);
            if (pBill.billIssuanceMonth != 0)
                params.put("bill_issuance_month", String.valueOf(pBill.billIssuanceMonth));
            if (pBill.billIssuanceYear != 0)
                params.put("bill_issuance_year", String.valueOf(pBill.billIssuanceYear));

            // create Offline Action
            OfflineAction.create("update_bill", params, new Date(), pBill.id);

            stopProgress(layoutProgressBar);
            finish();


        } else {

            HashMap<String, String> params = new HashMap<>();
            //note
            if (pBill.Note != null)
                params.put("note", pBill.Note);
            //title
            params.put("name", title);
            //amount_debt
            if (pBill.Debit != 0)
                params.put("amount_debt", String.valueOf(pBill.Debit));
            //payment_type
            if (pBill.payWay != null) {
                if (pBill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (pBill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (pBill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");
            }
            //buildingId
            if (pBill.buildingId != -1) {
                params.put("building_id", String.valueOf(pBill.buildingId));
            }

            if (moreInfoStr != null)
                params.put("bill_info", moreInfoStr);
            if (pBill.billIssuanceMonth != 0)
                params.put("bill_issuance_month", String.valueOf(pBill.billIssuanceMonth));
            if (pBill.billIssuanceYear != 0)
                params.put("bill_issuance_year", String.valueOf(pBill.billIssuanceYear));

            // The deadline argument always carries a value: either the formatted expiry time or
            // the marker "no_data".
            String dateTime;
            if (pBill.getExpireTime() != null)
                dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(pBill.getExpireTime());
            else
                dateTime = "no_data";
            RetrofitClient.getApiService(context).updateBill(
                    String.valueOf(pBill.spBillId),
                    String.valueOf(pBill.billCode),
                    String.valueOf(pBill.payCode),
                    String.valueOf(dateTime),
                    pBill.State == Bill.BillState.Payed ? "1" : "0", params).enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);

                    if (response.isSuccessful() && response.body() != null) {
                        // If msg cannot be read as JSON, the toast below shows an empty message.
                        String message = "";
                        try {
                            Gson gson = CustomGson.getGson();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);


                            message = (String) jsonObject.get("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // moreInfoStr is passed as is, null included, whereas the queued path
                        // substitutes the stored extra info for null.
                        pBill.getBill().update(selectedTitle, moreInfoStr);
                        pBill.update();

                        new MessageToast(context, message).show(Toast.LENGTH_SHORT);

                        finish();


                    } else {

                        // The dialog shows the server's msg, or an empty message when the error
                        // body cannot be parsed.
                        String message = "";
                        try {
                            String jsonError = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(jsonError);

                            message = (String) jsonObject.get("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String errorTitle = context.getResources().getString(R.string.error);
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, errorTitle, message, true);
                        dialog.show();

                        // After the error dialog, the refresh path runs once per save. A successful
                        // refresh calls updateBillToServer again. A failed refresh response re-adds
                        // the bill through addBillToServer.
                        if (!refreshRetried) {
                            refreshRetried = true;
                            updateRefteshBillToServer(context, pBill, title, moreInfoStr);
                        }
                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A network failure only toasts. No refresh is tried, the screen stays open,
                    // and the edits remain applied to pBill in memory.
                    stopProgress(layoutProgressBar);
                    String msg = context.getString(R.string.try_again);
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            });

        }


    }

}
