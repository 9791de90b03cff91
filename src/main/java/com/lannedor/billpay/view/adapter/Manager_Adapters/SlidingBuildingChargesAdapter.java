/*
 * Pager adapter that turns each BuildingUnitCharge into a page from item_building_charge_view,
 * showing period, pay day, start and title; tapping a page opens ChargeViewActivity.
 * instantiateItem adds each page view to the container and returns that same view as its key.
 * isViewFromObject and destroyItem depend on that key. No state is saved, and restore ignores its
 * input.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.view.activity.ManagerActivities.ChargeViewActivity;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;

import java.util.ArrayList;

public class SlidingBuildingChargesAdapter extends CustomPagerAdapter {

    private Context context;
    private ArrayList<BuildingUnitCharge> buildingUnitChargeArrayList;
    private LayoutInflater inflater;

    /**
     * These fields are overwritten on every instantiateItem, so they point only at the most recent
     * page's views. Each page's text is set right away, so earlier pages keep their content.
     */
    TextView textDetail1, textDetail2, textDetail3;
    TextView charges_unit_name;

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public SlidingBuildingChargesAdapter(Context context, ArrayList<BuildingUnitCharge> buildingUnitChargeArrayList) {
        this.context = context;
        this.buildingUnitChargeArrayList = buildingUnitChargeArrayList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return buildingUnitChargeArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.item_building_charge_view, container, false);

        final BuildingUnitCharge buildingUnitCharge = buildingUnitChargeArrayList.get(position);

        textDetail1 = view.findViewById(R.id.text_detail1);
        textDetail2 = view.findViewById(R.id.text_detail2);
        textDetail3 = view.findViewById(R.id.text_detail3);
        charges_unit_name = view.findViewById(R.id.charges_unit_name);

        // String.valueOf lets the test work whatever payPeriod's type is. A value of 1 gets the
        // once-a-month phrase, and 6 gets an "every 6 months" phrase.
        String payPeriod = String.valueOf(buildingUnitCharge.payPeriod).equals("1") ? "هر ماه یکبار" : "هر " + buildingUnitCharge.payPeriod + " ماه یکبار";

        textDetail1.setText("دوره پرداخت: "+payPeriod);
        textDetail2.setText("روز پرداخت در ماه: "+buildingUnitCharge.payDay + " م");
        textDetail3.setText("شروع پرداخت: "+buildingUnitCharge.startYear + "/" + buildingUnitCharge.startMonth);
        charges_unit_name.setText(buildingUnitCharge.title);

        // The listener captures this page's own final charge, so each page opens its own category
        // and building.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ChargeViewActivity.class);
                intent.putExtra("charge_category_id", buildingUnitCharge.categoryId);
                intent.putExtra("this_building", buildingUnitCharge.buildingId);
                context.startActivity(intent);

            }
        });

        // The page must be in the container before it is returned, because the pager does not add
        // it.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page and key are the same view, so equality identifies the page.
        return view.equals(object);
    }

    /**
     * Nothing is restored; pages are rebuilt from the list on demand.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
