package com.crashlytics.android;

/** Stand-in for the Crashlytics kit of the crash-reporting service (see io.fabric.sdk.android.Fabric). */
public class Crashlytics {
}
