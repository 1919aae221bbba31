// Stand-in for Facebook's AppEventsLogger (SDK 3.x), an ad/telemetry service that can't be had here
// (the real one needs the app's Facebook id and Facebook's server): activating it does nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
