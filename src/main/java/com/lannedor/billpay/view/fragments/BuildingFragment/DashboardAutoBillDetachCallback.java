/*
 * Handles the Retrofit reply to a request about a building's auto-billed company and updates the
 * dashboard that made it. Both outcomes first stop the dashboard's consumption loading indicator.
 * An unsuccessful reply shows a dialog, and a network failure shows a short toast. A successful
 * reply clears the assigned bill code for that company, sets buildingId to -1 on every PayBill of
 * the building, and redraws the consumption view.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.content.Context;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DashboardAutoBillDetachCallback implements Callback<Object> {
    final BuildingManagmentDashboard dashboard;
    final  Long buildingId;
    final  Context context;

    DashboardAutoBillDetachCallback(BuildingManagmentDashboard dashboard,  Long buildingId,  Context context) {
        this.dashboard = dashboard;
        this.buildingId = buildingId;
        this.context = context;
    }

    public void onResponse( Call<Object> call,  Response<Object> response) {
        this.dashboard.manager_consumption.stopLoading();
        // A successful status with an empty body is also treated as an error.
        if (!response.isSuccessful() || response.body() == null) {
            String msg = "";
            try {
                // For example, the error body {"msg":"X"} shows X. A null body, non-JSON text or a
                // missing msg throws, and the message falls back to try_again.
                String e_resp = response.errorBody().string();
                JSONObject root = new JSONObject(e_resp);
                msg = (String) root.get("msg");

            } catch (Exception e_) {
                e_.printStackTrace(); 
                msg = this.context.getString(R.string.try_again);

            }
             String err = this.context.getResources().getString(R.string.error);

            new MaterialMessageDialog(this.context, err, msg, true).show();
        } else {
            // Only the Water, Electricy and Gas values clear a code; any other value changes none
            // of them.
            switch (Bill.getAutoBillCompany(this.buildingId.longValue())) {
                case Water:
                    this.dashboard.assignedWaterBillCode = null;
                    break;
                case Electricy:
                    this.dashboard.assignedElectricalBillCode = null;
                    break;
                case Gas:
                    this.dashboard.assignedGasBillCode = null;
                    break;
            }
            // Each PayBill of this building is moved to buildingId -1 and saved with update().
            if (PayBill.get(this.buildingId.longValue()) != null && PayBill.get(this.buildingId.longValue()).size() > 0) {
                for (PayBill pb : PayBill.get(this.buildingId.longValue())) {
                    pb.buildingId = -1L;
                    pb.update();
                }
            }
            // Redrawn only after the code and the PayBill records have changed, so the view
            // reflects the new state.
            this.dashboard.setConsumptionView();
        }
    }

    /**
     * The failure is shown as a short toast rather than a dialog, and no dashboard field is
     * changed.
     */
    public void onFailure( Call<Object> call,  Throwable t) {
        this.dashboard.manager_consumption.stopLoading();

        String msg = this.context.getString(R.string.try_again);
        new MessageToast(this.context, msg).show(Toast.LENGTH_SHORT);
    }
}
