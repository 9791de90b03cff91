/*
 * Posts one SMS activation log record, built from an SmsLog and an enable flag, and reports the
 * outcome through the inherited mApiAccessEvents listener. The returned RequestHandle can cancel
 * the request, and a cancel is reported as a failure with an empty message.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.models.SmsLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiEnableSmsPayBill extends ApiAccess {
    public ApiEnableSmsPayBill(Context context) {
        super(context);

    }

    /**
     * Field names for the SmsLog values are sent upper-case as written, unlike the lower-case
     * enable and is_old_sms keys below.
     */
    public final static String PROVINCE_ID = "PROVINCE_ID";
    public final static String BILL_TYPE = "BILL_TYPE";
    public final static String SMS_NUMBER = "SMS_NUMBER";
    public final static String PATTERN = "PATTERN";
    public final static String CONTENT = "CONTENT";

    public final static String ENABLE = "enable";
    public final static String IS_OLD_SMS = "is_old_sms";

    public RequestHandle addSmsActivationLog(SmsLog smsLog, boolean enable) {

        String addSmsActivationLogUrl = HTTPS + url + "add_sms_activation_log";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // Each getter result is made into text by concatenation, so a null value is sent as the
        // string "null" rather than left out.
        params.put(PROVINCE_ID, smsLog.getProvinceId() + "");
        params.put(BILL_TYPE, smsLog.getBillType() + "");
        params.put(SMS_NUMBER, smsLog.getSmsNumber() + "");
        params.put(PATTERN, smsLog.getPattern() + "");
        params.put(CONTENT, smsLog.getContent() + "");
        // The two flags are encoded differently: is_old_sms is sent as the integer 1 or 0, and
        // enable as the text true or false.
        params.put(IS_OLD_SMS, smsLog.is_old_sms() ? 1 : 0);
        params.put(ENABLE, enable ? "true" : "false");

        return client.post(addSmsActivationLogUrl, params, new AsyncHttpResponseHandler() {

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
                // A failure that arrives without a response body returns here without calling the
                // listener, so the caller gets no Result at all for it.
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
