/*
 * Item click and long-click callbacks, with and without a position.
 */
package com.lannedor.billpay.callback;

public interface ListAdaptersInterface {

    void listItemClick();
    void listItemClick(int position);
    void listItemLongClicked(int position);
}
