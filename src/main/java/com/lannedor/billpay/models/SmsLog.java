/*
 * Describes a logged SMS entry by province id, bill type, sender number, pattern, content and an
 * old-message flag; the fields are public and also have getters and setters.
 */
package com.lannedor.billpay.models;

public class SmsLog {

    public int provinceId;
    public String billType;
    public String smsNumber;
    public String pattern;
    public String content;

    public boolean  is_old_sms;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Leaves strings null, provinceId 0 and is_old_sms false, so callers must fill the fields
     * afterward.
     */
    public SmsLog() {
    }

    /**
     * The getter keeps the field's own name, is_old_sms, instead of a bean-style isOldSms.
     */
    public boolean is_old_sms() {
        return is_old_sms;
    }

    public void setIs_old_sms(boolean is_old_sms) {
        this.is_old_sms = is_old_sms;
    }

    /**
     * Sets all six fields at once, taking its arguments in the same order as the fields are
     * declared.
     */
    public SmsLog(int provinceId, String billType, String smsNumber, String pattern, String content, boolean is_old_sms) {
        this.provinceId = provinceId;
        this.billType = billType;
        this.smsNumber = smsNumber;
        this.pattern = pattern;
        this.content = content;
        this.is_old_sms = is_old_sms;
    }
}
