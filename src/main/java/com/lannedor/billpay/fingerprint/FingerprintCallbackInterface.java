/*
 * Callback that the fingerprint handler invokes once, when biometric authentication succeeds.
 */
package com.lannedor.billpay.fingerprint;

public interface FingerprintCallbackInterface {
    void authenticationSuccessfull();
}
