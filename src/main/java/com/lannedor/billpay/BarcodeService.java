package com.lannedor.billpay;

/**
 * The interface Barcode service.
 */
public interface BarcodeService extends BarcodeScanRequestListener, BarcodeScanCompleteListener, BarcodeGenerateRequestListener {


}
