/*
 * Edits one stored payment bill and saves the changes. onResume loads the bill named by the
 * EXTRA_PAYBILLID extra and passes it to setPayBill, which fills the views that ui_init created,
 * so ui_init must run first. Filling those views fires a shared text watcher that copies the
 * title, note, debt and extra-info text into fields, and two date pickers in one bottom sheet set
 * the expiry and issuance fields. The continue button writes these fields into the PayBill and
 * calls updateBillToServer. That method either stores the bill locally and queues an "update_bill"
 * OfflineAction, or sends it to the server. If the server update fails, updateRefteshBillToServer
 * runs once and then retries the update or adds the bill as new.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BillPayWay;
import com.lannedor.billpay.db.BillType;
import com.lannedor.billpay.db.OfflineAction;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.HeaderBillView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Most state lives in package-private fields that the picker handlers, the text watcher,
 * setPayBill and the save handler all read and write. Because of this, the order of those calls
 * decides what gets saved.
 */
public class EditPayBillActivity extends BaseActivity {

    /**
     * Set by setPayBill. The continue handler changes this same object in place before passing it
     * to the save methods.
     */
    protected PayBill selectedPayBill;
BillType billTypeVal;
    protected MaterialTextField bill_code, pay_code, title, bill_debt, note ,more_info;
    HeaderBillView bill_view;
    LinearLayout pagePadding;
    protected MaterialSelectField expireDate, issuanceDate;
    /**
     * Raw debt text, which can contain thousands separators. It is written by the shared watcher
     * and stays null until that watcher first runs.
     */
    String debt=null;
    int payBillId;
    /**
     * Expiry parts come from dateSelectComponent, and the save handler subtracts one from
     * selectedMonth before calling TimeUtil.getDate. A selectedYear of 0 clears the expiry. An
     * issuance year of 0 clears both issuance fields.
     */
    int selectedMonth = 0, selectedYear = 0, selectedDay = 0, selectedIssuanceMonth, selectedIssuanceYear;
    /**
     * A null here means the field never changed, so on save the stored title or note is kept and
     * bill_info is left out.
     */
    String selectedTitle , selectedNote , moreInfoString;
    /**
     * Limits the refresh fallback in updateBillToServer to one attempt. The continue handler
     * clears it before each save.
     */
    private boolean refreshRetried;

    WizzardButtonView btn_continue;
    /**
     * Only one bottom sheet exists. Both date pickers live inside it, and the field tap handlers
     * choose which picker is visible.
     */
    BottomSheetBehavior bottomSheetBehavior;
    DateSelectComponent dateSelectComponent,dateSelectComponentIssuance;
    /**
     * bg is a backdrop. It is shown while the sheet slides and hidden once the sheet is hidden,
     * and tapping it closes the sheet.
     */
    View bg, date_bottomSheetLayout;

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the base class's onStart already sees this screen's
        // tag.
        activityTAG = "EditPayBillActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;

    }

    /**
     * The bill is reloaded on every resume, not only once. updateRefteshBillToServer also calls
     * this method directly to repaint the form after it queues a change. Without the extra,
     * nothing loads and the form keeps its reset placeholders.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().hasExtra("EXTRA_PAYBILLID")) {
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            // If no stored bill matches the id, the activity closes instead of showing an empty
            // form.
            if (PayBill.get(payBillId) != null) {
                setPayBill(PayBill.get(payBillId));
                // The header takes its icons and backgrounds from the company that
                // Bill.getAutoBillCompany derives from the bill code.
                billViewUpdate(getPayBill().billCode);
                bill_view.getPayCode().getContentView().setText(String.valueOf(getPayBill().payCode));
                bill_view.getPrice().getContentView().setText(getPayBill().getPriceTitle());
            } else {
                finish();
            }
        }
    }

    /**
     * Finds every view and attaches every listener. setPayBill writes into the fields assigned
     * here, so this must complete before onResume loads a bill.
     */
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
        // With the day hidden, the issuance picker selects only a year and a month.
        dateSelectComponentIssuance.dayVisibility = false;
        more_info= findViewWithId(R.id.more_info);
        more_info.setTextInputEditTextDirectionLeft();
        expireDate = findViewById(R.id.bill_expire_date);
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        // setTextDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep only
        // the left gravity set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        expireDate.setRequired(false);

        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);

        // After cancelSelect, the handler reads back whatever year, month and day the picker
        // reports. Those values become the saved expiry, and a year of 0 clears it at save time.
        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.cancelSelect(EditPayBillActivity.this);
                expireDate.getTextInputEditText().setText("");
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                title.getTextInputEditText().requestFocus();
            }
        });

        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.okSelect(EditPayBillActivity.this);
                // Displays the chosen expiry as "year / month / day", the same layout setPayBill
                // uses for a stored expiry.
                expireDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                title.getTextInputEditText().requestFocus();
            }
        });

        // Shows the expiry picker and hides the issuance picker, so the shared sheet opens on the
        // correct one. The keyboard is closed so it does not cover the sheet.
        expireDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSelectComponentIssuance.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                closeKeyboard(EditPayBillActivity.this);
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
            }
        });

        issuanceDate = findViewById(R.id.bill_issuance_date);
        issuanceDate.setRequired(false);
        issuanceDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            issuanceDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }


        // This is the mirror of the expiry tap: it shows the issuance picker and hides the expiry
        // picker in the same sheet.
        issuanceDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSelectComponentIssuance.setVisibility(View.VISIBLE);
                dateSelectComponent.setVisibility(View.GONE);
                closeKeyboard(EditPayBillActivity.this);
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
            }
        });

        dateSelectComponentIssuance.getCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponentIssuance.cancelSelect(EditPayBillActivity.this);
                issuanceDate.getTextInputEditText().setText("");
                // Only the year and month are read back, because this picker has no day.
                selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
                selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();

            }
        });





        dateSelectComponentIssuance.getOk().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponentIssuance.okSelect(EditPayBillActivity.this);
                // Displays the issuance value as "year / month", with no day part.
                issuanceDate.getTextInputEditText().setText(dateSelectComponentIssuance.getSelectedYear() + " / " + dateSelectComponentIssuance.getSelectedMonth());
                selectedIssuanceMonth = dateSelectComponentIssuance.getSelectedMonth();
                selectedIssuanceYear = dateSelectComponentIssuance.getSelectedYear();

            }
        });


        bg = findViewById(R.id.bg);
        date_bottomSheetLayout = findViewById(R.id.date_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        // The sheet starts hidden, so a picker appears only after one of the date fields is
        // tapped.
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
                // onSlide fires during any sheet movement, so the backdrop appears as soon as the
                // sheet starts to move and stays until it is hidden.
                bg.setVisibility(View.VISIBLE);
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        bill_code = findViewById(R.id.bill_code_m);
        pay_code = findViewById(R.id.pay_code_m);
        title = findViewById(R.id.bill_title);
        bill_debt = findViewById(R.id.debt);
        note = findViewById(R.id.note_m);
        btn_continue = findViewWithId(R.id.btn_continue);
        // The enableContinue call below makes the button valid again straight away, so it is
        // active before any edit.
        btn_continue.setInvalid();

        bill_view = findViewWithId(R.id.bill_view);
        pagePadding = findViewById(R.id.page_padding);

        // Placeholder header values stay until onResume fills them from a loaded bill.
        billViewReset();
        DisplayMetrics metrics = new DisplayMetrics();
        title.getTextInputEditText().setSingleLine(true);
        bill_debt.getTextInputEditText().setSingleLine(true);
        // Typed debt input is limited to digits. The separators come from
        // NumberTextWatcherForThousand, and the save handler strips them again.
        bill_debt.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        enableContinue();

        // One watcher is attached to the title, debt, note and extra-info fields. Every change
        // re-reads all four fields, so each copy is refreshed no matter which field was edited.
        // Non-empty fields turn green and empty ones turn gray.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An exception while reading the text is ignored, which leaves selectedTitle at
                // its previous value.
                try {
                    selectedTitle = title.getTextInputEditText().getText().toString();
                } catch (Throwable ex) {
                }
                if (selectedTitle != null && selectedTitle.length() > 0) {
                    title.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                } else {
                    title.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                }

                try {
                    debt = bill_debt.getTextInputEditText().getText().toString();
                } catch (Throwable ex) {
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
                // held one. If nothing is ever typed it stays null, and bill_info is not sent.
                if (more_info.getTextInputEditText().getText() != null && !more_info.getTextInputEditText().getText().toString().equals(""))
                {
                    moreInfoString= more_info.getTextInputEditText().getText().toString();
                } else if (moreInfoString != null) {
                    moreInfoString = "";
                }
            }
        };

        // These listeners exist before setPayBill runs, so loading a bill fires them. That seeds
        // selectedTitle, selectedNote, debt and moreInfoString from the stored values even if the
        // user edits nothing.
        title.getTextInputEditText().addTextChangedListener(tw);
        bill_debt.getTextInputEditText().addTextChangedListener(tw);
        note.getTextInputEditText().addTextChangedListener(tw);
        // A second watcher formats the debt field with thousands separators. Because of this, debt
        // can hold commas, for example "1,250,000".
        bill_debt.getTextInputEditText().addTextChangedListener(new NumberTextWatcherForThousand(bill_debt.getTextInputEditText()));
        more_info.getTextInputEditText().addTextChangedListener(tw);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPayBill seeds selectedYear from the stored expiry, and the expiry picker's OK
                // or cancel handler may change it. Zero here clears ExpiredTime.
                if (selectedYear != 0) {
                    // TimeUtil.getDate receives the month minus one. For example, selectedMonth 5
                    // is passed as 4.
                    selectedPayBill.ExpiredTime = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
                } else {
                    selectedPayBill.ExpiredTime = null;
                }
                if (selectedTitle != null) {
                    selectedPayBill.getBill().Title = selectedTitle;
                }
                if (selectedNote != null) {
                    selectedPayBill.Note = selectedNote;
                }
                if (debt != null && !debt.equals("")) {
                    // trimCommaOfString strips the separators, so "1,250,000" becomes 1250000. The
                    // debt is parsed once for this check and parsed again below when it is stored.
                    Long cDebt = Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt));

                    long debtValue = cDebt;
                    // A debt above getPrice() shows a toast and returns without saving. The
                    // expiry, title and note have already been written into selectedPayBill in
                    // memory at this point.
                    if (debtValue > selectedPayBill.getPrice()) {
                        new MessageToast(getContext(), "مبلغ بدهی نمی تواند بیشتر از مبلغ قبض باشد").show(0);
                        return;
                    }
                    selectedPayBill.Debit = Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(debt));
                } else {
                    // An empty debt field stores a debt of zero. The save methods then leave
                    // amount_debt out of the request.
                    selectedPayBill.Debit = Long.valueOf(0);
                }
                // The year alone decides this branch. A year of 0 clears the month as well, even
                // if a month was picked.
                if (selectedIssuanceYear==0){
                    selectedPayBill.billIssuanceYear=0;
                    selectedPayBill.billIssuanceMonth=0;

                }

                else {
                    selectedPayBill.billIssuanceMonth=selectedIssuanceMonth;
                    selectedPayBill.billIssuanceYear=selectedIssuanceYear;
                }
                refreshRetried = false;
                // The name sent is the edited title when it is non-empty. Otherwise it is
                // selectedPayBill.toString(), which is also what setPayBill puts in the title
                // field.
                updateBillToServer(EditPayBillActivity.this, selectedPayBill, selectedTitle != null && !selectedTitle.equals("") ? selectedTitle : selectedPayBill.toString(),moreInfoString);
            }
        });

        // The padding view is shown only while the soft keyboard is open, so the lower fields can
        // scroll above it.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    pagePadding.setVisibility(View.VISIBLE);
                } else {
                    pagePadding.setVisibility(View.GONE);
                }
            }
        });

        // The navigation drawer is locked closed on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public PayBill getPayBill() {
        return selectedPayBill;
    }


    /**
     * Copies a bill into the form and the shared state. Each setText on a watched field fires the
     * shared watcher, which fills selectedTitle, selectedNote, debt and moreInfoString. The
     * issuance fields are seeded here, so saving without touching that picker keeps the stored
     * values.
     */
    public void setPayBill(PayBill payBill) {
        selectedPayBill = payBill;
        Calendar calendar = Calendar.getInstance();
        if (selectedPayBill != null) {

                bill_code.getTextInputEditText().setText(String.valueOf(selectedPayBill.billCode));
                pay_code.getTextInputEditText().setText(String.valueOf(selectedPayBill.payCode));
                // Bill and payment codes are shown but locked, so they cannot be edited on this
                // screen.
                bill_code.setReadOnly(true);
                pay_code.setReadOnly(true);
                bill_code.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));
                pay_code.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));
                title.getTextInputEditText().setText(selectedPayBill.toString());
                billTypeVal = selectedPayBill.getBillType();
                note.getTextInputEditText().setText(selectedPayBill.Note);
                // Seeding from the stored bill means an untouched issuance picker still saves the
                // same year and month.
                selectedIssuanceYear = selectedPayBill.billIssuanceYear;
                selectedIssuanceMonth = selectedPayBill.billIssuanceMonth;

            if (selectedPayBill.ExpiredTime != null) {
                calendar.setTime(selectedPayBill.ExpiredTime);
            }
        // A stored expiry is split by TimeUtil.getNumbersFromDate into year, month and day at
        // indexes 0, 1 and 2. Those values set both the picker's last and selected dates and then
        // selectedYear, selectedMonth and selectedDay. The values are recomputed on each call.
        if (payBill.getExpireTime()!=null) {
            dateSelectComponent.setLastYear((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0));
            dateSelectComponent.setLastMonth((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1));
            dateSelectComponent.setLastDay((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2));
            dateSelectComponent.setSelectedYear((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0));
            dateSelectComponent.setSelectedMonth((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1));
            dateSelectComponent.setSelectedDay((int) TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2));
            selectedYear = dateSelectComponent.getSelectedYear();
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedDay = dateSelectComponent.getSelectedDay();
            expireDate.getTextInputEditText().setText(String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(0)) + " / " + String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(1)) + " / " + String.valueOf(TimeUtil.getNumbersFromDate(payBill.getExpireTime()).get(2)));
        }else {
            // With no stored expiry, only the picker's last date is set, and it is set to today.
            // selectedYear is not changed, so it stays 0 on the first load and the expiry stays
            // empty when saved.
            dateSelectComponent.setLastYear((int) TimeUtil.getNumbersFromDate(new Date()).get(0));
            dateSelectComponent.setLastMonth((int) TimeUtil.getNumbersFromDate(new Date()).get(1));
            dateSelectComponent.setLastDay((int) TimeUtil.getNumbersFromDate(new Date()).get(2));
        }

            // The debt is written as plain digits. The thousands watcher then formats it, and the
            // shared watcher copies the result into debt.
            bill_debt.getTextInputEditText().setText(String.valueOf(selectedPayBill.Debit));
            } else {
                bill_code.getTextInputEditText().setText("");
                pay_code.getTextInputEditText().setText("");
                title.getTextInputEditText().setText("");
            }

            // Prefills the extra-info field only when the bill has stored extra info. Otherwise
            // the field keeps its current text.
            if (payBill.getBill().getExtraInfo()!=null){
                more_info.getTextInputEditText().setText(payBill.getBill().getExtraInfo());
            }

        // The company derived from the bill code picks the extra-info hint. Fine shows the car
        // name hint; MCI, Irancell and Rightel show the mobile number hint; Phone shows the phone
        // number hint. Any other company hides the field.
        if (Bill.getAutoBillCompany(payBill.billCode).equals(Bill.BillCompany.Fine)) {
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.car_name));
        }else if(Bill.getAutoBillCompany(payBill.billCode).equals(Bill.BillCompany.MCI)|Bill.getAutoBillCompany(payBill.billCode).equals(Bill.BillCompany.Irancell)|Bill.getAutoBillCompany(payBill.billCode).equals(Bill.BillCompany.Rightel)){
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.mobile_number));
        }else if(Bill.getAutoBillCompany(payBill.billCode).equals(Bill.BillCompany.Phone)){
            more_info.setVisibility(View.VISIBLE);
            more_info.setHint(getResources().getString(R.string.phone_number1));
        }else {
            more_info.setVisibility(View.GONE);
        }
        more_info.setRequired(false);

    }


    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
    }

    /**
     * The company's ordinal indexes several parallel resource arrays in Bill. Each array needs an
     * entry at every ordinal that getAutoBillCompany can return.
     */
    private void billViewUpdate(Long billNumber) {
        bill_view.getBillIconBack().setBackgroundResource(Bill.ICON_BACK_BILL[Bill.getAutoBillCompany(billNumber).ordinal()]);
        bill_view.getBillIcon().setImageResource(Bill.ICON_RES_BILL[Bill.getAutoBillCompany(billNumber).ordinal()]);
        bill_view.getBillCode().setBackgroundResource(Bill.DRAWABLE_RES[Bill.getAutoBillCompany(billNumber).ordinal()]);
        bill_view.getPayCode().setBackgroundResource(Bill.DRAWABLE_RES1[Bill.getAutoBillCompany(billNumber).ordinal()]);
        bill_view.getPrice().setBackgroundResource(Bill.DRAWABLE_RES2[Bill.getAutoBillCompany(billNumber).ordinal()]);
        bill_view.getBillCode().getContentView().setText(billNumber.toString());
        bill_view.getBillTitle().setText(Bill.DEF_TITLE[Bill.getAutoBillCompany(billNumber).ordinal()]);
    }

    /**
     * Restores the neutral icon, backgrounds and empty texts shown before a bill is loaded.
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
     * In the shown code this runs only after a failed remote update. When forceOnline returns
     * true, it stores the bill, queues "update_bill" and repaints the form without closing.
     * Otherwise it refreshes the bill on the server: on success it calls updateBillToServer again,
     * and on failure it calls addBillToServer. refreshRetried is already set by then, so a second
     * failed update does not loop back here.
     */
    public void updateRefteshBillToServer(final Context context, final PayBill payBill, final String name,final String extraInfo) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                payBill.update();


                RequestParams requestParams = new RequestParams();
                requestParams.put("sp_bill_id", String.valueOf(payBill.spBillId));
                requestParams.put("bill_number", String.valueOf(payBill.billCode));
                requestParams.put("bill_payment_code", String.valueOf(payBill.payCode));
                requestParams.put("note", String.valueOf(payBill.Note));
                // Unlike updateBillToServer, both -1 and 0 leave building_id out here.
                if (payBill.buildingId != -1 && payBill.buildingId != 0) {
                    requestParams.put("building_id", String.valueOf(payBill.buildingId));
                }
                if (payBill.getExpireTime() != null)
                    requestParams.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(payBill.getExpireTime()));
                // name is sent only for a non-empty stored title. The name argument is used only
                // on the refresh path, when the update or add is retried.
                if (payBill.getBill().Title != null && !payBill.getBill().Title.equals("")) {
                    requestParams.put("name", payBill.getBill().Title);
                }
                if (payBill.Debit != 0)
                    requestParams.put("amount_debt", payBill.Debit);
                // payment_status is "1" only for the Payed state. Every other state sends "0".
                if (payBill.State == Bill.BillState.Payed) {
                    requestParams.put("payment_status", "1");
                } else {
                    requestParams.put("payment_status", "0");
                }
                // Each known pay way has its own value, and any other non-null way is sent as
                // "manual". A null pay way leaves payment_type out.
                if (payBill.payWay != null) {
                    if (payBill.payWay.equals(BillPayWay.mobliebank)) {
                        requestParams.put("payment_type", "mobilebank");
                    } else if (payBill.payWay.equals(BillPayWay.online)) {
                        requestParams.put("payment_type", "online");
                    } else if (payBill.payWay.equals(BillPayWay.mobilebank_external)) {
                        requestParams.put("payment_type", "mobilebank_external");
                    } else {
                        requestParams.put("payment_type", "manual");
                    }
                }


                // A null value leaves bill_info out, but an empty string is still sent.
                if (extraInfo!= null){
                    requestParams.put("bill_info", extraInfo);
                }


                // The queued request is linked to the local bill by payBill.id.
                OfflineAction.create("update_bill", requestParams, new Date(), payBill.id);

                stopProgress(layoutProgressBar);

                // Repaints the form. onResume then reloads the bill by payBill id from the intent.
                setPayBill(payBill);
                onResume();
            } else {
                ApiBill api = new ApiBill(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                    @Override
                    public void Result(int resultCode, String message, Object data) {
                        if (resultCode == ApiAccess.ResultCode_Success) {
                            updateBillToServer(context, payBill, name ,extraInfo);
                        } else {
                            addBillToServer(payBill, context, name ,extraInfo);
                        }

                        stopProgress(layoutProgressBar);
                    }
                });

                api.refreshBill(payBill);
            }
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * With forceOnline given false, a true result only stops the progress indicator, and nothing
     * is sent or stored. Otherwise it calls api.addBill, and on success the server's spBillId is
     * copied into the local bill before the bill is stored and the screen closes.
     */
    public void addBillToServer(final PayBill payBill, final Context context, final String name,final String extraInfo) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgress(layoutProgressBar);
            } else {

                ApiBill api = new ApiBill(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                    PayBill createdPayBill = null;

                    @Override
                    public void Result(int resultCode, String message, Object data) {

                        stopProgress(layoutProgressBar);

                        if (resultCode == ApiAccess.ResultCode_Success) {
                            // On success, data is cast to PayBill, and only its spBillId is taken
                            // from it.
                            PayBill createdPayBill = ((PayBill) data);
                            // The local title is set from the name argument, which can be the
                            // toString() fallback rather than the typed title.
                            payBill.getBill().update(name);
                            payBill.spBillId = createdPayBill.spBillId;
                            payBill.update();
                            finish();

                        } else {
                            // On failure the activity stays open and the error dialog shows the
                            // server's message.
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, message, true).show();
                        }
                    }
                });

                api.addBill(payBill, name ,extraInfo);
            }

        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MaterialMessageDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.try_again), true).show();
        }
    }

    /**
     * The main save path, called from the continue handler and from a successful refresh. On the
     * queued path it closes the screen right after queuing. On the remote path it closes only on
     * success. On failure it shows the server's error and may fall back to a single refresh.
     */
    public void updateBillToServer(final Context context, final  PayBill payBill, final String name,final String extraInfo) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {

                // On the queued path the local Bill takes the extraInfo argument when there is one,
                // and the queued request carries it as bill_info.
                payBill.getBill().update(selectedTitle,extraInfo != null ? extraInfo : payBill.getBill().getExtraInfo());
                // The local bill is stored before the request is queued, so the new values are
                // saved locally even before the queued request runs.
                payBill.update();
                RequestParams requestParams = new RequestParams();
                requestParams.put("sp_bill_id", String.valueOf(payBill.spBillId));
                requestParams.put("bill_number", String.valueOf(payBill.billCode));
                requestParams.put("bill_payment_code", String.valueOf(payBill.payCode));
                requestParams.put("note", String.valueOf(payBill.Note));
                if (payBill.getExpireTime() != null)
                    requestParams.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(payBill.getExpireTime()));
                // name is always sent here. Its value was chosen by the continue handler or passed
                // through from the refresh path.
                requestParams.put("name", name);
                if (payBill.Debit != 0)
                    requestParams.put("amount_debt", payBill.Debit);
                if (payBill.State == Bill.BillState.Payed) {
                    requestParams.put("payment_status", "1");
                } else {
                    requestParams.put("payment_status", "0");
                }
                if (payBill.payWay != null) {
                    if (payBill.payWay.equals(BillPayWay.mobliebank)) {
                        requestParams.put("payment_type", "mobilebank");
                    } else if (payBill.payWay.equals(BillPayWay.online)) {
                        requestParams.put("payment_type", "online");
                    } else if (payBill.payWay.equals(BillPayWay.mobilebank_external)) {
                        requestParams.put("payment_type", "mobilebank_external");
                    } else {
                        requestParams.put("payment_type", "manual");
                    }
                }

                // Only -1 leaves building_id out here, so a building id of 0 is still sent.
                if (payBill.buildingId != -1) {
                    requestParams.put("building_id", String.valueOf(payBill.buildingId));
                }


                if (extraInfo!= null){
                    requestParams.put("bill_info", extraInfo);
                }
                // Month and year are checked separately, so each one is sent only when it is
                // non-zero.
                if (payBill.billIssuanceMonth != 0)
                    requestParams.put("bill_issuance_month", String.valueOf(payBill.billIssuanceMonth));
                if (payBill.billIssuanceYear != 0)
                    requestParams.put("bill_issuance_year", String.valueOf(payBill.billIssuanceYear));

                OfflineAction.create("update_bill", requestParams, new Date(), payBill.id);

                stopProgress(layoutProgressBar);


                finish();
            } else {

                ApiBill api = new ApiBill(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultCode, String message, Object data) {
                        if (resultCode == ApiAccess.ResultCode_Success) {
                            // The local bill takes selectedTitle, not the name argument, and it
                            // takes extraInfo as given, including null. The queued path instead
                            // falls back to the stored extra info.
                            payBill.getBill().update(selectedTitle,extraInfo);
                            payBill.update();


                            // The toast shows the server's own success message before the screen
                            // closes.
                            new MessageToast(context, message).show(0);
                            finish();
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, message, true).show();
                            // After showing the error, the bill is refreshed once per save. If that
                            // refresh succeeds, this method runs again with the same arguments.
                            if (!refreshRetried) {
                                refreshRetried = true;
                                updateRefteshBillToServer(context, payBill, name,extraInfo);
                            }
                        }

                        stopProgress(layoutProgressBar);
                    }
                });

                api.updateBill(payBill,name,extraInfo);
            }
        } catch (Exception e) {
            // Any exception while starting the save hides the progress indicator and asks the user
            // to try again, and the activity stays open.
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


}
