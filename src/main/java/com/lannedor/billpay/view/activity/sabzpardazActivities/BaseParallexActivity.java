/*
 * Base activity that wraps the context with Calligraphy for custom fonts and, in onStart, reports
 * an "activity opened" event to App Center analytics under activityTAG. Subclasses assign
 * activityTAG before calling super.onStart() so the right name is reported. The static progress
 * and disable views are shared by every instance, and the progress helpers just delegate to
 * BaseActivity. isPackageInstalled asks the package manager for the package and treats a
 * NameNotFoundException as not installed.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.google.android.material.appbar.AppBarLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseParallexActivity extends AppCompatActivity  implements AppBarLayout.OnOffsetChangedListener {

    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    protected DrawerLayout mDrawerLayout;

    /**
     * Static, so one view is shared by every activity instance, and whichever screen assigned it
     * last owns it.
     */
    public static View layoutProgressBar;
    public static View layoutDisable;
    /**
     * Read in onStart, so subclasses must set it before calling super.onStart().
     */
    public String activityTAG = "BaseParallexActivity";

    @Override
    public void onStart() {
        super.onStart();
        AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
    }

    /**
     * Does nothing until some screen has assigned layoutDisable.
     */
    public void stopDisable() {
        if (layoutDisable != null)
            layoutDisable.setVisibility(View.GONE);

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public static void startProgress(View progressLayout) {
        BaseActivity.startProgress(progressLayout);
    }

    public static void stopProgress(View progressLayout) {
        BaseActivity.stopProgress(progressLayout);
    }

    /**
     * True when an app with the given package name is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public BaseParallexActivity getActivity() {
        return this;
    }

}
