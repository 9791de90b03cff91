package com.lannedor.billpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The README's run command: the stand-in server, then the app in Robolectric from its launcher,
 * SplashActivity, on as a user goes (intro, permissions, register with the mobile number given as
 * -Dmobile=… or the argument, the SMS code, sync) to MainActivity, printing the visible texts of each screen.
 * Only the host's part is here: the user's taps and typing, the system's permission answer, and
 * the SMS, read from the stand-in server that "sent" it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        if (args.length > 0)
            System.setProperty("mobile", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String mobile = System.getProperty("mobile", "09121234567");
        StubServer server = AppHost.startServer();
        try {
            Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            screen = show(open(next()));                       // EntryActivity: the intro pages
            ViewPager intro = screen.findViewById(R.id.view_pager);
            for (int page = 1; page < intro.getAdapter().getCount(); page++) {
                intro.setCurrentItem(page);
                show(screen);
            }
            screen.findViewById(R.id.start_btn).performClick();

            screen = show(open(next()));                       // SplashPermissionActivity
            screen.findViewById(R.id.btn_set).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

            screen = show(open(next()));                       // RegisterActivity
            ((TextView) screen.findViewById(R.id.edittext_mobile_number)).setText(mobile);
            ((CheckBox) screen.findViewById(R.id.privacy_checkbox)).setChecked(true);
            screen.findViewById(R.id.btn_enter).performClick();

            screen = show(open(next()));                       // VerificationActivity
            System.out.println("SMS to " + mobile + ": " + server.lastCode(mobile));
            ((TextView) screen.findViewById(R.id.edittext_verification_code)).setText(server.lastCode(mobile));
            screen.findViewById(R.id.btn_enter).performClick();

            screen = show(open(next()));                       // GetUserDataActivity: the sync
            while (!(screen instanceof MainActivity))
                screen = show(open(next()));
        } finally {
            server.stop();
        }
    }

    /** The next screen the app starts, once the server's answers have come in. */
    private static Intent next() {
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> {
            Intent i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getPackageName().equals("com.lannedor.billpay"))
                started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the screen's texts once the answers it asked for have had time to come in. */
    private static Activity show(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    /** The texts a user sees in the view and its children, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (!view.isShown())
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("\n   ").append(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
