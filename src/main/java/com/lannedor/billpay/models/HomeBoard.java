package com.lannedor.billpay.models;

import java.util.Date;

/**
 * The latest notice of a house's (or, on the manager dashboard, a building's) board, as shown on a
 * home widget. mergedUnitId is the id the row opens: the house's, or the building's on the
 * dashboard. status is the read status, null where it is not tracked.
 */
public class HomeBoard {
    long mergedUnitId;
    String title;
    String message;
    Date date;
    ReadUserBoard.ReadStatus status;

    public HomeBoard(long mergedUnitId, String title, String message, Date date, ReadUserBoard.ReadStatus status) {
        this.mergedUnitId = mergedUnitId;
        this.title = title;
        this.message = message;
        this.date = date;
        this.status = status;
    }

    public long getMergedUnitId() {
        return mergedUnitId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public ReadUserBoard.ReadStatus getStatus() {
        return status;
    }
}
