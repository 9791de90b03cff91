/*
 * Handles an alarm broadcast by fetching building invoices that are ready for a reminder and
 * posting a payment-warning notification for each one that expires within three days. First it
 * stores the context on the app singleton if none is set. Then, for each invoice, it counts the
 * days to the expiry date, picks a message template by that count, and attaches an intent that
 * opens FactorDetailActivity with the invoice as an extra.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.timeDate.DateTimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmFactorReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar triggerCal = Calendar.getInstance();

        // The app singleton may have no context when the process starts from this broadcast, so
        // the one passed in is stored before the invoices are queried.
        if (SabzpardazApp.getInstance().getContext() == null)
            SabzpardazApp.getInstance().setContext(context);
        // Fixed at 3 here, unlike AlarmReceiver; it sets both which gaps notify and which template
        // each gap gets.
        int alarmDayCount = 3;

        List<BuildingCartableManager> factorList = BuildingCartableManager.getReadyToAlarms();

        if(factorList != null && factorList.size()>0){
            for(BuildingCartableManager manager : factorList){
                Calendar nowCal = Calendar.getInstance();
                Calendar expCal = Calendar.getInstance();
                nowCal.setTime(new Date());
                expCal.setTime(manager.getExpireDate());
                // Days between the two dates; an expiry in the next year counts this year's days.
                // For example, expiry on day 120 and now on day 118 gives 2.
                int days = (expCal.get(Calendar.DAY_OF_YEAR) - nowCal.get(Calendar.DAY_OF_YEAR))
                        + (expCal.get(Calendar.YEAR) - nowCal.get(Calendar.YEAR)) * nowCal.getActualMaximum(Calendar.DAY_OF_YEAR);

                Intent factorDetailActivity = new Intent(context, FactorDetailActivity.class);
                // The manager object itself is the extra, so it must be Serializable or Parcelable
                // for putExtra to accept it.
                factorDetailActivity.putExtra("factor_extra",manager);

                // Negative gaps, meaning expiry dates already passed, also pass this test.
                if (days < alarmDayCount) {
                    String msg;
                    // With alarmDayCount 3, a gap of 2 picks the first template, 1 the second and
                    // 0 the third; any other gap leaves msg empty. The month text passes the share
                    // month minus one, so "7" becomes 6, and a non-numeric share month throws
                    // NumberFormatException.
                    if (alarmDayCount == days + 1)
                        msg = MessageFormat.format("پس فردا آخرین مهلت پرداخت فاکتور {0} واحد {1} است. ", DateTimeUtil.getPersianMonthName(Integer.parseInt(manager.getShareMonth()) - 1), manager.getBuildingUnitName());
                    else if (alarmDayCount == days + 2)
                        msg = MessageFormat.format("فردا آخرین مهلت پرداخت فاکتور {0} واحد {1} است. ", DateTimeUtil.getPersianMonthName(Integer.parseInt(manager.getShareMonth()) - 1), manager.getBuildingUnitName());
                    else if (alarmDayCount == days + 3)
                        msg = MessageFormat.format("امروز آخرین مهلت پرداخت فاکتور {0} واحد {1} است. ", DateTimeUtil.getPersianMonthName(Integer.parseInt(manager.getShareMonth()) - 1), manager.getBuildingUnitName());
                    else
                        msg = "";

                    GcmIntentService.showNotification(context, msg, "هشدار پرداخت ", factorDetailActivity, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                }
            }
        }
    }
}
