/*
 * Asks for a barcode scan, naming the listener that receives its result.
 */
package com.lannedor.billpay.callback;

public interface BarcodeScanRequestListener {
    void onScanBarcodeRequest(BarcodeScanCompleteListener listener);
}
