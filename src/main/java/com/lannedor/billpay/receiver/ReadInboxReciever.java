/*
 * Runs SmsUtil's new-SMS read on each broadcast it receives, but only when the READ_SMS permission
 * is already granted. Otherwise the broadcast is ignored.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lannedor.billpay.utils.SmsUtil;

public class ReadInboxReciever extends BroadcastReceiver
{
    public static final String permission_READ_SMS = "android.permission.READ_SMS";

	  @Override
	public void onReceive(Context context, Intent intent){
          if (ContextCompat.checkSelfPermission(context, permission_READ_SMS)==PackageManager.PERMISSION_GRANTED)
		  SmsUtil.readNewSmsJob(context, false, null);
	}
}
