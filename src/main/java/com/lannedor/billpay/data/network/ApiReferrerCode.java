/*
 * Sends a GET to the server's get_referrer_code endpoint and reports the outcome through the
 * mApiAccessEvents listener inherited from ApiAccess. The caller sets that listener, calls
 * getReferrerCode, and can cancel through the returned handle. Cancellation, success and failure
 * are each reported through Result.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//get_referrer_code api
public class ApiReferrerCode extends ApiAccess {

    public ApiReferrerCode(Context context) {
        super(context);
    }

    /**
     * The GET carries no parameters. On success the raw response bytes go to the listener
     * unparsed, so the caller does the JSON decoding.
     */
    public RequestHandle getReferrerCode() {
        String requestURL = HTTPS + url + "get_referrer_code";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        return client.get(requestURL, params, new AsyncHttpResponseHandler() {

            // A cancel through the returned handle reports failure with an empty message, unlike a
            // server failure, which carries text.
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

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
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // The error text comes from the msg field of a JSON body, so
                            // {"msg":"x"} yields "x". A non-JSON body or a missing msg throws and
                            // falls through to the generic retry message.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        // When there is no body at all, as when the connection itself fails, the
                        // listener also gets the generic retry message.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }

}
