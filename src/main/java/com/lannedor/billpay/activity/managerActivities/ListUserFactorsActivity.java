/*
 * Lists a unit's invoices, split into paid and unpaid, fetched from the server. ui_init reads the
 * unit, wires the two tab views to ClickListener and loads with the current factorStatus; each tap
 * changes the static factorStatus and reloads. getUserCartableFromServer builds a
 * CatrableUserAdapter from the parsed response, toggles the empty view and calls onResume to
 * recolor the tabs. The recycler view, progress view, list and status are static, so they are
 * shared across instances, and onDestroy clears the view references only while they still point at
 * this instance's views.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.CatrableUserAdapter;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ListUserFactorsActivity extends BaseActivity {

    public static RecyclerView mRecyclerView;
    public static ArrayList<BuildingCartableManager> cartableList = new ArrayList<>();
    /**
     * Being static, the last tab chosen is kept when the screen is opened again in the same
     * process, and the list loads on that tab.
     */
    static ApiCartable.FactorStatus factorStatus = ApiCartable.FactorStatus.paid;
    public static View layoutProgressBar;
    View payedFactor, notPayedFactor, emptyLayout;
    MergedUnit thisMergedUnit;
    TextView empty_title;

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_list_user_facors);
        // The unit comes from the "unit_id" long extra; when no unit matches, the activity
        // finishes without wiring any views.
        thisMergedUnit = MergedUnit.get(
                getIntent().getExtras().getLong("unit_id"));
        emptyLayout = findViewById(R.id.empty_layout);
        empty_title = (TextView) findViewById(R.id.empty_title);
        if (thisMergedUnit == null)
            finish();
        else {
            // The title is a fixed prefix followed by the unit's title.
            actionBar.setTitle("پرداخت های واحد " + thisMergedUnit.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            // Locks the drawer closed so it cannot be swiped open on this screen.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            payedFactor = findViewById(R.id.payed_factor);
            notPayedFactor = findViewById(R.id.not_payed_factor);
            payedFactor.setOnClickListener(ClickListener);
            notPayedFactor.setOnClickListener(ClickListener);
            layoutProgressBar = findViewById(R.id.layoutProgressBar);
            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            getUserCartableFromServer(getContext(), thisMergedUnit.buildingId,
                    thisMergedUnit, mRecyclerView, factorStatus, layoutProgressBar);

        }
    }

    /**
     * Shared by both tab views; a click from any other view id keeps factorStatus and just
     * reloads.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.payed_factor:
                    factorStatus = ApiCartable.FactorStatus.paid;
                    break;
                case R.id.not_payed_factor:
                    factorStatus = ApiCartable.FactorStatus.not_paid;
                    break;
            }
            getUserCartableFromServer(getContext(), thisMergedUnit.buildingId,
                    thisMergedUnit, mRecyclerView, factorStatus, layoutProgressBar);
        }
    };

    @Override
    public void onDestroy() {
        // Compares with this instance's views, so a reference a newer instance has already stored
        // in the static field is not cleared.
        if (mRecyclerView != null && mRecyclerView == findViewById(R.id.list))
            mRecyclerView = null;
        if (layoutProgressBar != null && layoutProgressBar == findViewById(R.id.layoutProgressBar))
            layoutProgressBar = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the selected tab the pressed color and the other the normal blue; it runs on each
        // resume and after every successful load.
        switch (factorStatus) {
            case not_paid:
                notPayedFactor.setBackgroundColor(getResources().getColor(R.color.background_blue_pressed));
                payedFactor.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case paid:
                payedFactor.setBackgroundColor(getResources().getColor(R.color.background_blue_pressed));
                notPayedFactor.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
        }
    }

    /**
     * The views and status are taken as parameters and captured as finals, so the response updates
     * the ones passed at call time rather than reading the fields again.
     */
    public void getUserCartableFromServer(final Context context, final Long buildingId, final MergedUnit thisMergedUnit,
                                          final RecyclerView mRecyclerView, final ApiCartable.FactorStatus status, final View layoutProgressBar) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiCartable mApiPayment = new ApiCartable(context);
            mApiPayment.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String messageId, Object result) {
                    // The spinner is stopped before the result is examined, so it is also stopped
                    // on failure.
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Each response builds its own local list, which does not touch the static
                        // cartableList; parseFactors also receives the building id.
                        ArrayList<BuildingCartableManager> cartableList = BuildingCartableManager.parseFactors(result, buildingId);
                        CatrableUserAdapter cartableUserAdapter = new CatrableUserAdapter(context, cartableList,
                                R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager,
                                layoutProgressBar, status);
                        mRecyclerView.setAdapter(cartableUserAdapter);
                        emptyLayout.setVisibility(cartableList.size() > 0 ? View.GONE : View.VISIBLE);
                        mRecyclerView.setVisibility(cartableList.size() > 0 ? View.VISIBLE : View.GONE);
                        empty_title.setText(getResources().getString(R.string.no_user_payed_factor));
                        // Calls onResume directly to recolor the tabs, which also runs the
                        // superclass onResume again.
                        onResume();
                    } else {
                        MessageToast toast = new MessageToast(context, messageId);
                        toast.show(0);
                    }
                }
            });
            mApiPayment.getUserBuildingCartable(buildingId, thisMergedUnit, status, true);
        } catch (Exception e) {
            // Exceptions while building or sending the request stop the spinner and show a generic
            // try-again message.
            stopProgress(layoutProgressBar);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(0);
        }
    }
}
