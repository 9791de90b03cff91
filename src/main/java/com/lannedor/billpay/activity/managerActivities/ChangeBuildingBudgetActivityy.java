/*
 * Lets a building manager record an income or expense against a building's budget and send it to
 * the server. ui_init wires up the form: a type picker and a date picker share one bottom sheet,
 * and a single text watcher re-checks the fields and formats the amount. The chosen type, the date
 * parts and the trimmed amount and description text are kept in fields. Continue or the keyboard's
 * Done action runs nextAction, which validates in a fixed order before archiveBuildingCredit posts
 * to ApiCredit. On success the activity stores the returned credit on the building and closes.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.ChangeBudgetTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCredit;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below: the listeners in ui_init write them, and nextAction and
 * checkContinueEnabling read them.
 */
public class ChangeBuildingBudgetActivityy extends BaseActivity {
    /**
     * The three date parts stay 0 until the picker's OK accepts a date that is not in the future.
     * Cancel resets them to 0, and nextAction and checkContinueEnabling treat a 0 year as "no date
     * chosen".
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    DateSelectComponent dateSelectComponent;
    /**
     * Null until a row of the type list is tapped; nextAction rejects the form while it is null.
     */
    ActionType selectedType;
    MaterialSelectField creditType;
    AppCompatCheckBox effectBuildingBudgetCheckBox;
    /**
     * Mirrors the check box through its change listener and is passed as the last argument of the
     * API call. It starts false, so an untouched box sends false.
     */
    boolean effectBuildinCredit;
    MaterialTextField amount, description;
    MaterialSelectField dateSelectFiled;
    WizzardButtonView btnContinue;
    View bg, layoutBottomSheet;
    Building thisBuilding;
    ChangeBudgetTypeAdapter adapter;

    /**
     * Amount digits with commas removed by NumberTextWatcherForThousand.trimCommaOfString, so
     * "12,500" is sent as "12500". It is refreshed only while the field is non-empty.
     */
    String amountText;
    String descriptionText;
    /**
     * Built from the picker's year, month minus one and day when OK accepts a date; nextAction
     * needs it to be non-null.
     */
    Date changeDate;

    /**
     * One sheet hosts either the type list or the date picker. The click handlers toggle which one
     * is visible before opening it.
     */
    BottomSheetBehavior sheetBehavior;
    RecyclerView recyclerViewCreditType;

    @Override
    public void onStart() {
        // Set before super.onStart so the base class sees this screen's tag when it runs.
        activityTAG = "ChangeBuildingBudgetActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so the base class already has them while it
        // builds the screen.
        isMain = false;
        handleBackKey = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This overload sets the same two flags but only after calling super.
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // A missing extra falls back to -1 through getLong's default. Whatever Building.get
        // returns for that id decides whether the screen finishes.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) {
            finish();
        }
        setContentView(R.layout.activity_building_edit_budget);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_building_edit_budget_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The side drawer is locked closed, so this form cannot be swiped away to the menu.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        creditType = findViewById(R.id.credit_type);
        effectBuildingBudgetCheckBox = findViewById(R.id.effect_building_budget);

        amount = findViewById(R.id.amount);
        description = findViewById(R.id.title);
        dateSelectFiled = findViewById(R.id.date);
        dateSelectComponent = findViewById(R.id.date_snak);
        btnContinue = findViewById(R.id.btn_continue);
        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);

        amount.setTextInputEditTextDirectionLeft();
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);
        // Limits keyboard input in the amount field to the ten ASCII digits.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        effectBuildingBudgetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                effectBuildinCredit = b;
            }
        });
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden. The callback keeps the dimming background bg in step with it:
        // any slide shows bg, and reaching hidden removes it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed background outside the sheet dismisses it.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // The picker offers exactly two rows, increase then decrease. Their labels come from
        // ActionType.toString.
        List<ActionType> actionTypes = new ArrayList<>();
        actionTypes.add(ActionType.increase);
        actionTypes.add(ActionType.decrease);
        adapter = new ChangeBudgetTypeAdapter(ChangeBuildingBudgetActivityy.this, actionTypes);

        creditType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the type list in the sheet and hides the date picker, then closes the
                // keyboard. The half-height sheet opens 100 ms later through the posted runnable.
                recyclerViewCreditType.setAdapter(adapter);
                recyclerViewCreditType.setVisibility(View.VISIBLE);
                dateSelectComponent.setVisibility(View.GONE);
                closeKeyboard(ChangeBuildingBudgetActivityy.this);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
            }


        });

        recyclerViewCreditType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Hides the sheet, shows the chosen type's label in the field, marks it valid and
                // stores the type for nextAction. Continue is then re-evaluated.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                creditType.getTextInputEditText().setText(adapter.types.get(position).toString());
                creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
                selectedType = adapter.types.get(position);
                checkContinueEnabling();
            }
        }));


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });
        dateSelectFiled.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dateSelectFiled.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // Swaps the sheet content to the date picker and opens it fully after 100 ms. Each click
        // installs fresh OK and Cancel handlers, replacing the previous ones.
        dateSelectFiled.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(ChangeBuildingBudgetActivityy.this);
                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);
                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel clears the picker, the stored date parts and the field text.
                        // Focus moves to the description field.
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.cancelSelect(ChangeBuildingBudgetActivityy.this);
                        selectedMonth = 0;
                        selectedYear = 0;
                        selectedDay = 0;
                        dateSelectFiled.getTextInputEditText().setText("");
                    }
                });
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.okSelect(ChangeBuildingBudgetActivityy.this);
                        // Both today and the picked date go through a dd/MM/yyyy format and parse,
                        // which drops the time of day so they compare as calendar days. For
                        // example, today at 15:40 and the same day at 00:00 both become midnight.
                        // They are equal, so the date is accepted; a later day fails the check and
                        // shows the history-date error.
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            java.util.Date dateNow = sdf.parse(sdf.format(date));

                            // The component's month is passed minus one. This is the same
                            // adjustment used when changeDate is built below.
                            Date dateSelected = TimeUtil.getDate(dateSelectComponent.getSelectedYear(), dateSelectComponent.getSelectedMonth() - 1, dateSelectComponent.getSelectedDay()).getTime();
                            java.util.Date dateSel = sdf.parse(sdf.format(dateSelected));//make a date from dateSelected
                            if (dateNow.getTime() < dateSel.getTime()) {

                                dateSelectFiled.setError(getResources().getString(R.string.error_history_date));
                            } else {
                                dateSelectFiled.setValid();
                                selectedMonth = dateSelectComponent.getSelectedMonth();
                                selectedYear = dateSelectComponent.getSelectedYear();
                                selectedDay = dateSelectComponent.getSelectedDay();
                                dateSelectFiled.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                                // Only a non-zero year produces changeDate, so a picker that
                                // reports year 0 leaves changeDate untouched.
                                if (selectedYear != 0) {

                                    changeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
                                }
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        // Moving focus into the amount field closes any open sheet so it does not cover the
        // keyboard.
        amount.getTextInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        // Done on the description keyboard submits the form the same way as the continue button.
        description.getTextInputEditText().setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        description.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        // One watcher instance is attached to all four fields. Any edit in any of them re-marks
        // the filled fields valid, refreshes descriptionText and amountText, and re-checks the
        // continue button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (creditType.getTextInputEditText().getText().length() > 0) {
                    creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
                }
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

            // Whichever field changed, this step always reformats the amount field. It detaches
            // itself first so its own setText calls do not run the watcher again. It re-attaches
            // at the end, and also on any exception.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    amount.getTextInputEditText().removeTextChangedListener(this);
                    String savedString = amount.getTextInputEditText().getText().toString();
                    if (savedString != null && !savedString.equals("")) {
                        // Input starting with "." becomes "0.". Input starting with "0" but not
                        // "0." is wiped, so "05" becomes empty.
                        if (savedString.startsWith(".")) {
                            amount.getTextInputEditText().setText("0.");
                        }

                        if (savedString.startsWith("0")) {
                            if (!savedString.startsWith("0.")) {
                                amount.getTextInputEditText().setText("");
                            }
                        }
                        // Commas from the previous formatting pass are removed before regrouping.
                        // The cursor is then moved to the end of the reformatted text.
                        String orginalString = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                        if (!savedString.equals(""))
                            amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(orginalString));

                        amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());

                    }
                    amount.getTextInputEditText().addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    amount.getTextInputEditText().addTextChangedListener(this);
                }

            }
        };
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        creditType.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);
        dateSelectFiled.getTextInputEditText().addTextChangedListener(textWatcher);


    }

    /**
     * Checks the fields in a fixed order and flags only the first failure: type, amount, date,
     * then description. With no type chosen and an empty amount, only the type field shows an
     * error. The request is sent only when all four pass.
     */
    private void nextAction() {
        if (selectedType == null) {
            creditType.setError(this.getResources().getString(R.string.error_budget_type));
        } else if (amount.getTextInputEditText().getText().length() == 0) {
            amount.setError(this.getResources().getString(R.string.error_amount));
        } else if (selectedYear == 0 || selectedMonth == 0 || changeDate == null) {
            dateSelectFiled.setError(this.getResources().getString(R.string.log_date_error));
        } else if (description.getTextInputEditText().getText().length() == 0) {
            description.setError(this.getResources().getString(R.string.error_description));

        } else {
            archiveBuildingCredit(this, thisBuilding, selectedType, amountText, changeDate, descriptionText, effectBuildinCredit);

        }
    }

    /**
     * Shows progress and stops it on every exit: the early return, the API result, or an exception
     * thrown while setting up the call. Success ends the activity; a failure code leaves the form
     * open with a dialog.
     */
    public void archiveBuildingCredit(final Context context, final Building building, final ActionType actionType, String amount, Date effectiveDate, String desctiption, boolean effectBalnace) {
        startProgress(layoutProgressBar);
        try {
            // When ApiAccess.forceOnline returns true, progress stops and nothing is sent.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiCredit archiveBuildingCredit = new ApiCredit(context);
            archiveBuildingCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(final int resultCode, final String description, final Object returnData) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {

                        try {
                            // The success payload is raw bytes decoded as UTF-8 JSON. The "credit"
                            // value under "data" is written to the thisBuilding field, not the
                            // building parameter, and then saved with update().
                            byte[] result = (byte[]) returnData;
                            String json = null;
                            json = new String(result, "UTF-8");
                            JSONObject obj = new JSONObject(json);
                            // JSONObject.get throws if "data" or "credit" is absent. That
                            // exception is caught and printed, and finish() still runs.
                            JSONObject data = (JSONObject) obj.get("data");
                            if (data.get("credit") != null)
                                thisBuilding.setBudgetCredit(String.valueOf(data.get("credit")));
                            thisBuilding.update();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        finish();
                    } else {
                        // Failure codes show the server's description text in a dialog titled with
                        // the generic error string.
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context,
                                title, description, true);
                        materialMessageDialog.show();

                    }

                }

            });
            // The amount and description arguments are swapped into a different order for the API
            // method than this method receives them.
            archiveBuildingCredit.archiveBuildingCredit(building, actionType, amount, desctiption, effectiveDate, effectBalnace);

        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Both paths go through WizzardButtonView. Enabling also calls setEnabled(true), while
     * disabling only calls setInvalid.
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
        // Re-evaluates the button on every resume so its look matches fields restored or changed
        // while the screen was away.
        checkContinueEnabling();
    }

    /**
     * Uses the same conditions as nextAction except that changeDate is not checked; a non-zero
     * year counts as having a date.
     */
    private void checkContinueEnabling() {
        if (selectedType == null || description.getTextInputEditText().getText().length() <= 0 ||
                amount.getTextInputEditText().getText().length() <= 0 || selectedYear == 0) {
            disableContinue();
        } else {
            enableContinue();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet. Only a second press, with the sheet hidden, leaves the
        // screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The two budget directions offered in the type list. increase is shown as income and decrease
     * as an expense.
     */
    public enum ActionType {
        increase, decrease;
        @Override
        public String toString() {

            if (this == increase) {
                return "درآمد";
            } else if (this == decrease) {
                return "هزینه";
            }
            return null;
        }

        /**
         * Returns a fixed Persian sentence for each direction; the decrease text begins with a
         * space.
         */
        public String getDescription() {
            if (this == increase) {
                return "به موجودی ساختمان افزوده شده است";
            } else if (this == decrease) {
                return " از موجودی ساختمان کسر شده است";
            }
            return null;
        }

        /**
         * Both directions return the same unit-balance icon resource.
         */
        public int getIcon() {
            if (this == increase) {
                return R.mipmap.form_field_icon_blue_unit_balance;
            } else if (this == decrease) {
                return R.mipmap.form_field_icon_blue_unit_balance;
            }
            return 0;
        }
    }

}
