/*
 * Stand-in for the Fabric SDK host (not served by any registry). It starts no kit and sends
 * nothing; the Crashlytics stand-in works without it.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
