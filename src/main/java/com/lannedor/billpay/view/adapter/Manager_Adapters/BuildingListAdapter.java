/*
 * Lists the user's buildings with their type and a badge counting notVerifyFactors, and opens the
 * management screen for a tapped building. A tap with no active selection shows the progress view
 * and creates a BuildingGetDataUtil for that building. Whether it reports success or failure, the
 * callback opens BuildingManagmentFragment with the building's spBuildingId, selects
 * bottom-navigation item 4 and reports the building through ChangeBuildingInterface. A long press
 * tints one row through selectedIndex, and the next tap clears the tint instead of opening the
 * row.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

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
import com.lannedor.billpay.callback.ChangeBuildingInterface;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.utils.BuildingGetDataUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.fragments.BuildingFragment.BuildingManagmentFragment;

import java.util.List;

public class BuildingListAdapter extends RecyclerView.Adapter<BuildingListAdapter.MyHolder>{

    Context context;
    private List<Building> buildingList ;
    int backColor;
    int clickBackColor;
    View layoutProgressBar;
    ListAdaptersInterface listAdaptersInterface;
    ChangeBuildingInterface changeBuildingInterface;
    /**
     * -1 means no row is selected; any other value is the position of the long-pressed, tinted
     * row.
     */
    int selectedIndex;




    /**
     * packages becomes the displayed list by reference. It must not be null, since size and get
     * are called on it without checks.
     */
    public BuildingListAdapter(Context context,@NonNull List<Building> packages, int backColor, int clickBackColor
                               , View layoutProgressBar, ListAdaptersInterface listAdaptersInterface, ChangeBuildingInterface changeBuildingInterface) {
        this.context = context;
        this.buildingList = packages;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        this.changeBuildingInterface = changeBuildingInterface;
        selectedIndex = -1;
    }





    @NonNull
    @Override
    public BuildingListAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.house_list_row,parent,false);
        return new BuildingListAdapter.MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final Building building = buildingList.get(position);
        holder.houseTitle.setText(building.getTitle());
        // buildingType must not be null, because toString is called on it directly.
        holder.subTitle.setText(building.buildingType.toString());
        // Both branches set the background because holders are recycled, so a reused row cannot
        // keep a stale tint.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        }
        else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }



        // The badge shows only for a positive count: 3 shows it with "3", while 0 hides it. The
        // text is set either way, so a recycled row never shows a stale number.
        holder.waiting_factor_layout.setVisibility(building.notVerifyFactors>0?View.VISIBLE:View.GONE);
        holder.waitingText.setText(String.valueOf(building.notVerifyFactors));
        holder.list_layout.setOnClickListener(v -> {
            // With a selection active, the tap only clears it, rebinds all rows and notifies the
            // host; no data is loaded.
            if (selectedIndex != -1) {
                selectedIndex =-1;
                notifyDataSetChanged();
                listAdaptersInterface.listItemClick();
            }
            else {
                // The progress view is shown before BuildingGetDataUtil is created, so the user
                // sees activity while it works.
                BaseActivity.startProgress(layoutProgressBar);
                // The anonymous subclass is not stored; the outcome is handled only through its
                // two overridden callbacks.
                new BuildingGetDataUtil(context,building,false){
                    @Override
                    public void onSuccessCompleteGettingData() {
                        Intent intent=new Intent();
                        intent.putExtra("this_building", building.spBuildingId);
                        // Item 4 is set before loadFragment, so the activity's navigation state
                        // matches the building screen it is about to show.
                        BaseActivity.selectedBottomNavigationItem = 4;
                        MainActivity.loadFragment(context, new BuildingManagmentFragment(intent), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
                       // The host hears about the chosen building only after the fragment load has
                       // been requested.
                       changeBuildingInterface.setSelectedBuilding(building);
                    }

                    @Override
                    public void onFailureCompleteGettingData() {
                        Intent intent=new Intent();
                        intent.putExtra("this_building", building.spBuildingId);
                        BaseActivity.selectedBottomNavigationItem = 4;
                        MainActivity.loadFragment(context, new BuildingManagmentFragment(intent), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
                        changeBuildingInterface.setSelectedBuilding(building);
                    }
                };

            }
        });

        holder.list_layout.setOnLongClickListener(v -> {
            // The long-pressed position becomes the single selection; the full rebind moves the
            // tint off any previously selected row.
            selectedIndex = position;
            notifyDataSetChanged();
            listAdaptersInterface.listItemLongClicked(position);
            // Returning true consumes the long press, so the tap handler above does not also run.
            return true;
        });

    }

    @Override
    public int getItemCount() {
        return buildingList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder  {
        public View list_layout;
        public ImageView houseIcon;
        public TextView houseTitle,subTitle;
        View waiting_factor_layout;
        TextView waitingText;


        /**
         * Child views are resolved once per holder and reused for every building bound to it.
         */
        public MyHolder(View itemView) {
            super(itemView);
            list_layout = itemView.findViewById(R.id.list_layout);
            houseIcon = (ImageView) itemView.findViewById(R.id.house_icon);
            houseTitle = (TextView) itemView.findViewById(R.id.house_title);
            subTitle =(TextView) itemView.findViewById(R.id.sub_title);
            waiting_factor_layout = itemView.findViewById(R.id.waiting_factor_layout);
            waitingText = itemView.findViewById(R.id.waiting_factor_text);
        }
    }
}
