package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.PayBill;

import java.util.ArrayList;
import java.util.List;

public class PayBillsStats {
    public List<PayBill> payableItems=new ArrayList<>();
    public List<PayBill> expiredItems=new ArrayList<>();

    /**
     * Expired bills take priority. Returns null when both lists are empty.
     */
    public PayBill getPayBill() {
        if(!expiredItems.isEmpty())
            return expiredItems.get(0);
        else if(!payableItems.isEmpty())
            return payableItems.get(0);
        return null;
    }

    /**
     * Lists at most max titles, expired first, with payable bills filling the remaining slots. For
     * example, max 3 with 2 expired and 4 payable shows 2 + 1 titles, and because 2 + 4 > 3 the
     * ellipsis is added.
     */
    public String generateUnpaidBillsTitles(int max) {
        String message="";
        int index=0;
        // A space comes before the first title and an Arabic comma before each later one.
        String separator=" ";
        for (int i = 0; i < expiredItems.size() && i < max; i++) {
            message+=separator+expiredItems.get(i).toString();
            separator="، ";
            index++;
        }
        for (int i = 0; i < payableItems.size() && i < max-index; i++) {
            message+=separator+payableItems.get(i).toString();
            separator="، ";
        }
        message+=" ";

        if(expiredItems.size()+payableItems.size()>max) {
            message+="و ...";
        }

        return message + "هنوز پرداخت نشده است";
    }

    public int getPayableCount() {
        return payableItems.size();
    }
    public int getReadyExpireCount() {
        return expiredItems.size();
    }

}
