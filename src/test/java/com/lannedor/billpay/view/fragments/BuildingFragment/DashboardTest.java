/*
 * Checks the admin's building dashboard in MainActivity against a stub server that is restarted
 * for each test. Setup signs in and creates a four-unit building with a starting credit of
 * 2,000,000, one unit with its own mobile, and a 300,000 invoice for that unit. It then calls
 * AdminFixture.fetch, so each test can open MainActivity straight on the building through the
 * this_building extra. The tests cover the dashboard figures and the widget choices kept across a
 * pause and resume, paying the building's single unpaid bill, leaving out another building's bill,
 * and detaching an attached water bill.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.HomeWidget;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.activity.ManagerActivities.AdminFixture;
import com.lannedor.billpay.view.activity.ManagerActivities.SelectManagerDashboardWidgetActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.material_components.CustomItem;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.CustomViewPager;
import com.top.lib.mpl.view.PaymentInitiator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private StubServer server;
    /**
     * Local id of the fixture building, passed as the this_building extra.
     */
    private long building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, "09120000041");
        building = AdminFixture.building("Moon", 4);
        AdminFixture.firstCredit(building, 2000000);
        long unit = AdminFixture.unit(building, "1", "09120000042");
        AdminFixture.invoice(building, unit, "Paint", "300000");
        AdminFixture.fetch(building);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardShowsTheBuildingItsWidgetChoiceIsKeptAndOperationsOpenItsLists() throws Exception {
        // The controller is kept, not just the activity, so the test can later pause and resume it
        // to make the dashboard rebuild its widgets.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup();
        MainActivity main = home.get();
        TextView waiting = main.findViewById(R.id.waiting_number);
        // The figures load asynchronously; waiting until the waiting count reads 1 makes sure the
        // checks below see loaded data.
        AppHost.waitUntil(() -> waiting.getText().toString().equals("1"));
        // The starting credit of 2000000 is shown with thousands separators, and the paid count is
        // still 0.
        assertEquals("2,000,000", ((TextView) main.findViewById(R.id.text_budget_cash)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.payed_number)).getText().toString());

        main.findViewById(R.id.select_widget).performClick();
        SelectManagerDashboardWidgetActivity widgets = Robolectric.buildActivity(SelectManagerDashboardWidgetActivity.class,
                AdminFixture.started(main, SelectManagerDashboardWidgetActivity.class)).setup().get();
        // ScreenTexts.control finds a picker row by its visible caption.
        View boardRow = ScreenTexts.control(widgets.getWindow().getDecorView(), "تابلوی اعلانات");
        boardRow.performClick();
        // One click stores the board as hidden in HomeWidget at once, while the picker is still
        // open.
        assertEquals(HomeWidget.WidgetState.hide, HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getWidgetState());
        // After the board is hidden, the account widget's stored order reads 7.
        assertEquals(7, HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getOrder());
        // A hidden row no longer shows its order controls.
        assertEquals(View.GONE, ((CustomItem) boardRow).getOrderLayout().getVisibility());

        // Back on the dashboard the hidden widgets are gone and the others stand in the stored order, around the
        // widgets that have no stored choice (the shortcuts, the budget report); one shown again comes back last.
        ScreenTexts.control(widgets.getWindow().getDecorView(), "هزینه‌های مشترک").performClick();
        // The pause and resume make the dashboard reapply the stored widget choices.
        home.pause().resume();
        LinearLayout parent = main.findViewById(R.id.widget_parent_layout);
        // Collects the ids of the visible children in layout order, so hidden widgets drop out and
        // the rest compare as a sequence.
        Supplier<List<Integer>> shown = () -> IntStream.range(0, parent.getChildCount()).mapToObj(parent::getChildAt)
                .filter(v -> v.getVisibility() == View.VISIBLE).map(View::getId).collect(Collectors.toList());
        assertEquals(View.GONE, parent.findViewById(R.id.manager_board).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.manager_charges).getVisibility());
        // Shortcuts and the budget report have no stored choice yet still appear, while the board
        // and the charges, both hidden, are absent.
        List<Integer> order = new ArrayList<>(Arrays.asList(R.id.manager_shortcuts, R.id.manager_budget, R.id.manager_units, R.id.budget_report_managment,
                R.id.manager_factors, R.id.manager_consumption, R.id.manager_not_payed_bills, R.id.manager_account));
        assertEquals(order, shown.get());
        // A second click on the board's row shows it again, and after the next resume it is
        // expected after all the others.
        boardRow.performClick();
        home.pause().resume();
        order.add(R.id.manager_board);
        assertEquals(order, shown.get());

        ((TabLayout) main.findViewById(R.id.result_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ScreenTexts.control(main.getWindow().getDecorView(), "واحدهای ساختمان").performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView units = main.findViewById(R.id.list);
        // The unit list fills from the server, and its one row is the unit made in setup.
        AppHost.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theBuildingsOnlyUnpaidBillIsPaidWithoutSwiping() {
        // The bill is stored only locally, under this building, so it is the dashboard's single
        // unpaid bill.
        PayBill bill = new PayBill();
        bill.billCode = 700123456728L;
        bill.payCode = 12501247L;
        bill.AddTime = new Date();
        bill.buildingId = building;
        PayBill.createOrUpdate(bill);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        ShadowLooper.idleMainLooper();
        ((WidgetLayout) main.findViewById(R.id.manager_not_payed_bills)).getButtonRight().performClick();
        // The app asks for permissions first; the gateway is the screen started after that.
        String[] started = new String[1];
        // Each poll takes the next recorded start-for-result and skips the permission request,
        // which has no component, until a start naming a class appears; that class is kept in a
        // one-element array because the lambda cannot assign a local.
        AppHost.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null)
                started[0] = next.intent.getComponent().getClassName();
            return started[0] != null;
        });
        // With only one bill offered, the payment screen starts without swiping through the bill
        // pager.
        assertEquals(PaymentInitiator.class.getName(), started[0]);
    }

    @Test
    public void aBillOfAnotherBuildingIsNotOfferedForPaymentHere() throws Exception {
        // A second building owns the bill; it is fetched too, so that building exists locally.
        long other = AdminFixture.building("Sun", 2);
        AdminFixture.fetch(other);
        PayBill bill = new PayBill();
        bill.billCode = 700123456728L;
        bill.payCode = 12501247L;
        bill.AddTime = new Date();
        bill.buildingId = other;
        PayBill.createOrUpdate(bill);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        ShadowLooper.idleMainLooper();
        // The pager of unpaid bills has no pages, because the other building's bill is left out.
        assertEquals(0, ((CustomViewPager) main.findViewById(R.id.manager_not_payed_bills).findViewById(R.id.pager_bills)).getAdapter().getCount());
    }

    @Test
    public void aBillDetachedFromTheBuildingNoLongerShowsAsAttached() throws Exception {
        // The water bill is attached through the API before the screen opens, so the dashboard
        // loads it already attached.
        RetrofitClient.getApiService(RuntimeEnvironment.getApplication()).attachBillToBuilding(building, 123456710110L).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        TextView water = main.findViewById(R.id.arc_text_water);
        // The water arc shows one caption while a bill is attached and another once none is, so
        // waiting on that text follows the server's answer.
        AppHost.waitUntil(() -> water.getText().toString().equals("قبض آب"));
        main.findViewById(R.id.house_consume_water).performClick();
        main.findViewById(R.id.deattach_bill).performClick();
        ((MaterialDeleteDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        AppHost.waitUntil(() -> water.getText().toString().equals("اتصال قبض آب"));
    }
}
