/*
 * Shows a contact screen with the app version and three tappable rows. The email row opens a
 * mail-app chooser, the phone row opens a tel: view intent, and the feedback row starts
 * UserFeedbackActivity. onCreate makes sure an app-wide context exists and loads the fonts before
 * ui_init, because ui_init reads typefaces from Static.Fonts. initActionBar then wires only the
 * back button.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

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
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ContactUsActivity extends BaseParallexActivity {

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    protected ToolsActionBarView actionBarView;
    View email,phone,feedback;

    @Override
    public void onStart() {
        this.activityTAG = "ContactUsActivity";
        super.onStart();
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the app context only when none has been set yet.
        if (SabzpardazApp.getContext() == null)
            SabzpardazApp.getInstance().setContext(this);


        isMain = false;
        handleBackKey = false;
        // Must run before ui_init, which asks Static.Fonts for the medium typeface for both title
        // states.
        Static.Fonts.load(this);

        int currentapiVersion = Build.VERSION.SDK_INT;

        ui_init();
        initActionBar();
    }


    protected void ui_init() {
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        actionBarView = findViewById(R.id.toolsActionBar);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // finds the collapsing toolbar
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        // sets the text color of the collapsing
        // toolbar while it's expanded.
        collapsingToolbar.setExpandedTitleColor(
                ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar
                .setCollapsedTitleTextColor(
                        ContextCompat.getColor(this,
                                R.color.white));


        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // changes font of the title when the
        // toolbar is expanded.
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        // Hides the action bar title immediately, using PayBillViewActivity's copy of the fade
        // helper.
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);
        appBarLayout = findViewById(R.id.app_bar);
        // Scroll offsets of the app bar are delivered to this activity as the listener.
        appBarLayout.addOnOffsetChangedListener(this);

        TextView tv = findViewById(R.id.txtVersion);
        // ORs in subpixel, kerning and anti-alias flags while keeping the flags already set.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        String versionName = Utils.getVersionName(this);
        // The version code is wrapped in parentheses, so a version name of "2.1" and code 15
        // produce "2.1 (15) ".
        String versionCode = " (" + Utils.getVersionCode(this) + ") ";
        String version = versionName + versionCode;
        SpannableStringBuilder str = new SpannableStringBuilder(version);
        // Looks up the same view as tv again.
        TextView t = findViewById(R.id.txtVersion);
        t.setText(str);

        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        feedback = findViewById(R.id.feedback);

        // The target address and number come from string resources, not from the layout.
        email.setOnClickListener((view)->sendEmail(getString(R.string.sabzpardaz_email)));
        phone.setOnClickListener((view)->callPhone(getString(R.string.sabzpardaz_phone)));

        feedback.setOnClickListener((v)->{
            Intent intent = new Intent(this, UserFeedbackActivity.class);
            startActivity(intent);
        });

    }

    /**
     * Only the back button is wired here; the menu button is hidden.
     */
    private void initActionBar() {
        if (actionBarView != null) {

            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(v -> onBackPressed());

        }

    }


    private void callPhone(String phoneNumber) {
        // ACTION_VIEW with a tel: URI opens a dialer showing the number rather than placing the
        // call.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(sendIntent);
    }

    private void sendEmail(String email) {
        try {
            // buildUpon().build() yields an equivalent mailto URI.
            Uri uri = Uri.parse("mailto:" + email)
                    .buildUpon()
                    .build();

            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The chooser has an empty title. Any exception from launching it is printed and
            // swallowed, so the screen stays as it is.
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
