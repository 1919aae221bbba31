// Stand-in for Google Analytics v2's own Log (the SDK's logger, can't be had here): logs nothing.
package com.google.analytics.tracking.android;

public class Log {
    public static void i(String message) {
    }
}
