/*
 * Downloads reference data and the user's synced records from the server, stores them in local
 * tables, then opens MainActivity. onCreate finishes at once when a saved preference shows an
 * earlier success; otherwise it calls getStaticDataFromServer. On success that method clears and
 * refills the bill types, province SMS data and valid SMS numbers, then chains to
 * getUserDataFromServer, which hands the body to GcmIntentService.parseSyncData and calls nextPage
 * to set the flag and leave. The public static save and parse helpers turn JSON text or objects
 * into pay bill, merged unit, consumption, building, blacklist and province SMS rows, catching and
 * logging JSON errors item by item.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.BillTypes;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.ProvinceSmsData;
import com.lannedor.billpay.data.db.ProvinceSmsDataDisable;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GetUserDataActivity extends AppCompatActivity {
    static final String GET_USER_DATA_ACTIVITY_LABEL_LOG = "*******";
    /**
     * Set to true only by nextPage. Being static, it is shared by every instance for the life of
     * the process, unlike the persisted preference of the same meaning.
     */
    static boolean successfullGetData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        setContentView(R.layout.activity_get_user_data);
        // This flag is written as true only by nextPage, after both requests have succeeded; the
        // default false sends a first run on to the fetch below.
        boolean getUserDataSuccessfullValue = Pref.get(this, "GetUserDataSuccessfull", false);
        if(getUserDataSuccessfullValue){
            // Returning right after finish keeps an activity that already has data from sending
            // any request or registering itself below.
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // Stores an explicit false, so the key reads false until a later nextPage writes true.
        Pref.set(this,"GetUserDataSuccessfull",false);
        // Registers this activity with the application object only when the application context is
        // available.
        if (SabzpardazApp.getContext() != null) {
            SabzpardazApp.getInstance().setCurrentActivity(this);
        }

        Static.getHelper(this);
        // getUserData is true, so a successful static fetch goes on to the user sync; toast is
        // false, so static-data errors show nothing to the user on this screen.
        getStaticDataFromServer(GetUserDataActivity.this, false, true, false);


    }


    /**
     * Static data have several sections(response from server), eg: {
     * "data": {
     * "bill_type": {
     * ...
     * },
     * "sms_valid_numbers": {
     * ...
     * },
     * "all_province_sms_data": {
     * ...
     * }
     * }}
     * this function will parse them
     */
    public static void getStaticDataFromServer(final Context context, boolean httpCached, final boolean getUserData, final boolean toast) {
        // When ApiAccess.forceOnline returns true, no request is sent and no callback runs, so
        // nothing further happens on this path.
        if (ApiAccess.forceOnline(context, 0, true)) {
            return;
        }
        // The response type is Object, so Gson hands back a generic tree; it is turned back into
        // JSON text below so org.json can walk it by key.
        Call<Object> objectCall = RetrofitClient.getApiService(context).getStaticData();

        // enqueue runs the request asynchronously; Retrofit on Android delivers onResponse and
        // onFailure on the main thread.
        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(final Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The parse helpers only insert rows, so the tables are emptied first to avoid
                    // duplicates on a repeated fetch. Because this runs before the try, an
                    // exception partway through parsing leaves the cleared tables partly refilled.
                    clearStaticData();
                    try {
                        // The top-level object must hold a "data" object; the sections below are
                        // read from it in a fixed order.
                        JSONObject message = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        // Sections are parsed in order: bill types, province SMS data, valid
                        // numbers, then the deactivated province data. An exception in any section
                        // skips every later one, while rows already created stay.
                        JSONArray billType = (JSONArray) message.get("bill_type");
                        parseBillType(billType);
                        JSONArray provinceSmsData = (JSONArray) message.get("all_province_sms_data");
                        parseProvinceSmsData(provinceSmsData);
                        JSONArray smsValidNumbers = (JSONArray) message.get("sms_valid_numbers");
                        parseValidNumbers(smsValidNumbers);
                        // JSONObject.get throws JSONException instead of returning null when the
                        // key is absent, so a missing deactivated section ends parsing in the
                        // catch below.
                        JSONArray provinceSmsDataDeactive = (JSONArray) message.get("all_province_sms_data_deactive");
                        if(provinceSmsDataDeactive != null){
                            parseDeactiveProvinceSmsData(provinceSmsDataDeactive);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("getstaticdata", e.getMessage());
                    }

                    // This sits outside the try, so the user sync still starts even when parsing
                    // one of the sections failed.
                    if (getUserData)
                        getUserDataFromServer(context);
                } else {
                    String meg;
                    try {
                        // The error body is expected to be a JSON object with a string "msg". A
                        // missing body, non-JSON text or a non-string value all fall back to the
                        // generic try_again text.
                        meg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        meg = context.getString(R.string.try_again);
                    }
                    // Shown only when the caller asked for toasts; the first-launch call from
                    // onCreate passes false.
                    if (toast)
                        new MessageToast(context, meg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures, such as no connection or a timeout, are silent unless toast
                // is set.
                if (toast) {
                    String meg = context.getString(R.string.try_again);
                    new MessageToast(context, meg).show(Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * get user(bill) data from server
     * success: save user data
     * else:    make toast to try again
     */
    public static void getUserDataFromServer(final Context context) {
        // Uses the same forceOnline gate as the static fetch; when it returns true, the sync is
        // skipped and nextPage is never reached.
        if (ApiAccess.forceOnline(context, 0, true)) {
            return;
        }
        Call<Object> userSync = RetrofitClient.getApiService(context).getUserSyncData();
        userSync.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only a successful, non-empty body is parsed and leads on; unlike the static
                // fetch, every failure here always shows a toast.
                if (response.isSuccessful() && response.body() != null) {
                    GcmIntentService.parseSyncData(response.body());
                    // nextPage casts context to Activity, so this method must be called with an
                    // Activity context.
                    nextPage(context);
                } else {
                    String meg;
                    try {
                        meg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        meg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, meg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                String meg = context.getString(R.string.try_again);
                new MessageToast(context, meg).show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Marks success both in the static field and in the preference, so later launches of this
     * activity finish right away in onCreate. It then starts MainActivity and finishes the calling
     * activity, which must be an Activity or the cast throws ClassCastException.
     */
    private static void nextPage(Context context) {
        successfullGetData = true;
        Pref.set(context, "GetUserDataSuccessfull", true);
        context.startActivity(new Intent(context, MainActivity.class));

        ((Activity) context).finish();
    }

    public boolean userHasData() {
        // True as soon as any one of the three tables has at least one row; each table is loaded
        // in full to get its size.
        return Bill.all().size() > 0 || MergedUnit.all().size() > 0 || PayBill.all().size() > 0;
    }

    /**
     * This function get object and if it is a jsonObject
     * set data to payBill table
     * if it is a jsonArray
     * create a payBill from each jsonArray item and set it to payBill table
     */
    public static void saveToPayBillTable(String syncString) {
        // JSONTokener.nextValue reads only the first JSON value. An object saves one bill; an
        // array saves one per element, so "[{...},{...}]" gives two parsePayBill calls. Any other
        // value, or null after a tokenizer error, saves nothing.
        Object object = null;
        try {
            object = new JSONTokener(syncString).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object instanceof JSONObject) {
            parsePayBill((JSONObject) object);

        } else if (object instanceof JSONArray) {
            JSONArray json = (JSONArray) object;
            for (int i = 0; i < json.length(); i++) {
                try {
                    parsePayBill((JSONObject) json.get(i));
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a PayBill from one sync object, stores it through createOrUpdate and returns the
     * stored instance, or null when a JSONException occurs. The keys number, province_id,
     * payment_number, payment_status and sp_bill_id must be present; if any is missing,
     * createOrUpdate is never reached.
     */
    public static PayBill parsePayBill(JSONObject jsonObject) {
        try {
            PayBill newPayBill = new PayBill();
            newPayBill.billCode = jsonObject.getLong("number");
            newPayBill.getBill().bill_province = String.valueOf(jsonObject.getLong("province_id"));
            newPayBill.payCode = jsonObject.getLong("payment_number");
            // String.valueOf lets both the number 1 and the string "1" match. "1" gives Payed, "2"
            // Postponed and "3" ErrorPay; anything else, including JSON null, gives NoPayed.
            String payment_status = String.valueOf(jsonObject.get("payment_status"));
            if (payment_status.equals("1")) {
                newPayBill.State = Bill.BillState.Payed;
            } else if (payment_status.equals("2")) {
                newPayBill.State = Bill.BillState.Postponed;
            } else if (payment_status.equals("3")) {
                newPayBill.State = Bill.BillState.ErrorPay;
            } else {
                newPayBill.State = Bill.BillState.NoPayed;
            }
            // JSON null turns into the text "null" through String.valueOf, so this check leaves
            // Note at its default for a null value, and also for a literal "null" string.
            if (jsonObject.has("notes") && !String.valueOf(jsonObject.get("notes")).equals("null")) {
                newPayBill.Note = String.valueOf(jsonObject.get("notes"));
            }
            if (jsonObject.has("amount_debt") && !String.valueOf(jsonObject.get("amount_debt")).equals("null")) {
                newPayBill.Debit = jsonObject.getLong("amount_debt");
            }
            // In Android's org.json, JSONObject.NULL.equals(null) is true, so this test already
            // skips a JSON null. The "null" text check below covers the same case through
            // toString.
            if (jsonObject.has("payment_deadline") && !jsonObject.get("payment_deadline").equals(null)) {
                String dateString = String.valueOf(jsonObject.get("payment_deadline"));
                if (!dateString.equals("null")) {
                    // The pattern uses a 24-hour clock and the US locale, so ASCII digits are
                    // parsed the same way on any device locale. Text that does not match leaves
                    // ExpiredTime unset and the bill is still saved.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        newPayBill.ExpiredTime = simpleDateFormat.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            newPayBill.spBillId = jsonObject.getInt("sp_bill_id");
            // The company is derived from the bill code alone, not from any field in the JSON.
            newPayBill.company = Bill.getAutoBillCompany(newPayBill.billCode);
            // getString turns a JSON null into "null", so a null building id leaves buildingId at
            // its default.
            if (jsonObject.has("building_id") && !jsonObject.getString("building_id").equals("null")) {
                newPayBill.buildingId = jsonObject.getLong("building_id");
            }

            // payment_data may be a nested object or a string that holds JSON. String.valueOf and
            // then new JSONObject accept both forms. Inside it, payment_type and card_number are
            // required; if either is missing, the whole bill is dropped with a null return.
            if (jsonObject.has("payment_data")) {
                String paymentData = String.valueOf(jsonObject.get("payment_data"));
                if (!paymentData.equals("null")) {
                    JSONObject paymentDataJsonObject = new JSONObject(paymentData);
                    String paymentType = String.valueOf(paymentDataJsonObject.get("payment_type"));
                    String paymentDate = "";
                    if (paymentDataJsonObject.has("payment_date")) {
                        paymentDate = String.valueOf(paymentDataJsonObject.get("payment_date"));
                    }
                    String refId = "";
                    if (paymentDataJsonObject.has("refid")) {
                        refId = String.valueOf(paymentDataJsonObject.get("refid"));
                    }
                    newPayBill.payCardNumber = paymentDataJsonObject.getString("card_number");
                    // Both spellings of the mobile-bank type map to the same value. An unknown
                    // type leaves payWay at its default.
                    switch (paymentType) {
                        case "manual":
                            newPayBill.payWay = BillPayWay.manual;
                            break;
                        case "mobilebank":
                        case "mobliebank":
                            newPayBill.payWay = BillPayWay.mobliebank;
                            break;
                        case "mobilebank_external":
                            newPayBill.payWay = BillPayWay.mobilebank_external;
                            break;
                        case "online":
                            newPayBill.payWay = BillPayWay.online;
                            break;
                        default:

                            break;
                    }
                    // Left empty when refid is absent.
                    newPayBill.TrackingCode = refId;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date createDateDate = new Date();
                    // paymentDate stays empty when absent, so payTime is set only from a present
                    // date that parses with the same pattern as the deadline.
                    if (!TextUtils.isEmpty(paymentDate) && !paymentDate.equals("")) {
                        try {
                            newPayBill.payTime = simpleDateFormat.parse(paymentDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A JSON null arrives from getString as "null" and is mapped to undefined like the
            // explicit "undefined". Any other unlisted value leaves AddWay unchanged.
            if (jsonObject.has("add_type")) {
                String addType = jsonObject.getString("add_type");
                switch (addType) {
                    case "manual":
                        newPayBill.AddWay = PayBill.AddWays.manual;
                        break;
                    case "barcode":
                        newPayBill.AddWay = PayBill.AddWays.barcode;
                        break;
                    case "mobilebank":
                        newPayBill.AddWay = PayBill.AddWays.mobilebank;
                        break;
                    case "sms":
                        newPayBill.AddWay = PayBill.AddWays.sms;
                        break;
                    case "clipBoard":
                        newPayBill.AddWay = PayBill.AddWays.clipBoard;
                        break;
                    case "sabzpardaz":
                        newPayBill.AddWay = PayBill.AddWays.sabzpardaz;
                        break;
                    case "undefined":
                        newPayBill.AddWay = PayBill.AddWays.undefined;
                        break;
                    case "null":
                        newPayBill.AddWay = PayBill.AddWays.undefined;
                        break;
                    default:
                        break;

                }
            }

            // getInt accepts either a number or a numeric string. JSON null is excluded because
            // getString renders it as "null".
            if (jsonObject.has("bill_issuance_month") && jsonObject.getString("bill_issuance_month") != null && !jsonObject.getString("bill_issuance_month").equals("null")) {
                newPayBill.billIssuanceMonth = jsonObject.getInt("bill_issuance_month");
            }
            if (jsonObject.has("bill_issuance_year") && jsonObject.getString("bill_issuance_year") != null && !jsonObject.getString("bill_issuance_year").equals("null")) {
                newPayBill.billIssuanceYear = jsonObject.getInt("bill_issuance_year");
            }
            // The extra bill info is applied to the PayBill's bill through setExtraInfo and update
            // before the PayBill itself is stored.
            if (jsonObject.has("bill_info") && !jsonObject.getString("bill_info").equals("null")) {
                newPayBill.getBill().setExtraInfo(jsonObject.getString("bill_info"));
                newPayBill.getBill().update("", jsonObject.getString("bill_info"));
            }

            if (jsonObject.has("bill_archive")) {
                // get returns the parsed JSON value, so only the string "1" equals "1" here. A
                // numeric 1 or any other value passes false to setArchive.
                newPayBill.setArchive(jsonObject.get("bill_archive").equals("1"));
            }

            // The returned instance replaces the local one, so the name update below and the
            // return value both refer to the stored record, which update() then persists.
            newPayBill = PayBill.createOrUpdate(newPayBill);
            if (jsonObject.has("name") && !jsonObject.getString("name").equals("null") && jsonObject.getString("name") != null) {
                newPayBill.getBill().update(jsonObject.getString("name"));
                newPayBill.update();
            }
            return newPayBill;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This function get object and if it is a jsonObject
     * set data to mergedUnit table
     * if it is a jsonArray
     * create a mergedUnit from each jsonArray and set it to mergedUnit table
     */
    public static void saveToMergedUnitTable(String syncString) {
        // Follows the same dispatch as saveToPayBillTable. An object gives one merged unit, an
        // array gives one per element, and anything else saves nothing.
        Object object = null;
        try {
            object = new JSONTokener(syncString).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object instanceof JSONObject) {
            parseMergedUnit((JSONObject) object);

        } else if (object instanceof JSONArray) {
            JSONArray json = (JSONArray) object;
            for (int i = 0; i < json.length(); i++) {
                try {
                    parseMergedUnit((JSONObject) json.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * id, name and type are read first. createOrUpdate sits outside the try, so a JSONException
     * anywhere still saves the unit with the fields set so far. For example, a missing "name"
     * saves a unit that has its server id but no title.
     */
    public static void parseMergedUnit(JSONObject jsonObject1) {
        MergedUnit newMergedUnit = new MergedUnit();
        try {
            newMergedUnit.setSpMergedUnitId(jsonObject1.getLong("id"));
            newMergedUnit.setTitle(jsonObject1.getString("name"));
            // Any type other than exactly "house" is treated as a building unit.
            if (jsonObject1.getString("type").equals("house")) {
                newMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            } else {
                newMergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
            }

            // Skips both JSON null, which equals null in Android's org.json, and the literal text
            // "null".
            if (jsonObject1.has("latitude") && !jsonObject1.get("latitude").equals(null) && !jsonObject1.get("latitude").equals("null")) {
                newMergedUnit.setLatitude(jsonObject1.getString("latitude"));
            }

            if (jsonObject1.has("longitude") && !jsonObject1.get("longitude").equals(null) && !jsonObject1.get("longitude").equals("null")) {
                newMergedUnit.setLongitude(jsonObject1.getString("longitude"));
            }

            // These optional fields are skipped only for JSON null. getLong and getInt also accept
            // numeric strings.
            if (jsonObject1.has("building_id") && jsonObject1.get("building_id") != null && !jsonObject1.get("building_id").equals(null)) {
                newMergedUnit.setBuildingId(jsonObject1.getLong("building_id"));
            }
            if (jsonObject1.has("credit") && jsonObject1.get("credit") != null && !jsonObject1.get("credit").equals(null)) {
                newMergedUnit.setCredit(String.valueOf(jsonObject1.getLong("credit")));
            }
            if (jsonObject1.has("area") && jsonObject1.get("area") != null && !jsonObject1.get("area").equals(null)) {
                newMergedUnit.setArea(jsonObject1.getString("area"));
            }
            if (jsonObject1.has("people") && jsonObject1.get("people") != null && !jsonObject1.get("people").equals(null)) {
                newMergedUnit.setPeopleCount(jsonObject1.getInt("people"));
            }
            if (jsonObject1.has("admin_note") && jsonObject1.get("admin_note") != null && !jsonObject1.get("admin_note").equals(null)) {
                newMergedUnit.setNote(jsonObject1.getString("admin_note"));
            }

            // Building, occupant and permission details are read only for building units. House
            // units keep just the common fields above.
            if(newMergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)){
                if(jsonObject1.has("building")){
                    // The building's coordinates are read after the unit's own, so when "building"
                    // is present they overwrite any latitude and longitude set above.
                    JSONObject buildingJson = new JSONObject(jsonObject1.getString("building"));
                    newMergedUnit.setBuildingTitle(buildingJson.getString("name_building"));
                    newMergedUnit.setLatitude(buildingJson.getString("latitude_building"));
                    newMergedUnit.setLongitude(buildingJson.getString("longitude_building"));
                }
                if(jsonObject1.has("building_users")){

                    JSONObject building_users = new JSONObject(jsonObject1.getString("building_users"));
                    String user_type  = building_users.getString("user_type");
                    // Owners have no landlord lookup. Tenants and landlords also copy the
                    // landlord's name and mobile when that object exists. Any other user_type
                    // leaves the occupant fields unset.
                    switch (user_type) {
                        case "owner":
                            newMergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
                            newMergedUnit.setOccupantName(building_users.getString("user_name"));
                            newMergedUnit.setOccupantMobile(building_users.getString("mobile"));
                            break;
                        case "tenant":
                            newMergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);
                            newMergedUnit.setOccupantName(building_users.getString("user_name"));
                            newMergedUnit.setOccupantMobile(building_users.getString("mobile"));
                            if(jsonObject1.has("building_users_landlord")){
                                JSONObject landlord = new JSONObject(jsonObject1.getString("building_users_landlord"));
                                newMergedUnit.setOwnerName(landlord.getString("user_name_landlord"));
                                newMergedUnit.setOwnerMobile(landlord.getString("mobile_landlord"));
                            }
                            break;
                        case "landlord":
                            newMergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                            newMergedUnit.setOccupantName(building_users.getString("user_name"));
                            newMergedUnit.setOccupantMobile(building_users.getString("mobile"));
                            if(jsonObject1.has("building_users_landlord")){
                                JSONObject landlord = new JSONObject(jsonObject1.getString("building_users_landlord"));
                                newMergedUnit.setOwnerName(landlord.getString("user_name_landlord"));
                                newMergedUnit.setOwnerMobile(landlord.getString("mobile_landlord"));
                            }
                            break;
                    }
                }

                if(jsonObject1.has("permission_status") && !jsonObject1.getString("permission_status").equals("null")){

                    String permission_status = jsonObject1.getString("permission_status");
                    // Each listed text maps to the PermissionStatus value of the same name; an
                    // unlisted status leaves the permission unset.
                    switch (permission_status){
                        case "pending":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                            break;
                        case "rejected":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected);
                            break;
                        case "rejected_report":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected_report);
                            break;
                        case "accepted_new":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_new);
                            break;
                        case "accepted_merge":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_merge);
                            break;
                        case "accepted_old":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_old);
                            break;
                        case "deleted":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.deleted);
                            break;
                        case "unsubscribe":
                            newMergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.unsubscribe);
                            break;
                    }

                }

            }
            // "energy" is an array of arrays, and only the first object of each inner array is
            // parsed. For example, [[{water}],[],[{gas}]] gives two consumption rows and skips the
            // empty entry. An element that is not an array throws and ends parsing of this unit.
            if(jsonObject1.has("energy")) {
                JSONArray energyJson= jsonObject1.getJSONArray("energy");
                for(int i = 0 ; i < energyJson.length() ; i++){
                    JSONArray arrayEnergy = energyJson.getJSONArray(i);
                    if(arrayEnergy != null  && arrayEnergy.length() >0){
                        parseMergedUnitEnergy(newMergedUnit,arrayEnergy.getJSONObject(0));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MergedUnit.createOrUpdate(newMergedUnit);
    }

    /**
     * bill_type_id "1", "2" and "3" map to Water, Electricy and Gas. It also stores the meter
     * number on the unit's building-level field when unit_type is "build", and on the unit-level
     * field otherwise.
     */
    public static void parseMergedUnitEnergy(MergedUnit mergedUnit,JSONObject jsonObject) throws JSONException {
        ConsumptionMergedUnit newMergedUnitEnergy = new ConsumptionMergedUnit();
        String type = jsonObject.getString("bill_type_id");
        switch (type) {
            case "1":
                newMergedUnitEnergy.setCompany(Bill.BillCompany.Water);
                if(jsonObject.getString("unit_type").equals("build")){
                    mergedUnit.buildingWater = jsonObject.getString("number");
                }else{
                    mergedUnit.unitWater = jsonObject.getString("number");
                }
                break;
            case "2":
                newMergedUnitEnergy.setCompany(Bill.BillCompany.Electricy);
                if(jsonObject.getString("unit_type").equals("build")){
                    mergedUnit.buildingElec = jsonObject.getString("number");
                }else{
                    mergedUnit.unitElec = jsonObject.getString("number");
                }
                break;
            case "3":
                newMergedUnitEnergy.setCompany(Bill.BillCompany.Gas);
                if(jsonObject.getString("unit_type").equals("build")){
                    mergedUnit.buildingGas = jsonObject.getString("number");
                }else{
                    mergedUnit.unitGas = jsonObject.getString("number");
                }
                break;

            default:
                break;

        }
        // "build" marks the consumption as shared and "unit" as not shared. Any other value leaves
        // the default share flag.
        switch (jsonObject.getString("unit_type")) {
            case "unit":
                newMergedUnitEnergy.setShare(false);
                break;
            case "build":
                newMergedUnitEnergy.setShare(true);
                break;
        }
        // The nested energy block is chosen by the company set above: "water", "electrical" or
        // "gas".
        JSONObject energys = jsonObject.getJSONObject("energy");
        JSONObject energy = null;
        if(newMergedUnitEnergy.getCompany().equals(Bill.BillCompany.Water)){
            energy = energys.getJSONObject("water");
        }else if(newMergedUnitEnergy.getCompany().equals(Bill.BillCompany.Electricy)){
            energy = energys.getJSONObject("electrical");
        }else if(newMergedUnitEnergy.getCompany().equals(Bill.BillCompany.Gas)){
            energy = energys.getJSONObject("gas");
        }
        // The four figures arrive as strings and are parsed with Double.valueOf. avg_unit goes to
        // the average, user_unit to the value, min_unit to point1 and max_unit to point6.
        newMergedUnitEnergy.setAverage(Double.valueOf(energy.getString("avg_unit")));
        newMergedUnitEnergy.setValue(Double.valueOf(energy.getString("user_unit")));
        newMergedUnitEnergy.setPoint1(Double.valueOf(energy.getString("min_unit")));
        newMergedUnitEnergy.setPoint6(Double.valueOf(energy.getString("max_unit")));
        // The link uses the unit's server id, which parseMergedUnit sets first, before any energy
        // is parsed.
        newMergedUnitEnergy.setSpMrgedUnitId(mergedUnit.spMergedUnitId);
        ConsumptionMergedUnit.createOrUpdate(newMergedUnitEnergy);
        // Persists the meter numbers set on the unit above. parseMergedUnit still calls
        // createOrUpdate on the same unit after all energy items.
        mergedUnit.update();
    }

    /**
     * The whole text must be a JSON array, otherwise nothing is stored. Each element needs a
     * numeric bill_number; a bad element is logged and skipped, and the rest are still created.
     */
    public static void saveToBlackList(String blackListData) {
        try {

            JSONArray jArrayBlackList = new JSONArray(blackListData);
            for (int i = 0; i < jArrayBlackList.length(); i++) {
                JSONObject jBlackListItem;
                try {
                    jBlackListItem = (JSONObject) jArrayBlackList.get(i);
                    DisableSmsBillCode blackListItem = new DisableSmsBillCode();
                    blackListItem.billCode = jBlackListItem.getLong("bill_number");
                    blackListItem.create();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * This function get object and if it is a jsonObject
     * set data to building table
     * if it is a jsonArray
     * create a building from each jsonArray item and set it to building table
     */
    public static void saveToBuilding(String buildingString) {
        // Follows the same object-or-array dispatch as the other save methods, with one
        // parseBuilding call per object.
        Object object = null;
        try {
            object = new JSONTokener(buildingString).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object instanceof JSONObject) {
            parseBuilding((JSONObject) object);

        } else if (object instanceof JSONArray) {
            JSONArray json = (JSONArray) object;
            for (int i = 0; i < json.length(); i++) {
                try {
                    parseBuilding((JSONObject) json.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The name goes through String.valueOf, so a JSON null name is stored as "null". id is
     * required. Any exception, not only JSON errors, skips saving this building.
     */
    public static void parseBuilding(JSONObject jsonObject) {
        Building building = new Building();
        try {
            building.title = String.valueOf(jsonObject.get("name"));
            building.spBuildingId = jsonObject.getLong("id");
            // Matching is case-sensitive. A type outside the three listed keeps buildingType at
            // its default.
            switch (String.valueOf(jsonObject.get("type"))) {
                case "Residential":
                    building.buildingType = Building.BuildingType.Residential;
                    break;
                case "Commercial":
                    building.buildingType = Building.BuildingType.Commercial;
                    break;
                case "Administrative":
                    building.buildingType = Building.BuildingType.Administrative;
                    break;
            }

            if(jsonObject.has("not_verify_factors")) {
                building.setNotVerifyFactors(jsonObject.getInt("not_verify_factors"));
            }

            Building.createOrUpdate(building);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // static data from server
    /**
     * create a billType item from each jsonArray and set it to billType table
     */
    private static void parseBillType(JSONArray billTypeJSONArray) {
        // Each item is turned into one BillTypes row and created; a JSONException skips only that
        // item. For example, {"type":[5],"company_code":[12],"sp_type":3,"sp_type_en_name":"gas"}
        // gives type 5, company code 12, sp type 3 and the Gas company.
        for (int i = 0; i < billTypeJSONArray.length(); i++) {
            try {
                JSONObject billTypeJsonObject = (JSONObject) billTypeJSONArray.get(i);
                BillTypes newBillType = new BillTypes();
                // type and company_code are arrays, and only their first element is used.
                JSONArray type = (JSONArray) billTypeJsonObject.get("type");
                newBillType.setType(Integer.parseInt(String.valueOf(type.get(0))));
                JSONArray companyCode = (JSONArray) billTypeJsonObject.get("company_code");
                newBillType.setCompanyCode(Integer.parseInt(String.valueOf(companyCode.get(0))));

                // The value is turned into text and parsed, so both 3 and "3" give 3.
                newBillType.setSpType(Integer.parseInt(String.valueOf(billTypeJsonObject.get("sp_type"))));
                // An unlisted English name leaves the type name unset, and the row is still
                // created.
                switch (String.valueOf(billTypeJsonObject.get("sp_type_en_name"))) {
                    case "water":
                        newBillType.setApTypeName(Bill.BillCompany.Water);
                        break;
                    case "electric":
                        newBillType.setApTypeName(Bill.BillCompany.Electricy);
                        break;
                    case "gas":
                        newBillType.setApTypeName(Bill.BillCompany.Gas);
                        break;
                    case "telephone":
                        newBillType.setApTypeName(Bill.BillCompany.Phone);
                        break;
                    case "tax":
                        newBillType.setApTypeName(Bill.BillCompany.TAX);
                        break;
                    case "police":
                        newBillType.setApTypeName(Bill.BillCompany.Fine);
                        break;
                    case "toll":
                        newBillType.setApTypeName(Bill.BillCompany.CityToll);
                        break;
                    case "irancell":
                        newBillType.setApTypeName(Bill.BillCompany.Irancell);
                        break;
                    case "rightel":
                        newBillType.setApTypeName(Bill.BillCompany.Rightel);
                        break;
                    case "mci":
                        newBillType.setApTypeName(Bill.BillCompany.MCI);
                        break;
                    case "data":
                        newBillType.setApTypeName(Bill.BillCompany.Data);
                        break;
                    case "other":
                        newBillType.setApTypeName(Bill.BillCompany.Other);
                        break;
                }
                newBillType.create();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * create a smsValidNumber item from each jsonArray and set it to smsValidNumber table
     */
    public static void parseValidNumbers(JSONArray smsValidNumbersJSONArray) {
        // Each element is cast to String and becomes one SmsValidNumber row; a JSON read error
        // skips only that element.
        for (int i = 0; i < smsValidNumbersJSONArray.length(); i++) {
            try {
                String smsValidNumbersJsonString = (String) smsValidNumbersJSONArray.get(i);
                SmsValidNumber newSmsValidNumber = new SmsValidNumber();
                newSmsValidNumber.setNumber(smsValidNumbersJsonString);
                SmsValidNumber.create(newSmsValidNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Empties exactly the three tables that the static fetch refills. ProvinceSmsDataDisable is
     * not cleared here.
     */
    public static void clearStaticData() {
        ProvinceSmsData.clearAll();
        BillTypes.clearAll();
        SmsValidNumber.clearAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * create provinceSmsData items from each jsonArray item (per city)
     * and set them to provinceSmsData table
     */
    public static void parseProvinceSmsData(JSONArray provinceSmsDataJSONArray) {
        // Each item needs a "data" object and a numeric sp_city_id. For example,
        // {"sp_city_id":7,"data":{"1":{...},"3":{...}}} gives two ProvinceSmsData rows for city 7.
        // A JSONException skips just that city.
        for (int i = 0; i < provinceSmsDataJSONArray.length(); i++) {
            try {
                JSONObject provinceSmsDataObj1 = (JSONObject) provinceSmsDataJSONArray.get(i);
                JSONObject provinceSmsDataObj = (JSONObject) provinceSmsDataObj1.get("data");
                String dob = CustomGson.getGson().toJson(provinceSmsDataObj);
                Log.e("jsonjson", dob);
                // The id is read as a long, then turned into text and parsed back to an int when
                // saved. An id beyond int range throws NumberFormatException there, which the
                // catch in that method handles.
                String citySpId = String.valueOf(provinceSmsDataObj1.getLong("sp_city_id"));
                saveToProvinceSmsData(provinceSmsDataObj, citySpId);

            } catch (JSONException e) {
                Log.d("***province sms data", "error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the keys "1" to "4" of the city's data, and each present key yields one row. The
     * bill type id is taken from the inner bill_type_id field, not from the key. One catch covers
     * all four blocks, so a failure stops the later keys for this city while rows already created
     * stay.
     */
    private static void saveToProvinceSmsData (JSONObject provinceSmsDataObj,String citySpId){
        JSONObject waterObject = null;
        JSONObject elecObject = null;
        JSONObject gasObject = null;
        JSONObject telObject = null;
        if (provinceSmsDataObj != null) {
            try {

                if (provinceSmsDataObj.has("1"))
                    waterObject = (JSONObject) provinceSmsDataObj.get("1");
                if (provinceSmsDataObj.has("2"))
                    elecObject = (JSONObject) provinceSmsDataObj.get("2");
                if (provinceSmsDataObj.has("3"))
                    gasObject = (JSONObject) provinceSmsDataObj.get("3");
                if (provinceSmsDataObj.has("4"))
                    telObject = (JSONObject) provinceSmsDataObj.get("4");
                
                if (waterObject != null) {
                    ProvinceSmsData newProvinceSmsData = new ProvinceSmsData();
                    newProvinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                    // The getInt result is turned into text and parsed back, so the stored id
                    // equals the integer value of bill_type_id.
                    newProvinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(waterObject.getInt("bill_type_id"))));
                    newProvinceSmsData.setSmsNumber(String.valueOf(waterObject.get("sms_number")));
                    newProvinceSmsData.setPattern(String.valueOf(waterObject.get("pattern")));
                    newProvinceSmsData.setRequiredField(String.valueOf(waterObject.get("required_field")));

                    ProvinceSmsData.create(newProvinceSmsData);
                    Log.d("province", "provinceSmsData_water" + newProvinceSmsData.getCitySpId());
                }
                if (elecObject != null) {
                    ProvinceSmsData provincesmsDataObj = new ProvinceSmsData();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(elecObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(elecObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(elecObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(elecObject.get("required_field")));

                    ProvinceSmsData.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_elec" + provincesmsDataObj.getCitySpId());
                }
                if (gasObject != null) {
                    ProvinceSmsData provincesmsDataObj = new ProvinceSmsData();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(gasObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(gasObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(gasObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(gasObject.get("required_field")));

                    ProvinceSmsData.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_gas" + provincesmsDataObj.getCitySpId());
                }
                if (telObject != null) {
                    ProvinceSmsData provincesmsDataObj = new ProvinceSmsData();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(telObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(telObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(telObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(telObject.get("required_field")));

                    ProvinceSmsData.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_phone" + provincesmsDataObj.getCitySpId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Mirrors parseProvinceSmsData but writes to ProvinceSmsDataDisable. getStaticDataFromServer
     * reaches it only when the deactivated section is present and every earlier section parsed.
     */
    public static void parseDeactiveProvinceSmsData(JSONArray provinceSmsDataJSONArray) {
        for (int i = 0; i < provinceSmsDataJSONArray.length(); i++) {
            try {
                JSONObject provinceSmsDataObj1 = (JSONObject) provinceSmsDataJSONArray.get(i);
                JSONObject provinceSmsDataObj = (JSONObject) provinceSmsDataObj1.get("data");
                String citySpId = String.valueOf(provinceSmsDataObj1.getLong("sp_city_id"));
                saveToProvinceSmsDataDisable(provinceSmsDataObj, citySpId);

            } catch (JSONException e) {
                Log.d("***province sms data", "error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same key handling and error scope as saveToProvinceSmsData: keys "1" to "4", one row per
     * present key, and one catch for the city.
     */
    private static void saveToProvinceSmsDataDisable(JSONObject provinceSmsDataObj, String citySpId) {
        JSONObject waterObject = null;
        JSONObject elecObject = null;
        JSONObject gasObject = null;
        JSONObject telObject = null;
        if (provinceSmsDataObj != null) {
            try {

                if (provinceSmsDataObj.has("1"))
                    waterObject = (JSONObject) provinceSmsDataObj.get("1");
                if (provinceSmsDataObj.has("2"))
                    elecObject = (JSONObject) provinceSmsDataObj.get("2");
                if (provinceSmsDataObj.has("3"))
                    gasObject = (JSONObject) provinceSmsDataObj.get("3");
                if (provinceSmsDataObj.has("4"))
                    telObject = (JSONObject) provinceSmsDataObj.get("4");

                if (waterObject != null) {
                    ProvinceSmsDataDisable newProvinceSmsDataDisable = new ProvinceSmsDataDisable();
                    newProvinceSmsDataDisable.setCitySpId(Integer.parseInt(citySpId));
                    newProvinceSmsDataDisable.setBillTypeId(Integer.parseInt(String.valueOf(waterObject.getInt("bill_type_id"))));
                    newProvinceSmsDataDisable.setSmsNumber(String.valueOf(waterObject.get("sms_number")));
                    newProvinceSmsDataDisable.setPattern(String.valueOf(waterObject.get("pattern")));
                    newProvinceSmsDataDisable.setRequiredField(String.valueOf(waterObject.get("required_field")));

                    ProvinceSmsDataDisable.create(newProvinceSmsDataDisable);
                    Log.d("province", "provinceSmsData_water" + newProvinceSmsDataDisable.getCitySpId());
                }
                if (elecObject != null) {
                    ProvinceSmsDataDisable provincesmsDataObj = new ProvinceSmsDataDisable();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(elecObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(elecObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(elecObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(elecObject.get("required_field")));

                    ProvinceSmsDataDisable.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_elec" + provincesmsDataObj.getCitySpId());
                }
                if (gasObject != null) {
                    ProvinceSmsDataDisable provincesmsDataObj = new ProvinceSmsDataDisable();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(gasObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(gasObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(gasObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(gasObject.get("required_field")));

                    ProvinceSmsDataDisable.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_gas" + provincesmsDataObj.getCitySpId());
                }
                if (telObject != null) {
                    ProvinceSmsDataDisable provincesmsDataObj = new ProvinceSmsDataDisable();
                    provincesmsDataObj.setCitySpId(Integer.parseInt(citySpId));
                    provincesmsDataObj.setBillTypeId(Integer.parseInt(String.valueOf(telObject.getInt("bill_type_id"))));
                    provincesmsDataObj.setSmsNumber(String.valueOf(telObject.get("sms_number")));
                    provincesmsDataObj.setPattern(String.valueOf(telObject.get("pattern")));
                    provincesmsDataObj.setRequiredField(String.valueOf(telObject.get("required_field")));

                    ProvinceSmsDataDisable.create(provincesmsDataObj);
                    Log.d("province", "provincesmsDataObj_phone" + provincesmsDataObj.getCitySpId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
