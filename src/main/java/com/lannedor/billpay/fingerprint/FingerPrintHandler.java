/*
 * Shows a biometric prompt as soon as the handler is constructed and reports only a successful
 * authentication back to the caller. The constructor builds the prompt from four string resources
 * and wraps the caller's FingerprintCallbackInterface in a BiometricCallback. It then starts
 * authentication at once, so creating the object is what triggers the prompt. Failure,
 * cancellation, missing hardware, missing permission and errors are all ignored, so the caller
 * hears nothing unless authentication succeeds.
 */
package com.lannedor.billpay.fingerprint;

import android.content.Context;

import com.lannedor.billpay.R;
import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;

public class FingerPrintHandler {
    FingerprintCallbackInterface fingerprintCallbackInterface;
    Context context;

    public FingerPrintHandler(Context context1, FingerprintCallbackInterface fingerInterface) {
        context = context1;
        fingerprintCallbackInterface = fingerInterface;
        // Title, subtitle, description and negative-button text all come from the context's
        // resources, so the given context must be able to resolve those four strings.
        final BiometricManager mBiometricManager =
                new BiometricManager.BiometricBuilder(context)
                        .setTitle(context.getResources().getString(R.string.biometric_title))
                        .setSubtitle(context.getResources().getString(R.string.biometric_subtitle))
                        .setDescription(context.getResources().getString(R.string.biometric_description))
                        .setNegativeButtonText(context.getResources().getString(R.string.biometric_negative_button_text))
                        .build();

        BiometricCallback biometricCallback = new BiometricCallback() {
            @Override
            public void onSdkVersionNotSupported() {}

            @Override
            public void onBiometricAuthenticationNotSupported() {}

            @Override
            public void onBiometricAuthenticationNotAvailable() {}

            @Override
            public void onBiometricAuthenticationPermissionNotGranted() {}

            @Override
            public void onBiometricAuthenticationInternalError(String error) {}

            @Override
            public void onAuthenticationFailed() {}

            @Override
            public void onAuthenticationCancelled() {}

            @Override
            public void onAuthenticationSuccessful() {
                // Uses the constructor parameter, which is the same reference stored in the field
                // above.
                fingerInterface.authenticationSuccessfull();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {}

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {}
        };

        mBiometricManager.authenticate(biometricCallback);
    }
}
