package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.fingerprint.FingerPrintHandler;
import com.lannedor.billpay.fingerprint.FingerprintCallbackInterface;
import com.lannedor.billpay.view.custom.MessageToast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The lock screen that RegisterActivity opens in place of MainActivity while a password is set.
 * It lets the user on with the password that PasswordActivity stored, or with the fingerprint when
 * that is switched on in the settings.
 */
public class LoginActivity extends AppCompatActivity implements FingerprintCallbackInterface {

    EditText passwordEdittext;
    TextView enterButton;
    TextView fingerprintButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Static.Fonts.load(this);
        setContentView(R.layout.activity_login);

        passwordEdittext = findViewById(R.id.edittext_password);
        enterButton = findViewById(R.id.btn_enter);
        fingerprintButton = findViewById(R.id.btn_fingerprint);

        // The same digits-only, hidden input that PasswordActivity takes the password with.
        passwordEdittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        passwordEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdittext.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPassword();
                return true;
            }
            return false;
        });
        enterButton.setOnClickListener(v -> checkPassword());

        // The fingerprint is offered only when it is switched on in the settings; the prompt opens
        // at once and again on each tap of the fingerprint button.
        boolean fingerprint = Pref.get(this, "fingerprint", false);
        fingerprintButton.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
        fingerprintButton.setOnClickListener(v -> new FingerPrintHandler(LoginActivity.this, LoginActivity.this));
        if (fingerprint)
            new FingerPrintHandler(this, this);
    }

    private void checkPassword() {
        String password = Pref.get(this, "APP_PASSWORD", null);
        if (password != null && password.equals(passwordEdittext.getText().toString())) {
            goOn();
        } else {
            passwordEdittext.setText("");
            new MessageToast(this, "رمز عبور صحیح نیست").show(Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void authenticationSuccessfull() {
        goOn();
    }

    /**
     * Goes on to the main screen, as RegisterActivity does when no password is set.
     */
    private void goOn() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
