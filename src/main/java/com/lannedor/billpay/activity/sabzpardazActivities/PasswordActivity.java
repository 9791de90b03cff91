/*
 * Collects a digits-only password twice and, when both entries match, saves it to preferences and
 * finishes with RESULT_OK. One shared TextWatcher copies both fields into passwordStr and
 * confirmPasswordStr on every edit and calls checkContinueEnabling. That check switches the
 * register button between valid/enabled and invalid/disabled. onResume runs the same check, so the
 * button starts disabled while both strings are still empty. The click handler rereads both fields
 * and repeats the checks before saving, and a global layout listener scrolls the password field
 * into view when the keyboard takes up enough of the screen.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PasswordActivity extends BaseActivity {

    protected WizzardButtonView btnReg;
    protected MaterialTextField password;
    /**
     * Last text read from the password field, refreshed by the watcher and the click handler. It
     * starts empty, so checkContinueEnabling disables the button before any input.
     */
    String passwordStr = "";
    protected MaterialTextField confirmPassword;
    String confirmPasswordStr = "";
    boolean hasPassword;
    ScrollView scrollView;

    @Override
    public void onStart() {
        // Assigned before super.onStart, so the tag is already set when the base class's onStart
        // runs.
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
        // The layout must be set before the findViewById calls below, or they would find nothing.
        this.setContentView(R.layout.activity_password);
        btnReg = (WizzardButtonView) findViewById(R.id.btn_register);
        btnReg.getTextView().setText("ثبت");
        password = (MaterialTextField) findViewById(R.id.password_combinedview);
        confirmPassword = (MaterialTextField) findViewById(R.id.confirm_password_combinedview);
        // Focuses the first field and asks for the soft keyboard at once. The ALWAYS_VISIBLE mode
        // keeps the keyboard shown when the window gets focus again.
        password.getTextInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(password.getTextInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        PasswordActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Both fields accept only the ten digit characters, so the stored password is always a
        // digit string.
        password.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        confirmPassword.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Masks the typed digits in both fields.
        password.getTextInputEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        confirmPassword.getTextInputEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The same watcher is attached to both fields and cannot tell which one changed, so it
        // rereads both texts. Only onTextChanged does any work.
        TextWatcher PasswordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordStr = password.getTextInputEditText().getText().toString();
                confirmPasswordStr = confirmPassword.getTextInputEditText().getText().toString();
                checkContinueEnabling();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        password.getTextInputEditText().addTextChangedListener(PasswordWatcher);
        confirmPassword.getTextInputEditText().addTextChangedListener(PasswordWatcher);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields again instead of trusting the watcher's copies, so the checks
                // run on what is on screen at the moment of the click.
                passwordStr = password.getTextInputEditText().getText().toString();
                confirmPasswordStr = confirmPassword.getTextInputEditText().getText().toString();
                // The empty check comes first, because two empty strings are equal and would
                // otherwise pass the match test and be saved.
                if (passwordStr.length() == 0 || confirmPasswordStr.length() == 0){
                    new MessageToast(PasswordActivity.this, "رمز عبور مناسب را وارد نمایید").show(0);
                    return;
                }
                if (!passwordStr.equals(confirmPasswordStr)) {
                    new MessageToast(PasswordActivity.this, "رمز عبور ها با هم مطابقت ندارد").show(0);
                }else {
                    // Stores the digits under APP_PASSWORD, sets HAS_PASSWORD to true, and returns
                    // RESULT_OK with an empty intent to the caller.
                    Pref.set(PasswordActivity.this, "APP_PASSWORD", passwordStr);
                    Pref.set( PasswordActivity.this, "HAS_PASSWORD" ,true);
                    PasswordActivity.this.setResult(RESULT_OK , new Intent());
                    PasswordActivity.this.finish();
                }
            }
        });
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle("رمز ورود");
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        // Keeps the navigation drawer closed and stops it from being swiped open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        final RelativeLayout parent = (RelativeLayout)findViewById(R.id.parentPanel);
        // Scroll the password field into view when the soft keyboard opens
        parent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Treats the keyboard as open when the root view is more than 200 dp
                        // taller than the panel. For example, with a root of 1920 px, a panel of
                        // 1100 px and dpToPx giving 400 px, the 820 px difference passes the test.
                        if (parent.getRootView().getHeight() - parent.getHeight() > dpToPx(PasswordActivity.this, 200)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            {
                                // Animates the scroll position from where it is now to the
                                // password field's bottom edge over 700 ms, applying each value
                                // with scrollTo.
                                ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), password.getBottom());
                                animator.setDuration(700);

                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int animProgress = ((Integer) animation.getAnimatedValue()).intValue();
                                        scrollView.scrollTo(0, animProgress);
                                    }
                                });

                                animator.start();
                            }
                            else
                            {
                                // Devices below HONEYCOMB lack ValueAnimator, so they use the
                                // built-in smooth scroll instead.
                                scrollView.smoothScrollTo(0, password.getBottom());
                            }
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can
        // apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PasswordActivity.this.setResult(RESULT_CANCELED , new Intent());
    }

    /**
     * The button's valid look and its enabled state are always changed together, here and in
     * disableContinue.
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
        super.onResume();
        checkContinueEnabling();
    }

    /**
     * Enables the button only when both strings are non-empty and equal. For example,
     * "1234"/"1234" enables it, while "1234"/"123" or ""/"" disables it.
     */
    private void checkContinueEnabling() {
        if (passwordStr.length() == 0 || confirmPasswordStr.length() == 0 || !passwordStr.equals(confirmPasswordStr))
            disableContinue();
        else
            enableContinue();
    }
}
