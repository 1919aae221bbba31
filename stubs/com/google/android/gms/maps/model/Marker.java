// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {
    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        // Only sets the flag. The real marker opens an info window.
        infoWindowShown = true;
    }
}
