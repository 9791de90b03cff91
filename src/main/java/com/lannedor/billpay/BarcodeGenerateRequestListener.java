package com.lannedor.billpay;

import android.graphics.Bitmap;

import com.lannedor.billpay.data.db.PayBill;

/**
 * The interface To request a barcode image for a PayBill or a normal barcode.
 */
public interface BarcodeGenerateRequestListener {


    /**
     * call this event to get the barcode bitmap of the PayBill.
     *
     * @param billId PayBill billId
     * @param payId  PayBill payId
     * @return Bitmap of the desired barcode.
     */
    public Bitmap onGenerateBarcodeRequest(long billId, long payId);

    /**
     * call this event to get the barcode bitmap of the PayBill.
     *
     * @param payBill PayBill instance
     * @return Bitmap of the desired barcode.
     */
    public Bitmap onGenerateBarcodeRequest(PayBill payBill);

    /**
     * call this event to get the barcode bitmap for the string provided.
     *
     * @param contentToGenerate content which will be converted to bitmap
     * @param barcodeFormat     name of the barcode format
     * @return Bitmap of the desired barcode.
     */
    public Bitmap onGenerateBarcodeRequest(CharSequence contentToGenerate, String barcodeFormat);

}
