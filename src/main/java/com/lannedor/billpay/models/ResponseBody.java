/*
 * Holds a server reply as a message string plus a data object carrying a nullable user image id.
 */
package com.lannedor.billpay.models;

public class ResponseBody {

    public String msg;


    public class DataObj {

        Long user_image_id;

        public Long getUser_image_id() {
            return user_image_id;
        }
    }

    public DataObj data;

}
