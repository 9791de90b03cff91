package com.lannedor.billpay.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannedor.billpay.utils.timeDate.CalendarTool;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The solar deadline read from a bill's SMS, and the solar date shown for a Gregorian one. */
public class SmsToolsTest {

    @Test
    public void solarDateOfAnSmsBecomesItsGregorianDay() {
        Date date = SmsTools.getDate(Arrays.asList(1402L, 9L, 26L));
        assertEquals(2023 - 1900, date.getYear());
        assertEquals(11, date.getMonth());
        assertEquals(17, date.getDate());
        // a two-digit year is in the 1300s: 1 Farvardin 1398
        date = SmsTools.getDate(Arrays.asList(98L, 1L, 1L));
        assertEquals(2019 - 1900, date.getYear());
        assertEquals(2, date.getMonth());
        assertEquals(21, date.getDate());
        assertNull(SmsTools.getDate(Arrays.asList(1402L, 9L)));
    }

    @Test
    public void gregorianDaysAroundNowruzGetTheirSolarDate() {
        CalendarTool lastDay = new CalendarTool(2024, 3, 19);
        assertEquals(Arrays.asList(1402, 12, 29), Arrays.asList(lastDay.getIranianYear(), lastDay.getIranianMonth(), lastDay.getIranianDay()));
        CalendarTool nowruz = new CalendarTool(2024, 3, 20);
        assertEquals(Arrays.asList(1403, 1, 1), Arrays.asList(nowruz.getIranianYear(), nowruz.getIranianMonth(), nowruz.getIranianDay()));
        // 1403 is a leap year: its Esfand has a 30th day
        CalendarTool leapDay = new CalendarTool(2025, 3, 20);
        assertEquals(Arrays.asList(1403, 12, 30), Arrays.asList(leapDay.getIranianYear(), leapDay.getIranianMonth(), leapDay.getIranianDay()));
    }
}
