/*
 * Calls three server endpoints, get_static_data, get_sync_data_v6 and check_user_unread_tasks,
 * each in two forms, and passes every outcome to the inherited mApiAccessEvents listener. The
 * plain methods use createAsyncHttpClient and return at once, with callbacks coming later. The
 * Push methods build a SyncHttpClient, which runs the request and its callbacks on the calling
 * thread before returning, so Android requires them to run off the main thread. The Push methods
 * also set the access_token, device_id, is_online, device_model, os_name and current_version
 * headers themselves from stored preferences and device data. A cancel reports an empty message,
 * and a failure reports the msg field of a JSON error body or else the generic retry text.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

//get_static_data api
//get_sync_data_v6 api
//check_user_unread_tasks api

public class ApiUserData extends ApiAccess {

    public ApiUserData(Context context) {
        super(context);
    }

    /**
     * POSTs with no parameters and hands back the raw bytes on success; the caller parses them.
     */
    public RequestHandle getStaticData() {
        String staticDataURL = HTTPS + url + "get_static_data";
        AsyncHttpClient client = createAsyncHttpClient();

        return client.post(staticDataURL, new AsyncHttpResponseHandler() {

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
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // For a JSON error body like {"msg":"x"} the listener gets "x". A body
                            // that does not parse, or that lacks msg, throws, and the generic
                            // retry text goes out instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        // A null body, as on a failed connection, also yields the generic retry
                        // text.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                    }
                }
            }
        });

    }

    /**
     * Uses the same endpoint as getStaticData but blocks: SyncHttpClient runs the request on the
     * calling thread, so the listener has already been called when this returns.
     */
    public RequestHandle getStaticDataPush() {
        String staticDataURL = HTTPS + url + "get_static_data";
        // SyncHttpClient is a subclass of AsyncHttpClient, which lets the same variable type and
        // setup calls serve here. It gets the same flag and ports as the clients built in
        // ApiRegister.
        AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        setSSLConfig(client);
        // The token is read from stored preferences under the key TOKEN, with null as the default
        // when none is stored.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        // These requests always send is_online as 1.
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        // device_id and current_version are both taken from Static using the stored context.
        client.addHeader("current_version", Static.getCurrentVersion(mContext));

        return client.post(staticDataURL, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The raw body goes to the listener with an empty message.
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // Same error handling as the other methods: the JSON msg field if it
                            // parses, else the generic retry text.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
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
     * POSTs to get_sync_data_v6 asynchronously with no parameters, through the shared
     * createAsyncHttpClient setup.
     */
    public RequestHandle getUserSyncData() {
        String requestURL = HTTPS + url + "get_sync_data_v6";
        AsyncHttpClient client = createAsyncHttpClient();

        return client.post(requestURL, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The message is a fixed Persian success text; the synced data itself is in the
                // bytes argument, which the caller parses.
                mApiAccessEvents.Result(ResultCode_Success, "اطلاعات با موفقیت دریافت شد.", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // An error body without a readable msg field throws here, and the
                            // catch sends the generic retry text instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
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
     * The blocking form of getUserSyncData: it uses the same endpoint and success message, and
     * sets its headers the same way as getStaticDataPush.
     */
    public RequestHandle SyncDataPush() {
        String requestURL = HTTPS + url + "get_sync_data_v6";
        AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        setSSLConfig(client);
        // Headers are set by hand here because this client does not come from
        // createAsyncHttpClient.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        client.addHeader("current_version", Static.getCurrentVersion(mContext));
        return client.post(requestURL, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The same fixed Persian success text as the asynchronous form, with the data in
                // the bytes argument.
                mApiAccessEvents.Result(ResultCode_Success, "اطلاعات با موفقیت دریافت شد.", responseBody);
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
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                    }
                }
            }
        });

    }

    /**
     * Uses GET with no parameters, unlike the POSTs of the other two endpoints; on success the raw
     * body goes back with an empty message.
     */
    public RequestHandle checkUserUnreadTask() {
        String requestURL = HTTPS + url + "check_user_unread_tasks";
        AsyncHttpClient client = createAsyncHttpClient();

        return client.get(requestURL, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // For a JSON error body like {"msg":"x"} the listener gets "x";
                            // anything that fails to parse gives the generic retry text.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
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
     * The blocking GET to check_user_unread_tasks. It sets the same explicit headers as the other
     * Push methods and returns only after the listener has been called.
     */
    public RequestHandle checkUserUnreadTaskPush() {
        String requestURL = HTTPS + url + "check_user_unread_tasks";
        AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        setSSLConfig(client);
        // The token comes from stored preferences under TOKEN, with null as the default when none
        // is stored.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        client.addHeader("current_version", Static.getCurrentVersion(mContext));
        return client.get(requestURL, new AsyncHttpResponseHandler() {

            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The raw body is passed on with an empty message, the same as in the asynchronous
                // form.
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // Same error handling: the JSON msg field when present, else the
                            // generic retry text.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        // A null body, as when no response arrives, gives the generic retry text.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                    }
                }
            }
        });

    }
}
