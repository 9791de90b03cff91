/*
 * Drives a bill payment through the server in three steps. billAddAndPayInit registers a PayBill
 * and starts its payment, parsianEnd reports the gateway outcome for a transaction id, and
 * parsianInquiry asks about that transaction. All three post asynchronously through
 * createAsyncHttpClient and deliver results to the inherited mApiAccessEvents listener. On success
 * the listener gets the raw response body. On failure it gets the JSON "msg" value or
 * tryAginMessage, and a cancel reports an empty message.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.PayBill;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiParsianPay extends ApiAccess {
    /**
     * Form keys shared by parsianEnd and parsianInquiry for the transaction id and the payment
     * outcome.
     */
    public static String TRANSACTION_ID = "sp_transaction_id";
    public static String STATUS_PAY = "status_pay";


    public ApiParsianPay(Context context) {
        super(context);
    }

    /**
     * Builds the form from the bill. spBillId, billCode and payCode are always put; the optional
     * fields below are added only when they carry a value, so the server sees absent keys instead
     * of placeholders.
     */
    public RequestHandle billAddAndPayInit(PayBill bill) {

        String api_url = HTTPS + url + "enable_gateway_bill_add_and_payment_init";
        AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("sp_bill_id",bill.spBillId);
        params.put("bill_number",bill.billCode);
        params.put("bill_payment_code",bill.payCode);

        if (bill.getExpireTime() != null) {
            // The deadline uses the pattern yyyy-MM-dd HH:mm:ss with Locale.US, so the text does
            // not depend on the device's default locale.
            params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(bill.getExpireTime()));
        }

        // A Debit of zero sends no amount; any other value, negative included, is posted as
        // amount_debt.
        if (bill.Debit != 0) {
            params.put("amount_debt",bill.Debit);
        }

        // Maps the pay way to payment_type. The three named ways get their own strings, any other
        // non-null way becomes "manual", and a null way leaves payment_type out.
        if (bill.payWay!=null){
            if (bill.payWay.equals(BillPayWay.mobliebank)){
                params.put("payment_type","mobilebank");
            }else if (bill.payWay.equals(BillPayWay.online)){
                params.put("payment_type","online");
            }else if (bill.payWay.equals(BillPayWay.mobilebank_external)){
                params.put("payment_type","mobilebank_external");
            }
            else{
                params.put("payment_type","manual");

            }
        }

        // The add way is sent in its toString form.
        if (bill.AddWay!=null)
            params.put("add_type",bill.AddWay.toString());

        // A buildingId of -1 means no building id is sent; any other value is posted as
        // building_id.
        if (bill.buildingId != -1)
            params.put("building_id",bill.buildingId);

        // getBill() is dereferenced without a check, so it must return a bill for this call to
        // build its form.
        params.put("name",bill.getBill().Title);
        if (bill.Note!=null)
            params.put("note",bill.Note);


        return asyncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The raw body is passed on for the caller to parse, and exceptions thrown by
                    // the listener are printed.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    // The error text comes from the "msg" key of a JSON body. A body that is not
                    // JSON, or lacks that key, falls back to tryAginMessage, and so does a missing
                    // body.
                    if (responseBody != null) {
                        try {
                            String body = new String(responseBody, "UTF-8");
                            JSONObject jo = new JSONObject(body);
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jo.get("msg").toString(), null);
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
     * Reports the gateway result for one transaction. status true is posted as "true" and false as
     * "false" under status_pay, next to the transaction id.
     */
    public RequestHandle parsianEnd(String transactionId ,boolean status ) {

        String api_url = HTTPS + url + "parsian_bill_payment_end";
        AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TRANSACTION_ID,transactionId);
        // The textual "true"/"false" here differs from the "1"/"2" coding that ApiMessageBox uses
        // for its status field.
        params.put(STATUS_PAY,status?"true":"false");


        return asyncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

            @Override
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
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String body = new String(responseBody, "UTF-8");
                            JSONObject jo = new JSONObject(body);
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jo.get("msg").toString(), null);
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
     * Sends only the transaction id. Success hands back the server's raw body, and failure follows
     * the same msg-or-tryAginMessage rule as the other two posts.
     */
    public RequestHandle parsianInquiry(String transactionId ) {

        String api_url = HTTPS + url + "inquery_parsian_bill_payment";
        AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TRANSACTION_ID,transactionId);
        return asyncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    // A cancelled inquiry is reported as unsuccessful with an empty message and no
                    // body, as in the other two calls.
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
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String body = new String(responseBody, "UTF-8");
                            JSONObject jo = new JSONObject(body);
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jo.get("msg").toString(), null);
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
