/*
 * Presents a form that raises a building's credit in one of three modes, each needing its own set
 * of fields, and sends it to the server. ui_init wires every selector to open one shared bottom
 * sheet that shows only the matching list or picker, and one shared text watcher on the form
 * fields refreshes cached values, validity icons and the continue button through
 * checkContinueEnabling. nextAction checks the chosen mode's fields in order and calls
 * increaseCredit, which builds the request parameters and, on success, saves the returned credit
 * on the building and closes the screen. In the manual charge mode, getUserActiveCartable must
 * load the chosen unit's unpaid factors before a factor can be picked.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.IncreaseBudgetTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SimpleItemAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialCheckBox;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.TimeSelectComponent;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncreaseCreditActivity extends BaseActivity {

    /**
     * Null until a row is tapped in the type list; checkContinueEnabling, nextAction and the unit
     * row handler all branch on it.
     */
    BuildingCredit.IncreaseBudgetType selectedType;
    /**
     * The continue button; enableContinue and disableContinue change its look, and a click always
     * goes to nextAction, which checks the fields again.
     */
    WizzardButtonView btn_continue;
    LinearLayout pagePadding;
    ImageView header_image;
    MaterialTextField amount;
    MaterialSelectField increaseBudegtType;
    RecyclerView recyclerViewCreditType;
    RecyclerView recyclerViewUnit;
    RecyclerView recyclerViewFactor;
    IncreaseBudgetTypeAdapter adapter;
    SimpleItemAdapter simpleItemAdapterUnit;
    SimpleItemAdapter simpleItemAdapterFactor;
    BottomSheetBehavior sheetBehavior;
    View bg;
    LinearLayout layoutBottomSheet;
    DateSelectComponent dateSelectComponent;
    TimeSelectComponent timeSelectComponent;
    /**
     * Date parts copied from dateSelectComponent. A selectedYear of 0 means no date has been
     * chosen yet, and checkContinueEnabling and nextAction test for that.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    /**
     * -1 means no time has been confirmed. increaseCredit tests only the hour: when it is -1, the
     * payment date keeps chargeDate's own time of day.
     */
    int selectedHour = -1;
    int selectedMinute = -1;
    MaterialSelectField factors;
    MaterialCheckBox materialCheckBox;
    /**
     * Mirrors the checkbox state. increaseCredit sends it as 1 or 0.
     */
    boolean addLog = false;
    /**
     * Built by the text watcher from the date parts once a year is set. It stays null before that,
     * and increaseCredit then leaves payment_date out.
     */
    Date chargeDate;
    /**
     * Set by a tap in the unit sheet from unitList at the tapped position. nextAction requires it
     * in manual charge mode.
     */
    BuildingUnits selectedUnit = null;
    /**
     * Set together with selectedFactorID when a row in the factor sheet is tapped. nextAction
     * tests this object, not the ID.
     */
    BuildingCartableManager selectedFactor = null;
    MaterialTextField description;
    Building thisBuilding;
    /**
     * -1 means no factor. increaseCredit adds factor_id only when the value is not -1.
     */
    long selectedFactorID = -1l;
    /**
     * Cached by onTextChanged only while the field is non-empty, so they keep the last non-empty
     * value. nextAction checks the live field length before it uses them.
     */
    String amountText;
    String descriptionText;
    /**
     * Written from two places: onTextChanged stores the unit field's text, and a unit row tap then
     * replaces it with the unit's spUnitId.
     */
    String unitNumber;
    protected MaterialSelectField date;
    protected MaterialSelectField timePicker;
    /**
     * Filled in step with the unit titles, so a row position in the unit sheet is the index of the
     * same unit here.
     */
    ArrayList<BuildingUnits> unitList = new ArrayList<>();
    MaterialSelectField unit;

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the tag is already set for anything that call does.
        activityTAG = IncreaseCreditActivity.class.getSimpleName();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads set the same two base-class flags, so the screen is set up the
        // same way whichever one the system calls.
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
        // The layout must be inflated before any of the findViewById lookups below.
        setContentView(R.layout.activity_budget_increase);
        setSelectedSlidingBarItem(null);

        // Reads the building id from the "this_building" extra, with -1 when the extra is missing.
        // The intent must carry an extras bundle for this call to work.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1l));
        // finish() does not leave ui_init, so the rest of the method still runs. The unit list
        // setup below therefore checks thisBuilding again.
        if (thisBuilding == null) {
            finish();
        }

        // Locks the navigation drawer shut for this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        pagePadding = (LinearLayout) findViewById(R.id.page_padding);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        materialCheckBox = (MaterialCheckBox) findViewById(R.id.add_log);
        header_image = (ImageView) findViewById(R.id.header_image);
        unit = (MaterialSelectField) findViewById(R.id.unit);
        recyclerViewCreditType = (RecyclerView) findViewById(R.id.recycle_view_credit_type);
        recyclerViewUnit = (RecyclerView) findViewById(R.id.recycle_view_unit);
        recyclerViewFactor = (RecyclerView) findViewById(R.id.recycle_view_factor);
        bg = findViewById(R.id.bg);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        amount = (MaterialTextField) findViewById(R.id.amount);
        factors = (MaterialSelectField) findViewById(R.id.factor_id);
        description = (MaterialTextField) findViewById(R.id.title);
        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        timeSelectComponent = (TimeSelectComponent) findViewById(R.id.time_snak);
        date = (MaterialSelectField) findViewById(R.id.date);
        timePicker = (MaterialSelectField) findViewById(R.id.timePicker);

        // The date and time fields show numbers such as "year / month / day" and "HH:mm". Left
        // gravity and LTR direction keep them reading left to right; the direction call exists
        // only on API 17 and later, hence the guards.
        date.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            date.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        timePicker.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timePicker.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        increaseBudegtType = (MaterialSelectField) findViewById(R.id.increase_budget_type);
        amount.setTextInputEditTextDirectionLeft();
        // Keeps addLog in step with the checkbox, so increaseCredit reads the current state at
        // submit time.
        materialCheckBox.getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
            addLog = b;
        });
        unit.setRequired(true);
        // The three lists share one bottom sheet. Each selector below makes its own list visible
        // and hides the others along with the two pickers.
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        recyclerViewUnit.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewUnit.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnit.setHasFixedSize(true);

        recyclerViewFactor.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewFactor.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFactor.setHasFixedSize(true);

        // The sheet starts hidden. The callback shows the dimming background view as soon as the
        // sheet slides and hides it once the sheet is fully hidden.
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
        // Tapping the dimmed background hides the sheet, which in turn hides the background
        // through the callback above.
        bg.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // Titles, icons and units are added together for each unit, so index i means the same unit
        // in all three lists.
        ArrayList<Object> unitsTitle = new ArrayList<>();
        ArrayList<Integer> unitsImage = new ArrayList<>();
        unitList = new ArrayList<>();
        if (thisBuilding != null) {
            try {
                List<BuildingUnits> units = BuildingUnits.getUnitList(thisBuilding);
                for (BuildingUnits buildingUnits : units) {
                    // Unit label prefix plus the unit name and " - ", followed by the tenant's or
                    // owner's name depending on occupantType.
                    String s1 = "واحد " + buildingUnits.name + " - ";
                    SpannableStringBuilder str = new SpannableStringBuilder(s1);
                    // colors the occupant or owner name appended after the unit label
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_blue));

                    switch (buildingUnits.occupantType) {
                        case tenant:
                            str.append(buildingUnits.occupantName);
                            // The span covers just the appended name. For example, a 10-character
                            // prefix and a 4-character name give a span from 10 to 14.
                            str.setSpan(fcs, s1.length(), s1.length() + buildingUnits.occupantName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            break;
                        case owner:
                            str.append(buildingUnits.ownerName);
                            str.setSpan(fcs, s1.length(), s1.length() + buildingUnits.ownerName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            break;
                        // Any other occupant type gets the prefix only, with no name and no span.
                        default:
                            break;
                    }

                    unitsTitle.add(String.valueOf(str));
                    unitsImage.add(R.mipmap.bottom_sheet_icon_unit);
                    unitList.add(buildingUnits);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            simpleItemAdapterUnit = new SimpleItemAdapter(this, unitsTitle, unitsImage, R.layout.bottom_sheet_item_layout);
            // Opening the unit selector puts the unit adapter on its list and hides every other
            // sheet content before deciding what to show.
            unit.getClickableView().setOnClickListener(view -> {
                recyclerViewUnit.setAdapter(simpleItemAdapterUnit);
                recyclerViewUnit.setVisibility(View.VISIBLE);
                recyclerViewFactor.setVisibility(View.GONE);
                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);
                timeSelectComponent.setVisibility(View.GONE);
                // The unit list is loaded again here: with units, the sheet opens; with none, a
                // dialog offers to create one.
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    closeKeyboard(this);
                    Handler handler = new Handler();
                    // The sheet expands to half height 100 ms after the keyboard is asked to
                    // close, instead of in the same frame.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                        }
                    }, 100);

                    recyclerViewUnit
                            .addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // A row tap hides the sheet, picks unitList at the same
                                    // position and writes its label into the unit field.
                                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    selectedUnit = unitList.get(position);
                                    switch (selectedUnit.occupantType) {
                                        case tenant:
                                            // setText here fires the shared watcher, which marks
                                            // the field valid, stores the label text in unitNumber
                                            // and refreshes the continue button.
                                            unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.occupantName);
                                            break;
                                        case owner:
                                            unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.ownerName);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Runs after the watcher fired by setText above, so the unit's
                                    // spUnitId replaces the label text that was just stored in
                                    // unitNumber.
                                    unitNumber = String.valueOf(selectedUnit.spUnitId);

                                    // Moves focus to the next field for the mode: date for
                                    // creditor and other, factor for manual charge.
                                    switch (selectedType) {
                                        case creditor:
                                            date.getTextInputEditText().requestFocus();
                                            break;
                                        case manual_charge:
                                            factors.getTextInputEditText().requestFocus();
                                            break;
                                        case other:
                                            date.getTextInputEditText().requestFocus();
                                            break;
                                    }

                                }
                            }));


                } else {
                    // The accept action opens NewUnitActivity with the building's spBuildingId
                    // under the same "this_building" key that this screen reads at startup.
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(IncreaseCreditActivity.this, getResources().getString(R.string.add_unit), getResources().getString(R.string.add_new_unit), true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            Intent newUnitIntent = new Intent(IncreaseCreditActivity.this, NewUnitActivity.class);
                            newUnitIntent.putExtra("this_building", thisBuilding.spBuildingId);
                            startActivity(newUnitIntent);
                        }
                    });
                    materialDeleteDialog.show();
                }
            });
        }


        // Factors belong to a unit, so a tap loads them only after a unit is chosen; otherwise the
        // unit field shows its error.
        factors.setRequired(true);
        factors.getClickableView().setOnClickListener(view -> {
            if (selectedUnit != null) {
                getUserActiveCartable(this, thisBuilding, selectedUnit);
            } else {
                unit.setError(getResources().getString(R.string.error_unit_number));
            }
        });
        amount.setRequired(true);
        // Only the digits 0 to 9 can be typed; the text watcher adds the thousands separators.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Focusing the amount hides any open sheet so it does not cover the keyboard input.
        amount.getTextInputEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        description.setRequired(true);

        description.setVisibility(View.VISIBLE);
        // The keyboard's Done action on the description submits the form through nextAction, just
        // like the continue button.
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        description.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                IncreaseCreditActivity.this.nextAction();
                return true;
            }
            return false;
        });

        date.setRequired(true);
        // Shows only the date picker in the sheet. Unlike the lists, which open at half height, it
        // opens fully.
        date.getClickableView().setOnClickListener(v -> {
            closeKeyboard(IncreaseCreditActivity.this);
            recyclerViewCreditType.setVisibility(View.GONE);
            recyclerViewUnit.setVisibility(View.GONE);
            recyclerViewFactor.setVisibility(View.GONE);
            dateSelectComponent.setVisibility(View.VISIBLE);
            timeSelectComponent.setVisibility(View.GONE);
            // If the field has text, the picker starts from it; if it is empty, the picker is
            // reset.
            String perisanDateText = date.getTextInputEditText().getText().toString();
            if (perisanDateText.isEmpty()) {
                dateSelectComponent.resetDate();
            } else {
                dateSelectComponent.setPerisanDate(perisanDateText);
            }
            Handler handler = new Handler();
            handler.postDelayed(() -> MaterialSelectField.toggleBottomSheetComplete(sheetBehavior), 100);
            // The cancel and confirm handlers are set again on each opening. Cancel clears the
            // field text and copies whatever parts the component reports after cancelSelect.
            dateSelectComponent.getCancel().setOnClickListener(v1 -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                dateSelectComponent.cancelSelect(IncreaseCreditActivity.this);
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                date.getTextInputEditText().setText("");
            });
            // Confirm copies the chosen year, month and day and writes them unpadded with " / "
            // between them.
            dateSelectComponent.getOk().setOnClickListener(v2 -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.okSelect(IncreaseCreditActivity.this);
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        // This setText fires the shared watcher, which copies the parts again and
                        // rebuilds chargeDate from them.
                        date.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " +
                                dateSelectComponent.getSelectedDay());

                    }
            );
        });


        // The time field is not required and is not watched by textWatcher, so picking a time
        // never changes whether continue looks enabled.
        timePicker.getClickableView().setOnClickListener(v -> {
            closeKeyboard(this);
            recyclerViewCreditType.setVisibility(View.GONE);
            recyclerViewUnit.setVisibility(View.GONE);
            recyclerViewFactor.setVisibility(View.GONE);
            timeSelectComponent.setVisibility(View.VISIBLE);
            dateSelectComponent.setVisibility(View.GONE);

            String time = timePicker.getTextInputEditText().getText().toString();
            if (time.isEmpty()) {
                timeSelectComponent.resetDate();
            } else {
                timeSelectComponent.setTime(time);
            }

            Handler handler = new Handler();
            handler.postDelayed(() -> MaterialSelectField.toggleBottomSheetComplete(sheetBehavior), 100);

            // Cancel clears the shown time and copies the component's hour and minute after
            // cancelSelect into selectedHour and selectedMinute.
            timeSelectComponent.getCancel().setOnClickListener(v1 -> {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                description.getTextInputEditText().requestFocus();
                timeSelectComponent.cancelSelect();
                selectedHour = timeSelectComponent.getSelectedHour();
                selectedMinute = timeSelectComponent.getSelectedMinute();
                timePicker.getTextInputEditText().setText("");
            });
            timeSelectComponent.getOk().setOnClickListener(v2 -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        timeSelectComponent.okSelect(IncreaseCreditActivity.this);
                        selectedHour = timeSelectComponent.getSelectedHour();
                        selectedMinute = timeSelectComponent.getSelectedMinute();
                        // Pads each part to two digits: hour 7 and minute 5 become "07:05".
                        String lhour = timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour();
                        String lminute = timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute();
                        timePicker.getTextInputEditText().setText(lhour + ":" + lminute);
                    }
            );
        });

        // The three modes are listed in this order, so the row position in the type list maps to
        // this order.
        increaseBudegtType.setRequired(true);
        List<BuildingCredit.IncreaseBudgetType> IncreaseBudgetTypes = new ArrayList<>();
        IncreaseBudgetTypes.add(BuildingCredit.IncreaseBudgetType.manual_charge);
        IncreaseBudgetTypes.add(BuildingCredit.IncreaseBudgetType.creditor);
        IncreaseBudgetTypes.add(BuildingCredit.IncreaseBudgetType.other);

        adapter = new IncreaseBudgetTypeAdapter(IncreaseCreditActivity.this, IncreaseBudgetTypes);
        // Opens the type list at half height after the keyboard is asked to close, the same way as
        // the unit list.
        increaseBudegtType.getClickableView().setOnClickListener(view -> {
            recyclerViewCreditType.setAdapter(adapter);
            recyclerViewCreditType.setVisibility(View.VISIBLE);
            recyclerViewUnit.setVisibility(View.GONE);
            recyclerViewFactor.setVisibility(View.GONE);
            dateSelectComponent.setVisibility(View.GONE);
            timeSelectComponent.setVisibility(View.GONE);
            closeKeyboard(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                }
            }, 100);
        });
        recyclerViewCreditType
                .addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {

                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // The field shows the enum value's toString text, and the same position gives
                    // selectedType.
                    increaseBudegtType.getTextInputEditText().setText(adapter.increaseBudgetTypes.get(position).toString());
                    increaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
                    selectedType = adapter.increaseBudgetTypes.get(position);
                    // Date and time are shown for every mode. Creditor also shows unit and amount,
                    // manual charge shows unit and factor but hides amount, and other shows only
                    // amount.
                    if (selectedType != null) {
                        amount.setVisibility(View.VISIBLE);
                        date.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.VISIBLE);
                        switch (selectedType) {
                            case creditor:
                                unit.setVisibility(View.VISIBLE);
                                factors.setVisibility(View.GONE);
                                amount.setVisibility(View.VISIBLE);
                                amount.getTextInputEditText().requestFocus();
                                break;
                            case manual_charge:
                                unit.setVisibility(View.VISIBLE);
                                unit.getTextInputEditText().requestFocus();
                                factors.setVisibility(View.VISIBLE);
                                amount.setVisibility(View.GONE);
                                break;
                            case other:
                                unit.setVisibility(View.GONE);
                                factors.setVisibility(View.GONE);
                                amount.setVisibility(View.VISIBLE);
                                amount.getTextInputEditText().requestFocus();
                                break;
                        }
                    }
                    // Changing the mode changes which fields are required, so the button state is
                    // worked out again.
                    checkContinueEnabling();
                }));

        btn_continue.setOnClickListener(v -> nextAction());


        // One watcher serves six fields, so a change in any of them recomputes chargeDate,
        // reformats the amount and refreshes the button state.
        date.getTextInputEditText().addTextChangedListener(textWatcher);
        unit.getTextInputEditText().addTextChangedListener(textWatcher);
        factors.getTextInputEditText().addTextChangedListener(textWatcher);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        increaseBudegtType.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);

        // The padding view is shown only while the soft keyboard is open, so it makes room for the
        // keyboard.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                pagePadding.setVisibility(View.VISIBLE);
            } else {
                pagePadding.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Shows continue as enabled only when the fields the mode requires are filled. Manual charge
     * needs unit, factor and a year; creditor needs unit, description, amount and a year; other
     * needs description, amount and a year. Only the year is tested here, not the month.
     */
    private void checkContinueEnabling() {
        if (selectedType != null) {
            if (selectedType.equals(BuildingCredit.IncreaseBudgetType.manual_charge)) {
                if (unit.getTextInputEditText().getText().length() > 0 && factors.getTextInputEditText().getText().length() > 0 && selectedYear != 0) {
                    enableContinue();
                } else {
                    disableContinue();
                }
            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.creditor)) {
                if (unit.getTextInputEditText().getText().length() > 0 && description.getTextInputEditText().getText().length() > 0 && amount.getTextInputEditText()
                        .getText().length() > 0 && selectedYear != 0) {
                    enableContinue();
                } else {
                    disableContinue();
                }
            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.other)) {
                if (description.getTextInputEditText().getText().length() > 0 && amount.getTextInputEditText()
                        .getText()
                        .length() > 0 && selectedYear != 0) {
                    enableContinue();
                } else {
                    disableContinue();
                }
            } else {
                // Covers any enum value other than the three modes handled above.
                disableContinue();
            }
        } else {
            disableContinue();
        }
    }

    /**
     * Manual charge tests the chosen unit and factor objects, while creditor and other test the
     * field text. All three branches need both a year and a month before anything is sent.
     */
    private void nextAction() {
        // Checks run in order and only the first missing field of a branch gets its error.
        if (selectedType == null) {
            increaseBudegtType.setError(getResources().getString(R.string.error_budget_type));
        } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.manual_charge)) {
            if (selectedUnit == null) {
                unit.setError(getResources().getString(R.string.error_unit_number));
            } else if (selectedFactor == null) {
                factors.setError(getResources().getString(R.string.error_factor_id));
            } else if (selectedYear == 0 || selectedMonth == 0) {
                date.setError(getResources().getString(R.string.log_date_error));
            } else {
                // Manual charge sends no amount, an empty description and the chosen factor's ID.
                // increaseCredit therefore leaves amount out but still adds description as an
                // empty string.
                increaseCredit(IncreaseCreditActivity.this, thisBuilding, selectedType, null, selectedUnit, chargeDate, "", addLog,
                        selectedFactorID);
            }

        } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.other)) {
            if (amount.getTextInputEditText().getText().length() == 0) {
                amount.setError(getResources().getString(R.string.error_amount));
            } else if (selectedYear == 0 || selectedMonth == 0) {
                date.setError(getResources().getString(R.string.log_date_error));
            } else if (description.getTextInputEditText().getText().length() == 0) {
                description.setError(getResources().getString(R.string.error_description));
            } else {
                // Sends the cached comma-free amount and description with no unit and factor -1,
                // so increaseCredit leaves out both building_unit_id and factor_id.
                increaseCredit(IncreaseCreditActivity.this, thisBuilding, selectedType, amountText, null, chargeDate, descriptionText, addLog, -1);
            }

        } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.creditor)) {
            // Creditor checks the unit field's text but sends selectedUnit, which is set when the
            // unit row is tapped.
            if (unit.getTextInputEditText().getText().length() == 0) {
                unit.setError(getResources().getString(R.string.error_unit_number));
            } else if (amount.getTextInputEditText().getText().length() == 0) {
                amount.setError(getResources().getString(R.string.error_amount));
            } else if (selectedYear == 0 || selectedMonth == 0) {
                date.setError(getResources().getString(R.string.log_date_error));
            } else if (description.getTextInputEditText().getText().length() == 0) {
                description.setError(getResources().getString(R.string.error_description));
            } else {
                increaseCredit(IncreaseCreditActivity.this, thisBuilding, selectedType, amountText, selectedUnit, chargeDate, descriptionText, addLog,
                        -1);
            }
        }
    }

    /**
     * Enables the button, gives it the valid look and switches the header to the active image.
     */
    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus_active);
    }

    /**
     * Changes only the look and the header image; the button still takes clicks, and nextAction
     * checks the fields again.
     */
    private void disableContinue() {
        btn_continue.setInvalid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus);

    }


    /**
     * Sets the title from the building on each resume, hides the menu icon and works out the
     * button state again, since the fields may have changed while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.budget_increase) + "برای " + thisBuilding.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        checkContinueEnabling();

    }

    /**
     * Shared by six fields. afterTextChanged updates the date and reformats the amount;
     * onTextChanged marks fields valid and caches their values.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Once a year has been chosen, every watched change copies the date parts again. The
            // month is passed minus one, so month 1 reaches TimeUtil.getDate as 0.
            if (dateSelectComponent.getSelectedYear() != 0) {
                try {
                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                    selectedDay = dateSelectComponent.getSelectedDay();
                } catch (Throwable e) {
                }
                chargeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
            }
            // The watcher detaches itself from the amount field before calling setText there;
            // otherwise each of its own edits would call afterTextChanged again.
            try {
                amount.getTextInputEditText().removeTextChangedListener(this);
                String value = amount.getTextInputEditText().getText().toString();
                if (value != null) {
                    if (!value.equals("")) {
                        // A leading "." becomes "0.", and a leading "0" not followed by "." clears
                        // the field, so "05" becomes empty.
                        if (value.startsWith(".")) {
                            amount.getTextInputEditText().setText("0.");
                        }
                        if (value.startsWith("0") && !value.startsWith("0.")) {
                            amount.getTextInputEditText().setText("");
                        }
                        // Commas are stripped from the current text before it is formatted again
                        // with thousands separators. The cursor is then moved to the end, because
                        // setText resets it.
                        String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                        // value is the text read before the corrections above, so it is still
                        // non-empty at this point.
                        if (!value.equals(""))
                            amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                        amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());
                    }
                }

                // The watcher is attached again on both the normal path and the exception path, so
                // amount formatting keeps working after a failure.
                amount.getTextInputEditText().addTextChangedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
                amount.getTextInputEditText().addTextChangedListener(this);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each non-empty field gets its valid icon and color, and unit, description and amount
        // also store their text for later use.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (increaseBudegtType.getTextInputEditText().getText().length() > 0) {
                increaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
            }
            if (unit.getTextInputEditText().getText().length() > 0) {
                unit.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus, getResources().getColor(R.color.text_color_blue_valid));
                unitNumber = unit.getTextInputEditText().getText().toString();

            }
            if (factors.getTextInputEditText().getText().length() > 0) {
                factors.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus, getResources().getColor(R.color.text_color_blue_valid));
            }
            if (description.getTextInputEditText().getText().length() > 0) {
                description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
                descriptionText = description.getTextInputEditText().getText().toString();
            }
            if (amount.getTextInputEditText().getText().length() > 0) {
                amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                // The cached amount has its commas removed so increaseCredit can parse it as a
                // long.
                amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
            }
            // Runs on every change in any watched field, so the button look always follows the
            // current text.
            checkContinueEnabling();
        }

    };


    /**
     * Builds the optional request parameters from the arguments and the time picker, then sends
     * the increase request. On success it saves the returned credit on the building and closes the
     * screen; on failure it shows the server's msg or a generic retry message.
     */
    public void increaseCredit(Context context, final Building building, BuildingCredit.IncreaseBudgetType type, final String amountStr, final BuildingUnits selectedUnit,
                               final Date chargeDate, final String description, boolean addLog, long factor_id) {
        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true, the progress is stopped and nothing is sent.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        long amount = 0;

        HashMap<String, Object> params = new HashMap<>();
        // Only a null description is left out, so the empty string from manual charge is still
        // sent.
        if (description != null) {
            params.put("description", description);
        }

        if (factor_id != -1) {
            params.put("factor_id", factor_id);
        }

        if (chargeDate != null) {
            String chargeDateFinalString;
            // Only selectedHour is tested, but the hour and minute are read from
            // timeSelectComponent. With hour 9 and minute 30 the value becomes the chargeDate's
            // yyyy-MM-dd followed by " 09:30:00".
            if (selectedHour != -1) {
                String lhour = timeSelectComponent.getSelectedHour() < 10 ? "0" + timeSelectComponent.getSelectedHour() : "" + timeSelectComponent.getSelectedHour();
                String lminute = timeSelectComponent.getSelectedMinute() < 10 ? "0" + timeSelectComponent.getSelectedMinute() : "" + timeSelectComponent.getSelectedMinute();

                // Locale.US keeps the formatted digits ASCII whatever the device locale is.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                chargeDateFinalString = simpleDateformat.format(chargeDate);
                chargeDateFinalString = chargeDateFinalString + " " + lhour + ":" + lminute + ":00";

            } else {
                // With no confirmed time, the full date and time come from chargeDate itself.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                chargeDateFinalString = simpleDateformat.format(chargeDate);
            }
            params.put("payment_date", chargeDateFinalString);
        }

        if (selectedUnit != null) {
            params.put("building_unit_id", selectedUnit.spUnitId);
        }

        if (amountStr != null) {
            // The amount is stripped of commas once more and parsed as a long, so it is sent as a
            // number rather than as text.
            amount = Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amountStr));
            params.put("amount", amount);
        }

        // The building id goes as a string and the mode as its enum name(), not toString(),
        // together with the increase action, the log flag as 1 or 0, and the parameter map.
        RetrofitClient.getApiService(context).increaseCredit(String.valueOf(building.spBuildingId), type.name(), BuildingCredit.CreditAction.increase.toString(),
                addLog ? 1 :
                        0, params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The body is turned back into JSON with Gson so it can be read with
                        // org.json, whose getters need the exact key names.
                        String responseString = CustomGson.getGson().toJson(response.body());
                        JSONObject jObjError = new JSONObject(responseString);
                        JSONObject dataObject = (JSONObject) jObjError.get("data");
                        // org.json's get throws JSONException for a missing key instead of
                        // returning null. A response without data.credit therefore skips the save
                        // but still reaches finish().
                        if (dataObject.get("credit") != null) {
                            thisBuilding.setBudgetCredit(String.valueOf(dataObject.getLong("credit")));
                        }
                        thisBuilding.update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finish() is outside the try, so any successful response closes the screen
                    // even if the body could not be read.
                    finish();
                } else {
                    String messageString;
                    try {
                        // Error bodies are expected to hold a msg string. Any problem reading it,
                        // including a missing error body, falls back to the generic retry message.
                        String responseString = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(responseString);
                        messageString = (String) jObjError.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        messageString = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, messageString, true);
                    dialog.show();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String messageString = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, messageString);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Requests the chosen unit's factors with the not_paid status and turns each entry of data
     * into a BuildingCartableManager with its fixes and items. A non-empty result opens the factor
     * sheet; an empty one shows a no-factor dialog.
     */
    public void getUserActiveCartable(final Context context, final Building selectedBuilding, final BuildingUnits selectedUnit) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(context)
                .getUserActiveCartable(selectedBuilding.spBuildingId, selectedUnit.spUnitId, ApiCartable.FactorStatus.not_paid.toString(), 0).enqueue(
                new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<BuildingCartableManager> factorList = new ArrayList<>();
                            ArrayList<Object> factorsTitle = new ArrayList<>();
                            ArrayList<Integer> factorsImage = new ArrayList<>();

                            try {
                                String responseString = CustomGson.getGson().toJson(response.body());
                                JSONObject jObjError = new JSONObject(responseString);
                                // data must be an array. A non-array value throws
                                // ClassCastException, which the JSONException handler below does
                                // not catch.
                                JSONArray jsonArray = (JSONArray) jObjError.get("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject factorObject = jsonArray.getJSONObject(i);
                                    BuildingCartableManager buildingCartableManager = new BuildingCartableManager();
                                    buildingCartableManager.setSpCartableId(factorObject.getLong("id"));
                                    buildingCartableManager.setBuildingUnitId(factorObject.getLong("building_unit_id"));
                                    buildingCartableManager.setShareMonth(String.valueOf(factorObject.get("share_month")));
                                    buildingCartableManager.setShareYear(String.valueOf(factorObject.get("share_year")));

                                    // fixes is read as text and parsed again as an array, so it is
                                    // accepted whether it arrives as an array object or as its
                                    // string form.
                                    JSONArray fixArray = new JSONArray(String.valueOf(factorObject.get("fixes")));
                                    ArrayList<BuildingCartableFixManager> fixManagers = new ArrayList<>();
                                    for (int j = 0; j < fixArray.length(); j++) {
                                        JSONObject jsonFix = (JSONObject) fixArray.get(j);
                                        BuildingCartableFixManager BuildingCartableFixManager = new BuildingCartableFixManager();
                                        BuildingCartableFixManager.setId(String.valueOf(jsonFix.getLong("id")));
                                        BuildingCartableFixManager.setTitle(String.valueOf(jsonFix.get("share_fix_title")));
                                        BuildingCartableFixManager.setAmount(String.valueOf(jsonFix.getLong("share_fix_amount")));
                                        fixManagers.add(BuildingCartableFixManager);
                                    }
                                    buildingCartableManager.setFixes(fixManagers);

                                    // Items are stored in the same fix type as fixes, but also
                                    // keep their unit_share_factor_id.
                                    JSONArray itemArray = new JSONArray(String.valueOf(factorObject.get("items")));
                                    ArrayList<BuildingCartableFixManager> itemManagers = new ArrayList<>();
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        JSONObject jsonItem = (JSONObject) itemArray.get(j);
                                        BuildingCartableFixManager itemManager = new BuildingCartableFixManager();
                                        itemManager.setId(String.valueOf(jsonItem.getLong("id")));
                                        itemManager.setTitle(String.valueOf(jsonItem.get("share_item_info")));
                                        itemManager.setAmount(String.valueOf(jsonItem.getLong("share_item_amount")));
                                        itemManager.setShareFactorID(String.valueOf(jsonItem.getString("unit_share_factor_id")));

                                        itemManagers.add(itemManager);
                                    }
                                    buildingCartableManager.setItems(itemManagers);

                                    factorList.add(buildingCartableManager);
                                    // The title joins the share month and year with " - ", and
                                    // factorsTitle is added to in step with factorList, so a row
                                    // position picks the same factor.
                                    String title = "فاکتور " + buildingCartableManager.getShareMonth() + " - " + buildingCartableManager.getShareYear();
                                    factorsTitle.add(title);
                                    factorsImage.add(R.mipmap.bottom_sheet_icon_budget_type_unit_factor_paid);

                                }
                                // The sheet shows factors only when at least one came back;
                                // otherwise a dialog says there are none.
                                if (factorList.size() > 0) {
                                    simpleItemAdapterFactor = new SimpleItemAdapter(IncreaseCreditActivity.this, factorsTitle, factorsImage, R.layout.bottom_sheet_item_layout);
                                    recyclerViewFactor.setAdapter(simpleItemAdapterFactor);
                                    recyclerViewFactor.setVisibility(View.VISIBLE);
                                    recyclerViewCreditType.setVisibility(View.GONE);
                                    recyclerViewUnit.setVisibility(View.GONE);
                                    dateSelectComponent.setVisibility(View.GONE);
                                    timeSelectComponent.setVisibility(View.GONE);
                                    closeKeyboard(IncreaseCreditActivity.this);
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> MaterialSelectField.toggleBottomSheetHalf(sheetBehavior), 100);

                                    RecyclerItemClickListener.attach(recyclerViewFactor, new RecyclerItemClickListener(getActivity(), (view, position) -> {

                                                // A row tap hides the sheet and stores the factor
                                                // and its ID. The setText below fires the watcher,
                                                // which marks the factor field valid and refreshes
                                                // the button state.
                                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                                selectedFactor = factorList.get(position);
                                                selectedFactorID = selectedFactor.getSpCartableId();
                                                factors.getTextInputEditText().setText("فاکتور" + selectedFactor.getShareMonth() + " - " + selectedFactor.getShareYear());
                                            }));

                                } else {
                                    MaterialMessageDialog dialog = new MaterialMessageDialog(context,
                                            context.getResources().getString(R.string
                                                    .error), context.getResources().getString(R.string.no_factor), true);
                                    dialog.show();
                                }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            String messageString;
                            try {
                                // Same fallback as in increaseCredit: the server's msg if it can
                                // be read, otherwise the generic retry text.
                                String responseString = response.errorBody().string();
                                JSONObject jObjError = new JSONObject(responseString);
                                messageString = (String) jObjError.get("msg");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                messageString = context.getString(R.string.try_again);
                            }
                            MaterialMessageDialog dialog = new MaterialMessageDialog(context,
                                    context.getResources().getString(R.string
                                            .error), messageString, true);
                            dialog.show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        String messageString = context.getString(R.string.try_again);
                        MessageToast messageToast = new MessageToast(context, messageString);
                        messageToast.show(Toast.LENGTH_SHORT);
                    }
                });

    }


    @Override
    public void onBackPressed() {
        // Back first hides an open sheet; only when the sheet is already hidden does it leave the
        // screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
