/*
 * Watches network broadcasts and acts only when connectivity actually flips between connected and
 * not. On each flip it tells the registered listener, notifies the shared observable, and, if no
 * listener is set, replays every queued offline action to the server itself. Each replay is an
 * asynchronous POST carrying the stored token, the device id and an offline marker header. On
 * success the queued row is deleted and, for bill additions, the matching local PayBill is updated
 * from the server's reply. getQueryParams rebuilds the sent parameters so that reply can be
 * matched to its bill.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.view.custom.MessageToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Read once from the live state when the class loads; onReceive compares against it so
     * repeated broadcasts with no real change do nothing.
     */
    private static boolean isConnected = isConnected();
    /**
     * Set from outside. When non-null it is told of each change, and handleConnectivityChange
     * leaves sending the queue to it.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DeviceId = "device_id";
    public static final String IS_ONLINE = "is_online";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Negating instead of assigning is enough because the two values were just found unequal,
        // so the negation equals the new state.
        if (isConnected() != isConnected) {
            isConnected = !isConnected;
            handleConnectivityChange(context);
            getObservable().connectionChanged();
        }
    }

    /**
     * Splits on '?' and reads only the text between the first and any second '?'. Each '&' pair is
     * URL-decoded as UTF-8, and a key without '=' gets an empty value. Repeated keys keep every
     * value in order, e.g. "x?a=1&a=2&b" gives a=[1,2] and b=[""]. A URL with no '?' yields an
     * empty map.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            throw new AssertionError(ex);
        }
    }

    /**
     * Fires one asynchronous POST for the action and returns at once. The row is deleted only on
     * success, so a failed action stays queued for a later connectivity change.
     */
    public static void post(final Context context,
                            final OfflineAction offlineAction) {
        final String url = context.getString(R.string.base_url) + "api/v1/" + offlineAction.getUrlAction();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The timeout comes from a string resource and must parse as an integer, or this throws
        // before any request is made.
        client.setTimeout(Integer.valueOf(context.getString(R.string.https_timeout)));
        ApiAccess.setSSLConfig(client);
        client.addHeader(ACCESS_TOKEN, Pref.get(context, "TOKEN", null));
        client.addHeader(DeviceId, Static.getDeviceId(context));
        // Flags the request as one sent from the offline queue.
        client.addHeader(IS_ONLINE, "0");

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The queued row is removed before the reply is parsed, so a parse failure below
                // does not cause the action to be sent again.
                offlineAction.delete();
                if (offlineAction.getUrlAction().equals("add_bill")) {
                    // Rebuilding url plus the stored parameter string as a query lets the bill
                    // number and payment code that were sent be read back.
                    Map<String, List<String>> params = ConnectivityReceiver.getQueryParams(url + "?" + offlineAction.getUrlParameters());
                    try {
                        String billId = String.valueOf(((JSONObject) new JSONObject(new String(response, "UTF-8")).get("data")).get("id"));
                        String isPayed = String.valueOf(((JSONObject) new JSONObject(new String(response, "UTF-8")).get("data")).get("is_payed"));
                        // A missing bill_number or bill_payment_code throws here and lands in the
                        // catch below, leaving the local bill unchanged.
                        PayBill paybill = PayBill.get(Long.valueOf(params.get("bill_number").get(0)).longValue(), Long.valueOf(params.get("bill_payment_code").get(0)).longValue());
                        paybill.spBillId = Integer.parseInt(billId);
                        // An is_payed of 1 marks the bill paid and 2 marks it postponed; any other
                        // value leaves State as it was.
                        if (Integer.valueOf(isPayed) == 1) {
                            paybill.State = Bill.BillState.Payed;
                        } else if (Integer.valueOf(isPayed) == 2) {
                            paybill.State = Bill.BillState.Postponed;
                        }
                        String paymentData = String.valueOf(((JSONObject) new JSONObject(new String(response, "UTF-8")).get("data")).get("payment_data"));
                        // String.valueOf turns a JSON null into the text "null", which is why it
                        // is compared as a string.
                        if (!paymentData.equals("null")) {
                            JSONObject paymentJson = new JSONObject(paymentData);
                            String paymentMethod = String.valueOf(paymentJson.get("payment_type"));
                            String paymentTime = String.valueOf(paymentJson.get("payment_date"));
                            String trackingCode = paymentJson.getString("refid");
                            // Both spellings of the mobile bank type map to the same value; an
                            // unknown type leaves payWay untouched.
                            switch (paymentMethod) {
                                case "manual":
                                    paybill.payWay = BillPayWay.manual;
                                    break;
                                case "mobilebank":
                                case "mobliebank":
                                    paybill.payWay = BillPayWay.mobliebank;
                                    break;
                                case "online":
                                    paybill.payWay = BillPayWay.online;
                                    break;
                                case "mobilebank_external":
                                    paybill.payWay = BillPayWay.mobilebank_external;
                                    break;

                            }
                            paybill.TrackingCode = trackingCode;

                            try {
                                // The fixed English locale keeps parsing independent of the device
                                // locale. A bad date only skips payTime, and the rest is still
                                // saved.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                paybill.payTime = df.parse(paymentTime);
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Saved once, after all fields are set.
                        paybill.update();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shown on every success, including non-bill actions and replies that failed to
                // parse.
                new MessageToast(context, "اطلاعات با موفقیت ارسال شدند").show(Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // Failures are only logged; the action row is kept.
                    Log.v("", context.getResources().getString(R.string.try_again));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        client.post(url, offlineAction.getUrlParameters(), handler);
    }

    /**
     * Uses the application instance's context rather than a passed one, which lets the static
     * field initialiser call it before any broadcast arrives.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) SabzpardazApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    public static void handleConnectivityChange(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Re-reads the state from the given context instead of using the cached flag.
        boolean isConnected = ni != null && ni.isConnectedOrConnecting();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
        // the listener (the main screen) sends the queued actions itself
        if (isConnected && connectivityReceiverListener == null) {
            // Every queued action is posted at once, each independently of the others.
            List<OfflineAction> actions = OfflineAction.all();
            if (actions != null && actions.size() > 0) {
                for (OfflineAction offlineAction : actions) {
                    post(context, offlineAction);
                }
            }
        }
    }

    public static NetworkObservable getObservable() {
        return NetworkObservable.getInstance();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    public static class NetworkObservable extends Observable {
        private static NetworkObservable instance = null;

        private NetworkObservable() {
        }

        public void connectionChanged() {
            // setChanged is required because notifyObservers does nothing unless the changed flag
            // is set.
            setChanged();
            notifyObservers();
        }

        public static NetworkObservable getInstance() {
            // Created on first use and then shared by every caller of getObservable.
            if (instance == null) {
                instance = new NetworkObservable();
            }
            return instance;
        }

    }
}
