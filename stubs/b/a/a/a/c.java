// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric, shrunk to b.a.a.a.c), a telemetry
// service that can't be had here: it takes the kits it is given and does nothing.
package b.a.a.a;

import android.content.Context;

public class c {
    public static void a(Context context, Object... kits) {
    }
}
