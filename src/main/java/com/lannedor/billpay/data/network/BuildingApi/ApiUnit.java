/*
 * Sends the unit requests for a building, which create, update, delete and list units, read the
 * payment and credit logs, and set a permission status. Each outcome is reported through the
 * inherited mApiAccessEvents listener. Each method fills RequestParams from a BuildingUnits or
 * MergedUnit under the key constants declared at the top. The four calls that change data use POST
 * and the three reads use GET, and each returns the RequestHandle for cancelling. Failure handling
 * is shared: the body's "msg" text is passed on, or tryAginMessage when there is no body or it
 * cannot be read, and a cancel reports failure with an empty message. Success differs by call:
 * addUnit and deleteUnit take their message from successMessage and the others pass an empty one,
 * and deleteUnit is the only call whose success forwards no body.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Unit requests. The key constants are the field names the server receives; changing a value
 * changes the request, not just the code.
 */
public class ApiUnit extends ApiAccess {

    /**
     * This key is sent by addUnit and updateUnit, and only when the image id is non-zero.
     */
    public static final String UPLOADED_IMAGE_ID = "image_id";

    /**
     * The tenant_sms key is filled only for units whose occupant type is not owner (see addUnit).
     */
    public static final String TENANT_SMS = "tenant_sms";
    /**
     * Only addUnit sends the first-credit keys. FIRST_CREDIT_ACTION is always put, while
     * FIRST_CREDIT_AMOUNT is dropped when the amount is null.
     */
    public static final String FIRST_CREDIT_ACTION = "first_credit_action";
    /**
     * addUnit and updateUnit both send this as "1" or "0", taken from BuildingUnits.isEmpty.
     */
    public static final String IS_UNIT_EMPTY = "is_unit_empty";
    public static final String FIRST_CREDIT_AMOUNT = "first_credit";

    /**
     * Occupant fields go out under the "tenant_" names.
     */
    public static final String OCCUPANT_MOBILE = "tenant_mobile";
    public static final String OCCUPANT_NAME = "tenant_name";

    public static final String OWNER_MOBILE = "owner_mobile";
    public static final String OWNER_NAME = "owner_name";

    /**
     * addUnit and updateUnit send these five unit fields with no null check.
     */
    public static final String ROOMS = "rooms";
    public static final String PEOPLE = "people";
    public static final String AREA = "area";//metrage
    /**
     * The value under "type" is the occupant type's enum name, in both addUnit and updateUnit.
     */
    public static final String UNIT_TYPE = "type";
    public static final String NAME = "name";
    public static final String NOTE = "admin_note";

    public static final String OWNER_SMS = "owner_sms";

    /**
     * Sent as text by addUnit and updateUnit, which both pass buildingId through String.valueOf.
     */
    public static final String BUILDING_ID = "building_id";

    /**
     * The same key is filled from BuildingUnits.spUnitId in updateUnit, deleteUnit and
     * getUnitCreditLog, and from MergedUnit.spMergedUnitId in getUnitPaymentLog and
     * sendPermissionstatus.
     */
    public static final String BUILDING_UNIT_ID = "building_unit_id";
    /**
     * Only sendPermissionstatus sends house_id, filled from its second MergedUnit argument.
     */
    public static final String UNIT_HOUSE_ID = "house_id";

    /**
     * The PermissionStatus constant's name goes out under the plain key "status".
     */
    public static final String PERMISSION_STATUS = "status";

    public ApiUnit(Context context) {
        super(context);
    }


    /**
     * uploadedImageId must not be null: comparing it with 0 unboxes it and throws
     * NullPointerException. 0 means no image.
     */
    public RequestHandle addUnit(BuildingUnits buildingUnits,
                                 String firstCreditAction, String firtCreditAmaount,
                                 boolean smsAuth, boolean ownerSmsFlag, Long uploadedImageId) {

        // This is a POST, so client.post sends the params as a form body rather than in the URL.
        String domain = HTTPS + url + "add_new_building_units";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // The occupant type's enum name is sent as "type", so renaming enum constants changes what
        // the server receives.
        params.put(UNIT_TYPE, String.valueOf(buildingUnits.occupantType.name()));
        // String.valueOf turns the building id into its decimal text, so an id of 12 is sent as
        // "12".
        params.put(BUILDING_ID, String.valueOf(buildingUnits.buildingId));
        // In this request the owner and occupant fields are put with no null checks. updateUnit,
        // by contrast, leaves out any that are null.
        params.put(OWNER_NAME, buildingUnits.ownerName);
        params.put(OWNER_MOBILE, buildingUnits.ownerMobile);
        params.put(OCCUPANT_NAME, buildingUnits.occupantName);
        params.put(OCCUPANT_MOBILE, buildingUnits.occupantMobile);
        params.put(NAME, buildingUnits.name);
        params.put(PEOPLE, buildingUnits.peopleCount);
        params.put(AREA, buildingUnits.area);
        params.put(NOTE, buildingUnits.note);
        params.put(ROOMS, buildingUnits.rooms);
        // The meaning of smsAuth depends on the occupant type. For an owner-occupied unit it
        // becomes owner_sms and ownerSmsFlag is ignored. Otherwise it becomes tenant_sms and
        // ownerSmsFlag becomes owner_sms. All flags go out as "1" or "0".
        if (buildingUnits.occupantType.equals(MergedUnit.OccupantType.owner)) {
            params.put(OWNER_SMS, smsAuth ? "1" : "0");
        } else {
            // For a tenant unit with smsAuth true and ownerSmsFlag false, the body gets
            // tenant_sms=1 and owner_sms=0. For an owner unit with smsAuth true, it gets only
            // owner_sms=1, whatever ownerSmsFlag holds.
            params.put(TENANT_SMS, smsAuth ? "1" : "0");
            params.put(OWNER_SMS, ownerSmsFlag ? "1" : "0");

        }
        // The action is put even when null, unlike the amount below.
        params.put(FIRST_CREDIT_ACTION, firstCreditAction);
        // A null amount leaves the key out of the request.
        if (firtCreditAmaount != null)
            params.put(FIRST_CREDIT_AMOUNT, firtCreditAmaount);

        params.put(IS_UNIT_EMPTY, buildingUnits.isEmpty ? "1" : "0");
        if (uploadedImageId != 0)
            params.put(UPLOADED_IMAGE_ID, uploadedImageId);


        // The handler reports through mApiAccessEvents at callback time. The caller should set the
        // listener before the response can arrive.
        return client.post(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            // The success message is read from the body's "msg" key, and the raw bytes are
            // forwarded as well.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, successMessage(bytes), bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Error text is read from "msg". A missing body, non-JSON, or a missing key reports
            // tryAginMessage instead.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null)
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }

    /**
     * Updates an existing unit, identified by spUnitId within buildingId.
     */
    public RequestHandle updateUnit(BuildingUnits buildingUnits) {

        // This request carries no SMS flags and no first-credit fields. It sends only the unit's
        // identity, its data fields and the emptiness flag.
        String domain = HTTPS + url + "update_building_unit";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(UNIT_TYPE, String.valueOf(buildingUnits.occupantType.name()));
        params.put(BUILDING_ID, String.valueOf(buildingUnits.buildingId));
        // The unit is located by its server id inside its building, and both ids go out as decimal
        // text, e.g. 7 → "7".
        params.put(BUILDING_UNIT_ID, String.valueOf(buildingUnits.spUnitId));
        // Null contact fields are left out of the request rather than sent. Name, counts, area,
        // note and rooms are always sent.
        if (buildingUnits.ownerName != null)
            params.put(OWNER_NAME, buildingUnits.ownerName);
        if (buildingUnits.ownerMobile != null)
            params.put(OWNER_MOBILE, buildingUnits.ownerMobile);
        if (buildingUnits.occupantName != null)
            params.put(OCCUPANT_NAME, buildingUnits.occupantName);
        if (buildingUnits.occupantMobile != null)
            params.put(OCCUPANT_MOBILE, buildingUnits.occupantMobile);

        params.put(NAME, buildingUnits.name);
        params.put(PEOPLE, buildingUnits.peopleCount);
        params.put(AREA, buildingUnits.area);
        params.put(NOTE, buildingUnits.note);
        params.put(ROOMS, buildingUnits.rooms);

        params.put(IS_UNIT_EMPTY, buildingUnits.isEmpty ? "1" : "0");

        // An image id of 0 means no image, so the key is omitted.
        if (buildingUnits.getImageSpId() != 0)
            params.put(UPLOADED_IMAGE_ID, buildingUnits.getImageSpId());


        // This is a POST as well. Its handlers differ from addUnit's only in the empty success
        // message.
        return client.post(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            // Forwards the raw body with an empty message, unlike addUnit, which extracts "msg".
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {

                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Here braces make the listener guard explicit. The behaviour matches the
                // brace-less form in addUnit: with no listener, nothing is reported.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Sends only the unit's server id.
     */
    public RequestHandle deleteUnit(BuildingUnits buildingUnits) {

        String domain = HTTPS + url + "delete_building_unit_data";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // The id is put in its own type here, whereas updateUnit converts it with String.valueOf
        // first.
        params.put(BUILDING_UNIT_ID, buildingUnits.spUnitId);


        // The delete goes out as a POST form body, not a GET.
        return client.post(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            // Forwards the "msg" text but passes no body to the listener.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, successMessage(bytes), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the units of a building by its server-side id.
     */
    public RequestHandle getBuildingUnitList(Building building) {

        String domain = HTTPS + url + "get_building_units";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // This is a GET, so building_id=<spBuildingId> goes into the query string.
        params.put(BUILDING_ID, building.spBuildingId);


        return client.get(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The unit list arrives as the raw body, and the listener must parse it
                    // itself.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            // Failure text comes from "msg", whereas ApiDashboard reads "error"
                            // for requests keyed by the same building id.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }


    /**
     * Sends the merged unit's server id under the same key that other calls fill from
     * BuildingUnits.spUnitId.
     */
    public RequestHandle getUnitPaymentLog(MergedUnit mergedUnit) {

        String domain = HTTPS + url + "get_building_unit_accounting";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_UNIT_ID, mergedUnit.spMergedUnitId);

        // This is a GET with a single query value, building_unit_id, taken from the merged unit.
        return client.get(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The accounting body is forwarded unparsed, with an empty message.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Keyed by BuildingUnits.spUnitId, not a merged unit id.
     */
    public RequestHandle getUnitCreditLog(BuildingUnits buildingUnits) {

        String domain = HTTPS + url + "get_building_unit_credit_logs";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // This is a GET, and the id is put in its own type without String.valueOf.
        params.put(BUILDING_UNIT_ID, buildingUnits.spUnitId);

        return client.get(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Logs the HTTP status code before reporting the failure.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d("error code=========", String.valueOf(i));
                // The log line above runs even when no listener is set, because this check guards
                // only the report.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }

                }
            }
        });
    }

    /**
     * Either id may be null, and a null id is omitted from the request. The status is always sent,
     * as the enum constant's name.
     */
    public RequestHandle sendPermissionstatus(MergedUnit mergedUnit, MergedUnit mergedHouse, BuildingUnits.PermissionStatus permissionStatus) {

        String domain = HTTPS + url + "set_permission_status_for_unit_house";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(PERMISSION_STATUS, permissionStatus.name());

        // With a mergedUnit whose server id is 5 and a null mergedHouse, the body holds status
        // plus building_unit_id=5 and no house_id. With both null, only status is sent.
        if (mergedUnit != null)
            params.put(BUILDING_UNIT_ID, mergedUnit.spMergedUnitId);
        if (mergedHouse != null)
            params.put(UNIT_HOUSE_ID, mergedHouse.spMergedUnitId);

        // This is a POST. The handlers match getUnitCreditLog's, including the status-code log on
        // failure.
        return client.post(domain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // This tag is the same as getUnitCreditLog's and the line holds only the status
                // code, so log lines from the two calls look alike.
                Log.d("error code=========", String.valueOf(i));
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }

                }
            }
        });
    }

}
