/*
 * Lists the three building types, residential, administrative and commercial, as rows with a
 * title, an icon and a description, in the bottom-sheet item layout. The constructor builds the
 * list in that fixed order. Each bind reads the type at its position to fill the row.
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
import com.lannedor.billpay.db.Building;

import java.util.ArrayList;
import java.util.List;

public class BuildingTypeAdapter extends RecyclerView.Adapter<BuildingTypeAdapter.MyHolder> {

    private Context context;
    /**
     * Public field. Index i holds the type shown at row i, so a row position maps straight back to
     * its type.
     */
    public List<Building.BuildingType> houseTyps;

    public BuildingTypeAdapter(Context context) {
        this.context = context;
        houseTyps = new ArrayList<>();
        houseTyps.add(Building.BuildingType.Residential);
        houseTyps.add(Building.BuildingType.Administrative);
        houseTyps.add(Building.BuildingType.Commercial);
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public TextView subTitle;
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

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The title is the enum constant's toString. The icon comes from
        // Building.getBuildingIconWithType and the subtitle from getDescription, both for the same
        // type.
        holder.title.setText(houseTyps.get(position).toString());
        holder.icon.setImageResource(Building.getBuildingIconWithType(houseTyps.get(position)));
        holder.subTitle.setText(houseTyps.get(position).getDescription());
        // The divider is hidden only on the last row, which is position 2 for the three types
        // added in the constructor.
        holder.lineView.setVisibility(position == houseTyps.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return houseTyps.size();
    }

}
