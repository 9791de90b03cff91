/*
 * Sends the fixed-share charge requests for a building to the server: listing groups, reading one
 * group, adding charges or units, changing one unit's amount, resending a whole group, and
 * deleting a unit entry or a whole group. Each public method builds an endpoint address from the
 * inherited HTTPS prefix and url, gets a client from createAsyncHttpClient, starts the request and
 * returns at once with its RequestHandle, which the caller can use to cancel. Results come back
 * later only through the inherited mApiAccessEvents listener. Each handler reports either
 * ResultCode_Success with the raw body or ResultCode_UnSuccess with a message and a null body.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;

import com.lannedor.billpay.view.activity.ManagerActivities.ChargeViewActivity;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * One instance has one listener, and Result carries no request identity. If two requests run at
 * once on the same instance, the listener cannot tell from the call which request finished.
 */
public class ApiCharge extends ApiAccess {
    /**
     * The context goes to ApiAccess. The JSON-body posts in this class later pass it on as
     * mContext.
     */
    public ApiCharge(Context context) {
        super(context);
    }

    /**
     * Request parameter names expected by the server. BUILDING_ID is read by the list call only.
     */
    public static final String BUILDING_ID = "building_id";
    /**
     * Used by both updateBuildingUnitShareFix and deleteBuildingUnitShareFix to name the single
     * share entry being changed.
     */
    public static final String BUILDING_UNIT_SHARE_FIX_ID = "building_unit_share_fixed_id";
    /**
     * Sent by getBuildingUnitShareFixData as a long and by deleteBuildingUnitShareFixCategory as a
     * decimal string.
     */
    public static final String GROUP_ID = "group_id";
    /**
     * Paired with BUILDING_UNIT_SHARE_FIX_ID in the update call. The text given by the caller is
     * passed on unchanged.
     */
    public static final String AMOUNT = "amount";

    /**
     * این متد به سرور درخواست میدهد تا لیست قبوض دسته بندی سهم بندی ثابت را برای ما بفرستد
     *
     * @param building ساختمانی که در حال انتخابش هستیم
     */
    public RequestHandle getBuildingUnitShareFix(Building
                                                         building) {
        // The endpoint name is added straight after url with no separator in between. Whatever url
        // holds must therefore already end where the path name begins.
        String Url = HTTPS + url + "get_building_unit_share_fixed";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // Read from the building before any request starts. A null building throws in the caller's
        // thread, and no handle is returned.
        params.put(BUILDING_ID, building.spBuildingId);

        // A GET with the building id in the query string. The handler below runs when the server
        // answers, the call fails or the call is cancelled.
        return client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                // The library's own cancel handling runs first. The listener then gets a failure
                // with an empty message, so a screen waiting on the result is not left hanging.
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The body is passed through raw and unparsed, and the listener decodes it.
                    // This call has no null check on the listener; the catch then prints the
                    // resulting exception, and nothing is reported.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure reply with no listener set is dropped silently.
                if (mApiAccessEvents != null) {
                    // A null body means there is nothing to parse, for example when no response
                    // arrived, so the else branch sends the generic retry message.
                    if (bytes != null) {
                        try {
                            String responseBody;
                            // The body is decoded as UTF-8 before JSON parsing, so a non-ASCII
                            // server message comes through intact.
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            // Example: a body of {"msg":"not found"} reports "not found". A body
                            // that is not JSON, such as an HTML error page, makes the JSONObject
                            // constructor throw. A JSON body without "msg" makes get throw. Both
                            // end in the catch below.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Every parse or lookup problem ends here, so the listener always
                            // receives some message, even when the server's own text is lost.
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
     * این متد به ما لیست دسته بندی های یک قبض را میدهد
     */
    public RequestHandle getBuildingUnitShareFixData(long groupId) {
        // Reads the contents of one group, identified only by its id. No Building is needed here.
        String Url = HTTPS + url + "get_building_unit_share_fixed_data";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // The long is put directly into the query parameters, unlike the delete calls, which
        // convert their ids to strings first.
        params.put(GROUP_ID, groupId);

        return client.get(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // As in getBuildingUnitShareFix, the raw body is passed on for the listener to
                    // parse. An exception thrown inside the listener's Result is also caught and
                    // printed here.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Same failure rule as the list call: the server's "msg" text when it parses,
                // otherwise tryAginMessage.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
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
     * این متد برای اضافه کردن یک قبض جدید استفاده میشه
     *
     * @param charges قبضی که قرار هست اضافه بشود
     */
    public RequestHandle addBuildingUnitShareFix(ArrayList<BuildingUnitCharge> charges) {
        // Posts a whole list of new charges as one JSON body instead of form parameters.
        String Url = HTTPS + url + "add_building_unit_share_fixed";
        AsyncHttpClient client = createAsyncHttpClient();
        // Set alongside the content type that is passed to post below, so the server reads the
        // body as JSON.
        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            // The list is turned into JSON by BuildingUnitCharge.getJsonString with false.
            // updateBuildingUnitShareFixGroup uses the same serializer with true.
            entity = new StringEntity(BuildingUnitCharge.getJsonString(charges, false).toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            // Only an UnsupportedCharsetException is caught here. In that case entity stays null
            // when it reaches post.
            e.printStackTrace();
        }
        // The handler is built as a local before the post because the post call needs the context,
        // entity and content type as well.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Unlike the plain GET handlers, success here reads a "msg" field from a JSON
                // body. That message goes to the listener along with the raw bytes. If the body
                // cannot be parsed or lacks "msg", the exception is printed and success is
                // reported with an empty message.
                try {
                    mApiAccessEvents.Result(ResultCode_Success, successMessage(bytes), bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // The context-aware post overload sends the prepared entity as the whole request body.
        return client.post(mContext, Url, entity, "application/json;charset=utf-8", responseHandler);
    }

    /**
     * این متد برای اضافه کردن واحد جدید به قبض سهم بندی ثابت استفاده میشه
     */
    public RequestHandle addUnitToShareFix(ArrayList<BuildingUnitCharge> charges) {
        // Posts to the same endpoint as addBuildingUnitShareFix. The only difference is that the
        // body comes from ChargeViewActivity.getJsonString, which takes just the list.
        String Url = HTTPS + url + "add_building_unit_share_fixed";
        AsyncHttpClient client = createAsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            // The JSON shape here is whatever that serializer produces, so changes to it affect
            // only this call and not the other add or update calls.
            entity = new StringEntity(ChargeViewActivity.getJsonString(charges).toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                // A cancelled add reports failure with an empty message, the same as the GET
                // calls.
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // This follows the same success rule as addBuildingUnitShareFix. Without a
                // parsable "msg" field, success is reported with an empty message.
                try {
                    mApiAccessEvents.Result(ResultCode_Success, successMessage(bytes), bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure handling matches every other call in this class.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // Same JSON post setup as addBuildingUnitShareFix: the context, a UTF-8 entity and a JSON
        // content type.
        return client.post(mContext, Url, entity, "application/json;charset=utf-8", responseHandler);
    }

    /**
     * این متد برای ویرایش مقدار سهم بندی ثابت برای یک واحد استفاده میشه
     *
     * @param amount                 سهم پرداختی جدید
     * @param building_unit_share_id شناسه ی سهم بندی که قرار هست ویرایش بشود
     */
    public RequestHandle updateBuildingUnitShareFix(long building_unit_share_id, String amount) {
        // Changes one unit's share by sending two form fields rather than a JSON body.
        String Url = HTTPS + url + "update_building_unit_share_fixed";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // The id is sent as a decimal string; for example, 42 becomes "42".
        params.put(BUILDING_UNIT_SHARE_FIX_ID, String.valueOf(building_unit_share_id));
        // The amount is passed on as given with no checks on the client side. A value such as
        // "150000" reaches the server unchanged.
        params.put(AMOUNT, amount);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
                public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The body is passed on raw. Unlike the JSON posts, this call reports an empty
                    // message on success.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Server errors reach the listener as the "msg" field when the body parses.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // A plain form post. No Content-Type header is added for it, unlike the three JSON posts.
        return client.post(Url, params, responseHandler);

    }

    /**
     * این متد یک دسته بندی قبض ها را دوباره به سرور میفرستد
     */
    public RequestHandle updateBuildingUnitShareFixGroup(ArrayList<BuildingUnitCharge> charges) {
        // Sends a whole group of charges back to the server in one JSON body.
        String Url = HTTPS + url + "update_building_unit_share_fixed_group";
        AsyncHttpClient client = createAsyncHttpClient();
        // Needed with the JSON content type passed to post so the server parses the body as JSON.
        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            // The same serializer as addBuildingUnitShareFix, called with true instead of false.
            entity = new StringEntity(BuildingUnitCharge.getJsonString(charges, true).toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                // A cancelled group update is reported as a failure with an empty message.
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // This uses the same rule as the add calls: a body without a parsable "msg" field
                // means success is reported with an empty message.
                try {
                    mApiAccessEvents.Result(ResultCode_Success, successMessage(bytes), bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Same failure rule as the other calls.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // Posted through the context-aware overload with the prepared entity, like the add calls.
        return client.post(mContext, Url, entity, "application/json;charset=utf-8", responseHandler);
    }

    /**
     * این متد برای حذف یک واحد از یک دسته بندی سهم بندی ثابت استفاده میشه
     */
    public RequestHandle deleteBuildingUnitShareFix(BuildingUnitCharge charge) {
        // Removes one unit's entry using only the id taken from the charge object.
        String Url = HTTPS + url + "delete_building_unit_share_fixed";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // spChargeId is sent under the same key that updateBuildingUnitShareFix uses for its id. A
        // null charge throws here, before any request is made.
        params.put(BUILDING_UNIT_SHARE_FIX_ID, String.valueOf(charge.spChargeId));

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // A successful delete passes the raw body on with an empty message.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The server's "msg" text, or tryAginMessage if it cannot be read.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // A form post with one field.
        return client.post(Url, params, responseHandler);
    }

    /**
     * این متد برای حذف یک دسته بندی سهم بندی ثابت استفاده میشه
     * @param categoryId شناسه ی سهم بندی که قرار هست حذف بشود
     */
    public RequestHandle deleteBuildingUnitShareFixCategory(long categoryId) {
        // Removes a whole group, named by categoryId and sent under GROUP_ID.
        String Url = HTTPS + url + "delete_building_unit_share_fixed_group";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // Converted to a decimal string first, while getBuildingUnitShareFixData sends its group
        // id as a long.
        params.put(GROUP_ID, String.valueOf(categoryId));

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // As with the other deletes, success carries the raw body and an empty
                    // message.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure handling is the same as in every other call in this class.
                if (mApiAccessEvents != null) {
                    if (bytes != null) {
                        try {
                            String responseBody;
                            responseBody = new String(bytes, "UTF-8");

                            JSONObject response = new JSONObject(responseBody);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, response.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);

                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        };
        // A form post; the returned handle lets the caller cancel it, which fires onCancel above.
        return client.post(Url, params, responseHandler);
    }





}
