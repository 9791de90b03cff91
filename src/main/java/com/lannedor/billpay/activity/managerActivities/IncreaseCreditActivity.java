/*
 * Runs a form that raises a building's budget credit, where the chosen credit type decides which
 * fields are shown and required: unit, invoice, amount, date and description. One bottom sheet
 * hosts a type list, a unit list, an invoice list or a date picker, one at a time; each select
 * field hides the other three, closes the keyboard and opens the sheet after a short delay. One
 * TextWatcher on every field caches typed values, reformats the amount and re-checks whether
 * continue can be enabled. nextAction validates by type and calls increaseCredit, which sends the
 * request and, on success, stores the returned credit on the Building and finishes.
 * getUserActiveCartable loads the selected unit's invoices into the invoice list.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.IncreaseBudgetTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SimpleItemAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialCheckBox;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCredit;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncreaseCreditActivity extends BaseActivity {

    /**
     * The amount field accepts digits only; the TextWatcher rewrites it with thousands formatting
     * and caches its text in amountText.
     */
    MaterialTextField amount;
    MaterialTextField description;
    /**
     * Invoice selector, used only for the manual_charge type; its list is filled by
     * getUserActiveCartable once a unit is chosen.
     */
    MaterialSelectField factors;
    MaterialSelectField unit;
    MaterialCheckBox materialCheckBox;

    protected MaterialSelectField date;
    MaterialSelectField increaseBudegtType;
    RecyclerView recyclerViewCreditType;
    RecyclerView recyclerViewUnit;
    RecyclerView recyclerViewFactor;
    View bg;
    LinearLayout layoutBottomSheet;
    IncreaseBudgetTypeAdapter adapter;
    SimpleItemAdapter simpleItemAdapterUnit;
    SimpleItemAdapter simpleItemAdapterFactor;
    /**
     * Date picker shown inside the shared bottom sheet; its selected year, month and day are
     * copied into selectedYear/Month/Day.
     */
    DateSelectComponent dateSelectComponent;
    /**
     * Spacer made visible while the soft keyboard is open and hidden when it closes.
     */
    LinearLayout pagePadding;

    WizzardButtonView btn_continue;
    ImageView header_image;
    /**
     * One sheet is shared by the type, unit and invoice lists and the date picker; callers set
     * which child is visible before opening it.
     */
    BottomSheetBehavior sheetBehavior;

    /**
     * Loaded in ui_init from the "this_building" extra; increaseCredit writes the returned credit
     * back into it.
     */
    Building thisBuilding;
    boolean isOpen = false;

    /**
     * A year of 0 means no date is chosen yet; checkContinueEnabling tests selectedYear and
     * nextAction tests selectedYear and selectedMonth.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;

    /**
     * Mirrors the checkbox and is passed to increaseCredit as addToLogs.
     */
    boolean addLog = false;

    /**
     * Null until a type is picked from the type list; checkContinueEnabling and nextAction both
     * branch on it first.
     */
    BuildingCredit.IncreaseBudgetType selectedType;
    /**
     * Set only by a tap in the unit list; the invoice field refuses to fetch while it is null.
     */
    BuildingUnits selectedUnit = null;
    /**
     * Set by a tap in the invoice list; its cartable id is sent as shareId for manual_charge.
     */
    BuildingCartableManager selectedFactor = null;
    /**
     * Kept so each new invoice fetch can remove the previous click listener before attaching its
     * own.
     */
    RecyclerItemClickListener factorTouchListener = null;
    /**
     * Set to the unit's spUnitId on selection, but the TextWatcher also overwrites it with the
     * unit field's text whenever that text changes.
     */
    String unitNumber;
    String descriptionText;
    String amountText;
    /**
     * Built in afterTextChanged from the selected date parts; passed to increaseCredit for the
     * other and creditor types.
     */
    Date chargeDate;

    /**
     * activityTAG is assigned before delegating to BaseActivity.onStart.
     */
    @Override
    public void onStart() {
        activityTAG = "IncreaseCreditActivity";
        super.onStart();
    }

    /**
     * Both onCreate overloads call super and then clear the BaseActivity flags isMain and
     * handleBackKey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    /**
     * Builds the whole form: binds the views, sets up the shared bottom sheet, then wires the
     * units, invoices, amount, description, date and type pickers, and attaches one TextWatcher to
     * every field.
     */
    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.activity_budget_increase);
        setSelectedSlidingBarItem(null);

        // A missing extra becomes id -1. If no Building is found, finish() is requested, but the
        // method keeps running, so later steps check thisBuilding for null.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null)
            finish();

        // Locks the navigation drawer closed on this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        pagePadding = findViewById(R.id.page_padding);

        btn_continue = findViewById(R.id.btn_continue);
        materialCheckBox = findViewById(R.id.add_log);
        header_image = findViewById(R.id.header_image);
        unit = findViewById(R.id.unit);
        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);
        recyclerViewUnit = findViewById(R.id.recycle_view_unit);
        recyclerViewFactor = findViewById(R.id.recycle_view_factor);
        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        amount = findViewById(R.id.amount);
        factors = findViewById(R.id.factor_id);
        description = findViewById(R.id.title);

        dateSelectComponent = findViewById(R.id.date_snak);
        date = findViewById(R.id.date);
        date.getTextInputEditText().setGravity(Gravity.LEFT);
        // setTextDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices get just the
        // left gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            date.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);


        increaseBudegtType = findViewById(R.id.increase_budget_type);

        amount.setTextInputEditTextDirectionLeft();

        materialCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check_status) {
                addLog = check_status;
            }
        });

        // The three lists share the sheet, and each gets its own vertical layout manager and
        // default item animator.
        unit.setRequired(true);

        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);
        recyclerViewUnit.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewUnit.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnit.setHasFixedSize(true);
        recyclerViewFactor.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewFactor.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFactor.setHasFixedSize(true);

        //bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden. The dim background bg is shown while the sheet slides and
        // hidden once the sheet reaches the hidden state; tapping bg hides the sheet.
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
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        //------------------------------------------------------units-----------------------------------------------
        final ArrayList<String> unitList_string = new ArrayList<>();
        // Three parallel lists holding label, icon and unit. They stay index-aligned, so a tapped
        // adapter position indexes straight into unitList.
        ArrayList<Integer> unitList_icons = new ArrayList<>();
        final ArrayList<BuildingUnits> unitList = new ArrayList<>();

        if (thisBuilding != null) {
            try {
                // Each label is a prefix with the unit name and " - ", followed by the owner's or
                // the occupant's name coloured blue. With unit name "12" the prefix is 10
                // characters, so a 4-character name is spanned from 10 to 14.
                for (BuildingUnits bu : BuildingUnits.getUnitList(thisBuilding)) {
                    String unt = "واحد " + bu.name + " - ";
                    SpannableStringBuilder builder = new SpannableStringBuilder(unt);
                    ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_blue));
                    // Occupant types other than owner and tenant append no name, so their label
                    // ends with " - ".
                    switch (bu.occupantType) {
                        case owner:
                            builder.append(bu.ownerName);
                            builder.setSpan(blueForegroundColorSpan, unt.length(), unt.length() + bu.ownerName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            break;
                        case tenant:
                            builder.append(bu.occupantName);
                            builder.setSpan(blueForegroundColorSpan, unt.length(), unt.length() + bu.occupantName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    unitList_string.add(String.valueOf(builder));
                    unitList_icons.add(R.mipmap.bottom_sheet_icon_unit);
                    unitList.add(bu);
                }
            } catch (Exception ignored) {
                // An exception stops the loop, so only the units added before it appear in the
                // list.
                ignored.printStackTrace();
            }

            simpleItemAdapterUnit = new SimpleItemAdapter(this, unitList_string, unitList_icons, R.layout.bottom_sheet_item_layout);

            // Shows only the unit list in the sheet. If the building has no units, it offers to
            // open NewUnitActivity for the building's spBuildingId instead.
            unit.getClickableView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    recyclerViewUnit.setAdapter(simpleItemAdapterUnit);
                    recyclerViewUnit.setVisibility(View.VISIBLE);
                    recyclerViewFactor.setVisibility(View.GONE);

                    recyclerViewCreditType.setVisibility(View.GONE);
                    dateSelectComponent.setVisibility(View.GONE);

                    if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                        closeKeyboard(IncreaseCreditActivity.this);

                        // The sheet is opened half-way 100 ms after closeKeyboard, on a new
                        // Handler.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            }
                        }, 100);

                        // A tap hides the sheet, records the unit, writes its label into the field
                        // and moves focus to the next field for the chosen type.
                        recyclerViewUnit.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                selectedUnit = unitList.get(position);

                                switch (selectedUnit.occupantType) {
                                    case owner:
                                        unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.ownerName);
                                        break;
                                    case tenant:
                                        unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.occupantName);
                                        break;
                                }

                                // Must come after setText above: that setText fires the
                                // TextWatcher, which sets unitNumber to the label text, and this
                                // line puts back the numeric unit id.
                                unitNumber = String.valueOf(selectedUnit.spUnitId);

                                // For other and creditor, focus moves to the date; for
                                // manual_charge, it moves to the invoice field.
                                switch (selectedType) {
                                    case other:
                                        date.getTextInputEditText().requestFocus();
                                        break;
                                    case creditor:
                                        date.getTextInputEditText().requestFocus();
                                        break;
                                    case manual_charge:
                                        factors.getTextInputEditText().requestFocus();
                                        break;
                                }
                            }
                        }));
                    }
                    else {
                        MaterialDeleteDialog dialog = new MaterialDeleteDialog(IncreaseCreditActivity.this, getResources().getString(R.string.add_unit), getResources().getString(R.string.add_new_unit), true, new MaterialDeleteDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {
                                Intent intent = new Intent(IncreaseCreditActivity.this, NewUnitActivity.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
        //------------------------------------------------------factors-----------------------------------------------
        factors.setRequired(true);
        // Invoices belong to a unit, so with no unit selected the tap only flags the unit field.
        factors.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUnit != null) {
                    getUserActiveCartable(IncreaseCreditActivity.this, thisBuilding, selectedUnit);
                }
                else {
                    unit.setError(getResources().getString(R.string.error_unit_number));
                }
            }
        });

        amount.setRequired(true);
        // The key listener allows only digits to be typed; the commas added by the formatter come
        // through setText, which the key listener does not filter.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Focusing the amount hides any open sheet so it does not cover the keyboard input.
        amount.getTextInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        description.setRequired(true);
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done key runs the same validation and submit path as the continue button.
        description.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        date.setRequired(true);
        // Shows only the date picker and opens the sheet fully expanded, unlike the half-open
        // lists; the OK and Cancel handlers are set again on every open.
        date.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(IncreaseCreditActivity.this);

                recyclerViewCreditType.setVisibility(View.GONE);
                recyclerViewUnit.setVisibility(View.GONE);
                recyclerViewFactor.setVisibility(View.GONE);

                dateSelectComponent.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);

                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        // Cancel resets the picker, copies its parts back into the fields and
                        // empties the date text; emptying the text fires the TextWatcher, which
                        // reads the parts once more.
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.cancelSelect(IncreaseCreditActivity.this);
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        date.getTextInputEditText().setText("");
                    }
                });
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.okSelect(IncreaseCreditActivity.this);
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();

                        // Shown as "year / month / day". The setText fires the TextWatcher, whose
                        // afterTextChanged rebuilds chargeDate from these parts.
                        date.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                    }
                });
            }
        });
        //------------------------------------------------------budget types-----------------------------------------------
        increaseBudegtType.setRequired(true);
        // The list order manual_charge, creditor, other sets the adapter positions, which map back
        // through adapter.increaseBudgetTypes.
        List<BuildingCredit.IncreaseBudgetType> increaseBudgetTypeList = new ArrayList<>();
        increaseBudgetTypeList.add(BuildingCredit.IncreaseBudgetType.manual_charge);
        increaseBudgetTypeList.add(BuildingCredit.IncreaseBudgetType.creditor);
        increaseBudgetTypeList.add(BuildingCredit.IncreaseBudgetType.other);

        adapter = new IncreaseBudgetTypeAdapter(this, increaseBudgetTypeList);
        increaseBudegtType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewCreditType.setAdapter(adapter);
                recyclerViewCreditType.setVisibility(View.VISIBLE);

                recyclerViewUnit.setVisibility(View.GONE);
                recyclerViewFactor.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);

                closeKeyboard(IncreaseCreditActivity.this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
            }
        });

        // Choosing a type sets which fields show. other shows amount, date and description;
        // creditor adds the unit; manual_charge shows only the unit and invoice and makes the
        // description optional.
        recyclerViewCreditType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // This setText fires the TextWatcher, which runs checkContinueEnabling before
                // selectedType is updated below, so the explicit call at the end is needed to
                // re-check with the new type.
                increaseBudegtType.getTextInputEditText().setText(adapter.increaseBudgetTypes.get(position).toString());
                increaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));

                selectedType = adapter.increaseBudgetTypes.get(position);
                if (selectedType != null) {
                    amount.setVisibility(View.VISIBLE);
                    date.setVisibility(View.VISIBLE);

                    switch (selectedType) {
                        case other:
                            unit.setVisibility(View.GONE);
                            factors.setVisibility(View.GONE);
                            description.setVisibility(View.VISIBLE);
                            description.setRequired(true);

                            amount.setVisibility(View.VISIBLE);
                            amount.getTextInputEditText().requestFocus();
                            break;
                        case creditor:
                            unit.setVisibility(View.VISIBLE);
                            factors.setVisibility(View.GONE);
                            description.setVisibility(View.VISIBLE);
                            description.setRequired(true);

                            amount.setVisibility(View.VISIBLE);
                            amount.getTextInputEditText().requestFocus();
                            break;
                        case manual_charge:
                            unit.setVisibility(View.VISIBLE);
                            unit.getTextInputEditText().requestFocus();
                            factors.setVisibility(View.VISIBLE);

                            description.setVisibility(View.GONE);
                            amount.setVisibility(View.GONE);
                            date.setVisibility(View.GONE);
                            description.setRequired(false);
                            break;
                        default:
                            break;
                    }
                }
                // Re-checks continue with the type just stored, after all visibility changes.
                checkContinueEnabling();
            }
        }));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // One watcher covers six fields, so any edit re-validates the whole form and also re-runs
        // the amount reformatting in afterTextChanged.
        date.getTextInputEditText().addTextChangedListener(textWatcher);
        unit.getTextInputEditText().addTextChangedListener(textWatcher);
        factors.getTextInputEditText().addTextChangedListener(textWatcher);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        increaseBudegtType.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);

        // The spacer is shown while the keyboard is open and hidden when it closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen)
                    pagePadding.setVisibility(View.VISIBLE);
                else
                    pagePadding.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks field text lengths per type, not the selected objects. manual_charge needs unit and
     * invoice text; creditor needs unit, description, amount and a date; other needs description,
     * amount and a date. With no type, or any other value, continue stays disabled.
     */
    private void checkContinueEnabling() {
        if (selectedType != null) {
            if (selectedType.equals(BuildingCredit.IncreaseBudgetType.manual_charge)) {
                if (unit.getTextInputEditText().getText().length() > 0 && factors.getTextInputEditText().getText().length() > 0) {
                    enableContinue();
                } else
                    disableContinue();
            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.creditor)) {
                // Example: a creditor form with unit, description and amount filled in but no date
                // picked has selectedYear 0, so it stays disabled.
                if (unit.getTextInputEditText().getText().length() > 0 && description.getTextInputEditText().getText().length() > 0 &&
                        amount.getTextInputEditText().getText().length() > 0 && selectedYear != 0) {
                    enableContinue();
                } else
                    disableContinue();
            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.other)) {
                if (description.getTextInputEditText().getText().length() > 0 && amount.getTextInputEditText().getText().length() > 0 && selectedYear != 0) {
                    enableContinue();
                } else
                    disableContinue();
            } else
                disableContinue();
        } else
            disableContinue();
    }

    /**
     * Validates in a fixed order per type, puts an error only on the first failing field and
     * returns; only a fully valid form reaches increaseCredit.
     */
    private void nextAction() {
        if (selectedType == null) {
            increaseBudegtType.setError(getResources().getString(R.string.error_budget_type));
        } else {
            if (selectedType.equals(BuildingCredit.IncreaseBudgetType.manual_charge)) {
                if (selectedUnit == null)
                    unit.setError(getResources().getString(R.string.error_unit_number));
                else {
                    // For manual_charge, amount, date and unit are not sent as values: amount and
                    // date are null, the description is empty, and the chosen invoice's cartable
                    // id is the shareId.
                    if (selectedFactor == null)
                        factors.setError(getResources().getString(R.string.error_factor_id));
                    else
                        increaseCredit(this, thisBuilding, selectedType, null, selectedUnit, null, "", addLog, selectedFactor.getSpCartableId());
                }
            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.other)) {
                if (amount.getTextInputEditText().getText().length() == 0)
                    amount.setError(getResources().getString(R.string.error_amount));
                else {
                    // A date counts as missing if either the year or the month is 0; the day is
                    // not checked.
                    if (selectedYear == 0 || selectedMonth == 0)
                        date.setError(getResources().getString(R.string.log_date_error));
                    else {
                        if (description.getTextInputEditText().getText().length() == 0)
                            description.setError(getResources().getString(R.string.error_description));
                        else {
                            // Sends the cached amountText and descriptionText rather than reading
                            // the fields again, with no unit and a shareId of -1.
                            increaseCredit(this, thisBuilding, selectedType, amountText, null, chargeDate, descriptionText, addLog, -1);
                        }
                    }
                }

            } else if (selectedType.equals(BuildingCredit.IncreaseBudgetType.creditor)) {
                // For creditor, the unit is checked through its field text, and the selectedUnit
                // object is what gets sent.
                if (unit.getTextInputEditText().getText().length() == 0) {
                    unit.setError(getResources().getString(R.string.error_unit_number));
                } else if (amount.getTextInputEditText().getText().length() == 0) {
                    amount.setError(getResources().getString(R.string.error_amount));
                } else {
                    if (selectedYear == 0 || selectedMonth == 0)
                        date.setError(getResources().getString(R.string.log_date_error));
                    else {
                        if (description.getTextInputEditText().getText().length() == 0) {
                            description.setError(getResources().getString(R.string.error_description));
                        } else {
                            increaseCredit(this, thisBuilding, selectedType, amountText, selectedUnit, chargeDate, descriptionText, addLog, -1);
                        }
                    }
                }
            }
        }
    }


    /**
     * Enables the button, gives it the valid style and switches the header to its active image.
     */
    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus_active);

    }

    /**
     * Gives the button its invalid style and switches the header back to its inactive image.
     */
    private void disableContinue() {
        btn_continue.setInvalid();
        header_image.setImageResource(R.mipmap.form_header_budget_plus);
    }

    /**
     * Shared by all six fields. Each change refreshes valid styling, caches values and the date,
     * reformats the amount and re-checks continue.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            if (increaseBudegtType.getTextInputEditText().getText().length() > 0)
                increaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_plus_focus, getResources().getColor(R.color.text_color_blue_valid));
            // Values are cached only while their field is non-empty, so clearing a field keeps the
            // old cache; nextAction checks the field text lengths itself before using them.
            if (unit.getTextInputEditText().getText().length() > 0) {
                unit.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus, getResources().getColor(R.color.text_color_blue_valid));
                unitNumber = unit.getTextInputEditText().getText().toString();
            }
            if (factors.getTextInputEditText().getText().length() > 0)
                factors.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus, getResources().getColor(R.color.text_color_blue_valid));
            if (description.getTextInputEditText().getText().length() > 0) {
                description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
                descriptionText = description.getTextInputEditText().getText().toString();
            }
            if (amount.getTextInputEditText().getText().length() > 0){
                amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                // amountText is the field text passed through trimCommaOfString, so it holds no
                // thousands commas and can be sent as a number.
                amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
            }

            checkContinueEnabling();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the picker parts on every edit to any field; a failure keeps the previous
            // values.
            try {
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();

            } catch (Throwable ignored) {
            }

            if (selectedYear != 0) {
                // The month is passed minus one, so a picked month 1 goes in as 0.
                chargeDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
            }
            try {
                // The watcher is removed while the amount is rewritten so its own setText calls do
                // not fire it again; it is added back on both the normal and the exception path.
                amount.getTextInputEditText().removeTextChangedListener(this);
                String value = amount.getTextInputEditText().getText().toString();

                if (value != null && !value.equals("")) {
                    // A leading "." becomes "0.".
                    if (value.startsWith(".")) {
                        amount.getTextInputEditText().setText("0.");
                    }
                    // A leading zero not followed by "." empties the field, so typing "0" first
                    // gives an empty amount.
                    if (value.startsWith("0") && !value.startsWith("0.")) {
                        amount.getTextInputEditText().setText("");
                    }
                    // Strips commas and writes the text back formatted, for example typed digits
                    // "12345" go through getDecimalFormattedString. The check on value uses the
                    // text read before the two rewrites above.
                    String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                    if (!value.equals(""))
                        amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                    // Moves the cursor to the end, since setText would otherwise reset it.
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
            // The title is the budget_increase string, a fixed word and the building title; the
            // menu icon is hidden on this form.
            actionBar.getTitleView().setText(getString(R.string.budget_increase) + "برای " + thisBuilding.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // Re-checks continue on resume, for example after returning from NewUnitActivity.
        checkContinueEnabling();
    }

    //------------------------------------------------INCREASE CREDIT---------------------------------------------
    public void increaseCredit(final Context context, Building thisBuilding, BuildingCredit.IncreaseBudgetType type, String amont, BuildingUnits thisUnit, Date chargeDate, String description, boolean addToLogs, long shareId) {

        // Shows progress and, if forceOnline reports it must stop (returns true), hides progress
        // and returns. Otherwise it registers a result callback and sends the request through
        // ApiCredit; an exception while doing so hides progress and shows a retry toast.
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String ErrorMessage, Object retResult0) {
                    stopProgress(layoutProgressBar);
                    // On success, the response body bytes are decoded as UTF-8 JSON and
                    // "data.credit" is stored on the building before the activity finishes. On
                    // failure, the server's message is shown in a dialog and the form stays open.
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        byte[] data = (byte[]) retResult0;
                        String ss = null;
                        try {
                            ss = new String(data, "UTF-8");
                            JSONObject mainObject = new JSONObject(ss);
                            JSONObject dataObject = (JSONObject) mainObject.get("data");
                            // JSONObject.get throws JSONException when "credit" is absent, which
                            // jumps to the catch and skips update(), but finish() below still
                            // runs.
                            if (dataObject.get("credit") != null)
                                IncreaseCreditActivity.this.thisBuilding.setBudgetCredit(String.valueOf(dataObject.get("credit")));
                            IncreaseCreditActivity.this.thisBuilding.update();

                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Finishes after any successful result code, even if parsing the body
                        // failed.
                        finish();
                    } else {
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, context.getResources().getString(R.string.error), ErrorMessage, true);
                        dialog.show();
                    }
                }
            });
            // type.name() sends the enum constant's name, for example "creditor".
            apiCredit.increaseCredit(thisBuilding, type.name().toString(), amont, description, thisUnit, chargeDate, addToLogs, shareId);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(Toast.LENGTH_SHORT);
        }
    }

    //------------------------------------------------GET USER CARTABLE---------------------------------------------
    public void getUserActiveCartable(final Context context, Building thisBuilding, BuildingUnits thisUnit) {
        // Follows the same progress, online-check and error handling as increaseCredit. On
        // success, "data" is parsed as an array of invoices for the unit, each turned into a
        // BuildingCartableManager with its fixes and items, and the invoice list is opened in the
        // sheet.
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String ErrorMessage, Object retResult0) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {

                        // Three parallel lists holding invoice, label and icon, kept index-aligned
                        // so a tapped position maps to the invoice.
                        final ArrayList<BuildingCartableManager> buildingCartableManagerList = new ArrayList<>();
                        ArrayList<String> buildingCartableManagerListString = new ArrayList<>();
                        ArrayList<Integer> buildingCartableManagerListIcons = new ArrayList<>();

                        byte[] data = (byte[]) retResult0;
                        String ss = null;
                        try {
                            ss = new String(data, "UTF-8");
                            JSONObject mainObject = new JSONObject(ss);

                            JSONArray mainArray = (JSONArray) mainObject.get("data");
                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject buildingObject = mainArray.getJSONObject(i);
                                BuildingCartableManager thisBuildingCartable = new BuildingCartableManager();

                                // Numbers go through String.valueOf and Long.parseLong, so the id
                                // fields are read the same way whether the JSON holds numbers or
                                // numeric strings.
                                thisBuildingCartable.setSpCartableId(Long.parseLong(String.valueOf(buildingObject.get("id"))));
                                thisBuildingCartable.setBuildingUnitId(Long.parseLong(String.valueOf(buildingObject.get("building_unit_id"))));
                                thisBuildingCartable.setShareMonth(String.valueOf(buildingObject.get("share_month")));
                                thisBuildingCartable.setShareYear(String.valueOf(buildingObject.get("share_year")));

                                // "fixes" and "items" are re-parsed from their string form, and
                                // both become lists of BuildingCartableFixManager with id, title
                                // and amount.
                                JSONArray fixArray = new JSONArray(String.valueOf(buildingObject.get("fixes")));
                                ArrayList<BuildingCartableFixManager> buildingCartableFixManagers = new ArrayList<>();
                                for (int j = 0; j < fixArray.length(); j++) {
                                    JSONObject fixObject = (JSONObject) fixArray.get(j);
                                    BuildingCartableFixManager buildingCartableFixManager = new BuildingCartableFixManager();
                                    buildingCartableFixManager.setId(String.valueOf(fixObject.get("id")));
                                    buildingCartableFixManager.setTitle(String.valueOf(fixObject.get("share_fix_title")));
                                    buildingCartableFixManager.setAmount(String.valueOf(fixObject.get("share_fix_amount")));
                                    buildingCartableFixManagers.add(buildingCartableFixManager);

                                }
                                thisBuildingCartable.setFixes(buildingCartableFixManagers);

                                JSONArray itemArray = new JSONArray(String.valueOf(buildingObject.get("items")));
                                ArrayList<BuildingCartableFixManager> buildingCartableItemManagers = new ArrayList<>();
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject itemObject = (JSONObject) itemArray.get(j);
                                    BuildingCartableFixManager buildingCartableItemManager = new BuildingCartableFixManager();
                                    buildingCartableItemManager.setId(String.valueOf(itemObject.get("id")));
                                    buildingCartableItemManager.setTitle(String.valueOf(itemObject.get("share_item_info")));
                                    buildingCartableItemManager.setAmount(String.valueOf(itemObject.get("share_item_amount")));
                                    buildingCartableItemManagers.add(buildingCartableItemManager);
                                }
                                thisBuildingCartable.setItems(buildingCartableItemManagers);
                                buildingCartableManagerList.add(thisBuildingCartable);
                                // The list label is a fixed prefix followed by "month - year".
                                buildingCartableManagerListString.add("فاکتور " + thisBuildingCartable.getShareMonth() + " - " + thisBuildingCartable.getShareYear());
                                buildingCartableManagerListIcons.add(R.mipmap.bottom_sheet_icon_budget_type_unit_factor_paid);

                            }
                            // An empty array shows a no_factor dialog instead of opening the
                            // sheet.
                            if (buildingCartableManagerList.size() > 0) {
                                simpleItemAdapterFactor = new SimpleItemAdapter(IncreaseCreditActivity.this, buildingCartableManagerListString, buildingCartableManagerListIcons, R.layout.bottom_sheet_item_layout);
                                recyclerViewFactor.setAdapter(simpleItemAdapterFactor);
                                recyclerViewFactor.setVisibility(View.VISIBLE);
                                recyclerViewCreditType.setVisibility(View.GONE);
                                recyclerViewUnit.setVisibility(View.GONE);
                                dateSelectComponent.setVisibility(View.GONE);
                                closeKeyboard(IncreaseCreditActivity.this);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                                    }
                                }, 100);
                                // The previous fetch's listener is removed first, so a tap is
                                // handled once and indexes into this fetch's list only.
                                if (factorTouchListener != null)
                                    recyclerViewFactor.removeOnItemTouchListener(factorTouchListener);
                                recyclerViewFactor.addOnItemTouchListener(factorTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                        selectedFactor = buildingCartableManagerList.get(position);
                                        // The setText fires the TextWatcher, which marks the
                                        // invoice field valid and re-checks continue.
                                        factors.getTextInputEditText().setText("فاکتور" + selectedFactor.getShareMonth() + " - " + selectedFactor.getShareYear());

                                    }
                                }));
                            }
                            else {
                                MaterialMessageDialog noFactor = new MaterialMessageDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.no_factor), true);
                                noFactor.show();
                            }

                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, context.getResources().getString(R.string.error), ErrorMessage, true);
                        dialog.show();
                    }
                }
            });
            apiCredit.getUserActiveCartable(thisBuilding, thisUnit);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Back first closes an open bottom sheet; only when the sheet is hidden does it fall through
     * to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

}
