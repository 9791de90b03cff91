/*
 * Lists BuildingUnitCharge.ChargeType values, one row each, using the bottom-sheet row layout.
 * Each row shows the type's toString as the title, its description as the subtitle, and its icon
 * resource. chargeTypeList is public and is read live for every bind and for the count.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.BuildingUnitCharge;

import java.util.List;

public class BuildingChargeTypeAdapter extends RecyclerView.Adapter<BuildingChargeTypeAdapter.MyHolder> {

    private Context context;
    public List<BuildingUnitCharge.ChargeType> chargeTypeList;





    /**
     * Holds the title, subtitle, icon and divider views of one row.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, subTitle;
        public ImageView icon;
        public LinearLayout lineView;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            subTitle = view.findViewById(R.id.subtitle);
            lineView = view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View view) {
        }
    }


    public BuildingChargeTypeAdapter(Context context, List<BuildingUnitCharge.ChargeType> chargeTypes) {
        this.context = context;

        this.chargeTypeList = chargeTypes;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        // The title is the ChargeType's toString, so whatever that method returns is the label
        // shown.
        holder.title.setText(chargeTypeList.get(position).toString());
        holder.subTitle.setText(chargeTypeList.get(position).getDescription());

        // The subtitle and icon are made visible on every bind, so they show no matter what
        // visibility the inflated layout starts with.
        holder.subTitle.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(chargeTypeList.get(position).getIcon());


        // The divider is hidden only on the last row. It is set each time because recycled rows
        // keep their old state.
        holder.lineView.setVisibility(position == chargeTypeList.size() - 1 ? View.GONE : View.VISIBLE);

    }


    @Override
    public int getItemCount() {

        return chargeTypeList.size();

    }
}
