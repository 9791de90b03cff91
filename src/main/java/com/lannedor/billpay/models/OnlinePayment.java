package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

/**
 * One online payment made to a building, as Gson reads it from the "data" list of
 * api/v1/get_transaction. date is the server's "yyyy-MM-dd HH:mm:ss" text; paymentType names the
 * way it was paid (a mobile or a web payment).
 */
public class OnlinePayment {

    @SerializedName("unit")
    String unit;

    @SerializedName("unit_user_name")
    String unitUserName;

    @SerializedName("amount")
    String amount;

    @SerializedName("payment_type")
    String paymentType;

    @SerializedName("date")
    String date;

    public String getUnit() {
        return unit;
    }

    public String getUnitUserName() {
        return unitUserName;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getDate() {
        return date;
    }
}
