/*
 * Gson request body for creating a factor: target units and building, amount, title, description,
 * two int flags, and an optional credit type and deadline. The constructor covers every field
 * except creditType and deadlineDate, which stay null unless their setters run. Because Gson drops
 * nulls by default, their keys are then absent from the JSON.
 */
package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewFactorRequest {
    @SerializedName("building_unit_id")
    ArrayList<String> buildingUnitID;
    @SerializedName("building_id")
    long buildingID;
    /**
     * The amount travels as a string, so it is sent exactly as given, with no numeric formatting
     * or validation here.
     */
    @SerializedName("item_amount")
    String itemAmount;
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    /**
     * Sent as a number rather than a JSON boolean; the constructor stores whatever int it receives
     * without range checks.
     */
    @SerializedName("is_decrease")
    int isDecrease;
    @SerializedName("send_factor")
    int sendFactor;
    @SerializedName("credit_type")
    String creditType;
    @SerializedName("deadline_date")
    String deadlineDate;

    /**
     * Takes the unit id list as given and keeps that same list reference.
     */
    public NewFactorRequest(ArrayList<String> buildingUnitID, long buildingID, String itemAmount,
                            String title, String description, int isDecrease, int sendFactor) {
        this.buildingUnitID = buildingUnitID;
        this.buildingID = buildingID;
        this.itemAmount = itemAmount;
        this.title = title;
        this.description = description;
        this.isDecrease = isDecrease;
        this.sendFactor = sendFactor;
    }

    public ArrayList<String> getBuildingUnitID() {
        return buildingUnitID;
    }

    public void setBuildingUnitID(ArrayList<String> buildingUnitID) {
        this.buildingUnitID = buildingUnitID;
    }

    public long getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(long buildingID) {
        this.buildingID = buildingID;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsDecrease() {
        return isDecrease;
    }

    public void setIsDecrease(int isDecrease) {
        this.isDecrease = isDecrease;
    }

    public int getSendFactor() {
        return sendFactor;
    }

    public void setSendFactor(int sendFactor) {
        this.sendFactor = sendFactor;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(String deadlineDate) {
        this.deadlineDate = deadlineDate;
    }
}
