/*
 * Shows the current building's checkout records, fetched from the server each time the fragment
 * resumes or the list is pulled down. onCreateView inflates the layout, and ui_init binds the
 * list, the loading view and the swipe layout. getBuildingCheckoutFromServer then sends the
 * request for the inherited thisBuilding. On success it turns the response's "data" array into
 * BuildingCheckout objects and sets a fresh adapter on the list, and the loading view bound in
 * ui_init is shown and hidden around every request.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCheckout;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingCheckoutListAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.fragments.FragmentBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ListCheckoutFragment extends FragmentBase {

    RecyclerView recyclerView;
    View loading;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Hands the Intent to FragmentBase; the no-argument constructor below passes none.
     */
    public ListCheckoutFragment(Intent indentUp) {
        super(indentUp);
    }

    public ListCheckoutFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // The same enum name is stored in the inherited activityTAG and reported to the host
        // listener, with -1 as the second argument.
        activityTAG = Shortcut.fragmentsTagName.FragmentCheckoutList.toString();

        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentCheckoutList.toString(), -1);


        // Inflated with a null parent, so the root view gets no layout params from the container.
        view = inflater.inflate(R.layout.activity_building_checkout_list, null);
        ui_init(view);

        return view;
    }

    protected void ui_init(View view) {

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loading = view.findViewById(R.id.layoutProgressBar);
        mSwipeRefreshLayout = view.findViewById(R.id.swip);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-down starts the same request onResume makes, and refreshItems then stops
                // the swipe spinner at once without waiting for the reply; after that only the
                // loading view shows that the request is running.
                getBuildingCheckoutFromServer(getContext(), thisBuilding);

                refreshItems();

            }
        });


    }

    /**
     * Only stops the swipe animation; nothing is reloaded here.
     */
    void refreshItems() {
        onItemsLoadComplete();


    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);


    }

    @Override
    public void onResume() {
        super.onResume();


        // The list is reloaded on every resume, including the first, so coming back from another
        // screen shows current data.
        getBuildingCheckoutFromServer(getContext(), thisBuilding);


        // The root must be focusable and hold focus to receive key events; without this the
        // back-key listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP of back is handled, so one press pops once. Returning true
                // consumes it, while other keys return false and go on to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    popStackFragment();

                    return true;
                }
                return false;
            }
        });

    }

    private void getBuildingCheckoutFromServer(final Context context, Building building) {

        BaseActivity.startProgress(loading);

        // When forceOnline returns true, no request is sent and the loading view is hidden again,
        // so the list keeps what it showed before.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(loading);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).getBuildingCheckout(building.spBuildingId);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(loading);

                if (response.isSuccessful() && response.body() != null) {

                    try {
                        // The body arrives as a generic Object, so it is serialised back to JSON
                        // with Gson and reparsed with org.json to read fields by name. A top-level
                        // "data" that is missing or not an array throws and lands in the catch
                        // below.
                        String jsonObject = CustomGson.getGson().toJson(response.body());
                        JSONArray jsonArray = (JSONArray) new JSONObject(jsonObject).get("data");

                        List<BuildingCheckout> checkoutList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            BuildingCheckout checkout = new BuildingCheckout();

                            // id, amount and ref_code are required: if one is missing, the throw
                            // drops the whole batch and the retry toast is shown.
                            checkout.setId(object.getLong("id"));
                            checkout.setAmount(object.getLong("amount"));

                            // A JSON null becomes the string "null" through String.valueOf, so
                            // such rows keep no payment date; other values must match the
                            // year-month-day hour:minute:second pattern below.
                            String date = String.valueOf(object.get("payment_date"));
                            if (!date.equals("null")) {
                                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                                try {
                                    Date paymentDate = simpleDate.parse(date);
                                    checkout.setPaymentDate(paymentDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }


                            checkout.setRefCode(object.getString("ref_code"));

                            checkoutList.add(checkout);

                        }

                        // Each successful load replaces the old adapter with a new one instead of
                        // updating it.
                        BuildingCheckoutListAdapter adapter = new BuildingCheckoutListAdapter(getContext(), checkoutList);
                        recyclerView.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                        (new MessageToast(context, context.getString(R.string.try_again))).show(Toast.LENGTH_SHORT);
                    }


                } else {

                    String msg;
                    try {
                        // Error bodies are read as JSON with a string "msg". If the body is absent
                        // or not JSON, or msg is missing or not a string, the generic retry text
                        // is shown instead.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        msg = (String) obj.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    (new MessageToast(context, msg)).show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures, including a reply Retrofit cannot convert, also hide the
                // loading view and show the retry text.
                BaseActivity.stopProgress(loading);

                String msg = context.getString(R.string.try_again);
                (new MessageToast(context, msg)).show(Toast.LENGTH_SHORT);

            }
        });

    }


}
