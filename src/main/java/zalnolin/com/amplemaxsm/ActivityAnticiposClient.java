/*
 * Lets the user pick advance payments (anticipos) of one client and returns them to the caller.
 * onCreate loads the current user, loads the client whose id comes in the "Cli_Id" extra, fetches
 * that client's advances and shows them in a multi-select list. Confirming through the menu joins
 * the MovID of each selected advance with commas, sums their Saldo and returns both in the
 * launching intent with RESULT_OK. With nothing selected, an error dialog is shown and the
 * activity stays open.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListDebtMultiSelectAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.Debt;
import zalnolin.com.amplemaxsm.model.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ActivityAnticiposClient extends AppCompatActivity implements ViewHolderEvents, View.OnClickListener {

    FloatingActionButton fab;
    TextView lblTitle, lblDesc;
    Button btn;

    private User objUser;
    private Client objClient;

    RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ListDebtMultiSelectAdapter adapter;

    private ArrayList<Debt> arrDebt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anticipos_client);

        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        // A missing extra gives 0, and the client is then looked up with that id.
        int clientId = getIntent().getIntExtra("Cli_Id", 0);

        objClient = new Client(objUser.Usr_Id);
        objClient.setContext(this);
        objClient.Cli_Id = clientId;
        // Must load before getDebts, which takes the client id from objClient.
        objClient.getById();

        setToolbar();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        lblTitle = (TextView) findViewById(R.id.client_anticipos_lblTitle);
        lblDesc = (TextView) findViewById(R.id.client_anticipos_lblDesc);

        lblTitle.setTypeface(font);
        lblDesc.setTypeface(font);

        // Runs before the adapter is built because the adapter is handed arrDebt directly.
        getDebts();

        recycler = (RecyclerView) findViewById(R.id.client_anticipos_recy);

        layoutManager = new LinearLayoutManager(this);
        adapter = new ListDebtMultiSelectAdapter();
        // The adapter holds the same list, so the OK action reads each advance's Selected flag
        // from adapter.arrDebts.
        adapter.arrDebts = arrDebt;

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);



    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ActivitySale.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_select_invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        switch(id){
            // Here the up arrow is handled as a menu item, since setToolbar sets no navigation
            // listener.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_activity_select_invoice_action_ok:
                //regresa los anticipos seleccionados y cierra el activity

                StringBuilder strAnticipos = new StringBuilder();
                double montoAnticipos = 0;

                // Only entries with Selected equal to 1 count. For selected MovIDs " A1 " and "B2"
                // with Saldo 100.5 and 50, this builds "A1,B2," and a total of 150.5.
                for(int i = 0; i < adapter.arrDebts.size(); i++){
                    if(adapter.arrDebts.get(i).Selected == 1){
                        strAnticipos.append(adapter.arrDebts.get(i).MovID.trim()).append(",");
                        montoAnticipos += adapter.arrDebts.get(i).Saldo;
                    }
                }

                // An empty builder means nothing was selected. Otherwise the trailing comma is cut
                // off, and the result goes back in the intent that started this activity.
                if(strAnticipos.length() > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("anticipos", strAnticipos.substring(0, strAnticipos.length() - 1));
                    intent.putExtra("anticiposTotal", montoAnticipos);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAnticiposClient.this, R.style.MyAlertDialogStyle);
                    dialog.setTitle("Error");
                    dialog.setMessage("Debes seleccionar al menos un anticipo");
                    dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }


        return true;
    }

    @Override
    public void onItemClick(int idx) {

    }

    private void setToolbar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar store = getSupportActionBar();

        if(store != null){
            store.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            store.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Loads this client's advances, using a Debt built with the current user's id, into arrDebt
     * and replaces any earlier list.
     */
    private void getDebts(){
        Debt debt = new Debt(objUser.Usr_Id);
        debt.Cli_Id = objClient.Cli_Id;
        debt.setContext(this);

        arrDebt = debt.getAnticiposByClient();
    }
}
