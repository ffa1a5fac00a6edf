/*
 * Signs a user in and fills the local database before a home screen opens. On start it creates the
 * tables, and when a current user is already stored it goes straight to a home screen chosen by
 * profile. A button press sends the typed credentials to the Security service through ASMapi, but
 * only when no local user has that key. onLoginResult then stores the user and related rows and
 * asks the Catalog service for update tables. That reply's callback stores more rows and runs
 * RegisterGCMTask, which opens ActivityHome, and objUser, api and progressDialog carry state
 * across these steps.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.AdvertisingTime;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.AuthCode;
import zalnolin.com.amplemaxsm.model.HelperData;
import zalnolin.com.amplemaxsm.model.Priority;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.UpdateTables;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;
import zalnolin.com.amplemaxsm.rest.ASMapi;
import zalnolin.com.amplemaxsm.rest.IErrorASMAPI;
import zalnolin.com.amplemaxsm.rest.IloginASMAPI;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Acts as its own click listener and as the login and error listener of ASMapi, so server replies
 * arrive in the overriding callbacks below.
 */
public class ActivityLogin extends AppCompatActivity implements IloginASMAPI, IErrorASMAPI, View.OnClickListener {
    private View layout;
    private EditText txtUser;
    private EditText txtPass;
    private EditText txtCustomer;
    private CheckBox chkDemo;
    private Button btnOk;
    private ProgressDialog progressDialog;
    /**
     * Built anew on each button press with the demo flag of that moment; the later Catalog request
     * and the device-token update reuse it.
     */
    private ASMapi api;
    /**
     * Holds the stored current user at first; onLoginResult replaces it with the user from the
     * server reply, whose Usr_Id and session token the later requests send.
     */
    private User objUser;
    /**
     * Request code passed with the runtime permission request in onResume.
     */
    private static final int TAG_CODE_PERMISSION_RW = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/mank.ttf");
        txtCustomer = (EditText) findViewById(R.id.login_txtCustomer);
        txtUser = (EditText) findViewById(R.id.login_txtUser);
        txtPass = (EditText) findViewById(R.id.login_txtPass);
        btnOk = (Button) findViewById(R.id.login_btnOk);
        chkDemo = (CheckBox) findViewById(R.id.login_chkDemo);
        layout = findViewById(R.id.loginView);
        txtCustomer.setTypeface(font);
        txtUser.setTypeface(font);
        txtPass.setTypeface(font);
        btnOk.setTypeface(font);
        chkDemo.setTypeface(font);
        layout.requestFocus();
        btnOk.setOnClickListener(this);
        //CreateTables
        HelperData hlp = new HelperData(this);
        // Runs on every start, before the user lookups below.
        SQLiteDatabase db = hlp.getWritableDatabase();
        hlp.CreateTables(db);
        hlp.close();
        objUser = new User();
        objUser.setContext(this);
        // A stored current user gives a nonzero Usr_Id; 0 leaves the login form on screen.
        objUser.findCurrentUser();
        // for save image in external folder
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/ASM/Ads/");
        // The mkdirs result is not checked, and an existing folder is left as it is.
        folder.mkdirs();
        if(objUser.Usr_Id != 0){
            UserProfile profile = new UserProfile(this.objUser.Usr_Id);
            profile.setContext(this);
            profile.loadByUserId();
            Intent home;
            // Profile 8 goes to ActivityHomeChofer and any other profile to ActivityHome; the
            // login screen is not finished, so it stays beneath on the back stack.
            if(profile.Prf_Id == 8)
                home = new Intent(this, ActivityHomeChofer.class);
            else
                home = new Intent(this, ActivityHome.class);
            startActivity(home);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mandatory permissions on run time
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
                ) {
            // Runs on every resume, so the prompt returns whenever any of the four permissions is
            // still denied, and all four are requested together even if only one is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                            ,Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    TAG_CODE_PERMISSION_RW);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is marked handled and does nothing else.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoginResult(ResultAPI mResponse) {
        Intent home;
        // Error code 0 means the credentials were accepted; any other code shows the fixed
        // invalid-credentials alert.
        if(mResponse.getErrorCode() == 0){
            // The reply must carry at least one profile, one customer delivery type and one
            // address, since element 0 of each is used below.
            objUser = (User)mResponse.getDataObj();
            objUser.Usr_InSession = 1;
            // The demo flag is read from the checkbox now, not when the request was sent.
            objUser.Usr_Demo = chkDemo.isChecked() ? 1 : 0;
            objUser.setContext(this);
            objUser.logOut();
            objUser.insert();
            objUser.Customer.Usr_Id = objUser.Usr_Id;
            objUser.Customer.Cus_ConsultedDate = new Date();
            objUser.Customer.setContext(this);
            objUser.Customer.insert();
            objUser.Profiles.get(0).setContext(this);
            // The first element only carries the context; its insert receives the whole list, and
            // delivery types, addresses and agents follow the same pattern.
            objUser.Profiles.get(0).insert(objUser.Profiles);
            objUser.Customer.DeliveryTypes.get(0).setContext(this);
            // Only the first delivery type is given the new user id here.
            objUser.Customer.DeliveryTypes.get(0).Usr_Id = objUser.Usr_Id;
            objUser.Customer.DeliveryTypes.get(0).insert(objUser.Customer.DeliveryTypes);
            objUser.Addresses.get(0).setContext(this);
            objUser.Addresses.get(0).insert(objUser.Addresses);
            AuthCode authCode = new AuthCode(objUser.Usr_Id);
            authCode.setContext(this);
            authCode.insert(objUser.AuthorizationCode);
            // Profile 5 inserts agents without checking their count, so its reply must hold at
            // least one agent; each agent's first authorization code takes that agent's Usr_Id and
            // inserts the agent's whole code list, and agents with no codes are skipped.
            if(objUser.Profiles.get(0).Prf_Id == 5) {
                objUser.Agents.get(0).setContext(this);
                objUser.Agents.get(0).insert(objUser.Agents, objUser.Usr_Id);
                for (Agent a : objUser.Agents) {
                    if (a.AuthorizationCode.size() > 0) {
                        a.AuthorizationCode.get(0).setContext(this);
                        a.AuthorizationCode.get(0).Usr_Id = a.Usr_Id;
                        a.AuthorizationCode.get(0).insert(a.AuthorizationCode);
                    }
                }
            }
            // Profile 8 returns early. Only the zeroed AdvertisingTime row is stored: no catalog
            // request, no UpdateTables or Priority row, and no device-token update. The progress
            // dialog of the login request is closed here, as the other branches close theirs.
            if(objUser.Profiles.get(0).Prf_Id == 8){// for chofer
                AdvertisingTime advertisingTime_1 = new AdvertisingTime(objUser.Usr_Id);
                advertisingTime_1.setContext(this);
                advertisingTime_1.AdsT_1 = 0;
                advertisingTime_1.AdsT_2 = 0;
                advertisingTime_1.AdsT_3 = 0;
                advertisingTime_1.AdsT_4 = 0;
                advertisingTime_1.AdsT_5 = 0;
                advertisingTime_1.AdsT_ResetDate  = new Date();
                advertisingTime_1.insert();
                progressDialog.dismiss();
                home = new Intent(this, ActivityHomeChofer.class);
                startActivity(home);
                return;
            }
            else if(objUser.Profiles.get(0).Prf_Id == 4 && objUser.Agents.size() > 0){
                objUser.Agents.get(0).setContext(this);
                objUser.Agents.get(0).insert(objUser.Agents, objUser.Usr_Id);
            }

            // codigo para actualizar los objetos de referencia como Brand, Product, Advertising, Client, etc.
            Map<String, String> args = new HashMap<>();
            args.put("userId", Integer.toString(objUser.Usr_Id));
            args.put("userSessionToken", objUser.Usr_SessionToken);
            args.put("customerId", Integer.toString(objUser.Cus_Id));
            // The login progress dialog stays open until onGetCustomerUpdateTablesResult or
            // onErrorResult dismisses it.
            api.get("Catalog", "GetCustomerUpdateTables", args);
        }
        else{
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Error");
            builder.setMessage("Credenciales invalidas");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    /**
     * Second step of sign-in. It stores the UpdateTables row, zeroed advertising counters and a
     * Priority row for the user, then starts the device-token update, which opens the home screen.
     */
    @Override
    public void onGetCustomerUpdateTablesResult(ResultAPI mResponse) {
        // Dismissed before the error check, so the login dialog closes on both outcomes;
        // RegisterGCMTask shows its own.
        progressDialog.dismiss();
        if(mResponse.getErrorCode() == 0){
            // One fixed past instant, parsed with its -08:00 offset, goes to every per-table date
            // except UTa_CodesDB, which gets the current time like UTa_ConsultedDate.
            DateTime default_Date = new DateTime("2001-10-01T10:39:45.618-08:00");
            UpdateTables updateTables = (UpdateTables)mResponse.getDataObj();
            updateTables.setContext(this);
            updateTables.Usr_Id = objUser.Usr_Id;
            updateTables.UTa_ConsultedDate = new Date();
            updateTables.UTa_ProductDB = default_Date.toDate();
            updateTables.UTa_AddressDB = default_Date.toDate();
            updateTables.UTa_BrandDB = default_Date.toDate();
            updateTables.UTa_ClientDB = default_Date.toDate();
            updateTables.UTa_ClientTypeDB = default_Date.toDate();
            updateTables.UTa_SaleConditionDB = default_Date.toDate();
            updateTables.Uta_AdvertisingDB = default_Date.toDate();
            updateTables.UTa_CodesDB = new Date();
            updateTables.UTa_PriorityDB = default_Date.toDate();
            updateTables.insert();

            // Same zeroed counters as the profile 8 path in onLoginResult, with the reset date set
            // to now.
            AdvertisingTime advertisingTime_1 = new AdvertisingTime(objUser.Usr_Id);
            advertisingTime_1.setContext(this);
            advertisingTime_1.AdsT_1 = 0;
            advertisingTime_1.AdsT_2 = 0;
            advertisingTime_1.AdsT_3 = 0;
            advertisingTime_1.AdsT_4 = 0;
            advertisingTime_1.AdsT_5 = 0;
            advertisingTime_1.AdsT_ResetDate  = new Date();
            advertisingTime_1.insert();

            Priority priority = new Priority(objUser.Usr_Id);
            priority.setContext(this);
            priority.insert();
            //RegisterGCM
            new RegisterGCMTask().execute();
            //Fin RegisterGCm
        }
        else {
            // Shows the server's own message, unlike the fixed text for a failed login, and stores
            // no rows.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Error");
            builder.setMessage(mResponse.getMessage());
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    @Override
    public void onErrorResult() {
        // Only closes the dialog; no message is shown and the typed fields stay as they are.
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A new client is built on each press, so the demo checkbox decides the service mode of
        // this attempt.
        api = new ASMapi(this, chkDemo.isChecked() ? 1 : 0);
        api.setOnASMapiLoginListener(this);
        api.setOnASMapiErroListener(this);
        // The key is lowercased for both the local lookup and the request, so keys typed in any
        // case match; the password is sent as typed.
        objUser.find(txtUser.getText().toString().toLowerCase());
        // Only a key with no stored user goes to the server; when one is found, the press does
        // nothing.
        if(objUser.Usr_Id == 0){
            if(haveNetworkConnection(this)) {
                Map<String, String> args = new HashMap<>();
                args.put("customerKey", txtCustomer.getText().toString().toLowerCase());
                args.put("userKey", txtUser.getText().toString().toLowerCase());
                args.put("userPassword", txtPass.getText().toString());
                // The reply arrives in onLoginResult, or in onErrorResult; the progress dialog
                // those callbacks dismiss is created right after this call.
                api.get("Security", "SignUser", args);
                progressDialog =
                        new ProgressDialog(this, R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle("Error");
                builder.setMessage("No internet access");
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }

    /**
     * Returns true when any WIFI or MOBILE entry reports connected, e.g. wifi off and mobile
     * connected gives false || true = true; other network types do not count.
     */
    private boolean haveNetworkConnection(Activity act) {
        boolean connectedWifi = false;
        boolean connectedMobile = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    connectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    connectedMobile = true;
        }
    return connectedWifi || connectedMobile;
    }

    /**
     * Runs the device-token update off the main thread while showing its own progress dialog, then
     * opens ActivityHome whatever the update returned.
     */
    public class RegisterGCMTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set in doInBackground before UpdateUserDeviceToken reads it.
         */
        String regid;
        static final String TAG = "ASMapp";

        /**
         * Shadows the activity's progressDialog, so dismissing this one leaves the outer one
         * alone.
         */
        protected ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityLogin.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Registrando en GCM");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // result is always null because doInBackground returns null, so it is not read.
            progressDialog.dismiss();
            Intent home = new Intent(ActivityLogin.this, ActivityHome.class);
            startActivity(home);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // sends a fixed placeholder device token to the backend
            regid = "0";
            UpdateUserDeviceToken();

            return  null;
        }
        // actualiza en el backend el userdevicetoken del usuario
        private void UpdateUserDeviceToken(){
            Map<String, String> args = new HashMap<>();
            args.put("userId", Integer.toString(objUser.Usr_Id));
            args.put("userSessionToken", objUser.Usr_SessionToken);
            args.put("userDevicetoken", regid);
           // getSync blocks, which is why it runs in doInBackground; a nonzero error code is
           // ignored and only success is logged.
           ResultAPI resultAPI = api.getSync("Security", "UpdateUserTokenDevice", args);
            if(resultAPI.getErrorCode() == 0){
                Log.d(TAG, "Actualizado correctamente device token de usuario en backend ");
            }
        }

    }
}
