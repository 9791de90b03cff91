/*
 * Summarizes at most three building unit charges on a dashboard. Each row shows the pay day, the
 * pay period, the start year and month, and the charge title. Tapping a row opens
 * ChargeViewActivity with the charge's categoryId and buildingId as extras. getItemCount caps the
 * count at three, so only the first three list entries are ever bound, and the divider check uses
 * that capped count rather than the list size.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.view.activity.ManagerActivities.ChargeViewActivity;

import java.util.List;

public class DashboardChargeAdapter extends RecyclerView.Adapter<DashboardChargeAdapter.MyHolder> {

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title;
        TextView textDetail1, textDetail2, textDetail3, charges_unit_name;
        View line_view;
        View layout;


        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            textDetail1 = view.findViewById(R.id.text_detail1);
            textDetail2 = view.findViewById(R.id.text_detail2);
            textDetail3 = view.findViewById(R.id.text_detail3);
            charges_unit_name = view.findViewById(R.id.charges_unit_name);
            line_view = view.findViewById(R.id.line_view);
            layout = view.findViewById(R.id.layout);
        }
    }

    private Context context;
    /**
     * Stored from the constructor, but each row's click extra takes the building id from its own
     * charge.
     */
    Building thisBuilding;
    private List<BuildingUnitCharge> buildingUnitChargeArrayList;

    public DashboardChargeAdapter(Context context, List<BuildingUnitCharge> buildingUnitChargeArrayList, Building thisBuilding) {
        this.context = context;
        this.buildingUnitChargeArrayList = buildingUnitChargeArrayList;
        this.thisBuilding = thisBuilding;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_charge_list_row, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        BuildingUnitCharge buildingUnitCharge = buildingUnitChargeArrayList.get(position);

        // payPeriod is compared as a string. Exactly "1" gets a fixed single-period label; any
        // other value, for example "3", is inserted between two fixed words. A null payPeriod
        // throws NullPointerException here.
        if (buildingUnitCharge.payPeriod.equals("1"))
            holder.textDetail2.setText("هر ماه");
        else holder.textDetail2.setText("هر " + buildingUnitCharge.payPeriod + " ماه");
        // payDay is shown followed by a short fixed suffix.
        holder.textDetail1.setText(buildingUnitCharge.payDay + " م");
        // Joined as year/month after a fixed prefix with no zero padding, so month 5 shows as 5,
        // not 05.
        holder.textDetail3.setText("از " + buildingUnitCharge.startYear + "/" + buildingUnitCharge.startMonth);
        holder.charges_unit_name.setText(buildingUnitCharge.title);
        // Reattached on each bind. The lambda captures this row's own buildingUnitCharge, not the
        // position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChargeViewActivity.class);
                // These extra keys must match what ChargeViewActivity reads: charge_category_id
                // and this_building.
                intent.putExtra("charge_category_id", buildingUnitCharge.categoryId);
                intent.putExtra("this_building", buildingUnitCharge.buildingId);
                context.startActivity(intent);
            }
        });
        // Uses the capped count, so with 10 charges the divider is hidden on row 2, which is the
        // third and last shown row.
        holder.line_view.setVisibility(position == getItemCount() - 1 ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Caps the count at three: 2 charges give 2, and 5 charges give 3. An empty list gives 0.
        return buildingUnitChargeArrayList.size() <= 3 ?
                buildingUnitChargeArrayList.size() : 3;
    }
}
