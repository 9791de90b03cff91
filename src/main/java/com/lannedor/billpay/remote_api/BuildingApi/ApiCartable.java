/*
 * Wraps the server's building-cartable endpoints. They cover listing admin and user cartables,
 * fetching factor details, confirming or confirming-and-paying factors singly, by group or all at
 * once, deleting factors or their items, and creating or extending group factors. Each public
 * method builds its URL from the inherited HTTPS prefix and url plus an endpoint name, fills
 * RequestParams (or a JSON body in confirmAllCartableFactor), starts the request and returns the
 * RequestHandle so the caller can cancel it. Nothing comes back as a return value: every response
 * handler reports through the inherited mApiAccessEvents listener, so that listener has to be set
 * before a request starts. All methods except getFactorDataFromNotification use the client from
 * createAsyncHttpClient; that one builds a blocking SyncHttpClient.
 */
package com.lannedor.billpay.remote_api.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.Factor;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ApiCartable extends ApiAccess{
    /**
     * Form-field keys shared by the requests below; the string values are what the server sees, so
     * renaming a value changes the wire format for every method that uses it.
     */
    public static final String BUILDING_SP_ID="building_id";
    public static final String FACTOR_STATUS="factor_status";
    public static final String IS_DEBT="is_debt";
    public static final String FACTOR_GROUP_ID="group_id";
    public static final String FACTOR_ID="factor_id";
    /**
     * FACTOR_ITEM_ID and ITEM_ID hold the same key "item_id", so either one sends the same field;
     * only ITEM_ID is used in this class.
     */
    public static final String FACTOR_ITEM_ID="item_id";
    public static final String ITEM_ID="item_id";
    public static final String FIXES="fixes";
    public static final String ITEMS="items";
    public static final String BUILDING_UNIT_ID="building_unit_id";

    public static final String DESCRIPTION="description";
    public static final String ITEM_AMOUNT="item_amount";
    public static final String TITLE="title";
    public static final String IS_DECREASE="is_decrease";
    public static final String SEND_FACTOR="send_factor";
    public static final String CREDIT_TYPE="credit_type";
    /**
     * The constant name differs from its wire key: EXPIRED_DATE is sent as "deadline_date", and
     * only createNewFactor sends it, when an expiry date is set.
     */
    public static final String EXPIRED_DATE="deadline_date";
    public static final String ITEM_TITLE="item_title";




    /**
     * Hands the context to ApiAccess; it is later read as mContext for the token preference,
     * device id and version headers and for the JSON post in confirmAllCartableFactor.
     */
    public ApiCartable(Context context) {
        super(context);
    }




    /**
     * Posts building id, status and debt flag to get_admin_cartable and passes the raw response
     * bytes to the listener, which does the parsing.
     */
    public RequestHandle getAdminBuildingCartable(Building building,FactorStatus factorStatus,boolean isDebt){

        // The URL is plain concatenation, so url must already end with the separator the endpoint
        // name needs.
        String requestUrl = HTTPS + url + "get_admin_cartable";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_SP_ID, building.spBuildingId);

        params.put(FACTOR_STATUS, factorStatus.toString());
        // The flag is inverted on the wire: isDebt true sends is_debt=0 and false sends is_debt=1.
        // Callers and the server both depend on this mapping.
        if (isDebt)
            params.put(IS_DEBT, 0);
        else
            params.put(IS_DEBT, 1);

        // The handler below is repeated in every method of this class; only deleteCartableFactor
        // differs, in how it reads a failure body.
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    // A null body, as with a connection error or timeout that produced no
                    // response, skips parsing and reports tryAginMessage.
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            // The body is decoded as UTF-8 and parsed as JSON, and its "msg" value
                            // becomes the message. For example {"msg":"Not allowed"} yields "Not
                            // allowed", while an HTML error page or JSON without "msg" throws and
                            // falls back to tryAginMessage in the catch below.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Same parameters and debt mapping as getAdminBuildingCartable, but it calls the endpoint that
     * returns the cartable ordered by group id; the listener gets that raw body.
     */
    public RequestHandle getAdminBuildingCartableGrouped(Building building,FactorStatus factorStatus,boolean isDebt){

        String requestUrl = HTTPS + url + "get_admin_cartable_sort_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put(BUILDING_SP_ID, building.spBuildingId);
        params.put(FACTOR_STATUS, factorStatus.toString());
        if (isDebt)
            params.put(IS_DEBT, 0);
        else
            params.put(IS_DEBT, 1);

        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }




    /**
     * Fetches the factors of one group in a building. Unlike the other calls it uses GET, so the
     * building id and group id travel as query parameters.
     */
    public RequestHandle getCartableDetail(Building building,String groupId){

        String requestUrl = HTTPS + url + "get_factor_data_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_SP_ID, building.spBuildingId);


        params.put(FACTOR_GROUP_ID, groupId);

        // Unlike the POSTs, this request carries no body, so any new parameter added here also
        // ends up in the URL.
        return client.get(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }



    /**
     * Confirms every factor of one group, sending the group id with its fix and item lists
     * converted by BuildingCartableManager.
     */
    public RequestHandle confirmCartableFactorGroup(GroupCartable groupCartable){

        String requestUrl = HTTPS + url + "confirm_cartable_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_GROUP_ID,groupCartable.getGroupId());
        // A non-empty fix array is handed to RequestParams as an object; an empty one is sent as
        // its string form instead. The array is rebuilt on each getFixJsonArray call, up to twice
        // here.
        if (BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()).size()>0)

            params.put(FIXES, BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()));
        else
            params.put(FIXES, BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()).toString());

        // Items follow the same rule as fixes: a non-empty array goes in as an object, an empty
        // one as its string form.
        if (BuildingCartableManager.getItemJsonArray(groupCartable.getItems()).size()>0)

            params.put(ITEMS, BuildingCartableManager.getItemJsonArray(groupCartable.getItems()));
        else
            params.put(ITEMS, BuildingCartableManager.getItemJsonArray(groupCartable.getItems()).toString());
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }



    /**
     * Confirms a single factor by its id; the group variant above takes a whole GroupCartable
     * instead.
     */
    public RequestHandle confirmCartableFactor(Long factorId){

        String requestUrl = HTTPS + url + "confirm_cartable_factor";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_ID,factorId);
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }



    /**
     * Confirms many groups in one request. The list is serialised by
     * GroupCartable.getJCartablesJsonString and sent as a raw JSON body rather than form fields.
     */
    public RequestHandle confirmAllCartableFactor(List<GroupCartable> cartableList){

        String requestUrl = HTTPS + url + "confirm_all_cartable_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        StringEntity entity = null;
        // The Content-Type header is set on the client, and the same type is passed again as the
        // entity content type in the post call below.
        client.addHeader("Content-Type", "application/json");
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch is not expected to
            // run; if it did, entity would stay null and the post would go out without the JSON
            // body.
            entity = new StringEntity(GroupCartable.getJCartablesJsonString(cartableList).toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The handler is built before the call so it can be passed to the post overload that takes
        // a context and an entity.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        };

        // This overload ties the request to mContext, so it can also be cancelled through the
        // client by that context, not only through the returned handle.
        return client.post(mContext, requestUrl,entity, "application/json;charset=utf-8",handler);

    }



    /**
     * Same payload as confirmCartableFactorGroup, including the empty-array-as-string rule, but it
     * posts to the endpoint that confirms and records payment for the group in one step.
     */
    public RequestHandle confirmCartableFactorManualPayGroup(GroupCartable groupCartable){

        String requestUrl = HTTPS + url + "confirm_and_payment_cartable_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_GROUP_ID,groupCartable.getGroupId());
        if (BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()).size()>0)

            params.put(FIXES, BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()));
        else
            params.put(FIXES, BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()).toString());

        if (BuildingCartableManager.getItemJsonArray(groupCartable.getItems()).size()>0)

            params.put(ITEMS, BuildingCartableManager.getItemJsonArray(groupCartable.getItems()));
        else
            params.put(ITEMS, BuildingCartableManager.getItemJsonArray(groupCartable.getItems()).toString());
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Single-factor counterpart of confirmCartableFactorManualPayGroup: only the factor id is
     * sent, to the confirm-and-payment endpoint.
     */
    public RequestHandle confirmCartableFactorManualPay(Long factorId){

        String requestUrl = HTTPS + url + "confirm_and_payment_cartable_factor";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_ID,factorId);
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Deletes all factors of a group; only the group id is sent.
     */
    public RequestHandle deleteCartableFactor(GroupCartable groupCartable){

        String requestUrl = HTTPS + url + "delete_cartable_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_GROUP_ID,groupCartable.getGroupId());
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    // Unlike the other handlers, this one does not parse a failure body: with or
                    // without one it reports tryAginMessage, so server messages never reach the
                    // listener here.
                    if (errorResponse != null) {

                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Removes one item, identified by the fix manager's id, from every factor in the group.
     */
    public RequestHandle deleteItemCartableFactor(GroupCartable groupCartable,BuildingCartableFixManager fixManager){

        String requestUrl = HTTPS + url + "remove_items_from_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_GROUP_ID,groupCartable.getGroupId());
        params.put(ITEM_ID,fixManager.getId());
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * User-side cartable for a single unit. It takes the building id directly rather than a
     * Building, applies the same inverted debt flag, and adds the merged unit's server id.
     */
    public RequestHandle getUserBuildingCartable(Long spBuildingId, MergedUnit unit, FactorStatus factorStatus, boolean isDebt){

        String requestUrl = HTTPS + url + "get_user_cartable";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_SP_ID, spBuildingId);

        params.put(FACTOR_STATUS, factorStatus.toString());
        if (isDebt)
            params.put(IS_DEBT, 0);
        else
            params.put(IS_DEBT, 1);
        // The unit id comes from MergedUnit.spMergedUnitId, so a null unit fails here before any
        // request starts.
        params.put(BUILDING_UNIT_ID, unit.spMergedUnitId);
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Removes one item from a single factor. The factor id comes from getSpCartableId and the
     * building id is also sent, unlike the group variant, which sends only group and item ids.
     */
    public RequestHandle removeItemFromFactor(BuildingCartableManager factor,BuildingCartableFixManager fixManager){

        String requestUrl = HTTPS + url + "remove_items_from_factor";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_ID,factor.getSpCartableId());
        params.put(ITEM_ID,fixManager.getId());
        params.put(BUILDING_SP_ID,factor.getBuildingId());
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }



    /**
     * Creates a manual-payment group factor for the chosen units. The amount, titles, credit type
     * and deadline come from fixManager, and sendFactor becomes a 1 or 0 flag.
     */
    public RequestHandle createNewFactor(Building building,BuildingCartableFixManager fixManager, ArrayList<FactorUtils.UnitView> resultFactors,boolean sendFactor){

        String requestUrl = HTTPS + url + "create_group_manual_payment_factor";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // Despite the key name, BUILDING_UNIT_ID carries a JSON string listing all selected units,
        // built by FactorUtils.getJsonString, not a single id.
        params.put(BUILDING_UNIT_ID, FactorUtils.getJsonString(resultFactors));
        params.put(BUILDING_SP_ID,building.spBuildingId);
        params.put(ITEM_AMOUNT,fixManager.getAmount());
        // TITLE takes the group title, while DESCRIPTION takes the item title from getTitle;
        // swapping them changes what the server stores as each.
        params.put(TITLE,fixManager.getGroupTitle());
        params.put(DESCRIPTION,fixManager.getTitle());
        // is_decrease is always 0 here, so this call never creates a decreasing factor.
        params.put(IS_DECREASE,0);
        if (sendFactor)
            params.put(SEND_FACTOR,1);
        else
            params.put(SEND_FACTOR,0);
        // Credit type and deadline are optional: a null value means the field is left out of the
        // request entirely, not sent empty.
        if (fixManager.getCreditType()!=null)
            params.put(CREDIT_TYPE,fixManager.getCreditType().toString());
        if (fixManager.getExpiredDate()!=null)
        {
            // Locale.US keeps the digits ASCII whatever the device locale is. HH is a 24-hour
            // clock, so an afternoon deadline is sent with an hour of 13 to 23.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            params.put(EXPIRED_DATE, formatter.format(fixManager.getExpiredDate()));
        }
        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }



    /**
     * Adds one item, titled from fixManager.getTitle, to a group's factors for the given units.
     * Unit data is serialised by Factor.getJsonString, not FactorUtils, and no amount field is
     * sent.
     */
    public RequestHandle addItemToFactor(Building building,ArrayList<FactorUtils.ResultFactor> resultFactors, GroupCartable groupCartable,BuildingCartableFixManager fixManager){

        String requestUrl = HTTPS + url + "add_items_to_factor_by_groupid";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FACTOR_GROUP_ID,groupCartable.getGroupId());
        params.put(ITEM_TITLE,fixManager.getTitle());
        params.put(BUILDING_SP_ID,building.spBuildingId);
        params.put(BUILDING_UNIT_ID, Factor.getJsonString(resultFactors));


        return client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });

    }


    /**
     * Fetches one factor's data when opened from a notification. It uses a synchronous client, so
     * it blocks the calling thread until the listener has been called and must not run on the main
     * thread.
     */
    public RequestHandle getFactorDataFromNotification(Long factorId) {
        String requestUrl = HTTPS + url + "get_factor_data";
        // The arguments turn off the library's NoHttpResponse workaround and use the standard
        // ports 80 and 443. Because createAsyncHttpClient is not used, the timeout, headers and
        // SSL set-up below are applied by hand.
        SyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(httpsTimeout);
        // The access token is read from preferences under "TOKEN"; if none is stored, null is
        // passed as the header value.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        client.addHeader("current_version", Static.getCurrentVersion(mContext));
        // SSL is configured after the headers and before the request; a request sent without it
        // would go out without this client's SSL settings.
        setSSLConfig(client);

        RequestParams params = new RequestParams();
        params.put(FACTOR_ID,factorId);

        // With SyncHttpClient the handler runs on this same thread before get returns, so the
        // listener has already been called when the handle comes back.
        return client.get(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (errorResponse != null) {

                        try {
                            String temp = new String(errorResponse, "UTF-8");
                            JSONObject object = new JSONObject(temp);

                            mApiAccessEvents.Result(ResultCode_UnSuccess, object.get("msg").toString(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else{

                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);}
                }

            }
        });
    }
    /**
     * Cartable filter sent as factor_status. toString is overridden so the wire value can differ
     * from the constant name.
     */
    public enum FactorStatus{
        newFactor,
        paid,
        not_paid;
        @Override
        public String toString() {

            // newFactor is sent as "new", while paid and not_paid are sent under their own names;
            // name() still returns "newFactor" and is not what goes on the wire.
            if (this== newFactor){
                return "new";
            }else if (this==paid){
                return "paid";
            }else if (this==not_paid){
                return "not_paid";
            }

            // Each of the three constants returns earlier, so this default "new" only applies if a
            // constant is added without its own branch.
            return "new";
        }
    }


}
