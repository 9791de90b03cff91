package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of api/v1/update_check, as Gson reads it. data is null when there is no newer
 * version; otherwise it tells what to do (update_action), where to get the new version, its
 * number and its release note.
 */
public class NewVersion {

    public Data data;

    public static class Data {
        @SerializedName("update_action")
        public String updateAction;

        @SerializedName("update_url")
        public String updateUrl;

        @SerializedName("new_version")
        public String newVersion;

        @SerializedName("update_note")
        public String updateNote;
    }
}
