/*
 * Callback invoked with the BuildingCartableManager whose pay button was tapped.
 */
package com.lannedor.billpay.callback;

import com.lannedor.billpay.models.BuildingCartableManager;

public interface OnPayFactorClickListener {
    void onClick(BuildingCartableManager buildingCartableManager);

}
