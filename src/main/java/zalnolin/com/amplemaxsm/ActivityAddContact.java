/*
 * Adds, edits or deletes a client contact in local storage, with the mode chosen by the integer
 * "action" extra. Action 1 means a new contact: the delete item is hidden, the save inserts with
 * id 0, and a fresh auxiliary key is generated. Any other action prefills the fields from extras
 * and saves through update. Every path that writes data first requires both name and phone to be
 * non-empty and then returns RESULT_OK with the launching intent.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.ClientContact;
import zalnolin.com.amplemaxsm.model.User;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import org.joda.time.DateTime;

public class ActivityAddContact extends AppCompatActivity {
    private User objUser;
    //layout
    private EditText txtName;
    private EditText txtPhone;
    
    /**
     * Id and auxiliary key of the contact being edited; for a new contact they are replaced on
     * save.
     */
    private int cliId;
    private int cctId;
    private String cctAux;
    private int action;
    private String cctName;
    private String cctPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //GENERAL
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        this.cliId = getIntent().getIntExtra("Cli_Id", 0);
        this.cctId = getIntent().getIntExtra("Cct_Id", 0);
        this.cctAux = getIntent().getStringExtra("Cct_Aux");

        // Defaults to 0, which counts as edit mode, not new, because only 1 is tested.
        this.action = getIntent().getIntExtra("action", 0);

        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();


        setToolbar();

        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/mank.ttf");

        //layout
        TextView lblTitle = (TextView) findViewById(R.id.dialog_add_contact_lblTitle);
        txtName = (EditText) findViewById(R.id.dialog_add_contact_txtName);
        txtPhone = (EditText) findViewById(R.id.dialog_add_contact_txtPhone);

        lblTitle.setTypeface(fontStyle);
        txtPhone.setTypeface(fontStyle);
        txtName.setTypeface(fontStyle);

        lblTitle.setText(getIntent().getStringExtra("title"));

        // Prefills only when the action is exactly 2; other non-1 values open empty fields yet
        // still save through update.
        if (this.action == 2){
            this.txtName.setText(getIntent().getStringExtra("Cct_Name"));
            this.txtPhone.setText(getIntent().getStringExtra("Cct_Phone"));
        }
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

    private boolean validateFields(){
        boolean result = true;

        // Only exact empty strings fail, so a name of spaces passes.
        if (this.txtName.getText().toString().equals("") ||
                this.txtPhone.getText().toString().equals("")){
            result = false;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after onCreateOptionsMenu has inflated the menu, so the item exists here.
        MenuItem item = menu.findItem(R.id.menu_dialog_add_contact_action_delete);

        if (this.action == 1){
            item.setVisible(false);
        }
        else {
            item.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dialog_add_contact, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Delete still needs both fields filled, and it writes status 2 through update rather
            // than removing the row.
            case R.id.menu_dialog_add_contact_action_delete:
                if (this.validateFields()) {
                    ClientContact objClientContact = new ClientContact(objUser.Usr_Id);
                    objClientContact.Cct_Id = this.cctId;
                    objClientContact.Cct_Name = txtName.getText().toString();
                    objClientContact.Cct_Phone = txtPhone.getText().toString();
                    // The screen has no email field, so a constant "-" is stored.
                    objClientContact.Cct_Email = "-";
                    objClientContact.Cli_Id = cliId;
                    objClientContact.Cct_Status = 2;
                    objClientContact.Cct_Aux = this.cctAux;
                    objClientContact.Cct_Updated = 1;
                    objClientContact.setContext(this);
                    objClientContact.update();

                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Llene todos los campos");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                }
                break;
            case R.id.menu_dialog_add_contact_action_add:
                if (this.validateFields()) {
                    ClientContact objClientContact = new ClientContact(objUser.Usr_Id);
                    // New contacts get id 0 and Cct_Updated 0, and edits keep their id with
                    // Cct_Updated 1, so storage can tell fresh inserts from changed rows.
                    objClientContact.Cct_Id = (action == 1) ? 0 : this.cctId;
                    objClientContact.Cct_Name = txtName.getText().toString();
                    objClientContact.Cct_Phone = txtPhone.getText().toString();
                    objClientContact.Cct_Email = "-";
                    objClientContact.Cli_Id = cliId;
                    objClientContact.Cct_Status = 1;
                    // Edits keep the key received in "Cct_Aux", and only inserts get a new one.
                    objClientContact.Cct_Aux = (action == 1) ? this.generateAuxKey() : this.cctAux;
                    objClientContact.Cct_Updated = (action == 1) ? 0 : 1;
                    objClientContact.setContext(this);
                    if (action == 1) {
                        objClientContact.insert();
                    } else {
                        objClientContact.update();
                    }

                    // The result intent carries only the extras the caller sent; the saved contact
                    // is not put in it.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Llene todos los campos");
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
     * Builds the key from the current time as day, month and year, then hours, minutes and
     * seconds, then the user id, all joined by hyphens.
     */
    private String generateAuxKey() {
        String result;

        DateTime dt = new DateTime(new Date());
        // Two keys from the same user are distinct only if they are created in different seconds.
        result = String.format("%s-%d",
                dt.toString("ddMMyyyy-HHmmss"),
                objUser.Usr_Id);

        return result;
    }
}
