/*
 * Single callback receiving a GroupCartable and a BuildingCartableFixManager, with the same
 * signature ChargeAdapterInterface declares.
 */
package com.lannedor.billpay.callback;

import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.GroupCartable;

public interface FactorAdapterInterface {
    public void removeFactorFixItem(GroupCartable groupCartable, BuildingCartableFixManager buildingCartableFix);
}
