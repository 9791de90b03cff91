/*
 * Registers a device by posting the mobile number, device id and activation code to the
 * register_verification endpoint, and returns the request handle so the caller can cancel it. The
 * register type sent depends on userHasData, so a device that already holds bills, house units or
 * paid bills registers differently from a fresh install. The response handler reads the token from
 * the JSON data object, keeps it in the token field and passes it, with the raw JSON, to the
 * listener inherited from ApiAccess. Every other outcome reaches the same listener with
 * ResultCode_UnSuccess.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.HousesUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiVerification extends ApiAccess {

    /**
     * Holds the token parsed by the last successful response; it stays null until a reply with a
     * data object arrives.
     */
    String token;

    /**
     * Values sent under REGISTER_TYPE; Verification chooses between New and Sabzpardaz_old.
     */
    private enum registerType {
        Tejarat_mobile_bank,New,Sabzpardaz_old
    }

    public ApiVerification(Context context) {
        super(context);
    }

    public static final String REGISTER_TYPE = "register_type";


    public RequestHandle Verification(String mobile, String device_id, String activation_code
            , String code_referrer
    ) {

        String url2 = HTTPS + url + "register_verification";

        // Each call builds its own client on port 80 for http and 443 for https, then adds headers
        // for the device model, OS name and app version.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(true, 80, 443);
        asyncHttpClient.setTimeout(httpsTimeout);
        asyncHttpClient.addHeader("device_model", Utils.getDeviceName());
        asyncHttpClient.addHeader("os_name", Utils.getOsName());
        asyncHttpClient.addHeader("current_version", Static.getCurrentVersion(mContext));

        setSSLConfig(asyncHttpClient);

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("device_id", device_id);
        params.put("activation_code", activation_code);
        // Example: with no Bill rows, no HousesUnit rows and one PayBill row, userHasData is true,
        // so the Sabzpardaz_old type is sent.
        if (userHasData()){
            params.put(REGISTER_TYPE, registerType.Sabzpardaz_old);
        }else {
            params.put(REGISTER_TYPE, registerType.New);
        }

        // A null or empty referrer code leaves the parameter out of the request entirely.
        if (code_referrer != null && code_referrer.length() > 0 ) {
            params.put("code_referrer",code_referrer);
        }


        return asyncHttpClient.post(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        // A cancelled request reports failure with an empty message, while network
                        // failures use tryAginMessage.
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {

                            Log.v("verificationAPI", responseBody.toString());


                            String jsonString = new String(responseBody, "UTF-8");
                            JSONObject resultJson = new JSONObject(jsonString);
                            // Only a non-null data object counts as success; a data object without
                            // a token key throws and lands in the catch below, which reports
                            // tryAginMessage.
                            if (!resultJson.isNull("data")) {
                                token = resultJson.getJSONObject("data").get("token").toString();

                                mApiAccessEvents.Result(ResultCode_Success, jsonString, token);
                            } else {
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                            }
                        } catch (Exception e) {

                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {


                        // The error body is expected to be JSON with a msg field; a body that does
                        // not parse or has no msg falls back to tryAginMessage.
                        if (mApiAccessEvents != null) {
                            if (bytes != null) {
                                try {
                                    JSONObject resultJson = new JSONObject(new String(bytes, "UTF-8"));

                                    mApiAccessEvents.Result(ResultCode_UnSuccess, resultJson.get("msg").toString(), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                                }
                            } else {
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                            }
                        }

                    }
                }
        );
    }

    /**
     * True when any of the three local tables has at least one row; each all() call loads the
     * whole list only to test its size.
     */
    private boolean userHasData() {
        return Bill.all().size() > 0 ||
                HousesUnit.all().size() > 0 ||
                PayBill.all().size() > 0;
    }
}
