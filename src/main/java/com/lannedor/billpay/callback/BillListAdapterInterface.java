/*
 * Click and long-click callbacks for list items, with an optional position.
 */
package com.lannedor.billpay.callback;

public interface BillListAdapterInterface {
    public void listItemClick();
    public void listItemBillLongClicked(int position);
    public void listItemClick(int position);
}
