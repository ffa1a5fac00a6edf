package zalnolin.com.amplemaxsm.model;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;


public class UserTrackService extends Service {

    private final IBinder mBinder = new MyBinder();

    public static Activity ACTIVIDAD;
    private static int Usr_Id;
    private Timer timer;
    private static final int TIME_LOOP = 3 * 1000 * 60 * 5;
    private volatile Thread thread;

    //Objects used to get location services
    MyLocationListener mLocationListenerGPS;
    MyLocationListener mLocationListenerINTERNET;
    LocationManager mLocationManager;
    public int flag;
    int flagGPS;


    //Location Context
    private String Latitude;
    private String Longitude;
    private String Date;
    private String Hour;

    Location mLocation;

    Location currentLocation = null;

    @Override
    public void onCreate() {
        super.onCreate();
        InitService();
    }

    public void InitService() {
        //The handler moves the work from the timer thread to the thread that created the service,
        //where the location updates are requested
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            flagGPS = 0;

                            //relate a LocationManager instance with GPS and INTERNET services
                            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                            //If GPS and INTERNET services are DISABLE we have no access to get the location
                            if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                                flag = 0;
                            }else{
                                //If GPS or INTERNET is ENABLE we get the location contexts listening actively
                                //Instance our custom GPS listener class
                                flag = 1;
                                //The previous cycle's listeners are released before new ones are registered
                                if(mLocationListenerGPS != null){
                                    mLocationManager.removeUpdates(mLocationListenerGPS);
                                    mLocationManager.removeUpdates(mLocationListenerINTERNET);
                                }
                                mLocationListenerGPS = new MyLocationListener();
                                mLocationListenerINTERNET = new MyLocationListener();
                                mLocationListenerGPS.tag = 0;
                                mLocationListenerINTERNET.tag = 1;
                                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, mLocationListenerGPS);
                                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, mLocationListenerINTERNET);
                            }
                        }catch(Exception ex){}
                    }
                });
            }
        };
        //Time Loop
        timer.schedule(task, 0, TIME_LOOP);
    }

    static UserTrack objUserTrack;

    public static void establecerActividadPrincipal(Activity actividad, int userId) {
        ACTIVIDAD = actividad;
        Usr_Id = userId;
        objUserTrack = new UserTrack(userId);
        objUserTrack.setContext(ACTIVIDAD);
    }

    @Override
    public void onDestroy() {

        if(mLocationManager != null && flag == 1){
            mLocationManager.removeUpdates(mLocationListenerGPS);
            mLocationManager.removeUpdates(mLocationListenerINTERNET);
            stopThread();
        }else{ stopThread(); }

        if(timer != null){
            timer.cancel();
        }
    }

    public synchronized void stopThread(){
        if(thread != null){
            Thread moribund = thread;
            thread = null;
            moribund.interrupt();
        }
    }


    private class MyLocationListener implements LocationListener
    {
        public int tag;

        @Override
        //Stores the first accurate, slow-moving fix of the cycle and stops listening
        //until the timer runs again.
        public void onLocationChanged(Location loc) {
            if(loc != null) {
                if(flagGPS != 1){
                    //Precisión de las coordenadas entre 0 metros y 80. De todas maneras, android no garantiza que  estos valores sean exactos.
                    //Las coordenadas se obtienen de GPS o INTERNET
                    if(loc.getAccuracy() < 80 && loc.getSpeed() < 6.95 /*Menos de 25 KM por hora*/){
                        setCurrentLocation(loc);
                        SaveLocationInDB();

                        mLocationManager.removeUpdates(mLocationListenerGPS);
                        mLocationManager.removeUpdates(mLocationListenerINTERNET);

                        flagGPS = 1;
                    }
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    //Logs the start request and asks the system to restart the service if it is killed
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Servicio Track", "Received start id " + startId + ": " + intent);
        return START_STICKY;
    }

    //Returns whether a location provider was enabled on the last cycle
    public boolean isLocationOn(){

        if(flag == 1){
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        public UserTrackService getService() {
            return UserTrackService.this;
        }
    }

    //Returns the last stored Latitude and Longitude in an array
    public String[] GetLocation(){
        String[] loc = {Latitude, Longitude};
        return loc;
    }

    private void setCurrentLocation(Location location) {
        currentLocation = location;
        Latitude = String.valueOf(currentLocation.getLatitude());
        Longitude = String.valueOf(currentLocation.getLongitude());
    }

    private void SaveLocationInDB(){
        objUserTrack = new UserTrack(Usr_Id);
        objUserTrack.setContext(ACTIVIDAD);
        objUserTrack.Utr_Latitude=Latitude;
        objUserTrack.Utr_Longitude=Longitude;
        objUserTrack.Utr_Date=new Date();
        objUserTrack.Utr_CreatedDate=new Date();
        objUserTrack.insert();
        Log.d("SERVICE-GPS", "Saving GPS USER");
    }
}
