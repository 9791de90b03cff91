/*
 * Registers a push registration id with the server and reports a response to a notification. Each
 * call posts through a SyncHttpClient built for that call, with the same session headers. Because
 * the client is synchronous, the request and whichever of onCancel, onSuccess or onFailure fires
 * all complete on the calling thread before the returned handle is available. Outcomes go to the
 * inherited mApiAccessEvents listener. Failures here never parse the response body; they report a
 * fixed message string or an empty one.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

public class ApiNotifyToken extends ApiAccess {

    public ApiNotifyToken(Context context) {
        super(context);
    }

    /**
     * Posts the registration code as "regid" with the device id, which is sent both as a header
     * and as a form field.
     */
    public RequestHandle send(String code) {
        String api_url = HTTPS + url + "add_gsm_register_id";
        SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
        syncHttpClient.setTimeout(httpsTimeout);
        syncHttpClient.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        syncHttpClient.addHeader("device_id", Static.getDeviceId(mContext));
        syncHttpClient.addHeader("is_online", "1");
        syncHttpClient.addHeader("device_model", Utils.getDeviceName());
        syncHttpClient.addHeader("os_name", Utils.getOsName());
        syncHttpClient.addHeader("current_version", Static.getCurrentVersion(mContext));
        setSSLConfig(syncHttpClient);

        RequestParams params = new RequestParams();
        params.put("regid",code);
        params.put("device_id",Static.getDeviceId(mContext));
        return syncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {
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
                    // The raw body is passed on as is, and exceptions thrown by the listener are
                    // printed.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    // When a body is present, the fixed message string is reported whatever the
                    // body holds. With a null body no Result is delivered, so the listener hears
                    // nothing on that path.
                    if (responseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "خطا", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the notification id and the state string exactly as given to
     * set_notification_response; state is not mapped or checked before sending.
     */
    public RequestHandle setNotificationResponse(String id , String state) {

            String api_url = HTTPS + url + "set_notification_response";
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            syncHttpClient.setTimeout(httpsTimeout);
            syncHttpClient.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
            syncHttpClient.addHeader("device_id", Static.getDeviceId(mContext));
            syncHttpClient.addHeader("is_online", "1");
            syncHttpClient.addHeader("device_model", Utils.getDeviceName());
            syncHttpClient.addHeader("os_name", Utils.getOsName());
            syncHttpClient.addHeader("current_version", Static.getCurrentVersion(mContext));
            setSSLConfig(syncHttpClient);
            RequestParams params = new RequestParams();
            params.put("notification_id", id);
            params.put("status", state);
            return syncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onCancel() {
                    // The "GCM" tag marks a verbose log line for each of the three outcomes of
                    // this call.
                    Log.v("GCM","cancel");
                    super.onCancel();
                    if (mApiAccessEvents != null) {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.v("GCM","success");
                    if (mApiAccessEvents != null) {
                        try {
                            // Success reports no body, so the listener learns only that the post
                            // went through. Exceptions from the listener are printed.
                            mApiAccessEvents.Result(ResultCode_Success, "", null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.v("GCM","failed");
                    if (mApiAccessEvents != null) {
                        // A failure with a body reports the fixed message string, and one without
                        // a body reports an empty message, so a listener can tell the two cases
                        // apart.
                        if (responseBody != null) {
                            try {
                                mApiAccessEvents.Result(ResultCode_UnSuccess, "خطا", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }
                }

            });
        }





}
