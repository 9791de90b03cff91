/*
 * Lists the bills that have archived pay bills and lets the user review, unarchive or delete them.
 * getBillList builds one row per bill. Tapping a row loads that bill's periods into a bottom
 * sheet, and a long press binds delete and unarchive buttons in the action bar to that row. Both
 * actions call the server first. Only on a successful, non-empty response do they change the local
 * PayBill records, drop the bill from the lists, refresh the empty view and hide the buttons.
 * Server errors show in a dialog and network failures in a toast.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.BillListAdapterInterface;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.adapter.PayBillAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentPayBillList;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchivedBillsListActivity extends BaseActivity implements ListAdaptersInterface, BillListAdapterInterface
{

    /**
     * Views of the bill summary in the period bottom sheet, filled by setBillInBottomSheet.
     */
    public View  bill_icon_background;
    public TextView     last_paybill_state;
    public View  right_layout;
    public TextView  title;
    public ImageView icon;
    public TextView  subTitle;
    ImageView building_assign_icon;
    View emptyView;

    /**
     * mAdapter shows one row per archived bill; customBillAdapter shows the selected bill's
     * periods in the bottom sheet.
     */
    protected PayBillAdapter      mAdapter;
    RecyclerView  mRecyclerView;
    CustomPayBillAdapter    customBillAdapter;
    RecyclerView  periods_recycleview;
    /**
     * bottomSheetBehaviorPeriods drives the period sheet; bg is the backdrop behind it, shown
     * while the sheet slides and hidden once the sheet is fully hidden.
     */
    BottomSheetBehavior bottomSheetBehaviorPeriods;
    View bg;
    View period_layout;

    /**
     * billList holds the rows currently shown and shrinks when a bill is unarchived or deleted;
     * allPayBills holds the periods of the last tapped bill.
     */
    List<Bill>    billList;
    List<PayBill> allPayBills;


    @Override
    public void onStart()
    {
        activityTAG = "ArchivedBillsListActivity";
        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only sets base-class flags here; the views are set up in the ui_init override.
        isMain = false;
        handleBackKey = false;


    }

    @Override
    protected void ui_init()
    {
        // The base ui_init runs first; actionBar and mDrawerLayout used below belong to the base
        // class, and actionBar may be null.
        super.ui_init();
        setContentView(R.layout.activity_archived_bills);
        if (actionBar != null)
        {
            actionBar.setTitle(getResources().getString(R.string.archived_bills));
            actionBar.getAdd().setVisibility(View.GONE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        title                  = (TextView) findViewById(R.id.title);
        subTitle               = (TextView) findViewById(R.id.subtitle);
        last_paybill_state     = (TextView) findViewById(R.id.last_paybill_state);
        right_layout           = findViewById(R.id.right_layout);
        bill_icon_background   = findViewById(R.id.bill_icon_background);
        emptyView              = findViewById(R.id.empty_view);
        building_assign_icon   = (ImageView) findViewById(R.id.building_assign_icon);
        icon   = (ImageView) findViewById(R.id.bill_icon);
        // The navigation drawer stays locked closed on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mRecyclerView = (RecyclerView) findViewWithId(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ArchivedBillsListActivity.this.getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // billList must be filled before the adapter is created, because the adapter is given this
        // list and onResume reads its size.
        billList = getBillList();
        mAdapter = new PayBillAdapter(getActivity(), billList, this);
        mRecyclerView.setAdapter(mAdapter);


        bg = findViewById(R.id.bg);
        period_layout = findViewById(R.id.period_layout);
        periods_recycleview = findViewById(R.id.periods_recycleview);
        periods_recycleview.setLayoutManager(new LinearLayoutManager(ArchivedBillsListActivity.this.getActivity()));
        periods_recycleview.setItemAnimator(new DefaultItemAnimator());
        periods_recycleview.setHasFixedSize(true);

        bottomSheetBehaviorPeriods = BottomSheetBehavior.from(period_layout);
        // The sheet starts hidden. The callback keeps bg visible during any slide and removes it
        // once the sheet reaches STATE_HIDDEN; tapping bg hides the sheet.
        bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorPeriods.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View view, int i)
            {
                if (i == BottomSheetBehavior.STATE_HIDDEN)
                {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v)
            {
                bg.setVisibility(View.VISIBLE);
            }
        });

        final ArchivedBillsListActivity activity = this;
        bg.setOnClickListener(v -> activity.bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN));

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Also called directly after an unarchive or delete, so the empty view appears when the
        // last bill is removed.
        emptyView.setVisibility(billList.size() ==0 ? View.VISIBLE : View.GONE);

    }

    private List<Bill> getBillList()
    {
        // Also assigns the field, not just the return value. Example: three archived periods of
        // one bill yield a single row, since a pay bill's bill is added only when isContain
        // reports it is not yet in the list.
        billList = new ArrayList<>();
        List<PayBill> payBills = PayBill.getArchivedPaybills();
        for (PayBill pb : payBills)
        {
            if(!FragmentPayBillList.isContain(billList , pb))
            {
                billList.add(pb.getBill());
            }
        }
        return billList;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open period sheet, and leaves the screen only when the sheet is
        // already hidden.
        if(bottomSheetBehaviorPeriods.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            bottomSheetBehaviorPeriods.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void listItemClick()
    {
        // Hides the delete and archive buttons that a long press showed; also called to reset the
        // action bar after a server call succeeds.
        actionBar.getDelete().setVisibility(View.GONE);
        actionBar.getArchive().setVisibility(View.GONE);
    }

    @Override
    public void listItemClick(int position)
    {
        actionBar.getDelete().setVisibility(View.GONE);
        actionBar.getArchive().setVisibility(View.GONE);

        // Fetches every stored pay bill with the tapped bill's BillCode, sorted so the newest
        // period year comes first.
        allPayBills = new ArrayList<>();
        allPayBills.addAll(PayBill.get(billList.get(position).BillCode));
        // Years are compared as text ignoring case, so 1402 sorts before 1401. This matches
        // numeric order only while the years have the same number of digits.
        Collections.sort(allPayBills, (billOne, billTwo) ->
                billTwo.getPeriodYear().compareToIgnoreCase(billOne.getPeriodYear()));
        // The period adapter is also given the sheet behaviour; the sheet is then filled with the
        // bill summary and toggled through MaterialSelectField.toggleBottomSheetHalf.
        customBillAdapter = new CustomPayBillAdapter(getContext(),allPayBills,true , null , this , bottomSheetBehaviorPeriods);
        periods_recycleview.setAdapter(customBillAdapter);
        setBillInBottomSheet(billList.get(position));
        MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorPeriods);
    }

    private void setBillInBottomSheet(Bill bill)
    {
        title.setText(bill.toString());
        subTitle.setText("شناسه "+ bill.BillCode);
        // With extra info present, the subtitle becomes the car_name label for Fine bills or the
        // extra_name_mobile label for others, followed by that info; otherwise it shows the bill
        // code.
        if(bill.getExtraInfo() != null && !bill.getExtraInfo().equals(""))
        {
            int id =   bill.getBillCompany().equals(Bill.BillCompany.Fine) ? R.string.car_name : R.string.extra_name_mobile;
            subTitle.setText(getResources().getString(id) + " " +bill.getExtraInfo());
        }
        else
        {
            subTitle.setText("شناسه "+ bill.BillCode);
        }

        // All styling follows the latest pay bill's state and is skipped when the bill has none,
        // leaving the views as the previous bill set them.
        if(bill.getLast() != null)
        {
            // Badge colors: Payed green, NoPayed red, Expire orange, any other state gray.
            last_paybill_state.setText(bill.getLast().State.toString());
            if (bill.getLast().State.equals(Bill.BillState.Payed))
            {
                last_paybill_state.setTextColor(getResources().getColor(R.color.green_text_color));
                last_paybill_state.setBackgroundResource(R.drawable.green_background);
            }
            else if (bill.getLast().State.equals(Bill.BillState.NoPayed))
            {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.red_background);
            }
            else if (bill.getLast().State.equals(Bill.BillState.Expire))
            {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.orange_background);
            }
            else
            {
                last_paybill_state.setTextColor(getResources().getColor(R.color.white));
                last_paybill_state.setBackgroundResource(R.drawable.gray_background);
            }

            // Paid or postponed bills get the gray icon on the neutral background; other states
            // use the bill's colored icon and background.
            if (bill.getLast().State.equals(Bill.BillState.Payed) || bill.getLast().State.equals(Bill.BillState.Postponed))
            {
                bill_icon_background.setBackgroundResource(R.drawable.list_icon_background);
                icon.setImageResource(bill.getBillGrayIconRes());
            }
            else
            {
                bill_icon_background.setBackgroundResource(bill.getBillViewDrawableBottom());
                icon.setImageResource(bill.getBillColoredIconRes());
            }

            // A buildingId other than -1 shows the building tag. A -1 with no house hides the tag,
            // and a -1 with a house shows the unit tag.
            if (bill.getLast().buildingId != -1)
            {
                building_assign_icon.setVisibility(View.VISIBLE);
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_building);
            }
            else if (bill.getLast().buildingId == -1 && bill.getLast().getHouse() == null)
            {
                building_assign_icon.setVisibility(View.GONE);
            }
            else
            {
                building_assign_icon.setVisibility(View.VISIBLE);
                building_assign_icon.setImageResource(R.mipmap.icon_list_tag_unit);
            }

        }

    }

    @Override
    public void listItemLongClicked(int position)
    {

    }

    @Override
    public void listItemBillLongClicked(int position)
    {
        // Each long press rebinds both buttons to the pressed position, replacing the listeners
        // from an earlier press, and hides the edit button.
        actionBar.getDelete().setVisibility(View.VISIBLE);
        actionBar.getEdit().setVisibility(View.GONE);
        final ArchivedBillsListActivity activity = this;
        actionBar.getDelete().setOnClickListener(v ->
        {
            // Delete proceeds only when the bill still has stored pay bills. The confirmation
            // names the bill and adds the remove-assign notice when its first pay bill is
            // assigned.
            if (PayBill.get(billList.get(position).BillCode).size() > 0)
            {
                String messageStr = String.format(getResources().getString(R.string.are_you_sure),
                        billList.get(position).toString());

                String messagePhone = messageStr;
                if (PayBill.get(billList.get(position).BillCode).get(0).isAssigned())
                {
                    messagePhone += "\n" + getResources().getString(R.string.remove_assign);
                }

                MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(ArchivedBillsListActivity.this, getResources().getString(R.string.delete), messagePhone, true, (dialog1) ->
                {
                    // Confirming triggers the server delete; nothing local changes until that call
                    // succeeds.
                    DropBillToServer(ArchivedBillsListActivity.this, billList.get(position));
                });

                materialDeleteDialog.show();
            }
        });

        actionBar.getArchive().setVisibility(View.VISIBLE);
        actionBar.getArchive().setImageResource(R.mipmap.icon_bill_unarchive);
        // Passes false, sent to the server as flag 0, for the bill at the long-pressed position.
        actionBar.getArchive().setOnClickListener(v -> activity.unarchivePayBillToServer(activity , activity.billList.get(position) , false));
    }

    private void unarchivePayBillToServer(Context context, Bill bill, boolean value)
    {

        // Progress is shown before the connectivity check and is stopped on every exit: the early
        // return, the response and the failure.
        startProgress(layoutProgressBar);

        // A true result from ApiAccess.forceOnline ends the method without sending a request.
        if (ApiAccess.forceOnline(context, 0, true))
        {
            stopProgress(layoutProgressBar);
            return;
        }

        // The request uses the spBillId of the bill's first pay bill, so PayBill.get must return
        // at least one entry; the flag is "1" to archive and "0" to unarchive.
        RetrofitClient.getApiService(context).archiveUnArchiveBill(
                String.valueOf(PayBill.get(bill.BillCode).get(0).spBillId),
                value ? "1" : "0")
                .enqueue(new Callback<Object>()
                {
                    @Override
                    public void onResponse(Call<Object> call,
                                           Response<Object> response)
                    {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null)
                        {
                            // update local
                            for (PayBill payBill : PayBill.get(bill.BillCode))
                            {
                                // Every pay bill of the bill gets the new flag and is saved.
                                // Because the bill appears once in billList, removing it again on
                                // later passes finds nothing to remove.
                                payBill.setArchive(value);
                                payBill.update();
                                billList.remove(bill);
                                mAdapter.billList.remove(bill);
                                mAdapter.notifyDataSetChanged();

                            }
                            // Refreshes the empty view and hides the action buttons that belonged
                            // to the removed row.
                            onResume();
                            listItemClick();
                        }
                        else
                        {
                            String message = null;
                            try
                            {
                                // Any problem reading the error falls back to the try_again text:
                                // a missing body, non-JSON text, or a missing or non-string msg.
                                String error = response.errorBody().string();
                                JSONObject jsonError = new JSONObject(error);
                                message = (String) jsonError.get("msg");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                message = context.getString(R.string.try_again);
                            }
                            String titleM = context.getResources().getString(R.string.error);
                            MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, titleM, message, true);
                            materialMessageDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t)
                    {
                        stopProgress(layoutProgressBar);
                        String message = context.getString(R.string.try_again);
                        new MessageToast(context, message).show(Toast.LENGTH_SHORT);

                    }
                });
    }

    private void DropBillToServer(Context context, Bill bill)
    {

        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(context, 0, false))
        {
            stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        // building_id is sent only when the first pay bill has a buildingId other than -1;
        // remove_all_period is always sent as 1.
        if (PayBill.get(bill.BillCode).get(0).buildingId != -1)
        {
            params.put("building_id", String.valueOf(PayBill.get(bill.BillCode).get(0).buildingId));
        }
        params.put("remove_all_period", String.valueOf(1));

        // The first pay bill supplies the server id and both codes as the call's arguments.
        RetrofitClient.getApiService(context).dropBill(
                String.valueOf(PayBill.get(bill.BillCode).get(0).spBillId),
                String.valueOf(PayBill.get(bill.BillCode).get(0).billCode),
                String.valueOf(PayBill.get(bill.BillCode).get(0).payCode),
                params).enqueue(new Callback<Object>()
        {
            @Override
            public void onResponse(Call<Object> call,
                                   Response<Object> response)
            {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null)
                {
                    // update local
                    for (PayBill payBill : PayBill.get(bill.BillCode))
                    {
                        // Every local pay bill with this BillCode is deleted, and the bill leaves
                        // both lists.
                        payBill.delete();
                        billList.remove(bill);
                        mAdapter.billList.remove(bill);
                        mAdapter.notifyDataSetChanged();
                    }

                    onResume();
                    listItemClick();
                }
                else
                {
                    String message = null;
                    try
                    {
                        String error = response.errorBody().string();
                        JSONObject jsonError = new JSONObject(error);
                        message = (String) jsonError.get("msg");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Same fallback as the unarchive call: any failure to read msg from the
                        // error body shows the try_again text.
                        message = context.getString(R.string.try_again);
                    }
                    String titleM = context.getResources().getString(R.string.error);
                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, titleM, message, true);
                    materialMessageDialog.show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t)
            {
                stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);

            }
        });
    }
}
