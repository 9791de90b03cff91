/*
 * Checks that the repeating alarms set when the app starts each turn the local database into the
 * right notification. The test empties the bill and invoice stores and adds one unpaid bill with
 * no building and one payable invoice, both due a day ahead. It then fires every scheduled alarm
 * except the inbox reader and compares two sets with the expected ones: the receivers fired and
 * the notification texts shown.
 */
package com.lannedor.billpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.models.BuildingCartableManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The alarms SabzpardazApp sets at start, each firing on the data the phone holds. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    @Test
    public void scheduledAlarmsNotifyOfDeadlinesAndUnassignedBills() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Adding INTERVAL_DAY, one day in milliseconds, puts both deadlines a day after the test's
        // clock, which the expected "tomorrow" texts rely on.
        Date tomorrow = new Date(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // the phone holds only the bill and the invoice below
        PayBill.clearAll();
        // Both stores are emptied first so rows left by earlier tests cannot add notifications to
        // the exact-set comparison below.
        BuildingCartableManager.clearAll();
        // an unpaid water bill due tomorrow, joined to no house
        PayBill bill = PayBill.create(3110030010L, 8750409L, "خانه", Bill.BillCompany.Water, tomorrow, null,
                PayBill.AddWays.manual, 0, Bill.BillState.NoPayed, null, null, 0L, null, 0, null, 0, 0, false);
        // an unpaid invoice of unit 2 for the third month, due tomorrow
        BuildingCartableManager factor = new BuildingCartableManager();
        factor.setSpCartableId(51L);
        factor.setPayable(true);
        factor.setExpireDate(tomorrow);
        factor.setShareMonth("3");
        factor.setBuildingUnitName("۲");
        BuildingCartableManager.createOrUpdate(factor);

        List<Class<?>> fired = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent pi = alarm.operation;
            // The receiver class comes from the component of the intent that Robolectric saved
            // inside the alarm's PendingIntent.
            Class<?> receiver = Class.forName(shadowOf(pi).getSavedIntent().getComponent().getClassName());
            // The inbox reader's alarm is left unfired here; SmsReceiversTest fires it on its own.
            if (receiver != ReadInboxReciever.class) {
                fired.add(receiver);
                pi.send();
            }
        }
        // send() only queues the broadcasts; idling the main looper delivers them, so every
        // receiver has run before the notifications are read.
        ShadowLooper.idleMainLooper();
        // Compared as sets, so neither scheduling order nor a receiver listed twice changes the
        // result.
        assertEquals(Set.of(AlarmReceiver.class, AlarmFactorReciever.class, AssignBillAlarm.class), new HashSet<>(fired));

        Set<String> shown = new HashSet<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The bill's two texts embed its toString(), so they follow whatever PayBill prints; the
        // invoice text shows share month "3" as a month name, with unit "۲".
        assertEquals(Set.of("فردا آخرین مهلت پرداخت " + bill + " است. ",
                "فردا آخرین مهلت پرداخت فاکتور خرداد واحد ۲ است. ",
                "قبض  " + bill + " را به یک ساختمان وصل کنید "), shown);
    }
}
