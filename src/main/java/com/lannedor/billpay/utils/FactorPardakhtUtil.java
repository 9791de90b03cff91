/*
 * Runs the payment of one building charge. The constructor at once asks the server which gateway
 * to use for the charge's cartable id, then sends the flow to one of three branches: a web URL, an
 * in-app card payment whose details are encrypted with a server-supplied public key, or an
 * external PaymentInitiator activity whose result the host must forward back through
 * onActivityResult. Outcomes reach the subclass through payComplete, payCancel and
 * factorIsDeleted. The instance keeps shared state across these asynchronous steps: the progress
 * view, the open PIN dialog and the transaction id of a pending PaymentInitiator payment. The
 * PaymentInitiator and the in-app card-edit paths cast the context to Activity.
 */
package com.lannedor.billpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.encryption.KeyPairEncryption;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewCardActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.WebViewActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.dialog.PayPasswordDialog;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.top.lib.mpl.view.PaymentInitiator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creating an instance is enough to start a payment, since the constructor sends the gateway
 * request. Subclasses supply the three outcome callbacks.
 */
public abstract class FactorPardakhtUtil {

    Context context;
    View progressBar;
    /**
     * Kept as a field so the asynchronous payment callback can dismiss it, and so its accept
     * listener can read its own input views.
     */
    PayPasswordDialog passwordDialogPassword;
    /**
     * Set just before PaymentInitiator is launched and read again when its result arrives. An
     * instance therefore tracks one such payment at a time.
     */
    String spTransactionId;
    BuildingCartableManager cartableManager;


    public FactorPardakhtUtil(View progressBar, Context context, BuildingCartableManager cartableManager) {

        this.progressBar = progressBar;
        this.context = context;
        this.cartableManager = cartableManager;

        // No abstract callback runs on this synchronous path, so subclass fields are set before
        // any outcome is reported.
        payInitSwitch(context, cartableManager);
    }

    /**
     * The progress indicator stays up until a branch stops it. The PaymentInitiator branch leaves
     * it running until the end-of-payment request answers.
     */
    public void payInitSwitch(final Context context, final BuildingCartableManager factor) {
        BaseActivity.startProgress(progressBar);

        // एक्सेस टू नेटवर्क
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            return;
        }

        RetrofitClient.getApiService(context).buildingPaymentInitSwitch(factor.getSpCartableId(),
                Utils.getOsVersion()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The body arrives as a generic Gson object, so it is turned back into
                        // JSON text before org.json can read its "data" object.
                        JSONObject data = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        String payment_gateway = data.getString("payment_gateway");

                        // A gateway value other than the three listed runs no branch.
                        switch (payment_gateway) {
                            case "web":
                                payWeb(data);
                                break;
                            case "payboom": // -- with card
                                payWithCard(factor, data);
                                break;
                            case "parsian":// -- with parsian
                                payWithParsian(factor, data);
                                break;
                        }
                    } catch (JSONException e) {
                        BaseActivity.stopProgress(progressBar);
                        e.printStackTrace();
                    }
                } else {
                    BaseActivity.stopProgress(progressBar);
                    try {
                        // The error stream can be read only once, so it is read into a string and
                        // that string is parsed each time after.
                        String errorBody = response.errorBody().string();
                        String msg = null;
                        try {
                            // The server's "msg" is shown to the user. Any failure to parse or cast
                            // it falls back to the try_again text.
                            msg = (String) new JSONObject(errorBody).get("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = context.getString(R.string.try_again);
                        }
                        // A factor_status of "delete" deletes the local record and passes msg to
                        // the subclass. Any other factor_status value shows nothing, and a body
                        // without one gets an error dialog.
                        if (!errorBody.isEmpty() && new JSONObject(errorBody).has("factor_status")) {
                            if (new JSONObject(errorBody).getString("factor_status").equals("delete")) {
                                factor.delete();
                                factorIsDeleted(msg);
                            }
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, msg, true).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure stops the indicator and shows a retry toast. No subclass
                // callback is invoked.
                t.printStackTrace();
                BaseActivity.stopProgress(progressBar);

                String message = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, message);

                messageToast.show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * When is_web_view is "true", the url opens in the in-app WebViewActivity with the
     * payment_Factor title. Otherwise the url goes to whichever app handles ACTION_VIEW.
     */
    private void payWeb(JSONObject data) {
        BaseActivity.stopProgress(progressBar);

        try {
            if (data.getString("is_web_view").equals("true")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_url", data.getString("url"));
                intent.putExtra("extra_title", context.getResources().getString(R.string.payment_Factor));
                ((Activity) context).startActivity(intent);
            } else {
                Intent billBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url")));
                context.startActivity(billBrowserIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payWithCard(final BuildingCartableManager factor, JSONObject data) {
        BaseActivity.stopProgress(progressBar);

        try {
            // get plus String.valueOf accepts each field as either a JSON string or a number.
            String sp_building_transaction_id = String.valueOf(data.get("sp_building_transaction_id"));
            String transaction_serial = String.valueOf(data.get("transaction_serial"));
            String unit_share_factor_id = String.valueOf(data.get("unit_share_factor_id"));
            String amount = String.valueOf(data.get("amount"));
            String recipientAccountId = String.valueOf(data.get("recipientAccountId"));
            String payment_ref = String.valueOf(data.get("payment_ref"));

            // The publicKey field holds a whole JSON document as text, so it is parsed a second
            // time. Its publicKey encrypts the card request, and its accountId becomes
            // payerAccountId.
            JSONObject publicKeyObject = new JSONObject(data.getString("publicKey"));
            String publicKey = publicKeyObject.getString("publicKey");
            String token = publicKeyObject.getString("token");
            String accountId = publicKeyObject.getString("accountId");
            String customerId = publicKeyObject.getString("customerId");
            String deviceId = publicKeyObject.getString("deviceId");
            String publicKeyVersion = publicKeyObject.getString("publicKeyVersion");

            // With no saved card, the user is asked to add one. Accepting opens NewCardActivity
            // and does not resume the payment. Cancelling reports payCancel.
            if (BankCard.all().size() == 0) {
                MaterialDeleteDialog deleteDialog = new MaterialDeleteDialog(context, context.getResources().getString(R.string.add_card_title), context.getResources().getString(R.string.add_card), true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        Intent intent = new Intent(context, NewCardActivity.class);
                        context.startActivity(intent);
                    }
                }, new MaterialDeleteDialog.OnCancelListener() {
                    @Override
                    public void onCAncel(DialogInterface dialog) {
                        payCancel();
                    }
                });

                deleteDialog.okBtn.setText(context.getResources().getString(R.string.add_new_card));
                deleteDialog.show();
            } else {
                getPassAndPay(context, factor, sp_building_transaction_id, recipientAccountId, payment_ref, amount, accountId, publicKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void payWithParsian(final BuildingCartableManager factor, JSONObject data) {

        try {
            // Stored because the outcome arrives later through onActivityResult. getInt means the
            // id must be numeric.
            spTransactionId = String.valueOf(data.getInt("sp_building_transaction_id"));
            String token = data.getString("token");
            String orderId = data.getString("orderId");

            // The progress indicator is left running here. payParsianEnd stops it once the result
            // has been reported.
            Intent intant = new Intent(context, PaymentInitiator.class);
            intant.putExtra("Type", "1");
            intant.putExtra("Token", token);
            intant.putExtra("OrderID", orderId);

            ((Activity) context).startActivityForResult(intant, 10);

        } catch (JSONException e) {
            e.printStackTrace();
            BaseActivity.stopProgress(progressBar);
        }

    }

    /**
     * For request code 10, resultCode 1 with status 0 reports "true", and any other status,
     * including a missing one (-1), reports "false". resultCode 2 reports "cancel". Any other
     * result code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {

            case 1:             // In case : Complete Payment
                if (requestCode == 10) {
                    if (data.getIntExtra("status", -1) == 0)
                        payParsianEnd(context, spTransactionId, "true");
                    else
                        payParsianEnd(context, spTransactionId, "false");
                }
                break;
            case 2:            // In case : payment cancelled
                if (requestCode == 10) {
                    data.getIntExtra("errorType", 0);
                    payParsianEnd(context, spTransactionId, "cancel");
                }
                break;
            default:
                break;
        }
    }

    /**
     * payboom
     */
    private void getPassAndPay(final Context context, final BuildingCartableManager factor, final String sp_building_transaction_id, final String recipientAccountId, final String payment_ref, final String sumAmount, final String accountId, final String publicKey) {


        // The amount text must parse as a long, for example "150000". Text such as "150000.0"
        // throws NumberFormatException before the dialog opens.
        passwordDialogPassword = new PayPasswordDialog(Long.parseLong(sumAmount), context, true, null, new PayPasswordDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                EditText edittextPass = (EditText) passwordDialogPassword.findViewById(R.id.edittext);
                EditText edittexr_cvv2 = (EditText) passwordDialogPassword.findViewById(R.id.edittext_cvv2);

                BankCard bankCard = passwordDialogPassword.getSelectedBankCard();

                String strPass = edittextPass.getText().toString();
                String strCVV2 = edittexr_cvv2.getText().toString();

                // Both the PIN and the CVV2 are required. If either is empty, only a toast is
                // shown and no request is sent.
                if (strPass.length() > 0 && strCVV2.length() > 0) {
                    Request dataModel = new Request(factor, bankCard, strPass, sp_building_transaction_id, sumAmount, recipientAccountId, accountId, payment_ref, strCVV2);
                    // IDENTITY naming keeps each JSON key identical to the Request field name, for
                    // example recipientAccountId or expYY.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
                    String dataModelJson = gson.toJson(dataModel);

                    try {

                        // If encryption throws, the exception is printed and nothing is sent.
                        String encrypted = KeyPairEncryption.encrypt(publicKey, dataModelJson);

                        // The dialog's own progress view is passed, so the spinner shows inside
                        // the PIN dialog instead of on the main indicator.
                        pay(context, encrypted, sp_building_transaction_id, bankCard, passwordDialogPassword.dialog_layoutProgressBar);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    String message = context.getResources().getString(R.string.enter_password);
                    MessageToast messageToast = new MessageToast(context, message);
                    messageToast.show(Toast.LENGTH_SHORT);
                }


            }
        }, cartableManager.getBuildingUnitName());

        // Android calls this whenever the dialog closes, including after a cancel, so a cancel
        // reaches payCancel once. pay() removes it before its dismiss on success.
        passwordDialogPassword.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                payCancel();
            }
        });


        passwordDialogPassword.show();

    }

    /**
     * Sends the encrypted card data with the transaction id. On success, payComplete gets the body
     * with "true". On a server error, the PIN dialog stays open so the user can retry.
     */
    public void pay(final Context context, String encData, String sp_building_transaction_id, final BankCard bankCard, final View progress) {
        BaseActivity.startProgress(progress);

        // एक्सेस टू नेटवर्क
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progress);
            return;
        }

        RetrofitClient.getApiService(context).buildingPayment(encData, sp_building_transaction_id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(progress);
                if (response.isSuccessful() && response.body() != null) {
                    passwordDialogPassword.setOnDismissListener(null);
                    passwordDialogPassword.dismiss();
                    payComplete(response.body(), "true");
                } else {
                    // An edit_card value of "true" offers to open NewCardActivity for the card
                    // just used, passing its ID. Every other failure shows a plain error dialog.
                    boolean editCard = false;
                    String errorBody = null;
                    try {
                        errorBody = response.errorBody().string();
                        editCard = (new JSONObject(errorBody).getString("edit_card").equals("true"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If reading the error body failed, errorBody is still null, the parse throws,
                    // and msg falls back to try_again.
                    String msg = null;
                    try {
                        msg = (String) new JSONObject(errorBody).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }

                    if (editCard){

                        MaterialDeleteDialog deleteDialog = new MaterialDeleteDialog(context, context.getResources().getString(R.string.unsuccessfull_payment), msg, true, new MaterialDeleteDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {
                                Intent intent = new Intent(context, NewCardActivity.class);
                                intent.putExtra("bankCardId", bankCard.ID);
                                ((Activity) context).startActivity(intent);
                            }
                        });

                        deleteDialog.show();




                    }else {

                        String title = context.getResources().getString(R.string.unsuccessfull_payment);
                        new MaterialMessageDialog(context, title, msg, true).show();

                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(progress);
                String message = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, message);

                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Reports the result ("true", "false" or "cancel") to the server. payComplete is called on
     * every path: with null and "false" when offline, with the body on success, with the unparsed
     * error body on an HTTP error, and with null and the original result on a transport failure.
     */
    public void payParsianEnd(final Context context, String sp_building_transaction_id, final String result) {

        // एक्सेस टू नेटवर्क
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(progressBar);
            payComplete(null, "false");
            return;
        }

        RetrofitClient.getApiService(context).buildingPaymentParsianEnd(sp_building_transaction_id, result).
                enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        BaseActivity.stopProgress(progressBar);

                        if (response.isSuccessful()) {
                            payComplete(response.body(), result);
                        } else {
                            payComplete(response.errorBody(), result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        BaseActivity.stopProgress(progressBar);

                        String message = context.getString(R.string.try_again);
                        MessageToast messageToast = new MessageToast(context, message);

                        messageToast.show(Toast.LENGTH_SHORT);

                        payComplete(null, result);
                    }
                });

    }


    /**
     * Called after the local record has been deleted, with the server's message or the try_again
     * text.
     */
    public abstract void factorIsDeleted(String msg);

    /**
     * response may be null, a parsed body or a raw error body. result is "true", "false" or
     * "cancel".
     */
    public abstract void payComplete(Object response, String result);

    /**
     * Reached from the add-card prompt's cancel and whenever the PIN dialog is cancelled or
     * dismissed without a successful payment.
     */
    public abstract void payCancel();


    /**
     * Gson turns this into the plaintext of the encrypted card payload. srcType is always "0".
     * Fields the constructor never sets stay null, and default Gson leaves null fields out.
     */
    public static class Request {

        private String srcType = String.valueOf("0");
        private String pan;
        private String expYY;
        private String expMM;
        private String cvv2;
        private String pin2;
        private String amount;
        private String srcAccountPassword;
        private String srcAccountNumber;
        private String recipientAccountId;
        private String paymentRef;
        private String payCode;
        private String payerAccountId;

        public Request(BuildingCartableManager factor, BankCard bankCard, String pin, String sp_transaction_id, String amount, String recipientAccountId, String payerAccountId, String payment_ref, String cvv2) {

            this.pan = String.valueOf(bankCard.CardNumber);
            this.pin2 = String.valueOf(pin);
            this.cvv2 = String.valueOf(cvv2);
            // CardYear needs at least four characters and keeps only the characters at index 2 and
            // 3, so "2027" becomes "27". Shorter text throws StringIndexOutOfBoundsException.
            this.expYY = String.valueOf(bankCard.CardYear.subSequence(2, 4));
            this.expMM = String.valueOf(bankCard.CardMonth);
            this.amount = String.valueOf(amount);
            this.recipientAccountId = String.valueOf(recipientAccountId);
            this.paymentRef = String.valueOf(payment_ref);
            this.payerAccountId = payerAccountId;
        }
    }
}
