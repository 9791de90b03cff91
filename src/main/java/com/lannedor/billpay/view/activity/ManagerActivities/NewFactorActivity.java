/*
 * Collects the first step of a new factor for one building: the target units, a group title, an
 * optional description, a credit type, an optional expiry date and a list of line items. All of it
 * is then handed to NewFactorPart2Activity as intent extras. ui_init wires every view and
 * listener. One bottom sheet holds either the credit type list or the date picker, and a dimming
 * bg view follows the sheet's state. elementArray keeps the items plus a trailing total row that
 * is rebuilt on each add and stripped before sending. isFormValid and validateForm apply the same
 * checks, and the continue button is re-evaluated through checkContinueEnabling whenever an input
 * changes.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.CreditTypeAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.FactorElementAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.FactorTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddFactorElementDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.SelectMultiUnitDialog;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WidgetFormCaption;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewFactorActivity extends BaseActivity {

    /**
     * Set to the current instance in ui_init. onDestroy clears it only while it still points at
     * the instance being destroyed, so destroying an older instance leaves a newer one's reference
     * in place.
     */
    public static Activity activity;
    protected MaterialSelectField expireDate;
    FactorTypeAdapter adapter;
    CreditTypeAdapter creditTypeAdapter;
    MaterialSelectField factorType;
    MaterialSelectField unit;
    MaterialSelectField creditType;
    /**
     * Starts as debt, and nothing in this class reassigns it. Because of that, both validation
     * methods require a credit type.
     */
    BuildingCartableManager.FactorType selectedType = BuildingCartableManager.FactorType.debt;
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    View bg;
    RecyclerView recyclerViewCreditType;
    protected MaterialTextField title;
    protected MaterialTextField description;
    BuildingCartableManager.CreditType selectedCreditType;
    ColoredButton addItemView;
    RecyclerView recyclerViewElements;
    /**
     * Parts of the chosen expiry date, with a one-based month. A year of 0 means no expiry date is
     * set, and continue then skips setExpiredDate.
     */
    int selectedMonth = 0, selectedYear = 0, selectedDay = 0;
    /**
     * Keys for the extras that the continue button puts into the intent for
     * NewFactorPart2Activity.
     */
    public static String EXTRA_FACTOR = "extra_factor";
    public static String EXTRA_ELEMENT = "extra_element";
    public static String EXTRA_SELECTED_UNIT = "extra_selected_unit";
    /**
     * Empty until the first item is added. After that it always ends with one extra total row
     * whose amount is display text, not a number.
     */
    ArrayList<BuildingCartableFixManager> elementArray = new ArrayList<>();
    Building thisBuilding;
    SelectMultiUnitDialog selectMultiUnitDialog;
    /**
     * Ids chosen in SelectMultiUnitDialog. An empty list fails validation, and the list is only
     * sent as an extra when it is non-empty.
     */
    ArrayList<Long> selectedUnitsId = new ArrayList<>();
    WidgetFormCaption formCaption;
    DateSelectComponent dateSelectComponent;
    NestedScrollView scrollview;
    WizzardButtonView continueBtn;
    AddFactorElementDialog addFactorElementDialog;

    @Override
    public void onStart() {
        // Assigned before super.onStart runs, so the base onStart already sees this tag.
        activityTAG = "NewFactorActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the button on return from another screen, for example after adding a unit in
        // NewUnitActivity.
        checkContinueEnabling();
    }

    @Override
    public void onDestroy() {
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        activity = this;
        setContentView(R.layout.activity_new_factor);
        // Looks up the building by the "this_building" extra, defaulting to -1 when the extra is
        // absent. The screen is finished when no building matches.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) finish();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.new_factor));
            actionBar.getMenuIcon().setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        continueBtn = (WizzardButtonView) findViewById(R.id.btn_continue);
        continueBtn.getTextView().setText(getString(R.string.preview));
        scrollview = findViewById(R.id.scrollview);
        title = (MaterialTextField) findViewById(R.id.group_title);
        description = (MaterialTextField) findViewById(R.id.description);
        recyclerViewCreditType = findViewById(R.id.recycle_view_credit_type);
        addItemView = findViewById(R.id.add_item_view);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);
        unit = (MaterialSelectField) findViewById(R.id.unit);
        factorType = (MaterialSelectField) findViewById(R.id.factor_type);
        creditType = (MaterialSelectField) findViewById(R.id.credit_type);
        expireDate = (MaterialSelectField) findViewById(R.id.expire_date);
        formCaption = findViewById(R.id.formCaption);
        dateSelectComponent = findViewById(R.id.date_snak);

        // The date text is left-aligned and forced left-to-right. setTextDirection exists only
        // from API 17, which is why it sits behind the SDK check.
        expireDate.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            expireDate.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        expireDate.setRequired(false);
        // Reuses the shared sheet for the date picker by hiding the credit type list. The picker
        // is pre-filled from the field's current text, or reset when the text is empty. The sheet
        // expands 100 ms later, after closeKeyboard has been called.
        expireDate.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(NewFactorActivity.this);
                recyclerViewCreditType.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                String expireDateTxt = expireDate.getTextInputEditText().getText().toString();
                if (expireDateTxt.isEmpty()) {
                    dateSelectComponent.resetDate();
                } else {
                    dateSelectComponent.setPerisanDate(expireDateTxt);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);
            }
        });
        // Makes the picker offer a day as well as a month and year.
        dateSelectComponent.dayVisibility = true;

        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the sheet also hides bg through the sheet callback.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Cancel clears the field text. It then copies whatever date parts the component
                // reports after cancelSelect.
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
                Date cDate = new Date();
                String fDate = new SimpleDateFormat("dd/MM/yyyy").format(cDate);
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    // compare by day only, so today is still a valid expire date
                    Date date1 = simpleDateFormat.parse(fDate);
                    // Builds the chosen date at day precision. The month is passed minus one here,
                    // the same offset the continue button uses when it sets the expiry date.
                    Date date2 = simpleDateFormat.parse(simpleDateFormat.format(TimeUtil.getDate(dateSelectComponent.getSelectedYear(), (dateSelectComponent.getSelectedMonth() - 1), dateSelectComponent.getSelectedDay()).getTime()));
                    // A date before today shows an error and leaves the stored parts and the field
                    // text unchanged. Example: at 15:30 today both sides become midnight today, so
                    // they are equal and the date is accepted. Accepted dates are shown as "year /
                    // month / day".
                    if (date1.getTime() > date2.getTime()) {
                        expireDate.setError(getResources().getString(R.string.error_factor_date));
                    } else {
                        expireDate.setValid();
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        selectedDay = dateSelectComponent.getSelectedDay();
                        expireDate.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        // Each field's keyboard action moves on to the next field.
        title.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        factorType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        creditType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        description.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        expireDate.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        title.setRequired(true);
        // Only title and description get the text watcher. The other inputs re-check the button
        // from their own listeners.
        title.getTextInputEditText().addTextChangedListener(textWatcher);
        description.setRequired(false);
        description.getTextInputEditText().addTextChangedListener(textWatcher);
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        // The sheet starts hidden.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // The int parameter carries the new state constant. When the sheet reaches hidden, bg
            // is removed, and any slide makes it visible again. Tapping bg hides the sheet, which
            // in turn removes bg through this callback.
            @Override
            public void onStateChanged(@NonNull View view, int slideOffset) {
                //showing the different states

                if (slideOffset == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        factorType.setRequired(true);
        creditType.setRequired(true);
        // The factor type adapter is built from debt and creditor. The credit type adapter is
        // built from cost and revenue, and only this second adapter is ever placed in the sheet
        // below.
        List<BuildingCartableManager.FactorType> factorTypeList = new ArrayList<>();
        factorTypeList.add(BuildingCartableManager.FactorType.debt);
        factorTypeList.add(BuildingCartableManager.FactorType.creditor);
        adapter = new FactorTypeAdapter(this, factorTypeList);
        List<BuildingCartableManager.CreditType> creditTypeList = new ArrayList<>();
        creditTypeList.add(BuildingCartableManager.CreditType.cost);
        creditTypeList.add(BuildingCartableManager.CreditType.revenue);
        creditTypeAdapter = new CreditTypeAdapter(this, creditTypeList);

        // Puts the credit type list into the shared sheet, hides the date picker, and half-expands
        // the sheet 100 ms after closing the keyboard.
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
        // The tapped position indexes creditTypeAdapter.creditTypeList. The field shows the type's
        // toPersianString text and the type is stored. Focus moves on to description, then the
        // button is re-checked.
        recyclerViewCreditType.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        description.getTextInputEditText().requestFocus();
                        creditType.getTextInputEditText().setText(creditTypeAdapter.creditTypeList.get(position).toPersianString());
                        creditType.setValid(R.mipmap.form_field_icon_blue_building_balance_focus, getResources().getColor(R.color.text_color_blue_valid));
                        selectedCreditType = creditTypeAdapter.creditTypeList.get(position);
                        checkContinueEnabling();

                    }
                })
        );
        // Inside the lambdas below, this local shadows the static field of the same name, so they
        // always refer to this instance.
        final NewFactorActivity activity = this;
        continueBtn.setOnClickListener(view -> {
            // validateForm marks the first failing field and returns false, so nothing is sent
            // until every check passes.
            if (validateForm()) {
                BuildingCartableFixManager factor = new BuildingCartableFixManager();
                // An empty description is replaced by a fixed placeholder title. The group title
                // comes from the title field.
                factor.setTitle(description
                        .getTextInputEditText().getText().length() > 0
                        ? description
                        .getTextInputEditText().getText().toString() : "ندارد");
                factor.setGroupTitle(title
                        .getTextInputEditText().getText().toString());
                factor.setCreditType(selectedCreditType);
                // The expiry date is set only when a date was accepted in the picker, meaning the
                // year is not 0.
                if (selectedYear != 0)
                    factor.setExpiredDate(TimeUtil.getDate(selectedYear, (selectedMonth - 1), selectedDay).getTime());
                Intent intent = new Intent(activity, NewFactorPart2Activity.class);
                intent.putExtra(EXTRA_FACTOR, factor);
                // the last element is the total row, not a real item
                ArrayList<BuildingCartableFixManager> elems = (ArrayList<BuildingCartableFixManager>) elementArray.clone();
                elems.remove(elems.size() - 1);
                intent.putExtra(EXTRA_ELEMENT, elems);
                // The building is passed by its spBuildingId, under the same key that ui_init
                // reads.
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                if (selectedUnitsId.size() > 0) intent.putExtra(EXTRA_SELECTED_UNIT, selectedUnitsId);
                startActivity(intent);
            }
        });


        recyclerViewElements = findViewById(R.id.recycler_items);
        recyclerViewElements.setLayoutManager(new LinearLayoutManager(getContext()));

        addItemView.setOnClickListener(view -> {
            // The callback runs when the dialog accepts and reads the dialog's titleStr and
            // amountStr.
            addFactorElementDialog = new AddFactorElementDialog(activity, thisBuilding, true, null, dialogInterface -> {
                // drop the previous total row before adding the new item
                if (elementArray.size() > 0) elementArray.remove(elementArray.size() - 1);
                BuildingCartableFixManager manager = new BuildingCartableFixManager();
                manager.setTitle(addFactorElementDialog.titleStr);
                manager.setAmount(addFactorElementDialog.amountStr);
                elementArray.add(manager);
                // Sums every item with Long.parseLong. The text-only total row has to be removed
                // first, or parsing it would throw NumberFormatException. Trace: the first add
                // turns [] into [A, T]. A second add removes T, appends B and sums A+B, so 1000
                // and 2500 give [A, B, T] with a total of 3500 formatted by
                // Utils.addThousandsSeparator.
                Long totalPrice = Long.valueOf(0);
                for (BuildingCartableFixManager factorElement : elementArray)
                    totalPrice += Long.parseLong(factorElement.getAmount());
                BuildingCartableFixManager total = new BuildingCartableFixManager();
                total.setTitle("");
                total.setAmount("مجموع: " + Utils.addThousandsSeparator(totalPrice) + " ریال");
                elementArray.add(total);
                // A new adapter is attached on each add, and the view scrolls to the bottom of the
                // list.
                FactorElementAdapter elementAdapter = new FactorElementAdapter(activity, elementArray);
                recyclerViewElements.setAdapter(elementAdapter);
                scrollview.smoothScrollTo(0, recyclerViewElements.getBottom());
                checkContinueEnabling();
            });
            addFactorElementDialog.show();
        });

        unit.getClickableView().setOnClickListener(view -> {
            // Without any units in the building, the user is offered NewUnitActivity instead of
            // the selection dialog.
            if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                selectMultiUnitDialog = new SelectMultiUnitDialog(activity, true, null, new SelectMultiUnitDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        // Assigns the dialog's own list, not a copy.
                        selectedUnitsId = selectMultiUnitDialog.selectedUnitIdNumber;
                        checkContinueEnabling();
                        StringBuilder unitName = new StringBuilder();
                        // Joins the unit names with " - ", leaving no separator after the last
                        // one. One unit gets a singular prefix and several get a plural one; for
                        // example, units named 3 and 5 produce "3 - 5" after the plural prefix.
                        for (int i = 0; i < selectedUnitsId.size(); i++) {
                            if (i != selectedUnitsId.size() - 1)
                                unitName.append(BuildingUnits.get(selectedUnitsId.get(i)).name + " - ");
                            else
                                unitName.append(BuildingUnits.get(selectedUnitsId.get(i)).name);
                        }
                        unit.getTextInputEditText().setText(selectedUnitsId.size() == 1 ? "واحد " + unitName.toString() : "واحدهای " + unitName.toString());
                    }
                }, BuildingUnits.getUnitList(thisBuilding), thisBuilding);
                selectMultiUnitDialog.show();
            } else {
                // Accepting opens NewUnitActivity for this building. onResume re-checks the button
                // when the user returns.
                new MaterialDeleteDialog(activity, getResources().getString(R.string.add_unit), getResources().getString(R.string.add_new_unit), true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        Intent intent = new Intent(NewFactorActivity.this, NewUnitActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);
                    }
                }).show();
            }
        });
    }

    /**
     * Checks run in a fixed order: units, title, type, credit type (only for debt), then items.
     * The first failure sets an error, scrolls to that field (units do not scroll) and returns
     * false. The fields that passed before it are marked valid. A missing item shows a toast
     * instead of a field error.
     */
    private boolean validateForm() {
        if (selectedUnitsId.size() == 0) {
            unit.setError(getResources().getString(R.string.error_select_units));
            return false;
        } else {
            unit.setValid();
        }

        if (title.getTextInputEditText().getText().length() == 0) {
            title.setError(getResources().getString(R.string.error_factor_title));
            scrollview.smoothScrollTo(0, title.getTop());
            return false;
        } else {
            title.setValid();
        }

        if (selectedType == null) {
            factorType.setError(getResources().getString(R.string.factor_type_error));
            scrollview.smoothScrollTo(0, factorType.getTop());
            return false;
        } else {
            factorType.setValid();
        }

        if (selectedType.equals(BuildingCartableManager.FactorType.debt)) {
            if (selectedCreditType == null) {
                creditType.setError(getResources().getString(R.string.credit_type_error));
                scrollview.smoothScrollTo(0, creditType.getTop());
                return false;
            }
        }
        // Reached whenever the credit type check did not fail, including every non-debt type, so
        // the field is shown as valid then.
        creditType.setValid();

        if (elementArray.size() == 0) {
            new MessageToast(this, getResources().getString(R.string.error_no_element)).show(Toast.LENGTH_SHORT);
            scrollview.smoothScrollTo(0, recyclerViewElements.getTop());
            return false;
        }
        return true;
    }

    /**
     * Same checks as validateForm, but without errors, scrolling or toasts, so it can run on every
     * change to drive the button state.
     */
    private boolean isFormValid() {
        if (selectedUnitsId.size() == 0) {
            return false;
        }
        if (title.getTextInputEditText().getText().length() == 0) {
            return false;
        }
        if (selectedType == null) {
            return false;
        }
        if (selectedType.equals(BuildingCartableManager.FactorType.debt)) {
            if (selectedCreditType == null) {
                return false;
            }
        }
        if (elementArray.size() == 0) {
            return false;
        }
        return true;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is reset, then made valid only if the whole form passes, not just the
            // edited field. The watcher is only attached to title and description. Unit, item and
            // credit type changes call checkContinueEnabling directly.
            disableContinue();
            if (isFormValid()) {
                enableContinue();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //ignore
        }
    };

    /**
     * Sets the valid look and enables the button.
     */
    private void enableContinue() {
        this.continueBtn.setValid();
        this.continueBtn.setEnabled(true);
    }

    /**
     * Only calls setInvalid on the button.
     */
    private void disableContinue() {
        this.continueBtn.setInvalid();
    }

    /**
     * Shared re-check, called on resume, after a credit type, unit or item change, and from the
     * text watcher through the same pair of calls.
     */
    final void checkContinueEnabling() {
        if (isFormValid()) {
            enableContinue();
        } else {
            disableContinue();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet, and only leaves the screen once the sheet is hidden.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
