/*
 * Lists merged units in a RecyclerView, showing each unit's title and its house type as text. The
 * gas, electricity, water and building icons in each row are hidden on every bind, so these rows
 * never show them.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;

import java.util.List;

public class UnitPermissionAdapter extends RecyclerView.Adapter<UnitPermissionAdapter.MyHolder> {

    private Context context;
    /**
     * Bound by index and read by getItemCount, so it must stay in step with what the adapter has
     * been told about.
     */
    private List<MergedUnit> mergedUnitList;

    public UnitPermissionAdapter(Context context, List<MergedUnit> mergedUnitList) {
        this.context = context;
        this.mergedUnitList = mergedUnitList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.merged_unit_list_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        MergedUnit mergedUnit = mergedUnitList.get(position);

        holder.title.setText(mergedUnit.title);
        // houseType is converted with toString, so every unit needs a non-null houseType or
        // binding throws NullPointerException.
        holder.subtitle.setText(mergedUnit.houseType.toString());

        // Hidden on every bind rather than once in the holder, so recycled rows also end up with
        // all four icons hidden.
        holder.gas.setVisibility(View.GONE);
        holder.elec.setVisibility(View.GONE);
        holder.water.setVisibility(View.GONE);
        holder.building.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return mergedUnitList.size();
    }


    /**
     * Looks up the row views once per inflated row.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        ImageView gas, elec, water, building;
        View list_layout;
        public View tik_layout;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            gas = view.findViewById(R.id.gas);
            elec = view.findViewById(R.id.elec);
            water = view.findViewById(R.id.water);
            building = view.findViewById(R.id.building);
            list_layout = view.findViewById(R.id.list_layout);
            tik_layout = view.findViewById(R.id.tik_layout);

        }

    }


}
