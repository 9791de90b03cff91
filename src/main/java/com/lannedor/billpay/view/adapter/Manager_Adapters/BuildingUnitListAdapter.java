/*
 * Lists the units of a building. Each row shows the unit name, an occupant name chosen by occupant
 * type, the permission status, an image loaded with Glide or a default icon, and a credit amount
 * coloured by its sign. A tap opens BuildingUnitViewActivity for that unit, and a long tap marks
 * the row as selected and tells the ListAdaptersInterface. While a row is selected, the next tap
 * on any row clears the selection instead of opening a unit. The selection is held in
 * selectedIndex, and each change redraws the whole list with notifyDataSetChanged so that only one
 * row is highlighted.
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
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.activity.ManagerActivities.BuildingUnitViewActivity;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BuildingUnitListAdapter extends RecyclerView.Adapter<BuildingUnitListAdapter.MyHolder> {

    private Context context;
    private List<BuildingUnits> unitsList;
    int backColor, clickBackColor;
    ListAdaptersInterface listAdaptersInterface;
    View layoutProgressBar;
    /**
     * Position of the long-pressed row, or -1 when no row is selected; at most one row is selected
     * at a time.
     */
    int selectedIndex;

    public BuildingUnitListAdapter(Context context, List<BuildingUnits> unitsList,
                                   int backColor, int clickBackColor, View layoutProgressBar, ListAdaptersInterface listAdaptersInterface) {
        this.context = context;
        this.unitsList = unitsList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        // The adapter starts with no row selected.
        selectedIndex = -1;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_list_row, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        BuildingUnits units = unitsList.get(position);


        holder.title.setText(" (واحد " + units.name+")");
        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        // titleName is set for tenant and owner; when occupantType is null it is cleared.
        // A missing name shows the placeholder text.
        if (units.occupantType != null) {
            switch (units.occupantType) {
                case tenant:
                    holder.titleName.setText(units.occupantName != null ? " " + units.occupantName : " (نامشخص)");
                    break;
                case owner:
                    holder.titleName.setText(units.ownerName != null ? " " + units.ownerName : " (نامشخص)");
                    break;
            }
        } else {
            holder.titleName.setText("");
        }
        // Called for every row without a null check, so every unit needs a non-null permission
        // status.
        holder.permissionStatus.setText( " ("+units.getPermissionStatus().toPersianString()+")");
        // Without an image URL the default icon is set explicitly, so a recycled row does not keep
        // the previous unit's picture.
        if (units.getImageUrl() != null) {
            Glide.with(context).load(units.getImageUrl()).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.list_icon_unit_profile_img);
        }
        // credit is a string, and the text "null" counts as no credit. Otherwise it must parse as
        // a long and its sign picks the state: "2500" gives a green creditor badge with the
        // formatted amount, "0" a grey settled badge with the zero word, and "-2500" a red debtor
        // badge.
        if (units.credit != null && !units.credit.equals("null")) {
            if (Long.parseLong(units.credit) > 0) {
                holder.credit_status.setText("بستانکار");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.button_green_normal));
                holder.credit.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(units.credit))));
            } else if (Long.parseLong(units.credit) == 0) {
                holder.credit_status.setText("تسویه");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.gray_dark_background));
                holder.credit.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.credit.setText("صفر");
            } else {
                holder.credit_status.setText("بدهکار");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.red_button));
                holder.credit.setTextColor(context.getResources().getColor(R.color.red_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(units.credit))));
            }
        } else {
            holder.credit_status.setText("");
            // The background is cleared along with the text so a recycled row does not show the
            // previous unit's badge.
            holder.credit_status.setBackground(null);
            holder.credit.setText("");
        }

        // Only the selected row gets the highlight colour; every other row gets the clickable card
        // background back, which undoes a highlight left on a recycled holder.
        if(selectedIndex != -1 && position == selectedIndex){
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        }else{
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }
        // The handler uses the units object captured at bind time, so it opens the unit this row
        // showed when it was last bound.
        holder.list_layout.setOnClickListener(view -> {
            // While any row is selected, a tap on any row clears the selection and redraws instead
            // of opening a unit.
            if(selectedIndex != -1) {
                selectedIndex = -1;
                notifyDataSetChanged();
                if (listAdaptersInterface != null)
                    listAdaptersInterface.listItemClick();
            }else {
                // The unit and building ids are sent as extras under the keys unit_id and
                // this_building.
                Intent intent = new Intent(context, BuildingUnitViewActivity.class);
                intent.putExtra("unit_id", units.spUnitId);
                intent.putExtra("this_building", units.buildingId);
                context.startActivity(intent);
            }
        });
        // position is the one captured at bind; returning true consumes the long press, so no
        // normal click fires after it.
        holder.list_layout.setOnLongClickListener(view -> {
            selectedIndex = position;
            notifyDataSetChanged();
            if(listAdaptersInterface != null)
                listAdaptersInterface.listItemLongClicked(position);
            return true;
        });

        // The divider is hidden only under the last row.
        holder.line_view.setVisibility(position == unitsList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return unitsList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View list_layout;
        public CircleImageView icon;
        public TextView titleName, permissionStatus,credit;
        View line_view;
        public TextView credit_status;

        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            list_layout = itemView.findViewById(R.id.list_layout);
            icon = itemView.findViewById(R.id.icon);
            titleName = itemView.findViewById(R.id.title2);
            permissionStatus = itemView.findViewById(R.id.prmission_status);
            credit = itemView.findViewById(R.id.credit);
            line_view = itemView.findViewById(R.id.line_view);
            credit_status =itemView.findViewById(R.id.credit_status);
        }
    }
}
