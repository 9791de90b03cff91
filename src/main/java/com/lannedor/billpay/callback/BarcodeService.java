/*
 * Bundles scan requests, scan results and barcode generation into one interface.
 */
package com.lannedor.billpay.callback;

public interface BarcodeService extends BarcodeScanRequestListener, BarcodeScanCompleteListener, BarcodeGenerateRequestListener {


}
