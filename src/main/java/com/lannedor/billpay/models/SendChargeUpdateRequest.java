/*
 * Copies a BuildingUnitCharge into the update form of a charge request, which has no amount and
 * adds group_id and building_unit_share_fixed_id to the fields SendChargeRequest sends.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.BuildingUnitCharge;

public class SendChargeUpdateRequest {
    public String title = "";
    public String type = "";
    public long building_unit_id = 0;

    public String start_month = "";
    public String start_year = "";
    public String period_month = "";
    public String job_day = "";
    public String deadline_day = "";

    /**
     * Both stay 0 until the constructor copies them from the charge.
     */
    public long group_id = 0;
    public long building_unit_share_fixed_id = 0;

    public SendChargeUpdateRequest(BuildingUnitCharge billCharge) {
        this.title = billCharge.title;
        this.type = billCharge.chargeType.name();
        this.building_unit_id = billCharge.spUnitId;
        this.start_month = String.valueOf(billCharge.startMonth);
        this.start_year = String.valueOf(billCharge.startYear);
        this.period_month = billCharge.payPeriod;
        this.job_day = billCharge.payDay;
        this.deadline_day = billCharge.deadlineDay;
        // These two fields map differently named charge fields: categoryId goes to group_id and
        // spChargeId to building_unit_share_fixed_id.
        this.group_id = billCharge.categoryId;
        this.building_unit_share_fixed_id = billCharge.spChargeId;
    }
}
