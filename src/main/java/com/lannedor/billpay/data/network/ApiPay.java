/*
 * Fetches a bill's payment receipt. downloadReceipt posts the bill's sp_bill_id to
 * get_bill_receipt_pdf on a client from createAsyncHttpClient and hands the result to the
 * listener. A success passes the raw response bytes. A failure passes the server's "msg" text, or
 * tryAginMessage when that can't be read, and a cancel passes an empty message.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiPay extends ApiAccess {

    /*
*  Fields
*/
    public static final String SP_BILL_ID = "sp_bill_id";
    public static final String TRACKING_CODE = "refid";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String PAYMENT_DATE = "payment_date";

    public ApiPay(Context prmContex) {
        super(prmContex);
    }

    public RequestHandle downloadReceipt(final PayBill _bill) {
        // Built from base_url rather than the url field, though it is the same string as url +
        // "get_bill_receipt_pdf".
        String Url = mContext.getString(R.string.base_url) + "api/v1/get_bill_receipt_pdf";
        final AsyncHttpClient connection = createAsyncHttpClient();
        RequestParams pars = new RequestParams();
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        pars.put(ApiPay.SP_BILL_ID, String.valueOf(_bill.spBillId));

        // The returned RequestHandle lets the caller cancel, and cancelling routes to onCancel,
        // which reports UnSuccess with an empty message.
        return connection.post(Url, pars, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
                }
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", response);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] tResponse, Throwable error) {

                // Example: the body {"msg":"x"} reports "x". A body that is not JSON, or has no
                // "msg", falls to the catch, and a null body takes the else. Both of those report
                // tryAginMessage.
                if (mApiAccessEvents != null) {
                    if (tResponse != null) {
                        try {
                            String message;
                            String s = new String(tResponse, "UTF-8");
                            JSONObject j = new JSONObject(s);
                            message = (j.get("msg")).toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }
}
