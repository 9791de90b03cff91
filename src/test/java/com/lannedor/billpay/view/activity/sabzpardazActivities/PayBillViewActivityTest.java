/*
 * Exercises the bill view screen through gateway payment, manual payment entry, receipt export and
 * deletion, plus its sibling ATM and periods screens. A server is started inside each test, so
 * some tests can use one whose payments are confirmed. The pay helper taps pay, waits for the
 * PaymentInitiator intent and returns it, and tests then feed a result back with receiveResult,
 * choosing the extras that make the payment paid or failed. Assertions compare the local PayBill
 * row, the bill record in the server's Store and the screen's visible state, and @After stops
 * whichever server was started.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MobileBankPaymentError;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.dialog.TrackingCodeDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.top.lib.mpl.view.PaymentInitiator;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Payments;
import stubserver.StubServer;

/** A bill viewed and paid through the payment gateway, its ATM screen, periods and receipt. */
@RunWith(RobolectricTestRunner.class)
public class PayBillViewActivityTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        BillsHost.stop(server);
    }

    @Test
    public void thePaymentStandInsAnswerLeavesTheBillUnpaid() throws Exception {
        server = BillsHost.start();
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        PayBillViewActivity screen = view(bill);
        Intent gateway = pay(screen);
        // The PaymentInitiator activity is built from the gateway intent and its own result is
        // forwarded unchanged; with the server from BillsHost.start() the bill ends unpaid.
        PaymentInitiator standIn = Robolectric.buildActivity(PaymentInitiator.class, gateway).setup().get();
        shadowOf(screen).receiveResult(gateway, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // The server's transaction is closed before the local state and the screen are checked.
        AppHost.waitUntil(() -> server.store().transactions.get(0).done);

        assertEquals(Bill.BillState.NoPayed, PayBill.get(bill.id).State);
        assertEquals("0", server.store().bills.get(0).status);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.not_payed_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payed_state).getVisibility());
    }

    /** The gateway's answer without a status is a failed payment; only status 0 is paid. */
    @Test
    public void onlyTheGatewaysPaidAnswerPaysTheBillAndItsReceiptIsSaved() throws Exception {
        server = BillsHost.start(serverThatConfirmsPayments());
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        PayBillViewActivity screen = view(bill);

        Intent gateway = pay(screen);
        // This answer carries enData but no status extra, so it counts as a failed payment.
        shadowOf(screen).receiveResult(gateway, 3, new Intent().putExtra("enData", "{}"));
        // pay() leaves the bill in ErrorPay, so leaving that state marks the point where the
        // answer has been handled.
        AppHost.waitUntil(() -> PayBill.get(bill.id).State != Bill.BillState.ErrorPay);
        assertEquals(Bill.BillState.NoPayed, PayBill.get(bill.id).State);
        assertEquals("0", server.store().bills.get(0).status);

        gateway = pay(screen);
        // The result code is the same as in the failed answer; only the status extra of 0 differs,
        // and that alone makes the bill paid.
        shadowOf(screen).receiveResult(gateway, 3, new Intent().putExtra("status", 0).putExtra("enData", "{}"));
        AppHost.waitUntil(() -> PayBill.get(bill.id).State == Bill.BillState.Payed);
        assertEquals("1", server.store().bills.get(0).status);
        // The server generates the tracking code as refId, and the same code must reach the local
        // row and the tracking_code view.
        String trackingCode = server.store().bills.get(0).refId;
        assertEquals(trackingCode, PayBill.get(bill.id).TrackingCode);
        assertEquals(trackingCode, ((DetailsView) screen.findViewById(R.id.tracking_code)).getContentView().getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payed_state).getVisibility());

        ((WidgetLayout) screen.findViewById(R.id.widget_pay)).getButtonRight().performClick();
        // On a paid bill the pay widget's right button asks for a permission with request code 5.
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The permission answer is given by calling the callback directly, which stands for the
        // user granting storage access.
        screen.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The receipt file is named after the bill id and payment id.
        File receipt = new File(Environment.getExternalStorageDirectory(), "Sabzpardaz/receipt_700123456728_12501247.pdf");
        // Writing the PDF is asynchronous; an ACTION_VIEW intent to open it signals that the file
        // is complete.
        AppHost.waitUntil(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertTrue(receipt.length() > 0);
    }

    @Test
    public void theAtmScreenShowsTheIdsAndTheirBarcodeAndThePeriodsAreListed() throws Exception {
        server = BillsHost.start();
        // Both bills share the bill id 700123456728 with different payment ids, which gives the
        // periods list two rows to show.
        BillsHost.add(700123456728L, 9802342L);
        PayBill bill = BillsHost.add(700123456728L, 12501247L);

        PayBillATMViewActivity atm = Robolectric.buildActivity(PayBillATMViewActivity.class, open(PayBillATMViewActivity.class, bill)).setup().get();
        assertEquals("700123456728", ((DetailsView) atm.findViewById(R.id.bill_code)).getContentView().getText().toString());
        assertEquals("12501247", ((DetailsView) atm.findViewById(R.id.pay_code)).getContentView().getText().toString());
        assertEquals("برق", ((DetailsView) atm.findViewById(R.id.txt_billtitle)).getContentView().getText().toString());
        // A non-null drawable shows that a barcode image was generated from the ids.
        assertNotNull(((ImageView) atm.findViewById(R.id.barcode)).getDrawable());

        PayBillPeriodsActivity periods = Robolectric.buildActivity(PayBillPeriodsActivity.class, open(PayBillPeriodsActivity.class, bill)).setup().get();
        // The periods screen opened on the second bill lists both bills that share its bill id.
        assertEquals(2, ((RecyclerView) periods.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** A bill paid by hand after the date pick was cancelled is kept and reported without a date. */
    @Test
    public void aBillPaidByHandWithItsDatePickCancelledKeepsNoPaymentDate() throws Exception {
        // Manual payment with a cancelled date pick: the payment is confirmed on the server, yet
        // no date is kept.
        server = BillsHost.start(serverThatConfirmsPayments());
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        PayBillViewActivity screen = view(bill);

        ((WidgetLayout) screen.findViewById(R.id.widget_pay)).getButtonRight().performClick();
        // The pay widget's right button on an unpaid bill opens a TrackingCodeDialog, which is the
        // latest dialog shown.
        TrackingCodeDialog dialog = (TrackingCodeDialog) ShadowDialog.getLatestDialog();
        ((MaterialSelectField) dialog.findViewById(R.id.date)).getClickableView().performClick();
        ((DateSelectComponent) dialog.findViewById(R.id.date_snak)).getCancel().performClick();
        dialog.trackingCodeMaterial.getTextInputEditText().setText("556677");
        dialog.okBtn.performClick();

        // The server status and the local tracking code update at different times, so each is
        // awaited on its own.
        AppHost.waitUntil(() -> "1".equals(server.store().bills.get(0).status));
        assertEquals("556677", server.store().bills.get(0).refId);
        AppHost.waitUntil(() -> "556677".equals(PayBill.get(bill.id).TrackingCode));
        assertEquals(Bill.BillState.Payed, PayBill.get(bill.id).State);
        // Because the date pick was cancelled, payTime stays null even though the bill is now
        // paid.
        assertNull(PayBill.get(bill.id).payTime);
    }

    /** A stand-in server whose bank confirms every payment. */
    private static StubServer serverThatConfirmsPayments() throws Exception {
        // The Payments subclass makes isPaid answer true for every payment, and the server listens
        // on the port taken from the app's base_url string so that the app's requests reach it.
        return new StubServer(new Payments() {
            @Override
            protected boolean isPaid() {
                return true;
            }
        }).start(StubServer.portOf(RuntimeEnvironment.getApplication().getString(R.string.base_url)));
    }

    /**
     * The bill view, ATM and periods screens all find their bill through the EXTRA_PAYBILLID
     * extra.
     */
    private static Intent open(Class<?> screen, PayBill bill) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_PAYBILLID", bill.id);
    }

    private static PayBillViewActivity view(PayBill bill) {
        return Robolectric.buildActivity(PayBillViewActivity.class, open(PayBillViewActivity.class, bill)).setup().get();
    }

    /** Taps pay: the app opens a transaction on the server and hands the gateway its token. */
    private static Intent pay(PayBillViewActivity screen) {
        screen.findViewById(R.id.pay_btn).performClick();
        // Peeking leaves the intent in place until it exists, and the next line then consumes it.
        AppHost.waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent gateway = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentInitiator.class.getName(), gateway.getComponent().getClassName());
        // While the gateway's answer is pending, the bill is held in ErrorPay, read here through
        // the static payBill field.
        assertEquals(Bill.BillState.ErrorPay, PayBillViewActivity.payBill.State);
        return gateway;
    }

    /** A manual payment whose report cannot reach the server is kept as paid and queued. */
    @Test
    public void aManualPaymentReportedWhileTheServerIsUnreachableIsKept() throws Exception {
        server = BillsHost.start();
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        PayBillViewActivity screen = view(bill);

        ((WidgetLayout) screen.findViewById(R.id.widget_pay)).getButtonRight().performClick();
        TrackingCodeDialog dialog = (TrackingCodeDialog) ShadowDialog.getLatestDialog();
        ((MaterialTextField) dialog.findViewById(R.id.tracking_material)).getTextInputEditText().setText("771122");
        // Stopping the server before OK makes the payment report fail.
        server.stop();
        dialog.okBtn.performClick();
        // The failed report is queued as a MobileBankPaymentError row, and the bill is still
        // marked paid with its tracking code locally.
        AppHost.waitUntil(() -> !MobileBankPaymentError.all().isEmpty());

        assertEquals(Bill.BillState.Payed, PayBill.get(bill.id).State);
        assertEquals("771122", PayBill.get(bill.id).TrackingCode);
        assertEquals("bill_payment_external", MobileBankPaymentError.all().get(0).getUrlAction());
    }

    /** A bill the server no longer holds is deleted here alone, and its screen closes. */
    @Test
    public void aBillTheServerNoLongerHoldsIsDeletedAndItsScreenCloses() throws Exception {
        server = BillsHost.start();
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        // Clearing the Store's bills leaves the bill only on the device.
        server.store().bills.clear();
        PayBillViewActivity screen = view(bill);

        ((ToolsActionBarView) screen.findViewById(R.id.toolsActionBar)).getDelete().performClick();
        // The delete icon opens a confirmation dialog, and its ok_btn carries out the deletion.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
        // Deletion runs in the background; the local row disappearing and the screen finishing
        // show it completed.
        AppHost.waitUntil(() -> PayBill.get(bill.id) == null);
        assertTrue(screen.isFinishing());
    }
}
