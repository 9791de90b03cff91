package com.an.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether this device and app can authenticate with a fingerprint.
 */
public class BiometricUtils {

    /**
     * Fingerprint authentication came with Android 6.0 (API 23).
     */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * BiometricPrompt (Android 9 on) needs USE_BIOMETRIC; FingerprintManager before it needs
     * USE_FINGERPRINT.
     */
    public static boolean isPermissionGranted(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHardwareSupported(Context context) {
        FingerprintManager fingerprintManager = getFingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * True when at least one fingerprint is enrolled.
     */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager fingerprintManager = getFingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    private static FingerprintManager getFingerprintManager(Context context) {
        if (!isSdkVersionSupported())
            return null;
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
