/*
 * Handles a broadcast by scanning all stored pay bills for water, electricity and gas bills whose
 * underlying bill has no merged unit assigned, then posts one notification about the first such
 * bill. onReceive fills the unAssignPayBills field and must run before sendNotification, which
 * reads that list's first element.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;

import java.text.MessageFormat;
import java.util.ArrayList;

public class AssignBillAlarm extends BroadcastReceiver {

    ArrayList<PayBill> unAssignPayBills;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The list is rebuilt on every broadcast, so bills from an earlier run are not carried
        // over.
        unAssignPayBills = new ArrayList<>();

        if (SabzpardazApp.getInstance().getContext() == null)
            SabzpardazApp.getInstance().setContext(context);


        for (PayBill bill : PayBill.all()){
            // Only these three companies are checked; a null from assignToMergedUnit is what marks
            // a bill as unassigned.
            if((bill.company.equals(Bill.BillCompany.Water)||
                    bill.company.equals(Bill.BillCompany.Electricy)||
                    bill.company.equals(Bill.BillCompany.Gas))
                    && bill.getBill().assignToMergedUnit()==null){
                unAssignPayBills.add(bill);
            }
        }

        // No notification is posted when no bill matched.
        if (unAssignPayBills != null && unAssignPayBills.size() > 0) {
            sendNotification(context);
        }

    }

    private void sendNotification(Context context) {

        // The intent opens the first unassigned bill and carries a flag saying it came from a
        // notification.
        Intent intent = new Intent(context, PayBillViewActivity.class);
        intent.putExtra("EXTRA_PAYBILLID", unAssignPayBills.get(0).id);
        intent.putExtra("from_notification", true);

        // Only the first matching bill is named, however many bills matched; its text is joined
        // directly into the message pattern.
        GcmIntentService.showNotification(
                context,
                MessageFormat.format("قبض  " + unAssignPayBills.get(0).toString() + " را به یک ساختمان وصل کنید ", unAssignPayBills.get(0).toString()),
                "مصرف خود را با دیگران مقایسه کنید ",
                intent,
                R.mipmap.notification_icon_small,
                R.mipmap.notification_icon_leaf);
    }
}
