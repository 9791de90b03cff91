/*
 * Drives the app's SMS receivers with broadcasts built as the radio builds them: text is split
 * into 70-character UCS-2 PDUs, sent as an SMS_RECEIVED intent, and the main looper is idled. A
 * content provider registered under the sms authority serves as the phone's inbox, so the
 * inbox-reading alarm has rows to read. Most tests sign in against a stub server and fetch the
 * static data that lists the sender numbers. They then check bills parsed from incoming and inbox
 * messages, and a payment message that adds a paid bill. The last test checks codes routed to the
 * verification screen and the dynamic-password dialog.
 */
package com.lannedor.billpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.AboutActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.VerificationActivity;
import com.lannedor.billpay.view.dialog.DynamicPasswordDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** SMS as the phone receives them: bills read into the local database, codes handed to the screen waiting for them. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiversTest {

    /** The phone's SMS inbox, as the system's SMS provider serves it (newest first). */
    public static class Inbox extends ContentProvider {
        /**
         * In-memory database: create(null) keeps the rows only as long as this provider lives.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every path reads the one table; with no sort order from the
            // caller, date DESC puts the newest row first.
            return db.query("inbox", projection, selection, args, null, null, sortOrder == null ? "date DESC" : sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert goes into the same table whatever the uri; the result is the given uri
            // with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: no type, and zero rows deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike OfflineQueueTest, which builds its own server with a payment check, this uses
        // AppHost's default server.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One GSM SMS-DELIVER PDU per 70 characters of text, in UCS-2, from an international number. */
    private static Object[] pdus(String from, String text) {
        List<Object> pdus = new ArrayList<>();
        // Digits are packed two to a byte, so an odd digit count is padded with F. Because from
        // carries a leading "+", an even length means an odd digit count: "+9810001" has 8
        // characters and 7 digits, giving "9810001F".
        String digits = from.replace("+", "") + (from.length() % 2 == 0 ? "F" : "");
        // Each 70-character slice becomes its own PDU, since 70 UCS-2 characters fill the 140
        // bytes of one SMS; a 75-character text gives slices 0–70 and 70–75.
        for (int start = 0; start < text.length(); start += 70) {
            byte[] ud = text.substring(start, Math.min(text.length(), start + 70)).getBytes(StandardCharsets.UTF_16BE);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00);  // no service centre
            pdu.write(0x04);  // SMS-DELIVER
            // The address length field counts digits, not bytes: the length of from minus its plus
            // sign.
            pdu.write(from.length() - 1);
            pdu.write(0x91);
            for (int i = 0; i < digits.length(); i += 2)
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            pdu.write(0x00);  // protocol
            pdu.write(0x08);  // UCS-2
            pdu.write(new byte[]{0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}, 0, 7);  // sent 2026-12-17 10:00
            // For UCS-2 the user-data length counts bytes, so it is twice the slice's character
            // count.
            pdu.write(ud.length);
            pdu.write(ud, 0, ud.length);
            pdus.add(pdu.toByteArray());
        }
        return pdus.toArray();
    }

    /** An SMS as the radio hands it to the app. */
    private static void receive(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", pdus(from, text));
        // The format extra tells the platform to decode the PDUs as 3GPP (GSM) rather than 3GPP2.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling runs the receivers before this method returns; network work they start finishes
        // later, which is why the tests poll afterwards.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void billsAreReadFromIncomingAndInboxSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn(server, "09121234567");
        // the numbers bills come from are static data, fetched after sign-in
        GetUserDataActivity.getStaticDataFromServer(app, true, false, false);
        // Waiting until the valid-number table is filled ensures the sender list is present before
        // any message arrives.
        AppHost.waitUntil(() -> !SmsValidNumber.all().isEmpty());

        receive("+9810001", "قبض آب\nشناسه قبض 5110050013\nشناسه پرداخت 9650658\nمهلت پرداخت 1405/10/05");
        AppHost.waitUntil(() -> PayBill.get(5110050013L, 9650658L) != null);
        Calendar deadline = Calendar.getInstance();
        deadline.setTime(PayBill.get(5110050013L, 9650658L).ExpiredTime);
        // The solar deadline in the message must come back as a Gregorian day; Calendar.MONTH is
        // zero-based, so the month is written as a constant.
        assertEquals(List.of(2026, Calendar.DECEMBER, 26), List.of(deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), deadline.get(Calendar.DATE)));

        // a bill SMS already in the inbox, read when the alarm SabzpardazApp set goes off
        Robolectric.setupContentProvider(Inbox.class, "sms");
        ContentValues row = new ContentValues();
        row.put("address", "10002");
        row.put("body", "قبض برق\nشناسه قبض 6110060023\nشناسه پرداخت 34050797\nمهلت پرداخت 1405/11/07");
        // Dated now, so the row is the newest one the inbox query returns.
        row.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        // The permission is granted before the alarm fires, so the inbox read is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the inbox reader's alarm is fired; the other alarms would post notifications
        // unrelated to this test.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ReadInboxReciever.class.getName()))
                alarm.operation.send();
        AppHost.waitUntil(() -> PayBill.get(6110060023L, 34050797L) != null);

        assertEquals(PayBill.AddWays.sms, PayBill.get(6110060023L, 34050797L).AddWay);
        // Both bills reach the server with add type "sms", in the order they arrived.
        assertEquals(List.of("sms", "sms"), List.of(server.store().bills.get(0).addType, server.store().bills.get(1).addType));
    }

    @Test
    public void billSmsWithItsCodesAtTheStartIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn(server, "09121234567");
        GetUserDataActivity.getStaticDataFromServer(app, true, false, false);
        AppHost.waitUntil(() -> !SmsValidNumber.all().isEmpty());

        // the short labels put the pay code within the first twenty characters
        receive("+9810001", "ش.ق 5110050013\nش.پ 9650658\nمهلت پرداخت 1405/10/05");
        AppHost.waitUntil(() -> PayBill.get(5110050013L, 9650658L) != null);
        assertEquals(PayBill.AddWays.sms, PayBill.get(5110050013L, 9650658L).AddWay);
    }

    @Test
    public void paymentSmsWithATrackingCodeAddsTheBillAsPaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn(server, "09121234567");
        GetUserDataActivity.getStaticDataFromServer(app, true, false, false);
        AppHost.waitUntil(() -> !SmsValidNumber.all().isEmpty());

        receive("+9810001", "پرداخت موفق قبض آب\nشناسه قبض 5110050013\nشناسه پرداخت 9650658\nکد پیگیری 836512094");
        AppHost.waitUntil(() -> PayBill.get(5110050013L, 9650658L) != null);
        // The local state and the server's status "1" both show the bill was recorded as paid, not
        // merely added.
        assertEquals(List.of(Bill.BillState.Payed, "1"), List.of(PayBill.get(5110050013L, 9650658L).State, server.store().bills.get(0).status));
    }

    @Test
    public void codesInSmsReachTheScreensWaitingForThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the activation code confirms the number on the verification screen
        RetrofitClient.getApiService(app).register("09121234567", Static.getDeviceId(app), new HashMap<>()).execute();
        // Stored before the screen is built, so it is already set when the activity is created.
        Pref.set(app, "MOBILE_NUMBER", "09121234567");
        Robolectric.buildActivity(VerificationActivity.class).setup();
        receive("+9830000000", "سبزپرداز\nکد فعال سازی شما: " + server.lastCode("09121234567"));
        // A saved TOKEN shows the server accepted the code.
        AppHost.waitUntil(() -> Pref.get(app, "TOKEN", null) != null);
        assertEquals(GetUserDataActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the bank's dynamic password fills the card payment dialog and submits it
        PayBill bill = PayBill.create(7110070017L, 12550886L, "خانه", Bill.BillCompany.Water, null, null,
                PayBill.AddWays.manual, 0, Bill.BillState.NoPayed, null, null, 0L, null, 0, null, 0, 0, false);
        BankCard card = new BankCard();
        card.CardTitle = "کارت";
        card.CardNumber = "6104337812345678";
        card.CardMonth = "03";
        card.CardYear = "1407";
        BankCard.create(card);
        // The about screen serves only as the Activity that hosts the dialog.
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A one-element array lets the lambda record the submitted text, since a lambda cannot
        // assign a local variable.
        String[] submitted = new String[1];
        DynamicPasswordDialog dialog = new DynamicPasswordDialog(bill, activity, true, null,
                d -> submitted[0] = ((EditText) ((Dialog) d).findViewById(R.id.edittext)).getText().toString());
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.readDynamicPass)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.edittext_cvv2)).setText("123");
        // The box is checked and a CVV2 entered first, so the dialog can fill in the code from
        // this SMS and submit it.
        receive("+98700072", "بانک\nرمز پویا: 4455667\nمبلغ 125,000");
        // The listener runs during receive, so submitted is already set when this line runs.
        assertEquals("4455667", submitted[0]);
    }
}
