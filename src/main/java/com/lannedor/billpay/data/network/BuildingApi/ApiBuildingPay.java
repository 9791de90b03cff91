/*
 * Sends building-payment requests to the server and reports each outcome through the listener
 * inherited from ApiAccess. The calls are two init variants, the payment itself, a Parsian SDK end
 * report, and a JSON post to a caller-given URL. Each public method builds its own client and
 * posts form params or a JSON body. Its anonymous handler turns success, failure or cancel into
 * one mApiAccessEvents.Result call carrying a result code, a message and a payload. Results arrive
 * only through that shared listener, so it must be set before a response comes back; while it is
 * null, failures and cancels are dropped.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.ApiParsianPay;
import com.lannedor.billpay.data.network.ApiPay;
import com.lannedor.billpay.utils.Utils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ApiBuildingPay extends ApiAccess {
    /**
     * Form key for the building transaction id, sent by both pay and buildingPaymentParsianEnd so
     * the two requests use the same name.
     */
    public static String SP_BUILDING_TRANSACTIN_ID = "sp_building_transaction_id";
    /**
     * Form key for the cartable id, sent by both init calls.
     */
    public static String UNIT_SHARE_FACTOR_ID = "unit_share_factor_id";

    public ApiBuildingPay(Context c) {
        super(c);
    }


    /**
     * Posts the cartable id and OS version to building_payment_init. Success hands the raw
     * response bytes to the listener, but failure hands over a parsed JSONObject, so listeners
     * must check the payload type per call and outcome.
     */
    public RequestHandle buildingPaymentInit(BuildingCartableManager buildingCartableManager) {
        // The endpoint is the inherited HTTPS prefix plus the inherited base url, with the path
        // appended directly.
        String url = HTTPS + this.url + "building_payment_init";
        AsyncHttpClient vClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(UNIT_SHARE_FACTOR_ID, buildingCartableManager.getSpCartableId());
        params.put("os_version", Utils.getOsVersion());

        return vClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                // A cancel is reported as unsuccessful with an empty message and no payload, so
                // listeners can't tell it apart from other failures by payload alone.
                super.onCancel();
                if (mApiAccessEvents != null) {
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Any exception thrown while delivering the result, including one from the
                    // listener, is printed and swallowed, so the caller gets no second callback.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // The body is parsed twice, once to read "msg" and once as the
                            // payload. For a body {"msg":"x"} the message is "x" and the payload
                            // is that object. A non-JSON body or one without "msg" throws, and the
                            // catch below reports the generic retry message instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), new JSONObject(new String(responseBody, "UTF-8")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        // With no body at all, as on a dropped connection, only the generic retry
                        // message is sent.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }

        });
    }

    /**
     * Unlike the other calls, this posts a JSON body to a URL given by the caller, using a client
     * built here rather than by createAsyncHttpClient. It sets the timeout, SSL config and headers
     * itself, and a failure always carries a null payload.
     */
    public RequestHandle getPublicKey(String url) {
        // The constructor arguments are loopj's fixNoHttpResponseException flag (off) and the HTTP
        // and HTTPS ports.
        final AsyncHttpClient vClient = new AsyncHttpClient(false, 80, 443);

        vClient.setTimeout(httpsTimeout);
        setSSLConfig(vClient);

        vClient.addHeader("Content-Type", "application/json");
        String client = "ir.tejaratpay.sabzpardaz";
        // The Client header is the fixed id joined to the app's current version with a colon.
        client += ":" + Static.getCurrentVersion(mContext);
        vClient.addHeader("Client", client);

        // If the entity can't be built, vEntity stays null and is passed to post as is.
        StringEntity vEntity = null;
        TejaratPayReq req = new TejaratPayReq(mContext, "150", "test", "test2");
        try {
            vEntity = new StringEntity(getTejaratPayReqJson(req).toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            // Only the parsed "msg" is forwarded here, never the body itself.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };

        // The content type is given explicitly with a UTF-8 charset to match the encoding used for
        // the entity.
        return vClient.post(mContext, url, vEntity, "application/json;charset=utf-8", asyncHttpResponseHandler);
    }

    /**
     * Request model serialized by getTejaratPayReqJson. Gson's IDENTITY policy keeps each field
     * name as its JSON key, and Gson leaves out null fields by default, so any unset value is
     * absent from the JSON.
     */
    private static class TejaratPayReq {

        String userIdentifier = null;
        String serialNumber = null;
        String appVersion = null;
        String osVersion = null;
        String model = null;
        String uuid = null;
        String client = null;
        String androidDeviceId = null;
        String lastName = null;
        String firstName = null;
        String mobileNumber = null;

        public TejaratPayReq(Context context, String userIdentifier,
                             String firstName, String lastName) {
            this.userIdentifier = userIdentifier;
            // Drops the first character of the stored mobile number and prefixes +98, so "0123"
            // becomes "+98123". An empty or missing preference leaves mobileNumber null, so the
            // field is left out of the request JSON.
            String storedMobileNumber = Pref.get(context, "MOBILE_NUMBER", "");
            // The null check guards against a preference store that returns null despite the empty
            // default.
            if (storedMobileNumber != null && !storedMobileNumber.isEmpty()) {
                mobileNumber = "+98" + storedMobileNumber.substring(1);
            }
            this.firstName = firstName;
            this.lastName = lastName;
            // The same device id fills both androidDeviceId and uuid.
            androidDeviceId = Static.getDeviceId(context);
            // This fixed client value differs from the Client header set in getPublicKey; the two
            // are independent.
            client = "org.sabzpardaz.tp.partner:1.0.0";
            uuid = Static.getDeviceId(context);
            model = Utils.getDeviceName();
            osVersion = Utils.getOsVersion();
            appVersion = Static.getCurrentVersion(context);
            serialNumber = Build.SERIAL;

        }

    }

    /**
     * Builds a new Gson on each call and returns the request's JSON text.
     */
    public static String getTejaratPayReqJson(TejaratPayReq tejaratPayReq) {
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        Gson mGson = gsonBuilder.create();
        String json = mGson.toJson(tejaratPayReq);
        return json;
    }

    /**
     * Posts the payment string and transaction id to building_payment. On failure with a readable
     * body, the raw body bytes, not a JSONObject, are passed as the payload.
     */
    public RequestHandle pay(String payLoad, String transactionId) {
        String url = HTTPS + this.url + "building_payment";
        AsyncHttpClient vClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("payment_string", payLoad);
        params.put(SP_BUILDING_TRANSACTIN_ID, transactionId);

        return vClient.post(url, params, new AsyncHttpResponseHandler() {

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The status code is logged before the listener check, so it is logged even when
                // no listener is set.
                Log.d("error code ===========", String.valueOf(statusCode));

                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), responseBody);
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Same params and handling as buildingPaymentInit, aimed at building_payment_init_switch; a
     * failure payload is likewise a parsed JSONObject.
     */
    public RequestHandle buildingPaymentInitSwitch(BuildingCartableManager buildingCartableManager) {
        String url = HTTPS + this.url + "building_payment_init_switch";
        AsyncHttpClient vClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(UNIT_SHARE_FACTOR_ID, buildingCartableManager.getSpCartableId());
        params.put("os_version", Utils.getOsVersion());

        return vClient.post(url, params, new AsyncHttpResponseHandler() {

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), new JSONObject(new String(responseBody, "UTF-8")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Reports the transaction's status to building_payment_end_parsian_sdk, using ApiParsianPay's
     * status key so both classes send the same param name. A failure with a readable body passes
     * the raw bytes as the payload.
     */
    public RequestHandle buildingPaymentParsianEnd(String building_Transaction_Id, String status) {
        String url = HTTPS + this.url + "building_payment_end_parsian_sdk";
        AsyncHttpClient vClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // The transaction id goes under the same key pay uses.
        params.put(SP_BUILDING_TRANSACTIN_ID, building_Transaction_Id);
        params.put(ApiParsianPay.STATUS_PAY, status);

        return vClient.post(url, params, new AsyncHttpResponseHandler() {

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), responseBody);
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
