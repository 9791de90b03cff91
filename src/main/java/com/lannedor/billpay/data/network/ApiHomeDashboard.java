/*
 * Loads the home screen data: the user's dashboard and every factor not yet paid, each through a
 * GET with no parameters. Both methods use the same handlers. Success forwards the raw body, and
 * failure reports the JSON error text or falls back to tryAginMessage. A cancel reports failure
 * with an empty message. The caller sets the inherited mApiAccessEvents listener beforehand and
 * decodes the returned bytes itself.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiHomeDashboard extends ApiAccess {
    public ApiHomeDashboard(Context context) {
        super(context);

    }

    public RequestHandle getDashboard() {

        // The endpoint name is joined straight onto HTTPS and url, and no separator is added here.
        String getDashboard = HTTPS + url + "get_user_dashboard_index_v63";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        return client.get(getDashboard, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A null listener makes this call throw; the catch only prints the exception,
                    // so the body is dropped.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Failures without a body end here unreported, so the caller gets no callback for
                // them.
                if (mApiAccessEvents == null || responseBody == null) return;


                try {
                    // A body like {"error":"Session expired"} is shown as Session expired, while
                    // HTML or empty text makes the JSONObject constructor throw and lands in the
                    // catch.
                    String res = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(res);
                    mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }


            }


        });
    }

    /**
     * Same request shape and reporting as getDashboard, against the unpaid-factors endpoint.
     */
    public RequestHandle getUserAllNotPayedFactors() {

        String notPaidFactorsUrl = HTTPS + url + "get_all_factor_not_paid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        return client.get(notPaidFactorsUrl, params, new AsyncHttpResponseHandler() {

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // As in getDashboard, a bodiless failure returns silently, and only failures with
                // a body reach the listener.
                if (mApiAccessEvents == null || responseBody == null) return;


                try {
                    String res = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(res);
                    mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }


            }


        });
    }


}
