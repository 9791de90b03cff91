package com.lannedor.billpay.encryption.AES_encription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillDepositPaymentRequest extends BaseRequest {
    @Expose
    @SerializedName("bill_id")
    private String billId;
    @Expose
    @SerializedName("pay_id")
    private String payId;
    @Expose
    @SerializedName("tracker_id")
    private String trackerId;
    @Expose
    @SerializedName("deposit_number")
    private String depositNumber;

    private BillDepositPaymentRequest(Builder builder) {
        super(builder);
        setTrackerId(builder.trackerId);
        setDepositNumber(builder.depositNumber);
        setBillId(builder.billId);
        setPayId(builder.payId);
    }

    public BillDepositPaymentRequest(Builder builder, String trackerId, String depositNumber, String billId, String payId) {
        super(builder);
        this.trackerId = trackerId;
        this.depositNumber = depositNumber;
        this.billId = billId;
        this.payId = payId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@code BillDepositPaymentRequest} builder static inner class.
     */
    public static final class Builder extends BaseRequest.Builder {
        private String trackerId;
        private String depositNumber;
        private String billId;
        private String payId;

        private Builder() {
        }

        public Builder(BaseRequest.Builder b) {
            super(b);
        }

        /**
         * Sets the {@code trackerId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param trackerId the {@code trackerId} to set
         * @return a reference to this Builder
         */
        public Builder trackerId(String trackerId) {
            this.trackerId = trackerId;
            return this;
        }

        /**
         * Sets the {@code depositNumber} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param depositNumber the {@code depositNumber} to set
         * @return a reference to this Builder
         */
        public Builder depositNumber(String depositNumber) {
            this.depositNumber = depositNumber;
            return this;
        }

        /**
         * Sets the {@code billId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param billId the {@code billId} to set
         * @return a reference to this Builder
         */
        public Builder billId(String billId) {
            this.billId = billId;
            return this;
        }

        /**
         * Sets the {@code payId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param payId the {@code payId} to set
         * @return a reference to this Builder
         */
        public Builder payId(String payId) {
            this.payId = payId;
            return this;
        }

        @Override
        public BillDepositPaymentRequest build() {
            return new BillDepositPaymentRequest(this);
        }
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

}
