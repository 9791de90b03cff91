/*
 * Wraps the app's default SharedPreferences with typed get and set helpers and holds the key names
 * used across the app. Each setter opens a fresh editor and saves at once, so writes are never
 * batched. A key must always be read with the type it was written with, because SharedPreferences
 * throws ClassCastException on a mismatch. Objects are stored as JSON through CustomGson, lists as
 * comma-joined text and dates as epoch milliseconds.
 */
package com.lannedor.billpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.utils.gson.CustomGson;

import java.util.Date;
import java.util.List;

public class Pref {

    /**
     * The string, not the constant name, is what lands in the preferences file, so changing a
     * value orphans data already saved under the old string.
     */
    public static final String MY_CODE_REFERRER = "my_code_referrer";
    public static final String CODE_REFERRER_FOR_REGISTER = "code_referrer_for_register";
    public static final String GOOGLE_PLAY_VERSION = "google_play_version";

    public static final String SMS_ID = "Sms_Id";
    public static final String FirstTimeLaunch = "FirstTimeLaunch";
    public static final String GetUserDataSuccessfull = "GetUserDataSuccessfull";

    public static final String PREF_ALLOW_ALARM = "ALLOW_ALARM";

    public static final String PREF_ALLOW_RECIVESMS = "ALLOW_RECIVESMS";

    public static final String PREF_HAS_PASSWORD = "HAS_PASSWORD";
    public static final String PREF_APP_PASSWORD = "APP_PASSWORD";
    public static final String PREF_FINGERPRINT = "fingerprint";

    public static final String PREF_ALLOW_ALARM_LEFT_DAYS = "ALLOW_ALARM__LEFT_DAYS";

    public static final String PREF_TOKEN = "TOKEN";
    public static final String PREF_MOBILE_NUMBER = "MOBILE_NUMBER";

    public static final String PREF_ALLOW_NOTIFICATION_SOUND = "ALLOW_NOTIFICATION_SOUND";
    public static final String POINT_SERVICE_AVAILABE = "point_service_available";
    public static final String PLUS_MENU_ITEM = "plus_menu_item";
    public static final String DEFAULT_HOUSE_ID_SHOW_IN_HOME = "default_house_id_show_in_home";
    public static final String SAMPLE_CHARGE = "sample_charge";
    public static final String SHOW_ADMIN_INFO = "show_admin_info";
    public static final String MERCHANT_STATUS = "merchant_status";
    public static final String BUILDING_ROLE = "building_role";
    public static final String LAST_GET_STATIC_DATE_DATE = "last_get_static_date_date";
    public static final String GOOGLE_PLAY_DIALOG_SHOW = "google_play_dialog_show";


    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored, so a
     * failed write goes unnoticed.
     */
    public static void set(Context context, String key, String value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(key, value);
        e.commit();
    }

    public static String get(Context context, String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getString(key, defaultValue);
    }

    public static void set(Context context, String key, boolean value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void set(Context context, String key, long value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putLong(key, value);
        e.commit();
    }

    public static long get(Context context, String key, long defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Serialises the charge with the shared Gson instance; read it back with getObject using the
     * same key.
     */
    public static void setObject(Context context, String key, BuildingUnitCharge value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(key, CustomGson.getGson().toJson(value));
        e.commit();
    }

    /**
     * An absent key passes null to fromJson, which makes Gson return null, so callers must handle
     * a null charge.
     */
    public static BuildingUnitCharge getObject(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return CustomGson.getGson().fromJson(prefs.getString(key, null), BuildingUnitCharge.class);
    }

    /**
     * Each id is written followed by a comma, so {3, 7} is stored as "3,7," and an empty list as
     * an empty string. Anything parsing it back must tolerate the trailing comma.
     */
    public static void setArray(Context context, String key, List<Long> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        StringBuilder _id = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            _id.append(list.get(i));
            _id.append(",");
        }
        editor.putString(key, _id.toString());
        editor.commit();
    }

    /**
     * An absent key yields new Date(0), the epoch, not null. Null comes back only when reading
     * throws, for example when the key holds a non-long value.
     */
    public static Date getDate(Context context, String key) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return new Date(prefs.getLong(key, 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other setters this uses apply, which writes asynchronously. A null date throws
     * NullPointerException inside the try, which is only logged, leaving the old value in place.
     */
    public static void setDate(Context context, String key, Date date) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, date.getTime()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
