/*
 * Records a change to one building's credit. The user picks an increase or decrease, enters an
 * amount, date, optional time and description, and decides whether the change affects the building
 * budget. One bottom sheet is shared by three panels: the type list, the date picker and the time
 * picker. Each field's click handler shows its own panel, hides the other two, then opens the
 * sheet. Listeners copy the user's choices into activity fields, and checkContinueEnabling
 * re-evaluates the continue button after each change. nextAction validates the fields in order and
 * calls archiveBuildingCredit, which posts to the API, stores the returned credit on the local
 * Building and closes the screen.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.ChangeBudgetTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.TimeSelectComponent;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in the fields below; UI listeners write them, and nextAction and
 * archiveBuildingCredit read them.
 */
public class ChangeBuildingBudgetActivityy extends BaseActivity {

    MaterialSelectField creditType;
    AppCompatCheckBox effectBuildingBudgetCheckBox;
    MaterialTextField amount, description;
    MaterialSelectField dateSelectFiled;
    MaterialSelectField timePicker;
    WizzardButtonView btnContinue;
    DateSelectComponent dateSelectComponent;
    TimeSelectComponent timeSelectComponent;
    RecyclerView recyclerViewCreditType;
    ChangeBudgetTypeAdapter adapter;
    /**
     * Stays null until a row in the type list is tapped; nextAction and checkContinueEnabling both
     * treat null as "no type chosen".
     */
    ActionType selectedType;
    BottomSheetBehavior sheetBehavior;
    View layoutBottomSheet, bg;
    /**
     * Both are written only by the shared text watcher, and only while their field is non-empty,
     * so they keep the last non-empty value; nextAction therefore checks the fields themselves for
     * emptiness.
     */
    String amountText, descriptionText;
    /**
     * Set only when the date picker's OK is accepted; nextAction rejects the form while it is
     * null.
     */
    Date changeDate;
    /**
     * Mirrors the checkbox (false until it is toggled) and is sent to the API as 1 or 0.
     */
    boolean effectBuildinCredit;
    /**
     * Loaded in ui_init from the "this_building" intent extra; onResponse updates its credit after
     * a successful request.
     */
    Building thisBuilding;
    /**
     * Zero means "no date chosen": the date cancel handler resets all three to zero, and
     * checkContinueEnabling and nextAction test for it. The month is kept as the picker returns it
     * and is reduced by one whenever it is passed to TimeUtil.getDate.
     */
    int       selectedMonth = 0;
    int       selectedYear  = 0;
    int       selectedDay   = 0;
    /**
     * archiveBuildingCredit branches on selectedHour being -1; in this class both values are only
     * copied from the time picker's getters after OK or cancel.
     */
    int       selectedHour = 0;
    int       selectedMinute  = 0;


    @Override
    public void onStart() {
        // The tag is assigned before super.onStart() so it is already set when the base class's
        // onStart runs.
        activityTAG = "ChangeBuildingBudgetActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees these flags during its own onCreate;
        // the persistable overload below sets them after its super call instead.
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

        // When the extra is missing, the lookup is made with -1. getExtras() is dereferenced
        // directly, so the intent must carry extras.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        // finish() only schedules the close; the view setup below still runs.
        if (thisBuilding == null)
            finish();
        setContentView(R.layout.activity_building_edit_budget);

        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_building_edit_budget_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // Keeps the navigation drawer closed and unswipeable on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        creditType = (MaterialSelectField) findViewById(R.id.credit_type);
        effectBuildingBudgetCheckBox = (AppCompatCheckBox) findViewById(R.id.effect_building_budget);
        amount = (MaterialTextField) findViewById(R.id.amount);
        description = (MaterialTextField) findViewById(R.id.title);
        dateSelectFiled = (MaterialSelectField) findViewById(R.id.date);
        timePicker = findViewById(R.id.timePicker);
        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        timeSelectComponent = (TimeSelectComponent) findViewById(R.id.time_snak);
        btnContinue = (WizzardButtonView) findViewById(R.id.btn_continue);
        btnContinue.getTextView().setText(getString(R.string.agree));

        bg =  findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        recyclerViewCreditType = (RecyclerView) findViewById(R.id.recycle_view_credit_type);

        amount.setTextInputEditTextDirectionLeft();
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        // Typing into the amount field accepts only the digits 0-9; the separators come from the
        // watcher's afterTextChanged.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        effectBuildingBudgetCheckBox.setOnCheckedChangeListener((compoundButton, b) -> effectBuildinCredit = b);

        // init the bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden. The bg overlay is shown on every slide callback and removed
        // once the sheet reaches STATE_HIDDEN; tapping bg hides the sheet.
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

        bg.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        // Only increase and decrease are offered here, although the enum also declares unit
        // variants.
        List<ActionType> list = new ArrayList<ActionType>();
        list.add(ActionType.increase);
        list.add(ActionType.decrease);
        adapter = new ChangeBudgetTypeAdapter(this, list);
        // Shows the type list, hides both pickers and closes the keyboard, then opens the sheet
        // half-way 100 ms later through a Handler. The adapter is set again on every click.
        creditType.getClickableView().setOnClickListener(view -> {
            recyclerViewCreditType.setAdapter(adapter);
            recyclerViewCreditType.setVisibility(View.VISIBLE);
            dateSelectComponent.setVisibility(View.GONE);
            timeSelectComponent.setVisibility(View.GONE);
            closeKeyboard(ChangeBuildingBudgetActivityy.this);
            new Handler().postDelayed(() -> {
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);

            }, 100);
        });

        // A row tap hides the sheet, puts the type's toString label into the field (which also
        // fires the shared watcher) and marks the field valid. It stores the enum constant itself
        // in selectedType, whose name() is what gets sent to the API.
        recyclerViewCreditType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            creditType.getTextInputEditText().setText(adapter.types.get(position).toString());
            creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));

            selectedType = adapter.types.get(position);
            checkContinueEnabling();
        }));

        btnContinue.setOnClickListener(view -> {
            nextAction();
        });

        // Date and time text are forced to left gravity and LTR direction; setTextDirection needs
        // API 17 (JELLY_BEAN_MR1), hence the version guards.
        dateSelectFiled.getTextInputEditText().setGravity(Gravity.LEFT);
        timePicker.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dateSelectFiled.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timePicker.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        dateSelectFiled.getClickableView().setOnClickListener(view -> {

            closeKeyboard(ChangeBuildingBudgetActivityy.this);
            recyclerViewCreditType.setVisibility(View.GONE);
            dateSelectComponent.setVisibility(View.VISIBLE);
            timeSelectComponent.setVisibility(View.GONE);

            // Empty field resets the picker; otherwise the picker is seeded with the displayed
            // text, which the OK handler below writes as "year / month / day".
            String selectedDate = dateSelectFiled.getTextInputEditText().getText().toString();
            if (selectedDate.isEmpty())
                dateSelectComponent.resetDate();
            else
                dateSelectComponent.setPerisanDate(selectedDate);
            new Handler().postDelayed(() -> {
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
            }, 100);

            // These listeners are reassigned each time the date panel opens, replacing the
            // previous ones, so one tap runs one handler.
            dateSelectComponent.getCancel().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                dateSelectComponent.cancelSelect(ChangeBuildingBudgetActivityy.this);
                // Clearing the three parts is enough to reject the form even though changeDate
                // keeps its earlier value, because nextAction and checkContinueEnabling test
                // selectedYear and selectedMonth.
                selectedMonth = 0;
                selectedYear = 0;
                selectedDay = 0;
                dateSelectFiled.getTextInputEditText().setText("");
            });

            dateSelectComponent.getOk().setOnClickListener(view1 -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                dateSelectComponent.okSelect(ChangeBuildingBudgetActivityy.this);

                // Both dates are formatted to dd/MM/yyyy and parsed back, which drops the time of
                // day. For example, now at 15:30 and a picked date of today both become midnight,
                // compare equal and are accepted; only a later day fails.
                Date currentDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dt1 = null, dt2 = null;
                try {
                    dt1 = sdf.parse(sdf.format(currentDate));
                    dt2 = sdf.parse(sdf.format(TimeUtil.getDate(dateSelectComponent.getSelectedYear(), dateSelectComponent.getSelectedMonth() - 1, dateSelectComponent.getSelectedDay()).getTime()));
                    if (dt1.getTime() < dt2.getTime()) {
                        // A future date only shows the error; the selected fields are not touched,
                        // so an earlier accepted date stays in effect.
                        dateSelectFiled.setError(getResources().getString(R.string.error_history_date));
                    } else {
                        dateSelectFiled.setValid();
                        // The selected values are assigned before setText below, because setText
                        // fires the shared watcher, whose checkContinueEnabling call must already
                        // see the new selectedYear.
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        dateSelectFiled.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                        // changeDate is built with the month minus one, the same conversion used
                        // in the comparison above.
                        if (selectedYear != 0)
                            changeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        });
        timePicker.getClickableView().setOnClickListener(view -> {
            closeKeyboard(ChangeBuildingBudgetActivityy.this);
            recyclerViewCreditType.setVisibility(View.GONE);
            dateSelectComponent.setVisibility(View.GONE);
            timeSelectComponent.setVisibility(View.VISIBLE);

            // This holds the time text ("HH:mm" as written by the OK handler), not a date.
            String selectedDate = timePicker.getTextInputEditText().getText().toString();
            if (selectedDate.isEmpty())
                timeSelectComponent.resetDate();
            else
                timeSelectComponent.setTime(selectedDate);
            new Handler().postDelayed(() -> {
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
            }, 100);

            timeSelectComponent.getCancel().setOnClickListener(v -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                timeSelectComponent.cancelSelect();
                // Cancel copies whatever the picker reports after cancelSelect instead of zeroing
                // the values, and empties the displayed text.
                selectedHour = timeSelectComponent.getSelectedHour();
                selectedMinute = timeSelectComponent.getSelectedMinute();
                timePicker.getTextInputEditText().setText("");
            });

            timeSelectComponent.getOk().setOnClickListener(view1 -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                timeSelectComponent.okSelect(ChangeBuildingBudgetActivityy.this);

                selectedHour = timeSelectComponent.getSelectedHour();
                selectedMinute = timeSelectComponent.getSelectedMinute();
                // Pads single digits with a leading zero, so hour 9 and minute 5 display as
                // "09:05". The time field has no watcher attached, and nextAction does not require
                // a time.
                String selectedH = timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour() ;
                String selectedM = timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute();
                timePicker.getTextInputEditText().setText(selectedH + ":" + selectedM);
            });

        });

        // Focusing the amount field hides any open sheet so it does not cover the keyboard input.
        amount.getTextInputEditText().setOnFocusChangeListener((view, b) -> {
            if (b)
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        // Pressing Done on the description keyboard runs the same validation and submit path as
        // the continue button.
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        description.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextAction();
                return true;
            }
            return false;
        });

        //region Field Validations

        final TextWatcher checkDate = new TextWatcher() {
            // One watcher serves four fields. Any change re-marks every non-empty field as valid,
            // refreshes the cached description and amount text, and then re-evaluates the continue
            // button.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (creditType.getTextInputEditText().getText().length() > 0) {
                    creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
                }
                if (description.getTextInputEditText().getText().length() > 0) {
                    description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
                    descriptionText = description.getTextInputEditText().getText().toString();
                }
                if (amount.getTextInputEditText().getText().length() > 0) {
                    amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                    // The amount is cached through trimCommaOfString; archiveBuildingCredit
                    // applies the same helper again before Long.parseLong.
                    amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
                }

                checkContinueEnabling();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // This runs for every watched field but always reformats the amount field. The watcher
            // removes itself from amount first so its own setText calls do not re-enter, and
            // re-adds itself on both the normal and the exception path.
            public void afterTextChanged(Editable s) {

                try {
                        amount.getTextInputEditText().removeTextChangedListener(this);

                    String amt = amount.getTextInputEditText().getText().toString();
                    if(amt!=null && !amt.equals("")) {
                        // Text starting with "." becomes "0."; text starting with "0" but not "0."
                        // is cleared, so typing a lone "0" leaves the field empty.
                        if (amt.startsWith(".")) {
                            amount.getTextInputEditText().setText("0.");
                        }
                        if (amt.startsWith("0") && !amt.startsWith("0.")) {
                            amount.getTextInputEditText().setText("");
                        }

                        // The current text is re-read after the replacements above, stripped of
                        // commas and passed to getDecimalFormattedString for display.
                        String givenstring = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                        if (!amt.equals(""))
                            amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(givenstring));
                        // setText moves the cursor back to the start, so it is put at the end
                        // again to keep typing natural.
                        amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());
                    }

                    amount.getTextInputEditText().addTextChangedListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    amount.getTextInputEditText().addTextChangedListener(this);
                }

            }
        };

        // The time field is not watched, so changing the time never re-evaluates the continue
        // button.
        description.getTextInputEditText().addTextChangedListener(checkDate);
        creditType.getTextInputEditText().addTextChangedListener(checkDate);
        amount.getTextInputEditText().addTextChangedListener(checkDate);
        dateSelectFiled.getTextInputEditText().addTextChangedListener(checkDate);

        //endregion
    }

    /**
     * Checks type, amount, date and description in that order and shows an error on the first
     * failing field only. It submits the cached amountText and descriptionText rather than
     * re-reading the fields.
     */
    private void nextAction() {
        if (selectedType == null) {
            creditType.setError(getResources().getString(R.string.error_budget_type));
        } else if (amount.getTextInputEditText().getText().length() == 0) {
            amount.setError(getResources().getString(R.string.error_amount));
        } else if (selectedYear == 0 || selectedMonth == 0 || changeDate == null) {
            dateSelectFiled.setError(getResources().getString(R.string.log_date_error));
        } else if (description.getTextInputEditText().getText().length() == 0) {
            description.setError(getResources().getString(R.string.error_description));
        } else {
            archiveBuildingCredit(this, thisBuilding, selectedType, amountText, changeDate, descriptionText, effectBuildinCredit);
        }
    }


    /**
     * request building credit change to api to do archive
     */
    public void archiveBuildingCredit(Context context, Building currentBuilding, ActionType actionType, String amount, Date date,
                                      String description, boolean effectBuildinCredit) {
        // The spinner starts before the online check; when forceOnline returns true, it is stopped
        // and no request is made.
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, Object> body = new HashMap<String, Object>();
        // After the commas are trimmed the text must be plain digits for parseLong, e.g. "1250000"
        // becomes 1250000L; null values are simply left out of the body.
        if (amount != null)
            body.put("amount", Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));
        if (description != null)
            body.put("description", description);
        if (date != null) {
            String selectedDate = "";
            // When selectedHour is not -1, the date part comes from date and the time part from
            // the picker's current values, with seconds fixed at "00", e.g. hour 9 and minute 5
            // give " 09:05:00". Locale.US keeps the digits ASCII.
            if(selectedHour!=-1){
                String selectedDateAsYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
                String selectedH = timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour() ;
                String selectedM = timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute();
                selectedDate = selectedDateAsYMD + " " + selectedH + ":" + selectedM + ":" +"00";
            }else{
                // Otherwise the whole timestamp, including the time of day, comes from date
                // itself.
                selectedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
            }

            body.put("payment_date", selectedDate);
        }

        // The building id, the enum's name() (for example "increase", not its display label) and
        // the effect flag as 1 or 0 go alongside the body.
        Call<Object> call = RetrofitClient.getApiService(context).confirmBuildingChangeAdmin("archive_building_factor", currentBuilding.spBuildingId, actionType.name(), effectBuildinCredit ? 1 : 0, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // The spinner is stopped first on every response path.
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The response object is serialized back to JSON with Gson and reparsed
                        // with org.json. JSONObject.get throws JSONException when "data" or
                        // "credit" is missing; that is caught below, and the screen still closes.
                        String s = CustomGson.getGson().toJson(response.body());
                        JSONObject jo = (JSONObject) new JSONObject(s).get("data");
                        if (jo.get("credit") != null) {
                            thisBuilding.setBudgetCredit(String.valueOf(jo.getLong("credit")));
                        }
                        thisBuilding.update();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after any successful response, whether or not the credit was stored.
                    finish();

                } else {
                    // The error body is expected to be a JSON object with a "msg" string; if it is
                    // missing, unreadable or not a string, the generic try-again text is shown in
                    // the dialog instead.
                    String message = null;
                    try {
                        String error = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(error);
                        message = (String) jObjError.get("msg");

                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, message, true).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);

                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * nextAction validates independently of the button state, so these two methods only change how
     * the button is presented.
     */
    private void enableContinue() {
        btnContinue.setEnabled(true);
        btnContinue.setValid();
    }

    private void disableContinue() {
        btnContinue.setInvalid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the button whenever the screen returns to the foreground.
        checkContinueEnabling();
    }

    /**
     * Requires a type, a non-empty description and amount, and a non-zero selectedYear; time and
     * changeDate are not part of this check.
     */
    private void checkContinueEnabling() {
        if ((selectedType != null && description.getTextInputEditText().getText().length() > 0
                && amount.getTextInputEditText().getText().length() > 0 && selectedYear != 0))
            enableContinue();
        else
            disableContinue();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet; only a second press, with the sheet hidden, leaves the
        // screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

    /**
     * name() is the value sent to the API, toString() is the label shown in the type field, and
     * getDescription() returns a sentence; this screen only lists the first two constants.
     */
    public enum ActionType {
        increase, decrease, increase_unit, decrease_unit;

        public String getDescription() {
            if (this == increase)
                return "به موجودی ساختمان افزوده شده است";
            else if (this == decrease)
                return " از موجودی ساختمان کسر شده است";
            else if (this == increase_unit)
                return "به اعتبار واحد افزوده شده است";
            else if (this == decrease_unit)
                return " از اعتبار واحد کسر شده است";
            else
                return null;
        }

        @Override
        public String toString() {
            if (this == increase)
                return "درآمد";
            else if (this == decrease)
                return "هزینه";
            else if (this == increase_unit)
                return "افزایش اعتبار";
            else if (this == decrease_unit)
                return "کاهش اعتبار";
            else
                return null;
        }

        public int getIcon() {
            // Each of the four constants falls into one of the two branches, and both branches
            // return the same icon resource.
            if (this == ActionType.increase || this == increase_unit)
                return R.mipmap.form_field_icon_blue_unit_balance;
            else if (this == ActionType.decrease || this == decrease_unit)
                return R.mipmap.form_field_icon_blue_unit_balance;
            else
                return 0;
        }
    }
}
