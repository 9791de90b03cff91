/*
 * Model for a group of cartable factors in one building, built from a server response and turned
 * back into request strings. parseGroupFactors serializes the raw response with CustomGson, reads
 * it again with org.json and hands each element of its data array to parseGroupFactor. That method
 * fills only the id, title, description, share period, unit count and the passed building id.
 * getJCartablesJsonString goes the other way, reducing each group to a JSON object that holds just
 * its group id.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCartable {
    String groupId;
    String groupTitle;
    String description;
    List<BuildingCartableFixManager> items;
    List<BuildingCartableFixManager> fixes;
    String amount;
    Long buildingId;
    String shareMonth = null;
    String shareYear = null;
    /**
     * Defaults to not_paied, and the editable and deletable flags default to false; the parser
     * never changes them, so parsed groups keep these defaults until a setter runs.
     */
    BuildingCartableManager.PaymentStatus payment_status = BuildingCartableManager.PaymentStatus.not_paied;

    String refId;
    Date payedDate,expireDate;
    Long unitsCount;
    Date createdAt;

    Boolean isEditable = false;

    public Boolean getDeletable() {
        return isDeletable;
    }

    public void setDeletable(Boolean deletable) {
        isDeletable = deletable;
    }

    Boolean isDeletable = false;


    public Boolean getEditable() {
        return isEditable;
    }

    public void setEditable(Boolean editable) {
        isEditable = editable;
    }



    public List<BuildingCartableFixManager> getFixes() {
        return fixes;
    }

    public void setFixes(List<BuildingCartableFixManager> fixes) {
        this.fixes = fixes;
    }

    public List<BuildingCartableFixManager> getItems() {
        return items;
    }

    public void setItems(List<BuildingCartableFixManager> items) {
        this.items = items;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Long getUnitsCount() {
        return unitsCount;
    }

    public void setUnitsCount(Long unitsCount) {
        this.unitsCount = unitsCount;
    }

    public String getShareYear() {
        return shareYear;
    }

    public void setShareYear(String shareYear) {
        this.shareYear = shareYear;
    }

    public GroupCartable() {

    }
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getShareMonth() {
        return shareMonth;
    }

    public void setShareMonth(String shareMonth) {
        this.shareMonth = shareMonth;
    }

    public BuildingCartableManager.PaymentStatus getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(BuildingCartableManager.PaymentStatus payment_status) {
        this.payment_status = payment_status;
    }


    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Date getPayedDate() {
        return payedDate;
    }

    public void setPayedDate(Date payedDate) {
        this.payedDate = payedDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public static ArrayList<GroupCartable> parseGroupFactors(Object data, Long buildingId, ApiCartable.FactorStatus factorStatus){
        ArrayList<GroupCartable> groupCartables = new ArrayList<>();
        try {
            // Round-tripping through Gson lets any response object be read as a JSONObject; it
            // must have a data key holding an array.
            JSONObject objects  =  new JSONObject(CustomGson.getGson().toJson(data));
            // Only JSONException is caught below, so a data value that is not an array throws
            // ClassCastException to the caller.
            JSONArray array = (JSONArray) objects.get("data");
            for (int i=0;i<array.length();i++){
                JSONObject object = (JSONObject) array.get(i);
                // A malformed element comes back as null and is still added, so the list can hold
                // null entries.
                GroupCartable groupCartable = parseGroupFactor(object,buildingId,factorStatus);
                groupCartables.add(groupCartable);
            }

        } catch (JSONException e) {
            // A JSONException stops the loop, and the groups parsed before it are still returned;
            // a missing data key gives an empty list.
            e.printStackTrace();
        }
        return groupCartables;
    }
    public static GroupCartable parseGroupFactor(JSONObject object, Long buildingId, ApiCartable.FactorStatus factorStatus){
        GroupCartable groupCartable = null;
        try {
            groupCartable = new GroupCartable();
            groupCartable.setBuildingId(buildingId);
            // String.valueOf accepts numbers and strings alike, e.g. 7 becomes "7", and a JSON
            // null becomes the text "null".
            groupCartable.setShareMonth(String.valueOf(object.get("share_month")));
            groupCartable.setShareYear(String.valueOf(object.get("share_year")));
            // Each key below must exist; a missing one throws JSONException and the whole group is
            // discarded.
            groupCartable.setDescription(object.getString("description"));
            groupCartable.setGroupId(object.getString("group_id"));
            groupCartable.setGroupTitle(object.getString("title"));
            groupCartable.setUnitsCount(object.getLong("count_unit"));
        } catch (JSONException e) {
            e.printStackTrace();
            groupCartable = null;
        }
        return groupCartable;
    }

    public static ArrayList<String> getJCartablesJsonString(List<GroupCartable> groupCartables){
        ArrayList<String> groupIds = new ArrayList<>();
        Gson gson=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        for (GroupCartable g:groupCartables){
            // Skips the null entries that parseGroupFactors may produce.
            if (g == null) continue;
            SendFactor sendFactor = new SendFactor();
            sendFactor.group_id = g.getGroupId();
            // Gson leaves out null fields by default, so group id "g1" gives {"group_id":"g1"} and
            // a null id gives {}.
            groupIds.add(gson.toJson(sendFactor));
        }
        return groupIds;
    }
    /**
     * Carrier whose only field is group_id, which is already lowercase with underscores, so the
     * naming policy leaves its key as is.
     */
    public static class SendFactor{
        public String group_id;
    }
}
