/*
 * Adds a pay bill: constructing a subclass immediately checks for a duplicate, then either queues
 * the add request for later or sends it to the server, and stores the bill locally. In the queued
 * path, the bill is saved first and the request fields are stored as an OfflineAction tied to the
 * saved row's id. In the online path, the server's reply (id, paid state and payment details) is
 * merged into the PayBill before it is saved. Both successful paths end in AddBillDataBase, which
 * reconciles the bill with any older record for the same codes and calls onCreatePayBillComplete.
 * A progress view is shown while this runs.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Work starts inside the constructor, so in the queued path the completion callback can run before
 * the subclass's own constructor body has run.
 */
public abstract class CreatePayBill {

    Context context;

    PayBill payBill;

    String selectedTitle;

    /**
     * Sent to the server and saved on the Bill; it may stay null.
     */
    String extraInfo;

    /**
     * When false, success messages and network-failure toasts are suppressed; server error replies
     * still show a dialog.
     */
    boolean toastMg;

    /**
     * Shown when adding starts and hidden when the request ends, in both paths.
     */
    View layoutProgressBar;

    public CreatePayBill(Context context, PayBill createBillInfo, String selectedTitle, String extraInfo, View layoutProgressBar, boolean showToast) {
        this.context = context;
        this.payBill = createBillInfo;
        this.selectedTitle = selectedTitle;
        this.layoutProgressBar = layoutProgressBar;
        this.toastMg = showToast;
        // Precedence: an explicit extraInfo wins, then the Bill's stored extra info, otherwise the
        // value stays null.
        if (extraInfo != null)
            this.extraInfo = extraInfo;
        else if (createBillInfo.getBill().getExtraInfo() != null)
            this.extraInfo = createBillInfo.getBill().getExtraInfo();

        createNewBill(context, payBill);
    }

    /**
     * Called from AddBillDataBase with the stored PayBill. It is not called for duplicates, server
     * error replies or network failures.
     */
    public abstract void onCreatePayBillComplete(PayBill bill);

    public void createNewBill(Context context, PayBill payBill) {

        // If a bill with the same bill and pay codes is already stored, a dialog is shown and the
        // method stops: no request is sent and no callback runs.
        if (PayBill.isRepeate(payBill.billCode, payBill.payCode)) {
            MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, context.getResources().getString(R.string.duplicate_bill_title), context.getResources().getString(R.string.duplicate_bill), true);
            messageDialog.show();

            return;
        }

        // Without a chosen title, the PayBill's own toString() is used as the name.
        String name = selectedTitle == null ? payBill.toString() : selectedTitle;
        AddBillServer(payBill, context, name, extraInfo);

    }



    public void AddBillServer(PayBill payBill, final Context context, final String title, final String extraInfo) {


        // Every exit below stops the progress view: the queued branch stops it right away, and the
        // online branch stops it in both Retrofit callbacks.
        BaseActivity.startProgress(layoutProgressBar);


        // Save locally and queue the add request as an offline action
        if (ApiAccess.forceOnline(context, 0, false)) {

            // The bill is saved first so bill.id exists for the OfflineAction below. Codes,
            // expiry, state and pay way are then read from the saved record, while add type, debt,
            // note and issuance dates come from the input.
            PayBill bill = AddBillDataBase(payBill, title, extraInfo);

            RequestParams params = new RequestParams();

            if (payBill.AddWay != null)
                params.put("add_type", payBill.AddWay.toString());

            params.put("bill_number", String.valueOf(bill.billCode));
            params.put("bill_payment_code", String.valueOf(bill.payCode));
            // The name defaults to the given title but is replaced below when the stored Bill has
            // a non-empty Title. For example, with title "Water" and stored Title "Home water",
            // "Home water" is queued.
            params.put("name", title);

            // Locale.US keeps the date digits ASCII whatever the device locale is.
            if ((bill.getExpireTime() != null))
                params.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(bill.getExpireTime()));

            if (bill.getBill().Title != null && !bill.getBill().Title.equals(""))
                params.put("name", bill.getBill().Title);

            // A zero debt, and a zero issuance year or month below, are treated as unset and
            // omitted.
            if (payBill.Debit != 0)
                params.put("amount_debt", payBill.Debit);

            if (bill.State == Bill.BillState.Payed)
                params.put("payment_status", "1");
            else
                params.put("payment_status", "0");

            // The enum constant mobliebank is sent as "mobilebank", and any pay way other than the
            // three listed is sent as "manual".
            if (bill.payWay != null && bill.payWay != null)
                if (bill.payWay.equals(BillPayWay.mobliebank))
                    params.put("payment_type", "mobilebank");
                else if (bill.payWay.equals(BillPayWay.online))
                    params.put("payment_type", "online");
                else if (bill.payWay.equals(BillPayWay.mobilebank_external))
                    params.put("payment_type", "mobilebank_external");
                else
                    params.put("payment_type", "manual");

            if (payBill.Note != null)
                params.put("note", payBill.Note);

            if (extraInfo != null)
                params.put("bill_info", extraInfo);

            if (payBill.billIssuanceYear != 0)
                params.put("bill_issuance_year", payBill.billIssuanceYear);

            if (payBill.billIssuanceMonth != 0)
                params.put("bill_issuance_month", payBill.billIssuanceMonth);


            // The request is stored with its creation time and the local bill id instead of being
            // sent now.
            OfflineAction.create("add_bill", params, new Date(), bill.id);

            BaseActivity.stopProgress(layoutProgressBar);

            return;
        }


        // Optional fields go in this map; the bill number, pay code, name and paid flag are passed
        // as separate arguments in the call below.
        HashMap<String, String> map = new HashMap<>();
        if ((payBill.getExpireTime()) != null)
            map.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(payBill.getExpireTime()));
        if (payBill.Debit != 0)
            map.put("amount_debt", String.valueOf(payBill.Debit));
        if (payBill.payWay != null)
            if (payBill.payWay.equals(BillPayWay.mobliebank))
                map.put("payment_type", "mobilebank");
            else if (payBill.payWay.equals(BillPayWay.online))
                map.put("payment_type", "online");
            else if (payBill.payWay.equals(BillPayWay.mobilebank_external))
                map.put("payment_type", "mobilebank_external");
            else
                map.put("payment_type", "manual");
        if (payBill.AddWay != null)
            map.put("add_type", payBill.AddWay.toString());

        // A value of -1 means the bill has no building, so building_id is omitted.
        if (payBill.buildingId != -1)
            map.put("building_id", String.valueOf(payBill.buildingId));

        if (payBill.Note != null)
            map.put("note", payBill.Note);

        if (extraInfo != null)
            map.put("bill_info", extraInfo);

        if (payBill.billIssuanceMonth != 0)
            map.put("bill_issuance_month", String.valueOf(payBill.billIssuanceMonth));

        if (payBill.billIssuanceYear != 0)
            map.put("bill_issuance_year", String.valueOf(payBill.billIssuanceYear));


        // The paid flag is "1" only for the Payed state and "0" for any other state.
        Call<Object> addBillSPAPICall = RetrofitClient.getApiService(context).addBill(String.valueOf(payBill.billCode), String.valueOf(payBill.payCode), title, payBill.State == Bill.BillState.Payed ? "1" : "0", map);

        addBillSPAPICall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    // The payload is the "data" object. If it is missing or is not an object,
                    // jsonObject stays null and the local values are saved unchanged.
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        jsonObject = jsonObject.getJSONObject("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    }

                    if (jsonObject != null) {

                        // Each field is read in its own try, so a missing field stays null without
                        // blocking the others.
                        String spCreditId = null;
                        try {
                            spCreditId = String.valueOf(jsonObject.getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String payed = null;
                        try {
                            payed = String.valueOf(jsonObject.getInt("is_payed"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String paymentData = null;
                        try {
                            paymentData = String.valueOf(jsonObject.get("payment_data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String paymentType = null;
                        String payCardNumber = null;
                        String payTime = null;
                        String tracking_code = null;

                        if (spCreditId != null && !spCreditId.equals("null"))
                            payBill.spBillId = Integer.parseInt(spCreditId);

                        // An is_payed of 1 sets Payed and 2 sets Postponed; any other value keeps
                        // the current state.
                        if (payed != null && !payed.equals("null")) {
                            if (Integer.valueOf(payed) == 1) {
                                payBill.State = Bill.BillState.Payed;
                            } else if (Integer.valueOf(payed) == 2) {
                                payBill.State = Bill.BillState.Postponed;
                            }

                        }

                        // payment_data arrives as nested JSON text. If it cannot be parsed, an
                        // empty object is used, so the reads below fail and leave their values
                        // null.
                        if (paymentData != null && !paymentData.equals("null")) {
                            try {
                                jsonObject = new JSONObject(paymentData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                jsonObject = new JSONObject();
                            }

                            try {
                                paymentType = String.valueOf(jsonObject.get("payment_type"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                payTime = String.valueOf(jsonObject.get("payment_date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                tracking_code = jsonObject.getString("refid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The server spelling "mobilebank" and the enum spelling "mobliebank"
                            // both map to the same pay way; unknown types keep the existing one.
                            switch (paymentType == null ? "" : paymentType) {
                                case "manual":
                                    payBill.payWay = BillPayWay.manual;
                                    break;

                                case "mobilebank":
                                case "mobliebank":
                                    payBill.payWay = BillPayWay.mobliebank;
                                    break;

                                case "mobilebank_external":
                                    payBill.payWay = BillPayWay.mobilebank_external;
                                    break;

                                case "online":
                                    payBill.payWay = BillPayWay.online;
                                    break;

                                default:
                                    break;
                            }

                            // Assigned even when refid was missing, which clears any earlier
                            // tracking code.
                            payBill.TrackingCode = tracking_code;

                            try {
                                payCardNumber = String.valueOf(jsonObject.get("card_number"));
                                payBill.payCardNumber = payCardNumber;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // A missing or malformed payment_date makes the parse throw; the
                            // exception is caught and payTime keeps its previous value.
                            try {
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                Date parsed = new Date();
                                parsed = df.parse(payTime);

                                payBill.payTime = parsed;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // Runs for every successful reply, whether or not the data object could be
                    // read.
                    AddBillDataBase(payBill, title, extraInfo);

                    if (toastMg) {
                        try {
                            // The body is serialized again to read its top-level "msg"; if msg is
                            // missing, only the stack trace is printed.
                            String responseBody = CustomGson.getGson().toJson(response.body());
                            JSONObject responseJO = new JSONObject(responseBody);
                            Object obj = responseJO.get("msg");

                            MessageToast toast = new MessageToast(context, obj.toString());
                            toast.show(Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    String errorMsg;
                    // Falls back to the try-again text when the error body is absent, is not JSON,
                    // or has no "msg".
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(errorBody);

                        errorMsg = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMsg = context.getString(R.string.try_again);
                    }

                    try {
                        // This dialog appears whatever value toastMg has.
                        MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, context.getResources().getString(R.string.error), errorMsg, true);
                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On a network failure nothing is stored and the completion callback is not
                // called.
                BaseActivity.stopProgress(layoutProgressBar);

                if (toastMg) {
                    String errorMsg = context.getString(R.string.try_again);
                    MessageToast toast = new MessageToast(context, errorMsg);
                    toast.show(Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Bill.createIfNotExists adds the parent Bill when it is missing, with a company from
     * getAutoBillCompany. PayBill.createIfNotExists yields the stored PayBill, which is returned
     * and passed to the callback; the queued path relies on its id.
     */
    public PayBill AddBillDataBase(PayBill bill, String title, String extraInfo) {

        Bill.createIfNotExists(bill.billCode, title, Bill.getAutoBillCompany(bill.billCode));

        PayBill payBill = PayBill.createIfNotExists(bill);

        PayBill oldPayBill = PayBill.getOld(payBill.billCode, payBill.payCode);

        // Only the newest bill for the same codes stays active; the other one is postponed
        if (payBill.isNewerThan(oldPayBill)) {
            // With no older record, nothing else is changed.
            if (oldPayBill != null) {
                oldPayBill.State = Bill.BillState.Postponed;
                oldPayBill.update();
                oldPayBill.getBill().update(title, extraInfo);
            }
        } else {
            // When the new record is not newer, it is the one postponed, and its Bill receives the
            // title and extraInfo.
            payBill.State = Bill.BillState.Postponed;
            payBill.update();
            payBill.getBill().update(title, extraInfo);
        }

        onCreatePayBillComplete(payBill);

        return payBill;
    }


}
