package com.lannedor.billpay;

/**
 * The interface Barcode scan request listener.
 */
public interface BarcodeScanRequestListener {

    /**
     * Call this event to read the content of the qr code and when completed call
     * {@link BarcodeScanCompleteListener Handler}
     *
     * @param listener listener
     * @see BarcodeScanCompleteListener
     */
    public void onScanBarcodeRequest(final BarcodeScanCompleteListener listener);

}
