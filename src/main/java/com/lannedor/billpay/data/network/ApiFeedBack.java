/*
 * Sends user feedback and fetches the user's earlier feedback, both as POST requests carrying the
 * version name from Utils.getVersionName. Results go to the inherited mApiAccessEvents listener.
 * Sending reports the server's msg text with no data. Listing passes the raw response body with a
 * null message. Cancelling through the returned RequestHandle reports a failure with an empty
 * message.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiFeedBack extends ApiAccess {
    public ApiFeedBack(Context context) {
        super(context);

    }

    /**
     * Both requests send APP_VERSION; only SendComment sends CONTENT, which holds the comment
     * text.
     */
    public final static String CONTENT = "content";
    public final static String APP_VERSION = "app_version";

    /**
     * The comment is posted unchanged; no empty-text or length check is made first.
     */
    public RequestHandle SendComment(String comment) {

        String SendCommentUrl = HTTPS + url + "send_feedback";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(CONTENT, comment);
        params.put(APP_VERSION, Utils.getVersionName(mContext));


        return client.post(SendCommentUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success is reported only after the body parses as JSON with a msg field:
                // {"msg":"Thanks"} yields the message Thanks. A body that fails to parse or lacks
                // msg is caught and printed, so the listener hears nothing.
                try {

                    String res = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(res);

                    mApiAccessEvents.Result(ResultCode_Success, jsonObject.get("msg").toString(), null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // With a null body this returns before the try, so that failure is never reported.
                if (mApiAccessEvents == null || responseBody == null) return;


                try {
                    String res = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(res);
                    mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }


            }


        });
    }

    /**
     * Posts only the app version and hands the response body back unparsed.
     */
    public RequestHandle getFeedBackList() {

        String feedbackListUrl = HTTPS + url + "get_user_feedback";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(APP_VERSION, Utils.getVersionName(mContext));

        return client.post(feedbackListUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // The message here is null, not the empty string the other handlers pass, so a
                    // listener cannot assume a non-null message on success.
                    mApiAccessEvents.Result(ResultCode_Success, null, responseBody);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                if (mApiAccessEvents == null || responseBody == null) return;


                try {
                    String res = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(res);
                    mApiAccessEvents.Result(ResultCode_UnSuccess, jsonObject.get("error").toString(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }


            }


        });
    }

}
