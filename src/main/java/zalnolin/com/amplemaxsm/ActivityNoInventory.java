/*
 * Shows the items of an inventory payload grouped under one header per group, and reports to the
 * server the items whose requested quantity exceeds what is available. onCreate turns the JSON
 * array of arrays passed in the intent into arrInvSuc, builds the header and item views, and loads
 * the current user and the client named by the intent. The close menu item runs
 * ReportInventoryTask, which posts the report. Once the server accepts it, the screen returns
 * RESULT_OK with flagPrior to the caller and finishes.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ControlProdNoInv;
import zalnolin.com.amplemaxsm.custom.ControlSucNoInv;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.Inventory;
import zalnolin.com.amplemaxsm.model.RepNoInventario;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityNoInventory extends AppCompatActivity {
    TextView lblTitle;
    TextView lblDesc;
    User objUser;
    LinearLayout vContent;
    ControlSucNoInv ctrSuc;
    ControlProdNoInv ctrProd;
    /**
     * Group j holds element j of every inner array from the intent payload, in array order; both
     * the views and the report walk it.
     */
    ArrayList<ArrayList<Inventory>> arrInvSuc;
    int addFrom = 0;
    int Cli_Id = 0;
    /**
     * Read from the intent and handed back unchanged in the result intent.
     */
    private int flagPrior;
    /**
     * Loaded by Cli_Id; its names form the Cliente text of every report entry.
     */
    Client objClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_inventory);
        String json = getIntent().getStringExtra("arrInv");
        flagPrior   = getIntent().getIntExtra("flagPrior", 0);
        // Cli_Id is 0 when the intent has no such extra.
        Cli_Id  = getIntent().getIntExtra("Cli_Id", 0);
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/mank.ttf");
        lblTitle = (TextView)findViewById(R.id.noInventory_lblTitle);
        lblDesc = (TextView)findViewById(R.id.noInventory_lblDesc);
        vContent = (LinearLayout)findViewById(R.id.noInventory_vContent);

        lblDesc.setTypeface(font);
        lblTitle.setTypeface(font);

        setToolbar();

        Gson g = new Gson();
        arrInvSuc = new ArrayList<>();
        try {
            JSONArray jArr = new JSONArray(json);
            // Transposes the payload: the first inner array opens one group per element, and each
            // later array appends its element j to group j, so [[a0,a1],[b0,b1]] gives groups
            // [a0,b0] and [a1,b1]; later arrays must not be longer than the first, since get(j)
            // needs group j to exist.
            for (int i = 0; i < jArr.length(); i++) {
                ArrayList<Inventory> arrInv = g.fromJson(jArr.getJSONArray(i).toString(), Inventory.getTypeCollection());
                for (int j = 0; j < arrInv.size(); j++) {
                    if(i==0){
                        arrInvSuc.add(new ArrayList<Inventory>());
                        arrInvSuc.get(arrInvSuc.size()-1).add(arrInv.get(j));
                    }else{
                        arrInvSuc.get(j).add(arrInv.get(j));
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the trace is printed and the groups built so far are still shown.
            e.printStackTrace();
        }

        // Each group shows a header from its first item's name and then one row per item; no group
        // is empty, because each is created together with its first item.
        for (ArrayList<Inventory> i:arrInvSuc) {
            ctrSuc = new ControlSucNoInv(this);
            ctrSuc.setData(new String[]{i.get(0).SucursalNombre, ""});
            vContent.addView(ctrSuc);
            for (Inventory j:i) {
                ctrProd = new ControlProdNoInv(this);
                ctrProd.setData(j);
                vContent.addView(ctrProd);
            }
        }
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();
        //Get Client By Id
        objClient = new Client(objUser.Usr_Id);
        objClient.Cli_Id = Cli_Id;
        objClient.setContext(this);
        objClient.getById();
        //Fin Get Client By Id
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back presses return false without reaching super, so the default back handling is
            // skipped for this key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_no_inventory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_activity_no_inventory_close){
            // The report runs in the background; the menu event still passes on to super.
            new ReportInventoryTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Location.distanceTo gives metres, so dividing by 1000 returns kilometres; points 2500 m
     * apart give 2.5.
     */
    private float getDistance(LatLng LatLng1, LatLng LatLng2) {
        Location loc1 = new Location("One");
        loc1.setLatitude(LatLng1.latitude);
        loc1.setLongitude(LatLng1.longitude);
        Location loc2 = new Location("Two");
        loc2.setLatitude(LatLng2.latitude);
        loc2.setLongitude(LatLng2.longitude);
        float dis = loc1.distanceTo(loc2) / 1000;
        return dis;
    }

    private class ReportInventoryTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog progressDialog;
        SIGOapi api;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog =
                    new ProgressDialog(ActivityNoInventory.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Enviando Reporte");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            super.onPostExecute(errorCode);
       progressDialog.dismiss();
            // A report the server did not take keeps the screen open, so it can be sent again.
            if (errorCode != 0) {
                new AlertDialog.Builder(ActivityNoInventory.this, R.style.MyAlertDialogStyle)
                        .setTitle("Error").setMessage("No se pudo enviar el reporte").setNegativeButton("Ok", null).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNoInventory.this, R.style.MyAlertDialogStyle);
            // Not cancelable, so its OK button is the only way on, and that button finishes the
            // screen with RESULT_OK.
            builder.setCancelable(false);
            builder.setTitle("Mensaje");
            builder.setMessage("Reporte enviado correctamente");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent resultIntent = new Intent(ActivityNoInventory.this, ActivitySale.class);
                    resultIntent.putExtra("flagPrior", flagPrior);
                    ActivityNoInventory.this.setResult(Activity.RESULT_OK, resultIntent);
                    ActivityNoInventory.this.finish();
                }
            });
            builder.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Passes the demo flag stored at login to SIGOapi.
            api = new SIGOapi(ActivityNoInventory.this, objUser.Usr_Demo);
            // The MM/dd/yyyy pattern only affects Date fields; Fecha is set below as a plain
            // string.
            Gson gson = new GsonBuilder()
                    .setDateFormat("MM/dd/yyyy")//Sets the format for Date objects used in this Gson object.
                    .create();

            Map<String, String> args = new HashMap<>();

            ArrayList<RepNoInventario> rNoInv = new ArrayList<>();
            for (ArrayList<Inventory> inv:arrInvSuc) {
                for (Inventory i:inv) {
                    // Only shortfalls are reported: Disponible 3 and Cantidad 5 give -2 and an
                    // entry, while equal amounts give 0 and none. With no shortfall at all, an
                    // empty JSON array is still posted.
                    if((i.Disponible - i.Cantidad) < 0){
                        RepNoInventario t = new RepNoInventario();
                        t.Agente                = objUser.Usr_FirstName;
                        t.CantidadInventario    = i.Disponible;
                        t.CantidadSolicitada    = i.Cantidad;
                        t.ClaveProducto         = i.Articulo;
                        t.DescripcionProducto   = i.Descripcion;
                        t.Unidad                = i.UnidadTraspaso;
                        t.Fecha                 = "2001/01/01";
                        t.Bodega                = i.Sucursal;
                        t.Folio                 = "0";
                        // Cliente is both client names, each trimmed, joined by one space.
                        t.Cliente               = String.format("%s %s", objClient.Cli_Name.trim(), objClient.Cli_ShortName.trim());
                        t.Venta                 = i.Monto;
                        rNoInv.add(t);
                    }
                }
            }

            String sInv = gson.toJson(rNoInv);

            args.put("idUsuario", Integer.toString(objUser.Usr_Id));
            args.put("tokenSesion", objUser.Usr_SessionToken);
            // Only the error code is returned, and onPostExecute compares it with 0.
            return api.postSync("Inventory", "InsertRepNoInventario", args, sInv, 1).getErrorCode();
        }

    }
}
