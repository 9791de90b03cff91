package com.lannedor.billpay;

/**
 * The interface List adapters interface.
 */
public interface ListAdaptersInterface {


    /**
     * List item clicked.
     */
    void listItemClick();


    void listItemClick(int position);

    /**
     * List item long clicked.
     * @param position the position
     */
    void listItemLongClicked(int position);
}
