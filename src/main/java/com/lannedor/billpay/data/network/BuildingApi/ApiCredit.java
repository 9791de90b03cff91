/*
 * Sends HTTP requests that read or change credit amounts for a building or one of its units on the
 * server. Each method builds form parameters from the models passed in and sends them to an
 * endpoint under HTTPS plus the base url inherited from ApiAccess, then returns the RequestHandle
 * so the caller can cancel. Every outcome reaches the caller only through the shared
 * mApiAccessEvents listener: ResultCode_Success with the raw response bytes, or
 * ResultCode_UnSuccess with a message and no bytes. The success handlers call that listener
 * without first checking it for null, so the listener should be set before any request is started.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.view.activity.ManagerActivities.ChangeBuildingBudgetActivityy;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiCredit extends ApiAccess
{

    /**
     * Form field names shared by all the requests below; each method sends only a subset of them,
     * chosen by its endpoint and its arguments.
     */
    public static final String PAYMENT_DATE = "payment_date";
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String AMOUNT = "amount";
    public static final String IS_DEBT = "is_debt";
    public static final String FACTOR_STATUS = "factor_status";
    public static final String BUILDING_ID = "building_id";
    public static final String BUILDING_UNIT_ID = "building_unit_id";
    public static final String DESCRIPTION = "description";
    public static final String BILL_NUMBER = "bill_number";
    public static final String BILL_PAYMENT_NUMBER = "bill_payment_number";
    public static final String REFID = "refid";
    public static final String ADD_BUILDING_LOG = "add_building_log";
    public static final String LOG_DATE = "log_date";
    public static final String FACTOR_ID = "factor_id";
    /**
     * Flag fields for the correction endpoints: archiveBuildingCredit sends EFFECT and
     * archiveUnitCredit sends EFFECT_UNIT, each as 1 for true or 0 for false.
     */
    public static final String EFFECT="change_credit";
    public static final String EFFECT_UNIT="change_credit_unit";
    public static final String UNIT_ID="unit_id";
    /**
     * The context goes only to ApiAccess, which supplies url, createAsyncHttpClient, the listener
     * field and the result codes used here.
     */
    public ApiCredit(Context context) {
        super(context);
    }


    /**
     * Posts a building id and an optional amount to the first-credit endpoint. If amount is null
     * the field is left out entirely rather than sent as zero.
     */
    public RequestHandle updateFirstCredit(Building building, String amount) {
        String    url_send = HTTPS  + this.url + "update_building_first_credit";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();

        // The id is sent as a string here, while getBuildingCredit puts the raw field value.
        params.put(BUILDING_ID,String.valueOf(building.spBuildingId));
        // The amount goes through trimCommaOfString and then Long.parseLong, so whatever remains
        // must be a plain integer string. Otherwise NumberFormatException is thrown here,
        // synchronously, before any request is sent and without a listener callback.
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));


        // All three callbacks report through mApiAccessEvents and return nothing to this method;
        // the returned handle is only useful for cancelling.
        return client.post(url_send, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                // A cancelled request is reported as unsuccessful with an empty message, so
                // callers cannot tell it apart from other failures by the result code alone.
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The body is handed over unparsed; decoding it is the listener's job. Any
                    // exception thrown by the listener is caught and only printed.
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure, a non-null body is decoded as UTF-8 JSON and its "msg" value becomes
                // the message. If the body is not JSON or has no "msg" key, the catch falls back
                // to tryAginMessage, which is also used when there is no body at all.
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });
    }

    /**
     * Adds credit through the shared change_building_credit endpoint; the ACTION field set to
     * increase is what separates it from decreaseCredit. A factorId of -1 means no factor, and
     * then FACTOR_ID is omitted.
     */
    public RequestHandle increaseCredit(Building building, String type, String amount, String description,
                                        BuildingUnits buildingUnit, Date paymentDate,boolean needLog,long  factorId) {
        String url_send = HTTPS  + this.url + "change_building_credit";

        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        // Amount is parsed the same way as in updateFirstCredit, so non-numeric text throws before
        // sending.
        params.put(BUILDING_ID, String.valueOf(building.spBuildingId));
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));
        params.put(TYPE, type);
        // The action value comes from the enum constant's toString, so renaming that constant
        // changes what the server receives.
        params.put(ACTION, BuildingCredit.CreditAction.increase.toString());
        if(description!=null)
        params.put(DESCRIPTION,description);
        if(factorId!=-1){
            params.put(FACTOR_ID,factorId);
        }

        if (paymentDate != null) {
            // A new formatter is made on each call. Locale.US keeps the digits ASCII whatever the
            // device language is, and the time zone is the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateToSend = sdf.format(paymentDate);
            params.put(PAYMENT_DATE, dateToSend);
        }
        // The unit is optional; without one, only the building id identifies the target.
        if(buildingUnit!=null)
        params.put(BUILDING_UNIT_ID,buildingUnit.spUnitId);
       // ADD_BUILDING_LOG is always sent, as 1 when needLog is true and 0 otherwise.
       if(needLog){
           params.put(ADD_BUILDING_LOG,1);
       }
        else {
           params.put(ADD_BUILDING_LOG,0);
       }


        return client.post(url_send, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });
    }

    /**
     * Takes credit away through the same endpoint as increaseCredit, with ACTION set to decrease.
     * It also sends bill number, bill payment number and refid, and takes the unit id as a
     * ready-made string.
     */
    public RequestHandle decreaseCredit(Building building, String type, String amount, String billNumber, String billPaymentNumber,String refid
            , Date paymentDate, String description,boolean needLog,String unitId) {
        String url_send = HTTPS  + this.url + "change_building_credit";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BUILDING_ID, String.valueOf(building.spBuildingId));
        // Unlike the other methods, amount is put exactly as given, with no comma trimming or long
        // parsing, so the caller must supply the format the server expects.
        params.put(AMOUNT, amount);
        params.put(TYPE, type);
        if (unitId != null)
            params.put(BUILDING_UNIT_ID, unitId);
        params.put(ACTION, BuildingCredit.CreditAction.decrease.toString());
        // Description, bill numbers and refid are put without null checks, whereas increaseCredit
        // checks description first.
        params.put(DESCRIPTION, description);
        if (paymentDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateToSend = sdf.format(paymentDate);
            params.put(PAYMENT_DATE, dateToSend);
        }
        params.put(BILL_NUMBER,billNumber);
        params.put(BILL_PAYMENT_NUMBER,billPaymentNumber);
        params.put(REFID,refid);
        // Same 1 or 0 encoding of needLog as in increaseCredit.
        if(needLog){
            params.put(ADD_BUILDING_LOG,1);
        }
        else {
            params.put(ADD_BUILDING_LOG,0);
        }

        return client.post(url_send, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });

    }

    /**
     * Fetches the building's credit with GET rather than POST, sending only the building id as a
     * query parameter.
     */
    public RequestHandle getBuildingCredit(Building building) {
        String url_send = HTTPS  + this.url + "get_building_credit";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_ID,building.spBuildingId);
        // The response bytes go to the listener unchanged, so the caller parses the credit value
        // from them.
        return client.get(url_send, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Logs the HTTP status before the shared failure handling; a status of 0 usually
                // means no response was received.
                Log.d("error code=========",String.valueOf(i));
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });
    }

    /**
     * Requests the unit's cartable, fixed to factors whose status is not_paid and whose IS_DEBT is
     * 0. Both building and buildingUnit are dereferenced at once, so neither may be null.
     */
    public RequestHandle getUserActiveCartable(Building building, BuildingUnits buildingUnit) {
            String url_send = HTTPS  + this.url + "get_user_active_cartable";
            AsyncHttpClient client = createAsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put(BUILDING_ID,building.spBuildingId);
            params.put(BUILDING_UNIT_ID,buildingUnit.spUnitId);
            // The status string comes from ApiCartable.FactorStatus, so that enum and this request
            // must stay in step with the server's values.
            params.put(FACTOR_STATUS, ApiCartable.FactorStatus.not_paid.toString());
            params.put(IS_DEBT, 0);
            // The fetch uses POST, unlike getBuildingCredit, so its parameters travel in the body.
            return client.post(url_send, params, new AsyncHttpResponseHandler() {

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (mApiAccessEvents != null)
                        mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    try {
                        mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Same status logging as getBuildingCredit, followed by the shared
                    // msg-or-tryAginMessage reporting.
                    Log.d("error code=========",String.valueOf(i));
                    if (mApiAccessEvents != null) {
                        if (bytes != null)
                            try {
                                mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                            }
                        else
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                }

            });
    }

    /**
     * Sends a building credit correction of type archive_building_factor. The action enum's name,
     * the optional amount, description and date, and the EFFECT flag decide how the server applies
     * it.
     */
    public RequestHandle archiveBuildingCredit(Building building, ChangeBuildingBudgetActivityy.ActionType action, String amount, String description, Date paymentDate,boolean needEffectInCredit) {
        String url_send = HTTPS  + this.url + "change_building_credit_correction";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TYPE, "archive_building_factor");
        params.put(BUILDING_ID, String.valueOf(building.spBuildingId));
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));
        // name() returns the constant's declared name, so the ActionType constants must match the
        // server's action strings exactly.
        params.put(ACTION, action.name().toString());
        if(description!=null)
            params.put(DESCRIPTION,description);
        if (paymentDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateToSend = sdf.format(paymentDate);
            params.put(PAYMENT_DATE, dateToSend);
        }
        // needEffectInCredit becomes 1 or 0; for example true gives change_credit=1.
        params.put(EFFECT,needEffectInCredit?1:0);


        // Responses are handled exactly as in the other methods: raw bytes on success, msg or
        // tryAginMessage on failure.
        return client.post(url_send, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });

    }

    /**
     * Shares the correction endpoint with archiveBuildingCredit but uses TYPE
     * edit_building_credit. It sends only the building id and an optional parsed amount, with no
     * action, date or effect flag.
     */
    public RequestHandle editBuildingCredit(Building building, String amount) {
        String url_send = HTTPS  + this.url + "change_building_credit_correction";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TYPE, "edit_building_credit");
        params.put(BUILDING_ID, String.valueOf(building.spBuildingId));
        // A null amount sends the edit with no AMOUNT field; non-numeric text throws before
        // sending.
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));



        return client.post(url_send, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });

    }

    /**
     * Unit-level counterpart of archiveBuildingCredit on change_unit_credit_correction. The unit
     * is identified by UNIT_ID rather than BUILDING_UNIT_ID, and no building id is sent.
     */
    public RequestHandle archiveUnitCredit(BuildingUnits buildingUnit, ChangeBuildingBudgetActivityy.ActionType action, String amount, String description, Date paymentDate, boolean needEffect) {
        String url_send = HTTPS  + this.url + "change_unit_credit_correction";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TYPE, "archive_unit_factor");
        // spUnitId is converted to a string; buildingUnit must be non-null or this line throws
        // before any request is made.
        params.put(UNIT_ID, String.valueOf(buildingUnit.spUnitId));
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));
        params.put(ACTION, action.name().toString());
        if(description!=null)
            params.put(DESCRIPTION,description);
        if (paymentDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateToSend = sdf.format(paymentDate);
            params.put(PAYMENT_DATE, dateToSend);
        }
        // needEffect becomes 1 or 0 under EFFECT_UNIT, not under the building-level EFFECT key.
        params.put(EFFECT_UNIT,needEffect?1:0);


        return client.post(url_send, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });
    }

    /**
     * Unit-level counterpart of editBuildingCredit. It sends TYPE edit_unit_credit, the unit id
     * and an optional amount to the unit correction endpoint.
     */
    public RequestHandle editUnitCredit(BuildingUnits buildingUnit, String amount) {
        String url_send = HTTPS  + this.url + "change_unit_credit_correction";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(TYPE, "edit_unit_credit");
        params.put(UNIT_ID, String.valueOf(buildingUnit.spUnitId));
        // The amount is parsed with the same trim-then-parseLong step as the other methods, so bad
        // input fails here synchronously.
        if(amount!=null)
            params.put(AMOUNT,Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));



        // As in every method here, cancel, success and failure all report only through
        // mApiAccessEvents.
        return client.post(url_send, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mApiAccessEvents.Result(ResultCode_Success, "", bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mApiAccessEvents != null) {
                    if (bytes != null)
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(bytes, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

        });
    }
}
