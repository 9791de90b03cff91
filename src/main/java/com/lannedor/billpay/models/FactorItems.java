package com.lannedor.billpay.models;

/**
 * An item line of one unit's share in a factor, as shown on the factor screens. Items of a fixed
 * factor are not editable.
 */
public class FactorItems extends BuildingCartableFixManager {

    boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
