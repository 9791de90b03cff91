/*
 * Shows the user's referrer code and lets them copy it, or share it in a message with an app link.
 * The code last saved in preferences is shown at once. getCode then asks the server for the
 * current code, and a successful reply replaces the field, is saved back under the same key and is
 * displayed, so the next opening starts with it. Both buttons read codeReferrer only when clicked,
 * so they use whatever value was loaded last.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiReferrerCode;
import com.lannedor.billpay.widget.BillView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerCodeActivity extends BaseActivity {
    TextView code;
    String codeReferrer;
    View copy, share;
    @Override
    public void onStart()
    {
        // Assigned before the base call so the tag is already set while BaseActivity.onStart runs.
        activityTAG = "ReferrerCodeActivity";
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_referrer_code);
        copy = findViewById(R.id.copy_button);
        share = findViewById(R.id.share_button);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.referrer_code));
        }
        code = (TextView) findViewById(R.id.code);
        code.setTypeface(Static.Fonts.getFontEnglish());
        // Defaults to an empty string, so on a first run the field stays blank until the server
        // answers.
        codeReferrer = Pref.get(this, "my_code_referrer", "");
        code.setText(codeReferrer);
        getCode(this);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillView.copyToClipBoard(ReferrerCodeActivity.this, "کد معرف: " ,codeReferrer);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "کد معرف سبزپرداز: " + codeReferrer + "\n" + "https://app.example/app";
                PayBillViewActivity.share(ReferrerCodeActivity.this, "کد معرف:" , text);
            }
        });
    }

    public void getCode(final Context context){
        startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true no request is made, so the progress view is stopped
            // here and the cached code stays on screen.
            if (ApiAccess.forceOnline(context, 0, false))
            {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiReferrerCode api_service = new ApiReferrerCode(context);
            api_service.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int status, String message, Object obj) {
                    stopProgress(layoutProgressBar);
                    if(status == ApiAccess.ResultCode_Success) {
                        JSONObject object = null;
                        try {
                            // The reply body arrives as bytes; it is decoded as UTF-8 JSON and its
                            // code field becomes the new value.
                            object = new JSONObject(new String((byte[]) obj, "utf-8"));
                            codeReferrer = object.getString("code");
                            Pref.set(ReferrerCodeActivity.this, "my_code_referrer", codeReferrer);
                        } catch (JSONException e) {
                            // If parsing fails, codeReferrer keeps the cached value.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every status, so after a failure the cached code is simply shown
                    // again.
                    code.setText(codeReferrer);
                }
            });
            api_service.getReferrerCode();
        }
        catch(Exception e)
        {
            stopProgress(layoutProgressBar);
        }
    }
}
