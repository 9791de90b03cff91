/*
 * Shows a building's units as clickable rows and keeps at most one long-press selection. Each bind
 * fills in the unit number, the tenant's or owner's name, the permission status, a profile image
 * loaded from its URL or a default icon, and a credit badge. selectedIndex is state that all rows
 * share. A long press sets it and redraws the list, and while it is set, a tap clears it instead
 * of opening a unit. With nothing selected, a tap opens BuildingUnitViewActivity for that unit.
 * The optional listener is told about both events.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.BuildingUnitViewActivity;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BuildingUnitListAdapter extends RecyclerView.Adapter<BuildingUnitListAdapter.MyHolder> {

    private Context context;
    private List<BuildingUnits> unitsList;

    /**
     * Position of the long-pressed row, or -1 when no row is selected. It starts at -1 and is only
     * changed by the click handlers below.
     */
    int selectedIndex;
    int backColor;
    int clickBackColor;
    View layoutProgressBar;
    /**
     * May be null. Each callback checks it before calling.
     */
    ListAdaptersInterface listAdaptersInterface;

    public BuildingUnitListAdapter(Context context, List<BuildingUnits> unitsList, int backColor, int clickBackColor, View layoutProgressBar, ListAdaptersInterface listAdaptersInterface) {
        this.context = context;
        this.unitsList = unitsList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View list_layout;
        public CircleImageView icon;
        public TextView titleName;
        public TextView permissionStatus;
        public TextView credit;
        public TextView credit_status;
        View line_view;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            list_layout = view.findViewById(R.id.list_layout);
            icon =  view.findViewById(R.id.icon);
            titleName = (TextView) view.findViewById(R.id.title2);
            permissionStatus = (TextView) view.findViewById(R.id.prmission_status);
            credit = (TextView) view.findViewById(R.id.credit);
            line_view = view.findViewById(R.id.line_view);
            credit_status = (TextView) view.findViewById(R.id.credit_status);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unit_list_row, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Declared final so that the click listener created below can read this unit's ids.
        final BuildingUnits unit = unitsList.get(position);
        // The title is the unit's name in parentheses after a fixed label.
        holder.title.setText(" (واحد " + unit.name + ")");
        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        // A tenant row shows the occupant's name and an owner row shows the owner's name. A null
        // name shows the fixed "unknown" placeholder. When occupantType is null, titleName is
        // cleared.
        if (unit.occupantType != null) {
            switch (unit.occupantType) {
                case tenant: {
                    holder.titleName.setText(unit.occupantName != null ? (" " + unit.occupantName) : " (نامشخص)");
                    break;
                }
                case owner: {
                    holder.titleName.setText(unit.ownerName != null ? (" " + unit.ownerName) : " (نامشخص)");
                    break;
                }
            }
        } else {
            holder.titleName.setText("");
        }

        // getPermissionStatus() must return a non-null value, because toPersianString is called on
        // the result directly.
        holder.permissionStatus.setText(" (" + unit.getPermissionStatus().toPersianString() + ")");
        // With a URL, ImageTools.DownloadImageTask loads the image asynchronously into this
        // holder's icon. Without one, the default unit profile icon is set at once.
        if (unit.getImageUrl() != null)
            new ImageTools.DownloadImageTask(holder.icon).execute(unit.getImageUrl());
        else
            holder.icon.setImageResource(R.mipmap.list_icon_unit_profile_img);
        // The literal text "null" counts as no credit, and then the credit views are cleared.
        // Positive values mean creditor (green), zero means settled (shown as the word for zero),
        // and negative values mean debtor (red). The credit must parse as a long.
        if (unit.credit != null && !unit.credit.equals("null")) {
            // Positive and negative amounts are both passed to addThousandsSeparator as parsed, so
            // a debtor's value such as -25000 reaches it with its minus sign. Only zero is
            // replaced by fixed text.
            if (Long.parseLong(unit.credit) > 0) {
                holder.credit_status.setText("بستانکار");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.button_green_normal));
                holder.credit.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(unit.credit))));
            } else if (Long.parseLong(unit.credit) == 0) {
                holder.credit_status.setText("تسویه");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.gray_dark_background));
                holder.credit.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.credit.setText("صفر");
            } else {
                holder.credit_status.setText("بدهکار");
                holder.credit_status.setBackground(context.getResources().getDrawable(R.drawable.red_button));
                holder.credit.setTextColor(context.getResources().getColor(R.color.red_text_color));
                holder.credit.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(unit.credit))));
            }
        } else {
            holder.credit_status.setText("");
            holder.credit_status.setBackground(null);
            holder.credit.setText("");
        }
        // The selected row gets a solid highlight colour and every other row gets the clickable
        // card drawable. Setting the background in both cases clears a highlight left on a
        // recycled holder.
        if (selectedIndex != -1 && position == selectedIndex)
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        else
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        // A tap while any row is selected only clears the selection and redraws every row; it does
        // not open the tapped unit. Otherwise the unit screen starts with the unit's spUnitId and
        // buildingId as extras.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    if (listAdaptersInterface != null)
                        listAdaptersInterface.listItemClick();
                } else {
                    Intent intent = new Intent(context, BuildingUnitViewActivity.class);
                    intent.putExtra("unit_id", unit.spUnitId);
                    intent.putExtra("this_building", unit.buildingId);
                    context.startActivity(intent);
                }

            }
        });

        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is the value captured when this row was bound. notifyDataSetChanged
                // rebinds all rows so that the highlight moves to the new selection. Returning
                // true consumes the long press, so the tap handler does not also run.
                selectedIndex = position;
                notifyDataSetChanged();
                if (listAdaptersInterface != null)
                    listAdaptersInterface.listItemLongClicked(position);
                return true;
            }
        });
        // Hides the divider only under the last unit's row.
        holder.line_view.setVisibility(position == unitsList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return unitsList.size();
    }


}
