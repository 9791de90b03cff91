package com.lannedor.billpay;

import com.lannedor.billpay.db.Building;

public interface ChangeBuildingInterface {

    void setSelectedBuilding(Building building);
}
