/*
 * Checks how the app starts up on RuntimeEnvironment's application. On a fresh install it checks
 * which alarm receivers are scheduled, then walks from the splash through the intro and permission
 * screens to registration. With a stored login it first adds a bill on the stub server through the
 * app's own API client. It then follows splash, register and sync to the main screen and reads the
 * bill off its pager. Each screen is built from the Intent the previous one started, which next
 * takes from the application's queue.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.RunApp;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.receiver.AlarmFactorReciever;
import com.lannedor.billpay.receiver.AlarmReceiver;
import com.lannedor.billpay.receiver.AssignBillAlarm;
import com.lannedor.billpay.receiver.ReadInboxReciever;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The start: SabzpardazApp and the launcher, on a fresh install and with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Intents started by any screen are read from this application's shadow queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the stored-login test sets this, which is why stopServer checks for null.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    @Test
    public void aFreshInstallGoesFromTheSplashThroughTheIntroToRegister() {
        // Read before any activity is built, so these alarms come from the application's own
        // startup.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Set<String> scheduled = shadowOf(alarms).getScheduledAlarms().stream()
                .map(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()).collect(Collectors.toSet());
        // Compared as a set of receiver class names: exactly these four, with no others.
        assertEquals(Set.of(AlarmReceiver.class.getName(), AlarmFactorReciever.class.getName(), ReadInboxReciever.class.getName(),
                AssignBillAlarm.class.getName()), scheduled);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock by two seconds, so a delayed start of the next screen
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, next(EntryActivity.class)).setup().get();
        entry.findViewById(R.id.start_btn).performClick();
        SplashPermissionActivity permissions = Robolectric.buildActivity(SplashPermissionActivity.class,
                next(SplashPermissionActivity.class)).setup().get();
        permissions.findViewById(R.id.btn_ignore).performClick();
        ((MaterialBaseDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();

        // Only the class of the started screen is checked; the registration screen itself is never
        // built.
        next(RegisterActivity.class);
        assertFalse(Pref.get(app, "FirstTimeLaunch", true));
    }

    @Test
    public void aStoredLoginSyncsAndOpensTheHomeScreenWithTheUsersBillFromTheServer() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, "09121234567");
        // Ten days ahead: 10 × 86,400,000 ms added to now, formatted with a US locale so the
        // digits stay ASCII.
        Map<String, String> deadline = new HashMap<>();
        deadline.put("payment_dead_line", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 10 * 86_400_000L)));
        // execute() runs the call synchronously, so the bill exists on the server before the
        // splash starts.
        RetrofitClient.getApiService(app).addBill("12345671224", "125040554", "خانه", "0", deadline).execute();

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a stored login the splash still hands over to the register screen, which in turn
        // starts the sync screen.
        Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup();
        Robolectric.buildActivity(GetUserDataActivity.class, next(GetUserDataActivity.class)).setup();
        // A one-element array lets the lambda keep the Intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // Keeps taking from the application's queue until the sync screen has started its next
        // screen.
        AppHost.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Runs pending main-looper work so the bills pager is filled before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        String bills = RunApp.texts(main.findViewById(R.id.pager_bills));
        assertThat(bills, containsString("خانه"));
        // The bill id that was added, shown in Persian digits.
        assertThat(bills, containsString("۱۲۳۴۵۶۷۱۲۲۴"));
        assertThat(bills, containsString("1,250,000 ریال"));
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
