/*
 * Asks the user for a fixed set of runtime permissions, with READ_PHONE_STATE added on Android 8
 * and later. It runs in two modes chosen by the presence of a setting_fragment extra. In first-run
 * mode, Set requests the permissions and, whatever the answer, onRequestPermissionsResult clears
 * FirstTimeLaunch and opens RegisterActivity; Ignore reaches the same end after a confirm dialog.
 * When opened with the extra, Ignore becomes Close and Set only shows a message dialog. The SMS
 * section is hidden when the google_play_version preference is true.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashPermissionActivity extends AppCompatActivity
{
    String[] perms;
    View permission_android_8;
    View sms_permission_layout;
    TextView title;
    Button btnSet, btnIgnore;
    boolean settingAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ui_init();
    }

    private void ui_init()
    {
        // Only the presence of the extra is checked, not its value.
        if (getIntent().hasExtra("setting_fragment"))
            settingAgain = true;
        // Android 8 (API 26) and later also request READ_PHONE_STATE; the permission_android_8
        // section below is shown under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            perms = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
            };
        }
        else
        {
            perms = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        setContentView(R.layout.activity_splash_permission);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            Window window = getWindow();
            View decorView = window.getDecorView();
            // Lets the layout draw behind the status bar while keeping inset values stable as
            // system bars show or hide.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        sms_permission_layout = findViewById(R.id.sms_permission_layout);
        // Defaults to false when unset, so the SMS section is shown unless the flag was stored as
        // true.
        if (Pref.get(SplashPermissionActivity.this, "google_play_version", false))
        {
            sms_permission_layout.setVisibility(View.GONE);
        }
        else
        {
            sms_permission_layout.setVisibility(View.VISIBLE);
        }

        title = (TextView) findViewById(R.id.title);
        permission_android_8 = findViewById(R.id.permission_android_8
        );
        permission_android_8.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);

        String torozlabel = getString(R.string.permission_title);
        Spannable spannable = new SpannableStringBuilder(torozlabel);
        // Colours characters 0 to 7, the end index being exclusive; setSpan throws if
        // permission_title is shorter than eight characters.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green_color)), 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        title.setText(spannable);

        btnSet = (Button) findViewById(R.id.btn_set);
        btnIgnore = (Button) findViewById(R.id.btn_ignore);
        // In settings mode the same button closes the screen instead of skipping permissions.
        btnIgnore.setText(settingAgain ? getResources().getString(R.string.close) : getResources().getString(R.string.ignore_permission));
        btnIgnore.setOnClickListener((View v) ->
        {
            if (!settingAgain)
                showIgnorePermissionDialog();
            else
                finish();
        });
        btnSet.setOnClickListener((View v) ->
        {
            if (!settingAgain)
            {
                // requestPermissions exists only from API 23, so below that tapping Set does
                // nothing in first-run mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // 200 is the request code; onRequestPermissionsResult does not check it.
                    requestPermissions(perms, 200);
                }
            }
            else
            {
                showAppSettingDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults)
    {
        // Runs whatever was granted or denied: clearing the flag makes SplashActivity route to
        // RegisterActivity on later launches, and finish() keeps this screen out of the back
        // stack.
        Pref.set(SplashPermissionActivity.this, "FirstTimeLaunch", false);
        startActivity(new Intent(SplashPermissionActivity.this, com.lannedor.billpay.view.activity.sabzpardazActivities.RegisterActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void showIgnorePermissionDialog()
    {
        // On confirmation the lambda repeats the same three steps as onRequestPermissionsResult,
        // so ignoring and answering lead to the same screen.
        MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(this, getResources().getString(R.string.delete), getResources().getString(R.string.are_you_sure_ignore_permission), true, view ->
        {
            Pref.set(SplashPermissionActivity.this, "FirstTimeLaunch", false);
            startActivity(new Intent(SplashPermissionActivity.this, com.lannedor.billpay.view.activity.sabzpardazActivities.RegisterActivity.class));
            finish();
        });
        materialDeleteDialog.show();
    }

    private void showAppSettingDialog()
    {
        // Only builds and shows the message; nothing here opens the system settings or leaves this
        // screen.
        MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(this, getResources().getString(R.string.app_setting_title), getResources().getString(R.string.app_setting_content), true);
        materialMessageDialog.show();
    }
}
