/*
 * Shows the traffic fines of one car from a JSON string passed in the FINE_DETAILS extra. ui_init
 * sets up the layout, the action bar, the locked drawer and the list. onResume parses the JSON:
 * plateNumber becomes a CarPlateDetail through extractcarNumbers, and each entry of details
 * becomes a CarFineDetail. Entries whose tax_bill_id is JSON null are skipped. setView then binds
 * the plate view and a new adapter. Any JSONException is printed, and the screen stays empty.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.CarFineDetail;
import com.lannedor.billpay.models.CarPlateDetail;
import com.lannedor.billpay.view.adapter.CarFineAdapter;
import com.lannedor.billpay.view.widget.CarPlateView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFinesActivity extends BaseActivity {
    /**
     * Intent extra key; its value must be a JSON object text holding plateNumber and details.
     */
    public static String FINE_DETAILS = "fine_details";


    CarFineAdapter carFineAdapter;
    RecyclerView recyclerView;
    CarPlateView carPlateView;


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


        //recyclerView
        recyclerView = findViewById(R.id.recycler_view);
        // The list is set up here without an adapter; it stays empty until onResume parses the
        // extra.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Parsing runs on every resume, so each resume builds a fresh list and adapter.
        if (getIntent().hasExtra(FINE_DETAILS)) {
            CarPlateDetail carPlateDetail;
            ArrayList<CarFineDetail> carFineDetails = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(getIntent().getStringExtra(FINE_DETAILS));

                carPlateDetail = extractcarNumbers(json.getString("plateNumber"));
                // The details value is read as text and then parsed again as a JSON array.
                JSONArray jsonResult = new JSONArray(json.getString("details"));
                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject fineObject = (JSONObject) jsonResult.get(i);
                    // A JSON null read with getString comes back as the text "null", which marks
                    // an entry with no bill to skip.
                    if (fineObject.getString("tax_bill_id").equals("null"))
                        continue;
                    CarFineDetail carFineDetail = new CarFineDetail();
                    // getLong throws on a non-numeric value, and that exception leaves the whole
                    // loop, so one bad entry means no fines are shown.
                    carFineDetail.setBillCode(String.valueOf(fineObject.getLong("tax_bill_id")));
                    carFineDetail.setPayCode(String.valueOf(fineObject.getLong("tax_pay_id")));
                    carFineDetail.setAmount(String.valueOf(fineObject.getLong("tax_amount")));
                    carFineDetail.setCreatedTime((fineObject.getString("tax_created_time")));
                    carFineDetail.setCity((fineObject.getString("tax_city")));
                    carFineDetail.setLocation((fineObject.getString("tax_location")));
                    carFineDetail.setDescription((fineObject.getString("tax_description")));
                    carFineDetail.setType((fineObject.getString("tax_type")));

                    if (!fineObject.getString("tax_bill_id").equals("null") && !fineObject.getString("tax_bill_id").equals("null"))
                        carFineDetails.add(carFineDetail);
                }

                // Reached only if every entry parsed; otherwise the catch below runs, and the
                // views are left unset.
                setView(carPlateDetail, carFineDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void setView(CarPlateDetail carPlateDetail, ArrayList<CarFineDetail> carFineDetails) {
        carPlateView.setCar(carPlateDetail);
        // The adapter gets the static progress view shared through BaseParallexActivity.
        carFineAdapter = new CarFineAdapter(this, carFineDetails, layoutProgressBar);
        recyclerView.setAdapter(carFineAdapter);
    }


    /**
     * Splits the plate text at the separator: the part after it becomes the car number, and the
     * part before it is scanned for runs of digits. The first distinct non-negative number found
     * becomes the county number. For example, if the part before is "12 ab 34", the digit runs are
     * 12 and 34, so the county is "12".
     */
    private CarPlateDetail extractcarNumbers(String number) {
        CarPlateDetail result = new CarPlateDetail();

        // Without the separator, split1 has one element and the car number is left empty.
        String split1[] = number.split("\u0640\u0640 ");

        // Only the second piece is used; any pieces after it are ignored.
        result.setCarNumber(split1.length > 1 ? split1[1] : "");

        Pattern pattern =
                Pattern.compile("([^0-9]*)([0-9]*)([^0-9]*)");
        // Each pattern element can match an empty string, so find also yields empty matches whose
        // digit group is empty.
        Matcher matcher = pattern.matcher(split1[0]);

        List<Long> results = new ArrayList<>();
        // An empty digit group makes Long.valueOf throw, and the empty catch drops it, which is
        // how non-digit stretches are skipped.
        while (matcher.find()) {
            String group = matcher.group(2);
            try {
                Long parsed = Long.valueOf(group);
                // Duplicates are skipped, but only the first number is used below.
                if (parsed != null && parsed >= 0 && !results.contains(parsed))
                    results.add(parsed);

            } catch (Throwable e) {

            }
        }

        // Left unset when no digits come before the separator.
        if (!results.isEmpty())
            result.setCountyNumber(String.valueOf(results.get(0)));
        // Fields the text gave no value for stay at whatever CarPlateDetail starts with.
        return result;
    }

}
