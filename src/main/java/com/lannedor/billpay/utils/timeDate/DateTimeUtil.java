/*
 * Names the solar months and turns a solar date into a Gregorian Calendar through one day count,
 * which Gregorian cycles split into year and day of year.
 */
package com.lannedor.billpay.utils.timeDate;

import java.util.Calendar;

public class DateTimeUtil {

    public static final String[] PERSIAN_MONTH_NAME_PERSIAN = {"فروردین", "اردیبهشت", "خرداد", "تیر",
            "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * month is zero-based: 0 is Farvardin.
     */
    public static String getPersianMonthName(int month) {
        // month must be 0 to 11.
        return PERSIAN_MONTH_NAME_PERSIAN[month];
    }

    /**
     * The Gregorian day of a solar date (Year, Month from 1, Day); its time fields stay as now.
     */
    public static Calendar solarToGeorgian(SolarDate solarDate) {
        // Month part: Aban (8) adds (8 - 7) * 30 + 186 = 216 days.
        int days = -355668 + 365 * (solarDate.Year + 1595) + ((solarDate.Year + 1595) / 33) * 8
                + (((solarDate.Year + 1595) % 33) + 3) / 4 + solarDate.Day
                + (solarDate.Month < 7 ? (solarDate.Month - 1) * 31 : (solarDate.Month - 7) * 30 + 186);
        // 146097, 36524 and 1461 are the days in 400, 100 and 4 Gregorian years.
        int year = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            year += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        year += 4 * (days / 1461);
        days %= 1461;
        // A 4-year block starts with its 366-day year.
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // days counts from zero here, while DAY_OF_YEAR counts from 1.
        calendar.set(Calendar.DAY_OF_YEAR, days + 1);
        return calendar;
    }
}
