// Stand-in for the Metrix analytics SDK (ir.metrix.sdk), which no registry here serves.
// The install-referrer receiver of an analytics service: it takes the broadcast and does nothing.
package ir.metrix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MetrixReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
