/*
 * Requests a barcode Bitmap from content and a format, from a PayBill, or from bill and pay ids.
 */
package com.lannedor.billpay.callback;

import android.graphics.Bitmap;

import com.lannedor.billpay.data.db.PayBill;

public interface BarcodeGenerateRequestListener {
    Bitmap onGenerateBarcodeRequest(CharSequence contentToGenerate, String barcodeFormat);

    Bitmap onGenerateBarcodeRequest(PayBill payBill);

    Bitmap onGenerateBarcodeRequest(long billId, long payId);
}
