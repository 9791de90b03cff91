/*
 * Retrofit callback for a request made from PayBillViewActivity about one PayBill. A successful
 * response with a body is converted back to JSON; its "data" object is parsed by
 * GetUserDataActivity.parsePayBill, copied into the local record and redrawn. Any other response
 * opens a dialog offering to add the bill: both choices delete the local record first, then accept
 * recreates it through CreatePayBill and decline closes the activity. A RefreshBillsEvent is
 * posted at the end of every onResponse.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PayBillViewCallback implements Callback<Object> {
    final PayBillViewActivity activity;
    final PayBill payBill;

    PayBillViewCallback(PayBillViewActivity activity, PayBill payBill) {
        this.activity = activity;
        this.payBill = payBill;
    }

    @Override
    public void onResponse(Call<Object> call, final Response<Object> response) {
        // The progress indicator is stopped first, whatever the outcome.
        BaseActivity.stopProgress(activity.layoutProgressBar);
        if (response.isSuccessful() && response.body() != null) {
            try {
                // The body is a generic Gson-deserialized Object, so it is serialized back to a
                // JSON string to be read with org.json.
                JSONObject payBillObj = new JSONObject(CustomGson.getGson().toJson(response.body()));
                PayBill parsedPayBill = GetUserDataActivity.parsePayBill((JSONObject) payBillObj.get("data"));
                // updateTo copies the parsed values into the existing instance, so other holders
                // of this object see the new data.
                payBill.updateTo(parsedPayBill);
                activity.setPayBill(payBill);
                activity.changeBodyView(payBill);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Copied into a local for use in the dialog's lambdas.
            PayBill payBill1 = PayBillViewCallback.this.payBill;
            new MaterialDeleteDialog(activity,
                     "قبض جدید",
                     "قبض در پروفایل شما وجود ندارد. آیا افزوده شود؟",
                    true, dialogInterface -> {
                // Accept: the local record is deleted and then recreated from its bill's extra
                // info; the new record reaches the activity through onCreatePayBillComplete.
                payBill1.delete();
                new CreatePayBill(activity, payBill1, null, payBill1.getBill().getExtraInfo(), activity.layoutProgressBar, true) {
                    @Override
                    public void onCreatePayBillComplete(PayBill payBill) {
                        activity.setPayBill(payBill);
                    }
                };
            }, dialogInterface -> {
                // Decline: the record is deleted, lists are told to refresh, and the view is
                // closed.
                payBill1.delete();
                EventBus.getDefault().post(new RefreshBillsEvent());
                PayBillViewCallback.this.activity.finish();
            }).show();
        }
        // Posted on success and on error alike, including before the user answers the dialog.
        EventBus.getDefault().post(new RefreshBillsEvent());

    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        // On a network failure the progress indicator is stopped and a retry toast is shown; the
        // local record is left untouched.
        BaseActivity.stopProgress(activity.layoutProgressBar);
        new MessageToast(activity, activity.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);

    }
}
