/*
 * A singleton, created on first use, whose init() initializes Firebase with the application
 * instance and subscribes the device to the "Default" messaging topic. It logs on success and
 * prints any exception instead of throwing it.
 */
package com.lannedor.billpay.firebase;

import android.util.Log;

import com.lannedor.billpay.SabzpardazApp;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Singleton.
 */
public class FireBaseManager {

    private static FireBaseManager thisInstance;

    public static FireBaseManager getInstance() {
        if (thisInstance == null) {
            thisInstance = new FireBaseManager();
        }
        return thisInstance;
    }

    public void init() {
        try {
            subscribeDefaultTopic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeDefaultTopic() {
        try {
            // The default FirebaseApp is initialized first because FirebaseMessaging.getInstance()
            // needs it.
            FirebaseApp.initializeApp(SabzpardazApp.getInstance());
            FirebaseMessaging.getInstance().subscribeToTopic("Default");
            Log.d("FirebaseAnalytics", " : FireBaseManager init()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
