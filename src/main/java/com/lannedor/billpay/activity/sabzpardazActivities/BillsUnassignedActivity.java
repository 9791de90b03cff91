/*
 * Lists payment records for one bill company and returns the one the user taps to the caller.
 * ui_init reads the "company" and "houseId" extras and asks HousesTool.getUnassigned for that
 * company's bill codes. It then keeps the latest PayBill of each code and shows those records
 * through UnassignAdapter. A tap puts the chosen record's id under "EXTRA_PAYBILLID" with
 * RESULT_OK and finishes, so the screen is meant to be started for a result.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.adapter.UnassignAdapter;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.tools.HousesTool;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BillsUnassignedActivity extends BaseActivity {

    List<Long> notAssignedBillCodes;
    List<PayBill> payBills;
    protected RecyclerView mRecyclerView;
    protected UnassignAdapter mAdapter;
    protected TextView textView;
    protected Bill.BillCompany company;
    MergedUnit thisMergedUnit;
    PayBill selectedPayBill;

    @Override
    public void onStart() {
        activityTAG = "BillsUnassignedActivity";
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_unassign);

        company = (Bill.BillCompany) getIntent().getSerializableExtra("company");
        // A missing extra yields 0 as the house id.
        Long houseId = getIntent().getLongExtra("houseId", 0);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setText("انتخاب قبض");

            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onBackPressed(); }
            });
        }

        thisMergedUnit = MergedUnit.get(houseId);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The order of these codes sets the order of the rows.
        notAssignedBillCodes = HousesTool.getUnassigned(company);

        payBills = new ArrayList<PayBill>();
        for (Long notAssignedBillCode : notAssignedBillCodes) {
            // Codes whose bill has no last record are skipped, so list positions index payBills,
            // not notAssignedBillCodes.
            PayBill payBill = Bill.get(notAssignedBillCode).getLast();
            if (payBill != null){
                payBills.add(payBill);
            }
        }

        mAdapter = new UnassignAdapter(payBills, R.layout.bill_view_select, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // payBills is the same list handed to the adapter, so the tapped position maps
                // directly to its record.
                selectedPayBill = payBills.get(position);

                Intent intent = new Intent();
                intent.putExtra("EXTRA_PAYBILLID", selectedPayBill.id);
                setResult(RESULT_OK, intent);
                finish();

            }
        }));

        // The side drawer is locked closed so it cannot be opened while the user is picking a
        // bill.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
