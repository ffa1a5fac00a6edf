/*
 * Lets the user hand out an agent's available authorization codes, either through a server
 * notification or as one encrypted SMS to the agent's mobile. onCreate rebuilds the agent from the
 * JSON "Agent" extra, loads the current user and the agent's stored codes, and binds that code
 * list to a multi-select list, while the plus and minus buttons and the quantity field choose how
 * many codes to send. The add menu item checks the quantity, asks for confirmation and then for
 * the channel, and runs TaskSendCode. The number that task returns decides whether the activity
 * finishes with RESULT_OK or shows an error. The SMS receivers live in fields shared by the task
 * and onDestroy.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListCodeMultiSelectAdapter;
import zalnolin.com.amplemaxsm.custom.ListCodeMultiSelectAdapterEvents;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.AuthCode;
import zalnolin.com.amplemaxsm.model.CryptoSMS;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityAgentAuthCodes extends AppCompatActivity implements ListCodeMultiSelectAdapterEvents, View.OnClickListener {
    /**
     * Built from the intent JSON. onCreate replaces its AuthorizationCode list with the codes
     * loaded for the agent's Usr_Id, and the adapter displays that same list object.
     */
    private Agent objAgent;
    /**
     * The code sent by the last SMS send, which sendSMS always takes from the first entry of the
     * list.
     */
    private AuthCode authCode;
    private User objUser;

    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ListCodeMultiSelectAdapter adapter;

    private TextView lblCantidad, lblDisp, lblDispValue;
    private EditText txtCantidad;
    private Button btnPlus, btnMinus;
    /**
     * Count of codes to send. The buttons change it by one, and the text field overwrites it when
     * the add action passes its check, so sendPush reads the checked value.
     */
    private int quantity=0;


    /**
     * Created in the task's onPreExecute and dismissed both by the sent receiver and by
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered in sendSMS and set to null after a successful send, so onDestroy only unregisters
     * receivers that are still registered, such as those left after a failed send.
     */
    private BroadcastReceiver brSent, brDelivered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_auth_codes);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        setToolbar();

        //Convertir json Agent object
        String strAgent = getIntent().getStringExtra("Agent");
        // The Agent JSON carries dates as month/day/year, so Gson needs this pattern to parse
        // them.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
        objAgent = gson.fromJson(strAgent, Agent.class);

        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        //Obtener codigos disponibles del agente
        AuthCode auth = new AuthCode( objAgent.Usr_Id);
        auth.setContext(this);
        // The loaded list replaces any codes that came in the JSON, so the count label, the list
        // and the send methods all use the stored codes.
        objAgent.AuthorizationCode = auth.getByUserId();

        recycler = (RecyclerView) findViewById(R.id.agentauthcodes_recy);
        lblCantidad = (TextView) findViewById(R.id.agentauthcodes_lblQuantity);
        lblDisp = (TextView) findViewById(R.id.agentauthcodes_lblDisp);
        lblDispValue = (TextView) findViewById(R.id.agentauthcodes_lblDisp_value);
        txtCantidad = (EditText) findViewById(R.id.agentauthcodes_lblQuantityValue);
        btnPlus = (Button) findViewById(R.id.agentauthcodes_btnPlus);
        btnMinus = (Button) findViewById(R.id.agentauthcodes_btnMinus);



        lblCantidad.setTypeface(font);
        lblDisp.setTypeface(font);
        lblDispValue.setTypeface(font);
        // Shows how many codes are available, which is also the largest quantity the add action
        // accepts.
        lblDispValue.setText(Integer.toString(objAgent.AuthorizationCode.size()));

        layoutManager = new LinearLayoutManager(this);
        adapter = new ListCodeMultiSelectAdapter();
        // The adapter gets the agent's list itself, so onSelectCode and the send methods read the
        // same entries the list shows.
        adapter.arrCode = objAgent.AuthorizationCode;

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        adapter.setListCodeMultiSelectAdapterListener(this);

        btnPlus.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // sendSMS unregisters these after a successful send and sets the fields to null, so only
        // receivers left from a failed or interrupted send are unregistered here.
        if(brSent != null) unregisterReceiver(brSent);
        if(brDelivered != null) unregisterReceiver(brDelivered);

    }

    private void setToolbar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar  actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The navigation icon closes the activity directly, so the home case in
            // onOptionsItemSelected only has to consume the event.
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_agent_auth_codes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Consumed without action, because closing is done by the navigation listener set
                // in setToolbar.
                break;

            case R.id.menu_activity_agent_auth_codes_action_add:
                // Sending goes ahead only when the typed quantity is between 1 and the number of
                // available codes. The plus button has no upper limit, so that bound is enforced
                // only here. An empty field counts as no quantity.
                if(txtCantidad.getText().toString().isEmpty() || Integer.parseInt(txtCantidad.getText().toString()) == 0 || Integer.parseInt(txtCantidad.getText().toString()) > objAgent.AuthorizationCode.size()){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
                    dialog.setTitle("Alerta");
                    dialog.setMessage("No hay codigos seleccionados o la cantidad es mayor a la dispobile");
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                } else {

                    // Saved before the dialogs so the task sees the checked count. For example,
                    // typing 3 with 5 codes available passes, and sendPush then sends the first 3
                    // codes.
                    quantity = Integer.parseInt(txtCantidad.getText().toString());

                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
                    dialog.setTitle("Alerta");
                    dialog.setMessage("Estas seguro que deseas enviar los codigo?");
                    dialog.setNegativeButton("No", null);
                    dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder dialog2 = new AlertDialog.Builder(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
                            dialog2.setTitle("Alerta");
                            dialog2.setMessage("Por que medio deseas enviar los codigos?");
                            // The negative button picks SMS (task argument 2) and the positive one
                            // picks Wifi (argument 1), matching the branches in doInBackground.
                            dialog2.setNegativeButton("SMS", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    new TaskSendCode().execute(2);

                                }
                            });
                            dialog2.setPositiveButton("Wifi", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new TaskSendCode().execute(1);
                                }
                            });
                            dialog2.show();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSelectCode(int idx) {
        // Only logs the selection state of the tapped code. Aut_Selected equal to 1 counts as
        // selected, and any other value counts as not selected.
        if(objAgent.AuthorizationCode.get(idx).Aut_Selected == 1){
            Log.d("CODES","Seleccionado el idx ="+idx);
        } else {
            Log.d("CODES","Deseleccionado el idx ="+idx);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agentauthcodes_btnPlus:
                // Counts up from the stored quantity, not from the number typed in the field. The
                // limit of available codes is checked only when adding.
                quantity++;
                txtCantidad.setText(String.format("%d", quantity));
                break;
            case R.id.agentauthcodes_btnMinus:
                // Keeps the count at zero or above, so pressing minus at 0 leaves 0.
                if(quantity > 0){
                    quantity--;
                }else {
                    quantity = 0;
                }
                txtCantidad.setText(String.format("%d", quantity));
        }
    }

    /**
     * Runs one send off the main thread. The argument picks the channel, and the returned code
     * drives onPostExecute: 1 means push sent, 2 push failed, 3 SMS sent, and 4 SMS failed or
     * threw.
     */
    private class TaskSendCode extends AsyncTask<Integer,Void,Integer>{

        /**
         * Error text for the failure dialogs. sendPush writes it on the task thread, and the sent
         * receiver writes it on the main thread.
         */
        volatile String strError;
        // Set by the sent receiver on the main thread while sendSMS waits for it on the task's
        // thread: volatile, and strError written before messageSent, so the wait that ends on
        // messageSent reads the result.
        volatile Boolean messageSent = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Enviando Codigo");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Codes 1 and 3 are the two successful channels, and both close the activity with
            // RESULT_OK. Code 2 adds the server message to a fixed text, while code 4 shows
            // strError alone.
            switch (result) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2:
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
                    dialog2.setTitle("Error");
                    dialog2.setMessage("No se pudo enviar correctamente el codigo intente de nuevo, error: " + strError);
                    dialog2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog2.show();
                    break;
                case 4:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAgentAuthCodes.this, R.style.MyAlertDialogStyle);
                    dialog.setTitle("Error");
                    dialog.setMessage(strError);
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case 3:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // 1 means push through the server. Any other value, including the 2 passed for SMS,
            // goes to sendSMS.
            int sendMethod = params[0];
            int result = 0;

            if(sendMethod == 1){ //PUSH
                result = sendPush();
            }else{ //SMS
                result = sendSMS();
            }

            return result;
        }

        public int sendPush() {

            ASMapi mapi = new ASMapi(ActivityAgentAuthCodes.this, objUser.Usr_Demo);
            StringBuilder strCodes = new StringBuilder();

            // Takes the first quantity codes of the list in order, whichever rows are selected.
            // For Aut_Id values 5, 7 and 9 with quantity 2, this builds "5,7,".
            for(int i = 0; i < quantity; i++){
                strCodes.append(objAgent.AuthorizationCode.get(i).Aut_Id).append(",");
            }

            Log.d("CODES", strCodes.substring(0,strCodes.length()-1));

            Map<String,String> params = new HashMap<>();
            params.put("userId", Integer.toString(objUser.Usr_Id));
            params.put("userSessionToken", objUser.Usr_SessionToken);
            params.put("userIdTo",Integer.toString(objAgent.Usr_Id));
            // Dropping the last character removes the trailing comma, giving "5,7". The check in
            // onOptionsItemSelected keeps quantity at 1 or more, so the builder is never empty
            // here.
            params.put("strAuthCodes", strCodes.substring(0,strCodes.length()-1));

            ResultAPI result;

            // A synchronous call, which is possible because it runs on the task's background
            // thread.
            result = mapi.getSync("Notification", "SendAuthCode", params);

            // An error code of 0 means the request went through. Each code the server returns gets
            // the activity context and then has update() called on it.
            if(result.getErrorCode() == 0) { //Correcto, no hubo problemas de comunicacion
                ArrayList<AuthCode> codes = (ArrayList<AuthCode>) result.getDataArr();
                for(AuthCode code : codes){
                    code.setContext(ActivityAgentAuthCodes.this);
                    code.update();
                }
                return 1;
            } else {
                // Kept for the dialog that onPostExecute shows for result 2.
                this.strError = result.getMessage();
                return 2;
            }
        }

        public int sendSMS(){

            PendingIntent piSent, piDelivered;
            Intent sent = new Intent("sent");
            Intent delivered = new Intent("delivered");

            // Starts as failure, so an exception thrown during the send still returns 4.
            int result = 4;

            // The broadcasts carry the actions "sent" and "delivered", which the receivers
            // registered below listen for. Request code 0 with FLAG_UPDATE_CURRENT reuses one
            // pending intent per action across sends.
            piSent = PendingIntent.getBroadcast(getApplicationContext(), 0, sent, PendingIntent.FLAG_UPDATE_CURRENT);
            piDelivered = PendingIntent.getBroadcast(getApplicationContext(), 0, delivered, PendingIntent.FLAG_UPDATE_CURRENT);

            // Every result code sets messageSent, after strError, so the send is always marked
            // finished. strError is "0" only when the send succeeded, and any other text becomes
            // the error shown to the user.
            brSent = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (getResultCode()){
                        case Activity.RESULT_OK:
                            strError = "0";
                            messageSent = true;

                            break;
                        default:
                            strError = "Error al intentar enviar el SMS, intente de nuevo";
                            messageSent = true;
                            break;
                    }//Fin del Switch

                    // Runs on the main thread when the send result arrives. onPostExecute
                    // dismisses the dialog again afterwards.
                    progressDialog.dismiss();

                }
            };

            // Registered for the delivery broadcast but does nothing with it.
            brDelivered = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

            //---when the SMS has been sent---
            registerReceiver(brSent, new IntentFilter("sent"));
            //---when the SMS has been delivered---
            registerReceiver(brDelivered, new IntentFilter("delivered"));


            // The SMS carries one code, the first available.
            authCode = objAgent.AuthorizationCode.get(0);
            try
            {
                CryptoSMS crypto = new CryptoSMS();
                SmsManager smsManager = SmsManager.getDefault();
                // The message body is the code encrypted by CryptoSMS, not the plain code. No
                // service centre address is given, so the default one is used.
                smsManager.sendTextMessage(objAgent.Usr_Mobile, null, crypto.encrypt(authCode.Aut_Code), piSent, piDelivered);

                // Holds the background thread here until the sent receiver sets messageSent, which
                // lets strError be read next.
                while(messageSent == false){
                    Log.d("SMS", "Esperando confirmacion de envio SMS");
                }


                if(strError.equals("0")){ //Exito, no hubo error
                    // Unregistered and set to null here so that onDestroy does not unregister them
                    // a second time.
                    unregisterReceiver(brSent);
                    unregisterReceiver(brDelivered);

                    brSent = null;
                    brDelivered = null;

                    // The sent code is marked used with the current time, and update() is called
                    // on it with the activity context.
                    authCode.Aut_Used = true;
                    authCode.Aut_DateUsed = new Date();

                    authCode.setContext(ActivityAgentAuthCodes.this);
                    authCode.update();

                    result = 3;

                }else{ //Error
                    result = 4;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    }
}
