/*
 * Lists Building records in a RecyclerView, using a row layout chosen by the caller. Each row
 * shows the building title after a fixed label, a fixed building icon, and the building type as a
 * subtitle. Fonts and paint flags are applied once, when a holder is created. A null list counts
 * as zero rows.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;

import java.util.List;

public class HouseBuildingAdapter extends RecyclerView.Adapter<HouseBuildingAdapter.ViewHolder> {

    public List<Building> buildingList;
    /**
     * Tag set on each bound row's itemView. It holds the same value as HouseAdapter.UN_EMPTY_VIEW.
     */
    public static final String UN_EMPTY_VIEW = "UN_EMPTY";

    /**
     * Row layout id. It must contain house_title and house_subtitle, because ViewHolder sets their
     * typeface and paint flags without null checks.
     */
    private int rowLayout;
    private Context mContext;


    public HouseBuildingAdapter(List<Building> UnitBuilding, int rowLayout, Context context) {
        this.buildingList = UnitBuilding;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView sub_title;
        public LinearLayout list_layout;
        public ImageView icon;


        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.house_title);
            sub_title = (TextView) itemView.findViewById(R.id.house_subtitle);
            list_layout = (LinearLayout) itemView.findViewById(R.id.list_layout);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);

            title.setTypeface(Static.Fonts.getFont1());
            sub_title.setTypeface(Static.Fonts.getFont1());

            // ORs the flags into the current ones, so flags already set by the layout or typeface
            // stay on.
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            sub_title.setPaintFlags(sub_title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, which keeps onBindViewHolder from reading it.
        return buildingList == null ? 0 : buildingList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText("ساختمان " + buildingList.get(position).title);
        holder.icon.setImageResource(R.mipmap.icon_list_tag_building);
        // buildingType is shown through toString(), so it must be non-null for each bound
        // building.
        holder.sub_title.setText(buildingList.get(position).buildingType.toString());

        holder.itemView.setTag(UN_EMPTY_VIEW);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

}
