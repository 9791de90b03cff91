/*
 * Imports bill text messages from the device inbox as PayBill records and shows notifications for
 * bills. readInboxBills asks the user to confirm, then readAllInbox scans every inbox message.
 * readNewSmsJob scans only messages dated since the app package's last update whose id is above
 * the mark saved under "Sms_Id", and moves that mark with getLastSmsId. Both readers keep messages
 * from a stored SmsValidNumber, parse them with SmsReciever.parseGetNewBill, postpone whichever
 * bill of the same code is superseded, and pass the new bill to CreatePayBill. sendNotification
 * builds a notification for one PayBill with a view action, plus a pay action when the bill is
 * unpaid.
 */
package com.lannedor.billpay.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.SmsValidNumber;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.models.Sms;
import com.lannedor.billpay.models.SmsData;
import com.lannedor.billpay.receiver.SmsReciever;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NotificationDialogActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsUtil {

    public static String TAG = "SmsUtil";
    /**
     * readNewSmsJob fills this static list with each accepted sender in three forms. The list is
     * shared across calls and this class never clears it, so each run appends the same numbers
     * again.
     */
    public static List<String> validNumberString = new ArrayList<>();
    public static Date date = null;
    /**
     * Counts the bills readAllInbox passes on. It is reset when a run starts and read in that
     * run's finally block to choose the toast.
     */
    public int smsCount = 0;

    public SmsUtil() {
    }

    /**
     * you can use this method to select inbox message and execute readAllInbox() method
     *
     * @param mContext context
     * @param layout   layoutProgressBar
     */
    public static void readInboxBills(Context mContext, View layout) {
        // readAllInbox runs on a fresh SmsUtil from the dialog's callback, so the inbox scan
        // begins only through this dialog.
        new MaterialDeleteDialog(mContext, mContext.getResources().getString(R.string.move_sms), mContext.getResources().getString(R.string.sure_to_move_sms), true,
                (dialog) -> new SmsUtil().readAllInbox(mContext, layout)).show();
    }

    /**
     * Ask for permission first!!
     * reads all received sms and converts to bills
     */
    public void readAllInbox(Context context, View layoutProgressBar) {
        Cursor cursor = null;
        // This must be reset here because the finally block reports this count even when the scan
        // fails early.
        smsCount = 0;
        Uri uri = Uri.parse("content://sms/inbox");
        Sms smsData = new Sms();

        try {
            // The query takes every inbox row and column, with no selection and no sort order.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor is only logged; hasData then starts false, and the user sees the
            // no-sms toast.
            if (cursor == null) {
                Log.i(TAG, "cursor is null. uri: " + uri);
            }

            // Each stored number is accepted in three forms because the address column may include
            // the country code: for a stored number n the list holds n, +98n and 98n.
            List<String> validNumbers = new ArrayList<>();
            for (SmsValidNumber s : SmsValidNumber.all()) {
                validNumbers.add(s.getNumber());
                validNumbers.add("+98" + s.getNumber());
                validNumbers.add("98" + s.getNumber());
            }

            boolean hasData = cursor != null && cursor.moveToFirst();

            while (hasData) {
                Sms sms = new Sms();
                sms.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                sms.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                sms.set_smsId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));

                // Messages from other senders are never parsed. A null result from the parser also
                // means the message is not a bill.
                SmsData smsData1 = validNumbers.contains(sms.getAddress()) ? SmsReciever.parseGetNewBill(sms.getMsg()) : null;
                if (smsData1 != null) {
                    // Creating the parent Bill is best effort. Any Throwable is swallowed, so the
                    // PayBill is still built and saved.
                    try {
                        Bill.createIfNotExists(smsData1.getBillCode(), null, null);
                    } catch (Throwable e) {
                    }
                    PayBill payBill = new PayBill();
                    payBill.billCode = smsData1.getBillCode();
                    payBill.payCode = smsData1.getPayCode();
                    payBill.AddWay = PayBill.AddWays.sms;
                    payBill.ExpiredTime = smsData1.getDate();
                    payBill.Debit = smsData1.getDebit();
                    payBill.AddWay = PayBill.AddWays.sms;
                    // A tracking code in the message marks the bill as already paid, so it starts
                    // as Payed and keeps that code as text.
                    if (smsData1.getTrackingCode() != null) {
                        payBill.State = Bill.BillState.Payed;
                        payBill.TrackingCode = String.valueOf(smsData1.getTrackingCode());
                    }

                    // This looks up the earlier PayBill that PayBill.getOld finds for this bill
                    // and pay code, to compare periods below.
                    PayBill oldPayBill = PayBill.getOld(payBill.billCode, payBill.payCode);

                    // When this bill and pay code pair is already stored, the whole loop ends here
                    // rather than moving to the next message. Later inbox rows are therefore not
                    // read in this run.
                    if (PayBill.get(payBill.billCode, payBill.payCode) != null) {
                        break;
                    }

                    // The old bill becomes Postponed only if its period number is lower than the
                    // period taken from the new pay code. Otherwise the old bill keeps its state
                    // and the new bill is still created.
                    if (oldPayBill != null && (oldPayBill.getPeriodNumber() < PayBill.extractPeriodFromPayCode(String.valueOf(payBill.payCode)))) {
                        oldPayBill.State = Bill.BillState.Postponed;
                        oldPayBill.update();
                    }
                    // The count rises before CreatePayBill finishes, so the toast reports bills
                    // passed on, not bills confirmed as saved.
                    smsCount++;
                    // Only the object is built; its completion callback is empty, so this method
                    // neither waits for nor reacts to the save result.
                    new CreatePayBill(context, payBill, null, null, layoutProgressBar, false) {
                        @Override
                        public void onCreatePayBillComplete(PayBill responseBill) {

                        }
                    };
                }
                hasData = cursor.moveToNext();
            }

        } catch (Exception e) {
            // Any failure, such as a missing column, is logged and ends the scan. Bills already
            // passed on stay as they are.
            String err = (e.getMessage());
            Log.e(TAG, err);
        } finally {
            if (cursor != null)
                cursor.close();

            // This runs after an exception too, so the user always sees either the count or the
            // no-sms message.
            if (smsCount == 0)
                new MessageToast(context, context.getString(R.string.no_sms)).show(Toast.LENGTH_SHORT);
            else
                new MessageToast(context, "تعداد " + smsCount + " قبض از پیامک اضافه شد").show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * you can use this method to check if any new message is received(sms)
     * and if there is , get lastMessageId and run readAllInbox(Context context) method
     *
     * @param mContext context
     * @param showToast true if do want show toast
     */
    public static void readNewSmsJob(Context mContext, boolean showToast, View layout) {
        List<Sms> smsList = new ArrayList<>();
        // This is the id of the last handled inbox message, and -1 means none has been saved yet.
        // It is parsed outside the try, so a non-numeric value throws to the caller.
        int lastMessageID = Integer.valueOf(Pref.get(mContext, "Sms_Id", "-1"));
        // On the first run the saved mark becomes the current first inbox id. The scan below still
        // runs with -1 as its bound, because the local lastMessageID is not changed.
        if (lastMessageID == -1) {
            Pref.set(mContext, "Sms_Id", String.valueOf(getLastSmsId(mContext)));
            if (showToast)
                new MessageToast(mContext, mContext.getString(R.string.no_sms_founded)).show(Toast.LENGTH_SHORT);
        }
        Cursor cursor = null;
        Uri uri = Uri.parse("content://sms/inbox");
        Sms sms1 = new Sms();
        try {
            cursor = null;

            // Messages are limited to those dated at or after the package's last install or update
            // time, as the selection "date>=millis".
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            Date fromDate = new Date(packageInfo.lastUpdateTime);
            Log.d("SmsUtils", fromDate.toString());

            String fetchSQLQuery = "date>=" + fromDate.getTime();
            cursor = mContext.getContentResolver().query(uri, null, fetchSQLQuery, null, null);
            // A null cursor is only logged; moveToFirst then throws, and the catch logs it, so
            // nothing is read and no toast appears.
            if (cursor == null) {
                Log.i(TAG, "cursor is null. uri: " + uri);
            }
            // This appends to the shared static list on every call, using the same three forms as
            // readAllInbox.
            for (SmsValidNumber s : SmsValidNumber.all()) {
                validNumberString.add(s.getNumber());
                validNumberString.add("+98" + s.getNumber());
                validNumberString.add("98" + s.getNumber());
            }
            boolean hasData = cursor.moveToFirst();

            while (hasData) {
                Sms sms = new Sms();

                sms.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                sms.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                sms.set_smsId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));

                // Only messages with an id above the saved mark and from an accepted sender are
                // parsed. Each _id is read as an Integer.
                if ((Integer.valueOf(sms.get_smsId()) > lastMessageID) && (validNumberString.contains(sms.getAddress()))) {
                    SmsData smsData1 = SmsReciever.parseGetNewBill(sms.getMsg());
                    if (smsData1 != null) {
                        // The message is counted once it parses, so the toast also counts messages
                        // whose bill already exists.
                        smsList.add(sms);

                        try {
                            Bill.createIfNotExists(smsData1.getBillCode(), null, null);
                            Log.d("SmsUtils", String.valueOf(smsData1.billCode));
                        } catch (Throwable e) {
                        }
                        PayBill payBill = new PayBill();
                        payBill.billCode = smsData1.getBillCode();
                        payBill.payCode = smsData1.getPayCode();
                        payBill.AddWay = PayBill.AddWays.sms;
                        payBill.ExpiredTime = smsData1.getDate();
                        payBill.Debit = smsData1.getDebit();
                        payBill.AddWay = PayBill.AddWays.sms;
                        if (smsData1.getTrackingCode() != null) {
                            payBill.State = Bill.BillState.Payed;
                            payBill.TrackingCode = String.valueOf(smsData1.getTrackingCode());
                        }

                        PayBill oldPayBill = PayBill.getOld(payBill.billCode, payBill.payCode);

                        // An existing bill is only logged, and the loop goes on to the next
                        // message; readAllInbox stops its loop instead.
                        if (PayBill.get(payBill.billCode, payBill.payCode) == null) {

                            // When an earlier bill exists, isNewerThan decides which one is
                            // postponed: either the stored old bill is updated, or the new bill is
                            // saved as Postponed.
                            if (oldPayBill != null) {
                                if (payBill.isNewerThan(oldPayBill)) {
                                    oldPayBill.State = Bill.BillState.Postponed;
                                    oldPayBill.update();
                                } else payBill.State = Bill.BillState.Postponed;
                            }
                            new CreatePayBill(mContext, payBill, null, null, layout, false) {
                                @Override
                                public void onCreatePayBillComplete(PayBill responseBill) {

                                }
                            };
                            Log.d("SmsUtils", payBill.toString() + " addedd to server");
                        } else {
                            Log.d("SmsUtils", payBill.toString() + " is in db already");
                        }

                    }
                    // After every message from an accepted sender, the mark moves to the inbox's
                    // current first id, even when the message did not parse. It does not move to
                    // this message's id.
                    Pref.set(mContext, "Sms_Id", String.valueOf(getLastSmsId(mContext)));
                }
                hasData = cursor.moveToNext();
            }
            // The toast depends only on the caller's flag. An exception skips it, because this
            // sits inside the try.
            if (showToast) {
                if (smsList.size() > 0)
                    new MessageToast(mContext, "تعداد " + smsList.size() + " قبض از پیامک اضافه شد").show(Toast.LENGTH_SHORT);
                else
                    new MessageToast(mContext, mContext.getString(R.string.no_sms_founded)).show(Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            String err = (e.getMessage());
            Log.e(TAG, err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the _id of the first row the unsorted inbox query gives. It returns -1 when the
     * query fails, the cursor is null or the inbox is empty; in those cases moveToFirst or getInt
     * throws, and the catch logs it.
     */
    public static int getLastSmsId(Context mContext) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://sms/inbox");

        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                Log.i(TAG, "cursor is null. uri: " + uri);
            }

            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            return id;

        } catch (Exception e) {
            String err = (e.getMessage());
            Log.e(TAG, err);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Counts every inbox row. There is no null check or try here, so a null cursor or a failed
     * query throws to the caller.
     */
    public static int getInboxSmsCount(Context mContext) {
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cursor_all = mContext.getContentResolver().query(uri, null, null, null, null);
        cursor_all.moveToFirst();
        int count = cursor_all.getCount();
        cursor_all.close();
        return count;
    }

    public static void sendNotification(Context context, PayBill bill, String header, String textBody) {

        // Both texts get the medium font span over their full length before being used as the
        // title and body.
        SpannableString title = new SpannableString(header);
        SpannableString text = new SpannableString(textBody);

        title.setSpan(Static.Fonts.getfontMedium(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(Static.Fonts.getfontMedium(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two targets carry the same PayBill id: the bill view screen, reopened on top of the
        // stack, and the pay dialog.
        Intent viewNotificationIntent = new Intent(context, PayBillViewActivity.class);
        Intent payNotificationIntent = new Intent(context, NotificationDialogActivity.class);

        viewNotificationIntent.putExtra("EXTRA_PAYBILLID", bill.id);
        payNotificationIntent.putExtra("EXTRA_PAYBILLID", bill.id);
        viewNotificationIntent.putExtra("EXTRA_ADAPTER_ID", -1);
        viewNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Both intents use request code 0 with FLAG_CANCEL_CURRENT. Extras do not make pending
        // intents distinct, so a later call replaces the pending intent an earlier notification
        // held for the same screen.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent payPendingIntent = PendingIntent.getActivity(context, 0, payNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The large icon follows bill.company; a company not listed in the switch keeps the
        // default small-icon image.
        int icon_notify_smail_ID = R.mipmap.notification_icon_small;

        switch (bill.company) {
            case Water:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_water;
                break;
            case Electricy:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_power;
                break;
            case Gas:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_gas;
                break;
            case Phone:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_tel;
                break;
            case Fine:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_police;
                break;
            case MCI:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_hamrah_aval;
                break;
            case CityToll://orulagh
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_toll;
                break;
            case Data:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_data;
                break;
            case Irancell:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_irancell;
                break;
            case Rightel:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_rightel;
                break;
            case TAX:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_tax;
                break;
            case Other:
                icon_notify_smail_ID = R.mipmap.notification_icon_bill_other;
                break;

        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens the pay dialog for a NoPayed bill and the view screen otherwise. The title
        // wraps the styled header in a format pattern.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.new_app_icon)
                .setContentTitle(MessageFormat.format("قبض  {0} ", title))
                .setContentIntent(bill.State.equals(Bill.BillState.NoPayed) ? payPendingIntent : viewPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_notify_smail_ID))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text);

        mBuilder.setAutoCancel(true);
        // Auto-cancel is set both through the builder and as a flag on the builder's notification.
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        GcmIntentService.setSilentOrDefault(context, mBuilder);

        NotificationCompat.Action viewBill = new NotificationCompat.Action.Builder(0, "مشاهده", viewPendingIntent).build();
        NotificationCompat.Action payBill = new NotificationCompat.Action.Builder(0, "پرداخت", payPendingIntent).build();

        mBuilder.addAction(viewBill);
        // The pay action appears only for an unpaid bill, matching the tap target chosen above.
        if (bill.State.equals(Bill.BillState.NoPayed))
            mBuilder.addAction(payBill);

        // GcmIntentService adjusts the builder and manager before posting.
        GcmIntentService.settingNotificationSdkAbove26(context, mBuilder, mNotificationManager);
        // Each post takes a new id from the shared counter, so notifications stack instead of
        // replacing each other.
        mNotificationManager.notify(GcmIntentService.notificationCounter.incrementAndGet(), mBuilder.build());
    }
}
