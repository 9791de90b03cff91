/*
 * An empty class with no fields or methods, so an instance can signal only by its type.
 */
package com.lannedor.billpay.eventbus;

public class RefreshBillsEvent {
}
