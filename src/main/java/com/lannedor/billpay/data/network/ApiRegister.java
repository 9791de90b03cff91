/*
 * Sends the registration request for a mobile number and device, and asks whether points are
 * enabled, passing each outcome to the inherited mApiAccessEvents listener. Both methods build
 * their own AsyncHttpClient with the inherited timeout, the SSL setup and device_model and os_name
 * headers, instead of calling createAsyncHttpClient. A cancel reports failure with an empty
 * message. A failure reports the msg field of a JSON error body, or else the generic retry text.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.nio.charset.Charset;

//register_request api
//point_enable api

public class ApiRegister extends ApiAccess {

    /**
     * Form field name under which Register sends the optional referrer code.
     */
    public static final String CODE_REFERRER = "code_referrer";

    public ApiRegister(Context context) {
        super(context);
    }

    public RequestHandle Register(String mobileNumber, String deviceId, String codeReferrer) {
        String requestURL = HTTPS + url + "register_request";
        // Ports 80 and 443 serve HTTP and HTTPS. The false flag leaves the library's
        // NoHttpResponseException workaround off, and TLS settings come from setSSLConfig below.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        setSSLConfig(client);
        RequestParams params = new RequestParams();
        params.put("mobile", mobileNumber);
        params.put("device_id", deviceId);
        // The referrer code is sent only when present; a null or empty string leaves the field out
        // of the form.
        if (codeReferrer != null && codeReferrer.length() > 0)
            params.put(CODE_REFERRER, codeReferrer);

        // A POST sends mobile and device_id as form fields.
        return client.post(requestURL, params, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Unlike the other calls here, success hands the body over as UTF-8 text in the
                // message argument and passes no bytes, so the listener reads the reply from the
                // string.
                mApiAccessEvents.Result(ResultCode_Success, new String(bytes, Charset.forName("UTF-8")), null);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            // A JSON error body such as {"msg":"bad number"} yields "bad number".
                            // A body that is not JSON, or that has no msg, throws and gives the
                            // generic retry text instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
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

    public RequestHandle isPointEnable() {
        // The address comes from the base_url string resource rather than the HTTPS and url fields
        // that Register joins, so changing that resource moves only this call.
        String requestURL = mContext.getString(R.string.base_url) + "point_enable";
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        setSSLConfig(client);
        RequestParams params = new RequestParams();
        return client.get(requestURL, params, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The raw body bytes are passed on unparsed, with an empty message.
                mApiAccessEvents.Result(ResultCode_Success, "", bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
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
