/*
 * Converts a Gregorian java.util.Date into a solar calendar year, month and day, and formats solar
 * date-time values held in its public fields. calcSolarCalendar reads the date's local fields and
 * writes the result into the package-level year, month and date fields and the month and weekday
 * name strings. It returns the same three numbers and leaves the public Year to Second fields
 * untouched. Those public fields are filled only by the six-argument constructor or by callers,
 * and toString and getFullText read them, so they must be set before formatting.
 */
package com.lannedor.billpay.utils.timeDate;

import java.util.ArrayList;
import java.util.Date;

public class SolarDate {

    /**
     * Boxed components read by the format methods; the no-argument constructor leaves them null,
     * and formatting any token whose field is null throws NullPointerException.
     */
    public Integer Year;
    public Integer Month;
    public Integer Day;
    public Integer Hour;
    public Integer Minute;
    public Integer Second;

    /**
     * Set by calcSolarCalendar; each keeps its earlier value when the month or weekday falls
     * outside the mapped cases.
     */
    public String strWeekDay = "";
    public String strMonth = "";

    /**
     * Working state of calcSolarCalendar: date starts as the day of the Gregorian year and ends as
     * the solar day of month.
     */
    int date, month, year;

    public SolarDate() {
    }

    public SolarDate(int Year, int Month, int Day, int Hour, int Minute, int Second) {
        this.Year = Year;
        this.Month = Month;
        this.Day = Day;
        this.Hour = Hour;
        this.Minute = Minute;
        this.Second = Second;
    }

    /**
     * Prepends ch until str reaches lenth characters; longer strings come back unchanged. For
     * padleft("7", 2, '0') the loop runs only for i = 0, giving "07"; when str already has lenth
     * characters, i starts at -1 and nothing is added.
     */
    public static String padleft(String str, int lenth, char ch) {
        if (str.length() > lenth)
            return str;

        StringBuilder sb = new StringBuilder(lenth);
        int i = lenth - str.length() - 1;
        while (i >= 0) {
            sb.append(ch);
            i--;
        }
        sb.append(str);
        return sb.toString();
    }

    public String getFullText() {
        return toString("YYYY/MM/dd HH:mm:ss");
    }

    public String toString() {
        return toString("YYYY/MM/dd");
    }

    /**
     * Replaces each token in format with the matching zero-padded field. Tokens are
     * case-sensitive, so MM is month while mm is minute. Replacements run in sequence on the
     * result, but the inserted values are digits, so they cannot form a later token.
     */
    public String toString(String format) {
        String res = format;
        if (format.indexOf("YYYY") >= 0)
            res = res.replace("YYYY", padleft(this.Year.toString(), 4, '0'));

        if (format.indexOf("yyyy") >= 0)
            res = res.replace("yyyy", padleft(this.Year.toString(), 4, '0'));

        if (format.indexOf("MM") >= 0)
            res = res.replace("MM", padleft(this.Month.toString(), 2, '0'));

        if (format.indexOf("dd") >= 0)
            res = res.replace("dd", padleft(this.Day.toString(), 2, '0'));

        if (format.indexOf("HH") >= 0)
            res = res.replace("HH", padleft(this.Hour.toString(), 2, '0'));

        // The 12-hour token subtracts 12 from hours 12 and above, so hour 15 becomes "03".
        if (format.indexOf("hh") >= 0)
            res = res.replace("hh", padleft((this.Hour >= 12 ? Integer.valueOf(this.Hour - 12) : this.Hour).toString(), 2, '0'));

        if (format.indexOf("mm") >= 0)
            res = res.replace("mm", padleft(this.Minute.toString(), 2, '0'));

        if (format.indexOf("ss") >= 0)
            res = res.replace("ss", padleft(this.Second.toString(), 2, '0'));

        return res;
    }

    /**
     * Returns [year, month, day] of the solar date. The deprecated Date getters read fields in the
     * default time zone.
     */
    public ArrayList calcSolarCalendar(Date date) {
        int miladiYear = date.getYear() + 1900;
        int miladiMonth = date.getMonth() + 1;
        int miladiDay = date.getDate();
        int weekDay = date.getDay();
        // Cumulative days before each Gregorian month. The first table is for a year not divisible
        // by 4 and the second for one divisible by 4, which is the only leap test used here.
        int[] GDaysInMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int[] GLDaysInMonth = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

        if (miladiYear % 4 != 0) {
            // Day of the Gregorian year; for 2023-03-21 this is 59 + 21 = 80.
            this.date = GDaysInMonth[miladiMonth - 1] + miladiDay;
            // Days past 79 start the new solar year: for 2023-03-21, 80 - 79 = 1 gives month 1,
            // day 1, year 2023 - 621 = 1402.
            if (this.date > 79) {
                this.date = this.date - 79;
                // The first 186 days are split into six 31-day months. A remainder of 0 means the
                // last day of the previous month, so day 31 gives month 1, day 31 rather than
                // month 2, day 0.
                if (this.date <= 186) {
                    switch (this.date % 31) {
                        case 0:
                            month = this.date / 31;
                            this.date = 31;
                            break;
                        default:
                            month = this.date / 31 + 1;
                            this.date = this.date % 31;
                            break;
                    }
                    year = miladiYear - 621;
                } else {
                    // Later days are split into 30-day months counted from month 7: 2023-09-23 is
                    // day 266, 266 - 79 = 187, 187 - 186 = 1, so month 7, day 1.
                    this.date = this.date - 186;
                    switch (this.date % 30) {
                        case 0:
                            month = (this.date / 30) + 6;
                            this.date = 30;
                            break;
                        default:
                            month = (this.date / 30) + 7;
                            this.date = this.date % 30;
                            break;
                    }
                    year = miladiYear - 621;
                }
            } else {
                // Days up to 79 belong to the last months of the previous solar year. They are
                // counted from month 10 after adding an offset of 10, or 11 for years after 1996
                // that leave remainder 1 when divided by 4. For 2023-01-01: 1 + 10 = 11, giving
                // month 10, day 11, year 2023 - 622 = 1401.
                int iN = 10;
                if (miladiYear > 1996)
                    if (miladiYear % 4 == 1)
                        iN = 11;
                this.date = this.date + iN;
                switch (this.date % 30) {
                    case 0:
                        month = (this.date / 30) + 9;
                        this.date = 30;
                        break;
                    default:
                        month = (this.date / 30) + 10;
                        this.date = this.date % 30;
                        break;
                }
                year = miladiYear - 622;
            }
        } else {
            this.date = GLDaysInMonth[miladiMonth - 1] + miladiDay;
            // Years divisible by 4 use the leap table and a threshold of 79, or 80 before 1996.
            // For 2024-03-20, 60 + 20 = 80 and 80 - 79 = 1, so month 1, day 1 of year 1403.
            int iN2 = 79;
            if (miladiYear < 1996)
                iN2 = 80;
            if (this.date > iN2) {
                this.date = this.date - iN2;
                if (this.date <= 186) {
                    switch (this.date % 31) {
                        case 0:
                            month = this.date / 31;
                            this.date = 31;
                            break;
                        default:
                            month = this.date / 31 + 1;
                            this.date = this.date % 31;
                            break;
                    }
                    year = miladiYear - 621;
                } else {
                    this.date = this.date - 186;
                    switch (this.date % 30) {
                        case 0:
                            month = (this.date / 30) + 6;
                            this.date = 30;
                            break;
                        default:
                            month = (this.date / 30) + 7;
                            this.date = this.date % 30;
                            break;
                    }
                    year = miladiYear - 621;
                }
            } else {
                // Before the threshold in a year divisible by 4, the offset is always 10, with no
                // year-dependent 11.
                this.date = this.date + 10;
                switch (this.date % 30) {
                    case 0:
                        month = (this.date / 30) + 9;
                        this.date = 30;
                        break;
                    default:
                        month = (this.date / 30) + 10;
                        this.date = this.date % 30;
                        break;
                }
                year = miladiYear - 622;
            }
        }

        // Same month-name mapping as getMonthName.
        switch (month) {
            case 1:
                strMonth = "فروردين";
                break;
            case 2:
                strMonth = "ارديبهشت";
                break;
            case 3:
                strMonth = "خرداد";
                break;
            case 4:
                strMonth = "تير";
                break;
            case 5:
                strMonth = "مرداد";
                break;
            case 6:
                strMonth = "شهريور";
                break;
            case 7:
                strMonth = "مهر";
                break;
            case 8:
                strMonth = "آبان";
                break;
            case 9:
                strMonth = "آذر";
                break;
            case 10:
                strMonth = "دي";
                break;
            case 11:
                strMonth = "بهمن";
                break;
            case 12:
                strMonth = "اسفند";
                break;
        }

        // Date.getDay counts 0 for Sunday through 6 for Saturday, and each value maps to one
        // weekday name.
        switch (weekDay) {
            case 0:
                strWeekDay = "يکشنبه";
                break;
            case 1:
                strWeekDay = "دوشنبه";
                break;
            case 2:
                strWeekDay = "سه شنبه";
                break;
            case 3:
                strWeekDay = "چهارشنبه";
                break;
            case 4:
                strWeekDay = "پنج شنبه";
                break;
            case 5:
                strWeekDay = "جمعه";
                break;
            case 6:
                strWeekDay = "شنبه";
                break;
        }

        // Raw list boxing each int as Long, so callers must cast elements to Long, not Integer.
        ArrayList list = new ArrayList();
        list.add((long) year);
        list.add((long) month);
        list.add((long) this.date);

        return list;
    }

    /**
     * Returns the solar month name for 1 to 12 and an empty string for any other value.
     */
    public static String getMonthName(int month) {
        String mName = "";
        switch (month) {
            case 1:
                mName = "فروردين";
                break;
            case 2:
                mName = "ارديبهشت";
                break;
            case 3:
                mName = "خرداد";
                break;
            case 4:
                mName = "تير";
                break;
            case 5:
                mName = "مرداد";
                break;
            case 6:
                mName = "شهريور";
                break;
            case 7:
                mName = "مهر";
                break;
            case 8:
                mName = "آبان";
                break;
            case 9:
                mName = "آذر";
                break;
            case 10:
                mName = "دي";
                break;
            case 11:
                mName = "بهمن";
                break;
            case 12:
                mName = "اسفند";
                break;
        }

        return mName;
    }
}
