/*
 * Lists the units of the building held in thisBuilding and lets the user add one. On each resume
 * and each swipe-to-refresh, a DataFromServer request is started for that building. When it calls
 * back, the units are read from the local store through BuildingUnits.getUnitList, ordered by sort
 * and bound to a new adapter, and the empty view shows when there are none. The list field and
 * adapter are replaced together, so long-press positions index the list the adapter shows. The
 * back key pops this fragment off the stack.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.utils.DataFromServer;
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class ListBuildingUnitsFragment extends FragmentBase implements ListAdaptersInterface {
    TextView emptyTitle, emptySubTitle;
    View emptyLayout;
    ArrayList<BuildingUnits> list = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected BuildingUnitListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton fab;

    /**
     * The framework needs this no-argument constructor to recreate the fragment. The Intent
     * constructor below passes its argument on to FragmentBase.
     */
    public ListBuildingUnitsFragment() {
    }

    public ListBuildingUnitsFragment(Intent intent) {
        super(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These inherited flags are set again on every start, so they hold whenever this screen is
        // visible.
        isRoot = false;
        returnBuildingHome = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // thisBuilding must already be set at this point; its title is appended after the units
        // label.
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string._units) + " " + thisBuilding.title);

        new DataFromServer() {
            @Override
            public void onCompleteGettingData() {
                // Runs when DataFromServer reports completion. Units are read back from the local
                // store, not from the reply, then sorted.
                list = (ArrayList<BuildingUnits>) sort(BuildingUnits.getUnitList(ListBuildingUnitsFragment.this.thisBuilding));
                mAdapter = new BuildingUnitListAdapter(getActivity(), list, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, ListBuildingUnitsFragment.this);
                mRecyclerView.setAdapter(mAdapter);
                emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key pops this fragment on release, and returning true stops the event
                // from going further.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    popStackFragment();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.ListBuildingUnitFragment.toString();

        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingUnitFragment.toString(), -1L);
        View view = inflater.inflate(R.layout.activity_manager_unit_list, null);

        ui_init(view);
        return view;
    }


    protected void ui_init(View rootview) {
        layoutProgressBar = rootview.findViewById(R.id.layoutProgressBar);
        mRecyclerView = rootview.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        emptyLayout = (View) rootview.findViewById(R.id.empty_layout);
        emptyTitle = (TextView) rootview.findViewById(R.id.empty_title);
        emptySubTitle = (TextView) rootview.findViewById(R.id.empty_subtitle);
        // The shared empty layout gets unit-specific texts here in code.
        emptyTitle.setText("واحد موجود نیست");
        emptySubTitle.setText("با تپ روی دایره (+) یک واحد برای ساختمان اضافه کنید");

        fab = (FloatingActionButton) rootview.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), NewUnitActivity.class);
                // The new-unit screen receives the building's server id under "this_building".
                i.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(i);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reload as onResume. refreshItems turns the spinner off right after the
                // request starts, not when the data arrives.
                new DataFromServer() {
                    @Override
                    public void onCompleteGettingData() {
                        list = (ArrayList<BuildingUnits>) sort(BuildingUnits.getUnitList(ListBuildingUnitsFragment.this.thisBuilding));
                        mAdapter = new BuildingUnitListAdapter(getActivity(), list, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, ListBuildingUnitsFragment.this);
                        mRecyclerView.setAdapter(mAdapter);
                        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);
                refreshItems();
            }
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Sorts in place by the numeric value of each unit's name and returns the same list, so names
     * "10", "2", "1" come out as 1, 2, 10 rather than in text order. A name that is not an integer
     * throws inside the comparator; the exception is printed and the list is still returned.
     */
    public static List<BuildingUnits> sort(List<BuildingUnits> list) {
        try {
            Collections.sort(list, new Comparator<BuildingUnits>() {
                @Override
                public int compare(BuildingUnits o, BuildingUnits o2) {
                    return Integer.parseInt(o.name) - Integer.parseInt(o2.name);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public void listItemClick(int pos) {

    }

    @Override
    public void listItemLongClicked(int pos) {
        // The host gets the pressed unit with the list, adapter, view and position. The list
        // matches the adapter because both are replaced together.
        fragmentInteractionListenerInterface.changeBuildingUnit(list.get(pos), list, mAdapter, mRecyclerView, pos);
    }
}
