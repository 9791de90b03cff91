/*
 * Robolectric tests that drive the manager's unit screens, and a member's answer to a unit,
 * against a stub server that each test starts afresh. setUp signs in as the manager and creates a
 * building through AdminFixture, and tearDown stops the server. The long test adds a unit, opens
 * it, changes its budget, opens its credit logs and comes back to the units list, checking both
 * the server's Store and the text on screen at each step. The helper choiceForTheUnit signs in as
 * the member, who must already own a house, and brings them to the screen where they choose to
 * merge or keep the unit apart.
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
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;
import stubserver.StubServer;

/** A unit added, viewed, its budget changed and its credit log; the member's answer to it. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /**
     * The unit's tenant mobile; choiceForTheUnit later signs in with this same number, and the
     * server keys each unit's permission map by it.
     */
    private static final String MEMBER = "09120000012";
    private StubServer server;
    /**
     * Id of the fixture building, passed to screens as the "this_building" extra.
     */
    private long building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, "09120000011");
        // The building is fetched right after it is created, before any screen opens.
        building = AdminFixture.building("Sun", 3);
        AdminFixture.fetch(building);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test starts with its own server and an empty Store.
        server.stop();
    }

    @Test
    public void unitInDebtIsAddedViewedGivenCreditAndListed() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.shortcut_units).performClick();
        // Runs the main-thread work posted by the click so the units screen is showing before its
        // fab is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        // Robolectric does not launch started activities by itself, so the intent taken from main
        // through AdminFixture.started is built into a new controller.
        NewUnitActivity add = Robolectric.buildActivity(NewUnitActivity.class, AdminFixture.started(main, NewUnitActivity.class)).setup().get();
        ((MaterialTextField) add.findViewById(R.id.unit_number)).getTextInputEditText().setText("7");
        ((MaterialSelectField) add.findViewById(R.id.occupnat_type)).getClickableView().performClick();
        // Row 0 of the occupant types; the assertion below shows it is stored as type "owner".
        AdminFixture.tap(add.findViewById(R.id.recycle_view_occupant_type), 0);
        ((MaterialTextField) add.findViewById(R.id.tenant_name)).getTextInputEditText().setText("Sara");
        ((MaterialTextField) add.findViewById(R.id.tenant_mobile_number)).getTextInputEditText().setText(MEMBER);
        ((MaterialSelectField) add.findViewById(R.id.credit_type)).getClickableView().performClick();
        // Row 0 of the credit types; with the amount 300000 below, the Store records creditBase
        // -300000, so this choice records a debt.
        AdminFixture.tap(add.findViewById(R.id.recycle_view_credit_type), 0);
        ((MaterialTextField) add.findViewById(R.id.credit_amount)).getTextInputEditText().setText("300000");
        add.findViewById(R.id.btn_continue).performClick();
        // Saving goes through the server, so the test waits for the form to finish before reading
        // the Store.
        AppHost.waitUntil(add::isFinishing);
        Store.Unit unit = server.store().units.get(0);
        // All fields are joined into one string so that a failure shows every value at once.
        assertEquals("7 owner Sara " + MEMBER + " -300000", unit.name + " " + unit.type + " " + unit.ownerName + " " + unit.ownerMobile + " " + unit.creditBase);

        AdminFixture.mapsMetaData();
        ActivityController<BuildingUnitViewActivity> viewing = Robolectric.buildActivity(BuildingUnitViewActivity.class,
                AdminFixture.started(add, BuildingUnitViewActivity.class)).setup();
        BuildingUnitViewActivity view = viewing.get();
        DetailsView credit = view.findViewById(R.id.credit);
        // The balance is filled in only after loading, so the test waits for non-empty text before
        // checking it.
        AppHost.waitUntil(() -> credit.getContentView().getText().length() > 0);
        assertEquals("واحد 7", ((TextView) view.findViewById(R.id.collapse_layout_title)).getText().toString());
        // The -300000 base is shown with grouped digits and the minus sign after the number.
        assertEquals("300,000- ریال", credit.getContentView().getText().toString());
        // A new unit stays pending until the member answers it.
        assertEquals(BuildingUnits.PermissionStatus.pending.toPersianString(), ((TextView) view.findViewById(R.id.permission_status_name)).getText().toString());

        ((WidgetLayout) view.findViewById(R.id.merged_unit_factors)).getMenuIcon().performClick();
        // Menu item 1 of the factors widget opens the budget change form.
        AdminFixture.menuItem(1);
        ChangeUnitBudgetActivity budget = Robolectric.buildActivity(ChangeUnitBudgetActivity.class,
                AdminFixture.started(view, ChangeUnitBudgetActivity.class)).setup().get();
        ((MaterialSelectField) budget.findViewById(R.id.credit_type)).getClickableView().performClick();
        AdminFixture.tap(budget.findViewById(R.id.recycle_view_credit_type), 0);
        ((MaterialTextField) budget.findViewById(R.id.amount)).getTextInputEditText().setText("100000");
        ((MaterialSelectField) budget.findViewById(R.id.date)).getClickableView().performClick();
        ((DateSelectComponent) budget.findViewById(R.id.date_snak)).getOk().performClick();
        ((AppCompatCheckBox) budget.findViewById(R.id.effect_unit_budget)).setChecked(true);
        ((MaterialTextField) budget.findViewById(R.id.title)).getTextInputEditText().setText("Paid in cash");
        budget.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(budget::isFinishing);
        Store.CreditLog log = server.store().creditLogs.get(0);
        assertEquals("increase 100000 Paid in cash", log.action + " " + log.amount + " " + log.description);

        // Pausing and resuming makes the view reload, so the new log row and the new balance
        // appear.
        viewing.pause().resume();
        RecyclerView logs = view.findViewById(R.id.list_credit_log);
        AppHost.waitUntil(() -> logs.getAdapter() != null && logs.getAdapter().getItemCount() == 1);
        // -300000 + 100000 = -200000.
        assertEquals("200,000- ریال", credit.getContentView().getText().toString());
        // A click on the widget body, not its menu, opens the full log list.
        view.findViewById(R.id.merged_unit_factors).performClick();
        UnitCreditLogsActivity allLogs = Robolectric.buildActivity(UnitCreditLogsActivity.class,
                AdminFixture.started(view, UnitCreditLogsActivity.class)).setup().get();
        assertEquals(1, ((RecyclerView) allLogs.findViewById(R.id.list_credit_log)).getAdapter().getItemCount());

        // Back in the building, the units list holds the new unit with its balance.
        home.pause().resume();
        // Idling, as on first entry, lets the units screen appear before the list is read.
        main.findViewById(R.id.shortcut_units).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView units = main.findViewById(R.id.list);
        AppHost.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // at a fixed 480x800 size first; otherwise getChildAt(0) would return null.
        units.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        units.layout(0, 0, 480, 800);
        // The row shows the unit, the tenant, the pending status, the debtor label and the balance
        // of -200,000 left after the budget change.
        assertEquals(" (واحد 7)| Sara| (در انتظار تایید)|بدهکار|-200,000|", AdminFixture.texts(units.getChildAt(0)));
    }

    /**
     * The member, who has a house already, says yes to the unit and comes to the choice: merge
     * into that house or keep the unit apart.
     */
    private BuildingUnitPermissionSelectUnitActivity choiceForTheUnit(long unit) throws Exception {
        AppHost.signIn(server, MEMBER);
        // execute() runs the call synchronously, so the member owns the house "Home" before the
        // choice screen lists their houses.
        RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).addHouse("apartment", "Home", "3", "2", "90", "35.7", "51.4", null, null, null).execute();
        // Created only for its side effect; the wait below passes once the unit has been stored
        // locally.
        new UnreadTaskUtil(RuntimeEnvironment.getApplication(), null, false, false);
        AppHost.waitUntil(() -> MergedUnit.get(unit) != null);
        // The "houseId" extra carries the unit's id.
        BuildingUnitPermissionActivity ask = Robolectric.buildActivity(BuildingUnitPermissionActivity.class, new Intent().putExtra("houseId", unit)).setup().get();
        ask.findViewById(R.id.yes).performClick();
        return Robolectric.buildActivity(BuildingUnitPermissionSelectUnitActivity.class,
                AdminFixture.started(ask, BuildingUnitPermissionSelectUnitActivity.class)).setup().get();
    }

    @Test
    public void memberAcceptsTheUnitAsANewHouse() throws Exception {
        long unit = AdminFixture.unit(building, "8", MEMBER);
        BuildingUnitPermissionSelectUnitActivity choose = choiceForTheUnit(unit);
        // One row: the house "Home" added in choiceForTheUnit.
        assertEquals(1, ((RecyclerView) choose.findViewById(R.id.list)).getAdapter().getItemCount());
        choose.findViewById(R.id.new_house_layout).performClick();
        AppHost.waitUntil(choose::isFinishing);
        // The server keys the answer by the member's mobile number.
        assertEquals("accepted_new", server.store().units.get(0).permission.get(MEMBER));
        assertEquals(BuildingUnits.PermissionStatus.accepted_new, MergedUnit.get(unit).getPermissionStatus());
    }

    @Test
    public void memberMergesTheUnitIntoTheirHouse() throws Exception {
        long unit = AdminFixture.unit(building, "8", MEMBER);
        BuildingUnitPermissionSelectUnitActivity choose = choiceForTheUnit(unit);
        // The user taps their house "Home": the unit is merged into it.
        AdminFixture.tap(choose.findViewById(R.id.list), 0);
        AppHost.waitUntil(choose::isFinishing);
        assertEquals("accepted_merge", server.store().units.get(0).permission.get(MEMBER));
        // After the merge, the Store holds no houses at all, not even "Home".
        assertEquals(0, server.store().houses.size());
    }

    @Test
    public void theAnswerScreenOfAUnitNotStoredHereCloses() {
        // No unit with this id is stored locally, so the screen finishes during setup.
        BuildingUnitPermissionActivity ask = Robolectric.buildActivity(BuildingUnitPermissionActivity.class, new Intent().putExtra("houseId", 424242L)).setup().get();
        assertEquals(true, ask.isFinishing());
    }

    @Test
    public void anEmptyUnitEditedAndSavedStaysEmpty() throws Exception {
        // The unit is added straight through the API, and its id is read from the
        // "sp_building_unit_id" field of the response.
        long unit = ManagedBuilding.data(RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).addUnit("owner", String.valueOf(building),
                "Owner 9", MEMBER, null, null, "9", "0", "80", null, "2", null, "1", new java.util.HashMap<>())).getLong("sp_building_unit_id");
        // Fetched again so the edit form can load the new unit.
        AdminFixture.fetch(building);
        // Passing BUILDING_UNIT_ID opens the form on the existing unit, and only its area is
        // changed.
        NewUnitActivity edit = Robolectric.buildActivity(NewUnitActivity.class, new Intent()
                .putExtra(NewUnitActivity.BUILDING_UNIT_ID, unit).putExtra("this_building", building)).setup().get();
        ((MaterialTextField) edit.findViewById(R.id.area)).getTextInputEditText().setText("85");
        edit.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(edit::isFinishing);
        assertEquals("85", server.store().units.get(0).area);
        // Saving the edit keeps the unit's empty flag as it was.
        assertEquals(true, server.store().units.get(0).empty);
    }
}
