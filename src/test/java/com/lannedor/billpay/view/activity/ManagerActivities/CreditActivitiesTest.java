/*
 * Drives the manager's credit screens under Robolectric against a local stub server. Before each
 * test, setUp starts the server and makes a managed building. Each test fills a screen's fields
 * through its views, taps continue, and then checks both the app's database, through Building.get,
 * and the server's Store. The increase, decrease and edit screens each finish once their request
 * is answered, so waiting on isFinishing is the point where results can be read. The edit test
 * also returns a result to the report screen and checks that its row shows the new amount.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialCheckBox;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** The manager raises, lowers and corrects the building's credit. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivitiesTest {

    private StubServer server;
    private Building building;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so the Store's credit logs and boards hold only what
        // ManagedBuilding.create and the test itself put there. tearDown stops it after every
        // test.
        server = AppHost.startServer();
        // One owner mobile gives the building exactly one unit, so the unit list tapped later has
        // a row 0.
        building = ManagedBuilding.create(server, "09120000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent intent(Class<?> screen) {
        // Each screen is told which building to use by this_building, which holds the building's
        // server id, spBuildingId.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("this_building", building.spBuildingId);
    }

    @Test
    public void aPaymentFromAUnitRaisesTheBuildingsAndTheUnitsCredit() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        IncreaseCreditActivity screen = Robolectric.buildActivity(IncreaseCreditActivity.class, intent(IncreaseCreditActivity.class)).setup().get();
        ((MaterialSelectField) screen.findViewById(R.id.increase_budget_type)).getClickableView().performClick();
        // Row 1 of the credit-type list is the type that, in this test, is followed by choosing a
        // unit. The next test taps the same row but leaves the unit empty.
        ManagedBuilding.tapRow(screen.findViewById(R.id.recycle_view_credit_type), 1);
        ((MaterialSelectField) screen.findViewById(R.id.unit)).getClickableView().performClick();
        ManagedBuilding.tapRow(screen.findViewById(R.id.recycle_view_unit), 0);
        ((MaterialTextField) screen.findViewById(R.id.amount)).getTextInputEditText().setText("250000");
        // Opening the date field shows the date_snak picker, and its OK button accepts the date it
        // opens on.
        screen.date.getClickableView().performClick();
        ((DateSelectComponent) screen.findViewById(R.id.date_snak)).getOk().performClick();
        ((MaterialTextField) screen.findViewById(R.id.title)).getTextInputEditText().setText("Rent share");
        screen.findViewById(R.id.btn_continue).performClick();

        // The save is asynchronous. The screen finishing is the only signal that the server has
        // answered, so the database and Store are read only after it.
        AppHost.waitUntil(screen::isFinishing);
        // budgetCredit is kept as a string, and after this one payment it equals the amount typed.
        assertEquals("250000", Building.get(building.spBuildingId).budgetCredit);
        // One payment writes two log entries, matching the building's and the unit's rise named in
        // the test. The entry at index 1 carries the typed title.
        assertEquals(2, server.store().creditLogs.size());
        assertEquals("Rent share", server.store().creditLogs.get(1).description);
    }

    @Test
    public void aPaymentFromAUnitWithNoUnitChosenIsNotSent() throws InterruptedException {
        IncreaseCreditActivity screen = Robolectric.buildActivity(IncreaseCreditActivity.class, intent(IncreaseCreditActivity.class)).setup().get();
        ((MaterialSelectField) screen.findViewById(R.id.increase_budget_type)).getClickableView().performClick();
        ManagedBuilding.tapRow(screen.findViewById(R.id.recycle_view_credit_type), 1);
        ((MaterialTextField) screen.findViewById(R.id.amount)).getTextInputEditText().setText("250000");
        screen.date.getClickableView().performClick();
        ((DateSelectComponent) screen.findViewById(R.id.date_snak)).getOk().performClick();
        ((MaterialTextField) screen.findViewById(R.id.title)).getTextInputEditText().setText("Rent share");
        screen.findViewById(R.id.btn_continue).performClick();

        // Long enough for an answer from the local stand-in server, had a request gone out.
        for (int i = 0; i < 25; i++) {
            // Idling the main looper runs any callbacks posted for a reply. The sleep gives the
            // server time to answer. 25 rounds of 20 ms is about half a second in all.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The screen staying open and the Store holding no log together show that no request was
        // sent.
        assertFalse(screen.isFinishing());
        assertEquals(0, server.store().creditLogs.size());
    }

    @Test
    public void aBuildingCostLowersTheCreditAndIsPostedOnTheNoticeBoard() {
        DecreaseCreditActivity screen = Robolectric.buildActivity(DecreaseCreditActivity.class, intent(DecreaseCreditActivity.class)).setup().get();
        ((MaterialSelectField) screen.findViewById(R.id.increase_budget_type)).getClickableView().performClick();
        // Row 0 is the type that the log below records as building_cost.
        ManagedBuilding.tapRow(screen.findViewById(R.id.recycle_view_credit_type), 0);
        ((MaterialTextField) screen.findViewById(R.id.amount)).getTextInputEditText().setText("120000");
        screen.payedDate.getClickableView().performClick();
        ((DateSelectComponent) screen.findViewById(R.id.date_snak)).getOk().performClick();
        ((MaterialTextField) screen.findViewById(R.id.description)).getTextInputEditText().setText("Roof repair");
        ((MaterialCheckBox) screen.findViewById(R.id.add_log)).getCheckBox().setChecked(true);
        screen.findViewById(R.id.btn_continue).performClick();

        AppHost.waitUntil(screen::isFinishing);
        // The stored credit becomes the negative of the amount, because this is the only movement
        // on the new building.
        assertEquals("-120000", Building.get(building.spBuildingId).budgetCredit);
        Store.CreditLog log = server.store().creditLogs.get(0);
        assertEquals("decrease", log.action);
        assertEquals("building_cost", log.type);
        // The checked add_log box is what makes a notice board entry, and that entry's title is
        // the typed description.
        assertEquals("Roof repair", server.store().boards.get(0).title);
    }

    @Test
    public void aCreditLogEditedFromTheReportShowsItsNewAmount() throws Exception {
        // Seeds one increase log straight through the API, which ManagedBuilding.data runs
        // synchronously. This gives the report a single row without going through the increase
        // screen.
        ManagedBuilding.data(RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).increaseCredit(
                String.valueOf(building.spBuildingId), "other", "increase", 0, Map.of("amount", 90000, "description", "Parking rent")));
        ReportDetailActivity report = Robolectric.buildActivity(ReportDetailActivity.class, intent(ReportDetailActivity.class)).setup().get();
        RecyclerView rows = ManagedBuilding.showReport(report);
        // Waits for exactly one row, so a late or duplicate load would keep the test waiting here.
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        ManagedBuilding.row(rows, 0).findViewById(R.id.editButton).performClick();

        // The edit button starts EditCreditActivity for a result. The test takes that intent from
        // the shadow and builds the activity itself, because Robolectric does not launch it.
        Intent edit = shadowOf(report).getNextStartedActivityForResult().intent;
        EditCreditActivity screen = Robolectric.buildActivity(EditCreditActivity.class, edit).setup().get();
        // The edit screen opens already filled from the log, shown here by the description seeded
        // above.
        assertEquals("Parking rent", ((MaterialTextField) screen.findViewById(R.id.title)).getTextInputEditText().getText().toString());
        ((MaterialTextField) screen.findViewById(R.id.amount)).getTextInputEditText().setText("95000");
        screen.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(screen::isFinishing);
        // The server's log holds the new amount as a string.
        assertEquals("95000", server.store().creditLogs.get(0).amount);

        // Returning RESULT_OK with the same intent lets the report react as it would on a real
        // return. The price is then expected with a thousands separator: 95000 shows as 95,000.
        shadowOf(report).receiveResult(edit, Activity.RESULT_OK, null);
        AppHost.waitUntil(() -> ((TextView) ManagedBuilding.row(rows, 0).findViewById(R.id.price)).getText().toString().equals("95,000"));
    }
}
