/*
 * Tests the owner's side of invoices and the notice board. The setup writes a building, the
 * owner's unit, one sent invoice and one notice straight into the stub server's Store after
 * signing in two users. openUnit reaches the unit screen from the main activity's units list.
 * payFirstUnpaidInvoice goes on to the invoice and taps pay, and tapPay returns the
 * started-for-result intent with request code 10. The tests then send different gateway results
 * back to the invoice screen. They check the Store's paid flag and the pay button's visibility,
 * and the first test also checks the credit log and the board. The bankPays field is read by the
 * server's Payments override when it is asked, so setting it mid-test changes the next verdict.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.top.lib.mpl.view.PaymentInitiator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Payments;
import stubserver.Store;
import stubserver.StubServer;

/** A unit owner's invoices and their payment, and the building's notice board. */
@RunWith(RobolectricTestRunner.class)
public class UnitFactorsTest {
    /**
     * The owner's mobile, used both to sign in and as the unit's owner and permission key, so all
     * three match.
     */
    private static final String OWNER = "09121234567";
    private StubServer server;
    /** The bank's answer that the simulated gateway reports; the stand-in's own answer is unpaid. */
    private boolean bankPays;
    /**
     * Set by openUnit and read by payFirstUnpaidInvoice and the board step, so openUnit must run
     * first.
     */
    private MergedUnitDetailActivity unit;

    /**
     * What the manager's app has set up (kept by the server): a building with a bank account, the
     * owner's unit in it, an invoice sent to the unit and a notice on the board.
     */
    @Before
    public void buildingWithOwnersUnit() throws Exception {
        // isPaid is read each time it is called, not captured at construction. The port comes from
        // the app's base_url string, so the app's requests reach this server.
        server = new StubServer(new Payments() {
            @Override
            protected boolean isPaid() {
                return bankPays;
            }
        }).start(StubServer.portOf(RuntimeEnvironment.getApplication().getString(R.string.base_url)));
        // The admin is signed in only so that its Store user exists for adminId below. The owner
        // signs in second.
        AppHost.signIn(server, "09351112233");
        AppHost.signIn(server, OWNER);
        Store s = server.store();
        Store.Building b = new Store.Building();
        // Fixed ids from 9001 to 9005 link the records to each other. The notice's 9005 is checked
        // later in seenBoards as 9005L.
        b.id = 9001;
        b.adminId = s.userByMobile("09351112233").id;
        b.name = "برج آفتاب";
        b.type = "Residential";
        // A merchantId on the building is part of what the setup's comment calls a bank account
        // for paying.
        b.merchantId = 7;
        s.buildings.add(b);
        Store.Unit u = new Store.Unit();
        u.id = 9002;
        u.buildingId = b.id;
        u.name = "12";
        u.type = "owner";
        u.ownerName = "رضا";
        u.ownerMobile = OWNER;
        // The owner's mobile maps to accepted_new in the unit's permission map.
        u.permission.put(OWNER, "accepted_new");
        s.units.add(u);
        Store.Factor f = new Store.Factor();
        f.id = 9003;
        f.buildingId = b.id;
        f.unitId = u.id;
        f.groupId = "g9003";
        f.title = "شارژ آذر";
        f.description = "شارژ ماهانه";
        f.shareMonth = "9";
        f.shareYear = "1405";
        f.created = "2026-12-01 10:00:00";
        // Only a sent invoice is expected to reach the owner's unpaid list.
        f.sent = true;
        Store.Line l = new Store.Line();
        l.id = 9004;
        l.title = "شارژ";
        // The amount is a string. The screens are expected to show it as 850,000.
        l.amount = "850000";
        f.items.add(l);
        s.factors.add(f);
        Store.Board notice = new Store.Board();
        notice.id = 9005;
        notice.buildingId = b.id;
        notice.title = "قطعی آب";
        notice.message = "آب ساختمان فردا قطع است";
        notice.type = "message";
        notice.created = "2026-12-02 09:00:00";
        s.boards.add(notice);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app is open when the owner is told of the new unit; the units list opens on it; then the unit. */
    private MergedUnitDetailActivity openUnit() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // Pausing, delivering a new intent with the new-unit notification flag and resuming is
        // what leads MainActivity to the units list read below.
        app.pause().newIntent(new Intent(main, MainActivity.class)
                .putExtra(MainActivity.ADD_NEW_BUILDING_UNIT_NOTIFICATION, true)).resume();
        ShadowLooper.idleMainLooper();
        // The list sits in whatever fragment fragment_container holds at that moment.
        RecyclerView units = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.list);
        // Exactly one unit row, the unit set up above.
        AppHost.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        // ScreenTexts.of joins the row's texts with a bar. The row starts with the unit's name and
        // the building's name from the setup.
        assertTrue(ScreenTexts.of(units).startsWith("واحد 12 برج آفتاب | "));
        units.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_layout).performClick();
        // The unit screen is built by hand from the intent MainActivity started.
        unit = Robolectric.buildActivity(MergedUnitDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the notice's title and message from the setup show on the unit screen, so
        // its board has loaded before openUnit returns.
        AppHost.waitUntil(() -> ScreenTexts.of(unit.getWindow().getDecorView()).contains("قطعی آب | آب ساختمان فردا قطع است"));
        return unit;
    }

    /** From the unit to its unpaid invoices, then the invoice, then its pay button: the gateway's screen. */
    private IntentForResult payFirstUnpaidInvoice(FactorDetailActivity[] invoice) {
        ((WidgetLayout) unit.findViewById(R.id.merged_unit_factors)).getButtonLeft().performClick();
        ListUserFactorsActivity factors = Robolectric.buildActivity(ListUserFactorsActivity.class,
                shadowOf(unit).getNextStartedActivity()).setup().get();
        // The list is read from a static field of ListUserFactorsActivity, not found through the
        // screen's views.
        RecyclerView rows = ListUserFactorsActivity.mRecyclerView;
        // The screen opens on the paid tab; its list has come before the user picks the unpaid tab.
        AppHost.waitUntil(() -> rows.getAdapter() != null);
        // Switches to the unpaid tab, whose list then holds the one sent invoice.
        factors.findViewById(R.id.not_payed_factor).performClick();
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        // The row begins with the invoice's title and its amount with thousands separators.
        assertTrue(ScreenTexts.of(rows).startsWith("فاکتور شارژ آذر | مبلغ 850,000 ریال | "));
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_layout).performClick();
        // The array lets the caller keep the invoice screen, since the method returns the gateway
        // intent.
        invoice[0] = Robolectric.buildActivity(FactorDetailActivity.class, shadowOf(factors).getNextStartedActivity()).setup().get();
        return tapPay(invoice[0]);
    }

    /**
     * Taps pay, then polls the queue of started-for-result intents, skipping any whose request
     * code is not 10. Each poll removes one intent from the queue, so a skipped one is gone.
     */
    private static IntentForResult tapPay(FactorDetailActivity invoice) {
        invoice.findViewById(R.id.pay_button).performClick();
        IntentForResult[] toGateway = new IntentForResult[1];
        AppHost.waitUntil(() -> {
            IntentForResult next = shadowOf(invoice).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 10)
                toGateway[0] = next;
            return toGateway[0] != null;
        });
        return toGateway[0];
    }

    @Test
    public void ownerPaysInvoiceThenReadsNotice() {
        // The owner's unit opens first, and it stays in the field for the board step at the end.
        openUnit();
        FactorDetailActivity[] invoice = new FactorDetailActivity[1];
        IntentForResult toGateway = payFirstUnpaidInvoice(invoice);
        // The payment stand-in's own answer: cancelled, and the invoice stays unpaid.
        Activity gateway = Robolectric.buildActivity(PaymentInitiator.class, toGateway.intent).setup().get();
        // The payment activity's own result code and intent, as it set them during setup, are
        // passed back to the invoice screen.
        shadowOf(invoice[0]).receiveResult(toGateway.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // The transaction being marked done shows that the server has handled the check for this
        // attempt.
        AppHost.waitUntil(() -> server.store().transactions.get(0).done);
        ShadowLooper.idleMainLooper();
        assertFalse(server.store().factors.get(0).paid);
        // An unpaid invoice keeps its pay button.
        assertEquals(View.VISIBLE, invoice[0].findViewById(R.id.pay_button).getVisibility());

        // The gateway's answer when the bank takes the payment (simulated here).
        bankPays = true;
        // A second tap starts a new gateway request. Its check now sees bankPays as true.
        toGateway = tapPay(invoice[0]);
        // Result code 1 with a status extra of 0. The next test sends the same code without the
        // extra and the invoice stays unpaid.
        shadowOf(invoice[0]).receiveResult(toGateway.intent, 1, new Intent().putExtra("status", 0));
        // The pay button leaving view is the signal that the paid result has been handled.
        AppHost.waitUntil(() -> invoice[0].findViewById(R.id.pay_button).getVisibility() == View.GONE);
        Store.Factor paid = server.store().factors.get(0);
        assertTrue(paid.paid);
        // The paid invoice's refId from the Store is shown on the screen between bars.
        assertTrue(ScreenTexts.of(invoice[0].getWindow().getDecorView()).contains(" | " + paid.refId + " | "));
        // The payment adds a credit log entry for the full invoice amount.
        assertEquals("850000", server.store().creditLogs.get(0).amount);
        // The newest dialog carries the success message.
        assertTrue(ScreenTexts.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("پرداخت با موفقیت انجام شد"));

        ((WidgetLayout) unit.findViewById(R.id.merged_unit_board)).getButtonRight().performClick();
        // The board screen is built from the intent the unit screen started when its board button
        // was tapped.
        ListUserBoardActivity board = Robolectric.buildActivity(ListUserBoardActivity.class,
                shadowOf(unit).getNextStartedActivity()).setup().get();
        RecyclerView notices = board.findViewById(R.id.list);
        AppHost.waitUntil(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
        // Tapping the single notice row opens its text on the same screen.
        ScreenTexts.tapRow(notices, 0);
        assertEquals("آب ساختمان فردا قطع است", ((android.widget.TextView) board.findViewById(R.id.description)).getText().toString());
        // Reading the notice is recorded on the server, which adds its id to the unit's
        // seenBoards.
        AppHost.waitUntil(() -> server.store().units.get(0).seenBoards.contains(9005L));
    }

    @Test
    public void gatewayResultWithoutStatusIsNotPaid() {
        // Set before anything opens, so the server would report the payment as paid. Any unpaid
        // result then comes from the missing status extra alone.
        bankPays = true;
        openUnit();
        FactorDetailActivity[] invoice = new FactorDetailActivity[1];
        IntentForResult toGateway = payFirstUnpaidInvoice(invoice);
        // Result code 1 with no status extra.
        shadowOf(invoice[0]).receiveResult(toGateway.intent, 1, new Intent());
        AppHost.waitUntil(() -> server.store().transactions.get(0).done);
        ShadowLooper.idleMainLooper();
        assertFalse(server.store().factors.get(0).paid);
        assertEquals(View.VISIBLE, invoice[0].findViewById(R.id.pay_button).getVisibility());
    }

    @Test
    public void gatewayResultReachingAnInvoiceMadeAgainDoesNotCrashIt() {
        openUnit();
        FactorDetailActivity[] invoice = new FactorDetailActivity[1];
        IntentForResult toGateway = payFirstUnpaidInvoice(invoice);
        // The system made the invoice screen again while the gateway was open.
        FactorDetailActivity again = Robolectric.buildActivity(FactorDetailActivity.class, invoice[0].getIntent()).setup().get();
        // The result reaches a second FactorDetailActivity built from the first one's intent, not
        // the instance that started the gateway.
        shadowOf(again).receiveResult(toGateway.intent, 1, new Intent().putExtra("status", 0));
        ShadowLooper.idleMainLooper();
        // The new instance handles the result without crashing and keeps its pay button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.pay_button).getVisibility());
    }
}
