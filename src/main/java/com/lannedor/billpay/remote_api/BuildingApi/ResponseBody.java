/*
 * Holds a reply's message and a nested data object exposing a single user image id.
 */
package com.lannedor.billpay.remote_api.BuildingApi;

public class ResponseBody {

    public String msg;
    public ResponseBody.DataObj data;

    public class DataObj{
        Long user_image_id;



        public Long getUser_image_id() {
            return user_image_id;
        }
    }
}
