/*
 * Walks the manager's whole invoice flow against the stub server. It goes from the home screen's
 * shortcut through the two-step invoice maker, the group detail and its title and item edits, and
 * back to the home invoice list. Each next screen is built by hand from the intent its predecessor
 * started, taken with AdminFixture.started, because Robolectric does not launch it. After every
 * server write the test waits on the screen finishing or on a Store value, then checks the Store's
 * factors. The building AdminFixture makes has two units, and the invoice is split over them.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.dialog.AddFactorElementDialog;
import com.lannedor.billpay.view.dialog.EditFactorItemDialog;
import com.lannedor.billpay.view.dialog.SelectMultiUnitDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.ToolsActionBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;
import stubserver.StubServer;

/** An invoice in two steps, its edit and its items' edit, the invoice list. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    private StubServer server;
    /**
     * Only the building's id is held here. Every screen gets it as the this_building extra.
     */
    private long building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, "09120000031");
        // The second argument is 2, and exactly two units are added below. The later per-unit
        // split and the unit count both expect two.
        building = AdminFixture.building("Sky", 2);
        AdminFixture.unit(building, "1", "09120000032");
        AdminFixture.unit(building, "2", "09120000033");
        // Loads the building and its units into the app's database before any screen reads them.
        AdminFixture.fetch(building);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void invoiceForTwoUnitsIsMadeInTwoStepsEditedAndListed() throws Exception {
        // The controller is kept so that home can later be paused and resumed to show the list
        // again.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.shortcut_new_factor).performClick();
        NewFactorActivity first = Robolectric.buildActivity(NewFactorActivity.class, AdminFixture.started(main, NewFactorActivity.class)).setup().get();
        ((MaterialSelectField) first.findViewById(R.id.unit)).getClickableView().performClick();
        // Tapping the unit field opens SelectMultiUnitDialog. Select all checks both units, and OK
        // confirms them.
        SelectMultiUnitDialog units = (SelectMultiUnitDialog) ShadowDialog.getLatestDialog();
        units.findViewById(R.id.select_all_check_box).findViewById(R.id.main).performClick();
        units.okBtn.performClick();
        ((MaterialTextField) first.findViewById(R.id.group_title)).getTextInputEditText().setText("Elevator repair");
        ((MaterialSelectField) first.findViewById(R.id.credit_type)).getClickableView().performClick();
        // Picks the first credit type.
        AdminFixture.tap(first.findViewById(R.id.recycle_view_credit_type), 0);
        first.findViewById(R.id.add_item_view).performClick();
        // Adds one item, Motor at 800000, through the add-item dialog.
        AddFactorElementDialog item = (AddFactorElementDialog) ShadowDialog.getLatestDialog();
        ((MaterialTextField) item.findViewById(R.id.title)).getTextInputEditText().setText("Motor");
        ((MaterialTextField) item.findViewById(R.id.amount)).getTextInputEditText().setText("800000");
        item.okBtn.performClick();
        first.findViewById(R.id.btn_continue).performClick();

        NewFactorPart2Activity second = Robolectric.buildActivity(NewFactorPart2Activity.class, AdminFixture.started(first, NewFactorPart2Activity.class)).setup().get();
        // The item's amount is shared out over the chosen units.
        assertEquals("مبلغ دریافتی: 800,000 ریال", ((TextView) second.findViewById(R.id.factor_recieved_amount)).getText().toString());
        second.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(second::isFinishing);
        // One invoice is made for each chosen unit, giving two.
        assertEquals(2, server.store().factors.size());
        Store.Factor made = server.store().factors.get(0);
        // Four fields are joined into one string so a single assert checks them. 800000 shared
        // over 2 units gives 400000 each, and the invoice is not yet sent.
        assertEquals("Elevator repair Motor 400000 false", made.title + " " + made.items.get(0).title + " " + made.total() + " " + made.sent);

        ActivityController<GroupCartableDetailActivity> detail = Robolectric.buildActivity(GroupCartableDetailActivity.class,
                AdminFixture.started(second, GroupCartableDetailActivity.class)).setup();
        GroupCartableDetailActivity group = detail.get();
        View progress = group.findViewById(R.id.layoutProgressBar);
        // The progress bar leaving view is taken as the sign that the group has loaded and its
        // menu is ready.
        AppHost.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        ((WidgetLayout) group.findViewById(R.id.widget_factor)).getMenuIcon().performClick();
        // Menu item 0 is the one that starts EditFactorActivity.
        AdminFixture.menuItem(0);
        EditFactorActivity edit = Robolectric.buildActivity(EditFactorActivity.class, AdminFixture.started(group, EditFactorActivity.class)).setup().get();
        ((MaterialTextField) edit.findViewById(R.id.group_title)).getTextInputEditText().setText("Elevator motor");
        edit.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(edit::isFinishing);
        // A new group title is applied to every invoice of the group, so both read the new title.
        assertEquals("Elevator motor Elevator motor", server.store().factors.get(0).title + " " + server.store().factors.get(1).title);

        // Runs the detail screen's pause and resume callbacks, then waits for its progress bar
        // again before using its toolbar.
        detail.pause().resume();
        AppHost.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        ((ToolsActionBarView) group.findViewById(R.id.toolsActionBar)).getEdit().performClick();
        EditFactorItemsActivity items = Robolectric.buildActivity(EditFactorItemsActivity.class, AdminFixture.started(group, EditFactorItemsActivity.class)).setup().get();
        RecyclerView unitsOfItems = items.findViewById(R.id.unit_factors_recycler);
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // getChildAt(0) would return null.
        unitsOfItems.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        unitsOfItems.layout(0, 0, 480, 2000);
        // The first unit's row holds its own nested list of items.
        RecyclerView itemsOfUnit = unitsOfItems.getChildAt(0).findViewById(R.id.recycleview_fixes);
        itemsOfUnit.getChildAt(0).findViewById(R.id.edit).performClick();
        EditFactorItemDialog price = (EditFactorItemDialog) ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.price)).setText("450000");
        price.okBtn.performClick();
        // Editing one unit's item changes only that unit's invoice, to 450000. The other keeps its
        // 400000 share.
        AppHost.waitUntil(() -> server.store().factors.get(0).total() == 450000);
        assertEquals(400000, server.store().factors.get(1).total());

        // Resuming home before the shortcut tap runs its resume step ahead of opening the list.
        home.pause().resume();
        main.findViewById(R.id.shortcut_factors).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView groups = main.findViewById(R.id.list);
        // Both invoices belong to one group, so the list has exactly one row.
        AppHost.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1);
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 800);
        // AdminFixture.texts joins the row's texts with a bar. The row starts with the edited
        // title, then the unit-count line with 2.
        assertTrue(AdminFixture.texts(groups.getChildAt(0)).startsWith("Elevator motor|تعداد واحدها: 2|"));
    }
}
