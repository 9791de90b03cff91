/*
 * Sends house records and house-to-bill links to a remote HTTP API through AsyncHttpClient, and
 * reports each outcome to the inherited mApiAccessEvents listener. Each public method builds its
 * URL from the inherited HTTPS and url prefixes plus an endpoint name, fills RequestParams from a
 * MergedUnit, posts it, and returns the RequestHandle so the caller can cancel it. Responses are
 * read as UTF-8 JSON, and their "msg" field becomes the reported message. addHouse stores the
 * server's id in spMergedUnitId; updateHouse, dropHouse and both bill methods send that field, so
 * they rely on a unit that a successful addHouse has filled in.
 */
package com.lannedor.billpay.data.network;

import android.content.Context;

import com.lannedor.billpay.data.db.MergedUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Uses createAsyncHttpClient, mApiAccessEvents, the ResultCode values, tryAginMessage, HTTPS and
 * url, all inherited, since none of them is declared here.
 */
public class ApiHouse extends ApiAccess {

    /**
     * Only hands the context to ApiAccess; this class keeps no state of its own.
     */
    public ApiHouse(Context context) {
        super(context);
    }

    //house_type , name, rooms, people, area, latitude, longitude
    public final static String HOUSE_TYPE = "house_type";
    public final static String NAME = "name";
    public final static String ROOMS = "rooms";
    public final static String PEOPLE = "people";
    public final static String AREA = "area";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    public final static String WATER_BILL = "water_bill";
    public final static String GAS_BILL = "gas_bill";
    public final static String ELECTRIC_BILL = "electric_bill";
    public final static String SP_HOUSE_ID = "sp_house_id";

    /**
     * Creates a house on the server; on success the listener receives the same MergedUnit with its
     * server id filled in.
     */
    public RequestHandle addHouse(final MergedUnit houses) {
        String Url = HTTPS + url + "add_house";

        // Each call builds a fresh client, so concurrent requests share no client state.
        final AsyncHttpClient client = createAsyncHttpClient();
        final RequestParams params = new RequestParams();

        // houseType is dereferenced here, so a null unit or a null houseType throws before any
        // request is sent.
        params.put(HOUSE_TYPE, houses.houseType.toEnglishString());
        params.put(NAME, houses.title);
        // Numbers go out as decimal text, so roomCount 3 becomes the string "3".
        params.put(ROOMS, String.valueOf(houses.roomCount));
        params.put(PEOPLE, String.valueOf(houses.peopleCount));
        params.put(AREA, String.valueOf(houses.area));
        params.put(LATITUDE, String.valueOf(houses.latitude));
        params.put(LONGITUDE, String.valueOf(houses.longitude));
        // A missing bill value is sent as the four-letter text "null" rather than being left out,
        // so all three bill fields are always present.
        if (houses.unitWater != null) {
            params.put(WATER_BILL, String.valueOf(houses.unitWater));
        } else {
            params.put(WATER_BILL, "null");
        }
        if (houses.unitElec != null) {
            params.put(ELECTRIC_BILL, String.valueOf(houses.unitElec));
        } else {
            params.put(ELECTRIC_BILL, "null");
        }
        if (houses.unitGas != null) {
            params.put(GAS_BILL, String.valueOf(houses.unitGas));
        } else {
            params.put(GAS_BILL, "null");
        }

        // The callbacks below run after the request finishes; this method returns straight away
        // with the handle.
        RequestHandle requestHandle = client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                // Cancellation counts as a failure with an empty message, so listeners see a
                // result for cancelled requests as well.
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // msg stays null until the reply is fully parsed, and the catch block uses that to
                // tell a parse failure from a later one.
                String msg = null;
                try {

                    // Expects a body such as {"data":{"id":17},"msg":"ok"}; the id is turned into
                    // text and then parsed, so 17 and "17" both give 17, and a non-numeric id
                    // throws and is reported as a failure.
                    int id = Integer.parseInt(String.valueOf((((JSONObject) new JSONObject(new String(responseBody, "UTF-8")).get("data")).get("id"))));
                    // The id is written into the caller's object before the listener runs, so the
                    // listener and any later update or drop calls see it.
                    houses.spMergedUnitId = id;
                    // The body is decoded a second time to read "msg"; if "msg" is missing this
                    // throws while msg is still null, and a failure is reported.
                    msg = new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString();
                    mApiAccessEvents.Result(ResultCode_Success, msg, houses);

                } catch (Exception e) {
                    e.printStackTrace();
                    // If the exception came from the listener itself after msg was set, no second
                    // failure result is sent.
                    if (msg == null && mApiAccessEvents != null)
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // For an error reply whose body is JSON with "msg", the server's text is passed
                // on; an empty body or unparsable body gets the generic retry message.
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }


    /*--------------------------------------------------------------------------------------------*/

    public RequestHandle updateHouse(final MergedUnit houses) {
        String Url = HTTPS + url + "update_house";

        final AsyncHttpClient client = createAsyncHttpClient();
        final RequestParams params = new RequestParams();

        params.put(HOUSE_TYPE, houses.houseType.toEnglishString());
        params.put(NAME, houses.title);
        params.put(ROOMS, String.valueOf(houses.roomCount));
        params.put(PEOPLE, String.valueOf(houses.peopleCount));
        params.put(AREA, String.valueOf(houses.area));
        params.put(LATITUDE, String.valueOf(houses.latitude));
        params.put(LONGITUDE, String.valueOf(houses.longitude));
        if (houses.unitWater != null) {
            params.put(WATER_BILL, String.valueOf(houses.unitWater));
        } else {
            params.put(WATER_BILL, "null");
        }
        if (houses.unitElec != null) {
            params.put(ELECTRIC_BILL, String.valueOf(houses.unitElec));
        } else {
            params.put(ELECTRIC_BILL, "null");
        }
        if (houses.unitGas != null) {
            params.put(GAS_BILL, String.valueOf(houses.unitGas));
        } else {
            params.put(GAS_BILL, "null");
        }

        // Written with a literal key that has the same text as SP_HOUSE_ID; the value comes from
        // the id that addHouse stored.
        params.put("sp_house_id", houses.spMergedUnitId);

        RequestHandle requestHandle = client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String msg = null;
                try {
                    // Success needs only "msg"; the unit is not changed, so the listener receives
                    // null as the object.
                    msg = new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString();
                    mApiAccessEvents.Result(ResultCode_Success, msg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (msg == null && mApiAccessEvents != null)
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

    /*--------------------------------------------------------------------------------------------*/

    public final static String HOUSE_ID = "house_id";

    /**
     * Deletes the server record, identified only by spMergedUnitId.
     */
    public RequestHandle dropHouse(final MergedUnit houses) {
        String Url = HTTPS + url + "drop_house";

        final AsyncHttpClient client = createAsyncHttpClient();
        final RequestParams params = new RequestParams();

        // This endpoint reads the id under "house_id", not the "sp_house_id" key that updateHouse
        // uses.
        params.put(HOUSE_ID, houses.spMergedUnitId);

        RequestHandle requestHandle = client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String msg = null;
                try {
                    // As in updateHouse, a body without "msg" is reported as a failure even though
                    // the HTTP call succeeded.
                    msg = new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString();
                    mApiAccessEvents.Result(ResultCode_Success, msg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (msg == null && mApiAccessEvents != null)
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }


    /*--------------------------------------------------------------------------------------------*/

    public RequestHandle attachBillToHouse(final MergedUnit houses, final long billNumber) {
        String Url = HTTPS + url + "add_house_bill";

        final AsyncHttpClient client = createAsyncHttpClient();
        final RequestParams params = new RequestParams();

        params.put(HOUSE_ID, houses.spMergedUnitId);
        // billNumber is a long, so the long overload of put is used.
        params.put("bill_number", billNumber);

        RequestHandle requestHandle = client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The raw response bytes go to the listener with an empty message and are not
                    // parsed here; any exception, including one thrown by the listener, is only
                    // printed and produces no failure result.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure handling matches the other endpoints: the server's "msg" is used if the
                // body is JSON, otherwise the generic retry message.
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

    /*--------------------------------------------------------------------------------------------*/

    public RequestHandle deAttachBillToHouse(final MergedUnit houses, final long billNumber) {
        String Url = HTTPS + url + "drop_house_bill";

        final AsyncHttpClient client = createAsyncHttpClient();
        final RequestParams params = new RequestParams();

        params.put(HOUSE_ID, houses.spMergedUnitId);
        params.put("bill_number", billNumber);

        RequestHandle requestHandle = client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // As in attachBillToHouse, the caller receives the unparsed body and has to
                    // read the server's reply itself.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null)
                        try {
                            // The error text comes from the same "msg" field, so every endpoint
                            // reports errors in the same form.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(responseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }
        });
        return requestHandle;
    }

}
