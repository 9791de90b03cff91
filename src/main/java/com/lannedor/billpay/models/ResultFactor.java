/*
 * Groups a tag index, a unit id and an amount string, all set once by the constructor.
 */
package com.lannedor.billpay.models;

public class ResultFactor {
    public int index_tag;
    public long unit_id;
    public String amount;

    public ResultFactor(int index_tag, long unit_id, String amount) {
        this.index_tag = index_tag;
        this.unit_id = unit_id;
        this.amount = amount;
    }
}
