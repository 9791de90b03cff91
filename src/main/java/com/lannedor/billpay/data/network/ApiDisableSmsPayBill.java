/*
 * Sends three requests about a per-user bill blacklist: adding a bill number, removing one, and
 * fetching the list. Each public method builds its endpoint by appending a path to the inherited
 * HTTPS and url values, gets a new client from createAsyncHttpClient, and returns the
 * RequestHandle so the caller can cancel. Every outcome reaches the caller through the inherited
 * mApiAccessEvents listener. Its Result call gets a success or failure code, a message and, on
 * success, the raw response bytes. The handlers read that field when the callback fires, so the
 * listener has to be set before the response arrives.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiDisableSmsPayBill extends ApiAccess {
    public ApiDisableSmsPayBill(Context context) {
        super(context);
    }


    /**
     * Form field name under which both the add and the delete request post the bill number.
     */
    public final static String BILL_NUMBER = "bill_number";

    public RequestHandle addBillToBlackList(Long bill_number) {

        String addBillToBlackListUrl = HTTPS + url + "add_bill_to_black_list";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // The Long is turned into text by concatenation, so a null bill number is posted as the
        // string "null" instead of failing here.
        params.put(BILL_NUMBER, bill_number + "");

        return client.post(addBillToBlackListUrl, params, new AsyncHttpResponseHandler() {

            // A cancel through the returned handle is reported as a failure with an empty message
            // and no data, so a caller waiting on Result still gets an answer.
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The listener is called without a null check; if it is null, the exception is
                // caught and only printed, so the response is dropped. The body is passed on
                // unparsed for the caller to decode.
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // With no listener, nothing is reported. A missing response body goes to the
                // catch below, which reports tryAginMessage.
                if (mApiAccessEvents == null) return;


                // A failure body such as {"error":"Bill not found"} gives the message Bill not
                // found. A non-JSON body or one without an error key throws and falls back to
                // tryAginMessage.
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

    /**
     * Same parameter, handlers and reporting as addBillToBlackList, sent to the delete endpoint.
     */
    public RequestHandle deleteBillFromBlackList(Long bill_number) {

        String deleteBillFromBlackListUrl = HTTPS + url + "delete_bill_from_black_list";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_NUMBER, bill_number + "");

        return client.post(deleteBillFromBlackListUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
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
                // No null check on responseBody here either, so a failure without a body still
                // ends in the catch and reports tryAginMessage.
                if (mApiAccessEvents == null) return;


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

    /**
     * Sends a GET with an empty parameter set; on success the raw list bytes go to the listener
     * for the caller to parse.
     */
    public RequestHandle getSmsBlackList() {

        String getSmsBlackListUrl = HTTPS + url + "get_user_black_list";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        return client.get(getSmsBlackListUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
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
                if (mApiAccessEvents == null) return;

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
