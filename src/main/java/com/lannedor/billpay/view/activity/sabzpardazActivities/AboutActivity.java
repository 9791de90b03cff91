/*
 * Shows the app's About screen inside a collapsing app bar, with links to two websites and a blog,
 * an entry to the contact screen, a share action and the installed version name and code. onCreate
 * sets the base-activity flags and loads fonts, then builds the views in ui_init. initActionBar
 * runs after that and configures the custom action bar that ui_init looked up. The activity itself
 * is registered as the app bar's offset listener, so the inherited handler reacts to the bar
 * collapsing and expanding.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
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
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class AboutActivity extends BaseParallexActivity
{
    protected ToolsActionBarView actionBarView;

    View adaWebsite;
    View sabzpardazWebsite;
    View sabzpardazWeblog;
    View contactusView;

    AppBarLayout              appBarLayout;
    CollapsingToolbarLayout   collapsingToolbar;
    FloatingActionButton      shareButton;

    @Override
    public void onStart()
    {
        // Assigned before super.onStart so the tag is already set when the inherited onStart runs.
        activityTAG = "AboutActivity";
        super.onStart();
    }

    @SuppressLint ("NewApi")
    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stores this activity as the application-wide context only when none has been stored yet.
        if (SabzpardazApp.getContext() == null) { SabzpardazApp.getInstance().setContext(this); }
        isMain = false;
        handleBackKey = false;
        // Fonts must be loaded before ui_init, which applies the medium font to the collapsing
        // toolbar titles.
        Static.Fonts.load(this);
        final int sdk = Build.VERSION.SDK_INT;
        ui_init();
        initActionBar();

    }

    protected void ui_init()
    {
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);

        // The toolbar becomes the support action bar only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The expanded title is drawn in a transparent color, so title text shows only once the
        // bar has collapsed, right-aligned and vertically centred.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        // Starts the custom action bar's text invisible with zero duration, before the app bar has
        // scrolled.
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
		
		adaWebsite         = findViewById(R.id.ada_wbsite_layout);
        sabzpardazWebsite  = findViewById(R.id.sabzpardaz_wbsite_layout);
        sabzpardazWeblog   = findViewById(R.id.sabzpardaz_weblog_layout);
        contactusView      = findViewById(R.id.contactus_layout);

        // Captured so the click lambdas below can refer to the activity explicitly.
        final AboutActivity activity   = this;

        adaWebsite.setOnClickListener(v -> LinkUtils.open(activity, "http://company.example/"));
        sabzpardazWebsite.setOnClickListener(v -> LinkUtils.open(activity, "https://product.example/"));
        sabzpardazWeblog.setOnClickListener(v -> LinkUtils.open(activity, "https://product.example/blog"));
        contactusView.setOnClickListener(view -> startActivity(new Intent(activity, ContactUsActivity.class)));

        ((TextView) findViewById(R.id.txtVersion)).setPaintFlags(((TextView) findViewById(R.id.txtVersion)).getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The label is the version name followed by the version code in parentheses, with a
        // trailing space. The paint flags above are OR'd into the existing ones, so earlier flags
        // are kept while anti-aliasing, subpixel positioning and kerning are added.
        String v1 = Utils.getVersionName(this);
        String v2 = " (" + Utils.getVersionCode(this) + ") ";
        String bulecate_version = v1 + v2;
        SpannableStringBuilder sb = new SpannableStringBuilder(bulecate_version);

        ((TextView) findViewById(R.id.txtVersion)).setText(sb);

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(v -> activity.shareApp());
    }

    private void shareApp()
    {
        // A plain-text share whose subject and body come from string resources, wrapped in a
        // chooser titled with the send string so the user picks the target app each time.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send)));
    }

    private void initActionBar()
    {
        // actionBarView comes from findViewById in ui_init and is null if the layout lacks it,
        // hence the check.
        if (actionBarView != null)
        {
            // Clears the title and hides the menu; the back control calls onBackPressed, so this
            // screen's back handling applies to it as well.
            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            final AboutActivity activity   = this;
            actionBarView.getBack().setOnClickListener(v -> activity.onBackPressed());
        }
    }

}
