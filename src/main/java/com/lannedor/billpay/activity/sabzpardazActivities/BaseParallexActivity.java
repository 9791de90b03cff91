/*
 * Base activity for screens with a collapsing app bar: it wraps the context with
 * CalligraphyContextWrapper, reports activityTAG to analytics on each onStart, and offers helpers
 * for starting activities and hiding a shared disable overlay. Subclasses set activityTAG before
 * calling super.onStart.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.google.android.material.appbar.AppBarLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseParallexActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    protected DrawerLayout mDrawerLayout;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    int progressStatus = 0;
    TextView userPhone;
    public String activityTAG = "BaseParallexActivity";
    public String startAction = "start_activity";
    /**
     * Static, so one progress view and one disable overlay are shared by every instance of this
     * class and its subclasses.
     */
    public static View layoutProgressBar;
    public static View layoutDisable;


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }
    @Override
    public void onStart() {
        super.onStart();
        AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
    }

    public void stopDisable() {
        // Does nothing while no overlay has been assigned.
        if (layoutDisable != null)
            layoutDisable.setVisibility(View.GONE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Starts the given activity and, if killMe is set, finishes this one.
     */
    public void customStartActivity(final Intent intent, boolean killMe) {
        // The new activity is started before finish, so this one leaves only after the launch is
        // requested.
        startActivity(intent);

        if (killMe)
            finish();
    }


    public BaseParallexActivity getActivity() {
        return this;
    }


}
