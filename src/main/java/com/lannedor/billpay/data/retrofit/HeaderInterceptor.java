/*
 * OkHttp interceptor that adds six headers to every outgoing request before passing it down the
 * chain: the access token, device id, a fixed online flag, device model, OS name and app version.
 * Values are read on each call, so a token saved to preferences is used by the next request.
 */
package com.lannedor.billpay.data.retrofit;

import android.content.Context;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor
{

	private final Context context;
	public final static String IS_ONLINE = "is_online";
	public final static String DEVICE_MODEL = "device_model";
	public final static String OS_NAME = "os_name";
	public final static String CURRENT_VERSION = "current_version";
	public final static String DeviceId = "device_id";
	final public static String ACCESS_TOKEN = "access_token";


	public HeaderInterceptor(Context context)
	{

		this.context = context;
	}

	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();
		// addHeader appends rather than replaces, so a request that already has one of these names
		// sends both values; a missing token is sent as an empty string.
		Request.Builder builder = request.newBuilder()
										 .addHeader(ACCESS_TOKEN, Pref.get(context, "TOKEN", ""))
										 .addHeader(DeviceId, Static.getDeviceId(context))
										 .addHeader(IS_ONLINE, "1")
										 .addHeader(DEVICE_MODEL, Utils.getDeviceName())
										 .addHeader(OS_NAME, Utils.getOsName())
										 .addHeader(CURRENT_VERSION, Static.getCurrentVersion(context));
		Request finalRequest = builder.build();

		return chain.proceed(finalRequest);
	}

}
