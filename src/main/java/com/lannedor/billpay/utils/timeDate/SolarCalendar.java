package com.lannedor.billpay.utils.timeDate;

import java.util.Date;

/**
 * The solar (Persian) date of a Gregorian date: year, month and date are the working fields that
 * SolarDate.calcSolarCalendar sets.
 */
public class SolarCalendar extends SolarDate {

    public SolarCalendar(Date date) {
        calcSolarCalendar(date);
    }
}
