// Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves. A
// crash-reporting service: the app only hands it to Fabric; it sends nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
