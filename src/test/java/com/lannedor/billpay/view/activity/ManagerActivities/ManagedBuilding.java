package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.BuildingGetDataUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;
import stubserver.StubServer;

/**
 * A building run by a signed-in manager, made through the server paths the manager's app calls
 * (a new building, its units), and held in the app's database as the building tab holds it (the
 * admin's building list, then the building's data).
 */
public final class ManagedBuilding {

    public static final String MANAGER = "09120000001";

    private ManagedBuilding() {
    }

    /** Signs the manager in and makes a building with one owner-occupied unit for each owner mobile. */
    public static Building create(StubServer server, String... ownerMobiles) throws IOException, JSONException {
        AppHost.signIn(server, MANAGER);
        ApiService api = RetrofitClient.getApiService(RuntimeEnvironment.getApplication());
        long id = data(api.addNewBuilding("Sun tower", "Residential", "35.7", "51.4", String.valueOf(ownerMobiles.length)))
                .getLong("sp_building_id");
        for (int i = 0; i < ownerMobiles.length; i++)
            data(api.addUnit("owner", String.valueOf(id), "Owner " + (i + 1), ownerMobiles[i], null, null, String.valueOf(i + 1),
                    "3", "90", null, "2", null, "0", new HashMap<>()));
        reload(api, id);
        return Building.get(id);
    }

    /** Reads the building again from the server into the app's database. */
    public static void reload(ApiService api, long id) throws IOException, JSONException {
        GetUserDataActivity.saveToBuilding(String.valueOf(body(api.getUserBuildings()).get("data")));
        JSONObject data = body(api.getBuildingData(id)).getJSONArray("data").getJSONObject(0);
        BuildingGetDataUtil.parseAndUpdateBuildingData(Building.get(id), data);
        BuildingGetDataUtil.parseAndCreateBuildingUnit(Building.get(id), data);
    }

    public static JSONObject body(Call<Object> call) throws IOException, JSONException {
        return new JSONObject(CustomGson.getGson().toJson(call.execute().body()));
    }

    public static JSONObject data(Call<Object> call) throws IOException, JSONException {
        return body(call).getJSONObject("data");
    }

    public static JSONArray list(Call<Object> call) throws IOException, JSONException {
        return body(call).getJSONArray("data");
    }

    /** A tap on a list row, as a finger gives it (the screens listen with RecyclerItemClickListener). */
    public static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A list row, scrolled to, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        AppHost.waitUntil(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > position)
                list.scrollToPosition(position);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks today as both dates of the report and shows it, as the user does; returns its list. */
    public static RecyclerView showReport(ReportDetailActivity report) {
        DateSelectComponent picker = report.findViewById(R.id.date_snak);
        ((MaterialSelectField) report.findViewById(R.id.start_picker)).getClickableView().performClick();
        picker.getOk().performClick();
        ((MaterialSelectField) report.findViewById(R.id.end_picker)).getClickableView().performClick();
        picker.getOk().performClick();
        report.findViewById(R.id.btn_show).performClick();
        return report.findViewById(R.id.report_recycleview);
    }
}
