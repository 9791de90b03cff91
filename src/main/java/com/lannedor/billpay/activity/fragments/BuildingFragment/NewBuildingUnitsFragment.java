/*
 * Runs the units step of the new-building wizard. Each onResume asks DataFromServer to fetch the
 * building's units. Its completion callback builds a BuildingUnitListAdapter from the sorted local
 * unit list and shows either the list or the empty view. The add button opens NewUnitActivity, and
 * returning from it runs that refresh again. Next moves to the charges step; back returns to the
 * budget step.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.NewBuildingActivity;
import com.lannedor.billpay.activity.managerActivities.NewUnitActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.utils.DataFromServer;
import com.github.clans.fab.FloatingActionButton;

@SuppressLint("ValidFragment")
public class NewBuildingUnitsFragment extends NewBuildingWizzardBaseFragment {

    FloatingActionButton floatingActionButton;
    View filled;
    View empty;
    protected RecyclerView mRecyclerView;
    Button next_button;

    public NewBuildingUnitsFragment(Intent thisBundle) {
        super(thisBundle);
    }

    public NewBuildingUnitsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_building_units, null);
        // Records 2 as the current wizard step.
        NewBuildingActivity.setFragmentNumber(getContext(),2) ;
        fragmentInterface.onFragmentInteraction("NewBuildingUnitsFragment");
        ui_init(v);
        return v;
    }

    protected void ui_init(View v){
        filled = v.findViewById(R.id.filled);
        empty = v.findViewById(R.id.empty);

        floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NewUnitActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        next_button = (Button) v.findViewById(R.id.btn_next);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent thisBundle = new Intent();
                thisBundle.putExtra("this_building", thisBuilding.spBuildingId);
                MainActivity.loadFragment(getContext(), new NewBuildingChargesFragment(thisBundle), "NewBuildingChargesFragment");
            }
        });

        // Assigned here because onResume passes it to getUnitListFromServer, which needs it before
        // any data arrives.
        layoutProgressBar = v.findViewById(R.id.layoutProgressBar);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback reads units from local storage through BuildingUnits.getUnitList rather
        // than from a reply object, so the list shows whatever is stored when
        // onCompleteGettingData runs.
        DataFromServer dataFromServer = new DataFromServer() {
            @Override
            public void onCompleteGettingData() {
                // Units are ordered with ListBuildingUnitsFragment.sort before display; a new
                // adapter is built on every refresh.
                BuildingUnitListAdapter mAdapter = new BuildingUnitListAdapter(getContext(), ListBuildingUnitsFragment.sort(BuildingUnits.getUnitList(thisBuilding)), R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, null);
                mRecyclerView.setAdapter(mAdapter);
                // Zero stored units shows the empty view and hides the list.
                filled.setVisibility(BuildingUnits.getUnitList(thisBuilding).size() > 0 ? View.VISIBLE : View.GONE);
                empty.setVisibility(BuildingUnits.getUnitList(thisBuilding).size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        dataFromServer.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);
    }

    /**
     * Back always goes to the budget step, passing the same building id, and returns true to
     * report the key as handled.
     */
    @Override
    public boolean onBackPressed() {
        Intent thisBundle = new Intent();
        thisBundle.putExtra("this_building", thisBuilding.spBuildingId);
        MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(thisBundle), "NewBuildingBudgetFragment");
        return true;
    }
}
