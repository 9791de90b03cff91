/*
 * Checks the server for a newer app release, then downloads and launches an update package.
 * checkVersion posts the current version, with device and token headers, to update_check and turns
 * the data object of the reply into a NewVersion for the inherited listener. updateApk fetches a
 * given address, writes the bytes to app.apk in the cache directory and starts the package
 * installer, using a content Uri or a file path depending on the Android version. Both methods
 * report through the same listener, with ResultCode_UnSuccess for cancels, failures and
 * exceptions.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.NewVersion;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiVersion extends ApiAccess {

    public ApiVersion(Context context) {
        super(context);
    }

    /*
     *  ckeck version of application
     * 	access_token  :
     * 	device_id : ...
     *  current_version :  ..
     * */
    public RequestHandle checkVersion() {

        String url2 = HTTPS + url + "update_check";

        // A fresh client is built per call, configured through the inherited timeout and
        // setSSLConfig.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(true, 80, 443);
        asyncHttpClient.setTimeout(httpsTimeout);

        setSSLConfig(asyncHttpClient);

        RequestParams params = new RequestParams();

        // The stored token is read from Pref under TOKEN with a null default, so a device that has
        // not stored one passes null here.
        asyncHttpClient.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        asyncHttpClient.addHeader("device_id", Static.getDeviceId(mContext));
        asyncHttpClient.addHeader("is_online", String.valueOf(1));
        asyncHttpClient.addHeader("device_model", Utils.getDeviceName());
        asyncHttpClient.addHeader("os_name", Utils.getOsName());
        asyncHttpClient.addHeader("current_version", Static.getCurrentVersion(mContext));

        // The current version goes out twice, as a header above and as this form parameter.
        params.put("current_version", Static.getCurrentVersion(mContext));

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

                            Log.v("checkVersionAPI", responseBody.toString());

                            String jsonString = new String(responseBody, "UTF-8");
                            JSONObject resultJson = new JSONObject(jsonString);
                            // All four keys must exist in data; a missing one throws
                            // JSONException, which is caught below and reported as unsuccessful
                            // with tryAginMessage.
                            if (!resultJson.isNull("data")) {
                                NewVersion newVersion = new NewVersion();
                                newVersion.setAction(resultJson.getJSONObject("data").get("update_action").toString());
                                newVersion.setUrl(resultJson.getJSONObject("data").get("update_url").toString());
                                newVersion.setVersion(resultJson.getJSONObject("data").get("new_version").toString());
                                newVersion.setNote(resultJson.getJSONObject("data").get("update_note").toString());
                                // On success the message argument is null and the NewVersion
                                // travels as the third argument.
                                mApiAccessEvents.Result(ResultCode_Success, null, newVersion);
                            }
                        } catch (Exception e) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage,null);
                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {


                        // A failed check tries to pass on the server's msg text, falling back to
                        // tryAginMessage when there is no body or it does not parse.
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
     * The url parameter shadows the inherited url field, so the address is fetched exactly as
     * given, without the HTTPS prefix and base path that checkVersion adds.
     */
    public RequestHandle updateApk(String url) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(true, 80, 443);
        asyncHttpClient.setTimeout(httpsTimeout);
        setSSLConfig(asyncHttpClient);

        // AsyncHttpResponseHandler buffers the whole response in memory, so the package reaches
        // onSuccess as a single byte array.
        return asyncHttpClient.get(url, null,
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
                            // create file object and write apk file in the app's own cache folder, which no other app can write
                            File fileUpdate = new File(mContext.getCacheDir(), "app.apk");

                            // An app.apk left from an earlier download is removed before the new
                            // bytes are written.
                            if (fileUpdate.exists()) {
                                fileUpdate.delete();
                            }

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(fileUpdate.getPath());
                                fos.write(responseBody);
                                fos.close();
                                // Success is reported as soon as the bytes are on disk, before the
                                // installer is started.
                                mApiAccessEvents.Result(ResultCode_Success, "", null);
                                // From Android 7, an app targeting that level cannot hand a file
                                // Uri to another app, so a FileProvider content Uri is built; its
                                // authority must match the provider declared in the manifest.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.lannedor.billpay.fileprovider", fileUpdate), "application/vnd.android.package-archive");
                                    // NEW_TASK lets the installer start from a context that is not
                                    // an activity, and the read grant lets it open the content
                                    // Uri.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mContext.startActivity(intent);
                                } else {
                                    // the installer before Android 7 takes only a file Uri: it may read the file, not write it
                                    fileUpdate.setReadable(true, false);
                                    Utils.openFile(mContext, fileUpdate.getPath());
                                }

                            } catch (IOException e) {
                                // On a write error the stream is closed, with any close error
                                // ignored, and failure is reported with an empty message.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                            }

                        } catch (Exception e) {
                            // Any other exception, such as one thrown while building the Uri or
                            // starting the installer, also reports failure with an empty message.
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);

                        }

                    }

                    @Override
                    public void onFailure(int resultCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed download ignores the response body and always reports
                        // tryAginMessage.
                        if (mApiAccessEvents != null) {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }

                    }
                }
        );
    }

}
