/*
 * Subscribes itself to fused location updates and forwards each result to one caller-supplied
 * Callback. start stores the callback and client, then requests high-accuracy updates every 2000
 * ms only if fine location permission is granted. Otherwise it returns false without requesting.
 * stop unsubscribes the same instance.
 */
package zalnolin.com.amplemaxsm.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GpsManager extends LocationCallback {
    public interface Callback{
        void onLocationResult(LocationResult locationResult);
    }
    private FusedLocationProviderClient client;
    private Callback callback;

    /**
     * The permission check runs through checkLocationPermission, which lint cannot see, hence the
     * suppression. A null Looper delivers updates on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    public boolean start(Context context, Callback callback){
        this.callback = callback;
        client = LocationServices.getFusedLocationProviderClient(context);
        if (checkLocationPermission(context)){
            client.requestLocationUpdates(getLocationRequest(), this, null);
            return true;
        }else return false;
    }

    /**
     * Does nothing before start(), because client is assigned only there.
     */
    public void stop(){
        if (client != null) client.removeLocationUpdates(this);
        Log.d("GPS","----  STOP ------");
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // callback is set in start before any request, so it is non-null here.
        callback.onLocationResult(locationResult);
        Log.d("GPS","Accuracy: "+ locationResult.getLastLocation().getAccuracy()+ "Ubicacion: "+locationResult.getLastLocation().getLatitude()+","+locationResult.getLastLocation().getLongitude());
    }

    private boolean checkLocationPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationRequest getLocationRequest() {

        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000)
                .setFastestInterval(2000);
    }
}
