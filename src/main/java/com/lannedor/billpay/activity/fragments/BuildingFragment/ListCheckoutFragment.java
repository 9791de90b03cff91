/*
 * Shows the current building's checkouts, downloaded from the server, in a list. onResume and
 * swipe-to-refresh both call getBuildingCheckoutFromServer. That method shows the loading view and
 * sends the request through ApiCheckout, then handles the reply in a callback. On success the
 * callback parses the reply's "data" array into BuildingCheckout objects and sets a new adapter on
 * the recycler view. Every path that ends the request hides the loading view, and failures show a
 * toast.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingCheckoutListAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.models.BuildingCheckout;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCheckout;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ListCheckoutFragment extends FragmentBase {

    RecyclerView recyclerView;

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Progress view passed to BaseActivity.startProgress and stopProgress around each request.
     */
    View loading;

    public ListCheckoutFragment(Intent intent) {
        super(intent);
    }


    public ListCheckoutFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentCheckoutList.toString();
        // Reports this fragment's tag to the host with -1L.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentCheckoutList.toString(), -1L);
        View view = inflater.inflate(R.layout.activity_building_checkout_list, null);
        ui_init(view);
        return view;
    }


    protected void ui_init(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loading = view.findViewById(R.id.layoutProgressBar);


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once by refreshItems, while the list is replaced
                // later, when the response callback runs.
                getBuildingCheckoutFromServer(getContext(), thisBuilding);
                refreshItems();
            }
        });
    }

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
        // Reloads checkouts on every resume, so the list is fresh after returning to this screen.
        getBuildingCheckoutFromServer(getContext(), thisBuilding);


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back-key handling: on ACTION_UP the fragment stack is popped and the event consumed. The
        // root view is focused first so it receives the key.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    popStackFragment();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the request, attaches the result handler and sends it. Results arrive in Result,
     * which both fills the list and hides the loading view.
     */
    private void getBuildingCheckoutFromServer(Context context, Building building) {
        BaseActivity.startProgress(loading);
        try {
            // When forceOnline returns true, no request is sent and the loading view is hidden at
            // once.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(loading);
                return;
            }

            ApiCheckout apiCheckout = new ApiCheckout(context);
            apiCheckout.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int result_code, String message, Object data) {
                    if (result_code == ApiAccess.ResultCode_Success) {
                        try {
                            // The payload arrives as UTF-8 bytes. Its top-level "data" field must
                            // be a JSON array; anything else throws and falls into the catch
                            // below.
                            JSONArray dataArray = (JSONArray) (new JSONObject(new String((byte[]) data, "UTF-8")).get("data"));

                            List<BuildingCheckout> buildingCheckoutList = new ArrayList<>();

                            for (int index = 0; index < dataArray.length(); index++) {
                                JSONObject checkoutJSON = (JSONObject) dataArray.get(index);
                                BuildingCheckout checkout = new BuildingCheckout();
                                checkout.setId(checkoutJSON.getLong("id"));
                                checkout.setAmount(checkoutJSON.getLong("amount"));
                                String strPaymentDate = String.valueOf(checkoutJSON.get("payment_date"));
                                // A JSON null becomes the text "null" here, so a checkout without
                                // a payment date is kept but its date is left unset.
                                if (!strPaymentDate.equals("null")) {
                                    // Locale.US keeps the digit and field parsing independent of
                                    // the device locale.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    try {
                                        checkout.setPaymentDate(simpleDateFormat.parse(strPaymentDate));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // A missing "ref_code", "id" or "amount" throws JSONException. The
                                // whole list is then dropped and the try-again toast is shown.
                                checkout.setRefCode(checkoutJSON.getString("ref_code"));
                                buildingCheckoutList.add(checkout);
                            }

                            // The adapter takes the fragment's current context, while the toasts
                            // use the context passed in.
                            BuildingCheckoutListAdapter checkoutListAdapter = new BuildingCheckoutListAdapter(getContext(), buildingCheckoutList);
                            recyclerView.setAdapter(checkoutListAdapter);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                        }

                    } else {
                        // For a non-success result code, the server's message is shown as is.
                        new MessageToast(context, message).show(0);
                    }
                    // Reached after both the success and the failure branches, so the loading view
                    // is always hidden once Result runs.
                    BaseActivity.stopProgress(loading);
                }
            });
            apiCheckout.getBuildingCheckout(building);

        } catch (Exception ex) {
            BaseActivity.stopProgress(loading);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }


    }


}
