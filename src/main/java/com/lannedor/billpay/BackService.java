/*
 * A long-running background service whose only job is to listen for the
 * ACTION_BILL_PAYMENT_SUCCESS broadcast. onCreate registers a MobileBankBillPaymentReceiver for
 * that action, and binding is refused by returning null. START_STICKY asks the system to recreate
 * the service after it is killed, which re-runs onCreate and registers the receiver again.
 */
package com.lannedor.billpay;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lannedor.billpay.receiver.MobileBankBillPaymentReceiver;

public class BackService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter("ACTION_BILL_PAYMENT_SUCCESS");
        MobileBankBillPaymentReceiver billPaymentReceiver = new MobileBankBillPaymentReceiver();
        registerReceiver(billPaymentReceiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
