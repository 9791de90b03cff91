/*
 * Lists bills whose payment records are archived and lets the user inspect, unarchive or delete
 * them. ui_init builds billList once from PayBill.getArchivedPaybills and hands it, with this
 * activity as listener, to a PayBillAdapter; the ListAdaptersInterface and
 * BillListAdapterInterface methods below react to clicks. A tap fills a hidden bottom sheet with
 * the bill's periods; a long click shows delete and unarchive buttons whose handlers call the
 * server and, on success, change the local PayBill rows and remove the bill from both billList and
 * the adapter's list. onResume then shows the empty view once billList is empty.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.BillListAdapterInterface;
import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentPayBillList;
import com.lannedor.billpay.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.adapter.PayBillAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArchivedBillsListActivity extends BaseActivity  implements ListAdaptersInterface, BillListAdapterInterface {

    protected PayBillAdapter mAdapter;
    /**
     * One Bill per archived bill found by getBillList; the click handlers index it by adapter
     * position.
     */
    List<Bill> billList;

    RecyclerView mRecyclerView;


    View period_layout;
    RecyclerView periods_recycleview;
    BottomSheetBehavior bottomSheetBehaviorPeriods;
    public TextView title, subTitle, last_paybill_state;
    public View right_layout,bill_icon_background;
    public ImageView icon;
    ImageView building_assign_icon;
    /**
     * Every PayBill period of the bill last tapped, newest period year first; rebuilt on each tap.
     */
    List<PayBill> allPayBills;
    CustomPayBillAdapter customBillAdapter;
    /**
     * bg dims the screen behind the periods sheet; emptyView is shown when no archived bill
     * remains.
     */
    View bg,emptyView;


    @Override
    public void onStart() {
        // Set before super.onStart so that any tag-based work in the base onStart sees this
        // screen's name.
        activityTAG = "ArchivedBillsListActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.activity_archived_bills);


        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.archived_bills));
            actionBar.getAdd().setVisibility(View.GONE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.subtitle);
        last_paybill_state = findViewById(R.id.last_paybill_state);
        right_layout = findViewById(R.id.right_layout);
        bill_icon_background =  findViewById(R.id.bill_icon_background);
        emptyView = findViewById(R.id.empty_view);
        building_assign_icon = findViewById(R.id.building_assign_icon);
        icon = findViewById(R.id.bill_icon);



        // Keeps the navigation drawer closed and prevents opening it on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mRecyclerView = (RecyclerView) findViewWithId(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Built once here; afterwards it changes only when the server callbacks remove a bill,
        // never by reloading from storage.
        billList = getBillList();
        mAdapter = new PayBillAdapter(getActivity(), billList, ArchivedBillsListActivity.this);
        mRecyclerView.setAdapter(mAdapter);

        bg = findViewById(R.id.bg);
        period_layout = findViewById(R.id.period_layout);
        periods_recycleview = (RecyclerView) findViewById(R.id.periods_recycleview);
        periods_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        periods_recycleview.setItemAnimator(new DefaultItemAnimator());
        periods_recycleview.setHasFixedSize(true);

        bottomSheetBehaviorPeriods = BottomSheetBehavior.from(period_layout);
        // The periods sheet starts hidden and opens only from listItemClick(int).
        bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorPeriods.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View v, int newState) {
                // The dim overlay appears as soon as the sheet slides and is removed only once the
                // sheet is fully hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);

            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area closes the sheet, which then hides bg through the
                // callback above.
                bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // Also called from the server callbacks after a removal, so the empty view appears once
        // the last bill is gone.
        emptyView.setVisibility(billList.size() == 0 ? View.VISIBLE : View.GONE);

    }

    private List<Bill> getBillList() {
        billList = new ArrayList<>();
        List<PayBill> payBillList = PayBill.getArchivedPaybills();
        // An archived bill can have several PayBill periods; a period adds its Bill only when
        // FragmentPayBillList.isContain does not find it already in billList, so three periods of
        // one bill give a single entry whenever isContain matches them.
        for (PayBill payBill : payBillList) {
            if (!FragmentPayBillList.isContain(billList, payBill))
                billList.add(payBill.getBill());
        }
        return billList;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open periods sheet; only when the sheet is already hidden does the
        // normal back handling run.
        if (bottomSheetBehaviorPeriods.getState() != BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }


    @Override
    public void listItemLongClicked(int position) {

    }

    @Override
    public void listItemBillLongClicked(final int position) {
        // A long click switches the action bar into selection mode: delete and archive become
        // visible and edit is hidden.
        actionBar.getDelete().setVisibility(View.VISIBLE);
        actionBar.getEdit().setVisibility(View.GONE);
        // These listeners are replaced on every long click, so they always act on the most
        // recently long-pressed position.
        actionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the bill has no PayBill rows, since both the dialog text
                // and the server call read the first one.
                if (PayBill.get(billList.get(position).BillCode).size() > 0) {
                    String title = getResources().getString(R.string.delete);
                    String textDialog = "";
                    // Assigned bills get an extra line in the confirmation text; otherwise the
                    // text is the same.
                    if (PayBill.get(billList.get(position).BillCode).get(0).isAssigned())//bill assigned to unit
                    {
                        textDialog = String.format(getResources().getString(R.string.are_you_sure), billList.get(position).toString());
                        textDialog += "\n" + getResources().getString(R.string.remove_assign);
                    } else
                        textDialog = String.format(getResources().getString(R.string.are_you_sure), billList.get(position).toString());
                    MaterialDeleteDialog.OnAcceptListener onAcceptListener = new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            // Deletion starts only after the user accepts the dialog.
                            DropBillToServer(ArchivedBillsListActivity.this, billList.get(position));

                        }
                    };
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(ArchivedBillsListActivity.this, title, textDialog, true, onAcceptListener);

                    materialDeleteDialog.show();
                }
            }
        });


        actionBar.getArchive().setVisibility(View.VISIBLE);
        // The archive button is reused with an unarchive icon; the false passed below moves the
        // bill out of the archive.
        actionBar.getArchive().setImageResource(R.mipmap.icon_bill_unarchive);
        actionBar.getArchive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unarchivePayBillToServer(ArchivedBillsListActivity.this, billList.get(position), false);

            }
        });
    }


    @Override
    public void listItemClick() {
        // A click without a position leaves selection mode by hiding the delete and archive
        // buttons.
        actionBar.getDelete().setVisibility(View.GONE);
        actionBar.getArchive().setVisibility(View.GONE);
    }

    @Override
    public void listItemClick(int position) {
        actionBar.getDelete().setVisibility(View.GONE);
        actionBar.getArchive().setVisibility(View.GONE);
        allPayBills = new ArrayList<>();
        allPayBills.addAll(PayBill.get(billList.get(position).BillCode));
        // Sorts period years as strings in descending order, ignoring case; for example "1402"
        // comes before "1399" because '4' is greater than '3' at the second character.
        Collections.sort(allPayBills, new Comparator<PayBill>() {
            public int compare(PayBill o1, PayBill o2) {
                return o2.getPeriodYear().compareToIgnoreCase(o1.getPeriodYear());
            }
        });

        customBillAdapter = new CustomPayBillAdapter(getContext(), allPayBills, true, null, this, bottomSheetBehaviorPeriods);
        periods_recycleview.setAdapter(customBillAdapter);
        setBillInBottomSheet(billList.get(position));

        // Opens the sheet to half height only after its period list and header are filled.
        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorPeriods);

    }

    private void setBillInBottomSheet(Bill bill) {
        title.setText(bill.toString());
        // The default subtitle is a fixed prefix plus the bill code; it is replaced just below
        // when extra info is present.
        subTitle.setText("شناسه " + String.valueOf(bill.BillCode));

        if (bill.getExtraInfo() != null && !bill.getExtraInfo().equals("")) {
            // Non-empty extra info replaces the code: for Fine bills it follows the car_name
            // string, for every other company the extra_name_mobile string.
            subTitle.setText(bill.getBillCompany().equals(Bill.BillCompany.Fine) ?
                    getResources().getString(R.string.car_name) + " " + bill.getExtraInfo() :
                    getResources().getString(R.string.extra_name_mobile) + " " + bill.getExtraInfo());
        } else
            subTitle.setText("شناسه " + String.valueOf(bill.BillCode));
        // With no last period, the state badge, icon and building tag keep whatever they showed
        // for the previously opened bill.
        if (bill.getLast() != null) {
            last_paybill_state.setText(bill.getLast().State.toString());

            // Badge colours follow the last state: Payed is green, NoPayed red, Expire orange and
            // any other state gray.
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

            // Payed and Postponed bills get the gray icon on the list background; every other
            // state uses the bill's coloured icon and its own background drawable.
            if (bill.getLast().State.equals(Bill.BillState.Payed) || bill.getLast().State.equals(Bill.BillState.Postponed)) {
                bill_icon_background.setBackgroundResource(R.drawable.list_icon_background);
                icon.setImageResource(bill.getBillGrayIconRes());
            } else {
                bill_icon_background.setBackgroundResource(bill.getBillViewDrawableBottom());
                icon.setImageResource(bill.getBillColoredIconRes());
            }

            // A buildingId other than -1 shows the building tag; with -1 the tag is hidden when
            // there is no house and shows the unit icon otherwise.
            if (bill.getLast().buildingId != -1) {
                building_assign_icon.setVisibility(View.VISIBLE);//for assign units
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_building);
            } else if (bill.getLast().buildingId == -1 && bill.getLast().getHouse() == null)
                building_assign_icon.setVisibility(View.GONE);//for unassigned units
            else {
                building_assign_icon.setVisibility(View.VISIBLE);
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_unit);
            }

        }
    }

    private void unarchivePayBillToServer(final Context context, final Bill bill, final boolean archive) {

        // The progress view is stopped on every exit path: the early return, the result callback
        // and the exception handler.
        startProgress(layoutProgressBar);

        try {
            // When forceOnline returns true, no request is sent and only the progress view is
            // stopped.
            boolean isOnline = ApiAccess.forceOnline(context, 0, true);

            if (isOnline) {
                stopProgress(layoutProgressBar);

                return;
            }

            ApiBill apiBill = new ApiBill(context);
            apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object ouputData) {
                    stopProgress(layoutProgressBar);


                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // On success each PayBill of the bill gets the new archive flag and is
                        // saved, the bill is removed from billList and from the adapter's own
                        // list, and the adapter is refreshed.
                        for (PayBill payBill : PayBill.get(bill.BillCode)) {
                            payBill.setArchive(archive);
                            payBill.update();
                            billList.remove(bill);
                            mAdapter.billList.remove(bill);
                            mAdapter.notifyDataSetChanged();
                        }
                        // onResume re-evaluates the empty view, and listItemClick hides the
                        // selection buttons left over from the long click.
                        onResume();
                        listItemClick();

                    } else {
                        String title = context.getResources().getString(R.string.error);
                        // On failure the server's message is shown in an error dialog and the
                        // local rows stay unchanged.
                        new MaterialMessageDialog(context, title, message, true).show();
                    }
                }
            });
            // Only the first PayBill of the bill is sent; if the bill has none, get(0) throws and
            // the catch below shows a retry toast.
            apiBill.archiveUnArchiveBill(PayBill.get(bill.BillCode).get(0), archive);
        } catch
        (Exception ex) {
            // Any exception while preparing or sending the request ends the progress and shows a
            // try-again toast instead of a dialog.
            stopProgress(layoutProgressBar);
            MessageToast msg = new MessageToast(context, context.getString(R.string.try_again));
            msg.show(0);
        }

    }

    private void DropBillToServer(final Context context, final Bill bill) {

        startProgress(layoutProgressBar);

        try {
            // Same early exit as in unarchivePayBillToServer, but forceOnline gets false as its
            // last argument.
            boolean isOnline = ApiAccess.forceOnline(context, 0, false);

            if (isOnline) {
                stopProgress(layoutProgressBar);
                return;
            }


            ApiBill apiBill = new ApiBill(context);
            apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object ouputData) {
                    stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // On success each local PayBill of the bill is deleted and the bill leaves
                        // both lists, the same way the unarchive flow removes it.
                        for (PayBill payBill : PayBill.get(bill.BillCode)) {
                            payBill.delete();
                            billList.remove(bill);
                            mAdapter.billList.remove(bill);
                            mAdapter.notifyDataSetChanged();
                        }
                        onResume();
                        listItemClick();

                    } else {
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, message, true).show();
                    }

                }
            });
            // The request uses the bill's first PayBill, with true as the second argument to
            // dropBill.
            apiBill.dropBill(PayBill.get(bill.BillCode).get(0), true);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast msg = new MessageToast(context, context.getString(R.string.try_again));
            msg.show(0);
        }

    }



}
