// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), a telemetry
// service that can't be had here: it takes the kits it is given and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns nothing and starts no kits, whereas Fabric's own with sets up the given kits and
     * returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
