/*
 * Lets a manager edit an existing factor's title, description and optional deadline, then sends
 * the change to the server. ui_init builds the form and its listeners, and fillForm pre-fills it
 * from intent extras. The bottom sheet hosts a date picker whose OK and Cancel buttons write the
 * chosen year, month and day into shared fields. The continue button checks the title and calls
 * editFactor, which reads those fields and the text boxes, posts them by factor group ID, and
 * closes the screen on success.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.ResponseBaseError;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.CreditTypeAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.FactorTypeAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddFactorElementDialog;
import com.lannedor.billpay.view.dialog.SelectMultiUnitDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditFactorActivity extends BaseActivity {

    /**
     * Points at the live instance while it exists. It is set in ui_init and cleared in onDestroy.
     */
    public static Activity activity;

    AddFactorElementDialog addFactorElementDialog;

    DateSelectComponent dateSelectComponent;

    ScrollView scrollview;
    WizzardButtonView continueBtn;
    protected MaterialTextField title, description;
    protected MaterialSelectField expireDate;

    Building thisBuilding;
    BuildingCartableManager.FactorType selectedType = BuildingCartableManager.FactorType.debt;
    BuildingCartableManager.CreditType selectedCreditType;

    RecyclerView recyclerViewCreditType;
    CreditTypeAdapter creditTypeAdapter;

    FactorTypeAdapter adapter;

    BottomSheetBehavior sheetBehavior;
    SelectMultiUnitDialog selectMultiUnitDialog;
    LinearLayout layoutBottomSheet;

    /**
     * The list starts empty.
     */
    ArrayList<Long> selectedUnitsId = new ArrayList<>();

    public static String EXTRA_ELEMENT = "extra_element";
    public static String EXTRA_SELECTED_UNIT = "extra_selected_unit";
    public static String EXTRA_FACTOR = "extra_factor";

    View bg;

    /**
     * Date parts from the picker; a year of 0 means no deadline, and editFactor then leaves
     * deadline_date out of the request.
     */
    int selectedMonth = 0, selectedYear = 0, selectedDay = 0;

    @Override
    public void onStart() {
        activityTAG = "NewFactorActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMain = false;
        this.handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
    }

    @Override
    public void onDestroy() {
        // Only clears the shared reference when it still points at this instance, so a newer
        // instance that has already replaced it stays registered.
        if (EditFactorActivity.activity == this)
            EditFactorActivity.activity = null;
        super.onDestroy();
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        EditFactorActivity.activity = this;

        setContentView(R.layout.activity_edit_factor);

        // getExtras() must not be null here; a missing building ID falls back to -1 before
        // Building.get looks it up.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null)
            finish();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.edit_factor));
            actionBar.getMenuIcon().setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        continueBtn = findViewById(R.id.btn_continue);
        continueBtn.getTextView().setText(getString(R.string.edit));
        scrollview = findViewById(R.id.scrollview);
        title = findViewById(R.id.group_title);
        description = findViewById(R.id.description);
        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);

        expireDate = findViewById(R.id.expire_date);
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        // setTextDirection needs API 17 (JELLY_BEAN_MR1), so older devices keep only the left
        // gravity set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        dateSelectComponent = findViewById(R.id.date_snak);
        expireDate.setRequired(false);

        // Opening the picker hides the credit type list so the sheet shows only the date
        // component. It seeds the component from the field's current text, or resets it when the
        // field is empty.
        expireDate.getClickableView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeKeyboard(EditFactorActivity.this);
                        recyclerViewCreditType.setVisibility(View.GONE);
                        dateSelectComponent.setVisibility(View.VISIBLE);

                        String date = expireDate.getTextInputEditText().getText().toString();
                        if (date.isEmpty()) {
                            dateSelectComponent.resetDate();
                        } else {
                            dateSelectComponent.setPerisanDate(date);
                        }

                        // The sheet toggle runs on the main thread 100 ms after the click rather
                        // than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                            }
                        }, 100);

                    }
                }
        );
        dateSelectComponent.dayVisibility = true;
        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.cancelSelect(EditFactorActivity.this);
                expireDate.getTextInputEditText().setText("");
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
            }
        });

        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.okSelect(EditFactorActivity.this);


                // The selected values and the field text are updated only if both
                // format-then-parse calls finish without a ParseException. The picker's month is
                // passed to TimeUtil.getDate minus one.
                java.util.Date today = new Date();
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("dd/MM/yyyy");

                try {
                    dateFormat.parse(dateFormat.format(today));
                    dateFormat.parse(dateFormat.format(TimeUtil.getDate(dateSelectComponent.getSelectedYear(), dateSelectComponent.getSelectedMonth() - 1, dateSelectComponent.getSelectedDay()).getTime()));

                    expireDate.setValid();

                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                    selectedDay = dateSelectComponent.getSelectedDay();

                    // Shows the picker values unpadded, so year y, month 5, day 9 appears as "y /
                    // 5 / 9".
                    expireDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        title.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        expireDate.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        title.setRequired(true);
        // textWatcher is a field initializer, so it already exists when ui_init attaches it, even
        // though it is declared further down.
        title.getTextInputEditText().addTextChangedListener(textWatcher);
        description.setRequired(false);
        description.getTextInputEditText().addTextChangedListener(textWatcher);

        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);


        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The bg overlay appears as soon as the sheet starts sliding and goes away once it is
        // fully hidden; tapping the overlay hides the sheet.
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
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        List<BuildingCartableManager.FactorType> listType = new ArrayList<>();
        listType.add(BuildingCartableManager.FactorType.debt);
        listType.add(BuildingCartableManager.FactorType.creditor);
        adapter = new FactorTypeAdapter(EditFactorActivity.this, listType);

        List<BuildingCartableManager.CreditType> listCreditType = new ArrayList<>();
        listCreditType.add(BuildingCartableManager.CreditType.cost);
        listCreditType.add(BuildingCartableManager.CreditType.revenue);
        creditTypeAdapter = new CreditTypeAdapter(EditFactorActivity.this, listCreditType);

        // The title is checked again here because disableContinue does not clear the button's
        // enabled flag. An empty title shows the error and scrolls back to the field instead of
        // sending.
        continueBtn.setOnClickListener(view -> {
            if (title.getTextInputEditText().getText().length() == 0) {
                title.setError(getResources().getString(R.string.error_factor_title));
                scrollview.smoothScrollTo(0, title.getTop());
            } else {
                editFactor();
            }
        });

        // Runs last so the text watchers are already attached and react to the pre-filled title.
        fillForm();
    }

    /**
     * If ApiAccess.forceOnline returns true, the request is skipped and the progress indicator is
     * stopped. Otherwise progress starts here and is stopped in both callbacks.
     */
    private void editFactor() {
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        startProgress(layoutProgressBar);
        // Locale.US keeps the formatted digits ASCII whatever the device locale. The picker's
        // one-based month is lowered by one for getDate, so month 5 day 9 is formatted as
        // "…-05-09".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, Object> map = new HashMap<>();
        if (selectedYear != 0)
            map.put("deadline_date", formatter.format(TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime()));

        // An empty description is sent as a fixed placeholder string rather than as an empty
        // value. The factor to update is named by the factorGroupID intent extra.
        RetrofitClient.getApiService(this).updateCartableFactorByGroupID(getIntent().getStringExtra("factorGroupID"), title.getTextInputEditText().getText().toString(),
                description.getTextInputEditText().getText().toString().isEmpty() ? "ندارد" : description.getTextInputEditText().getText().toString(), map).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);

                // The screen closes only on a successful response with a body. An error body is
                // parsed as ResponseBaseError to show the server's message, and if that parse
                // throws, the generic retry message is shown instead.
                if (response.isSuccessful() && response.body() != null) {
                    new MessageToast(EditFactorActivity.this, getString(R.string.factor_editted_successfully)).show(Toast.LENGTH_SHORT);
                    finish();
                } else if (response.errorBody() != null) {
                    try {
                        ResponseBaseError responseBaseError = CustomGson.getGson().fromJson(response.errorBody().charStream(), ResponseBaseError.class);
                        new MessageToast(EditFactorActivity.this, responseBaseError.getError()).show(Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(EditFactorActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(EditFactorActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MessageToast(EditFactorActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Empty or missing extras leave the matching field untouched. A description identical to the
     * title is cleared, which also covers the case where both are empty.
     */
    private void fillForm() {
        if (getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").isEmpty())
            title.getTextInputEditText().setText(getIntent().getStringExtra("title"));
        if (getIntent().getStringExtra("description") != null && !getIntent().getStringExtra("description").isEmpty())
            description.getTextInputEditText().setText(getIntent().getStringExtra("description"));
        if (title.getTextInputEditText().getText().toString().equals(description.getTextInputEditText().getText().toString())) {
            description.getTextInputEditText().setText("");
        }

        // The date text is handed to the picker, and the parsed parts are read back into the
        // shared fields. That way editFactor sends the existing deadline even if the user never
        // reopens the picker.
        if (getIntent().getStringExtra("date") != null && !getIntent().getStringExtra("date").isEmpty()) {
            expireDate.getTextInputEditText().setText(getIntent().getStringExtra("date"));
            String date = expireDate.getTextInputEditText().getText().toString();
            if (date.isEmpty()) {
                dateSelectComponent.resetDate();
            } else {
                dateSelectComponent.setPerisanDate(date);
            }
            selectedYear = dateSelectComponent.getSelectedYear();
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedDay = dateSelectComponent.getSelectedDay();

        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each edit to the title or description first marks the button invalid, and marks it valid
        // again only while the title is non-empty. A description change alone never enables or
        // disables the button on its own.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            disableContinue();
            if (title.getTextInputEditText().getText().length() == 0) {
                title.setError(getResources().getString(R.string.error_factor_title));
            } else {
                enableContinue();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void enableContinue() {
        continueBtn.setValid();
        continueBtn.setEnabled(true);
    }

    /**
     * Changes only the button's look through setInvalid; setEnabled(false) is never called here.
     */
    private void disableContinue() {
        continueBtn.setInvalid();
    }

    /**
     * Used on resume to bring the button in line with the current title, since the watcher only
     * fires on edits. selectedType starts as debt, so with that default the title alone decides.
     */
    private void checkContinueEnabling() {
        if (title.getTextInputEditText().getText().length() > 0 && selectedType != null) {
            enableContinue();
        } else {
            disableContinue();
        }
    }

    @Override
    public void onBackPressed() {
        // While the sheet is open, back only closes it, and a second press leaves the screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }
}
