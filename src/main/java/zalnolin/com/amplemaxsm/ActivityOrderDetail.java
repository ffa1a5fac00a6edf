/*
 * Shows one shipment order's detail screen and lets the user record arrival at the delivery
 * address (status 2), departure (status 3) or an incident. onCreate parses the "Detalle" JSON
 * extra, fills the header and list from the first orderDetail entry, loads the shipment track for
 * Shp_MovID, and enables the buttons from the order's status fields. GpsManager.Callback delivers
 * fixes into the location field, which onClick needs for the 1500 distance check before arrival
 * can be confirmed. A confirmed action runs UpdateEstatusTask, which calls UpdateEstatusOrden,
 * sets the track's open-order flags on success, and then lets the activity return RESULT_OK with
 * "Updated" = 1. The track's open-order flags block button actions while a different order is
 * open.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListOrderDetailAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarqueDetalle;
import zalnolin.com.amplemaxsm.model.GpsManager;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.ShipingTrack;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as three listeners at once: ViewHolderEvents for list rows (onItemClick does nothing),
 * View.OnClickListener for the buttons, and GpsManager.Callback for location fixes.
 */
public class ActivityOrderDetail extends AppCompatActivity implements ViewHolderEvents, View.OnClickListener, GpsManager.Callback{

    /**
     * Request code for ActivityOrderIncident; onActivityResult acts only on this code.
     */
    private final static int INCIDENT_ORDER = 1;
    /**
     * Request code shared by every requestPermissions call here so that onRequestPermissionsResult
     * can match both the first request and the re-request after the rationale dialog.
     */
    private final static int ALL_PERMISSION_RESULT = 1011;

    TextView lblTitle, lblToolbar1, lblToolbar2, lblToolbar3, lblToolbar4, lblTitleConfirm, lblTextConfirm;
    Button btnInicio, btnFin, btnOkConfirm, btnCancelConfirm,btnIncidente;
    RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ListOrderDetailAdapter adapter;
    /**
     * Parsed once in onCreate; orderDetail.get(0) is read throughout, so an empty orderDetail list
     * makes onCreate throw IndexOutOfBoundsException.
     */
    private ConsultaEmbarqueDetalle embarqueDetalle;
    /**
     * Most recent fix from onLocationResult; it stays null until the first callback, and the
     * arrival button refuses to proceed while it is null.
     */
    private Location location;
    private User objUser;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask runs
     * onPostExecute only after doInBackground returns, so the value is always set by then.
     */
    private ResultAPI<Boolean> responseUpdate;
    /**
     * Replaced every time a confirmation dialog is built; the OK and cancel listeners dismiss
     * whichever dialog this field holds when they run.
     */
    AlertDialog dialogConfirm;
    private GpsManager mGpsManager;
    /**
     * Open-order state of the whole shipment: onClick reads Spt_OrdenAbierta and
     * Spt_OrdenAbiertaId, and UpdateEstatusTask changes them after a successful update.
     */
    private ShipingTrack spt;
    int shipingId;
    int orderId;

    /**
     * permissions lists the location permissions asked for, permissionsToRequest is a copy built
     * in onCreate, and permissionsToRejeceted is rebuilt after each permission answer.
     */
    private ArrayList<String> permissionsToRequest, permissionsToRejeceted = new ArrayList<>(), permissions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        mGpsManager = new GpsManager();
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();
        // Date fields in the extra are parsed with this pattern; a date string in another format
        // makes fromJson throw instead of returning an object.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
        embarqueDetalle = gson.fromJson(getIntent().getStringExtra("Detalle"), ConsultaEmbarqueDetalle.class);
        shipingId = embarqueDetalle.shiping.Shp_Id;
        orderId = embarqueDetalle.orderDetail.get(0).Order.Ord_Id;
        setToolbar();
        Typeface style = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        lblTitle = (TextView) findViewById(R.id.order_detail_lblTitle);
        lblToolbar1 = (TextView) findViewById(R.id.order_detail_lbl1);
        lblToolbar2 = (TextView) findViewById(R.id.order_detail_lbl2);
        lblToolbar3 = (TextView) findViewById(R.id.order_detail_lbl3);
        lblToolbar4 = (TextView) findViewById(R.id.order_detail_lbl4);
        btnInicio = (Button)findViewById(R.id.order_detail_btnInit);
        btnFin = (Button)findViewById(R.id.order_detail_btnEnd);
        btnIncidente = (Button)findViewById(R.id.order_detail_btnIncident);
        lblTitle.setTypeface(style, Typeface.BOLD);
        lblToolbar1.setTypeface(style);
        lblToolbar2.setTypeface(style);
        lblToolbar3.setTypeface(style);
        lblToolbar4.setTypeface(style);
        // The ## fraction pattern caps output at two decimals and the minimum forces two, so
        // 1234.5 prints as "1,234.50" and 1234.567 as "1,234.57".
        DecimalFormat formatoNumber = new DecimalFormat("###,###,###.##");
        formatoNumber.setMinimumFractionDigits(2);
        lblToolbar1.setText(embarqueDetalle.orderDetail.get(0).Order.Ord_Folio);
        lblToolbar2.setText(embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarqueDesc);
        // The shown amount is Ord_Importe plus Ord_Impuestos, for example 1000 + 160 gives "$
        // 1,160.00".
        lblToolbar3.setText(String.format("$ %s", formatoNumber.format(embarqueDetalle.orderDetail.get(0).Order.Ord_Importe + embarqueDetalle.orderDetail.get(0).Order.Ord_Impuestos)));
        lblToolbar4.setText(embarqueDetalle.orderDetail.get(0).Order.Ord_ClienteNombre.trim());
        recycler = (RecyclerView)findViewById(R.id.order_detail_recy);
        layoutManager = new LinearLayoutManager(this);
        adapter = new ListOrderDetailAdapter();
        // The list shows the same orderDetail entries the header reads its first element from.
        adapter.arrOrderDetail = embarqueDetalle.orderDetail;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(this);
        btnInicio.setOnClickListener(this);
        btnFin.setOnClickListener(this);
        btnIncidente.setOnClickListener(this);

        spt = new ShipingTrack();
        spt.setContext(this);
        // The folio is trimmed before the lookup; onClick reads spt's open-order fields, so this
        // lookup runs before the buttons are wired to act.
        spt.find(embarqueDetalle.shiping.Shp_MovID.trim());

        // Worked cases: status 1 enables start and incident only; status 2 with
        // Ord_EstatusEmbarqueFin 0 enables incident and end; status 3 with Fin 0 enables only end;
        // any status with Fin not 0 keeps end disabled.
        btnInicio.setEnabled(embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarque != 1 ? false : true);
        btnIncidente.setEnabled(embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarque == 2 || embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarque == 1 ? true : false);
        btnFin.setEnabled(embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarqueFin == 0 && embarqueDetalle.orderDetail.get(0).Order.Ord_EstatusEmbarque > 1 ? true : false);

        // With the GPS provider off, a non-cancelable dialog is shown whose only button closes the
        // screen; show() does not block, so the permission request below still runs.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder( this );
            alertDialogBuilder.setTitle( "Gps" );
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("La localizacion gps esta desabilitada, es necesario activarla para ingresar el pedido").setPositiveButton( "Habilitar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.show();
        }

        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // permissions always holds the two location permissions, so on Android M and later the
        // request is always made and GPS starts only from onRequestPermissionsResult; earlier
        // versions grant them at install and start GPS at once.
        permissionsToRequest = new ArrayList<String>(permissions);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSION_RESULT);
        } else {
            mGpsManager.start(this, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen is hidden; onRestart starts them again when it
        // returns.
        mGpsManager.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // They start again when it comes back, if the permission is granted.
        mGpsManager.start(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the incident screen is acted on: it passes the "Updated" flag up
        // and closes this screen too, while other result codes leave it open.
        switch (requestCode) {
            case INCIDENT_ORDER:
                if(resultCode == RESULT_OK) {
                    // The launching intent is reused as the result data, so its original extras
                    // such as "Detalle" go back together with "Updated".
                    Intent intent = getIntent();
                    intent.putExtra("Updated", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The GPS menu item is consumed with no action; the home arrow closes the screen.
            case R.id.menu_client_gps:
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds the dialog without showing it and, as a side effect, stores its buttons and labels in
     * the activity fields, so callers set listeners on btnOkConfirm and btnCancelConfirm right
     * after calling; each call replaces the previous ones.
     */
    public AlertDialog loadDialogConfirm(String title, String text, String btnTextOk, String btnTextCancel) {
        Typeface style = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityOrderDetail.this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
        dialogBuilder.setView(dialogView);
        btnOkConfirm = (Button)dialogView.findViewById(R.id.dialogConfirm_btnOk);
        btnCancelConfirm = (Button)dialogView.findViewById(R.id.dialogConfirm_btnCancel);
        lblTitleConfirm = (TextView)dialogView.findViewById(R.id.dialogConfirm_lblTitle);
        lblTextConfirm = (TextView)dialogView.findViewById(R.id.dialogConfirm_lblText);
        lblTitleConfirm.setTypeface(style);
        lblTitleConfirm.setText(title);
        lblTextConfirm.setText(text);
        btnOkConfirm.setText(btnTextOk);
        btnCancelConfirm.setText(btnTextCancel);
        return dialogBuilder.create();
    }

    @Override
    public void onClick(View view) {

        // Runs before the switch for every click: when the track shows an open order other than
        // this one, nothing else happens; an open order that is this one passes.
        if(spt.Spt_OrdenAbierta == 1 && spt.Spt_OrdenAbiertaId != orderId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Mensaje");
            builder.setMessage("No es posible realizar la acción, existe una orden que aún no ha sido concluida");
            builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        switch (view.getId()) {
            case R.id.order_detail_btnInit:
                // Arrival needs a fix because validaDistancia measures from location; until the
                // first callback the user is asked to wait and press again.
                if(location == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderDetail.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Mensaje");
                    builder.setCancelable(false);
                    builder.setMessage("Obteniendo Geoposicion del usuario. Espere un momento");
                    builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                // The delivery point is compared against 1500, which distanceTo treats as meters;
                // an unparsable GPS string also lands here because validaDistancia then returns
                // false.
                if(!validaDistancia(embarqueDetalle.orderDetail.get(0).Order.Ord_EnvioDireccionGPS, 1500)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderDetail.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Mensaje");
                    builder.setMessage("No es posible realizar la acción, necesitas estar a una distancia máxima del punto de entrega de 100 mts");
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                // Only the SI button sends status 2; NO just closes the dialog, and neither can be
                // skipped because the dialog is not cancelable.
                dialogConfirm = loadDialogConfirm("Confirmar", "Desea confirmar llegada a dirección de entrega?, Una vez realizada esta acción no podrá modificarse", "SI", "NO");
                dialogConfirm.setCancelable(false);
                dialogConfirm.show();
                btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogConfirm.dismiss();
                        new UpdateEstatusTask().execute(2);
                    }
                });
                btnCancelConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogConfirm.dismiss();
                    }
                });


                break;
            case R.id.order_detail_btnEnd:
                // Departure sends status 3 and, unlike arrival, needs neither a location fix nor
                // the distance check.
                dialogConfirm = loadDialogConfirm("Confirmar", "Desea confirmar salida de dirección de entrega?, Una vez realizada esta acción no podrá modificarse", "SI", "NO");
                dialogConfirm.setCancelable(false);
                dialogConfirm.show();
                btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogConfirm.dismiss();
                        new UpdateEstatusTask().execute(3);
                    }
                });
                btnCancelConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogConfirm.dismiss();
                    }
                });


                break;
            case R.id.order_detail_btnIncident:
                // The incident screen gets the order folio under the "movId" key plus the shipment
                // and order ids, and reports back through INCIDENT_ORDER.
                Intent intent = new Intent(this, ActivityOrderIncident.class);
                intent.putExtra("movId", embarqueDetalle.orderDetail.get(0).Order.Ord_Folio);
                intent.putExtra("shipingId", shipingId);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, INCIDENT_ORDER);

                break;
        }
    }

    /**
     * Before Android M permissions are granted at install time, so this returns true there.
     */
    private boolean hasPermission(String perm) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {

        switch (requestCode) {
            case ALL_PERMISSION_RESULT:
                // Each permission is checked again with checkSelfPermission instead of reading the
                // results array. Rejections from an earlier answer are dropped first.
                permissionsToRejeceted.clear();
                // Each permission is rechecked with checkSelfPermission instead of reading the
                // results array.
                for(String perms : permissionsToRequest) {
                    if(!hasPermission(perms))
                        permissionsToRejeceted.add(perms);
                }
                if(permissionsToRejeceted.size() > 0) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only the first rejected permission decides whether to explain; if the
                        // system gives no rationale, the method falls through to break without
                        // starting GPS, so no fixes arrive until onRestart starts the manager
                        // again.
                        if(shouldShowRequestPermissionRationale(permissionsToRejeceted.get(0))) {
                            new AlertDialog.Builder(ActivityOrderDetail.this).setMessage("These permissions are mandatory to get your location. You need to allow them.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // OK asks again for just the rejected permissions
                                                // under the same request code, so the answer returns
                                                // to this same method.
                                                requestPermissions(permissionsToRejeceted.toArray(new String[permissionsToRejeceted.size()]),
                                                        ALL_PERMISSION_RESULT);
                                            }
                                        }
                                    }).setNegativeButton("Cancel",null).create().show();


                            return;
                        }
                    }
                } else {
                    // Every permission granted, so location updates start here.
                    mGpsManager.start(ActivityOrderDetail.this, this);
                }
                break;
        }

    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // getLastLocation takes the newest fix in the delivered batch and overwrites the previous
        // one.
        location = locationResult.getLastLocation();
    }

    /**
     * Expects "latitude,longitude" and returns whether the current fix lies within distanciaRango
     * meters; any parse failure returns false, for example "19.4,-99.1" parses, "19.4" throws
     * ArrayIndexOutOfBoundsException and null throws NullPointerException, both caught.
     */
    private boolean validaDistancia(String ordDireccionGPS, double distanciaRango) {
        // The provider name is only a label; only the coordinates set below are used.
        Location firstLocation = new Location("One");
        try {
            firstLocation.setLatitude(Double.parseDouble(ordDireccionGPS.split(",")[0]));
            firstLocation.setLongitude(Double.parseDouble(ordDireccionGPS.split(",")[1]));
        } catch (Exception e) {
            return false;
        }

        // distanceTo returns meters, and location is non-null here because the only caller checks
        // it first.
        float distance = firstLocation.distanceTo(location);


        return distance <= distanciaRango ? true : false;
    }

    /**
     * The Integer argument is the status to send (2 or 3); the returned status is not used by
     * onPostExecute, which reads responseUpdate instead.
     */
    private class UpdateEstatusTask extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen for the length of the network
            // call.
            progressDialog = new ProgressDialog(ActivityOrderDetail.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            // A nonzero error code shows the server message and keeps the screen open so the
            // action can be tried again.
            if(responseUpdate.getErrorCode() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderDetail.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setCancelable(false);
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok",null);
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderDetail.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Mensaje");
                builder.setCancelable(false);
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The result is set and the screen closed only when the user presses Ok on
                        // the success message.
                        Intent intent = getIntent();
                        intent.putExtra("Updated", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                builder.show();
            }

        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Builds the request from the current user's id and session token plus the shipment,
            // order and new status.
            SIGOapi api = new SIGOapi(ActivityOrderDetail.this, objUser.Usr_Demo);
            Map<String, String> params = new HashMap<String, String>();
            params.put("idUsuario", Integer.toString(objUser.Usr_Id));
            params.put("tokenSesion", objUser.Usr_SessionToken);
            params.put("shipingId", Integer.toString(shipingId));
            params.put("orderId", Integer.toString(orderId));
            params.put("estatus", Integer.toString(integers[0]));
            // getSync blocks, which is acceptable here because doInBackground runs off the main
            // thread.
            responseUpdate = api.getSync("ASM", "UpdateEstatusOrden", params);

            // The track's flags change only on success, so a failed call leaves the open-order
            // guard in onClick as it was.
            if (responseUpdate.getErrorCode() == 0) {
                // 2 opens the order on the shipment track, 3 closes it
                switch (integers[0]) {
                    case 2:
                        spt.Spt_OrdenAbierta = 1;
                        spt.Spt_OrdenAbiertaId = orderId;
                        break;
                    case 3:
                        spt.Spt_OrdenAbiertaId = 0;
                        spt.Spt_OrdenAbierta = 0;
                        break;
                }

                // Saves the changed open-order flags so that the guard in onClick sees this order
                // as open or closed.
                spt.update();

            }



            // The sent status is returned unchanged.
            return integers[0];
        }

    }

}
