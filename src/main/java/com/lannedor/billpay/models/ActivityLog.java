package com.lannedor.billpay.models;

import java.util.Date;

/**
 * One entry of the user's activity history, as FragmentLogHistory reads it from the server's
 * "data" array. status is set only for entries that have one, and stays null otherwise.
 */
public class ActivityLog {
    String action;
    String type;
    String data;
    String status;
    Date createdDate;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
