/*
 * Renders one page per merged unit with three horizontal bars for water, electricity and gas
 * consumption, and opens the unit's detail screen when tapped. Each bar is first reset to a gray
 * state; then, for each service, unit-level data is used when present and building-level data only
 * as a fallback, and with neither the reset stands. setProgressBarConsumption turns a consumption
 * record into a bar length, colour and opacity by comparing its value with its average.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;
import com.lannedor.billpay.view.widget.HorizontalProgressChart;

import java.util.ArrayList;

public class SlidingHousesAdapter extends CustomPagerAdapter {

    /**
     * Like list_layout, these point at the views of the page built last, since every
     * instantiateItem call reassigns them.
     */
    HorizontalProgressChart hProgressElec, hProgressWater, hProgressGas;
    View list_layout, layoutProgressBar;
    private Context context;
    private ArrayList<MergedUnit> mergedUnitArrayList;
    private LayoutInflater inflater;

    public SlidingHousesAdapter(Context context, ArrayList<MergedUnit> mergedUnitArrayList, View layoutProgressBar) {
        this.context = context;
        this.mergedUnitArrayList = mergedUnitArrayList;
        this.layoutProgressBar = layoutProgressBar;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // With several units each page is 89% of the pager width so the next one shows; a single
        // unit uses the parent's width.
        if (mergedUnitArrayList.size() > 1)
            return 0.89f;
        return super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mergedUnitArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View myImageLayout = inflater.inflate(R.layout.item_energy_view, view, false);
        list_layout = (View) myImageLayout.findViewById(R.id.list_layout);
        hProgressWater = (HorizontalProgressChart) myImageLayout.findViewById(R.id.hprogress_water);
        hProgressElec = (HorizontalProgressChart) myImageLayout.findViewById(R.id.hprogress_elec);
        hProgressGas = (HorizontalProgressChart) myImageLayout.findViewById(R.id.hprogress_gas);

        // The reset matters because the branches below may leave a bar untouched: progress -1 with
        // the gray icon is what a service with no data keeps showing.
        hProgressWater.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_water_gray, false);
        hProgressElec.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_power_gray, false);
        hProgressGas.setHorizontalProgressChart(R.color.white, R.color.white, -1, R.mipmap.icon_dashboard_gas_gray, false);


        // The unit is looked up again by spMergedUnitId for each check and argument; passing false
        // to ConsumptionMergedUnit.get and as the last argument selects unit-level consumption.
        if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitWater() != null) {

            setProgressBarConsumption(hProgressWater, ConsumptionMergedUnit.get(Bill.BillCompany.Water, mergedUnitArrayList.get(position).spMergedUnitId, false),
                    R.mipmap.new_icon_water, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitWater() != null, R.mipmap.icon_dashboard_water_gray, false);
        } else {
            // Building-level water is reached only when the unit has none; the lookup and the
            // building flag then both pass true.
            if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingWater() != null) {

                setProgressBarConsumption(hProgressWater, ConsumptionMergedUnit.get(Bill.BillCompany.Water, mergedUnitArrayList.get(position).spMergedUnitId, true),
                        R.mipmap.new_icon_water, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingWater() != null, R.mipmap.icon_dashboard_water_gray, true);
            }

        }

        // Electricity and gas below follow the same unit-first, building-fallback order as water,
        // each with its own icons.
        if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitElec() != null) {
            setProgressBarConsumption(hProgressElec, ConsumptionMergedUnit.get(Bill.BillCompany.Electricy, mergedUnitArrayList.get(position).spMergedUnitId, false),
                    R.mipmap.new_icon_power, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitElec() != null, R.mipmap.icon_dashboard_power_gray, false);
        } else {
            if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingElec() != null) {
                setProgressBarConsumption(hProgressElec, ConsumptionMergedUnit.get(Bill.BillCompany.Electricy, mergedUnitArrayList.get(position).spMergedUnitId, true),
                        R.mipmap.new_icon_power, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingElec() != null, R.mipmap.icon_dashboard_power_gray, true);
            }

        }

        if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitGas() != null) {
            setProgressBarConsumption(hProgressGas, ConsumptionMergedUnit.get(Bill.BillCompany.Gas, mergedUnitArrayList.get(position).spMergedUnitId, false),
                    R.mipmap.new_icon_gas, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getUnitGas() != null, R.mipmap.icon_dashboard_gas_gray, false);
        } else {
            if (MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingGas() != null) {
                setProgressBarConsumption(hProgressGas, ConsumptionMergedUnit.get(Bill.BillCompany.Gas, mergedUnitArrayList.get(position).spMergedUnitId, true),
                        R.mipmap.new_icon_gas, MergedUnit.get(mergedUnitArrayList.get(position).spMergedUnitId).getBuildingGas() != null, R.mipmap.icon_dashboard_gas_gray, true);
            }

        }

        // The tap target is the inner list_layout rather than the page root, and the unit's
        // spMergedUnitId is passed as the houseId extra.
        list_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MergedUnitDetailActivity.class);
                intent.putExtra("houseId", mergedUnitArrayList.get(position).spMergedUnitId);
                context.startActivity(intent);
            }
        });

        view.addView(myImageLayout);
        return myImageLayout;
    }

    /**
     * The colour span runs from start + 2 up to, but not including, start + 3 + Length, so start 0
     * and Length 4 colour characters 2 to 6; INCLUSIVE_INCLUSIVE lets text inserted at either edge
     * take the colour too.
     */
    private SpannableStringBuilder setFont(String textOne, int start, int Length) {
        SpannableStringBuilder final_string = new SpannableStringBuilder(textOne);
        final_string.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_material_normal)), start + 2, start + 3 + Length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return final_string;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Picks one of four states. isService false gives a half-faded bar with the gray icon and
     * progress -1; the callers here pass the same null check that chose their branch, so they pass
     * true. A null record gives a faded bar at 0 with the coloured icon. Otherwise the bar is
     * fully opaque, drawn either at the computed length or, when point1 equals point6, at a fixed
     * 1 in the low colour.
     */
    private void setProgressBarConsumption(HorizontalProgressChart mHprogress, ConsumptionMergedUnit consumptionEntity, int iconID, boolean isService, int iconGray, boolean building) {
        if (!isService) {
            mHprogress.setAlpha(.5f);
            mHprogress.setHorizontalProgressChart(R.color.white, R.color.white, -1, iconGray, building);

        } else if (consumptionEntity == null) {
            mHprogress.setAlpha(.5f);
            mHprogress.setHorizontalProgressChart(R.color.white, R.color.white, 0, iconID, building);

        } else if (consumptionEntity.getPoint1() != consumptionEntity.getPoint6()) {
            mHprogress.setAlpha(1f);
            // Below average the scale is 90, which cancels the +90 - maxValue offset: value 50 and
            // average 100 give 45, then 25, halved to 12, drawn in the low colour.
            int maxValue = 45;
            if (consumptionEntity.getValue() < consumptionEntity.getAverage())
                maxValue = 90;
            // At or above average the scale is 45, added to the average's 90. Value 300 and
            // average 100 give 180, then 100, halved to 50, drawn in the high colour. Value 100
            // gives 90, then 50, halved to 25, which is not above 25 and stays low.
            int progressCount = (int) (((float) ((consumptionEntity.getValue() * maxValue) / consumptionEntity.getAverage() + 90 - maxValue)) / 180 * 100);
            // Clamping to 1 through 100 keeps the halved length between 0 and 50.
            if (progressCount == 0)
                progressCount = 1;
            if (progressCount > 100)
                progressCount = 100;
            // Halving turns a clamped 1 into 0, which is why the low branch raises 0 back to 1 so
            // some bar always shows.
            progressCount = progressCount / 2;
            // A halved length of 26 to 50 uses the high colour, 0 to 25 the low one.
            if (progressCount > 25) {
                mHprogress.setHorizontalProgressChart(R.color.white, R.color.point_hight, progressCount, iconID, building);
            } else {
                mHprogress.setHorizontalProgressChart(R.color.white, R.color.point_low, progressCount == 0 ? 1 : progressCount, iconID, building);
            }
        } else if (consumptionEntity.getPoint1() == consumptionEntity.getPoint6()) {
            mHprogress.setAlpha(1f);
            mHprogress.setHorizontalProgressChart(R.color.white, R.color.point_low, 1, iconID, building);

        }
    }

}
