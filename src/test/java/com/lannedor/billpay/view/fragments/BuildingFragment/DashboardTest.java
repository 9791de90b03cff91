package com.lannedor.billpay.view.fragments.BuildingFragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.HomeWidget;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.activity.ManagerActivities.AdminFixture;
import com.lannedor.billpay.view.activity.ManagerActivities.SelectManagerDashboardWidgetActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.material_components.CustomItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private StubServer server;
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        TextView waiting = main.findViewById(R.id.waiting_number);
        AppHost.waitUntil(() -> waiting.getText().toString().equals("1"));
        assertEquals("2,000,000", ((TextView) main.findViewById(R.id.text_budget_cash)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.payed_number)).getText().toString());

        main.findViewById(R.id.select_widget).performClick();
        SelectManagerDashboardWidgetActivity widgets = Robolectric.buildActivity(SelectManagerDashboardWidgetActivity.class,
                AdminFixture.started(main, SelectManagerDashboardWidgetActivity.class)).setup().get();
        View boardRow = ScreenTexts.control(widgets.getWindow().getDecorView(), "تابلوی اعلانات");
        boardRow.performClick();
        assertEquals(HomeWidget.WidgetState.hide, HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getWidgetState());
        assertEquals(7, HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getOrder());
        assertEquals(View.GONE, ((CustomItem) boardRow).getOrderLayout().getVisibility());

        ((TabLayout) main.findViewById(R.id.result_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ScreenTexts.control(main.getWindow().getDecorView(), "واحدهای ساختمان").performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView units = main.findViewById(R.id.list);
        AppHost.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 1);
    }
}
