/*
 * Lets the user type the SMS verification code for the mobile number saved in preferences, sends
 * it to the server, and on success saves the returned token and opens GetUserDataActivity. ui_init
 * wires the code field, both buttons and a 60-second countdown. When the countdown ends the
 * refresh button becomes usable, and pressing it restarts the countdown and repeats the
 * registration request through Register. nextAction checks the input and shows the shared progress
 * layout before verification runs, and the network callbacks hide it again. The current instance
 * and the progress layout are kept in public static fields.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.HousesUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.UIUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerificationActivity extends AppCompatActivity {

    String mobileNumber;
    TextView timeCounter;
    TextView phoneNumber;
    TextView referrer_code_text;
    String referrerCode;
    ImageView refresh;
    String activeCode;
    String deviceId;
    /**
     * Assigned the current instance in ui_init, so it refers to the most recently built screen.
     */
    public static Activity Ac;
    EditText edittextVerificationCode;
    ImageView nextButton;
    TextView enterButton;
    /**
     * Shown by nextAction and hidden again in both callbacks of verification and of Register.
     */
    public static View layoutProgressBar;
    /**
     * Replaced on each startCount call. Only one timer runs at a time, because refresh stays
     * disabled until the previous timer's onFinish.
     */
    private CountDownTimer countDownTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui_init();
    }


    protected void ui_init() {
        setContentView(R.layout.activity_verification);
        Static.Fonts.load(this);

        Ac = this;

        if (SabzpardazApp.getContext() != null) {
            SabzpardazApp.getInstance().setCurrentActivity(this);
        }
        // Defaults to "", so a missing referrer fails the length checks below and no code_referrer
        // parameter is sent.
        referrerCode = Pref.get(this,"code_referrer_for_register","");
        timeCounter = (TextView) findViewById(R.id.counter);
        refresh = (ImageView) findViewById(R.id.button_refresh);
        // Refresh starts dimmed and disabled; only the countdown's onFinish makes it usable.
        refresh.setAlpha(.5f);
        refresh.setEnabled(false);
        refresh.setClickable(false);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        // May be null, in which case the phone label keeps its layout text.
        mobileNumber = Pref.get(this, "MOBILE_NUMBER", null);
        deviceId = Static.getDeviceId(this);
        edittextVerificationCode = (EditText) findViewById(R.id.edittext_verification_code);
        edittextVerificationCode.setTypeface(Static.Fonts.getfontMedium());
        edittextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed text enables the enter button and hides refresh and the counter;
                // clearing the field brings them back. enterButton is assigned further down, but
                // the watcher only fires on later edits.
                if (edittextVerificationCode.getText().length() > 0) {
                    enterButton.setEnabled(true);
                    refresh.setVisibility(View.GONE);
                    timeCounter.setVisibility(View.GONE);

                } else {
                    enterButton.setEnabled(false);
                    refresh.setVisibility(View.VISIBLE);
                    timeCounter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edittextVerificationCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittextVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard's Done action goes through the same nextAction as both buttons.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return false;
            }
        });
        phoneNumber = (TextView) findViewById(R.id.phone_number_text);
        referrer_code_text =  findViewById(R.id.referrer_code_text);

        if (mobileNumber != null) {
            phoneNumber.setText(getResources().getString(R.string.verification_sms_sent) + "\n" + mobileNumber);
        }

        if(referrerCode != null && referrerCode.length()>0) {
            referrer_code_text.setText("کد معرف: " + referrerCode);
        }

        nextButton = findViewById(R.id.btn_next);
        enterButton = findViewById(R.id.btn_enter);
        nextButton.setOnClickListener(view -> nextAction());
        enterButton.setOnClickListener(view -> nextAction());
        // The first 60-second countdown starts as soon as the screen is built.
        startCount();

        // Resets refresh to its dimmed state, restarts the countdown and sends the registration
        // request again with the same number, device id and referrer.
        refresh.setOnClickListener(view -> {
            refresh.setAlpha(.5f);
            refresh.setEnabled(false);
            refresh.setClickable(false);
            timeCounter.setVisibility(View.VISIBLE);
            startCount();
            Register(mobileNumber, deviceId, referrerCode);
        });
        Pref.set(this, "GetUserDataSuccessfull", false);

        // Runtime permission requests exist only from API 23 on, so the call is guarded by the
        // version check; 200 is the request code.
        String[] permissions = {"android.permission.RECEIVE_SMS", "android.permission.READ_SMS"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 200);
        }
    }

    /**
     * An empty code only shows an error toast; otherwise the keyboard is hidden, progress is shown
     * and verification sends the request.
     */
    private void nextAction() {
        BaseActivity.closeKeyboard(this);
        activeCode = edittextVerificationCode.getText().toString();
        if (activeCode.length() < 1) {
            new MessageToast(this, getString(R.string.error_activation_code)).show(Toast.LENGTH_SHORT);
        } else {
            UIUtil.hideKeyboard(this);
            BaseActivity.startProgress(layoutProgressBar);
            verification(mobileNumber, deviceId, activeCode,referrerCode);
        }
    }

    private void verification(String mobileNumber, String deviceId, String verificationCode,String referrerCode) {
        // When forceOnline returns true no request is made, so the progress shown by nextAction is
        // hidden here.
        if (ApiAccess.forceOnline(this, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        if (referrerCode != null && referrerCode.length() > 0){
            params.put("code_referrer",referrerCode);
        }
        // Sends Sabzpardaz_old if any Bill, HousesUnit or PayBill row exists locally, otherwise
        // New; Tejarat_mobile_bank is never chosen here.
        RegisterType registerType  = userHasData() ?  RegisterType.Sabzpardaz_old :  RegisterType.New;

        RetrofitClient.getApiService(this).registerVerification(mobileNumber, deviceId, verificationCode,registerType,params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The body arrives as a plain Object, so it is serialised back to JSON text
                    // and reparsed to read data.token.
                    String s = CustomGson.getGson().toJson(response.body());
                    String token = "";
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // If data is null the token stays "", and that empty string is still saved
                        // before moving on.
                        if (!jsonObject.isNull("data")) {
                            token = jsonObject.getJSONObject("data").get("token").toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Pref.set(VerificationActivity.this, "TOKEN", token);
                    startActivity(new Intent(VerificationActivity.this, GetUserDataActivity.class));
                    // Also closes the registration screen when its static handle is set, so going
                    // back does not return to it.
                    if (RegisterActivity.Ac != null)
                        RegisterActivity.Ac.finish();
                    VerificationActivity.this.finish();
                } else {
                    String ErrorMessage = "";
                    try {
                        // Expects a JSON error body with a string "msg". A null body, bad JSON, or
                        // a missing or non-string msg falls into the catch and shows try_again
                        // instead.
                        JSONObject myResponse = new JSONObject(response.errorBody().string());
                        ErrorMessage = (String) myResponse.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorMessage = getString(R.string.try_again);
                    }

                    new MessageToast(VerificationActivity.this, ErrorMessage).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                new MessageToast(VerificationActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from updating the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Repeats the registration request from the refresh button. It does not show the progress
     * layout, and a successful response shows nothing. When forceOnline returns true it returns
     * without touching the views.
     */
    private void Register(String mobileNumber, String deviceId,String referrerCode) {
        if (ApiAccess.forceOnline(this, 0, true)) {
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        if(referrerCode !=null && referrerCode.length() >0){
            params.put("code_referrer",referrerCode);
        }
        RetrofitClient.getApiService(this).register(mobileNumber, deviceId,params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Only failures are reported; the error message is read the same way as in
                // verification.
                if (!response.isSuccessful()) {
                    String ErrorMessage = "";
                    try {
                        JSONObject myResponse = new JSONObject(response.errorBody().string());
                        ErrorMessage = (String) myResponse.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorMessage = getString(R.string.try_again);
                    }

                    new MessageToast(VerificationActivity.this, ErrorMessage).show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                new MessageToast(VerificationActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    private void startCount() {
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, so
        // 45300 ms left is shown as "45".
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeCounter.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Once time runs out, refresh becomes usable and the counter is hidden until the
                // next startCount.
                refresh.setAlpha(1f);
                refresh.setEnabled(true);
                refresh.setClickable(true);
                timeCounter.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    private boolean userHasData(){
        // Loads every row of the three tables only to check whether any of them is non-empty.
        boolean has_data = Bill.all().size() > 0  || HousesUnit.all().size() > 0 || PayBill.all().size() >0;
        return has_data;
    }

    /**
     * Passed to registerVerification as the registration type.
     */
    public enum RegisterType{
        Tejarat_mobile_bank,
        New,
        Sabzpardaz_old,
    }

}
