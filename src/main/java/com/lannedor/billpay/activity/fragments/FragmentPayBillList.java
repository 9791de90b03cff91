/*
 * Shows the user's unarchived bills as a list, each bill listed once even when it has several
 * pay-bill periods, optionally narrowed to one building and to chosen bill companies and payment
 * states. ui_init wires the views and two bottom sheets, and onResume rebuilds the unfiltered list
 * from the local PayBill store each time the fragment becomes visible. The filter sheet's apply
 * button swaps in the filtered result of fillAdapter instead. Tapping a bill loads its periods
 * into the second bottom sheet, and that sheet's long-clicks read the allPayBills list the tap
 * just filled. Pull-to-refresh replaces local pay bills with the server's copy through ApiBill,
 * and the filter selections live in static lists that outlast any one instance.
 */
package com.lannedor.billpay.activity.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.BillListAdapterInterface;
import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.ArchivedBillsListActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.InquiryBillActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.adapter.PayBillAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.SimpleCheckBox;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the no-argument constructor the fragment keeps one that takes an Intent, and the lint
 * suppression covers that non-default constructor. It is passed as the callback target to both
 * PayBillAdapter and CustomPayBillAdapter, which is why it carries two listItemClick overloads.
 */
@SuppressLint("ValidFragment")
public class FragmentPayBillList extends FragmentBase implements ListAdaptersInterface, BillListAdapterInterface {

    /**
     * Background behind the bill icon in the periods sheet header; setBillInBottomSheet switches
     * it between a bill-specific drawable and the plain list drawable.
     */
    public View bill_icon_background;

    /**
     * Long-click callback whose position indexes allPayBills, which is only assigned in
     * listItemClick(int), so a bill must have been tapped first. The list, its adapter and the
     * periods recycler view are handed to the host so it can change the period and refresh the
     * sheet in place.
     */
    public void listItemLongClicked(int pos) {

        fragmentInteractionListenerInterface.changePayBill(allPayBills.get(pos), (ArrayList<PayBill>) allPayBills, customBillAdapter, periods_recycleview, pos);
    }

    /**
     * No-argument click callback; it only asks the host to hide the fading action bar.
     */
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();

    }

    /**
     * Progress overlay started by BaseActivity.startProgress and ended by stopProgress around
     * filter changes and server refreshes.
     */
    View loading;
    BottomSheetBehavior bottomSheetBehaviorPeriods;
    BottomSheetBehavior bottomSheetBehaviorFilter;


    View emptyLayout;
    View remove_filter;


    public TextView title;
    public TextView subTitle;
    public TextView last_paybill_state;
    public ImageView icon;
    ImageView building_assign_icon;
    public View right_layout;
    //Filter
    static ArrayList<Bill.BillCompany> selectedCompanies = new ArrayList<>();
    /**
     * Filter selections are static, so every instance of this fragment shares them and they
     * survive recreation for as long as the process lives. The checkbox listeners in initFilters
     * add and remove entries, fillAdapter reads them, and the remove-filter button replaces both
     * lists with empty ones.
     */
    static ArrayList<Bill.BillState> selectedStatus = new ArrayList<>();
    //Bottom Layout
    RecyclerView periods_recycleview;
    RadioGroup radioGroup;
    View period_layout;
    LinearLayout company_layout;
    LinearLayout state_layout;
    View bottom_layout_filter;
    View bg;
    /**
     * Rows built by initFilters. Index 0 of each list is always the select-all row, followed by
     * one row per entry of stateItems or companyItems, and the select-all listeners rely on this
     * when they compare sizes.
     */
    ArrayList<SimpleCheckBox> companyCheckboxArray = new ArrayList<>();
    ArrayList<SimpleCheckBox> stateCheckboxArray = new ArrayList<>();
    WizzardButtonView apply;

    TextView archivedBillsCount;
    View archivedBillsView;

    /**
     * Stores the intent through FragmentBase; the no-argument constructor below is the one the
     * framework uses when it recreates the fragment.
     */
    public FragmentPayBillList(Intent intent) {
        super(intent);
    }

    public FragmentPayBillList() {
        super();
    }

    /**
     * Inflates with a null parent, so the container is not used for the root's layout parameters.
     * isRoot and returnBuildingHome start false, and onResume sets returnBuildingHome again from
     * thisBuilding.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_paybill_list, null);
        ui_init(v);
        isRoot = false;
        returnBuildingHome = false;
        return v;
    }


    /**
     * Binds every view, sets up both bottom sheets with a shared dimming background, and attaches
     * the click, scroll and refresh handlers. It also seeds companyItems and stateItems, which
     * initFilters needs before the filter sheet is first opened.
     */
    protected void ui_init(View view) {
        loading = view.findViewById(R.id.layoutProgressBar);
        remove_filter = view.findViewById(R.id.remove_filter);
        apply = view.findViewById(R.id.apply);
        fabAdd = view.findViewById(R.id.fab_add);
        emptyLayout = view.findViewById(R.id.empty_layout);
        fabFilter = view.findViewById(R.id.fab_filter);
        fabInquiry = view.findViewById(R.id.fab_inquiry);
        showFabButton(getContext(), fabAdd);
        showFabButton(getContext(), fabFilter);
        company_layout = view.findViewById(R.id.company_layout);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        state_layout = view.findViewById(R.id.state_layout);
        right_layout = view.findViewById(R.id.right_layout);
        bill_icon_background = view.findViewById(R.id.bill_icon_background);
        archivedBillsView = view.findViewById(R.id.archived_list_layout);
        archivedBillsCount = view.findViewById(R.id.archived_bills_count);
        icon = view.findViewById(R.id.bill_icon);
        title = view.findViewById(R.id.title);
        subTitle = view.findViewById(R.id.subtitle);
        last_paybill_state = view.findViewById(R.id.last_paybill_state);
        building_assign_icon = view.findViewById(R.id.building_assign_icon);
        bottom_layout_filter = view.findViewById(R.id.bottom_layout_filter);
        bg = view.findViewById(R.id.bg);
        bottomSheetBehaviorFilter = BottomSheetBehavior.from(bottom_layout_filter);
        // Any state other than hidden, including collapsed or dragging, keeps the modal action
        // bar; only a fully hidden sheet removes the dim background and the modal bar.
        bottomSheetBehaviorFilter.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                    fragmentInteractionListenerInterface.hideModalActionbar();
                } else {
                    fragmentInteractionListenerInterface.showModalActionbar();

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // onSlide fires on every drag step, so the dimming view and modal bar are shown
                // again continuously while the sheet moves.
                bg.setVisibility(View.VISIBLE);
                fragmentInteractionListenerInterface.showModalActionbar();
                fragmentInteractionListenerInterface.hideWhiteActionBar(bottomSheetBehaviorFilter);
            }
        });
        //Bottom sheet
        period_layout = view.findViewById(R.id.period_layout);
        // Lists the pay-bill periods of the bill tapped in the main list; its adapter is created
        // anew on each tap in listItemClick.
        periods_recycleview = view.findViewById(R.id.periods_recycleview);
        periods_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        periods_recycleview.setItemAnimator(new DefaultItemAnimator());
        periods_recycleview.setHasFixedSize(true);
        radioGroup = view.findViewById(R.id.radio_group);
        bottomSheetBehaviorPeriods = BottomSheetBehavior.from(period_layout);
        // Both sheets start hidden, so the back-key handler in onResume, which looks for
        // non-hidden states, falls through to normal navigation until a sheet is opened.
        bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorPeriods.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {


                // Unlike the filter sheet, this one switches to the white action bar once fully
                // expanded, and it drops the modal bar only when hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                    fragmentInteractionListenerInterface.hideModalActionbar();
                }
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


        // Tapping the dimmed background closes whichever sheet is open; the state callbacks then
        // hide the background itself.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        mRecyclerView = view.findViewById(R.id.main_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling toward the top (negative dy) reveals both buttons and scrolling down
                // hides them; a zero dy leaves them as they are.
                if (dy < 0) {
                    fabAdd.show(true);
                    fabFilter.show(true);
                } else if (dy > 0) {
                    fabAdd.hide(true);
                    fabFilter.hide(true);
                }
            }
        });
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PayBillActivity.class);
                // When the list is scoped to a building, the new-bill screen receives that
                // building's id and a flag to use the building theme; otherwise it opens unscoped.
                if (thisBuilding != null) {
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    intent.putExtra(PayBillActivity.BUILDING_THEME, true);
                }
                startActivity(intent);
            }
        });
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter rows are rebuilt on every open so they match the current static
                // selections, the companies in companyItems and the current building list.
                initFilters();
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehaviorFilter);
            }
        });
        fabInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InquiryBillActivity.class);
                startActivity(intent);
            }
        });

        remove_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing filters shows the progress overlay for a fixed 1300 ms before doing the
                // work on the main thread.
                BaseActivity.startProgress(loading);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Unchecking the rows first fires their listeners, which remove entries
                        // from the selected lists; the lists are then replaced outright and the
                        // building scope is dropped.
                        deSelectAllCheckBox();

                        selectedCompanies = new ArrayList<>();
                        selectedStatus = new ArrayList<>();
                        billList = new ArrayList<>();
                        thisBuilding = null;
                        billList = fillAdapter();
                        mAdapter.billList = fillAdapter();
                        mAdapter.notifyDataSetChanged();
                        filterd = false;
                        BaseActivity.stopProgress(loading);
                        // onResume is called directly to reset the title, the remove-filter
                        // button, the filter button colour and the adapter. It rebuilds the list
                        // from getBillList, so the fillAdapter result set just above is replaced.
                        onResume();
                    }
                }, 1300);

            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes at once, and the filtered list is built after a 500 ms delay
                // under the progress overlay.
                bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.startProgress(loading);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // filterd must be set before fillAdapter runs, because fillAdapter uses it
                        // to decide whether to show the remove-filter button and colour the filter
                        // button yellow.
                        filterd = true;
                        billList = new ArrayList<>();
                        // billList and the adapter's billList become the same list object, so the
                        // fragment's lookups by position use the list the adapter holds.
                        billList = mAdapter.billList = fillAdapter();
                        mAdapter.notifyDataSetChanged();
                        BaseActivity.stopProgress(loading);
                    }
                }, 500);

            }
        });
        companyItems = getAvailableBillType();
        if (companyItems == null) {
            companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null, "")};
        }
        // Only three states are offered as filter rows, and the select-all logic in initFilters
        // compares against this fixed length.
        stateItems = new BillStateFilter[]{new BillStateFilter(Bill.BillState.Payed), new BillStateFilter(Bill.BillState.NoPayed)
                , new BillStateFilter(Bill.BillState.Postponed)};

        mSwipeRefreshLayout = view.findViewById(R.id.swip);

        // A pull starts the server fetch and then stops the spinner at once; the loading overlay,
        // not the spinner, tracks the request until the server answers.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserPayBills(getContext(), loading, thisBuilding);
                refreshItems();
            }
        });
        archivedBillsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ArchivedBillsListActivity.class));
            }
        });
    }

    /**
     * Runs each time the fragment becomes visible and rebuilds the list from unarchived local pay
     * bills limited to thisBuilding, without the company and state filters. The back-key listener
     * is installed again here because the view must hold focus to receive key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisBuilding == null) {
            fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.bills_management));
            returnBuildingHome = false;
        } else {
            // With a building selected the title gains its name, and returnBuildingHome makes the
            // back key pop this fragment instead of running the default back handling.
            fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.bills_management) + " " + thisBuilding.title);
            returnBuildingHome = true;
        }

        remove_filter.setVisibility(thisBuilding == null ? View.GONE : View.VISIBLE);
        // Yellow marks an active building scope and white marks none; fillAdapter recolours the
        // button by the same rule, extended to the company and state filters.
        fabFilter.setColorNormal(thisBuilding == null ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.yellow));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentPayBillList.toString(), -1L);
        billList = getBillList();
        mAdapter = new PayBillAdapter(getActivity(), billList, this);
        companyItems = getAvailableBillType();
        if (companyItems == null) {
            companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null, "")};
        }
        mRecyclerView.setAdapter(mAdapter);
        // The empty view appears only when there are neither unarchived nor archived pay bills, so
        // a user who has only archived bills still sees the archived row.
        if (billList.size() == 0 && PayBill.getArchivedPaybills().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // The filter button is hidden whenever nothing is listed, even when a building scope is
        // what emptied the list.
        fabFilter.setVisibility(billList.size() > 0 ? View.VISIBLE : View.GONE);
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);

        // getView() can be null once the view is gone, hence the guard; any failure here only
        // skips back-key handling.
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one press acts once. Back closes the filter
                    // sheet first, then the periods sheet, and leaves the screen only when both
                    // are hidden.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (FragmentPayBillList.this.bottomSheetBehaviorFilter.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                                FragmentPayBillList.this.bottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                                return true;
                            }
                            if (FragmentPayBillList.this.bottomSheetBehaviorPeriods.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                                FragmentPayBillList.this.bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
                                return true;
                            }
                            if (returnBuildingHome) {
                                FragmentPayBillList.this.popStackFragment();
                                return true;
                            } else
                                return FragmentPayBillList.this.onBackPressed();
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
     * Counts distinct bills among archived pay bills, using FragmentBillList.contains to drop
     * repeats. For example, three archived periods of one bill plus one period of another give 2
     * when contains matches periods of the same bill. A fixed suffix word follows the count.
     */
    private void setArchivedBillCount() {
        List<PayBill> archivedPaybills = PayBill.getArchivedPaybills();
        ArrayList<Bill> bills = new ArrayList<>();
        for (PayBill payBill : archivedPaybills) {
            if (!FragmentBillList.contains(bills, payBill.getBill()))
                bills.add(payBill.getBill());
        }
        String billsCount = bills.size() + " " + "قبض";
        archivedBillsCount.setText(billsCount);
    }

    /**
     * Builds the filtered list. An empty selection list goes to PayBill.filterBy as null rather
     * than as an empty array, and the result is narrowed to thisBuilding, reversed, and reduced to
     * one bill per entry as FragmentBillList.contains decides. After the reversal, the first pay
     * bill met for each bill wins. The remove-filter button and yellow colour appear only when
     * filterd is true and at least one criterion is set.
     */
    protected ArrayList<Bill> fillAdapter() {
        ArrayList<Bill> newBills = new ArrayList<>();
        remove_filter.setVisibility(filterd && ((selectedStatus.size() > 0 || selectedCompanies.size() > 0 || thisBuilding != null)) ? View.VISIBLE : View.GONE);
        fabFilter.setColorNormal(filterd && (selectedStatus.size() > 0 || selectedCompanies.size() > 0 || thisBuilding != null) ? getContext().getResources().getColor(R.color.yellow) : getContext().getResources().getColor(R.color.white));

        Bill.BillState[] states = new Bill.BillState[selectedStatus.size()];
        states = selectedStatus.toArray(states);
        Bill.BillCompany[] companies  = new Bill.BillCompany[selectedCompanies.size()];
        companies = selectedCompanies.toArray(companies);
        List<PayBill> newPayBills =  PayBill.getFilteredBuildingPaybills(PayBill.filterBy(selectedCompanies.size() > 0 ? companies : null   , selectedStatus.size() > 0 ? states : null), thisBuilding);
        Collections.reverse(newPayBills);
        for (PayBill payBill : newPayBills) {
            if (!FragmentBillList.contains(newBills, payBill.getBill()))
                newBills.add(payBill.getBill());
        }
        return newBills;
    }


    /**
     * Unchecking each row fires its listener, so selectedStatus and selectedCompanies shrink as a
     * side effect.
     */
    private void deSelectAllCheckBox() {
        for (SimpleCheckBox cb : stateCheckboxArray) {
            cb.getCheckBox().setChecked(false);
        }
        for (SimpleCheckBox cb : companyCheckboxArray) {
            cb.getCheckBox().setChecked(false);
        }
    }



    /**
     * No reload happens here; it only ends the swipe spinner, and the data arrives later through
     * getUserPayBills.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the header of the periods sheet for the tapped bill. When getLast returns null, only
     * the title and subtitle change, and the state label, icon and building tag keep whatever the
     * previous bill set.
     */
    private void setBillInBottomSheet(Bill bill) {
        title.setText(bill.toString());
        subTitle.setText("\u0634\u0646\u0627\u0633\u0647 " + String.valueOf(bill.BillCode));
        // Non-empty extra info replaces the code-based subtitle: a Fine bill shows it after the
        // car-name label, and any other company shows it after the mobile label.
        if (bill.getExtraInfo() != null && !bill.getExtraInfo().equals("")) {
            subTitle.setText(bill.getBillCompany().equals(Bill.BillCompany.Fine) ? getResources().getString(R.string.car_name) + " " + bill.getExtraInfo() : getResources().getString(R.string.extra_name_mobile) + " " + bill.getExtraInfo());
        } else {
            subTitle.setText("\u0634\u0646\u0627\u0633\u0647 " + String.valueOf(bill.BillCode));
        }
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

            // Bills that are neither Payed nor Postponed get the coloured icon on a bill-specific
            // background; Payed and Postponed ones get the gray icon on the plain list background.
            if (!bill.getLast().State.equals(Bill.BillState.Payed) && !bill.getLast().State.equals(Bill.BillState.Postponed)) {
                bill_icon_background.setBackgroundResource(bill.getBillViewDrawableBottom());
                icon.setImageResource(bill.getBillColoredIconRes());
            } else {
                bill_icon_background.setBackgroundResource(R.drawable.list_icon_background);
                icon.setImageResource(bill.getBillGrayIconRes());
            }
            // A building id other than -1 shows the building tag, -1 with a house shows the unit
            // tag, and -1 with no house hides the tag.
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
     * Collects the distinct companies over all pay bills in first-seen order, deriving a missing
     * company from the bill code through Bill.getAutoBillCompany. index always equals the list
     * size, so add(index, …) appends. For example, pay bills with companies null (derived as A), B
     * and A yield filters A then B. With no pay bills the result is an empty array.
     */
    public static BillCompanyFilter[] getAvailableBillType() {
        List<PayBill> payBills = PayBill.all();
        ArrayList<Bill.BillCompany> bills = new ArrayList<>();
        ArrayList<BillCompanyFilter> arr = new ArrayList<>();
        int index = 0;
        if (payBills.size() > 0) {
            for (int i = 0; i < payBills.size(); i++) {
                Bill.BillCompany com = payBills.get(i).company == null ? Bill.getAutoBillCompany(payBills.get(i).billCode) : payBills.get(i).company;
                if (!bills.contains(com)) {
                    bills.add(index, com);
                    index++;
                }
            }
            for (int i = 0; i < bills.size(); i++) {
                arr.add(new BillCompanyFilter(bills.get(i)));
            }
        }
        return arr.toArray(new BillCompanyFilter[arr.size()]);
    }

    /**
     * Matches on the bill code alone, compared with ==, and returns at the first hit.
     */
    public static boolean isContain(List<Bill> list, PayBill bill) {
        for (Bill b : list) {
            if (b.BillCode == bill.billCode)
                return true;
        }
        return false;
    }

    /**
     * Rows currently shown by mAdapter. onResume, apply, remove-filter and the server callback
     * each replace it, and the click and long-click handlers index into it by adapter position.
     */
    List<Bill> billList;

    /**
     * All periods of the bill last tapped, sorted by listItemClick; shared with customBillAdapter
     * and passed by reference to the host on long-click.
     */
    List<PayBill> allPayBills;
    CustomPayBillAdapter customBillAdapter;

    /**
     * Pairs a state with its row label. The one-argument constructor calls state.toString(), so it
     * needs a non-null state; the select-all row uses the two-argument form with a null state.
     */
    class BillStateFilter {
        String title;
        Bill.BillState state;

        public BillStateFilter(Bill.BillState state, String title) {
            this.state = state;
            this.title = title;
        }

        public BillStateFilter(Bill.BillState state) {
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
     * Pairs a company with its label; the one-argument form takes the default title from
     * Bill.getDefTitleForCompany. equals compares only the company, by identity, and ignores the
     * title.
     */
    public static class BillCompanyFilter {
        String title;
        Bill.BillCompany company;

        public BillCompanyFilter(Bill.BillCompany company, String title) {
            this.company = company;
            this.title = title;
        }

        public BillCompanyFilter(Bill.BillCompany company) {
            this.company = company;
            this.title = Bill.getDefTitleForCompany(company);
        }

        public Bill.BillCompany getCompany() {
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
            if (o != null && o instanceof BillCompanyFilter && company == ((BillCompanyFilter) o).company)
                return true;
            return false;
        }
    }

    /**
     * Builds the list and adapter on a background thread, then attaches the adapter and the
     * fade-in animation on the main thread in onPostExecute. Exceptions are printed and swallowed,
     * and the result string is always "Executed".
     */
    private class LoadData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args0) {
            try {
                billList = getBillList();
                mAdapter = new PayBillAdapter(getActivity(), billList, FragmentPayBillList.this);
                companyItems = getAvailableBillType();
                if (companyItems == null) {
                    companyItems = new BillCompanyFilter[]{new BillCompanyFilter(null, "")};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mRecyclerView.setAdapter(mAdapter);
            coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
            coordinatorLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            Log.v("onPreExecute", "" + System.currentTimeMillis());
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    protected RecyclerView mRecyclerView;
    protected PayBillAdapter mAdapter;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fabAdd;
    FloatingActionButton fabInquiry;

    /**
     * Deduplicates unarchived pay bills by bill code and, when thisBuilding is set, keeps only
     * those whose buildingId equals its spBuildingId. It assigns the field billList as it goes, so
     * the field and the return value are the same list.
     */
    private List<Bill> getBillList() {
        billList = new ArrayList<>();
        List<PayBill> allBuildingPaybills = PayBill.getUnArchivedPaybills();
        for (PayBill payBill : allBuildingPaybills) {
            if (!isContain(billList, payBill) && (thisBuilding == null || (thisBuilding != null && payBill.buildingId == thisBuilding.spBuildingId)))
                billList.add(payBill.getBill());
        }
        return billList;
    }


    FloatingActionButton fabFilter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fetches the user's pay bills from the server, scoped to building when one is given. The call
     * ends early, with the overlay stopped, when ApiAccess.forceOnline returns true. On success
     * the local pay bills are cleared first, either all of them or only the building's, before the
     * response is parsed.
     */
    public void getUserPayBills(final Context context, final View layoutProgressBar, final Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            final ApiBill apiBill = new ApiBill(context);
            apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Result, Object obj) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        if (building == null) {
                            PayBill.clearAll();
                        } else {
                            PayBill.clearAllBuildingsPayBill(building);
                        }
                        billList = new ArrayList<>();
                        try {
                            // The response body arrives as UTF-8 bytes holding a JSON object whose
                            // data array lists pay bills. Each entry is parsed on its own, so a
                            // malformed entry is skipped without dropping the rest.
                            String resultTxt = new String((byte[]) obj, "UTF-8");
                            JSONObject result = new JSONObject(resultTxt);
                            JSONArray archivedData = (JSONArray) result.get("data");
                            for (int i = 0; i < archivedData.length(); i++) {
                                try {

                                    PayBill payBill = GetUserDataActivity.parsePayBill((JSONObject) archivedData.get(i));
                                    // Archived pay bills and repeated bill codes are left out,
                                    // matching what getBillList shows from local data.
                                    if (!FragmentPayBillList.isContain(billList, payBill) && !payBill.isArchive) {
                                        billList.add(payBill.getBill());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mAdapter = new PayBillAdapter(context, billList, FragmentPayBillList.this);
                            mRecyclerView.setAdapter(mAdapter);
                            // The new list comes straight from the server without filters, so
                            // filterd is cleared.
                            filterd = false;
                            setArchivedBillCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed call shows the server's message text as a toast.
                        new MessageToast(context, Result).show(0);
                        BaseActivity.stopProgress(layoutProgressBar);
                    }
                }
            });
            apiBill.getUserBills(building);
        } catch (Exception e) {
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }

    /**
     * companyItems is rebuilt from pay bills in ui_init and onResume, while stateItems is fixed.
     * filterd is true only between apply and a later remove-filter or server refresh.
     */
    BillCompanyFilter[] companyItems;
    BillStateFilter[] stateItems;
    boolean filterd = false;

    /**
     * Rebuilds the state rows, company rows and building radio buttons. Each item row's listener
     * is attached before its check state is restored from the static lists, so restoring re-adds
     * entries already present, which the contains test makes a no-op. The select-all listeners are
     * attached only after all rows exist, so select-all rows checked during restoring do not
     * cascade.
     */
    private void initFilters() {

        state_layout.removeAllViewsInLayout();
        stateCheckboxArray = new ArrayList<>();
        final BillStateFilter allState = new BillStateFilter(null, getResources().getString(R.string.all_status));
        final SimpleCheckBox allStateCheckBox = new SimpleCheckBox(getContext(), null);
        allStateCheckBox.getTitle().setText(allState.getTitle());
        state_layout.addView(allStateCheckBox);
        stateCheckboxArray.add(allStateCheckBox);

        for (int i = 0; i < stateItems.length; i++) {
            SimpleCheckBox sb = new SimpleCheckBox(getContext(), null);
            final BillStateFilter item = stateItems[i];
            sb.getTitle().setText(item.title);
            sb.getCheckBox().setTag(item.state);
            state_layout.addView(sb);
            stateCheckboxArray.add(sb);
            sb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        selectedStatus.remove(item.state);
                        // Unchecking any single state also unchecks select-all; the select-all
                        // listener then sees fewer than all states selected and leaves the other
                        // rows alone.
                        allStateCheckBox.getCheckBox().setChecked(false);
                    } else {
                        if (!selectedStatus.contains(item.state))
                            selectedStatus.add(item.state);
                        // Once every state is chosen, the select-all row is checked to match.
                        if (selectedStatus.size() == stateItems.length) {
                            allStateCheckBox.getCheckBox().setChecked(true);
                        }
                    }
                }
            });
            try {
                for (Bill.BillState state : selectedStatus) {
                    if (sb.getCheckBox().getTag().equals(state)) {
                        sb.getCheckBox().setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        company_layout.removeAllViewsInLayout();
        companyCheckboxArray = new ArrayList<>();
        // The company select-all row uses a fixed label, while the state one uses a string
        // resource.
        final BillCompanyFilter allCompanies = new BillCompanyFilter(null, "همه قبوض");
        final SimpleCheckBox allCompanyCheckbox = new SimpleCheckBox(getContext(), null);
        allCompanyCheckbox.getTitle().setText(allCompanies.getTitle());
        company_layout.addView(allCompanyCheckbox);
        companyCheckboxArray.add(allCompanyCheckbox);

        for (int i = 0; i < companyItems.length; i++) {
            SimpleCheckBox sb = new SimpleCheckBox(getContext(), null);
            final BillCompanyFilter item = companyItems[i];
            sb.getTitle().setText(item.title);
            sb.getCheckBox().setTag(item.company);
            company_layout.addView(sb);
            companyCheckboxArray.add(sb);
            sb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        selectedCompanies.remove(item.company);
                        allCompanyCheckbox.getCheckBox().setChecked(false);
                    } else {
                        if (!selectedCompanies.contains(item.company))
                            selectedCompanies.add(item.company);
                        // Same rule as for states: select-all is checked once the selection covers
                        // every entry of companyItems.
                        if (selectedCompanies.size() == companyItems.length) {
                            allCompanyCheckbox.getCheckBox().setChecked(true);
                        }
                    }
                }
            });
            try {
                for (Bill.BillCompany company : selectedCompanies) {
                    if (sb.getCheckBox().getTag().equals(company)) {
                        sb.getCheckBox().setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checking select-all checks every row, whose listeners add their states, and then the
        // list is replaced by all states in stateItems order. An uncheck clears all rows only when
        // every state is still selected, meaning the user unchecked select-all itself. With three
        // states the array holds four rows: unchecking Payed leaves two selected, so the cascading
        // uncheck of select-all sees 2, not 3, and keeps the rest.
        allStateCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    selectAllStateCheckBox();
                    selectedStatus = new ArrayList<>();
                    for (int i = 0; i < stateItems.length; i++) {
                        selectedStatus.add(stateItems[i].state);
                    }
                } else {
                    if (selectedStatus.size() == stateCheckboxArray.size() - 1) {
                        deSelectAllStateCheckBox();
                    }
                }
            }
        });
        allCompanyCheckbox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    selectAllCompanyCheckBox();
                    selectedCompanies = new ArrayList<>();
                    for (int i = 0; i < companyItems.length; i++) {
                        selectedCompanies.add(companyItems[i].company);
                    }
                } else {
                    if (selectedCompanies.size() == companyCheckboxArray.size() - 1) {
                        deSelectAllCompanyCheckBox();
                    }
                }
            }
        });


        // One radio button per building, with the building id narrowed to int as its view id; the
        // same narrowing in the checked test keeps the two matching.
        radioGroup.removeAllViewsInLayout();
        for (final Building building : Building.all()) {
            RadioButton rb = new RadioButton(getContext());
            rb.setTypeface(Static.Fonts.getfontMedium());
            rb.setTextColor(getContext().getResources().getColor(R.color.text_color));
            rb.setTextSize(14);
            rb.setText(building.getTitle());
            rb.setId(Long.valueOf(building.spBuildingId).intValue());
            // The initial check is set before the listener is attached, so it does not reassign
            // thisBuilding. Picking a building sets thisBuilding at once, before apply, and
            // unchecking never clears it.
            rb.setChecked(thisBuilding == null ? false : rb.getId() == (int) thisBuilding.spBuildingId);
            radioGroup.addView(rb);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        thisBuilding = building;
                    }

                }
            });
        }

    }

    /**
     * Like the other three helpers below, this fires each row's listener as it goes, so it changes
     * the static selections as well as the boxes.
     */
    private void selectAllCompanyCheckBox() {
        for (SimpleCheckBox cb : companyCheckboxArray) {
            cb.getCheckBox().setChecked(true);
        }
    }

    private void deSelectAllCompanyCheckBox() {
        for (SimpleCheckBox cb : companyCheckboxArray) {
            cb.getCheckBox().setChecked(false);
        }
    }

    private void selectAllStateCheckBox() {
        for (SimpleCheckBox cb : stateCheckboxArray) {
            cb.getCheckBox().setChecked(true);
        }
    }

    private void deSelectAllStateCheckBox() {
        for (SimpleCheckBox cb : stateCheckboxArray) {
            cb.getCheckBox().setChecked(false);
        }
    }


    /**
     * Long-click on a main list row passes the bill at that position, with the shared list and
     * adapter, so the host can change or remove it in place.
     */
    @Override
    public void listItemBillLongClicked(int pos) {
        fragmentInteractionListenerInterface.changeBill(billList.get(pos), (ArrayList<Bill>) billList, mAdapter, mRecyclerView, pos);

    }

    /**
     * Loads every pay bill with the tapped bill's code and sorts them by period year, descending
     * by case-insensitive text comparison, since the comparator compares t1 against payBill. The
     * header is filled in a separate try block, so the sheet still opens with the bill's details
     * if loading the periods fails.
     */
    @Override
    public void listItemClick(int pos) {
        try {
            allPayBills = new ArrayList<>();
            allPayBills.addAll(PayBill.get(billList.get(pos).BillCode));
            Collections.sort(allPayBills, new Comparator<PayBill>() {
                @Override
                public int compare(PayBill payBill, PayBill t1) {
                    return t1.getPeriodYear().compareToIgnoreCase(payBill.getPeriodYear());
                }
            });
            customBillAdapter = new CustomPayBillAdapter(getContext(), allPayBills, true, null, this, bottomSheetBehaviorPeriods);
            periods_recycleview.setAdapter(customBillAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setBillInBottomSheet(billList.get(pos));
            MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorPeriods);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
