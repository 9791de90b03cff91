// Stand-in for Fabric (io.fabric.sdk.android), which no registry here serves.
// Written from the app's callers: only what they use.
package io.fabric.sdk.android;

/** A service that Fabric starts, such as Crashlytics. */
public abstract class Kit {
}
