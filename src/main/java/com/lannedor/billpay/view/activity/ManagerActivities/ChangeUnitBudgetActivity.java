/*
 * Records an increase or decrease of one building unit's credit and sends it to the server.
 * ui_init reads the building and unit from the intent extras and wires a single bottom sheet that
 * shows either the change-type list or a date picker. One shared TextWatcher on all four fields
 * keeps the typed amount, description and chosen date in fields and refreshes the continue button.
 * nextAction checks the inputs and then calls archiveUnitCredit, which posts the change; on
 * success it stores the returned credit on the building and closes the screen.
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
import com.lannedor.billpay.data.db.BuildingUnits;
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
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeUnitBudgetActivity extends BaseActivity {
    RecyclerView recyclerViewCreditType;
    MaterialSelectField creditType;
    MaterialTextField amount, description;
    Building thisBuilding;
    BuildingUnits thisBuildingUnit;
    WizzardButtonView btnContinue;
    /**
     * Mirrors the checkbox state and is sent as change_credit_unit, 1 when checked and 0
     * otherwise.
     */
    boolean effectUnitCredit;
    AppCompatCheckBox effectUnitBudgetCheckBox;
    MaterialSelectField dateSelectFiled;

    DateSelectComponent dateSelectComponent;
    /**
     * Stays null until a row in the type list is tapped; nextAction and checkContinueEnabling both
     * treat null as an unfilled type.
     */
    ChangeBuildingBudgetActivityy.ActionType selectedType;
    View layoutBottomSheet, bg;
    BottomSheetBehavior sheetBehavior;
    ChangeBudgetTypeAdapter adapter;
    /**
     * Zero in these three fields means no date yet; checkContinueEnabling tests only the year,
     * while nextAction tests the year and the month.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    /**
     * Holds the amount with commas removed and is updated only while the field is non-empty, so
     * clearing the field keeps the last value; nextAction therefore checks the field's own length
     * rather than this value.
     */
    String amountText;
    /**
     * Built in afterTextChanged from the selected year, month and day, and sent as payment_date.
     */
    Date changeDate;
    String descriptionText;

    @Override
    public void onStart() {
        // Assigned before calling super, so it is already set when the base onStart runs.
        activityTAG = "ChangeUnitBudgetActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flags hold during the base class's creation work.
        isMain = false;
        handleBackKey = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This overload sets the same flags, but only after super has returned.
        super.onCreate(savedInstanceState, persistentState);

        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // The building id comes from the extras with -1 as the default; if no building matches,
        // finish() is requested, though the rest of ui_init still runs.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));

        if (thisBuilding == null)
            finish();

        // The unit found here supplies spUnitId for the request in archiveUnitCredit.
        thisBuildingUnit = BuildingUnits.get(getIntent().getLongExtra("building_unit_Id", -1));

        setContentView(R.layout.activity_unit_edit_budget);

        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_unit_edit_budget_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // Locking the drawer closed keeps the side menu from opening on this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        creditType = findViewById(R.id.credit_type);
        effectUnitBudgetCheckBox = findViewById(R.id.effect_unit_budget);
        amount = findViewById(R.id.amount);
        description = findViewById(R.id.title);
        dateSelectFiled = findViewById(R.id.date);
        dateSelectComponent = findViewById(R.id.date_snak);
        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.getTextView().setText(getString(R.string.agree));
        bg = findViewById(R.id.bg);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);

        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);

        amount.setTextInputEditTextDirectionLeft();

        final ChangeUnitBudgetActivity activity = this;

        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        // Only digits can be typed; the commas added by the watcher still appear because setText
        // does not go through the key listener.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        effectUnitBudgetCheckBox.setOnCheckedChangeListener((compoundButton, b) -> effectUnitCredit = b);

        // The sheet starts hidden; the callback shows the dimmed background bg as soon as the
        // sheet slides and hides it again once the sheet is fully hidden.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);

            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);

            }
        });

        // Tapping the dimmed background closes the sheet.
        bg.setOnClickListener(v -> activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        // Only two types are offered, and their names later decide the action sent: a name
        // containing "increase" becomes "increase", and anything else becomes "decrease".
        List<ChangeBuildingBudgetActivityy.ActionType> list = new ArrayList<>();
        list.add(ChangeBuildingBudgetActivityy.ActionType.increase_unit);
        list.add(ChangeBuildingBudgetActivityy.ActionType.decrease_unit);
        adapter = new ChangeBudgetTypeAdapter(this, list);

        // The sheet is shared with the date picker, so opening the type list hides the date
        // component and re-sets the adapter; the sheet opens 100 ms later, after closeKeyboard has
        // run.
        creditType.getClickableView().setOnClickListener(view -> {
            activity.recyclerViewCreditType.setAdapter(activity.adapter);
            activity.recyclerViewCreditType.setVisibility(View.VISIBLE);
            activity.dateSelectComponent.setVisibility(View.GONE);
            closeKeyboard(activity);
            new Handler().postDelayed(() -> MaterialSelectField.toggleBottomSheetHalf(activity.sheetBehavior), 100);
        });

        // Tapping a row writes the type's toString into the field, which also fires the shared
        // watcher, then stores the type and rechecks the button.
        recyclerViewCreditType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            activity.creditType.getTextInputEditText().setText(activity.adapter.types.get(position).toString());
            activity.creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, activity.getResources().getColor(R.color.text_color_blue_valid));
            activity.selectedType = activity.adapter.types.get(position);
            activity.checkContinueEnabling();
        }));

        btnContinue.setOnClickListener(view -> activity.nextAction());

        // The date text is kept left-aligned and left-to-right; setTextDirection needs API 17
        // (JELLY_BEAN_MR1), hence the version check.
        dateSelectFiled.getTextInputEditText().setGravity(Gravity.LEFT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            dateSelectFiled.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);

        // Each time the field is opened, the picker is seeded from the field's current text, or
        // reset when the text is empty, and fresh cancel and ok listeners replace the earlier
        // ones.
        dateSelectFiled.getClickableView().setOnClickListener(view -> {
            closeKeyboard(activity);
            activity.recyclerViewCreditType.setVisibility(View.GONE);
            activity.dateSelectComponent.setVisibility(View.VISIBLE);
            String dateText = activity.dateSelectFiled.getTextInputEditText().getText().toString();

            if (dateText.isEmpty())
                activity.dateSelectComponent.resetDate();
            else
                activity.dateSelectComponent.setPerisanDate(dateText);

            new Handler().postDelayed(() -> MaterialSelectField.toggleBottomSheetComplete(activity.sheetBehavior), 100);

            // Cancel clears the field text but copies back whatever the component reports after
            // cancelSelect, so the selection is not forced to zero here.
            activity.dateSelectComponent.getCancel().setOnClickListener(view12 -> {
                activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                activity.description.getTextInputEditText().requestFocus();
                activity.dateSelectComponent.cancelSelect(activity);
                activity.selectedMonth = activity.dateSelectComponent.getSelectedMonth();
                activity.selectedYear = activity.dateSelectComponent.getSelectedYear();
                activity.selectedDay = activity.dateSelectComponent.getSelectedDay();
                activity.dateSelectFiled.getTextInputEditText().setText("");
            });
            // Ok copies the component's year, month and day into the fields and shows them as
            // "year / month / day"; setting that text fires the watcher, which rebuilds
            // changeDate.
            activity.dateSelectComponent.getOk().setOnClickListener(view1 -> {
                activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                activity.description.getTextInputEditText().requestFocus();
                activity.dateSelectComponent.okSelect(activity);
                activity.selectedMonth = activity.dateSelectComponent.getSelectedMonth();
                activity.selectedYear = activity.dateSelectComponent.getSelectedYear();
                activity.selectedDay = activity.dateSelectComponent.getSelectedDay();

                activity.dateSelectFiled.getTextInputEditText().setText(activity.dateSelectComponent.getSelectedYear() + " / " + activity.dateSelectComponent.getSelectedMonth() + " / " + activity.dateSelectComponent.getSelectedDay());
            });

        });

        // Focusing the amount hides the sheet, so the keyboard and the sheet are not open at the
        // same time.
        amount.getTextInputEditText().setOnFocusChangeListener((view, b) -> {
            if (b)
                activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // The keyboard's done key submits the form like the continue button.
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        description.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextAction();
                return true;
            }
            return false;
        });


        // Attached to all four fields, so a change in any of them revalidates the field icons,
        // refreshes the cached values and the date, and reformats the amount.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fields are only ever marked valid here; emptying a field does not undo the mark.
                if (creditType.getTextInputEditText().getText().length() > 0)
                    creditType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, ChangeUnitBudgetActivity.this.getResources().getColor(R.color.text_color_blue_valid));

                if (description.getTextInputEditText().getText().length() > 0) {
                    description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, ChangeUnitBudgetActivity.this.getResources().getColor(R.color.text_color_blue_valid));
                    descriptionText = description.getTextInputEditText().getText().toString();
                }

                if (amount.getTextInputEditText().getText().length() > 0) {
                    amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, ChangeUnitBudgetActivity.this.getResources().getColor(R.color.text_color_blue_valid));
                    amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
                }


                checkContinueEnabling();

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The date is re-read from the component on every text change; if reading
                    // throws, the earlier values stay in place.
                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                    selectedDay = dateSelectComponent.getSelectedDay();
                } catch (Throwable th) {
                    // keep the previously selected date
                }
                // The month is passed to TimeUtil.getDate minus one, so a selected month 1 goes in
                // as 0; no date is built until a year is chosen.
                if (selectedYear != 0)
                    changeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();

                try {

                    // The watcher is removed while the amount is rewritten, so its own setText
                    // calls do not re-enter this method; it is added back on both the normal and
                    // the exception path.
                    amount.getTextInputEditText().removeTextChangedListener(this);

                    String v = amount.getTextInputEditText().getText().toString();

                    if (v != null && !v.equals("")) {
                        if (v.startsWith(".")) {
                            amount.getTextInputEditText().setText("0.");
                        }
                        // A leading zero empties the field, so typing "0" first leaves "" and the
                        // amount can never start with zero.
                        if (v.startsWith("0") && !v.startsWith("0.")) {
                            amount.getTextInputEditText().setText("");

                        }
                        // Commas are stripped and the digits are passed through
                        // getDecimalFormattedString; for example "1,2345" becomes "12345" before
                        // formatting.
                        String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                        if (!v.equals(""))
                            amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        // setText moves the cursor to the start, so it is put back at the end for
                        // further typing.
                        amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());
                    }
                    amount.getTextInputEditText().addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    amount.getTextInputEditText().addTextChangedListener(this);
                }
            }
        };
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        creditType.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);
        dateSelectFiled.getTextInputEditText().addTextChangedListener(textWatcher);
    }

    private void nextAction() {

        // Checks run in a fixed order and only the first missing field gets an error; the request
        // is sent only when all four pass.
        if (selectedType == null)
            creditType.setError(getResources().getString(R.string.error_budget_type));
        else if (amount.getTextInputEditText().getText().length() == 0)
            amount.setError(getResources().getString(R.string.error_amount));
        else if (selectedYear == 0 || selectedMonth == 0)
            dateSelectFiled.setError(getResources().getString(R.string.log_date_error));
        else if (description.getTextInputEditText().getText().length() == 0)
            description.setError(getResources().getString(R.string.error_description));
        else
            archiveUnitCredit(this, thisBuildingUnit, selectedType, amountText, changeDate, descriptionText, effectUnitCredit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on resume so the button matches the form state when the screen comes back into
        // view.
        checkContinueEnabling();

    }

    /**
     * The progress indicator starts first and is stopped on every exit path: when forceOnline
     * returns true, and in both callbacks.
     */
    public void archiveUnitCredit(final Context context, BuildingUnits buildingUnits, ChangeBuildingBudgetActivityy.ActionType selectedType, String amount, Date changeDate, String description, boolean changeCredit) {
        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // Commas are trimmed again before parsing, so "12,500" is sent as the number 12500.
        if (amount != null)
            map.put("amount", Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));

        // increase_unit gives "increase"; decrease_unit gives "decrease".
        map.put("action", selectedType.name().contains("increase") ? "increase" : "decrease");

        if (description != null)
            map.put("description", description);
        if (changeDate != null)
            map.put("payment_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(changeDate));

        // The checkbox state is sent as a number, 1 or 0, not as a boolean.
        map.put("change_credit_unit", changeCredit ? 1 : 0);

        // The call takes the fixed "archive_unit_factor" argument and the unit's spUnitId as a
        // string; the callbacks run after the request completes.
        RetrofitClient.getApiService(context).changeUnitCreditCorrection("archive_unit_factor", String.valueOf(buildingUnits.spUnitId), map).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {
                stopProgress(layoutProgressBar);
                // The body is serialized back to JSON with Gson so that org.json can read
                // data.credit; the credit is saved on thisBuilding, not on the unit, and a
                // JSONException is only logged, so the screen finishes in either case.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String info = CustomGson.getGson().toJson(response.body());
                        JSONObject jsonObj = new JSONObject(info);
                        JSONObject data = (JSONObject) jsonObj.get("data");

                        if (data.get("credit") != null)
                            thisBuilding.setBudgetCredit(String.valueOf(data.get("credit")));
                        thisBuilding.update();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    finish();
                } else {
                    // The message is taken from the error body's "msg" field; if there is no body,
                    // the body is not JSON, or the field is missing, the try_again text is shown
                    // instead. The screen stays open so the user can retry.
                    String errorMessage;

                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObj = new JSONObject(errorBody);
                        errorMessage = (String) jsonObj.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    String titleString = context.getResources().getString(R.string.error);

                    new MaterialMessageDialog(context, titleString, errorMessage, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure shows a short toast rather than a dialog, and the form stays
                // as entered.
                stopProgress(layoutProgressBar);
                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });

    }


    /**
     * Uses the same four conditions as nextAction, except the date counts as present once a year
     * is set, whatever the month.
     */
    private void checkContinueEnabling() {
        if (selectedType == null || description.getTextInputEditText().getText().length() <= 0 ||
                amount.getTextInputEditText().getText().length() <= 0 ||
                selectedYear == 0) {
            disableContinue();
        } else
            enableContinue();
    }

    /**
     * enableContinue both enables the button and gives it the valid look, while disableContinue
     * only applies the invalid look.
     */
    private void enableContinue() {
        btnContinue.setEnabled(true);
        btnContinue.setValid();
    }

    private void disableContinue() {
        btnContinue.setInvalid();
    }

}
