/*
 * Shows a permission request for one locally stored merged unit, found by the houseId extra, and
 * lets the user accept it, reject it or report it as incorrect. onCreate sets up the base state
 * and calls ui_init, which loads the unit, builds the highlighted description and header, and
 * wires the three buttons. Rejecting, reporting, or accepting when no house units exist locally
 * all go through sendPermissionStatus. That method posts the status with the unit's id, then on
 * success deletes or updates the local record and finishes. Accepting while house units exist
 * hands the unit to BuildingUnitPermissionSelectUnitActivity instead.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The loaded unit and its two titles are fields so ui_init, initActionBarTitle and the click
 * handlers share them; title2 starts empty so a unit without a building title still formats.
 */
public class BuildingUnitPermissionActivity extends BaseParallexActivity {

    protected ToolsActionBarView actionBarView;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    TextView permission_description;
    TextView collapseTitle;
    TextView collapseSubTitle;
    ImageView collapseIcon;
    MergedUnit thisMergedUnit;
    String title1;
    String title2 = "";
    Button yes;
    Button no;
    Button report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity becomes the app context only when none is set yet, so an existing context
        // is kept.
        if (SabzpardazApp.getContext() == null) SabzpardazApp.getInstance().setContext(BuildingUnitPermissionActivity.this);
        isMain = false;
        handleBackKey = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Static.Fonts.load(this);
        ui_init();
    }

    protected void ui_init() {
        final Context context = this;
        // Forces the fa locale as the process-wide default and into this activity's resources
        // before setContentView, so the layout and the strings formatted below resolve against it.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, null);
        setContentView(R.layout.activity_building_unit_permission);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is attached as the support action bar only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The transparent expanded title hides the built-in title while the bar is open, so only
        // the custom collapse_layout views show; when collapsed, the title is white and
        // right-aligned.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = findViewById(R.id.app_bar);
        nestedScrollView = findViewById(R.id.nested_scroll);
        permission_description = findViewById(R.id.permission_description);
        collapseIcon = findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = findViewById(R.id.collapse_layout_title);

        // A missing extra, the -1 default or a unit not stored locally means there is no unit to
        // show, so the screen finishes.
        if(getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1) {
            // title1 gets the literal prefix only when the unit title does not already contain it,
            // so the prefix is never doubled; a title of 12 becomes the prefix, a space and 12.
            thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("houseId"));
            if(thisMergedUnit != null) {
                title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
                if(thisMergedUnit.buildingTitle != null) title2 = thisMergedUnit.buildingTitle;
            }
        }
        if(thisMergedUnit == null) {
            finish();
            return;
        }

        SpannableStringBuilder str = new SpannableStringBuilder(String.format(getResources().getString(R.string.permission_description), title2, thisMergedUnit.occupantType.toString() + " " +  title1));
        // Colours title2 on the assumption that it starts at character 5 of the formatted text: a
        // 6-character building title gives a span over indices 5 to 11, and an empty title2 gives
        // an empty span. The resource must keep its first argument at that offset.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_material_normal)),5,title2.length()+5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        permission_description.setText(str);

        initActionBar();

        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        report = findViewById(R.id.incorrect_report);

        yes.setOnClickListener((View v) -> {
            // With at least one house unit stored locally, the next screen lets the user merge
            // into one of them or create a new house, so this screen passes spMergedUnitId as
            // houseId and closes. Otherwise acceptance is sent at once as a new house.
            if(MergedUnit.getHouseMergedUnits().size() > 0) {
                Intent mIntent = new Intent(context, BuildingUnitPermissionSelectUnitActivity.class);
                mIntent.putExtra("houseId" , thisMergedUnit.spMergedUnitId);
                startActivity(mIntent);
                finish();
            }
            else sendPermissionStatus(context, thisMergedUnit, BuildingUnits.PermissionStatus.accepted_new);
        });

        // Rejection and incorrect-data reports take the same request path and differ only in
        // status; both delete the local unit on success.
        no.setOnClickListener((View v) -> {
            sendPermissionStatus(context, thisMergedUnit, BuildingUnits.PermissionStatus.rejected);
        });

        report.setOnClickListener((View v) -> {
            sendPermissionStatus(context, thisMergedUnit, BuildingUnits.PermissionStatus.rejected_report);
        });

    }

    /**
     * If the layout has no custom action bar view, the header title, icon and back handler are all
     * left unset.
     */
    private void initActionBar() {
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        if(actionBarView!=null) {
            initActionBarTitle();
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener((View v) -> {
                onBackPressed();
            });
        }
    }

    private void initActionBarTitle()
    {
        // When title2 is empty the header text ends with a trailing space.
        String title = title1 + " " + title2;
        collapseTitle.setText(title);
        collapseIcon.setImageResource(R.mipmap.icon_list_tag_unit);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font injection applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Progress shows first; when ApiAccess.forceOnline returns true, no request is made and the
     * progress is hidden again. The call is asynchronous, and each callback path hides the
     * progress itself.
     */
    private void sendPermissionStatus(Context context, MergedUnit _merged, BuildingUnits.PermissionStatus status){
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, String> temp = new HashMap<String, String>();
        if(_merged != null) temp.put("building_unit_id", String.valueOf(_merged.spMergedUnitId));
        RetrofitClient.getApiService(context).setPermissionStatus(status, temp).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    // The local record changes only on a successful response with a body: either
                    // rejection status deletes the unit, any other status is stored and saved,
                    // then the screen closes.
                    if(status.equals(BuildingUnits.PermissionStatus.rejected) || status.equals(BuildingUnits.PermissionStatus.rejected_report))
                        _merged.delete();
                    else {
                        _merged.setPermissionStatus(status);
                        _merged.update();
                    }
                    finish();
                } else {
                    BaseActivity.stopProgress(layoutProgressBar);
                    String errorMsg = "";
                    try {
                        // Reads the server message from the msg field of the JSON error body. A
                        // missing body, non-JSON text, a missing key or a non-string value all
                        // fall back to the generic try-again text.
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


                // Network or conversion failures leave the local record untouched and the screen
                // open, so the user can retry.
                BaseActivity.stopProgress(layoutProgressBar);
                errorMsg = context.getString(R.string.try_again);
                (new MessageToast(context, errorMsg)).show(Toast.LENGTH_SHORT);
            }
        });
    }
}
