/*
 * Lets the user pick one map point by long-pressing and returns it to the caller as a "Coords"
 * string extra. The map loads asynchronously, and this activity registers itself as the long-click
 * and location listener only once the map is ready. Each long press replaces the stored point and
 * the single marker. The add action returns RESULT_OK only after a point has been chosen, and the
 * Up button returns RESULT_CANCELED.
 */
package zalnolin.com.amplemaxsm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class ActivityAddCoordinate extends AppCompatActivity implements GoogleMap.OnMapLongClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    /**
     * Null until onMapReady; long clicks can only arrive after that, since the listener is set
     * there.
     */
    private GoogleMap map;
    /**
     * The last long-pressed point; null means none chosen yet, which blocks the add action.
     */
    private LatLng coords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //GENERAL
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coordinate);
        setToolbar();

        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        TextView lblTitle = (TextView) findViewById(R.id.add_coordinates_lblTitle);
        TextView lblSubTitle = (TextView) findViewById(R.id.add_coordinates_lblSubTitle);

        lblTitle.setTypeface(fontStyle);
        lblSubTitle.setTypeface(fontStyle);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.add_coordinates_map);
        // Delivers the map to onMapReady on the main thread once it is loaded.
        mapFragment.getMapAsync(this);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_add_coordinate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.menu_activity_add_coords_action_add:
                // With no point chosen the screen stays open and explains how to pick one.
                if (this.coords != null) {
                    Intent intent = getIntent();

                    // %f gives six decimals, for example "19.432608,-99.133209", always with a
                    // decimal point, so the comma only separates the two values.
                    intent.putExtra("Coords", String.format(Locale.US, "%f,%f", this.coords.latitude, this.coords.longitude));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Selecciona un punto presionando unos segundos en el mapa");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        this.coords = latLng;
        // Clearing first keeps at most one marker on the map, matching the single stored point.
        this.map.clear();

        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latLng.latitude, latLng.longitude));
        this.map.addMarker(options);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Enabling the location layer requires location permission at runtime; without it the Maps
        // API throws a SecurityException, so the layer stays off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            this.map.setMyLocationEnabled(true);
        // Both listeners are attached here, not in onCreate, because the map object exists only
        // from this point.
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMyLocationChangeListener(this);
    }

    @Override
    public void onMyLocationChange(Location location) {

    }
}
