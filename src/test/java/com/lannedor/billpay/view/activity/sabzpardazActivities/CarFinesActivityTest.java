/*
 * Tests the car fines flow: an inquiry from the inquiry screen leads into CarFinesActivity, and
 * that screen builds its list from the FINE_DETAILS extra. The first test goes end to end. It puts
 * a provider bill on the server that matches by its info number, types that number on the inquiry
 * screen, follows the started intent into CarFinesActivity and adds the one row as a bill. The
 * other two tests skip the server round trip and give the screen JSON built by fine() and fines().
 * setUp gives each test a freshly signed-in server through BillsHost, and tearDown stops it.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.material_components.MaterialTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A car's fines inquired by its card's number (the inquiry screen's fines type), listed, one added. */
@RunWith(RobolectricTestRunner.class)
public class CarFinesActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = BillsHost.start();
    }

    @After
    public void tearDown() throws Exception {
        BillsHost.stop(server);
    }

    @Test
    public void aCarsFinesAreListedAndOneIsAddedAsABill() {
        // The bill is stored with the card number as its info, so the inquiry below can match it
        // by that number rather than by the bill id.
        BillsHost.provider(server, "330123911156", "4502196", "7001234567");
        InquiryBillActivity inquiry = Robolectric.buildActivity(InquiryBillActivity.class).setup().get();
        inquiry.findViewById(R.id.button_item_fine).performClick();
        ((MaterialTextField) inquiry.findViewById(R.id.text_filed)).getTextInputEditText().setText("7001234567");
        inquiry.findViewById(R.id.btn_continue).performClick();
        // The inquiry answers asynchronously, so the test waits until the screen has started
        // something before it reads the intent.
        AppHost.waitUntil(() -> shadowOf(inquiry).peekNextStartedActivity() != null);
        Intent fines = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(CarFinesActivity.class.getName(), fines.getComponent().getClassName());

        // The intent the inquiry started is passed on as is, so the fines screen sees exactly the
        // extras the inquiry put there.
        CarFinesActivity screen = Robolectric.buildActivity(CarFinesActivity.class, fines).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View fine = BillsHost.row(list, 0);
        // The amount is asserted in its displayed form, with a thousands separator and a trailing
        // space.
        assertEquals("45,000 ", ((TextView) fine.findViewById(R.id.amount)).getText().toString());
        assertEquals("2024-01-10 10:00:00", ((TextView) fine.findViewById(R.id.date)).getText().toString());

        fine.findViewById(R.id.add_bill_btn).performClick();
        AppHost.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The fines screen starts a follow-up screen whose EXTRA_PAYBILLID extra is the id of the
        // new local bill; -1 is the value used when the extra is missing.
        PayBill added = PayBill.get(shadowOf(screen).getNextStartedActivity().getIntExtra("EXTRA_PAYBILLID", -1));
        assertEquals(330123911156L, added.billCode);
        assertEquals("جریمه", added.toString());
        // Two bills: the one provider() stored, plus the one the server received when the fine was
        // added.
        assertEquals(2, server.store().bills.size());
    }

    /**
     * Builds one fine's JSON. billId is inserted unquoted, so passing "null" produces a JSON null
     * bill id, while the other fields stay fixed.
     */
    private static String fine(String billId) {
        return "{\"tax_bill_id\":" + billId + ",\"tax_pay_id\":4502196,\"tax_amount\":45000,"
                + "\"tax_created_time\":\"2024-01-10 10:00:00\",\"tax_city\":\"\",\"tax_location\":\"\","
                + "\"tax_description\":\"\",\"tax_type\":\"police\"}";
    }

    /**
     * Opens CarFinesActivity directly with a FINE_DETAILS payload of the plate and the given fines
     * joined as a JSON array, and returns its list.
     */
    private static RecyclerView fines(String plate, String... fines) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarFinesActivity.class)
                .putExtra(CarFinesActivity.FINE_DETAILS, "{\"plateNumber\":\"" + plate + "\",\"details\":["
                        + String.join(",", fines) + "]}");
        CarFinesActivity screen = Robolectric.buildActivity(CarFinesActivity.class, intent).setup().get();
        return screen.findViewById(R.id.recycler_view);
    }

    @Test
    public void aFineWithoutABillIdIsLeftOutAndTheOthersAreListed() {
        // Of the two fines, one has a null bill id; only the other one should become a row.
        RecyclerView list = fines("12\u0628345\u0640\u0640 67", fine("null"), fine("330123911156"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPlateWithoutTheSeparatorStillListsItsFines() {
        // This plate lacks the trailing group and extra characters of the plate above, and its one
        // fine must still produce one row.
        RecyclerView list = fines("12\u0628345", fine("330123911156"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
