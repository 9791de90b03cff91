package stubserver;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.VerificationActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The stand-in backend as the app's own ApiService calls it. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    @Test
    public void registersRefusesAWrongCodeAndGivesBackTheBillAUserAdded() throws Exception {
        server = AppHost.startServer();
        ApiService api = RetrofitClient.getApiService(context);
        String mobile = "09351234567";
        String device = Static.getDeviceId(context);
        api.register(mobile, device, new HashMap<>()).execute();
        String code = server.lastCode(mobile);

        String wrong = code.equals("11111") ? "22222" : "11111";
        Response<Object> refused = api.registerVerification(mobile, device, wrong, VerificationActivity.RegisterType.New, new HashMap<>()).execute();
        assertEquals(400, refused.code());
        assertEquals("کد فعال سازی اشتباه است", new JSONObject(refused.errorBody().string()).get("msg"));

        Response<Object> verified = api.registerVerification(mobile, device, code, VerificationActivity.RegisterType.New, new HashMap<>()).execute();
        Pref.set(context, "TOKEN", json(verified).getJSONObject("data").getString("token"));
        Response<Object> added = api.addBill("12345671224", "125040554", "خانه", "0", new HashMap<>()).execute();
        String id = json(added).getJSONObject("data").getString("sp_bill_id");

        JSONObject listed = json(api.getUserBills(new HashMap<>()).execute()).getJSONArray("data").getJSONObject(0);
        assertEquals(id, listed.getString("sp_bill_id"));
        assertEquals("125040554", listed.getString("payment_number"));
        JSONObject synced = json(api.getUserSyncData().execute()).getJSONObject("data").getJSONArray("bills").getJSONObject(0);
        assertEquals("12345671224", synced.getString("number"));
        assertThat(synced.getString("name"), containsString("خانه"));
    }

    /** An answer as the app's callers read it: the body turned back into JSON by CustomGson. */
    private static JSONObject json(Response<Object> response) throws Exception {
        return new JSONObject(CustomGson.getGson().toJson(response.body()));
    }
}
