/*
 * Shows the user's bills, one row per distinct bill built from the stored pay bills, and can
 * narrow the list to a single building. Tapping a row fills the periods bottom sheet with that
 * bill's pay bills, newest period year first. Opening the filter sheet rebuilds state and company
 * checkboxes plus a building radio group. Those controls write into the static selectedStatus and
 * selectedCompanies lists and into thisBuilding, and fillAdapter reads all three when Apply is
 * pressed. onResume rebuilds the list from unarchived pay bills, filtered only by thisBuilding,
 * and swipe-to-refresh replaces local pay bills with the server's copy before rebuilding the list.
 */
package com.lannedor.billpay.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.callback.BillListAdapterInterface;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Bill.BillCompany;
import com.lannedor.billpay.data.db.Bill.BillState;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.ArchivedBillsListActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.InquiryBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.adapter.PayBillAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.SimpleCheckBox;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class FragmentPayBillList extends FragmentBase implements ListAdaptersInterface, BillListAdapterInterface {
    /**
     * Background loader that builds billList, a new adapter and companyItems in doInBackground,
     * then attaches the adapter and fades the list in on the main thread in onPostExecute.
     */
    private class LoadData extends AsyncTask<String, Void, String> {

        public LoadData() {

        }

        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(String result) {
            mRecyclerView.setAdapter(mAdapter);
            coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        protected void onPreExecute() {
            Log.v("onPreExecute", System.currentTimeMillis() + "");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // getBillList also assigns the billList field itself, so this assignment just
                // stores the same list again.
                billList = getBillList();
                mAdapter = new PayBillAdapter(getActivity(), billList, FragmentPayBillList.this);
                companyItems = getAvailableBillType();
                if (companyItems == null)
                    companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null,"")};

            } catch (Exception e) {
                // Any failure is printed and swallowed, so onPostExecute still runs and attaches
                // whatever adapter mAdapter holds at that point.
                e.printStackTrace();
            }
            // The returned marker string is not read by onPostExecute.
            return "Executed";
        }
    }

    /**
     * Main-list adapter; it is replaced on resume and after a server refresh, while Apply swaps
     * its billList in place.
     */
    protected PayBillAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    RecyclerView periods_recycleview;
    LinearLayout addButton, filterButton,inquiryButton;
    WizzardButtonView apply;

    /**
     * Bills currently shown; adapter callbacks pass positions that index into this list, so it
     * must hold the same rows in the same order as the adapter's list.
     */
    List<Bill> billList;
    /**
     * Pay bills of the bill last tapped, sorted by period year descending; they back the periods
     * sheet and the long-click handler.
     */
    List<PayBill> allPayBills;
    public View right_layout;
    View loading, bg;
    View bottom_layout_filter;
    View period_layout;
    View emptyLayout;
    CoordinatorLayout coordinatorLayout;
    LinearLayout company_layout;
    View remove_filter;

    /**
     * Set by Apply and cleared by Remove Filter and by a server refresh; fillAdapter uses it to
     * decide whether the remove-filter control is shown.
     */
    boolean filterd = false;

    View filterSeperator;

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One filter entry per distinct company found across all stored pay bills, in first-seen
     * order; rebuilt on resume.
     */
    BillCompanyFilter[] companyItems;
    /**
     * Fixed state choices offered in the filter sheet: paid, not paid and postponed.
     */
    BillStateFilter[] stateItems;

    public View bill_icon_background;
    public ImageView icon;
    public TextView title, last_paybill_state;
    public TextView subTitle;
    ImageView building_assign_icon;
    TextView archivedBillsCount;
    LinearLayout state_layout;
    CustomPayBillAdapter customBillAdapter;
    /**
     * Static, so the selections are shared by every instance of this fragment and outlive a
     * recreated view; they are reassigned rather than cleared when reset.
     */
    static ArrayList<BillCompany> selectedCompanies = new ArrayList<>();
    static ArrayList<BillState> selectedStatus = new ArrayList<>();
    /**
     * Index 0 of each checkbox list is the "all" checkbox and the rest follow the order of
     * companyItems or stateItems, which the "all" listeners rely on when they compare sizes.
     */
    ArrayList<SimpleCheckBox> companyCheckboxArray = new ArrayList<>();
    ArrayList<SimpleCheckBox> stateCheckboxArray = new ArrayList<>();
    RadioGroup radioGroup;


    /**
     * Filter sheet and periods sheet; both start hidden, and back presses and taps on the dim
     * background close them.
     */
    BottomSheetBehavior bottomSheetBehaviorFilter, bottomSheetBehaviorPeriods;

    View archivedBillsView;
    /**
     * Passes the launching intent to FragmentBase.
     */
    @SuppressLint("ValidFragment")
    public FragmentPayBillList(Intent i) {
        super(i);
    }

    public FragmentPayBillList() {
    }

    /**
     * Hands the long-pressed bill, together with the whole list, adapter and recycler, to the host
     * so it can edit the row in place; the ArrayList cast only succeeds because every path that
     * fills billList builds an ArrayList.
     */
    @Override
    public void listItemBillLongClicked(final int position) {
        try {
            fragmentInteractionListenerInterface.changeBill(
                    FragmentPayBillList.this, billList.get(position)
                    , (ArrayList<Bill>) billList
                    , mAdapter
                    , mRecyclerView
                    , position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads allPayBills and customBillAdapter, which are set only by listItemClick(int), so it
     * works on the periods sheet of the last bill tapped.
     */
    @Override
    public void listItemLongClicked(int position) {
        fragmentInteractionListenerInterface.changePayBill(allPayBills.get(position), (ArrayList<PayBill>) allPayBills, customBillAdapter, periods_recycleview, position);
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    /**
     * Loads every pay bill for the tapped bill's code and sorts them by period year, comparing the
     * text in reverse and ignoring case. For example, "1402" sorts before "1401". The sorted list
     * then backs a new periods adapter.
     */
    @Override
    public void listItemClick(int position) {
        try {
            allPayBills = new ArrayList<>();
            allPayBills.addAll(PayBill.get(billList.get(position).BillCode));
            Collections.sort(allPayBills, new Comparator<PayBill>() {
                @Override
                public int compare(PayBill o1, PayBill o2) {
                    return o2.getPeriodYear().compareToIgnoreCase(o1.getPeriodYear());
                }
            });
            customBillAdapter = new CustomPayBillAdapter(getContext(), allPayBills, true, null, FragmentPayBillList.this, bottomSheetBehaviorPeriods);
            periods_recycleview.setAdapter(customBillAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try so the sheet header is still filled when loading or sorting the pay
        // bills fails.
        if (billList.size() > position) {
            setBillInBottomSheet(billList.get(position));
        }
        // The periods sheet is toggled even when the header could not be filled.
        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorPeriods);

    }

    /**
     * Inflates the layout without a parent, then wires up every view via ui_init; onResume later
     * sets returnBuildingHome again from thisBuilding.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass result is discarded; only this fragment's own layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_paybill_list, null);
        ui_init(view);
        isRoot = false;
        returnBuildingHome = false;


        return view;
    }

    /**
     * Looks up all views, attaches the bottom sheet behaviours and click listeners, and seeds
     * companyItems and stateItems so the filter sheet can be built before the first resume.
     */
    protected void ui_init(View view) {
        loading = view.findViewById(R.id.layoutProgressBar);
        remove_filter = view.findViewById(R.id.remove_filter);
        apply = (WizzardButtonView) view.findViewById(R.id.apply);
        emptyLayout = view.findViewById(R.id.empty_layout);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);
        filterButton = (LinearLayout) view.findViewById(R.id.filter_button);
        inquiryButton = (LinearLayout) view.findViewById(R.id.inquiryButton);
        filterSeperator = view.findViewById(R.id.filter_seperator);
        company_layout = (LinearLayout) view.findViewById(R.id.company_layout);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        state_layout = (LinearLayout) view.findViewById(R.id.state_layout);
        right_layout = view.findViewById(R.id.right_layout);
        bill_icon_background = view.findViewById(R.id.bill_icon_background);
        archivedBillsView = view.findViewById(R.id.archived_list_layout);
        archivedBillsCount = view.findViewById(R.id.archived_bills_count);
        icon = (ImageView) view.findViewById(R.id.bill_icon);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.subtitle);
        last_paybill_state = (TextView) view.findViewById(R.id.last_paybill_state);
        building_assign_icon = (ImageView) view.findViewById(R.id.building_assign_icon);
        bottom_layout_filter = view.findViewById(R.id.bottom_layout_filter);
        bg = view.findViewById(R.id.bg);
        bottomSheetBehaviorFilter = BottomSheetBehavior.from(bottom_layout_filter);
        // When the filter sheet is fully hidden, the dim background and the modal action bar go
        // away; any other state shows the modal action bar.
        bottomSheetBehaviorFilter.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                    fragmentInteractionListenerInterface.hideModalActionbar();
                } else
                    fragmentInteractionListenerInterface.showModalActionbar();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dragging shows the dim background and hides the white action bar for as long as
                // the sheet moves.
                bg.setVisibility(View.VISIBLE);
                fragmentInteractionListenerInterface.showModalActionbar();
                fragmentInteractionListenerInterface.hideWhiteActionBar(bottomSheetBehaviorFilter);
            }

        });

        period_layout = view.findViewById(R.id.period_layout);
        periods_recycleview = (RecyclerView) view.findViewById(R.id.periods_recycleview);
        periods_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        periods_recycleview.setItemAnimator(new DefaultItemAnimator());
        periods_recycleview.setHasFixedSize(true);

        radioGroup = view.findViewById(R.id.radio_group);

        bottomSheetBehaviorPeriods = BottomSheetBehavior.from(period_layout);
        // Both sheets start hidden, so the first toggle opens them from the hidden state.
        bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorPeriods.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                    fragmentInteractionListenerInterface.hideModalActionbar();
                }
                // The white action bar appears only once the periods sheet is fully expanded; the
                // slide callback hides it again while the sheet is dragged.
                if (newState == BottomSheetBehavior.STATE_EXPANDED)
                    fragmentInteractionListenerInterface.showWhiteActionBar(bottomSheetBehaviorPeriods);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
                fragmentInteractionListenerInterface.showModalActionbar();
                fragmentInteractionListenerInterface.hideWhiteActionBar(bottomSheetBehaviorPeriods);
            }

        });
        // A tap on the dim background closes whichever sheet is open.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.main_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Opens the add-bill screen; when a building filter is active, its id and the building
        // theme flag are passed along.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getContext(), PayBillActivity.class);
                if (thisBuilding != null) {
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    intent.putExtra(PayBillActivity.BUILDING_THEME,true);
                }
                startActivity(intent);
            }
        });
        // Rebuilds the filter controls each time the sheet is opened, so they show the current
        // static selections and building.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                initFilters();

                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehaviorFilter);


            }
        });
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getContext(), InquiryBillActivity.class);
                startActivity(intent);
            }
        });
        // After a 1300 ms delay behind the progress view, this clears every checkbox and both
        // selection lists, drops the building and rebuilds the list unfiltered. It then calls
        // onResume directly, which reloads from unarchived pay bills and hides this control
        // because thisBuilding is now null.
        remove_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.startProgress(loading);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecking fires each checkbox listener, which removes entries from the
                        // old selection lists before those lists are replaced below.
                        deSelectAllCheckBox();
                        selectedCompanies = new ArrayList<>();
                        selectedStatus = new ArrayList<>();

                        billList = new ArrayList<>();
                        thisBuilding = null;
                        // fillAdapter is called twice, so billList and the adapter get separate
                        // lists with the same content in the same order.
                        billList = fillAdapter();
                        mAdapter.billList = fillAdapter();
                        mAdapter.notifyDataSetChanged();
                        filterd = false;
                        BaseActivity.stopProgress(loading);
                        onResume();
                    }
                }, 1300);
            }
        });
        // Hides the filter sheet and, after 500 ms, rebuilds the list from the current selections
        // and building.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.startProgress(loading);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before fillAdapter because fillAdapter reads this flag to decide
                        // whether to show the remove-filter control.
                        filterd = true;
                        billList = new ArrayList<>();
                        // The field and the adapter share one list object, so positions reported
                        // by the adapter match billList.
                        billList = mAdapter.billList = fillAdapter();
                        mAdapter.notifyDataSetChanged();
                        BaseActivity.stopProgress(loading);
                    }
                }, 500);
            }
        });

        // Seeds the company choices so the filter sheet has entries before onResume runs.
        companyItems = getAvailableBillType();
        if (companyItems == null)
            companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null,"")};
        stateItems = new BillStateFilter[]{new BillStateFilter(BillState.Payed), new BillStateFilter(BillState.NoPayed),
                new BillStateFilter(BillState.Postponed)};
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        // The server fetch runs asynchronously with its own progress view, while refreshItems
        // stops the swipe spinner right away without waiting for the response.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserPayBills(getContext(),loading,thisBuilding);
                refreshItems();
            }
        });
        archivedBillsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ArchivedBillsListActivity.class));
            }
        });


    }

    /**
     * Rebuilds the list on every resume from unarchived pay bills, restricted only by
     * thisBuilding, so company and state selections are not applied here even though they stay
     * stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisBuilding == null) {
            fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.bills_management));
            returnBuildingHome = false;
        }
        else {
            // With a building selected, its title is added to the action bar and back returns to
            // the building home.
            fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.bills_management) + " " + thisBuilding.title);
            returnBuildingHome = true;
        }
        remove_filter.setVisibility(thisBuilding == null ? View.GONE : View.VISIBLE);
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentPayBillList.toString(), -1L);
        billList = getBillList();
        mAdapter = new PayBillAdapter(getActivity(), billList, this);
        companyItems = getAvailableBillType();
        if (companyItems == null)
            companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null,"")};
        mRecyclerView.setAdapter(mAdapter);

        // The empty view appears only when there are no current bills and no archived pay bills,
        // so a user with only archived bills still sees the archive entry.
        if (billList.size() == 0 && PayBill.getArchivedPaybills().size() == 0)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);

        // Filtering is offered only when there is at least one bill to filter.
        filterButton.setVisibility(billList.size() > 0 ? View.VISIBLE : View.GONE);
        filterSeperator.setVisibility(billList.size() > 0 ? View.VISIBLE : View.GONE);
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);
        // Back is handled on key-up only, so each press acts once. It closes the filter sheet
        // first, then the periods sheet, and only then leaves the screen. Any failure here, such
        // as getView being null, is printed and skipped.
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (bottomSheetBehaviorFilter.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                            return true;
                        } else if (bottomSheetBehaviorPeriods.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
                            return true;
                        } else {
                            // With a building selected, back pops the fragment stack instead of
                            // going through the default back handling.
                            if (returnBuildingHome) {
                                popStackFragment();
                                return true;
                            } else return onBackPressed();
                        }


                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        setArchivedBillCount();
    }

    /**
     * Counts distinct bills among archived pay bills, using FragmentBillList.contains to skip
     * repeats. For example, three archived pay bills belonging to two bills show 2 followed by the
     * fixed suffix.
     */
    private void setArchivedBillCount() {
        ArrayList<Bill> unArchivedBills = new ArrayList<>();
        for (PayBill payBill: PayBill.getArchivedPaybills()){
            if (!FragmentBillList.contains(unArchivedBills,payBill.getBill()))
            unArchivedBills.add(payBill.getBill());
        }
        archivedBillsCount.setText(unArchivedBills.size()+" قبض");
    }

    /**
     * Builds the filtered bill list from the static selections and thisBuilding. As a side effect
     * it sets remove-filter visibility: shown only when filterd is true and at least one state,
     * company or building is selected.
     */
    protected ArrayList<Bill> fillAdapter() {
        ArrayList<Bill> bills = new ArrayList<>();
        remove_filter.setVisibility(filterd && (selectedStatus.size() > 0 || selectedCompanies.size() > 0 || thisBuilding != null) ? View.VISIBLE : View.GONE);

        // toArray fills the presized array, so the arrays match the selection lists exactly.
        BillState[] billStates = new BillState[selectedStatus.size()];
        billStates = selectedStatus.toArray(billStates);

        BillCompany[] billCompanies = new BillCompany[selectedCompanies.size()];
        billCompanies = selectedCompanies.toArray(billCompanies);

        // Empty selections are passed as null rather than as empty arrays; the building
        // restriction is applied to the result of the company and state filter.
        List<PayBill> filteredPayBills =
                PayBill.getFilteredBuildingPaybills(
                        PayBill.filterBy(
                                selectedCompanies.size() > 0 ? billCompanies : null
                                , selectedStatus.size() > 0 ? billStates : null
                        )
                        , thisBuilding);

        // Reverses the returned list in place, so the kept order of bills follows the reversed pay
        // bill order.
        Collections.reverse(filteredPayBills);

        // Only the first pay bill seen for each bill adds a row, so each bill appears once.
        for (PayBill payBill : filteredPayBills) {
            if (!FragmentBillList.contains(bills, payBill.getBill()))
                bills.add(payBill.getBill());
        }


        return bills;
    }

    /**
     * Includes the "all" checkboxes at index 0 of both lists.
     */
    private void deSelectAllCheckBox() {
        for (SimpleCheckBox listItem : stateCheckboxArray) {
            listItem.getCheckBox().setChecked(false);
        }
        for (SimpleCheckBox listItem : companyCheckboxArray) {
            listItem.getCheckBox().setChecked(false);
        }
    }


    /**
     * Only stops the swipe animation; the data reload is started separately in the refresh
     * listener.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the periods sheet header for one bill. The subtitle shows a labelled extra value when
     * one exists, using the car label for fines and the mobile label otherwise, and falls back to
     * the bill code. The state badge is green for paid, red for not paid, orange for expired and
     * gray for anything else.
     */
    private void setBillInBottomSheet(Bill bill) {
        title.setText(bill.toString());
        this.subTitle.setText("شناسه " + String.valueOf(bill.BillCode));
        if (bill.getExtraInfo() != null && !bill.getExtraInfo().equals("")) {
            subTitle.setText(
                    (
                            bill.getBillCompany().equals(BillCompany.Fine)
                                    ? getResources().getString(R.string.car_name)
                                    : getResources().getString(R.string.extra_name_mobile)
                    ) +
                            " " +
                            bill.getExtraInfo());
        } else
            this.subTitle.setText("شناسه " + String.valueOf(bill.BillCode));
        // With no last pay bill the whole block is skipped, so the badge, icon and tag keep
        // whatever the previously shown bill set.
        if (bill.getLast() != null) {
            last_paybill_state.setText(bill.getLast().State.toString());
            if (bill.getLast().State.equals(Bill.BillState.Payed)) {
                last_paybill_state.setTextColor(getResources().getColor(R.color.green_text_color));
                last_paybill_state.setBackgroundResource(R.drawable.green_background);
            } else if (bill.getLast().State.equals(Bill.BillState.NoPayed)) {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.red_background);
            } else if (bill.getLast().State.equals(Bill.BillState.Expire)) {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.orange_background);
            } else {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.gray_background);
            }
            // Paid and postponed bills get the neutral background and gray icon; all other states
            // get the bill's coloured drawable and icon.
            if (bill.getLast().State.equals(BillState.Payed) || bill.getLast().State.equals(BillState.Postponed)) {
                bill_icon_background.setBackgroundResource(R.drawable.list_icon_background);
                icon.setImageResource(bill.getBillGrayIconRes());
            } else {
                bill_icon_background.setBackgroundResource(bill.getBillViewDrawableBottom());
                icon.setImageResource(bill.getBillColoredIconRes());
            }

            // A building id other than -1 shows the building tag; -1 with no house hides the tag;
            // -1 with a house shows the unit tag.
            if (bill.getLast().buildingId != -1) {
                building_assign_icon.setVisibility(View.VISIBLE);
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_building);
            } else if (bill.getLast().buildingId == -1 && bill.getLast().getHouse() == null) {
                building_assign_icon.setVisibility(View.GONE);
            } else {
                building_assign_icon.setVisibility(View.VISIBLE);
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_unit);
            }
        }

    }

    /**
     * Collects the distinct companies across all stored pay bills in first-seen order. A pay bill
     * without a stored company has one derived from its bill code. No pay bills yields an empty
     * array, never null.
     */
    public static BillCompanyFilter[] getAvailableBillType() {
        List<PayBill> payBills = PayBill.all();
        ArrayList<BillCompany> billCompanies = new ArrayList<>();
        ArrayList<BillCompanyFilter> billCompanyFilters = new ArrayList<>();
        if (payBills.size() > 0) {

            int counter = 0;
            for (int i = 0; i < payBills.size(); i++) {
                BillCompany temp = payBills.get(i).company == null ?
                        com.lannedor.billpay.data.db.Bill.getAutoBillCompany(payBills.get(i).billCode) :
                        payBills.get(i).company;
                if (!billCompanies.contains(temp)) {
                    // counter always equals the list size here, so this insert appends.
                    billCompanies.add(counter, temp);
                    counter++;
                }

            }
            for (int i = 0; i < billCompanies.size(); i++)
                billCompanyFilters.add(new BillCompanyFilter(billCompanies.get(i)));
        }
        return billCompanyFilters.toArray(new BillCompanyFilter[billCompanyFilters.size()]);
    }

    /**
     * Linear scan by bill code, so building a list of n bills with it costs on the order of n
     * squared comparisons.
     */
    public static boolean isContain(List<Bill> bills, PayBill payBill) {
        for (Bill bill : bills) {
            if (bill.BillCode == payBill.billCode)
                return true;
        }
        return false;
    }

    /**
     * Also assigns the billList field. A pay bill adds its bill only if no bill with the same code
     * is already listed and, when a building is selected, the pay bill's building id matches it.
     */
    private List<Bill> getBillList() {


        billList = new ArrayList<>();
        List<PayBill> allPaybills = PayBill.getUnArchivedPaybills();
        for (PayBill payBill : allPaybills) {

            if (!isContain(billList, payBill) && (thisBuilding == null || (thisBuilding != null && payBill.buildingId == thisBuilding.spBuildingId))) {
                billList.add(payBill.getBill());
            }

        }

        return billList;
    }


    /**
     * Fetches the user's pay bills from the server, sending building_id only when a building is
     * given. It stops early, before any request, when ApiAccess.forceOnline returns true. On
     * success it rebuilds the main list and resets filterd.
     */
    public void getUserPayBills(final Context context, final View loading, final Building building) {
        BaseActivity.startProgress(loading);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(loading);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (building != null)
            params.put("building_id", building.spBuildingId);
        RetrofitClient.getApiService(context).getUserBills(params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(loading);
                if (response.isSuccessful() && response.body() != null) {

                    // Local pay bills, all of them or just the building's, are cleared before the
                    // response is parsed, so the response replaces them rather than adding to
                    // them.
                    if (building == null)
                        PayBill.clearAll();
                    else
                        PayBill.clearAllBuildingsPayBill(building);

                    billList = new ArrayList<>();
                    try {
                        JSONObject packageObj = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray data = (JSONArray) packageObj.get("data");
                        for (int i = 0; i < data.length(); i++) {
                            PayBill bill = null;
                            try {
                                // Each item is parsed on its own; a malformed item is printed and
                                // skipped, while the rest still load.
                                bill = GetUserDataActivity.parsePayBill((JSONObject) data.get(i));
                                if (bill != null) {
                                    // Archived pay bills and repeated bill codes do not add rows.
                                    if (!isContain(billList, bill) && !bill.isArchive)
                                        billList.add(bill.getBill());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        mAdapter = new PayBillAdapter(context, billList, FragmentPayBillList.this);
                        mRecyclerView.setAdapter(mAdapter);
                        filterd = false;
                        setArchivedBillCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shows the server's msg field from the error body, falling back to the
                    // generic retry text when the body cannot be read or parsed.
                    String err;
                    try {
                        err = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = getString(R.string.try_again);
                    }
                    new MessageToast(context, err).show(Toast.LENGTH_SHORT);
                    BaseActivity.stopProgress(loading);
                }

            }

            // Network failures only stop the progress view and show the generic retry message; the
            // current list stays as it is.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(loading);
                String err = context.getString(R.string.try_again);
                new MessageToast(context, err).show(Toast.LENGTH_SHORT);
            }

        });
    }

    /**
     * Rebuilds all filter controls from scratch. For states and companies it creates an "all"
     * checkbox plus one tagged checkbox per item, then re-checks the boxes found in the static
     * selections. Last comes one radio button per building. The "all" listeners are attached only
     * after the item boxes are restored, so restoring every item checks "all" without cascading.
     */
    private void initFilters() {
        state_layout.removeAllViewsInLayout();
        stateCheckboxArray = new ArrayList<>();

        final BillStateFilter  allStates = new BillStateFilter(null, getResources().getString(R.string.all_status));
        final SimpleCheckBox allStateCheckBox = new SimpleCheckBox(getContext(),null);
        allStateCheckBox.getTitle().setText(allStates.title);
        state_layout.addView(allStateCheckBox);
        stateCheckboxArray.add(allStateCheckBox);

        for (int j = 0; j < stateItems.length; j++) {
            final SimpleCheckBox listItem = new SimpleCheckBox(getContext(),null);
            final BillStateFilter item = stateItems[j];
            listItem.getTitle().setText(item.title);
            listItem.getCheckBox().setTag(item.state);
            state_layout.addView(listItem);
            stateCheckboxArray.add(listItem);
            listItem.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking an item also unchecks "all"; the "all" listener then ignores that
                    // change because the selection is now smaller than the item count.
                    if (!isChecked){
                        selectedStatus.remove(item.state);
                        allStateCheckBox.getCheckBox().setChecked(false);
                    }
                    else {
                        // The contains check keeps the list free of repeats and stops restoring,
                        // which iterates selectedStatus, from modifying the list during that loop.
                        if (!selectedStatus.contains(item.state))
                            selectedStatus.add(item.state);
                        // Selecting the last unchecked item, for example the third of three
                        // states, checks "all" as well.
                        if (selectedStatus.size() == stateItems.length){
                            allStateCheckBox.getCheckBox().setChecked(true);
                        }
                    }
                }
            });
            try {
                // Checking a restored box fires its listener, which finds the state already
                // present and adds nothing.
                for (BillState temp : selectedStatus) {
                    if (listItem.getCheckBox().getTag().equals(temp)) {
                        listItem.getCheckBox().setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        company_layout.removeAllViewsInLayout();
        companyCheckboxArray = new ArrayList<>();

        // A null company marks the "all" entry; its title is a fixed label.
        final BillCompanyFilter  allCompanies = new BillCompanyFilter(null
                , "همه قبوض");
        final SimpleCheckBox allCompanysCheckBox = new SimpleCheckBox(getContext(),null);
        allCompanysCheckBox.getTitle().setText(allCompanies.title);
        company_layout.addView(allCompanysCheckBox);
        companyCheckboxArray.add(allCompanysCheckBox);
        for (int j = 0; j < companyItems.length; j++) {
            final SimpleCheckBox listItem = new SimpleCheckBox(getContext(),null);
            final BillCompanyFilter item = companyItems[j];
            listItem.getTitle().setText(item.title);
            listItem.getCheckBox().setTag(item.company);
            company_layout.addView(listItem);
            companyCheckboxArray.add(listItem);
            listItem.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked){
                        selectedCompanies.remove(item.company);
                        allCompanysCheckBox.getCheckBox().setChecked(false);
                    }
                    else {
                        if (!selectedCompanies.contains(item.company))
                            selectedCompanies.add(item.company);
                        // Same rule as for states: once every company is selected, "all" is
                        // checked too.
                        if (selectedCompanies.size() == companyItems.length){
                            allCompanysCheckBox.getCheckBox().setChecked(true);
                        }
                    }
                }
            });
            try {
                for (BillCompany temp : selectedCompanies) {
                    if (listItem.getCheckBox().getTag().equals(temp)) {
                        listItem.getCheckBox().setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checking "all" checks every box and then resets selectedStatus to every state in
        // stateItems order.
        allStateCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectAllStateCheckBox();
                    selectedStatus = new ArrayList<>();
                    for (int j = 0; j < stateItems.length; j++) {
                        selectedStatus.add(stateItems[j].state);
                    }

                }
                else {
                    //first = 0 last = n-1 all cb = n
                    if (selectedStatus.size() == stateCheckboxArray.size() -1)
                        deSelectAllStateCheckBox();
                }
            }
        });

        // Mirrors the state "all" rule for companies, with the same size comparison telling a
        // direct uncheck apart from a cascade.
        allCompanysCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectAllCompanyCheckBox();
                    selectedCompanies = new ArrayList<>();
                    for (int j = 0; j < companyItems.length; j++) {
                        selectedCompanies.add(companyItems[j].company);
                    }

                }
                else {
                    if (selectedCompanies.size() == companyCheckboxArray.size() -1)
                        deSelectAllCompanyCheckBox();
                }
            }
        });



        radioGroup.removeAllViewsInLayout();
        // One radio button per stored building, whose view id is the building id converted to int.
        List<Building> buildings = Building.all();

        for (final Building building1: buildings){
            RadioButton rb = new RadioButton(getContext());
            rb.setTypeface(Static.Fonts.getfontMedium());
            rb.setTextColor(getContext().getResources().getColor(R.color.text_color));
            rb.setTextSize(14);
            rb.setText(building1.getTitle());
            rb.setId(Long.valueOf(building1.spBuildingId).intValue());
            // The initial check is set before the listener is attached, so restoring the current
            // building does not reassign thisBuilding.
            rb.setChecked(thisBuilding != null && rb.getId() == (int) thisBuilding.spBuildingId);
            radioGroup.addView(rb);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Choosing a building sets thisBuilding at once, before Apply; unchecking
                    // never clears it, so only Remove Filter resets the building.
                    if (b)
                        thisBuilding = building1;

                }
            });
        }
    }

    /**
     * The helpers from here on set every box, including the "all" box at index 0, and each change
     * fires that box's listener.
     */
    private void selectAllCompanyCheckBox() {
        for (SimpleCheckBox listItem : companyCheckboxArray) {
            listItem.getCheckBox().setChecked(true);
        }
    }
    private void deSelectAllCompanyCheckBox() {
        for (SimpleCheckBox listItem : companyCheckboxArray) {
            listItem.getCheckBox().setChecked(false);
        }
    }
    private void selectAllStateCheckBox() {
        for (SimpleCheckBox listItem : stateCheckboxArray) {
            listItem.getCheckBox().setChecked(true);
        }
    }
    private void deSelectAllStateCheckBox() {
        for (SimpleCheckBox listItem : stateCheckboxArray) {
            listItem.getCheckBox().setChecked(false);
        }
    }

    /**
     * Pairs a bill state with its label; a null state marks the "all" entry, and the one-argument
     * constructor uses the state's own text as the label.
     */
    class BillStateFilter {
        BillState state;
        String title;

        public BillStateFilter(BillState state, String title) {
            this.state = state;
            this.title = title;
        }

        public BillStateFilter(BillState state) {
            this.state = state;
            this.title = state.toString();
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Pairs a company with its label, taken from Bill.getDefTitleForCompany when none is given; a
     * null company marks the "all" entry.
     */
    public static class BillCompanyFilter {
        BillCompany company;
        String title;

        public BillCompanyFilter(BillCompany company, String title) {
            this.company = company;
            this.title = title;
        }
        public BillCompanyFilter(BillCompany company) {
            this.company = company;
            this.title = Bill.getDefTitleForCompany(company);
        }

        public BillCompany getCompany() {
            return company;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public boolean equals(Object o) {
            // Two filters are equal when they hold the same company reference; titles are ignored
            // and null is never equal.
            return o == null ? false : o instanceof  BillCompanyFilter
                    ? this.company == ((BillCompanyFilter) o).company
                    : false;
        }
    }

}
