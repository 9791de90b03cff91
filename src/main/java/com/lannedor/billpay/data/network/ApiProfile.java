/*
 * Sends the user's profile to the server, edits it or fetches it through the client from
 * createAsyncHttpClient, and hands every outcome to the listener in mApiAccessEvents.
 * addUserProfile and editUserProfile post the same six form fields read from a UserProfile; edit
 * also sends the profile id so the server knows which record to change. getUserProfile is a GET
 * with no parameters. Each method returns a RequestHandle at once, and the listener is read only
 * when the response arrives, so it must be set before then. Failures carry the server's "msg" text
 * or tryAginMessage.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.data.db.UserProfile;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Create, edit and fetch calls for the user profile. All three report through mApiAccessEvents,
 * and a cancel is a failure with an empty message.
 */
public class ApiProfile extends ApiAccess {

	/**
	 * These are the form field names the server expects. addUserProfile and editUserProfile both
	 * use them, so changing one changes the request for both calls.
	 */
	public static String FIRST_NAME = "first_name";
	public static String LAST_NAME = "last_name";
	public static String GENDER = "gender";
	public static String EMAIL = "email";
	public static String EMAIL_SUBSCRIBE = "email_subscribe";
	/**
	 * The wire name is "image", even though the constant is called IMAGE_ID.
	 */
	public static String IMAGE_ID = "image";
	public static String USER_PROFILE_ID = "user_profile_id";
	public static String MOBILE = "mobile";


	public ApiProfile(Context context) {
		super(context);
	}

	/**
	 * Sends the same fields as editUserProfile except user_profile_id.
	 */
	public RequestHandle addUserProfile(UserProfile userProfile) {

		String api_url = HTTPS + url + "add_data_user_profile";
		// The request is sent with this client and the method returns before any response arrives.
		// The handler below runs later.
		AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put(FIRST_NAME,userProfile.getName());
		params.put(LAST_NAME,userProfile.getLastName());
		params.put(GENDER, userProfile.getGender());
		params.put(EMAIL,userProfile.getEmail());
		// Subscription is sent as "1" or "0". This differs from the "1"/"2" used for message-box
		// status.
		params.put(EMAIL_SUBSCRIBE, userProfile.isEmailSubscribe()?"1":"0");
		// The image id is sent as the getter returns it. Unlike the subscription flag, it is not
		// converted first.
		params.put(IMAGE_ID, userProfile.getImageId());



		return asyncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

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
					// Any exception the listener throws is caught and printed here, so it never
					// reaches the HTTP client.
					mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The status code is logged before the listener check, so it is logged even when
				// no listener is set.
				Log.d("error code=========", String.valueOf(statusCode));
				if (mApiAccessEvents != null) {
					if (responseBody != null) {
						// The server's "msg" is shown when the body is JSON that holds it.
						// Otherwise, or with no body, tryAginMessage is used.
						try {
							// The body is decoded as UTF-8 before JSON parsing. A body that is not
							// a JSON object, or one with no "msg" key, throws and ends in the
							// catch below.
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
	 * Posts the same fields as addUserProfile to the edit endpoint, plus the profile's id. Its
	 * handlers report results exactly as addUserProfile's do.
	 */
	public RequestHandle editUserProfile(UserProfile userProfile) {

		String api_url = HTTPS + url + "edit_data_user_profile";
		AsyncHttpClient asyncHttpClient = createAsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put(FIRST_NAME,userProfile.getName());
		params.put(LAST_NAME,userProfile.getLastName());
		params.put(GENDER, userProfile.getGender());
		params.put(EMAIL,userProfile.getEmail());
		params.put(EMAIL_SUBSCRIBE, userProfile.isEmailSubscribe()?"1":"0");
		params.put(IMAGE_ID, userProfile.getImageId());
		// user_profile_id selects which profile the server changes. The other fields are the same
		// as for addUserProfile.
		params.put(USER_PROFILE_ID, userProfile.getId());


		// The returned handle can cancel the request. A cancel reaches the listener as a failure
		// with an empty message.
		return asyncHttpClient.post(api_url, params, new AsyncHttpResponseHandler() {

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
				// Every failure from the three calls is logged under the same tag, so the log does
				// not show which call failed.
				Log.d("error code=========", String.valueOf(statusCode));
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
	/**
	 * GET with empty params. The profile data comes back as raw bytes for the caller to parse.
	 */
	public RequestHandle getUserProfile() {

		String api_url = HTTPS + url + "get_data_user_profile";
		AsyncHttpClient asyncHttpClient = createAsyncHttpClient();


		// The params object is empty, so the GET adds no query string to the URL.
		return asyncHttpClient.get(api_url, new RequestParams(), new AsyncHttpResponseHandler() {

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
					// The raw bytes are handed over unparsed. The listener must decode the profile
					// itself.
					mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("error code=========", String.valueOf(statusCode));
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
						// With no body, as on a timeout or a dropped connection, the listener gets
						// tryAginMessage rather than the empty text a cancel gives.
						mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
					}
				}
			}

		});
	}


}
