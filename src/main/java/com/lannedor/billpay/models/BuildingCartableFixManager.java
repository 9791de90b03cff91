package com.lannedor.billpay.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One fixed share or item line of a building factor (cartable). A factor keeps a list of these in
 * one serialized column, and a new factor is handed between screens as one of these, so it stays
 * Serializable.
 */
public class BuildingCartableFixManager implements Serializable {

    String id;
    String title;
    String amount;
    String unitShareFactorId;

    /**
     * Set only on the factor header made by NewFactorActivity.
     */
    String groupTitle;
    BuildingCartableManager.CreditType creditType;
    Date expiredDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getUnitShareFactorId() {
        return unitShareFactorId;
    }

    public void setShareFactorID(String unitShareFactorId) {
        this.unitShareFactorId = unitShareFactorId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public BuildingCartableManager.CreditType getCreditType() {
        return creditType;
    }

    public void setCreditType(BuildingCartableManager.CreditType creditType) {
        this.creditType = creditType;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }
}
