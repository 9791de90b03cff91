package com.lannedor.billpay.models;

import java.util.Date;

/**
 * One entry of a building's or unit's credit log: money that came in (incoming) or went out
 * (payment). The report adapters read the fields directly.
 */
public class BuildingPayment {

    public enum Status {incoming, payment}

    public String id;
    public String title;
    public String price;
    public String balance;
    public Date date;
    public Status status;
    public boolean isEditable;
    public boolean isDeletable;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The remaining balance after this entry, as text; null where the log gives none.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setDeletable(boolean deletable) {
        isDeletable = deletable;
    }
}
