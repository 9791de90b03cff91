/*
 * Client for the bill endpoints. The shown code holds the request and response field names and an
 * enum of inquiry kinds but sends no request of its own. Through ApiAccess it still gets the
 * client setup and the listener.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

public class ApiBill extends ApiAccess {


    public ApiBill(Context prmContex) {
        super(prmContex);
    }

    /*
    *  Fields
    */
    public static final String BILL_INFO = "bill_info";
    public static final String BILL_PAYWAY = "payment_type";
    public static final String BILL_ADDWAY = "add_type";
    public static final String BILL_NAME = "name";
    public static final String BILL_NOTE = "note";
    public static final String BILL_ISSUANCE_MONTH = "bill_issuance_month";
    public static final String BILL_ISSUANCE_YEAR = "bill_issuance_year";
    public static final String BILL_EXPIRED_DATE = "payment_dead_line";
    public static final String BILL_BUILDING_ID = "building_id";
    public static final String AMOUNT_DEBT = "amount_debt";
    public static final String BILL_PAYCODE = "bill_payment_code";
    public static final String BILL_SP_ID = "sp_bill_id";
    public static final String BILL_CODE = "bill_number";
    public static final String BILL_ARCHIVE = "bill_archive";
    public static final String BILL_STATE = "payment_status";
    public static final String MAX_UNIT = "max_unit";
    public static final String AVG_UNIT = "avg_unit";
    public static final String MIN_UNIT = "min_unit";
    public static final String USER_UNIT = "user_unit";

    /**
     * The toString override defers to Enum, so it returns the constant's name: TCI gives "TCI",
     * ELECTRICITY gives "ELECTRICITY".
     */
    public enum InquiryBillType {
        ELECTRICITY,GAS,WATER,TCI,MCI,TAX;
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
