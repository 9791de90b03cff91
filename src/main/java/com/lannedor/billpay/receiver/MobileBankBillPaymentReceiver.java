/*
 * Handles a mobile-bank broadcast reporting a paid bill. It finds the local PayBill by bill and
 * payment id, or creates one through CreatePayBill, and marks it paid through the external mobile
 * bank. ExternalPayBillToServer either queues the report as an offline action when
 * ApiAccess.forceOnline says so, or sends it through Retrofit. A rejected reply is stored as a
 * payment error record, and a network failure is queued for replay. After a server response or
 * failure, the bill is saved and a notification is posted that opens its view screen.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.MobileBankPaymentError;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileBankBillPaymentReceiver extends BroadcastReceiver {

    // constants
    public static final String ACTION_ENABLING_PAY = "com.lannedor.billPay.ENABLING_BILL";
    public static final String EXTRA_ENABLING = "ada_bill";

    public static final String ACTION_BILL_PAYMENT_SUCCESS = "ACTION_BILL_PAYMENT_SUCCESS";

    public static final String EXTRA_BILL_CODE = "billCode";
    public static final String EXTRA_PAY_ID = "payId";
    public static final String EXTRA_AMOUNT = "amount";

    public static final String EXTRA_DOC_NO = "txnRef";
    public static final String EXTRA_RESPONSE_CODE = "responseCode";
    public static final String EXTRA_BILL_ID = "billId";
    public static final String EXTRA_CAN_ENABLE = "canEnable";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("paymentReceiver", "onRecieve");
        // Fills the app-wide context only when it is empty, so code reached below has one to use.
        if (SabzpardazApp.getInstance().getContext() == null)
            SabzpardazApp.getInstance().setContext(context);

        // Only the success action is handled; any other action, including ACTION_ENABLING_PAY, is
        // ignored.
        if (intent.getAction().equalsIgnoreCase(ACTION_BILL_PAYMENT_SUCCESS)) {
            String TrackingCode = intent.getStringExtra(EXTRA_DOC_NO);
            // Missing long extras default to 0.
            long billId = intent.getLongExtra(EXTRA_BILL_ID, 0);
            long payId = intent.getLongExtra(EXTRA_PAY_ID, 0);
            long amount = intent.getLongExtra(EXTRA_AMOUNT, 0);
            String responseCode = intent.getStringExtra(EXTRA_RESPONSE_CODE);
            // An intent that carries any response code is ignored entirely.
            if (responseCode == null) {
                //push notification -> bill payed
                PayBill paybill = PayBill.get(billId, payId);
                if (paybill != null) {
                    Log.v("paymentReceiver", "paybill is exist");
                    //update
                    paybill.TrackingCode = TrackingCode;
                    paybill.State = Bill.BillState.Payed;
                    paybill.payWay = BillPayWay.mobilebank_external;
                    paybill.payTime = new Date();
                    paybill.AddWay = PayBill.AddWays.mobilebank;

                    // An existing bill is updated locally and then reported to the server.
                    ExternalPayBillToServer(context, paybill);
                } else {
                    Log.v("paymentReceiver", "pay bill isnt exist ");
                    //create
                    paybill = new PayBill();
                    paybill.billCode = billId;
                    paybill.payCode = payId;
                    paybill.TrackingCode = TrackingCode;
                    paybill.AddWay = PayBill.AddWays.mobilebank;
                    paybill.payWay = BillPayWay.mobilebank_external;
                    paybill.payTime = new Date();
                    paybill.State = Bill.BillState.Payed;
                    // The task gets the new bill and a true flag, with the other arguments null.
                    // Its callback posts the notification for the created bill.
                    CreatePayBill createTask = new CreatePayBill(context, paybill, null, null, null, true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill paybill) {
                            MobileBankBillPaymentReceiver.this.pushNotification(context, paybill);
                        }
                    };
                }
            }
        }
    }

    /**
     * Reports an external payment. When ApiAccess.forceOnline returns true, the bill is saved and
     * the report goes straight to the offline queue without any network call or notification.
     */
    public void ExternalPayBillToServer(final Context context, final PayBill payBill) {

        if (ApiAccess.forceOnline(context, 0, false)) {
            payBill.update();
            queueExternalPayment(payBill);
            return;
        }

        // A null payTime is sent as an empty date string. The US locale keeps the digits
        // independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String paymentDate = "";
        if (payBill.payTime != null)
            paymentDate = format.format(payBill.payTime);

        RetrofitClient.getApiService(context).externalPay(payBill.payWay.toString(), String.valueOf(payBill.spBillId), payBill.TrackingCode, paymentDate).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only a successful reply with a body counts as accepted. Either way the bill
                // stays paid locally, because the payment has already happened.
                if (response.isSuccessful() && response.body() != null) {
                    payBill.State = Bill.BillState.Payed;
                    payBill.update();
                    pushNotification(context, payBill);
                } else {
                    payBill.State = Bill.BillState.Payed;
                    payBill.update();
                    pushNotification(context, payBill);

                    // A refused report is kept, with its payment date, as a payment error record
                    // rather than as an offline action.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("payment_type", payBill.payWay.toString());
                    requestParams.put("sp_bill_id", String.valueOf(payBill.spBillId));
                    requestParams.put("refid", payBill.TrackingCode);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    String paymentDate = "";
                    if (payBill.payTime != null)
                        paymentDate = format.format(payBill.payTime);
                    requestParams.put("payment_date", paymentDate);
                    MobileBankPaymentError.create("bill_payment_external", requestParams, new Date(), payBill.id);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A network failure is handled like offline mode: the bill is saved as paid, the
                // user is notified, and the report is queued.
                payBill.State = Bill.BillState.Payed;
                payBill.update();
                pushNotification(context, payBill);
                queueExternalPayment(payBill);
            }
        });

    }

    /** Queues the payment report, to be sent when the network is back. */
    private static void queueExternalPayment(PayBill payBill) {
        // Unlike the error record, this carries no payment_date, and spBillId is put as a number
        // rather than a string.
        RequestParams requestParams = new RequestParams();
        requestParams.put("payment_type", payBill.payWay.toString());
        requestParams.put("sp_bill_id", payBill.spBillId);
        requestParams.put("refid", payBill.TrackingCode);
        OfflineAction.create("bill_payment_external", requestParams, new Date(), payBill.id);
        Log.v("paymentReceiver", "insert in offlineaction bill_payment_external");
    }

    /**
     * Builds the text from the bill's description and price and picks a large icon per company.
     * Any company not listed falls to the leaf icon.
     */
    private void pushNotification(Context context, PayBill payBill) {
        String title = "اطلاعات قبض ";
        String message = title + payBill.toString() + "، به مبلغ " + payBill.getPriceTitle() + " به سبزپرداز منتقل گردید";
        String mainTitle = "دریافت اطلاعات پرداخت قبض";
        int mainIcon = 0;
        switch (payBill.company) {
            case Water:
                mainIcon = R.mipmap.notification_icon_bill_water;
                break;

            case Electricy:
                mainIcon = R.mipmap.notification_icon_bill_power;
                break;

            case Gas:
                mainIcon = R.mipmap.notification_icon_bill_gas;
                break;

            case Phone:
                mainIcon = R.mipmap.notification_icon_bill_tel;
                break;

            case Fine:
                mainIcon = R.mipmap.notification_icon_bill_police;
                break;

            case MCI:
                mainIcon = R.mipmap.notification_icon_bill_hamrah_aval;
                break;

            case CityToll:
                mainIcon = R.mipmap.notification_icon_bill_toll;
                break;

            case Data:
                mainIcon = R.mipmap.notification_icon_bill_data;
                break;

            case Irancell:
                mainIcon = R.mipmap.notification_icon_bill_irancell;
                break;

            case Rightel:
                mainIcon = R.mipmap.notification_icon_bill_rightel;
                break;

            case TAX:
                mainIcon = R.mipmap.notification_icon_bill_tax;
                break;

            case Other:
                mainIcon = R.mipmap.notification_icon_bill_other;
                break;

            default:
                mainIcon = R.mipmap.notification_icon_leaf;
                break;
        }

        // The view screen is opened for this bill's local id.
        Intent intent = new Intent(context, PayBillViewActivity.class);
        intent.putExtra("EXTRA_PAYBILLID", payBill.id);
        intent.putExtra("EXTRA_ADAPTER_ID", -1);

        GcmIntentService.showNotification(context, message, mainTitle, intent, R.mipmap.notification_icon_small, mainIcon);
    }

}
