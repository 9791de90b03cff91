/*
 * Edit variant of the charge request that adds group_id, taken from the charge's category id.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.BuildingUnitCharge;

public class EditChargeRequest extends SendChargeRequest{
    public long group_id;
    public EditChargeRequest(BuildingUnitCharge charge) {
        super(charge);
        this.group_id = charge.getCategoryId();
    }
}
