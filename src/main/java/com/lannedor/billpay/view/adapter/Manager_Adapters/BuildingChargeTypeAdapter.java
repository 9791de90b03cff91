/*
 * Fills a bottom-sheet list with charge types, one row per BuildingUnitCharge.ChargeType. Each row
 * shows the type's toString as title, its description as subtitle and its icon. The public
 * chargeTypeList field is read on every bind and count, so callers that replace or edit it must
 * notify the adapter.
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
import com.lannedor.billpay.data.db.BuildingUnitCharge;

import java.util.List;

public class BuildingChargeTypeAdapter extends RecyclerView.Adapter<BuildingChargeTypeAdapter.MyHolder> {
    public List<BuildingUnitCharge.ChargeType> chargeTypeList;

    public BuildingChargeTypeAdapter(Context context, List<BuildingUnitCharge.ChargeType> chargeTypeList) {
        this.chargeTypeList = chargeTypeList;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item_layout,parent,false);
        return new MyHolder(itemView);
    }

    @Override
   public void onBindViewHolder(MyHolder holder, int position) {
        holder.title.setText(chargeTypeList.get(position).toString());
        holder.subTitle.setText(chargeTypeList.get(position).getDescription());
        // Visibility is forced on each bind, so a recycled row always shows both the subtitle and
        // the icon, whatever state the view had before.
        holder.subTitle.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        // getIcon must return a drawable resource id that setImageResource accepts.
        holder.icon.setImageResource(chargeTypeList.get(position).getIcon());
        // Divider hidden only under the final charge type; a list of 2 shows one divider.
        holder.lineView.setVisibility(position==chargeTypeList.size()-1?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return chargeTypeList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public LinearLayout lineView;

        /**
         * lineView is typed as LinearLayout, so the layout's line_view must be one, or the
         * assignment throws ClassCastException.
         */
        public MyHolder(@NonNull View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            lineView = view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View view) {

        }
    }


}
