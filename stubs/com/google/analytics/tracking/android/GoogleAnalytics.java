// Stand-in for Google Analytics v2's GoogleAnalytics (telemetry, can't be had here): hands out trackers that do nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * trackingId is ignored here, while the real tracker sends its hits to that property.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
