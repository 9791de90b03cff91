/*
 * Shows up to three building units as dashboard cards, each with a unit label, an occupant or
 * owner name, a permission status, a balance badge and a profile image. RecyclerView inflates a
 * row through onCreateViewHolder, MyHolder looks up its views once, and onBindViewHolder fills
 * them from the unit at that position. Tapping a card opens the unit detail screen, passing the
 * unit id and building id.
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
import com.lannedor.billpay.activity.managerActivities.BuildingUnitViewActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DashboardUnitAdapter extends RecyclerView.Adapter<DashboardUnitAdapter.MyHolder> {

    /**
     * Kept by reference; getItemCount means only the first three entries are ever bound.
     */
    private List<BuildingUnits> buildingUnits;
    private Context context;
    Building thisBuilding;

    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView title , titleName ;
        public CircleImageView icon;
        public TextView permissionStatus ;
        public TextView credit;
        TextView rial ;
        public View list_layout;
        View line_view ;
        public TextView credit_status ;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            list_layout = (View) view.findViewById(R.id.list_layout);
            icon = view.findViewById(R.id.icon);
            titleName = view.findViewById(R.id.title2);
            permissionStatus = view.findViewById(R.id.prmission_status);
            credit = view.findViewById(R.id.credit);
            rial = view.findViewById(R.id.rial);
            line_view = (View) view.findViewById(R.id.line_view);
            credit_status = view.findViewById(R.id.credit_status) ;
        }
    }


    /**
     * The context supplies colors and drawables during binding and starts the detail activity on
     * tap.
     */
    public DashboardUnitAdapter(Context context , List<BuildingUnits> buildingUnits, Building thisBuilding) {
        this.context = context ;
        this.buildingUnits = buildingUnits;
        this.thisBuilding = thisBuilding ;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_unit_list_row, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // Because getItemCount caps the count, position here is at most 2.
        BuildingUnits unit = buildingUnits.get(position);

        holder.title.setText(" (واحد " + unit.name + ")");

        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        // The name line is set only when the occupant type is known: a tenant shows the occupant
        // name and an owner shows the owner name, each with a fixed placeholder when that name is
        // null.
        if (unit.occupantType != null) {
            switch (unit.occupantType) {
                case tenant:
                    holder.titleName.setText((unit.occupantName != null ? " " + unit.occupantName : " (نامشخص)"));
                    break;
                case owner:
                    holder.titleName.setText(unit.ownerName != null ? " " + unit.ownerName : " (نامشخص)");
                    break;
            }
        }


        // The status from getPermissionStatus is used directly and wrapped in parentheses.
        holder.permissionStatus.setText(" (" + unit.getPermissionStatus().toPersianString() + ")");


        // Both a real null and the literal text "null" skip the whole balance badge block.
        if (unit.credit != null && !unit.credit.equals("null")) {

            // The sign of credit picks the badge: a positive value gets the green label and
            // colors, zero gets the gray style with a word instead of digits, and a negative value
            // gets the red style. For example, "-250000" takes the red branch and is shown through
            // the thousands-separator formatter. Text that is not a whole number throws
            // NumberFormatException here.
            if (Long.parseLong(unit.credit) > 0) {
                holder.credit_status.setText("بستانکار");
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


        // A null or empty URL falls back to the bundled unit icon. Otherwise an async task
        // downloads the image and sets it on this holder's icon.
        if (unit.getImageUrl() != null && !unit.getImageUrl().equals(""))
            new ImageTools.DownloadImageTask(holder.icon)
                    .execute(unit.getImageUrl());
        else
            holder.icon.setImageResource(R.mipmap.list_icon_unit_profile_img);

        // A new listener is attached on each bind and captures this unit, so a recycled row opens
        // the unit it currently shows.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent go = new Intent(context, BuildingUnitViewActivity.class);
                go.putExtra("unit_id", unit.spUnitId);
                // The extra named this_building carries the unit's own buildingId, not the
                // thisBuilding field.
                go.putExtra("this_building", unit.buildingId);
                context.startActivity(go);
            }

        });



        // The divider is hidden only under the last row shown.
        holder.line_view.setVisibility(position==getItemCount()-1 ? View.GONE : View.VISIBLE);

    }


    @Override
    public int getItemCount() {
        // Caps the rows at three: five units give 3, two give 2, and an empty list gives 0.
        return buildingUnits.size()<=3? buildingUnits.size() : 3;

    }
}
