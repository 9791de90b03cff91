package com.lannedor.billpay.models;

import java.util.Date;

/**
 * A bill read from an SMS text (SmsReciever.parseGetNewBill): its bill and payment codes, the
 * deadline and amount found in the text, and the tracking code when the text has one (null
 * otherwise).
 */
public class SmsData {
    public long billCode;
    long payCode;
    Date date;
    long debit;
    String trackingCode;

    public long getBillCode() {
        return billCode;
    }

    public void setBillCode(long billCode) {
        this.billCode = billCode;
    }

    public long getPayCode() {
        return payCode;
    }

    public void setPayCode(long payCode) {
        this.payCode = payCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDebit() {
        return debit;
    }

    public void setDebit(long debit) {
        this.debit = debit;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }
}
