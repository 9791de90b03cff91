package com.lannedor.billpay;

import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * SabzpardazApp as the test host starts it. A device always has an ANDROID_ID (the app sends it as
 * its device_id header); Robolectric's settings have none, so the host sets one first. A device
 * also starts the app in a new process, while the host runs every test in one JVM: the database
 * helper the last test's app left in static fields is dropped, so each test opens its own database.
 * The app starts AppCenter's crash reporting, which ends the process after an uncaught exception
 * in any thread unless a handler was set before it: on a device that ends the app, here it would
 * end the JVM that runs every test. So the host first sets the JVM's own behaviour, printing it.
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
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            });
        super.onCreate();
    }
}
