/*
 * Keeps process-wide helpers: a lazily opened ORMLite database helper, the installed version name,
 * the device's ANDROID_ID and a cache of four asset typefaces. Each cached field is filled on
 * first request and reused afterwards, so the plain getters return null until their loading call
 * has run.
 */
package com.lannedor.billpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;

import com.lannedor.billpay.data.db._DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class Static {


    private static SharedPreferences pref;

    private static _DatabaseHelper databaseHelper = null;

    /**
     * Only the first call's context is used; later calls return the cached helper whatever context
     * they pass.
     */
    public static _DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, _DatabaseHelper.class);
        }
        return getHelper();
    }

    /**
     * Returns null until getHelper(Context) has run, which the app does in onCreate.
     */
    public static _DatabaseHelper getHelper() {
        return databaseHelper;
    }


    public static String getCurrentVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup fails, pInfo stays null and this line throws NullPointerException.
        return pInfo.versionName;
    }

    /**
     * Reads ANDROID_ID, which survives reinstalls but changes on a factory reset.
     */
    public static String getDeviceId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }


    public static class Fonts {
        protected static Typeface font1;
        protected static Typeface fontBold;
        protected static Typeface fontMedium;
        protected static Typeface font_english;

        /**
         * Each face is created only while still null, so repeat calls are cheap and keep the first
         * instances.
         */
        public static void load(Context context) {
            if (font1 == null)
                font1 = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf");

            if (fontBold == null)
                fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans_Bold.ttf");

            if (fontMedium == null)
                fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans_Medium.ttf");

            if (font_english == null)
                font_english = Typeface.createFromAsset(context.getAssets(), "fonts/English_IRANSansMobile_Medium.ttf");
        }

        public static Typeface getFont1() {
            return font1;
        }

        public static Typeface getFontEnglish() {
            return font_english;
        }


        public static Typeface getFontBold() {
            return fontBold;
        }

        public static Typeface getfontMedium() {
            return fontMedium;
        }
    }
}
