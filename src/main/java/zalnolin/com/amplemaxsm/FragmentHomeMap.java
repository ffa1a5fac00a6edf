/*
 * Shows the current user's client addresses as pin markers on a Google map, and opens a client
 * screen when a marker is tapped. When the view is built, it warns if the GPS provider is off. It
 * then requests the embedded map asynchronously, and onMapReady stores the map and runs setUpMap.
 * setUpMap turns on the my-location layer and loads addresses only for a user whose data is
 * downloaded and whose first profile has id 2. hashItems links each marker to its address, so
 * onMarkerClick can serialize that address to JSON for the next activity. The my-location layer is
 * switched off once a fix is accurate enough, and onResume switches it back on.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentHomeMap extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    MapView mMapView;
    /**
     * Null until onMapReady delivers the map, so every method that uses it runs only after that
     * callback or checks for null first.
     */
    GoogleMap map;
    ArrayList<Address> arrAddress;
    /**
     * Filled by loadAddresses with one entry per placed marker; onMarkerClick looks the tapped
     * marker up here.
     */
    HashMap<Marker, Address> hashItems;
    User objUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home_map, container, false);

        try {
            // Created before anything else in the try block, so a failure in the user or GPS steps
            // below still leaves the map usable by loadAddresses and onMarkerClick.
            hashItems = new HashMap<Marker, Address>();

            objUser = new User();
            objUser.setContext(getActivity());
            objUser.findCurrentUser();

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean blnGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // The positive button, labelled Back, only closes the dialog, while the negative
            // button opens the system location settings screen.
            if (!blnGPS) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Gps");
                alertDialog.setMessage("La localizacion gps esta desabilitada, quieres activarla?");
                alertDialog.setPositiveButton("Back",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setNegativeButton("Go to Settings",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                alertDialog.create().show();
            }
        } catch (Exception ex) {
            // Any failure while loading the user or checking GPS is only logged, and the inflated
            // view is still returned.
            ex.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView1);
        // The map arrives later through onMapReady on the main thread, which is what actually
        // triggers setUpMap.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the map is usually not ready, so setUpMap returns without doing
        // anything. On later resumes this re-enables the location layer that onMyLocationChange
        // may have turned off.
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            setUpMap();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final Address objAddress;
        final String strDataAdd;
        Intent intentClient;
        Gson gson;

        // Every marker with a click listener was registered in hashItems by loadAddresses, so the
        // lookup finds its address.
        objAddress = hashItems.get(marker);

        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // Any field whose type is Client is left out of the JSON, and serializeNulls keeps
                // null fields as explicit JSON nulls.
                return (clazz == Client.class);
            }
        }).serializeNulls().create();

        intentClient = new Intent(getActivity(), ActivityClient.class);
        strDataAdd = gson.toJson(objAddress);
        intentClient.putExtra("Address", strDataAdd);
        getActivity().startActivity(intentClient);

        // Returning false lets the map also run its default marker behaviour after the activity is
        // started.
        return false;
    }

    @Override public void onMyLocationChange(Location location) {
        Log.d("MAP", String.format("Acurancy is %.2f", location.getAccuracy()));

        // Stop tracking once the fix is accurate enough
        if (location.getAccuracy() < 16f) {
            // Accuracy is in metres, so a fix of 12.5 stops tracking while 20.0 keeps it running.
            // Turning the layer off also ends further callbacks until onResume turns it back on.
            map.setMyLocationEnabled(false);
        }
    }

    private void loadAddresses() {
        Address address = new Address(objUser.Usr_Id);
        address.setContext(getActivity());
        arrAddress = address.getClientsAddresses();

        Marker mapMarker = null;

        for (Address objAddress : arrAddress) {
            // Addresses whose latitude text is "0.0" or empty get no marker, and the longitude is
            // parsed without its own check.
            if (!objAddress.Add_GPSLat.equals("0.0") && !objAddress.Add_GPSLat.equals("")) {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(objAddress.Add_GPSLat), Double.parseDouble(objAddress.Add_GPSLong)));
                // The pin is decoded near 100 dp and scaled to 27 by 40 dp. On a 480 dpi screen
                // that means decoding near 300 px, then scaling to 81 by 120 px.
                Bitmap bitmap = decodeSampledBitmapFromResource(R.drawable.ic_pin, dpToPx(100), dpToPx(100));
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, dpToPx(27), dpToPx(40), false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
                mapMarker = map.addMarker(markerOptions);
                hashItems.put(mapMarker, objAddress);
            }
        }

        if (hashItems.size() > 0) {
            // mapMarker still holds the last marker added in the loop, so the camera centres at
            // zoom 12 on the last placed address.
            LatLng latLng = new LatLng(Double.parseDouble(hashItems.get(mapMarker).Add_GPSLat), Double.parseDouble(hashItems.get(mapMarker).Add_GPSLong));

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng).zoom(12)
                    .build());

            map.animateCamera(cameraUpdate);
        }
    }

    private void setUpMap() {
        if (map != null) {
            map.setOnMarkerClickListener(this);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setOnMyLocationChangeListener(this);

            UserProfile objUserProfile = new UserProfile(objUser.Usr_Id);
            objUserProfile.setContext(getActivity());
            objUserProfile.loadByUserId();
            // The user's profile list is replaced by the single profile just loaded, and its first
            // entry decides whether addresses are shown.
            objUser.Profiles = new ArrayList<UserProfile>();
            objUser.Profiles.add(objUserProfile);

            if(objUser.checkDonwloadedData()) {
                if(objUser.Profiles.get(0).Prf_Id == 2) {
                    loadAddresses();
                }
            }
        }
    }

    /**
     * The first decode only reads the image size into options without allocating pixels. The
     * second decode, with inJustDecodeBounds back to false, returns the downsampled bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example for a 1200 by 1200 image with a 300 by 300 request: the first loop stops at 2
        // because 600/2 is not above 300. totalPixels is then 720000 against a cap of 180000, so
        // the second loop goes to 4, then 8, and returns 8.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            long totalPixels = width * height / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // densityDpi/160 is the scale factor; at 320 dpi, 27 dp becomes 54 px, with the fraction
        // truncated.
        int px = (int) (dp * (displayMetrics.densityDpi / 160f));
        return px;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setUpMap();
    }
}
