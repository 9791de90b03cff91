/*
 * Lists every PayBill that shares the bill code of the record named by EXTRA_PAYBILLID, sorted by
 * period year from newest to oldest. ui_init only sets the layout, configures the action bar and
 * locks the drawer. onResume does the loading, so the list and a new adapter are rebuilt each time
 * the activity comes to the foreground.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.adapter.PayBillsPeriodsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PayBillPeriodsActivity extends BaseActivity {
    int payBillId;
    PayBill payBill;
    protected RecyclerView mRecyclerView;
    protected PayBillsPeriodsAdapter mAdapter;
    List<PayBill> payBills;

    @Override
    public void onStart() {
        activityTAG = "PayBillPeriodsActivity";
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.paybill_periods_activity);


        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.periods));
            actionBar.getBack().setOnClickListener(v -> onBackPressed());

        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }



    @Override
    public void onResume() {
        super.onResume();

        // Nothing is loaded when the intent has no extras, and the list stays empty.
        if (getIntent() != null && getIntent().getExtras() != null){
            // getInt returns 0 if the key is absent.
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            payBill = PayBill.get(payBillId);

            mRecyclerView = (RecyclerView) this.findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            payBills = new ArrayList<>();

            payBills.clear();
            // Loads every record with this bill code through PayBill.get's bill-code form, so the
            // chosen record appears in the list along with its other periods.
            payBills.addAll(PayBill.get(payBill.billCode));
            // The comparator compares right with left, which gives descending order; getPeriodYear
            // strings are compared lexically, ignoring case.
            Collections.sort(payBills, (leftPayBill, rightPayBill) -> rightPayBill.getPeriodYear().compareToIgnoreCase(leftPayBill.getPeriodYear()));

            mAdapter = new PayBillsPeriodsAdapter(this, payBills);

            mRecyclerView.setAdapter(mAdapter);

        }


    }



    /**
     * Wraps the base context with Calligraphy so the activity's views use its custom fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
