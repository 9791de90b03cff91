/*
 * Collects a numeric password twice and keeps the register button enabled only while both entries
 * are non-empty and equal. On confirm it stores the password and a has-password flag in
 * preferences and returns RESULT_OK. ui_init wires the screen: both fields accept only digits and
 * are masked. One TextWatcher, shared by both fields, copies their texts into passwordStr and
 * confirmPasswordStr and re-runs checkContinueEnabling. onResume re-runs that check too, and a
 * global layout listener scrolls the form whenever the soft keyboard appears to be open.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PasswordActivity extends BaseActivity {
    ScrollView scrollView;
    protected MaterialTextField password, confirmPassword;
    protected WizzardButtonView btnReg;

    /**
     * Cached field texts; they start empty so checkContinueEnabling disables the button until both
     * fields have input, and they are overwritten by onTextChanged and by the click handler.
     */
    String passwordStr = "", confirmPasswordStr = "";


    @Override
    public void onStart() {
        // Assigned before super.onStart() so the value is already in place when the base class's
        // onStart runs.
        activityTAG = "PasswordActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // Named reference to the activity, used inside the listeners below.
        final PasswordActivity activity = this;
        setContentView(R.layout.activity_password);

        btnReg = findViewById(R.id.btn_register);
        btnReg.getTextView().setText("ثبت");
        password = (MaterialTextField) findViewById(R.id.password_combinedview);
        confirmPassword = (MaterialTextField) findViewById(R.id.confirm_password_combinedview);
        // Focus the first field and ask for the keyboard; SOFT_INPUT_STATE_ALWAYS_VISIBLE below
        // keeps it shown when the window opens.
        password.getTextInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(password.getTextInputEditText(), InputMethodManager.SHOW_IMPLICIT);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // Both fields only accept the characters 0 to 9, so the stored password is always a digit
        // string.
        password.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        confirmPassword.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        password.getTextInputEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        scrollView = findViewById(R.id.scrollview);
        confirmPassword.getTextInputEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Every edit in either field re-reads both fields, so the comparison always uses current
        // content: password "12" with confirm "1" disables the button, and typing the second "2"
        // enables it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordStr = password.getTextInputEditText().getText().toString();
                confirmPasswordStr = confirmPassword.getTextInputEditText().getText().toString();
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        password.getTextInputEditText().addTextChangedListener(textWatcher);
        confirmPassword.getTextInputEditText().addTextChangedListener(textWatcher);

        // The click handler validates again from the live field texts: empty input and mismatch
        // each show a toast, and only an exact match writes preferences and finishes.
        btnReg.setOnClickListener(v -> {
            passwordStr = activity.password.getTextInputEditText().getText().toString();
            confirmPasswordStr = activity.confirmPassword.getTextInputEditText().getText().toString();
            if (passwordStr.length() == 0 || confirmPasswordStr.length() == 0){
                new MessageToast(activity, "رمز عبور مناسب را وارد نمایید").show(Toast.LENGTH_SHORT);
            }else if (!passwordStr.equals(confirmPasswordStr)){
                new MessageToast(activity, "رمز عبور ها با هم مطابقت ندارد").show(Toast.LENGTH_SHORT);
            }else {
                // The password and the flag are written before setResult and finish, so the caller
                // sees them saved once RESULT_OK arrives.
                Pref.set(activity, "APP_PASSWORD", passwordStr);
                Pref.set(activity, "HAS_PASSWORD", true);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });


        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle("رمز ورود");
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(v -> onBackPressed());
        }
        // The navigation drawer is locked closed on this screen so it cannot be swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final RelativeLayout relativeView = (RelativeLayout) findViewById(R.id.parentPanel);
        // Runs on every layout pass: the root view's height minus this panel's height is taken as
        // the space covered by the keyboard. For example, a root of 1920 px and a panel of 1100 px
        // give 820 px; at density 3, 200 dp is 600 px, so the scroll fires.
        relativeView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = relativeView.getRootView().getHeight()-relativeView.getHeight();
            if (heightDiff > dpToPx(activity, 200)) { // if more than 200 dp, it's probably a keyboard...
                // ValueAnimator needs API 11 (HONEYCOMB); older devices fall back to
                // smoothScrollTo with the same target.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

                    // Animates the scroll from the current position down to the bottom edge of the
                    // password field over 700 ms, so the fields stay above the keyboard.
                    ValueAnimator objectAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), password.getBottom());
                    objectAnimator.setDuration(700);
                    objectAnimator.addUpdateListener(valueAnimator -> {
                        int i = (int) valueAnimator.getAnimatedValue();
                        scrollView.scrollTo(0, i);
                    });
                    objectAnimator.start();
                }else {
                    scrollView.smoothScrollTo(0, password.getBottom());

                }
            }
        });

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back is treated as a cancel, so the caller gets RESULT_CANCELED and nothing is written to
     * preferences.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
    }


    /**
     * setValid/setInvalid change the button's look, and setEnabled controls whether clicks are
     * delivered, so both are always set together.
     */
    private void enableContinue() {
        btnReg.setValid();
        btnReg.setEnabled(true);
    }

    private void disableContinue() {
        btnReg.setInvalid();
        btnReg.setEnabled(false);
    }

    @Override
    public void onResume() {
        // Re-checks the cached strings so the button state matches the fields when the activity
        // returns to the foreground.
        super.onResume();
        checkContinueEnabling();
    }

    /**
     * Enables only when both strings are non-empty and equal, and disables in every other case.
     */
    private void checkContinueEnabling(){
        if (this.passwordStr.length() != 0 && this.confirmPasswordStr.length() != 0 && this.passwordStr.equals(this.confirmPasswordStr))
            enableContinue();
        else
            disableContinue();
    }
}
