/*
 * Checks conversion between Gregorian dates and solar dates: formatting with and without the time,
 * the empty string for null, and back again to a Gregorian Calendar.
 */
package com.lannedor.billpay.utils.timeDate;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The solar (Persian) dates that bill deadlines are shown in. */
public class TimeUtilTest {

    @Test
    public void gregorianDatesShowAsSolarDates() {
        assertEquals("1402/09/26", TimeUtil.getShamsidate(new GregorianCalendar(2023, Calendar.DECEMBER, 17).getTime()));
        // a leap year's 20 March is the first day of the solar year
        assertEquals("1403/01/01 08:05", TimeUtil.getShamsidate(new GregorianCalendar(2024, Calendar.MARCH, 20, 8, 5).getTime(), true));
        // The formatted variant keeps the month at two digits but leaves the day unpadded.
        assertEquals("1403/05/7", TimeUtil.getFormattedShamsidate(new GregorianCalendar(2024, Calendar.JULY, 28).getTime()));
    }

    @Test
    public void noDateShowsNothing() {
        assertEquals("", TimeUtil.getShamsidate(null));
        assertEquals("", TimeUtil.getFormattedShamsidate(null));
    }

    @Test
    public void solarDateTurnsBackIntoTheGregorianDay() {
        // The month argument is zero-based: 8 gives the ninth solar month, the day the first test
        // formats with month 09.
        Calendar day = TimeUtil.getDate(1402, 8, 26);
        assertEquals(2023, day.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, day.get(Calendar.MONTH));
        assertEquals(17, day.get(Calendar.DATE));
    }
}
