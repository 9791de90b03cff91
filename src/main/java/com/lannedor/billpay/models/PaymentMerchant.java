/*
 * A plain bean that callers fill through its setters; amount, date and reference code can be read
 * back, while id has only a setter.
 */
package com.lannedor.billpay.models;

import java.util.Date;

/**
 * A payment made to the building's merchant account, as listed on the account screen.
 */
public class PaymentMerchant {
    long id;
    /**
     * The amount stays text, exactly as the caller sets it.
     */
    String amount;
    Date paymentDate;
    String refCode;

    public void setId(long id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
}
