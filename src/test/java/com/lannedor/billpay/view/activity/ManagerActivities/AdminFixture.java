package com.lannedor.billpay.view.activity.ManagerActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** What the building-manager tests share: a building made through the server paths the app calls, and a user's taps. */
public final class AdminFixture {

    private AdminFixture() {
    }

    private static ApiService api() {
        Context context = RuntimeEnvironment.getApplication();
        return RetrofitClient.getApiService(context);
    }

    @SuppressWarnings("unchecked")
    private static long id(Object answer, String key) {
        return Long.parseLong(String.valueOf(((Map<String, Object>) ((Map<String, Object>) answer).get("data")).get(key)));
    }

    /** A building of the signed-in user, as the wizard's first step sends it; returns its server id. */
    public static long building(String name, int units) throws IOException {
        return id(api().addNewBuilding(name, "Residential", "35.7", "51.4", String.valueOf(units)).execute().body(), "sp_building_id");
    }

    /** An owner-occupied unit, as NewUnitActivity sends it; returns its server id. */
    public static long unit(long buildingId, String name, String ownerMobile) throws IOException {
        return id(api().addUnit("owner", String.valueOf(buildingId), "Owner " + name, ownerMobile, null, null, name,
                "2", "80", null, "2", null, "0", new HashMap<>()).execute().body(), "sp_building_unit_id");
    }

    /**
     * A map view asks for play services' version meta-data, which a Gradle build merges into the
     * manifest from the play-services AARs. Until the project's manifest names it,
     * the package is given what the merge would give, and play services' reader forgets
     * the empty answer it kept; with the manifest line this does nothing.
     */
    public static void mapsMetaData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData != null && info.metaData.containsKey("com.google.android.gms.version"))
            return;
        if (info.metaData == null)
            info.metaData = new android.os.Bundle();
        info.metaData.putInt("com.google.android.gms.version", app.getResources().getInteger(com.google.android.gms.base.R.integer.google_play_services_version));
        java.lang.reflect.Field read = Class.forName("com.google.android.gms.common.internal.zzp").getDeclaredField("zzeo");
        read.setAccessible(true);
        read.setBoolean(null, false);
    }

    /** The building's first credit, as the wizard's budget step sends it. */
    public static void firstCredit(long buildingId, long amount) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        api().increaseCredit(String.valueOf(buildingId), "first_credit", "increase", 0, params).execute();
    }

    /** An invoice of one item for one unit, not yet sent, as NewFactorPart2Activity sends it. */
    public static void invoice(long buildingId, long unitId, String title, String amount) throws IOException {
        com.lannedor.billpay.models.FactorItems item = new com.lannedor.billpay.models.FactorItems();
        item.setTitle(title);
        item.setAmount(amount);
        com.lannedor.billpay.utils.FactorUtils.UnitView unit = new com.lannedor.billpay.utils.FactorUtils.UnitView();
        unit.setUnitId(unitId);
        unit.setUnitName(String.valueOf(unitId));
        unit.setItems(new java.util.ArrayList<>(java.util.List.of(item)));
        api().createNewFactor(new com.lannedor.billpay.models.NewFactorRequest(com.lannedor.billpay.utils.FactorUtils.getJsonString(java.util.List.of(unit)),
                buildingId, amount, title, title, 0, 0)).execute();
    }

    /** The building, its units and charges in the app's store, as a tap on it in the building list fetches them. */
    public static void fetch(long building) {
        new com.lannedor.billpay.utils.UnreadTaskUtil(RuntimeEnvironment.getApplication(), null, false, false);
        com.lannedor.billpay.AppHost.waitUntil(() -> com.lannedor.billpay.data.db.Building.get(building) != null);
        boolean[] done = {false};
        new com.lannedor.billpay.utils.BuildingGetDataUtil(RuntimeEnvironment.getApplication(), com.lannedor.billpay.data.db.Building.get(building), false) {
            public void onSuccessCompleteGettingData() {
                done[0] = true;
            }

            public void onFailureCompleteGettingData() {
            }
        };
        com.lannedor.billpay.AppHost.waitUntil(() -> done[0]);
    }

    /** The next activity of the given class that the activity started. */
    public static Intent started(Activity activity, Class<?> c) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
                return i;
        throw new AssertionError("not started: " + c.getSimpleName());
    }

    /** A tap on an item of the popup menu on screen (androidx PopupMenu shows a list in a window). */
    public static void menuItem(int position) {
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) window.getContentView().findViewById(android.R.id.list);
        if (list == null)
            list = find(window.getContentView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static android.widget.ListView find(View v) {
        if (v instanceof android.widget.ListView)
            return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** The texts a row shows, in order, each followed by "|". */
    public static String texts(View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** A tap on a list's row, as RecyclerItemClickListener reads it. */
    public static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
