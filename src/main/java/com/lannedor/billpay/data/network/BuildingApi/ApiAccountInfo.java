/*
 * Sends building and merchant account requests: starting a national image upload, logging its
 * result, creating a merchant for a building, checking a building merchant's status and balance,
 * and fetching the user's payment merchant. Each method gets its client from the inherited
 * createAsyncHttpClient, adds its parameters, and returns the request handle so the caller can
 * cancel it. On success the raw response bytes go unparsed to the inherited listener with an empty
 * message, so parsing is the caller's job. On failure the JSON error body is read for a message
 * field, falling back to tryAginMessage, and a cancel reports an empty message.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Merchant;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiAccountInfo extends ApiAccess {

    public ApiAccountInfo(Context con) {
        super(con);
    }

    /**
     * Posts to upload_national_image with an empty parameter set, so the request carries only what
     * the client itself adds.
     */
    public RequestHandle uploadNationalImageInit() {

        String url2 = HTTPS + url + "upload_national_image";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();

        // Cancelling the returned handle triggers onCancel, which reports ResultCode_UnSuccess
        // with an empty message rather than tryAginMessage.
        return asyncHttpClient.post(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {

                            // The body is passed as bytes; if the listener is null or throws, the
                            // catch only prints the stack trace and no failure result follows.
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {

                        if (mApiAccessEvents != null) {
                            // A null body means there is no server reply to parse, so the generic
                            // tryAginMessage is used.
                            if (bytes != null) {
                                try {
                                    // Example: a body holding a msg field sends that text to the
                                    // listener; a non-JSON body, or one without msg, throws and
                                    // sends tryAginMessage.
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
     * Posts the request_id and response_string exactly as the caller gives them to
     * upload_national_image_result; neither value is checked here, and the response handling
     * matches uploadNationalImageInit.
     */
    public RequestHandle uploadNationalImageResultLog(String requestId, String responseString){
        String url2 = HTTPS + url + "upload_national_image_result";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("request_id", requestId);
        params.put("response_string", responseString);

        return asyncHttpClient.post(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {

                            // As in the other methods, the success path passes raw bytes, and the
                            // listener must decode the server's reply itself.
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {

                        // The failure path runs only when a listener is set; without one the
                        // failure is dropped silently.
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
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                            }
                        }

                    }
                }
        );
    }

    /**
     * Posts building.spBuildingId with the merchant's Sheba number and first and last names to
     * create_new_merchant; both arguments must be non-null, because their fields are read before
     * any request is made.
     */
    public RequestHandle createNewMerchant(Building building, Merchant merchant) {
        String url2 = HTTPS + url + "create_new_merchant";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();


        RequestParams params = new RequestParams();

        params.put("building_id", building.spBuildingId);
        params.put("ShebaNumber", merchant.getShebaNumber());
        params.put("merchantFirstName", merchant.getFirsName());
        params.put("merchantLastName", merchant.getLastName());

        return asyncHttpClient.post(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {

                            // Any HTTP success status is passed on as ResultCode_Success, even if
                            // the body itself describes a rejected merchant.
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // The status code is logged for every failure, including ones that arrive
                        // with no body.
                        Log.v("error : status code " , String.valueOf(resultCode));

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
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                            }
                        }

                    }
                }
        );

    }

    /**
     * Posts only building.spBuildingId to check_building_merchant_status; building must be
     * non-null, and the reply's meaning is left for the listener to read from the raw bytes.
     */
    public RequestHandle checkMerchantStatus(Building building) {
        String url2 = HTTPS + url + "check_building_merchant_status";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();


        RequestParams params = new RequestParams();

        params.put("building_id", building.spBuildingId);

        return asyncHttpClient.post(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Failure handling matches createNewMerchant: log the status, then prefer
                        // the server's msg text over tryAginMessage.
                        Log.v("error : status code " , String.valueOf(resultCode));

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
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                            }
                        }

                    }
                }
        );

    }

    /**
     * Sends the same building_id as checkMerchantStatus but as a GET to
     * check_building_merchant_balance, so the id travels in the query string instead of a form
     * body.
     */
    public RequestHandle checkMerchantBalance(Building building) {
        String url2 = HTTPS + url + "check_building_merchant_balance";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();


        RequestParams params = new RequestParams();

        params.put("building_id", building.spBuildingId);

        return asyncHttpClient.get(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {

                            // The balance reply is not parsed here; the listener receives the raw
                            // bytes and an empty message.
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failure with no listener set is still logged, but nothing else
                        // happens.
                        Log.v("error : status code " , String.valueOf(resultCode));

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
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                            }
                        }

                    }
                }
        );

    }

    /**
     * Fetches get_user_payment_merchant by GET with no parameters of its own, so the request
     * carries only what the client adds.
     */
    public RequestHandle getUserPaymentMerchant() {
        String url2 = HTTPS + url + "get_user_payment_merchant";


        final AsyncHttpClient asyncHttpClient = createAsyncHttpClient();


        RequestParams params = new RequestParams();

        return asyncHttpClient.get(url2, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody) {

                        try {
                            // The success path is the same as in the other methods: raw bytes and
                            // an empty message, with exceptions only printed.
                            mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {

                        // Unlike the other methods, this error body is read for an error field
                        // rather than msg; the two branches send tryAginMessage when no body
                        // arrived and send nothing when no listener is set.
                        if (mApiAccessEvents != null && bytes != null) {
                            try {
                                JSONObject resultJson = new JSONObject(new String(bytes, "UTF-8"));

                                // Example: a body with an error field sends its text; a body with
                                // only a msg field throws JSONException and sends tryAginMessage
                                // instead.
                                mApiAccessEvents.Result(ResultCode_UnSuccess, resultJson.get("error").toString(), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                            }
                        } else if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }

                    }
                }
        );

    }
}
