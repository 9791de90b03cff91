/*
 * Drives the building manager's new-building flow under Robolectric against a stub server that
 * each test starts fresh and signs into with a manager's mobile number. The first test goes from
 * the main screen's building tab through the properties form, a faked map answer and Continue. It
 * then checks what the server stored, gives the wizard a first budget and steps through each
 * fragment to the end. The second makes a building and unit through AdminFixture and recreates the
 * wizard on its units step to check that the unit list survives. The third checks that Continue
 * turns green when the type is picked after the other fields.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MapsActivity;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingAccountFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingChargesFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingUnitsFragment;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;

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

import stubserver.Store;
import stubserver.StubServer;

/** The new building wizard, from the building tab's add button to its last step. */
@RunWith(RobolectricTestRunner.class)
public class BuildingWizardTest {

    /**
     * Each test gets its own server, created in setUp and stopped in tearDown, so buildings stored
     * by one test never show up in the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Signing in comes before anything else, because AdminFixture.building and the wizard both
        // send requests as the signed-in user.
        server = AppHost.startServer();
        AppHost.signIn(server, "09120000001");
    }

    @After
    public void tearDown() {
        // Stopping the server after every test leaves it free for the next test's startServer.
        server.stop();
    }

    @Test
    public void aBuildingWithItsMapPointAndFirstBudgetGoesThroughEveryStep() {
        // setup() runs create, start and resume, so the navigation bar and its items exist before
        // the click below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem4().getParentLayout().performClick();
        // Idling lets the tab switch finish its posted work, so the fab found next belongs to the
        // building tab that is now shown.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        // Location permissions are granted before the properties screen is built, so it runs
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        NewBuildingPropertiesActivity props = Robolectric.buildActivity(NewBuildingPropertiesActivity.class,
                AdminFixture.started(main, NewBuildingPropertiesActivity.class)).setup().get();
        ((MaterialSelectField) props.findViewById(R.id.building_type)).getClickableView().performClick();
        // AdminFixture.tap lays the list out at 480x800 and sends a down and an up at the centre
        // of row 0, picking the first building type.
        AdminFixture.tap(props.findViewById(R.id.recycle_view_building_type), 0);
        ((MaterialTextField) props.findViewById(R.id.building_title)).getTextInputEditText().setText("Sun Tower");
        ((MaterialTextField) props.findViewById(R.id.unit_numbers)).getTextInputEditText().setText("4");
        ((MaterialSelectField) props.findViewById(R.id.building_latlng)).getClickableView().performClick();
        // The map screen answers as MapsActivity does: the point in a bundle under "bundle".
        Intent map = shadowOf(props).getNextStartedActivityForResult().intent;
        // The location field must start MapsActivity for a result; the test then answers in its
        // place.
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        Bundle point = new Bundle();
        // The point goes under "selectedLatLng"; 35.7 and 51.4 come back as the lat and lng that
        // are checked after Continue.
        point.putParcelable("selectedLatLng", new LatLng(35.7, 51.4));
        // receiveResult delivers the answer for that exact started intent, so the screen matches
        // it to its map request.
        shadowOf(props).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("bundle", point));
        props.findViewById(R.id.btn_continue).performClick();
        // Continue sends the building to the server, and the screen finishes only once that call
        // has run, so the test waits for it.
        AppHost.waitUntil(props::isFinishing);

        // Index 0 is the only building, since this test's server started empty.
        Store.Building sent = server.store().buildings.get(0);
        // One joined string shows every field at once on a mismatch: the name, the type from row
        // 0, the point and the unit count 4.
        assertEquals("Sun Tower Residential 35.7 51.4 4", sent.name + " " + sent.type + " " + sent.lat + " " + sent.lng + " " + sent.unitCount);
        // Taking the wizard intent from those props started also proves that props hands off to
        // NewBuildingActivity.
        NewBuildingActivity wizard = Robolectric.buildActivity(NewBuildingActivity.class,
                AdminFixture.started(props, NewBuildingActivity.class)).setup().get();
        wizard.findViewById(R.id.fab).performClick();
        // The wizard's fab opens a DialogConfirm for the first budget, which is the latest dialog
        // shown.
        DialogConfirm budget = (DialogConfirm) ShadowDialog.getLatestDialog();
        ((EditText) budget.findViewById(R.id.edittext)).setText("5000000");
        budget.okBtn.performClick();
        // The screen groups digits, so 5000000 shows as "5,000,000"; waiting for that text waits
        // for the credit call to come back.
        AppHost.waitUntil(() -> "5,000,000".equals(((TextView) wizard.findViewById(R.id.text_budget_cash)).getText().toString()));
        // The server keeps the amount as a number in creditBase, while the local Building row
        // keeps it as the string "5000000".
        assertEquals(5000000, server.store().buildings.get(0).creditBase);
        assertEquals("5000000", Building.get(sent.id).budgetCredit);

        // Each click moves one step, and idling lets the fragment change commit before current()
        // reads the container.
        ScreenTexts.control(wizard.getWindow().getDecorView(), "بعدی").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(wizard) instanceof NewBuildingUnitsFragment);
        ScreenTexts.control(wizard.getWindow().getDecorView(), "بعدی").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(wizard) instanceof NewBuildingChargesFragment);
        ScreenTexts.control(wizard.getWindow().getDecorView(), "بعدی").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(wizard) instanceof NewBuildingAccountFragment);
        // No merchant account yet: the account step offers to make one.
        AppHost.waitUntil(() -> wizard.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // The last step's button finishes the wizard at once, so isFinishing holds with no wait.
        ScreenTexts.control(wizard.getWindow().getDecorView(), "پایان").performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theUnitsStepRebuiltByTheSystemStillListsTheBuildingsUnits() throws Exception {
        // A two-unit building with one owner unit, made through the API; fetch then copies them
        // into the local store that the wizard reads.
        long id = AdminFixture.building("Sun", 2);
        AdminFixture.unit(id, "1", "09120000005");
        AdminFixture.fetch(id);
        // The wizard finds its building by the id in the "this_building" extra.
        ActivityController<NewBuildingActivity> controller = Robolectric.buildActivity(NewBuildingActivity.class, new Intent().putExtra("this_building", id)).setup();
        ScreenTexts.control(controller.get().getWindow().getDecorView(), "بعدی").performClick();
        ShadowLooper.idleMainLooper();
        // The system remakes the wizard (a configuration change) on the units step; the wizard
        // opens on its first step again, and Back returns to the units step it remade.
        NewBuildingActivity wizard = controller.recreate().get();
        wizard.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(current(wizard) instanceof NewBuildingUnitsFragment);
        RecyclerView units = wizard.findViewById(R.id.list);
        // The units list fills from the store after the step is shown, so the test waits until it
        // has one row, the unit added above.
        AppHost.waitUntil(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 1);
    }

    @Test
    public void continueShowsReadyWhenTheBuildingTypeIsPickedLast() {
        // The same path as the first test, except that the type is picked after the name, the unit
        // count and the point.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem4().getParentLayout().performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        NewBuildingPropertiesActivity props = Robolectric.buildActivity(NewBuildingPropertiesActivity.class,
                AdminFixture.started(main, NewBuildingPropertiesActivity.class)).setup().get();
        ((MaterialTextField) props.findViewById(R.id.building_title)).getTextInputEditText().setText("Sun Tower");
        ((MaterialTextField) props.findViewById(R.id.unit_numbers)).getTextInputEditText().setText("4");
        ((MaterialSelectField) props.findViewById(R.id.building_latlng)).getClickableView().performClick();
        Intent map = shadowOf(props).getNextStartedActivityForResult().intent;
        Bundle point = new Bundle();
        point.putParcelable("selectedLatLng", new LatLng(35.7, 51.4));
        shadowOf(props).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("bundle", point));
        ((MaterialSelectField) props.findViewById(R.id.building_type)).getClickableView().performClick();
        AdminFixture.tap(props.findViewById(R.id.recycle_view_building_type), 0);

        WizzardButtonView next = props.findViewById(R.id.btn_continue);
        // getCreatedFromResId names the drawable that the button's background came from; the green
        // form button marks Continue as ready.
        assertEquals(R.drawable.form_button_green, shadowOf(next.getRelative_button().getBackground()).getCreatedFromResId());
    }

    /**
     * The fragment in R.id.fragment_container is the step the wizard shows; it is null if none is
     * attached.
     */
    private static Object current(NewBuildingActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
