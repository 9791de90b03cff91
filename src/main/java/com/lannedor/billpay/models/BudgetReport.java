package com.lannedor.billpay.models;

import java.util.Date;

/**
 * One line of a building's budget report on the dashboard: an increase of the budget is incoming,
 * anything else a payment.
 */
public class BudgetReport {
    String title;
    String amount;
    Date date;
    public BuildingPayment.Status status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStatus(BuildingPayment.Status status) {
        this.status = status;
    }
}
