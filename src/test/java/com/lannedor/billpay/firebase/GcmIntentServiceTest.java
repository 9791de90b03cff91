/*
 * Feeds RemoteMessages straight into onMessageReceived of a service built with Robolectric. It
 * then checks what each message leaves behind: the notifications in the shadow
 * NotificationManager, and the rows in PayBill, Province and MessageBox. Before each test, a stub
 * server starts and a user is signed in, so the service's own calls to the backend carry a token.
 * The server is stopped after each test.
 */
package com.lannedor.billpay.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Province;
import com.lannedor.billpay.data.retrofit.RetrofitClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Push messages as Firebase hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Signing in stores the mobile number and token that the service's requests and the sync
        // need.
        server = AppHost.startServer();
        AppHost.signIn(server, "09121234567");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test can start the server on the same port
        // again.
        server.stop();
    }

    /** A data message as the server sends it: {"message": {type, notification_id, data}}. */
    private static RemoteMessage push(String type, int id, String data) {
        // The payload is a JSON string under the key "message". For example, push("message", 4,
        // "{}") gives {"type":"message","notification_id":4,"data":{}}, with data inserted as raw
        // JSON.
        Bundle bundle = new Bundle();
        bundle.putString("message", "{\"type\":\"" + type + "\",\"notification_id\":" + id + ",\"data\":" + data + "}");
        return new RemoteMessage(bundle);
    }

    /** The texts of the notifications shown, as "title: text". */
    private static Set<String> shownNotifications(Context app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> shown = new HashSet<>();
        // Each notification becomes title, ": ", then text, so an empty text still leaves the
        // title and the separator.
        for (Notification n : shadowOf(manager).getAllNotifications())
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return shown;
    }

    @Test
    public void aMessageWithoutTheHideFlagIsShownAfterAHiddenOne() {
        Context app = RuntimeEnvironment.getApplication();
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        Bundle hidden = new Bundle();
        // This message is built by hand so it can carry the not_show_msg field with "0", which
        // push cannot add.
        hidden.putString("message", "{\"type\":\"building_admin_accepted_merchant\",\"notification_id\":11,"
                + "\"not_show_msg\":\"0\",\"data\":{\"msg\":\"پیام پنهان\"}}");
        service.onMessageReceived(new RemoteMessage(hidden));
        service.onMessageReceived(push("building_admin_accepted_merchant", 12, "{\"msg\":\"حساب شما تأیید شد\"}"));

        String title = app.getString(R.string.notification_accept_merchant);
        // Only the second message may show. The expected title comes from the string resource the
        // service uses for this type.
        assertEquals(Set.of(title + ": حساب شما تأیید شد"), shownNotifications(app));
    }

    @Test
    public void withSoundOffMessagesStillGoToAChannelThatShowsThem() {
        Context app = RuntimeEnvironment.getApplication();
        // Turns notification sound off before the service is created.
        Pref.set(app, "ALLOW_NOTIFICATION_SOUND", false);
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        service.onMessageReceived(push("message", 13, "{\"title\":\"اطلاعیه\",\"body\":\"سامانه به روز شد\",\"url\":\"\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Set.of("اطلاعیه: سامانه به روز شد"), shownNotifications(app));
        // Channel "10" must exist and not have importance NONE, so its notifications can still
        // appear.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel("10").getImportance());
    }

    @Test
    public void eachMessageTypeLandsWhereTheServicePutsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a bill the server holds and this phone does not
        RetrofitClient.getApiService(app).addBill("2110020018", "12550378", "خانه", "0", new HashMap<>()).execute();
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();

        service.onMessageReceived(push("sync_user_data", 1, "{}"));
        // The sync answers arrive on network threads, so the test waits, running the main looper,
        // until the bill is stored.
        AppHost.waitUntil(() -> PayBill.get(2110020018L, 12550378L) != null);

        service.onMessageReceived(push("update_province_company", 2,
                "{\"sp_city_id\":41,\"bill_id\":1,\"company_code\":678,\"city_name\":\"قم\"}"));
        // The update is stored at once: it can be read back by company code 678 and bill id 1
        // without waiting.
        assertEquals("قم", Province.get(678, 1).getCityName());

        service.onMessageReceived(push("message_box", 7003,
                "{\"title\":\"تخفیف\",\"message\":\"متن پیام\",\"url\":\"\",\"image\":\"\"}"));
        // A message_box push is saved under its notification_id and starts unread.
        assertEquals(MessageBox.MessageStatus.unRead, MessageBox.get(7003L).getStatus());

        service.onMessageReceived(push("message", 4, "{\"title\":\"اطلاعیه\",\"body\":\"سامانه به روز شد\",\"url\":\"\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> shown = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications())
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Only message_box and message produce notifications. The message_box one has an empty
        // text, and sync_user_data and update_province_company add none.
        assertEquals(Set.of("تخفیف: ", "اطلاعیه: سامانه به روز شد"), shown);
    }
}
