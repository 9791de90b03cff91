/*
 * Drives a new user through the whole sign-up flow against a stub server: the intro start button,
 * the permission screen and its ignore dialog, mobile registration, code verification and the
 * first data sync. The stub server is started before each test and stopped after it. Each screen
 * is built by hand from the Intent the previous screen started, which Screens.next reads. As a
 * result the screens run in the same chain the app forms. After each step the test checks what
 * that screen left behind in preferences, in the server's store and in the local PayBill table.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Intro pages, permission screen, register, verify, sync, main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set in setUp and stopped in tearDown; the test reads issued codes, users and bills back from
     * its store.
     */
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
    public void introRegisterVerifySyncOpensMain() {
        String mobile = "09121234567";
        // Intro pages: the start button leads to the permission screen, which (permissions
        // ignored) leads to registration.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(R.id.start_btn).performClick();
        Intent intent = Screens.next(entry);
        assertEquals(SplashPermissionActivity.class.getName(), intent.getComponent().getClassName());
        SplashPermissionActivity permission = Robolectric.buildActivity(SplashPermissionActivity.class, intent).setup().get();
        permission.findViewById(R.id.btn_ignore).performClick();
        ((MaterialBaseDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        // Screens.next skips started Intents that have no component, such as permission requests,
        // and so returns the registration screen's Intent.
        intent = Screens.next(permission);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The default here is true, so this assertion passes only if the flag was stored as false,
        // not merely left unset.
        assertFalse(Pref.get(permission, "FirstTimeLaunch", true));

        // A malformed number keeps the enter button off and is refused on the keyboard's Done.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        EditText number = register.findViewById(R.id.edittext_mobile_number);
        number.setText("9121234567");
        assertFalse(register.findViewById(R.id.btn_enter).isEnabled());
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("شماره موبایل صحیح را وارد نمائید", Screens.toast());
        // Refused input must start no screen. Null means no Intent with a component was left in
        // the queue.
        assertNull(Screens.next(register));

        number.setText(mobile);
        ((CheckBox) register.findViewById(R.id.privacy_checkbox)).setChecked(true);
        register.findViewById(R.id.btn_enter).performClick();
        AppHost.waitUntil(() -> server.lastCode(mobile) != null && shadowOf(register).peekNextStartedActivity() != null);
        intent = Screens.next(register);
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mobile, Pref.get(register, "MOBILE_NUMBER", null));

        // A wrong code is refused with the server's message; no token is kept.
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        EditText code = verify.findViewById(R.id.edittext_verification_code);
        code.setText("1");
        verify.findViewById(R.id.btn_enter).performClick();
        // The toast's text is compared as well as its presence, because the malformed number's
        // toast from earlier may still be the latest one. The null check comes first because
        // Screens.toast dereferences the latest toast.
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null && Screens.toast().equals("کد فعال سازی اشتباه است"));
        // With a null default, this fails if any token was stored for the wrong code.
        assertNull(Pref.get(verify, "TOKEN", null));

        // Types the very code the stub server issued for this number, so verification succeeds.
        code.setText(server.lastCode(mobile));
        verify.findViewById(R.id.btn_enter).performClick();
        AppHost.waitUntil(verify::isFinishing);
        intent = Screens.next(verify);
        assertEquals(GetUserDataActivity.class.getName(), intent.getComponent().getClassName());
        Store.User user = server.store().userByMobile(mobile);
        // The stored token must equal the one the server holds for this user.
        assertEquals(user.token, Pref.get(verify, "TOKEN", null));
        // Successful verification also finishes the registration screen that is still behind it.
        assertTrue(register.isFinishing());

        // The server holds a bill of this user (added on another device); the sync stores it.
        Store.Bill bill = new Store.Bill();
        bill.id = 77;
        // Tying the bill to the new user's id makes it one of this user's bills for the sync to
        // fetch.
        bill.userId = user.id;
        bill.number = "1234567890123";
        bill.payCode = "50000160";
        bill.created = "2020-01-01 10:00:00";
        // Added straight into the store, as another device would, before the sync screen is built
        // and asks for the bills.
        server.store().bills.add(bill);
        GetUserDataActivity sync = Robolectric.buildActivity(GetUserDataActivity.class, intent).setup().get();
        // The sync screen finishes itself once done; only after that is its started Intent read.
        AppHost.waitUntil(sync::isFinishing);
        assertEquals(MainActivity.class.getName(), Screens.nextName(sync));
        assertTrue(Pref.get(sync, "GetUserDataSuccessfull", false));
        assertEquals(1, PayBill.all().size());
        // The 13-digit bill number string comes back as a long billCode in the local table.
        assertEquals(1234567890123L, PayBill.all().get(0).billCode);
    }
}
