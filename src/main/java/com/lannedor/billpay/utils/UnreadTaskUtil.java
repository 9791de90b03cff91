/*
 * Fetches the user's counts of unpaid and unverified factors from the server, then shows them as
 * notifications, a launcher badge and navigation-bar markers. Constructing an instance starts
 * checkUserUnreadTasks right away. Its successful response then starts the merged-unit fetch, plus
 * the building fetch when pushNotification is false. Each request is skipped when
 * ApiAccess.forceOnline returns true. All callbacks run asynchronously, writing into this object's
 * counter fields and the local database.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.fragments.FragmentListMergedUnit;
import com.lannedor.billpay.view.material_components.CustomNavigationBar;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnreadTaskUtil {

    /**
     * These hold the counts from the last parsed response. They stay 0 until the asynchronous call
     * completes, so reading them right after construction gives 0.
     */
    public int unpaiedFactors = 0;
    public int waitingFactors = 0;
    Context context;
    CustomNavigationBar customNavigationBar;
    boolean showNotification;
    boolean pushNotification = false;

    /**
     * The constructor starts the network check itself, so creating an instance runs the whole
     * refresh.
     */
    public UnreadTaskUtil(Context context, CustomNavigationBar customNavigationBar, boolean showNotification, boolean pushNotification) {
        this.customNavigationBar = customNavigationBar;
        this.context = context;
        this.showNotification = showNotification;
        this.pushNotification = pushNotification;
        checkUserUnreadTasks(context, showNotification);
    }

    public void checkUserUnreadTasks(Context context, boolean showNotification) {

        // When forceOnline returns true, the check ends without a request or any change to the
        // badge or bar.
        if (ApiAccess.forceOnline(context, 0, false))
            return;

        RetrofitClient.getApiService(context).checkUserUnreadTaskPush().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The body is serialised to JSON text through Gson and reparsed so fields
                        // can be read by key. A missing "data", "unpaid_factors" or
                        // "not_verify_factors" throws JSONException, which skips the
                        // notifications, badge and bar update.
                        JSONObject jsonbody = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONObject jsonObject = (JSONObject) jsonbody.get("data");
                        unpaiedFactors = jsonObject.getInt("unpaid_factors");
                        waitingFactors = jsonObject.getInt("not_verify_factors");
                        // Unpaid and waiting counts raise separate notifications. Both use the
                        // same description format filled with their own count, and both open
                        // MainActivity.
                        if (unpaiedFactors > 0 && showNotification) {
                            Resources resources = context.getResources();
                            String body = String.format(resources.getString(R.string.user_unread_factor_description), String.valueOf(unpaiedFactors));
                            GcmIntentService.showNotification(context, body, resources.getString(R.string.user_unread_factor_title), new Intent(context, MainActivity.class), R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        }
                        if (waitingFactors > 0 && showNotification) {
                            Resources resources = context.getResources();
                            String body = String.format(resources.getString(R.string.user_unread_factor_description), String.valueOf(waitingFactors));
                            GcmIntentService.showNotification(context, body, resources.getString(R.string.manage_waiting_factor_title), new Intent(context, MainActivity.class), R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        }
                        // The badge shows the sum: 2 unpaid and 1 waiting give 3. When both are
                        // zero the badge is removed.
                        if (unpaiedFactors > 0 || waitingFactors > 0) {
                            ShortcutBadger.applyCount(context, unpaiedFactors + waitingFactors);
                        } else
                            ShortcutBadger.removeCount(context);

                        // The bar is null when there is no screen to update. Items 3 and 4 flag
                        // the unpaid and waiting counts.
                        if (customNavigationBar != null) {
                            customNavigationBar.getItem3().setNotificationEnable(unpaiedFactors > 0);
                            customNavigationBar.getItem4().setNotificationEnable(waitingFactors > 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // These refreshes run after any successful response, even if the JSON parse
                    // above failed. On the push path only merged units are refreshed.
                    if (pushNotification) {
                        getMergedUnitFromServerPush(context);
                    } else {
                        getMergedUnitFromServer(context);
                        getBuildingListFromServer(context);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Behaves the same as getMergedUnitFromServer; this one is used when the instance was created
     * with pushNotification set.
     */
    public void getMergedUnitFromServerPush(Context context) {
        //check internet connection
        if (ApiAccess.forceOnline(context, 0, false))
            return;

        //call endpoint
        RetrofitClient.getApiService(context).getMergedUnitList().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful() && response.body() != null) {
                    // Stored units are replaced only after the whole response has parsed. A parse
                    // error leaves the units already stored.
                    try {
                        JSONObject jsonbody = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray jsonArray = ((JSONArray) jsonbody.get("data"));
                        List<MergedUnit> mergedUnits = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MergedUnit mergedUnit = FragmentListMergedUnit.parseMergedUnit((JSONObject) jsonArray.get(i));
                            mergedUnits.add(mergedUnit);
                        }
                        // The clear happens only after every item has parsed, so an empty "data"
                        // array leaves no merged units stored.
                        MergedUnit.clearAll();
                        for (MergedUnit mergedUnit : mergedUnits) {
                            mergedUnit.create();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Replaces the stored merged units with the server list. Any parse failure is printed and
     * leaves the stored units unchanged.
     */
    public void getMergedUnitFromServer(Context context) {
        //check internet connection
        if (ApiAccess.forceOnline(context, 0, false))
            return;

        //call endpoint
        RetrofitClient.getApiService(context).getMergedUnitList().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonbody = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray jsonArray = ((JSONArray) jsonbody.get("data"));
                        List<MergedUnit> mergedUnits = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MergedUnit mergedUnit = FragmentListMergedUnit.parseMergedUnit((JSONObject) jsonArray.get(i));
                            mergedUnits.add(mergedUnit);
                        }
                        MergedUnit.clearAll();
                        for (MergedUnit mergedUnit : mergedUnits) {
                            mergedUnit.create();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The connectivity check here passes true as its third argument, unlike the two merged-unit
     * requests.
     */
    public void getBuildingListFromServer(Context context) {
        //check internet connection
        if (ApiAccess.forceOnline(context, 0, true))
            return;

        //call endpoint
        RetrofitClient.getApiService(context).getUserBuildings().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Cleared once the "data" array is read, so an empty array leaves no buildings stored.
                    try {
                        //call method to parse json response and save to db
                        JSONObject jsonbody = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray jsonArray = ((JSONArray) jsonbody.get("data"));
                        Building.clearAll();

                        // The array is passed as JSON text; with no items, the cleared table stays
                        // empty.
                        if (jsonArray.length() != 0)
                            GetUserDataActivity.saveToBuilding(String.valueOf(jsonArray));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request is ignored without logging, and stored buildings stay as they are.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }

}
