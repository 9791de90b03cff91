/*
 * Shows a user profile in a collapsing toolbar layout, with an edit action that opens
 * NewProfileActivity. onCreate builds the views through ui_init and then wires the action bar.
 * ui_init shows the first stored UserProfile if there is one, and otherwise calls getProfile.
 * getProfile requests the profile from ApiProfile, parses the JSON reply, replaces all stored
 * profiles with the new one and displays it through setProfile. Because of that, the store holds a
 * single profile, which is read at index 0 the next time. Pull-to-refresh starts the same request.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.UserProfile;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiProfile;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewActivity extends BaseParallexActivity {

    protected ToolsActionBarView actionBarView;
    /**
     * This class's own drawer field, assigned in ui_init from R.id.drawer_layout.
     */
    protected DrawerLayout mDrawerLayout;
    TextView name;
    TextView lastName;
    TextView gender;
    TextView email;
    CircleImageView profileImageView;
    TextView collapseTitle;
    TextView collapseSubTitle;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Profile loaded from local storage when the screen opened, or null if none was stored.
     */
    UserProfile thisProfile;

    @Override
    public void onStart() {
        activityTAG = ProfileViewActivity.class.getSimpleName();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These base-class flags are changed after super.onCreate has already run.
        isMain = false;
        handleBackKey = false;
        // ui_init must run before initActionBar, because actionBarView is looked up there. If the
        // order were reversed, initActionBar would find null and skip all its setup.
        ui_init();
        initActionBar();
    }

    protected void ui_init() {
        this.setContentView(R.layout.activity_profile_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on API 21 and up. Below that, the
        // layout's toolbar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        // Starts the custom action bar's title text invisible through CardViewActivity's alpha
        // helper.
        CardViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // The activity itself is the offset listener, so the base class's handler receives every
        // collapse and expand of the app bar.
        appBarLayout.addOnOffsetChangedListener(this);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        name = (TextView) findViewById(R.id.name);
        lastName = (TextView) findViewById(R.id.last_name);
        gender = (TextView) findViewById(R.id.gender);
        email = (TextView) findViewById(R.id.email);
        profileImageView = (CircleImageView) findViewById(R.id.collapse_layout_icon);
        profileImageView.setImageResource(R.mipmap.list_icon_unit_profile_img);
        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        // getProfile returns once the request is started, and refreshItems then clears the spinner
        // at once, without waiting for the reply.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProfile();
                refreshItems();
            }
        });
        // Uses the first stored profile and falls back to a network fetch when the store is empty
        // or that entry is null.
        if (UserProfile.all().size() > 0) {
            thisProfile = (UserProfile) UserProfile.all().get(0);
            if (thisProfile != null)
                setProfile(thisProfile);
            else
                getProfile();
        } else {
            getProfile();
        }
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle(ProfileViewActivity.this.getResources().getString(R.string.user_profile));
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileViewActivity.this, NewProfileActivity.class);
                    startActivity(intent);
                }
            });
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileViewActivity.this.onBackPressed();
                }
            });
        }
    }

    private void getProfile() {
        try {
            // When forceOnline returns true, the progress view is stopped and no request is sent.
            if (ApiAccess.forceOnline(this, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            final ApiProfile getProfile = new ApiProfile(this);
            getProfile.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int result_code, String message, Object resultBytes) {
                    // Progress stops before the result is checked, for both success and failure.
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (result_code == ApiAccess.ResultCode_Success) {
                        try {
                            // The reply bytes are decoded as UTF-8 and must hold a "data" object.
                            // Any missing key makes getLong or getString throw a JSONException,
                            // which is only logged, so both the stored profile and the screen stay
                            // unchanged.
                            String text = new String((byte[]) resultBytes, "UTF-8");
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject data = (JSONObject) jsonObject.get("data");
                            UserProfile prof = new UserProfile();
                            prof.setId(data.getLong("id"));
                            prof.setName(data.getString("first_name"));
                            prof.setLastName(data.getString("last_name"));
                            prof.setGender(data.getString("gender"));
                            prof.setEmail(data.getString("email"));
                            prof.setEmailSubscribe(data.getString("email_subscribe"));
                            prof.setImageUrl(data.getString("image"));
                            // Clearing all profiles before create keeps exactly one stored row,
                            // the one ui_init reads at index 0.
                            UserProfile.clearAll();
                            prof.create();
                            setProfile(prof);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On any non-success code, the server's message is shown as a toast.
                        new MessageToast(ProfileViewActivity.this, message).show(0);
                    }
                }
            });
            getProfile.getUserProfile();
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(this, getString(R.string.try_again)).show(0);
        }
    }

    private void setProfile(UserProfile profile) {
        // Each missing field falls back to the undefineded string. For example, first name "A"
        // with a null last name gives the title "A " followed by that string.
        String undefined = ProfileViewActivity.this.getResources().getString(R.string.undefineded);
        collapseTitle.setText((profile.getName() != null ? profile.getName() : undefined) + " " + (profile.getLastName() != null ? profile.getLastName() : undefined));
        collapseSubTitle.setText(ProfileViewActivity.this.getResources().getString(R.string.user_profile));
        name.setText(profile.getName() != null ? profile.getName() : ProfileViewActivity.this.getResources().getString(R.string.undefineded));
        lastName.setText(profile.getLastName() != null ? profile.getLastName() : ProfileViewActivity.this.getResources().getString(R.string.undefineded));
        if (profile.getGender() != null) {
            gender.setText(profile.getGender().toPersian());
        } else {
            gender.setText(ProfileViewActivity.this.getResources().getString(R.string.undefineded));
        }
        if (profile.getEmail() != null) {
            email.setText(profile.getEmail());
        } else {
            email.setText(ProfileViewActivity.this.getResources().getString(R.string.undefineded));
        }
        // A null or empty URL shows the bundled placeholder. Otherwise DownloadImageTask loads the
        // image into profileImageView.
        if (profile.getImageUrl() != null && !profile.getImageUrl().equals("")) {
            ImageTools.DownloadImageTask downloadImageTask = new ImageTools.DownloadImageTask(profileImageView);
            String url = profile.getImageUrl();
            downloadImageTask.execute(url);
        } else {
            profileImageView.setImageResource(R.mipmap.list_icon_unit_profile_img);
        }
    }
}
