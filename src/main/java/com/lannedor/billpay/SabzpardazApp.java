/*
 * Sets up process-wide state at start-up and schedules the recurring broadcasts that drive bill
 * reminders and inbox reading. It stores itself as a static singleton, forces the Persian (Iran)
 * default locale, records screen density, starts analytics and crash reporting, and prepares the
 * bundled database. onCreate fixes the order: base state first, then the database copy before the
 * shared helper is opened, then work on stored bills. The static getters return defaults or null
 * if used before onCreate.
 */
package com.lannedor.billpay;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db._DatabaseHelper;
import com.lannedor.billpay.firebase.FireBaseManager;
import com.lannedor.billpay.receiver.AlarmFactorReciever;
import com.lannedor.billpay.receiver.AlarmReceiver;
import com.lannedor.billpay.receiver.AssignBillAlarm;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.receiver.ReadInboxReciever;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.fabric.sdk.android.Fabric;

import ir.metrix.sdk.Metrix;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SabzpardazApp extends Application {

    static final String METRIX_APP_ID = "YOUR_METRIX_APP_ID";
    /**
     * Stays 1.0 until initAppBase reads the real density, so toPx and toDpi called earlier return
     * unscaled values.
     */
    protected static float screen_density = 1.0f;
    private static SabzpardazApp instance;
    private static Context applicationContext;
    private Activity mCurrentActivity = null;


    public static SabzpardazApp getInstance() {
        return instance;
    }

    public static float getDensity() {
        return screen_density;
    }

    /**
     * Truncates toward zero: with density 2.75, toPx(10) is 27.5, cut to 27.
     */
    public static int toPx(float value) {
        return (int) (value * getDensity());
    }

    /**
     * Uses float division, so with density 2.75, toDpi(27) gives about 9.82 rather than an
     * integer.
     */
    public static float toDpi(int value) {
        return (value / getDensity());
    }

    public static Context getContext() {
        return applicationContext;
    }

    public void setContext(Context context) {
        applicationContext = context;
    }


    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    public void onCreate() {
        super.onCreate();

        initAppBase(this);
        initFireBase(this);
        initAppCenter();
        initAppFont();
        // Runs before Static.getHelper, so the shared helper is obtained after any first-run copy
        // of the database file.
        copyDatabase();
        startAlertCheckExpireDatePayBills();
        startAlertCheckExpireDateFactor();
        startAlertReadSms();

        //Open DataBase in this Point
        Static.getHelper(this);

        // Runs after the database is prepared and opened, and re-checks unpaid bills on every
        // launch.
        setPostponedPayBill();

        getStaticDataEveryWeek();

        Pref.set(this, Pref.GOOGLE_PLAY_VERSION, false);

        Metrix.initialize(this, METRIX_APP_ID);


    }

    public void startAlertReadSms() {
        PendingIntent pi;
        AlarmManager am;

        // Request code 0 is shared with the other alarms, but each intent targets a different
        // receiver class, so each PendingIntent stays distinct. Rescheduling with an equal
        // PendingIntent replaces the earlier alarm, so calling this on every launch does not stack
        // alarms.
        Intent alarmIntent = new Intent(this, ReadInboxReciever.class);

        pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // Get the AlarmManager service
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 60 * 60 * 1000, pi); // every 3 hours
    }

    public void startAlertCheckExpireDatePayBills() {

        // Defaults to true, so reminders are scheduled until the user stores false. When the flag
        // is false this method simply schedules nothing and cancels nothing.
        boolean isAlarmActive = Pref.get(getApplicationContext(), Pref.PREF_ALLOW_ALARM, true);
        if (isAlarmActive) {

            PendingIntent pi;
            AlarmManager am;

            Intent alarmIntent = new Intent(getBaseContext(), AlarmReceiver.class);

            pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

            // Get the AlarmManager service
            am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Targets 08:00:00 today. Launched at 09:30 it first fires tomorrow at 08:00; launched
            // at 07:00 it fires today at 08:00.
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.HOUR_OF_DAY, 8);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            //If the calculated time is less than current time, then add one day to it.
            if (Calendar.getInstance().after(startTime))
                startTime.add(Calendar.DATE, 1);

            // Inexact repeating lets the system shift and batch the daily delivery, so the
            // broadcast may arrive somewhat after 08:00.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
            // at the same hour: water, electricity and gas bills not yet joined to a house
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(this, 0, new Intent(getBaseContext(), AssignBillAlarm.class), 0));

        }
    }

    public void startAlertCheckExpireDateFactor() {

        PendingIntent pi;
        AlarmManager am;

        Intent alarmIntent = new Intent(getBaseContext(), AlarmFactorReciever.class);

        pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // Get the AlarmManager service
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar currentDate = Calendar.getInstance();

        Calendar dueDate = Calendar.getInstance();
        dueDate.set(Calendar.HOUR_OF_DAY, 20);
        dueDate.set(Calendar.MINUTE, 0);
        dueDate.set(Calendar.SECOND, 0);

        // Launched at 21:15 the first alarm is tomorrow at 20:00; launched at 19:00 it is today at
        // 20:00.
        if (currentDate.before(dueDate)) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        } else { //day +1
            // Calendar is lenient by default, so day 366 of a 365-day year rolls into January 1 of
            // the next year.
            dueDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR) + 1);
            am.setRepeating(AlarmManager.RTC_WAKEUP, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
    }

    private void initAppBase(SabzpardazApp instance) {

        SabzpardazApp.instance = instance;

        // Locale.setDefault changes date and number formatting for the whole process, including
        // libraries that use the default locale.
        Locale fa = new Locale("fa", "IR");
        Locale.setDefault(fa);

        // The stored context is the Application itself, so it lives as long as the process and
        // holds no activity.
        getInstance().setContext(instance);

        //calculate density
        screen_density = getResources().getDisplayMetrics().density;
    }

    public void setPostponedPayBill() {
        for (PayBill payBill : PayBill.getPayBillsStatistics().payableItems) {
            // Only bills that are both unpaid and flagged by isTwoMonthLast change. Each one is
            // marked Postponed and saved individually.
            if (payBill.State.equals(Bill.BillState.NoPayed) && payBill.isTwoMonthLast()) {
                payBill.State = Bill.BillState.Postponed;
                payBill.update();
            }
        }
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this release cannot be
        // relied on outside emulators.
        try {
            OpenHelperManager.releaseHelper();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Writes a static field on ConnectivityReceiver, so only one listener exists app-wide and each
     * call replaces the previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public static void initFabricCrashLythics(Context context) {
        Fabric.with(new Fabric.Builder(context)
                .kits(new Crashlytics())
                .debuggable(true)
                .build()
        );
    }

    /**
     * FireBaseManager is initialised first, and any exception in the block skips every later step,
     * including Crashlytics. The inner try keeps a failed user-id lookup from doing so.
     */
    public static void initFireBase(SabzpardazApp context) {

        try {
            FireBaseManager.getInstance().init();

            FirebaseApp.initializeApp(context);

            // Enable Google Analytics
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            try {
                mFirebaseAnalytics.setUserId(Static.getDeviceId(context));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            initFabricCrashLythics(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAppCenter() {

        // Starts App Center with its Analytics and Crashes modules. A start-up exception is
        // printed, and the app continues without them.
        try {
            AppCenter.start(this, "YOUR_APP_CENTER_SECRET", Analytics.class, Crashes.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initAppFont() {
        try {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/IRANSans_Medium.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyDatabase() {
        //Copy DataBase
        if (!_DatabaseHelper.checkdatabase(this)) {
            try {
                _DatabaseHelper.copydatabase(this);
                Log.v("*******", "database copied");
            } catch (IOException e) {
                e.printStackTrace();
            }
            OpenHelperManager.getHelper(this, _DatabaseHelper.class);
        }
    }

    private void getStaticDataEveryWeek() {

        // Pref.getDate returns the epoch when the key is missing, so on first launch the gap is
        // decades, days exceeds 7 and data is fetched at once. The null branch runs only if
        // reading throws.
        Date lastUpdateDate = Pref.getDate(this, Pref.LAST_GET_STATIC_DATE_DATE);

        if (lastUpdateDate == null) {
            lastUpdateDate = new Date();
            Pref.setDate(this, Pref.LAST_GET_STATIC_DATE_DATE, new Date());
        }

        long days;
        long mins;

        if (new Date().getTime() > lastUpdateDate.getTime()) {
            long differenceInMillis = new Date().getTime() - lastUpdateDate.getTime();
            // Integer division floors: a gap of 8.5 days gives 8 and triggers a fetch, while 7.9
            // days gives 7 and does not.
            days = differenceInMillis / (1000 * 60 * 60 * 24);
            mins = differenceInMillis / (1000 * 60);
        } else {
            // If the clock is set back before the stored date, the gap counts as zero days. No
            // fetch happens until now passes the stored date by at least 8 full days.
            days = 0;
        }

        if (days > 7) {
            Log.v("***start application***", "update static data after 1 month");
            GetUserDataActivity.getStaticDataFromServer(this, false, false, false);
            // The date is saved right after the call returns, so the next fetch waits at least
            // another 8 full days.
            Pref.setDate(this, Pref.LAST_GET_STATIC_DATE_DATE, new Date());
        }

    }
}
