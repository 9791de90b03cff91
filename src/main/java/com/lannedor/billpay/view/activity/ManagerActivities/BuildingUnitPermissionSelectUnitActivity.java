/*
 * Lets the user place an accepted unit permission, found by the houseId extra: merge it into one
 * of the locally stored house units or keep it as a new house. ui_init loads the unit, fills the
 * header and description, and lists every merged unit of type house. Tapping a row calls
 * sendPermissionStatus with accepted_merge and the tapped house; tapping the new-house layout
 * calls it with accepted_new and no target. On success the answered unit's status is saved
 * locally, a merged-into house record is deleted, and the screen finishes.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitPermissionAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * list is filled once in ui_init and shared with the adapter, so a tapped row's position indexes
 * it directly.
 */
public class BuildingUnitPermissionSelectUnitActivity extends BaseParallexActivity {

    protected ToolsActionBarView actionBarView;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    protected RecyclerView mRecyclerView;
    TextView select_description;
    TextView collapseTitle;
    TextView collapseSubTitle;
    ImageView collapseIcon;
    MergedUnit thisMergedUnit;
    UnitPermissionAdapter mAdapter;
    ArrayList<MergedUnit> list = new ArrayList<>();
    View new_house_layout;
    TextView subtitle_new;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity becomes the app context only when none is set yet.
        if (SabzpardazApp.getContext() == null) SabzpardazApp.getInstance().setContext(BuildingUnitPermissionSelectUnitActivity.this);
        isMain = false;
        handleBackKey = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Static.Fonts.load(this);
        ui_init();
    }

    protected void ui_init() {
        final Context context = this;
        // Sets the fa locale as the process default and in this activity's resources before the
        // layout is inflated.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, null);
        setContentView(R.layout.activity_permission_select_unit);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Without a houseId extra other than -1, the screen finishes before any view is set up.
        // The titles below are read from the loaded unit, so a stored unit for that id is
        // required.
        if(getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1) {
            thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("houseId"));
        }
        else {
            finish();
            return;
        }

        subtitle_new = findViewById(R.id.subtitle_new);
        new_house_layout = findViewById(R.id.new_house_layout);
        select_description = findViewById(R.id.select_description);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = findViewById(R.id.app_bar);
        nestedScrollView = findViewById(R.id.nested_scroll);
        collapseIcon = findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = findViewById(R.id.collapse_layout_title);

        // The literal prefix is added only when the unit title lacks it, and a missing building
        // title becomes empty.
        String title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
        String title2 = thisMergedUnit.buildingTitle == null ? "" : thisMergedUnit.buildingTitle;

        // The description and the new-house row both show the combined unit and building title.
        select_description.setText(String.format(getResources().getString(R.string.select_description), title1 + " " +  title2));
        subtitle_new.setText(title1 + " " +  title2);

        initActionBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only house-type merged units are offered as merge targets, each once, because list
        // starts empty and is filled only here.
        for(MergedUnit mg : MergedUnit.all())
            if(mg.getMergedUnitType().equals(MergedUnit.MergedUnitType.house))
                list.add(mg);

        mAdapter =  new UnitPermissionAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            // A row tap merges the answered unit into the house at that position.
            sendPermissionStatus(context, thisMergedUnit, list.get(position), BuildingUnits.PermissionStatus.accepted_merge);
        }));

        new_house_layout.setOnClickListener((View v) -> {
            // The new-house choice passes no merge target, so only building_unit_id is posted.
            sendPermissionStatus(context, thisMergedUnit, null, BuildingUnits.PermissionStatus.accepted_new);
        });

    }

    /**
     * Title and icon are set only when the custom action bar view exists in the layout.
     */
    private void initActionBar() {
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        if(actionBarView!=null) {
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener((View v) -> {
                onBackPressed();
            });
            initActionBarTitle();
        }
    }

    private void initActionBarTitle()
    {
        String title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
        String title2 = thisMergedUnit.buildingTitle == null ? "" : thisMergedUnit.buildingTitle;
        String title = title1 + " " + title2;
        collapseTitle.setText(title);
        collapseIcon.setImageResource(R.mipmap.icon_list_tag_unit);
    }

    /**
     * App bar offset changes are ignored on this screen.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its fonts apply to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Progress shows first; a true result from ApiAccess.forceOnline stops the call before any
     * request is made. Otherwise the call is queued asynchronously.
     */
    private void sendPermissionStatus(Context context, MergedUnit _merged, MergedUnit _selectedMerged, BuildingUnits.PermissionStatus status){
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, String> temp = new HashMap<String, String>();
        // The answered unit's id is sent, and for accepted_merge the merge target's as house_id.
        if(_merged != null) temp.put("building_unit_id", String.valueOf(_merged.spMergedUnitId));
        if(_selectedMerged != null) temp.put("house_id", String.valueOf(_selectedMerged.spMergedUnitId));
        RetrofitClient.getApiService(context).setPermissionStatus(status, temp).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Progress is hidden before the branch, so every response path ends without it.
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // On success the answered unit keeps its record with the new status. For
                    // accepted_merge the tapped house record is removed locally, which needs
                    // _selectedMerged, as set by row taps.
                    _merged.setPermissionStatus(status);
                    _merged.update();
                    if(status.equals(BuildingUnits.PermissionStatus.accepted_merge))
                        _selectedMerged.delete();
                    finish();
                } else {
                    String errorMsg = "";
                    try {
                        // The server message is read from msg in the JSON error body. A missing
                        // body, non-JSON text, a missing key or a non-string value falls back to
                        // try-again.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        errorMsg = (String) jObjError.get("msg");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        errorMsg = context.getString(R.string.try_again);
                    }
                    (new MessageToast(context, errorMsg)).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                String errorMsg;
                // Failures leave local records unchanged and the screen open for a retry.
                BaseActivity.stopProgress(layoutProgressBar);
                errorMsg = context.getString(R.string.try_again);
                (new MessageToast(context, errorMsg)).show(Toast.LENGTH_SHORT);
            }
        });
    }
}
