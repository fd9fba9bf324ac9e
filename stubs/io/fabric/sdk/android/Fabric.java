package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric's crash-reporting SDK, a service not had here: it notes the start; nothing is sent anywhere. */
public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
