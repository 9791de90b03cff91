/*
 * Shows the app version, then after two seconds opens RegisterActivity when the stored
 * FirstTimeLaunch flag is false, or EntryActivity when it is true or unset, and finishes itself.
 * The delayed task runs on handler, whose pending posts onDestroy clears.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity
{
    TextView versionName;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText(getString(R.string.version) + " " + Utils.getVersionName(this));

        Context context = this;

        handler.postDelayed(() ->
        {
            // Skips navigation if the activity is already finishing, for example after the user
            // backed out during the delay.
            if (isFinishing())
                return;

            if (!Pref.get(context, "FirstTimeLaunch", true))
            {
                startActivity(new Intent(context, RegisterActivity.class));
                finish();
            }
            else
            {
                startActivity(new Intent(context, EntryActivity.class));
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy()
    {
        // Passing null removes every pending post, so the delayed jump cannot fire after this
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
