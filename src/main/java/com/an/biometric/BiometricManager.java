/*
 * Checks run first and end the call at the first one that fails; only then is a new
 * cancellationSignal made and one display path chosen by SDK level. The field is shared: both
 * paths hand it to the system, and on the older path the dialog's dismiss listener cancels it. The
 * manager copies the builder's strings once, so it can be built, kept and asked to authenticate
 * more than once, each call starting from a new signal.
 */
package com.an.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Asks the user for a fingerprint: on Android 9 and later through the system's BiometricPrompt,
 * before it through FingerprintManager with a BiometricDialog on screen. The result goes to the
 * BiometricCallback given to authenticate.
 */
public class BiometricManager {

    private final Context context;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;
    /**
     * Replaced on each authenticate call before either display method runs, which both depend on,
     * since they pass it to the system as is.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Unset builder values stay null here; setters called on the builder after build do not reach
     * this manager.
     */
    private BiometricManager(BiometricBuilder builder) {
        context = builder.context;
        title = builder.title;
        subtitle = builder.subtitle;
        description = builder.description;
        negativeButtonText = builder.negativeButtonText;
    }

    /**
     * Reports through biometricCallback, in this order, an SDK before Android 6.0, a missing
     * permission, no sensor, or no enrolled fingerprint; otherwise shows the prompt.
     */
    public void authenticate(final BiometricCallback biometricCallback) {
        if (!BiometricUtils.isSdkVersionSupported()) {
            biometricCallback.onSdkVersionNotSupported();
            return;
        }
        if (!BiometricUtils.isPermissionGranted(context)) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        if (!BiometricUtils.isHardwareSupported(context)) {
            biometricCallback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!BiometricUtils.isFingerprintAvailable(context)) {
            biometricCallback.onBiometricAuthenticationNotAvailable();
            return;
        }
        // Made before the try so a failure inside either display method still leaves a signal in
        // place for the dismiss listener.
        cancellationSignal = new CancellationSignal();
        // BiometricPrompt.Builder.build throws IllegalArgumentException when the title or negative
        // button is missing; that and any other runtime failure is turned into an internal-error
        // callback with the exception's message.
        try {
            // P is API 28, the first level with BiometricPrompt and Context.getMainExecutor, both
            // used in displayBiometricPrompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                displayBiometricPrompt(biometricCallback);
            else
                displayFingerprintDialog(biometricCallback);
        } catch (RuntimeException e) {
            biometricCallback.onBiometricAuthenticationInternalError(e.getMessage());
        }
    }

    private void displayBiometricPrompt(final BiometricCallback biometricCallback) {
        // All callbacks and the negative button run on the main thread through getMainExecutor, so
        // the caller may touch views from them.
        new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButton(negativeButtonText, context.getMainExecutor(),
                        (dialog, which) -> biometricCallback.onAuthenticationCancelled())
                .build()
                .authenticate(cancellationSignal, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        biometricCallback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        biometricCallback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        biometricCallback.onAuthenticationSuccessful();
                    }

                    // A fingerprint that is read but not recognised; the attempt goes on and the
                    // user may try again.
                    @Override
                    public void onAuthenticationFailed() {
                        biometricCallback.onAuthenticationFailed();
                    }
                });
    }

    private void displayFingerprintDialog(final BiometricCallback biometricCallback) {
        // Description goes into the status line first and is then overwritten by help or error
        // text from the sensor.
        final BiometricDialog dialog = new BiometricDialog(context, biometricCallback);
        dialog.updateStatus(description);
        dialog.setButtonText(negativeButtonText);
        // Closing the dialog, by its button or otherwise, stops listening to the sensor.
        dialog.setOnDismissListener(d -> cancellationSignal.cancel());
        // Shown before listening starts, so the status line exists when the first help or error
        // message arrives.
        dialog.show();

        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // No crypto object and flags 0; with a null handler the callbacks arrive on the main
        // looper, where the dialog can be updated.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The dialog stays open after an error, showing its text, until the user closes
                // it.
                dialog.updateStatus(String.valueOf(errString));
                biometricCallback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                dialog.updateStatus(String.valueOf(helpString));
                biometricCallback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Dismissing fires the listener above, cancelling a signal whose work is already
                // done.
                dialog.dismiss();
                biometricCallback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                biometricCallback.onAuthenticationFailed();
            }
        }, null);
    }

    /**
     * Setters return this for chaining; on Android 9 and later a title and negative button text
     * are needed, or authenticate reports an internal error.
     */
    public static class BiometricBuilder {

        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
