/*
 * Builds the pages of a pager where each page shows up to three building units from one row of a
 * two-dimensional array. instantiateItem inflates a page, fills its three slots from row indexes
 * 2, 1 and 0, hides slots whose entry is null, and wires each filled slot to openUnitView.
 * openUnitView starts BuildingUnitViewActivity with the building id and the clicked unit's id. The
 * widget fields are shared by all pages and are overwritten on every instantiateItem call, so
 * after a call they refer only to the page built last. The click listeners capture the page
 * position and slot index rather than views. Pages are removed in destroyItem, and state saving is
 * turned off.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.view.activity.ManagerActivities.BuildingUnitViewActivity;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;

public class SlidingUnitsAdapter extends CustomPagerAdapter {

    /**
     * Reassigned for each page built; the views that stay on screen are held by the returned
     * layout, not by these fields.
     */
    View firstView, secondView, thirdView;
    ImageView iconFirst, iconSecond, iconThird;
    TextView titleFirst, titleSecond, titleThird;
    TextView numberFirst, numberSecond, numberThird;
    TextView statusFirst, statusSecond, statusThird;
    View numberIconFirst, numberIconSecond, numberIconThird;
    /**
     * Only its spBuildingId is used, sent with every unit that is opened.
     */
    Building thisBuilding;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each outer entry is one page and each inner entry is one slot, with null meaning an empty
     * slot; every inner array needs at least three entries because indexes 0 to 2 are read without
     * a length check.
     */
    private BuildingUnits[][] buildingUnitsArrayList;

    public SlidingUnitsAdapter(Context context, BuildingUnits[][] buildingUnitsArrayList, Building thisBuilding) {
        this.context = context;
        this.buildingUnitsArrayList = buildingUnitsArrayList;
        this.thisBuilding = thisBuilding;
        // The inflater is created once here and reused for every page.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public float getPageWidth(int position) {
        // Adds nothing to the base width.
        return super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout returned by instantiateItem, so removing it takes the whole
        // page out of the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per outer row; for example, a 4 by 3 array gives 4 pages.
        return buildingUnitsArrayList.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        // Inflated with attachToRoot false because the layout is added to the container explicitly
        // just before it is returned.
        View myLayout = inflater.inflate(R.layout.item_building_unit, container, false);

        //get views
        firstView = myLayout.findViewById(R.id.view_first);
        secondView = myLayout.findViewById(R.id.view_second);
        thirdView = myLayout.findViewById(R.id.view_third);

        iconFirst = myLayout.findViewById(R.id.building_icon_first);
        iconSecond = myLayout.findViewById(R.id.building_icon_second);
        iconThird = myLayout.findViewById(R.id.building_icon_third);

        titleFirst = myLayout.findViewById(R.id.building_unit_owner_name_first);
        titleSecond = myLayout.findViewById(R.id.building_unit_owner_name_second);
        titleThird = myLayout.findViewById(R.id.building_unit_owner_name_third);

        numberFirst = myLayout.findViewById(R.id.number_first);
        numberSecond = myLayout.findViewById(R.id.number_second);
        numberThird = myLayout.findViewById(R.id.number_third);

        statusFirst = myLayout.findViewById(R.id.status_first);
        statusSecond = myLayout.findViewById(R.id.status_second);
        statusThird = myLayout.findViewById(R.id.status_third);

        numberIconFirst = myLayout.findViewById(R.id.number_icon_first);
        numberIconSecond = myLayout.findViewById(R.id.number_icon_second);
        numberIconThird = myLayout.findViewById(R.id.number_icon_third);
        // The number icons are made visible on every page, whether or not the slot holds a unit.
        numberIconFirst.setVisibility(View.VISIBLE);
        numberIconSecond.setVisibility(View.VISIBLE);
        numberIconThird.setVisibility(View.VISIBLE);

        //set value to view
        if (buildingUnitsArrayList[position][2] != null) {
            numberFirst.setText(buildingUnitsArrayList[position][2].name);
            statusFirst.setText("(" + buildingUnitsArrayList[position][2].permissionStatus.toPersianString() + ")");
            // The title is set only for tenant (occupant name) and owner (owner name); a null or
            // other type leaves the title as inflated.
            if (buildingUnitsArrayList[position][2].occupantType != null) {
                switch (buildingUnitsArrayList[position][2].occupantType) {
                    case tenant: {
                        titleFirst.setText(buildingUnitsArrayList[position][2].occupantName);
                        break;
                    }
                    case owner: {
                        titleFirst.setText(buildingUnitsArrayList[position][2].ownerName);
                        break;
                    }
                }
            }
            // The listener keeps position and slot, so the unit is looked up in the array when the
            // slot is clicked, not when it is bound.
            firstView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnitView(position, 2);
                }
            });
        } else
            firstView.setVisibility(View.INVISIBLE);

        // Row index 1 fills the middle slot, using the same rules as the first slot.
        if (buildingUnitsArrayList[position][1] != null) {
            numberSecond.setText(buildingUnitsArrayList[position][1].name);
            statusSecond.setText("(" + buildingUnitsArrayList[position][1].permissionStatus.toPersianString() + ")");
            if (buildingUnitsArrayList[position][1].occupantType != null) {
                switch (buildingUnitsArrayList[position][1].occupantType) {
                    case tenant: {
                        titleSecond.setText(buildingUnitsArrayList[position][1].occupantName);
                        break;
                    }
                    case owner: {
                        titleSecond.setText(buildingUnitsArrayList[position][1].ownerName);
                        break;
                    }
                }
            }
            secondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnitView(position, 1);
                }
            });
        } else {
            secondView.setVisibility(View.INVISIBLE);
        }

        // Row index 0 fills the third slot.
        if (buildingUnitsArrayList[position][0] != null) {
            numberThird.setText(buildingUnitsArrayList[position][0].name);
            statusThird.setText("(" + buildingUnitsArrayList[position][0].permissionStatus.toPersianString() + ")");
            if (buildingUnitsArrayList[position][0].occupantType != null) {
                switch (buildingUnitsArrayList[position][0].occupantType) {
                    case tenant: {
                        titleThird.setText(buildingUnitsArrayList[position][0].occupantName);
                        break;
                    }
                    case owner: {
                        titleThird.setText(buildingUnitsArrayList[position][0].ownerName);
                        break;
                    }
                }
            }
            thirdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnitView(position, 0);
                }
            });
        } else {
            thirdView.setVisibility(View.INVISIBLE);
        }

        //add this view to main view
        container.addView(myLayout);

        // The returned layout becomes the key object that isViewFromObject and destroyItem
        // receive.
        return myLayout;
    }

    /**
     * number is the slot index within the row (0 to 2), as passed by the slot listeners.
     */
    private void openUnitView(int position, int number) {
        Intent intent = new Intent(context, BuildingUnitViewActivity.class);
        // The extras are keyed "this_building" and "unit_id"; the receiving activity reads them
        // under these keys.
        intent.putExtra("this_building", thisBuilding.spBuildingId);
        intent.putExtra("unit_id", buildingUnitsArrayList[position][number].spUnitId);
        context.startActivity(intent);
    }

    @Override
    public boolean isViewFromObject(View object, Object obj) {
        // A page matches its key because instantiateItem returns the page view itself as the key.
        return object.equals(obj);
    }

    // Do not save this state
    @Override
    public Parcelable saveState() {
        // Returning null leaves nothing to restore, which matches the empty restoreState below.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
