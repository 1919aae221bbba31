// Stand-in for Facebook's AppEventsLogger, an ad/telemetry service that can't be had here:
// activating it (called under its shrunk name a) does nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void a(Context context) {
    }
}
