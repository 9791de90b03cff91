package com.lannedor.billpay.data.db;

/**
 * The kind of a bill to pay, as PayBill.getBillType gives it.
 */
public enum BillType {
    Others
}
