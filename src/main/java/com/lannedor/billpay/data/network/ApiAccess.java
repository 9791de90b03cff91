/*
 * Base class for the app's HTTP clients. The constructor reads the timeout, the base URL, the
 * error code and the retry text from string resources. createAsyncHttpClient then builds a loopj
 * client with that timeout, no retries and the device and session headers. Subclasses send their
 * requests on that client and report each outcome through the ApiAccessEvents listener set with
 * setApiAccessEvents. forceOnline is a separate static connectivity check.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.custom.MessageToast;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;

import java.security.KeyStore;

public class ApiAccess {

    /*
     * Internal constant
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DeviceId = "device_id";
    public static final String IS_ONLINE = "is_online";
    public static final String DEVICE_MODEL = "device_model";
    public static final String OS_NAME = "os_name";
    public static final String CURRENT_VERSION = "current_version";
    /*
     * Event interface
     */
    public interface ApiAccessEvents {
        /**
         * Receives one of the ResultCode_* values, a message, and the raw response bytes or null.
         * In the subclasses shown, a success passes an empty message with the bytes, and a failure
         * passes null bytes.
         */
        public void Result(int ResultCode, String errorMessage, Object result);
    }
    /*
     * Item fields
     */
    protected ApiAccessEvents mApiAccessEvents;
    protected Context mContext;
    public String url;
    // empty: url already holds the scheme (from base_url), so HTTPS + url + path is base_url + "api/v1/" + path
    public static final String HTTPS = "";
    public static int ResultCode_Success = 0;
    public static int ResultCode_UnSuccess = 1;
    public static int ResultCode_TimeOut = 2;
    public static int ResultCode_Cancel = 3;
    protected String tryAginMessage;
    final protected String errorCode;
    /**
     * Static so that static setSSLConfig can read it. Every construction overwrites it for all
     * instances, and until one ApiAccess is built it stays 0.
     */
    protected static int httpsTimeout = 0;
    public static KeyStore mKeyStore;

    /**
     * No retries, so a failed request goes straight to onFailure. sp_request_id is the current
     * millisecond, so clients configured in the same millisecond share it. Any exception here is
     * swallowed.
     */
    public static void setSSLConfig(AsyncHttpClient connection) {
        try {
            connection.setMaxRetriesAndTimeout(0, httpsTimeout);
            connection.addHeader("sp_request_id", String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
        }
    }

    /**
     * Returns true when there is no active network or it is neither connected nor connecting, so a
     * true result means offline. The toast and log appear only if showError is set.
     */
    public static boolean forceOnline(Context context, int ErrorCode, boolean showError) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (!isConnected && showError) {
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.error_no_network_message));
            messageToast.show(Toast.LENGTH_SHORT);
            Log.v("ApiAcess", context.getString(R.string.error_no_network_message));
        }
        return !isConnected;
    }

    public ApiAccess(Context prmContex) {
        super();
        mContext = prmContex;
        // Integer.valueOf throws NumberFormatException if the resource is not a plain integer, and
        // that aborts construction.
        httpsTimeout = Integer.valueOf(prmContex.getString(R.string.https_timeout));
        url = prmContex.getString(R.string.base_url) + "api/v1/";
        mApiAccessEvents = null;
        errorCode = prmContex.getString(R.string.error_code);
        tryAginMessage = prmContex.getString(R.string.try_again);
    }

    public void setApiAccessEvents(ApiAccessEvents event) {
        mApiAccessEvents = event;
    }

    public AsyncHttpClient createAsyncHttpClient() {
        AsyncHttpClient connection;
        // keep SSL certificate verification enabled
        boolean fixNoHttpResponseException = false;
        connection = new AsyncHttpClient(fixNoHttpResponseException, 80, 443);
        // Timeout milliseconds
        connection.setTimeout(httpsTimeout);
        setSSLConfig(connection);

        // The token is read from preferences each time a client is built, so a client created
        // before the token is stored carries the default instead.
        connection.addHeader(ACCESS_TOKEN, Pref.get(mContext, "TOKEN", null));
        connection.addHeader(DeviceId, Static.getDeviceId(mContext));
        connection.addHeader(IS_ONLINE, "1");
        connection.addHeader(DEVICE_MODEL, Utils.getDeviceName());
        connection.addHeader(OS_NAME, Utils.getOsName());
        connection.addHeader(CURRENT_VERSION, Static.getCurrentVersion(mContext));
        return connection;
    }

    /** The "msg" text of a success body, or "" when the body has none. */
    protected static String successMessage(byte[] bytes) {
        try {
            // A missing "msg" key throws JSONException, as does a body that is not a JSON object.
            // Either one lands in the catch and yields "". The body is decoded as UTF-8.
            return new JSONObject(new String(bytes, "UTF-8")).get("msg").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
