/*
 * Signs a user in against a stub server, then walks from the main screen's settings fragment
 * through the about, contact and feedback screens. Settings changes are checked in two places: the
 * stored preferences and the main screen's navigation bar. The feedback text is checked both in
 * the list on screen and in what the stub server stored for that user.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.ScreenTexts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.StubServer;

/** Settings, then about, contact and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {
    private StubServer server;

    @Before
    public void signedIn() throws Exception {
        server = AppHost.startServer();
        // The same number the settings fragment's text and the server lookup at the end are
        // checked against.
        AppHost.signIn(server, "09121234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsThenAboutContactAndFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.actionBar.getSetting().performClick();
        // Runs the pending fragment transaction so the settings fragment's view exists in the
        // container before it is read.
        ShadowLooper.idleMainLooper();
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The fragment's text must begin with the signed-in mobile number.
        assertTrue(ScreenTexts.of(settings).startsWith("09121234567 | "));
        // A new user sees both building tabs, and the settings say so.
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton_building_both)).isChecked());
        ((RadioButton) settings.findViewById(R.id.radioButton_building_user)).performClick();
        ((RadioButton) settings.findViewById(R.id.radioButton_alarm_1day)).performClick();
        // Lets the clicks' effects run on the main looper before preferences and the navigation
        // bar are read.
        ShadowLooper.idleMainLooper();
        assertEquals("building_user", Pref.get(main, "building_role", ""));
        // With the user-only role chosen, the fourth navigation item is hidden.
        assertEquals(View.GONE, MainActivity.customNavigationBar.getItem4().getVisibility());
        // The default is 3, so a stored 1 can only come from the one-day choice.
        assertEquals(1L, Pref.get(main, "ALLOW_ALARM__LEFT_DAYS", 3L));

        main.findViewById(R.id.menu_item_about).performClick();
        // Screens.next returns the Intent the about menu item started, and the about screen is
        // built from it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Screens.next(main)).setup().get();
        assertTrue(ScreenTexts.of(about.getWindow().getDecorView()).contains("1.0 (1) "));
        about.contactusView.performClick();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertTrue(ScreenTexts.of(contact.getWindow().getDecorView()).contains(main.getString(R.string.sabzpardaz_phone)));
        contact.feedback.performClick();
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class,
                shadowOf(contact).getNextStartedActivity()).setup().get();
        feedback.edittetx_feedback.setText("لطفا قبض تلفن همراه را هم اضافه کنید");
        feedback.btn_continue.performClick();
        // Waits for the list to get an adapter, then idles so its rows are bound before their
        // texts are read.
        AppHost.waitUntil(() -> feedback.recyclerView.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenTexts.of(feedback.recyclerView).startsWith("لطفا قبض تلفن همراه را هم اضافه کنید | "));
        // The first feedback entry the stub stored for this user must carry the typed text under
        // the key content.
        Map<String, Object> sent = server.store().userByMobile("09121234567").feedback.get(0);
        assertEquals("لطفا قبض تلفن همراه را هم اضافه کنید", sent.get("content"));
    }
}
