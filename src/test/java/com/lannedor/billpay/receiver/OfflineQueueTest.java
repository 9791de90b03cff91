/*
 * Covers a mobile bank's payment-success broadcast when the backend cannot be reached right away.
 * Each test signs in against a local stub server whose payment check returns the paid flag. A
 * helper adds a bill on the server and locally, cuts the network, delivers the broadcast, and
 * checks that the bill is paid locally and an offline action is queued. After connectivity
 * returns, the queued report either reaches the server and empties the queue, or is refused and
 * stays queued. A third test stops the server while the network stays up.
 */
package com.lannedor.billpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Payments;
import stubserver.Store;
import stubserver.StubServer;

/** A payment result from a mobile bank while offline, queued and sent when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

    private StubServer server;
    /** Whether the bank stand-in confirms a reported payment. */
    private volatile boolean paid = true;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the bank confirms the payment to the backend unless a test says otherwise
        server = new StubServer(new Payments() {
            @Override
            protected boolean isPaid() {
                return paid;
            }
        }).start(StubServer.portOf(app.getString(R.string.base_url)));
        AppHost.signIn(server, "09121234567");
    }

    @After
    public void tearDown() {
        // Stopping the server frees that port for the next test's setUp.
        server.stop();
    }

    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; a connected Wi-Fi NetworkInfo means the network is
        // back.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Setting the shadow alone notifies no one; this broadcast is what the app's connectivity
        // receivers react to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** A bank reports a payment while the network is down; it is kept in the offline queue. */
    @SuppressWarnings("unchecked")
    private static void reportPaymentOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> added = (Map<String, Object>) RetrofitClient.getApiService(app)
                .addBill("4110040011", "23050542", "خانه", "0", new HashMap<>()).execute().body();
        // The server's id for the bill is read from data.id and passed to the local PayBill, so
        // the local bill carries the server's id.
        int spBillId = Integer.parseInt(String.valueOf(((Map<String, Object>) added.get("data")).get("id")));
        PayBill.create(4110040011L, 23050542L, "خانه", Bill.BillCompany.Water, null, null,
                PayBill.AddWays.manual, spBillId, Bill.BillState.NoPayed, null, null, 0L, null, 0, null, 0, 0, false);
        Robolectric.buildActivity(MainActivity.class).setup();

        network(false);
        Intent paid = new Intent(MobileBankBillPaymentReceiver.ACTION_BILL_PAYMENT_SUCCESS);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_BILL_ID, 4110040011L);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_PAY_ID, 23050542L);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_DOC_NO, "771122");
        app.sendBroadcast(paid);
        // Idling runs the payment receiver on the main looper, so the local bill and the queue can
        // be checked straight after.
        ShadowLooper.idleMainLooper();
        PayBill bill = PayBill.get(4110040011L, 23050542L);
        assertEquals(Bill.BillState.Payed, bill.State);
        assertEquals("771122", bill.TrackingCode);
        // The last, newest queued action is checked because it is the one this report added.
        assertEquals("bill_payment_external", OfflineAction.all().get(OfflineAction.all().size() - 1).getUrlAction());
    }

    @Test
    public void paymentReportedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        reportPaymentOffline();

        network(true);
        // kept is a live reference to the server's stored bill, so the poll below sees its status
        // change.
        Store.Bill kept = server.store().bills.get(0);
        // The queued report is sent asynchronously after reconnecting, so the test polls until the
        // server marks the bill "1".
        AppHost.waitUntil(() -> "1".equals(kept.status));
        assertEquals("771122", kept.refId);
        assertEquals(0, OfflineAction.all().size());
        // the send ends with its toast; waiting for it keeps the reply out of the next test
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void paymentSentWhenTheNetworkReturnsStaysQueuedWhenTheServerRefusesIt() throws Exception {
        reportPaymentOffline();
        // Set after the offline report, so only the send made on reconnect meets a refusal.
        paid = false;

        network(true);
        String tryAgain = RuntimeEnvironment.getApplication().getString(R.string.try_again);
        // The end of the failed send is seen as a log line under the empty tag whose message is
        // the try_again text.
        AppHost.waitUntil(() -> ShadowLog.getLogsForTag("").stream().anyMatch(l -> tryAgain.equals(l.msg)));
        // Status "0" together with exactly one queued action shows that the refusal neither marked
        // the bill paid nor dropped the report.
        assertEquals("0", server.store().bills.get(0).status);
        assertEquals(1, OfflineAction.all().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paymentReportedWhileTheServerIsUnreachableIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> added = (Map<String, Object>) RetrofitClient.getApiService(app)
                .addBill("4110040011", "23050542", "خانه", "0", new HashMap<>()).execute().body();
        int spBillId = Integer.parseInt(String.valueOf(((Map<String, Object>) added.get("data")).get("id")));
        PayBill.create(4110040011L, 23050542L, "خانه", Bill.BillCompany.Water, null, null,
                PayBill.AddWays.manual, spBillId, Bill.BillState.NoPayed, null, null, 0L, null, 0, null, 0, 0, false);

        // the network is up, but the report to the backend fails
        server.stop();
        Intent paid = new Intent(MobileBankBillPaymentReceiver.ACTION_BILL_PAYMENT_SUCCESS);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_BILL_ID, 4110040011L);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_PAY_ID, 23050542L);
        paid.putExtra(MobileBankBillPaymentReceiver.EXTRA_DOC_NO, "771122");
        app.sendBroadcast(paid);
        // With the network up, the action is queued only after the failed call returns on another
        // thread, so the test polls instead of just idling the looper.
        AppHost.waitUntil(() -> !OfflineAction.all().isEmpty());
        PayBill bill = PayBill.get(4110040011L, 23050542L);
        assertEquals(Bill.BillState.Payed, bill.State);
        assertEquals("771122", bill.TrackingCode);
        assertEquals("bill_payment_external", OfflineAction.all().get(OfflineAction.all().size() - 1).getUrlAction());
    }
}
