/*
 * A date picker view built from three NumberPickers for year, month and day plus ok and cancel
 * buttons, all inflated from a layout. Construction reads whether the day picker is shown. It
 * seeds the pickers from the last* fields or from today's parts as TimeUtil reports them. It then
 * wires listeners that keep the day range matched to the month and year, and that switch the ok
 * label between a today or this-month string and a fixed literal label. Callers take the buttons,
 * call okSelect or cancelSelect from their handlers and then read the selected* values;
 * setPerisanDate and resetDate move the pickers afterwards.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.util.Date;

public class DateSelectComponent extends LinearLayout {
    public NumberPicker yearNumberPicker, monthNumberPicker, dayNumberPicker;
    Button ok, cancel;
    /**
     * The selected values stay 0 until okSelect copies the picker values in, and cancelSelect puts
     * them back to 0, so 0 means no confirmed choice.
     */
    public int selectedYear = 0;
    public int selectedMonth, selectedDay;
    /**
     * Field initializers run before the constructor body, so ui_init already sees 1390 and 1.
     * Changing minYear or minMonth later does not touch pickers that are already set up.
     */
    public int minYear = 1390;
    public int minMonth = 1;

    public boolean dayVisibility;

    public DateSelectComponent(Context context) {
        super(context);
        ui_init(0, null);
    }

    public DateSelectComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public DateSelectComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }

    /**
     * Reads dsc_day_visible as dayVisibility, defaulting to false so only year and month show.
     * It runs from the constructors, where the last* fields are still 0, so the pickers always
     * start at today's date.
     */
    private void ui_init(int defStyleAttr, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.DateSelectComponent, defStyleAttr, 0);
            this.dayVisibility = attributeArray.getBoolean(R.styleable.DateSelectComponent_dsc_day_visible, false);
            attributeArray.recycle();
        } else {
            this.dayVisibility = false;
        }
        inflate(getContext(), R.layout.snackbar_layout_date, this);
        yearNumberPicker = findViewById(R.id.year_picker);
        monthNumberPicker = findViewById(R.id.month_picker);
        dayNumberPicker = findViewById(R.id.day_picker);
        ok = findViewById(R.id.button_ok);
        cancel = findViewById(R.id.button_cancel);

        // The maximum is raised before setValue and the minimum is set after it, because
        // NumberPicker clamps a value to the range set so far. This way the year lands within
        // minYear to 1450.
        yearNumberPicker.setMaxValue(1450);
        // getNumbersFromDate returns a list that is read throughout as index 0 year, index 1 month
        // and index 2 day.
        yearNumberPicker.setValue(lastYear == 0 ? TimeUtil.getNumbersFromDate(new Date()).get(0) : lastYear);
        yearNumberPicker.setMinValue(minYear);
        yearNumberPicker.setWrapSelectorWheel(false);
        monthNumberPicker.setMaxValue(12);
        monthNumberPicker.setMinValue(minMonth);
        monthNumberPicker.setValue(lastMonth == 0 ? TimeUtil.getNumbersFromDate(new Date()).get(1) : lastMonth);
        monthNumberPicker.setWrapSelectorWheel(false);
        dayNumberPicker.setMaxValue(31);
        dayNumberPicker.setValue(lastDay == 0 ? TimeUtil.getNumbersFromDate(new Date()).get(2) : lastDay);
        dayNumberPicker.setMinValue(1);
        dayNumberPicker.setWrapSelectorWheel(false);

        dayNumberPicker.setVisibility(dayVisibility ? VISIBLE : GONE);

        // The ok label uses select_today, or select_this_month when the day is hidden, only when
        // all three pickers equal today's parts. Any other date gets the fixed literal label. The
        // same check is repeated in each listener, in resetDate and in setPerisanDate.
        if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
            ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
        } else {
            ok.setText("انتخاب");
        }
        // Year changes re-run updateDayCounts because the length of month 12 depends on the year.
        yearNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateDayCounts(monthNumberPicker.getValue());
            if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                    && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                    && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
                ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
            } else {
                ok.setText("انتخاب");
            }
        });
        monthNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateDayCounts(monthNumberPicker.getValue());
            if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                    && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                    && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
                ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
            } else {
                ok.setText("انتخاب");
            }
        });
        // A day change cannot alter the allowed range, so only the label is refreshed.
        dayNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                    && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                    && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
                ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
            } else {
                ok.setText("انتخاب");
            }
        });
        // This runs once after setup, so the day picker's maximum matches the starting month and
        // year instead of the 31 set above.
        updateDayCounts(monthNumberPicker.getValue());
        updateState();
    }

    // Persian calendar: months 1-6 have 31 days, 7-11 have 30, month 12 has 29 or 30 in leap years
    private void updateDayCounts(int month) {
        if (month <= 6) {
            dayNumberPicker.setMaxValue(31);
        } else {
            // For months 7 to 11, a selected 31 is lowered to 30 before the maximum shrinks.
            if (month < 12) {
                if (dayNumberPicker.getValue() > 30)
                    dayNumberPicker.setValue(30);
                dayNumberPicker.setMaxValue(30);
            } else {
                // Month values come from a picker limited to 12, so this branch only ever sees 12.
                if (month == 12) {
                    // Example: year 1403 gives 1403 % 4 == 3, so the month has 30 days; year 1402
                    // gives 2, so it has 29.
                    if (yearNumberPicker.getValue() % 4 == 3) {
                        if (dayNumberPicker.getValue() > 30)
                            dayNumberPicker.setValue(30);
                        dayNumberPicker.setMaxValue(30);
                    } else {
                        if (dayNumberPicker.getValue() > 29)
                            dayNumberPicker.setValue(29);
                        dayNumberPicker.setMaxValue(29);
                    }
                }
            }
        }
    }

    public void updateState() {

    }

    public int getSelectedYear() {
        return selectedYear;
    }


    public int getSelectedMonth() {
        return selectedMonth;
    }


    public int getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedYear(int selectedYear) {
        this.selectedYear = selectedYear;
    }

    public void setSelectedMonth(int selectedMonth) {
        this.selectedMonth = selectedMonth;
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    int lastYear, lastMonth, lastDay;

    public void setLastYear(int lastYear) {
        this.lastYear = lastYear;
    }

    public void setLastMonth(int lastMonth) {
        this.lastMonth = lastMonth;
    }

    public void setLastDay(int lastDay) {
        this.lastDay = lastDay;
    }

    public Button getOk() {
        return ok;
    }

    public Button getCancel() {
        return cancel;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Confirms the shown date by copying the three picker values into the selected* fields and
     * into the last* fields, so the getSelected* methods return them afterwards.
     */
    public void okSelect(Context context) {
        selectedMonth = monthNumberPicker.getValue();
        selectedYear = yearNumberPicker.getValue();
        selectedDay = dayNumberPicker.getValue();
        setLastYear(selectedYear);
        setLastMonth(selectedMonth);
        setLastDay(selectedDay);

    }

    /**
     * Clears the selection to 0 and sets the last* fields to today's parts; the pickers themselves
     * are not moved.
     */
    public void cancelSelect(Context context) {
        selectedDay = 0;
        selectedMonth = 0;
        selectedYear = 0;

        setLastYear(TimeUtil.getNumbersFromDate(new Date()).get(0));
        setLastMonth(TimeUtil.getNumbersFromDate(new Date()).get(1));
        setLastDay(TimeUtil.getNumbersFromDate(new Date()).get(2));
    }

    public void resetDate() {
        yearNumberPicker.setValue(TimeUtil.getNumbersFromDate(new Date()).get(0));
        monthNumberPicker.setValue(TimeUtil.getNumbersFromDate(new Date()).get(1));
        // The day range is updated for today's month before the day is set, so the day value is
        // checked against the right maximum.
        updateDayCounts(monthNumberPicker.getValue());
        dayNumberPicker.setValue(TimeUtil.getNumbersFromDate(new Date()).get(2));
        if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
            ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
        } else {
            ok.setText("انتخاب");
        }
    }

    /**
     * Parses "year/month" or "year/month/day" after removing spaces; for example, " 1402 / 7 / 15"
     * gives 1402, 7 and 15. With only two parts, lastDay keeps its previous value. A non-numeric
     * part throws NumberFormatException, and a string with no slash fails at itemArr[1].
     */
    public void setPerisanDate(String date) {
        date = date.replace(" ", "");
        String[] itemArr = date.split("/");
        lastYear = Integer.parseInt((itemArr[0]).replace(" ", ""));
        lastMonth = Integer.parseInt((itemArr[1]).replace(" ", ""));
        if (itemArr.length > 2)
            lastDay = Integer.parseInt((itemArr[2]).replace(" ", ""));
        yearNumberPicker.setValue(lastYear);
        monthNumberPicker.setValue(lastMonth);
        dayNumberPicker.setValue(lastDay);
        if (dayNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(2)
                && monthNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(1)
                && yearNumberPicker.getValue() == TimeUtil.getNumbersFromDate(new Date()).get(0)) {
            ok.setText(dayVisibility ? getResources().getString(R.string.select_today) : getResources().getString(R.string.select_this_month));
        } else {
            ok.setText("انتخاب");
        }
    }
}
