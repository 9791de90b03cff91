// Stand-in for Play services analytics (com.google.android.gms.analytics): no version of
// play-services-analytics resolves here. The campaign receiver of an analytics service: it takes
// the broadcast and does nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
