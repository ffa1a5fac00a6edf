/*
 * Shows the orders of one shipment, picked by the MovID and MovIDSIGO intent extras, and lets the
 * user start it, report an incident or finish it. onCreate sets up the views and starts
 * LoadShipingDetail, whose background call fills responseEmbarqueD; its onPostExecute then fills
 * the adapter and sets shipingId, pendientes, the status label and which buttons are enabled.
 * Start and finish each go through a confirm dialog and then UpdateEstatusTask, sending status 2
 * or 3. After a success message is acknowledged, or when the order-detail or incident screen
 * returns RESULT_OK, the detail is loaded again so the buttons match the new state.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListShipingDetailAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarqueDetalle;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for its own three buttons and, through ViewHolderEvents, for the
 * adapter rows.
 */
public class ActivityShipingDetail extends AppCompatActivity implements ViewHolderEvents, View.OnClickListener {

    TextView lblTitle;
    RecyclerView recycler;
    TextView lblToolbar1;
    TextView lblToolbar2;
    Button btnInicio;
    Button btnIncidente;
    Button btnFin;

    private LinearLayoutManager layoutManager;
    private ListShipingDetailAdapter adapter;
    private User objUser;
    /**
     * Written on the worker thread by LoadShipingDetail and read only in that task's
     * onPostExecute. It stays null until the first load completes.
     */
    private ResultAPI<ConsultaEmbarqueDetalle> responseEmbarqueD;
    private ResultAPI<Boolean> responseUpdate;
    private String movId;
    private String movIdSIGO;
    /**
     * Taken from the first row of the latest load that returned rows. It stays 0 before then, and
     * a failed or empty load keeps the previous value.
     */
    private int shipingId;
    /**
     * This is the same list instance handed to the adapter, so row positions from onItemClick
     * index it directly.
     */
    private ArrayList<ConsultaEmbarqueDetalle> arrEmbarqueDetalle;

    /**
     * Request codes for the two child screens. onActivityResult treats both the same way.
     */
    private static final int UPDATED_ESTATUS_ORDER = 1;
    private static final int INCIDENT_SHIPING = 2;

    AlertDialog dialogConfirm;
    Button btnOkConfirm;
    Button btnCancelConfirm;
    TextView lblTitleConfirm;
    TextView lblTextConfirm;
    /**
     * Set to 0 when every order meets the finish condition and to 1 otherwise. It is passed on to
     * the incident screen.
     */
    private int pendientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiping_detail);

        // The current user is resolved before any task starts, because both tasks send Usr_Id and
        // Usr_SessionToken and build SIGOapi with Usr_Demo.
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        movId = getIntent().getStringExtra("MovID");
        movIdSIGO = getIntent().getStringExtra("MovIDSIGO");

        setToolbar();

        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/mank.ttf");
        lblTitle = (TextView) findViewById(R.id.shiping_detail_lblTitle1);
        lblToolbar1 = (TextView) findViewById(R.id.shiping_detail_lbl1);
        lblToolbar2 = (TextView) findViewById(R.id.shiping_detail_lbl2);

        btnInicio = (Button) findViewById(R.id.shiping_detail_btnInit);
        btnIncidente = (Button) findViewById(R.id.shiping_detail_btnIncident);
        btnFin = (Button) findViewById(R.id.shiping_detail_btnEnd);


        lblTitle.setTypeface(typeface);
        lblToolbar1.setTypeface(typeface);
        lblToolbar2.setTypeface(typeface);

        // The first toolbar label shows the movement id. The second label is filled with the
        // shipment status after the load.
        lblToolbar1.setText(movId);

        recycler = (RecyclerView) findViewById(R.id.shiping_detail_recy);

        layoutManager = new LinearLayoutManager(this);

        adapter = new ListShipingDetailAdapter();
        // The adapter starts with an empty list rather than none until the first load replaces it.
        adapter.arrEmbarqueD = new ArrayList<>();

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        adapter.setOnClickListener(this);

        btnInicio.setOnClickListener(this);
        btnFin.setOnClickListener(this);
        btnIncidente.setOnClickListener(this);

        // First load. The button states are only worked out once it returns.
        new LoadShipingDetail().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A RESULT_OK return from either child screen reloads the shipment. Any other result
        // leaves the screen as it is.
        switch (requestCode) {
            case UPDATED_ESTATUS_ORDER:
                if (resultCode == RESULT_OK)
                    new LoadShipingDetail().execute();
                break;
            case INCIDENT_SHIPING:
                if (resultCode == RESULT_OK)
                    new LoadShipingDetail().execute();
                break;
        }

    }

    @Override
    public void onItemClick(int position) {

        // The position indexes arrEmbarqueDetalle, which is the list the adapter displays, so the
        // clicked row and this element match.
        ConsultaEmbarqueDetalle detalle = arrEmbarqueDetalle.get(position);

        // Dates in the JSON use this pattern, so whatever parses the Detalle extra has to read the
        // same pattern back.
        Gson gson = new GsonBuilder()
                .setDateFormat("MM/dd/yyyy HH:mm:ss")
                .create();

        Intent intent = new Intent(this, ActivityOrderDetail.class);
        intent.putExtra("Detalle", gson.toJson(detalle));
        startActivityForResult(intent, UPDATED_ESTATUS_ORDER);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The GPS item is consumed without doing anything.
            case R.id.menu_client_gps:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Start and finish use the same dialog. They differ only in the status handed to
        // UpdateEstatusTask: 2 for start and 3 for finish.
        switch (v.getId()) {
            case R.id.shiping_detail_btnInit:
                // loadDialogConfirm replaces btnOkConfirm and btnCancelConfirm with the new
                // dialog's buttons. The listeners below must therefore be attached after this
                // call, not before.
                dialogConfirm = loadDialogConfirm("Confirmar", "Desea confirmar salida de bodega del embarque?, Una vez realizada esta acción no podrá modificarse", "SI", "NO");
                dialogConfirm.setCancelable(false);
                dialogConfirm.show();

                btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();

                        // The parameter order is shipment id, then new status, which is how
                        // doInBackground reads params[0] and params[1].
                        new UpdateEstatusTask().execute(shipingId
                                , 2);
                    }
                });

                btnCancelConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();
                    }
                });
                break;

            case R.id.shiping_detail_btnIncident:
                // The incident screen gets the movement, the shipment id and the pending flag. It
                // is opened with INCIDENT_SHIPING so a RESULT_OK return reloads the shipment.
                intent = new Intent(this, ActivityShipingIncident.class);
                intent.putExtra("movId", movId);
                intent.putExtra("shipingId", shipingId);
                intent.putExtra("pendientes", pendientes);
                startActivityForResult(intent, INCIDENT_SHIPING);

                break;
            case R.id.shiping_detail_btnEnd:
                dialogConfirm = loadDialogConfirm("Confirmar", "Desea confirmar salida de bodega del embarque?, Una vez realizada esta acción no podrá modificarse", "SI", "NO");
                dialogConfirm.setCancelable(false);
                dialogConfirm.show();

                btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();

                        new UpdateEstatusTask().execute(shipingId
                                , 3);
                    }
                });

                btnCancelConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Inflates dialog_confirm and keeps its buttons and labels in fields so the caller can attach
     * listeners. It returns the dialog unshown, and the caller is responsible for showing it.
     */
    public AlertDialog loadDialogConfirm(String title, String text, String ok, String cancel) {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_confirm, null);

        builder.setView(view);

        btnOkConfirm = (Button) view.findViewById(R.id.dialogConfirm_btnOk);
        btnCancelConfirm = (Button) view.findViewById(R.id.dialogConfirm_btnCancel);
        lblTitleConfirm = (TextView) view.findViewById(R.id.dialogConfirm_lblTitle);
        lblTextConfirm = (TextView) view.findViewById(R.id.dialogConfirm_lblText);

        lblTitleConfirm.setTypeface(typeface);
        lblTitleConfirm.setText(title);
        lblTextConfirm.setText(text);
        btnOkConfirm.setText(ok);
        btnCancelConfirm.setText(cancel);

        return builder.create();

    }


    /**
     * Fetches the shipment's detail rows from the ASM/GetEmbarqueDetalle endpoint, then decides
     * from them what the screen shows and which actions are allowed.
     */
    private class LoadShipingDetail extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable progress dialog blocks input until onPostExecute dismisses it, so
            // no button can be pressed while a load is running.
            progressDialog = new ProgressDialog(ActivityShipingDetail.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            // On a failed load, or one with no rows, all actions are disabled because shipingId and
            // the status flags were never filled in. Only a failure shows the server's message.
            if (responseEmbarqueD.getErrorCode() != 0 || responseEmbarqueD.getDataArr().isEmpty()) {
                btnIncidente.setEnabled(false);
                btnInicio.setEnabled(false);
                btnFin.setEnabled(false);
                if (responseEmbarqueD.getErrorCode() != 0) new AlertDialog.Builder(ActivityShipingDetail.this, R.style.MyAlertDialogStyle)
                        .setTitle("Error")
                        .setMessage(responseEmbarqueD.getMessage())
                        .setNegativeButton("Ok", null)
                        .show();
            } else {

                arrEmbarqueDetalle = responseEmbarqueD.getDataArr();
                adapter.arrEmbarqueD = arrEmbarqueDetalle;
                adapter.notifyDataSetChanged();

                // The response holds at least one row here. Every row is read as belonging to one
                // shipment, so the id and status come from the first row.
                shipingId = arrEmbarqueDetalle.get(0).shiping.Shp_Id;

                lblToolbar2.setText(arrEmbarqueDetalle.get(0).shiping.Shp_EstatusDesc);

                // The shipment can only be finished once every order is processed and closed
                boolean condFinalizacion = true;

                for (int i = 0; i < arrEmbarqueDetalle.size(); i++) {

                    // Only the first orderDetail of each row is checked, so every row needs at
                    // least one. Row i's order status is compared with row 0's shipment status.
                    // For example, an order with status 4 while the shipment is at status 2 sets
                    // the label to INCOMPLETO, overriding the description set above.
                    if (arrEmbarqueDetalle.get(i).orderDetail.get(0).Order.Ord_EstatusEmbarque > 3
                            && arrEmbarqueDetalle.get(0).shiping.Shp_Estatus == 2) {
                        lblToolbar2.setText("INCOMPLETO");

                    }

                    // A single order that fails is enough to block finishing. Status 3 with
                    // EstatusEmbarqueFin 1 passes, while status 2, or any status with
                    // EstatusEmbarqueFin 0, fails.
                    if (arrEmbarqueDetalle.get(i).orderDetail.get(0).Order.Ord_EstatusEmbarque < 3 ||
                            arrEmbarqueDetalle.get(i).orderDetail.get(0).Order.Ord_EstatusEmbarqueFin == 0) {
                        condFinalizacion = false;
                    }
                }

                pendientes = condFinalizacion == true ? 0 : 1;

                // Start is enabled only at shipment status 1. Incident is enabled only at status 2
                // while the shipment is not finished. Finish is enabled only when all orders pass
                // and the shipment is not finished.
                btnInicio.setEnabled(arrEmbarqueDetalle.get(0).shiping.Shp_Estatus == 1);
                btnIncidente.setEnabled(arrEmbarqueDetalle.get(0).shiping.Shp_Estatus == 2 &&
                        arrEmbarqueDetalle.get(0).shiping.Shp_EstatusFin == 0);
                btnFin.setEnabled(condFinalizacion == true && arrEmbarqueDetalle.get(0).shiping.Shp_EstatusFin == 0);

            }

        }


        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the worker thread. The synchronous call's result is stored in the field
            // and read after the thread hands back to onPostExecute.
            SIGOapi oApi = new SIGOapi(ActivityShipingDetail.this, objUser.Usr_Demo);
            Map<String, String> data = new HashMap<>();

            String controller = "ASM";
            String action = "GetEmbarqueDetalle";

            data.put("idUsuario", Integer.toString(objUser.Usr_Id));
            data.put("tokenSesion", objUser.Usr_SessionToken);
            data.put("movId", movId);
            data.put("movIdSIGO", movIdSIGO);


            responseEmbarqueD = oApi.getSync(controller, action, data);
            return null;
        }
    }

    /**
     * Sends a new shipment status, with params shipment id then status, and reports the server
     * message. Its Integer result is not read by onPostExecute.
     */
    private class UpdateEstatusTask extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityShipingDetail.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            progressDialog.dismiss();

            // On an error, only the message is shown and the screen is not reloaded, so the
            // buttons keep their previous state.
            if (responseUpdate.getErrorCode() != 0) {
                new AlertDialog.Builder(ActivityShipingDetail.this, R.style.MyAlertDialogStyle)
                        .setTitle("Error")
                        .setMessage(responseUpdate.getMessage())
                        .setNegativeButton("Ok", null)
                        .show();
            } else {

                // On success, the dialog cannot be dismissed without tapping Ok. The reload
                // happens only on that tap, which keeps the refreshed state from appearing behind
                // the message.
                new AlertDialog.Builder(ActivityShipingDetail.this, R.style.MyAlertDialogStyle)
                        .setTitle("Mensaje")
                        .setMessage(responseUpdate.getMessage())
                        .setCancelable(false)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                new LoadShipingDetail().execute();

                            }
                        })
                        .show();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            SIGOapi oApi = new SIGOapi(ActivityShipingDetail.this, objUser.Usr_Demo);
            Map<String, String> data = new HashMap<>();

            String controller = "ASM";
            String action = "UpdateEstatusEmbarque";

            data.put("idUsuario", Integer.toString(objUser.Usr_Id));
            data.put("tokenSesion", objUser.Usr_SessionToken);

            data.put("shipingId", Integer.toString(params[0]));
            data.put("estatus", Integer.toString(params[1]));
            // condOrdenes is always sent as 0, whichever status is requested.
            data.put("condOrdenes", Integer.toString(0));

            responseUpdate = oApi.getSync(controller, action, data);

            // The returned status reaches onPostExecute as its parameter but is not used there.
            return params[1];
        }
    }
}
