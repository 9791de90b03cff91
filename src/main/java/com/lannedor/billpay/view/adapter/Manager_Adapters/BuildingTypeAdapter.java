/*
 * Shows a fixed list of building types in a bottom-sheet style layout. Each row shows the type's
 * text, an icon from Building.getBuildingIconWithType and the type's description.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;

import java.util.ArrayList;
import java.util.List;

public class BuildingTypeAdapter extends RecyclerView.Adapter<BuildingTypeAdapter.MyHolder> {

    /**
     * Filled in the constructor in a fixed order: Residential, Administrative, Commercial. That
     * order is the row order, so position 0 is Residential; because the field is public, callers
     * can map a clicked position back to its type.
     */
    public List<Building.BuildingType> houseTyps = new ArrayList<>();

    public BuildingTypeAdapter(Context context){
        houseTyps.add(Building.BuildingType.Residential);
        houseTyps.add(Building.BuildingType.Administrative);
        houseTyps.add(Building.BuildingType.Commercial);
    }
    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // The title comes from the enum's toString and the subtitle from getDescription, so
        // changing either changes what the row shows.
        holder.title.setText(houseTyps.get(position).toString());
        holder.icon.setImageResource(Building.getBuildingIconWithType(houseTyps.get(position)));
        holder.subTitle.setText(houseTyps.get(position).getDescription());
        // With three fixed types, the divider is hidden only under position 2.
        holder.lineView.setVisibility(position == houseTyps.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return houseTyps.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public LinearLayout lineView;

        public MyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            subTitle = itemView.findViewById(R.id.subtitle);
            lineView = itemView.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
