/*
 * Runs a screen for editing one canceled sale line: it receives the line as JSON plus its list
 * position, lets the user choose a unit, a cancellation reason and a quantity, and returns the
 * updated line as JSON. The quantity lives in one field that both the text box watcher and the
 * plus/minus buttons write. The confirm action checks the computed amount against the line's
 * maximum before any result is set.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.SpinnerProductUnityAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerSaleCanceledAdapter;
import zalnolin.com.amplemaxsm.model.ProductUnit;
import zalnolin.com.amplemaxsm.model.SaleCanceled;
import zalnolin.com.amplemaxsm.model.SaleDetailCanceled;
import zalnolin.com.amplemaxsm.model.User;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Listens for clicks itself, so onClick separates the plus and minus buttons by view id.
 */
public class ActivityAddCanceled extends AppCompatActivity implements View.OnClickListener{

    private User objUser;

    //LAYOUT
    private TextView lblCanceled;
    private TextView lblUnity;
    private TextView lblQuantity;
    private EditText lblQuantityValue;
    private TextView lblProduct;
    private Spinner cboUnity;
    private Spinner cboCanceled;
    private Button btnPlus;
    private Button btnMinus;

    /**
     * Current quantity; the typed text and the buttons both write it, and only the confirm action
     * reads it.
     */
    private int quantity;
    private SaleDetailCanceled sale;
    /**
     * Position of the line in the caller's list, echoed back unchanged with the result.
     */
    private int idx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //GENERAL
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_canceled);
        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        // Uses the same date pattern as the encoder in onOptionsItemSelected, so date fields are
        // written back in the form they were read.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();

        String json = getIntent().getStringExtra("item");
        // Defaults to 0 when the extra is absent.
        this.idx = getIntent().getIntExtra("itemIdx", 0);
        this.sale = gson.fromJson(json, SaleDetailCanceled.class);

        //LAYOUT
        this.cboUnity = (Spinner) findViewById(R.id.add_canceled_spnUnity);
        this.cboCanceled = (Spinner) findViewById(R.id.add_canceled_spnCanceled);
        this.btnPlus = (Button) findViewById(R.id.add_canceled_btnPlus);
        this.btnMinus = (Button) findViewById(R.id.add_canceled_btnMinus);

        this.lblCanceled = (TextView) findViewById(R.id.add_canceled_lblCanceled);
        this.lblUnity = (TextView) findViewById(R.id.add_canceled_lblUnity);
        this.lblQuantity = (TextView) findViewById(R.id.add_canceled_lblQuantity);
        this.lblQuantityValue = (EditText) findViewById(R.id.add_canceled_lblQuantityValue);
        this.lblProduct = (TextView) findViewById(R.id.add_canceled_lblProduct);

        this.lblCanceled.setTypeface(fontStyle);
        this.lblUnity.setTypeface(fontStyle);
        this.lblQuantity.setTypeface(fontStyle);
        this.lblQuantityValue.setTypeface(fontStyle);
        this.lblProduct.setTypeface(fontStyle);

        this.lblProduct.setText(sale.Pro_Name);

        // Keeps quantity in step with typed text; setText in onClick also fires this watcher,
        // which parses the digits just written.
        this.lblQuantityValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as 0, so clearing the box and confirming yields an amount of
                // 0.
                quantity = (s.length() == 0) ? 0 : Integer.parseInt(s.toString());
            }
        });

        //CARGAR UNIDADES
        ProductUnit objProductUnit = new ProductUnit(objUser.Usr_Id);
        objProductUnit.setContext(this);
        // The unit list is filtered by the product of the incoming line.
        objProductUnit.Pro_Id = sale.Pro_Id;

        // Each spinner item is a ProductUnit, which the confirm action casts back to read its name
        // and factor.
        SpinnerProductUnityAdapter productUnityAdapter = new SpinnerProductUnityAdapter(this,
                R.layout.item_spinner, objProductUnit.getByProductId());
        cboUnity.setAdapter(productUnityAdapter);

        //CARGAR MOTIVO CANCELACION
        SaleCanceled objSaleCanceled = new SaleCanceled(objUser.Usr_Id);
        // Each spinner item is a SaleCanceled, and its Scd_Id becomes the line's reason on
        // confirm.
        objSaleCanceled.setContext(this);
        SpinnerSaleCanceledAdapter saleCanceledAdapter = new SpinnerSaleCanceledAdapter(this,
                R.layout.item_spinner, objSaleCanceled.getByUserId());
        this.cboCanceled.setAdapter(saleCanceledAdapter);

        this.btnPlus.setOnClickListener(this);
        this.btnMinus.setOnClickListener(this);

        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dialog_add_canceled, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.menu_activity_add_canceled_action_ok:

                // Amount is quantity × price × unit factor, e.g. 3 × 12.50 × 2 = 75.00; it is
                // written to the line before the check.
                this.sale.Sdc_Amount = this.quantity * this.sale.Sdc_Price * ((ProductUnit) cboUnity.getSelectedItem()).Pun_Factor;

                // Equal to the maximum is accepted; only larger amounts are refused.
                if (this.sale.Sdc_Amount <= this.sale.Sdc_MaxValue) {
                    Intent intent = getIntent();

                    // These fields are copied only after the amount passes, so a refused attempt
                    // sets no result and leaves them unchanged.
                    this.sale.Sdc_Quatity = this.quantity;
                    this.sale.Sdc_Unit = ((ProductUnit) cboUnity.getSelectedItem()).Pun_Name;
                    this.sale.Sdc_Factor = ((ProductUnit) cboUnity.getSelectedItem()).Pun_Factor;
                    this.sale.Scd_Id = ((SaleCanceled) cboCanceled.getSelectedItem()).Scd_Id;

                    GsonBuilder paramsBuilder = new GsonBuilder()
                            .setDateFormat("MM/dd/yyyy HH:mm:ss");
                    Gson gson = paramsBuilder.create();

                    String json = gson.toJson(this.sale);

                    // Reuses the launching intent, so the caller gets back the same keys it sent,
                    // now with the updated line.
                    intent.putExtra("item", json);
                    intent.putExtra("itemIdx", this.idx);

                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    // On refusal the screen stays open so the user can lower the quantity or
                    // change the unit.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage(String.format("La cantidad no puede ser mayor a %.2f", this.sale.Sdc_MaxValue));
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                }
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

        // Runs for every item, including after finish(), and its return value is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_canceled_btnPlus:
                // No upper bound here; the maximum is enforced only on confirm.
                this.quantity += 1;

                this.lblQuantityValue.setText(String.format("%d", this.quantity));
                break;
            case R.id.add_canceled_btnMinus:
                // Minus never goes below 1, and from 0 (empty text) it jumps to 1.
                if (this.quantity > 1) {
                    this.quantity -= 1;
                }
                else {
                    this.quantity = 1;
                }

                this.lblQuantityValue.setText(String.format("%d", this.quantity));
                break;
        }
    }
}
