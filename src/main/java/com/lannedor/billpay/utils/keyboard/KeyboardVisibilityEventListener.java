/*
 * Callback for KeyboardVisibilityEvent: true when the keyboard opens, false when it closes.
 */
package com.lannedor.billpay.utils.keyboard;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
