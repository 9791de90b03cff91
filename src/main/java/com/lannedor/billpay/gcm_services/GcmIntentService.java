/*
 * Receives Firebase push messages for the billing app and acts on each one by its type.
 * onMessageReceived turns the data map into a string, parses it as JSON and reads a "message"
 * object with "type", "data" and "notification_id". It then calls a helper that updates local
 * tables, shows a system notification or starts a server request. Most cases then report "1"
 * (handled) or "2" (failed) for that notification id through setNotificationResponse. The instance
 * field notShowMessage is set before dispatch and read by the helpers, and every notification goes
 * through the static showNotification. Token registration runs onNewToken, then GetGCM, then
 * sendToken on a new thread, and a refused upload is retried after a minute.
 */
package com.lannedor.billpay.gcm_services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentSetting;
import com.lannedor.billpay.activity.managerActivities.BuildingUnitViewActivity;
import com.lannedor.billpay.activity.managerActivities.ListUserBoardActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MessageBoxActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.MessageBox;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.Province;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiMessageBox;
import com.lannedor.billpay.remote_api.ApiNotifyToken;
import com.lannedor.billpay.remote_api.ApiUserData;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.SmsUtil;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The system creates this service and calls onMessageReceived for each incoming data message and
 * onNewToken when the registration token changes.
 */
public class GcmIntentService extends FirebaseMessagingService {

    /**
     * Each type constant must equal the "type" string the server sends, because the switch in
     * onMessageReceived matches on these exact values. NEW_BUILDING_FACTOR_FOR_ADMIN and
     * BUILDING_PAYMENT_SUCCESS are also used as boolean extra keys on the intents they open.
     */
    public static final String BILL_UPDATE = "bill_update";
    public static final String MESSAGE = "message";
    public static final String SYNC_USER_DATA = "sync_user_data";
    public static final String SYNC_STATIC_DATA = "sync_static_data";
    public static final String UPDATE_PROVINCE_COMPANY = "update_province_company";
    public static final String UPDATE_BUILDING_DATA = "update_building_data";
    public static final String DELETE_BUILDING = "delete_building";
    public static final String ADD_NEW_BUILDING_UNIT = "add_new_building_units";
    public static final String UPDATE_BUILDING_UNIT_OWNER = "update_building_unit_owner";
    public static final String UPDATE_BUILDING_UNIT_TENANT = "update_building_unit_tenant";
    public static final String DELETE_BUILDING_UNIT_OWNER = "delete_building_unit_owner";
    public static final String DELETE_BUILDING_UNIT_TENANT = "delete_building_unit_tenant";
    public static final String BUILDING_ADMIN_CHANGES_OLD_USER = "building_admin_changes_old_user";
    public static final String BUILDING_ADMIN_CHANGES_NEW_USER = "building_admin_changes_new_user";
    public static final String HAVE_NEW_FACTOR = "have_new_factor";
    public static final String UPDATE_BUILDING_BOARD = "update_building_board";
    public static final String ACCEPT_MERCHANT = "building_admin_accepted_merchant";
    public static final String NEW_BUILDING_FACTOR_FOR_ADMIN = "new_building_factor_for_admin";
    public static final String NEW_FEEDBACK_ANSWER = "new_feedback_answer";
    public static final String CHECK_USER_UNREAD_TASK = "check_user_unread_tasks";
    public static final String BUILDING_PAYMENT_SUCCESS = "building_payment_success";
    public static final String FACTOR_PAY_REMINDER = "factor_pay_reminder";
    public static final String MESSAGE_BOX = "message_box";
    public static final String UNIT_STATUS_PERMISSION ="unit_status_permission";
    // Starts from the clock, so a new process does not reuse the ids of notifications still shown.
    public static final AtomicInteger notificationIds = new AtomicInteger((int) new Date().getTime());
    String token;
    /**
     * Holds the suppress flag for the message being handled. onMessageReceived resets it first,
     * and the helper methods read it instead of taking it as a parameter, so it must be set before
     * any case runs.
     */
    boolean notShowMessage = false;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.v("GCM", "From: " + remoteMessage.getFrom());
        String data = null;
        try {

            // An empty data map leaves data null, and the method returns without sending any
            // response to the server.
            if (remoteMessage.getData().size() > 0) {
                Log.v("GCM", "Message data payload: " + remoteMessage.getData());
                data = String.valueOf(remoteMessage.getData());
            }

            if (data == null)
                return;
            // A payload without a "message" object, or one missing "type", "data" or
            // "notification_id", throws JSONException. The outer catch logs it, and no response is
            // reported for that message.
            JSONObject jsonObj = new JSONObject(data);
            JSONObject jsonObject = jsonObj.getJSONObject("message");
            String type = String.valueOf(jsonObject.get("type"));
            String messageData = String.valueOf(jsonObject.get("data"));
            String notificationId = String.valueOf(jsonObject.get("notification_id"));
            // The reset is needed because the field outlives a single message. Without it, a
            // message lacking not_show_msg would inherit the previous message's suppression.
            notShowMessage = false;
            if (jsonObject.has("not_show_msg")) {
                // A not_show_msg of "0" suppresses the notification and any other value shows it.
                // When the key is absent the notification is shown.
                if (jsonObject.getString("not_show_msg").equals("0"))
                    notShowMessage = true;
                else
                    notShowMessage = false;
            }

            // A type that matches no case does nothing, and no response is sent. Within a case, an
            // exception that reaches its catch reports "2". A helper that catches its own
            // exceptions lets the case report "1" even when that helper failed.
            switch (type) {
                // action_type is required here, so a bill payload without it throws and is
                // reported as "2" before any bill is parsed.
                case BILL_UPDATE:
                    try {
                        String actionType = "";
                        JSONObject js = new JSONObject(messageData);
                        actionType = String.valueOf(js.get("action_type"));
                        addOrupdateBill(messageData, notShowMessage, actionType);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;

                case MESSAGE:
                    try {
                        // showMessage catches its own JSONException, so a message missing title,
                        // body or url still reports "1".
                        showMessage(GcmIntentService.this, messageData);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }

                    break;

                case SYNC_USER_DATA:
                    try {
                        // syncUserData only starts an asynchronous request and catches its own
                        // exceptions, so "1" means the request was issued, not that the sync
                        // finished.
                        syncUserData(GcmIntentService.this);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                        break;
                    }
                case SYNC_STATIC_DATA:
                    try {
                        GetUserDataActivity.getStaticDataFromServer(this, true, false, false);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case UPDATE_PROVINCE_COMPANY:
                    try {
                        // addNewProvince rethrows any failure as RuntimeException, and that is
                        // what makes this case report "2" on bad input.
                        addNewProvince(messageData);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case UPDATE_BUILDING_DATA:
                    try {
                        // updateBuilding swallows its own exceptions, so this case reports "1"
                        // even when the payload could not be parsed.
                        updateBuilding(messageData);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case DELETE_BUILDING:
                    try {
                        // deleteBuilding only shows a notification and swallows its own errors, so
                        // this case reports "1" in every outcome.
                        deleteBuilding(messageData,GcmIntentService.this);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case UPDATE_BUILDING_UNIT_OWNER:
                    try {
                        // Owner updates, tenant updates and new units all go through addNewUnit.
                        // Each shows the "add new unit" title and has the same error handling.
                        addNewUnit(messageData,this);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case UPDATE_BUILDING_UNIT_TENANT:
                    try {
                        addNewUnit(messageData, GcmIntentService.this);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case ADD_NEW_BUILDING_UNIT:
                    try {
                        addNewUnit(messageData,GcmIntentService.this);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case DELETE_BUILDING_UNIT_OWNER:

                    try {
                        // Both the owner and the tenant deletion remove the local MergedUnit row
                        // whose id is the payload's building_unit_id.
                        deleteBuildingUnit(messageData, GcmIntentService.this);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case DELETE_BUILDING_UNIT_TENANT:
                    try {
                        deleteBuildingUnit(messageData, GcmIntentService.this);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case BUILDING_ADMIN_CHANGES_NEW_USER:
                    try {
                        // Only a notification is shown here, and no local data changes. The body
                        // comes from the payload's "msg", and the title from the string resource.
                        if (!notShowMessage) {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.notification_change_admin_new_user));
                            intent.putExtra("Body", String.valueOf(new JSONObject(messageData).get("msg")));
                            showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_change_admin_new_user), intent,
                                    R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        }
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case BUILDING_ADMIN_CHANGES_OLD_USER:
                    try {
                        // deleteBuilding shows its own delete-building notification when not
                        // suppressed, so the old admin can receive two notifications for one
                        // message.
                        deleteBuilding(messageData,GcmIntentService.this);
                        if (!notShowMessage) {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.notification_change_admin_old_user));
                            intent.putExtra("Body", String.valueOf(new JSONObject(messageData).get("msg")));
                            showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_change_admin_old_user), intent,
                                    R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        }
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                    }

                    break;
                case HAVE_NEW_FACTOR:
                    try {
                        Intent intent = new Intent(this, MergedUnitDetailActivity.class);
                        // building_unit_id is parsed before the suppress check, so a missing or
                        // non-numeric id reports "2" even when no notification would have been
                        // shown.
                        intent.putExtra("houseId", Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_unit_id"))));
                        if (!notShowMessage)
                            showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_new_factor_user), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        setNotificationResponse(GcmIntentService.this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(GcmIntentService.this, notificationId, "2");
                    }
                    break;
                case UPDATE_BUILDING_BOARD:
                    try {
                        if (!notShowMessage) {
                            long buildingId = Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_id")));
                            // When the building has merged units, the notification opens the board
                            // list of the first one. Otherwise it falls back to MainActivity. A
                            // building with no units still gets a notification.
                            if (MergedUnit.getMergedUnitsOfBuilding(buildingId).size() > 0) {
                                long unitId = MergedUnit.getMergedUnitsOfBuilding(buildingId).get(0).spMergedUnitId;
                                Intent intent = new Intent(this, ListUserBoardActivity.class);
                                intent.putExtra("unit_id", unitId);
                                showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")),
                                        getResources().getString(R.string.notification_update_building_board),
                                        intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            } else
                                showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")),
                                        getResources().getString(R.string.notification_update_building_board),
                                        new Intent(this, MainActivity.class), R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        }
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception e) {
                        setNotificationResponse(this, notificationId, "2");

                    }
                    break;
                case ACCEPT_MERCHANT:
                    try {
                        Intent intent = new Intent(this, MainActivity.class);
                        String body = String.valueOf(new JSONObject(messageData).get("msg"));
                        if (!notShowMessage)
                            showNotification(this, body, getResources().getString(R.string.notification_accept_merchant), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception e) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case NEW_BUILDING_FACTOR_FOR_ADMIN:

                    try {
                        Intent intent = new Intent(this, MainActivity.class);
                        // The building id and a true flag under the type name go to MainActivity
                        // as extras. The building_id is parsed even when the notification is
                        // suppressed.
                        intent.putExtra("this_building", Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_id"))));
                        intent.putExtra(NEW_BUILDING_FACTOR_FOR_ADMIN, true);
                        if (!notShowMessage)
                            showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_new_factor_user), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception e) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case NEW_FEEDBACK_ANSWER:
                    try {
                        Intent intent = new Intent(this, UserFeedbackActivity.class);
                        String body = String.valueOf(new JSONObject(messageData).get("msg"));
                        if (!notShowMessage)
                            showNotification(this, body, getResources().getString(R.string.notification_feedback_response), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception e) {
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case CHECK_USER_UNREAD_TASK:
                    try {
                        // Creating UnreadTaskUtil is the whole action here, and the object is not
                        // kept. It is handed MainActivity's static customNavigationBar, which this
                        // code does not check for null.
                        new UnreadTaskUtil(this, MainActivity.customNavigationBar, false, true);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setNotificationResponse(this, notificationId, "2");
                    }


                    break;
                case BUILDING_PAYMENT_SUCCESS:
                    try {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("this_building", Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_id"))));
                        intent.putExtra(BUILDING_PAYMENT_SUCCESS, true);
                        String body = String.valueOf(new JSONObject(messageData).get("msg"));
                        // A building_id that is missing or not numeric throws before this check
                        // and reports "2", even when the notification is suppressed.
                        if (!notShowMessage)
                            showNotification(this, body, getResources().getString(R.string.notification_success_payment), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        setNotificationResponse(this, notificationId, "2");
                    }
                    break;
                case MESSAGE_BOX:
                    // Unlike the other cases, this one sends no setNotificationResponse.
                    // createNewMessageBox reports through setMessageBoxResponse instead, and it
                    // shows its notification regardless of not_show_msg.
                    createNewMessageBox(messageData, notificationId);
                    break;
                case FACTOR_PAY_REMINDER:
                    try {
                        // msg, factor_id and building_id are all required. getfactorData catches
                        // its own errors, so "2" comes only from reading these fields. "1" is sent
                        // once the request starts, before the factor data arrives.
                        JSONObject jsonObj2 = new JSONObject(messageData);
                        String msg = jsonObj2.getString("msg");
                        Long factorId = jsonObj2.getLong("factor_id");
                        Long buildingId = jsonObj2.getLong("building_id");
                        // The reminder notification is shown later, from the request callback, and
                        // only on success. This case does not check notShowMessage.
                        getfactorData(this, factorId, msg, buildingId);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                        ex.printStackTrace();
                    }
                    break;
                case UNIT_STATUS_PERMISSION:
                    try {
                        JSONObject jsonObj2 = new JSONObject(messageData);
                        String msg = jsonObj2.getString("msg");
                        Long buildingId = jsonObj2.getLong("building_id");
                        Long unitId = jsonObj2.getLong("building_unit_id");
                        // The suppress flag is passed explicitly here, while the other helpers
                        // read the field.
                        getBuildingUnitData(this, msg, buildingId, unitId, notShowMessage);
                        setNotificationResponse(this, notificationId, "1");
                    } catch (Exception ex) {
                        setNotificationResponse(this, notificationId, "2");
                        ex.printStackTrace();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification text for a bill from its company and price, then hands it to
     * SmsUtil.sendNotification. actionType chooses between the new-bill, "update" and "payment"
     * wording.
     */
    private void addOrupdateBill(String messageData, boolean noShow, String actionType) {
        Object json = null;
        try {
            // When parsing fails, json stays null. When the data is an array or a plain value, it
            // is not a JSONObject. Either way the instanceof check below skips the method
            // silently.
            json = new JSONTokener(messageData).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json instanceof JSONObject) {
            PayBill bill = GetUserDataActivity.parsePayBill((JSONObject) json);
            // This new-bill wording is the default. Any actionType other than "update" or
            // "payment" keeps it.
            String message = new StringBuilder().append("قبض جدید ").append(bill.company.toFarsiString()).append("، به مبلغ ").append(bill.getPriceTitle()).append(" ریال").toString();

            if (actionType.equals("update"))
                message = new StringBuilder().append("ویرایش اطلاعات قبض ").append(bill.company.toFarsiString()).toString();
            else if (actionType.equals("payment"))
                message = new StringBuilder().append("پرداخت قبض ").append(bill.company.toFarsiString()).append("، به مبلغ ").append(bill.getPriceTitle()).append(" ریال").toString();

            if (!noShow) {
                // A payment message whose parsed bill is already marked paid shows nothing. Every
                // other case is sent, unless suppressed.
                if (actionType.equals("payment") && bill.isPayed()) {
                } else {
                    SmsUtil.sendNotification(GcmIntentService.this, bill, bill.company.toFarsiString(), message);
                }
            }
        }
    }

    /**
     * Shows the server's title and body as a notification that opens MainActivity. The same title
     * and body also go in the "title" and "Body" extras. All three keys must exist, or the
     * JSONException is logged and nothing is shown.
     */
    private void showMessage(Context context, String strMessage) {

        try {
            String title = String.valueOf(new JSONObject(strMessage).get("title"));
            String body = String.valueOf(new JSONObject(strMessage).get("body"));
            String url = String.valueOf(new JSONObject(strMessage).get("url"));
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("Body", body);
            showNotification(context, body, title, intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the user's data and replaces the local copy when the answer succeeds.
     * The request is skipped when ApiAccess.forceOnline returns true. A thrown exception shows a
     * "try again" toast instead of propagating.
     */
    public static void syncUserData(Context context) {
        try {
            if (ApiAccess.forceOnline(context, 0, true))
                return;
            ApiUserData userData = new ApiUserData(context);
            userData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object resultObject) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // Local user data is cleared before the response is parsed. If parsing
                        // then fails, the tables stay cleared until the next sync.
                        FragmentSetting.clearUserData();
                        parseSyncData(resultObject);
                    }
                }
            });
            userData.SyncDataPush();
        } catch (Exception ex) {
            new MessageToast(context, context.getString(R.string.try_again))
                    .show(0);
        }
    }

    /**
     * Expects the response body as UTF-8 bytes holding a JSON object with a "data" object. A
     * different type, a bad encoding or a missing "data" is caught and logged, and nothing is
     * saved.
     */
    public static void parseSyncData(Object resultObject) {
        try {

            String response = new String((byte[]) resultObject, "UTF-8");

            JSONObject jsonObj = new JSONObject(response);
            JSONObject data = (JSONObject) jsonObj.get("data");
            // Each table is saved only when its key is present; a missing key skips just that
            // table.
            if (data.has("bills"))
                GetUserDataActivity.saveToPayBillTable(String.valueOf(data.get("bills")));
            if (data.has("unit"))
                GetUserDataActivity.saveToMergedUnitTable(String.valueOf(data.get("unit")));
            if (data.has("black_lists"))
                GetUserDataActivity.saveToBlackList(String.valueOf(data.get("black_lists")));
            if (data.has("building"))
                GetUserDataActivity.saveToBuilding(String.valueOf(data.get("building")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tells the server how a push was handled, keyed by its notification_id. The request is
     * skipped when forceOnline returns true. The callback ignores the result, so a failed report
     * is not retried.
     */
    public void setNotificationResponse(Context context, String notificationId, String notificationResponse) {
        try {
            if (ApiAccess.forceOnline(context, 0, false))
                return;
            ApiNotifyToken userData = new ApiNotifyToken(context);
            userData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object resultObject) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {

                    }
                }
            });
            userData.setNotificationResponse(notificationId, notificationResponse);
        } catch (Exception ex) {
            // A failure to start the report shows a toast but does not throw, so the calling
            // case's own catch is not reached by it.
            new MessageToast(context, context.getString(R.string.try_again))
                    .show(0);
        }
    }

    /**
     * Builds a Province from the payload's sp_city_id, bill_id, company_code and city_name, then
     * stores it with create(). The three ids must parse as int.
     */
    private void addNewProvince(String messageData) {
        try {
            Province province = new Province();
            province.setSpCityId(Integer.parseInt(String.valueOf(new JSONObject(messageData).get("sp_city_id"))));
            province.setBillId(Integer.parseInt(String.valueOf(new JSONObject(messageData).get("bill_id"))));
            province.setCompanyCode(Integer.parseInt(String.valueOf(new JSONObject(messageData).get("company_code"))));
            province.setCityName(String.valueOf(new JSONObject(messageData).get("city_name")));
            province.create();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The rethrow lets the UPDATE_PROVINCE_COMPANY case report "2". Without it, a bad
            // payload would be reported as handled.
            throw new RuntimeException(ex);
        }


    }

    /**
     * Renames a locally known building to the payload's "name" and copies the new title into each
     * of its merged units. A building id not found locally changes nothing and shows no
     * notification.
     */
    private void updateBuilding(String messageData) {
        try {
            Long spBuildinId = Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_id")));
            String title = String.valueOf(new JSONObject(messageData).get("name"));
            Building building = Building.get(spBuildinId);
            if (building != null) {
                building.getTitle();
                building.setTitle(title);
                building.update();
                if (MergedUnit.getMergedUnitsOfBuilding(spBuildinId).size() > 0) {
                    String buildingTitle = MergedUnit.getMergedUnitsOfBuilding(spBuildinId).get(0).buildingTitle;

                    // Each merged unit keeps its own copy of the building title, so every unit is
                    // updated and saved, not just the building row.
                    for (MergedUnit mu : MergedUnit.getMergedUnitsOfBuilding(spBuildinId)) {
                        mu.setBuildingTitle(title);
                        mu.update();
                    }
                }
                if (!notShowMessage) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.notification_update_building));
                    intent.putExtra("Body", String.valueOf(new JSONObject(messageData).get("msg")));
                    showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_update_building), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the delete-building notification built from the payload's "msg". No local row is
     * removed in this method.
     */
    private void deleteBuilding(String messageData, Context context) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("title", getResources().getString(R.string.notification_delete_building));
            intent.putExtra("Body", String.valueOf(new JSONObject(messageData).get("msg")));
            if (!notShowMessage)
                showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")), getResources().getString(R.string.notification_delete_building), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteBuildingUnit(String messageData, Context context) {
        try {
            // building_unit_id is parsed first. A missing or non-numeric value throws, is logged,
            // and leaves every row untouched.
            long buildingUnitId = Long.parseLong(String.valueOf(new JSONObject(messageData).get("building_unit_id")));
            MergedUnit mergedUnit = MergedUnit.get(buildingUnitId);
            if (!notShowMessage) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("add_new_building_unit_notification", "true");

                // The notification is built before the row is deleted. A payload without "msg"
                // while notifications are on throws here and skips the delete below.
                showNotification(this, String.valueOf(new JSONObject(messageData).get("msg")),
                        getResources().getString(R.string.notification_delete_unit),
                        intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
            }

            // A unit not stored locally is simply skipped, so repeated deletions do nothing.
            if (mergedUnit != null)
                mergedUnit.delete();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only shows a notification that opens MainActivity with the
     * "add_new_building_unit_notification" extra set to the string "true". No local data is
     * written.
     */
    private void addNewUnit(String messageData, Context context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("add_new_building_unit_notification", "true");
            if (!notShowMessage)
                showNotification(context, String.valueOf(new JSONObject(messageData).get("msg"))
                        , context.getResources().getString(R.string.notification_add_new_unit), intent,
                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows one auto-cancelling notification that opens the given intent. The sound settings come
     * first, then the Android 8+ channel, and each call uses a new id from notificationIds, so
     * notifications never replace one another. Any error is logged and swallowed.
     */
    public static void showNotification(Context context, String message, String title
            , Intent intent, int smallIcon, int largeIcon) {

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntent matching ignores extras but compares the action. A fresh action per call
        // keeps request code 0 from resolving to an earlier notification's pending intent and its
        // old extras.
        intent.setAction(gnerateNotificationId() + "");

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);
            mBuilder.setAutoCancel(true);

            setSilentOrDefault(context, mBuilder);

            mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            // The channel id must be on the builder before build() on Android 8+, so this call has
            // to come before notify.
            settingNotificationSdkAbove26(context, mBuilder, notificationManager);
            notificationManager.notify(notificationIds.incrementAndGet(), mBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static int gnerateNotificationId() {
        // The epoch milliseconds are cut to their low 32 bits, so the id can be negative and wraps
        // about every 49.7 days. For example, 1,700,000,000,000 ms becomes -807,049,216. Two calls
        // in the same millisecond return the same id.
        long i = new Date().getTime();
        int ar = (int) i;
        return ar;
    }

    /**
     * Fetches one factor from the server and shows a reminder that opens FactorDetailActivity with
     * the parsed factor as its "factor_extra". The request is skipped when forceOnline returns
     * true. A failed result, or bad JSON or encoding in the response, shows nothing.
     */
    private void getfactorData(Context context, Long factorId, String message, Long buildingId) {
        try {
            if (ApiAccess.forceOnline(context, 0, true))
                return;
            ApiCartable apiCartable = new ApiCartable(context);
            apiCartable.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object resultObject) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        BuildingCartableManager building;
                        try {
                            String response = new String((byte[]) resultObject, "UTF-8");
                            JSONObject object = new JSONObject(response).getJSONObject("data");
                            // buildingId is captured from the method's parameter and passed along,
                            // so the parsed factor is tied to the building named in the push
                            // payload.
                            building = BuildingCartableManager.parseFactor(object, buildingId);
                            Intent intent = new Intent(context, FactorDetailActivity.class);
                            intent.putExtra("factor_extra", building);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // This notification uses the factor large icon instead of the leaf
                            // icon the other cases use.
                            showNotification(context, message, getResources().getString(R.string.factor_pay_reminder), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_factor);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    }
                }
            });

            apiCartable.getFactorDataFromNotification(factorId);

        } catch (Exception ex) {
            new MessageToast(context, context.getString(R.string.try_again))
                    .show(0);
        }
    }

    /**
     * When the ALLOW_NOTIFICATION_SOUND preference is true or unset, default sound, vibration and
     * lights are applied along with the system notification sound. When it is false the builder is
     * left unchanged. This matters before Android 8, where the channel does not control sound.
     */
    public static void setSilentOrDefault(Context context, NotificationCompat.Builder mBuilder) {

        final boolean allowSound = Pref.get(context, "ALLOW_NOTIFICATION_SOUND", true);
        if (allowSound) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
    }

    /**
     * On Android 8 and later, creates or refreshes channel "10" and attaches the builder to it.
     * With sound allowed it is high importance with vibration and the default sound; otherwise it
     * is low importance, silent, with no vibration. Earlier versions skip all of this.
     */
    public static void settingNotificationSdkAbove26(Context context, NotificationCompat.Builder mBuilder, NotificationManager notificationManager) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;

            String channel_id = "10";
            final boolean allowSound = Pref.get(context, "ALLOW_NOTIFICATION_SOUND", true);
            if (allowSound) {
                channel = new NotificationChannel(channel_id, context.getString(R.string.bill_app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);

                AudioAttributes xc = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, xc);
            } else {
                channel = new NotificationChannel(channel_id, context.getString(R.string.bill_app_name), NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableVibration(false);
            }

            channel.setShowBadge(true);
            mBuilder.setChannelId(channel_id);

            // Android keeps a channel's importance and sound fixed once it exists. Creating id
            // "10" again only updates its name, so a different setting needs a different channel
            // id.
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Stores a server message as an unread MessageBox row, using the push's notification_id as the
     * row id. title, message, url and image are all required. Any failure, including a non-numeric
     * id, reports false to the server.
     */
    private void createNewMessageBox(String messageData, String notificatiId) {
        try {
            JSONObject jsonObj = new JSONObject(messageData);

            MessageBox messageBox = new MessageBox();
            long messageId = Long.parseLong(notificatiId);
            messageBox.setId(messageId);
            messageBox.setTitle(jsonObj.getString("title"));
            messageBox.setMessage(jsonObj.getString("message"));
            messageBox.setUrl(jsonObj.getString("url"));
            messageBox.setImageUrl(jsonObj.getString("image"));
            messageBox.setStatus(MessageBox.MessageStatus.unRead);
            // Stored through MessageBox.createIfNotExists, keyed by the notification id set above.
            MessageBox.createIfNotExists(messageBox);
            // Success is reported before the notification is shown. A notification error is
            // swallowed inside showNotification, so it does not turn this into false.
            setMessageBoxResponse(this, notificatiId, true);
            Intent intent = new Intent(this, MessageBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Only the title is shown, with an empty body. The notification opens the message box
            // screen.
            showNotification(this, "", messageBox.getTitle(), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (Exception ex) {
            setMessageBoxResponse(this, notificatiId, false);
            ex.printStackTrace();
        }
    }

    /**
     * Reports the MessageBox outcome to the server as a boolean. It is skipped when forceOnline
     * returns true, and unlike setNotificationResponse, errors are only logged, with no toast.
     */
    public void setMessageBoxResponse(Context context, String notificationId, Boolean notificationResponse) {
        try {
            if (ApiAccess.forceOnline(context, 0, false))
                return;
            ApiMessageBox userData = new ApiMessageBox(context);
            userData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object resultObject) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {

                    }
                }
            });
            userData.setMessageBoxResponse(notificationId, notificationResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes no server call. It builds an intent for BuildingUnitViewActivity with the building and
     * unit ids and shows it, unless notshowMessage is true.
     */
    private void getBuildingUnitData(Context context, String message, Long spBuildingId, Long unitId, boolean notshowMessage) {
        Intent intent = new Intent(context, BuildingUnitViewActivity.class);
        intent.putExtra("this_building", spBuildingId);
        intent.putExtra("unit_id", unitId);
        if (!notshowMessage)
            showNotification(this, message,
                    getResources().getString(R.string.notification_unit_status), intent,
                    R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
    }
/*
*
* call on new token for notification service
* */
    @Override
    public void onNewToken(@NonNull String s) {
        // The new token s is not used directly. GetGCM asks Firebase for the current instance
        // token and uploads that one.
        super.onNewToken(s);
        GetGCM(getApplicationContext());
    }

    /**
     * Uploads the token to the server. When forceOnline returns true the upload is skipped, with
     * no retry scheduled. An exception thrown while sending is only logged.
     */
    public static void sendToken(Context context, String token) {
        try {
            if (ApiAccess.forceOnline(context, 0, true))
                return;
            ApiNotifyToken userData = new ApiNotifyToken(context);
            userData.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object resultObject) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {

                    } else {
                        // A refused upload is sent again after a minute, not at once. GetGCM
                        // sends it from a new thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each refusal schedules another attempt, so uploads repeat every
                                // minute until the server accepts one.
                                GetGCM(context);
                            }
                        }, 60 * 1000);
                    }
                }
            });
            userData.send(token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the current Firebase instance id and, on success, uploads its token on a new
     * thread. If the task fails, no listener handles it and nothing is sent.
     */
    public static void GetGCM(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(final InstanceIdResult instanceIdResult) {
                // The success listener runs apart from the upload, and the new thread keeps the
                // upload off the listener's thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendToken(context, instanceIdResult.getToken());
                            Log.v("firebase token", "token sent");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        });
    }

}
