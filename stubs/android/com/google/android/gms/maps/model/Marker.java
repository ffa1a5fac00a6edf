/*
 * Stand-in for the Google Play services class of the same name. Play services only work on a
 * device with Google's services installed, which no machine here has, so this plain replacement
 * holds just the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final LatLng position;
    /** The row that shows this marker on the map. */
    public View view;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return null;
    }
}
