/*
 * Posts user activity log entries to add_user_activity_log and fetches stored entries with
 * get_user_activity_log, reporting each outcome to the inherited mApiAccessEvents listener. Both
 * methods use the shared createAsyncHttpClient setup and return the request handle at once;
 * results arrive later through Result. Failures are handled the same way in both: the msg field of
 * a JSON error body, else the generic retry text, and an empty message on cancel.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//add_user_activity_log api
//get_user_activity_log api

public class ApiUserActivities extends ApiAccess {
    /**
     * These constants hold the same strings as the form keys that addUserActivityLog posts, so
     * callers that build or read these fields can use the same names.
     */
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String DATA = "data";

    public ApiUserActivities(Context context) {
        super(context);
    }

    /**
     * Sends the four values as form fields of a POST. On success the reply body is ignored.
     */
    public RequestHandle addUserActivityLog(String actionCode, String type, String status, String data) {
        String requestURL = HTTPS + url + "add_user_activity_log";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", actionCode);
        params.put("type", type);
        params.put("status", status);
        params.put("data", data);

        return client.post(requestURL, params, new AsyncHttpResponseHandler() {

            // A cancel through the returned handle reports failure with an empty message and no
            // bytes.
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Success reports a fixed "ok" message and no bytes, so the listener learns
                    // only that the post was accepted.
                    mApiAccessEvents.Result(ResultCode_Success, "ok", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // For a JSON body like {"msg":"x"} the listener gets "x". Unparseable
                            // text or a missing msg throws, and the generic retry text is sent
                            // instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        // A null body, as when the connection fails, gives the generic retry text.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                    }
                }
            }
        });

    }

    /**
     * Uses POST rather than GET, with start as the only form field.
     */
    public RequestHandle getUserActivityLog(int start) {
        String requestURL = HTTPS + url + "get_user_activity_log";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // The int is sent as its decimal text, so 20 goes out as "20".
        params.put("start", start);
        return client.post(requestURL, params, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The raw body is passed on with an empty message; the caller parses the
                    // entries.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        // A null body gives the generic retry text, the same as an unparseable
                        // one.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                    }
                }
            }
        });

    }

}
