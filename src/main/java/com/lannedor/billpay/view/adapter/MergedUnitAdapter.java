/*
 * Lists merged units with a title, a type subtitle, utility icons and an unpaid-count badge, and
 * handles tap and long-press selection. onBindViewHolder fills each row from its MergedUnit. A
 * long-press stores the row in selectedIndex, redraws all rows and tells ListAdaptersInterface,
 * and the next tap clears that selection instead of navigating. With nothing selected, a tap goes
 * to mergeUnitItemClicked, which opens a permission screen or a detail screen depending on the
 * unit's permission status.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.ManagerActivities.BuildingUnitPermissionActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;

import java.util.List;

public class MergedUnitAdapter extends RecyclerView.Adapter<MergedUnitAdapter.MyHolder> {

    private Context context;
    private List<MergedUnit> mergedUnitList;
    ListAdaptersInterface listAdaptersInterface;
    /**
     * Index of the long-pressed row, or -1 when none is selected. It is shared by every row's
     * listeners and read during binding to highlight that row.
     */
    int selectedIndex;

    public MergedUnitAdapter(Context context, List<MergedUnit> mergedUnitList,
                             ListAdaptersInterface listAdaptersInterface) {
        this.context = context;
        this.mergedUnitList = mergedUnitList;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.merged_unit_list_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        final MergedUnit mergedUnit = mergedUnitList.get(position);

        // House units show their title alone. Any other type gets a prefix before the title and
        // the building title after a space. Example: title "12" with a null buildingTitle gives
        // the prefix plus "12" plus " ", with an empty building part.
        if(mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)){
            holder.title.setText(mergedUnit.title);

        }else {
            String text = "واحد " + mergedUnit.title;
            String buildingTitle = "";
            if(mergedUnit.buildingTitle != null && !mergedUnit.buildingTitle.equals("")){
                buildingTitle =  mergedUnit.buildingTitle;
            }
            holder.title.setText(text + " " + buildingTitle);

        }

        if(mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)){
            holder.subtitle.setText(mergedUnit.houseType.toString());

        }else {
            holder.subtitle.setText(mergedUnit.getOccupantType().toString() + " " + mergedUnit.houseType.toString());

        }

        // A utility icon is grayed only when both the unit and its building values are null. If
        // either is non-null, the colored icon shows.
        holder.gas.setImageResource((mergedUnit.getUnitGas() == null && mergedUnit.getBuildingGas()== null)?R.mipmap.new_icon_gas_gray:R.mipmap.new_icon_gas);
        holder.elec.setImageResource((mergedUnit.getUnitElec()== null && mergedUnit.getBuildingElec()== null)?R.mipmap.new_icon_power_gray:R.mipmap.new_icon_power);
        holder.water.setImageResource((mergedUnit.getUnitWater()== null && mergedUnit.getBuildingWater()== null)?R.mipmap.new_icon_water_gray:R.mipmap.new_icon_water);
        // A buildingId of -1 hides the building icon; any other id shows it.
        holder.building.setVisibility((mergedUnit.buildingId == -1)?View.GONE:View.VISIBLE);

        if(mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)){
            holder.icon.setImageResource(R.mipmap.row_list_energy_item);
        }else {
            holder.icon.setImageResource((mergedUnit.getPermissionStatus().equals(BuildingUnits.PermissionStatus.pending))?R.mipmap.icon_list_item_units_gray:R.mipmap.icon_list_item_units_green);
        }

        holder.permision_status.setVisibility((mergedUnit.getPermissionStatus().equals(BuildingUnits.PermissionStatus.pending))?View.VISIBLE:View.GONE);

        // Both branches set the background, so a recycled row never keeps the highlight from
        // another position.
        if(selectedIndex!=-1 && position ==selectedIndex)
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        else
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is selected, a tap on any row only clears the selection and calls
                // listItemClick, and no screen opens. Example: a long-press on row 2 sets
                // selectedIndex to 2 and highlights it; a later tap on row 5 sets it back to -1,
                // redraws all rows and does not open row 5.
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    listAdaptersInterface.listItemClick();
                } else {
                    mergeUnitItemClicked(context, mergedUnit);

                }
            }
        });

        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long-press, so the click listener does not also fire
                // for the same touch.
                selectedIndex =position;
                notifyDataSetChanged();
                listAdaptersInterface.listItemLongClicked(position);
                return true;
            }
        });

        // The badge shows only for a count above zero, though its text is updated either way.
        holder.unpaied_factor_layout.setVisibility((mergedUnit.getUnpaiedFactorCount() > 0)? View.VISIBLE:  View.GONE);
       holder.unpaiedText.setText(String.valueOf(mergedUnit.getUnpaiedFactorCount()));

    }

    @Override
    public int getItemCount() {
      return mergedUnitList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView permision_status;
        public TextView subtitle;
        ImageView gas;
        ImageView elec;
        ImageView water;
        ImageView building;
        ImageView icon;
        TextView unpaiedText;
        public View unpaied_factor_layout;
        View list_layout;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            permision_status =  itemView.findViewById(R.id.permision_status);
            subtitle =itemView.findViewById(R.id.subtitle);
            gas = itemView.findViewById(R.id.gas);
            elec = itemView.findViewById(R.id.elec);
            water = itemView.findViewById(R.id.water);
            building = itemView.findViewById(R.id.building);
            icon = itemView.findViewById(R.id.icon);
            list_layout =itemView.findViewById(R.id.list_layout);
            unpaied_factor_layout = itemView.findViewById(R.id.unpaied_factor_layout);
            unpaiedText = itemView.findViewById(R.id.unpaied_factor_text);
        }
    }


    /**
     * Pending units open the permission screen and every other status opens the detail screen,
     * both receiving spMergedUnitId under the "houseId" extra. Being static, it needs only a
     * context and a unit, not an adapter instance.
     */
    public static void mergeUnitItemClicked(Context context,MergedUnit mergedUnit) {
        if (mergedUnit.getPermissionStatus().equals(BuildingUnits.PermissionStatus.pending)) {
            Intent intent = new Intent(context, BuildingUnitPermissionActivity.class);
            intent.putExtra("houseId", mergedUnit.spMergedUnitId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MergedUnitDetailActivity.class);
            intent.putExtra("houseId", mergedUnit.spMergedUnitId);
            context.startActivity(intent);
        }
    }

}
