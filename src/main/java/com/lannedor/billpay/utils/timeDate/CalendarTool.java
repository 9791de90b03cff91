package com.lannedor.billpay.utils.timeDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One day in both calendars: Gregorian and Iranian (solar) year, month (from 1) and day. The
 * solar to Gregorian step is DateTimeUtil.solarToGeorgian; the Gregorian to solar step counts the
 * days from the first of Farvardin that solarToGeorgian gives, so the two always agree.
 */
public class CalendarTool {

    private int gregorianYear, gregorianMonth, gregorianDay;
    private int iranianYear, iranianMonth, iranianDay;

    /**
     * Today.
     */
    public CalendarTool() {
        Calendar today = Calendar.getInstance();
        setGregorianDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
    }

    /**
     * A Gregorian date; month counts from 1.
     */
    public CalendarTool(int year, int month, int day) {
        setGregorianDate(year, month, day);
    }

    private void setGregorianDate(int year, int month, int day) {
        gregorianYear = year;
        gregorianMonth = month;
        gregorianDay = day;

        // The solar year starts in March: before its first day the date is in year - 622.
        int solarYear = year - 621;
        long daysIntoYear = dayNumber(year, month, day) - dayNumber(firstOfFarvardin(solarYear));
        if (daysIntoYear < 0) {
            solarYear--;
            daysIntoYear = dayNumber(year, month, day) - dayNumber(firstOfFarvardin(solarYear));
        }
        iranianYear = solarYear;
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (daysIntoYear < 186) {
            iranianMonth = (int) (daysIntoYear / 31) + 1;
            iranianDay = (int) (daysIntoYear % 31) + 1;
        } else {
            daysIntoYear -= 186;
            iranianMonth = (int) (daysIntoYear / 30) + 7;
            iranianDay = (int) (daysIntoYear % 30) + 1;
        }
    }

    /**
     * An Iranian date; month counts from 1.
     */
    public void setIranianDate(int year, int month, int day) {
        Calendar gregorian = DateTimeUtil.solarToGeorgian(new SolarDate(year, month, day, 0, 0, 0));
        iranianYear = year;
        iranianMonth = month;
        iranianDay = day;
        gregorianYear = gregorian.get(Calendar.YEAR);
        gregorianMonth = gregorian.get(Calendar.MONTH) + 1;
        gregorianDay = gregorian.get(Calendar.DATE);
    }

    private static Calendar firstOfFarvardin(int solarYear) {
        return DateTimeUtil.solarToGeorgian(new SolarDate(solarYear, 1, 1, 0, 0, 0));
    }

    private static long dayNumber(Calendar calendar) {
        return dayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    /**
     * Days since 1970-01-01, counted in UTC so that no clock change shifts a day.
     */
    private static long dayNumber(int year, int month, int day) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }
}
