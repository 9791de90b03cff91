/*
 * Callbacks from a bill list adapter for item clicks and long clicks.
 */
package com.lannedor.billpay;

public interface BillListAdapterInterface {


    void listItemClick(int position);

    void listItemClick();

    void listItemBillLongClicked(int position);
}
