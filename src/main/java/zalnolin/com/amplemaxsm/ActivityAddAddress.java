/*
 * Lets a user create a new delivery address or edit, or mark deleted, an existing one, then sends
 * it to the server and saves it locally. The launching intent's extras decide the mode: action 1
 * means a new address, and any other value loads the stored address into the form. Coordinates
 * come back from a separate coordinate screen through onActivityResult. Saving validates the form,
 * builds the shared address field and starts TaskSend. TaskSend calls the insert or update
 * endpoint off the UI thread, leaves its outcome in resultAPI, and onPostExecute turns the error
 * code into a dialog and, on success, a RESULT_OK result for the caller.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.SpinnerStringEnablaAllItemsAdapter;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class ActivityAddAddress extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code for the coordinate screen; onActivityResult only accepts results tagged with
     * it.
     */
    private static final int COORDS = 1;
    /**
     * Mode from the intent: 1 means a new address, and any other value edits. Together with adtId
     * it also controls whether the delete item is shown.
     */
    private int action;
    /**
     * Read from the intent with a default of 0. cliId becomes Add_OwnerId and adtId becomes Adt_Id
     * on every save, while addId identifies the address being edited.
     */
    private int cliId, adtId, addId;
    /**
     * Auxiliary key of the edited address; it is null when the intent lacks "Add_Aux".
     */
    private String addAux;

    /**
     * Rebuilt from the form on each save, then read and changed by TaskSend on its background
     * thread and later by the success dialog.
     */
    private Address address;

    private EditText txtName, txtAddress, txtNeighboorhood, txtLocality,
            txtZip, txtExt, txtInt, txtTown, txtCoordinate, txtReferencia;
    private Button btnAddCoords;

    private Spinner cboState;
    private User objUser;

    /**
     * Written in doInBackground and read in onPostExecute. Each send path assigns it before
     * returning, either with the server reply or with error code 1 when offline.
     */
    ResultAPI<Address> resultAPI = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Missing extras fall back to 0, so an intent without "action" opens in edit mode.
        cliId = getIntent().getIntExtra("Cli_Id", 0);
        adtId = getIntent().getIntExtra("Adt_Id", 0);
        addId = getIntent().getIntExtra("Add_Id", 0);
        addAux = getIntent().getStringExtra("Add_Aux");
        action = getIntent().getIntExtra("action", 0);

        // findCurrentUser must run before Usr_Id, Cus_Id, Usr_Demo or the session token are read
        // by the loading and sending code.
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        setToolbar();

        // The custom font is applied to the title and every text field, but not to the spinner.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        TextView txtTitle = (TextView)findViewById(R.id.dialog_add_address_lblTitle);
        txtName = (EditText)findViewById(R.id.dialog_add_address_txtName);
        txtAddress = (EditText)findViewById(R.id.dialog_add_address_txtAddress);
        txtNeighboorhood = (EditText)findViewById(R.id.dialog_add_address_txtNeigh);
        txtLocality = (EditText)findViewById(R.id.dialog_add_address_txtLocality);
        txtTown = (EditText)findViewById(R.id.dialog_add_address_txtTown);
        txtZip = (EditText)findViewById(R.id.dialog_add_address_txtZip);
        txtInt = (EditText)findViewById(R.id.dialog_add_address_txtInt);
        txtExt = (EditText)findViewById(R.id.dialog_add_address_txtExt);
        txtCoordinate = (EditText)findViewById(R.id.dialog_add_address_txtCoordinates);
        cboState = (Spinner)findViewById(R.id.dialog_add_address_spnState);
        btnAddCoords = (Button)findViewById(R.id.dialog_add_address_btnAddCoords);

        txtTitle.setTypeface(tf);
        txtName.setTypeface(tf);
        txtAddress.setTypeface(tf);
        txtNeighboorhood.setTypeface(tf);
        txtLocality.setTypeface(tf);
        txtTown.setTypeface(tf);
        txtZip.setTypeface(tf);
        txtCoordinate.setTypeface(tf);
        txtInt.setTypeface(tf);
        txtExt.setTypeface(tf);


        // Order matters: position i is stored as state id i + 1 when saving, and an id is mapped
        // back to position id - 1 when loading.
        ArrayList<String> arrSt = new ArrayList<>();
        arrSt.add("Aguascalientes");
        arrSt.add("Baja California");
        arrSt.add("Baja California Sur");
        arrSt.add("Campeche");
        arrSt.add("Chiapas");
        arrSt.add("Chihuahua");
        arrSt.add("Coahuila");
        arrSt.add("Colima");
        arrSt.add("Distrito Federal");
        arrSt.add("Durango");
        arrSt.add("Estado de Mexico");
        arrSt.add("Guanajuato");
        arrSt.add("Guerrero");
        arrSt.add("Hidalgo");
        arrSt.add("Jalisco");
        arrSt.add("Michoacan");
        arrSt.add("Morelos");
        arrSt.add("Nayarit");
        arrSt.add("Nuevo Leon");
        arrSt.add("Oaxaca");
        arrSt.add("Puebla");
        arrSt.add("Queretaro");
        arrSt.add("Quintana Roo");
        arrSt.add("San Luis Potosi");
        arrSt.add("Sinaloa");
        arrSt.add("Sonora");
        arrSt.add("Tabasco");
        arrSt.add("Tamaulipas");
        arrSt.add("Tlaxcala");
        arrSt.add("Veracruz");
        arrSt.add("Yucatan");
        arrSt.add("Zacatecas");

        SpinnerStringEnablaAllItemsAdapter dataAdapter = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrSt);
        cboState.setAdapter(dataAdapter);

        btnAddCoords.setOnClickListener(this);

        // Any action other than 1 loads the stored address by its id and auxiliary key, then fills
        // the form from it.
        if(action != 1)
        {
            txtTitle.setText("Editar dirección");

            address = new Address(objUser.Usr_Id);
            address.setContext(this);
            address.Add_Id = addId;
            address.Add_IdAux = addAux;
            address.loadById();

            txtName.setText(address.Add_Name);
            txtAddress.setText(address.Add_Address);
            txtNeighboorhood.setText(address.Add_Neighborhood);
            txtLocality.setText(address.Add_Locality);
            txtTown.setText(address.Add_Town);
            txtZip.setText(address.Add_ZIP);
            // Latitude and longitude are joined with a comma, the same form that validateFields
            // requires and the save code splits.
            txtCoordinate.setText(address.Add_GPSLat + "," + address.Add_GPSLong);
            txtInt.setText(address.Add_Int);
            txtExt.setText(address.Add_Ext);

            // Selects the position whose index equals the stored state id minus one. For example,
            // Add_StateId 3 selects index 2, "Baja California Sur". An id of 0 or above 32 matches
            // no index, so the spinner keeps its default selection.
            for(int i = 0;i < arrSt.size(); i++)
            {
                if(i == address.Add_StateId - 1)
                {
                    cboState.setSelection(i);
                    break;
                }
            }
            // An address named exactly "Matriz Cliente", after trimming, has every input and the
            // state spinner disabled so its data cannot be changed from this screen.
            if(txtName.getText().toString().trim().equals("Matriz Cliente"))
            {
                txtName.setEnabled(false);
                txtAddress.setEnabled(false);
                txtNeighboorhood.setEnabled(false);
                txtLocality.setEnabled(false);
                txtTown.setEnabled(false);
                txtZip.setEnabled(false);
                txtCoordinate.setEnabled(false);
                txtInt.setEnabled(false);
                txtExt.setEnabled(false);
                cboState.setEnabled(false);
            }
        }
        else
        {
            txtTitle.setText("Nueva dirección de entrega");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled coordinate screen, or any other request code, leaves the coordinate text
        // unchanged.
        if(requestCode == COORDS && resultCode == RESULT_OK)
        {
            // The returned "Coords" extra replaces the text as a whole, so it must use the same
            // "lat,long" form to pass validation and the split on save.
            txtCoordinate.setText(data.getStringExtra("Coords"));
        }
    }

    /**
     * The only registered click listener is the coordinates button, so any click opens the
     * coordinate screen.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this,ActivityAddCoordinate.class);
        startActivityForResult(intent, COORDS);
    }

    /**
     * The toolbar has an empty title and a back arrow; the arrow arrives in onOptionsItemSelected
     * as android.R.id.home.
     */
    private void setToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only exact empty strings fail, so text made only of spaces counts as filled. Locality and
     * interior number are optional. The coordinate text only has to contain a comma.
     */
    private boolean validateFields()
    {
        return !txtName.getText().toString().equals("") && !txtAddress.getText().toString().equals("")
                && !txtNeighboorhood.getText().toString().equals("") && !txtTown.getText().toString().equals("")
                && !txtZip.getText().toString().equals("") && !txtExt.getText().toString().equals("") &&
                txtCoordinate.getText().toString().contains(",");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_dialog_add_address, menu);
        return true;
    }



    /**
     * The delete item is shown only when editing with action 2 and adtId 5. Since action is then
     * not 1, a delete always goes through updateAddress.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.menu_dialog_add_address_action_delete);

        if (action == 2 && adtId == 5)
            menuItem.setVisible(true);
        else
            menuItem.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Going back reports RESULT_CANCELED, so the caller can tell that nothing was sent.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.menu_dialog_add_address_action_add:
                if(validateFields())
                {
                    address = new Address(objUser.Usr_Id);

                    // A new address gets Add_Id 0 and a freshly generated auxiliary key, while an
                    // edit reuses the ids received in the intent.
                    address.Add_Id = action == 1 ? 0 : addId;
                    address.Add_IdAux = action == 1 ? generateAuxKey() : addAux;
                    address.Add_Name = txtName.getText().toString();
                    address.Add_Address = txtAddress.getText().toString();
                    address.Add_Int = txtInt.getText().toString();
                    address.Add_Ext = txtExt.getText().toString();
                    address.Add_Neighborhood = txtNeighboorhood.getText().toString();
                    address.Add_Town = txtTown.getText().toString();
                    address.Add_Locality = txtLocality.getText().toString();
                    address.Add_ZIP = txtZip.getText().toString();
                    address.Add_Observations = "none";
                    address.Add_Telephone = "55";
                    address.Add_Fax = "55";
                    address.Add_RFC = "RFC";
                    // Status 1 is used when saving and status 2 when deleting; apart from this the
                    // two branches fill the same fields.
                    address.Add_Status = 1;
                    // Text before the first comma is latitude and the next piece is longitude.
                    // validateFields checks that the field holds a comma.
                    address.Add_GPSLat =  txtCoordinate.getText().toString().split(",")[0];
                    address.Add_GPSLong = txtCoordinate.getText().toString().split(",")[1];
                    address.Add_CountryId = 1;
                    // Converts the spinner position back to a state id. For example, position 0,
                    // "Aguascalientes", is saved as 1.
                    address.Add_StateId = cboState.getSelectedItemPosition()+1;
                    address.Add_OwnerId = cliId;
                    address.Adt_Id = adtId;
                    address.Usr_Id = objUser.Usr_Id;
                    address.Add_Updated = 0;

                    // The send runs asynchronously, so this handler returns right away; the
                    // outcome is shown later by onPostExecute.
                    new TaskSend().execute();
                }
                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alert.setTitle("Error");
                    alert.setMessage("Llene todos los campos");

                    alert.setPositiveButton("OK",null);
                    alert.show();
                }

                break;
            // Delete does not remove anything directly. It sends the whole form with Add_Status 2
            // through the same update path, so the form must still pass validateFields.
            case R.id.menu_dialog_add_address_action_delete:
                if(validateFields())
                {

                    address = new Address(objUser.Usr_Id);

                    address.Add_Id = addId;
                    address.Add_IdAux = addAux;
                    address.Add_Name = txtName.getText().toString();
                    address.Add_Address = txtAddress.getText().toString();
                    address.Add_Int = txtInt.getText().toString();
                    address.Add_Ext = txtExt.getText().toString();
                    address.Add_Neighborhood = txtNeighboorhood.getText().toString();
                    address.Add_Town = txtTown.getText().toString();
                    address.Add_Locality = txtLocality.getText().toString();
                    address.Add_ZIP = txtZip.getText().toString();
                    address.Add_Observations = "none";
                    address.Add_Telephone = "55";
                    address.Add_Fax = "55";
                    address.Add_RFC = "RFC";
                    address.Add_Status = 2;
                    address.Add_GPSLat =  txtCoordinate.getText().toString().split(",")[0];
                    address.Add_GPSLong = txtCoordinate.getText().toString().split(",")[1];
                    address.Add_CountryId = 1;
                    address.Add_StateId = cboState.getSelectedItemPosition()+1;
                    address.Add_OwnerId = cliId;
                    address.Adt_Id = adtId;
                    address.Usr_Id = objUser.Usr_Id;
                    address.Add_Updated = 0;

                    new TaskSend().execute();
                }
                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alert.setTitle("Error");
                    alert.setMessage("Llene todos los campos");

                    alert.setPositiveButton("OK",null);
                    alert.show();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the key from the current local time as day, month and year, a hyphen, hours, minutes
     * and seconds, then another hyphen and the user id. Two keys made by the same user within one
     * second are identical.
     */
    private String generateAuxKey()
    {
        String strDate = new DateTime(new Date()).toString("ddMMyyyy-HHmmss");

        return String.format("%s-%d", strDate, objUser.Usr_Id);
    }

    /**
     * Shows a modal progress dialog, sends on a background thread, then reports the result.
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order, so resultAPI is
     * set before it is read.
     */
    private class TaskSend extends AsyncTask<Void,Void,Void>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog   = new ProgressDialog(ActivityAddAddress.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Enviando");
            // Not cancelable, so the user cannot leave the dialog while a send is in progress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // Only codes 0, 1, 100 and 101 produce a message; any other code only dismisses the
            // progress dialog.
            switch (resultAPI.getErrorCode())
            {
                case 0:
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAddAddress.this, R.style.MyAlertDialogStyle);
                    alert.setTitle("Mensaje");
                    alert.setMessage("Operación Realizada Correctamente");

                    alert.setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The result reuses the launching intent with "Add_IdAux" added. After
                            // a successful send the background step has already set Add_IdAux to
                            // "0", so that is the value the caller receives.
                            Intent data = getIntent();
                            data.putExtra("Add_IdAux", address.Add_IdAux);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                    alert.show();
                    break;

                // Code 1 is the value set locally by the send methods when no network is found.
                case 1:
                    AlertDialog.Builder alertInternet = new AlertDialog.Builder(ActivityAddAddress.this, R.style.MyAlertDialogStyle);
                    alertInternet.setTitle("Error");
                    alertInternet.setMessage("Sin conexion a internet");
                    alertInternet.setNegativeButton("Ok",null);
                    alertInternet.show();
                    break;

                case 100:
                    AlertDialog.Builder alertError = new AlertDialog.Builder(ActivityAddAddress.this, R.style.MyAlertDialogStyle);
                    alertError.setTitle("Error");
                    alertError.setMessage("Ocurrio un error intente nuevamente");
                    alertError.setNegativeButton("Ok",null);
                    alertError.show();
                    break;

                case 101:
                    AlertDialog.Builder alertI2 = new AlertDialog.Builder(ActivityAddAddress.this, R.style.MyAlertDialogStyle);
                    alertI2.setTitle("Error");
                    alertI2.setMessage("Hemos detectado inestabilidad en la conexión, por favor intenta moverte un poco " +
                            "del sitio donde te encuentras o valida la conexión accesando a alguna otra apicación y vuelve a intentar el envió");
                    alertI2.setNegativeButton("Ok",null);
                    alertI2.show();
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Action 1 inserts, and every other action, including delete, updates.
            if(action == 1)
                insertAddress();
            else
                updateAddress();

            return null;
        }

        /**
         * Sends the address as a JSON array holding one element. The headers carry the customer
         * id, the user id and the session token.
         */
        private void updateAddress()
        {
            ArrayList<Address> list = new ArrayList<>();
            list.add(address);

            // Date fields, if the model has any, are written as month/day/year.
            String json = new GsonBuilder()
                    .setDateFormat("MM/dd/yyyy")
                    .create().toJson(list);

            ASMapi asMapi = new ASMapi(ActivityAddAddress.this, objUser.Usr_Demo);

            Map<String, String> headers = new HashMap<>();
            headers.put("customerId", Integer.toString(objUser.Cus_Id));
            headers.put("userId", Integer.toString(objUser.Usr_Id));
            headers.put("userSessionToken", objUser.Usr_SessionToken);

            if(haveNetworkConnection(ActivityAddAddress.this))
            {
                // Blocking call, allowed here only because it runs on the AsyncTask's worker
                // thread.
                resultAPI = asMapi.postSync("Catalog", "UpdateClientAddress", headers, json, 1);

                // The local copy is updated only after the server accepts the change, with
                // Add_Updated 0 and Add_IdAux "0". A failed send leaves the local data unchanged.
                if(resultAPI.getErrorCode() == 0)
                {
                    address.setContext(ActivityAddAddress.this);
                    address.Usr_Id = objUser.Usr_Id;
                    address.Add_Updated = 0;
                    address.Add_IdAux = "0";
                    address.Update();
                }
            }
            else
            {
                resultAPI = new ResultAPI<>();
                resultAPI.setErrorCode(1);
            }
        }

        /**
         * Sends the single address object, not a list. Its headers carry only the user id and the
         * session token, with no customer id.
         */
        private void insertAddress()
        {
            String json = new GsonBuilder()
                    .setDateFormat("MM/dd/yyyy")
                    .create().toJson(address);

            ASMapi asMapi = new ASMapi(ActivityAddAddress.this, objUser.Usr_Demo);

            Map<String, String> headers = new HashMap<>();
            headers.put("userId", Integer.toString(objUser.Usr_Id));
            headers.put("userSessionToken", objUser.Usr_SessionToken);

            if(haveNetworkConnection(ActivityAddAddress.this))
            {
                resultAPI = asMapi.postSync("Catalog", "InsertClientAddress", headers, json, 1);

                if(resultAPI.getErrorCode() == 0)
                {
                    address.setContext(ActivityAddAddress.this);
                    address.Usr_Id = objUser.Usr_Id;
                    // The server-assigned Add_Id from the reply replaces the 0 sent, so the local
                    // insert uses the server's id.
                    address.Add_Id = resultAPI.getDataObj().Add_Id;
                    address.Add_Updated = 0;
                    address.Add_IdAux = "0";
                    address.insert();
                }
            }
            else
            {
                resultAPI = new ResultAPI<>();
                resultAPI.setErrorCode(1);
            }
        }

        /**
         * Returns true when any network reported as WIFI or MOBILE is connected; networks of other
         * type names are ignored. A connected network does not guarantee that the server can be
         * reached, which is why postSync results are still checked.
         */
        private boolean haveNetworkConnection(Activity act)
        {
            boolean haveConnectedWifi = false;
            boolean haveConnectedMobile = false;

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            for(NetworkInfo ni : netInfo){

                // Type names are compared without regard to case, so "wifi" and "WIFI" both match.
                if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())

                        haveConnectedWifi = true;

                if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if(ni.isConnected())
                        haveConnectedMobile		= true;
            }

            return haveConnectedWifi || haveConnectedMobile;
        }
    }


}
