/*
 * Fills the manager dashboard's short list of building units, showing at most the first three
 * entries of the given list. onCreateViewHolder inflates a row, and MyHolder looks up its views
 * once. onBindViewHolder then writes the unit's label, occupant or owner name, permission status,
 * credit badge and picture into those views, and sets a click that opens the unit's detail screen.
 * getItemCount's three-row cap also decides which row drops its divider.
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
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.activity.ManagerActivities.BuildingUnitViewActivity;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DashboardUnitAdapter extends RecyclerView.Adapter<DashboardUnitAdapter.MyHolder> {

    private Context context;
    /**
     * Read by position in onBindViewHolder; only indexes 0 to 2 are ever bound, because of the cap
     * in getItemCount.
     */
    private List<BuildingUnits> buildingUnits;
    Building thisBuilding;

    public DashboardUnitAdapter(Context context, List<BuildingUnits> buildingUnits, Building thisBuilding) {
        this.context = context;
        this.buildingUnits = buildingUnits;
        this.thisBuilding = thisBuilding;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_unit_list_row, parent, false);
        DashboardUnitAdapter.MyHolder vh = new DashboardUnitAdapter.MyHolder(v);
        return vh;
    }

    /**
     * Caches the row's views so each bind reaches them without another findViewById; every id
     * looked up here must exist in dashboard_unit_list_row.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CircleImageView icon;
        public TextView titleName;
        public TextView permissionStatus;
        public TextView credit;
        public TextView credit_status;
        public View list_layout;
        TextView rial;
        View line_view;


        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            list_layout = itemView.findViewById(R.id.list_layout);
            icon = (CircleImageView) itemView.findViewById(R.id.icon);
            titleName = (TextView) itemView.findViewById(R.id.title2);
            permissionStatus = (TextView) itemView.findViewById(R.id.prmission_status);
            credit = itemView.findViewById(R.id.credit);
            rial = itemView.findViewById(R.id.rial);
            line_view = itemView.findViewById(R.id.line_view);
            credit_status = itemView.findViewById(R.id.credit_status);

        }
    }

    @Override
    public void onBindViewHolder(DashboardUnitAdapter.MyHolder holder, int position) {

        final BuildingUnits unit = buildingUnits.get(position);

        holder.title.setText(" (واحد " + unit.name + ")");

        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        // Only tenant and owner units get a name: a tenant shows occupantName and an owner shows
        // ownerName, each falling back to a fixed placeholder when null, and a null occupantType
        // skips the name entirely.
        if (unit.occupantType != null) {
            switch (unit.occupantType) {
                case tenant:
                    holder.titleName.setText(unit.occupantName != null ? " " + unit.occupantName : " (نامشخص)");
                    break;
                case owner:
                    holder.titleName.setText(unit.ownerName != null ? " " + unit.ownerName : " (نامشخص)");
                    break;
            }
        }
        holder.permissionStatus.setText(" (" + unit.getPermissionStatus().toPersianString() + ")");
        // A null credit and the literal text "null" both leave the credit views untouched.
        // Otherwise the string is parsed as a long and its sign picks one of three looks: above
        // zero, exactly zero (written as a word), or below zero; for example "-25000" takes the
        // last branch and is shown in red. A string that is not a whole number makes
        // Long.parseLong throw NumberFormatException during binding.
        if (unit.credit != null && !unit.credit.equals("null")) {
            if (Long.parseLong(unit.credit) > 0) {
                holder.credit_status.setText("بستانکار");
                // The badge, the amount and the currency label beside it are styled together in
                // each branch, so all three match the chosen sign.
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.button_green_normal));
                holder.credit.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.rial.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.parseLong(unit.credit)));
            } else if (Long.parseLong(unit.credit) == 0) {
                holder.credit_status.setText("تسویه");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.gray_dark_background));
                holder.credit.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.rial.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.credit.setText("صفر");

            } else {
                holder.credit_status.setText("بدهکار");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.red_button));
                holder.credit.setTextColor(context.getResources().getColor(R.color.red_text_color));
                holder.rial.setTextColor(context.getResources().getColor(R.color.red_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.parseLong(unit.credit)));
            }
        }

        // A null or empty URL falls back to the bundled profile icon; otherwise Glide loads the
        // URL into the circular view.
        if (unit.getImageUrl() != null && !unit.getImageUrl().equals(""))
            Glide.with(context).load(unit.getImageUrl()).into(holder.icon);
        else
            holder.icon.setImageResource(R.mipmap.list_icon_unit_profile_img);

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BuildingUnitViewActivity.class);
                // The extra named this_building holds the unit's own buildingId, not the adapter's
                // thisBuilding field.
                intent.putExtra("unit_id", unit.spUnitId);
                intent.putExtra("this_building", unit.buildingId);
                context.startActivity(intent);
            }
        });

        // hide the divider under the last visible row
        holder.line_view.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

    }

    // the dashboard shows at most three units
    @Override
    public int getItemCount() {
        // With 5 units this returns 3, so positions 0 to 2 are bound and the divider is hidden at
        // position 2; with 2 units it returns 2 and the divider goes at position 1; an empty list
        // gives no rows.
        return buildingUnits.size() <= 3 ? buildingUnits.size() : 3;
    }


}
