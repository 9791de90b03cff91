/*
 * Carries a bill payment from a deposit account: the encrypted credential field inherited from
 * BaseRequest plus tracker, deposit number, bill and pay identifiers, each serialized by Gson
 * under its snake_case name. Callers fill one Builder, whose base part holds the credentials and
 * whose own fields hold the payment values. build() passes that builder to the private
 * constructor, which lets BaseRequest encrypt the credentials first and then copies the payment
 * values across.
 */
package com.lannedor.billpay.AES_encription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request to pay a bill from a deposit account.
 */

public class BillDepositPaymentRequest extends BaseRequest {
    /**
     * The base constructor runs first, so eauth is computed from the builder's credential fields
     * before the payment fields are set through the setters.
     */
    private BillDepositPaymentRequest(Builder builder) {
        super(builder);
        setTrackerId(builder.trackerId);
        setDepositNumber(builder.depositNumber);
        setBillId(builder.billId);
        setPayId(builder.payId);
    }


    /**
     * For callers holding a plain BaseRequest.Builder: the credentials come from it, and the four
     * payment values come from the arguments.
     */
    public BillDepositPaymentRequest(Builder builder, String trackerId, String depositNumber, String billId, String payId) {
        super(builder);
        this.trackerId = trackerId;
        this.depositNumber = depositNumber;
        this.billId = billId;
        this.payId = payId;
    }

    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("bill_id")
    @Expose
    private String billId;
    @SerializedName("pay_id")
    @Expose
    private String payId;

    public static BillDepositPaymentRequest.Builder newBuilder() {
        return new BillDepositPaymentRequest.Builder();
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public static final class Builder extends BaseRequest.Builder {
        private String trackerId;
        private String depositNumber;
        private String billId;
        private String payId;

        private Builder() {
        }

        /**
         * Copies the six credential fields from an existing base builder; the four payment fields
         * start as null.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public BillDepositPaymentRequest.Builder trackerId(String trackerId) {
            this.trackerId = trackerId;
            return this;
        }


        public BillDepositPaymentRequest.Builder depositNumber(String depositNumber) {
            this.depositNumber = depositNumber;
            return this;
        }

        public BillDepositPaymentRequest.Builder billId(String billId) {
            this.billId = billId;
            return this;
        }

        public BillDepositPaymentRequest.Builder payId(String payId) {
            this.payId = payId;
            return this;
        }

        @Override
        public BillDepositPaymentRequest build() {
            // The override is chosen at run time, so build() on this builder yields a
            // BillDepositPaymentRequest even when called through a BaseRequest.Builder reference.
            return new BillDepositPaymentRequest(this);
        }
    }
}
