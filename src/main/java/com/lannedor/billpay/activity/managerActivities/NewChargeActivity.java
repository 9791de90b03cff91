/*
 * Runs the first form step for creating or editing a building's charge: the charge type, a title,
 * the pay period, the pay day, an optional deadline day and a start date. All pickers share one
 * bottom sheet. Each field's click handler shows only its own list or the date component, and each
 * pick hides the sheet, writes display text, stores the choice in a selected* field and calls
 * checkContinueEnabling. The continue button checks the fields in order and then calls
 * addOrUpdate. In new mode that method saves a draft under "sample_charge" and opens
 * NewChargePart2Activity; in edit mode it copies the choices onto every loaded charge and sends
 * them to the server.
 */
package com.lannedor.billpay.activity.managerActivities;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingChargeTypeAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.DaySelectAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.SimpleItemAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DividerItemDecoration;
import com.lannedor.billpay.widget.VerticalSpaceItemDecoration;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class NewChargeActivity extends BaseActivity {
    /**
     * Public static handle to the running instance. ui_init sets it, and finish clears it back to
     * null.
     */
    public static Activity activity;
    RecyclerView recyclerViewChargeType;
    RecyclerView recyclerViewChargePeriod;
    View layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    MaterialSelectField chargeType;
    MaterialSelectField payPeriod;
    MaterialSelectField payDay;
    MaterialSelectField deadline_day;
    MaterialTextField chargeTitle;
    View bg;
    /**
     * These selections fill as the user picks from the sheet, and checkContinueEnabling and the
     * continue handler test them for null. Pay period, pay day and deadline are kept as numeric
     * strings, such as "3".
     */
    BuildingUnitCharge.ChargeType selectedType;
    String selectedPayPeriod,selectedPayDay,selectedDeadLine;
    String chargeTitleStr;
    /**
     * Set to true only when the intent carries "charge_category_id". It switches the form to edit
     * mode: the title text, the prefill block and the server update in addOrUpdate.
     */
    boolean updatMood = false;
    DateSelectComponent dateSelectComponent;
    /**
     * In edit mode this holds every charge that shares the category. All of them get the same new
     * values together.
     */
    ArrayList<BuildingUnitCharge> thisChargesList;
    Building thisBuilding;
    RecyclerView recyclerViewChargeDay;
    RecyclerView recyclerViewDeadlineDay;
    protected MaterialSelectField startMaterialSelectField;
    protected WizzardButtonView btn_continue;
    protected ImageView headerImage;
    ScrollView scrollview;
    LinearLayout pagePadding;
    /**
     * These listeners are kept in fields so that each reopening of a picker can remove the
     * previous listener before adding a new one. Otherwise every open would add one more listener,
     * and a single tap would run the selection code several times.
     */
    RecyclerView.OnItemTouchListener chargePeriodTouchListener;
    RecyclerView.OnItemTouchListener deadlineDayTouchListener;
    RecyclerView.OnItemTouchListener chargeDayTouchListener;

    @Override
    public void onStart() {
        // Assigned before super.onStart() so that the base onStart runs with this tag already in
        // place.
        activityTAG = "NewChargeActivity";
        super.onStart();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads set the same base-class flags, so either entry point configures
        // the activity the same way.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }
    boolean isOpen=false;
    /**
     * Zero means no start date has been chosen yet. Both checkContinueEnabling and the continue
     * handler treat 0 as unset.
     */
    int selectedMonth=0,selectedYear=0;
    @Override
    protected void ui_init() {
        super.ui_init();

        // Edit mode loads every charge in the category. The prefill block below reads element 0,
        // so it relies on this list holding at least one charge. The cast requires filterWith to
        // return an ArrayList.
        if(getIntent().hasExtra("charge_category_id")) {
            thisChargesList = (ArrayList<BuildingUnitCharge>) BuildingUnitCharge.filterWith(getIntent().getLongExtra("charge_category_id", -1));
            updatMood = true;
        }
        // The building id comes from the "this_building" extra. If it is missing, -1 is looked up.
        // When no building is found, the activity finishes and returns before setContentView, so
        // none of the view lookups below run.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building",-1));
        if(thisBuilding==null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_new_charge);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(!updatMood ? R.string.new_charges : R.string.edit_charges));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The drawer is locked closed, so the side menu cannot be opened over this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        activity = this;
        layoutBottomSheet = findViewById(R.id.date_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        recyclerViewChargeType = findViewById(R.id.recycle_view_charge_type);
        recyclerViewChargePeriod = findViewById(R.id.recycle_view_charge_period);
        recyclerViewChargeDay = findViewById(R.id.recycle_view_charge_day);
        recyclerViewDeadlineDay = findViewById(R.id.recycle_view_deadline_day);
        bg = findViewById(R.id.bg);
        headerImage = (ImageView) findViewById(R.id.header_image);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);

        scrollview=(ScrollView)findViewById(R.id.scrollview);
        pagePadding=(LinearLayout)findViewById(R.id.page_padding);

        chargeType = findViewById(R.id.charge_type);

        chargeTitle = findViewById(R.id.charge_title);

        payPeriod = findViewById(R.id.pay_period);
        payDay = findViewById(R.id.pay_day);
        dateSelectComponent = findViewById(R.id.date_snak);


        deadline_day = findViewById(R.id.deadline_day);
        deadline_day.setRequired(false);
        startMaterialSelectField = findViewById(R.id.start_date);
        // The start date reads as "year / month", so it is forced to left gravity and LTR
        // direction. setTextDirection exists only from API 17, hence the version check.
        startMaterialSelectField.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= 17)
            startMaterialSelectField.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        recyclerViewChargeType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewChargeType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewChargeType.setHasFixedSize(true);

        // One sheet hosts every picker, and it starts hidden. Each field's click handler decides
        // which recycler or date component inside it is visible.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        recyclerViewChargePeriod.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewChargePeriod.setItemAnimator(new DefaultItemAnimator());
        recyclerViewChargePeriod.setHasFixedSize(true);


        // A five-column grid: the 30 day items fill 6 rows.
        recyclerViewChargeDay.setLayoutManager(new GridLayoutManager(getContext(),5));
        recyclerViewChargeDay.setItemAnimator(new DefaultItemAnimator());
        recyclerViewChargeDay.addItemDecoration(new VerticalSpaceItemDecoration(3));
        recyclerViewChargeDay.addItemDecoration(new DividerItemDecoration(3,getResources().getColor(R.color.gray_background)));
        recyclerViewChargeDay.setHasFixedSize(true);


        recyclerViewDeadlineDay.setLayoutManager(new GridLayoutManager(getContext(),5));
        recyclerViewDeadlineDay.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDeadlineDay.addItemDecoration(new VerticalSpaceItemDecoration(3));
        recyclerViewDeadlineDay.addItemDecoration(new DividerItemDecoration(3,getResources().getColor(R.color.gray_background)));
        recyclerViewDeadlineDay.setHasFixedSize(true);


        chargeType.setRequired(true);

        // Three type options in a fixed order. The adapter's chargeTypeList is indexed by the
        // tapped position in the item listener below.
        List<BuildingUnitCharge.ChargeType> list = new ArrayList<>();
        list.add(BuildingUnitCharge.ChargeType.buildingCharge);
        list.add(BuildingUnitCharge.ChargeType.installments);
        list.add(BuildingUnitCharge.ChargeType.others);
        BuildingChargeTypeAdapter buildingChargeTypeAdapter = new BuildingChargeTypeAdapter(this, list);
        // Sets the adapter, shows only the type list, closes the keyboard, then posts the
        // full-sheet toggle 100 ms later on the main looper, after the keyboard close request.
        chargeType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewChargeType.setAdapter(buildingChargeTypeAdapter);

                recyclerViewChargeType.setVisibility(View.VISIBLE);
                recyclerViewChargePeriod.setVisibility(View.GONE);
                recyclerViewChargeDay.setVisibility(View.GONE);
                recyclerViewDeadlineDay.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(NewChargeActivity.this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);
            }
        });
        // Unlike the other pickers, this listener is added only once, because the type recycler's
        // adapter is the same object on every open.
        recyclerViewChargeType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                chargeType.getTextInputEditText().setText(buildingChargeTypeAdapter.chargeTypeList.get(position).toString());
                chargeType.setValid(R.mipmap.form_field_icon_blue_charge_type_active, getResources().getColor(R.color.text_color_blue_valid));
                selectedType = buildingChargeTypeAdapter.chargeTypeList.get(position);
                // A building charge needs no title: the title field is hidden, chargeTitleStr
                // takes the type's text and focus moves to the pay period. For the other types,
                // the title field is shown and chargeTitleStr comes from what the text watcher
                // reads.
                if (selectedType.equals(BuildingUnitCharge.ChargeType.buildingCharge)) {
                    chargeTitleStr = BuildingUnitCharge.ChargeType.buildingCharge.toString();
                    chargeTitle.setVisibility(View.GONE);
                    payPeriod.getTextInputEditText().requestFocus();

                } else {
                    chargeTitle.setVisibility(View.VISIBLE);
                    chargeTitle.getTextInputEditText().requestFocus();
                }
                checkContinueEnabling();
            }
        }));

        chargeTitle.setRequired(true);
        chargeTitle.setFocusableInTouchMode(true);
        chargeTitle.requestFocus();
        // Focusing the title field hides any open sheet.
        chargeTitle.getTextInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });


        payPeriod.setRequired(true);

        // Three parallel lists share one index: position 0 is period 1, and position k is period
        // k+1, up to 12. For example, tapping position 3 stores "4" in selectedPayPeriod.
        final ArrayList<String> periodNameList=new ArrayList<>();
        ArrayList<Integer> iconList=new ArrayList<>();
        final ArrayList<Integer> periodList=new ArrayList<>();

        periodNameList.add("هر ماه یکبار");
        iconList.add(R.mipmap.bottom_sheet_icon_month);
        periodList.add(1);

        for (int i=2;i<13;i++){
            periodNameList.add("هر "+ String.valueOf(i)+" ماه یکبار");
            periodList.add(i);
            iconList.add(R.mipmap.bottom_sheet_icon_month);
        }

        // This picker uses toggleBottomSheetHalf; the type, day, deadline and date pickers toggle
        // the sheet to full.
        final SimpleItemAdapter simpleItemAdapter = new SimpleItemAdapter(this,periodNameList, iconList, R.layout.bottom_sheet_item_layout);
        payPeriod.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewChargePeriod.setAdapter(simpleItemAdapter);
                recyclerViewChargeDay.setVisibility(View.GONE);
                recyclerViewDeadlineDay.setVisibility(View.GONE);
                recyclerViewChargeType.setVisibility(View.GONE);
                recyclerViewChargePeriod.setVisibility(View.VISIBLE);
               dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(NewChargeActivity.this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);


                // Drops the listener from the previous open before adding a fresh one, so one tap
                // runs the pick once.
                if (chargePeriodTouchListener != null) recyclerViewChargePeriod.removeOnItemTouchListener(chargePeriodTouchListener);
                recyclerViewChargePeriod.addOnItemTouchListener(chargePeriodTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        payDay.getTextInputEditText().requestFocus();
                        payPeriod.getTextInputEditText().setText(periodNameList.get(position).toString());
                        // Stores the number of months as a string, taken from periodList rather
                        // than from the label.
                        selectedPayPeriod=String.valueOf(periodList.get(position));
                        payPeriod.setValid(R.mipmap.form_field_icon_blue_charge_month_active, getResources().getColor(R.color.text_color_blue_valid));
                        checkContinueEnabling();
                    }
                }));

            }
        });



        payDay.setRequired(true);
        // The loop stops before 31, so the days are 1 to 30. Position 0 maps to day 1.
        final ArrayList<Integer> dayList=new ArrayList<>();

        for (int i=1;i<31;i++){
            dayList.add(i);
        }
        final DaySelectAdapter dayAdapter = new DaySelectAdapter(this,dayList);

        // A separate list with the same 1 to 30 days backs the deadline picker and its own
        // adapter.
        final ArrayList<Integer> deadLineDayList=new ArrayList<>();

        for (int i=1;i<31;i++){
            deadLineDayList.add(i);
        }
        final DaySelectAdapter deadLineDayAdapter = new DaySelectAdapter(this,deadLineDayList);
        // The deadline field is not required. Neither checkContinueEnabling nor the continue
        // handler checks selectedDeadLine, so it may stay null and is copied onto the charge as it
        // is.
        deadline_day.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewDeadlineDay.setAdapter(deadLineDayAdapter);
                recyclerViewChargeType.setVisibility(View.GONE);
                recyclerViewChargePeriod.setVisibility(View.GONE);
                recyclerViewChargeDay.setVisibility(View.GONE);
                recyclerViewDeadlineDay.setVisibility(View.VISIBLE);
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(NewChargeActivity.this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);



                if (deadlineDayTouchListener != null) recyclerViewDeadlineDay.removeOnItemTouchListener(deadlineDayTouchListener);
                recyclerViewDeadlineDay.addOnItemTouchListener(deadlineDayTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        // After a deadline pick, focus moves to the start date field, and the
                        // display text is the day number plus a fixed suffix.
                        startMaterialSelectField.getTextInputEditText().requestFocus();
                        deadline_day.getTextInputEditText().setText(deadLineDayList.get(position).toString()+ " م هر ماه");
                        selectedDeadLine=String.valueOf(deadLineDayList.get(position));
                        deadline_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active, getResources().getColor(R.color.text_color_blue_valid));
                        checkContinueEnabling();
                    }
                }));

            }
        });

        // The pay-day picker follows the same steps as the deadline picker, but works on dayList,
        // selectedPayDay and chargeDayTouchListener.
        payDay.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewChargeDay.setAdapter(dayAdapter);
                recyclerViewChargeType.setVisibility(View.GONE);
                recyclerViewChargePeriod.setVisibility(View.GONE);
                recyclerViewChargeDay.setVisibility(View.VISIBLE);
                recyclerViewDeadlineDay.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.GONE);
                BaseActivity.closeKeyboard(NewChargeActivity.this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);



                if (chargeDayTouchListener != null) recyclerViewChargeDay.removeOnItemTouchListener(chargeDayTouchListener);
                recyclerViewChargeDay.addOnItemTouchListener(chargeDayTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        startMaterialSelectField.getTextInputEditText().requestFocus();
                        payDay.getTextInputEditText().setText(dayList.get(position).toString()+ " م هر ماه");
                        // A pay day is required: selectedPayDay is one of the five values
                        // checkContinueEnabling needs.
                        selectedPayDay=String.valueOf(dayList.get(position));
                        payDay.setValid(R.mipmap.form_field_icon_blue_charge_day_active, getResources().getColor(R.color.text_color_blue_valid));
                        checkContinueEnabling();
                    }
                }));

            }
        });

        startMaterialSelectField.setRequired(true);

        // The shared text watcher runs on every setText from ok or cancel. That is how it re-reads
        // month and year from the date component and rechecks the continue button.
        startMaterialSelectField.getTextInputEditText().addTextChangedListener(textWatcher);
        startMaterialSelectField.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewChargeType.setVisibility(View.GONE);
                recyclerViewChargePeriod.setVisibility(View.GONE);
                recyclerViewChargeDay.setVisibility(View.GONE);
                recyclerViewDeadlineDay.setVisibility(View.GONE);
                dateSelectComponent.setVisibility(View.VISIBLE);
                BaseActivity.closeKeyboard(NewChargeActivity.this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);


                // Ok and cancel listeners are set again on each open. setOnClickListener replaces
                // the earlier ones, so they do not stack.
                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                        // Cancel clears the field text and then copies whatever month and year the
                        // component reports after cancelSelect, so the stored values follow the
                        // component.
                        dateSelectComponent.cancelSelect(NewChargeActivity.this);
                        startMaterialSelectField.getTextInputEditText().setText("");

                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                    }
                });
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                        dateSelectComponent.okSelect(NewChargeActivity.this);
                        // Writes the chosen date as "year / month". That setText also fires the
                        // text watcher, which re-reads the same values.
                        startMaterialSelectField.getTextInputEditText().setText(dateSelectComponent.getSelectedYear()+" / "+dateSelectComponent.getSelectedMonth() );
                        selectedMonth = dateSelectComponent.getSelectedMonth();
                        selectedYear = dateSelectComponent.getSelectedYear();
                        startMaterialSelectField.setValid(R.mipmap.form_field_icon_blue_charge_start_date_active, getResources().getColor(R.color.text_color_blue_valid));

                    }
                });




            }
        });

        // The dimming view bg appears as soon as the sheet slides and disappears once the sheet is
        // hidden. Tapping bg hides the sheet.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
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
        // The same watcher also listens on the title, so typing a title updates chargeTitleStr and
        // the button state.
        chargeTitle.getTextInputEditText().addTextChangedListener(textWatcher);


        // Edit mode fills every field from the first charge in the category. Saving overwrites all
        // of those charges with one set of values.
        if(updatMood) {
            selectedType = thisChargesList.get(0).chargeType;
            chargeType.getTextInputEditText().setText(thisChargesList.get(0).chargeType.toString());
            chargeType.setValid(R.mipmap.form_field_icon_blue_charge_type_active, getResources().getColor(R.color.text_color_blue_valid));
            if(thisChargesList.get(0).chargeType.equals(BuildingUnitCharge.ChargeType.buildingCharge)){
                chargeTitle.setVisibility(View.GONE);
            }else {
                chargeTitle.setVisibility(View.VISIBLE);
            }
            chargeTitleStr=thisChargesList.get(0).title;
            chargeTitle.getTextInputEditText().setText(chargeTitleStr);
            selectedPayPeriod=thisChargesList.get(0).payPeriod;
            payPeriod.getTextInputEditText().setText("هر " + selectedPayPeriod + " ماه یکبار");
            payPeriod.setValid(R.mipmap.form_field_icon_blue_charge_month_active, getResources().getColor(R.color.text_color_blue_valid));
            selectedYear=thisChargesList.get(0).startYear;
            selectedMonth=thisChargesList.get(0).startMonth;
            selectedPayDay=thisChargesList.get(0).payDay;
            selectedDeadLine=thisChargesList.get(0).deadlineDay;
            dateSelectComponent.setSelectedYear(selectedYear);
            dateSelectComponent.setSelectedMonth(selectedMonth);
            // The second setText overwrites the first, so the field ends up showing "year / month".
            startMaterialSelectField.getTextInputEditText().setText(String.valueOf(selectedMonth));
            startMaterialSelectField.getTextInputEditText().setText(selectedYear+" / "+selectedMonth);
            payDay.getTextInputEditText().setText(selectedPayDay + " م هر ماه");
            payDay.setValid(R.mipmap.form_field_icon_blue_charge_day_active, getResources().getColor(R.color.text_color_blue_valid));
            // The stored deadline may be null or the text "null". In either case the deadline
            // field stays empty and unmarked.
            if(selectedDeadLine!=null && (!selectedDeadLine.equals("null"))){

                deadline_day.getTextInputEditText().setText(selectedDeadLine + " م هر ماه");
                deadline_day.setValid(R.mipmap.form_field_icon_blue_charge_day_active, getResources().getColor(R.color.text_color_blue_valid));
            }
            // Prefilled values all count as picked, so the button state is refreshed once after
            // filling.
            checkContinueEnabling();
        }

        // The fields are checked in screen order, and only the first one that fails gets an error
        // and a scroll to its top. The title counts only for non-building types, and the start
        // date check tests only selectedYear. When nothing fails, addOrUpdate runs.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedType==null){
                    chargeType.setError(getResources().getString(R.string.errot_charge_type));
                    scrollview.smoothScrollTo(0,chargeType.getTop());

                }else if(!selectedType.equals(BuildingUnitCharge.ChargeType.buildingCharge) && chargeTitle.getTextInputEditText().getText().length()==0){
                    chargeTitle.setError(getResources().getString(R.string.error_charge_title));
                    scrollview.smoothScrollTo(0,chargeTitle.getTop());
                }else if(selectedPayPeriod==null){
                    payPeriod.setError(getResources().getString(R.string.error_charge_period));
                    scrollview.smoothScrollTo(0,payPeriod.getTop());
                }else if(selectedPayDay==null){
                    payDay.setError(getResources().getString(R.string.error_charge_day));
                    scrollview.smoothScrollTo(0,payDay.getTop());
                }else if(selectedYear==0){
                    startMaterialSelectField.setError(getResources().getString(R.string.error_charge_start_date));
                    scrollview.smoothScrollTo(0,startMaterialSelectField.getTop());
                }else {
                    addOrUpdate();
                }
            }
        });

        // pagePadding is shown while the soft keyboard is visible and hidden when it closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean b) {
                if(b){
                    pagePadding.setVisibility(View.VISIBLE);
                }else{
                    pagePadding.setVisibility(View.GONE);
                }
            }
        });

    }
    /**
     * One watcher serves both the title and the start date fields. On any change in either field,
     * it rereads both sources and then refreshes the button.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // chargeTitleStr is updated only while the field holds text. An empty field leaves the
            // previous value in place.
            if(chargeTitle.getTextInputEditText().getText().length()>0) {
                chargeTitle.setValid(R.mipmap.form_field_icon_blue_charge_title_active, getResources().getColor(R.color.text_color_blue_valid));
                chargeTitleStr = chargeTitle.getTextInputEditText().getText().toString();
            }
            // Any Throwable from the date component is swallowed, which leaves selectedMonth and
            // selectedYear as they were before the change.
            try {
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
            }catch (Throwable e){}
            if(selectedYear!=0) {
                startMaterialSelectField.setValid(R.mipmap.form_field_icon_blue_charge_start_date_active, getResources().getColor(R.color.text_color_blue_valid));
            }
            checkContinueEnabling();


        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on resume makes the button reflect the current selections each time the
        // screen comes back.
        checkContinueEnabling();
    }
    /**
     * The button is enabled only when type, period, pay day, month and year are all set. The title
     * and the deadline play no part here; the continue handler still checks the title for
     * non-building types.
     */
    private void checkContinueEnabling() {
        if(selectedType!=null && selectedPayPeriod!=null && selectedPayDay!=null && selectedMonth!=0 && selectedYear!=0){

            enableContinue();
        }else{
            disableContinue();
        }
    }
    private void enableContinue() {
        btn_continue.setValid();
        btn_continue.setEnabled(true);
        headerImage.setImageResource(R.mipmap.form_header_apartment_charges_active);

    }
    /**
     * Unlike enableContinue, this leaves the enabled flag untouched, so after one enable the
     * button stays clickable and the continue handler's own checks decide.
     */
    private void disableContinue() {
        btn_continue.setInvalid();
        headerImage.setImageResource(R.mipmap.form_header_apartment_charges);

    }
    @Override
    public void finish() {
        super.finish();
        // Clears the static handle after the base finish runs.
        activity = null;
    }
    /**
     * New mode builds one charge, stores it with Pref under "sample_charge", and starts part 2
     * with the building id. This activity stays on the back stack. Edit mode writes the same
     * values into every loaded charge, then hands the list to the server update.
     */
    private void addOrUpdate() {
        if(!updatMood) {
            BuildingUnitCharge charge = new BuildingUnitCharge();
            charge.title = chargeTitleStr;
            charge.chargeType = selectedType;
            charge.payPeriod = selectedPayPeriod;
            charge.payDay = selectedPayDay;
            charge.deadlineDay = selectedDeadLine;
            charge.startMonth = selectedMonth;
            charge.startYear = selectedYear;
            charge.buildingId = thisBuilding.spBuildingId;
            Pref.setObject(this, "sample_charge", charge);
            Intent intent = new Intent(this, NewChargePart2Activity.class);
            intent.putExtra("this_building",thisBuilding.spBuildingId);
            startActivity(intent);
        }else {
            for (BuildingUnitCharge charge:thisChargesList){
                charge.title = chargeTitleStr;
                charge.chargeType = selectedType;
                charge.payPeriod = selectedPayPeriod;
                charge.payDay = selectedPayDay;
                charge.deadlineDay = selectedDeadLine;
                charge.startMonth = selectedMonth;
                charge.startYear = selectedYear;
            }
            updateChargeCategoryToServer(this,thisChargesList);
        }
    }
    /**
     * Shows progress and sends the edited charges. Only a success result writes each charge
     * locally and closes the form. A failure shows the server's message, so local rows stay as
     * they were, although the objects in memory already hold the new values.
     */
    private void updateChargeCategoryToServer(final Context context,final ArrayList<BuildingUnitCharge> buildingUnitCharge) {

        startProgress(layoutProgressBar);

        try {

            // When forceOnline returns true, progress stops and nothing is sent.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiCharge api = new ApiCharge(context);

            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object resultData) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {


                        for (BuildingUnitCharge buildingUnitCharge1:buildingUnitCharge){
                            buildingUnitCharge1.update();
                        }
                        finish();
                    }else{
                        new MessageToast(context,resultMessage).show(0);
                    }
                }
            });

            api.updateBuildingUnitShareFixGroup(buildingUnitCharge);

        } catch (Exception e) {
            stopProgress(layoutProgressBar);

            new MessageToast(context, getString(R.string.try_again)).show(0);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open sheet. Only when the sheet is already hidden does it leave the
        // screen.
        if(sheetBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }else{
            super.onBackPressed();
        }
    }
}
