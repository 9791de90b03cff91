/*
 * A Robolectric test of the app password lock, with a stub server that each test starts and stops.
 * It signs in and fakes an enrolled fingerprint, then sets a password from the settings and feeds
 * the password screen's result back to MainActivity. It then starts the app again and checks that
 * the lock screen rejects a wrong password, accepts the right one, and on a later start accepts a
 * successful biometric check.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.SettingItemSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.StubServer;

/** A password set in the settings locks the app until it is typed or a finger is laid on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordSetInSettingsLocksTheApp() throws Exception {
        AppHost.signIn(server, "09125556677");
        // The device has a fingerprint enrolled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Pref.set(main, "GetUserDataSuccessfull", true);

        // Settings: switching the password on opens PasswordActivity.
        main.actionBar.getSetting().performClick();
        // Idling attaches the settings screen so its switches can be found.
        shadowOf(Looper.getMainLooper()).idle();
        SettingItemSwitch passwordSwitch = main.findViewById(R.id.settingItem_SetPassword);
        passwordSwitch.getSwitchCompat().performClick();
        // Screens.next gives the intent that main asked to start.
        Intent passwordIntent = Screens.next(main);
        assertEquals(PasswordActivity.class.getName(), passwordIntent.getComponent().getClassName());
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, passwordIntent).setup().get();
        ((MaterialTextField) password.findViewById(R.id.password_combinedview)).getTextInputEditText().setText("4321");
        ((MaterialTextField) password.findViewById(R.id.confirm_password_combinedview)).getTextInputEditText().setText("4321");
        password.findViewById(R.id.btn_register).performClick();
        // With both fields matching, the password screen finishes as soon as register is clicked.
        assertTrue(password.isFinishing());
        // Robolectric does not pass results between activities, so the test hands RESULT_OK back
        // to main itself.
        shadowOf(main).receiveResult(passwordIntent, Activity.RESULT_OK, new Intent());
        assertTrue(passwordSwitch.getSwitchCompat().isChecked());
        assertEquals("4321", Pref.get(main, "APP_PASSWORD", null));
        // The fingerprint lock follows the password switch.
        SettingItemSwitch fingerprintSwitch = main.findViewById(R.id.settingItem_biometric);
        assertEquals(View.VISIBLE, fingerprintSwitch.getVisibility());
        // With a finger enrolled, turning the password on also shows the fingerprint switch and
        // turns it on.
        assertTrue(fingerprintSwitch.getSwitchCompat().isChecked());

        // The next start goes to the lock screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A fresh start screen sends a signed-in user with a password to LoginActivity.
        Intent loginIntent = Screens.next(register);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_fingerprint).getVisibility());
        EditText field = login.findViewById(R.id.edittext_password);
        field.setText("1111");
        login.findViewById(R.id.btn_enter).performClick();
        assertEquals("رمز عبور صحیح نیست", Screens.toast());
        // A wrong password only shows the toast and starts no screen.
        assertNull(Screens.next(login));
        field.setText("4321");
        login.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextName(login));

        // On the next start the enrolled finger opens the app as well.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Completes the pending biometric prompt successfully, and the idle that follows delivers
        // its callback.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), Screens.nextName(again));
    }
}
