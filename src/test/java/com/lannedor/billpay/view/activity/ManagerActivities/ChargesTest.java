/*
 * Tests a building's charges and budget under Robolectric against a fresh stub server. Before each
 * test a signed-in manager's building "Star" gets two units through AdminFixture, and both are
 * loaded into the local store. One test makes a monthly charge for every unit through both charge
 * screens, then opens it from the shared charges list. Another adds units to an existing charge
 * from its view, another records income on the budget screen, and the last deletes one of two
 * listed charges. Each test checks the stub server's store and, where it matters, the local
 * database rows.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.dialog.AddUnitChargeDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.SelectMultiUnitAddChargeDialog;
import com.lannedor.billpay.view.dialog.SelectMultiUnitChargeDialog;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.FadeActionBar;
import com.lannedor.billpay.view.widget.MaterialSelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** A fixed charge in two steps, the shared charges list, the charge's view; the building budget. */
@RunWith(RobolectricTestRunner.class)
public class ChargesTest {

    private StubServer server;
    /**
     * The server id that AdminFixture.building returns; the tests hand it to the screens through
     * the "this_building" extra.
     */
    private long building;

    @Before
    public void setUp() throws Exception {
        // The order matters: signing in comes before the building so the building belongs to this
        // user, and both units come before fetch so fetch copies them into the local store.
        server = AppHost.startServer();
        AppHost.signIn(server, "09120000021");
        building = AdminFixture.building("Star", 2);
        AdminFixture.unit(building, "1", "09120000022");
        AdminFixture.unit(building, "2", "09120000023");
        AdminFixture.fetch(building);
    }

    @After
    public void tearDown() {
        // Stopping the server frees it for the next test's startServer.
        server.stop();
    }

    @Test
    public void monthlyChargeForEveryUnitIsListedAndViewed() throws Exception {
        // Kept as a controller so the home screen can be paused and resumed later in the test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup();
        MainActivity main = home.get();
        // The charges shortcut shows the charges list, whose fab starts NewChargeActivity; idling
        // lets the list show before the fab is looked up.
        main.findViewById(R.id.shortcut_charges).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        NewChargeActivity first = Robolectric.buildActivity(NewChargeActivity.class, AdminFixture.started(main, NewChargeActivity.class)).setup().get();
        ((MaterialSelectField) first.findViewById(R.id.charge_type)).getClickableView().performClick();
        // Row 0 of the type list and of the period list give the "buildingCharge" type and a
        // period of 1 month checked below.
        AdminFixture.tap(first.findViewById(R.id.recycle_view_charge_type), 0);
        ((MaterialSelectField) first.findViewById(R.id.pay_period)).getClickableView().performClick();
        AdminFixture.tap(first.findViewById(R.id.recycle_view_charge_period), 0);
        ((MaterialSelectField) first.findViewById(R.id.pay_day)).getClickableView().performClick();
        // Row 4 of the day list is the fifth day, so jobDay is stored as 5, and the charge view
        // later shows day 5.
        AdminFixture.tap(first.findViewById(R.id.recycle_view_charge_day), 4);
        ((MaterialSelectField) first.findViewById(R.id.start_date)).getClickableView().performClick();
        ((DateSelectComponent) first.findViewById(R.id.date_snak)).getOk().performClick();
        first.findViewById(R.id.btn_continue).performClick();

        NewChargePart2Activity second = Robolectric.buildActivity(NewChargePart2Activity.class, AdminFixture.started(first, NewChargePart2Activity.class)).setup().get();
        MaterialSelectView amount = second.findViewById(R.id.charge_amount);
        amount.performClick();
        // A tap on the amount field opens the unit picker dialog, which is the latest dialog
        // shown.
        SelectMultiUnitChargeDialog units = (SelectMultiUnitChargeDialog) ShadowDialog.getLatestDialog();
        // A click on the main view of the select-all check box ticks both units.
        units.findViewById(R.id.select_all_check_box).findViewById(R.id.main).performClick();
        units.okBtn.performClick();
        // The amount is typed after the unit dialog has closed.
        amount.getEditText().setText("500000");
        second.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(second::isFinishing);
        // Part two finishing also finishes the first step, so neither screen is left open.
        assertEquals(true, first.isFinishing());
        // One charge row is stored per selected unit, so two units give two rows.
        assertEquals(2, server.store().charges.size());
        for (Store.Charge c : server.store().charges)
            assertEquals("buildingCharge 500000 1 5", c.type + " " + c.amount + " " + c.period + " " + c.jobDay);
        // The charge has begun, so this month's invoice of each unit is issued at once.
        assertEquals(2, server.store().factors.size());

        // Pausing and resuming the home screen acts as a return to it, before the charges list is
        // shown again.
        home.pause().resume();
        main.findViewById(R.id.shortcut_charges).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView categories = main.findViewById(R.id.list);
        // Both unit rows belong to one charge category, so the shared list shows a single item.
        assertEquals(1, categories.getAdapter().getItemCount());
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 480x800 makes the first item a child view that can be
        // clicked.
        categories.layout(0, 0, 480, 800);
        categories.getChildAt(0).findViewById(R.id.list_layout).performClick();
        ChargeViewActivity view = Robolectric.buildActivity(ChargeViewActivity.class, AdminFixture.started(main, ChargeViewActivity.class)).setup().get();
        RecyclerView unitRows = view.findViewById(R.id.unit_recycle);
        AppHost.waitUntil(() -> unitRows.getAdapter() != null);
        assertEquals(2, unitRows.getAdapter().getItemCount());
        // The pay day and period rows show the 5 and the 1 saved above, in the view's own wording.
        assertEquals("5 م", ((DetailsView) view.findViewById(R.id.pay_day)).getContentView().getText().toString());
        assertEquals("هر 1 ماه یکبار", ((DetailsView) view.findViewById(R.id.pay_period)).getContentView().getText().toString());
    }

    @Test
    public void aUnitAddedToAChargeKeepsTheChargesType() throws Exception {
        // The first unit of the two that setUp made.
        long unit1 = server.store().units.get(0).id;
        // Makes an "others" charge for unit 1 alone straight through the API, without going
        // through the charge screens.
        RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).addBuildingUnitShareFix(List.of((Object) Map.of(
                "title", "Lift", "type", "others", "building_unit_id", unit1, "amount", "300000", "period_month", "1",
                "start_month", "1", "start_year", "1403", "job_day", "5", "group_id", 0))).execute();
        // The view is opened straight from the server charge's groupId and the building id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChargeViewActivity.class)
                .putExtra(ChargeViewActivity.CHARGE_CATEGORY_ID, server.store().charges.get(0).groupId)
                .putExtra(ChargeViewActivity.THIS_BUILDING, building);
        ChargeViewActivity view = Robolectric.buildActivity(ChargeViewActivity.class, open).setup().get();
        RecyclerView unitRows = view.findViewById(R.id.unit_recycle);
        // The add button is clicked only after the unit rows are loaded.
        AppHost.waitUntil(() -> unitRows.getAdapter() != null);

        view.findViewById(R.id.add_unit_to_charge).performClick();
        AddUnitChargeDialog add = (AddUnitChargeDialog) ShadowDialog.getLatestDialog();
        MaterialSelectView amount = add.findViewById(R.id.charge_amount);
        // The add dialog's amount field opens its own unit picker, and select-all ticks every unit
        // offered.
        amount.performClick();
        SelectMultiUnitAddChargeDialog units = (SelectMultiUnitAddChargeDialog) ShadowDialog.getLatestDialog();
        units.findViewById(R.id.select_all_check_box).findViewById(R.id.main).performClick();
        units.okBtn.performClick();
        amount.getEditText().setText("300000");
        add.okBtn.performClick();

        // A second stored charge means the dialog has made a row for the added unit.
        AppHost.waitUntil(() -> server.store().charges.size() == 2);
        // The added row takes "others" from the charge it joined.
        assertEquals("others", server.store().charges.get(1).type);
    }

    @Test
    public void incomeEnteredInTheBuildingBudgetChangesItsCredit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        ((WidgetLayout) main.findViewById(R.id.manager_budget)).getMenuIcon().performClick();
        // The budget widget's menu icon opens a popup; menuItem(1) clicks its second entry, which
        // starts ChangeBuildingBudgetActivityy.
        AdminFixture.menuItem(1);
        ChangeBuildingBudgetActivityy budget = Robolectric.buildActivity(ChangeBuildingBudgetActivityy.class,
                AdminFixture.started(main, ChangeBuildingBudgetActivityy.class)).setup().get();
        ((MaterialSelectField) budget.findViewById(R.id.credit_type)).getClickableView().performClick();
        // Row 0 of the credit-type list is the choice that the server logs as "increase".
        AdminFixture.tap(budget.findViewById(R.id.recycle_view_credit_type), 0);
        ((MaterialTextField) budget.findViewById(R.id.amount)).getTextInputEditText().setText("1000000");
        ((MaterialSelectField) budget.findViewById(R.id.date)).getClickableView().performClick();
        ((DateSelectComponent) budget.findViewById(R.id.date_snak)).getOk().performClick();
        ((AppCompatCheckBox) budget.findViewById(R.id.effect_building_budget)).setChecked(true);
        ((MaterialTextField) budget.findViewById(R.id.title)).getTextInputEditText().setText("Repair refund");
        budget.findViewById(R.id.btn_continue).performClick();
        // Continue sends the credit and the screen finishes once the call has run, so the waiting
        // comes before the server's store is read.
        AppHost.waitUntil(budget::isFinishing);
        Store.CreditLog log = server.store().creditLogs.get(0);
        assertEquals("increase 1000000 Repair refund", log.action + " " + log.amount + " " + log.description);
        // setUp gave no first credit, so the local budget ends at exactly this one income of
        // 1000000.
        assertEquals("1000000", Building.get(building).budgetCredit);
    }

    @Test
    public void deletingTheSecondListedChargeDeletesItsOwnCategory() throws Exception {
        // Two "others" charges, Lift and Paint, for unit 1; each call makes its own category, so
        // two categories exist before the delete.
        for (String title : new String[]{"Lift", "Paint"})
            RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).addBuildingUnitShareFix(List.of((Object) Map.of(
                    "title", title, "type", "others", "building_unit_id", server.store().units.get(0).id, "amount", "300000",
                    "period_month", "1", "start_month", "1", "start_year", "1403", "job_day", "5", "group_id", 0))).execute();
        // Fetching again puts the new charges into the local store before the list is drawn.
        AdminFixture.fetch(building);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        main.findViewById(R.id.shortcut_charges).performClick();
        ShadowLooper.idleMainLooper();
        View row = ManagedBuilding.row(main.findViewById(R.id.list), 1);
        // The first row's title is kept so the test can check which charge survives.
        String kept = ((TextView) ManagedBuilding.row(main.findViewById(R.id.list), 0).findViewById(R.id.title)).getText().toString();
        // A long click selects the second row, and the action bar's delete and the confirm dialog
        // then remove it.
        row.findViewById(R.id.list_layout).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getDelete().performClick();
        ((MaterialDeleteDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        // the server deletes first; the phone deletes its copy once the answer is read
        AppHost.waitUntil(() -> server.store().charges.size() == 1
                && BuildingUnitCharge.allCategories(Building.get(building)).size() == 1);
        // The charge left on the server is the first listed one, so the delete removed the
        // selected row's own category.
        assertEquals(kept, server.store().charges.get(0).title);
    }
}
