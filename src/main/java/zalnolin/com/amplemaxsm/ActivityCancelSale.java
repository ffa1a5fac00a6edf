/*
 * Lets the user cancel all or part of a sale that arrives as JSON in the "Sale" intent extra.
 * onCreate turns each sale detail into an editable SaleDetailCanceled row. Tapping a row opens
 * ActivityAddCanceled with that row and its index, and onActivityResult puts the returned row back
 * in the list. The OK menu item sums the rows' Sdc_Amount, picks a status and starts CancelTask,
 * which posts the cancellation to the API on a background thread and reports the outcome in a
 * dialog. After a successful send, the activity finishes with RESULT_OK once the user dismisses
 * the dialog.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSaleDetailCProductAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.Sale;
import zalnolin.com.amplemaxsm.model.SaleDetail;
import zalnolin.com.amplemaxsm.model.SaleDetailCanceled;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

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

public class ActivityCancelSale extends AppCompatActivity implements ViewHolderEvents{
    private User objUser;
    private Sale sale;
    private ListSaleDetailCProductAdapter adapter;
    /**
     * Rows shown in the recycler; the adapter holds this same list instance, so replacing an
     * element here shows on screen after notifyDataSetChanged.
     */
    ArrayList<SaleDetailCanceled> arrSaleDetailCanceled;
    /**
     * Recomputed on every OK press before CancelTask runs, so this initial value is not what gets
     * sent.
     */
    int Sal_Status=4;
    /**
     * Filled from txtComment on OK and sent as Sal_StatusDesc.
     */
    String Sal_Comments="";
    private LinearLayoutManager layoutManager;
    RecyclerView recycler;
    EditText txtComment;
    /**
     * Request code that ties results in onActivityResult to the row editor started from
     * onItemClick.
     */
    private static final int SALE_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SaleDetailCanceled saleDetailCanceled;
        SaleDetail saleDetail;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_sale);
        objUser=new User();
        objUser.setContext(this);
        objUser.findCurrentUser();
        recycler = (RecyclerView)findViewById(R.id.cancel_sale_recy);
        txtComment=(EditText)findViewById(R.id.cancel_sale_txtComments);

        // The same date format is used in every Gson instance in this class, so dates survive the
        // JSON round trip between activities and into the API body.
        Gson saleParsed = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
        sale=saleParsed.fromJson(getIntent().getStringExtra("Sale"), Sale.class);
        arrSaleDetailCanceled=new ArrayList<>();
        // Example: a sale with three details gives rows with Sdc_Consec 1, 2 and 3, each starting
        // with Sdc_Quatity 0 and Sdc_MaxValue taken from that detail's Sdt_Amount.
        for (int i = 0; i < sale.SaleDetail.size(); i++) {
            saleDetail = sale.SaleDetail.get(i);
            saleDetailCanceled = new SaleDetailCanceled();
            saleDetailCanceled.Sdc_Consec=(i + 1);
            saleDetailCanceled.Pro_Id=saleDetail.Pro_Id;
            saleDetailCanceled.Pro_Key=saleDetail.Pro_Key;
            saleDetailCanceled.Pro_Name=saleDetail.Pro_Name;
            saleDetailCanceled.Sal_Id=sale.Sal_Id;
            saleDetailCanceled.Sdc_MaxValue=saleDetail.Sdt_Amount;
            saleDetailCanceled.Sdc_Price=saleDetail.Sdt_Price;
            saleDetailCanceled.Sdc_Quatity=0;
            arrSaleDetailCanceled.add(saleDetailCanceled);
        }
        adapter = new ListSaleDetailCProductAdapter();
        // The list is assigned, not copied, which is what lets onActivityResult update the
        // display.
        adapter.arrSaleDetail=arrSaleDetailCanceled;
        // Row taps come back to onItemClick.
        adapter.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        setToolbar();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Only a RESULT_OK from the row editor is applied; if the editor is backed out of, the row
        // keeps its previous values.
        if(requestCode == SALE_CANCELED && resultCode== RESULT_OK)
        {
            Gson saleParsed = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
            String item=data.getStringExtra("item");
            // itemIdx is the position sent out by onItemClick; if the extra is missing it falls
            // back to 0.
            int itemIdx=data.getIntExtra("itemIdx",0);
            // The whole row object is replaced by the edited copy from the editor, not merged
            // field by field.
            arrSaleDetailCanceled.set(itemIdx,saleParsed.fromJson(item, SaleDetailCanceled.class));
            adapter.notifyDataSetChanged();
        }
    }
    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            // The title is blanked, and the back arrow reports android.R.id.home, which
            // onOptionsItemSelected handles.
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel_sale, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        AlertDialog.Builder builder;
        switch (item.getItemId()) {
            case R.id.menu_cancel_sale_action_ok:
                // Total amount to cancel, summed over every row including untouched ones.
                double cancelsaleCanceled=0;

                for (SaleDetailCanceled saleDetailCanceled : arrSaleDetailCanceled) {
                    cancelsaleCanceled+=saleDetailCanceled.Sdc_Amount;
                }

                Sal_Comments=txtComment.getText().toString();
                // 4 when the whole sale (amount plus taxes) is canceled, to the cent, 3 for a partial
                // cancellation
                Sal_Status=Math.abs(cancelsaleCanceled-(sale.Sal_Amount+sale.Sal_Taxes))<0.005?4:3;

                // A total of zero or less sends nothing and only shows an error dialog, so the
                // user can keep editing.
                if(cancelsaleCanceled>0)
                    new CancelTask().execute(0);
                else{
                    builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("El monto de la venta cancelada debe ser mayor a 0");
                    builder.setNegativeButton("Ok", null);
                    builder.show();
                }
                break;
            // The back arrow leaves without sending anything and reports RESULT_CANCELED to the
            // caller.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(int position) {
        // The row is sent as JSON together with its position, so the result can replace the same
        // index in arrSaleDetailCanceled.
        Gson saleParsed = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
        SaleDetailCanceled saleDetailCanceled;
        Intent intent = new Intent(this, ActivityAddCanceled.class);
        saleDetailCanceled=arrSaleDetailCanceled.get(position);
        intent.putExtra("item", saleParsed.toJson(saleDetailCanceled));
        intent.putExtra("itemIdx",position);
        startActivityForResult(intent, SALE_CANCELED);
    }
    /**
     * Runs the API call off the UI thread. doInBackground returns a code from 1 to 4, and
     * onPostExecute turns that code into a dialog on the UI thread.
     */
    private class CancelTask extends AsyncTask<Integer, Void, Integer> {
        private ASMapi api;
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which keeps the user from interacting while the
            // request is in flight; onPostExecute always dismisses it first.
            progressDialog = new ProgressDialog(ActivityCancelSale.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Procesando datos");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Codes: 1 no network, 2 any API error other than 101, 3 success, 4 API error code
            // 101.
            switch (result) {
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCancelSale.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("Sin conexion a internet");
                    builder.setNegativeButton("Ok", null);
                    builder.show();
                    break;
                case 2:
                    builder = new AlertDialog.Builder(ActivityCancelSale.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("Ocurrio un error intente nuevamente");
                    builder.setNegativeButton("Ok", null);
                    builder.show();
                    break;
                case 3:
                    builder = new AlertDialog.Builder(ActivityCancelSale.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Informacion");
                    builder.setMessage("Datos enviados correctamente");
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is set only when the user presses Ok, so the caller
                            // learns of the cancellation after the confirmation is read.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    builder.show();
                    break;

                case 4:
                    builder = new AlertDialog.Builder(ActivityCancelSale.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("Hemos detectado inestabilidad en la conexión, por favor intenta moverte un poco del sitio donde te encuentras o valida la conexión accesando a alguna otra apicación y vuelve a intentar el envió");
                    builder.setNegativeButton("Ok", null);
                    builder.show();
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {


            // Connectivity is checked before building anything; without a connected WIFI or MOBILE
            // network the task returns 1 at once.
            if(this.haveNetworkConnection(ActivityCancelSale.this)){
                this.api=new ASMapi(ActivityCancelSale.this,objUser.Usr_Demo);
                StringBuilder strDataJson=new StringBuilder();
                ResultAPI resultAPI;
                // Stays 2 for every error code except 0 and 101.
                int result=2;
                Gson saleParser = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
                // The body is built by hand as
                // {"Sal_Id":…,"Sal_Status":…,"Sal_StatusDesc":…,"lstSaleDetailCanceled":[…]}; the
                // comment text goes through Gson's toJson so quotes and backslashes in it become a
                // valid JSON string.
                strDataJson.append("{")
                    .append("\"Sal_Id\":").append(sale.Sal_Id)
                    .append(",\"Sal_Status\":").append(Sal_Status)
                    .append(",\"Sal_StatusDesc\":").append(saleParser.toJson(Sal_Comments))
                    .append(",\"lstSaleDetailCanceled\":");

                ArrayList<SaleDetailCanceled>arr=new ArrayList<>();

                // Only rows with a positive Sdc_Amount are sent; untouched rows are left out of
                // lstSaleDetailCanceled.
                for (SaleDetailCanceled saleDetailCanceled : arrSaleDetailCanceled) {
                    if(saleDetailCanceled.Sdc_Amount>0)
                        arr.add(saleDetailCanceled);
                }
                strDataJson.append(saleParser.toJson(arr));
                strDataJson.append("}");

                // Customer, user and session token come from the user loaded in onCreate and
                // travel as extra parameters beside the JSON body.
                Map<String, String> mapExtraParams = new HashMap<String, String>();
                mapExtraParams.put("customerId", Integer.toString(objUser.Cus_Id));
                mapExtraParams.put("userId", Integer.toString(objUser.Usr_Id));
                mapExtraParams.put("userSessionToken",objUser.Usr_SessionToken);
                // postSync blocks this background thread until the API answers; its error code
                // decides the result below.
                resultAPI=this.api.postSync("Sale","InsertSaleCanceled",mapExtraParams,strDataJson.toString(),1);
                if(resultAPI.getErrorCode()==0){
                    result=3;
                }else if(resultAPI.getErrorCode()==101){
                    result=4;
                }
                return result;

            }else{
                return 1;
            }
        }
        /**
         * Returns true if any network reported with type name WIFI or MOBILE is connected;
         * networks with other type names do not count.
         */
        private boolean haveNetworkConnection(Activity activity) {
            boolean haveConnectedWifi = false;
            boolean haveConnectedMobile = false;

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
            return haveConnectedWifi || haveConnectedMobile;
        }
    }


}
