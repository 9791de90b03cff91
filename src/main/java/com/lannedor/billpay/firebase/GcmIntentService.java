/*
 * Receives Firebase data messages for the billing app, reads the type and data from each one, and
 * runs the matching handler. Handlers update the local database, start server requests, or post
 * system notifications. Most handlers then report the outcome to the server through
 * setNotificationResponse, with "1" for success and "2" for a thrown exception. onMessageReceived
 * sets the notShowMessage field before it dispatches, and the handlers read that field to decide
 * whether to show anything. Every notification goes through showNotification, which applies the
 * sound preference and, on Android O and later, channel "10". A token refresh fetches the
 * registration token on a new thread and posts it with the device id.
 */
package com.lannedor.billpay.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Province;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.SmsUtil;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.BuildingUnitViewActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ListUserBoardActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MessageBoxActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.fragments.FragmentSetting;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Firebase creates this service and calls onMessageReceived for each delivered message. The
 * handlers' Retrofit calls are only enqueued, so their callbacks run after the handler has
 * returned and after the response code has been sent.
 */
public class GcmIntentService extends FirebaseMessagingService {
    /**
     * Each value is compared with the "type" field of an incoming message.
     * NEW_BUILDING_FACTOR_FOR_ADMIN and BUILDING_PAYMENT_SUCCESS are also used as boolean extra
     * keys on the intents that those handlers build for MainActivity.
     */
    public static final String SYNC_USER_DATA = "sync_user_data", BILL_UPDATE = "bill_update",
            HAVE_NEW_FACTOR = "have_new_factor", SYNC_STATIC_DATA = "sync_static_data",
            MESSAGE = "message", UPDATE_PROVINCE_COMPANY = "update_province_company",
            UPDATE_BUILDING_DATA = "update_building_data", DELETE_BUILDING = "delete_building",
            UPDATE_BUILDING_UNIT_OWNER = "update_building_unit_owner",
            DELETE_BUILDING_UNIT_OWNER = "delete_building_unit_owner",
            UPDATE_BUILDING_UNIT_TENANT = "update_building_unit_tenant",
            ADD_NEW_BUILDING_UNIT = "add_new_building_units", NEW_FEEDBACK_ANSWER = "new_feedback_answer",
            DELETE_BUILDING_UNIT_TENANT = "delete_building_unit_tenant",
            UNIT_STATUS_PERMISSION = "unit_status_permission", MESSAGE_BOX = "message_box",
            FACTOR_PAY_REMINDER = "factor_pay_reminder",
            UPDATE_BUILDING_BOARD = "update_building_board", BUILDING_ADMIN_CHANGES_NEW_USER = "building_admin_changes_new_user",
            BUILDING_ADMIN_CHANGES_OLD_USER = "building_admin_changes_old_user", ACCEPT_MERCHANT = "building_admin_accepted_merchant",
            NEW_BUILDING_FACTOR_FOR_ADMIN = "new_building_factor_for_admin", BUILDING_PAYMENT_SUCCESS = "building_payment_success",
            CHECK_USER_UNREAD_TASK = "check_user_unread_tasks";
    /**
     * Written by the background thread in GetGCM and not read anywhere else in this class.
     */
    String token;
    /**
     * Shared by every handler below and read after onMessageReceived sets it. It is reset for each
     * message.
     */
    boolean notShowMessage = false;

    /**
     * Gives each notification its own id. It starts from the clock, so a new process does not
     * reuse the ids of notifications still shown from an earlier one.
     */
    public static final AtomicInteger notificationCounter = new AtomicInteger((int) System.currentTimeMillis());


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v("GCM", "From: " + remoteMessage.getFrom());
        String notificationType, notId, notMessage, text = null;
        // A message with an empty data map leaves text null, so it is ignored and nothing is
        // reported to the server.
        if (remoteMessage.getData().size() > 0) {
            Log.v("GCM", "Message data payload: " + remoteMessage.getData());
            // The data map is turned into its string form and parsed as JSON. The parser then
            // needs a "message" entry that holds an object.
            text = String.valueOf(remoteMessage.getData());
        }
        if (text != null) {
            try {
                JSONObject jsonData = new JSONObject(text);
                // The envelope must carry "type", "data" and a numeric "notification_id". If any
                // of these cannot be read, control jumps to the outer catch and no response is
                // sent for the message.
                jsonData = jsonData.getJSONObject("message");
                notificationType = String.valueOf(jsonData.get("type"));
                notMessage = String.valueOf(jsonData.get("data"));
                notId = String.valueOf(jsonData.getLong("notification_id"));

                notShowMessage = false;
                if (jsonData.has("not_show_msg")) {
                    String not_show = jsonData.getString("not_show_msg");
                    // Set to true only when the value is exactly "0". A message without the key
                    // leaves the field false.
                    notShowMessage = not_show.equals("0");
                }

                // An unknown type falls to default and gets no response. MESSAGE_BOX reports
                // through setMessageBoxResponse instead of setNotificationResponse.
                switch (notificationType) {

                    case SYNC_USER_DATA:
                        try {
                            // syncUserData only enqueues a request, so "1" means the call was
                            // started or skipped by forceOnline. It does not mean the synced data
                            // was saved.
                            syncUserData(this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case BILL_UPDATE:
                        try {
                            // The data is parsed here only to read action_type. A missing
                            // action_type throws and reports "2" before addOrupdateBill runs.
                            JSONObject billDetails = new JSONObject(notMessage);
                            String actionType = String.valueOf(billDetails.get("action_type"));
                            addOrupdateBill(notMessage, notShowMessage, actionType);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case SYNC_STATIC_DATA:
                        try {
                            GetUserDataActivity.getStaticDataFromServer(this, true, false, false);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case MESSAGE:
                        try {
                            // showMessage catches JSONException itself, so a payload without
                            // title, body or url shows nothing and still reports "1".
                            showMessage(this, notMessage);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case UPDATE_PROVINCE_COMPANY:
                        try {
                            // addNewProvince passes its failure on, so a malformed payload reports
                            // "2". addNewUnit, deleteBuildingUnit, updateBuilding and
                            // deleteBuilding catch their own exceptions and still report "1".
                            addNewProvince(notMessage);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    // The owner, tenant and new-unit types share addNewUnit. That handler writes
                    // nothing to the local database; it only posts the add-unit notification.
                    case UPDATE_BUILDING_UNIT_OWNER:
                        try {
                            addNewUnit(notMessage, this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case UPDATE_BUILDING_UNIT_TENANT:
                        try {
                            addNewUnit(notMessage, this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case ADD_NEW_BUILDING_UNIT:
                        try {
                            addNewUnit(notMessage, this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case DELETE_BUILDING_UNIT_OWNER:
                        try {
                            // deleteBuildingUnit removes the local MergedUnit. Both the owner and
                            // the tenant deletion types use it.
                            deleteBuildingUnit(notMessage, this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case DELETE_BUILDING_UNIT_TENANT:
                        try {
                            deleteBuildingUnit(notMessage, this);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case UPDATE_BUILDING_DATA:
                        try {
                            updateBuilding(notMessage);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case BUILDING_ADMIN_CHANGES_NEW_USER:
                        try {
                            // The "msg" key is read only inside this branch. A suppressed message
                            // without "msg" therefore still reports "1".
                            if (!notShowMessage) {
                                Intent resIntent = new Intent(this, MainActivity.class);
                                resIntent.putExtra("title", getResources().getString(R.string.notification_change_admin_new_user));
                                resIntent.putExtra("Body", String.valueOf(new JSONObject(notMessage).get("msg")));

                                showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                        getResources().getString(R.string.notification_change_admin_new_user), resIntent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }

                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case BUILDING_ADMIN_CHANGES_OLD_USER:
                        try {
                            // deleteBuilding posts its own notification with the delete-building
                            // title. When messages are shown, this case therefore posts two
                            // notifications.
                            deleteBuilding(notMessage, this);

                            if (!notShowMessage) {
                                Intent resIntent = new Intent(this, MainActivity.class);
                                resIntent.putExtra("title", getResources().getString(R.string.notification_change_admin_old_user));
                                resIntent.putExtra("Body", String.valueOf(new JSONObject(notMessage).get("msg")));

                                showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                        getResources().getString(R.string.notification_change_admin_old_user), resIntent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }

                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case NEW_FEEDBACK_ANSWER:
                        try {
                            Intent intent = new Intent(this, UserFeedbackActivity.class);
                            // "msg" is read before the suppression check, so a missing "msg"
                            // reports "2" even when nothing would be shown.
                            String msg = String.valueOf(new JSONObject(notMessage).get("msg"));
                            if (!notShowMessage) {
                                showNotification(this, msg,
                                        getResources().getString(R.string.notification_feedback_response), intent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case DELETE_BUILDING:
                        try {
                            deleteBuilding(notMessage, this);

                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case HAVE_NEW_FACTOR:
                        try {
                            Intent intent = new Intent(this, MergedUnitDetailActivity.class);
                            // building_unit_id is required even when the notification is
                            // suppressed. It reaches MergedUnitDetailActivity as the long extra
                            // "houseId".
                            intent.putExtra("houseId", new JSONObject(notMessage).getLong("building_unit_id"));
                            if (!notShowMessage) {
                                showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                        getResources().getString(R.string.notification_new_factor_user), intent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case UPDATE_BUILDING_BOARD:
                        try {
                            if (!notShowMessage) {
                                long buildingId = new JSONObject(notMessage).getLong("building_id");
                                // The board screen needs a unit id, so it opens with the first
                                // merged unit stored for the building. With no local unit for that
                                // building, the notification opens MainActivity instead.
                                if (MergedUnit.getMergedUnitsOfBuilding(buildingId).size() > 0) {
                                    long unitId = MergedUnit.getMergedUnitsOfBuilding(buildingId).get(0).spMergedUnitId;
                                    Intent intent = new Intent(this, ListUserBoardActivity.class);
                                    intent.putExtra("unit_id", unitId);
                                    showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                            getResources().getString(R.string.notification_update_building_board), intent,
                                            R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);

                                } else {

                                    showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                            getResources().getString(R.string.notification_update_building_board), new Intent(this, MainActivity.class),
                                            R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                                }
                            }
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case ACCEPT_MERCHANT:
                        try {
                            Intent resIntent = new Intent(this, MainActivity.class);
                            String msg = String.valueOf(new JSONObject(notMessage).get("msg"));

                            if (!notShowMessage) {
                                showNotification(this, msg,
                                        getResources().getString(R.string.notification_accept_merchant), resIntent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);

                            }

                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case NEW_BUILDING_FACTOR_FOR_ADMIN:
                        try {
                            Intent intent = new Intent(this, MainActivity.class);
                            // MainActivity gets the building id and a flag named after this type,
                            // and uses them to choose which screen to show. building_id is
                            // required before the suppression check.
                            intent.putExtra("this_building", new JSONObject(notMessage).getLong("building_id"));
                            intent.putExtra(NEW_BUILDING_FACTOR_FOR_ADMIN, true);
                            if (!notShowMessage) {
                                showNotification(this, String.valueOf(new JSONObject(notMessage).get("msg")),
                                        getResources().getString(R.string.notification_new_factor_user), intent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case CHECK_USER_UNREAD_TASK:
                        try {
                            // Building the UnreadTaskUtil is the whole action; the instance is not
                            // kept. MainActivity.customNavigationBar is a static field read at
                            // this moment.
                            new UnreadTaskUtil(this, MainActivity.customNavigationBar, false, true);

                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case BUILDING_PAYMENT_SUCCESS:
                        try {
                            Intent intent = new Intent(this, MainActivity.class);
                            // The building id and the flag keyed by the type name are both put on
                            // the intent, so MainActivity sees the building id and the flag
                            // together.
                            intent.putExtra("this_building", new JSONObject(notMessage).getLong("building_id"));
                            intent.putExtra(BUILDING_PAYMENT_SUCCESS, true);
                            String msg = String.valueOf(new JSONObject(notMessage).get("msg"));
                            if (!notShowMessage) {
                                showNotification(this, msg,
                                        getResources().getString(R.string.notification_success_payment), intent,
                                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                            }
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            setNotificationResponse(this, notId, "2");
                        }
                        break;

                    case MESSAGE_BOX:
                        // There is no try here because createNewMessageBox catches every exception
                        // and sends its own success or failure response.
                        createNewMessageBox(notMessage, notId);
                        break;

                    case UNIT_STATUS_PERMISSION:
                        try {
                            JSONObject jsonObject = new JSONObject(notMessage);
                            // msg, building_id and building_unit_id are all read before the
                            // handler runs. Any missing key reports "2" and shows nothing.
                            getBuildingUnitData(this, jsonObject.getString("msg"),
                                    jsonObject.getLong("building_id"), jsonObject.getLong("building_unit_id"), notShowMessage);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                            e.printStackTrace();
                        }

                        break;

                    case FACTOR_PAY_REMINDER:
                        try {
                            JSONObject jsonObject = new JSONObject(notMessage);
                            String msg = jsonObject.getString("msg");
                            Long building_id = jsonObject.getLong("building_id");
                            // The reminder notification appears only after the factor request
                            // returns, which is after "1" has been sent. This type is shown
                            // whatever notShowMessage holds.
                            getFactorData(this, jsonObject.getLong("factor_id"), msg, building_id);
                            setNotificationResponse(this, notId, "1");
                        } catch (Exception e) {
                            setNotificationResponse(this, notId, "2");
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * nextValue may yield a JSONObject, a JSONArray or a plain value, and only an object is
     * handled. Anything else, or unparseable text, ends the method without a notification or an
     * exception.
     */
    private void addOrupdateBill(String billDetails, boolean notShowMessage, String actionType) {
        Object json;
        try {
            json = new JSONTokener(billDetails).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        if (json instanceof JSONObject) {
            PayBill payBill = GetUserDataActivity.parsePayBill((JSONObject) json);
            // The default text names the company and the price and is used for any action other
            // than "update" and "payment". "update" switches to a text with the company only, and
            // "payment" to one with the company and the price.
            String msg = "قبض جدید " + payBill.company.toFarsiString() + "، به مبلغ " +
                    payBill.getPriceTitle() + " ریال";

            String notificationTitle = payBill.company.toFarsiString();

            if (actionType.equals("update"))
                msg = "ویرایش اطلاعات قبض " + payBill.company.toFarsiString();
            else if (actionType.equals("payment"))
                msg = "پرداخت قبض " + payBill.company.toFarsiString() + "، به مبلغ " +
                        payBill.getPriceTitle() + " ریال";

            if (!notShowMessage) {
                // A payment whose bill isPayed() posts nothing. Every other shown case goes
                // through SmsUtil.sendNotification with the company name as the title.
                if (actionType.equals("payment") && payBill.isPayed()) {
                } else {
                    SmsUtil.sendNotification(this, payBill, notificationTitle, msg);
                }
            }
        }
    }

    private void showMessage(Context context, String message) {
        try {

            // The message is parsed once for each key, and title, body and url must all exist. A
            // missing url still throws and stops the notification.
            String title = String.valueOf(new JSONObject(message).get("title"));
            String body = String.valueOf(new JSONObject(message).get("body"));
            String url = String.valueOf(new JSONObject(message).get("url"));
            Intent intent = new Intent(this, MainActivity.class);

            // The same title and body go on the intent as extras, so MainActivity can show the
            // text when the notification is opened.
            intent.putExtra("title", title);
            intent.putExtra("Body", body);

            showNotification(context, body, title, intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void syncUserData(final Context context) {
        // When forceOnline returns true, no request is sent and the method returns at once.
        if (ApiAccess.forceOnline(context, 0, true))
            return;


        RetrofitClient.getApiService(context)
                .getUserSyncData().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Local user data is cleared only after a successful response with a body,
                        // so a failed or empty response leaves the stored data as it was.
                        FragmentSetting.clearUserData();
                        parseSyncData(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On a network failure a toast is shown on the given context, which is this
                // service when the call comes from onMessageReceived.
                new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });


    }

    /**
     * Each table is saved only when its key is present; a missing key skips just that table.
     */
    public static void parseSyncData(final Object response) {
        try {
            // The body arrives as a Gson-built object tree, so it is written back to JSON text
            // before org.json reads it.
            JSONObject parse = new JSONObject(CustomGson.getGson().toJson(response));

            // A body without "data", or one where it is not an object, throws here. All four
            // tables are then skipped and the error is only logged.
            JSONObject jData = (JSONObject) parse.get("data");
            if (jData.has("bills")) {
                GetUserDataActivity.saveToPayBillTable(String.valueOf(jData.get("bills")));
            }

            if (jData.has("unit")) {
                GetUserDataActivity.saveToMergedUnitTable(String.valueOf(jData.get("unit")));

            }
            if (jData.has("black_lists")) {
                GetUserDataActivity.saveToBlackList(String.valueOf(jData.get("black_lists")));
            }

            if (jData.has("building")) {
                GetUserDataActivity.saveToBuilding(String.valueOf(jData.get("building")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotificationResponse(final Context context, String notId, String response) {
        // This passes false to forceOnline, unlike syncUserData and getFactorData, which pass
        // true.
        if (ApiAccess.forceOnline(context, 0, false))
            return;

        RetrofitClient.getApiService(context)
                .setNotificationResponse(notId, response).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // The server's reply is not used; only the request matters.
                    response.body();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed report is not retried; the user only sees a try-again toast.
                new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * sp_city_id, bill_id, company_code and city_name are all required. If any is missing, no
     * province row is created and the exception goes on to the caller.
     */
    private void addNewProvince(String message) {
        try {
            Province province = new Province();


            // Each field parses the message again. A missing or non-integer key throws before
            // create(), so a province is written only when all four fields were set.
            province.setSpCityId(Integer.parseInt(String.valueOf(new JSONObject(message).getInt("sp_city_id"))));
            province.setBillId(Integer.parseInt(String.valueOf(new JSONObject(message).getInt("bill_id"))));
            province.setCompanyCode(Integer.parseInt(String.valueOf(new JSONObject(message).getInt("company_code"))));
            province.setCityName(String.valueOf(new JSONObject(message).get("city_name")));

            province.create();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing wraps the failure so that the UPDATE_PROVINCE_COMPANY case catches it and
            // reports "2".
            throw new RuntimeException(e);
        }
    }

    private void updateBuilding(String message) {
        try {

            Long thisBuildingId = new JSONObject(message).getLong("building_id");
            String newBuildingName = String.valueOf(new JSONObject(message).get("name"));

            // An id that is not stored locally ends the method with no change and no notification,
            // and the message still reports "1".
            Building thisBuilding = Building.get(thisBuildingId);

            if (thisBuilding != null) {
                String oldBuildingName = thisBuilding.getTitle();
                thisBuilding.setTitle(newBuildingName);

                thisBuilding.update();

                // Every merged unit of the building keeps its own copy of the building title. Each
                // one is rewritten so that unit lists show the new name.
                if (MergedUnit.getMergedUnitsOfBuilding(thisBuildingId).size() > 0) {
                    String oldBuildingName1 = MergedUnit.getMergedUnitsOfBuilding(thisBuildingId).get(0).buildingTitle;
                    for (MergedUnit mergedUnit : MergedUnit.getMergedUnitsOfBuilding(thisBuildingId)) {
                        mergedUnit.setBuildingTitle(newBuildingName);
                        mergedUnit.update();
                    }
                }
                // The notification is posted only after the building and its units have been saved
                // with the new title.
                if (!notShowMessage) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.notification_update_building));
                    intent.putExtra("Body", String.valueOf(new JSONObject(message).get("msg")));

                    showNotification(this,
                            String.valueOf(new JSONObject(message).get("msg")),
                            getResources().getString(R.string.notification_update_building),
                            intent,
                            R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteBuilding(String message, Context context) {
        try {

            // "msg" is read while the intent is built, before the suppression check. A payload
            // without "msg" therefore ends in the catch with nothing shown.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("title", getResources().getString(R.string.notification_delete_building));
            intent.putExtra("Body", String.valueOf(new JSONObject(message).get("msg")));

            if (!notShowMessage) {
                showNotification(this, String.valueOf(new JSONObject(message).get("msg")),
                        getResources().getString(R.string.notification_delete_building), intent,
                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteBuildingUnit(String message, Context context) {

        try {
            // building_unit_id is required. A missing or non-numeric value throws before anything
            // is shown or deleted.
            Long thisBuildingUnitId = new JSONObject(message).getLong("building_unit_id");
            MergedUnit mergedUnit = MergedUnit.get(thisBuildingUnitId);

            // The notification comes before the delete. A shown message without "msg" throws here,
            // and then the unit is not deleted.
            if (!notShowMessage) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("add_new_building_unit_notification", "true");
                showNotification(this, String.valueOf(new JSONObject(message).get("msg")),
                        getResources().getString(R.string.notification_delete_unit), intent,
                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
            }
            // A unit that is not stored locally skips the delete, and the notification is still
            // shown.
            if (mergedUnit != null)
                mergedUnit.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addNewUnit(String message, Context context) {

        try {
            Intent intent = new Intent(context, MainActivity.class);
            // This string extra is the same one that deleteBuildingUnit sets, so MainActivity sees
            // the same marker after a unit is added or removed.
            intent.putExtra("add_new_building_unit_notification", "true");
            if (!notShowMessage) {
                showNotification(context, String.valueOf(new JSONObject(message).get("msg")),
                        context.getResources().getString(R.string.notification_add_new_unit), intent,
                        R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(Context context, String message, String title, Intent resultIntent, int notSmallIcon, int notBigIcon) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to an instance of the target activity that is
        // already at the top of the stack, instead of stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each call reads the clock again, so the action and the PendingIntent request code can
        // differ by a millisecond. The action only needs to be unique:
        // PendingIntents that match on action and request code would otherwise be merged, and
        // FLAG_UPDATE_CURRENT would replace the extras of an older notification.
        resultIntent.setAction("" + generateNotificationId());
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(notSmallIcon)
                    .setContentTitle(title)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            notBigIcon))
                    .setContentIntent(PendingIntent.getActivity(context, generateNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);

            mBuilder.setAutoCancel(true);
            // The sound preference is applied before the channel, so on Android O and later the
            // channel settings decide the sound.
            setSilentOrDefault(context, mBuilder);
            mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            // The channel id must be on the builder before build() runs, or the notification would
            // carry no channel on Android O and later.
            settingNotificationSdkAbove26(context, mBuilder, notificationManager);
            // Each call takes the next counter value as its id, so a new notification does not
            // replace one still shown. The int counter wraps from Integer.MAX_VALUE to
            // Integer.MIN_VALUE.
            notificationManager.notify(notificationCounter.incrementAndGet(), mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int generateNotificationId() {
        long millis = System.currentTimeMillis();
        // The cast keeps only the low 32 bits of the clock. For example 2^32 + 5 becomes 5 and
        // 2^31 becomes -2147483648, so the result can be negative, and two calls in the same
        // millisecond return the same value.
        return (int) millis;
    }

    private void getFactorData(final Context context, Long factorId, final String msg, final Long buildingId) {
        // When forceOnline returns true, no request is made and no reminder notification appears.
        if (ApiAccess.forceOnline(context, 0, true))
            return;
        RetrofitClient
                .getApiService(context)
                .getFactorDataFromNotification(factorId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject parse = new JSONObject(CustomGson.getGson().toJson(response.body()));
                                    // A reply without a "data" object throws JSONException, which
                                    // is only logged, and no notification is shown.
                                    JSONObject jData = parse.getJSONObject("data");

                                    // The parsed factor goes on the intent whole, so
                                    // FactorDetailActivity opens without another request. The
                                    // building id from the push message is passed into the parse.
                                    BuildingCartableManager buildingCartableManager = BuildingCartableManager.parseFactor(jData, buildingId);
                                    Intent intent = new Intent(context, FactorDetailActivity.class);
                                    intent.putExtra("factor_extra", buildingCartableManager);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                    showNotification(context, msg,
                                            getResources().getString(R.string.factor_pay_reminder), intent,
                                            R.mipmap.notification_icon_small, R.mipmap.notification_icon_factor);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    public static void setSilentOrDefault(Context context, NotificationCompat.Builder mBuilder) {
        // The preference defaults to true, so sound is on until the user turns it off.
        boolean isAllowSound = Pref.get(context, "ALLOW_NOTIFICATION_SOUND", true);
        // When sound is off, nothing is set and the builder keeps its own defaults. Below Android
        // O, that is the only place the preference takes effect.
        if (isAllowSound) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
    }

    public static void settingNotificationSdkAbove26(Context context, NotificationCompat.Builder mBuilder, NotificationManager notificationManager) {
        // Channels exist only from Android O, so older versions skip this method and rely on the
        // builder defaults set earlier.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean isAllowSound = Pref.get(context, "ALLOW_NOTIFICATION_SOUND", true);
            NotificationChannel notificationChannel;
            if (isAllowSound) {
                // Both branches create the channel with the same id, "10". Every notification from
                // this class is posted to that one channel, and the channel is created again on
                // each call.
                notificationChannel = new NotificationChannel("10", context.getString(R.string.bill_app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            } else {
                // With sound off, the channel is set to low importance, with no sound and no
                // vibration.
                notificationChannel = new NotificationChannel("10", context.getString(R.string.bill_app_name), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
            }

            notificationChannel.setShowBadge(true);
            mBuilder.setChannelId("10");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void createNewMessageBox(String notMessage, String notId) {
        try {
            JSONObject messageBox = new JSONObject(notMessage);
            MessageBox message = new MessageBox();
            // notId came from getLong in onMessageReceived, so parseLong accepts it. The stored
            // message takes the push notification's id.
            message.setId(Long.parseLong(notId));
            // title, message, url and image are all required. A missing one throws and reports
            // failure before anything is stored.
            message.setTitle(messageBox.getString("title"));
            message.setMessage(messageBox.getString("message"));
            message.setUrl(messageBox.getString("url"));
            message.setImageUrl(messageBox.getString("image"));
            message.setStatus(MessageBox.MessageStatus.unRead);

            // A repeated delivery carries the same id into createIfNotExists.
            MessageBox.createIfNotExists(message);

            // Success is reported right after the store and before the notification.
            // showNotification catches its own errors, so a failed display cannot turn this into a
            // failure report.
            setMessageBoxResponse(this, notId, true);

            Intent intent = new Intent(this, MessageBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The body text is empty and only the title is shown. This notification ignores
            // notShowMessage.
            showNotification(this, "", message.getTitle(), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        } catch (Exception e) {
            setMessageBoxResponse(this, notId, false);
            e.printStackTrace();
        }
    }

    public void setMessageBoxResponse(final Context context, String notId, Boolean response) {
        if (ApiAccess.forceOnline(context, 0, false))
            return;

        RetrofitClient.getApiService(context)
                .setMessageBoxResponse(notId, response ? "1" : "2").enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    response.body();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Unlike the other calls, a failure here shows no toast and is only logged.
                t.printStackTrace();
            }
        });
    }

    private void getBuildingUnitData(Context context, String message, Long buildingId, Long unitId, boolean notShowMessage) {

        // This method sends no request. It only builds an intent to the unit view with the
        // building and unit ids that the push message carried.
        Intent intent = new Intent(context, BuildingUnitViewActivity.class);
        intent.putExtra("this_building", buildingId);
        intent.putExtra("unit_id", unitId);

        if (!notShowMessage) {
            // The notification uses this service's context and resources, not the context passed
            // in.
            showNotification(this, message, getResources().getString(R.string.notification_unit_status), intent, R.mipmap.notification_icon_small, R.mipmap.notification_icon_leaf);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The new token in s is not used. GetGCM asks FirebaseInstanceId for the current token
        // again.
        GetGCM();
    }

    public static void sendToken(final Context context, final String token) {
        if (ApiAccess.forceOnline(context, 0, true))
            return;
        RetrofitClient.getApiService(context)
                .addGsmRegisterID(token, Static.getDeviceId(context)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only an unsuccessful response that still has a body makes this method call
                // itself again with the same token.
                if (!response.isSuccessful() && response.body() != null) {
                    sendToken(context, token);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    /*Getting registration token*/
    private void GetGCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is fetched on a new thread rather than the thread onNewToken runs
                    // on. The try also covers sendToken's synchronous part, so failures there are
                    // only logged.
                    token = FirebaseInstanceId.getInstance().getToken();
                    sendToken(getApplicationContext(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
