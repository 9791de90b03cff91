/*
 * Holds shared settings for talking to the remote API: header names, result codes, a base URL and
 * timeout read from string resources, and a factory for preconfigured AsyncHttpClient instances.
 * Building an instance stores the context, loads the URL and messages, and sets the static
 * httpsTimeout that setSSLConfig and createAsyncHttpClient read, so client setup depends on an
 * instance having been built first. forceOnline checks connectivity and can show a toast. Results
 * reach callers through the ApiAccessEvents callback given to setApiAccessEvents.
 */
package com.lannedor.billpay.remote_api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.loopj.android.http.AsyncHttpClient;

import java.security.KeyStore;

public class ApiAccess {
    public static final String DeviceId = "device_id";
    public static final String ActivationCode = "activation_code";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String IS_ONLINE = "is_online";
    public static final String DEVICE_MODEL = "device_model";
    public static final String OS_NAME = "os_name";
    public static final String CURRENT_VERSION = "current_version";
    public static final String Mobile = "mobile";


    public static KeyStore mKeyStore;
    /**
     * Static, so every instance shares it and each constructor overwrites it with the resource
     * value.
     */
    protected static int httpsTimeout;
    protected static int bankPayTimeout;
    public String url;

    protected ApiAccessEvents mApiAccessEvents;
    /**
     * Values a caller may pass as the code argument of ApiAccessEvents.Result.
     */
    public static int ResultCode_Success = 0;
    public static int ResultCode_UnSuccess = 1;
    public static int ResultCode_TimeOut = 2;
    public static int ResultCode_Cancel = 3;
    protected Context mContext;
    protected final String errorCode;
    protected String tryAginMessage;
    public static String HTTPS = "https://";

    public ApiAccess(Context context) {
        mContext = context;
        // Integer.valueOf throws NumberFormatException if the resource text is not a whole number.
        httpsTimeout = Integer.valueOf(context.getString(R.string.https_timeout));

        url = context.getString(R.string.api_url_server);
        // Stays null until setApiAccessEvents is called.
        mApiAccessEvents = null;
        this.tryAginMessage = context.getString(R.string.try_again);
        this.errorCode = context.getString(R.string.error_code);
    }

    public static void setSSLConfig(AsyncHttpClient client) {
        try {
            // Zero retries; any exception here is swallowed, so the client may be left without
            // this header.
            client.setMaxRetriesAndTimeout(0, httpsTimeout);
            // The id is the current time in milliseconds, so two clients configured in the same
            // millisecond get the same value.
            client.addHeader("sp_request_id", String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
        }
    }

    public static void setSSLConfigCustomizeTimeOut(AsyncHttpClient client, int second) {
        try {

            // Same as setSSLConfig except that the caller's value is passed instead of
            // httpsTimeout.
            client.setMaxRetriesAndTimeout(0, second);
            client.addHeader("sp_request_id", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
        }
    }

    public static boolean forceOnline(Context context, int error, boolean show_error) {
        boolean isOnline = true;

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null network info means no active network and counts as offline; a network still
        // connecting counts as online.
        isOnline = (mNetworkInfo != null ? mNetworkInfo.isConnectedOrConnecting() : false);
        if (!isOnline && show_error) {
            MessageToast toast = new MessageToast(context,
                    context.getString(R.string.error_no_network_message));
            toast.show(0);
            Log.v("ApiAcess", context.getString(R.string.error_no_network_message));
        }
        // true when there is no network connection
        return !isOnline;
    }

    public void setApiAccessEvents(ApiAccessEvents mApiAccessEvents) {
        this.mApiAccessEvents = mApiAccessEvents;
    }

    public AsyncHttpClient createAsyncHttpClient() {
        // Uses the standard ports, 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        ApiAccess.setSSLConfig(client);
        // The token comes from the stored TOKEN preference, with null as the default when none is
        // stored.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        // Always sent as "1"; the result of forceOnline is not consulted here.
        client.addHeader(IS_ONLINE, "1");
        client.addHeader(DEVICE_MODEL, Utils.getDeviceName());
        client.addHeader(OS_NAME, Utils.getOsName());
        client.addHeader(CURRENT_VERSION, Static.getCurrentVersion(mContext));
        return client;
    }

    public interface ApiAccessEvents {
        /**
         * One callback carries the result code, a message and an untyped data object.
         */
        public void Result(int code, String message, Object data);
    }

}
