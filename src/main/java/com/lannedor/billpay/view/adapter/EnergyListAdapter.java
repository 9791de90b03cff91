/*
 * Shows water, electricity and gas consumption bars for each MergedUnit in a RecyclerView. For
 * every row, onBindViewHolder looks the unit up again by spMergedUnitId and picks unit-level or
 * building-level data per utility. It then fetches the matching ConsumptionMergedUnit and hands it
 * to setProgressBarConsumption. That method turns the value-to-average ratio into a bar length and
 * a low or high colour. Holders start with every bar in the grey missing-utility look, and each
 * bind overwrites all three bars. Tapping a row opens MergedUnitDetailActivity with the unit's id.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.view.widget.HorizontalProgressChart;

import java.util.List;

public class EnergyListAdapter extends RecyclerView.Adapter<EnergyListAdapter.EnergyViewHolder> {

    private Context context;
    /**
     * One row per element; getItemCount and every bind read this list directly.
     */
    private List<MergedUnit> buildingCartableManagerArrayList;

    public EnergyListAdapter(Context context, List<MergedUnit> buildingCartableManagerArrayList) {
        this.context = context;
        this.buildingCartableManagerArrayList = buildingCartableManagerArrayList;
    }

    @NonNull
    @Override
    public EnergyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_energy_chart, parent, false);
        return new EnergyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnergyViewHolder holder, int position) {

        // The row title is a fixed label followed by the unit's title field.
        holder.unitName.setText("مصرف واحد " + buildingCartableManagerArrayList.get(position).title);

        // For each utility, unit-level data takes precedence. Building-level data is used only
        // when the unit-level value is null. The isExist argument repeats the branch test, so it
        // is true in these calls; with neither, false resets the bar to the missing-utility look.
        if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitWater() != null) {
            setProgressBarConsumption(holder.hProgressWater, ConsumptionMergedUnit.get(Bill.BillCompany.Water,
                            buildingCartableManagerArrayList.get(position).spMergedUnitId, false), R.mipmap.new_icon_water,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitWater() != null,
                    R.mipmap.icon_dashboard_water_gray, false);
        } else if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingWater() != null) {
            // Here ConsumptionMergedUnit.get receives true instead of false, and isBuildingUnit is
            // true, so the chart is told its data is building-level.
            setProgressBarConsumption(holder.hProgressWater, ConsumptionMergedUnit.get(Bill.BillCompany.Water,
                            buildingCartableManagerArrayList.get(position).spMergedUnitId, true), R.mipmap.new_icon_water,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingWater() != null,
                    R.mipmap.icon_dashboard_water_gray, true);
        } else {
            // Neither level exists, so no consumption is fetched. isExist false sends
            // setProgressBarConsumption straight to its dimmed grey branch.
            setProgressBarConsumption(holder.hProgressWater, null, R.mipmap.new_icon_water, false, R.mipmap.icon_dashboard_water_gray, false);
        }

        // Electricity follows the same unit-then-building order as water, with the power icons.
        if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitElec() != null) {
            setProgressBarConsumption(holder.hProgressElec,
                    ConsumptionMergedUnit.get(Bill.BillCompany.Electricy,
                            buildingCartableManagerArrayList.get(position).spMergedUnitId, false),
                    R.mipmap.new_icon_power,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitElec() != null,
                    R.mipmap.icon_dashboard_power_gray, false);
        } else if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingElec() != null) {
            setProgressBarConsumption(holder.hProgressElec,
                    ConsumptionMergedUnit.get(Bill.BillCompany.Electricy,
                            buildingCartableManagerArrayList.get(position).spMergedUnitId, true),
                    R.mipmap.new_icon_power,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingElec() != null,
                    R.mipmap.icon_dashboard_power_gray, true);
        } else {
            setProgressBarConsumption(holder.hProgressElec, null, R.mipmap.new_icon_power, false, R.mipmap.icon_dashboard_power_gray, false);
        }

        // Gas follows the same unit-then-building order, with the gas icons.
        if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitGas() != null) {
            setProgressBarConsumption(holder.hProgressGas,
                    ConsumptionMergedUnit.get(Bill.BillCompany.Gas, buildingCartableManagerArrayList.get(position).spMergedUnitId, false),
                    R.mipmap.new_icon_gas,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getUnitGas() != null,
                    R.mipmap.icon_dashboard_gas_gray, false);
        } else if (MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingGas() != null) {
            setProgressBarConsumption(holder.hProgressGas,
                    ConsumptionMergedUnit.get(Bill.BillCompany.Gas, buildingCartableManagerArrayList.get(position).spMergedUnitId, true),
                    R.mipmap.new_icon_gas,
                    MergedUnit.get(buildingCartableManagerArrayList.get(position).spMergedUnitId).getBuildingGas() != null,
                    R.mipmap.icon_dashboard_gas_gray, true);
        } else {
            setProgressBarConsumption(holder.hProgressGas, null, R.mipmap.new_icon_gas, false, R.mipmap.icon_dashboard_gas_gray, false);
        }

        // The listener is set on every bind, replacing the one left from the holder's previous
        // row.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MergedUnitDetailActivity.class);
                // The detail screen gets the unit's spMergedUnitId under the "houseId" key.
                intent.putExtra("houseId", buildingCartableManagerArrayList.get(position).spMergedUnitId);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return buildingCartableManagerArrayList.size();
    }

    /**
     * Holder caching the title, the clickable row layout and one HorizontalProgressChart per
     * utility.
     */
    public static class EnergyViewHolder extends RecyclerView.ViewHolder {
        HorizontalProgressChart hProgressWater, hProgressElec, hProgressGas;
        TextView unitName;
        View list_layout;

        public EnergyViewHolder(View itemView) {
            super(itemView);

            list_layout = itemView.findViewById(R.id.list_layout);
            unitName = itemView.findViewById(R.id.unitName);

            hProgressWater = itemView.findViewById(R.id.hprogress_water);
            hProgressElec = itemView.findViewById(R.id.hprogress_elec);
            hProgressGas = itemView.findViewById(R.id.hprogress_gas);

            // Each bar starts with progress -1, white colours and its grey icon, the same look the
            // !isExist branch sets, so a fresh row shows no consumption until bound.
            hProgressWater.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_water_gray, false);
            hProgressElec.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_power_gray, false);
            hProgressGas.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_gas_gray, false);
        }
    }

    /**
     * Draws one bar. isExist false gives the grey icon and progress -1, and a null consumption
     * gives the coloured icon at progress 0. Otherwise the length comes from value against
     * average, or is 1 when point1 equals point6. isBuildingUnit passes through to the chart
     * unchanged in every branch.
     */
    private void setProgressBarConsumption(HorizontalProgressChart hProgress, ConsumptionMergedUnit consumption, int icon,
                                           boolean isExist, int iconGray, boolean isBuildingUnit) {

        if (!isExist) {

            // Alpha is set in every branch because holders are recycled: a bar dimmed for one row
            // would otherwise stay at 0.5 when bound to a row with data.
            hProgress.setAlpha(0.5f);
            hProgress.setHorizontalProgressChart(R.color.white, R.color.white,
                    -1, iconGray, isBuildingUnit);

            // Returning here skips all consumption handling, so the consumption argument is
            // ignored when isExist is false.
            return;
        }

        // no consumption data: dimmed chart with zero progress
        if (consumption == null) {

            hProgress.setAlpha(0.5f);
            hProgress.setHorizontalProgressChart(R.color.white, R.color.white,
                    0, icon, isBuildingUnit);

        } else {

            // When point1 differs from point6 the bar is scaled. When they are equal, the branch
            // below pins it to length 1 in the low colour.
            if (consumption.getPoint1() != consumption.getPoint6()) {

                hProgress.setAlpha(1.0f);

                int max;
                // A below-average value scales against 90, any other value against 45 added to
                // the average's 90.
                if (consumption.getValue() < consumption.getAverage())
                    max = 90;
                else
                    max = 45;

                // Examples: value 50, average 100 gives 50*90/100=45, then 45/180*100=25. Value
                // 500, average 100 gives 500*45/100+45=270, then 150.
                int result = (int) ((float) ((consumption.getValue() * max) / consumption.getAverage() + 90 - max) / 180.0f * 100.0f);
                // Clamped to 1..100 before halving, so the final length lies in 0..50. A raw 1
                // halves to 0, which the low branch turns back into 1.
                if (result == 0) result = 1;
                if (result > 100) result = 100;

                // Halving maps the 0..100 scale onto half the chart. A value exactly at the
                // average gives 1*45+45=90, raw 50, halved to 25, which still takes the low
                // colour.
                result = result / 2;

                // A below-average value never exceeds 25 here. The high colour needs about 1.08
                // times the average, since a raw 52 halves to 26.
                if (result > 25)
                    hProgress.setHorizontalProgressChart(R.color.white, R.color.point_hight, result, icon, isBuildingUnit);
                else
                    hProgress.setHorizontalProgressChart(R.color.white, R.color.point_low, result == 0 ? 1 : result, icon, isBuildingUnit);
            } else if (consumption.getPoint1() == consumption.getPoint6()) {
                // With equal point1 and point6 the bar shows at full alpha with the minimum length
                // 1 in the low colour, whatever the value.
                hProgress.setAlpha(1.0f);
                hProgress.setHorizontalProgressChart(R.color.white, R.color.point_low, 1, icon, isBuildingUnit);
            }
        }
    }
}
