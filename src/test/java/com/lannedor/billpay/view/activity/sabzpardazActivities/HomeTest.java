/*
 * Tests the home screen in MainActivity and its lifecycle. The server starts unsigned in each
 * test, and each test signs in with its own number. Data is placed either on the server's store,
 * through AdminFixture, or directly in the local database, as the sync and a push would leave it.
 * The activity is then built and its views, static navigation bar, receivers or stored tables are
 * checked. Some tests change its surroundings: network off, server stopped, or the activity
 * destroyed before its answer arrives.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.DashboardData;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.view.activity.ManagerActivities.AdminFixture;
import com.lannedor.billpay.view.fragments.FragmentHome;
import com.lannedor.billpay.view.material_components.CustomNavigationBarItem;
import com.lannedor.billpay.view.material_components.WidgetLayout;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;

/** The home screen with the user's bills due, houses, banner, message badge, plus menu and shortcut editor. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No sign-in here; each test signs in with a different number so their server users stay
        // apart.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsBillsHousesBannerBadgeAndPlusMenu() throws Exception {
        AppHost.signIn(server, "09123334455");
        Store.House house = new Store.House();
        house.id = 901;
        // The house belongs to the signed-in user, so it appears in the houses pager.
        house.userId = server.store().userByMobile("09123334455").id;
        house.name = "خانه پدری";
        server.store().houses.add(house);
        // What the sync and a push left on the device: an unpaid bill and an unread message.
        GetUserDataActivity.saveToPayBillTable("{\"number\":1234567890123,\"province_id\":901,"
                + "\"payment_number\":50000160,\"payment_status\":0,\"sp_bill_id\":77}");
        // An unread message left locally turns on the badge on the home action bar.
        MessageBox.create(5, "پیام", "متن", MessageBox.MessageStatus.unRead, "", "", MessageBox.MessageBoxType.normal, new Date(), false);

        // The app's start opens the home screen for a signed-in user.
        Pref.set(RuntimeEnvironment.getApplication(), "GetUserDataSuccessfull", true);
        // With the data flag set, the register screen sends a signed-in user straight to the main
        // screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Screens.nextName(register));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager houses = main.findViewById(R.id.pager_houses);
        // The houses pager gets its adapter only after the server's answer, so this waits for the
        // home data to load.
        AppHost.waitUntil(() -> houses.getAdapter() != null);

        // The single unpaid bill saved above gives one bills page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_bills)).getAdapter().getCount());
        assertEquals(1, houses.getAdapter().getCount());
        // The merged units widget is titled with the one house's name.
        assertEquals("مصرف واحد خانه پدری", ((WidgetLayout) main.findViewById(R.id.widget_merged_units)).getButtonRight().getTextView().getText().toString());
        assertEquals(View.VISIBLE, main.actionBar.getAlarmCircle().getVisibility());
        // customNavigationBar is static; a yellow first item marks the home tab as the selected
        // one.
        assertEquals(main.getResources().getColor(R.color.yellow), MainActivity.customNavigationBar.getItem1().getTitleTextView().getCurrentTextColor());

        // The day's banner leads to the bill inquiry.
        assertEquals(View.VISIBLE, main.findViewById(R.id.day_offer_layout).getVisibility());
        // Tapping the banner starts InquiryBillActivity.
        main.findViewById(R.id.day_offer_layout).performClick();
        assertEquals(InquiryBillActivity.class.getName(), Screens.nextName(main));

        // The plus button opens the menu; its first entry adds a bill.
        main.findViewById(R.id.fab).performClick();
        // The menu entries only respond after the plus button has opened the menu.
        main.findViewById(R.id.bottom_action_add_bill).performClick();
        assertEquals(PayBillActivity.class.getName(), Screens.nextName(main));
    }

    @Test
    public void aBarItemTappedInTheShortcutEditorIsMarkedAsTheOneToChange() {
        SelectShortcutsActivity editor = Robolectric.buildActivity(SelectShortcutsActivity.class).setup().get();
        ((CustomNavigationBarItem) editor.findViewById(R.id.item3)).getParentLayout().performClick();
        // Only the tapped item's select marker is asserted visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.item3_select).getVisibility());
    }

    @Test
    public void withTheServerOutOfReachAFirstHomeScreenSaysSo() throws Exception {
        AppHost.signIn(server, "09123334456");
        // Signed in first, then the server is stopped, so the home screen's requests fail.
        server.stop();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.error_net_access_layout);
        AppHost.waitUntil(() -> bar.getVisibility() == View.VISIBLE);

        // error_net_access_text is a static view on BaseActivity, filled with the network error
        // string.
        assertEquals(main.getString(R.string.error_net_access), BaseActivity.error_net_access_text.getText().toString());
    }

    @Test
    public void aClosedHomeScreenNoLongerListensForTheNetwork() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the screen through to destroy, after which no listener or connectivity receiver may
        // remain.
        home.pause().stop().destroy();
        assertNull(ConnectivityReceiver.connectivityReceiverListener);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void theUnpaidChargesOfEveryUnitAreKept() throws Exception {
        AppHost.signIn(server, "09123334458");
        long building = AdminFixture.building("Moon", 2);
        // Two units of the same building, both for this user, each get one invoice.
        AdminFixture.invoice(building, AdminFixture.unit(building, "1", "09123334458"), "Water", "1000");
        AdminFixture.invoice(building, AdminFixture.unit(building, "2", "09123334458"), "Water", "1000");
        // Every invoice is marked sent on the server.
        server.store().factors.forEach(f -> f.sent = true);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Two kept entries, one per unit's unpaid charge; if one were lost, the count would stay
        // at one.
        AppHost.waitUntil(() -> BuildingCartableManager.all().size() == 2);
    }

    @Test
    public void aDashboardThatComesAfterTheUserLeftIsStillSaved() throws Exception {
        AppHost.signIn(server, "09123334459");
        // the home screen asks for its dashboard, and the user closes the app before the answer is read
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // The answer is still written to the database, which the set last update time shows.
        AppHost.waitUntil(() -> DashboardData.all().get(0).getLastUpdateHome() != null);
    }

    @Test
    public void offlineAFirstHomeScreenOpens() throws Exception {
        AppHost.signIn(server, "09123334457");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home data cannot be fetched, yet the screen must still open.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The container holds the home fragment, resumed along with the activity.
        assertTrue(home instanceof FragmentHome && home.isResumed());
    }
}
