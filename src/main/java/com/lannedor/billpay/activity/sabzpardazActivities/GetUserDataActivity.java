/*
 * Fetches reference data and the user's synced records from the server on first launch, writes
 * them into local tables, then opens the main screen. onCreate finishes at once when the stored
 * success flag is set; otherwise it calls getStaticDataFromServer. That method's success callback
 * clears and refills bill types, province SMS settings and valid SMS numbers, then chains
 * getUserDataFromServer. The user sync passes its response to GcmIntentService.parseSyncData and
 * then calls nextPage, which sets the flag and starts MainActivity. The public static parse and
 * save helpers turn JSON into pay bills, merged units with consumption figures, buildings and
 * blocked bill codes, and need no activity instance.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BillPayWay;
import com.lannedor.billpay.db.BillTypes;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.ConsumptionMergedUnit;
import com.lannedor.billpay.db.DisableSmsBillCode;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.ProvinceSmsData;
import com.lannedor.billpay.db.ProvinceSmsDataDisable;
import com.lannedor.billpay.db.SmsValidNumber;
import com.lannedor.billpay.gcm_services.GcmIntentService;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiUserData;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shown while first-launch data loads. Its static helpers can also be called on their own, without
 * this activity's lifecycle.
 */
public class GetUserDataActivity extends AppCompatActivity {

    final static String GET_USER_DATA_ACTIVITY_LABEL_LOG = "*******";
    /**
     * Set to true only by nextPage, together with the GetUserDataSuccessfull preference. Being
     * static, it lasts for the process rather than for one activity instance.
     */
    static boolean successfullGetData = false;

    // ============================================================================================
    //                                  GET_DATA_FROM_SERVER_PARSING FUNCTIONS
    // ============================================================================================

    public static void saveToPayBillTable(String Text) {
        // Accepts either a single bill object or an array of them. JSONTokener.nextValue returns a
        // JSONObject, a JSONArray or a primitive. If the text cannot be parsed, the exception is
        // printed and json stays null, so neither branch runs and nothing is saved. A bare
        // primitive is ignored the same way.
        Object json = null;
        try {
            json = new JSONTokener(Text).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json instanceof JSONObject){
            parsePayBill((JSONObject) json);
        }
        else if(json instanceof JSONArray){
            JSONArray array = (JSONArray) json;
            // An element that cannot be read is printed and skipped. The rest of the array is
            // still processed, and each parsePayBill call stores its own bill.
            for (int i = 0; i < array.length() ; i++) {
                try {
                    parsePayBill((JSONObject) array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a PayBill from one server record, stores it through PayBill.createOrUpdate and
     * returns the stored instance. Keys read with get (number, province_id, payment_number,
     * payment_status, notes, amount_debt, payment_deadline, sp_bill_id, payment_data, name) must
     * be present. A missing one throws JSONException, which is printed, and the method returns
     * null. Keys checked with has are optional.
     */
    public static PayBill parsePayBill(JSONObject jsonObject) {
        try {
            PayBill payBill = new PayBill();
            // number and payment_number go through String.valueOf before Long.parseLong, so the
            // server may send them either as text or as numbers.
            payBill.billCode = Long.parseLong(String.valueOf(jsonObject.get("number")));
            // getBill is used before the pay bill is stored, and the province goes onto the linked
            // bill rather than onto the pay bill itself.
            payBill.getBill().bill_province = String.valueOf(jsonObject.get("province_id"));
            payBill.payCode = Long.parseLong(String.valueOf(jsonObject.get("payment_number")));
            // The status may arrive as text or as a number; String.valueOf makes both comparable.
            // Example: 2 becomes "2" and maps to Postponed. Any code other than 1, 2 or 3, such as
            // 0, falls to NoPayed.
            String state = String.valueOf(jsonObject.get("payment_status"));
            if(state.equals("1")){
                payBill.State = Bill.BillState.Payed;
            }else if(state.equals("2")) {
                payBill.State = Bill.BillState.Postponed;
            }else if(state.equals("3")){
                payBill.State = Bill.BillState.ErrorPay;
            }else payBill.State = Bill.BillState.NoPayed;
            // A JSON null is held as JSONObject.NULL, whose string form is "null". Comparing the
            // string form therefore skips both JSON null and the literal text null, and Note and
            // Debit then keep their PayBill defaults.
            if (!String.valueOf(jsonObject.get("notes")).equals("null"))
                payBill.Note = String.valueOf(jsonObject.get("notes"));
            if (!String.valueOf(jsonObject.get("amount_debt")).equals("null"))
                payBill.Debit = Long.parseLong(String.valueOf(jsonObject.get("amount_debt")));
            // JSONObject.NULL reports itself equal to null, so this test skips a JSON null
            // deadline; the inner string check also catches the text null. An unparsable deadline
            // is only printed, and ExpiredTime stays unset instead of the record failing.
            if (!jsonObject.get("payment_deadline").equals(null)) {
                String d = (String.valueOf(jsonObject.get("payment_deadline")));
                if (!d.equals("null")) {
                    // The pattern expects year-month-day, a space, then 24-hour time with seconds.
                    // Locale.US keeps parsing independent of the device locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        payBill.ExpiredTime = simpleDateFormat.parse(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // sp_bill_id is required and parsed as an int.
            payBill.spBillId = Integer.parseInt(String.valueOf(jsonObject.get("sp_bill_id")));
            // The company is derived from the bill code alone, so this must run after billCode is
            // set above.
            payBill.company = Bill.getAutoBillCompany(payBill.billCode);
            // building_id is optional and is parsed only when present and not null.
            if(jsonObject.has("building_id") && !jsonObject.getString("building_id").equals("null"))
                payBill.buildingId = Long.parseLong(String.valueOf(jsonObject.get("building_id")));
            //region Json For Payment Data
            String PayType = "";
            String PayDate = "";
            String RefVal = "";
            // payment_data holds a nested object; String.valueOf gives its JSON text, which is
            // parsed again below. When it is null, no payment type, date, tracking code or card
            // number is set.
            String paymentData = String.valueOf(jsonObject.get("payment_data"));
            if (!paymentData.equals("null")) {
                JSONObject paymentJson = new JSONObject(paymentData);
                PayType = String.valueOf(paymentJson.get("payment_type"));
                PayDate = String.valueOf(paymentJson.get("payment_date"));
                RefVal = String.valueOf(paymentJson.get("refid"));
                payBill.payCardNumber = String.valueOf(paymentJson.get("card_number"));
                //region Payment Way
                switch (PayType) {
                    case "manual":
                        payBill.payWay = BillPayWay.manual;
                        break;
                    case "mobliebank":
                        payBill.payWay = BillPayWay.mobliebank;
                        break;
                    case "mobilebank_external":
                        payBill.payWay = BillPayWay.mobilebank_external;
                        break;
                    case "online":
                        payBill.payWay = BillPayWay.online;
                        break;

                }
                //endregion
                //region Track Code Field
                payBill.TrackingCode = RefVal;
                //endregion
                //region PayDate Field
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Unlike the deadline, the payment date has no null check. A null or malformed
                // value throws ParseException, which is only printed, so PayTime stays unset.
                try {
                    payBill.PayTime = simpleDateFormat.parse(PayDate);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
                //endregion
            }
            //endregion
            if (jsonObject.has("add_type")) {
                int add_state;
                // add_type is mapped in two steps: first text to a number, then number to
                // PayBill.AddWays. Example: "sms" gives 3, which selects AddWays.sms. Both
                // "undefined" and "null" end as AddWays.undefined. Any other text gives -1, which
                // matches no case and leaves AddWay as it was.
                String add_type = jsonObject.getString("add_type");

                switch (add_type) {
                    case "barcode":
                        add_state = 1;
                        break;
                    case "manual":
                        add_state = 0;
                        break;
                    case "sms":
                        add_state = 3;
                        break;
                    case "mobilebank":
                        add_state = 2;
                        break;
                    case "clipBoard":
                        add_state = 4;
                        break;
                    case "sabzpardaz":
                        add_state = 5;
                        break;
                    case "undefined":
                        add_state = 6;
                        break;
                    case "null":
                        add_state = 7;
                        break;
                    default:
                        add_state = -1;
                        break;
                }

                // A new add_type needs a case in both switches. A value added only to the first
                // switch would get a number with no matching case here.
                switch (add_state) {
                    case 0:
                        payBill.AddWay = PayBill.AddWays.manual;
                        break;
                    case 1:
                        payBill.AddWay = PayBill.AddWays.barcode;
                        break;
                    case 2:
                        payBill.AddWay = PayBill.AddWays.mobilebank;
                        break;
                    case 3:
                        payBill.AddWay = PayBill.AddWays.sms;
                        break;
                    case 4:
                        payBill.AddWay = PayBill.AddWays.clipBoard;
                        break;
                    case 5:
                        payBill.AddWay = PayBill.AddWays.sabzpardaz;
                        break;
                    case 6:
                        payBill.AddWay = PayBill.AddWays.undefined;
                        break;
                    case 7:
                        payBill.AddWay = PayBill.AddWays.undefined;
                        break;
                }

            }
            // Issuance month and year are set only when present and not null. getInt also accepts
            // numeric text, but a non-numeric value throws JSONException, which ends the whole
            // parse with null.
            if (jsonObject.has("bill_issuance_month") && jsonObject.getString("bill_issuance_month") != null &&
                    !jsonObject.getString("bill_issuance_month").equals("null"))
                payBill.billIssuanceMonth = jsonObject.getInt("bill_issuance_month");
            if (jsonObject.has("bill_issuance_year") && jsonObject.getString("bill_issuance_year") != null &&
                    !jsonObject.getString("bill_issuance_year").equals("null"))
                payBill.billIssuanceYear = jsonObject.getInt("bill_issuance_year");
            // bill_info goes to the linked Bill before createOrUpdate runs, both as extra info and
            // through update with an empty first argument.
            if (jsonObject.has("bill_info") && !jsonObject.getString("bill_info").equals("null")) {
                payBill.getBill().setExtraInfo(jsonObject.getString("bill_info"));
                payBill.getBill().update("", jsonObject.getString("bill_info"));
            }
            // Archive is set true only when the value equals the string 1; any other value sets it
            // false.
            if (jsonObject.has("bill_archive"))
                payBill.setArchive(jsonObject.get("bill_archive").equals("1"));
            // The result of createOrUpdate replaces payBill, so the name update below and the
            // returned value both act on the instance it returned.
            payBill = PayBill.createOrUpdate(payBill);
            // The name is applied after storing, first on the bill and then through
            // payBill.update. A missing name key throws here, after the bill has already been
            // stored, and the method still returns null.
            if (!jsonObject.getString("name").equals("null") && jsonObject.getString("name") != null) {
                payBill.getBill().update(jsonObject.getString("name"));
                payBill.update();
            }
            return payBill;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same dispatch as saveToPayBillTable: one object or an array of objects. Unparsable text or a
     * primitive saves nothing.
     */
    public static void saveToMergedUnitTable(String Text) {
        Object json = null;
        try {
            json = new JSONTokener(Text).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json instanceof JSONObject){
            parseMergedUnit((JSONObject) json);
        }
        else if(json instanceof JSONArray){
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length() ; i++) {
                try {
                    parseMergedUnit((JSONObject) array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a MergedUnit from a server record, including its building, occupant, permission and
     * per-energy consumption data. The catch only prints, and createOrUpdate runs after it
     * regardless. A JSONException partway through therefore still stores the fields filled before
     * it.
     */
    public static void parseMergedUnit(JSONObject jsonObject) {
        MergedUnit mergedUnit = new MergedUnit();
        try {
            // The server id is set first because parseMergedUnitEnergy copies spMergedUnitId into
            // each consumption record it creates.
            mergedUnit.setSpMergedUnitId(Long.parseLong(String.valueOf(jsonObject.get("id"))));
            mergedUnit.setTitle(jsonObject.getString("name"));
            // Only the exact text house gives a house. Every other type value is treated as a
            // building unit and enters the building block below.
            if(jsonObject.getString("type").equals("house"))
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
            else
                mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
            // Both checks are needed: equals(null) is true for a JSON null, and equals("null")
            // catches the literal text.
            if (!jsonObject.get("latitude").equals(null) && !jsonObject.get("latitude").equals("null"))
                mergedUnit.setLatitude(jsonObject.getString("latitude"));
            if(!jsonObject.get("longitude").equals(null) && !jsonObject.get("longitude").equals("null"))
                mergedUnit.setLongitude(jsonObject.getString("longitude"));
            if (jsonObject.get("building_id") != null && !jsonObject.get("building_id").equals(null))
                mergedUnit.setBuildingId(Long.parseLong(String.valueOf(jsonObject.get("building_id"))));
            // credit, area and admin_note are read unconditionally as text. people is set only
            // when it is not a JSON null.
            mergedUnit.setCredit(jsonObject.getString("credit"));
            mergedUnit.setArea(jsonObject.getString("area"));
            if(jsonObject.get("people") != null && !jsonObject.get("people").equals(null))
                mergedUnit.setPeopleCount(jsonObject.getInt("people"));
            mergedUnit.setNote(jsonObject.getString("admin_note"));
            // For building units, the nested building's coordinates replace the latitude and
            // longitude set above, because they are assigned later.
            if (mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit)) {
                if(jsonObject.has("building")) {
                    // The nested value is read as a string and parsed again, so it works whether
                    // the server sends an object or its JSON text.
                    JSONObject mergedJsonObjectBuilding = new JSONObject(jsonObject.getString("building"));
                    mergedUnit.setBuildingTitle(mergedJsonObjectBuilding.getString("name_building"));
                    mergedUnit.setLatitude(mergedJsonObjectBuilding.getString("latitude_building"));
                    mergedUnit.setLongitude(mergedJsonObjectBuilding.getString("longitude_building"));
                }
                //region building_user
                if (jsonObject.has("building_users")) {
                    JSONObject mergedJsonObjectUser = new JSONObject(jsonObject.getString("building_users"));
                    // owner records only the occupant. tenant and landlord also copy landlord
                    // details when building_users_landlord is present. An unmatched user type
                    // leaves all occupant fields unset.
                    switch (mergedJsonObjectUser.getString("user_type")) {
                        case "owner":
                            mergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
                            mergedUnit.setOccupantName(mergedJsonObjectUser.getString("user_name"));
                            mergedUnit.setOccupantMobile(mergedJsonObjectUser.getString("mobile"));
                            break;
                        case "tenant":
                            mergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);
                            mergedUnit.setOccupantName(mergedJsonObjectUser.getString("user_name"));
                            mergedUnit.setOccupantMobile(mergedJsonObjectUser.getString("mobile"));
                            if (jsonObject.has("building_users_landlord")) {
                                JSONObject mergedJsonObjectOwner = new JSONObject(jsonObject.getString("building_users_landlord"));
                                mergedUnit.setOwnerName(mergedJsonObjectOwner.getString("user_name_landlord"));
                                mergedUnit.setOwnerMobile(mergedJsonObjectOwner.getString("mobile_landlord"));
                            }
                            break;
                        case "landlord":
                            mergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
                            mergedUnit.setOccupantName(mergedJsonObjectUser.getString("user_name"));
                            mergedUnit.setOccupantMobile(mergedJsonObjectUser.getString("mobile"));
                            if (jsonObject.has("building_users_landlord")) {
                                JSONObject mergedJsonObjectOwner = new JSONObject(jsonObject.getString("building_users_landlord"));
                                mergedUnit.setOwnerName(mergedJsonObjectOwner.getString("user_name_landlord"));
                                mergedUnit.setOwnerMobile(mergedJsonObjectOwner.getString("mobile_landlord"));
                            }
                            break;
                    }
                }
                // Status texts map one to one onto BuildingUnits.PermissionStatus. An unmatched or
                // null status leaves the permission unset.
                if (jsonObject.has("permission_status") && !jsonObject.getString("permission_status").equals("null")) {
                    switch (jsonObject.getString("permission_status")) {
                        case "pending":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
                            break;
                        case "rejected":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected);
                            break;
                        case "rejected_report":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.rejected_report);
                            break;
                        case "accepted_new":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_new);
                            break;
                        case "accepted_merge":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_merge);
                            break;
                        case "accepted_old":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.accepted_old);
                            break;
                        case "deleted":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.deleted);
                            break;
                        case "unsubscribe":
                            mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.unsubscribe);
                            break;
                    }
                }
                //endregion
            }
            // energy is an array of arrays, and only the first object of each non-empty inner
            // array is used. Example: [[w],[],[e1,e2]] passes w and then e1 to
            // parseMergedUnitEnergy, and e2 is ignored.
            if (jsonObject.has("energy")) {
                JSONArray energyJsonArray = jsonObject.getJSONArray("energy");
                for (int i = 0; i < energyJsonArray.length(); i++) {
                    JSONArray eachMergedJson = energyJsonArray.getJSONArray(i);
                    if(eachMergedJson != null && eachMergedJson.length() > 0) {
                        JSONObject jsonObject_ = eachMergedJson.getJSONObject(0);
                        parseMergedUnitEnergy(mergedUnit, jsonObject_);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the try block stopped early; by then each handled energy entry has
        // already called update on this unit.
        MergedUnit.createOrUpdate(mergedUnit);
    }

    /**
     * Creates one consumption record for a single energy entry and writes the entry's meter number
     * into the matching field of the unit. bill_type_id 1, 2 and 3 select water, electricity and
     * gas. unit_type build fills the building field and marks the record shared; unit fills the
     * unit field and marks it not shared. Example: bill_type_id 2 with unit_type unit sets
     * unitElec and reads the electrical object.
     */
    public static void parseMergedUnitEnergy(MergedUnit mergedUnit, JSONObject jsonObject_) throws JSONException {
        ConsumptionMergedUnit consumptionMergedUnit = new ConsumptionMergedUnit();
        switch (jsonObject_.getString("bill_type_id")) {
            case "1":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Water);
                // Any unit_type other than build writes the unit field here, while the share
                // switch below sets share only for build or unit.
                if(jsonObject_.getString("unit_type").equals("build"))
                    mergedUnit.buildingWater = jsonObject_.getString("number");
                else mergedUnit.unitWater = jsonObject_.getString("number");
                break;
            case "2":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Electricy);
                if(jsonObject_.getString("unit_type").equals("build"))
                    mergedUnit.buildingElec = jsonObject_.getString("number");
                else mergedUnit.unitElec = jsonObject_.getString("number");
                break;
            case "3":
                consumptionMergedUnit.setCompany(Bill.BillCompany.Gas);
                if(jsonObject_.getString("unit_type").equals("build"))
                    mergedUnit.buildingGas = jsonObject_.getString("number");
                else mergedUnit.unitGas = jsonObject_.getString("number");
                break;
        }
        switch (jsonObject_.getString("unit_type")) {
            case "build":
                consumptionMergedUnit.setShare(true);
                break;
            case "unit":
                consumptionMergedUnit.setShare(false);
                break;
        }

        // The nested energy object is keyed by energy name, and the key is chosen from the company
        // set above. This chain and the first switch must therefore agree.
        JSONObject mergedConsumptionObject = jsonObject_.getJSONObject("energy");
        JSONObject arguments = null;
        if(consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Water))
            arguments = mergedConsumptionObject.getJSONObject("water");
        else if(consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Electricy))
            arguments = mergedConsumptionObject.getJSONObject("electrical");
        else if(consumptionMergedUnit.getCompany().equals(Bill.BillCompany.Gas))
            arguments = mergedConsumptionObject.getJSONObject("gas");
        // All four figures arrive as text and are converted with Double.valueOf. The average, the
        // user's value, the minimum and the maximum go to average, value, point1 and point6.
        consumptionMergedUnit.setAverage(Double.valueOf(arguments.getString("avg_unit")));
        consumptionMergedUnit.setValue(Double.valueOf(arguments.getString("user_unit")));
        consumptionMergedUnit.setPoint1(Double.valueOf(arguments.getString("min_unit")));
        consumptionMergedUnit.setPoint6(Double.valueOf(arguments.getString("max_unit")));
        // Links the record to its unit by server id, so the caller must set that id before calling
        // here.
        consumptionMergedUnit.setSpMrgedUnitId(mergedUnit.spMergedUnitId);
        ConsumptionMergedUnit.createOrUpdate(consumptionMergedUnit);

        // update is called once per entry, after that entry's meter number has been written to the
        // unit. parseMergedUnit calls createOrUpdate on the same unit afterwards.
        mergedUnit.update();

    }


    /**
     * Unlike the other save methods, this accepts only a JSON array. An object or unparsable text
     * throws in the constructor, is printed, and nothing is stored. Each element adds its
     * bill_number as one DisableSmsBillCode row; an element that fails is skipped.
     */
    public static void saveToBlackList(String Text) {
        try {
            JSONArray json = new JSONArray(Text);
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) json.get(i);
                    DisableSmsBillCode disableSmsBillCode = new DisableSmsBillCode();
                    disableSmsBillCode.billCode = Long.parseLong(String.valueOf(jsonObject.get("bill_number")));
                    disableSmsBillCode.create();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------- Parsing Building Sync ------------------------
    public static void saveToBuilding(String Text) {
        // One building object or an array of them, dispatched the same way as saveToPayBillTable.
        Object json = null;
        try {
            json = new JSONTokener(Text).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json instanceof JSONObject){
            parseBuilding((JSONObject) json);
        }
        else if(json instanceof JSONArray){
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length() ; i++) {
                try {
                    parseBuilding((JSONObject) array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Catches every Exception, including a non-numeric id, so a bad record is printed and nothing
     * is stored. A type other than Residential, Commercial or Administrative leaves buildingType
     * unset. not_verify_factors is optional.
     */
    public static void parseBuilding(JSONObject jsonObject) {
        Building building = new Building();
        try {
            building.title = String.valueOf(jsonObject.get("name"));
            building.spBuildingId = Long.parseLong(String.valueOf(jsonObject.get("id")));
            String BuildType = String.valueOf(jsonObject.get("type"));
            switch (BuildType) {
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
            if (jsonObject.has("not_verify_factors"))
                building.setNotVerifyFactors(jsonObject.getInt("not_verify_factors"));
            Building.createOrUpdate(building);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ------------------------------- End Parsing ----------------------------------

    private static String getValue(String tag, Element element) {
        // Returns the text of the first child of the first element with the given tag. If no such
        // element exists, item(0) returns null and the chained call throws NullPointerException.
        // An element with no children gives a null node.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }
    // INIT (ON CREATE)
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the success check, so a completed run closes right after
        // setting it.
        setContentView(R.layout.activity_get_user_data);

        // close if activity was past successful already
        if(Pref.get(GetUserDataActivity.this, "GetUserDataSuccessfull", false)){
            // GetUserDataSuccessfull becomes true only in nextPage. Once a sync has completed,
            // every later launch finishes here at once.
            finish();
            return;
        }
        // Reaching this line means the flag read as false; writing false stores the key explicitly
        // with the same effective value.
        Pref.set(GetUserDataActivity.this, "GetUserDataSuccessfull", false);

        // INITIALIZE CURRENT ACTIVITY
        SabzpardazApp.getInstance();
        // The activity is registered as current only when the application context exists.
        if(SabzpardazApp.getContext() != null)
            SabzpardazApp.getInstance().setCurrentActivity(this);

        Static.getHelper(this);
        //--------------------------------------------------------------------
        // Get static data from server (not from push), then get user data (true),
        // without toast (false).
        getStaticDataFromServer(GetUserDataActivity.this, false, true, false);
    }


    // ============================================================================================
    //                                 GET_STATIC_DATA_FROM_SERVER_FUNCTIONS
    // ============================================================================================
    public static void getStaticDataFromServer(final Context context, boolean getUserDataFromPush, final boolean getUserDataFromServer, final boolean withToast){
        // getUserDataFromPush picks which endpoint is called. getUserDataFromServer decides
        // whether the user sync follows a successful response. withToast controls only the
        // messages shown when this request fails. When ApiAccess.forceOnline returns true, nothing
        // is requested.
        try {
            if(ApiAccess.forceOnline(context, 0, true))
                return;
            // Call static data API:
            ApiUserData apiUserData = new ApiUserData(context);
            // The callback is registered before the request below is sent, so it is in place when
            // the result arrives.
            apiUserData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Response) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // Existing static tables are cleared before the response is parsed. If
                        // parsing then fails partway, the tables hold only what was written before
                        // the failure.
                        clearStaticData();
                        //region -------------------------------- Extract Data From Server ----------------------------
                        try {
                            // The response is raw bytes decoded as UTF-8, with the payload under
                            // data. The parts are parsed in order, and an exception in one skips
                            // the rest. It is only logged, and the user sync below still runs.
                            JSONObject data = (JSONObject) new JSONObject(new String((byte[]) Response, "UTF-8")).get("data");
                            parseBillType((JSONArray) data.get("bill_type"));
                            parseProvinceSmsData((JSONArray) data.get("all_province_sms_data"));
                            parseValidNumbers((JSONArray) data.get("sms_valid_numbers"));
                            JSONArray deactive_all_province_sms_data =  (JSONArray) data.get("all_province_sms_data_deactive");
                            if(deactive_all_province_sms_data != null)
                                parseDeactiveProvinceSmsData(deactive_all_province_sms_data);

                        } catch (Exception e) {
                            e.printStackTrace();
                            android.util.Log.v("getstaticdata", e.getMessage());
                        }
                        //endregion --------------------------------------------------------------------------------

                        //region ---------------------------------Get User Data From Server------------------------------------
                        if(getUserDataFromServer) {
                            /** Get user Data from Server */
                            getUserDataFromServer(context);
                        }
                        //endregion -------------------------------------------------------------------------------
                    } else {
                        // The failure message comes from the API result and is shown only when
                        // withToast is set.
                        if(withToast)
                            new MessageToast(context, Message).show(0);
                    }
                }
            });
            // Both calls report their result to the callback registered above.
            if (getUserDataFromPush) {
               apiUserData.getStaticDataPush();
            }
            else {
                apiUserData.getStaticData();
            }
        }
        catch (Exception e) {
            // Any exception while setting up or sending the request lands here. The user sees a
            // retry message only when withToast is set.
            if(withToast)
                new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }

    /**
     * Fetches the user's synced records. On success it hands the raw response to
     * GcmIntentService.parseSyncData and then calls nextPage. Failure messages here are always
     * shown, with no toast flag. context must be an Activity because nextPage finishes it.
     */
    public static void getUserDataFromServer(final Context context){
        try {
            if(ApiAccess.forceOnline(context, 0, true))
                return;

            // Call user sync data API:
            ApiUserData apiUserData = new ApiUserData(context);
            apiUserData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Response) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {

                        //region ---------------------------------Get User Data From Server------------------------------------
                        GcmIntentService.parseSyncData(Response);
                        // nextPage runs only after parseSyncData returns, so the main screen opens
                        // once the sync response has been handled.
                        nextPage(context);
                        //endregion -------------------------------------------------------------------------------

                    } else {
                        new MessageToast(context, Message).show(0);
                    }
                }
            });
            apiUserData.getUserSyncData();
        }
        catch (Exception e) {
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }

    /**
     * Marks the first sync complete, both in the static field and in the preference that onCreate
     * checks. It then opens MainActivity and closes the calling activity. The cast needs an
     * Activity context; a plain Context would throw ClassCastException after the new activity has
     * already been started.
     */
    private static void nextPage(Context context) {
        successfullGetData = true;
        Pref.set(context, "GetUserDataSuccessfull", true);
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * True when at least one of the Bill, MergedUnit or PayBill tables has a row. Each check calls
     * all() and compares its size with zero.
     */
    public boolean userHasData() {
        if(Bill.all().size() > 0 || MergedUnit.all().size() > 0 || PayBill.all().size() > 0)
            return true;
        else
            return false;
    }

    // ============================================================================================
    //                                  PROVINCE_SMS_DATA_FUNCTIONS
    // ============================================================================================

    public static void parseProvinceSmsData(JSONArray jsonArray) {
        // Each element holds a data object and an sp_city_id. The city id is passed on as text and
        // parsed to an int when rows are created. A JSONException in one element is logged, and
        // the loop moves on.
        for (int i = 0; i < jsonArray.length() ; i++) {
            try {
                JSONObject data = (JSONObject) ((JSONObject) jsonArray.get(i)).get("data");
                String citySpId = ((JSONObject) jsonArray.get(i)).get("sp_city_id").toString();
                GetUserDataActivity.saveToProvinceSmsData(data, citySpId);
            } catch (JSONException e) {
                Log.d("***province sms data", "error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one BillTypes row per element. type and company_code arrive as arrays and only their
     * first entry is used; for example, a type of [5] becomes 5. sp_type_en_name chooses the
     * company. An unmatched name leaves the company unset, but the row is still created.
     */
    private static void parseBillType(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length() ; i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                BillTypes billType = new BillTypes();
                billType.setType(Integer.parseInt(String.valueOf(((JSONArray) jsonObject.get("type")).get(0))));
                billType.setCompanyCode(Integer.parseInt(String.valueOf(((JSONArray) jsonObject.get("company_code")).get(0))));
                billType.setSpType(Integer.parseInt(String.valueOf(jsonObject.get("sp_type"))));
                String bill = String.valueOf(jsonObject.get("sp_type_en_name"));
                switch (bill) {
                    case "water":
                        billType.setApTypeName(Bill.BillCompany.Water);
                        break;
                    case "electric":
                        billType.setApTypeName(Bill.BillCompany.Electricy);
                        break;
                    case "gas":
                        billType.setApTypeName(Bill.BillCompany.Gas);
                        break;
                    case "telephone":
                        billType.setApTypeName(Bill.BillCompany.Phone);
                        break;
                    case "police":
                        billType.setApTypeName(Bill.BillCompany.Fine);
                        break;
                    case "mci":
                        billType.setApTypeName(Bill.BillCompany.MCI);
                        break;
                    case "irancell":
                        billType.setApTypeName(Bill.BillCompany.Irancell);
                        break;
                    case "rightel":
                        billType.setApTypeName(Bill.BillCompany.Rightel);
                        break;
                    case "data":
                        billType.setApTypeName(Bill.BillCompany.Data);
                        break;
                    case "toll":
                        billType.setApTypeName(Bill.BillCompany.CityToll);
                        break;
                    case "tax":
                        billType.setApTypeName(Bill.BillCompany.TAX);
                        break;
                    case "other":
                        billType.setApTypeName(Bill.BillCompany.Other);
                        break;
                }
                billType.create();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element is a phone number string stored as one SmsValidNumber row. A JSONException
     * skips only that element.
     */
    public static void parseValidNumbers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length() ; i++) {
            try {
                String validNumber = (String) jsonArray.get(i);
                SmsValidNumber smsValidNumber = new SmsValidNumber();
                smsValidNumber.setNumber(validNumber);
                SmsValidNumber.create(smsValidNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Empties the three tables that parseBillType, parseProvinceSmsData and parseValidNumbers
     * fill, so a successful static sync starts them empty before refilling.
     */
    public static void clearStaticData() {
        ProvinceSmsData.clearAll();
        BillTypes.clearAll();
        SmsValidNumber.clearAll();
    }

    /**
     * data is keyed by bill type: 1, 2, 3 and 4 for water, electricity, gas and phone, as the
     * regions below mark. Each present key adds one ProvinceSmsData row for the same city; keys 1
     * and 3, for example, give two rows. One try covers all four, so a failure such as a
     * non-numeric city id stops that key and those after it. A null data is skipped.
     */
    private static void saveToProvinceSmsData(JSONObject data, String citySpId) {
        if(data != null)
        try {
            JSONObject provincesmsDataObj = null;
            JSONObject provincesmsDataObj_elec = null;
            JSONObject provincesmsDataObj_gas = null;
            JSONObject provincesmsDataObj_phone = null;
            // Each key is optional. A missing key leaves its variable null, and its region below
            // is skipped.
            if(data.has("1"))
                provincesmsDataObj = (JSONObject) data.get("1");
            if(data.has("2"))
                provincesmsDataObj_elec = (JSONObject) data.get("2");
            if(data.has("3"))
                provincesmsDataObj_gas = (JSONObject) data.get("3");
            if(data.has("4"))
                provincesmsDataObj_phone = (JSONObject) data.get("4");


            //region -----------------------------------------------Water------------------------------------------------------------
            if(provincesmsDataObj != null) {
                ProvinceSmsData provinceSmsData = new ProvinceSmsData();
                provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                // bill_type_id is taken from the nested object, not from the key the object was
                // found under.
                provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj.get("bill_type_id"))));
                provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj.get("sms_number")));
                provinceSmsData.setPattern(String.valueOf(provincesmsDataObj.get("pattern")));
                provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj.get("required_field")));
                ProvinceSmsData.create(provinceSmsData);
                android.util.Log.d("province", "provinceSmsData_water" + provinceSmsData.getCitySpId());
            //endregion ---------------------------------Water---------------------------------------------------------------------------
            }

            //region -----------------------------------------------Electricity------------------------------------------------------
            if(provincesmsDataObj_elec != null) {
                ProvinceSmsData provinceSmsData = new ProvinceSmsData();
                provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_elec.get("bill_type_id"))));
                provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_elec.get("sms_number")));
                provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_elec.get("pattern")));
                provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_elec.get("required_field")));
                ProvinceSmsData.create(provinceSmsData);
                android.util.Log.d("province", "provincesmsDataObj_elec" + provinceSmsData.getCitySpId());
            //endregion --------------------------------------Electricity------------------------------------------------------------
            }

            //region -----------------------------------------------Gas--------------------------------------------------------------
            if(provincesmsDataObj_gas != null) {
                ProvinceSmsData provinceSmsData = new ProvinceSmsData();
                provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_gas.get("bill_type_id"))));
                provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_gas.get("sms_number")));
                provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_gas.get("pattern")));
                provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_gas.get("required_field")));
                ProvinceSmsData.create(provinceSmsData);
                android.util.Log.d("province", "provincesmsDataObj_gas" + provinceSmsData.getCitySpId());
                //endregion --------------------------------------Gas--------------------------------------------------------------
            }

            //region -----------------------------------------------PhoneBill------------------------------------------------------------
            if(provincesmsDataObj_phone != null) {
                ProvinceSmsData provinceSmsData = new ProvinceSmsData();
                provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_phone.get("bill_type_id"))));
                provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_phone.get("sms_number")));
                provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_phone.get("pattern")));
                provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_phone.get("required_field")));
                ProvinceSmsData.create(provinceSmsData);
                android.util.Log.d("province", "provincesmsDataObj_phone" + provinceSmsData.getCitySpId());
                //endregion --------------------------------------PhoneBill-------------------------------------------------------------
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Same element layout and per-element error handling as parseProvinceSmsData. Each city's data
     * goes to saveToProvinceSmsDataDisable instead.
     */
    public static void parseDeactiveProvinceSmsData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length() ; i++) {
            try {
                JSONObject data = (JSONObject) ((JSONObject) jsonArray.get(i)).get("data");
                String citySpId = ((JSONObject) jsonArray.get(i)).get("sp_city_id").toString();
                GetUserDataActivity.saveToProvinceSmsDataDisable(data, citySpId);
            } catch (JSONException e) {
                Log.d("***province sms data", "error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same key layout and failure handling as saveToProvinceSmsData, with each present key adding
     * a ProvinceSmsDataDisable row.
     */
    private static void saveToProvinceSmsDataDisable(JSONObject data, String citySpId) {
        if(data != null)
            try {
                JSONObject provincesmsDataObj = null;
                JSONObject provincesmsDataObj_elec = null;
                JSONObject provincesmsDataObj_gas = null;
                JSONObject provincesmsDataObj_phone = null;
                if(data.has("1"))
                    provincesmsDataObj = (JSONObject) data.get("1");
                if(data.has("2"))
                    provincesmsDataObj_elec = (JSONObject) data.get("2");
                if(data.has("3"))
                    provincesmsDataObj_gas = (JSONObject) data.get("3");
                if(data.has("4"))
                    provincesmsDataObj_phone = (JSONObject) data.get("4");

                //region -----------------------------------------------Water------------------------------------------------------------
                if(provincesmsDataObj != null) {
                    ProvinceSmsDataDisable provinceSmsData = new ProvinceSmsDataDisable();
                    provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                    provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj.get("bill_type_id"))));
                    provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj.get("sms_number")));
                    provinceSmsData.setPattern(String.valueOf(provincesmsDataObj.get("pattern")));
                    provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj.get("required_field")));
                    ProvinceSmsDataDisable.create(provinceSmsData);
                    android.util.Log.d("province", "provinceSmsData_water" + provinceSmsData.getCitySpId());
                    //endregion ---------------------------------Water---------------------------------------------------------------------------
                }

                //region -----------------------------------------------Electricity------------------------------------------------------
                if(provincesmsDataObj_elec != null) {
                    ProvinceSmsDataDisable provinceSmsData = new ProvinceSmsDataDisable();
                    provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                    provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_elec.get("bill_type_id"))));
                    provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_elec.get("sms_number")));
                    provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_elec.get("pattern")));
                    provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_elec.get("required_field")));
                    ProvinceSmsDataDisable.create(provinceSmsData);
                    android.util.Log.d("province", "provincesmsDataObj_elec" + provinceSmsData.getCitySpId());
                    //endregion --------------------------------------Electricity------------------------------------------------------------
                }

                //region -----------------------------------------------Gas--------------------------------------------------------------
                if(provincesmsDataObj_gas != null) {
                    ProvinceSmsDataDisable provinceSmsData = new ProvinceSmsDataDisable();
                    provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                    provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_gas.get("bill_type_id"))));
                    provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_gas.get("sms_number")));
                    provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_gas.get("pattern")));
                    provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_gas.get("required_field")));
                    ProvinceSmsDataDisable.create(provinceSmsData);
                    android.util.Log.d("province", "provincesmsDataObj_gas" + provinceSmsData.getCitySpId());
                    //endregion --------------------------------------Gas--------------------------------------------------------------
                }

                //region -----------------------------------------------PhoneBill------------------------------------------------------------
                if(provincesmsDataObj_phone != null) {
                    ProvinceSmsDataDisable provinceSmsData = new ProvinceSmsDataDisable();
                    provinceSmsData.setCitySpId(Integer.parseInt(citySpId));
                    provinceSmsData.setBillTypeId(Integer.parseInt(String.valueOf(provincesmsDataObj_phone.get("bill_type_id"))));
                    provinceSmsData.setSmsNumber(String.valueOf(provincesmsDataObj_phone.get("sms_number")));
                    provinceSmsData.setPattern(String.valueOf(provincesmsDataObj_phone.get("pattern")));
                    provinceSmsData.setRequiredField(String.valueOf(provincesmsDataObj_phone.get("required_field")));
                    ProvinceSmsDataDisable.create(provinceSmsData);
                    android.util.Log.d("province", "provincesmsDataObj_phone" + provinceSmsData.getCitySpId());
                    //endregion --------------------------------------PhoneBill-------------------------------------------------------------
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper before the activity uses it, which
        // lets that library apply its fonts to views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
