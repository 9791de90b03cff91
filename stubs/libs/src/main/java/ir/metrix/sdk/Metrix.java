// Stand-in for the Metrix analytics SDK (ir.metrix.sdk), which no registry here serves.
// An analytics service: it accepts the app's call and sends nothing anywhere.
package ir.metrix.sdk;

import android.app.Application;
import android.util.Log;

public class Metrix {

    private Metrix() {
    }

    public static void initialize(Application application, String appId) {
        Log.d("Metrix", "analytics stand-in: nothing is sent");
    }
}
