/*
 * Lets the user attach the unit named by the "houseId" extra to one of the existing house-type
 * merged units, or keep it as a new house, then reports that choice to the server. ui_init loads
 * the unit and builds the title texts. It then fills the list with every MergedUnit whose type is
 * house, wires a list tap to accepted_merge and wires the new-house row to accepted_new.
 * sendPermissionStatus shows progress and checks connectivity before sending. On success it saves
 * the status on the extra's unit, deletes the chosen house unit for a merge, and finishes.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.UnitPermissionAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiUnit;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuildingUnitPermissionSelectUnitActivity extends BaseParallexActivity {

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    ImageView collapseIcon;
    TextView collapseSubTitle;
    TextView collapseTitle;
    TextView select_description;
    TextView subtitle_new;
    View new_house_layout;

    protected ToolsActionBarView actionBarView;
    /**
     * Unit from the houseId extra; it is the one that receives the status on success, whichever
     * option is picked.
     */
    MergedUnit thisMergedUnit;
    protected RecyclerView mRecyclerView;
    UnitPermissionAdapter mAdapter;
    /**
     * Rows given to the adapter; tap positions index straight into it, so it must stay in step
     * with what the adapter shows.
     */
    ArrayList<MergedUnit> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SabzpardazApp.getInstance();
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);

        isMain = false;
        handleBackKey = false;
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);

        Static.Fonts.load(this);

        ui_init();
    }

    protected void ui_init() {
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);


        setContentView(R.layout.activity_permission_select_unit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // A missing houseId or the -1 fallback closes the screen before any view is bound.
        if (getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1) {
            thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("houseId"));
        } else {
            finish();
            return;
        }

        // Covers a valid id for which MergedUnit.get found no unit.
        if (thisMergedUnit == null) {
            finish();
            return;
        }

        subtitle_new = (TextView) findViewById(R.id.subtitle_new);

        new_house_layout = findViewById(R.id.new_house_layout);

        select_description = (TextView) findViewById(R.id.select_description);


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // current color setup for the text color when the view is at it's full size
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        // the collapsed title text color variant
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // typeface of the collapsed title
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        // gravity of the collapsed title
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // typeface of the expanded title
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);

        collapseIcon = (ImageView) findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);

        // title2 is null-checked here, as on the permission screen.
        String title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
        String title2 = thisMergedUnit.buildingTitle == null ? "" : thisMergedUnit.buildingTitle;

        // Title and building title are joined with one space, so a unit with no building title
        // leaves a trailing space, e.g. "X ".
        select_description.setText(String.format(getResources().getString(R.string.select_description), title1 + " " + title2));
        subtitle_new.setText(title1 + " " + title2);

        initActionBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Every unit from MergedUnit.all() whose type is house is listed in the returned order;
        // other types are left out.
        for (MergedUnit i : MergedUnit.all()) {

            if (i.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)) {
                list.add(i);
            }
        }

        mAdapter = new UnitPermissionAdapter(BuildingUnitPermissionSelectUnitActivity.this, list);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped house goes in as the second unit; on success it is deleted locally
                // while the extra's unit keeps accepted_merge.
                sendPermissionStatus(BuildingUnitPermissionSelectUnitActivity.this, thisMergedUnit, list.get(position), BuildingUnits.PermissionStatus.accepted_merge);

            }
        }));

        new_house_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No second unit is passed, so the success path skips the delete and only saves
                // accepted_new on the extra's unit.
                sendPermissionStatus(BuildingUnitPermissionSelectUnitActivity.this, thisMergedUnit, null, BuildingUnits.PermissionStatus.accepted_new);

            }
        });


    }

    private void initActionBar() {

        // The tools bar may be absent from the layout, in which case no title or back handler is
        // set.
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        if (actionBarView != null) {

            // setup any handlers for the tools pressed.
            actionBarView.getMenu().setVisibility(8);
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed(); // handle back button's click listener
                }
            });
            // Called last here; it recomputes the titles itself because this class keeps no title
            // fields.
            initActionBarTitle();
        }
    }

    private void initActionBarTitle() {


        // Same prefix rule as in ui_init: the literal word is added only when the title does not
        // already contain it.
        String title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
        String title2 = thisMergedUnit.buildingTitle == null ? "" : thisMergedUnit.buildingTitle;

        collapseTitle.setText(title1 + " " + title2);
        collapseIcon.setImageResource(R.mipmap.icon_list_tag_unit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated here get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }


    /**
     * new_mergedUnit is the house chosen for a merge, or null when the unit is kept as new; both
     * units are sent to the server and the result is handled only in the callback below.
     */
    private void sendPermissionStatus(final Context context, final MergedUnit mergedUnit, final MergedUnit new_mergedUnit, final BuildingUnits.PermissionStatus status) {
        // Progress starts before the try so the connectivity return, the server callback and the
        // exception path each stop it.
        BaseActivity.startProgress(layoutProgressBar);
        try {

            // When forceOnline returns true, no request is made and the progress is cleared.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiUnit api = new ApiUnit(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String ResultString, Object other) {

                    BaseActivity.stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {


                        // Unlike the permission screen, success always keeps the extra's unit and
                        // saves the status on it.
                        mergedUnit.setPermissionStatus(status);
                        mergedUnit.update();

                        // new_mergedUnit is non-null only when a list row was tapped, which is
                        // also the only case sending accepted_merge, so the delete never sees
                        // null.
                        if (status.equals(BuildingUnits.PermissionStatus.accepted_merge))
                            new_mergedUnit.delete();

                        // Closes only on success; on failure the toast shows the server text and
                        // the user can pick again.
                        finish();

                    } else {
                        new MessageToast(context, ResultString).show(Toast.LENGTH_SHORT);
                    }
                }
            });

            api.sendPermissionstatus(mergedUnit, new_mergedUnit, status);

        } catch (Exception e) {
            // Any exception while building or sending the request stops the progress and shows the
            // try_again message.
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }


}
