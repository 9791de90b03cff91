/*
 * Callback that receives the building a user picked.
 */
package com.lannedor.billpay;

import com.lannedor.billpay.data.db.Building;

public interface ChangeBuildingInterface {

    void setSelectedBuilding(Building building);
}
