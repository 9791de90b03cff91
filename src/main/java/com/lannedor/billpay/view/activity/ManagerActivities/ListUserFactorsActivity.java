/*
 * Lists the invoices of one unit, chosen by the "unit_id" extra, split into a paid tab and a
 * not-paid tab. Each tab click stores the chosen status in a static field and reloads the list
 * from the server with that status. Every successful load then calls onResume again to recolour
 * the two tabs for that status. The list view, the progress view and the status are static, so
 * they are shared by every instance of this activity in the process.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.CatrableUserAdapter;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ListUserFactorsActivity extends BaseActivity {

    View emptyLayout;
    TextView empty_title;
    MergedUnit thisMergedUnit;
    public static View layoutProgressBar;
    public static ArrayList<BuildingCartableManager> cartableList = new ArrayList<>();
    public static RecyclerView mRecyclerView;

    /**
     * Because this is static, a newly opened instance starts on the tab that was last selected,
     * not always on paid.
     */
    static ApiCartable.FactorStatus factorStatus = ApiCartable.FactorStatus.paid;
    View payedFactor, notPayedFactor;

    /**
     * Both tab buttons share this listener. A click on either one stores its status and fetches
     * that status's invoices for the current unit.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.payed_factor:
                    factorStatus = ApiCartable.FactorStatus.paid;
                    break;
                case R.id.not_payed_factor:
                    factorStatus = ApiCartable.FactorStatus.not_paid;

                    break;
            }
            getUserCartableFromServer(getContext(), thisMergedUnit.buildingId, thisMergedUnit, mRecyclerView, factorStatus, layoutProgressBar);
        }
    };

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_list_user_facors);
        // getLongExtra returns 0 when the extra is absent, and the null check below then decides
        // whether the screen is shown.
        thisMergedUnit = MergedUnit.get(getIntent().getLongExtra("unit_id", 0));
        emptyLayout = findViewById(R.id.empty_layout);
        empty_title = findViewById(R.id.empty_title);

        if (thisMergedUnit == null) {
            finish();
        } else {
            actionBar.setTitle("پرداخت های واحد " + thisMergedUnit.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            // The drawer is locked closed so it cannot be swiped open on this screen.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            payedFactor = findViewById(R.id.payed_factor);
            notPayedFactor = findViewById(R.id.not_payed_factor);
            payedFactor.setOnClickListener(ClickListener);
            notPayedFactor.setOnClickListener(ClickListener);

            layoutProgressBar = findViewById(R.id.layoutProgressBar);
            mRecyclerView = findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // The first load uses the static status, which may still hold the tab chosen in an
            // earlier instance.
            getUserCartableFromServer(getContext(), thisMergedUnit.buildingId, thisMergedUnit, mRecyclerView, factorStatus, layoutProgressBar);

        }
    }

    @Override
    public void onDestroy() {
        // Each static view is cleared only if it still belongs to this instance's layout. A newer
        // instance that has already taken over the statics therefore keeps its views when this one
        // is destroyed.
        if (mRecyclerView != null && mRecyclerView == findViewById(R.id.list))
            mRecyclerView = null;
        if (layoutProgressBar != null && layoutProgressBar == findViewById(R.id.layoutProgressBar))
            layoutProgressBar = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selected tab gets the pressed background and the other tab plain blue, so this
        // colouring follows factorStatus rather than the last view tapped.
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
     * The RecyclerView and progress view are passed in and shadow the static fields, so the
     * callback updates the views that were current when the request started.
     */
    public void getUserCartableFromServer(final Context context, final Long buildingId, final MergedUnit mergedUnit, final RecyclerView mRecyclerView,
                                          final ApiCartable.FactorStatus status, final View layoutProgressBar) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(context).getUserBuildingCartable(buildingId, status.toString(), 0, mergedUnit.spMergedUnitId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {

                            // Parsing is left to BuildingCartableManager.parseFactors, and a new
                            // adapter replaces the list's contents on each successful load.
                            ArrayList<BuildingCartableManager> baseCartableLocal = BuildingCartableManager.parseFactors(response.body(), buildingId);
                            CatrableUserAdapter catrableUserAdapter = new CatrableUserAdapter(context,
                                    baseCartableLocal, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager,
                                    layoutProgressBar, status);
                            mRecyclerView.setAdapter(catrableUserAdapter);

                            emptyLayout.setVisibility(baseCartableLocal.size() > 0 ? View.GONE : View.VISIBLE);
                            mRecyclerView.setVisibility(baseCartableLocal.size() > 0 ? View.VISIBLE : View.GONE);
                            empty_title.setText(getResources().getString(R.string.no_user_payed_factor));
                            // Calling onResume here repaints the tab colours for the status that
                            // was just loaded.
                            onResume();
                        } else {
                            String errorMessage;
                            try {
                                // A JSON "msg" field in the error body becomes the toast text, and
                                // any failure to read it falls back to the generic retry message.
                                errorMessage = (String) new JSONObject(response.errorBody().string()).get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMessage = context.getString(R.string.try_again);
                            }
                            new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        String errorMessage = context.getString(R.string.try_again);
                        new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                    }
                });
    }


}
