/*
 * Covers editing a bill and viewing its details. Each test adds a bill through BillsHost.add and
 * then opens EditPayBillActivity or BillDetailViewDialog, using open() to pass the bill's local
 * id. After saving, a test waits for the edit screen to finish. It then reads the bill back from
 * the database and, in the first test, also checks the server's copy. The last test turns the
 * network off, so the edit is checked in the offline action queue instead of on the server.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.DetailsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** A bill edited, and its details as the details screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class EditPayBillActivityTest {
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
    public void anEditIsSavedAndSentAndTheDetailsShowIt() {
        // Added the way the add screen adds it, so the local bill and its server copy both exist
        // before editing.
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        EditPayBillActivity screen = Robolectric.buildActivity(EditPayBillActivity.class, open(EditPayBillActivity.class, bill)).setup().get();
        MaterialTextField title = screen.findViewById(R.id.bill_title);
        // Before the user types anything, the title field holds the bill type's name.
        assertEquals("برق", title.getTextInputEditText().getText().toString());
        title.getTextInputEditText().setText("Home power");
        ((MaterialTextField) screen.findViewById(R.id.note_m)).getTextInputEditText().setText("second floor");
        ((MaterialTextField) screen.findViewById(R.id.debt)).getTextInputEditText().setText("20000");
        screen.findViewById(R.id.btn_continue).performClick();
        // Saving finishes the screen once the save is done, so isFinishing is the signal that the
        // database and server have been written.
        AppHost.waitUntil(screen::isFinishing);

        PayBill edited = PayBill.get(bill.id);
        assertEquals("Home power", edited.toString());
        assertEquals("second floor", edited.Note);
        assertEquals(20000L, edited.Debit);
        // No provider bills were stored in this test, so the only server bill, at index 0, is the
        // one created by add().
        Store.Bill sent = server.store().bills.get(0);
        assertEquals("Home power", sent.name);
        assertEquals("second floor", sent.note);
        assertEquals("20000", sent.debt);

        // The details screen is opened on the same local id and reads the edited bill. It shows
        // the type name, not the custom title, in the type field.
        BillDetailViewDialog details = Robolectric.buildActivity(BillDetailViewDialog.class, open(BillDetailViewDialog.class, bill)).setup().get();
        assertEquals("برق", detail(details, R.id.type));
        assertEquals("پرداخت نشده", detail(details, R.id.status));
        assertEquals("700123456728", detail(details, R.id.billCode));
        assertEquals("12501247", detail(details, R.id.payCode));
        // The debt of 20000 entered above comes back formatted with a thousands separator and the
        // currency word.
        assertEquals("20,000 ریال", detail(details, R.id.bedehi));
    }

    @Test
    public void anEditKeepsTheDueDateAndIssuanceTheUserLeftAlone() {
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        // The due date and issuance are written to the database before the edit screen opens, so
        // the screen loads them into its fields.
        bill.ExpiredTime = TimeUtil.getDate(1403, 5, 20).getTime();
        bill.billIssuanceYear = 1403;
        bill.billIssuanceMonth = 5;
        bill.update();
        // The due date is turned into its number form before the edit, so it can be compared as a
        // string with the saved value afterwards.
        String due = TimeUtil.getNumbersFromDate(bill.ExpiredTime).toString();
        EditPayBillActivity screen = Robolectric.buildActivity(EditPayBillActivity.class, open(EditPayBillActivity.class, bill)).setup().get();
        ((MaterialTextField) screen.findViewById(R.id.note_m)).getTextInputEditText().setText("second floor");
        screen.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(screen::isFinishing);

        PayBill edited = PayBill.get(bill.id);
        assertEquals("second floor", edited.Note);
        // Only the note was changed, so the due date has to survive the save unchanged.
        assertEquals(due, String.valueOf(TimeUtil.getNumbersFromDate(edited.getExpireTime())));
        assertEquals(1403, edited.billIssuanceYear);
        assertEquals(5, edited.billIssuanceMonth);
    }

    @Test
    public void theDetailsShowTheBillsProvince() {
        // No provider bill is stored for this id, so the province shown comes from whatever the
        // app resolves for the bill it created.
        PayBill bill = BillsHost.add(330123411110L, 4502190L);
        BillDetailViewDialog details = Robolectric.buildActivity(BillDetailViewDialog.class, open(BillDetailViewDialog.class, bill)).setup().get();
        assertEquals("تهران", detail(details, R.id.province));
    }

    /**
     * Both the edit screen and the details screen find their bill by the local id in
     * EXTRA_PAYBILLID.
     */
    private static Intent open(Class<?> screen, PayBill bill) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_PAYBILLID", bill.id);
    }

    /**
     * Each detail row is a DetailsView; its content view holds the value, separate from the row's
     * label.
     */
    private static String detail(BillDetailViewDialog details, int id) {
        return ((DetailsView) details.findViewById(id)).getContentView().getText().toString();
    }

    @Test
    public void anOfflineEditQueuesTheNewIssuanceDate() {
        PayBill bill = BillsHost.add(700123456728L, 12501247L);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the save cannot reach the server and is queued locally as an
        // OfflineAction.
        shadowOf(cm).setActiveNetworkInfo(null);
        EditPayBillActivity screen = Robolectric.buildActivity(EditPayBillActivity.class, open(EditPayBillActivity.class, bill)).setup().get();
        ((MaterialSelectField) screen.findViewById(R.id.bill_issuance_date)).getClickableView().performClick();
        ((DateSelectComponent) screen.findViewById(R.id.issuance_date_snak)).getOk().performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(screen::isFinishing);

        PayBill edited = PayBill.get(bill.id);
        // A zero year would mean the picker's confirmation never reached the bill.
        assertNotEquals(0, edited.billIssuanceYear);
        List<OfflineAction> queued = OfflineAction.all();
        // The newest queued action is taken to be this edit's, and its URL parameters must carry
        // the same year and month that were saved locally.
        String sent = queued.get(queued.size() - 1).getUrlParameters().toString();
        assertTrue(sent, sent.contains("bill_issuance_year=" + edited.billIssuanceYear));
        assertTrue(sent, sent.contains("bill_issuance_month=" + edited.billIssuanceMonth));
    }
}
