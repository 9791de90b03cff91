/*
 * Builds a form for raising or lowering one building unit's budget and sends it to the server.
 * `ui_init` looks up the building and unit from the intent extras, wires the form fields, and sets
 * up a shared bottom sheet that shows either the credit-type list or the date picker. Field values
 * are copied into the `selected*`, `amountText`, `descriptionText` and `changeDate` fields by
 * listeners, mostly by one `TextWatcher` shared by all four inputs. `checkContinueEnabling`
 * restyles the continue button from that state. `nextAction` validates the form and calls
 * `archiveUnitCredit`, which posts the change through `ApiCredit`, stores the returned credit on
 * the building and closes the screen.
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
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lannedor.billpay.db.BuildingUnits;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUnitBudgetActivity extends BaseActivity {
    Building thisBuilding;
    BuildingUnits thisBuildingUnit;

    View layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    View bg;

    RecyclerView recyclerViewCreditType;
    ChangeBudgetTypeAdapter adapter;
    MaterialSelectField dateSelectFiled;
    DateSelectComponent dateSelectComponent;

    /**
     * `amountText` holds the amount with commas removed and `descriptionText` the description;
     * both are copied by the shared watcher only while their field is non-empty.
     */
    String amountText, descriptionText;
    /**
     * Null until a row is picked from the credit-type list; both validation paths treat null as
     * "no type chosen".
     */
    ChangeBuildingBudgetActivityy.ActionType selectedType;

    MaterialTextField amount;
    MaterialTextField description;
    MaterialSelectField creditType;

    WizzardButtonView btnContinue;

    AppCompatCheckBox effectUnitBudgetCheckBox;

    /**
     * A year, month or day of 0 means no date has been taken from the date picker yet;
     * `nextAction` and `checkContinueEnabling` test these for zero.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    /**
     * Built in `afterTextChanged` once `selectedYear` is non-zero, and sent to the API as the date
     * of the change.
     */
    Date changeDate;

    /**
     * Mirrors the checkbox state and is passed through to `archiveUnitCredit`; false until the box
     * is first toggled.
     */
    boolean effectUnitCredit;


    @Override
    public void onStart() {
        // Assigned before calling `super.onStart()` so the tag is already in place while the
        // inherited `onStart` runs.
        activityTAG = "ChangeUnitBudgetActivity";
        super.onStart();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both `onCreate` overloads set the same flags after the base setup; Android calls the
        // `PersistableBundle` overload only for activities declared with a persistable mode, so
        // the single-argument one is the usual path.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // Both ids default to -1 when the extra is absent. `finish()` only requests that the
        // activity close, so the rest of this setup still runs after it.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) {
            this.finish();
        }
        thisBuildingUnit = BuildingUnits.get(getIntent().getLongExtra("building_unit_Id", -1));

        setContentView(R.layout.activity_unit_edit_budget);

        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_unit_edit_budget_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        creditType = findViewById(R.id.credit_type);
        effectUnitBudgetCheckBox = findViewById(R.id.effect_unit_budget);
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

        // Restricts keyboard input to the ten digits; the commas seen in the field are inserted by
        // the watcher's reformatting, not typed.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));


        effectUnitBudgetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                effectUnitCredit = b;
            }
        });

        // The sheet starts hidden. The `bg` overlay is shown whenever the sheet slides, is removed
        // once the sheet reaches `STATE_HIDDEN`, and hides the sheet when tapped.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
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
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // Only two choices are offered, increase then decrease. Their list positions are the
        // indexes read back from `adapter.types` in the item click handler.
        List<ChangeBuildingBudgetActivityy.ActionType> list = new ArrayList<>();
        list.add(ChangeBuildingBudgetActivityy.ActionType.increase);
        list.add(ChangeBuildingBudgetActivityy.ActionType.decrease);
        adapter = new ChangeBudgetTypeAdapter(ChangeUnitBudgetActivity.this, list);

        // The adapter is attached on each tap, and the date picker is hidden so the sheet shows
        // only the list. Opening is posted 100 ms after `closeKeyboard`, and the sheet opens to
        // half height.
        creditType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewCreditType.setAdapter(adapter);

                recyclerViewCreditType.setVisibility(View.VISIBLE);
                dateSelectComponent.setVisibility(View.GONE);

                closeKeyboard(ChangeUnitBudgetActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);

            }
        });

        recyclerViewCreditType.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        // Setting this text fires the shared watcher, because the credit-type
                        // field is one of its four sources, so the field styling and button state
                        // are refreshed a second time.
                        creditType.getTextInputEditText().setText(adapter.types.get(position).toString());
                        creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
                        selectedType = adapter.types.get(position);
                        checkContinueEnabling();
                    }
                })
        );

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });


        // Keeps the numeric date text left aligned; `setTextDirection` exists only from API 17
        // (JELLY_BEAN_MR1), so it is guarded by the SDK check.
        dateSelectFiled.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dateSelectFiled.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // Each tap re-registers the picker's OK and cancel listeners, replacing the previous ones,
        // then opens the sheet fully rather than halfway.
        dateSelectFiled.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(ChangeUnitBudgetActivity.this);

                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);

                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.cancelSelect(ChangeUnitBudgetActivity.this);
                        // After `cancelSelect` the picker's current values are copied back.
                        // Clearing the field text then fires the watcher, which reads them again
                        // and rebuilds `changeDate` if the year is non-zero.
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        dateSelectFiled.getTextInputEditText().setText("");


                    }
                });

                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.okSelect(ChangeUnitBudgetActivity.this);
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        // Year, month and day are joined as plain ints with " / ", so single-digit
                        // months and days appear without zero padding. This `setText` also
                        // triggers the watcher that builds `changeDate`.
                        dateSelectFiled.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                    }
                });
            }
        });

        amount.getTextInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the amount field hides any open sheet so the keyboard and sheet do
                    // not compete for the screen.
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }
            }
        });

        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        description.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the description field submits just like the continue button;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    nextAction();
                    return true;
                }
                return false;
            }
        });

        // One watcher instance serves four fields, so every edit to any of them restyles all
        // non-empty fields, refreshes the cached strings and rechecks the continue button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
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
                    // The comma-free form is cached so the value sent to the API carries no
                    // grouping separators, e.g. a field showing "1,500" is cached as "1500".
                    amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
                }
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reading the picker can throw; any throwable is swallowed so the amount
                // formatting below still runs with the previous date values.
                try {
                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                    selectedDay = dateSelectComponent.getSelectedDay();
                } catch (Throwable t) {

                }
                // `selectedMonth - 1` is passed to `TimeUtil.getDate`; with the year still 0 the
                // date is left unchanged.
                if (selectedYear != 0) {
                    Calendar calendar = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay);
                    changeDate = calendar.getTime();
                }

                try {
                    // The watcher detaches itself from the amount field before calling `setText`,
                    // because each `setText` would otherwise re-enter this method. This block runs
                    // after edits to any of the four fields, not only the amount.
                    amount.getTextInputEditText().removeTextChangedListener(this);
                    String value = amount.getTextInputEditText().getText().toString();

                    if (value != null && !value.equals("")) {
                        if (value.startsWith(".")) {
                            amount.getTextInputEditText().setText("0.");
                        }

                        // A leading zero not followed by "." empties the field, so input such as
                        // "0" or "07" cannot remain.
                        if (value.startsWith("0") && !value.startsWith("0.")) {
                            amount.getTextInputEditText().setText("");

                        }
                        // Existing commas are stripped and the bare digits are reformatted by
                        // `getDecimalFormattedString`; the cursor is then moved to the end, since
                        // `setText` resets the selection.
                        String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                        if (!value.equals(""))
                            amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());
                    }
                    amount.getTextInputEditText().addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The listener is re-added on failure too; otherwise the amount field would
                    // stop being formatted after one exception.
                    amount.getTextInputEditText().addTextChangedListener(this);
                }
            }
        };

        // The date field is included so that picking or clearing a date recomputes `changeDate` in
        // `afterTextChanged`.
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        creditType.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);
        dateSelectFiled.getTextInputEditText().addTextChangedListener(textWatcher);

    }

    private void nextAction() {
        // Checks run in a fixed order: type, amount, date, description. Only the first failing
        // field gets an error message. The date check needs both year and month set but does not
        // look at the day.
        if (selectedType == null) {
            creditType.setError(getResources().getString(R.string.error_budget_type));
        } else if (amount.getTextInputEditText().getText().length() == 0) {
            amount.setError(getResources().getString(R.string.error_amount));
        } else if (selectedYear == 0 || selectedMonth == 0) {
            dateSelectFiled.setError(getResources().getString(R.string.log_date_error));
        } else if (description.getTextInputEditText().getText().length() == 0) {
            description.setError(getResources().getString(R.string.error_description));
        } else {
            // Sends the cached comma-free `amountText` and `descriptionText` rather than the live
            // field text.
            archiveUnitCredit(ChangeUnitBudgetActivity.this, thisBuildingUnit, selectedType, amountText, changeDate, descriptionText, effectUnitCredit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles the continue button from the current field state whenever the screen comes back
        // to the foreground.
        checkContinueEnabling();
    }

    public void archiveUnitCredit(final Context context, BuildingUnits buildingUnits, ChangeBuildingBudgetActivityy.ActionType actionType, String amount, Date changeDate, String description, boolean effectUnitCredit) {
        startProgress(BaseActivity.layoutProgressBar);

        try {
            // When `ApiAccess.forceOnline` returns true, the progress bar is stopped and no
            // request is sent.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(BaseActivity.layoutProgressBar);
            } else {
                ApiCredit creditApi = new ApiCredit(context);
                creditApi.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int requestId, String message, Object obj) {
                        stopProgress(BaseActivity.layoutProgressBar);
                        // Only a success code reaches the parsing below; any other code shows the
                        // server's message in an error dialog and leaves the screen open.
                        if (requestId == ApiAccess.ResultCode_Success) {
                            try {
                                byte[] data = (byte[]) obj;
                                String response = new String(data, "UTF-8");
                                JSONObject Jobject = new JSONObject(response);
                                // With org.json, `get` throws `JSONException` when the "data" or
                                // "credit" key is missing. That exception is caught and printed,
                                // and the activity still finishes.
                                JSONObject items = (JSONObject) Jobject.get("data");
                                if (items.get("credit") != null) {
                                    // The returned credit is stored on `thisBuilding`, not on the
                                    // unit passed in, and `update()` is called on the building
                                    // even if "credit" was not copied.
                                    thisBuilding.setBudgetCredit(String.valueOf(items.get("credit")));
                                }
                                thisBuilding.update();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            finish();

                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, message, true).show();
                        }
                    }
                });
                // The callback must be registered before this call so the result can reach it; the
                // progress bar stays visible until the callback stops it.
                creditApi.archiveUnitCredit(buildingUnits, actionType, amount, description, changeDate, effectUnitCredit);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request stops the progress bar and shows
            // a try-again toast instead of a dialog.
            stopProgress(BaseActivity.layoutProgressBar);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(0);
        }
    }

    private void checkContinueEnabling() {
        // Mirrors `nextAction`'s rules but checks only the year for the date.
        if (selectedType == null || description.getTextInputEditText().getText().length() <= 0 || amount.getTextInputEditText().getText().length() <= 0 || selectedYear == 0) {
            disableContinue();
        } else
            enableContinue();
    }

    private void enableContinue() {
        btnContinue.setEnabled(true);
        btnContinue.setValid();
    }

    private void disableContinue() {
        // Only restyles the button; `setEnabled(false)` is never called, so a tap still reaches
        // `nextAction`, which then marks the first missing field with an error.
        btnContinue.setInvalid();
    }
}
