/*
 * Explains and requests the app's runtime permissions, either as a first-launch step or, when
 * started with a setting_fragment extra, as a later visit. ui_init sets settingAgain from that
 * extra, chooses the permission list by API level, and wires two buttons whose behaviour depends
 * on the flag. On first launch, Set requests all permissions at once on API 23+. Both the
 * permission result and confirming the ignore dialog then store FirstTimeLaunch as false and open
 * RegisterActivity. On a later visit, Set only shows an app-settings message and the other button
 * closes the screen.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.gcm_services.FireBaseManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashPermissionActivity extends AppCompatActivity {
    TextView title;
    Button btnSet;
    Button btnIgnore;
    /**
     * Filled in ui_init before the buttons are wired, so a Set click always has a list to request.
     */
    String perms [];

    View sms_permission_layout;
    View permission_android_8;
    /**
     * True when the screen is opened with the setting_fragment extra; it switches both buttons
     * away from the first-launch flow.
     */
    boolean settingAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui_init();

        FireBaseManager.getInstance().logEvent(this, "SplashPermissionActivity_init", "init");

    }

    private void ui_init() {

       if (getIntent().hasExtra("setting_fragment"))
           settingAgain = true;

        // API 26+ adds READ_PHONE_STATE to the request; otherwise the two lists are identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             perms = new String[]{
                    SplashActivity.permission_CAMERA,
                    SplashActivity.permission_ACCESS_FINE_LOCATION,
                    SplashActivity.permission_ACCESS_COARSE_LOCATION,
                    SplashActivity.permission_RECEIVE_SMS,
                    SplashActivity.permission_READ_SMS,
                    SplashActivity.permission_READ_EXTERNAL_STORAGE,
                    SplashActivity.permission_WRITE_EXTERNAL_STORAGE,
                    "android.permission.READ_PHONE_STATE",


            };


        }else {
            perms = new String[]{
                    SplashActivity.permission_CAMERA,
                    SplashActivity.permission_ACCESS_FINE_LOCATION,
                    SplashActivity.permission_ACCESS_COARSE_LOCATION,
                    SplashActivity.permission_RECEIVE_SMS,
                    SplashActivity.permission_READ_SMS,
                    SplashActivity.permission_READ_EXTERNAL_STORAGE,
                    SplashActivity.permission_WRITE_EXTERNAL_STORAGE,


            };
        }

        setContentView(R.layout.activity_splash_permission);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        sms_permission_layout = findViewById(R.id.sms_permission_layout);
        // The SMS explanation is hidden when the google_play_version preference is true, but the
        // SMS permissions stay in perms either way.
        if (Pref.get(this, "google_play_version", false)){
            sms_permission_layout.setVisibility(View.GONE);

        }else {
            sms_permission_layout.setVisibility(View.VISIBLE);
        }


        title = (TextView) findViewById(R.id.title);

        permission_android_8 = findViewById(R.id.permission_android_8);
        // Extra explanation shown only on API 26+, the same levels that add READ_PHONE_STATE
        // above.
        permission_android_8.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);


        String title_string = getString(R.string.permission_title);

        Spannable str = new SpannableStringBuilder(title_string);
        // Colours the first 8 characters of permission_title green. The string resource must be at
        // least 8 characters long, or setSpan throws.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green_color)), 0, 8,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        title.setText(str);
        btnSet = (Button) findViewById(R.id.btn_set);
        btnIgnore = (Button) findViewById(R.id.btn_ignore);
        // On a later visit the button reads close and just finishes; otherwise it asks for
        // confirmation before skipping permissions.
        btnIgnore.setText(settingAgain ? getResources().getString(R.string.close) : getResources().getString(R.string.ignore_permission));
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingAgain)
                    showIgnorePermissionDialog();
                else
                    finish();


            }
        });
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingAgain) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Android M Permission check
                        requestPermissions(perms, 200);
                    }
                } else {
                    showAppSettingDialog();


                }
            }
        });
    }

    /**
     * Runs once the system permission dialog closes and moves on without reading grantResults, so
     * registration starts whether or not anything was granted. The stored false flag stops
     * SplashActivity from showing the intro again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Pref.set(this, "FirstTimeLaunch", false);
        Intent i = new Intent(SplashPermissionActivity.this, RegisterActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Wraps the base context with Calligraphy so its font setup applies here as well.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Accepting does the same as a finished permission request: it marks first launch as done and
     * opens registration. Only the accept callback leaves this screen.
     */
    private void showIgnorePermissionDialog() {

        new MaterialDeleteDialog(this, getResources().getString(R.string.delete), getResources().getString(R.string.are_you_sure_ignore_permission), true, new MaterialDeleteDialog.OnAcceptListener() {

            @Override
            public void onAccept(DialogInterface dialog) {
                Pref.set(SplashPermissionActivity.this, "FirstTimeLaunch", false);
                Intent i = new Intent(SplashPermissionActivity.this, RegisterActivity.class);
                startActivity(i);
                finish();
            }
        }).show();
    }

    /**
     * Only displays a message; nothing here opens the system settings screen.
     */
    private void showAppSettingDialog() {

        new MaterialMessageDialog(this, getResources().getString(R.string.app_setting_title), getResources().getString(R.string.app_setting_content), true).show();
    }
}
