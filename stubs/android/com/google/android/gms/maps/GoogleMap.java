/*
 * Stand-in for the Google Play services class of the same name. Play services only work on a
 * device with Google's services installed, which no machine here has, so this plain replacement
 * holds just the members the app calls.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map without tiles: it keeps its markers and camera and shows them as views. Each marker is a
 * clickable row with its icon and position; a click fires the marker listener and, unless the
 * listener consumes it, centres the camera on the marker. A long press on the map gives the
 * long-click listener the camera's target. With the my-location layer on, the fixes Android's
 * LocationManager reports reach the my-location listener.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    final ScrollView view;
    private final Context context;
    private final TextView cameraLabel;
    private final LinearLayout markerViews;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLongClickListener longClickListener;
    private LocationListener locationListener;

    GoogleMap(Context context) {
        this.context = context;
        view = new ScrollView(context);
        view.setBackgroundColor(Color.rgb(232, 245, 233));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        cameraLabel = new TextView(context);
        cameraLabel.setPadding(16, 16, 16, 16);
        markerViews = new LinearLayout(context);
        markerViews.setOrientation(LinearLayout.VERTICAL);
        content.addView(cameraLabel);
        content.addView(markerViews);
        view.addView(content);
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) return false;
                // Unlike the Play services map, which passes the point that was pressed, this stub
                // always passes the camera's target.
                longClickListener.onMapLongClick(camera.target);
                return true;
            }
        };
        view.setOnLongClickListener(longClick);
        content.setOnLongClickListener(longClick);
        showCamera();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        TextView row = new TextView(context);
        row.setPadding(16, 16, 16, 16);
        row.setTextColor(Color.BLACK);
        row.setText(marker.getTitle() != null ? marker.getTitle() : format(marker.getPosition()));
        if (options.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(context.getResources(), options.getIcon().bitmap), null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener returns false the camera jumps to the marker at the current
                // zoom; the Play services map would also open the marker's info window, which this
                // stub never shows.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    camera = new CameraPosition(marker.getPosition(), camera.zoom);
                    showCamera();
                }
            }
        });
        marker.view = row;
        markerViews.addView(row);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        markerViews.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera changes at once, with no animation over time as in the Play services map, so
        // getCameraPosition returns the new position immediately.
        camera = update.position;
        showCamera();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationListener == null) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        } else if (!enabled && locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private void showCamera() {
        cameraLabel.setText(String.format(Locale.US, "Mapa: %s zoom %.0f", format(camera.target), camera.zoom));
    }

    private static String format(LatLng p) {
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }
}
