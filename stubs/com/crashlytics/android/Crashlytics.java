// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics),
// a crash-report service that can't be had here: it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
