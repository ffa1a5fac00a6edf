/*
 * Collects a name, a key and an RFC for a new related client and posts them, with the parent
 * client from the "cliente" extra, to a remote API. Validation runs on the UI thread, then
 * TaskSend shows a blocking progress dialog, sends the request in the background and maps the API
 * error code to 0 (failure) or 1 (success). On failure an error dialog leaves the form open for
 * another try; on success the screen closes once the user dismisses the confirmation.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ActivityAddRelation extends AppCompatActivity {

    private User objUser;

    private TextView lblTitle;
    private EditText txtNombre;
    private EditText txtClave;
    private EditText txtRFC;
    /**
     * Parent client identifier from the launching intent, read later on the background thread.
     */
    String cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_relation);
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        cliente = getIntent().getStringExtra("cliente");

        setToolbar();


        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        lblTitle = (TextView) findViewById(R.id.add_relation_lblTitle);
        txtNombre = (EditText) findViewById(R.id.add_relation_txtNombre);
        txtClave = (EditText) findViewById(R.id.add_relation_txtClave);
        txtRFC = (EditText) findViewById(R.id.add_relation_txtRFC);

        txtNombre.setTypeface(fontStyle);
        txtClave.setTypeface(fontStyle);
        txtRFC.setTypeface(fontStyle);
        lblTitle.setTypeface(fontStyle);
        // The RFC box starts with a fixed default the user may overwrite, so validation passes for
        // it unless it is cleared.
        txtRFC.setText("XAXX010101000");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dialog_add_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_dialog_add_client_action_add:
                if (this.validateFields()) {
                    TaskSend objTaskSend = new TaskSend();
                    // The field values are read here on the UI thread and passed as params, so the
                    // background thread never touches the views.
                    objTaskSend.execute(txtNombre.getText().toString(),txtClave.getText().toString(),txtRFC.getText().toString());
                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Llene todos los campos requeridos los cuales son, Nombre,Clave, RFC");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                }
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * All three fields must be non-empty; whitespace-only text passes.
     */
    private boolean validateFields(){
        boolean result = true;

        if (this.txtNombre.getText().toString().equals("")
                || this.txtClave.getText().toString().equals("")
                || this.txtRFC.getText().toString().equals("")){
            result = false;
        }

        return result;
    }
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The integer result is 1 on success and 0 for any other outcome.
     */
    private class TaskSend extends AsyncTask<String, Void, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(ActivityAddRelation.this, R.style.MyAlertDialogStyle);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage("Procesando datos");
            // Non-cancelable, so the user cannot interact with the form while the request is
            // running.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            this.progressDialog.dismiss();


            // No other result values exist, as doInBackground returns only 0 or 1.
            switch (integer) {
                case 0:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityAddRelation.this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Ocurrio un error, intente nuevamente");
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                    break;
                // Success closes the screen only after the user taps Ok, and it sets no result, so
                // a caller waiting for one receives RESULT_CANCELED.
                case 1:
                    AlertDialog.Builder successAlertDialogBuilder = new AlertDialog.Builder(ActivityAddRelation.this, R.style.MyAlertDialogStyle);
                    successAlertDialogBuilder.setTitle("Mensaje");
                    successAlertDialogBuilder.setMessage("alta enviada correctamente, para que el cliente relacionado este disponible se requiere que el admin lo de de alta en INTELISIS y posteriormente actualizar datos. Este proceso puede llevar algunos minutos");
                    successAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityAddRelation.this.finish();
                        }
                    });
                    successAlertDialogBuilder.show();
                    break;
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Starts at failure and becomes 1 only when the call reports error code 0.
            Integer result = 0;

            ASMapi objASMapi = new ASMapi(ActivityAddRelation.this, ActivityAddRelation.this.objUser.Usr_Demo);

            // The request body holds the parent client and the three form values under fixed
            // property names.
            JsonObject jsonParameters = new JsonObject();
            jsonParameters.addProperty("Cliente",cliente);
            jsonParameters.addProperty("Nombre",params[0]);
            jsonParameters.addProperty("Clave",params[1]);
            jsonParameters.addProperty("RFC",params[2]);

            // User id and session token go as separate fields, not inside the JSON body.
            Map<String, String> fields = new HashMap<>();
            fields.put("userId", Integer.toString(ActivityAddRelation.this.objUser.Usr_Id));
            fields.put("userSessionToken", ActivityAddRelation.this.objUser.Usr_SessionToken);

            // postSync blocks until the reply arrives, which is why it runs inside doInBackground.
            if (objASMapi.postSync("Sale",
                    "EmailNewRelation", fields, jsonParameters.toString(), 1).getErrorCode() == 0) {
                result = 1;
            }

            return result;
        }

    }
}
