/*
 * Lets the user report an incident on one shipment. It reads the movement id, shipment id and
 * pending count from the launching intent, loads shipment statuses from the server in
 * LoadEstatusTask, and shows a slice of them in a list. Tapping a row stores it in incidente
 * through onSelectCode. The send button then opens a confirm dialog whose OK starts
 * UpdateEstatusTask with the checkbox value. Both tasks hand their server replies to the UI thread
 * through the responseStatus and responseUpdate fields, and a successful update finishes the
 * activity with RESULT_OK and an Updated extra.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListCodeSelectAdapterEvents;
import zalnolin.com.amplemaxsm.custom.ListParametrosAdapter;
import zalnolin.com.amplemaxsm.model.Parametros;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityShipingIncident extends AppCompatActivity implements View.OnClickListener, ListCodeSelectAdapterEvents{

    /**
     * Rebuilt on each send click; the two button listeners reach the current dialog through this
     * field.
     */
    AlertDialog dialogConfirm;
    TextView lblTitle, lblTitleConfirm;
    TextView lblTextConfirm;
    TextView lblText1, lblText2, lblText3, lblText4;
    Button btnCancelConfirm, btnOkConfirm;
    Button btnFin;
    CheckBox chk;

    RecyclerView recycler;
    private ListParametrosAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<Parametros> arrEstatus;

    /**
     * Status row chosen in the list. It stays null until a row is tapped, which keeps the send
     * button inert.
     */
    private Parametros incidente;

    /**
     * Written by doInBackground on a worker thread and read in onPostExecute, which AsyncTask runs
     * after it on the UI thread.
     */
    private ResultAPI<Parametros> responseStatus;
    private ResultAPI<Boolean> responseUpdate;

    private User objUser;
    String movId;
    int shipingId;
    /**
     * Pending order count from the intent, 0 when absent; 0 hides the checkbox and its label
     * lblText3.
     */
    int pendientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiping_incident);

        objUser = new User();
        objUser.setContext(this);
        // The user must be loaded before either task runs, since both send its id, session token
        // and demo flag.
        objUser.findCurrentUser();

        Intent intent = getIntent();
        movId = intent.getStringExtra("movId");
        shipingId = intent.getIntExtra("shipingId", 0);
        pendientes = intent.getIntExtra("pendientes", 0);

        setToolbar();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        lblText1 = (TextView) findViewById(R.id.shiping_incident_lbl1);
        lblText2 = (TextView) findViewById(R.id.shiping_incident_lbl2);
        lblText3 = (TextView) findViewById(R.id.shiping_incident_lbl3);
        lblText4 = (TextView) findViewById(R.id.shiping_incident_lbl4);
        chk = (CheckBox) findViewById(R.id.shiping_incident_chk);
        btnFin = (Button) findViewById(R.id.shiping_incident_btnEnviar);

        lblText1.setTypeface(font, Typeface.BOLD);
        lblText2.setTypeface(font);
        lblText3.setTypeface(font, Typeface.BOLD);
        lblText4.setTypeface(font, Typeface.BOLD);
        chk.setTypeface(font);

        lblText1.setText(movId);

        recycler = (RecyclerView) findViewById(R.id.order_incident_recy);
        layoutManager = new LinearLayoutManager(this);
        adapter = new ListParametrosAdapter();
        // An empty list lets the recycler bind before any statuses arrive.
        adapter.arrParametros = new ArrayList<>();
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // Row taps come back to onSelectCode with the row position.
        adapter.setListCodeSelectAdapterListener(this);

        btnFin.setOnClickListener(this);

        if(pendientes == 0){
            lblText3.setVisibility(View.GONE);
            chk.setVisibility(View.GONE);
        }

        // Started after the adapter exists, because onPostExecute writes into it.
        new LoadEstatusTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The item is consumed with no action.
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
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (null != ab) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds, but does not show, a dialog from dialog_confirm and stores its buttons and labels in
     * the activity's fields. The caller must therefore attach listeners to btnOkConfirm and
     * btnCancelConfirm after this call and before another call replaces them. lblTitle and
     * lblTitleConfirm end up pointing at the same view.
     */
    public AlertDialog loadDialogConfirm(String title, String message, String ok,String cancel) {

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflatedView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        builder.setView(inflatedView);

        btnOkConfirm = (Button) inflatedView.findViewById(R.id.dialogConfirm_btnOk);
        btnCancelConfirm = (Button) inflatedView.findViewById(R.id.dialogConfirm_btnCancel);
        lblTitleConfirm = (TextView) inflatedView.findViewById(R.id.dialogConfirm_lblTitle);
        lblTextConfirm = (TextView) inflatedView.findViewById(R.id.dialogConfirm_lblText);

        lblTitle = (TextView) inflatedView.findViewById(R.id.dialogConfirm_lblTitle);
        lblTitle.setTypeface(font);
        lblTitle.setText(title);

        lblTextConfirm.setText(message);
        btnOkConfirm.setText(ok);
        btnCancelConfirm.setText(cancel);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Sending waits until a status row has been selected.
        if(v.getId() == R.id.shiping_incident_btnEnviar && incidente != null){
            dialogConfirm = loadDialogConfirm("Confirmar", "Desea confirmar el reporte?, Una vez realizada esta acción no podrá modificarse", "SI", "NO");
            // Not cancelable, so it closes only through one of its two buttons.
            dialogConfirm.setCancelable(false);
            dialogConfirm.show();

            btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                    // The checkbox is sent as 1 or 0. doInBackground reads incidente.Nombre of the
                    // selected status row.
                    new UpdateEstatusTask().execute(chk.isChecked() ? 1 : 0);
                }
            });

            btnCancelConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });
        }

    }

    @Override
    public void onSelectCode(int position) {
        // A position indexes arrEstatus directly, because the adapter shows that same list.
        incidente = arrEstatus.get(position);
    }

    private class LoadEstatusTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActivityShipingIncident.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // A nonzero error code shows the server message and leaves the list empty.
            if (responseStatus.getErrorCode() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShipingIncident.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setMessage(responseStatus.getMessage());
                builder.setNegativeButton("Ok", null);
                builder.show();
            }else{
                arrEstatus = new ArrayList<>();

                // Only the statuses after the first three and before the last one are offered
                for(int a = 3; a < responseStatus.getDataArr().size() - 1; a++){
                    arrEstatus.add(responseStatus.getDataArr().get(a));
                }

                // The adapter is handed the new list itself, which is what lets onSelectCode index
                // arrEstatus by row position.
                adapter.arrParametros = arrEstatus;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            SIGOapi api = new SIGOapi(ActivityShipingIncident.this, objUser.Usr_Demo);
            Map<String, String> map = new HashMap<>();
            map.put("idUsuario", Integer.toString(objUser.Usr_Id));
            map.put("tokenSesion", objUser.Usr_SessionToken);

            // Blocking call, allowed here because doInBackground runs off the UI thread.
            responseStatus = api.getSync("ASM", "GetEstatusEmbarque", map);

            return null;
        }
    }

    /**
     * The Integer parameter is the checkbox flag; it is sent as condOrdenes and returned unchanged
     * as the result.
     */
    private class UpdateEstatusTask extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActivityShipingIncident.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // On failure the activity stays open, so the user can pick a status again and resend.
            if (responseUpdate.getErrorCode() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShipingIncident.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok", null);
                builder.show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShipingIncident.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Reuses the launching intent, with Updated set to 1, as the result handed
                        // back to the caller.
                        Intent i = getIntent();
                        i.putExtra("Updated", 1);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            SIGOapi api = new SIGOapi(ActivityShipingIncident.this, objUser.Usr_Demo);
            Map<String, String> map = new HashMap<>();
            map.put("idUsuario", Integer.toString(objUser.Usr_Id));
            map.put("tokenSesion", objUser.Usr_SessionToken);
            map.put("shipingId", Integer.toString(shipingId));
            map.put("condOrdenes", Integer.toString(params[0]));
            // incidente is read on the worker thread; onClick starts this task only when it is
            // non-null.
            map.put("estatus", incidente.Nombre);

            responseUpdate = api.getSync("ASM", "UpdateEstatusEmbarque", map);

            return params[0];
        }
    }

}
