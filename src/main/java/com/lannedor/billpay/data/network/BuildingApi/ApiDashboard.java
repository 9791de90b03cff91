/*
 * Sends three dashboard GET requests, for a building's admin view, for one unit's user view and
 * for the user's points, and hands each outcome to the listener in the inherited mApiAccessEvents
 * field. Each method builds its URL from the inherited HTTPS and url prefixes plus an endpoint
 * name, gets a fresh client from createAsyncHttpClient, fills RequestParams and returns the handle
 * from client.get. All three handlers behave the same way: success forwards the raw bytes, while
 * cancel and failure report ResultCode_UnSuccess with no body. Result carries no request
 * identifier, so two calls made at once on one instance reach the same listener, and the listener
 * alone cannot tell which answer belongs to which call.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;

import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Dashboard requests. Each method returns the RequestHandle so the caller can cancel it, and
 * reports through mApiAccessEvents.Result(code, message, body).
 */
public class ApiDashboard extends ApiAccess {

    /**
     * These are the query keys the server reads. ApiUnit declares keys with the same values, so
     * editing only one class makes the two send different names.
     */
    public static final String BUILDING_UNIT_ID = "building_unit_id";
    public static final String BUILDING_ID = "building_id";

    public ApiDashboard(Context context) {
        super(context);
    }

    /**
     * Fetches the admin dashboard for one building, identified by its server-side id.
     */
    public RequestHandle getAdminDashboard(Building building) {
        // The endpoint name is joined to url with no separator, so url must already end exactly
        // where an endpoint name begins.
        String domain = HTTPS + url + "get_building_admin_dashboard_index_v63";
        // Every call builds its own client, so the returned RequestHandle is the only way to reach
        // this request again, for example to cancel it.
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // client.get encodes params into the query string, so the id travels in the URL as
        // building_id=<spBuildingId>.
        params.put(BUILDING_ID, building.spBuildingId );

        // The callbacks run after this method has returned. They read mApiAccessEvents at that
        // moment, so a listener set or cleared after the call is the one that decides what
        // happens.
        return client.get(domain, params, new AsyncHttpResponseHandler() {

            // A cancelled request still reaches the listener, as a failure with an empty message
            // and no body.
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            // The body is passed on unparsed as raw bytes; the listener decodes it. Exceptions the
            // listener throws are caught and printed here.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Error bodies here carry their text under "error", unlike ApiUnit, which reads "msg".
            // A non-JSON body or a missing key falls back to tryAginMessage.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // This if has no braces, and the whole if/else below belongs to it. With no
                // listener, a failure is dropped silently.
                if (mApiAccessEvents != null)
                    if (bytes != null) {
                        try {
                            // Decoding sits inside the try because new String with a charset name
                            // declares UnsupportedEncodingException. A body that is not JSON
                            // throws JSONException, and both end in the catch.
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            // get throws when "error" is absent, which also falls to the fallback.
                            // A number value such as 404 arrives as "404", and a JSON null arrives
                            // as the text "null". For example, {"error":"Invalid building"}
                            // reports "Invalid building".
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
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
     * Needs both the building id and the merged unit's server id.
     */
    public RequestHandle getUnitDashboard(Building building, MergedUnit mergedUnit) {
        // The user-level dashboard is addressed by two ids sent together in the query string. Its
        // handlers are identical to getAdminDashboard's, including reading failure text from
        // "error".
        String domain = HTTPS + url + "get_building_user_dashboard_index";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_ID, building.spBuildingId );
        params.put(BUILDING_UNIT_ID, mergedUnit.spMergedUnitId );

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

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null)
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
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
     * Sends no parameters.
     */
    public RequestHandle getUserPoint( ) {
        // The RequestParams stays empty, so the request adds no query values of its own.
        String domain = HTTPS + url + "get_user_points";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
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

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null)
                    if (bytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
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
}
