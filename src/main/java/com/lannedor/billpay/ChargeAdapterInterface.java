/*
 * Callback asking the host to remove one fix item from a cartable group.
 */
package com.lannedor.billpay;

import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.GroupCartable;

public interface ChargeAdapterInterface {
    void removeFactorFixItem(GroupCartable group, BuildingCartableFixManager item);
}
