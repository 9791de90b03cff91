/*
 * Reads the device call log and sent SMS box and splits the outgoing entries by whether the other
 * number is on the same mobile operator as the SIM. getAllOutGoingCalls and getAllSentSms turn
 * provider rows into OutgoingCall and Sms objects, and the inside and outside variants filter
 * those lists through isInsideNetwork. isInsideNetwork requires both the SIM's line number and the
 * target to pass isMobileValid, then compares them with the prefix checks isIrancell, isMci and
 * isRightel. The query methods cast their Context to Activity, so they must be given an Activity.
 */
package com.lannedor.billpay.utils.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannedor.billpay.models.Sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallInfo {

    /**
     * Only IRANCELL is ever assigned, in getAllOutGoingCalls; the other constants are not set
     * anywhere in this class.
     */
    public enum Operator {
        MCI,
        RIGHTEL,
        IRANCELL
    }

    /**
     * Queries the whole call log with no projection or filter and reads the column indexes once.
     * It keeps only rows whose TYPE parses to OUTGOING_TYPE, and managedQuery hands the cursor's
     * lifecycle to the Activity.
     */
    public static ArrayList<OutgoingCall> getAllOutGoingCalls(Context mContext) {
        ArrayList<OutgoingCall> outgoingCallList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        Uri contacts = CallLog.Calls.CONTENT_URI;
        Cursor managedCursor = ((Activity) mContext).managedQuery(contacts, null,
                null, null, null);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        while (managedCursor.moveToNext()) {
            OutgoingCall outgoingCall = new OutgoingCall();
            outgoingCall.setNumber(managedCursor.getString(number));
            // DATE holds epoch milliseconds but is read as a string and parsed, so a null value
            // throws here.
            outgoingCall.setDate(new Date(Long.valueOf(managedCursor.getString(date))));
            outgoingCall.setDuration(managedCursor.getString(duration));
            // Only the IRANCELL operator is detected; other operators, and numbers not in the
            // 11-digit 09 form, leave the operator unset.
            if (CallInfo.isMobileValid(managedCursor.getString(number))) {
                if (CallInfo.isIrancell(managedCursor.getString(number))) {
                    outgoingCall.setOperator(Operator.IRANCELL);
                }
            }
            String callType = managedCursor.getString(type);
            int callTypeCode = Integer.parseInt(callType);
            switch (callTypeCode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    // sb only gathers the kept calls' text for the debug log below and has no
                    // effect on the returned list.
                    sb.append(outgoingCall);
                    sb.append("\n----------------------------------");
                    outgoingCallList.add(outgoingCall);

                    break;
            }
        }
        Log.d("*************", String.valueOf(sb));
        return outgoingCallList;
    }

    /**
     * Each call re-reads the full call log and checks every outgoing number against the SIM's
     * operator; numbers that are not valid mobiles count as outside.
     */
    public static ArrayList<OutgoingCall> getOutsideOutgoingCall(Context context) {
        ArrayList<OutgoingCall> mOutgoingCall = new ArrayList<OutgoingCall>();
        for (OutgoingCall o : getAllOutGoingCalls(context)) {
            if (!isInsideNetwork(context, o.getNumber())) {
                mOutgoingCall.add(o);
            }
        }
        return mOutgoingCall;
    }

    /**
     * Complement of getOutsideOutgoingCall: the same full re-query, keeping only numbers that
     * isInsideNetwork accepts.
     */
    public static ArrayList<OutgoingCall> getInsideOutgoingCall(Context context) {
        ArrayList<OutgoingCall> mOutgoingCall = new ArrayList<OutgoingCall>();
        for (OutgoingCall o : getAllOutGoingCalls(context)) {
            if (isInsideNetwork(context, o.getNumber())) {
                mOutgoingCall.add(o);
            }
        }
        return mOutgoingCall;
    }

    /**
     * True only when the SIM number from getLine1Number and the given number are both valid
     * mobiles sharing an operator; for example, 09351112233 and 09019998877 both pass isIrancell.
     * If getLine1Number returns null or a form such as +98..., the result is false.
     */
    public static boolean isInsideNetwork(Context context, String number) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String SimNumber = tm.getLine1Number();
        if (isMobileValid(SimNumber) && isMobileValid(number)) {
            if (isIrancell(SimNumber) && isIrancell(number)) {
                return true;
            }
            if (isMci(SimNumber) && isMci(number)) {
                return true;
            }
            if (isRightel(SimNumber) && isRightel(number)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIrancell(String number) {
        // Accepts 093x except 0931, 0932 and 0934, plus 0901 and 0902: 09351234567 is true and
        // 09321234567 is false. A null number throws NullPointerException, so the callers here
        // check isMobileValid first.
        if ((number.startsWith("093") || number.startsWith("0902") || number.startsWith("0901")) && (!number.startsWith("0934")) && !number.startsWith("0932")&& !number.startsWith("0931")) {
            return true;
        }
        return false;
    }

    public static boolean isMci(String number) {
        // These prefixes do not overlap those of isIrancell or isRightel, so at most one of the
        // three matches a number.
        if (number.startsWith("091") || number.startsWith("099")) {
            return true;
        }
        return false;
    }

    public static boolean isRightel(String number) {
        if (number.startsWith("0920") || number.startsWith("0921")) {
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly 11 digits: "09", a digit 0 to 3 or 9, then 8 more, e.g. "09121234567". The regex
     * must match the whole string, so "+98" or spaced forms fail. Null returns false.
     */
    public static boolean isMobileValid(String number) {
        if (number != null) {
            if (number.matches("09[0-39][0-9]{8}")) {
                return true;
            }
        }
        return false;
    }

    public static List<Sms> getAllSentSms(Context context) {
        List<Sms> lstSms = new ArrayList<Sms>();
        Sms objSms = new Sms();
        Uri message = Uri.parse("content://sms/sent");
        ContentResolver cr = ((Activity) context).getContentResolver();

        Cursor c = cr.query(message, null, null, null, null);
        ((Activity) context).startManagingCursor(c);
        int totalSMS = c.getCount();
        if (c.moveToFirst()) {
            // Walks exactly getCount rows from the first, advancing with moveToNext at the end of
            // each pass.
            for (int i = 0; i < totalSMS; i++) {
                objSms = new Sms();
                objSms.setId(c.getString(c.getColumnIndexOrThrow("_id")));
                objSms.setAddress(c.getString(c
                        .getColumnIndexOrThrow("address")));
                objSms.setMsg(c.getString(c.getColumnIndexOrThrow("body")));
                objSms.setReadState(c.getString(c.getColumnIndex("read")));
                objSms.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                lstSms.add(objSms);

                c.moveToNext();
            }
        }
        ((Activity) context).stopManagingCursor(c);
        c.close();

        return lstSms;
    }

    /**
     * Filters on the message address; short codes and other non-mobile addresses fail
     * isMobileValid and so land in this outside list.
     */
    public static ArrayList<Sms> getOutsideOutgoingSms(Context context) {
        ArrayList<Sms> mOutgoingCall = new ArrayList<Sms>();
        for (Sms o : getAllSentSms(context)) {
            if (!isInsideNetwork(context, o.getAddress())) {
                mOutgoingCall.add(o);
            }
        }
        return mOutgoingCall;
    }

    public static ArrayList<Sms> getInsideOutgoingSms(Context context) {
        ArrayList<Sms> mOutgoingCall = new ArrayList<Sms>();
        for (Sms o : getAllSentSms(context)) {
            if (isInsideNetwork(context, o.getAddress())) {
                mOutgoingCall.add(o);
            }
        }
        return mOutgoingCall;
    }

}
