/*
 * Shows the user's profile on a collapsing-toolbar screen and keeps it in step with the server. On
 * creation, ui_init binds the views. If a UserProfile is stored, ui_init displays the first one
 * through setProfile; otherwise it calls getProfile. getProfile fetches the profile through
 * Retrofit, replaces the stored profile with the parsed result and displays it. Swipe-to-refresh
 * and a successful return from the edit screen both run getProfile again. The text views and the
 * avatar are filled only in setProfile, so every display path goes through it.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to the app bar as its offset listener, so the collapse behaviour comes from the
 * listener implementation it inherits from BaseParallexActivity.
 */
public class ProfileViewActivity extends BaseParallexActivity {

    protected ToolsActionBarView actionBarView;

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    NestedScrollView nestedScrollView;
    TextView name, lastName, gender, email;
    TextView collapseTitle, collapseSubTitle;
    CircleImageView profileImageView;

    protected DrawerLayout mDrawerLayout;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigned only in ui_init from the local store; getProfile builds a separate object and does
     * not update this field.
     */
    UserProfile thisProfile;

    @Override
    public void onStart() {
        // Set before super.onStart(), so any use of the tag in the inherited onStart already sees
        // this screen's name.
        activityTAG = ProfileViewActivity.class.getSimpleName();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
        int platform_version = android.os.Build.VERSION.SDK_INT;
        // ui_init must run before initActionBar because it looks up actionBarView. In the reverse
        // order the field would still be null, and the null check in initActionBar would skip all
        // toolbar setup.
        ui_init();
        initActionBar();
    }

    protected void ui_init() {
        setContentView(R.layout.activity_profile_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on API 21 and above; below that, neither
        // getSupportActionBar() call runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The expanded title is transparent, so the toolbar title appears only once collapsed, in
        // white and right-aligned.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this,R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        CardViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        appBarLayout.addOnOffsetChangedListener(this);

        // Locking the drawer closed keeps it from opening by edge swipe on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        name = (TextView) findViewById(R.id.name);
        lastName = (TextView) findViewById(R.id.last_name);
        gender = (TextView) findViewById(R.id.gender);
        email = (TextView) findViewById(R.id.email);
        profileImageView = (CircleImageView) findViewById(R.id.collapse_layout_icon);
        // Placeholder avatar shown until setProfile loads a real image or sets it again.
        profileImageView.setImageResource(R.mipmap.list_icon_unit_profile_img);

        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);

        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        // getProfile only enqueues a request, and refreshItems then clears the spinner straight
        // away. The refresh indicator therefore stops at once instead of waiting for the response,
        // and the progress view tracks the request.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    getProfile();
                    refreshItems();
                }
        );

        // A stored profile is shown without any network call, and only swipe or an edit refreshes
        // it. An empty store, or a null first entry, falls through to a fetch from the server.
        if(UserProfile.all().size()>0){
            thisProfile = (UserProfile) UserProfile.all().get(0);
            if (thisProfile != null)
                setProfile(thisProfile);
            else
                getProfile();
        }
        else
            getProfile();
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initActionBar() {
        if(actionBarView != null) {
            actionBarView.setTitle(getResources().getString(R.string.user_profile));
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            ProfileViewActivity activity = this;
            // Opens the edit screen with request code 1010, which onActivityResult matches to
            // decide whether to reload.
            actionBarView.getEdit().setOnClickListener(v -> {
                Intent intent = new Intent(activity , NewProfileActivity.class);
                startActivityForResult(intent,1010);
            });

            actionBarView.getBack().setOnClickListener(v -> {
                onBackPressed();
            });
        }
    }


    private void getProfile() {

        // A true result from ApiAccess.forceOnline ends the call here. The progress view is
        // stopped and no request is sent.
        if(ApiAccess.forceOnline(ProfileViewActivity.this, 0, true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(getApplicationContext()).getUserProfile().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                // Stopping progress before any parsing means every response branch, including a
                // JSON failure, leaves the progress view hidden.
                BaseActivity.stopProgress(layoutProgressBar);

                if(response.isSuccessful() && response.body() != null) {

                    try {
                        // The body arrives as a generic Gson object. It is serialised again with
                        // CustomGson and parsed into a JSONObject so fields can be read with
                        // org.json; a missing "data" key throws JSONException into the catch
                        // below.
                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));

                        final JSONObject data = (JSONObject) jsonObject.get("data");

                        UserProfile profile = new UserProfile();

                        // A response with no "id" stores the profile under id 0.
                        if(data.has("id")) profile.setId(data.getLong("id"));
                        else profile.setId(0L);

                        // Absent keys leave that field as a fresh UserProfile holds it, and
                        // setProfile then shows its fallback text for it.
                        if(data.has("first_name")) profile.setName(data.getString("first_name"));
                        if(data.has("last_name")) profile.setLastName(data.getString("last_name"));
                        if(data.has("gender")) profile.setGender(data.getString("gender"));
                        if(data.has("email")) profile.setEmail(data.getString("email"));
                        if(data.has("email_subscribe")) profile.setEmailSubscribe(data.getString("email_subscribe"));
                        if(data.has("image")) profile.setImageUrl(data.getString("image"));

                        // Clearing before create() keeps at most one stored profile, so
                        // UserProfile.all().get(0) in ui_init reads this one. A response without
                        // "data", or a field that fails to parse, throws before this line, which
                        // leaves the old profile in place.
                        UserProfile.clearAll();
                        profile.create();

                        setProfile(profile);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    // Reads the server's "msg" text from the error body. Any exception, such as no
                    // body, invalid JSON, a missing key or a non-string value, falls back to the
                    // generic try-again string.
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        msg = (String) jsonObject.get("msg");
                    }catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    new MessageToast(ProfileViewActivity.this, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Transport failures show the generic message, and the profile on screen stays as
                // it was.
                new MessageToast(ProfileViewActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    private void setProfile(UserProfile profileInfo) {

        String userName = "";
        String userLastName = "";

        // A name part counts only if it is non-null, non-empty and not the literal text "null",
        // which is the text org.json getString yields for a JSON null.
        if(profileInfo.getName() != null && !profileInfo.getName().isEmpty() && !profileInfo.getName().equals("null")) userName = profileInfo.getName();
        if(profileInfo.getLastName() != null && !profileInfo.getLastName().isEmpty() && !profileInfo.getLastName().equals("null")) userLastName = profileInfo.getLastName();

        // fall back to a generic title only when neither name part is known
        String title = (userName.isEmpty() && userLastName.isEmpty()) ? getString(R.string.user_title) : userName;

        // With name "Ali" and an empty last name this gives "Ali ". With only a last name
        // "Rahimi", title is empty and the result is " Rahimi". With neither, it is the user_title
        // string followed by a space.
        collapseTitle.setText(title + " " + userLastName);
        collapseSubTitle.setText(getResources().getString(R.string.user_profile));

        name.setText(profileInfo.getName() != null ? profileInfo.getName(): getResources().getString(R.string.undefineded));
        // Uses the filtered last name, so empty or "null" values show the undefined placeholder
        // instead.
        lastName.setText((userLastName.isEmpty()) ?
                getResources().getString(R.string.undefineded) : userLastName);

        String sex = (profileInfo.getGender() != null) ?
                profileInfo.getGender().toPersian() :
                getResources().getString(R.string.undefineded);
        gender.setText(sex);

        String emailtxt = (profileInfo.getEmail() != null && !profileInfo.getEmail().isEmpty()) ?
                profileInfo.getEmail() : getResources().getString(R.string.undefineded);
        email.setText(emailtxt);

        // The default image is set again when there is no URL, so a refresh that drops the image
        // does not leave an earlier Glide-loaded picture in the view.
        if(profileInfo.getImageUrl() != null && !profileInfo.getImageUrl().equals(""))
            Glide.with(profileImageView).load(profileInfo.getImageUrl()).into(profileImageView);
        else profileImageView.setImageResource(R.mipmap.list_icon_unit_profile_img);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1010 triggers a reload; a cancelled edit leaves the current
        // display untouched.
        if(requestCode == 1010 && resultCode == RESULT_OK){
            getProfile();
        }
    }
}
