package com.lannedor.billpay;

import com.google.zxing.integration.android.IntentResult;

/**
 * The interface Barcode scan complete listener.
 */
public interface BarcodeScanCompleteListener {


    /**
     * Handler that is called when reading the content of the qr code is finished
     *
     * @param result intent
     * @param billId the bill id if it is bill
     * @param payId  the pay id if it is bill
     */
    public void onBarcodeScanComplete(IntentResult result, long billId, long payId);

}
