/*
 * Client for a building's credit log. getBuildingCreditLog sends a GET carrying the building id,
 * the date range, the row offset and optionally a file format, on a client from
 * createAsyncHttpClient. The outcome goes to the listener: raw bytes on success, or on failure the
 * server's "msg" text, falling back to tryAginMessage. The request can't start until the ApiAccess
 * constructor has set the timeout and the listener is in place.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiBuilding extends ApiAccess {


    public ApiBuilding(Context prmContex) {
        super(prmContex);
    }

    /**
     * Constant fields
     */
    public static final String BUILDING_ID = "id";
    public static final String BUILDING_SP_ID = "building_id";
    public static final String BUILDING_NAME = "name";
    public static final String BUILDING_TYPE="type";
    public static final String BUILDING_BUDGET_CREDIT="budget_credit";
    public static final String BILL_NUMBER="bill_number";
    public static final String START_DATE="start_date";
    public static final String END_DATE="end_date";
    public static final String START="start";
    public static final String STATUS_RESPONSE = "statusResponse";

    /**
     * dataType must not be null. With none, no statusResponse is sent. With pdf, "pdf" is sent.
     * Any other type sends the literal "exel". start is the offset of the first row asked for, 1 for the first row.
     */
    public RequestHandle getBuildingCreditLog(Long buildingId, String start_date, String end_date, int start, final ReportDetailActivity.DownloadFileType dataType) {
        String Url = mContext.getString(R.string.base_url) + "api/v1/get_dashboard_building_credit_logs";
        final AsyncHttpClient connection = createAsyncHttpClient();
        RequestParams pars = new RequestParams();
        // The building id is sent under "building_id", not "id".
        pars.put(BUILDING_SP_ID, buildingId);
        pars.put(START_DATE, start_date);
        pars.put(END_DATE, end_date);
        pars.put(START, start);
        // Example: none adds no statusResponse, pdf sends "pdf", and any other value sends "exel".
        // A null dataType would throw NullPointerException here, before any request is made.
        if (!dataType.equals(ReportDetailActivity.DownloadFileType.none))
            pars.put(STATUS_RESPONSE, dataType.equals(ReportDetailActivity.DownloadFileType.pdf) ? "pdf" : "exel");

        // As a GET, all params go into the query string.
        return connection.get(Url, pars, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                // An exception thrown by the listener is printed here and does not propagate into
                // the response handler.
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] tResponse, Throwable error) {
                // Logs the HTTP status before the message is worked out, so failures can be traced
                // even when the body can't be read.
                Log.d("error code=========", String.valueOf(statusCode));

                // If the body is JSON with "msg", that text is reported. Otherwise, and when the
                // body is null, tryAginMessage is reported.
                if (mApiAccessEvents != null) {
                    if (tResponse != null) {
                        try {
                            String message;
                            String s = new String(tResponse, "UTF-8");
                            JSONObject j = new JSONObject(s);
                            message = (j.get("msg")).toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }
            }
        });
    }



}
