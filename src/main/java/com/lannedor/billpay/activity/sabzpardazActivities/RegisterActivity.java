/*
 * Registers the user by mobile number and sends already-known users past this screen.
 * launchHomeScreen runs first and routes on stored preferences. With a token it opens the
 * user-data, login or main screen and finishes. Without a token but with a saved number it opens
 * verification. Otherwise the user types a number and nextAction sends it, with the device id and
 * referrer code, through Register. A successful Register saves the number and opens verification.
 * isPointEnable separately asks the server whether the referrer field should be shown. Ac and
 * layoutProgressBar are public statics, so other code can reach this screen while it is alive.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.gcm_services.FireBaseManager;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiRegister;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {
    /**
     * ANDROID_ID, read in ui_init and sent with the registration request.
     */
    private String device_id;
    EditText mobileNumerEdittext, referrerEdittext;
    ImageView nextButton;
    public static Activity Ac;
    String mobileNumber;
    Pref prefManager;
    RelativeLayout parent;
    public static View layoutProgressBar;
    View referrer_view;
    public static String EXTRA_REFERRER_CODE = "extra_referrer_code";
    ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui_init();
    }

    protected void ui_init()
    {
        Static.Fonts.load(this);
        setContentView(R.layout.activity_register);
        // Static references to this activity and its progress view stay set until this
        // instance is destroyed or the next instance replaces them.
        Ac = this;
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        prefManager = new Pref();
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Called before the form is wired up; the token branches finish this activity, but the
        // verification branch does not, so setup continues and this screen stays behind
        // verification.
        launchHomeScreen();
        mobileNumerEdittext = (EditText) findViewById(R.id.edittext_mobile_number);
        referrerEdittext = (EditText)findViewById(R.id.edittext_referrer_code);
        parent = (RelativeLayout) findViewById(R.id.parentPanel);
        mobileNumerEdittext.setTypeface(Static.Fonts.getfontMedium());
        mobileNumerEdittext.requestFocus();
        referrer_view = findViewById(R.id.referrer_view);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit; nextButton is assigned further down but is only read when the
                // text changes, after setup. Example: 11 characters beginning with 09 show the
                // button, while 10 or 12 characters hide it.
                if (mobileNumerEdittext.getText().length() == 11 && mobileNumerEdittext.getText().toString().startsWith("09")) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mobileNumerEdittext.addTextChangedListener(textWatcher);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileNumerEdittext, InputMethodManager.SHOW_IMPLICIT);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
        mobileNumerEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's done action calls nextAction even while the button is hidden, which is
        // why nextAction checks the number again.
        mobileNumerEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return false;
            }

        });
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root of 1920 px and a parent of 1150 px give a gap of 770 px; if
                // dpToPx turns 200 dp into 600 px, the branch below scrolls the form.
                int heightDiff = parent.getRootView().getHeight() - parent.getHeight();
                if (heightDiff > BaseActivity.dpToPx(RegisterActivity.this, 200)) { // if more than 200 dp, it's probably a keyboard...
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        // Animates scrollY from its current value to the bottom of the mobile
                        // field over 700 ms, one scrollTo per frame; this listener fires on every
                        // layout pass, so each pass with the gap above the threshold starts a new
                        // animation.
                        ValueAnimator animatorY = ValueAnimator.ofInt(scrollView.getScrollY(), mobileNumerEdittext.getBottom());
                        animatorY.setDuration(700);
                        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int y = ((Integer) animation.getAnimatedValue()).intValue();
                                scrollView.scrollTo(0, y);
                            }
                        });
                        animatorY.start();
                    }
                    else
                        scrollView.smoothScrollTo(0,mobileNumerEdittext.getBottom());
                }
            }
        });
        // Asks the server whether the referrer field should be shown; until a reply sets it, the
        // field keeps its layout visibility.
        isPointEnable();
    }

    private void nextAction(){
        mobileNumber = mobileNumerEdittext.getText().toString();
        // Accepts 11 or more characters starting with 09, looser than the watcher's exact 11;
        // anything else only shows a toast.
        if ( mobileNumber.length() >= 11 && mobileNumber.startsWith("09")) {
            // Register stops this progress view on every path: offline abort, server reply or
            // exception.
            BaseActivity.startProgress(layoutProgressBar);
            Register(mobileNumber, device_id ,referrerEdittext.getText().toString());
        } else {
            MessageToast messageToast = new MessageToast(this, "شماره موبایل صحیح را وارد نمائید");
            messageToast.show(0);
        }
        FireBaseManager.getInstance().logClickEvent(this,"Register_button");
    }

    private void Register(final String mobile, String device_id , String referrerCode){
        try {
            // A true result means the request must not be sent, so progress is stopped and nothing
            // else happens.
            if (ApiAccess.forceOnline(this, 0, true))
            {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiRegister api_service = new ApiRegister(this);
            api_service.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                @Override
                public void Result(int status, String message, Object obj) {

                        BaseActivity.stopProgress(layoutProgressBar);
                        if (status == ApiAccess.ResultCode_Success) {
                            Log.v("Register", message.toString());
                            // The saved number is what launchHomeScreen checks later to send a
                            // returning user without a token straight to verification.
                            Pref.set(RegisterActivity.this, "MOBILE_NUMBER", mobile);
                            RegisterActivity.this.goVerification();
                        } else {
                            // On failure the server's message is shown and the user stays on the
                            // form to retry.
                            MessageToast messageToast = new MessageToast(RegisterActivity.this, message);
                            messageToast.show(1);
                        }
                    }
                }
            );
            api_service.Register(mobile, device_id , referrerCode);
        }catch (Exception e){
            // Any exception while building or sending the request ends in a generic try-again
            // toast.
            BaseActivity.stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(this, getString(R.string.try_again));
            messageToast.show(1);
        }
    }

    private void launchHomeScreen() {
         // With no token, a saved mobile number means Register succeeded earlier, so verification
         // reopens; with neither, only an init event is logged.
         if (Pref.get(this,"TOKEN", null) == null) {
            String mobileNumber = Pref.get(RegisterActivity.this, "MOBILE_NUMBER", null);
            if (mobileNumber != null) {
                goVerification();
            } else {
                FireBaseManager.getInstance().logEvent(this,"RegisterActivity_init", "init");
           }
        } else {
            // With a token, a false or missing user-data flag takes priority, then a password
            // leads to login, else the main screen; each branch finishes this activity so back
            // does not return here.
            if(!Pref.get(RegisterActivity.this, "GetUserDataSuccessfull", false)){
                Intent intent = new Intent(this, GetUserDataActivity.class);
                startActivity(intent);
                finish();
            }else if(Pref.get(RegisterActivity.this, "HAS_PASSWORD", false)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one has replaced the statics must not clear
        // them, hence the identity check.
        if (Ac == this) {
            Ac = null;
            layoutProgressBar = null;
        }
        super.onDestroy();
    }

    private void goVerification(){
        Intent verificationIntent = new Intent(this , VerificationActivity.class);
        try{
            // The referrer text is stored for the verification step; when reached from
            // launchHomeScreen the field is not yet assigned, the exception is caught and nothing
            // is stored.
            Pref.set(this, "code_referrer_for_register", referrerEdittext.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Unlike the routing branches, this activity is not finished, so back returns to the form.
        startActivity(verificationIntent);
    }

    private void isPointEnable(){
        try {
            if (ApiAccess.forceOnline(this, 0, true))
            {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiRegister api_service = new ApiRegister(this);
            api_service.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                        @Override
                        public void Result(int status, String message, Object obj) {

                            BaseActivity.stopProgress(layoutProgressBar);
                            if (status == ApiAccess.ResultCode_Success) {
                                JSONObject object = null;
                                try {
                                    // Expects the reply as UTF-8 JSON bytes with a data object;
                                    // is_point_enable is compared as the string true, so any other
                                    // value hides the referrer field.
                                    object = new JSONObject(new String((byte[])obj, "utf-8"));
                                    JSONObject data = (JSONObject)object.get("data");
                                    if (data.has("is_point_enable")){
                                        if(data.getString("is_point_enable").equals("true"))
                                            Pref.set(RegisterActivity.this, "point_service_available", true);
                                        else
                                            Pref.set(RegisterActivity.this, "point_service_available", false);
                                        // Visibility is read back from the stored flag just
                                        // written; if the key is absent, neither the flag nor the
                                        // view changes.
                                        referrer_view.setVisibility(Pref.get(RegisterActivity.this, "point_service_available", false) ? View.VISIBLE : View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A failed request shows the server message and leaves the
                                // referrer field as it was.
                                MessageToast messageToast = new MessageToast(RegisterActivity.this, message);
                                messageToast.show(1);
                            }
                        }
                    }
            );
            api_service.isPointEnable();
        }catch (Exception e){
            BaseActivity.stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(this, getString(R.string.try_again));
            messageToast.show(1);
        }
    }
}
