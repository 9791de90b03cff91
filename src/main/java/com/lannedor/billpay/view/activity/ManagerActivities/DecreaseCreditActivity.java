/*
 * Collects the details of a decrease to a building's credit and sends them to the server, then
 * stores the returned credit on the local Building. ui_init binds the views, fills two
 * bottom-sheet lists (credit types and building units) and a date picker that all share one
 * BottomSheetBehavior, and shows or hides fields according to the chosen type. One TextWatcher,
 * attached to eight fields, copies their contents into activity fields (amountText,
 * descriptionText, refId, billCode, payCode, paymentDate) and re-runs checkContinueEnabling, which
 * sets how the continue button and header look. The continue click checks the fields for the
 * chosen type and then calls decreaseCredit, which finishes the activity when the server call
 * succeeds.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.DecreaseBudgetAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SimpleItemAdapter;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialCheckBox;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.custom.MessageToast;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose fields hold the form state: listeners and the shared text watcher write them, and
 * the continue handler reads them to build the request.
 */
public class DecreaseCreditActivity extends BaseActivity {

    protected MaterialTextField bill_code;
    protected MaterialTextField pay_code;
    protected MaterialSelectField payedDate;
    /**
     * Null until a type is picked from the credit-type sheet; both checkContinueEnabling and the
     * continue handler treat null as no type chosen.
     */
    BuildingCredit.DecreaseBudgetType selectedType;
    MaterialSelectField decreaseBudegtType;
    DateSelectComponent dateSelectComponent;
    ImageView header_image;
    WizzardButtonView btn_continue;
    MaterialCheckBox materialCheckBox;
    /**
     * Derived by the text watcher from the selected year, month and day; it stays null while the
     * year is 0, and decreaseCredit then leaves payment_date out of the request.
     */
    Date paymentDate;
    MaterialTextField amount, trackingCode, description;
    /**
     * These three are written only while their field is non-empty, so clearing a field keeps the
     * last non-empty value here.
     */
    String descriptionText;
    String refId;
    String amountText;
    boolean isOpen = false;
    MaterialSelectField unit;
    RecyclerView recyclerViewUnit, recyclerViewCreditType;
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    View bg;
    /**
     * The date parts copied from the date picker; a year of 0 means no date has been chosen, and
     * every check tests only selectedYear for that.
     */
    int selectedMonth = 0, selectedYear = 0, selectedDay = 0;
    Building thisBuilding;
    DecreaseBudgetAdapter adapter;
    /**
     * -1 until the bill code field parses as a long; a failed parse keeps the previous value, so
     * other credit types send "-1" unless a code was typed earlier.
     */
    long billCode = -1;
    long payCode = -1;
    /**
     * Mirrors the checkbox and is sent to the server as 1 when true and 0 when false.
     */
    boolean addLog = false;
    /**
     * The server id (spUnitId) of the chosen unit as text; while it is null, no building_unit_id
     * parameter is sent.
     */
    String unitNumber = null;
    LinearLayout pagePadding;

    @Override
    public void onStart() {
        // Set before super.onStart() so the tag is already in place while the base implementation
        // runs.
        activityTAG = "DecreaseCreditActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        // The platform calls this two-argument onCreate only for activities declared with
        // persistableMode="persistAcrossReboots"; the one-argument onCreate above sets these flags.
        isMain = false;
        handleBackKey = false;
    }

    /**
     * Builds the whole form; every listener registered here reads or writes the shared fields that
     * checkContinueEnabling and the continue handler depend on.
     */
    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_budget_decrease);
        setSelectedSlidingBarItem(null);

        // The building is looked up by the id in the "this_building" extra, with -1 when it is
        // absent; getExtras() must return a non-null bundle for this line to run.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) {
            finish();
        }

        // The navigation drawer is locked closed, so it cannot be opened while this form is shown.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        pagePadding = (LinearLayout) findViewById(R.id.page_padding);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        materialCheckBox = (MaterialCheckBox) findViewById(R.id.add_log);
        amount = (MaterialTextField) findViewById(R.id.amount);
        header_image = (ImageView) findViewById(R.id.header_image);
        bill_code = (MaterialTextField) findViewById(R.id.bill_code_m);
        pay_code = (MaterialTextField) findViewById(R.id.pay_code_m);
        recyclerViewCreditType = (RecyclerView) findViewById(R.id.recycle_view_credit_type);
        recyclerViewUnit = (RecyclerView) findViewById(R.id.recycle_view_unit);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        bg = (View) findViewById(R.id.bg);
        unit = (MaterialSelectField) findViewById(R.id.unit);
        trackingCode = (MaterialTextField) findViewById(R.id.tracking_code);
        description = (MaterialTextField) findViewById(R.id.description);
        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        payedDate = (MaterialSelectField) findViewById(R.id.payed_date);
        // The date field is left-aligned and, from API 17 (JELLY_BEAN_MR1), where setTextDirection
        // exists, laid out left to right.
        payedDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            payedDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        decreaseBudegtType = (MaterialSelectField) findViewById(R.id.increase_budget_type);

        amount.setTextInputEditTextDirectionLeft();
        bill_code.setTextInputEditTextDirectionLeft();
        pay_code.setTextInputEditTextDirectionLeft();
        trackingCode.setTextInputEditTextDirectionLeft();

        materialCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addLog = isChecked;
            }
        });

        amount.setRequired(true);
        // Only the ASCII digits 0-9 are accepted, so the amount field cannot take a sign or a
        // decimal point from the keyboard.
        amount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        bill_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        bill_code.setRequired(true);
        // Capping bill and pay codes at 13 digits keeps them far below the 19 digits of
        // Long.MAX_VALUE, so Long.valueOf on a non-empty code cannot overflow.
        bill_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        pay_code.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        pay_code.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        pay_code.setRequired(true);

        // setup credit types list
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        // setup units list
        recyclerViewUnit.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewUnit.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnit.setHasFixedSize(true);

        // One sheet shows three contents: the unit list, the credit-type list and the date picker.
        // Each opener makes its own content visible and hides the other two before expanding the
        // sheet.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // bg is a dim overlay: it appears as soon as the sheet starts sliding and disappears only
        // once the sheet reaches STATE_HIDDEN.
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

        // Tapping the overlay hides the sheet, and the callback above then hides the overlay as
        // well.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        unit.setRequired(true);
        // unitList keeps the units in the same order as unitLabels, so a position clicked in the
        // unit sheet indexes both lists.
        final ArrayList<BuildingUnits> unitList = new ArrayList<>();
        ArrayList<Object> unitLabels = new ArrayList<>();
        ArrayList<Integer> unitIcons = new ArrayList<>();

        // A unit's label and the unit itself are added together at the end of each pass, so an
        // exception stops the loop but leaves the two lists aligned for the units already added.
        try {
            for (BuildingUnits item : BuildingUnits.getUnitList(thisBuilding)) {
                // The label is the prefix, the unit name and " - ", followed by the tenant's or
                // owner's name. The span colors just that name: with a 10-character prefix part
                // and the name "Ali", it covers characters 10 to 13.
                String unitInfo = "واحد " + item.name + " - ";
                SpannableStringBuilder builder = new SpannableStringBuilder(unitInfo);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_blue));

                // If occupantType is neither tenant nor owner, no name is appended and the label
                // ends with " - ".
                switch (item.occupantType) {
                    case tenant:
                        builder.append(item.occupantName);
                        builder.setSpan(foregroundColorSpan,
                                unitInfo.length(), unitInfo.length() + item.occupantName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case owner:
                        builder.append(item.ownerName);
                        builder.setSpan(foregroundColorSpan,
                                unitInfo.length(), unitInfo.length() + item.ownerName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                unitLabels.add(builder.toString());
                unitIcons.add(R.mipmap.bottom_sheet_icon_unit);
                unitList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SimpleItemAdapter unitAdapter = new SimpleItemAdapter(DecreaseCreditActivity.this, unitLabels, unitIcons, R.layout.bottom_sheet_item_layout);
        recyclerViewUnit.setAdapter(unitAdapter);
        /*
         * open and close units list (bottom sheet)
         */
        unit.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the unit list is shown inside the sheet, and the keyboard is closed before
                // the sheet opens.
                recyclerViewUnit.setVisibility(View.VISIBLE);
                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(DecreaseCreditActivity.this);

                // The sheet is toggled to half height 100 ms after the keyboard close request, not
                // within the same click.
                Handler handlerBoom = new Handler();
                handlerBoom.postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
            }
        });

        recyclerViewUnit.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(),
                                new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Setting the unit text below fires the shared text
                                        // watcher, which marks the unit field valid and re-checks
                                        // the continue button.
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                        BuildingUnits selectedUnit = unitList.get(position);

                                        switch (selectedUnit.occupantType) {
                                            case tenant:
                                                unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.occupantName);
                                                break;
                                            case owner:
                                                unit.getTextInputEditText().setText("واحد " + selectedUnit.name + " - " + selectedUnit.ownerName);
                                                break;
                                        }
                                        // The request carries the unit's spUnitId, not the label
                                        // shown in the field.
                                        unitNumber = String.valueOf(selectedUnit.spUnitId);
                                    }
                                })
                );

        //set required for date select
        payedDate.setRequired(true);
        // The date field opens the sheet at full height with the date picker. The OK and Cancel
        // listeners are registered again on each opening, each time replacing the previous ones.
        payedDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity.closeKeyboard(DecreaseCreditActivity.this);
                recyclerViewCreditType.setVisibility(View.GONE);
                recyclerViewUnit.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);

                final Handler handlerBoom = new Handler();
                handlerBoom.postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);

                // Cancel clears the date text and re-reads the picker after cancelSelect. Clearing
                // the text fires the watcher, which reads the picker again and re-checks the
                // continue button.
                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.cancelSelect(DecreaseCreditActivity.this);
                        payedDate.getTextInputEditText().setText("");
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                    }
                });

                // OK writes the picked date to the field as year, month and day separated by " /
                // ". It copies the values into the selected* fields and re-checks the continue
                // button right away.
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        dateSelectComponent.okSelect(DecreaseCreditActivity.this);
                        payedDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        checkContinueEnabling();
                    }
                });
            }
        });

        //setup credit types list (bottom sheet)
        decreaseBudegtType.setRequired(true);
        // The sheet lists these four types in this order; a clicked position is mapped back to its
        // type through adapter.decreaseBudgetTypes.
        List<BuildingCredit.DecreaseBudgetType> decreaseBudgetTypes = new ArrayList<>();
        decreaseBudgetTypes.add(BuildingCredit.DecreaseBudgetType.building_cost);
        decreaseBudgetTypes.add(BuildingCredit.DecreaseBudgetType.installment);
        decreaseBudgetTypes.add(BuildingCredit.DecreaseBudgetType.debt);
        decreaseBudgetTypes.add(BuildingCredit.DecreaseBudgetType.other);

        adapter = new DecreaseBudgetAdapter(DecreaseCreditActivity.this, decreaseBudgetTypes);
        recyclerViewCreditType.setAdapter(adapter);

        // Opens the sheet at half height with only the credit-type list visible.
        decreaseBudegtType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewCreditType.setVisibility(View.VISIBLE);
                recyclerViewUnit.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(DecreaseCreditActivity.this);

                Handler handlerBoom = new Handler();
                handlerBoom.postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
            }
        });


        recyclerViewCreditType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                amount.getTextInputEditText().requestFocus();
                                // The field shows the enum constant's toString() text, and setting
                                // it fires the shared watcher.
                                decreaseBudegtType.getTextInputEditText().setText(adapter.decreaseBudgetTypes.get(position).toString());
                                decreaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_minus_focus, getResources().getColor(R.color.text_color_blue_valid));
                                selectedType = adapter.decreaseBudgetTypes.get(position);

                                // Every optional field is first reset to a default state in which
                                // only the date and the amount are shown, and the switch then
                                // reveals the fields for the chosen type. For debt, that adds the
                                // description and the unit field.
                                if (selectedType != null) {

                                    bill_code.setVisibility(View.GONE);
                                    pay_code.setVisibility(View.GONE);
                                    trackingCode.setVisibility(View.GONE);
                                    payedDate.setVisibility(View.VISIBLE);
                                    description.setVisibility(View.GONE);
                                    unit.setVisibility(View.GONE);
                                    amount.setVisibility(View.VISIBLE);
                                    // The date hint is reset here because only the bill_payment
                                    // case changes it.
                                    payedDate.setHint("تاریخ");

                                    switch (selectedType) {
                                        case bill_payment:
                                            bill_code.setVisibility(View.VISIBLE);
                                            pay_code.setVisibility(View.VISIBLE);
                                            trackingCode.setVisibility(View.VISIBLE);
                                            payedDate.setHint("تاریخ پرداخت");
                                            break;
                                        case building_cost:
                                            description.setVisibility(View.VISIBLE);
                                            description.setRequired(true);
                                            break;
                                        case installment:
                                            description.setVisibility(View.VISIBLE);
                                            description.setRequired(true);
                                            break;
                                        case debt:
                                            description.setVisibility(View.VISIBLE);
                                            description.setRequired(true);
                                            unit.setVisibility(View.VISIBLE);
                                            break;
                                        case other:
                                            description.setVisibility(View.VISIBLE);
                                            description.setRequired(true);
                                            break;
                                    }
                                }
                                // Re-checked here because the set of fields the button depends on
                                // changes with the type.
                                checkContinueEnabling();
                            }
                        }

                )
        );

        // All eight fields share one watcher, so an edit in any of them refreshes every cached
        // value and the button state.
        payedDate.getTextInputEditText().addTextChangedListener(textWatcher);
        unit.getTextInputEditText().addTextChangedListener(textWatcher);
        trackingCode.getTextInputEditText().addTextChangedListener(textWatcher);
        decreaseBudegtType.getTextInputEditText().addTextChangedListener(textWatcher);
        bill_code.getTextInputEditText().addTextChangedListener(textWatcher);
        pay_code.getTextInputEditText().addTextChangedListener(textWatcher);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        amount.getTextInputEditText().addTextChangedListener(textWatcher);

        // Each branch checks its fields in a fixed order, and only the first failing field gets an
        // error. For debt the order is amount, unit, date, description. decreaseCredit is called
        // only when every check passes, and it receives the cached fields, not the text read here.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedType == null)
                    decreaseBudegtType.setError(getResources().getString(R.string.error_budget_type_decrease));
                else if (selectedType.equals(BuildingCredit.DecreaseBudgetType.bill_payment)) {
                    if (amount.getTextInputEditText().getText().length() == 0) {
                        amount.setError(getResources().getString(R.string.error_amount));
                    } else if (bill_code.getTextInputEditText().getText().length() == 0) {
                        bill_code.setError("شناسه قبض را وارد کنید");
                    } else if (pay_code.getTextInputEditText().getText().length() == 0) {
                        pay_code.setError("شناسه پرداخت را وارد کنید");
                    } else if (!Bill.isPayCodeValid(Long.valueOf(bill_code.getTextInputEditText().getText().toString()), Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                        pay_code.setError("شناسه پرداخت صحیح نیست");
                    } else if (selectedYear == 0) {
                        payedDate.setError(getResources().getString(R.string.log_date_error));
                    } else {
                        decreaseCredit(
                                DecreaseCreditActivity.this,
                                thisBuilding,
                                selectedType,
                                amountText,
                                String.valueOf(billCode),
                                String.valueOf(payCode),
                                refId,
                                paymentDate, descriptionText,
                                addLog,
                                unitNumber
                        );
                    }
                } else if (selectedType.equals(BuildingCredit.DecreaseBudgetType.building_cost) ||
                        selectedType.equals(BuildingCredit.DecreaseBudgetType.installment) ||
                        selectedType.equals(BuildingCredit.DecreaseBudgetType.other)
                ) {
                    if (amount.getTextInputEditText().getText().length() == 0) {
                        amount.setError(getResources().getString(R.string.error_amount));
                    } else if (selectedYear == 0) {
                        payedDate.setError(getResources().getString(R.string.log_date_error));
                    } else if (description.getTextInputEditText().getText().length() == 0) {
                        description.setError(getResources().getString(R.string.error_description));
                    } else {
                        decreaseCredit(
                                DecreaseCreditActivity.this,
                                thisBuilding,
                                selectedType,
                                amountText,
                                String.valueOf(billCode),
                                String.valueOf(payCode),
                                refId,
                                paymentDate,
                                descriptionText,
                                addLog,
                                unitNumber

                        );
                    }
                } else if (selectedType.equals(BuildingCredit.DecreaseBudgetType.debt)) {
                    if (amount.getTextInputEditText().getText().length() == 0) {
                        amount.setError(getResources().getString(R.string.error_amount));
                    } else if (unit.getTextInputEditText().getText().length() == 0) {
                        unit.setError(getResources().getString(R.string.error_unit_number));
                    } else if (selectedYear == 0) {
                        payedDate.setError(getResources().getString(R.string.log_date_error));
                    } else if (description.getTextInputEditText().getText().length() == 0) {
                        description.setError(getResources().getString(R.string.error_description));
                    } else {
                        decreaseCredit(DecreaseCreditActivity.this,
                                thisBuilding,
                                selectedType,
                                amountText,
                                String.valueOf(billCode),
                                String.valueOf(payCode),
                                refId,
                                paymentDate,
                                descriptionText,
                                addLog,
                                unitNumber
                        );
                    }
                }
            }
        });

        // The padding view is shown only while the soft keyboard is open, which adds space below
        // the form.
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
     * Updates only the continue button and header image. The type, a non-empty amount and a
     * non-zero year are needed for every type. bill_payment then needs a matching bill and pay
     * code pair, and every other type needs a description. Example: building_cost with an amount
     * and a date but an empty description leaves the button disabled.
     */
    private void checkContinueEnabling() {
        if (selectedType == null ||
                amount.getTextInputEditText().getText().length() <= 0 ||
                selectedYear == 0
                ) {
            disableContinue();
            return;
        }

        if (selectedType.equals(BuildingCredit.DecreaseBudgetType.bill_payment)) {
            if (bill_code.getTextInputEditText().getText().toString().equals("") ||
                    pay_code.getTextInputEditText().getText().toString().equals("")) {
                disableContinue();
                return;
            }
            // Both strings are non-empty here and hold at most 13 digits, so they parse as longs
            // before Bill.isPayCodeValid compares them.
            if (!Bill.isPayCodeValid(
                    Long.valueOf(bill_code.getTextInputEditText().getText().toString()),
                    Long.valueOf(pay_code.getTextInputEditText().getText().toString()))) {
                disableContinue();
                return;
            }
            enableContinue();

        } else {

            if (description.getTextInputEditText().getText().length() <= 0) {
                disableContinue();
                return;

            }
            enableContinue();
        }
    }

    /**
     * enableContinue marks the button clickable, while disableContinue changes only its look;
     * clicks are handled in both states, and the click handler runs its own checks.
     */
    private void enableContinue() {
        btn_continue.setClickable(true);
        btn_continue.setValid();
        header_image.setImageResource(R.mipmap.form_header_budget_minus_active);
    }

    private void disableContinue() {
        btn_continue.setInvalid();
        header_image.setImageResource(R.mipmap.form_header_budget_minus);
    }

    /**
     * When the activity comes back to the foreground, the title is rebuilt from the building's
     * title, the menu icon is hidden and the button state is checked again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null) {
            this.actionBar.getTitleView().setText(getString(R.string.budget_decrease) + " برای " + thisBuilding.title);
            this.actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        checkContinueEnabling();
    }

    /**
     * Shows the progress view and then either returns early when ApiAccess.forceOnline reports
     * true or queues an asynchronous request. Each exit path stops the progress view: the early
     * return, both callbacks and the catch below.
     */
    public void decreaseCredit(final Context context, Building thisBuilding, BuildingCredit.DecreaseBudgetType creditType, String amountText, String billCode, String payCode, String refId, Date paymentDate, String descriptionText, boolean hasPayLog, String unitNumber) {
        startProgress(layoutProgressBar);
        try {
            boolean isRefresh = ApiAccess.forceOnline(context, 0, true);
            if (isRefresh) {
                stopProgress(layoutProgressBar);
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            // Optional parameters go into a map, so a missing unit or date is left out of the
            // request rather than sent empty.
            if (unitNumber != null)
                params.put("building_unit_id", unitNumber);
            if (paymentDate != null) {
                // Locale.US keeps the digits ASCII whatever the device locale is, in the fixed
                // "yyyy-MM-dd HH:mm:ss" layout.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                params.put("payment_date", sdf.format(paymentDate));
            }
            // The type is sent as the enum constant's name, for example "debt"; the log flag as 1 or 0.
            RetrofitClient.getApiService(context).decreaseCredit(String.valueOf(thisBuilding.spBuildingId), amountText,
                    creditType.name().toString(), BuildingCredit.CreditAction.decrease.toString(), descriptionText,
                    billCode, payCode, refId, hasPayLog ? 1 : 0, params).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);

                    // The body is serialized back to JSON with Gson and parsed with org.json to
                    // reach data.credit. JSONObject.get throws JSONException when a key is
                    // missing, which skips the credit update and update(), but the activity still
                    // finishes.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String jsonString = CustomGson.getGson().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONObject jsonDobject = (JSONObject) jsonObject.get("data");
                            if (jsonDobject.get("credit") != null) {
                                DecreaseCreditActivity.this.thisBuilding.setBudgetCredit(String.valueOf(jsonDobject.get("credit")));
                            }
                            DecreaseCreditActivity.this.thisBuilding.update();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        finish();
                    } else {
                        String errorMessage;
                        try {
                            errorMessage = (String) new JSONObject(response.errorBody().string()).get("msg");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMessage = context.getString(R.string.try_again);
                        }
                        String errorTitle = context.getResources().getString(R.string.error);
                        MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, errorTitle, errorMessage, true);
                        messageDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                }
            });

        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Both callbacks run for an edit in any of the eight fields, not only the amount field.
     */
    final TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            try {
                // The month is passed minus one, so picker month 1 becomes 0. Any exception is
                // swallowed and leaves the previous paymentDate in place.
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
                if (selectedYear != 0)
                    paymentDate = TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime();
            } catch (Throwable e) {
            }
            try {
                // The watcher removes itself from the amount field before rewriting it, so its own
                // setText calls do not call back into it. It is added back on the normal path and
                // in the catch.
                amount.getTextInputEditText().removeTextChangedListener(this);
                String value = amount.getTextInputEditText().getText().toString();

                if (value != null && !value.equals("")) {

                    // A leading "." becomes "0.", and a leading zero not followed by "." empties
                    // the field; for example "05" becomes "". The remaining text loses its commas
                    // and is rewritten by getDecimalFormattedString.
                    if (value.startsWith(".")) {
                        amount.getTextInputEditText().setText("0.");
                    }
                    if (value.startsWith("0") && !value.startsWith("0.")) {
                        amount.getTextInputEditText().setText("");

                    }
                    String str = amount.getTextInputEditText().getText().toString().replaceAll(",", "");
                    if (!value.equals(""))
                        amount.getTextInputEditText().setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                    // setText resets the cursor, so it is moved back to the end of the amount
                    // text.
                    amount.getTextInputEditText().setSelection(amount.getTextInputEditText().getText().toString().length());

                }
                amount.getTextInputEditText().addTextChangedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
                amount.getTextInputEditText().addTextChangedListener(this);

            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        // Runs before afterTextChanged for the same edit. It marks fields valid, caches their
        // values and re-checks the button.
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (decreaseBudegtType.getTextInputEditText().getText().length() > 0) {
                decreaseBudegtType.setValid(R.mipmap.form_field_icon_blue_budget_minus_focus, getResources().getColor(R.color.text_color_blue_valid));
            }

            try {
                // An empty or unparsable field throws here and keeps the previous billCode, so
                // clearing the field does not reset it to -1.
                billCode = Long.valueOf(bill_code.getTextInputEditText().getText().toString());
            } catch (Throwable e) {
            }
            try {
                payCode = Long.valueOf(pay_code.getTextInputEditText().getText().toString());
            } catch (Throwable e) {
            }
            // Fields are only ever marked valid here; nothing in this watcher switches a field
            // back to its invalid look.
            if (Bill.isBillCodeValid(billCode)) {
                bill_code.setValid(R.mipmap.form_field_icon_blue_bill_id, getResources().getColor(R.color.text_color_blue_valid));
            }
            if (Bill.isPayCodeValid(billCode, payCode)) {
                pay_code.setValid(R.mipmap.form_field_icon_blue_pay_id, getResources().getColor(R.color.text_color_blue_valid));
            }
            if (unit.getTextInputEditText().getText().length() > 0) {
                unit.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus, getResources().getColor(R.color.text_color_blue_valid));
            }
            if (trackingCode.getTextInputEditText().getText().length() > 0) {
                trackingCode.setValid(R.mipmap.form_field_icon_blue_receipt_code_focus, getResources().getColor(R.color.text_color_blue_valid));
                refId = trackingCode.getTextInputEditText().getText().toString();
            }
            if (description.getTextInputEditText().getText().length() > 0) {
                description.setValid(R.mipmap.form_field_icon_blue_budget_note_focus, getResources().getColor(R.color.text_color_blue_valid));
                descriptionText = description.getTextInputEditText().getText().toString();
            }
            if (amount.getTextInputEditText().getText().length() > 0) {
                amount.setValid(R.mipmap.form_field_icon_blue_budget_price_active, getResources().getColor(R.color.text_color_blue_valid));
                // Commas are trimmed so that amountText holds only the digits that are sent as the
                // amount.
                amountText = NumberTextWatcherForThousand.trimCommaOfString(amount.getTextInputEditText().getText().toString());
            }
            checkContinueEnabling();
        }
    };

    /**
     * Back first hides the sheet if it is in any state other than hidden; only when it is already
     * hidden does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

}
