/*
 * Callback invoked with the PayBill whose pay button was tapped.
 */
package com.lannedor.billpay.callback;

import com.lannedor.billpay.data.db.PayBill;

public interface OnPayClickListener {
    void onClick(PayBill payBill);
}
