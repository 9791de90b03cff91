/*
 * Shows a unit's credit log as a vertical list. The PayedCharge entries come from the launching
 * intent under the key unit_credit_log_list and are handed to UnitPayHistoryAdapter inside a
 * RecyclerView. onCreate and onStart set base-class fields and defer to the base class, while
 * ui_init builds the layout, the action bar and the list.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.PayedCharge;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitPayHistoryAdapter;

import java.util.ArrayList;

public class UnitCreditLogsActivity extends BaseActivity {

    RecyclerView recyclerViewCreditLog;
    /**
     * The initial empty list is replaced in ui_init by whatever the intent carries.
     */
    ArrayList<PayedCharge> creditLogList = new ArrayList<>();

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart(), so it is already set while the base class's
        // onStart runs.
        activityTAG = "UnitCreditLogsActivity";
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
        setContentView(R.layout.activity_unit_credit_logs);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.unit_credit_log));
        }
        recyclerViewCreditLog = findViewById(R.id.list_credit_log);
        recyclerViewCreditLog.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCreditLog.setItemAnimator(new DefaultItemAnimator());
        // The list is taken from the intent extra and passed straight to the adapter.
        creditLogList = (ArrayList<PayedCharge>) getIntent().getSerializableExtra("unit_credit_log_list");
        UnitPayHistoryAdapter unitPayHistoryAdapter = new UnitPayHistoryAdapter(this, creditLogList);
        recyclerViewCreditLog.setAdapter(unitPayHistoryAdapter);
    }
}
