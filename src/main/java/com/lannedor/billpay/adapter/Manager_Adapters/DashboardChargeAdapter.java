/*
 * Shows at most the first three BuildingUnitCharge records of a building on a dashboard card. Each
 * row shows the charge's title, pay day, pay period and start year and month. Tapping a row opens
 * ChargeViewActivity for that charge's category and building. getItemCount caps the count, so
 * records after index 2 are never bound. The divider logic works from that capped count, not from
 * the list size.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.ChargeViewActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;

import java.util.List;

public class DashboardChargeAdapter extends RecyclerView.Adapter<DashboardChargeAdapter.MyHolder> {

    private Context context;
    private List<BuildingUnitCharge> buildingUnitChargeArrayList;
    Building thisBuilding;

    public DashboardChargeAdapter(Context context, List<BuildingUnitCharge> buildingUnitChargeArrayList, Building thisBuilding) {
        this.context = context;
        this.buildingUnitChargeArrayList = buildingUnitChargeArrayList;
        this.thisBuilding = thisBuilding;
    }

    public class MyHolder extends RecyclerView.ViewHolder{

        public TextView title;
        TextView textDetail1;
        TextView textDetail2;
        TextView textDetail3;

        TextView charges_unit_name;

        View line_view;
        View layout;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            textDetail1 = (TextView) view.findViewById(R.id.text_detail1);
            textDetail2 = (TextView) view.findViewById(R.id.text_detail2);
            textDetail3 = (TextView) view.findViewById(R.id.text_detail3);

            charges_unit_name = (TextView) view.findViewById(R.id.charges_unit_name);

            line_view = view.findViewById(R.id.line_view);
            layout = view.findViewById(R.id.layout);
        }
    }

    @Override
    public DashboardChargeAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_charge_list_row, parent, false);

        return new DashboardChargeAdapter.MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final BuildingUnitCharge buildingUnitCharge = buildingUnitChargeArrayList.get(position);

        // payPeriod is compared as a string. Exactly "1" gets a fixed text with no number. Any
        // other value, such as "3" or even "01", is placed between two fixed words.
        if(buildingUnitCharge.payPeriod.equals("1")) {
            holder.textDetail2.setText("\u0647\u0631 \u0645\u0627\u0647");
        }
        else {
            holder.textDetail2.setText("\u0647\u0631 " + buildingUnitCharge.payPeriod + " \u0645\u0627\u0647");
        }

        // The pay day is shown followed by a fixed short suffix.
        holder.textDetail1.setText(buildingUnitCharge.payDay + " \u0645");

        // Start year and month are joined with a slash after a fixed prefix. For example,
        // startYear 1402 and startMonth 5 show as the prefix followed by 1402/5.
        holder.textDetail3.setText("\u0627\u0632 " + buildingUnitCharge.startYear + "/" + buildingUnitCharge.startMonth);

        holder.charges_unit_name.setText(buildingUnitCharge.title);

        // The listener captures the bound record, so a tap opens the charge that was most recently
        // bound to this holder.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ChargeViewActivity.class);
                // ChargeViewActivity receives the category id and the building id under these two
                // keys, not the charge object. The keys must match what that activity reads.
                intent.putExtra("charge_category_id", buildingUnitCharge.categoryId);
                intent.putExtra("this_building", buildingUnitCharge.buildingId);
                context.startActivity(intent);
            }
        });

        // The divider is keyed to the last visible row. With 5 charges the last visible row is
        // index 2, so it hides its divider while the two rows above keep theirs.
        holder.line_view.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
    }

    // The dashboard shows at most three charges
    @Override
    public int getItemCount() {
        return buildingUnitChargeArrayList.size() <= 3 ? buildingUnitChargeArrayList.size() : 3;
    }
}
