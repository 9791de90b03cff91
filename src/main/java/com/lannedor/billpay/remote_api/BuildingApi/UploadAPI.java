/*
 * Declares a Retrofit multipart POST whose empty path is replaced by the @Url argument, sending a
 * description part and a file part.
 */
package com.lannedor.billpay.remote_api.BuildingApi;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadAPI {

    String ACTION_NAME = "action_name";

    @Multipart
    @POST("")
    Call<ResponseBody> upload(@Url String fileUrl, @Part(ACTION_NAME) String fileDescription, @Part MultipartBody.Part file);


}
