/*
 * Lists MergedUnit records in a RecyclerView, using a row layout chosen by the caller. Each row
 * shows the unit title after a fixed label, plus the building title when the unit belongs to a
 * building. It also shows an icon for the unit or building case and the house type as a subtitle.
 * The holder applies a shared font and extra paint flags once, when it is created, so binding only
 * changes text, icons and tags.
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
import com.lannedor.billpay.data.db.MergedUnit;

import java.util.List;

public class HouseAdapter extends
        RecyclerView.Adapter<HouseAdapter.ViewHolder> {

    public List<MergedUnit> mergedUnitList;
    /**
     * Public constant, so code that holds a row view can compare that view's tag with this value.
     */
    public static final String UN_EMPTY_VIEW = "UN_EMPTY";

    /**
     * Layout resource id inflated for every row. Any layout passed here must contain house_title
     * and house_subtitle, because ViewHolder styles those two views unconditionally.
     */
    private int rowLayout;
    private Context mContext;


    public HouseAdapter(List<MergedUnit> houses, int rowLayout, Context context) {
        this.mergedUnitList = houses;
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

            // ORs the flags into the existing ones, so flags already set by the layout or the
            // typeface are kept.
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            sub_title.setPaintFlags(sub_title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return mergedUnitList == null ? 0 : mergedUnitList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both -1 and 0 count as having no building. Such units show only their own title and the
        // plain unit icon, while any other buildingId also appends buildingTitle.
        if (mergedUnitList.get(position).buildingId == -1 || mergedUnitList.get(position).buildingId == 0) {
            holder.title.setText("واحد " + mergedUnitList.get(position).title);
            holder.icon.setImageResource(R.mipmap.icon_list_item_units);
        } else {
            holder.title.setText("واحد " + mergedUnitList.get(position).title + " " + mergedUnitList.get(position).buildingTitle);
            holder.icon.setImageResource(R.mipmap.icon_list_item_building_units);
        }

        // houseType is shown through toString(), so it must be non-null for every unit that is
        // bound.
        holder.sub_title.setText(mergedUnitList.get(position).houseType.toString());

        holder.itemView.setTag(UN_EMPTY_VIEW);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

}
