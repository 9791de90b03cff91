/*
 * Forwards each broadcast it receives to two SDK receivers, first Metrix's referrer receiver and
 * then Google Analytics' campaign tracking receiver, so both see the same intent.
 */
package com.lannedor.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import ir.metrix.sdk.MetrixReferrerReceiver;

public class MetrixReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MetrixReferrerReceiver metrixReceiver = new MetrixReferrerReceiver();
        metrixReceiver.onReceive(context, intent);

        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
    }
}
