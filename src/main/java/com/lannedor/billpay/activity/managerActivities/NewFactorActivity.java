/*
 * Collects a new factor on one form: a title, an optional description, a credit type, an optional
 * expiry date, a list of line items with amounts, and the target units. It then passes them as
 * intent extras to NewFactorPart2Activity. Several fields hold state that the listeners in ui_init
 * share: selectedCreditType, the selected year, month and day, elementArray and selectedUnitsId.
 * One bottom sheet serves both the credit-type list and the date picker, and each opener shows one
 * of them and hides the other. The look of the continue button is updated by textWatcher and
 * checkContinueEnabling, while its click handler runs the full validation again before moving on.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.CreditTypeAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.FactorElementAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.FactorTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.AddFactorElementDialog;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.SelectMultiUnitDialog;
import com.lannedor.billpay.material_components.ColoredButton;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewFactorActivity extends BaseActivity {

    /**
     * Intent extra keys that carry the factor header, its line items and the chosen unit ids to
     * NewFactorPart2Activity.
     */
    public static String EXTRA_FACTOR = "extra_factor";
    public static String EXTRA_ELEMENT = "extra_element";
    public static String EXTRA_SELECTED_UNIT = "extra_selected_unit";
    FactorTypeAdapter adapter;
    CreditTypeAdapter creditTypeAdapter;
    /**
     * Starts as debt, and nothing in this screen changes it. So the credit-type check always
     * applies, and continue is blocked until a credit type is picked.
     */
    BuildingCartableManager.FactorType selectedType = BuildingCartableManager.FactorType.debt;
    /**
     * Stays null until a row in the credit-type list is tapped.
     */
    BuildingCartableManager.CreditType selectedCreditType;
    /**
     * A year of zero means no expiry has been confirmed, and continue then leaves the expiry date
     * unset. The month is 1-based, and one is subtracted from it wherever it is passed to
     * TimeUtil.getDate.
     */
    int selectedMonth = 0;
    int selectedYear = 0;
    int selectedDay = 0;
    MaterialSelectField factorType, creditType, expireDate, unit;
    View bg;
    protected MaterialTextField title;
    ScrollView scrollview;
    protected MaterialTextField description;
    RecyclerView recyclerViewElements;
    RecyclerView recyclerViewCreditType;
    /**
     * Line items, each with a title and an amount kept as a string. They are summed for the total
     * label and sent as one extra.
     */
    ArrayList<BuildingCartableFixManager> elementArray = new ArrayList<>();
    /**
     * Swapped for the selection dialog's own list each time that dialog is accepted.
     */
    ArrayList<Long> selectedUnitsId = new ArrayList<>();
    SelectMultiUnitDialog selectMultiUnitDialog;
    AddFactorElementDialog addFactorElementDialog;
    ColoredButton addItemView;
    WizzardButtonView continueBtn;
    /**
     * Attached to both title and description. Each keystroke first greys the button and then runs
     * the same chain as the continue click: title, then type, then credit type. The button is
     * enabled again only if that chain passes and at least one line item exists.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            disableContinue();
            // This unit error is shown apart from the chain below, so it does not decide whether
            // the button is re-enabled here.
            if (selectedUnitsId.size() == 0)
                unit.setError(getResources().getString(R.string.error_select_units));
            if (title.getTextInputEditText().getText().length() == 0) {
                title.setError(getResources().getString(R.string.error_factor_title));
            } else if (selectedType == null) {
                factorType.setError(getResources().getString(R.string.factor_type_error));

            } else if (selectedType.equals(BuildingCartableManager.FactorType.debt) && selectedCreditType == null) {
                creditType.setError(getResources().getString(R.string.credit_type_error));
            } else if (elementArray.size() > 0) {
                enableContinue();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    TextView sumElement;
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    DateSelectComponent dateSelectComponent;
    Building thisBuilding;
    /**
     * Static handle to the live instance, set in ui_init and cleared in onDestroy.
     */
    public static Activity activity;

    @Override
    public void onStart() {
        // Set before super.onStart so that the base class already sees this screen's tag.
        activityTAG = "NewFactorActivity";
        super.onStart();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the button state whenever the screen returns to the foreground, for example
        // when coming back from the preview step or the new-unit screen.
        checkContinueEnabling();
    }

    @Override
    public void onDestroy() {
        // Clears the static handle only if it still points to this instance, so a newer instance
        // that replaced it is not wiped.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // Holds the most recently initialised instance until it is destroyed.
        activity = this;
        setContentView(R.layout.activity_new_factor);

        // Reads the building id from the "this_building" extra, using -1 when it is absent. The
        // same key is used when launching the next screens.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null)
            finish();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.new_factor));
            actionBar.getMenuIcon().setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        continueBtn = findViewById(R.id.btn_continue);
        continueBtn.getTextView().setText(getString(R.string.preview));

        scrollview = findViewById(R.id.scrollview);
        sumElement = findViewById(R.id.sum_element);
        title = findViewById(R.id.group_title);
        description = findViewById(R.id.description);
        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);
        addItemView = findViewById(R.id.add_item_view);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);

        unit = findViewById(R.id.unit);

        factorType = findViewById(R.id.factor_type);
        creditType = findViewById(R.id.credit_type);
        expireDate = findViewById(R.id.expire_date);
        // Forces the expiry text to the left and left-to-right, so the "year / month / day" string
        // keeps its order. The setTextDirection API exists only from API 17.
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        dateSelectComponent = findViewById(R.id.date_snak);
        expireDate.setRequired(false);
        // Tapping the expiry field closes the keyboard, hides the credit list, shows the picker,
        // and fully expands the shared sheet after 100 ms.
        expireDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(NewFactorActivity.this);
                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);
            }
        });

        dateSelectComponent.dayVisibility = true;

        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the sheet, empties the field, and copies back whatever the picker
                // reports after cancelSelect.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.cancelSelect(NewFactorActivity.this);
                expireDate.getTextInputEditText().setText("");
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                selectedDay = dateSelectComponent.getSelectedDay();
            }
        });

        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dateSelectComponent.okSelect(NewFactorActivity.this);
                // Both today and the picked date are formatted to dd/MM/yyyy and parsed back,
                // which drops the time of day. Today at 15:30 and a picked date of today then both
                // become midnight, so the two compare equal.
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    date = simpleDateFormat.parse(simpleDateFormat.format(date));
                    Date selectedDate = simpleDateFormat.parse(simpleDateFormat.format(TimeUtil.getDate(dateSelectComponent.getSelectedYear(), dateSelectComponent.getSelectedMonth() - 1, dateSelectComponent.getSelectedDay()).getTime()));
                    // The comparison is strict, so today is accepted and only an earlier day is
                    // rejected with an error. A rejected pick keeps the previous selected values
                    // and field text.
                    if (date.getTime() > selectedDate.getTime()) {
                        expireDate.setError(getResources().getString(R.string.error_factor_date));
                    } else {
                        expireDate.setValid();
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        // Shows the picked date as "year / month / day", with the month as the
                        // picker gives it (1-based).
                        expireDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged, so the field and the stored date stay as
                    // they were.
                    e.printStackTrace();
                }
            }
        });

        title.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        factorType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        creditType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        expireDate.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        title.setRequired(true);
        // The description is optional, but its edits still re-run the validation chain through the
        // same watcher.
        title.getTextInputEditText().addTextChangedListener(textWatcher);
        description.setRequired(false);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden, and onBackPressed relies on its hidden state.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The dimming view bg appears as soon as the sheet slides and is removed only once
                // the sheet is fully hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the dimmed background closes the sheet, which in turn removes bg through the
        // callback above.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        });
        factorType.setRequired(true);
        creditType.setRequired(true);
        // The factor-type adapter is built over the two types, debt and creditor.
        List<BuildingCartableManager.FactorType> factorTypes = new ArrayList<>();
        factorTypes.add(BuildingCartableManager.FactorType.debt);
        factorTypes.add(BuildingCartableManager.FactorType.creditor);
        adapter = new FactorTypeAdapter(this, factorTypes);
        List<BuildingCartableManager.CreditType> creditTypes = new ArrayList<>();
        creditTypes.add(BuildingCartableManager.CreditType.cost);
        creditTypes.add(BuildingCartableManager.CreditType.revenue);
        creditTypeAdapter = new CreditTypeAdapter(this, creditTypes);
        // Tapping the credit-type field puts the credit adapter on the shared list, hides the date
        // picker, and opens the sheet halfway after 100 ms.
        creditType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewCreditType.setAdapter(creditTypeAdapter);
                recyclerViewCreditType.setVisibility(View.VISIBLE);
                dateSelectComponent.setVisibility(View.GONE);
                closeKeyboard(NewFactorActivity.this);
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

                        // Picking a credit type closes the sheet, moves focus on to the
                        // description, shows the type's Persian label, stores the enum, and
                        // updates the button.
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        creditType.getTextInputEditText().setText(creditTypeAdapter.creditTypeList.get(position).toPersianString());
                        creditType.setValid(R.mipmap.form_field_icon_blue_building_balance_focus, getResources().getColor(R.color.text_color_blue_valid));
                        selectedCreditType = creditTypeAdapter.creditTypeList.get(position);
                        checkContinueEnabling();
                    }
                })
        );


        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and only the first failure is reported. Each failure
                // except the last one also scrolls the form to the field at fault.
                if (title.getTextInputEditText().getText().length() == 0) {
                    title.setError(getResources().getString(R.string.error_factor_title));
                    scrollview.smoothScrollTo(0, title.getTop());
                } else if (selectedType == null) {
                    factorType.setError(getResources().getString(R.string.factor_type_error));
                    scrollview.smoothScrollTo(0, factorType.getTop());
                } else if (selectedType.equals(BuildingCartableManager.FactorType.debt) && selectedCreditType == null) {
                    creditType.setError(getResources().getString(R.string.credit_type_error));
                    scrollview.smoothScrollTo(0, creditType.getTop());
                } else if (elementArray.size() == 0) {
                    String message = getResources().getString(R.string.error_no_element);
                    new MessageToast(NewFactorActivity.this, message).show(0);
                    scrollview.smoothScrollTo(0, recyclerViewElements.getTop());

                } else if (selectedUnitsId.size() == 0) {
                    unit.setError(getResources().getString(R.string.error_select_units));
                } else {

                    BuildingCartableFixManager buildingCartableFixManager = new BuildingCartableFixManager();
                    // The description becomes the factor title, with a fixed placeholder text when
                    // it is empty. The title field fills the group title instead.
                    buildingCartableFixManager.setTitle(description.getTextInputEditText().getText().length() > 0 ? description.getTextInputEditText().getText().toString() : "ندارد");
                    buildingCartableFixManager.setGroupTitle(title.getTextInputEditText().getText().toString());
                    buildingCartableFixManager.setCreditType(selectedCreditType);
                    // The expiry date is set only when a date was confirmed, since a zero year
                    // means none was.
                    if (selectedYear != 0)
                        buildingCartableFixManager.setExpiredDate(TimeUtil.getDate(selectedYear, selectedMonth - 1, selectedDay).getTime());

                    Intent intent = new Intent(NewFactorActivity.this, NewFactorPart2Activity.class);
                    intent.putExtra(EXTRA_FACTOR, buildingCartableFixManager);
                    intent.putExtra(EXTRA_ELEMENT, elementArray);
                    // Passes the building's spBuildingId under the same "this_building" key that
                    // this screen reads on start.
                    intent.putExtra("this_building", thisBuilding.spBuildingId);

                    if (selectedUnitsId.size() > 0)
                        intent.putExtra(EXTRA_SELECTED_UNIT, selectedUnitsId);
                    startActivity(intent);
                }
            }
        });

        recyclerViewElements = findViewById(R.id.recycler_items);

        recyclerViewElements.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewElements.setItemAnimator(new DefaultItemAnimator());
        recyclerViewElements.setHasFixedSize(true);

        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the item dialog. On accept it builds a line item from the dialog's
                // titleStr and amountStr fields.
                addFactorElementDialog = new AddFactorElementDialog(NewFactorActivity.this, thisBuilding, true, null, new AddFactorElementDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        BuildingCartableFixManager fixManager = new BuildingCartableFixManager();
                        fixManager.setTitle(addFactorElementDialog.titleStr);
                        fixManager.setAmount(addFactorElementDialog.amountStr);
                        elementArray.add(fixManager);
                        // A new adapter is made over the same list on every add, which refreshes
                        // the whole list view.
                        FactorElementAdapter elementAdapter = new FactorElementAdapter(NewFactorActivity.this, elementArray);
                        recyclerViewElements.setAdapter(elementAdapter);

                        scrollview.smoothScrollTo(0, recyclerViewElements.getBottom());
                        // Each amount is parsed with Long.parseLong, so amounts must be plain
                        // digit strings. For example, items of "1500" and "2500" give a sum of
                        // 4000, which is formatted by Utils.addThousandsSeparator between a fixed
                        // label and a currency word.
                        Long sum = 0L;
                        for (BuildingCartableFixManager item : elementArray) {
                            sum += Long.parseLong(item.getAmount());
                        }

                        sumElement.setText("مجموع: " + Utils.addThousandsSeparator(sum) + " ریال");

                        checkContinueEnabling();

                    }
                });
                addFactorElementDialog.show();
            }
        });

        unit.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the building has units, a multi-select dialog opens. If it has none, a prompt
                // offers to open NewUnitActivity for this building.
                if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                    selectMultiUnitDialog = new SelectMultiUnitDialog(NewFactorActivity.this, true, null, new SelectMultiUnitDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // Takes the dialog's list as it stands, so later changes to that list
                            // are seen here as well.
                            selectedUnitsId = selectMultiUnitDialog.selectedUnitIdNumber;

                            checkContinueEnabling();

                            StringBuilder stringBuilder = new StringBuilder();
                            // Joins the unit names with " - " and adds no separator after the last
                            // one. For units A and B this gives "A - B".
                            for (int i = 0; i < selectedUnitsId.size(); i++)
                                if (i != selectedUnitsId.size() - 1)
                                    stringBuilder.append(BuildingUnits.get(selectedUnitsId.get(i)).name + " - ");
                                else
                                    stringBuilder.append(BuildingUnits.get(selectedUnitsId.get(i)).name);

                            // Uses a singular prefix when exactly one unit is selected and a
                            // plural prefix otherwise.
                            unit.getTextInputEditText().setText((selectedUnitsId.size() == 1 ? "واحد " : "واحدهای ") + stringBuilder.toString());
                        }
                    }, BuildingUnits.getUnitList(thisBuilding), thisBuilding);

                    selectMultiUnitDialog.show();
                } else {
                    new MaterialDeleteDialog(NewFactorActivity.this, getResources().getString(R.string.add_unit), getResources().getString(R.string.add_new_unit), true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            Intent intent = new Intent(NewFactorActivity.this, NewUnitActivity.class);
                            intent.putExtra("this_building", thisBuilding.spBuildingId);
                            startActivity(intent);
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Marks the button valid and enables it.
     */
    private void enableContinue() {
        continueBtn.setValid();
        continueBtn.setEnabled(true);
    }

    /**
     * Only calls setInvalid and does not call setEnabled(false). The click handler still runs the
     * full checks on every press.
     */
    private void disableContinue() {
        continueBtn.setInvalid();
    }

    /**
     * This check looks only at units, title and type. It runs on resume, after the element or
     * unit dialogs close and after a credit type is picked.
     */
    private void checkContinueEnabling() {
        if (selectedUnitsId.size() > 0 && title.getTextInputEditText().getText().length() > 0 && selectedType != null)
            enableContinue();
        else
            disableContinue();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet. Only a press while the sheet is hidden leaves the
        // screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

}
