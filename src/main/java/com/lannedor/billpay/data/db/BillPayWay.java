/*
 * Four payment-way constants; toString returns the plain constant name.
 */
package com.lannedor.billpay.data.db;

public enum BillPayWay {
    manual,
    mobliebank,
    online,
    mobilebank_external;

    @Override
    public String toString() {
        return super.toString();
    }
}
