package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of api/v1/update_check, as Gson reads it. Its "data" tells where to get a newer
 * version (update_url), its number and its release note; with no newer version there is no URL,
 * and getUrl gives null.
 */
public class NewVersion {

    Data data;

    static class Data {
        @SerializedName("update_action")
        String action;

        @SerializedName("update_url")
        String url;

        @SerializedName("new_version")
        String version;

        @SerializedName("update_note")
        String note;
    }

    public String getUrl() {
        return data == null ? null : data.url;
    }

    public String getVersion() {
        return data == null ? null : data.version;
    }

    public String getNote() {
        return data == null ? null : data.note;
    }

    // ApiVersion fills one from the fields of the same answer
    private Data data() {
        if (data == null) data = new Data();
        return data;
    }

    public void setAction(String action) {
        data().action = action;
    }

    public void setUrl(String url) {
        data().url = url;
    }

    public void setVersion(String version) {
        data().version = version;
    }

    public void setNote(String note) {
        data().note = note;
    }
}
