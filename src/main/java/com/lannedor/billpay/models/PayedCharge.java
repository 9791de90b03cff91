package com.lannedor.billpay.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a unit's credit log: status is true for money paid in (an increase of the unit's
 * credit) and false for a decrease. The list is handed to UnitCreditLogsActivity as an extra, so
 * it stays Serializable.
 */
public class PayedCharge implements Serializable {
    public String title;
    public String price;
    public Date date;
    public boolean status;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
