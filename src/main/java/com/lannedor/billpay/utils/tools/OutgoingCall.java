package com.lannedor.billpay.utils.tools;

import java.util.Date;

/**
 * One outgoing call of the device's call log, as CallInfo reads it.
 */
public class OutgoingCall {

    private String number;
    private Date date;
    /**
     * Seconds, as the call log's DURATION column holds them.
     */
    private String duration;
    /**
     * Set only for a valid Irancell number; null otherwise.
     */
    private CallInfo.Operator operator;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setOperator(CallInfo.Operator operator) {
        this.operator = operator;
    }

    /**
     * The line CallInfo logs for each call.
     */
    @Override
    public String toString() {
        return "\nPhone Number: " + number + " \nCall Date: " + date + " \nCall duration in sec: " + duration
                + (operator == null ? "" : " \nOperator: " + operator);
    }
}
