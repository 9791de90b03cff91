package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.Consumption;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.UpdateAvailableEvent;
import com.lannedor.billpay.models.NewVersion;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentCardList;
import com.lannedor.billpay.view.fragments.FragmentLogHistory;
import com.lannedor.billpay.view.widget.ActionBarView;
import com.lannedor.billpay.view.widget.FadeActionBar;
import com.lannedor.billpay.view.widget.SlidingBarItemView;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the screens that live in the app's frame: a right-hand drawer, the action bar (with the
 * fade action bar over it for selection actions), a yellow no-network bar and a progress layout.
 * onCreate calls ui_init, which installs that frame; the subclass's setContentView then puts its
 * own layout into the frame's content area. Like BaseParallexActivity, the context is wrapped for
 * Calligraphy and each start is reported to analytics under activityTAG.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one view is shared by every screen; a screen that sets its own replaces it.
     */
    public static View layoutProgressBar;
    public static TextView error_net_access_text;
    /**
     * The selected bottom-navigation tab of MainActivity, 0 when none is selected.
     */
    public static int selectedBottomNavigationItem = 0;

    public String activityTAG = "BaseActivity";
    protected boolean isMain = false;
    /**
     * When set, back first closes an open drawer.
     */
    protected boolean handleBackKey = true;
    /**
     * Read in onCreate; a subclass that clears it before super.onCreate may turn.
     */
    protected boolean portrait = true;

    protected DrawerLayout mDrawerLayout;
    protected ActionBarView actionBar;
    protected FadeActionBar fadeActionBar;
    protected SlidingBarItemView menu_item_feedback;
    protected FrameLayout frame;
    View headerProgress;
    private View ownProgressBar;
    private TextView ownErrorNetAccessText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (portrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Static.Fonts.load(this);
        ui_init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Take the shared views back from a screen that replaced them while this one was hidden.
        if (ownProgressBar != null)
            layoutProgressBar = ownProgressBar;
        if (ownErrorNetAccessText != null)
            error_net_access_text = ownErrorNetAccessText;
    }

    @Override
    protected void onPause() {
        ownProgressBar = layoutProgressBar;
        ownErrorNetAccessText = error_net_access_text;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (layoutProgressBar != null && layoutProgressBar == ownProgressBar)
            layoutProgressBar = null;
        if (error_net_access_text != null && error_net_access_text == ownErrorNetAccessText)
            error_net_access_text = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclasses set activityTAG before calling super.onStart(), or the default name is
        // reported.
        AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Installs the frame. Subclasses call super.ui_init() first and then set their own layout.
     */
    protected void ui_init() {
        super.setContentView(R.layout.activity_base);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        frame = findViewById(R.id.frame);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        error_net_access_text = findViewById(R.id.error_net_access_text);
        headerProgress = findViewById(R.id.header_progress);
        menu_item_feedback = findViewById(R.id.menu_item_feedback);
        // The drawer's entries open the user's profile and referrer code.
        findViewById(R.id.menu_item_profile).setOnClickListener(v -> startActivity(new Intent(this, ProfileViewActivity.class)));
        findViewById(R.id.menu_item_referrer).setOnClickListener(v -> startActivity(new Intent(this, ReferrerCodeActivity.class)));
        // Cards and the activity log open in the main screen's frame; about and feedback are screens.
        findViewById(R.id.menu_item_cards).setOnClickListener(v -> openInMain(new FragmentCardList(), Shortcut.fragmentsTagName.FragmentCardList));
        findViewById(R.id.menu_item_log).setOnClickListener(v -> openInMain(new FragmentLogHistory(), Shortcut.fragmentsTagName.FragmentLogHistory));
        findViewById(R.id.menu_item_about).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        menu_item_feedback.setOnClickListener(v -> startActivity(new Intent(this, UserFeedbackActivity.class)));
        ui_init_actionbar();
    }

    private void openInMain(Fragment fragment, Shortcut.fragmentsTagName tag) {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        MainActivity.loadFragment(this, fragment, tag.toString());
    }

    public void ui_init_actionbar() {
        actionBar = findViewById(R.id.actionbar);
        fadeActionBar = findViewById(R.id.fade_actionbar);
        // The drawer sits on the right, as the app reads right to left.
        actionBar.getMenuIcon().setOnClickListener(v -> mDrawerLayout.openDrawer(Gravity.RIGHT));
    }

    @Override
    public void setContentView(int layoutResID) {
        frame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frame, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        frame.removeAllViews();
        frame.addView(view, params);
    }

    public View findViewWithId(int id) {
        return findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title shows on the app's own action bar.
        if (actionBar != null)
            actionBar.setTitle(title == null ? null : title.toString());
    }

    @Override
    public void onBackPressed() {
        if (handleBackKey && mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        super.onBackPressed();
    }

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    /**
     * Marks the given drawer item as the current screen and every other one as not; null marks
     * none.
     */
    public void setSelectedSlidingBarItem(SlidingBarItemView item) {
        if (menu_item_feedback != null)
            menu_item_feedback.setItemSelected(menu_item_feedback == item,
                    R.color.selected, R.color.mytransparent);
        int[] ids = {R.id.menu_item_profile, R.id.menu_item_referrer, R.id.menu_item_cards,
                R.id.menu_item_log, R.id.menu_item_about};
        for (int id : ids) {
            View v = findViewById(id);
            if (v instanceof SlidingBarItemView)
                ((SlidingBarItemView) v).setItemSelected(v == item, R.color.selected, R.color.mytransparent);
        }
    }

    /**
     * Shows the thin progress line under the action bar while offline actions are sent again; it
     * hides itself after a few seconds, as the sends report to no one.
     */
    public void showHeaderProgressDialog() {
        if (headerProgress == null)
            return;
        headerProgress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> headerProgress.setVisibility(View.GONE), 3000);
    }

    /**
     * Asks the server whether a newer version exists; an answer with an update URL is posted as an
     * UpdateAvailableEvent.
     */
    public void checkUpdateAction(Context context) {
        RetrofitClient.getApiService(context).checkUpdate(Static.getCurrentVersion(context)).enqueue(new Callback<NewVersion>() {
            @Override
            public void onResponse(Call<NewVersion> call, Response<NewVersion> response) {
                NewVersion newVersion = response.body();
                if (response.isSuccessful() && newVersion != null && newVersion.getUrl() != null)
                    EventBus.getDefault().post(new UpdateAvailableEvent(newVersion.getUrl(), newVersion.getVersion(), newVersion.getNote()));
            }

            @Override
            public void onFailure(Call<NewVersion> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the update's notes; accepting opens the update URL.
     */
    public void showUpdateDialog(final Activity activity, final String url, String version, String note) {
        new MaterialDeleteDialog(activity, version, note, true, dialog ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))).show();
    }

    public static void startProgress(View progressLayout) {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    public static void stopProgress(View progressLayout) {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    public static void showDialogMessage(Context context, String title, String message) {
        new MaterialMessageDialog(context, title, message, true).show();
    }

    public static void closeKeyboard(Context context) {
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when the activity is the only one left in its task, so back would leave the app.
     */
    public static boolean isLastActivityInStack(Activity activity) {
        return activity.isTaskRoot();
    }

    /**
     * The list adapters mark their selected row in selectedIndex, -1 for none; this clears it and
     * redraws the rows.
     */
    public static void deselectAll(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null)
            return;
        try {
            Field selectedIndex = adapter.getClass().getDeclaredField("selectedIndex");
            selectedIndex.setAccessible(true);
            selectedIndex.setInt(adapter, -1);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the fade action bar (the selection actions) in place of the action bar.
     */
    public static void makeFadeActionBarVisible(Activity activity) {
        View fade = activity.findViewById(R.id.fade_actionbar);
        activity.findViewById(R.id.actionbar).setVisibility(View.INVISIBLE);
        fade.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(200);
        fade.startAnimation(fadeIn);
    }

    public static void makeFadeActionBarGone(Activity activity) {
        activity.findViewById(R.id.fade_actionbar).setVisibility(View.GONE);
        activity.findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
    }

    /**
     * Grows the view from nothing to its natural height and leaves it VISIBLE.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view to nothing and leaves it GONE, with its height back to WRAP_CONTENT.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * Clears the signed-in user's data (the account's tables and its token, number and lock) and
     * starts the app again from its launcher, which then opens the register screen.
     */
    public static void LogOut(Context context) {
        Bill.clearAll();
        PayBill.clearAll();
        MergedUnit.clearAll();
        Building.clearAll();
        BuildingUnits.clearAll();
        BuildingUnitCharge.clearAll();
        BankCard.clearAll();
        MessageBox.clearAll();
        UserProfile.clearAll();
        DisableSmsBillCode.clearAll();
        Consumption.clearAll();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(Pref.PREF_TOKEN)
                .remove(Pref.PREF_MOBILE_NUMBER)
                .remove(Pref.GetUserDataSuccessfull)
                .remove(Pref.PREF_HAS_PASSWORD)
                .remove(Pref.PREF_APP_PASSWORD)
                .remove(Pref.PREF_FINGERPRINT)
                .commit();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
