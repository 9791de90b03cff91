/*
 * Sends bill requests to a remote service and hands each outcome to the inherited mApiAccessEvents
 * listener through Result(code, message, payload). Each method builds form parameters from a
 * PayBill or from its own arguments, sends them to a path appended to HTTPS plus the inherited
 * url, and returns the RequestHandle at once so the caller can cancel. All handlers report a
 * cancel as unsuccessful with an empty message. On failure they look for a "msg" field in a JSON
 * body and fall back to tryAginMessage. addBill is the only method that writes response data back
 * into the PayBill it was given. The success handlers call the listener without a null check, so
 * the listener is expected to be set before a response arrives.
 */
package com.lannedor.billpay.remote_api;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.BillPayWay;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiBill extends ApiAccess {

    public ApiBill(Context mContext) {
        super(mContext);
    }

    /**
     * Form key for the inquiry flag, which inquiryBill sends as the text true or false.
     */
    public static final String INQUIRY_MID = "mid";

    /**
     * Form field names shared by the add, update, drop, refresh and archive requests, so a renamed
     * server field needs a change only here.
     */
    public static final String BILL_CODE = "bill_number";
    public static final String BILL_SP_ID = "sp_bill_id";
    public static final String BILL_PAYCODE = "bill_payment_code";
    public static final String BILL_EXPIRED_DATE = "payment_dead_line";
    public static final String BILL_STATE = "payment_status";
    public static final String BILL_PAYWAY = "payment_type";
    public static final String BILL_NOTE = "note";
    public static final String BILL_BUILDING_ID = "building_id";
    public static final String BILL_NAME = "name";
    public static final String AMOUNT_DEBT = "amount_debt";
    public static final String BILL_ADDWAY = "add_type";
    public static final String BILL_INFO = "bill_info";
    public static final String BILL_ISSUANCE_MONTH = "bill_issuance_month";
    public static final String BILL_ISSUANCE_YEAR = "bill_issuance_year";
    public static final String MIN_UNIT = "min_unit";
    public static final String MAX_UNIT = "max_unit";
    public static final String USER_UNIT = "user_unit";
    public static final String AVG_UNIT = "avg_unit";
    /**
     * dropBill adds this key with value 1 only when asked to remove the whole period; otherwise
     * the key is left out.
     */
    public static final String REMOVE_ALL_PERIOD = "remove_all_period";
    /**
     * Only archiveUnArchiveBill sends this key, with 1 to archive and 0 to unarchive.
     */
    public static final String BILL_ARCHIVE = "bill_archive";

    /**
     * Creates a bill on the server. On success it copies the server id, paid state and any payment
     * details into the same bill object, then passes that object as the Result payload, so the
     * caller sees its own instance updated.
     */
    public RequestHandle addBill(final PayBill bill,String billName,String billInfo) {

        String url= HTTPS+this.url + "add_bill";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_CODE, bill.billCode);
        params.put(BILL_PAYCODE, bill.payCode);

        // The pattern is 24-hour year-month-day hour:minute:second. Locale.US keeps the digits
        // ASCII whatever the device locale is. A null expire time leaves the field out entirely.
        if (bill.getExpireTime() != null) {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            String strDate = sdf.format(bill.getExpireTime());
            params.put(BILL_EXPIRED_DATE, strDate);
        }

        params.put(BILL_NAME,billName);

        // A debit of exactly 0 is never sent, so the server cannot tell a zero debt from an absent
        // one.
        if(bill.Debit != 0) params.put(AMOUNT_DEBT,bill.Debit);

        // Only Payed maps to 1. Every other state, including Postponed, is sent as 0.
        if (bill.State == Bill.BillState.Payed)
            params.put(BILL_STATE, "1");
        else
            params.put(BILL_STATE, "0");

        if (bill.payWay != null) {
            // The enum constant mobliebank goes out as the text mobilebank. Any payWay other than
            // the three tested here is sent as manual, and a null payWay omits the field.
            if (bill.payWay.equals(BillPayWay.mobliebank))
                params.put(BILL_PAYWAY, "mobilebank");
            else if(bill.payWay.equals(BillPayWay.online))
                params.put(BILL_PAYWAY, "online");
            else if(bill.payWay.equals(BillPayWay.mobilebank_external))
                params.put(BILL_PAYWAY, "mobilebank_external");
            else
                params.put(BILL_PAYWAY, "manual");
        }

        if(bill.AddWay != null){
            params.put(BILL_ADDWAY,bill.AddWay.toString());
        }

        // A buildingId of -1 means no building and leaves the field out. Any other value,
        // including 0, is sent.
        if (bill.buildingId != -1)
            params.put(BILL_BUILDING_ID, bill.buildingId);

        if (bill.Note != null) {
            params.put(BILL_NOTE, bill.Note);
        }

        if (billInfo!= null) {
            params.put(BILL_INFO, billInfo);
        }

        // Month and year are tested separately, so a bill can send a year without a month; 0 means
        // unset for each.
        if (bill.billIssuanceMonth != 0) {
            params.put(BILL_ISSUANCE_MONTH, bill.billIssuanceMonth);
        }

        if (bill.billIssuanceYear != 0) {
            params.put(BILL_ISSUANCE_YEAR, bill.billIssuanceYear);
        }

        // The request runs asynchronously, so the returned handle comes back before any callback
        // runs.
        return client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                // Only the cancel handler checks the listener for null; the other two handlers in
                // addBill call it directly.
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON object whose data object holds id, is_payed and
                    // payment_data. A missing key or bad JSON throws, the catch below only logs
                    // it, and no Result is sent for this request.
                    JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                    jObject = (JSONObject) jObject.get("data");
                    String bill_id= String.valueOf(jObject.get("id"));
                    String is_payed= String.valueOf(jObject.get("is_payed"));
                    String payment_data= String.valueOf(jObject.get("payment_data"));

                    // spBillId is what updateBill, dropBill, refreshBill and archiveUnArchiveBill
                    // later send to identify the bill. A non-numeric id throws here before any
                    // state is changed.
                    bill.spBillId = Integer.parseInt(bill_id);

                    // A value of 1 sets Payed and 2 sets Postponed. Any other value, such as 0,
                    // leaves the state the caller set before sending.
                    if(Integer.valueOf(is_payed) == 1 ){
                        bill.State = Bill.BillState.Payed;
                    }else if(Integer.valueOf(is_payed) == 2 ){
                        bill.State = Bill.BillState.Postponed;
                    }

                    // String.valueOf of a JSON null yields the text null, so this skips payment
                    // details when the server returns none. The nested object is parsed again from
                    // its string form.
                    if(!payment_data.equals("null")) {
                        JSONObject jObject_payment = new JSONObject(payment_data);
                        String payment_type= String.valueOf(jObject_payment.get("payment_type"));
                        String payment_date= String.valueOf(jObject_payment.get("payment_date"));
                        String refid= String.valueOf(jObject_payment.get("refid"));
                        // A payment_type that matches no case leaves payWay as it was. Only the
                        // five literal strings below change it.
                        switch (payment_type){
                            case "mobilebank":
                            case "mobliebank":
                                bill.payWay = BillPayWay.mobliebank;
                                break;
                            case "mobilebank_external":
                                bill.payWay = BillPayWay.mobilebank_external;
                                break;
                            case "online":
                                bill.payWay = BillPayWay.online;
                                break;
                            case "manual":
                                bill.payWay = BillPayWay.manual;
                                break;
                        }
                        // Both values pass through String.valueOf, so a JSON null here is stored
                        // as the four-letter text null, not as a Java null.
                        bill.TrackingCode = refid;
                        bill.payCardNumber = String.valueOf(jObject_payment.get("card_number"));

                        // The inner catch means a bad payment_date only leaves PayTime unchanged;
                        // the bill still reaches the listener as a success.
                        try {
                            SimpleDateFormat sdf =
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
                            Date d = new Date();
                            d = sdf.parse(payment_date);
                            bill.PayTime = d;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // jObject was narrowed to the data object above, so the body is parsed again
                    // from the top to read msg.
                    jObject = new JSONObject(new String(responseBody, "UTF-8"));
                    mApiAccessEvents.Result(ResultCode_Success, jObject.get("msg").toString(), bill);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A non-null body whose msg can be read gives the server's message. A body that is
                // not JSON or lacks msg falls back to tryAginMessage, as does an empty failure.
                if (responseBody != null) {
                    try {
                        String s = new String(responseBody, "UTF-8");
                        JSONObject jObject = new JSONObject(s);
                        String msg = jObject.getString("msg");

                        // Unlike onCancel, this calls the listener without checking it for null.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, msg.toString(), null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
                } else
                    mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
            }
        });
    }

    /**
     * Sends the edited fields of a bill that already has a server id. Unlike addBill, it reads
     * only msg from the response and leaves the bill object untouched, passing a null payload.
     */
    public RequestHandle updateBill(final PayBill bill,String billName,String billInfo) {
        String url= HTTPS+this.url + "update_bill";

        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // spBillId must already be set, normally by a successful addBill; it tells the server
        // which record to change.
        params.put(BILL_SP_ID, String.valueOf(bill.spBillId));

        params.put(BILL_CODE, String.valueOf(bill.billCode));
        params.put(BILL_PAYCODE, String.valueOf(bill.payCode));
        // Note is sent only when not null, so a null note leaves the server's value as the server
        // keeps it rather than clearing it.
        if(bill.Note != null) params.put(BILL_NOTE,bill.Note);

        if (bill.getExpireTime() != null) {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            String strDate = sdf.format(bill.getExpireTime());
            params.put(BILL_EXPIRED_DATE, strDate);
        }else{
            // Unlike addBill, the expiry key is always present here; a missing date sends the
            // literal no_data.
            params.put(BILL_EXPIRED_DATE, "no_data");
        }

        params.put(BILL_NAME, billName);
        // The debit, paid state and payWay rules match addBill: 0 is omitted, only Payed sends 1,
        // and unknown pay ways send manual.
        if(bill.Debit != 0) params.put(AMOUNT_DEBT,bill.Debit);
        if (bill.State == Bill.BillState.Payed)
            params.put(BILL_STATE, "1");
        else
            params.put(BILL_STATE, "0");

        if (bill.payWay != null) {
            if (bill.payWay.equals(BillPayWay.mobliebank))
                params.put(BILL_PAYWAY, "mobilebank");
            else if(bill.payWay.equals(BillPayWay.online))
                params.put(BILL_PAYWAY, "online");
            else if(bill.payWay.equals(BillPayWay.mobilebank_external))
                params.put(BILL_PAYWAY, "mobilebank_external");
            else
                params.put(BILL_PAYWAY, "manual");
        }

        // The same -1 sentinel as in addBill, but the id is sent as text here; as form data both
        // reach the server as text.
        if (bill.buildingId != -1)
            params.put(BILL_BUILDING_ID, String.valueOf(bill.buildingId));

        if (billInfo!= null) {
            params.put(BILL_INFO, billInfo);
        }

        // Issuance month and year are omitted when 0, so updateBill cannot reset them to unset.
        if (bill.billIssuanceMonth != 0) {
            params.put(BILL_ISSUANCE_MONTH, bill.billIssuanceMonth);
        }

        if (bill.billIssuanceYear != 0) {
            params.put(BILL_ISSUANCE_YEAR, bill.billIssuanceYear);
        }

        return client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                    // Only the msg text is forwarded. Missing msg or bad JSON is logged and no
                    // Result is sent.
                    mApiAccessEvents.Result(ResultCode_Success, jObject.get("msg").toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure callback here and below checks the listener for null before
                // reporting.
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });
    }

    /**
     * Deletes a bill identified by its server id, bill code and pay code, plus the building when
     * known. remove_all_period chooses whether the period flag is added.
     */
    public RequestHandle dropBill(final PayBill bill,boolean remove_all_period) {
        String url= HTTPS+this.url + "drop_bill";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_SP_ID, String.valueOf(bill.spBillId));
        params.put(BILL_CODE, String.valueOf(bill.billCode));
        params.put(BILL_PAYCODE, String.valueOf(bill.payCode));

        if(bill.buildingId != -1)
            params.put(BILL_BUILDING_ID, String.valueOf(bill.buildingId));

        // When remove_all_period is false the key is left out, not sent as 0.
        if(remove_all_period)
            params.put(REMOVE_ALL_PERIOD, 1);

        return client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                    mApiAccessEvents.Result(ResultCode_Success, jObject.get("msg").toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });
    }

    /**
     * Asks the server for one bill's current data by its server id. The raw response bytes go to
     * the listener with a null message, and the caller parses them.
     */
    public RequestHandle refreshBill(final PayBill bill) {
        String url= HTTPS+this.url + "get_bill_data";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_SP_ID, String.valueOf(bill.spBillId));
        // The version header is added only to this client instance, since each method builds its
        // own client.
        client.addHeader("current_version", Static.getCurrentVersion(mContext));
        return client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The message here is null, while the other raw-byte methods pass an empty
                    // string; a listener that reads the message needs to handle both.
                    mApiAccessEvents.Result(ResultCode_Success, null, responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });
    }

    /**
     * Takes a server bill id directly rather than a PayBill and returns the consumption comparison
     * response as raw bytes with an empty message.
     */
    public RequestHandle getBillConsumption(int bill_id) {

        String url= HTTPS+this.url + "compare_energy_consumption_v6";

        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_SP_ID, bill_id);

        return client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the HTTP status of every failure, before any listener check, so failures
                // appear in the log even with no listener set.
                Log.d("error code=========",String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }

        });
    }

    /**
     * Fetches the user's bills, narrowed to one building when one is given. It is the only method
     * that uses GET, so the parameters travel in the query string.
     */
    public RequestHandle getUserBills(Building building) {

        String url = HTTPS+this.url + "get_user_bills";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        // The server-side id spBuildingId is sent, not the local buildingId used by the other
        // methods. A null building sends no filter.
        if (building != null)
            params.put(BILL_BUILDING_ID, building.spBuildingId);

        return client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // This call has no try block and no null check, so a null listener makes this
                // callback throw.
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });
    }

    /**
     * Form keys used only by inquiryBill.
     */
    public static final String BILL_NUMBER = "number";
    public static final String BILL_TYPE = "type";

    /**
     * Looks up a bill by number and service type. Unlike the other methods, it builds its own
     * client with a separate timeout, its own SSL setup and its own headers, then returns the raw
     * response bytes with an empty message.
     */
    public RequestHandle inquiryBill(String billNumber, InquiryBillType type, boolean mid) {
        String url = HTTPS+this.url + "bill_service_inquiry";

        // Built directly with ports 80 and 443 instead of through createAsyncHttpClient, so every
        // setting the other methods get from that helper is applied by hand below.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The timeout comes from a string resource parsed as an integer; loopj reads it as
        // milliseconds. A non-numeric resource throws here, before any request is made.
        int timeout = Integer.valueOf(mContext.getString(R.string.https_timeout_inquiry));
        client.setTimeout(timeout);
        setSSLConfig(client);

        // These headers are set on this client only; other methods rely on whatever
        // createAsyncHttpClient adds.
        client.addHeader("access_token", Pref.get(mContext, "TOKEN", null));
        client.addHeader("device_id", Static.getDeviceId(mContext));
        client.addHeader("is_online", "1");
        client.addHeader("device_model", Utils.getDeviceName());
        client.addHeader("os_name", Utils.getOsName());
        client.addHeader("current_version", Static.getCurrentVersion(mContext));

        RequestParams params = new RequestParams();

        params.put(BILL_NUMBER, billNumber);
        // type.toString() returns the constant name, for example GAS, so the wire value depends on
        // the enum's names.
        params.put(BILL_TYPE, type.toString());

        // mid is sent as the text true or false, not as 1 or 0 like the other flags in this class.
        params.put(INQUIRY_MID, mid?"true":"false");

        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });
    }

    /**
     * Uses the update_bill endpoint but sends only the server id and the archive flag, so no other
     * bill field is part of the request.
     */
    public RequestHandle archiveUnArchiveBill(PayBill bill,boolean isArchive){
        String url = HTTPS+this.url + "update_bill";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BILL_SP_ID, String.valueOf(bill.spBillId));
        // The ternary already yields a String, so String.valueOf returns it unchanged: true gives
        // 1 and false gives 0.
        params.put(BILL_ARCHIVE, String.valueOf(isArchive?"1":"0"));

        return client.post(url,params,new AsyncHttpResponseHandler(){

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                    mApiAccessEvents.Result(ResultCode_Success, jObject.get("msg").toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (mApiAccessEvents != null) {
                    if (responseBody != null) {

                        try {

                            JSONObject jObject = new JSONObject(new String(responseBody, "UTF-8"));
                            mApiAccessEvents.Result(ResultCode_UnSuccess, jObject.get("msg").toString(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                }

            }
        });

    }

    /**
     * The service types accepted by inquiryBill, sent by their constant names.
     */
    public enum InquiryBillType {
        ELECTRICITY,
        GAS,
        WATER,
        TCI,
        MCI,
        TAX;

        /**
         * Delegates to Enum.toString, so the value is the declared name; renaming a constant
         * changes the value sent to the server.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
