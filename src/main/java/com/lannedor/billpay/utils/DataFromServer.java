/*
 * Fetches a building's unit list from the server, turns each JSON unit into a BuildingUnits, saves
 * it and adds it to a list handed back to the caller. The request is asynchronous, so the method
 * returns before any unit is parsed. Subclasses implement onCompleteGettingData to learn when the
 * list is filled. A progress view is shown while the fetch runs and hidden on every exit path.
 * Server errors and network failures are shown as a toast and never reach onCompleteGettingData.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class DataFromServer {

    /**
     * Hides the progress view on every exit path; a progress view left visible would block the
     * screen.
     */
    public List<BuildingUnits> getUnitListFromServer(Context context, Building building, View layoutProgressBar) {

        // Final so the anonymous callback can fill it after this method has already returned it.
        final List<BuildingUnits> buildingUnitsList = new ArrayList<>();

        BaseActivity.startProgress(layoutProgressBar);

        // When ApiAccess.forceOnline returns true for these arguments, no request is sent. The
        // caller gets the still-empty list, and onCompleteGettingData is never called.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return buildingUnitsList;
        }

        // Units are looked up by the building's spBuildingId, which is also copied into every
        // parsed unit.
        RetrofitClient.getApiService(context).getBuildingUnitList(building.spBuildingId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The body arrives as a generic object, so it is re-serialised with Gson
                        // and parsed again to reach the "data" array of units.
                        JSONArray jsonArray = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BuildingUnits buildingUnits = new BuildingUnits();
                            buildingUnits.setBuildingId(building.spBuildingId);
                            // A per-unit try means a JSONException on one unit drops only that
                            // unit. It is neither saved nor listed, and the loop goes on with the
                            // next.
                            try {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                buildingUnits.setSpUnitId(object.getLong("id"));
                                // A JSON null turns into the text "null" through String.valueOf,
                                // so this check leaves the field unset for null values.
                                if (!String.valueOf(object.get("name")).equals("null"))//if not equal null
                                    buildingUnits.setName(String.valueOf(object.get("name")));
                                if (!String.valueOf(object.get("credit")).equals("null"))//if not equal null
                                    buildingUnits.setCredit(String.valueOf(object.getLong("credit")));
                                buildingUnits.setDebt(object.getLong("debt"));
                                // The unit counts as empty only when the value reads exactly "1".
                                // A numeric 1 qualifies, since getString converts numbers to text.
                                buildingUnits.setEmpty(object.getString("is_unit_empty").equals("1"));
                                // A type other than the three listed leaves the occupant type
                                // unset.
                                switch (String.valueOf(object.get("type"))) {
                                    case "owner":
                                        buildingUnits.setOccupantType(BuildingUnits.OccupantType.owner);
                                        break;
                                    case "landlord":
                                        buildingUnits.setOccupantType(BuildingUnits.OccupantType.landlord);
                                        break;
                                    case "tenant":
                                        buildingUnits.setOccupantType(BuildingUnits.OccupantType.tenant);
                                        break;
                                }
                                if (object.has("admin_note"))
                                    buildingUnits.setNote(String.valueOf(object.get("admin_note")));

                                // Reparsed from its string form. A missing or null
                                // "building_users" throws a JSONException, so that unit is
                                // skipped.
                                JSONArray buildingArray = new JSONArray(String.valueOf(object.get("building_users")));
                                for (int j = 0; j < buildingArray.length(); j++) {

                                    JSONObject object1 = (JSONObject) buildingArray.get(j);

                                    // Owner entries fill the owner fields and tenant entries fill
                                    // the occupant fields. Other user types are ignored, and when
                                    // a type repeats, the last non-null value wins.
                                    if (object1.get("user_type").equals("owner")) {
                                        if (!String.valueOf(object1.get("user_name")).equals("null"))//if not equal null
                                            buildingUnits.setOwnerName(String.valueOf(object1.get("user_name")));
                                        if (!String.valueOf(object1.get("mobile")).equals("null"))//if not equal null
                                            buildingUnits.setOwnerMobile(String.valueOf(object1.get("mobile")));
                                    } else if (object1.get("user_type").equals("tenant")) {
                                        if (!String.valueOf(object1.get("user_name")).equals("null"))//if not equal null
                                            buildingUnits.setOccupantName(String.valueOf(object1.get("user_name")));
                                        if (!String.valueOf(object1.get("mobile")).equals("null"))//if not equal null
                                            buildingUnits.setOccupantMobile(String.valueOf(object1.get("mobile")));
                                    }
                                }

                                // A missing key throws and skips the unit; an unlisted status
                                // leaves the permission status unset.
                                switch (object.getString("permission_status")) {
                                    case "pending":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                                        break;
                                    case "rejected":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.rejected);
                                        break;
                                    case "rejected_report":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.rejected_report);
                                        break;
                                    case "accepted_new":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_new);
                                        break;
                                    case "accepted_merge":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_merge);
                                        break;
                                    case "accepted_old":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_old);
                                        break;
                                    case "deleted":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.deleted);
                                        break;
                                    case "unsubscribe":
                                        buildingUnits.setPermissionStatus(BuildingUnits.PermissionStatus.unsubscribe);
                                        break;
                                }

                                // The image URL is stored only when the key exists and its value
                                // is not empty.
                                if (object.has("image_url") && object.getString("image_url") != null && !object.get("image_url").equals(""))
                                    buildingUnits.setImageUrl(object.getString("image_url"));

                                // Each unit is persisted before it is listed, so the stored data
                                // is updated even if the caller ignores the list.
                                BuildingUnits.createOrUpdate(buildingUnits);
                                buildingUnitsList.add(buildingUnits);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs once every element has been tried, even if some were skipped. It
                        // does not run when "data" cannot be read.
                        onCompleteGettingData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The error message comes from the "msg" field of the error body. Any
                    // exception on the way, such as a null body, non-JSON text or a missing key,
                    // falls back to the try-again string.
                    String text = "";
                    try {
                        text = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, text).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On a transport failure the user sees a generic retry message, and no completion
                // callback fires.
                BaseActivity.stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }


        });

        // The same list object is filled later, when the response is handled. Read it only after
        // onCompleteGettingData.
        return buildingUnitsList;
    }

    /**
     * Called after a successful response has been fully parsed into the returned list.
     */
    public abstract void onCompleteGettingData();
}
