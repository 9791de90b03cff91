/*
 * Runs the first sign-up step: collects a mobile number and an optional referrer code, sends them
 * with the device's ANDROID_ID, then moves on to VerificationActivity. Before the form is bound,
 * launchHomeScreen checks stored preferences and may jump straight to verification, user-data
 * loading, login or the main screen. isPointEnable asks the server whether the point service is
 * on, stores the answer, and shows the referrer field only when it is. A request is sent only for
 * an 11-character number starting with "09" with the privacy box checked. A successful
 * registration saves the number, which sends later launches directly to verification.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.UIUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, so it calls BaseActivity's static
 * progress and dp helpers instead of inherited ones.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Read once in ui_init and passed as the device identifier to the register call.
     */
    private String device_id;
    EditText mobileNumerEdittext , referrerEdittext;
    ImageView nextButton;

    RelativeLayout parent;
    TextView enterButton,privacyLink;
    ScrollView scrollView;
    View referrer_view;
    CheckBox privacyCheckbox;

    public static Activity Ac;
    public static View layoutProgressBar;

    String mobileNumber;
    Pref prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int platform_version = android.os.Build.VERSION.SDK_INT;
        ui_init();
    }

    protected void ui_init() {
        // Fonts are loaded before the layout and before Static.Fonts.getfontMedium() is used for
        // the number field.
        Static.Fonts.load(this);
        setContentView(R.layout.activity_register);

        // These statics expose the latest instance and its progress view to other classes, and are
        // overwritten on each creation and cleared when this instance is destroyed.
        Ac = this;

        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        prefManager = new Pref();

        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Called before the form views are bound. When it starts another screen and finishes this
        // one, the rest of ui_init still runs, including the isPointEnable request.
        launchHomeScreen();

        mobileNumerEdittext = (EditText) findViewById(R.id.edittext_mobile_number);
        referrerEdittext = (EditText) findViewById(R.id.edittext_referrer_code);
        parent = (RelativeLayout) findViewById(R.id.parentPanel);
        mobileNumerEdittext.setTypeface(Static.Fonts.getfontMedium());
        mobileNumerEdittext.requestFocus();
        referrer_view = findViewById(R.id.referrer_view);
        privacyLink = findViewById(R.id.privacy_link);
        privacyCheckbox = findViewById(R.id.privacy_checkbox);

        // Keeps the enter button enabled only for exactly 11 characters starting with "09". For
        // example, "0912345678" (10 chars) disables it and "09123456789" enables it.
        mobileNumerEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mobileNumerEdittext.getText().length() == 11) {
                    if (mobileNumerEdittext.getText().toString().startsWith("09")) {
                        enterButton.setEnabled(true);
                    } else {
                        enterButton.setEnabled(false);
                    }
                } else {
                    enterButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // show the keyboard as soon as entering the screen
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mobileNumerEdittext, InputMethodManager.SHOW_IMPLICIT);

        nextButton = findViewById(R.id.btn_next);
        enterButton = findViewById(R.id.btn_enter);
        scrollView = findViewById(R.id.scrollview);
        // The next arrow, the enter button and the keyboard's Done action all lead to nextAction,
        // so validation lives in one place.
        nextButton.setOnClickListener(v -> nextAction());
        enterButton.setOnClickListener(v -> nextAction());

        layoutProgressBar.bringToFront();

        mobileNumerEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mobileNumerEdittext.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                RegisterActivity.this.nextAction();
                return true;
            }
            return false;
        });

        // when the keyboard is open, scroll the mobile number field into view
        parent.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // The keyboard height is estimated as the root view's height minus the
                    // parent's height. For example, root 2000 px and parent 1100 px give 900,
                    // which scrolls if the 200 dp threshold comes to 600 px. The listener fires on
                    // every layout pass, so the scroll can repeat while the keyboard stays open.
                    int keypadHeight = parent.getRootView().getHeight() - parent.getHeight();
                    if (keypadHeight > BaseActivity.dpToPx(RegisterActivity.this, 200))
                    {
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Animates scrollY from its current value to the bottom of the number
                            // field over 700 ms, scrolling on each frame.
                            ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), mobileNumerEdittext.getBottom());
                            animator.setDuration(700);
                            animator.addUpdateListener(animation -> {
                                int val = (Integer) animation.getAnimatedValue();
                                scrollView.scrollTo(0,val);
                            });
                            animator.start();
                        }
                        else
                            scrollView.smoothScrollTo(0, mobileNumerEdittext.getBottom());
                    }
                }
        );


        // Called last, after referrer_view is bound, because the response handler changes its
        // visibility.
        isPointEnable();

        privacyLink.setOnClickListener(v -> openWebPage("https://www.billpay.example/rules"));
    }

    private void nextAction() {

        mobileNumber = mobileNumerEdittext.getText().toString();

        // Rejects numbers shorter than 11 characters or not starting with "09" before the privacy
        // check, so only one message shows per attempt.
        if (mobileNumber.length() < 11 || !mobileNumber.startsWith("09")){
            new MessageToast(RegisterActivity.this , "شماره موبایل صحیح را وارد نمائید").show(Toast.LENGTH_SHORT);
            return;
        }

        if(!privacyCheckbox.isChecked()){
            new MessageToast(RegisterActivity.this , getString(R.string.txt_should_accept_privacy)).show(Toast.LENGTH_SHORT);
            return;
        }

        UIUtil.hideKeyboard(RegisterActivity.this);
        // Progress starts only after both checks pass. Register stops it on each of its exits.
        BaseActivity.startProgress(layoutProgressBar);
        Register(mobileNumber, device_id , referrerEdittext.getText().toString());
    }

    private void Register(final String mobileNumber, String deviceId , String referrerCode) {

        if(ApiAccess.forceOnline(RegisterActivity.this , 0, true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        // The referrer is added as an extra field only when non-empty, so an empty box sends no
        // "code_referrer" key.
        Map<String , String> options = new HashMap<>();
        if(referrerCode != null && referrerCode.length() > 0)
            options.put("code_referrer" , referrerCode);

        RetrofitClient.getApiService(getApplicationContext()).register(mobileNumber, deviceId , options).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null){
                    // The number is stored only after a successful response; launchHomeScreen
                    // reads this key to skip the form on later launches.
                    Pref.set(RegisterActivity.this, "MOBILE_NUMBER", mobileNumber);
                    goVerification();
                } else {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        msg = (String) jsonObject.get("msg");
                    }catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }

                    new MessageToast(RegisterActivity.this, msg).show(Toast.LENGTH_LONG);

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                new MessageToast(RegisterActivity.this,getString(R.string.try_again)).show(Toast.LENGTH_LONG);
            }
        });
    }

    private void launchHomeScreen() {

        // No TOKEN with a stored number goes to verification without finishing, so back returns to
        // this form. No TOKEN and no number keeps the form. With a TOKEN, the order is user-data
        // loading if that has not yet succeeded, then login if a password is set, otherwise the
        // main screen. Each of these three finishes this activity.
        if(Pref.get(this,"TOKEN", null) == null){

            if(Pref.get(this,"MOBILE_NUMBER", null) != null){
                goVerification();
            }
        }
        else if(!Pref.get(this, "GetUserDataSuccessfull", false)){
            startActivity(new Intent(this, GetUserDataActivity.class));
            finish();
        }
        else if(Pref.get(this, "HAS_PASSWORD", false)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library's font handling applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Statics are cleared only while they still point at this instance, so destroying an older
        // instance does not wipe the references of a newer one.
        if (Ac == this) {
            Ac = null;
            layoutProgressBar = null;
        }
        super.onDestroy();
    }

    private void goVerification() {
        Intent intent = new Intent(this, VerificationActivity.class);
        try {
            // Stores the typed referrer code for the verification step. Any exception here is
            // logged and the verification screen still opens.
            Pref.set(this, "code_referrer_for_register" , referrerEdittext.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void isPointEnable() {

        // Progress is not started before this call; stopping it on this early exit matches the
        // other request paths.
        if(ApiAccess.forceOnline(RegisterActivity.this , 0, true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(this).isPointEnable().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if(response.isSuccessful() && response.body() != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));

                        final JSONObject data = (JSONObject) jsonObject.get("data");

                        if(data.has("is_point_enable")){
                            // Only the exact string "true" enables the service; any other value
                            // stores false. When "is_point_enable" is absent, neither the
                            // preference nor the field's visibility changes.
                            if(data.getString("is_point_enable").equals("true")){
                                Pref.set(RegisterActivity.this, "point_service_available", true);
                            }
                            else
                                Pref.set(RegisterActivity.this, "point_service_available", false);

                            referrer_view.setVisibility(Pref.get(RegisterActivity.this, "point_service_available", false) ?
                                    View.VISIBLE : View.GONE);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        msg = (String) jsonObject.get("msg");
                    }catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    new MessageToast(RegisterActivity.this, msg).show(Toast.LENGTH_LONG);
                }
            }

            // A failed check shows the retry message, and the referrer field keeps its layout
            // visibility.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                new MessageToast(RegisterActivity.this,getString(R.string.try_again)).show(Toast.LENGTH_LONG);
            }
        });
    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // The link opens only when some activity can handle the view intent; otherwise the tap
        // does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
