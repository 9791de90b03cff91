/*
 * Converts the first three numbers of a list, read as an Iranian year, month and day, into a
 * java.util.Date through CalendarTool. A list that is null, too short or not convertible yields
 * null instead of an exception.
 */
package com.lannedor.billpay.utils.tools;

import com.lannedor.billpay.utils.timeDate.CalendarTool;

import java.util.Date;
import java.util.List;

public class SmsTools {
    public static Date getDate(List<Long> code) {
        if(code==null) {
            return null;
        }
        if(code.size()<3) {
            return null;
        }
        String year,month,day;
        try {
            year= code.get(0).toString();
            month=code.get(1).toString();
            day=code.get(2).toString();
            if(year.length()==4) {

            }
            else if(year.length()==2) {
                // A two-digit year such as 99 gets the prefix 13. Any part of another length
                // becomes empty, so Integer.valueOf throws and the catch returns null.
                year="13"+year;
            }
            else {
                year="";
            }

            if(month.length()==2) {

            }
            else if(month.length()==1) {
                month="0"+month;
            }
            else {
                month="";
            }

            if(day.length()==2) {

            }
            else if(day.length()==1) {
                day="0"+day;
            }
            else {
                day="";
            }

            CalendarTool c = new CalendarTool();
            c.setIranianDate(Integer.valueOf(year), Integer.valueOf(month),Integer.valueOf(day));
            Date d = new Date();
            // Setting the day to 1 first stops today's day, such as the 31st, from rolling into
            // the next month when the month changes; the time of day stays at the current time.
            d.setDate(1);
            d.setYear(c.getGregorianYear()-1900);
            d.setMonth(c.getGregorianMonth() - 1);
            d.setDate(c.getGregorianDay());
            return d;
        }catch (Exception e) {
            return null;
        }




    }

}
