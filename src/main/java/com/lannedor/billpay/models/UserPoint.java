/*
 * Holds a user's point total and point percent as strings, together with a list of PointDetail
 * entries, all exposed through getters and setters.
 */
package com.lannedor.billpay.models;

import java.util.ArrayList;

public class UserPoint {
    String point;
    String pointPercent;
    ArrayList<PointDetail> details;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public ArrayList<PointDetail> getDetails() {
        return details;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to that list show here
     * too.
     */
    public void setDetails(ArrayList<PointDetail> details) {
        this.details = details;
    }

    public String getPointPercent() {
        return pointPercent;
    }

    public void setPointPercent(String pointPercent) {
        this.pointPercent = pointPercent;
    }
}
