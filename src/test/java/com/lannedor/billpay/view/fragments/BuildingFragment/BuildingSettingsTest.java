/*
 * Drives the admin's building screens end to end under Robolectric, against a stub server that is
 * started for each test and stopped after it. Setup signs in both accounts, with ADMIN last, and
 * creates one six-unit building called Moon whose local id every test reads back through
 * Building.get. The first test walks through the list, the building page, settings, the edit,
 * showing the admin, and the handover to a new admin. After each step it checks both the stub
 * server's store and the local database. The other tests cover the back key on settings and two
 * refreshes of the list: one that finds nothing, and one that fails after the list fragment is
 * gone.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.ManagerActivities.AdminFixture;
import com.lannedor.billpay.view.activity.ManagerActivities.ChangeAdminActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.EditBuildingActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.SettingItemButton;
import com.lannedor.billpay.view.widget.SettingItemSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Store;
import stubserver.StubServer;

/** The building list, the building's settings, its edit and the change of its admin. */
@RunWith(RobolectricTestRunner.class)
public class BuildingSettingsTest {

    /**
     * ADMIN owns the building, and NEXT_ADMIN receives it in the handover, where the server issues
     * a code to each of them.
     */
    private static final String ADMIN = "09120000002", NEXT_ADMIN = "09120000003";
    private StubServer server;
    /**
     * Local id of the fixture building; it is also passed to the delete call and as the
     * this_building extra.
     */
    private long building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, NEXT_ADMIN);
        AppHost.signIn(server, ADMIN);
        building = AdminFixture.building("Moon", 6);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listedBuildingIsEditedShowsItsAdminAndPassesToANewAdmin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads the buildings asynchronously, so the list is opened only once the
        // local row exists; otherwise its first row could be missing.
        AppHost.waitUntil(() -> Building.get(building) != null);
        // The fourth item of the static navigation bar opens the building list fragment in
        // fragment_container.
        MainActivity.customNavigationBar.getItem4().getParentLayout().performClick();
        // Runs the pending fragment transaction on the main looper so the list's views exist
        // before they are read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.list);
        // Position 0 is the only building; findViewByPosition returns null for a row that is not
        // laid out, so this also proves the list was laid out.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Moon", ((TextView) row.findViewById(R.id.house_title)).getText().toString());
        row.findViewById(R.id.list_layout).performClick();
        // Opening the building swaps screens asynchronously, and its title view exists only once
        // the management screen is in place.
        AppHost.waitUntil(() -> main.findViewById(R.id.building_title) != null);
        assertEquals("Moon", ((TextView) main.findViewById(R.id.building_title)).getText().toString());

        main.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not show popups, so the menu's own listener is called directly with the
        // settings item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.setting));
        ShadowLooper.idleMainLooper();
        ((SettingItemButton) main.findViewById(R.id.settingItem_building_edit)).getButtonCompat().performClick();
        // Robolectric records a started activity without creating it, so the edit screen is built
        // here from the intent that AdminFixture.started returns.
        EditBuildingActivity edit = Robolectric.buildActivity(EditBuildingActivity.class,
                AdminFixture.started(main, EditBuildingActivity.class)).setup().get();
        ((MaterialTextField) edit.findViewById(R.id.building_title)).getTextInputEditText().setText("Moon Plaza");
        edit.findViewById(R.id.btn_continue).performClick();
        // The edit screen finishes only after the save is answered, so the checks below run after
        // the change reached the server.
        AppHost.waitUntil(edit::isFinishing);
        Store.Building kept = server.store().buildings.get(0);
        // Only the title changed; the type and the unit count of 6 given in setup survive the
        // edit.
        assertEquals("Moon Plaza Residential 6", kept.name + " " + kept.type + " " + kept.unitCount);
        // The local copy of the building is updated as well as the server's.
        assertEquals("Moon Plaza", Building.get(building).title);

        // Showing the admin to the units first asks the admin's name.
        ((SettingItemSwitch) main.findViewById(R.id.settingItem_admin_info)).getSwitchCompat().setChecked(true);
        DialogConfirm name = (DialogConfirm) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edittext)).setText("Reza");
        // The ok press starts the save that the next wait polls for on the server.
        name.okBtn.performClick();
        // adminViewable is stored as text on the server, so the flag is compared with the string
        // "1".
        AppHost.waitUntil(() -> "1".equals(server.store().buildings.get(0).adminViewable));
        // The name typed into the dialog becomes the admin's full name on the server.
        assertEquals("Reza", server.store().userByMobile(ADMIN).fullName);

        ((SettingItemButton) main.findViewById(R.id.settingItem_change_admin)).getButtonCompat().performClick();
        ChangeAdminActivity change = Robolectric.buildActivity(ChangeAdminActivity.class,
                AdminFixture.started(main, ChangeAdminActivity.class)).setup().get();
        ((MaterialTextField) change.findViewById(R.id.new_admin_mobile)).getTextInputEditText().setText(NEXT_ADMIN);
        change.findViewById(R.id.btn_continue).performClick();
        // The first continue requests the codes, and the code fields appear only once the server
        // has answered; the second continue submits both codes.
        AppHost.waitUntil(() -> change.findViewById(R.id.old_admin_code).getVisibility() == View.VISIBLE);
        ((MaterialTextField) change.findViewById(R.id.old_admin_code)).getTextInputEditText().setText(server.lastCode(ADMIN));
        ((MaterialTextField) change.findViewById(R.id.new_admin_code)).getTextInputEditText().setText(server.lastCode(NEXT_ADMIN));
        change.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(change::isFinishing);
        // After the handover, the server's building points at the new admin's user id.
        assertEquals(server.store().userByMobile(NEXT_ADMIN).id, server.store().buildings.get(0).adminId);
        // The old admin no longer manages the building, so it is gone from the local database.
        assertNull(Building.get(building));
    }

    @Test
    public void backFromTheBuildingsSettingsReturnsToItsManagement() {
        // No list runs first to load the building, so AdminFixture.fetch is called before
        // MainActivity opens straight on it through the this_building extra.
        AdminFixture.fetch(building);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("this_building", building)).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.setting));
        ShadowLooper.idleMainLooper();
        // Settings live in frameLayout, so the back key-up is dispatched to that fragment's view.
        main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Management is expected in fragment_container, a different container from the one that
        // held settings.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BuildingManagmentFragment);
    }

    @Test
    public void aRefreshThatFindsNoBuildingLeftEmptiesTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(() -> Building.get(building) != null);
        MainActivity.customNavigationBar.getItem4().getParentLayout().performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.list);
        // Setup made exactly one building, so the list starts with one row.
        assertEquals(1, list.getAdapter().getItemCount());
        // The building is deleted elsewhere; pulling the list down asks the server again.
        RetrofitClient.getApiService(main).deleteBuilding(building).execute();
        ((ListBuildingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getBuildingListFromServer();
        // The refresh answers asynchronously, and the stale row must go, leaving zero rows.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // An empty answer replaces the list with the empty layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aRefreshThatFailsAfterTheUserWentBackIsNotShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(() -> Building.get(building) != null);
        MainActivity.customNavigationBar.getItem4().getParentLayout().performClick();
        ShadowLooper.idleMainLooper();
        ListBuildingFragment buildings = (ListBuildingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The progress view is fetched before going back, because after the pop it can no longer
        // be found through the activity.
        View progress = buildings.getView().findViewById(R.id.layoutProgressBar);
        // the list is pulled down with the server out of reach, and the user goes back at once
        server.stop();
        buildings.getBuildingListFromServer();
        // The pop runs synchronously, so the fragment is detached before the failing call can
        // return.
        main.getSupportFragmentManager().popBackStackImmediate();
        // The failed call still hides the progress view, and this wait detects that it has come
        // back.
        AppHost.waitUntil(() -> progress.getVisibility() == View.GONE);
        // The fragment is still detached when the failure arrives.
        assertFalse(buildings.isAdded());
    }
}
