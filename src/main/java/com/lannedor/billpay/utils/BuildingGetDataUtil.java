/*
 * Fetches one building's data from the server and rewrites the local records from it. Constructing
 * a subclass starts the request at once, and the outcome is reported through the two abstract
 * callbacks. On a successful reply, the first element of the "data" array goes to four static
 * parsers in a fixed order: building fields, units, subscribed pay bills, then fixed charges.
 * Units and charges are cleared with clearAll before they are refilled, so they hold only what the
 * latest reply contained. The parsers are public and static, so they can also be called directly
 * with a building JSON object.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.custom.MessageToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The request starts inside the constructor, so a callback can run before the subclass's own
 * constructor body has run. For example, the forceOnline branch calls the failure callback
 * synchronously. Callbacks should therefore not rely on fields the subclass sets in its
 * constructor.
 */
public abstract class BuildingGetDataUtil {

    public BuildingGetDataUtil(final Context context, final Building building, final boolean isShowToast) {
        getBuildingDataFromServer(context, building, isShowToast);
    }

    /**
     * Runs after all four parsers have finished. Each parser catches its own errors, so this
     * callback means the response was read, not that every record was stored.
     */
    public abstract void onSuccessCompleteGettingData();

    /**
     * Runs when no request is made, when the server returns an error or an empty body, when the
     * call fails, or when the data array is empty.
     */
    public abstract void onFailureCompleteGettingData();

    public void getBuildingDataFromServer(final Context context, final Building building, final boolean isShowToast) {
        // When forceOnline returns true, no request is sent and only the failure callback runs.
        if (ApiAccess.forceOnline(context, 0, isShowToast)) {
            onFailureCompleteGettingData();
            return;
        }

        // The call is asynchronous: this method returns at once, and the callbacks below fire when
        // the reply or failure arrives.
        RetrofitClient.getApiService(context).getBuildingData(building.spBuildingId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {


                        // The body arrives as a generic Object, so it is serialized back to JSON
                        // text with Gson and parsed again to use the org.json accessors.
                        JSONObject dataJO = new JSONObject(CustomGson.getGson().toJson(response.body()));

                        // A missing "data" key throws a JSONException, which is handled by the
                        // catch below.
                        JSONArray dataArrayJA = (JSONArray) dataJO.get("data");

                        // An empty "data" array ends here and reports a failure.
                        if (dataArrayJA.length() == 0) {
                            onFailureCompleteGettingData();
                            return;
                        }

                        // Only the first element is used; any further elements are ignored.
                        JSONObject buildingDataJO = (JSONObject) dataArrayJA.get(0);

                        // The local Building is reloaded by its server id, so the parsers update
                        // the stored row rather than the object that was passed in.
                        Building mBuilding = Building.get(building.spBuildingId);

                        // Order matters: the building's server id is set first, and the unit and
                        // charge parsers copy mBuilding.spBuildingId into each child row.
                        parseAndUpdateBuildingData(mBuilding, buildingDataJO);
                        parseAndCreateBuildingUnit(mBuilding, buildingDataJO);
                        parseAndCreatBuildingPayBill(buildingDataJO);
                        parseAndCreatShareFix(mBuilding, buildingDataJO);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }


                    // Reached only when no JSONException was thrown while parsing.
                    onSuccessCompleteGettingData();

                } else {
                    String errorMsg ;
                    try {
                        // If the error body is null, is not JSON, or has no "msg", the message
                        // falls back to the generic try-again text.
                        String errorBody = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(errorBody);

                        errorMsg = (String) jObjError.get("msg");

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMsg = context.getString(R.string.try_again);
                    }

                    // The toast is optional, but the failure callback runs on every path through
                    // this branch.
                    if (isShowToast) {
                        MessageToast toast = new MessageToast(context, errorMsg);
                        toast.show(Toast.LENGTH_SHORT);
                    }
                    onFailureCompleteGettingData();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On a network or conversion failure, the callback runs before the optional toast
                // is shown.
                onFailureCompleteGettingData();
                if (isShowToast) {
                    String errorMsg = context.getString(R.string.try_again);
                    MessageToast toast = new MessageToast(context, errorMsg);
                    toast.show(Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * All fields are set inside one try, so the first bad field stops the rest, while fields set
     * before it are kept. update() still runs afterward. Example: a JSON null latitude makes
     * parseDouble("null") throw, so type, title, budget credit and unit count are saved, but
     * latitude, longitude and manager id are not.
     */
    public static void parseAndUpdateBuildingData(Building mBuilding, JSONObject buildingDataJO) {


        try {
            mBuilding.setSpBuildingId(buildingDataJO.getLong("id"));

            String type = String.valueOf(buildingDataJO.get("type"));

            // A type string not listed here leaves the building type unchanged.
            switch (type) {
                case "Residential":
                    mBuilding.setBuildingType(Building.BuildingType.Residential);
                    break;
                case "Commercial":
                    mBuilding.setBuildingType(Building.BuildingType.Commercial);
                    break;
                case "Administrative":
                    mBuilding.setBuildingType(Building.BuildingType.Administrative);
                    break;
            }

            mBuilding.setTitle(String.valueOf(buildingDataJO.get("name")));

            // Kept as text, so a JSON null is stored as the string "null".
            mBuilding.budgetCredit = String.valueOf(buildingDataJO.get("budget_credit"));

            // getInt already returns an int, so the trip through a string does not change the
            // value.
            mBuilding.setUnitCount(Integer.parseInt(String.valueOf(buildingDataJO.getInt("unit_count"))));

            mBuilding.setLatitude(Double.parseDouble(String.valueOf(buildingDataJO.get("latitude"))));

            mBuilding.setLongitude(Double.parseDouble(String.valueOf(buildingDataJO.get("longitude"))));

            mBuilding.setManagerUSerId(Integer.parseInt(String.valueOf(buildingDataJO.getInt("manager_user_id"))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing stopped partway, so whatever was set before the failure is saved.
        mBuilding.update();
    }

    /**
     * The clear happens before the try, so an entry without a usable "building_units" array leaves
     * no units at all. Each unit is parsed in its own try: a JSONException skips only that unit,
     * and the loop continues.
     */
    public static void parseAndCreateBuildingUnit(Building mBuilding, JSONObject buildingDataJO) {

        BuildingUnits.clearAll();

        try {
            String buildingUnitsST = String.valueOf(buildingDataJO.get("building_units"));
            JSONArray buildingUnitJA = new JSONArray(buildingUnitsST);

            for (int i = 0; i < buildingUnitJA.length(); i++) {
                BuildingUnits mBuildingUnit = new BuildingUnits();
                mBuildingUnit.setBuildingId(mBuilding.spBuildingId);

                try {
                    JSONObject buildingUnitJO = (JSONObject) buildingUnitJA.get(i);
                    // "id" is required; a unit without it throws here and is skipped.
                    mBuildingUnit.setSpUnitId(buildingUnitJO.getLong("id"));

                    // String.valueOf turns a JSON null into "null", and this check treats that as
                    // absent, so the setter is not called.
                    if (buildingUnitJO.has("name") && !String.valueOf(buildingUnitJO.get("name")).equals("null"))
                        mBuildingUnit.setName(String.valueOf(buildingUnitJO.get("name")));

                    // Credit is read as a long and stored as text; for example, 250000 becomes
                    // "250000".
                    if (buildingUnitJO.has("credit") && !String.valueOf(buildingUnitJO.get("credit")).equals("null"))
                        mBuildingUnit.setCredit(String.valueOf(buildingUnitJO.getLong("credit")));

                    // A JSON null debt is treated as absent.
                    if (buildingUnitJO.has("debt") && !String.valueOf(buildingUnitJO.get("debt")).equals("null"))
                        mBuildingUnit.setDebt(buildingUnitJO.getLong("debt"));

                    if (buildingUnitJO.has("area"))
                        mBuildingUnit.setArea(buildingUnitJO.getString("area"));

                    if (buildingUnitJO.has("rooms"))
                        mBuildingUnit.setRooms(buildingUnitJO.getString("rooms"));

                    if (buildingUnitJO.has("people"))
                        mBuildingUnit.setPeopleCount(buildingUnitJO.getString("people"));

                    // Only the exact string "1" marks the unit empty; any other value marks it not
                    // empty.
                    if (buildingUnitJO.has("is_unit_empty"))
                        mBuildingUnit.setEmpty(buildingUnitJO.getString("is_unit_empty").equals("1"));


                    if (buildingUnitJO.has("type")) {
                        String occupantTypeST = String.valueOf(buildingUnitJO.get("type"));

                        // An occupant type not listed here leaves the field unset.
                        switch (occupantTypeST) {
                            case "owner":
                                mBuildingUnit.setOccupantType(BuildingUnits.OccupantType.owner);
                                break;
                            case "tenant":
                                mBuildingUnit.setOccupantType(BuildingUnits.OccupantType.tenant);
                                break;
                            case "landlord":
                                mBuildingUnit.setOccupantType(BuildingUnits.OccupantType.landlord);
                                break;
                        }
                    }

                    if (buildingUnitJO.has("admin_note"))
                        mBuildingUnit.setNote(String.valueOf(buildingUnitJO.get("admin_note")));


                    // "building_users" is required: if it is missing, get throws and the unit is
                    // dropped before createOrUpdate.
                    JSONArray buildingUserInfo = new JSONArray(String.valueOf(buildingUnitJO.get("building_users")));

                    // Users whose user_type is neither "owner" nor "tenant" are ignored. If two
                    // users share a type, the later user's non-null name and mobile overwrite the
                    // earlier ones.
                    for (int j = 0; j < buildingUserInfo.length(); j++) {
                        JSONObject buildUserInfoJO = (JSONObject) buildingUserInfo.get(j);
                        // equals compares the raw JSON value, so only a string value can match.
                        if (buildUserInfoJO.has("user_type") && buildUserInfoJO.get("user_type").equals("owner")) {

                            if (buildUserInfoJO.has("user_name") && !String.valueOf(buildUserInfoJO.get("user_name")).equals("null"))
                                mBuildingUnit.setOwnerName(String.valueOf(buildUserInfoJO.get("user_name")));

                            if (buildUserInfoJO.has("mobile") && !String.valueOf(buildUserInfoJO.get("mobile")).equals("null"))
                                mBuildingUnit.setOwnerMobile(String.valueOf(buildUserInfoJO.get("mobile")));

                        } else if (buildUserInfoJO.has("user_type") && buildUserInfoJO.get("user_type").equals("tenant")) {

                            if (buildUserInfoJO.has("user_name") && !String.valueOf(buildUserInfoJO.get("user_name")).equals("null"))
                                mBuildingUnit.setOccupantName(String.valueOf(buildUserInfoJO.get("user_name")));

                            if (buildUserInfoJO.has("mobile") && !String.valueOf(buildUserInfoJO.get("mobile")).equals("null"))
                                mBuildingUnit.setOccupantMobile(String.valueOf(buildUserInfoJO.get("mobile")));

                        }
                    }

                    if (buildingUnitJO.has("permission_status")) {

                        // A status not listed here leaves the permission status unset.
                        switch (buildingUnitJO.getString("permission_status")) {

                            case "pending":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                                break;
                            case "rejected":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected);
                                break;
                            case "rejected_report":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected_report);
                                break;
                            case "accepted_new":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_new);
                                break;
                            case "accepted_merge":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_merge);
                                break;
                            case "accepted_old":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_old);
                                break;
                            case "deleted":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.deleted);
                                break;
                            case "unsubscribe":
                                mBuildingUnit.setPermissionStatus(BuildingUnits.PermissionStatus.unsubscribe);
                                break;
                        }
                    }

                    if (buildingUnitJO.has("image_url"))
                        mBuildingUnit.setImageUrl(buildingUnitJO.getString("image_url"));


                    // Reached only if every required read above succeeded.
                    BuildingUnits.createOrUpdate(mBuildingUnit);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each subscribed bill is passed to GetUserDataActivity.parsePayBill, and nothing is cleared
     * first. One try wraps the whole loop, so a bad entry stops the remaining ones, while entries
     * already handled stay.
     */
    public static void parseAndCreatBuildingPayBill(JSONObject buildingDataJO) {
        try {
            String billSubscribeST = String.valueOf(buildingDataJO.get("bill_subscribe"));

            JSONArray billSubscribeJA = new JSONArray(billSubscribeST);

            for (int i = 0; i < billSubscribeJA.length(); i++) {

                JSONObject billSubscribeJO = (JSONObject) billSubscribeJA.get(i);

                GetUserDataActivity.parsePayBill(billSubscribeJO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All charges are cleared first, then one charge is created per share_fix entry. One try wraps
     * the loop, so a failing entry, such as one missing "start_year", stops it there: earlier
     * charges are already created and later ones are lost.
     */
    public static void parseAndCreatShareFix(Building mBuilding, JSONObject buildingDataJO) {

        BuildingUnitCharge.clearAll();

        try {
            String shareFixSt = String.valueOf(buildingDataJO.get("share_fix"));

            JSONArray shareFixJA = new JSONArray(shareFixSt);

            for (int i = 0; i < shareFixJA.length(); i++) {

                JSONObject shareFixJO = (JSONObject) shareFixJA.get(i);

                BuildingUnitCharge buildingCharge = new BuildingUnitCharge();

                buildingCharge.setSpChargeId(shareFixJO.getLong("id"));

                buildingCharge.setBuildingId(mBuilding.spBuildingId);

                buildingCharge.setSpUnitId(shareFixJO.getLong("building_unit_id"));

                // An unknown share_fix_type leaves the charge type unset, but the charge is still
                // created.
                switch (shareFixJO.getString("share_fix_type")) {

                    case "buildingCharge":
                        buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.buildingCharge);
                        break;
                    case "installments":
                        buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.installments);
                        break;
                    case "others":
                        buildingCharge.setChargeType(BuildingUnitCharge.ChargeType.others);
                        break;
                }

                // The amount is read as a long and stored as its decimal text; for example, 150000
                // becomes "150000".
                buildingCharge.setAmount(String.valueOf(shareFixJO.getLong("share_fix_amount")));

                buildingCharge.setPayPeriod(shareFixJO.getString("period_month"));

                buildingCharge.setStartMonth(shareFixJO.getInt("start_month"));

                buildingCharge.setStartYear(shareFixJO.getInt("start_year"));

                buildingCharge.setPayDay(shareFixJO.getString("job_day"));

                buildingCharge.setCategoryId(shareFixJO.getLong("group_id"));

                buildingCharge.setTitle(shareFixJO.getString("title"));

                buildingCharge.create();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
