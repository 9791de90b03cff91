/*
 * Picker that lists, for one bill company, the latest payment record of each bill code HousesTool
 * reports as unassigned. The company and a house id come from intent extras. Tapping a row returns
 * that record's id under EXTRA_PAYBILLID with RESULT_OK and closes the screen, so the caller must
 * start it for a result.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.app.Activity;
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
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.tools.HousesTool;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.adapter.UnassignAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BillsUnassignedActivity extends BaseActivity {
    protected RecyclerView mRecyclerView;
    protected TextView textView;
    protected Bill.BillCompany company;
    protected UnassignAdapter mAdapter;
    PayBill selectedPayBill;
    MergedUnit thisMergedUnit;
    List<PayBill> payBills;
    List<Long> notAssignedBillCodes;


    @Override
    public void onStart() {
        // Set before super.onStart() so the analytics event uses this screen's name.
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
        // A missing houseId extra falls back to 0.
        Long mergedUnitId = getIntent().getLongExtra("houseId", 0L);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);

            actionBar.getTitleView().setText("انتخاب قبض");
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(view -> onBackPressed());
        }
        thisMergedUnit = MergedUnit.get(mergedUnitId);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notAssignedBillCodes = HousesTool.getUnassigned(company);
        payBills = new ArrayList<>();

        // Codes whose Bill has no last record are skipped, so payBills can be shorter than
        // notAssignedBillCodes. Both the adapter and the click handler index payBills, so
        // positions still match.
        for (Long code : notAssignedBillCodes) {
            PayBill lastPayBill = Bill.get(code).getLast();
            if (lastPayBill != null)
                payBills.add(lastPayBill);
        }
        mAdapter = new UnassignAdapter(payBills, R.layout.bill_view_select, this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), (View view, final int position) -> {
                    // The position is read from payBills, the same list the adapter shows.
                    selectedPayBill = payBills.get(position);

                    Intent returnIntent = new Intent();
                    // Same extra key that BillDetailViewDialog reads to load a record.
                    returnIntent.putExtra("EXTRA_PAYBILLID",  selectedPayBill.id);
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }));


        // Relies on mDrawerLayout having been assigned before this point; the drawer is kept shut
        // on this screen.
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
