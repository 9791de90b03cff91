/*
 * Receives a ZXing scan result along with the bill and pay ids.
 */
package com.lannedor.billpay.callback;

import com.google.zxing.integration.android.IntentResult;

public interface BarcodeScanCompleteListener {
    void onBarcodeScanComplete(IntentResult result, long billId, long payId);
}
