/*
 * Stand-in for the Google Play services class of the same name. Play services only work on a
 * device with Google's services installed, which no machine here has, so this plain replacement
 * holds just the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

/** Declared by the app but never created: the maps are shown by SupportMapFragment. */
public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
