/*
 * Gson request body naming one factor item: the group it belongs to, its title, the building id
 * and the unit ids it applies to, each sent under its annotated key.
 */
package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FactorItemRequest {
    @SerializedName("group_id")
    public String groupID;
    @SerializedName("item_title")
    public String itemTitle;
    @SerializedName("building_id")
    public long buildingID;
    @SerializedName("building_unit_id")
    public List<String> buildingUnitID;

    public FactorItemRequest(String groupID, String itemTitle, long buildingID, List<String> buildingUnitID) {
        this.groupID = groupID;
        this.itemTitle = itemTitle;
        this.buildingID = buildingID;
        this.buildingUnitID = buildingUnitID;
    }
}
