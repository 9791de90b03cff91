/*
 * Handles an alarm broadcast by reminding the user of bills whose payment deadline is near. It
 * stores the context on the app singleton if none is set, reads the reminder window from
 * preferences and asks PayBill for the bills due within that window. For each bill it picks an
 * icon by company and a message by how many calendar days remain, then posts a notification that
 * opens PayBillViewActivity for that bill.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken once, so every bill's expiry is compared against the same instant.
        Calendar triggerCal = Calendar.getInstance();

        if (SabzpardazApp.getInstance().getContext() == null)
            SabzpardazApp.getInstance().setContext(context);
        int alarmDayCount = 3;
        try {
            // The window is stored as a long with default 3L; any exception while reading or
            // casting keeps the value 3.
            alarmDayCount = (int) Pref.get(SabzpardazApp.getInstance().getContext(), "ALLOW_ALARM__LEFT_DAYS", 3L);
        }catch (Exception e){}

        List<PayBill> billList = PayBill.getReadyToAlarms(alarmDayCount);

        if(billList != null && billList.size()>0){
            for(PayBill bill : billList){
                Calendar expCal = Calendar.getInstance();
                expCal.setTime(bill.ExpiredTime);

                // Moving the expiry to the start of its day makes the comparisons below count
                // calendar days rather than hours.
                expCal.set(Calendar.HOUR_OF_DAY, 0);
                expCal.set(Calendar.MINUTE, 0);
                expCal.set(Calendar.SECOND, 0);

                Intent billPayViewActivity = new Intent(context, PayBillViewActivity.class);
                // Only the bill id is passed, under the key EXTRA_PAYBILLID.
                billPayViewActivity.putExtra("EXTRA_PAYBILLID", bill.id);

                // The default icon, kept for any company that the switch does not list.
                int icon = R.mipmap.notification_icon_leaf;

                switch (bill.getBillCompany()) {
                    case Water:
                        icon = R.mipmap.notification_icon_bill_water;
                        break;
                    case Electricy:
                        icon = R.mipmap.notification_icon_bill_power;
                        break;
                    case Gas:
                        icon = R.mipmap.notification_icon_bill_gas;
                        break;
                    case Phone:
                        icon = R.mipmap.notification_icon_bill_tel;
                        break;
                    case Fine:
                        icon = R.mipmap.notification_icon_bill_police;
                        break;
                    case MCI:
                        icon = R.mipmap.notification_icon_bill_hamrah_aval;
                        break;
                    case CityToll:
                        icon = R.mipmap.notification_icon_bill_toll;
                        break;
                    case Data:
                        icon = R.mipmap.notification_icon_bill_data;
                        break;
                    case Irancell:
                        icon = R.mipmap.notification_icon_bill_irancell;
                        break;
                    case Rightel:
                        icon = R.mipmap.notification_icon_bill_rightel;
                        break;
                    case TAX:
                        icon = R.mipmap.notification_icon_bill_tax;
                        break;
                    case Other:
                        icon = R.mipmap.notification_icon_bill_other;
                        break;
                }

                String msg;
                // Example with now at 10:00 on the 5th: an expiry on the 5th starts before now and
                // gets the same-day template. An expiry on the 6th does not, but one day earlier
                // it does, so it gets the next-day template. The 7th or later falls to the last
                // template.
                if(expCal.before(triggerCal))
                    msg = MessageFormat.format("امروز آخرین مهلت پرداخت {0} است. ", bill.toString());
                else{
                    // Moving the expiry back one day tests whether it falls tomorrow.
                    expCal.add(Calendar.DAY_OF_YEAR, -1);
                    if(expCal.before(triggerCal))
                        msg = MessageFormat.format("فردا آخرین مهلت پرداخت {0} است. ", bill.toString());
                    else
                        msg = MessageFormat.format("پس فردا آخرین مهلت پرداخت {0} است. ", bill.toString());
                }

                // Each bill gets its own notification, with the company icon as the large icon.
                GcmIntentService.showNotification(context, msg, "هشدار پرداخت ", billPayViewActivity, R.mipmap.notification_icon_small, icon);

            }

        }
    }
}
