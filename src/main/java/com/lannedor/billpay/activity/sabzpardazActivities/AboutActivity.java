/*
 * Shows an about screen with a collapsing app bar, the app version and three tappable rows: two
 * open web pages through LinkUtils and one starts ContactUsActivity. onCreate loads fonts first,
 * then ui_init inflates the layout and wires the toolbar, click listeners and version text, and
 * then initActionBar configures the custom action bar view that ui_init looked up. The screen
 * keeps no data beyond the view references it finds.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.widget.PersianJustifiableTextView;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class AboutActivity extends BaseParallexActivity {

    View adaWebsite;
    View sabzpardazWebsite;
    View contactusView;
    PersianJustifiableTextView description;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    protected ToolsActionBarView actionBarView;


    @Override
    public void onStart() {
        // Set before super.onStart because the base onStart reports activityTAG to analytics;
        // setting it afterwards would log the base class's default tag.
        activityTAG = "AboutActivity";
        super.onStart();
    }

    @RequiresApi(21)
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SabzpardazApp.getInstance();
        // Gives the app singleton a context only if none was stored yet, so a context that is
        // already set is kept.
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);
        isMain = false;
        handleBackKey = false;

        // Fonts must be loaded before ui_init, which reads Static.Fonts.getfontMedium() for both
        // collapsing toolbar titles.
        Static.Fonts.load(this);

        ui_init();
        // Runs after ui_init because actionBarView is looked up there; called earlier, the field
        // would still be null and the guard would skip all setup.
        initActionBar();

    }

    protected void ui_init()
    {
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        actionBarView = findViewById(R.id.toolsActionBar);
        // The toolbar is installed as support action bar only on API 21 and above; on older
        // devices it stays a plain view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the title invisible while the app bar is expanded, so
        // it only shows, in white, once collapsed.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Offset changes go to the base class's onOffsetChanged, which this class does not
        // override.
        appBarLayout.addOnOffsetChangedListener(this);

        adaWebsite  = findViewById(R.id.ada_wbsite_layout);
        sabzpardazWebsite  = findViewById(R.id.sabzpardaz_wbsite_layout);
        contactusView   = findViewById(R.id.contactus_layout);


        adaWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkUtils.open(AboutActivity.this, "http://asredanesh.com/");
            }
        });

        sabzpardazWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkUtils.open(AboutActivity.this, "https://sabzpardaz.org/");
            }
        });

        contactusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this,ContactUsActivity.class));
            }
        });

        ((TextView) findViewById(R.id.txtVersion)).setPaintFlags(((TextView) findViewById(R.id.txtVersion)).getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        // Builds text such as "2.3 (41) " from a version name of 2.3 and a version code of 41; the
        // trailing space is part of the string.
        String t1 = com.lannedor.billpay.utils.Utils.getVersionName(AboutActivity.this);
        String t2 = " (" + com.lannedor.billpay.utils.Utils.getVersionCode(AboutActivity.this) + ") ";
        t1 = t1 + t2;
        SpannableStringBuilder spn = new SpannableStringBuilder(t1);

        ((TextView) findViewById(R.id.txtVersion)).setText(spn);

    }









    private void initActionBar() {
        // Null when the layout has no toolsActionBar view, in which case nothing here is
        // configured.
        if (actionBarView != null) {
            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);

            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }


}
