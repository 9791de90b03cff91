/*
 * Lists the units of the building being set up, and is the wizard step that passes 2 to
 * NewBuildingActivity. Each resume starts an anonymous DataFromServer on getUnitListFromServer.
 * Its onCompleteGettingData builds a BuildingUnitListAdapter from the sorted local unit list and
 * switches between the empty and filled layouts. The floating button opens NewUnitActivity for the
 * building. Next moves to NewBuildingChargesFragment and back returns to
 * NewBuildingBudgetFragment, each receiving the building id in a fresh Intent.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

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
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.utils.DataFromServer;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.github.clans.fab.FloatingActionButton;

@SuppressLint("ValidFragment")
public class NewBuildingUnitsFragment extends NewBuildingWizzardBaseFragment {

    protected RecyclerView mRecyclerView;
    View empty;
    View filled;
    FloatingActionButton floatingActionButton;
    Button next_button;

    @SuppressLint("ValidFragment")
    public NewBuildingUnitsFragment(Intent intent) {
        super(intent);
    }

    public NewBuildingUnitsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_building_units, null);
        NewBuildingActivity.setFragmentNumber(getContext(), 2);
        fragmentInterface.onFragmentInteraction("NewBuildingUnitsFragment");

        ui_init(rootView);

        return rootView;
    }

    protected void ui_init(View view) {

        filled = view.findViewById(R.id.filled);
        empty = view.findViewById(R.id.empty);

        floatingActionButton = view.findViewById(R.id.fab);
        // Unlike adding a charge, adding a unit has no precondition beyond a resolved
        // thisBuilding.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewUnitActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        next_button = view.findViewById(R.id.btn_next);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                BaseActivity.selectedBottomNavigationItem = 0;
                com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity.loadFragment(getContext(), new NewBuildingChargesFragment(intent), "NewBuildingChargesFragment");
            }
        });

        // Must be bound before onResume, because the fetch started there is given this progress
        // view.
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);


        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onResume() {
        super.onResume();
        new DataFromServer() {
            @Override
            public void onCompleteGettingData() {
                // Builds the list from the local store through BuildingUnits.getUnitList, not from
                // a reply object. The adapter gets the sorted list, while the checks below only
                // need the unsorted list's size.
                BuildingUnitListAdapter adapter = new BuildingUnitListAdapter(getContext(), ListBuildingUnitsFragment.sort(BuildingUnits.getUnitList(thisBuilding)), R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, null);
                mRecyclerView.setAdapter(adapter);
                // Zero units shows only empty; one or more shows only filled.
                filled.setVisibility(BuildingUnits.getUnitList(thisBuilding).size() > 0 ? View.VISIBLE : View.GONE);
                empty.setVisibility(BuildingUnits.getUnitList(thisBuilding).size() > 0 ? View.GONE : View.VISIBLE);

            }
        }.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);
    }

    /**
     * Always swaps in the budget step and returns true, so the base class's popBackStack is not
     * used from this step.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("this_building", thisBuilding.spBuildingId);
        BaseActivity.selectedBottomNavigationItem = 0;
        com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(intent), "NewBuildingBudgetFragment");
        return true;
    }

}
