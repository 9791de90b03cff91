/*
 * Shows a contact screen with the app's version name and code and three actions: send an email,
 * open the dialer, or open the feedback form. onCreate makes sure the application singleton has a
 * context and the fonts are loaded before ui_init builds the collapsing-toolbar layout and
 * attaches the click listeners. initActionBar then configures the custom bar's back button. Email
 * and phone hand off to other apps through implicit intents built from string resources, while
 * feedback starts UserFeedbackActivity.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ContactUsActivity extends BaseParallexActivity {

    protected ToolsActionBarView actionBarView;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    View email, phone, feedback;

    @Override
    public void onStart() {
        // Assigned before super.onStart so the tag is already set when the superclass's onStart
        // runs.
        activityTAG = "ContactUsActivity";
        super.onStart();
    }

    /**
     * The lint suppression and API annotation cover calls that need API 21; ui_init still guards
     * the toolbar setup with its own version check.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the application singleton holds no context yet, this activity is stored as it, so
        // later reads of SabzpardazApp.getContext are not null.
        SabzpardazApp.getInstance();
        if(SabzpardazApp.getContext() == null){
            SabzpardazApp.getInstance().setContext(this);
        }

        isMain = false;
        handleBackKey = false;
        // Fonts must be loaded before ui_init, which reads Static.Fonts.getfontMedium for both
        // toolbar titles.
        Static.Fonts.load(this);

        ui_init();
        initActionBar();

    }

    protected void ui_init() {

        setContentView(R.layout.activity_contact_us);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the title hidden until the bar collapses.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        // Uses the static helper from PayBillViewActivity with zero duration to set the starting
        // state of the bar text.
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Passing this requires the superclass to implement AppBarLayout.OnOffsetChangedListener.
        appBarLayout.addOnOffsetChangedListener(this);

        final TextView txtVerson = (TextView) findViewById(R.id.txtVersion);
        // Adds subpixel positioning, kerning and anti-aliasing to the version text while keeping
        // the paint flags it already has.
        txtVerson.setPaintFlags(txtVerson.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        String version = Utils.getVersionName(ContactUsActivity.this);
        // The code is wrapped in spaced parentheses, so name "2.1" with code 15 shows as "2.1 (15)
        // ".
        String versionCode = " (" + Utils.getVersionCode(ContactUsActivity.this) + ") ";
        SpannableStringBuilder sb = new SpannableStringBuilder(version + versionCode);

        ((TextView) findViewById(R.id.txtVersion)).setText(sb);

        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        feedback = findViewById(R.id.feedback);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(getString(R.string.sabzpardaz_email));
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(getString(R.string.sabzpardaz_phone));
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ContactUsActivity.this,UserFeedbackActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Shows only the bar text and back button; back goes through the normal onBackPressed
     * handling.
     */
    private void initActionBar() {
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

    /**
     * ACTION_VIEW on a tel: URI opens the dialer with the number filled in and does not place the
     * call itself.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Builds a mailto: URI for the given address and offers ACTION_SENDTO through a chooser with
     * an empty title; any exception while building or starting is printed and otherwise ignored.
     */
    private void sendEmail(String address) {
        try {
            android.net.Uri uri =
                    android.net.Uri.parse("mailto:" + address).buildUpon()
                            .build();
            startActivity(Intent.createChooser(new Intent(
                            Intent.ACTION_SENDTO, uri), "")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
