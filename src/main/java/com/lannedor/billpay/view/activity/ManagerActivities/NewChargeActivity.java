/*
 * Collects the first step of a recurring building charge (type, optional title, period in months,
 * pay day, optional deadline day, and start year and month), either for a new charge or to edit
 * every charge of an existing category. ui_init reads the building and, when a category id is
 * passed, the charges to edit. Each select field opens one shared bottom sheet that shows one of
 * four pick lists or a date picker, and each pick writes into a selected* field.
 * checkContinueEnabling recomputes the button look after picks and text changes. The continue
 * button validates in a fixed order and then calls addOrUpdate, which either stores a draft in
 * preferences and opens NewChargePart2Activity, or copies the values onto the loaded charges and
 * sends them to the server before saving them locally.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.SendChargeRequest;
import com.lannedor.billpay.models.SendChargeUpdateRequest;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingChargeTypeAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.DaySelectAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.SimpleItemAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.DividerItemDecoration;
import com.lannedor.billpay.view.widget.VerticalSpaceItemDecoration;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewChargeActivity extends BaseActivity {

    MaterialSelectField start_date;
    MaterialSelectField deadline_day;
    /**
     * Dimming view behind the bottom sheet. It becomes visible whenever the sheet slides,
     * disappears when the sheet reaches STATE_HIDDEN, and a tap on it hides the sheet.
     */
    View bg;
    /**
     * Extra space that the keyboard listener at the end of ui_init shows only while the soft
     * keyboard is open.
     */
    LinearLayout page_padding;
    /**
     * Root of the bottom sheet that hosts all four pick lists and the date component; the field
     * click handlers keep only one of them visible at a time.
     */
    View layout_bottom_sheet;
    MaterialTextField charge_title;
    protected WizzardButtonView btn_continue;

    MaterialSelectField pay_period;
    MaterialSelectField pay_day;
    MaterialSelectField charge_type;

    protected ImageView header_image;

    /**
     * The four lists share the one bottom sheet. Each field's click handler makes its own list
     * visible and hides the other three and the date component.
     */
    RecyclerView recycle_view_charge_type;
    RecyclerView recycle_view_charge_period;
    RecyclerView recycle_view_charge_day;
    RecyclerView recycle_view_deadline_day;

    DateSelectComponent dateSelectComponent;

    ScrollView scrollview;

    /**
     * Picked values, where null means not yet picked. Period, pay day and deadline are kept as
     * decimal strings; for example, a six-month period is stored as "6".
     */
    BuildingUnitCharge.ChargeType selectedType;
    String chargeTitleStr;
    String selectedPayPeriod;
    String selectedPayDay;
    /**
     * Optional. Both null and the text "null" mean no deadline, in validation and in the edit-mode
     * prefill.
     */
    String selectedDeadLine;
    Building thisBuilding;
    /**
     * True when a charge_category_id extra was passed. It switches the toolbar title, the prefill
     * and addOrUpdate to the edit path.
     */
    boolean updatMood = false;

    /**
     * Holds the running instance from ui_init until finish() clears it. Because it is static, it
     * is shared across the whole process.
     */
    public static Activity activity;
    BottomSheetBehavior sheetBehavior;

    /**
     * The tag is assigned before super.onStart, so it is already set during that call.
     */
    @Override
    public void onStart() {
        activityTAG = "NewChargeActivity";
        super.onStart();
    }

    /**
     * Both onCreate overloads set the same two base-class flags after the base onCreate returns.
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

    @Override
    protected void ui_init() {
        super.ui_init();

        // Edit mode loads every charge with this category id; all of them are edited together, and
        // the first one supplies the prefill values.
        if (getIntent().hasExtra("charge_category_id")) {
            //mean update
            thisChargesList = (ArrayList<BuildingUnitCharge>) BuildingUnitCharge.filterWith(getIntent().getLongExtra("charge_category_id",-1));
            updatMood = true;
        }

        // The building id extra is required. A missing id becomes -1, and when Building.get finds
        // no building the activity finishes and ui_init returns early.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_new_charge);
        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            // The toolbar title depends on the mode, and the menu icon is hidden on this form.
            actionBar.getTitleView().setText(updatMood?getString(R.string.edit_charges):getString(R.string.new_charges));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The drawer stays closed and cannot be swiped open on this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        activity = this;
        layout_bottom_sheet = findViewById(R.id.date_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        recycle_view_charge_type = (RecyclerView) findViewById(R.id.recycle_view_charge_type);
        recycle_view_charge_period = (RecyclerView) findViewById(R.id.recycle_view_charge_period);
        recycle_view_charge_day = (RecyclerView) findViewById(R.id.recycle_view_charge_day);
        recycle_view_deadline_day = (RecyclerView) findViewById(R.id.recycle_view_deadline_day);

        bg = findViewById(R.id.bg);
        header_image = (ImageView) findViewById(R.id.header_image);

        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        page_padding = (LinearLayout) findViewById(R.id.page_padding);

        charge_type = (MaterialSelectField) findViewById(R.id.charge_type);

        charge_title = (MaterialTextField) findViewById(R.id.charge_title);

        pay_period = (MaterialSelectField) findViewById(R.id.pay_period);

        pay_day = (MaterialSelectField) findViewById(R.id.pay_day);

        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        deadline_day = (MaterialSelectField) findViewById(R.id.deadline_day);
        // The deadline is the only select field marked as not required.
        deadline_day.setRequired(false);
        start_date = (MaterialSelectField) findViewById(R.id.start_date);
        // Forces left alignment and, on API 17 and later, left-to-right direction for the "year /
        // month" text; setTextDirection does not exist before API 17.
        start_date.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            start_date.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);

        recycle_view_charge_type.setLayoutManager(new LinearLayoutManager(getContext()));
        recycle_view_charge_type.setItemAnimator(new DefaultItemAnimator());
        recycle_view_charge_type.setHasFixedSize(true);
        // The sheet starts hidden. Field clicks open it and item picks hide it again.
        sheetBehavior = BottomSheetBehavior.from(layout_bottom_sheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


        recycle_view_charge_period.setLayoutManager(new LinearLayoutManager(getContext()));
        recycle_view_charge_period.setItemAnimator(new DefaultItemAnimator());
        recycle_view_charge_period.setHasFixedSize(true);

        // Day grid with 5 columns, so the 30 day choices fill 6 rows.
        recycle_view_charge_day.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recycle_view_charge_day.setItemAnimator(new DefaultItemAnimator());
        recycle_view_charge_day.addItemDecoration(new VerticalSpaceItemDecoration(3));
        recycle_view_charge_day.addItemDecoration(new DividerItemDecoration(3, getResources().getColor(R.color.gray_background)));
        recycle_view_charge_day.setHasFixedSize(true);

        recycle_view_deadline_day.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recycle_view_deadline_day.setItemAnimator(new DefaultItemAnimator());
        recycle_view_deadline_day.addItemDecoration(new VerticalSpaceItemDecoration(3));
        recycle_view_deadline_day.addItemDecoration(new DividerItemDecoration(3, getResources().getColor(R.color.gray_background)));
        recycle_view_deadline_day.setHasFixedSize(true);

        charge_type.setRequired(true);
        // Three choices in this order. The row position from the click listener indexes back into
        // the adapter's chargeTypeList.
        List<BuildingUnitCharge.ChargeType> chargeTypeList = new ArrayList<>();
        chargeTypeList.add(BuildingUnitCharge.ChargeType.buildingCharge);
        chargeTypeList.add(BuildingUnitCharge.ChargeType.installments);
        chargeTypeList.add(BuildingUnitCharge.ChargeType.others);
        BuildingChargeTypeAdapter buildingPurposeAdapter = new
                BuildingChargeTypeAdapter(NewChargeActivity.this,
                chargeTypeList);

        // Every field click follows the same pattern: set the adapter, show only its list, close
        // the keyboard, then toggle the sheet 100 ms later through a Handler posting to the main
        // thread.
        charge_type.getClickableView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recycle_view_charge_type.setAdapter(buildingPurposeAdapter);
                        recycle_view_charge_type.setVisibility(View.VISIBLE);
                        recycle_view_charge_period.setVisibility(View.GONE);
                        recycle_view_charge_day.setVisibility(View.GONE);
                        recycle_view_deadline_day.setVisibility(View.GONE);
                        dateSelectComponent.setVisibility(View.GONE);
                        closeKeyboard(NewChargeActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                            }
                        }, 100);
                    }
                }
        );


        // Added once here, unlike the period, day and deadline lists, whose item listeners are
        // attached on each field click.
        recycle_view_charge_type.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The pick hides the sheet first, then shows the type text and marks the field
                // valid; selectedType keeps the enum value itself.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                charge_type.getTextInputEditText().setText(buildingPurposeAdapter.chargeTypeList.get(position).toString());
                charge_type.setValid(R.mipmap.form_field_icon_blue_charge_type_active,
                        getResources().getColor(R.color.text_color_blue_valid));
                selectedType = buildingPurposeAdapter.chargeTypeList.get(position);
                // A building charge needs no title. The title field is hidden, chargeTitleStr
                // becomes the type's text, and focus moves on to the period. Other types show the
                // title field and focus it.
                if (selectedType.equals(BuildingUnitCharge.ChargeType.buildingCharge)) {
                    chargeTitleStr = BuildingUnitCharge.ChargeType.buildingCharge.toString();
                    charge_title.setVisibility(View.GONE);
                    pay_period.getTextInputEditText().requestFocus();
                } else {
                    charge_title.setVisibility(View.VISIBLE);
                    charge_title.getTextInputEditText().requestFocus();
                }
                checkContinueEnabling();
            }
        }));

        //////////////  chargeTitle
        charge_title.setRequired(true);
        charge_title.setFocusableInTouchMode(true);
        charge_title.requestFocus();

        // Focusing the title hides any open sheet, so the user never types behind it.
        charge_title.getTextInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        /////////// pay_period
        pay_period.setRequired(true);
        // Three parallel lists: label, icon and month count share one index. Index 0 holds 1 month
        // and indices 1 to 11 hold 2 to 12, so tapping row 5 gives selectedPayPeriod "6".
        ArrayList<Object> periodNameList = new ArrayList<>();
        ArrayList<Integer> periodIconList = new ArrayList<>();
        final ArrayList<Integer> periodList = new ArrayList<>();

        periodNameList.add("هر ماه یکبار");
        periodIconList.add(R.mipmap.bottom_sheet_icon_month);
        periodList.add(1);


        for (int i = 2; i < 13; i++) {
            periodNameList.add("هر " + i + " ماه یکبار");
            periodList.add(i);
            periodIconList.add(R.mipmap.bottom_sheet_icon_month);
        }

        final SimpleItemAdapter simpleItemAdapter = new SimpleItemAdapter(NewChargeActivity.this
                , periodNameList, periodIconList, R.layout.bottom_sheet_item_layout);

        pay_period.getClickableView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recycle_view_charge_period.setAdapter(simpleItemAdapter);
                        recycle_view_charge_day.setVisibility(View.GONE);
                        recycle_view_deadline_day.setVisibility(View.GONE);
                        recycle_view_charge_type.setVisibility(View.GONE);
                        // The period list uses the half-height toggle; the type, day, deadline and
                        // date pickers use the complete one.
                        recycle_view_charge_period.setVisibility(View.VISIBLE);
                        dateSelectComponent.setVisibility(View.GONE);
                        closeKeyboard(NewChargeActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            }
                        }, 100);
                        // Attached on every field click rather than once. The handler hides the
                        // sheet, moves focus to the pay day field, shows the label and stores the
                        // month count.
                        RecyclerItemClickListener.attach(recycle_view_charge_period, new RecyclerItemClickListener(
                                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                pay_day.getTextInputEditText().requestFocus();
                                pay_period.getTextInputEditText().setText(periodNameList.get(position).toString());
                                // Concatenation with "" turns the month count into its decimal
                                // string.
                                selectedPayPeriod = periodList.get(position) + "";
                                pay_period.setValid(R.mipmap.form_field_icon_blue_charge_month_active,
                                        getResources().getColor(R.color.text_color_blue_valid));
                                checkContinueEnabling();
                            }
                        }));
                    }
                }
        );

        /////////// pay_day
        pay_day.setRequired(true);
        // Day choices 1 to 30, because the loop stops before 31. They are boxed as Objects for the
        // adapter.
        ArrayList<Object> dayList = new ArrayList<>();

        for (int i = 1; i < 31; i++) {
            dayList.add(i);
        }
        final DaySelectAdapter dayAdapter = new DaySelectAdapter(NewChargeActivity.this, dayList);

        // A separate list with the same 1 to 30 values backs the deadline grid.
        ArrayList<Object> deadLineDayList = new ArrayList<>();

        for (int i = 1; i < 31; i++) {
            deadLineDayList.add(i);
        }
        final DaySelectAdapter deadLineDayAdapter = new DaySelectAdapter(NewChargeActivity.this, deadLineDayList);
        deadline_day.getClickableView().setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             recycle_view_deadline_day.setAdapter(deadLineDayAdapter);
                                                             recycle_view_charge_type.setVisibility(View.GONE);
                                                             recycle_view_charge_period.setVisibility(View.GONE);
                                                             recycle_view_charge_day.setVisibility(View.GONE);
                                                             recycle_view_deadline_day.setVisibility(View.VISIBLE);
                                                             dateSelectComponent.setVisibility(View.GONE);
                                                             closeKeyboard(NewChargeActivity.this);
                                                             new Handler().postDelayed(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                                                                 }
                                                             }, 100);
                                                             RecyclerItemClickListener.attach(recycle_view_deadline_day, new RecyclerItemClickListener(
                                                                     getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                                 @Override
                                                                 public void onItemClick(View view, int position) {
                                                                     sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                                                     start_date.getTextInputEditText().requestFocus();
                                                                     // Position 0 shows day 1 and stores "1". The shown
                                                                     // text is the number plus a fixed suffix, while
                                                                     // selectedDeadLine keeps only the number.
                                                                     deadline_day.getTextInputEditText().setText(deadLineDayList.get(position).toString() + " م هر ماه");
                                                                     selectedDeadLine = deadLineDayList.get(position) + "";
                                                                     deadline_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active,
                                                                             getResources().getColor(R.color.text_color_blue_valid));
                                                                     checkContinueEnabling();
                                                                 }
                                                             }));
                                                         }
                                                     }
        );

        pay_day.getClickableView().setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              recycle_view_charge_day.setAdapter(dayAdapter);
                                                              recycle_view_charge_type.setVisibility(View.GONE);
                                                              recycle_view_charge_period.setVisibility(View.GONE);
                                                              recycle_view_charge_day.setVisibility(View.VISIBLE);
                                                              recycle_view_deadline_day.setVisibility(View.GONE);
                                                              dateSelectComponent.setVisibility(View.GONE);
                                                              closeKeyboard(NewChargeActivity.this);
                                                              new Handler().postDelayed(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                                                                  }
                                                              }, 100);
                                                              RecyclerItemClickListener.attach(recycle_view_charge_day, new RecyclerItemClickListener(
                                                                      getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                                  @Override
                                                                  public void onItemClick(View view, int position) {
                                                                      sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                                                      start_date.getTextInputEditText().requestFocus();
                                                                      // As with the deadline, the field shows the day with
                                                                      // a suffix and selectedPayDay stores only the
                                                                      // digits, for example "15".
                                                                      pay_day.getTextInputEditText().setText(dayList.get(position).toString() + " م هر ماه");
                                                                      selectedPayDay = dayList.get(position) + "";
                                                                      pay_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active,
                                                                              getResources().getColor(R.color.text_color_blue_valid));
                                                                      checkContinueEnabling();
                                                                  }
                                                              }));
                                                          }
                                                      }
        );

        start_date.setRequired(true);
        // The shared textWatcher also listens here, so every change to the start date text
        // re-reads year and month from the date component.
        start_date.getTextInputEditText().addTextChangedListener(textWatcher);
        start_date.getClickableView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recycle_view_charge_type.setVisibility(View.GONE);
                        recycle_view_charge_period.setVisibility(View.GONE);
                        recycle_view_charge_day.setVisibility(View.GONE);
                        recycle_view_deadline_day.setVisibility(View.GONE);
                        // The date picker takes the place of all four lists inside the same sheet.
                        dateSelectComponent.setVisibility(View.VISIBLE);

                        // Reopening with existing text seeds the picker from that text; an empty
                        // field resets the picker instead.
                        String currentDate = start_date.getTextInputEditText().getText().toString();
                        if (currentDate.isEmpty())
                            dateSelectComponent.resetDate();
                        else
                            dateSelectComponent.setPerisanDate(currentDate);

                        closeKeyboard(NewChargeActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                            }
                        }, 100);

                        // The Cancel and OK listeners are replaced on each open. Cancel clears the
                        // text, which fires textWatcher, and then copies whatever year and month
                        // the component reports after cancelSelect.
                        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                dateSelectComponent.cancelSelect(NewChargeActivity.this);
                                start_date.getTextInputEditText().setText("");
                                selectedMonth = dateSelectComponent.getSelectedMonth();
                                selectedYear = dateSelectComponent.getSelectedYear();
                            }
                        });
                        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                dateSelectComponent.okSelect(NewChargeActivity.this);
                                // Writes "year / month". This setText fires textWatcher, which
                                // refreshes the continue button; the handler itself does not call
                                // checkContinueEnabling.
                                start_date.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth());
                                selectedMonth = dateSelectComponent.getSelectedMonth();
                                selectedYear = dateSelectComponent.getSelectedYear();
                                start_date.setValid(R.mipmap.form_field_icon_blue_charge_start_date_active,
                                        getResources().getColor(R.color.text_color_blue_valid));
                            }
                        });
                    }
                }
        );



        // Any slide shows the dimming view, and reaching STATE_HIDDEN removes it.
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


        // Tapping the dimmed area outside the sheet hides the sheet.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        // The title shares textWatcher with start_date, so edits in either field refresh the
        // title, the start date state and the button.
        charge_title.getTextInputEditText().addTextChangedListener(textWatcher);

        // Prefills from the first loaded charge, so the list must hold at least one charge. Order
        // matters: the title setText fires textWatcher, which copies the picker's year and month.
        // The charge's own values are therefore assigned afterwards and pushed into the picker
        // before the start date text is set.
        if (updatMood) {
            selectedType = thisChargesList.get(0).chargeType;
            charge_type.getTextInputEditText().setText(thisChargesList.get(0).chargeType.toString());
            charge_type.setValid(R.mipmap.form_field_icon_blue_charge_type_active,
                    getResources().getColor(R.color.text_color_blue_valid));
            if (thisChargesList.get(0).chargeType.equals(BuildingUnitCharge.ChargeType.buildingCharge))
                charge_title.setVisibility(View.GONE);
            else
                charge_title.setVisibility(View.VISIBLE);
            chargeTitleStr = thisChargesList.get(0).title;
            charge_title.getTextInputEditText().setText(chargeTitleStr);
            selectedPayPeriod = thisChargesList.get(0).payPeriod;
            pay_period.getTextInputEditText().setText("هر " + selectedPayPeriod + " ماه یکبار");
            pay_period.setValid(R.mipmap.form_field_icon_blue_charge_month_active,
                    getResources().getColor(R.color.text_color_blue_valid));
            selectedYear = thisChargesList.get(0).startYear;
            selectedMonth = thisChargesList.get(0).startMonth;
            selectedPayDay = thisChargesList.get(0).payDay;
            selectedDeadLine = thisChargesList.get(0).deadlineDay;

            dateSelectComponent.setSelectedYear(selectedYear);
            dateSelectComponent.setSelectedMonth(selectedMonth);
            start_date.getTextInputEditText().setText(selectedYear + " / " + selectedMonth);
            pay_day.getTextInputEditText().setText(selectedPayDay + " م هر ماه");
            pay_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active,
                    getResources().getColor(R.color.text_color_blue_valid));
            // The deadline is optional. A stored null or the text "null" leaves the field empty
            // and unmarked.
            if (selectedDeadLine != null && !selectedDeadLine.equals("null")) {
                deadline_day.getTextInputEditText().setText(selectedDeadLine + " م هر ماه");
                deadline_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active,
                        getResources().getColor(R.color.text_color_blue_valid));
            }
            this.checkContinueEnabling();

        }

        // Checks run in this order and stop at the first failure, scrolling to that field: type,
        // title (skipped for a building charge), period, pay day, start year, then deadline not
        // before pay day. For example, pay day 25 with deadline 20 fails because 25 > 20, while
        // deadline 25 passes.
        btn_continue.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (selectedType == null) {
                                                    charge_type.setError(getResources().getString(R.string.errot_charge_type));
                                                    scrollview.smoothScrollTo(0, charge_type.getTop());
                                                } else if (!selectedType.equals(BuildingUnitCharge.ChargeType.buildingCharge) &&
                                                        charge_title.getTextInputEditText().getText().length() == 0) {
                                                    charge_title.setError(getResources().getString(R.string.error_charge_title));
                                                    scrollview.smoothScrollTo(0, charge_title.getTop());
                                                } else if (selectedPayPeriod == null) {
                                                    pay_period.setError(getResources().getString(R.string.error_charge_period));
                                                    scrollview.smoothScrollTo(0, pay_period.getTop());
                                                } else if (selectedPayDay == null) {
                                                    pay_day.setError(getResources().getString(R.string.error_charge_day));
                                                    scrollview.smoothScrollTo(0, pay_day.getTop());
                                                } else if (selectedYear == 0) {
                                                    start_date.setError(getResources().getString(R.string.error_charge_start_date));
                                                    scrollview.smoothScrollTo(0, start_date.getTop());
                                                } else if (selectedDeadLine != null && !selectedDeadLine.equals("null")
                                                        && Integer.parseInt(selectedPayDay) > Integer.parseInt(selectedDeadLine)) {
                                                    new MessageToast(getContext(), getString(R.string.wrong_end_date)).show(Toast.LENGTH_SHORT);
                                                } else {
                                                    //Save in preference
                                                    addOrUpdate();

                                                }
                                            }
                                        }
        );


        // Extra padding is shown only while the soft keyboard is open.
        KeyboardVisibilityEvent.setEventListener(
                NewChargeActivity.this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen)
                            page_padding.setVisibility(View.VISIBLE);
                        else
                            page_padding.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shared by charge_title and start_date. On each change it records a non-empty title, copies
     * year and month from the date component (any Throwable there is swallowed and the old values
     * are kept), marks the start date valid once a year is set, and recomputes the button.
     * Clearing the title leaves chargeTitleStr at its last value; the continue handler reads the
     * field itself.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (charge_title.getTextInputEditText().getText().length() > 0) {
                charge_title.setValid(R.mipmap.form_field_icon_blue_charge_title_active,
                        getResources().getColor(R.color.text_color_blue_valid));
                chargeTitleStr = charge_title.getTextInputEditText().getText().toString();
            }
            try {
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
            } catch (Throwable e) {
            }
            if (selectedYear != 0)
                start_date.setValid(R.mipmap.form_field_icon_blue_charge_start_date_active,
                        getResources().getColor(R.color.text_color_blue_valid));
            checkContinueEnabling();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
    }

    /**
     * Enables the button only when type, period, pay day, month and year are all set. The title
     * and deadline are not checked here; the continue handler checks them.
     */
    private void checkContinueEnabling() {
        if (selectedType != null &&
                selectedPayPeriod != null && selectedPayDay != null && selectedMonth != 0 && selectedYear != 0) {
            enableContinue();
        } else disableContinue();
    }

    /**
     * Marks the button valid, enables it and switches the header to its active image.
     */
    private void enableContinue() {
        btn_continue.setValid();
        btn_continue.setEnabled(true);
        header_image.setImageResource(R.mipmap.form_header_apartment_charges_active);
    }

    /**
     * Marks the button invalid and restores the inactive header image.
     */
    private void disableContinue() {
        btn_continue.setInvalid();
        header_image.setImageResource(R.mipmap.form_header_apartment_charges);
    }



    @Override
    public void finish() {
        super.finish();
        activity = null;
    }

    /**
     * Start month and year from the picker. A value of 0 means unset, and both must be non-zero
     * before continue is enabled.
     */
    boolean isOpen = false;
    int selectedMonth = 0;
    int selectedYear = 0;
    /**
     * Charges that share the category id in edit mode; null in create mode.
     */
    ArrayList<BuildingUnitCharge> thisChargesList;

    /**
     * Create mode builds one new BuildingUnitCharge, saves it under the "sample_charge" preference
     * key and opens NewChargePart2Activity with the building id, leaving this activity open. Edit
     * mode writes the same values into every loaded charge and sends them all in one update
     * request.
     */
    private void addOrUpdate() {
        if (!updatMood) {
            BuildingUnitCharge buildingUnitCharge = new BuildingUnitCharge();
            buildingUnitCharge.title = chargeTitleStr;
            buildingUnitCharge.chargeType = selectedType;
            buildingUnitCharge.payPeriod = selectedPayPeriod;
            buildingUnitCharge.payDay = selectedPayDay;
            buildingUnitCharge.deadlineDay = selectedDeadLine;
            buildingUnitCharge.startMonth = selectedMonth;
            buildingUnitCharge.startYear = selectedYear;
            buildingUnitCharge.buildingId = thisBuilding.spBuildingId;

            // The draft goes to preferences as an object, not to the local database.
            Pref.setObject(this, "sample_charge", buildingUnitCharge);

            Intent intent = new Intent(this, NewChargePart2Activity.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            startActivity(intent);
        }
        else {
            for (BuildingUnitCharge buildingUnitCharge :thisChargesList) {
                buildingUnitCharge.title = chargeTitleStr;
                buildingUnitCharge.chargeType = selectedType;
                buildingUnitCharge.payPeriod = selectedPayPeriod;
                buildingUnitCharge.payDay = selectedPayDay;
                buildingUnitCharge.deadlineDay = selectedDeadLine;
                buildingUnitCharge.startMonth = selectedMonth;
                buildingUnitCharge.startYear = selectedYear;
            }//for
            updateChargeCategoryToServer(NewChargeActivity.this, thisChargesList);

        }//else


    }

    /**
     * Shows progress, then stops early when ApiAccess.forceOnline returns true; otherwise it sends
     * all charges as update requests. Only a successful response with a body saves each charge
     * locally through update() and closes the screen. Any other outcome shows a message and leaves
     * the screen open.
     */
    private void updateChargeCategoryToServer(final Context context, final ArrayList<BuildingUnitCharge> buildingUnitChargeList) {

        startProgress(layoutProgressBar);

        // When forceOnline returns true, nothing is sent and the progress is stopped here.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        // Built with isUpdate true, so each charge becomes a SendChargeUpdateRequest.
        Call<Object> call = RetrofitClient.getApiService(context).updateBuildingUnitShareFixGroup(getChargeRequest(buildingUnitChargeList, true));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                stopProgress(layoutProgressBar);
                // The server message comes from the "msg" field of the error body. For a
                // successful response with no body, Retrofit's errorBody() is null, so parsing
                // throws and the generic retry text is shown, as for any other parse or cast
                // failure.
                if (!response.isSuccessful() || response.body() == null) {
                    String errMassage = null;
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        errMassage = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMassage = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, errMassage).show(Toast.LENGTH_SHORT);
                    return;
                }

                // Local rows are written only after the server accepts the change.
                for (BuildingUnitCharge buildingUnitCharge : buildingUnitChargeList) {
                    buildingUnitCharge.update();
                }//for

                // Also clears the static activity reference through the finish override.
                finish();

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network and conversion failures show the generic retry message, and no charge is
                // saved locally.
                stopProgress(layoutProgressBar);
                new MessageToast(context, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Maps each charge to one request object, keeping input order: SendChargeUpdateRequest when
     * isUpdate is true, SendChargeRequest otherwise. An empty list gives an empty result. Being
     * static, it needs no activity instance.
     */
    public static ArrayList<Object> getChargeRequest(List<BuildingUnitCharge> buildingUnitChargeList, boolean isUpdate) {
        ArrayList<Object> sendChargeRequestList = new ArrayList<>();
        if(!isUpdate)
        for (BuildingUnitCharge uc : buildingUnitChargeList) {
            SendChargeRequest sendChargeRequest = new SendChargeRequest(uc);
            sendChargeRequestList.add(sendChargeRequest);
        }
        else
            for (BuildingUnitCharge uc : buildingUnitChargeList) {
                SendChargeUpdateRequest sendChargeRequest = new SendChargeUpdateRequest(uc);
                sendChargeRequestList.add(sendChargeRequest);
            }
        return sendChargeRequestList;
    }



    /**
     * Back first hides the sheet whenever it is in any state other than hidden, including while it
     * settles. Only a press with the sheet hidden reaches the base handler.
     */
    @Override
    public void onBackPressed() {

        //bottom sheet is open
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }

        super.onBackPressed();
    }

}
