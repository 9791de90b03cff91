/*
 * Queries the server for the user's houses, buildings and units, and for one unit's data and
 * attached bills, all as GET requests to HTTPS + url + an endpoint name. Each method fills a
 * RequestParams, sends it through a client from createAsyncHttpClient (or, in
 * getMergedUnitListPush, a hand-built SyncHttpClient) and returns the RequestHandle. Every outcome
 * reaches the shared mApiAccessEvents listener inherited from ApiAccess, so it should be set
 * before a call. Success passes raw bytes, while cancel and failure pass ResultCode_UnSuccess with
 * a message and a null payload.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Read-only queries for the user's houses, buildings and units. Successful calls pass the raw
 * response bytes to the listener with an empty message.
 */
public class ApiMergedUnit extends ApiAccess {
    /**
     * The context goes to ApiAccess; getMergedUnitListPush later reads mContext for the token
     * preference and the device and version headers.
     */
    public ApiMergedUnit(Context context) {
        super(context);
    }

    /**
     * Takes no parameters.
     */
    public RequestHandle getMergedUnitList() {
        String Url = HTTPS + url + "get_user_all_house_building_units";

        // A new client is created on every call, so requests share no client state and each
        // returned handle belongs to exactly one request.
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // For a GET, loopj appends params to the URL as a query string; here it is empty, so the
        // URL goes out unchanged. Cancelling the returned handle leads to onCancel below.
        RequestHandle requestHandle = client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                // A cancel is reported with an empty message and a null payload, the same shape
                // every method in this class uses.
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike onCancel and onFailure, no null check guards the listener here. With no
                // listener set, the call throws inside the try, only the stack trace is printed,
                // and the success goes unreported.
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // statusCode and error are ignored; only the body decides the message. A body of
                // {"msg":"Unit not found"} reports "Unit not found", while a null body, text that
                // is not JSON, or JSON without msg reports tryAginMessage.
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            // toString turns a non-string msg into text, so {"msg":5} reports "5";
                            // a missing key throws and falls to the catch below.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

    /**
     * Sends the same request as getMergedUnitList, but blocks the caller. SyncHttpClient runs the
     * request and its callbacks on the calling thread, so Result has already fired when this
     * returns. It must not be called from the Android main thread.
     */
    public RequestHandle getMergedUnitListPush() {
        // Same endpoint as getMergedUnitList, so the listener receives the same kind of raw body
        // from either call.
        String Url = HTTPS + url + "get_user_all_house_building_units";
        // This client is built here rather than through createAsyncHttpClient, so the timeout, the
        // SSL setup and every header below are applied here by hand. The ports are 80 for HTTP and
        // 443 for HTTPS.
        SyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        setSSLConfig(client);

        // The token is read from the preference key TOKEN, with null as the default passed to
        // Pref.get.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        // Each header value is read when the call runs, so a changed token, device name or app
        // version is sent on the next call.
        client.addHeader("device_id", Static.getDeviceId(mContext));
        // This request always declares is_online as "1".
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        client.addHeader("current_version", Static.getCurrentVersion(mContext));

        RequestParams params = new RequestParams();

        RequestHandle requestHandle = client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures follow the same rules as in getMergedUnitList but run on the calling
                // thread, so a blocked caller resumes only after the listener has seen the error.
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

    /*--------------------------------------------------------------------------------------------*/
    public static final String BUILDING_UNIT_ID = "building_unit_id";
    /**
     * BUILDING_UNIT_ID above is also the unit key for getAttachedBill and getBillsConsumption.
     */
    public static final String ADMIN = "admin";

    /**
     * Fetches data for one building unit. The admin flag changes only whether the admin key is
     * sent.
     */
    public RequestHandle getUnitData(final Long buildingUnitId, boolean isAdmin) {
        String Url = HTTPS + url + "get_house_buildings_unit_data";

        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // With buildingUnitId 17 and isAdmin true, the query carries building_unit_id=17 and
        // admin=true; with isAdmin false it carries only building_unit_id=17.
        params.put(BUILDING_UNIT_ID, buildingUnitId);
        // The admin key is sent only as "true". A non-admin call leaves the key out rather than
        // sending false.
        if (isAdmin)
            params.put(ADMIN, "true");

        RequestHandle requestHandle = client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is passed on unparsed with an empty message, so the listener must
                    // decode the unit data itself and cannot rely on a msg string.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

    /*--------------------------------------------------------------------------------------------*/
    public RequestHandle getAttachedBill(final Long buildingUnitId) {
        // Uses the same endpoint as getBillsConsumption; this call leaves out json_energy.
        String Url = HTTPS + url + "get_bill_attach_unit_and_house";

        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // Only the unit id is sent, so for unit 17 the query is just building_unit_id=17.
        params.put(BUILDING_UNIT_ID, buildingUnitId);

        RequestHandle requestHandle = client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // This call and getBillsConsumption both hand the listener raw bytes with an
                    // empty message, so the payload alone does not show which of the two produced
                    // it.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }


    /*--------------------------------------------------------------------------------------------*/
    public static final String JSON_ENERGY = "json_energy";

    /**
     * Sends the same unit id as getAttachedBill plus the energy flag, so for unit 17 the query
     * carries building_unit_id=17 and json_energy=true.
     */
    public RequestHandle getBillsConsumption(final Long buildingUnitId) {
        String Url = HTTPS + url + "get_bill_attach_unit_and_house";

        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BUILDING_UNIT_ID, buildingUnitId);
        // json_energy set to true is the only difference from getAttachedBill, and it is sent as
        // the text "true".
        params.put(JSON_ENERGY, Boolean.valueOf(true));

        RequestHandle requestHandle = client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The raw body is forwarded without parsing. An exception thrown by the
                    // listener is caught and printed, not reported as a failure.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        // The handle is returned before any callback runs, since this client is asynchronous.
        return requestHandle;
    }


}
