// Stand-in for Google Analytics v2's Tracker (telemetry, can't be had here): sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    public void sendView(String screenName) {
    }
}
