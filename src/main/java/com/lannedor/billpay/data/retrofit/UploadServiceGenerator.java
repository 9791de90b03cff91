package com.lannedor.billpay.data.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannedor.billpay.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services that upload files (UploadAPI). They send the app's headers like
 * every other request; the upload URL each call gives is taken as is, else it resolves against
 * the base_url resource.
 */
public class UploadServiceGenerator {

    private final Retrofit retrofit;

    public UploadServiceGenerator(Context context) {
        Context appContext = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(appContext))
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.base_url))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
