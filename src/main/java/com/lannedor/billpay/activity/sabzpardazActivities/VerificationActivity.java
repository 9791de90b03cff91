/*
 * Runs the SMS-code step of registration. It shows the number saved as MOBILE_NUMBER and any saved
 * referrer code, lets the user submit the code, and after a 60-second countdown allows a resend.
 * Submitting goes through nextAction to verification. On success, verification stores the returned
 * token as TOKEN, opens GetUserDataActivity, and finishes both this screen and any open
 * RegisterActivity. Resending repeats the register call with the same number, device id and
 * referrer code, and the countdown timer is cancelled in onDestroy.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.lannedor.billpay.gcm_services.FireBaseManager;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiRegister;
import com.lannedor.billpay.remote_api.ApiVerification;
import com.lannedor.billpay.utils.animation.MessageToast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerificationActivity extends AppCompatActivity {

    /**
     * Set to the current instance in ui_init, so code outside this class can reach and finish it.
     */
    public static Activity Ac;
    EditText edittextVerificationCode;
    TextView phoneNumber, referrer_code_text;
    ImageView nextButton;
    String mobileNumber, activeCode, deviceId, referrerCode;
    TextView timeCounter;
    ImageView refresh;
    /**
     * Static and overwritten by each instance's ui_init, then passed to BaseActivity's static
     * progress helpers from callbacks.
     */
    public static View layoutProgressBar;
    int onStartCount = 0;
    /**
     * Holds only the most recently started timer, which is the one onDestroy cancels.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui_init();
        FireBaseManager.getInstance().logEvent(this, "VerificationActivity_init", "init");
    }

    protected void ui_init() {
        setContentView(R.layout.activity_verification);
        Static.Fonts.load(this);
        Ac = this;

        SabzpardazApp.getInstance();
        // The activity is registered as current only when the app has a context.
        if (SabzpardazApp.getContext() != null) {
            SabzpardazApp.getInstance().setCurrentActivity(this);
        }

        // A missing referrer defaults to an empty string, which the length check below treats as
        // none. A missing mobile number stays null, so the phone text keeps its layout value.
        referrerCode = Pref.get(VerificationActivity.this, "code_referrer_for_register", "");
        timeCounter = (TextView) findViewById(R.id.counter);
        refresh = (ImageView) findViewById(R.id.button_refresh);
        // Resend starts dimmed and disabled, and only the countdown's onFinish enables it.
        refresh.setAlpha(0.5f);
        refresh.setEnabled(false);
        refresh.setClickable(false);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        mobileNumber = Pref.get(VerificationActivity.this, "MOBILE_NUMBER", null);

        deviceId = Static.getDeviceId(this);
        edittextVerificationCode = (EditText) findViewById(R.id.edittext_verification_code);
        edittextVerificationCode.setTypeface(Static.Fonts.getfontMedium());
        TextWatcher textWatcherVerification = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing any character swaps the resend controls for the next button, and clearing
                // the field swaps them back. nextButton is assigned later in ui_init, which works
                // because this runs only on text changes after setup.
                if (edittextVerificationCode.getText().length() > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    timeCounter.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    timeCounter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        edittextVerificationCode.addTextChangedListener(textWatcherVerification);
        edittextVerificationCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key submits just like the next button, and returning true consumes
        // the action.
        edittextVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        phoneNumber = (TextView) findViewById(R.id.phone_number_text);
        referrer_code_text = (TextView) findViewById(R.id.referrer_code_text);
        if (mobileNumber != null) {
            phoneNumber.setText(getResources().getString(R.string.verification_sms_sent) + "\n" + mobileNumber);

        }

        if (referrerCode != null && referrerCode.length() > 0) {
            referrer_code_text.setText("کد معرف: " + referrerCode);

        }


        nextButton = (ImageView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        startCount();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh.setAlpha(0.5f);
                refresh.setEnabled(false);
                refresh.setClickable(false);
                timeCounter.setVisibility(View.VISIBLE);
                startCount();
                Register(mobileNumber, deviceId, referrerCode);
            }
        });

        Pref.set(VerificationActivity.this, "GetUserDataSuccessfull", false);

        String[] PERMISSIONS = {
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS
        };
        // SMS permissions are requested at runtime only from API 23, where runtime permissions
        // apply. 200 is the request code, and this class handles no permission result.
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE = 200;
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * An empty field shows an error toast and sends nothing. Otherwise the spinner starts and
     * verification sends the number, device id, code and referrer. The click is logged either way.
     */
    private void nextAction() {
        BaseActivity.closeKeyboard(this);
        activeCode = edittextVerificationCode.getText().toString();
        if (activeCode.length() < 1) {
            new MessageToast(this, getString(R.string.error_activation_code)).show(Toast.LENGTH_SHORT);
        } else {
            BaseActivity.startProgress(layoutProgressBar);
            verification(mobileNumber, deviceId, activeCode, referrerCode);
        }
        FireBaseManager.getInstance().logClickEvent(this, "Verification_button");
    }

    private void verification(final String mobileNumber, final String deviceId, final String code, final String referrerCode) {
        try {
            // If forceOnline returns true nothing is sent, and the spinner started in nextAction
            // is stopped.
            if (ApiAccess.forceOnline(this, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiVerification apiVerification = new ApiVerification(this);
            apiVerification.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    // Success carries the token as a String result. It is saved before
                    // GetUserDataActivity starts, and the register screen, if still alive, is
                    // finished along with this one so that going back returns to neither.
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        String token = (String) result;
                        Pref.set(VerificationActivity.this, "TOKEN", token);
                        startActivity(new Intent(VerificationActivity.this, GetUserDataActivity.class));
                        if (RegisterActivity.Ac != null)
                            RegisterActivity.Ac.finish();
                        VerificationActivity.this.finish();
                    } else {
                        new MessageToast(VerificationActivity.this, message).show(Toast.LENGTH_SHORT);
                    }
                }
            });
            apiVerification.Verification(mobileNumber, deviceId, code, referrerCode);
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(VerificationActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called from the resend button, it repeats the register request with the same values. It does
     * not start the spinner, and if forceOnline returns true it returns with no message. The
     * callback stops the spinner, shows the server message on failure, and only logs on success.
     */
    private void Register(final String mobileNumber, final String deviceId, final String referrerCode) {
        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                return;
            }
            ApiRegister apiRegister = new ApiRegister(this);
            apiRegister.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        Log.v("Register", message.toString());
                    } else {
                        new MessageToast(VerificationActivity.this, message).show(Toast.LENGTH_SHORT);
                    }
                }
            });
            apiRegister.Register(mobileNumber, deviceId, referrerCode);
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(VerificationActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    private void startCount() {
        // Runs for 60,000 ms with a tick every 1,000 ms. onTick shows whole seconds left by
        // integer division, so 42,700 ms displays 42.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long l) {
                timeCounter.setText("" + l / 1000);
            }

            @Override
            public void onFinish() {
                // Enables resend and hides the counter. Resend stays disabled until this runs, so
                // each new countdown starts only after the previous one has finished.
                refresh.setAlpha(1);
                refresh.setEnabled(true);
                refresh.setClickable(true);
                timeCounter.setVisibility(View.GONE);
            }
        }.start();
    }
}
