package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

/**
 * The body the server sends with a failed request; its message stands under "msg", as the other
 * error readers of the app take it.
 */
public class ResponseBaseError {

    @SerializedName("msg")
    String error;

    public String getError() {
        return error;
    }
}
