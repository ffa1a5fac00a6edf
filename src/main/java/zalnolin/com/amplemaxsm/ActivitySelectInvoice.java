/*
 * Lets the user choose invoice options for the client whose key arrives in "Cli_Key". onCreate
 * starts two AsyncTasks that call the "Cementin" API with the user's id and session token. One
 * fills the CFDI use spinner and the other fills the related-client spinner for that client key.
 * The radio group decides whether the relation spinner is shown. The OK menu action returns the
 * chosen use key, the checked radio text and, for the second option, the chosen relation. If no
 * uses load the screen closes after an alert; if no relations load both radio buttons are
 * disabled.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.SpinnerClientRelationAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerUsosAdapter;
import zalnolin.com.amplemaxsm.model.ClientRelation;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UsoCFDI;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySelectInvoice extends AppCompatActivity {
    RadioButton radio1;
    RadioButton radio2;
    RadioGroup rg;

    Spinner spnUsos;
    Spinner spnRel;

    TextView lblUso;
    TextView lblRel;

    /**
     * Client key sent to the API as "claveCliente" when loading related clients.
     */
    String CveCliente;

    /**
     * Both lists are filled in doInBackground on a worker thread and handed to spinner adapters
     * only in onPostExecute on the UI thread.
     */
    ArrayList<UsoCFDI> lstUsos;
    ArrayList<ClientRelation> lstRel;

    SpinnerUsosAdapter adapterUsos;
    SpinnerClientRelationAdapter adapterRel;

    User objUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invoice);

        setToolbar();

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        CveCliente = getIntent().getStringExtra("Cli_Key");

        TextView lblTitle = (TextView)findViewById(R.id.select_invoice_lblTitle);
        radio1 = (RadioButton)findViewById(R.id.select_invoice_radio_1);
        radio2 = (RadioButton)findViewById(R.id.select_invoice_radio_2);
        rg = (RadioGroup)findViewById(R.id.select_invoice_radiogroup);
        spnUsos = (Spinner)findViewById(R.id.select_invoice_spnUso);
        spnRel = (Spinner)findViewById(R.id.select_invoice_spnRel);
        lblUso = (TextView)findViewById(R.id.select_invoice_lblUso);
        lblRel = (TextView)findViewById(R.id.select_invoice_lblRel);

        radio1.setTypeface(face);
        radio2.setTypeface(face);
        lblTitle.setTypeface(face);
        lblUso.setTypeface(face);
        lblRel.setTypeface(face);

        objUser = new User();
        objUser.setContext(ActivitySelectInvoice.this);
        objUser.findCurrentUser();

        lstUsos = new ArrayList<UsoCFDI>();
        lstRel = new ArrayList<ClientRelation>();

        // The relation widgets start hidden and appear only while the second radio button is
        // checked.
        spnRel.setVisibility(View.GONE);
        lblRel.setVisibility(View.GONE);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // Si se ha seleccionado un radioButton
                boolean ischecked = ((RadioButton) rg.findViewById(checkedId)).isChecked();

                // The second radio button reveals the relation label and spinner; the check below
                // hides them again for any other checked button.
                if (ischecked) {
                    switch (checkedId) {
                        case R.id.select_invoice_radio_2:
                            lblRel.setVisibility(View.VISIBLE);
                            spnRel.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                if (ischecked && checkedId != R.id.select_invoice_radio_2) {
                    lblRel.setVisibility(View.GONE);
                    spnRel.setVisibility(View.GONE);
                }
            }
        });

        // Both onPreExecute calls run at once, so two progress dialogs are shown; under the
        // default serial executor the two API calls then run one after the other.
        new TaskLoadUsos().execute();
        new TaskLoadRelacionados().execute();

    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Supplies the OK action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_select_invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_activity_select_invoice_action_ok:

                // The launching intent is reused, so "Cli_Key" goes back with the result.
                Intent returnIntent = getIntent();

                // The use key always comes from the currently selected item of the use spinner.
                returnIntent.putExtra("InvoiceUse", ((UsoCFDI)spnUsos.getSelectedItem()).ClaveUsoCFDI);

                // If neither button is checked, getCheckedRadioButtonId returns -1 and no
                // "Invoice" extra is added.
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.select_invoice_radio_1:
                        returnIntent.putExtra("Invoice", radio1.getText());
                        break;
                    case R.id.select_invoice_radio_2:
                        returnIntent.putExtra("Invoice", radio2.getText());
                        // The relation is returned only for the second option; the first sends the
                        // use and radio text alone.
                        returnIntent.putExtra("InvoiceRelation", ((ClientRelation)spnRel.getSelectedItem()).Relacion);
                        break;
                }

                setResult(RESULT_OK, returnIntent);
                finish();

                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private class TaskLoadUsos extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ActivitySelectInvoice.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Load");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            adapterUsos = new SpinnerUsosAdapter(ActivitySelectInvoice.this, android.R.layout.simple_spinner_item, lstUsos );
            spnUsos.setAdapter(adapterUsos);

            // An empty list covers both a non-zero error code and an empty answer; either way the
            // user's only choice is Ok, which finishes with RESULT_CANCELED.
            if (lstUsos.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectInvoice.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Sin conexión");
                builder.setMessage("Revisa tu conexión he intenta nuevamente");
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground runs on a worker thread, so the network call does not run on the UI
            // thread; Usr_Demo is passed to the API client.
            ASMapi api = new ASMapi(ActivitySelectInvoice.this, objUser.Usr_Demo);

            ResultAPI rApi;

            Map<String, String> fields = new HashMap<String, String>();
            // Every request identifies the caller by user id and session token.
            fields.put("userId", Integer.toString(objUser.Usr_Id));
            fields.put("userSessionToken", objUser.Usr_SessionToken);

            rApi = api.getSync("Cementin", "ConsultaUsos", fields);

            // Data is kept only when the error code is 0; otherwise the list stays empty and
            // onPostExecute reports no connection.
            if(rApi.getErrorCode() == 0){
                lstUsos.addAll(rApi.getDataArr());
            }

            return null;
        }
    }

    private class TaskLoadRelacionados extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivitySelectInvoice.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Consultado");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            adapterRel = new SpinnerClientRelationAdapter(ActivitySelectInvoice.this, android.R.layout.simple_spinner_item, lstRel);
            spnRel.setAdapter(adapterRel);

            // With no related clients the relation widgets are hidden and both radio buttons
            // disabled, so the checked option stays as it was.
            if(lstRel.size() == 0) {
                spnRel.setVisibility(View.GONE);
                lblRel.setVisibility(View.GONE);
                radio1.setEnabled(false);
                radio2.setEnabled(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ASMapi api = new ASMapi(ActivitySelectInvoice.this, objUser.Usr_Demo);

            ResultAPI rApi;

            Map<String, String> fields = new HashMap<String, String>();
            fields.put("userId", Integer.toString(objUser.Usr_Id));
            fields.put("userSessionToken", objUser.Usr_SessionToken);
            // Unlike the use lookup, this request also needs the client key taken from the intent.
            fields.put("claveCliente", CveCliente);

            rApi = api.getSync("Cementin", "ClientesRelacionados", fields);

            if(rApi.getErrorCode() == 0){
                // Results are appended to lstRel, which the relation adapter reads once the task
                // finishes.
                lstRel.addAll(rApi.getDataArr());

            }

            return null;
        }
    }
}
