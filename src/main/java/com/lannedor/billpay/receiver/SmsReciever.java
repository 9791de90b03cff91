/*
 * Turns incoming SMS broadcasts into app actions: an account activation code sent during
 * verification, or a bill whose bill code and pay code are pulled from the message text. onReceive
 * joins the message parts, posts the text on the EventBus, and checks for an activation code. If
 * that check succeeds, it calls the registration API. Then, when SMS reading is allowed and the
 * sender is on the stored valid-number list, it parses the text with parseGetNewBill and its
 * helpers and stores or announces a PayBill. The static parsing methods keep no state, so they can
 * be called on any string, while the instance fields carry one broadcast's sender, text and date
 * between steps.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.HousesUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.SmsReceivedEvent;
import com.lannedor.billpay.models.SmsData;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.SmsUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.SolarDate;
import com.lannedor.billpay.utils.tools.SmsTools;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.VerificationActivity;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsReciever extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();
    /**
     * Sender of the last PDU read; all parts of one multipart message share it.
     */
    String smsSrc;
    /**
     * Full message text: it is reset to empty at the start of onReceive, and each PDU body is
     * appended to it.
     */
    String smsMessage;
    Date smsDate;
    /**
     * Read from the ALLOW_RECIVESMS preference, which defaults to true. It gates only bill
     * parsing, not the activation-code check.
     */
    boolean allowReciveSms;

    /**
     * Never cleared, so it grows by three entries per stored number each time onReceive reaches
     * the valid-sender step on this instance.
     */
    List<String> validNumberString = new ArrayList<>();

    /**
     * A missing pdus extra or any parsing error ends in the catch block below, so the broadcast
     * then goes on to other receivers.
     */
    public void onReceive(Context context, Intent intent) {
        smsMessage = "";
        allowReciveSms = Pref.get(context, "ALLOW_RECIVESMS", true);
        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    smsSrc = smsMessage.getDisplayOriginatingAddress();
                    // Long messages arrive as several PDUs in order, and appending their bodies
                    // rebuilds the whole text before it is parsed.
                    this.smsMessage += smsMessage.getMessageBody().toString();
                    Calendar msgDate = Calendar.getInstance();
                    msgDate.setTimeInMillis(smsMessage.getTimestampMillis());
                    // The timestamp of the last part wins, converted to the solar calendar through
                    // SmsTools.
                    smsDate = SmsTools.getDate(new SolarDate().calcSolarCalendar(msgDate.getTime()));
                }
                // Posted before any sender filtering, so subscribers see every SMS, even ones
                // later ignored or aborted.
                EventBus.getDefault().post(new SmsReceivedEvent(smsSrc, this.smsMessage));
                // Runs before the allowReciveSms check, so activation codes are handled even when
                // bill reading is off. abortBroadcast only takes effect for ordered broadcasts.
                if (parseMessageGetActivationCode(smsSrc, this.smsMessage , context))
                    abortBroadcast();
                if (!allowReciveSms) return;

                // Accept each valid sender with and without the country code
                for (SmsValidNumber smsValidNumber : SmsValidNumber.all()) {
                    validNumberString.add(smsValidNumber.getNumber());
                    validNumberString.add("+98" + smsValidNumber.getNumber());
                    validNumberString.add("98" + smsValidNumber.getNumber());
                }
                // The sender must equal a stored number exactly, bare or with a +98 or 98 prefix;
                // for example, if 123456 is stored, then 123456, +98123456 and 98123456 all pass.
                if (validNumberString.contains(smsSrc)) {
                    // Messages whose bill code is on the DisableSmsBillCode list are parsed but
                    // not stored.
                    SmsData smsData = parseGetNewBill(smsMessage);
                    if (smsData != null)
                        if (DisableSmsBillCode.get(smsData.getBillCode()) == null)
                            createPayBillFromSms(context, smsData);
                    // The broadcast is aborted for every message from a valid sender, even when no
                    // bill could be parsed from it.
                    abortBroadcast();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless a pair of numbers is found in which Bill accepts one as a bill code and
     * the other as its pay code, and the pay code sits just after a pay-code label.
     */
    public static SmsData parseGetNewBill(String smsMessage) {
        // Each find consumes a run of non-digits, a run of ASCII digits and more non-digits, so
        // group 2 holds one digit run. For example, "A 123 B 456" yields 123 and then 456, and the
        // final empty match at the end of the text is skipped.
        String patternString = "([^0-9]*)([0-9]*)([^0-9]*)";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(smsMessage);
        SmsData smsData = new SmsData();
        List<Long> longList = new ArrayList<>();
        while (matcher.find()) {
            String matched = matcher.group(2);
            try {
                if (!matched.isEmpty()) {
                    Long code;
                    try {
                        // A digit run longer than Long can hold fails here and is left out of the
                        // list.
                        code = Long.parseLong(matched);
                    } catch (Throwable t) {
                        code = null;
                        t.printStackTrace();
                    }
                    // The list keeps first-seen order and drops repeats, so the positions used
                    // later for tracking codes count distinct numbers only.
                    if (code != null && code >= 0 && !longList.contains(code))
                        longList.add(code);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        long billCode = 0;
        long payCode = 0;
        // The break leaves only the inner loop, so when several bill codes have a valid pay code,
        // the last one in the list wins.
        for (Long item : getBillCodesFromMessage(longList, smsMessage)) {
            for (Long payCodeItem : longList) {
                if (payCodeItem >= 0 && payCodeItem.longValue() != item.longValue()) {
                    if (Bill.isPayCodeValid(item, payCodeItem) && isPayCodeTrue(smsMessage, payCodeItem)) {
                        billCode = item;
                        payCode = payCodeItem;
                        break;
                    }
                }
            }
        }

        if (billCode != 0 && payCode != 0) {
            smsData.setBillCode(billCode);
            smsData.setPayCode(payCode);
            smsData.setDate(getDateFromMesage(smsMessage));
            smsData.setDebit(getDebitFromMessage(smsMessage));
            smsData.setTrackingCode(getTrackingCodeFromMessage(billCode, longList, smsMessage));
            return smsData;
        } else {
            return null;
        }
    }

    /**
     * When more than one number passes Bill.isBillCodeValid, only those preceded by a bill-code
     * label are kept, and that may leave none. A single valid number is returned without a label
     * check.
     */
    public static ArrayList<Long> getBillCodesFromMessage(List<Long> longList, String smsMessage) {
        ArrayList<Long> validBillCodes = new ArrayList<>();
        ArrayList<Long> billCodes = new ArrayList<>();
        for (Long item : longList) {
            if (item >= 0 && Bill.isBillCodeValid(item))
                validBillCodes.add(item);
        }
        if (validBillCodes.size() > 1) {
            for (Long item : validBillCodes) {
                if (isBillCodeTrue(smsMessage, item)) {
                    billCodes.add(item);
                }
            }
            return billCodes;
        }
        return validBillCodes;
    }

    /**
     * Returns null when no date is found. Otherwise it passes the collected numbers to
     * SmsTools.getDate.
     */
    public static Date getDateFromMesage(String sms) {

        List<Long> dateList = new ArrayList<>();
        String datePattern = "مهلت پرداخت";
        // The labels are tried from most to least specific, so the short one is used only when no
        // longer label appears in the text.
        if (sms.contains("مهلت پرداخت"))
            datePattern = "مهلت پرداخت";
        else if (sms.contains("موعد پرداخت"))
            datePattern = "موعد پرداخت";
        else if (sms.contains("م.پ"))
            datePattern = "م.پ";
        else if (sms.contains("مهلت"))
            datePattern = "مهلت";
        try {
            // Only the text after the first label is searched. If no label exists, split returns
            // one element, the index fails, the exception is caught, and the whole message is
            // searched instead.
            String date = sms.split(datePattern)[1];
            sms = date;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Group 1 is a year of the form 9x or 13xx/14xx, group 5 a month from 1 to 12 and group 6
        // a day from 1 to 31. For example, "1402/05/20" gives 1402, 5 and 20.
        String patternString = "(((9)\\d)|((?:13|14)\\d\\d))/(0?[1-9]|1[012])/([12][0-9]|3[01]|0?[1-9])";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(sms);
        Date date;
        while (matcher.find()) {
            String matched1 = matcher.group(1);
            String matched2 = matcher.group(5);
            String matched3 = matcher.group(6);

            try {
                Long tmpYear = null;
                Long tmpMonth = null;
                Long tmpDay = null;
                try {
                    tmpYear = Long.parseLong(matched1);
                    tmpMonth = Long.parseLong(matched2);
                    tmpDay = Long.parseLong(matched3);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Repeats are dropped across year, month and day together. For example, 1402/5/5
                // adds only 1402 and 5, and later matches append more values.
                if (tmpYear != null && tmpYear >= 0 && !dateList.contains(tmpYear))
                    dateList.add(tmpYear);
                if (tmpMonth != null && tmpMonth >= 0 && !dateList.contains(tmpMonth))
                    dateList.add(tmpMonth);
                if (tmpDay != null && tmpDay >= 0 && !dateList.contains(tmpDay))
                    dateList.add(tmpDay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (dateList.size() > 0) {
            date = SmsTools.getDate(dateList);
        } else {
            date = null;
        }
        return date;
    }

    /**
     * Returns 0 when the debt label is missing (split gives one element), when no digits follow
     * it, or when the number is too long.
     */
    public static long getDebitFromMessage(String sms) {
        long debit = 0;
        try {
            // The form with a space before the colon is preferred when both forms appear in the
            // text.
            String debitPattern = ((sms.contains("بدهی :")) ? "بدهی :" : "بدهی:");
            int pos1 = 0;
            String debitStr = sms.split(debitPattern)[1];
            // Skips to the first digit after the label, then takes the unbroken digit run. For
            // example, " 125000 R" yields 125000.
            while (pos1 < debitStr.length() && !Character.isDigit(debitStr.charAt(pos1))) {
                pos1++;
            }
            int pos2 = pos1;
            while (pos2 < debitStr.length() && Character.isDigit(debitStr.charAt(pos2))) {
                pos2++;
            }
            debit = Long.parseLong(debitStr.substring(pos1, pos2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debit;
    }

    /**
     * Checks only the first occurrence of the number and the 20 characters before it for the full
     * or abbreviated pay-code labels.
     */
    public static boolean isPayCodeTrue(String smsMessage, Long item) {
        int pos = smsMessage.indexOf(item.toString());
        if (pos != -1) {
            // Math.max keeps the window from starting before index 0 when the number is near the
            // beginning of the message.
            String temp = smsMessage.substring(Math.max(0, pos - 20), pos);
            if (temp.contains("شناسه پرداخت") || temp.contains("ش پ") || temp.contains("ش.پ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the last occurrence, and the look-back window is as long as the code itself. For a
     * 13-digit code, the 13 characters before it must contain a bill-code label.
     */
    public static boolean isBillCodeTrue(String smsMessage, Long item) {
        int pos = smsMessage.lastIndexOf(item.toString());
        int start = Math.max(0, pos - item.toString().length());
        return smsMessage.substring(start, pos).contains("شناسه قبض") ||
                smsMessage.substring(start, pos).contains("ش ق") ||
                smsMessage.substring(start, pos).contains("ش.ق");
    }

    /**
     * Returns a tracking code only for a successful-payment message that yields exactly one
     * candidate; otherwise it returns null.
     */
    public static String getTrackingCodeFromMessage(long billCode, List<Long> longList, String sms) {
        String trackingCode = null;
        ArrayList<Long> trackingCodes = new ArrayList<>();
        for (Long item : longList) {
            // The tracking code is read after the bill's pay code only.
            if (!Bill.isPayCodeValid(billCode, item))
                continue;
            // For fine bills the candidate is the fourth number after the pay code; for all other
            // companies it is the next number. Either way, it must have more than four digits.
            if (Bill.getAutoBillCompany(billCode).equals(Bill.BillCompany.Fine)) {
                // indexOf finds the item's position in the deduplicated list, and the size check
                // keeps the offset inside it.
                if (longList.size() > (longList.indexOf(item) + 4)) {
                    if (String.valueOf(longList.get(longList.indexOf(item) + 4)).length() > 4)
                        trackingCodes.add(longList.get(longList.indexOf(item) + 4));
                }
            } else {
                if (longList.size() > (longList.indexOf(item) + 1)) {
                    if (String.valueOf(longList.get(longList.indexOf(item) + 1)).length() > 4)
                        trackingCodes.add(longList.get(longList.indexOf(item) + 1));
                }
            }
        }
        if (sms.contains("پرداخت موفق قبض") && trackingCodes.size() == 1) {
            if (trackingCodes.get(0) != null) {
                trackingCode = String.valueOf(trackingCodes.get(0));
            }
        }
        return trackingCode;
    }

    /**
     * If the same bill-code and pay-code pair is already stored, this only sends a reminder
     * notification. Otherwise it creates a new PayBill, marked paid when a tracking code was
     * parsed.
     */
    public static void createPayBillFromSms(Context context, SmsData smsData) {
        PayBill payBill = new PayBill();
        payBill.billCode = smsData.getBillCode();
        payBill.payCode = smsData.getPayCode();
        payBill.AddWay = PayBill.AddWays.sms;
        payBill.ExpiredTime = smsData.getDate();
        payBill.Debit = smsData.getDebit();
        String message;
        if (PayBill.get(payBill.billCode, payBill.payCode) != null) {
            PayBill billForNotif = PayBill.get(payBill.billCode, payBill.payCode);
            String billName = billForNotif.toString();
            // Drops a leading four-character "bill" word from the name so the notification text,
            // which already contains that word, does not repeat it.
            if (billName.startsWith("قبض "))
                billName = billName.substring(4);
            String price;
            try {
                // getPriceTitle is tried first, and the raw price is used if it throws.
                price = billForNotif.getPriceTitle();
            } catch (Exception e) {
                e.printStackTrace();
                price = String.valueOf(billForNotif.getPrice());
            }
            Spannable sbn = new SpannableString(price);
            sbn.setSpan(Static.Fonts.getfontMedium(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message = "یادآوری پیامک قبض " + billName + "، به مبلغ " + sbn + " ریال";
            SmsUtil.sendNotification(context, billForNotif, billName, message);
            // Starts the SMS-reading job with false and null arguments after the notification is
            // sent.
            SmsUtil.readNewSmsJob(context, false, null);

        } else {
            // State and TrackingCode are set before CreatePayBill runs, so the stored bill is
            // saved as already paid.
            if (smsData.getTrackingCode() != null) {
                payBill.State = Bill.BillState.Payed;
                payBill.TrackingCode = String.valueOf(smsData.getTrackingCode());
            }

            // The anonymous subclass gets its completion callback from CreatePayBill, and the
            // notification is sent only after the bill has been created.
            new CreatePayBill(context, payBill, null, null, null, false) {
                @Override
                public void onCreatePayBillComplete(PayBill createdPayBill) {
                    String billName = createdPayBill.toString();
                    if (billName.startsWith("قبض "))
                        billName = billName.substring(4);
                    String price;
                    try {
                        price = createdPayBill.getPriceTitle();
                    } catch (Exception e) {
                        price = String.valueOf(createdPayBill.getPrice());
                    }
                    Spannable sbn = new SpannableString(price);
                    sbn.setSpan(Static.Fonts.getfontMedium(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String message = "قبض جدید " + billName + "، به مبلغ " + sbn + " ریال";
                    // A tracking code switches the notification from the new-bill text to the
                    // payment-confirmation text.
                    if (createdPayBill.TrackingCode != null) {
                        createdPayBill.State = Bill.BillState.Payed;
                        createdPayBill.TrackingCode = String.valueOf(createdPayBill.TrackingCode);
                        message = "تایید پرداخت قبض " + billName + "، به مبلغ " + price + " ریال";
                    }
                    SmsUtil.readNewSmsJob(context, false, null);
                    SmsUtil.sendNotification(context, createdPayBill, billName, message);
                }
            };
        }
    }

    /**
     * Matches only one of three sender forms, and the body must contain the app name (in either
     * spelling) and the activation-code label. The first number in the body is taken as the code.
     */
    private boolean parseMessageGetActivationCode(String smsSrc, String smsMessage, Context context) {
        if ((smsSrc.equals("9830000000") || smsSrc.equals("30000000") || smsSrc.equals("+9830000000"))
                && (smsMessage.contains("سبزپرداز") || smsMessage.contains("سبز پرداز"))
                && smsMessage.contains("کد فعال سازی")) {
            String patternString = "([^0-9]*)([0-9]*)([^0-9]*)";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(smsMessage);
            String code = null;
            List<Long> longList = new ArrayList<>();
            while (matcher.find()) {
                String matched = matcher.group(2);
                try {
                    // The empty digit run matched at the end of the text makes valueOf throw, and
                    // the catch skips it.
                    Long code2 = Long.valueOf(matched);
                    if (code2 != null && code2 >= 0 && !longList.contains(code2))
                        longList.add(code2);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Returns true whenever a number was found, even if verification is skipped or fails,
            // so onReceive aborts the broadcast.
            if (longList.size() > 0) {
                code = longList.get(0).toString();
                try {
                    // The code is sent only while VerificationActivity is in front; any exception
                    // from the lookup chain is caught and logged.
                    if (SabzpardazApp.getInstance() != null && SabzpardazApp.getContext() != null && SabzpardazApp.getInstance().getCurrentActivity().getComponentName().getClassName().equals(VerificationActivity.class.getName())) {
                        verification(
                                Pref.get(context, "MOBILE_NUMBER", null),
                                Static.getDeviceId(context),
                                code,
                                context,
                                null,
                                Pref.get(context, "code_referrer_for_register", "")
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the code to the registration API. On success it stores the returned token and moves on
     * to GetUserDataActivity; on failure it shows a toast.
     */
    private void verification(String mobileNumber, String codeDevice, String activeCode, final Context context, View layoutProgressBar, String codeReferrer) {
        BaseActivity baseActivity = new BaseActivity() {
            @Override
            public BaseActivity getActivity() {
                return super.getActivity();
            }

            @Override
            public BaseActivity getContext() {
                return super.getContext();
            }
        };
        baseActivity.startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true, the progress indicator is stopped and no
        // request is made.
        if (ApiAccess.forceOnline(context, 0, true)) {
            baseActivity.stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        // The referrer header is added only when the stored referrer is non-empty.
        if (codeReferrer != null && codeReferrer.length() > 0)
            headers.put("code_referrer", codeReferrer);
        RetrofitClient.getApiService(context).registerVerification(
                mobileNumber,
                codeDevice,
                activeCode,
                userHasData() ? VerificationActivity.RegisterType.Sabzpardaz_old : VerificationActivity.RegisterType.New,
                headers).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                baseActivity.stopProgress(layoutProgressBar);
                if (!response.isSuccessful() || response.body() == null) {
                    String message = null;
                    try {
                        // The server's msg field is shown when the error body parses; otherwise
                        // the generic try-again string is used.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        message = (String) jsonObject.get(("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    MessageToast messageToast = new MessageToast(context, message);
                    messageToast.show(Toast.LENGTH_SHORT);
                } else {
                    String token = "";
                    // The body is serialized back to JSON so that data.token can be read. If data
                    // is null or missing, an empty token is still stored.
                    String responseData = CustomGson.getGson().toJson(response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (!(jsonObject.isNull("data")))
                            token = jsonObject.getJSONObject("data").get("token").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Pref.set(context, "TOKEN", token);
                    Intent getUserDataIntent = new Intent(context, GetUserDataActivity.class);
                    // The context comes from a receiver, not an activity, so the new-task flag is
                    // needed to start an activity from it.
                    getUserDataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(getUserDataIntent);
                    try {
                        // Closes the verification screen through its static reference; a failure
                        // here is only logged.
                        VerificationActivity.Ac.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                baseActivity.stopProgress(layoutProgressBar);

                String message = context.getString(R.string.try_again);

                MessageToast messageToast = new MessageToast(context, message);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * True when any bill, house unit or pay bill is stored locally.
     */
    private boolean userHasData(){
        return ((Bill.all().size() > 0) ||
                (HousesUnit.all().size() > 0) ||
                (PayBill.all().size() > 0));
    }

}
