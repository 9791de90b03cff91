/*
 * Sends two message-box requests to the server and reports the outcome to the listener held in the
 * inherited mApiAccessEvents field. getAllaMessageBox issues a GET through the client from
 * createAsyncHttpClient, so its result arrives later through the handler callbacks.
 * setMessageBoxResponse builds its own SyncHttpClient with per-call headers and posts on the
 * calling thread. Both map cancel, success and failure onto Result, passing a success or unsuccess
 * code, a message and, on success, the raw response body for the caller to parse.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiMessageBox extends ApiAccess {

	public static String MESSAGE_BOX_ID = "message_box_id";
	public static String STATUS = "status";

	public ApiMessageBox(Context context) {
		super(context);
	}

	/**
	 * Fetches the message boxes. The params object is empty, so the GET carries no query values.
	 * The returned handle lets the caller cancel the pending request.
	 */
	public RequestHandle getAllaMessageBox() {


		String api_url = HTTPS + url + "get_all_message_box";
		AsyncHttpClient asyncHttpClient = createAsyncHttpClient();
		RequestParams params = new RequestParams();


		return asyncHttpClient.get(api_url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onCancel() {
				super.onCancel();
				if (mApiAccessEvents != null) {
					// A cancelled request is reported as unsuccessful, with an empty message and
					// no body.
					mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The raw bytes are passed on unparsed, and any exception the listener throws
					// here is printed instead of propagated.
					mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mApiAccessEvents != null) {
					// The message comes from the "msg" key of a JSON error body. If the bytes are
					// not valid JSON or lack that key, the catch falls back to tryAginMessage, and
					// a missing body does the same.
					if (responseBody != null) {
						try {
							String body = new String(responseBody, "UTF-8");
							JSONObject jo = new JSONObject(body);
							mApiAccessEvents.Result(ResultCode_UnSuccess, jo.get("msg").toString(), null);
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
     * SyncHttpClient performs the request and calls the handler before post returns, so the Result
     * callback fires on the caller's own thread.
     */
    public RequestHandle setMessageBoxResponse(String messageBoxId , Boolean status) {
        String api_url = HTTPS + url + "set_message_box_response";
        // The arguments turn off fixNoHttpResponseException and set HTTP port 80 and HTTPS port
        // 443. The headers carry the token stored under Pref key "TOKEN", the device id, model, OS
        // name and app version.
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
        params.put(MESSAGE_BOX_ID, messageBoxId);
		// true is sent as "1" and false as "2". Because status is unboxed here, a null Boolean
		// throws NullPointerException before any request is made.
		params.put(STATUS, status?"1":"2");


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
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String body = new String(responseBody, "UTF-8");
                            JSONObject jo = new JSONObject(body);
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jo.get("msg").toString(), null);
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
