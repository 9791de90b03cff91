/*
 * Tests the budget list on the building management screen and the full report in
 * ReportDetailActivity, against a stub server and a building made by ManagedBuilding.create for a
 * signed-in mobile. Credits and costs are posted through the app's ApiService before any screen
 * opens, each call passed to ManagedBuilding.data, so the screens load a known history. One test
 * follows the dashboard shortcut into the report and checks the running balances; the other pages
 * through the report with its more button.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.ManagerActivities.ManagedBuilding;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The building's budget report on its dashboard, and the full report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private StubServer server;
    /**
     * Local building record; its spBuildingId is the id that the API calls and the this_building
     * extra take.
     */
    private Building building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        building = ManagedBuilding.create(server, "09120000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of one child view of a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theBudgetReportLeadsToTheFullReportWithBalances() throws Exception {
        ApiService api = RetrofitClient.getApiService(RuntimeEnvironment.getApplication());
        String id = String.valueOf(building.spBuildingId);
        // Posts one credit of 500000 and then one cost of 120000, so the cost is the newer entry.
        ManagedBuilding.data(api.increaseCredit(id, "other", "increase", 0, Map.of("amount", 500000, "description", "Parking rent")));
        ManagedBuilding.data(api.decreaseCredit(id, "120000", "building_cost", "decrease", "Roof repair", null, null, null, 0, Map.of()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The management fragment is loaded directly with the building id, skipping the building
        // list.
        MainActivity.loadFragment(main, new BuildingManagmentFragment(new Intent().putExtra("this_building", building.spBuildingId)), "BuildingManagmentFragment");
        AppHost.waitUntil(() -> main.findViewById(R.id.recycleview_budget_list) != null);
        RecyclerView budget = main.findViewById(R.id.recycleview_budget_list);
        AppHost.waitUntil(() -> budget.getAdapter() != null && budget.getAdapter().getItemCount() == 2);
        // Rows are newest first: the cost posted second is at position 0 and the credit at
        // position 1.
        assertEquals("Roof repair", text(ManagedBuilding.row(budget, 0), R.id.title));
        assertEquals("500,000", text(ManagedBuilding.row(budget, 1), R.id.price));

        main.findViewById(R.id.shortcut_budget).performClick();
        // The shortcut only records an intent, and the report activity is built from that intent.
        ReportDetailActivity report = Robolectric.buildActivity(ReportDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = ManagedBuilding.showReport(report);
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Balances run from the oldest entry: 500000 after the credit, then 500000 - 120000 =
        // 380000 after the cost, shown on the newest row.
        assertEquals("مانده: 380000 ریال", text(ManagedBuilding.row(rows, 0), R.id.balance));
        assertEquals("مانده: 500000 ریال", text(ManagedBuilding.row(rows, 1), R.id.balance));
    }

    @Test
    public void theMoreButtonBringsTheNextRowsOfTheReportOnce() throws Exception {
        ApiService api = RetrofitClient.getApiService(RuntimeEnvironment.getApplication());
        // 21 credits are one more than the 20 rows of the first page, so the more button has
        // exactly one row to bring.
        for (int i = 1; i <= 21; i++)
            ManagedBuilding.data(api.increaseCredit(String.valueOf(building.spBuildingId), "other", "increase", 0, Map.of("amount", 1000, "description", "Rent " + i)));

        ReportDetailActivity report = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class).putExtra("this_building", building.spBuildingId)).setup().get();
        RecyclerView rows = ManagedBuilding.showReport(report);
        // The first page stops at 20 rows.
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        RecyclerView.Adapter<?> firstPage = rows.getAdapter();
        report.findViewById(R.id.more).performClick();
        // The more click puts in a new adapter instead of appending to the old one, so the wait
        // compares by identity.
        AppHost.waitUntil(() -> rows.getAdapter() != firstPage);
        assertEquals(21, rows.getAdapter().getItemCount());
        // Newest first across both pages: row i holds credit 21 - i, so row 0 is Rent 21 and row
        // 20 is Rent 1.
        for (int i = 0; i < 21; i++)
            assertEquals("Rent " + (21 - i), text(ManagedBuilding.row(rows, i), R.id.title));
    }
}
