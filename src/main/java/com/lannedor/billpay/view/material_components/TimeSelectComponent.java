/*
 * Presents an hour and minute picker by reusing a date-picker layout: the year picker shows hours,
 * the month picker shows minutes in five-minute steps, and the day picker is hidden. Construction
 * starts both pickers at the current time. okSelect copies the picker values into selectedHour and
 * selectedMinute and remembers them in lastHour and lastMinute; cancelSelect puts -1 in both
 * selected fields. setTime parses an "H:M" string straight into the pickers. The ok and cancel
 * buttons are exposed only through getters, so the caller wires their clicks to these methods.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lannedor.billpay.R;

import java.lang.reflect.Field;

public class TimeSelectComponent extends LinearLayout {
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    Button ok, cancel;
    /**
     * selectedHour and selectedMinute hold the result of the last okSelect in real minutes, or -1
     * after cancelSelect.
     */
    public int selectedHour = 0;
    public int selectedMinute;
    /**
     * -1 means no remembered value, which makes ui_init fall back to the current time.
     */
    int lastHour = -1;
    int lastMinute = -1;
    public int minHour=0;

    public TimeSelectComponent(Context context) {
        super(context);
        ui_init(0, null);
    }

    public TimeSelectComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public TimeSelectComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }

    private void ui_init(int defStyle, AttributeSet attrs) {
        inflate(getContext(), R.layout.snackbar_layout_date, this);
        hourPicker = (NumberPicker) findViewById(R.id.year_picker);
        minutePicker = (NumberPicker) findViewById(R.id.month_picker);
        NumberPicker day_picker = (NumberPicker) findViewById(R.id.day_picker);
        day_picker.setVisibility(View.GONE);

        ok = (Button) findViewById(R.id.button_ok);
        cancel = (Button) findViewById(R.id.button_cancel);

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();

        hourPicker.setMaxValue(23);
        // lastHour is still -1 during construction, so this is the current hour; the value is set
        // before setMinValue, which keeps it within 0 to 23.
        hourPicker.setValue(lastHour == -1 ? now.hour : lastHour);
        hourPicker.setMinValue(minHour);
        hourPicker.setWrapSelectorWheel(false);
        // Pads to two digits, e.g. 7 becomes "07" and 15 stays "15".
        NumberPicker.Formatter formatter = (int value) -> (value < 10 ? "0" : "") + value;
        hourPicker.setFormatter(formatter);

        // minutes are shown in steps of 5
        minutePicker.setMaxValue(11);
        minutePicker.setMinValue(0);
        minutePicker.setWrapSelectorWheel(false);
        NumberPicker.Formatter formatter2 = (int value) -> {
            int minute = value * 5;
            return (minute < 10 ? "0" : "") + (minute);
        };
        try {
            // Clears the input filters on NumberPicker's internal text field through reflection;
            // if the field is missing or blocked, the stack trace is printed and the picker keeps
            // its default filter.
            Field inputText = NumberPicker.class.getDeclaredField("mInputText");
            inputText.setAccessible(true);
            EditText input = (EditText) inputText.get(minutePicker);
            input.setFilters(new InputFilter[]{});
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        minutePicker.setFormatter(formatter2);
        // Rounds down to the five-minute slot; at 10:37 the index is 37 / 5 = 7, shown as "35".
        minutePicker.setValue(lastMinute == -1 ? now.minute / 5 : lastMinute / 5);

        ok.setText("انتخاب");
        updateState();
    }

    public int getSelectedHour() {
        return selectedHour;
    }

    public int getSelectedMinute() {
        return selectedMinute;
    }

    public void setSelectedHour(int selectedHour) {
        this.selectedHour = selectedHour;
    }

    public void setSelectedMinute(int selectedMinute) {
        this.selectedMinute = selectedMinute;
    }

    public void updateState() {
    }

    public void setLastHour(int hour) {
        this.lastHour = hour;
    }

    public void setLastMinute(int minute) {
        this.lastMinute = minute;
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

    public void okSelect(Context context) {
        // Converts the index back to minutes, so index 7 gives selectedMinute 35, which is also
        // stored as lastMinute.
        selectedMinute = minutePicker.getValue() * 5;
        selectedHour = hourPicker.getValue();
        setLastHour(selectedHour);
        setLastMinute(selectedMinute);
    }

    public void resetDate() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        hourPicker.setValue(now.hour);
        minutePicker.setValue(now.minute / 5);
    }

    public void cancelSelect() {
        selectedHour = -1;
        selectedMinute = -1;
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        setLastHour(now.hour);
        setLastMinute(now.minute / 5);
    }

    /**
     * Expects "hour:minute", e.g. "14:37" sets the hour to 14, lastMinute to 37 and the minute
     * index to 7 ("35"); missing colon or non-numeric parts throw.
     */
    public void setTime(String time) {
        time.replace(" ","");
        String[] a= time.split(":");
        // Spaces are stripped from each part before parsing, so " 9 : 05 " parses as 9 and 5.
        lastHour=Integer.parseInt(a[0].replace(" ",""));
        lastMinute= Integer.parseInt(a[1].replace(" ",""));
        hourPicker.setValue(lastHour);
        minutePicker.setValue(lastMinute / 5);
    }
}
