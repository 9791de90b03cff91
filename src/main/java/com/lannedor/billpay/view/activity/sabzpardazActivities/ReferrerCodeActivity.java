/*
 * Shows the user's referrer code and offers copy and share actions for it. The value cached in
 * Pref under "my_code_referrer" is shown at once. getCode then asks the server for the code,
 * caches any new value and shows it again. Both buttons read codeReferrer when clicked, so they
 * use whichever value was loaded last.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.widget.BillView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferrerCodeActivity extends BaseActivity {

    TextView code;
    View copy , share;
    /**
     * Holds the cached code, or an empty string when none is stored, and is replaced only by a
     * successful server response.
     */
    String codeReferrer;

    @Override
    public void onStart() {
        activityTAG = ReferrerCodeActivity.class.getSimpleName();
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
        // super.ui_init() runs first because mDrawerLayout, actionBar and layoutProgressBar, used
        // below, are inherited fields.
        super.ui_init();
        setContentView(R.layout.activity_referrer_code);
        copy = findViewById(R.id.copy_button);
        share = findViewById(R.id.share_button);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if(actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.referrer_code));
        }

        code = findViewById(R.id.code);
        code.setTypeface(Static.Fonts.getFontEnglish());
        codeReferrer = Pref.get(ReferrerCodeActivity.this, "my_code_referrer" , "");
        code.setText(codeReferrer);
        // Runs after the cached value is on screen, so the user sees a code even while the request
        // is pending or if it fails.
        getCode(this);
        copy.setOnClickListener(v -> {
            BillView.copyToClipBoard(ReferrerCodeActivity.this , "کد معرف: " , codeReferrer);
        });

        ReferrerCodeActivity activity = this;
        share.setOnClickListener(v ->{
            String text = "کد معرف اپ نمونه: " + codeReferrer + "\nhttps://billpay.example/app";
            PayBillViewActivity.share(activity,"کد معرف:" , text);
        });

    }

    public void getCode(Context context){

        startProgress(layoutProgressBar);

        if(ApiAccess.forceOnline(context, 0, false)){
            stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(getContext()).getReferrerCode().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null){
                    try {
                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        // A body without "code" throws before Pref.set, which keeps the previous
                        // cached value.
                        codeReferrer = jsonObject.getString("code");
                        Pref.set(ReferrerCodeActivity.this,"my_code_referrer" , codeReferrer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs for every response, successful or not. On an error status it simply shows
                // the unchanged cached value again.
                code.setText(codeReferrer);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On transport failure the text view keeps the cached code shown in ui_init.
                stopProgress(layoutProgressBar);
            }
        });
    }

}
