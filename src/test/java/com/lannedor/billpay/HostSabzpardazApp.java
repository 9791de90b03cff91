package com.lannedor.billpay;

import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * SabzpardazApp as the test host starts it. A device always has an ANDROID_ID (the app sends it as
 * its device_id header); Robolectric's settings have none, so the host sets one first. A device
 * also starts the app in a new process, while the host runs every test in one JVM: the database
 * helper the last test's app left in static fields is dropped, so each test opens its own database.
 */
public class HostSabzpardazApp extends SabzpardazApp {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        OpenHelperManager.setHelper(null);
        try {
            java.lang.reflect.Field helper = Static.class.getDeclaredField("databaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
