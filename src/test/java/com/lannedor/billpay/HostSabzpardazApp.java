package com.lannedor.billpay;

import android.provider.Settings;

/**
 * SabzpardazApp as the test host starts it. A device always has an ANDROID_ID (the app sends it as
 * its device_id header); Robolectric's settings have none, so the host sets one first.
 */
public class HostSabzpardazApp extends SabzpardazApp {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        super.onCreate();
    }
}
