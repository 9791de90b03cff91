/*
 * Tests bill inquiry for five of the inquiry screen's types, then adding the answered bill, plus
 * one guard against a stray activity result. The server is seeded with provider bills through
 * BillsHost.provider, some matched by bill id and others by the number in their info. inquire()
 * drives one type per call and reads the answer dialog it opens. Because every inquiry opens a new
 * dialog, the last dialog belongs to the last inquiry, and confirming it adds that bill.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.dialog.ClipboardBillDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.BillView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A bill inquired from its provider by each type the screen offers (the sixth, a car's
 * fines by its card, is CarFinesActivityTest), and the answer added as a bill.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryBillActivityTest {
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
    public void eachTypeIsAnsweredWithItsBillAndTheAnswerIsAdded() {
        // The first two have no info, so they are found only by their bill ids; the other three
        // are found by the number stored in their info.
        BillsHost.provider(server, "330123411110", "4502190", null);
        BillsHost.provider(server, "330123511123", "4502195", null);
        BillsHost.provider(server, "330123611136", "4502190", "8800123");
        BillsHost.provider(server, "330123711149", "4502196", "02188776655");
        BillsHost.provider(server, "330123811194", "4502195", "09121112233");
        InquiryBillActivity screen = Robolectric.buildActivity(InquiryBillActivity.class).setup().get();

        // The answer shows the bill id in Persian digits, followed by the type's title.
        assertEquals("۳۳۰۱۲۳۴۱۱۱۱۰ آب", inquire(screen, R.id.button_item_water, "330123411110"));
        assertEquals("۳۳۰۱۲۳۶۱۱۱۳۶ گاز", inquire(screen, R.id.button_item_gas, "8800123"));
        assertEquals("۳۳۰۱۲۳۷۱۱۱۴۹ تلفن", inquire(screen, R.id.button_item_phone, "02188776655"));
        assertEquals("۳۳۰۱۲۳۸۱۱۱۹۴ متفرقه", inquire(screen, R.id.button_item_mci, "09121112233"));
        // Electricity goes last, so the latest dialog, confirmed below, holds its bill.
        assertEquals("۳۳۰۱۲۳۵۱۱۱۲۳ برق", inquire(screen, R.id.button_item_elec, "330123511123"));

        ((ClipboardBillDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
        AppHost.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayBillViewActivity.class.getName(), view.getComponent().getClassName());
        PayBill added = PayBill.get(view.getIntExtra("EXTRA_PAYBILLID", -1));
        assertEquals(330123511123L, added.billCode);
        assertEquals(4502195L, added.payCode);
        // Bills added from an answer are marked as added by inquiry, not manually.
        assertEquals(PayBill.AddWays.inquiry, added.AddWay);
    }

    /** Picks the type, types the number and asks; returns the bill id and title the answer shows. */
    private static String inquire(InquiryBillActivity screen, int type, String number) {
        // The dialog from any earlier call is remembered, so the wait below only ends on a new
        // answer.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(type).performClick();
        ((MaterialTextField) screen.findViewById(R.id.text_filed)).getTextInputEditText().setText(number);
        screen.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ClipboardBillDialog);
        BillView answer = ShadowDialog.getLatestDialog().findViewById(R.id.billView);
        // Builds the bill id and the title into one string, separated by a space, for one
        // assertion per type.
        return answer.getBillCode().getContentView().getText() + " " + answer.getBillTitle().getText();
    }

    @Test
    public void aCardPaymentResultReachingARecreatedScreenIsIgnored() {
        InquiryBillActivity screen = Robolectric.buildActivity(InquiryBillActivity.class).setup().get();
        // The card payment screen answers with request code 1, to a screen that never started it.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent());
        // The screen does not finish because of a result it never asked for.
        assertFalse(screen.isFinishing());
    }
}
