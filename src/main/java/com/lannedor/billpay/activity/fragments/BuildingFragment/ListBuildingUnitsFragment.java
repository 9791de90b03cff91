/*
 * Shows the units of the current building as a list sorted by unit number, and lets the user add a
 * unit or act on one with a long click. onCreateView inflates the layout and wires the views in
 * ui_init. Each onResume, and each swipe-to-refresh, asks DataFromServer to fetch the units. Its
 * completion callback then rebuilds the list from BuildingUnits.getUnitList, sorts it and installs
 * a fresh adapter. The adapter reports clicks back through ListAdaptersInterface.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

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

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.managerActivities.NewUnitActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.utils.DataFromServer;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class ListBuildingUnitsFragment extends FragmentBase implements ListAdaptersInterface {

    FloatingActionButton fab;
    /**
     * Replaced on each load by the sorted unit list. The adapter and changeBuildingUnit receive
     * this same object, so adapter positions index into it.
     */
    ArrayList<BuildingUnits> list = new ArrayList<>();
    protected BuildingUnitListAdapter mAdapter;
    protected RecyclerView mRecyclerView;


    View emptyLayout;
    TextView emptyTitle, emptySubTitle;


    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Passes the intent to FragmentBase, which supplies thisBuilding, layoutProgressBar and the
     * interaction listener used below.
     */
    public ListBuildingUnitsFragment(Intent intent) {
        super(intent);
    }

    /**
     * The no-argument constructor lets the framework recreate the fragment from saved state.
     */
    public ListBuildingUnitsFragment() {

    }


    @Override
    public void onStart() {
        super.onStart();
        // Sets the inherited isRoot and returnBuildingHome flags on every start, not just once at
        // creation.
        isRoot = false;
        returnBuildingHome = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string._units) + " " + thisBuilding.title);
        // The request runs with layoutProgressBar as its progress view. onCompleteGettingData
        // fires afterwards and reads the units through BuildingUnits.getUnitList, not from a
        // callback argument.
        new DataFromServer() {
            @Override
            public void onCompleteGettingData() {


                // The cast holds only if getUnitList returns an ArrayList, because sort returns
                // the same object it receives.
                list = (ArrayList<BuildingUnits>) sort(BuildingUnits.getUnitList(thisBuilding));
                mAdapter = new BuildingUnitListAdapter(getActivity(),
                        list,
                        R.drawable.list_white_background_manager,
                        R.drawable.list_blue_background_manager,
                        layoutProgressBar,
                        ListBuildingUnitsFragment.this
                );
                // A new adapter is built on each load, so the list shown always matches the
                // current list field.
                mRecyclerView.setAdapter(mAdapter);

                // Shows the empty-state layout only when zero units came back.
                if (list.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }


            }
        }.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);


        // The root view must be focusable and focused to receive the back-key event handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one press from popping twice. Returning true
                // consumes the event, so the activity's own back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    popStackFragment();
                    return true;
                }
                return false;
            }
        });

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers this fragment's tag and reports it to the host with -1L before the view
        // exists.
        activityTAG = Shortcut.fragmentsTagName.ListBuildingUnitFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingUnitFragment.toString(), -1L);
        View view = inflater.inflate(R.layout.activity_manager_unit_list, null);
        // ui_init must run here, because onResume relies on mRecyclerView, emptyLayout and
        // layoutProgressBar being assigned.
        ui_init(view);
        return view;
    }

    protected void ui_init(View view) {
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);


        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyTitle = (TextView) view.findViewById(R.id.empty_title);
        emptySubTitle = (TextView) view.findViewById(R.id.empty_subtitle);

        // Empty-state title and subtitle texts, shown when the building has no units.
        emptyTitle.setText("واحد موجود نیست");
        emptySubTitle.setText("با تپ روی دایره (+) یک واحد برای ساختمان اضافه کنید");


        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NewUnitActivity with the building id under "this_building". When the user
                // returns, onResume reloads the list, so the new unit appears.
                Intent i = new Intent(getContext(), NewUnitActivity.class);
                i.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(i);

            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the same fetch and rebuild as onResume.
                new DataFromServer() {
                    @Override
                    public void onCompleteGettingData() {

                        list = (ArrayList<BuildingUnits>) sort(BuildingUnits.getUnitList(thisBuilding));
                        mAdapter = new BuildingUnitListAdapter(getActivity(),
                                list,
                                R.drawable.list_white_background_manager,
                                R.drawable.list_blue_background_manager,
                                layoutProgressBar,
                                ListBuildingUnitsFragment.this);
                        mRecyclerView.setAdapter(mAdapter);

                        if (list.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }.getUnitListFromServer(getContext(), thisBuilding, layoutProgressBar);
                // Runs right after the request starts, so the refresh spinner stops before the
                // data arrives.
                refreshItems();
            }
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Sorts the given list in place by its names read as integers and returns that same list.
     */
    public static List<BuildingUnits> sort(List<BuildingUnits> list) {
        try {
            Collections.sort(list, new Comparator<BuildingUnits>() {
                @Override
                public int compare(BuildingUnits right, BuildingUnits left) {
                    // Subtraction gives ascending order. For names "12" and "3", 12 - 3 = 9 is
                    // positive, so "3" sorts before "12".
                    return Integer.parseInt(right.name) - Integer.parseInt(left.name);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public void listItemClick(int position) {

    }

    @Override
    public void listItemLongClicked(int position) {
        // Hands the unit at the pressed position, together with the list, adapter and recycler
        // view, to the host, so the host can change the unit and update the list.
        fragmentInteractionListenerInterface.changeBuildingUnit(list.get(position), list, mAdapter, mRecyclerView, position);

    }

    @Override
    public void listItemClick() {
        // The no-argument click variant only asks the host to hide the fading action bar.
        fragmentInteractionListenerInterface.hideFadeActionbar();

    }
}
