/*
 * Checks the manual bill entry screen: typed ids are validated before anything is saved, and an
 * accepted pair creates a local PayBill and a server bill, then opens the bill view. A scanned
 * barcode is the other way in, and the scanner screen's result fills both fields. Each test gets a
 * fresh server from BillsHost in @Before, and it is stopped in @After.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.activity.barcode.SimpleScannerActivity;
import com.lannedor.billpay.view.material_components.MaterialTextField;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A bill added by its bill id and payment id, typed or scanned. */
@RunWith(RobolectricTestRunner.class)
public class PayBillActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = BillsHost.start();
    }

    @After
    public void tearDown() throws Exception {
        BillsHost.stop(server);
    }

    @Test
    public void aTypedBillIsAddedAndAnEmptyOrMalformedIdRefused() {
        PayBillActivity screen = Robolectric.buildActivity(PayBillActivity.class).setup().get();
        MaterialTextField billId = screen.findViewById(R.id.bill_code_m);
        MaterialTextField payId = screen.findViewById(R.id.pay_code_m);

        // Submitting with both fields empty sets the required error on the bill id field.
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals("شناسه قبض را وارد کنید", billId.getTextInputLayout().getError().toString());
        // 700123456729 differs from the accepted 700123456728 only in its last digit and is
        // refused as malformed, and in the same way payment id 12501248 is refused where 12501247
        // passes.
        billId.getTextInputEditText().setText("700123456729");
        payId.getTextInputEditText().setText("12501247");
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals("شناسه قبض صحیح نیست", billId.getTextInputLayout().getError().toString());
        billId.getTextInputEditText().setText("700123456728");
        payId.getTextInputEditText().setText("12501248");
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals("شناسه پرداخت صحیح نیست", payId.getTextInputLayout().getError().toString());
        // After each refused pair the screen stays open and no PayBill row exists.
        assertFalse(screen.isFinishing());
        assertTrue(PayBill.all().isEmpty());

        payId.getTextInputEditText().setText("12501247");
        screen.findViewById(R.id.btn_continue).performClick();
        // Saving goes through the server in the background, so the test waits for the screen to
        // finish before reading the started intent.
        AppHost.waitUntil(screen::isFinishing);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayBillViewActivity.class.getName(), view.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the lookup instead of matching some row.
        PayBill bill = PayBill.get(view.getIntExtra("EXTRA_PAYBILLID", -1));
        assertEquals(700123456728L, bill.billCode);
        assertEquals(12501247L, bill.payCode);
        // The title and the 125000 price come from the two ids alone, since no amount was typed.
        assertEquals("برق", bill.toString());
        assertEquals(125000L, bill.getPrice());
        assertEquals(1, server.store().bills.size());
        assertEquals(bill.spBillId, server.store().bills.get(0).id);
        // A typed bill is recorded on the server with addType "manual".
        assertEquals("manual", server.store().bills.get(0).addType);
    }

    @Test
    public void aScannedBarcodeFillsBothIds() {
        // With camera permission already granted, the camera button starts the scanner directly
        // instead of asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PayBillActivity screen = Robolectric.buildActivity(PayBillActivity.class).setup().get();
        screen.findViewById(R.id.camera_button).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan).setup().get();
        Result result = new Result();
        // The 26 digits split in halves: the first 13 give 700123456728 and the last 13 give
        // 12501247 once leading zeros drop, as the assertions below check.
        result.setContents("07001234567280000012501247");
        result.setBarcodeFormat(new BarcodeFormat(25, "I25"));
        // handleResult is called directly in place of a camera read, and it finishes the scanner
        // with the ids as its result.
        scanner.handleResult(result);

        assertTrue(scanner.isFinishing());
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("700123456728", ((MaterialTextField) screen.findViewById(R.id.bill_code_m)).getTextInputEditText().getText().toString());
        assertEquals("12501247", ((MaterialTextField) screen.findViewById(R.id.pay_code_m)).getTextInputEditText().getText().toString());
    }
}
