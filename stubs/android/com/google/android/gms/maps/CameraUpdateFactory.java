/*
 * Stand-in for the Google Play services class of the same name. Play services only work on a
 * device with Google's services installed, which no machine here has, so this plain replacement
 * holds just the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
