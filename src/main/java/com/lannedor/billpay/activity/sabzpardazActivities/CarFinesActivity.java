/*
 * Shows a car's plate and its fines, parsed from a JSON string passed under the FINE_DETAILS
 * extra. onResume reads "plateNumber" through extractcarNumbers into a CarPlateDetail and turns
 * each entry of "details" into a CarFineDetail. setView then shows the plate and hands the list to
 * CarFineAdapter together with the base activity's layoutProgressBar. A JSONException anywhere is
 * only printed, leaving the screen without plate or list.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.CarFineAdapter;
import com.lannedor.billpay.models.CarFineDetail;
import com.lannedor.billpay.models.CarPlateDetail;
import com.lannedor.billpay.widget.CarPlateView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFinesActivity extends BaseActivity {

    /**
     * Intent extra key the launching code must use for the JSON text.
     */
    public static String FINE_DETAILS = "fine_details";
    CarPlateView carPlateView;
    RecyclerView recyclerView;

    CarFineAdapter carFineAdapter;

    @Override
    public void onStart() {
        activityTAG = "CarFinesActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_car_fine_details);

        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.car_fines));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        carPlateView = findViewById(R.id.car_plate_view);
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView does not re-measure itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without the extra nothing is parsed and the list stays empty.
        if (getIntent().hasExtra(FINE_DETAILS)) {
            ArrayList<CarFineDetail> carFineDetailArrayList = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(getIntent().getStringExtra(FINE_DETAILS));
                CarPlateDetail carPlateDetail = extractcarNumbers(object.getString("plateNumber"));
                // "details" is read as a string and parsed again, so its text must be a JSON
                // array.
                JSONArray details = new JSONArray(object.getString("details"));

                for (int i = 0; i < details.length(); i++) {
                    JSONObject fine = (JSONObject) details.get(i);
                    CarFineDetail carFineDetail = new CarFineDetail();
                    carFineDetail.setBillCode(fine.getString("tax_bill_id"));
                    carFineDetail.setPayCode(fine.getString("tax_pay_id"));
                    carFineDetail.setAmount(fine.getString("tax_amount"));
                    carFineDetail.setCreatedTime(fine.getString("tax_created_time"));
                    carFineDetail.setCity(fine.getString("tax_city"));
                    carFineDetail.setLocation(fine.getString("tax_location"));
                    carFineDetail.setDescription(fine.getString("tax_description"));
                    carFineDetail.setType(fine.getString("tax_type"));
                    // Android's org.json returns the text "null" for JSON null, so fines lacking a
                    // bill id or pay id are dropped. A missing key throws instead and abandons the
                    // whole list, because setView is then never reached.
                    if (!fine.getString("tax_bill_id").equals("null") && !fine.getString("tax_pay_id").equals("null"))
                        carFineDetailArrayList.add(carFineDetail);

                }
                // The view is filled only after every entry has parsed.
                setView(carPlateDetail, carFineDetailArrayList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setView(CarPlateDetail carPlateDetail, ArrayList<CarFineDetail> carFineDetailArrayList) {
        carPlateView.setCar(carPlateDetail);
        carFineAdapter = new CarFineAdapter(this, carFineDetailArrayList, layoutProgressBar);
        recyclerView.setAdapter(carFineAdapter);
    }

    /**
     * The plate text is split on the separator string. The left part yields the county number and
     * the right part is stored as the car number. Text without the separator leaves it empty.
     */
    private CarPlateDetail extractcarNumbers(String plateNumber) {
        CarPlateDetail carPlateDetail = new CarPlateDetail();
        // sections[0] is the whole text when the separator is absent; any parts after the second
        // are ignored.
        String[] sections = plateNumber.split("\u0640\u0640 ");
        String section1 = sections[0];
        String section2 = sections.length > 1 ? sections[1] : "";
        carPlateDetail.setCarNumber(section2);
        // Every group can match empty text, so find() also yields empty matches whose number group
        // is "". For "12ب345" the matches give "12", "345" and finally "", so intlist becomes [12,
        // 345] and the county number is "12".
        Pattern p = Pattern.compile("([^0-9]*)([0-9]*)([^0-9]*)");
        Matcher m = p.matcher(section1);
        List<Long> intlist = new ArrayList<Long>();
        while (m.find()) {
            // An empty group makes Long.valueOf throw, and so does a digit run too long for a
            // long; the catch below skips both.
            String tmp = m.group(2);
            try {
                Long l = Long.valueOf(tmp);
                // Repeated numbers are dropped and first-seen order is kept. Only the first number
                // is used below, and text with no digits leaves the county number unset.
                if (l != null && l >= 0 && !intlist.contains(l))
                    intlist.add(l);
            } catch (Throwable e) {
                // groups without digits are skipped
            }
        }
        if (!intlist.isEmpty())
            carPlateDetail.setCountyNumber(String.valueOf(intlist.get(0)));
        return carPlateDetail;
    }
}
