/*
 * Tests the invoice-group approval screen against the stub server. Groups are created through the
 * API's createNewFactor, one invoice for each unit of a two-unit building. The screen is opened
 * with the group id and a status extra, and open waits until the second unit's row exists.
 * Confirming one invoice, confirming the rest and deleting a group each raise a dialog that accept
 * taps. Results are read from the Store's factors through sent, which counts invoices by title and
 * sent flag. The second test holds the Store's lock while the screen loads, so the tap comes
 * before the group's data.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.NewFactorRequest;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.ToolsActionBarView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** From the approvals, an invoice group waiting for the manager is confirmed, and another rejected. */
@RunWith(RobolectricTestRunner.class)
public class GroupCartableDetailActivityTest {

    private StubServer server;
    private Building building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Two owner mobiles give two units, so every group made below has two invoices. The counts
        // of 2 asserted later rest on this.
        building = ManagedBuilding.create(server, "09120000002", "09120000003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An invoice of this amount for every unit, made as NewFactorPart2Activity makes it, kept for approval. */
    private String newInvoiceGroup(String title, String amount) throws Exception {
        // Each unit becomes a JSON string with unit_id as a bare number and amount in quotes. No
        // escaping is done, so amount must not contain quotes.
        ArrayList<String> units = new ArrayList<>();
        for (BuildingUnits unit : BuildingUnits.getUnitList(building))
            units.add("{\"unit_id\":" + unit.spUnitId + ",\"amount\":\"" + amount + "\"}");
        // Every invoice made in one call shares a group_id, so the first element's id names the
        // whole group.
        return ManagedBuilding.list(RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).createNewFactor(
                new NewFactorRequest(units, building.spBuildingId, amount, title, title, 0, 0))).getJSONObject(0).getString("group_id");
    }

    /** The group's screen, opened as its row in the approvals list opens it. */
    private GroupCartableDetailActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCartableDetailActivity.class)
                .putExtra("this_building", building.spBuildingId)
                .putExtra(GroupCartableDetailActivity.FACTOR_CATEGORY_ID, groupId)
                .putExtra(GroupCartableDetailActivity.FACTOR_STATUS, "new");
        GroupCartableDetailActivity screen = Robolectric.buildActivity(GroupCartableDetailActivity.class, intent).setup().get();
        // Waiting for row 1 means both unit rows have been laid out before a test taps anything.
        ManagedBuilding.row(screen.findViewById(R.id.recycle_view_units), 1);
        return screen;
    }

    private static void accept() {
        // Taps OK on the most recent dialog, so it must be called right after the action that
        // showed the dialog.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
    }

    private int sent(String title) {
        // Counts only the invoices with this exact title whose sent flag is set. Unsent and other
        // groups' invoices add nothing.
        int n = 0;
        for (Store.Factor f : server.store().factors)
            if (f.title.equals(title) && f.sent)
                n++;
        return n;
    }

    @Test
    public void anInvoiceConfirmedAloneThenTheRestOfItsGroupAreSentAndARejectedGroupIsDeleted() throws Exception {
        String elevator = newInvoiceGroup("Elevator repair", "150000");
        String painting = newInvoiceGroup("Painting", "80000");

        GroupCartableDetailActivity screen = open(elevator);
        RecyclerView units = screen.findViewById(R.id.recycle_view_units);
        WidgetLayout first = (WidgetLayout) ManagedBuilding.row(units, 0).findViewById(R.id.widget);
        // The left button of the first unit's row sends that invoice alone. Once it is sent, the
        // same button's label changes to the sent string.
        first.getButtonLeft().performClick();
        accept();
        AppHost.waitUntil(() -> first.getButtonLeft().getTextView().getText().toString().equals(screen.getString(R.string.sent)));
        assertEquals(1, sent("Elevator repair"));

        // Finds the control by its visible text, not by id. Tapping it confirms every invoice of
        // the group still waiting.
        ScreenTexts.control(screen.getWindow().getDecorView(), "تأیید صورتحساب‌ها").performClick();
        accept();
        AppHost.waitUntil(() -> screen.findViewById(R.id.confirm_all).getVisibility() == View.GONE);
        // 2 is the invoice sent alone plus the rest confirmed together. The Painting group stays
        // at 0 because confirming is per group.
        assertEquals(2, sent("Elevator repair"));
        assertEquals(0, sent("Painting"));

        GroupCartableDetailActivity rejected = open(painting);
        ((ToolsActionBarView) rejected.findViewById(R.id.toolsActionBar)).getDelete().performClick();
        // Accepting the delete dialog removes the Painting group's two invoices from the Store and
        // closes the screen.
        accept();
        AppHost.waitUntil(rejected::isFinishing);
        // Only the Elevator repair pair is left, so the loop checks that deleting one group
        // touched no other.
        assertEquals(2, server.store().factors.size());
        for (Store.Factor f : server.store().factors)
            assertEquals("Elevator repair", f.title);
    }

    @Test
    public void confirmTappedBeforeTheGroupHasLoadedSendsNothingAndTheScreenStays() throws Exception {
        String lights = newInvoiceGroup("Lobby lights", "60000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCartableDetailActivity.class)
                .putExtra("this_building", building.spBuildingId)
                .putExtra(GroupCartableDetailActivity.FACTOR_CATEGORY_ID, lights)
                .putExtra(GroupCartableDetailActivity.FACTOR_STATUS, "new");
        GroupCartableDetailActivity screen;
        // A slow server: the group's load is answered only after the manager has tapped confirm.
        synchronized (server.store()) {
            // Inside the lock the screen is built, and its confirm control is tapped and accepted
            // before the group's load can be answered.
            screen = Robolectric.buildActivity(GroupCartableDetailActivity.class, intent).setup().get();
            ScreenTexts.control(screen.getWindow().getDecorView(), "تأیید صورتحساب‌ها").performClick();
            accept();
        }
        // Once the lock is released, the load completes. Waiting for row 1 makes sure the checks
        // below see the screen after its data arrived.
        ManagedBuilding.row(screen.findViewById(R.id.recycle_view_units), 1);
        // Nothing was sent, and confirm_all is still shown, so a confirm tapped on an unloaded
        // group neither sends nor hides the control.
        assertEquals(0, sent("Lobby lights"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.confirm_all).getVisibility());
    }

    /** A paid group, opened from the paid invoices, carries the paid badge. */
    @Test
    public void aPaidGroupShowsThePaidBadge() throws Exception {
        String water = newInvoiceGroup("Water pump", "90000");
        // Marks every invoice sent and paid directly in the Store, with no API call. This test's
        // group is the only one there.
        for (Store.Factor f : server.store().factors) {
            f.sent = true;
            f.paid = true;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCartableDetailActivity.class)
                .putExtra("this_building", building.spBuildingId)
                .putExtra(GroupCartableDetailActivity.FACTOR_CATEGORY_ID, water)
                .putExtra(GroupCartableDetailActivity.FACTOR_STATUS, "paid");
        GroupCartableDetailActivity screen = Robolectric.buildActivity(GroupCartableDetailActivity.class, intent).setup().get();
        ManagedBuilding.row(screen.findViewById(R.id.recycle_view_units), 1);
        // The paid badge, isPayed_id, lies inside factor_view, and with the paid status and paid
        // invoices it must be visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.factor_view).findViewById(R.id.isPayed_id).getVisibility());
    }
}
