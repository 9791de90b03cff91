/*
 * Exercises the screens that turn SMS delivery of bills on and off, and the black list screen that
 * keeps bill ids out of it. Each test starts the stub server through BillsHost and stops it
 * afterwards. The on and off screens end by starting an SMS Intent, whose address and body are
 * checked. The black list is checked against both the local DisableSmsBillCode table and the stub
 * user's blacklist. Bill types and provinces are picked by opening a select field and tapping a
 * row of its list through BillsHost.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.ProvinceSmsDataDisable;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.ActionBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** SMS delivery of bills turned on and off, and bills kept out of it (the black list). */
@RunWith(RobolectricTestRunner.class)
public class SmsBillsTest {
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
    public void smsDeliveryIsTurnedOnAndOffThroughTheProvincesNumbers() {
        // A fresh install: the provinces are the ones the app's bundled database holds.
        PayBill bill = BillsHost.add(330123411110L, 4502190L);
        // The bill's local id goes in as an extra, so the view screen shows this bill.
        PayBillViewActivity view = Robolectric.buildActivity(PayBillViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayBillViewActivity.class).putExtra("EXTRA_PAYBILLID", bill.id)).setup().get();
        ((WidgetLayout) view.findViewById(R.id.widget_enable)).getButtonRight().performClick();

        // Built from the Intent the enable button started; the code field must come prefilled with
        // the bill's code.
        EnableSmsBillsActivity on = Robolectric.buildActivity(EnableSmsBillsActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        assertEquals("330123411110", ((MaterialTextField) on.findViewById(R.id.code)).getTextInputEditText().getText().toString());
        MaterialSelectField province = on.findViewById(R.id.bill_province);
        // A province is already shown before any choice is made.
        assertEquals("تهران", province.getTextInputEditText().getText().toString());
        province.getClickableView().performClick();
        RecyclerView cities = on.findViewById(R.id.recycle_view_province);
        BillsHost.row(cities, 1);
        assertEquals("تهران | البرز | ", ScreenTexts.of(cities));
        // Taps the second province; the SMS address checked below belongs to this choice.
        BillsHost.tap(cities, 1);
        on.findViewById(R.id.btn_continue).performClick();
        Intent sms = shadowOf(on).getNextStartedActivity();
        // The smsto address comes from the chosen province. The body is the command word followed
        // by the bill code.
        assertEquals("smsto:20001", sms.getDataString());
        assertEquals("enable 330123411110", sms.getStringExtra("sms_body"));

        DisableSmsBillsActivity off = Robolectric.buildActivity(DisableSmsBillsActivity.class).setup().get();
        // Waits until province data for key 1 is stored locally, so the province list has rows to
        // tap.
        AppHost.waitUntil(() -> !ProvinceSmsDataDisable.get(1).isEmpty());
        ((MaterialSelectField) off.findViewById(R.id.bill_type)).getClickableView().performClick();
        BillsHost.tap(off.findViewById(R.id.recycle_view_bill_type), 0);
        ((MaterialSelectField) off.findViewById(R.id.bill_province)).getClickableView().performClick();
        BillsHost.tap(off.findViewById(R.id.recycle_view_province), 0);
        ((MaterialTextField) off.findViewById(R.id.code)).getTextInputEditText().setText("330123411110");
        off.findViewById(R.id.btn_continue).performClick();
        sms = shadowOf(off).getNextStartedActivity();
        // Turning delivery off for the same code goes to a different number than turning it on.
        assertEquals("smsto:10001", sms.getDataString());
        assertEquals("disable 330123411110", sms.getStringExtra("sms_body"));
    }

    @Test
    public void smsDeliveryOfFinesIsTurnedOffWithoutAProvince() {
        DisableSmsBillsActivity off = Robolectric.buildActivity(DisableSmsBillsActivity.class).setup().get();
        ((MaterialSelectField) off.findViewById(R.id.bill_type)).getClickableView().performClick();
        // Row 4 of the bill types. Unlike the test above, no province list is opened and no code
        // is typed before continuing.
        BillsHost.tap(off.findViewById(R.id.recycle_view_bill_type), 4);
        off.findViewById(R.id.btn_continue).performClick();
        Intent sms = shadowOf(off).getNextStartedActivity();
        assertEquals("smsto:11012020", sms.getDataString());
        assertEquals("OFFVIN", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aValidBillIdIsKeptOutOfSmsAndTakenBack() {
        DisableSmsBillsActivity off = Robolectric.buildActivity(DisableSmsBillsActivity.class).setup().get();
        ((ActionBarView) off.findViewById(R.id.actionbar)).getStar().performClick();
        // The action bar's star starts the black list screen, which is built from that Intent.
        DisableSabzpardazPayBillActivity screen = Robolectric.buildActivity(DisableSabzpardazPayBillActivity.class,
                shadowOf(off).getNextStartedActivity()).setup().get();

        // Differs from the valid id only in its last digit. It must be refused before it reaches
        // the server's blacklist.
        enter(screen, "330123411111");
        // The first stub user's blacklist is still empty, so the refused id was never sent.
        assertTrue(server.store().users.get(0).blacklist.isEmpty());
        enter(screen, "330123411110");
        // Waits for the local row first, then checks that the server holds the same id.
        AppHost.waitUntil(() -> !DisableSmsBillCode.all().isEmpty());
        assertTrue(server.store().users.get(0).blacklist.contains("330123411110"));
        RecyclerView list = screen.findViewById(R.id.list_view);
        // One row: only the valid id was kept.
        assertEquals(1, list.getAdapter().getItemCount());

        // Row 0's remove button asks for confirmation, which the OK click below gives.
        BillsHost.row(list, 0).findViewById(R.id.remove).performClick();
        ((MaterialBaseDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        // Removal must clear both the local table and the server's list, and leave the adapter
        // with no rows.
        AppHost.waitUntil(() -> DisableSmsBillCode.all().isEmpty());
        assertTrue(server.store().users.get(0).blacklist.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Opens the add dialog from the floating button, types the id and confirms with OK. The latest
     * dialog is taken to be the one the button just opened.
     */
    private static void enter(DisableSabzpardazPayBillActivity screen, String billId) {
        screen.findViewById(R.id.fab).performClick();
        MaterialBaseDialog dialog = (MaterialBaseDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(billId);
        dialog.okBtn.performClick();
    }

    @Test
    public void aCodeTypedThenClearedSendsNoSms() {
        DisableSmsBillsActivity off = Robolectric.buildActivity(DisableSmsBillsActivity.class).setup().get();
        AppHost.waitUntil(() -> !ProvinceSmsDataDisable.get(1).isEmpty());
        ((MaterialSelectField) off.findViewById(R.id.bill_type)).getClickableView().performClick();
        BillsHost.tap(off.findViewById(R.id.recycle_view_bill_type), 0);
        ((MaterialSelectField) off.findViewById(R.id.bill_province)).getClickableView().performClick();
        BillsHost.tap(off.findViewById(R.id.recycle_view_province), 0);
        EditText code = ((MaterialTextField) off.findViewById(R.id.code)).getTextInputEditText();
        code.setText("330123411110");
        code.setText("");
        off.findViewById(R.id.btn_continue).performClick();
        assertNull(shadowOf(off).getNextStartedActivity());
    }
}
