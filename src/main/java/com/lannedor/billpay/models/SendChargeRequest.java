/*
 * Copies a BuildingUnitCharge into a request object of public fields, converting the charge type
 * to its enum constant name and the start month and year to strings.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.BuildingUnitCharge;

public class SendChargeRequest {

    /**
     * These defaults are overwritten by the constructor, since it assigns every field.
     */
    public String title = "";
    public String type = "";
    public long building_unit_id = 0;
    public String amount = "";

    public String start_month = "";
    public String start_year = "";
    public String period_month = "";
    public String job_day = "";
    public String deadline_day = "";

    public SendChargeRequest(BuildingUnitCharge billCharge) {
        this.title = billCharge.title;
        // name() gives the constant's declared identifier; a null chargeType makes this call throw
        // NullPointerException.
        this.type = billCharge.chargeType.name();
        this.building_unit_id = billCharge.spUnitId;
        this.amount = billCharge.amount;
        // String.valueOf gives plain decimal text, so month 7 becomes "7".
        this.start_month = String.valueOf(billCharge.startMonth);
        this.start_year = String.valueOf(billCharge.startYear);
        this.period_month = billCharge.payPeriod;
        this.job_day = billCharge.payDay;
        this.deadline_day = billCharge.deadlineDay;
    }
}
