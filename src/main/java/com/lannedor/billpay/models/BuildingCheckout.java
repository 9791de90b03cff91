package com.lannedor.billpay.models;

import java.util.Date;

/**
 * A settlement paid out to a building's account. paymentDate stays null for one not yet paid.
 */
public class BuildingCheckout {
    long id;
    long amount;
    Date paymentDate;
    String refCode;

    public void setId(long id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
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
