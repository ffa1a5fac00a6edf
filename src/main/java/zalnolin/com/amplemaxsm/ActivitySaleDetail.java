/*
 * Shows one sale order, received as JSON in the "Sale" extra, and lets the user cancel or delete
 * it. onCreate decodes the sale with Gson and uses the current user's id to load the delivery
 * address and the client. It then fills the labels in a shared asset font and lists the sale's
 * detail lines in a RecyclerView. The sale status decides which action buttons appear. Delete and
 * a completed cancellation both end this screen with RESULT_OK and the launching intent. Cancel
 * first hands the sale, re-encoded with the same date pattern, to ActivityCancelSale and waits for
 * its result.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSaleDetailCProductAdapter;
import zalnolin.com.amplemaxsm.custom.ListSaleDetailProductAdapter;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.SaleDetail;
import zalnolin.com.amplemaxsm.model.SaleR;
import zalnolin.com.amplemaxsm.model.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivitySaleDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Decoded once in onCreate and read again by the cancel button, which re-serializes this same
     * object for the next screen.
     */
    private SaleR sale;
    private ListSaleDetailProductAdapter adapter;
    private ListSaleDetailCProductAdapter adapterCanceled;
    private LinearLayoutManager layoutManager, layoutManagerCanceled;
    private User objUser;

    private LinearLayout vCanceled;

    Button btnCancel;
    Button btnDelete;
    Button btnSend;

    private Address addressFrom;
    private Address addressTo;

    RecyclerView recycler;
    RecyclerView recyclerCanceled;

    AppBarLayout appBar;

    String invoiceOption;

    /**
     * Request codes for startActivityForResult; only SEND_CANCEL is started here, and a
     * SELECT_INVOICE result is ignored.
     */
    private final static int SEND_CANCEL = 2;
    private final static int SELECT_INVOICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_detail);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Groups thousands and keeps at least two decimals, so 1234.5 shows as "1,234.50" where
        // the default locale uses comma grouping and a dot decimal.
        DecimalFormat decimalFmt = new DecimalFormat("###,###,###.##");
        decimalFmt.setMinimumFractionDigits(2);

        // Same date pattern the cancel button uses when serializing, so the sale's dates have one
        // layout on the way in and on the way out.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
        // The caller must supply the "Sale" extra; every later step reads fields of this object.
        sale = gson.fromJson(getIntent().getStringExtra("Sale"), SaleR.class);

        // The current user is needed first because its Usr_Id builds the Address and Client
        // lookups below.
        objUser = new User();
        objUser.setContext(ActivitySaleDetail.this);
        objUser.findCurrentUser();
        addressTo = new Address(objUser.Usr_Id);
        addressTo.setContext(this);
        addressTo.Add_Id = sale.Add_To;
        addressTo.Add_IdAux = sale.Add_ToAuxId;
        // The address is loaded synchronously here because Add_Name is written into lblAddressTo a
        // few lines further down.
        addressTo.loadClientAddressById();

        recycler = (RecyclerView)findViewById(R.id.saleDetail_recy);
        recyclerCanceled = (RecyclerView)findViewById(R.id.saleDetail_recyCanceled);

        vCanceled = (LinearLayout)findViewById(R.id.saleDetail_vCanceled);

        TextView lblTitle = (TextView)findViewById(R.id.sale_lblTitle);
        TextView lblSubTitle = (TextView)findViewById(R.id.sale_lblSubTitle1);
        EditText lblReqDate = (EditText)findViewById(R.id.saleDetail_lblReqDate);
        EditText lblSalCond = (EditText)findViewById(R.id.saleDetail_lblSaleCond);
        EditText lblDelivery = (EditText)findViewById(R.id.saleDetail_lblDelivery);
        EditText lblAddressTo = (EditText)findViewById(R.id.saleDetail_lblAddressTo);
        EditText lblInvoice = (EditText)findViewById(R.id.saleDetail_lblInvoice);
        EditText lblContact = (EditText)findViewById(R.id.saleDetail_lblContact);
        EditText lblPhone = (EditText)findViewById(R.id.saleDetail_lblPhone);
        TextView lblProducts = (TextView)findViewById(R.id.saleDetail_lblProducts);
        TextView lblCanceled = (TextView)findViewById(R.id.saleDetail_lblCanceled);

        btnCancel = (Button)findViewById(R.id.saleDetail_btnCancel);
        btnDelete = (Button)findViewById(R.id.saleDetail_btnDelete);
        btnSend = (Button)findViewById(R.id.saleDetail_btnSend);

        // Only a first value: the title is overwritten below by the sum of the detail lines, and
        // the subtitle by the client's short name.
        lblTitle.setText(decimalFmt.format(sale.Sal_Amount));
        lblSubTitle.setText(sale.Sal_Client);
        lblReqDate.setText(df.format(sale.Sal_RequiredDate));
        lblAddressTo.setText(addressTo.Add_Name);
        lblInvoice.setText((sale.Sal_Invoice == 1)? "Si" : "No");
        lblContact.setText(sale.Sal_Contact);
        lblPhone.setText(sale.Sal_Phone);
        lblSalCond.setText(sale.Sco_Name);
        lblDelivery.setText(sale.Dty_Name);

        lblSubTitle.setTypeface(face);
        lblTitle.setTypeface(face);
        lblReqDate.setTypeface(face);
        lblSalCond.setTypeface(face);
        lblDelivery.setTypeface(face);
        lblAddressTo.setTypeface(face);
        lblInvoice.setTypeface(face);
        lblContact.setTypeface(face);
        lblPhone.setTypeface(face);
        lblProducts.setTypeface(face);
        lblCanceled.setTypeface(face);

        // Title total is recomputed from the lines, e.g. details of 100.00 and 50.50 give "150.50"
        // whatever Sal_Amount holds.
        double total = 0;
        for(SaleDetail dtl : sale.SaleDetail) {
            total += dtl.Sdt_Amount;
        }
        lblTitle.setText(decimalFmt.format(total));
        adapter = new ListSaleDetailProductAdapter();
        // The adapter gets the sale's own detail list, not a copy, so both refer to the same
        // items.
        adapter.arrSaleDetail = sale.SaleDetail;
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        btnDelete.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        setToolbar();


        //Load client
        Client client = new Client(objUser.Usr_Id);
        client.Cli_Id = sale.Cli_Id;
        client.setContext(this);
        // loadById fills Cli_ShortName, which replaces the Sal_Client text set earlier as the
        // subtitle.
        client.loadById();

        lblSubTitle.setText(client.Cli_ShortName.trim());


        // Example: status 2 shows only Cancel; status 1 hides Cancel and shows Send and Delete;
        // status 3 shows none of the three.
        int status = sale.Sal_Status;
        // A sale that is not cancelled can be cancelled; only a sale kept on the device (status 1)
        // can be sent or deleted.
        btnCancel.setVisibility(status == 1 || status == 3 || status == 6 || status == 7 || status == 9 || status == 12
                ? View.GONE : View.VISIBLE);
        btnSend.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ){
        super.onActivityResult( requestCode, resultCode, data);

        switch( requestCode ) {
            case SELECT_INVOICE: break;
            // Only a RESULT_OK from the cancel screen closes this one; backing out of that screen
            // leaves this detail open.
            case SEND_CANCEL:
                if (resultCode == RESULT_OK) {
                    // Passing back the launching intent returns the original "Sale" extra along
                    // with the result.
                    setResult( RESULT_OK, getIntent() );
                    finish();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saleDetail_btnDelete:

                // Nothing is removed in this class: confirming only finishes with RESULT_OK and
                // the original intent, the same result a completed cancellation produces.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle("Aviso");
                builder.setMessage("Estas seguro de eliminar el pedido, una vez eliminado ya no podra ser recuperado");
                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent returnIntent = getIntent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                // Choosing No just closes the dialog and keeps the detail screen open.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                builder.show();

                break;
            case R.id.saleDetail_btnCancel:

                // The sale goes to the cancel screen as JSON under the same "Sale" key this screen
                // reads.
                Intent intent = new Intent(ActivitySaleDetail.this, ActivityCancelSale.class);
                Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
                intent.putExtra("Sale" , gson.toJson(sale));
                startActivityForResult(intent, SEND_CANCEL);

                break;
        }
    }

    /**
     * Installs the toolbar with a back arrow; its clicks arrive in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
