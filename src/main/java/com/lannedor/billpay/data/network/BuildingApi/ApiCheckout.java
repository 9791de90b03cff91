/*
 * Asks the server for the list of settlements for one building on behalf of its manager, and
 * returns the request handle at once. The reply reaches the inherited mApiAccessEvents listener:
 * success carries the raw body with an empty message. Failure carries the server's "msg" text, or
 * tryAginMessage when the body is missing or cannot be parsed.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiCheckout extends ApiAccess{
    public ApiCheckout(Context context) {
        super(context);
    }

    /**
     * این متد لیست تسویه حساب هارو برا یک ساختمن میده
     */
    public RequestHandle getBuildingCheckout(Building
                                                         building) {
        // The endpoint name is added straight after the inherited url with no separator.
        String Url = HTTPS + url +"get_list_settlement_for_manager" ;
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // The key is written out here as a literal. It matches ApiCharge.BUILDING_ID.
        params.put("building_id", building.spBuildingId);

        return client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // With no listener set, the call throws and the catch prints the exception, so
                    // nothing is reported.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The status code is logged before the listener check, so it is logged even when
                // no listener is set.
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            // Example: a body of {"msg":"denied"} reports "denied". A non-JSON
                            // body or one without "msg" falls into the catch and reports
                            // tryAginMessage.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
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
