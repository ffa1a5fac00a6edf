/*
 * Lets the user report an incident on an order. It loads the order statuses from the server, shows
 * a slice of them in a list, and on confirmation sends the chosen status for the order and
 * shipment named in the launching intent. onCreate reads the intent extras, builds the list and
 * starts LoadEstatusTask. The adapter reports picks through onSelectCode, which stores the pick in
 * incidente, and the send button opens a confirm dialog whose OK starts UpdateEstatusTask. Each
 * task keeps its server reply in an activity field that its onPostExecute reads back on the main
 * thread, and a successful update returns RESULT_OK with an Updated extra.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListCodeSelectAdapterEvents;
import zalnolin.com.amplemaxsm.custom.ListParametrosAdapter;
import zalnolin.com.amplemaxsm.model.Parametros;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityOrderIncident extends AppCompatActivity implements View.OnClickListener,
                                                                        ListCodeSelectAdapterEvents{

    RecyclerView recycler;
    private ListParametrosAdapter adapter;
    private LinearLayoutManager layoutManager;

    private User objUser;
    /**
     * Filtered status list built in LoadEstatusTask.onPostExecute; it stays null until the first
     * successful load, and onSelectCode indexes into it.
     */
    private ArrayList<Parametros> arrEstatus;
    /**
     * Written by LoadEstatusTask.doInBackground on the worker thread and read by its onPostExecute
     * on the main thread once the background step has returned.
     */
    private ResultAPI<Parametros> responseStatus;
    /**
     * Written and read the same way as responseStatus, but by UpdateEstatusTask.
     */
    private ResultAPI<Boolean> responseUpdate;
    TextView lblTitle,lblToolbar1,lblToolbar2;
    Button btnFin;

    /**
     * Rebuilt on every send tap; loadDialogConfirm also reassigns the four widget fields below
     * each time it runs.
     */
    AlertDialog dialogConfirm;
    Button btnOkConfirm,btnCancelConfirm;
    TextView lblTitleConfirm,lblTextConfirm;

    /**
     * Status picked in the list. It stays null until onSelectCode runs, and onClick ignores the
     * send button while it is null.
     */
    private Parametros incidente;

    /**
     * Read from intent extras, defaulting to 0 when absent, and sent as strings in the update
     * request.
     */
    int orderId,shipingId;
    String movId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_incident);

        // objUser supplies the user id, session token and Usr_Demo value that both server tasks
        // send.
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        // movId is only shown in the toolbar label, while shipingId and orderId identify what
        // UpdateEstatusTask updates.
        movId = getIntent().getStringExtra("movId");
        shipingId = getIntent().getIntExtra("shipingId",0);
        orderId = getIntent().getIntExtra("orderId",0);

        setToolbar();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        lblTitle = (TextView)findViewById(R.id.order_incident_lblTitle);
        lblToolbar1 = (TextView)findViewById(R.id.order_incident_lbl1);
        lblToolbar2 = (TextView)findViewById(R.id.order_incident_lbl2);
        btnFin = (Button)findViewById(R.id.order_incident_btnEnviar);

        lblTitle.setTypeface(font,Typeface.BOLD);
        lblToolbar1.setTypeface(font);
        lblToolbar2.setTypeface(font);

        lblToolbar1.setText(movId);

        recycler = (RecyclerView)findViewById(R.id.order_incident_recy);
        layoutManager = new LinearLayoutManager(this);
        // The adapter gets an empty list first so it can be bound before the statuses arrive.
        adapter = new ListParametrosAdapter();
        adapter.arrParametros = new ArrayList<>();
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // Taps on list rows come back through onSelectCode, which this activity implements.
        adapter.setListCodeSelectAdapterListener(this);
        btnFin.setOnClickListener(this);

        // Loading starts at once, and the progress dialog in LoadEstatusTask holds the user until
        // the reply is in.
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

    /**
     * The Up arrow set in setToolbar arrives as android.R.id.home and closes the screen without
     * setting a result, so the caller gets RESULT_CANCELED. menu_client_gps is reported as
     * handled, and anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_client_gps:
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);

        }
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Inflates dialog_confirm, puts the given texts on its title, message and two buttons, and
     * stores those widgets in the confirm fields. The returned dialog is not shown yet and its
     * buttons have no listeners, so the caller must do both.
     */
    public AlertDialog loadDialogConfirm(String title,String msg,String textBtn1,String textBtn2){

        // The custom font is applied to the title label only.
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/mank.ttf");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
        dialogBuilder.setView(dialogView);

        btnOkConfirm = (Button)dialogView.findViewById(R.id.dialogConfirm_btnOk) ;
        btnCancelConfirm = (Button)dialogView.findViewById(R.id.dialogConfirm_btnCancel);
        lblTitleConfirm = (TextView)dialogView.findViewById(R.id.dialogConfirm_lblTitle);
        lblTextConfirm = (TextView)dialogView.findViewById(R.id.dialogConfirm_lblText);

        lblTitleConfirm.setTypeface(tf);
        lblTitleConfirm.setText(title);
        lblTextConfirm.setText(msg);
        btnOkConfirm.setText(textBtn1);
        btnCancelConfirm.setText(textBtn2);

        AlertDialog alertDialog = dialogBuilder.create();

        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Sending waits until a status has been selected.
        if(v.getId() == R.id.order_incident_btnEnviar && incidente != null){
            dialogConfirm  = loadDialogConfirm("Confirmar","Desea confirmar el reporte?, Una vez realizada esta acción no podrá modificarse","SI","NO");
            // Made non-cancellable, so the dialog closes only through one of its two buttons.
            dialogConfirm.setCancelable(false);
            dialogConfirm.show();
            // Listeners go on the button fields that loadDialogConfirm has just reassigned, so
            // they belong to the dialog now on screen.
            btnOkConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                    // The 0 is passed through doInBackground and comes back as the task's result.
                    new UpdateEstatusTask().execute(0);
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
        // position is read against arrEstatus, the list LoadEstatusTask handed to the adapter.
        // Picking another row simply replaces the earlier choice.
        incidente = arrEstatus.get(position);

    }

    private class LoadEstatusTask extends AsyncTask<Void, Void, Void>{

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and non-cancellable, so the user waits for the reply
            // before choosing.
            progressDialog = new ProgressDialog(ActivityOrderIncident.this,R.style.MyAlertDialogStyle);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A non-zero error code shows the server message and leaves the list empty.
            if(responseStatus.getErrorCode()!=0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderIncident.this,R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setMessage(responseStatus.getMessage());
                builder.setNegativeButton("Ok", null);
                builder.show();
            }else{
                // Only the statuses from index 3 up to the one before the last are offered as incidents
                arrEstatus = new ArrayList<>();
                // For a reply of 7 statuses this copies indices 3, 4 and 5. With 4 or fewer, the
                // loop body never runs and nothing is offered.
                for(int i =3;i<responseStatus.getDataArr().size()-1;i++) {
                    arrEstatus.add(responseStatus.getDataArr().get(i));
                }
                // The adapter receives arrEstatus itself rather than a copy, the same list
                // onSelectCode indexes.
                adapter.arrParametros = arrEstatus;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on the worker thread. The request carries only the user id and session token,
            // and the reply is kept in responseStatus for onPostExecute.
            SIGOapi api = new SIGOapi(ActivityOrderIncident.this,objUser.Usr_Demo);

            Map<String,String> mapQuery = new HashMap<>();
            mapQuery.put("idUsuario", Integer.toString(objUser.Usr_Id));
            mapQuery.put("tokenSesion",objUser.Usr_SessionToken);

            responseStatus = api.getSync("ASM","GetEstatusOrdenSurtido",mapQuery);

            return null;
        }
    }

    private class UpdateEstatusTask extends AsyncTask<Integer, Void, Integer>{

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityOrderIncident.this,R.style.MyAlertDialogStyle);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On failure, the server message is shown and the activity stays open with incidente
            // still set, so the send button can be used again.
            if(responseUpdate.getErrorCode()!=0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderIncident.this,R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setCancelable(false);
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok",null);
                builder.show();
            }else{
                // On success, tapping Ok writes Updated = 1 into the launching intent, returns it
                // with RESULT_OK as this activity's result, and then finish() closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderIncident.this,R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setCancelable(false);
                builder.setMessage(responseUpdate.getMessage());
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = getIntent();
                        intent.putExtra("Updated", 1);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                builder.show();

            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            SIGOapi api = new SIGOapi(ActivityOrderIncident.this,objUser.Usr_Demo);

            Map<String,String> mapQuery = new HashMap<>();
            mapQuery.put("idUsuario", Integer.toString(objUser.Usr_Id));
            mapQuery.put("tokenSesion",objUser.Usr_SessionToken);
            // Both ids go as strings, and a missing extra sends 0.
            mapQuery.put("shipingId",Integer.toString(shipingId));
            mapQuery.put("orderId",Integer.toString(orderId));
            // Sends the selected status's Nombre; onClick lets sending start only once a status
            // has been picked through onSelectCode.
            mapQuery.put("estatus",incidente.Nombre);

            // The reply is kept in responseUpdate for onPostExecute, and params[0] is returned
            // unchanged.
            responseUpdate = api.getSync("ASM","UpdateEstatusOrden",mapQuery);

            return params[0];
        }
    }
}
