/*
 * Runs one bill payment from start to finish. The constructor saves the bill's state and may show
 * confirmation dialogs. payInit then asks the server to open a transaction, and the gateway name
 * in the reply picks how the payment finishes. Card paths collect a PIN and CVV2 in a dialog and
 * send them packed into a BaseRequest. The token path hands off to PaymentInitiator and finishes
 * through onActivityResult and parsianPayComplete. The mobile-bank path fires an implicit intent.
 * spTransactionId is written by payInit and read by every later server call, and subclasses learn
 * the outcome through payCancel and payComplete.
 */
package com.lannedor.billpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BillPayWay;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.encryption.AES_encription.BaseRequest;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewCardActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DynamicPasswordDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.dialog.PayPasswordDialog;
import com.top.lib.mpl.view.PaymentInitiator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PardakhtUtil {
    /**
     * Host screen used for every dialog, intent and startActivityForResult; the constructor
     * assigns it before any payment step runs, so the inner callbacks can rely on it.
     */
    Activity activity;
    /**
     * The bill being paid; every path mutates and persists this same instance through update().
     */
    PayBill payBill;
    PayPasswordDialog passwordDialogPassword;
    DynamicPasswordDialog dynamicPasswordDialog;
    /**
     * Server transaction id saved by a successful payInit response; payFanava,
     * connectParsianDirectApi and onActivityResult all send it, so they only make sense after
     * payInit has succeeded.
     */
    String spTransactionId;
    View progressBar;
    /**
     * State of the bill as it was when this object was built; a declined or cancelled token
     * payment restores it, falling back to NoPayed when it was null.
     */
    Bill.BillState payBillLastState;

    /**
     * Nothing happens when payBill is null. A bill already in ErrorPay is sent to
     * PayBillViewActivity instead of being paid again. Any other bill goes into the confirmation
     * and payment flow straight from the constructor, so the subclass's payCancel or payComplete
     * may be called for an object whose construction has just finished.
     */
    public PardakhtUtil(final Activity activity, final PayBill payBill, PayBill.billPaymentType billPaymentType, View progressBar) {
        this.activity = activity;
        this.payBill = payBill;
        this.progressBar = progressBar;
        if (payBill != null) {
            // Taken before anything below can change the state, so it reflects the bill as loaded,
            // not the ErrorPay value payInit may save later.
            payBillLastState = payBill.State;
            // The token gateway path saves ErrorPay before handing off, so a hand-off that never
            // reported back lands here on the next attempt.
            if (Bill.BillState.ErrorPay.equals(payBill.State))
            {
                Intent intent = new Intent(activity, PayBillViewActivity.class);
                intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                // The adapter id of -1 goes to PayBillViewActivity as is; its meaning is decided
                // there.
                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                activity.startActivity(intent);
            }
            else
            {
                checkPayBillState(activity, payBill, billPaymentType);

            }
        }
    }

    /**
     * Expired and postponed bills need an explicit confirmation, each with its own message;
     * declining calls payCancel, and any other bill starts paying at once.
     */
    public void checkPayBillState(final Context context, final PayBill payBill, final PayBill.billPaymentType billPaymentType) {
        if (payBill.isExpired()) {
            MaterialDeleteDialog payDialog = new MaterialDeleteDialog(context,
                    context.getResources().getString(R.string.pay_bill),
                    context.getResources().getString(R.string.sure_to_pay),
                    true,
                    new MaterialDeleteDialog.OnAcceptListener(){
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // Passes the field activity rather than the context parameter, so the
                            // payment always runs against the host screen the object was built
                            // with.
                            start(activity, payBill, billPaymentType);
                        }
                    },
                    new MaterialDeleteDialog.OnCancelListener(){
                        @Override
                        public void onCAncel(DialogInterface dialog) {
                            payCancel();
                        }
                    });
            payDialog.show();
        } else if (payBill.isPostponed()) {
            MaterialDeleteDialog payDialog = new MaterialDeleteDialog(context,
                    context.getResources().getString(R.string.pay_bill),
                    context.getResources().getString(R.string.sure_to_pay_postponed),
                    true,
                    new MaterialDeleteDialog.OnAcceptListener(){
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            start(activity, payBill, billPaymentType);
                        }
                    },
                    new MaterialDeleteDialog.OnCancelListener(){
                        @Override
                        public void onCAncel(DialogInterface dialog) {
                            payCancel();
                        }
                    });
            payDialog.show();
        } else {
            start(activity, payBill, billPaymentType);
        }
    }

    /**
     * A CardShetabi payment goes to the server-side flow through payInit; every other payment type
     * is routed to the mobile-bank app.
     */
    public void start(final Context context, final PayBill payBill, final PayBill.billPaymentType billPaymentType) {
        if (billPaymentType.equals(PayBill.billPaymentType.CardShetabi)) {
            payInit(context, payBill, progressBar);
        } else {
            payMobileBankTejarat(context);
        }
    }

    /**
     * Without any saved BankCard, the user is offered the new-card screen; accepting only opens
     * that screen and does not resume this payment, while declining calls payCancel.
     */
    public void payCard(final Context context, final PayBill payBill) {
        if(BankCard.all().size() == 0) {
            MaterialDeleteDialog deleteDialog = new MaterialDeleteDialog(context,
                    context.getResources().getString(R.string.add_card_title),
                    context.getResources().getString(R.string.add_card),
                    true,
                    new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            Intent intent = new Intent(context, NewCardActivity.class);
                            context.startActivity(intent);
                        }
                    },
                    new MaterialDeleteDialog.OnCancelListener() {
                        @Override
                        public void onCAncel(DialogInterface dialog) {
                            payCancel();
                        }
                    });
            // Relabels the accept button of the generic delete-style dialog so that it reads as
            // adding a card.
            deleteDialog.okBtn.setText(context.getResources().getString(R.string.add_new_card));
            deleteDialog.show();
        } else {
            showPassDialog();
        }
    }

    /**
     * Same card check as payCard, but when cards exist it opens the dynamic-password dialog
     * instead, which leads to connectParsianDirectApi.
     */
    public void payParsianDirect(Context context) {
        if(BankCard.all().size() == 0) {
            PardakhtUtil p = this;
            MaterialDeleteDialog deleteDialog= new MaterialDeleteDialog(context,
                    context.getResources().getString(R.string.add_card_title),
                    context.getResources().getString(R.string.add_card),
                    true,
                    dialog -> {
                        Intent intent = new Intent(context, NewCardActivity.class);
                        context.startActivity(intent);
                    },
                    dialog -> {
                        p.payCancel();
                    });
            deleteDialog.okBtn.setText(context.getResources().getString(R.string.add_new_card));
            deleteDialog.show();
        } else {
            showDynamicPassDialog();
        }
    }


    public void payInit(final Context context, PayBill payBill, View progressBar)
    {
        BaseActivity.startProgress(progressBar);
        // When ApiAccess.forceOnline returns true, the request is abandoned and only the spinner
        // is reset; no dialog or callback follows here.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(payBill.getExpireTime() != null) {
            // Locale.US keeps the formatted deadline in ASCII digits whatever the device language
            // is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            params.put("payment_dead_line", simpleDateFormat.format(payBill.getExpireTime()));
        }
        // A zero Debit leaves amount_debt out of the request entirely rather than sending 0.
        if (payBill.Debit != 0)
            params.put("amount_debt", payBill.Debit);
        if (payBill.payWay != null) {
            // The enum constant mobliebank is sent as the string "mobilebank". Any payWay other
            // than the three listed is sent as "manual", and a null payWay leaves the key out.
            if (payBill.payWay.equals(BillPayWay.mobliebank))
                params.put("payment_type", "mobilebank");
            else if (payBill.payWay.equals(BillPayWay.online))
                params.put("payment_type", "online");
            else if (payBill.payWay.equals(BillPayWay.mobilebank_external))
                params.put("payment_type", "mobilebank_external");
            else
                params.put("payment_type", "manual");
        }
        if (payBill.AddWay != null) {
            params.put("add_type", payBill.AddWay.toString());
        }
        // A buildingId of -1 stands for no building, so the key is omitted.
        if (payBill.buildingId != -1) {
            params.put("building_id", payBill.buildingId);
        }
        if (payBill.Note != null) {
            params.put("note", payBill.Note);
        }

        // The spBillId, billCode, payCode and bill title go as separate arguments, and the
        // optional fields travel in the params map.
        Call<Object> call1 = RetrofitClient.getApiService(context).
                billAddAndPayInit(payBill.spBillId, payBill.billCode,payBill.payCode,payBill.getBill().Title,params);

        call1.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progressBar);
                if (response.isSuccessful() && response.body() != null) {
                    String spTransactionId = "";
                    try {
                        // The body arrives as a generic Object; it is turned back into JSON text
                        // with Gson and reparsed with org.json to reach the data object.
                        String json = CustomGson.getGson().toJson(response.body());
                        Object result= new JSONObject(json).get("data");
                        // The id is read as a long and turned into a string, so a numeric 42
                        // becomes "42".
                        spTransactionId = String.valueOf(((JSONObject) result).getLong("sp_transaction_id"));
                        String transaction_serial = ((JSONObject) result).getString("transaction_serial");
                        String amount = ((JSONObject) result).getString("amount");
                        Long sp_bill_id = ((JSONObject) result).getLong("sp_bill_id");
                        String bill_number = ((JSONObject) result).getString("bill_number");
                        String bill_payment_number = ((JSONObject) result).getString("bill_payment_number");
                        // Every key up to here is read before anything is saved, so a missing
                        // field drops into the catch with the bill unchanged. The PARSIAN token is
                        // read only after ErrorPay is saved.
                        String gateway_name = ((JSONObject) result).getString("gateway_name");
                        // The id is written to the field before the gateway branch so that the
                        // dialog callbacks and onActivityResult, which read the field, can use it.
                        PardakhtUtil.this.spTransactionId = spTransactionId;
                        payBill.transactionId = PardakhtUtil.this.spTransactionId;
                        payBill.update();
                        // An unrecognised gateway name falls through all three branches; the
                        // transaction id is saved but nothing else happens.
                        if (gateway_name.equals("PARSIAN")) {
                            payBill.State = Bill.BillState.ErrorPay;
                            payBill.update();
                            String token = ((JSONObject) result).getString("token");
                            // If the token key is missing, the exception is caught below after the
                            // bill has already been saved as ErrorPay.
                            payWithParsian(token);
                        } else if (gateway_name.equals("FANAVA")) {
                            payCard(context, payBill);
                        } else if (gateway_name.equals("PARSIAN_DIRECT")) {
                            payParsianDirect(context);
                        }

                    } catch (Exception e) {
                        // Parse errors are only printed: no dialog is shown and neither payCancel
                        // nor payComplete is called.
                        e.printStackTrace();
                    }

                } else {
                    String result = null;
                    try {
                        // The server's error body is expected to be JSON with a msg field; if it
                        // is unreadable or has no msg, the generic try-again text is shown
                        // instead.
                        result = response.errorBody().string();
                        result = (String) new JSONObject(result).get("msg");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.unsuccessfull_payment);

                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title,
                            result, true);
                    materialMessageDialog.show();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(progressBar);
                if (context != null) {
                    String title = context.getResources().getString(R.string.unsuccessfull_payment);
                    String content = context.getResources().getString(R.string.try_again);
                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title, content,
                            true);
                    materialMessageDialog.show();
                }
            }
        });

    }

    /**
     * Reports the token gateway result to the server with parsianEnd, passing status as the string
     * "true" or "false". The server's own status field, not the argument, decides whether the bill
     * becomes Payed or goes back to its saved state.
     */
    public void parsianPayComplete(final Context context, final PayBill payBill, String spTransactionId, boolean status, View progressBar) {
        BaseActivity.startProgress(progressBar);
        // Unlike the other server calls, this one passes false as the third argument to
        // forceOnline.
        if (ApiAccess.forceOnline(context, 0, false)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }
        Call<Object> call1 = RetrofitClient.getApiService(context).parsianEnd(spTransactionId, status ? "true" : "false");

        call1.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progressBar);
                JSONObject result = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        result = (JSONObject) new JSONObject(json).get("data");
                        if (result.getString("status").equals("true")) {
                            payBill.payCardNumber = result.getString("CardNumber");
                            payBill.TrackingCode = result.getString("TraceNo");
                            // The current time is a fallback and stays only when payment_date
                            // fails to parse with the pattern of a date, a space, then the time.
                            payBill.payTime = new Date();
                            try {
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                Date currentDate = new Date();
                                Date Payment_date = format.parse(result.getString("payment_date"));
                                payBill.payTime = Payment_date;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            payBill.State = Bill.BillState.Payed;
                            payBill.payWay = BillPayWay.online;
                            // Saved through updatePayWay as well as the update() below, since
                            // payWay is changed along with the other fields.
                            payBill.updatePayWay();
                        } else {
                            payBill.State = (payBillLastState != null) ? payBillLastState : Bill.BillState.NoPayed;
                        }
                        payBill.update();
                        // payComplete receives the caller's status argument, so a true can arrive
                        // together with a restored, unpaid state; the bill's State carries the
                        // server's answer.
                        payComplete(payBill, status);
                    } catch (Exception e) {
                        // A missing key here leaves the bill only partly changed and unsaved, and
                        // payComplete is not called.
                        e.printStackTrace();
                    }
                } else {
                    // Any non-success HTTP reply or network failure leaves the bill in ErrorPay,
                    // which sends the next attempt to PayBillViewActivity.
                    payBill.State = Bill.BillState.ErrorPay;
                    payBill.update();
                    payComplete(payBill, status);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                payBill.State = Bill.BillState.ErrorPay;
                payBill.update();
                payComplete(payBill, status);
                BaseActivity.stopProgress(progressBar);
            }
        });

    }

    /**
     * Opens the PIN dialog for the card payment path that ends in payFanava; the dialog stays open
     * on a failed attempt so the user can retry.
     */
    private void showPassDialog() {
        PardakhtUtil p = this;
        passwordDialogPassword = new PayPasswordDialog(payBill,
                activity,
                true,
                null,
                view1 -> {
                    EditText edittext = (EditText) passwordDialogPassword.findViewById(R.id.edittext);
                    EditText edittext_cvv2 = (EditText) passwordDialogPassword.findViewById(R.id.edittext_cvv2);
                    BankCard bankCard = passwordDialogPassword.getSelectedBankCard();
                    String password = edittext.getText().toString();
                    String cvv2 = edittext_cvv2.getText().toString();
                    // Both fields must be non-empty; otherwise a toast asks for them and no
                    // request is sent.
                    if(password.length() > 0 && cvv2.length() > 0) {
                        BaseRequest.Builder builder = new BaseRequest.Builder();
                        builder.pin(password);
                        builder.cvv2(edittext_cvv2.getText().toString());
                        // The expiry is the last two characters of a four-character CardYear
                        // followed by CardMonth, so a year "WXYZ" with month "MM" gives "YZMM"; a
                        // CardYear shorter than four characters throws here.
                        builder.expireDate(bankCard.CardYear.substring(2, 4) + bankCard.CardMonth);
                        BaseRequest actionBase = new BaseRequest(builder);
                        // Sends the field spTransactionId, so payInit must have succeeded first;
                        // the dialog's own progress bar is used instead of the screen's.
                        payFanava(activity, spTransactionId, bankCard, payBill, actionBase, passwordDialogPassword.dialog_layoutProgressBar);
                    } else {
                        new MessageToast(activity, activity.getResources().getString(R.string.enter_password_cvv2)).show(Toast.LENGTH_SHORT);
                    }
                });
        // With the cancel listener cleared, the dismiss listener below is the only place a user
        // exit is reported.
        passwordDialogPassword.setOnCancelListener(null);
        // A dismiss, including one caused by a cancel, calls payCancel once. The success path
        // removes this listener before its dismiss(), so it runs only payComplete.
        passwordDialogPassword.setOnDismissListener(dialog -> { p.payCancel(); });
        passwordDialogPassword.show();
    }

    /**
     * Mirror of showPassDialog for the dynamic-password flow; it differs only in the dialog class
     * and in sending through connectParsianDirectApi.
     */
    private void showDynamicPassDialog() {
        PardakhtUtil p = this;
        dynamicPasswordDialog = new DynamicPasswordDialog(payBill,
                activity,
                true,
                null,
                view1 -> {
                    EditText edittext = (EditText) dynamicPasswordDialog.findViewById(R.id.edittext);
                    EditText edittext_cvv2 = (EditText) dynamicPasswordDialog.findViewById(R.id.edittext_cvv2);
                    BankCard bankCard = dynamicPasswordDialog.getSelectedBankCard();
                    String password = edittext.getText().toString();
                    String cvv2 = edittext_cvv2.getText().toString();
                    if(password.length() > 0 && cvv2.length() > 0) {
                        BaseRequest.Builder builder = new BaseRequest.Builder();
                        builder.pin(password);
                        builder.cvv2(edittext_cvv2.getText().toString());
                        builder.expireDate(bankCard.CardYear.substring(2, 4) + bankCard.CardMonth);
                        BaseRequest actionBase = new BaseRequest(builder);
                        connectParsianDirectApi(activity, spTransactionId, bankCard, payBill, actionBase, dynamicPasswordDialog.dialog_layoutProgressBar);
                    } else {
                        new MessageToast(activity, activity.getResources().getString(R.string.enter_password_cvv2)).show(Toast.LENGTH_SHORT);
                    }
                });
        dynamicPasswordDialog.setOnCancelListener(null);
        // As with the card dialog, the success path removes this listener before dismiss(), so
        // it runs only payComplete.
        dynamicPasswordDialog.setOnDismissListener(dialog -> { p.payCancel(); });
        dynamicPasswordDialog.show();
    }

    private void connectParsianDirectApi(final Context context, String spTransactionId,
                                          BankCard bankCard, final PayBill payBill, BaseRequest actionBase, View progressBar) {
        BaseActivity.startProgress(progressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }
        // The card number travels as it is, while the PIN, CVV2 and expiry go only inside the
        // value produced by actionBase.getEauth().
        Call<Object> call1 = RetrofitClient.getApiService(context).payParsianDirect(spTransactionId, bankCard.CardNumber, actionBase.getEauth());
        call1.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        Object result= new JSONObject(json).get("data");
                        // String.valueOf turns a JSON null into the text "null" rather than a null
                        // field.
                        payBill.TrackingCode = String.valueOf(((JSONObject) result).get("transaction_code"));

                        String json2 = CustomGson.getGson().toJson(response.body());
                        String msg = String.valueOf(new JSONObject(json2).get("msg"));
                        MessageToast msgToast = new MessageToast(context, msg);
                        msgToast.show(Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These assignments sit outside the try, so a successful HTTP reply marks the
                    // bill Payed even when the tracking code or message could not be read.
                    payBill.State = Bill.BillState.Payed;
                    // The saved card number is the stored CardNumber as rewritten by replaceCharAt
                    // with 6, 11 and "***".
                    payBill.payCardNumber = PayBillViewActivity.replaceCharAt(bankCard.CardNumber, 6, 11, "***");
                    payBill.payWay = BillPayWay.online;
                    payBill.payTime = new Date();
                    payBill.updatePayWay();
                    payBill.update();
                    // The listener is removed first so that this dismiss does not also fire
                    // payCancel.
                    dynamicPasswordDialog.setOnDismissListener(null);
                    dynamicPasswordDialog.dismiss();
                    payComplete(payBill, true);
                } else {
                    // On a rejected payment the dynamic-password dialog is not dismissed, so it
                    // stays open behind the error message.
                    String result = null;
                    try {
                        result = response.errorBody().string();
                        result = (String) new JSONObject(result).get("msg");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.unsuccessfull_payment);

                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title,
                            result, true);
                    materialMessageDialog.show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(progressBar);
                String title = context.getResources().getString(R.string.unsuccessfull_payment);
                String content = context.getResources().getString(R.string.try_again);
                MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title, content,
                        true);
                materialMessageDialog.show();
            }
        });
    }


    /**
     * Card payment for the FANAVA gateway reply, sent from the PIN dialog; success marks the bill
     * Payed and closes that dialog, and failure leaves it open behind an error message.
     */
    public void payFanava(final Context context, String spTransactionId, BankCard bankCard, final PayBill payBill, BaseRequest actionBase, View progressBar) {
        BaseActivity.startProgress(progressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }
        Call<Object> call1 = RetrofitClient.getApiService(context).payFanava(spTransactionId, bankCard.CardNumber, actionBase.getEauth());
        call1.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        Object result= new JSONObject(json).get("data");
                        payBill.TrackingCode = String.valueOf(((JSONObject) result).get("transaction_code"));

                        String json2 = CustomGson.getGson().toJson(response.body());
                        String msg = String.valueOf(new JSONObject(json2).get("msg"));
                        MessageToast msgToast = new MessageToast(context, msg);
                        msgToast.show(Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    payBill.State = Bill.BillState.Payed;
                    payBill.payCardNumber = PayBillViewActivity.replaceCharAt(bankCard.CardNumber, 6, 11, "***") ;
                    payBill.payWay = BillPayWay.online;
                    payBill.payTime = new Date();
                    payBill.updatePayWay();
                    payBill.update();
                    // Same ordering as in connectParsianDirectApi: the dismiss listener has to be
                    // cleared before dismiss(), or payCancel would run along with payComplete.
                    passwordDialogPassword.setOnDismissListener(null);
                    passwordDialogPassword.dismiss();
                    payComplete(payBill, true);
                } else {
                    String result = null;
                    try {
                        result = response.errorBody().string();
                        result = (String) new JSONObject(result).get("msg");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.unsuccessfull_payment);

                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title,
                            result, true);
                    materialMessageDialog.show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(progressBar);
                String title = context.getResources().getString(R.string.unsuccessfull_payment);
                String content = context.getResources().getString(R.string.try_again);
                MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title, content,
                        true);
                materialMessageDialog.show();
            }
        });
    }

    /**
     * The context is cast to Activity further down, so this has to be called with an Activity. An
     * expired bill asks for confirmation with no cancel handler, so declining does not call
     * payCancel.
     */
    protected void payMobileBankTejarat(final Context context) {
        if (payBill.isPayable()) {
                if (payBill.isExpired()) {
                    MaterialDeleteDialog payDialog = new MaterialDeleteDialog(context,
                            context.getResources().getString(R.string.pay_bill),
                            context.getResources().getString(R.string.sure_to_pay),
                            true,
                            new MaterialDeleteDialog.OnAcceptListener() {
                                @Override
                                public void onAccept(DialogInterface dialog) {
                                    // Payability is checked again at accept time because the
                                    // dialog can stay open while the bill's state changes.
                                    if (payBill.isPayable()) {
                                        payMobileBank((Activity) context, BillPayWay.mobliebank);
                                    }
                                }
                            });
                    payDialog.show();
                } else {
                    payMobileBank((Activity) context, BillPayWay.mobliebank);
                }

        } else {
            // A bill that is not payable gets only a fixed short toast, and the payment does not
            // continue.
            MessageToast m = new MessageToast(context, "این قبض قبلا پرداخت شده است.");
            m.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only mobliebank does anything; manual and every other value return without effect.
     */
    public void payMobileBank(Activity activity, BillPayWay mobilepaywayval) {
        try {

            switch (mobilepaywayval) {
                case manual:
                    break;

                // goto mobileBank Pay
                case mobliebank:
                    try {
                        // An implicit intent that only an app handling this action string can
                        // receive. With no such app, startActivityForResult throws
                        // ActivityNotFoundException, and the inner catch only prints it.
                        Intent intent = new Intent("com.lannedor.mbank.payBill");
                        intent.putExtra("BillId", String.valueOf(payBill.billCode));
                        intent.putExtra("PaymentId", String.valueOf(payBill.payCode));
                        intent.putExtra("extraAct", true);
                        // The result comes back under request code 1000, but onActivityResult
                        // below switches on resultCode alone.
                        activity.startActivityForResult(intent, 1000);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Reached mainly through a null mobilepaywayval, because a switch on a null enum
            // throws NullPointerException.
            e.printStackTrace();
            new MaterialMessageDialog(activity, activity.getResources().getString(R.string.unsuccessfull_payment), "عملیات با خطا مواجه شد!", true).show();
        }
    }

    /**
     * Hands the token to PaymentInitiator. This class is not an Activity, so the result reaches
     * onActivityResult below only if the host activity forwards it there.
     */
    private void payWithParsian(String token) {
        Intent intent = new Intent(activity, PaymentInitiator.class);
        intent.putExtra("Type", "2");
        intent.putExtra("Token", token);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The subclass hooks: payCancel when the user backs out of a dialog, and payComplete once a
     * payment attempt has an outcome.
     */
    public abstract void payCancel();
    public abstract void payComplete(PayBill payBill, boolean status);

    /**
     * Sends only an inquiry for the transaction, and the reply is ignored apart from stopping the
     * spinner; restoring the bill's state is left to the caller.
     */
    public void parsianPayCancel(final Context context, final PayBill payBill, String spTransactionId) {
        BaseActivity.startProgress(progressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }
        Call<Object> call1 = RetrofitClient.getApiService(context).parsianInquiry(spTransactionId);
        call1.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progressBar);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(progressBar);
            }
        });
    }

    /**
     * Result code 3 means the gateway screen returned a status, and 4 means the user cancelled.
     * Any other code does nothing, so the bill keeps the ErrorPay state saved by payInit.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 3:
                String enData = data.getStringExtra("enData");
                String message = data.getStringExtra("message");
                // A missing status defaults to -1 and is handled like any non-zero status, as a
                // failed payment.
                int status = data.getIntExtra("status", -1);
                if (status == 0) {
                    parsianPayComplete(activity, payBill, spTransactionId, true, progressBar);
                    String PayInfo = "";
                    String PayData = "";
                    String BillInfo = "";
                    String DataSign = "";
                    String AutoConfirm = "";
                    //true -> Done Success, status 0
                    try {
                        // These fields are parsed only after parsianPayComplete has been started;
                        // a missing key stops the parsing, but the completion call still runs.
                        JSONObject jsonObject = new JSONObject(data.getStringExtra("enData"));
                        PayInfo = jsonObject.getString("PayInfo");
                        PayData = jsonObject.getString("PayData");
                        BillInfo = jsonObject.getString("BillInfo");
                        DataSign = jsonObject.getString("DataSign");
                        AutoConfirm = jsonObject.getString("AutoConfirm");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //false
                    parsianPayComplete(activity, payBill, spTransactionId, false, progressBar);
                }

                break;
            case 4:
                //Canceled
                payBill.State = (payBillLastState != null) ? payBillLastState : Bill.BillState.NoPayed;
                payBill.update();
                parsianPayCancel(activity, payBill, spTransactionId);
                break;
        }
    }
}
