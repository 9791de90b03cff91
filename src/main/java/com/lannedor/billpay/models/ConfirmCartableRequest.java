/*
 * Request body that Gson serializes under the annotated keys: a factor group id plus two string
 * lists, fixes and items.
 */
package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfirmCartableRequest {
    /**
     * The annotation, not the Java name, sets the key, e.g. factorGroupID is sent as group_id;
     * renaming the field leaves the JSON unchanged.
     */
    @SerializedName("group_id")
    public String factorGroupID;
    @SerializedName("fixes")
    public ArrayList<String> fixes;
    @SerializedName("items")
    public ArrayList<String> items;

    public String getFactorGroupID() {
        return factorGroupID;
    }

    public void setFactorGroupID(String factorGroupID) {
        this.factorGroupID = factorGroupID;
    }

    public ArrayList<String> getFixes() {
        return fixes;
    }

    public void setFixes(ArrayList<String> fixes) {
        this.fixes = fixes;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}
