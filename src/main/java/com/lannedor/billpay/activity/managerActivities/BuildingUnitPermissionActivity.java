/*
 * Asks the user to accept, reject or report a unit (the MergedUnit named by the "houseId" extra)
 * and sends that choice to the server. onCreate sets up the app context, orientation and fonts,
 * then calls ui_init. ui_init builds the layout, loads the unit, derives title1/title2 and the
 * highlighted description, and wires the Yes, No and Report buttons. Yes either hands off to
 * BuildingUnitPermissionSelectUnitActivity, when house merged units exist, or sends accepted_new
 * itself. sendPermissionStatus shows progress, checks connectivity, and on success deletes the
 * unit locally for a rejection or saves the new status otherwise, then closes the screen.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiUnit;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuildingUnitPermissionActivity extends BaseParallexActivity {

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    ImageView collapseIcon;
    TextView collapseSubTitle;
    TextView collapseTitle;
    TextView permission_description;
    Button yes, no, report;

    /**
     * Only title2 gets an initial value: title1 starts null and is set in ui_init once the unit is
     * found, and title2 stays empty when the unit has no buildingTitle.
     */
    String title1,title2 = "";
    protected ToolsActionBarView actionBarView;
    /**
     * Unit loaded from the houseId extra; every button handler and the server callback act on it,
     * and ui_init finishes the activity before wiring them if it is null.
     */
    MergedUnit thisMergedUnit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the app context only when none has been set yet.
        SabzpardazApp.getInstance();
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);

        isMain = false;
        handleBackKey = false;
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);

        // Runs before ui_init, which reads the collapsing toolbar typefaces from Static.Fonts.
        Static.Fonts.load(this);

        ui_init();
    }

    protected void ui_init() {
        // The Persian locale is applied to the process default and to these resources before
        // setContentView, so the inflated layout and its strings use it.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);


        setContentView(R.layout.activity_building_unit_permission);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The support action bar is set up only on Lollipop and later; on older versions the
        // toolbar stays a plain view.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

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

        permission_description = (TextView) findViewById(R.id.permission_description);
        collapseIcon = (ImageView) findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);


        // A missing houseId extra, or one equal to the -1 fallback, closes the screen before
        // anything is bound.
        if (getIntent().hasExtra("houseId") && getIntent().getExtras().getLong("houseId", -1) != -1) {
            thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("houseId"));

            if (thisMergedUnit != null) {
                // Prefixes the literal word unless the title already contains it, so it is never
                // doubled; e.g. "12" becomes that word, a space and "12".
                title1 = thisMergedUnit.title.contains("واحد") ? thisMergedUnit.title : "واحد " + thisMergedUnit.title;
                if (thisMergedUnit.buildingTitle != null) {
                    title2 = thisMergedUnit.buildingTitle;
                }
            }

        } else {
            finish();
            return;
        }

        // Covers a valid id for which MergedUnit.get found no unit.
        if (thisMergedUnit == null) {
            finish();
            return;
        }

        // The format string receives the building title first and the occupant type plus unit
        // title second.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format(getResources().getString(R.string.permission_description), title2, thisMergedUnit.occupantType.toString() + " " + title1));
        // Assumes the formatted text puts the building title at character offset 5: a 10-character
        // title2 is colored over offsets 5 to 15, and an empty title2 colors nothing.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_material_normal)), 5, 5 + title2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        permission_description.setText(spannableStringBuilder);

        // Must follow the title setup, since initActionBarTitle reads title1 and title2.
        initActionBar();

        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        report = (Button) findViewById(R.id.incorrect_report);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When any house merged units exist, the user goes on to choose between merging
                // into one of them and keeping this unit as new; with none, the unit is accepted
                // as new here.
                if (MergedUnit.getHouseMergedUnits().size() > 0) {
                    Intent intent = new Intent(BuildingUnitPermissionActivity.this, BuildingUnitPermissionSelectUnitActivity.class);
                    // The next screen reads spMergedUnitId under the same houseId key and loads it
                    // with MergedUnit.get; finishing keeps Back from returning here.
                    intent.putExtra("houseId", thisMergedUnit.spMergedUnitId);
                    startActivity(intent);
                    finish();
                }else{
                    sendPermissionStatus(BuildingUnitPermissionActivity.this, thisMergedUnit, BuildingUnits.PermissionStatus.accepted_new);
                }


            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejection and report both delete the unit locally once the server accepts the
                // call.
                sendPermissionStatus(BuildingUnitPermissionActivity.this, thisMergedUnit, BuildingUnits.PermissionStatus.rejected);

            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPermissionStatus(BuildingUnitPermissionActivity.this, thisMergedUnit, BuildingUnits.PermissionStatus.rejected_report);
            }
        });

    }

    private void initActionBar() {

        // The tools bar may be absent from the layout, in which case no title or back handler is
        // set.
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        if (actionBarView != null) {

            initActionBarTitle();

            // setup any handlers for the tools pressed.
            // hide the menu button
            actionBarView.getMenu().setVisibility(8);

            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed(); // handle back button's click listener
                }
            });
        }
    }

    private void initActionBarTitle() {
        // Reached only after ui_init has set title1, since ui_init returns earlier when no unit is
        // found.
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
     * Sends status for mergedUnit with no second unit, since this screen never merges; the outcome
     * is handled only in the callback registered below.
     */
    private void sendPermissionStatus(final Context context, final MergedUnit mergedUnit, final BuildingUnits.PermissionStatus status)
    {
        // Progress starts before the try so every exit below, whether the connectivity return, the
        // server callback or an exception, stops it.
        BaseActivity.startProgress(layoutProgressBar);
        try {

            // When forceOnline returns true, no request is made and the progress is cleared so the
            // screen stays usable.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiUnit api = new ApiUnit(context);
            // Registered before sendPermissionstatus is called, so the result always reaches this
            // handler.
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String ResultString, Object other) {

                    BaseActivity.stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {


                        // Rejection or report removes the unit from the local store; accepted_new
                        // keeps it and saves the new status.
                        if (status.equals(BuildingUnits.PermissionStatus.rejected) ||status.equals(BuildingUnits.PermissionStatus.rejected_report)  ) {
                            mergedUnit.delete();
                        } else {
                            mergedUnit.setPermissionStatus(status);
                            mergedUnit.update();
                        }
                        // Closes only on success; on failure the toast shows the server text and
                        // the user can choose again.
                        finish();

                    }
                    else {
                        new MessageToast(context, ResultString).show(Toast.LENGTH_SHORT);
                    }
                }
            });

            api.sendPermissionstatus(mergedUnit, null, status);

        } catch (Exception e) {
            // Any exception while building or sending the request stops the progress and shows the
            // try_again message.
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }


}
