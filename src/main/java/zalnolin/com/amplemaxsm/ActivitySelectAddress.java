/*
 * Lets the user confirm one of the customer's branch addresses and returns it to the caller. The
 * caller passes the title and description texts and a comma-separated list of address ids in
 * "ids". onCreate looks up those addresses for the current user's customer and loads each one's
 * child address by parent id. It stores one row of four strings per address in arrAddress, which
 * the adapter displays and the click handler reads. Tapping a row asks for confirmation and
 * returns the child address id and the parent name; the back arrow returns RESULT_CANCELED.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSelectAddressAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.AddressChild;
import zalnolin.com.amplemaxsm.model.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ActivitySelectAddress  extends AppCompatActivity implements ViewHolderEvents {

    /**
     * Each row is {parent id, parent name, child id, child name}, all as strings.
     */
    private ArrayList<String[]> arrAddress;
    /**
     * Set by onItemClick and read later inside the dialog's positive-button callback.
     */
    private int selectIdx;
    private int caseUser;

    private User objUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        caseUser = getIntent().getIntExtra("caseUser", 0);

        objUser = new User();
        objUser.setContext(ActivitySelectAddress.this);
        objUser.findCurrentUser();

        setToolbar();

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");
        TextView lblTitle = (TextView)findViewById(R.id.select_address_lblTitle);
        TextView lblDesc = (TextView)findViewById(R.id.select_address_lblDesc);
        RecyclerView recycler = (RecyclerView)findViewById(R.id.select_address_recy);

        lblTitle.setTypeface(face);
        lblDesc.setTypeface(face);

        lblTitle.setText(getIntent().getStringExtra("title"));
        lblDesc.setText(getIntent().getStringExtra("desc"));

        arrAddress = new ArrayList<String[]>();


        Address objAddress = new Address(objUser.Usr_Id);
        AddressChild objAddressChild = new AddressChild(objUser.Usr_Id);

        // The lookup is restricted to Adt_Id 2 and to addresses owned by the current user's
        // Cus_Id.
        objAddress.Adt_Id = 2;
        objAddress.Add_OwnerId = objUser.Cus_Id;
        objAddress.setContext(ActivitySelectAddress.this);
        objAddressChild.setContext(ActivitySelectAddress.this);

        // The "ids" extra must be present; for example "3,7" becomes {"3","7"} and only those
        // addresses are listed.
        for(Address add : objAddress.getCustomerAddressesByAddressId(getIntent().getStringExtra("ids").split(","))) {
            // A single AddressChild is reused, so each loadByParentId overwrites its fields; they
            // are copied into a new row right away, before the next iteration.
            objAddressChild.AddParent_Id = add.Add_Id;
            objAddressChild.loadByParentId();

            arrAddress.add(new String[] {Integer.toString(add.Add_Id), add.Add_Name, Integer.toString(objAddressChild.Add_Id), objAddressChild.Add_Name });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        ListSelectAddressAdapter adapter = new ListSelectAddressAdapter();
        // The activity itself receives row taps through ViewHolderEvents.onItemClick.
        adapter.setOnClickListener(this);
        adapter.arrAddress = arrAddress;

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancelling explicitly so the caller gets no address extras.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int idx) {
        selectIdx = idx;

        // Column 1 is the parent address name, shown in the confirmation text.
        String targetAddress = arrAddress.get(selectIdx)[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Confirmación");
        builder.setMessage("Estas seguro de que la sucursal seleccionada " + targetAddress + " es la correcta?");
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = getIntent();
                // "AddId" is the child address id from column 2, while "AddName" is the parent's
                // name from column 1.
                returnIntent.putExtra("AddId", arrAddress.get(selectIdx)[2]);
                returnIntent.putExtra("AddName", arrAddress.get(selectIdx)[1]);
                // The launching intent is reused, so its title, desc and ids extras go back with
                // the result.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog; the list stays open for another choice.
                dialog.dismiss();
                return;
            }
        });
        builder.show();
    }
}
