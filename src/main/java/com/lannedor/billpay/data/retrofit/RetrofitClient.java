package com.lannedor.billpay.data.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannedor.billpay.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the app's one ApiService. Requests go to the base_url resource and carry the app's headers
 * (HeaderInterceptor); answers are read with Gson and handed to the callbacks on the main thread. A plain Gson writes request bodies, so null
 * fields are left out of them.
 */
public class RetrofitClient {

    private static ApiService apiService;
    private static Context apiContext;

    /**
     * The service is made once per application and then reused.
     */
    public static synchronized ApiService getApiService(Context context) {
        Context appContext = context.getApplicationContext();
        if (apiService == null || apiContext != appContext) {
            apiContext = appContext;
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor(appContext))
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(appContext.getString(R.string.base_url))
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
