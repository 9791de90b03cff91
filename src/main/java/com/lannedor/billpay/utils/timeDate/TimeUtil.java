/*
 * Formats dates as solar-calendar strings or digit lists. The year, month and date come from a
 * SolarCalendar built for the given Date, and the hour and minute come from a java.util.Calendar.
 * getDate turns solar dates into Calendars through DateTimeUtil.solarToGeorgian. getDate works on
 * one static Calendar shared by every caller.
 */
package com.lannedor.billpay.utils.timeDate;

import com.lannedor.billpay.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public final static int DATE_TYPE_PERSIAN = 1;

    /**
     * A null date means the current moment.
     */
    public static Calendar getCalendar(Date date) {
        Calendar tmpCalendar = Calendar.getInstance();
        if (date == null) {
            date = new Date();
        }
        tmpCalendar.setTime(date);
        return tmpCalendar;
    }

    /**
     * Returns "" for null. The year is printed without grouping, the month and day always have two
     * digits, and with setHourAndMinute a 24-hour " HH:mm" follows, as in "1402/01/05 09:07".
     */
    public static String getShamsidate(Date date, boolean setHourAndMinute) {
        if (date == null) {
            return "";
        }
        SolarCalendar solarCalendar = new SolarCalendar(date);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        StringBuilder datetext = new StringBuilder();
        datetext.append(new DecimalFormat("#").format(solarCalendar.year)).append("/").append(String.format("%02d", solarCalendar.month))
                .append("/").append(String.format("%02d", solarCalendar.date));

        if (setHourAndMinute) {
            datetext.append(" ").append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY))).append(":")
                    .append(String.format("%02d", c.get(Calendar.MINUTE)));
        }

        return (datetext.toString());
    }

    public static String getShamsidate(Date date) {
        return getShamsidate(date, false);
    }

    /**
     * Unlike getShamsidate, only the month is zero-padded. The day, hour and minute are not, and a
     * fixed word sits between date and time, so 5 Farvardin 1402 at 09:07 gives "1402/01/5", the
     * word, then "9:7".
     */
    public static String getFormattedShamsidate(Date date, boolean setHourAndMinute) {
        if (date == null) {
            return "";
        }
        SolarCalendar solarCalendar = new SolarCalendar(date);
        StringBuilder holeStr = new StringBuilder();
        holeStr.append(solarCalendar.year).append('/')
                .append(solarCalendar.month < 10 ? ((Utils.repeat("0", 2 - String.valueOf(solarCalendar.month).length())) + String.valueOf(solarCalendar.month)) : solarCalendar.month)
                .append("/").append(solarCalendar.date);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        if (setHourAndMinute) {
            holeStr.append(" ").append("ساعت").append(" ")
                    .append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(c.get(Calendar.MINUTE));
        }
        return (holeStr.toString());
    }

    public static String getFormattedShamsidate(Date date) {
        return getFormattedShamsidate(date, false);
    }


    /**
     * Assigned only here, so getDate always takes the solar conversion path.
     */
    private static int mDateType = DATE_TYPE_PERSIAN;
    /**
     * Shared by all getDate calls; each call overwrites and returns this same instance, and its
     * time-of-day fields are never reset.
     */
    private static final Calendar mCalendar = Calendar.getInstance();

    /**
     * month is zero-based on input and output. It is raised by one for SolarDate, then taken back
     * from Calendar.MONTH, which is zero-based.
     */
    public static Calendar getDate(int year, int month, int day) {
        if (mDateType == DATE_TYPE_PERSIAN) {
            SolarDate convertedDate = new SolarDate(year, month + 1, day, 0, 0, 0);
            Calendar gregorian = DateTimeUtil.solarToGeorgian(convertedDate);
            year = gregorian.get(Calendar.YEAR);
            month = gregorian.get(Calendar.MONTH);
            day = gregorian.get(Calendar.DATE);
        }
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);
        return mCalendar;
    }


    /**
     * get an array of int values as Year, Month, Day
     */
    public static ArrayList<Integer> getNumbersFromDate(Date date) {
        // Null input returns null rather than an empty list.
        if (date == null) {
            return null;
        }
        SolarCalendar solarCalendar = new SolarCalendar(date);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        ArrayList<Integer> dateList = new ArrayList<>();
        // Each value is formatted with "#" and parsed back, and the list holds year, month and day
        // in that order.
        dateList.add(Integer.valueOf(new DecimalFormat("#").format(solarCalendar.year)));
        dateList.add(Integer.valueOf(new DecimalFormat("#").format(solarCalendar.month)));
        dateList.add(Integer.valueOf(new DecimalFormat("#").format(solarCalendar.date)));

        return dateList;
    }

}
