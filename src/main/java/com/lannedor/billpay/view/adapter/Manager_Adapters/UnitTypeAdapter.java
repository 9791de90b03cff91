/*
 * Offers a fixed choice of two occupant types, owner then tenant, as rows of the bottom sheet item
 * layout. Each row takes its title from the enum's toString and its subtitle and icon from the
 * enum, with a divider under the first row only.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;

import java.util.ArrayList;
import java.util.List;

public class UnitTypeAdapter extends RecyclerView.Adapter<UnitTypeAdapter.MyHolder> {

    /**
     * Built in the constructor and never replaced, though being public it can be changed from
     * outside; getItemCount follows its size.
     */
    public List<BuildingUnits.OccupantType> occupantType;
    private Context context;

    public UnitTypeAdapter(Context context) {
        this.context = context;
        // The order sets the positions: position 0 is owner and position 1 is tenant.
        occupantType = new ArrayList<>();
        occupantType.add(BuildingUnits.OccupantType.owner);
        occupantType.add(BuildingUnits.OccupantType.tenant);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        holder.title.setText(occupantType.get(position).toString());
        holder.subTitle.setText(occupantType.get(position).getDescription());
        // Unlike UnitCreditAdapter, this adapter does not set the icon's visibility, so it stays
        // as the layout inflates it.
        holder.icon.setImageResource(occupantType.get(position).getIcon());
        // With the two entries, the divider shows under owner and is hidden under tenant.
        holder.lineView.setVisibility(position == occupantType.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return occupantType.size();
    }


    /**
     * Caches the title, icon, subtitle and divider views of the shared bottom sheet row layout.
     */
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


}
