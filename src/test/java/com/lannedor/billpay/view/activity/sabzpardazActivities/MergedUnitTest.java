/*
 * Drives the house screens end to end under Robolectric against a local StubServer, and checks
 * both what the server's Store received and what the app saved in its own MergedUnit and
 * ConsumptionMergedUnit records. Each test gets a fresh server in the @Before method, with
 * location permissions granted before any screen starts, and the server is stopped afterwards.
 * Screens are chained by hand: a click records the next Intent on the current activity's shadow,
 * the test builds that activity from it, and results travel back through receiveResult. Background
 * work is awaited with AppHost.waitUntil, and then the main looper is idled so pending view
 * updates land before assertions.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.dialog.AssignBillDialog;
import com.lannedor.billpay.view.fragments.FragmentEnergyList;
import com.lannedor.billpay.view.material_components.MaterialTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.StubServer;

/** A house with its map point and bills, its details and consumption, the energy list. */
@RunWith(RobolectricTestRunner.class)
public class MergedUnitTest {
    private StubServer server;

    @Before
    public void signedInWithBillTypes() throws Exception {
        server = BillsHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addHouseWithMapPointAndBillThenListAndDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentEnergyList energy = new FragmentEnergyList();
        // Loading the fragment only queues the transaction, so the main looper is idled before its
        // view is used.
        MainActivity.loadFragment(main, energy, null);
        ShadowLooper.idleMainLooper();
        // The floating button only records a started intent on the main activity, and the form is
        // then built from that intent.
        energy.getView().findViewById(R.id.fab).performClick();
        NewMergedUnitActivity form = Robolectric.buildActivity(NewMergedUnitActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        form.materialSelectFieldHouseType.getClickableView().performClick();
        // Idling 200 ms of looper time lets the house type list opened by the select field show
        // before its first row is tapped.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ScreenTexts.tapRow(form.recyclerViewHouseType, 0);
        form.houseTitle.getTextInputEditText().setText("خانه پدری");
        form.houseRoomCount.getTextInputEditText().setText("3");
        form.houseMeter.getTextInputEditText().setText("120");
        form.houseOccupants.getTextInputEditText().setText("4");

        // The map is a renderer: the point a tap on it picks is what the picker returns.
        form.houseLatLng.getClickableView().performClick();
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
        // The static point must be set before the select button is clicked, because that click
        // returns whatever the field holds.
        MapsActivity.selecetedLatLng = new LatLng(35.7, 51.4);
        map.findViewById(R.id.selectLocation).performClick();
        // Robolectric does not route results between separately built activities, so the picker's
        // result code and intent are handed to the form directly.
        shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        form.btn_continue.performClick();

        NewMergedUnitAssignBillActivity bills = Robolectric.buildActivity(NewMergedUnitAssignBillActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        bills.addNewBillView.performClick();
        AssignBillDialog dialog = bills.assignBillDialog;
        // A water bill (type digit 1) of 52,000 rials, with its control digits.
        String[] water = {"123456710110", "5231276"};
        ((MaterialTextField) dialog.findViewById(R.id.bill_code_m)).getTextInputEditText().setText(water[0]);
        ((MaterialTextField) dialog.findViewById(R.id.pay_code_m)).getTextInputEditText().setText(water[1]);
        dialog.okBtn.performClick();
        bills.btn_continue.performClick();
        // Saving reaches the server in the background, so the test waits for both the bill screen
        // to finish and the Store to hold exactly one bill.
        AppHost.waitUntil(() -> bills.isFinishing() && server.store().bills.size() == 1);

        Store.House house = server.store().houses.get(0);
        assertEquals("خانه پدری", house.name);
        // The LatLng doubles reach the server as strings, so 35.7 is expected as "35.7".
        assertEquals("35.7", house.lat);
        assertEquals("51.4", house.lng);
        assertEquals(water[0], house.water);

        FragmentEnergyList list = new FragmentEnergyList();
        MainActivity.loadFragment(main, list, null);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list.getView().findViewById(R.id.list);
        // The list fills asynchronously: a non-null adapter with one row means the house arrived,
        // and the looper is idled after that so the row is bound before its text is read.
        AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenTexts.of(rows).startsWith("خانه پدری | "));
        // The house is looked up locally by the id the server assigned, which ties the local row
        // to the server record.
        MergedUnit stored = MergedUnit.get(house.id);
        assertEquals("35.7", stored.latitude);
        assertEquals(water[0], stored.unitWater);

        // Clicking the row's list_layout starts the details screen from the main activity, whose
        // next started intent builds it.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_layout).performClick();
        MergedUnitDetailActivity details = Robolectric.buildActivity(MergedUnitDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The details screen computes water consumption in the background, so the test waits for
        // the consumption record and for the water bar to become enabled.
        AppHost.waitUntil(() -> ConsumptionMergedUnit.get(Bill.BillCompany.Water, house.id, false) != null
                && details.select_bar_water.isEnabled());
        ShadowLooper.idleMainLooper();
        // The whole window's text is gathered once and also used as the failure message, so a
        // failed check shows what the screen held.
        String shown = ScreenTexts.of(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("خانه پدری | ") && shown.contains("120 متر | 4 نفر | 3 اتاق"));
        // A value of 52 for a 52,000 rial bill means consumption is kept in thousands, and the
        // delta of 0 demands an exact match.
        assertEquals(52, ConsumptionMergedUnit.get(Bill.BillCompany.Water, house.id, false).getValue(), 0);
    }

    @Test
    public void aboveAverageWaterFillsMoreThanHalfTheArc() {
        // The house is placed straight into the Store and the local database, with no form
        // involved, so that only the details screen's arc is under test.
        Store.House served = new Store.House();
        served.id = 9002;
        served.userId = server.store().userByMobile("09121234567").id;
        served.name = "خانه پدری";
        served.water = "123456710110";
        server.store().houses.add(served);
        // This house's water is 52 thousand rials, another house's 26: the average is 39.
        BillsHost.provider(server, served.water, "5231276", null);
        BillsHost.provider(server, "123456700110", "2631276", null);
        MergedUnit stored = new MergedUnit();
        stored.spMergedUnitId = served.id;
        stored.title = served.name;
        // create() saves the local row that the details screen, opened with just a houseId extra,
        // has to find.
        stored.create();

        MergedUnitDetailActivity details = Robolectric.buildActivity(MergedUnitDetailActivity.class,
                new Intent().putExtra("houseId", served.id)).setup().get();
        AppHost.waitUntil(() -> ConsumptionMergedUnit.get(Bill.BillCompany.Water, served.id, false) != null);
        // Two seconds of looper time let delayed work on the arc settle before its private
        // progress is read: by the formula below, 52*45/39 = 60, plus 45 gives 105 degrees, and
        // 105/180 of 100 is 58.3, so 58.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Past the average is past the middle of the arc: (52*45/39 + 45) of 180 degrees.
        assertEquals(58, (int) ReflectionHelpers.getField(details.unitWaterArc, "progress"));
    }

    @Test
    public void editHouseKeepsTheNewlyPickedMapPoint() {
        // The house already holds a point (35.7, 51.4), so the test can tell the newly picked
        // point apart from the stored one.
        Store.House served = new Store.House();
        served.id = 9001;
        served.userId = server.store().userByMobile("09121234567").id;
        served.name = "خانه پدری";
        served.lat = "35.7";
        served.lng = "51.4";
        server.store().houses.add(served);
        MergedUnit stored = new MergedUnit();
        stored.spMergedUnitId = served.id;
        stored.title = served.name;
        stored.roomCount = 3;
        stored.peopleCount = 4;
        stored.area = "120";
        stored.latitude = served.lat;
        stored.longitude = served.lng;
        stored.create();

        // Passing HOUSE_ID opens the form on the existing house instead of an empty one.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewMergedUnitActivity.class)
                .putExtra(NewMergedUnitActivity.HOUSE_ID, served.id);
        ActivityController<NewMergedUnitActivity> controller = Robolectric.buildActivity(NewMergedUnitActivity.class, edit).setup();
        NewMergedUnitActivity form = controller.get();
        form.houseLatLng.getClickableView().performClick();
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        // Pausing the form while the picker is in front, and resuming it only after the result
        // arrives, gives it the same lifecycle as on a device, so a reload on resume that brought
        // back the old point would fail the assertions.
        controller.pause();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
        MapsActivity.selecetedLatLng = new LatLng(36.3, 59.6);
        map.findViewById(R.id.selectLocation).performClick();
        shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        controller.resume();
        form.btn_continue.performClick();

        // served is the very object kept in the Store, so once the form finishes its fields show
        // what the server saved.
        AppHost.waitUntil(form::isFinishing);
        assertEquals("36.3", served.lat);
        assertEquals("59.6", served.lng);
    }
}
