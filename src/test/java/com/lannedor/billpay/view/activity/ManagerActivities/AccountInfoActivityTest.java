/*
 * Exercises the building manager's merchant-account screen against a stub server that confirms
 * every online payment. First, owner names and a sheba that fails the app's check are entered; the
 * test expects a field error and no sheba on the server. A valid sheba is then stored by the
 * server and the screen finishes. Next, an invoice is paid online through the API and must appear
 * in the online-payments list and in the account's balance and merchant list. Finally, the
 * change-sheba dialog must refuse a bad number with a toast and forward a good one to the feedback
 * screen.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.NewFactorRequest;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Payments;
import stubserver.Store;
import stubserver.StubServer;

/** The building's merchant account, what was paid into it online, and its sheba checked as the app checks it. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    private static final String SHEBA = "IR730170000000110000000001";
    /**
     * Differs from SHEBA only in the last digit, which is enough for the app's check to refuse it.
     */
    private static final String WRONG_SHEBA = "IR730170000000110000000002";

    private StubServer server;
    private Building building;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The bank's answer to a unit's online payment: paid.
        server = new StubServer(new Payments() {
            @Override
            protected boolean isPaid() {
                // Every payment is confirmed, so the gateway end call in payAnInvoiceOnline
                // completes the invoice as paid.
                return true;
            }
        }).start(StubServer.portOf(app.getString(R.string.base_url)));
        building = ManagedBuilding.create(server, "09120000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountInfoActivity openAccount() {
        // The screen is keyed by the building's server id, passed as "this_building".
        return Robolectric.buildActivity(AccountInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra("this_building", building.spBuildingId)).setup().get();
    }

    /** A 150,000 rial invoice sent to the unit and paid online through the gateway. */
    private void payAnInvoiceOnline() throws Exception {
        ApiService api = RetrofitClient.getApiService(RuntimeEnvironment.getApplication());
        ArrayList<String> units = new ArrayList<>();
        // One unit, the first in the building's unit list, is charged the whole 150000, written as
        // a JSON object string.
        units.add("{\"unit_id\":" + BuildingUnits.getUnitList(building).get(0).spUnitId + ",\"amount\":\"150000\"}");
        // The invoice id is read from the first element of the list that the create call returns.
        long factor = ManagedBuilding.list(api.createNewFactor(new NewFactorRequest(units, building.spBuildingId, "150000", "Charge", "Charge", 0, 1)))
                .getJSONObject(0).getLong("id");
        // Starting the payment returns a transaction id; ending that transaction with "true"
        // completes the online payment.
        String tx = ManagedBuilding.data(api.buildingPaymentInit(factor, "14")).getString("sp_building_transaction_id");
        ManagedBuilding.data(api.buildingPaymentParsianEnd(tx, "true"));
    }

    @Test
    public void aWrongShebaIsRefusedARightOneOpensTheAccountThatShowsTheOnlinePayments() throws Exception {
        AccountInfoActivity screen = openAccount();
        // Waits until the no-action layout is visible before filling the form, since the screen
        // loads asynchronously.
        AppHost.waitUntil(() -> screen.findViewById(R.id.no_action_status_layout).getVisibility() == View.VISIBLE);
        ((MaterialTextField) screen.findViewById(R.id.first_name)).getTextInputEditText().setText("Reza");
        ((MaterialTextField) screen.findViewById(R.id.last_name)).getTextInputEditText().setText("Karimi");
        MaterialTextField sheba = screen.findViewById(R.id.sheba);
        sheba.getTextInputEditText().setText(WRONG_SHEBA);
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.sheba_error1), sheba.getTextInputLayout().getError().toString());
        Store.Building stored = server.store().buildings.get(0);
        // The refusal happens inside the app: the server's building still has no sheba.
        assertNull(stored.sheba);

        sheba.getTextInputEditText().setText(SHEBA);
        screen.findViewById(R.id.btn_continue).performClick();
        // The screen finishes only after the server call succeeds, so the test polls isFinishing.
        AppHost.waitUntil(screen::isFinishing);
        // stored is a live reference, so it now shows the accepted sheba.
        assertEquals(SHEBA, stored.sheba);

        payAnInvoiceOnline();
        OnlinePaymentsListActivity payments = Robolectric.buildActivity(OnlinePaymentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePaymentsListActivity.class).putExtra("this_building", building.spBuildingId)).setup().get();
        View payment = ManagedBuilding.row(payments.findViewById(R.id.list), 0);
        assertEquals("واحد 1 (Owner 1)", ((TextView) payment.findViewById(R.id.unitName)).getText().toString());
        // This list shows the raw amount, while the account screen groups the thousands with
        // commas.
        assertEquals("150000 ریال", ((TextView) payment.findViewById(R.id.amount)).getText().toString());

        AccountInfoActivity account = openAccount();
        // The balance is filled in asynchronously, so the test waits for the expected text rather
        // than reading it at once.
        AppHost.waitUntil(() -> ((TextView) account.findViewById(R.id.tejaratpay_balance)).getText().toString().equals("150,000 ریال"));
        assertEquals(String.format(account.getString(R.string.sheba_number), SHEBA),
                ((TextView) account.findViewById(R.id.merchant_sheba_number)).getText().toString());
        View paidIn = ManagedBuilding.row(account.findViewById(R.id.recycleview_payment_merchant), 0);
        assertEquals("150,000", ((TextView) paidIn.findViewById(R.id.price)).getText().toString());

        // A new sheba is asked for in a dialog: a wrong one is refused there, a right one goes to support.
        WidgetLayout widget = account.findViewById(R.id.manager_account);
        // The right button of the account widget opens the dialog asking for a new sheba.
        widget.getButtonRight().performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText(WRONG_SHEBA);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
        assertEquals(account.getString(R.string.sheba_error1),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString());
        // No activity was started, so the wrong number never got past the dialog.
        assertNull(shadowOf(account).getNextStartedActivity());
        widget.getButtonRight().performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText(SHEBA);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
        // A valid number is not saved directly: it opens the feedback screen with a prefilled
        // request_edit_sheba message.
        Intent request = shadowOf(account).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(String.format(account.getString(R.string.request_edit_sheba), SHEBA), request.getStringExtra("requested_message"));
    }
}
