/*
 * Lets the user edit an existing credit entry of a building and send the change to the server.
 * ui_init wires up the views and then calls configForEdit, which fills the amount, date and
 * description fields from intent extras. Date and time are picked in a shared bottom sheet that
 * holds either the date or the time component. The selected year, month, day, hour and minute, and
 * chargeDate, are written by initDateForEdit, the picker buttons and the text watcher, and read by
 * checkContinueEnabling, nextAction and update. On a successful response the activity returns
 * RESULT_OK and finishes.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.ResponseBaseError;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.timeDate.CalendarTool;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.TimeSelectComponent;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCreditActivity extends BaseActivity {

    LinearLayout pagePadding;
    WizzardButtonView btn_continue;
    ImageView header_image;

    View bg;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;

    MaterialTextField amount, description;
    DateSelectComponent dateSelectComponent;
    TimeSelectComponent timeSelectComponent;
    protected MaterialSelectField date, timePicker;

    String amountText, descriptionText;
    /**
     * Zero year, month or day means no date is chosen, and -1 hour or minute means no time is
     * chosen; checkContinueEnabling, nextAction and update all test these values.
     */
    int selectedMonth = 0, selectedYear = 0, selectedDay = 0, selectedHour = -1, selectedMinute = -1;

    Building thisBuilding;
    /**
     * Date sent to the server, rebuilt from the selected year, month and day whenever those change
     * through initDateForEdit or the text watcher.
     */
    Date chargeDate;

    @Override
    public void onStart() {
        // Assigned before super.onStart runs, so the tag is already set while the base class's
        // onStart executes.
        activityTAG = "IncreaseCreditActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads clear the base-class flags isMain and handleBackKey after the
        // base setup has run.
        isMain = false;
        handleBackKey = false;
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
        setContentView(R.layout.activity_edit_credit);
        setSelectedSlidingBarItem(null);
        // The building id arrives as a string extra and is parsed to a long, with "-1" as the
        // default when the extra is absent.
        thisBuilding = Building.get(Long.parseLong(getIntent().getExtras().getString("this_building", "-1")));
        if (thisBuilding == null) finish();

        // Locking the drawer closed stops it from being opened on this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        pagePadding = findViewById(R.id.page_padding);
        btn_continue = findViewById(R.id.btn_continue);
        header_image = findViewById(R.id.header_image);

        // bottom sheet
        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);

        //fields
        amount = findViewById(R.id.amount);
        description = findViewById(R.id.title);
        dateSelectComponent = findViewById(R.id.date_snak);
        timeSelectComponent = findViewById(R.id.time_snak);
        date = findViewById(R.id.date);
        timePicker = findViewById(R.id.timePicker);

        // The date and time fields show numbers and separators, so they are kept left-aligned and
        // left-to-right even in a right-to-left layout.
        date.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            date.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        timePicker.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timePicker.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // init components
        btn_continue.getTextView().setText(getString(R.string.edit));
        amount.setTextInputEditTextDirectionLeft();

        // bottom sheet
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden and only opens when a date or time field is tapped.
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
                // The dimming background appears as soon as the sheet starts sliding and is
                // removed only once the sheet is fully hidden.
                bg.setVisibility(View.VISIBLE);
            }
        });

        bg.setOnClickListener(v -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        // amount
        amount.setRequired(true);
        // Only the digits 0 to 9 are accepted from the keyboard, so commas and dots reach the
        // amount text only through the formatting in afterTextChanged.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // description
        description.setRequired(true);
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing Done on the keyboard in the description field runs the same validation and
        // submit path as the continue button.
        description.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextAction();
                return true;
            }
            return false;
        });

        // date
        date.setRequired(true);
        // Each tap replaces the OK and Cancel listeners on the date component, so only the
        // handlers set by the latest tap are active.
        date.getClickableView().setOnClickListener(view -> {
            closeKeyboard(this);
            dateSelectComponent.setVisibility(View.VISIBLE);
            timeSelectComponent.setVisibility(View.GONE);

            String Value = date.getTextInputEditText().getText().toString();
            // An empty field resets the picker; otherwise the picker is set from the field's
            // current "y / m / d" text, so it opens on the date already shown.
            if (Value.isEmpty()) {
                dateSelectComponent.resetDate();
            } else {
                dateSelectComponent.setPerisanDate(Value);
            }

            // Opening the sheet is delayed by 100 ms, after closeKeyboard has been called and the
            // component visibility has been switched.
            new Handler().postDelayed(() -> MaterialSelectField.toggleBottomSheetComplete(sheetBehavior), 100);

            dateSelectComponent.getCancel().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                // Cancel copies the component's selection back into the fields after cancelSelect
                // and then empties the date text, which also fires the text watcher.
                dateSelectComponent.cancelSelect(this);
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                date.getTextInputEditText().setText("");
            });

            dateSelectComponent.getOk().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                dateSelectComponent.okSelect(this);
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                // The field shows the date as "year / month / day" with spaces around each slash,
                // the same form initDateForEdit writes and the date tap reads back.
                date.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
            });
        });
        timePicker.getClickableView().setOnClickListener(view -> {
            closeKeyboard(this);
            timeSelectComponent.setVisibility(View.VISIBLE);
            dateSelectComponent.setVisibility(View.GONE);

            String Value = timePicker.getTextInputEditText().getText().toString();
            // The time field works like the date field, but its text is not watched, so only the
            // OK and Cancel handlers store the chosen hour and minute.
            if (Value.isEmpty()) {
                timeSelectComponent.resetDate();
            } else {
                timeSelectComponent.setTime(Value);
            }

            new Handler().postDelayed(() -> MaterialSelectField.toggleBottomSheetComplete(sheetBehavior), 100);

            timeSelectComponent.getCancel().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                timeSelectComponent.cancelSelect();
                selectedHour = timeSelectComponent.getSelectedHour();
                selectedMinute = timeSelectComponent.getSelectedMinute();
                timePicker.getTextInputEditText().setText("");
            });

            timeSelectComponent.getOk().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                timeSelectComponent.okSelect(this);
                selectedHour = timeSelectComponent.getSelectedHour();
                selectedMinute = timeSelectComponent.getSelectedMinute();
                // Hour and minute are zero-padded to two digits: hour 9 and minute 5 give "09:05".
                String hour = (timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour());
                String min = (timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute());
                timePicker.getTextInputEditText().setText(hour + ":" + min);
            });
        });

        // buttons
        btn_continue.setOnClickListener(view -> nextAction());

        // text watcher
        date.getTextInputEditText().addTextChangedListener(textWatcher);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);

        // The padding view is shown only while the soft keyboard is open.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                pagePadding.setVisibility(View.VISIBLE);
            } else {
                pagePadding.setVisibility(View.GONE);
            }
        });

        // Filling the fields happens after the watchers are attached, so the prefilled text
        // already goes through the watcher's validation and amount formatting.
        configForEdit();
    }

    /**
     * Prefills the form for editing from the intent extras "amount", "date" and "description",
     * marks those fields valid and sets the button state.
     */
    private void configForEdit() {
        // type
        initTypeForEdit();

        // auto focus
        amount.getTextInputEditText().requestFocus();

        // amount
        initAmountForEdit();

        // date
        initDateForEdit();

        // description
        description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
        descriptionText = getIntent().getStringExtra("description");
        description.getTextInputEditText().setText(descriptionText);

        checkContinueEnabling();
    }

    private void initTypeForEdit() {
        amount.setVisibility(View.VISIBLE);
        date.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
    }

    private void initAmountForEdit() {
        amountText = getIntent().getStringExtra("amount");
        amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
        amount.getTextInputEditText().setText(amountText);

        checkContinueEnabling();
    }

    /**
     * The "date" extra must hold three slash-separated integers; they go to CalendarTool, whose
     * Iranian year, month and day become the selection and the field text. chargeDate is built
     * with the month minus one, so month 7 is passed to TimeUtil.getDate as 6.
     */
    private void initDateForEdit() {
        String[] dateStrings = getIntent().getStringExtra("date").split("/");
        CalendarTool calendarTool = new CalendarTool(Integer.parseInt(dateStrings[0]), Integer.parseInt(dateStrings[1]), Integer.parseInt(dateStrings[2]));
        selectedYear = calendarTool.getIranianYear();
        selectedMonth = calendarTool.getIranianMonth();
        selectedDay = calendarTool.getIranianDay();
        chargeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
        date.getTextInputEditText().setText(calendarTool.getIranianYear() + " / " + calendarTool.getIranianMonth() + " / " + calendarTool.getIranianDay());
    }

    /**
     * The continue button counts as ready only when the description and amount are not empty and a
     * year is selected; the time is optional.
     */
    private void checkContinueEnabling() {
        if (description.getTextInputEditText().getText().length() > 0 && amount.getTextInputEditText().getText().length() > 0 && selectedYear != 0) {
            enableContinue();
        } else {
            disableContinue();
        }
    }

    /**
     * Fields are checked in the order amount, date, description, and only the first failing field
     * gets an error on each press. The amount is sent with its commas removed.
     */
    private void nextAction() {
        if (amount.getTextInputEditText().getText().length() == 0) {
            amount.setError(getResources().getString(R.string.error_amount));
        } else if (selectedYear == 0 || selectedMonth == 0) {
            date.setError(getResources().getString(R.string.log_date_error));
        } else if (description.getTextInputEditText().getText().length() == 0) {
            description.setError(getResources().getString(R.string.error_description));
        } else {
            update(this,
                    NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString()),
                    chargeDate,
                    description.getTextInputEditText().getText().toString()
            );
        }
    }

    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus_active);
    }

    private void disableContinue() {
        // Unlike enableContinue, this does not call setEnabled(false); it marks the button invalid
        // and swaps the header image to its inactive form.
        btn_continue.setInvalid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus);
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (description.getTextInputEditText().getText().length() > 0) {
                description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
                descriptionText = description.getTextInputEditText().getText().toString();
            }
            if (amount.getTextInputEditText().getText().length() > 0) {
                amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
            }
            checkContinueEnabling();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A nonzero year in the date component means the user has chosen a date there; that
            // choice then replaces the prefilled selection and chargeDate is rebuilt.
            if (dateSelectComponent.getSelectedYear() != 0) {
                try {
                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                    selectedDay = dateSelectComponent.getSelectedDay();
                } catch (Throwable ignored) {
                }
                chargeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
            }
            // The remove and re-add pair around the reformatting stops the setText calls from
            // running this watcher again. The catch block re-adds the watcher as well, so it stays
            // attached after an error.
            try {
                // detach while reformatting the amount to avoid re-entering this watcher
                amount.getTextInputEditText().removeTextChangedListener(this);

                String value = amount.getTextInputEditText().getText().toString();

                if (value != null && !value.equals("")) {
                    // A leading dot becomes "0.", and a leading zero not followed by a dot clears
                    // the field, so "05" ends up empty before formatting.
                    if (value.startsWith(".")) {
                        amount.getTextInputEditText().setText("0.");
                    }
                    if (value.startsWith("0") && !value.startsWith("0.")) {
                        amount.getTextInputEditText().setText("");
                    }
                    // The text is read again after the fixes above, commas are stripped, and
                    // getDecimalFormattedString rebuilds the display; "12,345" is formatted from
                    // "12345".
                    String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                    if (!value.equals("")) {
                        amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                    }

                    // Replacing the text resets the cursor, so it is moved back to the end of the
                    // amount.
                    amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());
                }

                amount.getTextInputEditText().addTextChangedListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                amount.getTextInputEditText().addTextChangedListener(this);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null) {
            // The title is the edit-budget string followed by " برای " and the building's title;
            // thisBuilding is read here without a null check.
            actionBar.getTitleView().setText(getString(R.string.edit_building_budget) + " برای " + thisBuilding.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // Re-checked on resume so the button state matches the fields.
        checkContinueEnabling();
    }

    /**
     * The amount, chargeDate and description parameters hide the fields of the same names inside
     * this method. The entry being edited is identified by the "factor_id" intent extra.
     */
    public void update(Context context, String amount, Date chargeDate, String description) {
        startProgress(layoutProgressBar);
        // When forceOnline returns true, the progress is stopped and no request is sent.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
        } else {
            // With no chargeDate the timestamp stays empty. With a chosen time it is the
            // chargeDate day plus that time and ":00", such as " 07:30:00" after the date.
            // Otherwise chargeDate is formatted with its own time of day; Locale.US keeps the
            // digits ASCII.
            String chargeTimeStamp = "";
            if (chargeDate != null) {
                if (selectedHour != -1) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String hour = (timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour());
                    String min = (timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute());
                    chargeTimeStamp = simpleDateFormat.format(chargeDate) + " " + hour + ":" + min + ":00";
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    chargeTimeStamp = simpleDateFormat.format(chargeDate);
                }
            }

            Call<Object> caller = RetrofitClient.getApiService(context).updateBuildingCreditLog(getIntent().getStringExtra("factor_id"), amount, description, chargeTimeStamp);
            caller.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                    // Only a successful response closes the screen with RESULT_OK; every other
                    // outcome shows a toast and keeps the form open for another try.
                    if (response.isSuccessful()) {
                        new MessageToast(EditCreditActivity.this, getString(R.string.edit_success)).show(Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();

                    } else if (response.errorBody() != null) {
                        try {
                            // The error body is parsed into ResponseBaseError with the shared Gson
                            // instance; if parsing throws, the generic try-again message is shown
                            // instead.
                            ResponseBaseError errorResponseModel = CustomGson.getGson().fromJson(response.errorBody().charStream(), ResponseBaseError.class);
                            new MessageToast(EditCreditActivity.this, errorResponseModel.getError()).show(Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(EditCreditActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                        }
                    } else {
                        new MessageToast(EditCreditActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    // On a network failure the toast uses the context passed to update rather than
                    // the activity reference.
                    new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open date or time sheet; only when the sheet is hidden does it
        // leave the screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

}
