/*
 * Lists the user's Building records with a title, the building type, and a badge counting
 * notVerifyFactors. A long press selects and highlights a row and reports its position. A tap
 * while a row is selected clears the selection. Any other tap shows the progress view and creates
 * a BuildingGetDataUtil for the building. When that reports success or failure, the same steps
 * run: BuildingManagmentFragment is loaded with the building's spBuildingId, and the building is
 * passed to ChangeBuildingInterface. selectedIndex, with -1 for none, is the state shared by
 * binding and the listeners.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ChangeBuildingInterface;
import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.BuildingFragment.BuildingManagmentFragment;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.utils.BuildingGetDataUtil;

import java.util.List;

/**
 * <h1>Define the root content view List view to
 * create list item form {@link com.lannedor.billpay.db.Building}
 * <p>
 * </h1>
 */
public class BuildingListAdapter extends RecyclerView.Adapter<BuildingListAdapter.MyHolder> {


    private Context context;
    private List<Building> buildingList;
    int backColor;
    int clickBackColor;
    View layoutProgressBar;
    ListAdaptersInterface listAdaptersInterface;
    /**
     * Position of the long-pressed row, or -1 when none is selected. onBindViewHolder reads it to
     * choose the highlight color or the normal drawable.
     */
    int selectedIndex;
    /**
     * Receives the building picked by a normal tap, once data loading has ended in either outcome.
     */
    ChangeBuildingInterface changeBuildingInterface;


    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView houseTitle, subTitle;
        public ImageView houseIcon;
        public View list_layout;
        TextView waitingText;
        View waiting_factor_layout;


        public MyHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            houseIcon = (ImageView) view.findViewById(R.id.house_icon);
            houseTitle = (TextView) view.findViewById(R.id.house_title);
            subTitle = (TextView) view.findViewById(R.id.sub_title);
            waiting_factor_layout = view.findViewById(R.id.waiting_factor_layout);
            waitingText = (TextView) view.findViewById(R.id.waiting_factor_text);

        }
    }


    public BuildingListAdapter(Context context, List<Building> buildingList, int backColor, int clickBackColor, View layoutProgressBar, ListAdaptersInterface listAdaptersInterface,ChangeBuildingInterface changeBuildingInterface) {
        this.context = context;
        this.buildingList = buildingList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        this.changeBuildingInterface = changeBuildingInterface;
        // The adapter starts with no row selected.
        selectedIndex = -1;


    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.house_list_row, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        final Building building = buildingList.get(position);
        holder.houseTitle.setText(building.getTitle());
        holder.subTitle.setText(building.buildingType.toString());

        // Both branches set a background, so recycled rows lose any old highlight.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }

        // The badge is visible only when the count is above zero. A count of 0 hides it, and a
        // count of 3 shows it with the text 3. The text is set in both cases.
        holder.waiting_factor_layout.setVisibility(building.notVerifyFactors > 0 ? View.VISIBLE : View.GONE);
        holder.waitingText.setText(String.valueOf(building.notVerifyFactors));

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is selected, a tap only cancels the selection. The highlight is
                // cleared by rebinding all rows, and no building is opened.
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    listAdaptersInterface.listItemClick();

                } else {
                    // The progress view is started before the loader is created, so it is already
                    // visible while data is fetched.
                    BaseActivity.startProgress(layoutProgressBar);
                    // No method is called on the new BuildingGetDataUtil here. The loading and the
                    // callback that follows are driven by that class itself, using the building
                    // and the false flag passed in.
                    new BuildingGetDataUtil(context, building, false) {
                        @Override
                        public void onSuccessCompleteGettingData() {
                            Intent intent = new Intent();
                            intent.putExtra("this_building", building.spBuildingId);
                            MainActivity.loadFragment(context, new BuildingManagmentFragment(intent), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
                            changeBuildingInterface.setSelectedBuilding(building);
                        }

                        // Failure takes exactly the same path as success, so the management screen
                        // opens and the building is reported as selected even when fetching its
                        // data failed.
                        @Override
                        public void onFailureCompleteGettingData() {
                            Intent intent = new Intent();
                            intent.putExtra("this_building", building.spBuildingId);
                            MainActivity.loadFragment(context, new BuildingManagmentFragment(intent), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
                            changeBuildingInterface.setSelectedBuilding(building);
                        }
                    };
                }
            }
        });
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Marks this row and rebinds all rows so only it shows the highlight color.
                selectedIndex = position;
                notifyDataSetChanged();

                // This callback is called without a null check, so a listAdaptersInterface must be
                // supplied. Returning true consumes the long press, so no normal click follows.
                listAdaptersInterface.listItemLongClicked(position);
                return true;

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the building list passed to the constructor.
        return buildingList.size();
    }
}
