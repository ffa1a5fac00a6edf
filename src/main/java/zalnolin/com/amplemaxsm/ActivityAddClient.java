/*
 * Shows a form for creating a client or changing an existing one, and sends it to the backend as a
 * JSON request. onCreate fills fixed option lists, binds each to a spinner, and when the intent's
 * "action" extra is 2 loads the stored Client and Address and preselects matching entries. The
 * toolbar's add item checks the required fields, copies the form into a positional string array
 * and starts TaskSend. Its doInBackground builds either an operation-1 payload or an operation-2
 * payload that carries both new and old values, and posts it. onPostExecute then closes the
 * activity on success or leaves the form open after an error.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.SpinnerStringEnablaAllItemsAdapter;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity owns all form state: the option lists, the widgets, and the client, address and
 * original location values that onCreate loads and TaskSend later reads.
 */
public class ActivityAddClient extends AppCompatActivity {

    /**
     * Backing lists for the spinners. Each adapter wraps one of these lists, so a spinner's
     * selected position is used directly as an index into its list when the form is submitted.
     */
    ArrayList<String> arrGrupo  = new ArrayList<>();
    ArrayList<String> arrCategoria   = new ArrayList<>();
    ArrayList<String> arrStates      = new ArrayList<>();
    ArrayList<String> arrListaPrecio = new ArrayList<>();
    ArrayList<String> arrDelegacion = new ArrayList<>();
    ArrayList<String> arrSucursal = new ArrayList<>();
    ArrayList<String> arrCondicion = new ArrayList<>();

    /**
     * Ids of the client and address being edited, read from the intent extras "Cli_Id" and
     * "Add_Id"; they are only set when action is 2.
     */
    private int cliId;
    private int addId;
    /**
     * Mode read from the intent: 2 means edit, and TaskSend sends operation 1 only when this is 1.
     * If the extra is absent it defaults to 0.
     */
    private int action;

    /**
     * The current user, resolved in onCreate. Its Usr_Id, Usr_Key, Usr_SessionToken and Usr_Demo
     * feed the models, the payload and the API call.
     */
    private User objUser;
    private Client client;
    private Address address;

    private Spinner cboGrupo,cboCategoria,cboState,cboListaPrecio,cboDelegacion,cboSucursal,cboCondicion;

    private TextView lblGrupo,lblCategoria,lblState,lblSucursal,lblLista,lblDelegacion,lblTitle,lblCondicion;
    private EditText txtNombre,txtNombreCorto,txtRFC,txtCURP,txtCalle,txtColonia,txtCalles,txtMunicipio,txtInt,txtExt,txtCp,txtNombreContacto,txtTelefonoContacto,txtEmailContacto;
    /**
     * Delegation, municipality and state as they were when the address was loaded in edit mode.
     * They become the "old" Delegacion, Municipio and Estado values in the operation-2 payload.
     */
    private String delegAct,muniAct,stateAct;

    private Switch swFact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);

        // The user is bound to this context and resolved before anything else, because the edit
        // branch and TaskSend both read its fields.
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        Intent i = getIntent();
        // Read before the toolbar and widgets are set up; the edit branch at the end of onCreate
        // and the branch choice in doInBackground both depend on it.
        action = i.getIntExtra("action",0);

        setToolbar();

        // One asset font is loaded once and applied below to the labels, text fields and switch.
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/mank.ttf");


        lblTitle = (TextView) findViewById(R.id.add_client_lblTitle);
        lblGrupo = (TextView) findViewById(R.id.add_client_lblCategoria);
        lblCategoria = (TextView) findViewById(R.id.add_client_lblGrupo);
        lblState = (TextView) findViewById(R.id.add_client_lblEstado);
        lblSucursal = (TextView) findViewById(R.id.add_client_lblSucursal);
        lblLista = (TextView) findViewById(R.id.add_client_lblListaP);
        lblDelegacion = (TextView) findViewById(R.id.add_client_lblDelegacion);
        lblCondicion = (TextView) findViewById(R.id.add_client_lblCondi);

        cboState = (Spinner) findViewById(R.id.add_client_spnState);
        cboGrupo = (Spinner) findViewById(R.id.add_client_spnGrupo);
        cboCategoria = (Spinner) findViewById(R.id.add_client_spnCategoria);
        cboListaPrecio = (Spinner) findViewById(R.id.add_client_spnListaPrecio);
        cboCondicion = (Spinner) findViewById(R.id.add_client_spnCondicion);
        cboDelegacion = (Spinner) findViewById(R.id.add_client_spnDelegacion);
        cboSucursal = (Spinner) findViewById(R.id.add_client_spnSucursal);

        txtNombre = (EditText) findViewById(R.id.add_client_txtName);
        txtNombreCorto = (EditText) findViewById(R.id.add_client_txtShortName);
        txtRFC = (EditText) findViewById(R.id.add_client_txtRFC);
        txtCURP = (EditText) findViewById(R.id.add_client_txtCURP);
        txtCalle = (EditText) findViewById(R.id.add_client_txtCalle);
        txtColonia = (EditText) findViewById(R.id.add_client_txtNeigh);
        txtCalles = (EditText) findViewById(R.id.add_client_txtCalles);
        txtMunicipio = (EditText) findViewById(R.id.add_client_txtCounty);
        txtInt = (EditText) findViewById(R.id.add_client_txtInt);
        txtExt = (EditText) findViewById(R.id.add_client_txtExt);
        txtCp = (EditText) findViewById(R.id.add_client_txtZip);
        txtNombreContacto = (EditText) findViewById(R.id.add_client_txtContactName);
        txtTelefonoContacto = (EditText) findViewById(R.id.add_client_txtContactPhone);
        txtEmailContacto = (EditText) findViewById(R.id.add_client_txtContactEmail);

        swFact = (Switch) findViewById(R.id.add_client_Factura);


        lblDelegacion.setTypeface(tf);
        lblState.setTypeface(tf);
        lblSucursal.setTypeface(tf);
        lblLista.setTypeface(tf);
        lblCondicion.setTypeface(tf);

        txtNombre.setTypeface(tf);
        txtNombreCorto.setTypeface(tf);
        txtRFC.setTypeface(tf);
        txtCalle.setTypeface(tf);
        txtCURP.setTypeface(tf);
        txtColonia.setTypeface(tf);
        txtCalles.setTypeface(tf);
        txtMunicipio.setTypeface(tf);
        txtInt.setTypeface(tf);
        txtExt.setTypeface(tf);
        txtCp.setTypeface(tf);
        txtNombreContacto.setTypeface(tf);
        txtTelefonoContacto.setTypeface(tf);
        txtEmailContacto.setTypeface(tf);

        lblTitle.setTypeface(tf);
        lblCategoria.setTypeface(tf);
        lblGrupo.setTypeface(tf);

        swFact.setTypeface(tf);

        // Prefilled so that RFC, one of the fields validateFields requires, starts non-empty for a
        // new client. In edit mode it is overwritten with the stored address RFC.
        txtRFC.setText("XAXX010101000");

        // These 32 names stay in insertion order because the edit branch selects index Add_StateId
        // - 1. For example, an Add_StateId of 9 selects index 8, "Distrito Federal", so reordering
        // this list would shift every loaded state.
        arrStates.add("Aguascalientes");
        arrStates.add("Baja California");
        arrStates.add("Baja California Sur");
        arrStates.add("Campeche");
        arrStates.add("Chiapas");
        arrStates.add("Chihuahua");
        arrStates.add("Coahuila");
        arrStates.add("Colima");
        arrStates.add("Distrito Federal");
        arrStates.add("Durango");
        arrStates.add("Estado de Mexico");
        arrStates.add("Guanajuato");
        arrStates.add("Guerrero");
        arrStates.add("Hidalgo");
        arrStates.add("Jalisco");
        arrStates.add("Michoacan");
        arrStates.add("Morelos");
        arrStates.add("Nayarit");
        arrStates.add("Nuevo Leon");
        arrStates.add("Oaxaca");
        arrStates.add("Puebla");
        arrStates.add("Queretaro");
        arrStates.add("Quintana Roo");
        arrStates.add("San Luis Potosi");
        arrStates.add("Sinaloa");
        arrStates.add("Sonora");
        arrStates.add("Tabasco");
        arrStates.add("Tamaulipas");
        arrStates.add("Tlaxcala");
        arrStates.add("Veracruz");
        arrStates.add("Yucatan");
        arrStates.add("Zacatecas");

        // Group names are compared case-insensitively with Cli_GrouperField2 in edit mode and sent
        // as "Grupo".
        arrGrupo.add("ASEGURADORA");
        arrGrupo.add("BLOQUERA");
        arrGrupo.add("CASA DE MATERIALES");
        arrGrupo.add("CASA DE PINTURA");
        arrGrupo.add("CEMENTERA");
        arrGrupo.add("COLEGIO");
        arrGrupo.add("COMERCIALIZADORA");
        arrGrupo.add("CONCRETERA");
        arrGrupo.add("CONSTRUCTORA");
        arrGrupo.add("COOPERATIVISTA");
        arrGrupo.add("EX CHOFER");
        arrGrupo.add("FABRICANTE BLOCK");
        arrGrupo.add("FERRETERIA");
        arrGrupo.add("FLETERA");
        arrGrupo.add("GOBIERNO");
        arrGrupo.add("MATERIALISTA");
        arrGrupo.add("MAYOREO");
        arrGrupo.add("MENUDEO");
        arrGrupo.add("OBRA");
        arrGrupo.add("OTROS");
        arrGrupo.add("PROG");
        arrGrupo.add("PUBLICO");
        arrGrupo.add("SUCURSAL");
        arrGrupo.add("TRANSPORTADORA DE CEMENTO");

        // Categories are sorted below and compared case-insensitively with Cli_GrouperField1 in
        // edit mode.
        arrCategoria.add("Comercializadora");
        arrCategoria.add("Constructora");
        arrCategoria.add("Deudores Div");
        arrCategoria.add("Docx Pagar");
        arrCategoria.add("Gobierno");
        arrCategoria.add("Inter Compañia");
        arrCategoria.add("Materialistas");
        arrCategoria.add("Mayoreo");
        arrCategoria.add("Menudeo");
        arrCategoria.add("Mostrador");
        arrCategoria.add("Obra");
        arrCategoria.add("Otros");
        arrCategoria.add("Publico General");
        arrCategoria.add("Responsables");
        arrCategoria.add("Transformadores");

        arrListaPrecio.add("Publico");
        arrListaPrecio.add("Mayoreo");
        arrListaPrecio.add("Medio Mayoreo");
        arrListaPrecio.add("Constructora");
        arrListaPrecio.add("Gobierno");
        arrListaPrecio.add("Obra");
        arrListaPrecio.add("Costo");

        // Payment conditions are compared case-insensitively with the loaded SaleCondition.Sco_Key
        // in edit mode and sent as "CondicionPago".
        arrCondicion.add("1 DIA");
        arrCondicion.add("7 DIAS");
        arrCondicion.add("8 DIAS");
        arrCondicion.add("15 DIAS");
        arrCondicion.add("21 DIAS");
        arrCondicion.add("30 DIAS");
        arrCondicion.add("45 DIAS");
        arrCondicion.add("60 DIAS");
        arrCondicion.add("CHEQUE POSFECHADO");
        arrCondicion.add("CHEQUE POSF 15 DIAS");
        arrCondicion.add("CHEQUE POSF 21 DIAS");
        arrCondicion.add("CHEQUE POSF 30 DIAS");
        arrCondicion.add("CONTADO CAJA");
        arrCondicion.add("CONTRA ENTREGA");
        arrCondicion.add("PEDIDO CONTADO");

        // "Sin Delegacion" is the default entry. Sorting moves it away from index 0, which is why
        // the default selection further down looks it up by value.
        arrDelegacion.add("Sin Delegacion");
        arrDelegacion.add("Alvaro Obregon");
        arrDelegacion.add("Azcapotzalco");
        arrDelegacion.add("Benito Juarez");
        arrDelegacion.add("Coyoacan");
        arrDelegacion.add("Cuajimalpa de Morelos");
        arrDelegacion.add("Cuauhtemoc");
        arrDelegacion.add("Gustavo A. Madero");
        arrDelegacion.add("Iztacalco");
        arrDelegacion.add("Iztapalapa");
        arrDelegacion.add("Magdalena Contreras");
        arrDelegacion.add("Miguel Hidalgo");
        arrDelegacion.add("Milpa Alta");
        arrDelegacion.add("Tlahuac");
        arrDelegacion.add("Tlalpan");
        arrDelegacion.add("Venustiano Carranza");
        arrDelegacion.add("Xochimilco");
        arrDelegacion.add("Toluca");
        arrDelegacion.add("Acambay");
        arrDelegacion.add("Aculco");
        arrDelegacion.add("Temascalcingo");
        arrDelegacion.add("Atlacomulco");
        arrDelegacion.add("San Felipe del Progreso");
        arrDelegacion.add("Ixtlahuaca");
        arrDelegacion.add("Jiquipilco");
        arrDelegacion.add("Temoaya");
        arrDelegacion.add("Almoloya de Juarez");
        arrDelegacion.add("Villa Victoria");
        arrDelegacion.add("Villa de Allende");
        arrDelegacion.add("Donato Guerra");
        arrDelegacion.add("Valle de Bravo");
        arrDelegacion.add("Amanalco");
        arrDelegacion.add("Temascaltepec");
        arrDelegacion.add("Zinacantepec");
        arrDelegacion.add("Teupilco");
        arrDelegacion.add("San Simon de Guerrero");
        arrDelegacion.add("Amatepec");
        arrDelegacion.add("Tlatlaya");
        arrDelegacion.add("Texcaltitlan");
        arrDelegacion.add("Coatepec Harinas");
        arrDelegacion.add("Villa Guerrero");
        arrDelegacion.add("Zacualpan");
        arrDelegacion.add("Zumpahuacan");
        arrDelegacion.add("Lerma");
        arrDelegacion.add("Xonacatlan");
        arrDelegacion.add("Otzolotepec");
        arrDelegacion.add("San Mateo Atenco");
        arrDelegacion.add("Metepec");
        arrDelegacion.add("Tenango del Valle");
        arrDelegacion.add("Rayon");
        arrDelegacion.add("Joquicingo");
        arrDelegacion.add("Tenancingo");
        arrDelegacion.add("Malinalco");
        arrDelegacion.add("Ocuilan");
        arrDelegacion.add("Huixquilucan");
        arrDelegacion.add("Atizapan de Zaragoza");
        arrDelegacion.add("Naucalpan");
        arrDelegacion.add("Tlalnepantla");
        arrDelegacion.add("Polotitlan");
        arrDelegacion.add("Jilotepec");
        arrDelegacion.add("Nicolas Romero");
        arrDelegacion.add("Isidro Fabela");
        arrDelegacion.add("Jilotzingo");
        arrDelegacion.add("Tepotzotlan");
        arrDelegacion.add("Cuautitlan Izcalli");
        arrDelegacion.add("Cuautitlan");
        arrDelegacion.add("Melchor Ocampo");
        arrDelegacion.add("Tultitlan");
        arrDelegacion.add("Tultepec");
        arrDelegacion.add("Ecatepec");
        arrDelegacion.add("Coacalco");
        arrDelegacion.add("Tecamac");
        arrDelegacion.add("Otumba");
        arrDelegacion.add("Axapusco");
        arrDelegacion.add("Nopaltepec");
        arrDelegacion.add("Temascalapa");
        arrDelegacion.add("Tezoyuca");
        arrDelegacion.add("Chiautla");
        arrDelegacion.add("Papalotla");
        arrDelegacion.add("Tepetlaoxtoc");
        arrDelegacion.add("Texcoco");
        arrDelegacion.add("Chiconcuac");
        arrDelegacion.add("Atenco");
        arrDelegacion.add("Chimalhuacan");
        arrDelegacion.add("Ixtapaluca");
        arrDelegacion.add("Chalco");
        arrDelegacion.add("Valle de Chalco Solidaridad");
        arrDelegacion.add("Ayapango");
        arrDelegacion.add("Tenango del Aire");
        arrDelegacion.add("Ozumba");
        arrDelegacion.add("Juchitepec");
        arrDelegacion.add("Tepetlixpa");
        arrDelegacion.add("Amecameca");
        arrDelegacion.add("Atlautla");
        arrDelegacion.add("Ecatzingo");
        arrDelegacion.add("Nezahualcoyotl");

        // Each branch entry is sent verbatim, numeric prefix included, as the Sucursal value.
        arrSucursal.add("1102 - Huauchinango");
        arrSucursal.add("1103 - Santa Ana");
        arrSucursal.add("1104 - Teziutlan");
        arrSucursal.add("1105 - Tlaxcalancingo");
        arrSucursal.add("1106 - Xicotepec");
        arrSucursal.add("1107 - Zacatlan");
        arrSucursal.add("1108 - Ferreteria");
        arrSucursal.add("1109 - Mallas");
        arrSucursal.add("1110 - Resurrección");
        arrSucursal.add("1111 - Libres");
        arrSucursal.add("1112 - Querétaro BCA");
        arrSucursal.add("1113 - Tehuacán");
        arrSucursal.add("1114 - Atlixco");
        arrSucursal.add("1115 - Blockera");
        arrSucursal.add("1116 - La Fragua");
        arrSucursal.add("1117 - Tienda Capu");
        arrSucursal.add("1118 - Tienda 11 Sur");
        arrSucursal.add("1119 - Tienda Querétaro");
        arrSucursal.add("1129 - Mérida");
        arrSucursal.add("1801 - Celaya");
        arrSucursal.add("1802 - Querétaro Amori");
        arrSucursal.add("2901 - Comercializadora - MultiAceros");

        //ordenamos los arreglos
        Collections.sort(arrDelegacion);
        // The delegation and category lists are put in natural String order, which is
        // case-sensitive and compares by character code. All other lists keep their insertion
        // order, which the state lookup depends on.
        Collections.sort(arrCategoria);

        //carfamos los spn
        SpinnerStringEnablaAllItemsAdapter adap = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrStates);
        // The sorting must happen before the adapters are built, so that spinner positions and
        // list indexes agree for every later get(position) and setSelection(index).
        cboState.setAdapter(adap);

        SpinnerStringEnablaAllItemsAdapter adap1 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrGrupo);
        cboGrupo.setAdapter(adap1);

        SpinnerStringEnablaAllItemsAdapter adap2 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrCategoria);
        cboCategoria.setAdapter(adap2);

        SpinnerStringEnablaAllItemsAdapter adap3 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrListaPrecio);
        cboListaPrecio.setAdapter(adap3);

        SpinnerStringEnablaAllItemsAdapter adap4 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrCondicion);
        cboCondicion.setAdapter(adap4);

        SpinnerStringEnablaAllItemsAdapter adap5 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrDelegacion);
        cboDelegacion.setAdapter(adap5);

        SpinnerStringEnablaAllItemsAdapter adap6 = new SpinnerStringEnablaAllItemsAdapter(this, R.layout.item_spinner, arrSucursal);
        cboSucursal.setAdapter(adap6);

        // Found by value because sorting moved it. This is the delegation that stays selected when
        // nothing else matches, both for new clients and in edit mode.
        cboDelegacion.setSelection(arrDelegacion.indexOf("Sin Delegacion"));

        // Edit mode: load the stored records, copy their values into the form, preselect the
        // spinners and hide the fields that the change payload does not take from the record.
        if(action == 2){//modificar

            // These ids default to 0 when the extras are missing.
            cliId  = getIntent().getIntExtra("Cli_Id",0);
            addId  = getIntent().getIntExtra("Add_Id",0);

            // The client is populated by getById, and its fields are read straight after, both for
            // the form and later for the old values in TaskSend.
            client = new Client(objUser.Usr_Id);
            client.Cli_Id = cliId;
            client.setContext(this);
            client.getById();

            // The address is loaded the same way. Its values fill the address fields and the state
            // and delegation selections.
            address = new Address(objUser.Usr_Id);
            address.Add_Id = addId;
            address.setContext(this);
            address.loadById();

            lblTitle.setText("Modificar Cliente");
            txtNombre.setText(client.Cli_Name);
            // Short name and cross streets start empty in edit mode, and the old-value side of the
            // payload also sends "" for NombreCorto and Calles.
            txtNombreCorto.setText("");
            txtRFC.setText(address.Add_RFC);
            txtCalle.setText(address.Add_Address);
            txtCURP.setText(client.Cli_CURP);
            txtColonia.setText(address.Add_Neighborhood);
            txtCalles.setText("");
            txtInt.setText(address.Add_Int);
            txtExt.setText(address.Add_Ext);
            txtCp.setText(address.Add_ZIP);
            txtNombreContacto.setText(client.Cli_ContactName);
            txtTelefonoContacto.setText(client.Cli_Telephone);
            txtEmailContacto.setText(client.Cli_Email);


            // Each matching loop compares case-insensitively and stops at the first hit. If
            // nothing matches, the spinner keeps its current selection, which is position 0 for
            // group, category and condition.
            for(int cnt=0;cnt<arrGrupo.size();cnt++)
            {
                String cadena1 = arrGrupo.get(cnt);
                String cadena2 = client.Cli_GrouperField2;

                if(cadena1.toLowerCase().equals(cadena2.toLowerCase()))
                {
                    cboGrupo.setSelection(cnt);
                    break;
                }
            }

            for(int cnt=0;cnt<arrCategoria.size();cnt++)
            {
                String cadena1 = arrCategoria.get(cnt);
                String cadena2 = client.Cli_GrouperField1;

                if(cadena1.toLowerCase().equals(cadena2.toLowerCase()))
                {
                    cboCategoria.setSelection(cnt);
                    break;
                }
            }

            // This records whether the stored town is one of the known delegations, and that
            // decides which location input is shown.
            boolean isExist = false;

            for(int cnt=0;cnt<arrDelegacion.size();cnt++)
            {
                String cadena1 = arrDelegacion.get(cnt);
                String cadena2 = address.Add_Town;

                // Example: an Add_Town of "coyoacan" matches "Coyoacan", which selects it and sets
                // delegAct to "Coyoacan".
                if(cadena1.toLowerCase().equals(cadena2.toLowerCase()))
                {
                    cboDelegacion.setSelection(cnt);
                    delegAct = arrDelegacion.get(cnt);
                    isExist = true;
                    break;
                }
            }
            //condiciones

            for(int cnt=0;cnt<arrCondicion.size();cnt++)
            {
                String cadena1 = arrCondicion.get(cnt);
                String cadena2 = client.SaleCondition.Sco_Key;

                if(cadena1.toLowerCase().equals(cadena2.toLowerCase()))
                {
                    cboCondicion.setSelection(cnt);
                    break;
                }
            }

            // This picks index Add_StateId - 1. An id of 0 or one above 32 matches no index, so
            // the state spinner stays at position 0 and stateAct stays unset.
            for(int cnt=0;cnt<arrStates.size();cnt++)
            {
               if(cnt == (address.Add_StateId-1))
                {
                    cboState.setSelection(cnt);
                    stateAct = arrStates.get(cnt);
                    break;
                }
            }

            // A known delegation leaves the municipality empty; otherwise the town is treated as a
            // municipality. For example, a town of "Puebla" gives muniAct "Puebla", while delegAct
            // stays unset.
            muniAct = (isExist) ? "":address.Add_Town;

            // When the town is not a delegation, the delegation label and spinner are hidden and
            // the town goes into the municipality field. The hidden spinner still submits its "Sin
            // Delegacion" selection as field 12.
            lblDelegacion.setVisibility((isExist) ? View.VISIBLE:View.GONE);
            cboDelegacion.setVisibility((isExist) ? View.VISIBLE:View.GONE);
            txtMunicipio.setText((isExist) ? "":address.Add_Town);

            // Branch, price list and cross streets are hidden in edit mode. They are still read on
            // submit, so their default selections and the empty cross streets are sent as the new
            // values.
            cboSucursal.setVisibility(View.GONE);
            cboListaPrecio.setVisibility(View.GONE);
            lblSucursal.setVisibility(View.GONE);
            lblLista.setVisibility(View.GONE);
            txtCalles.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //carga el menu de este layout
        getMenuInflater().inflate(R.menu.menu_dialog_add_client, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handled cases fall through to the superclass call at the end, whose result is what
        // this method returns.
        int id = item.getItemId();

        switch(id){

            case R.id.menu_dialog_add_client_action_add:{
                // Nothing is sent unless all required fields are non-empty; otherwise an error
                // dialog lists them.
                if(validateFields()){

                    // A new task is created for every tap, since an AsyncTask instance can be
                    // executed only once.
                    TaskSend tb = new TaskSend();
                    // Index order here is the contract with doInBackground, which reads fields[0] to
                    // fields[22] by position in both branches. Adding or reordering an entry means
                    // updating both branches there.
                    tb.execute(new String[]{
                            txtNombre.getText().toString(),
                            txtNombreCorto.getText().toString(),
                            arrCategoria.get(cboCategoria.getSelectedItemPosition()),
                            arrGrupo.get(cboGrupo.getSelectedItemPosition()),
                            txtRFC.getText().toString(),
                            txtCURP.getText().toString(),
                            txtCalle.getText().toString(),
                            txtInt.getText().toString(),
                            txtExt.getText().toString(),
                            txtCalles.getText().toString(),
                            txtColonia.getText().toString(),
                            txtCp.getText().toString(),
                            arrDelegacion.get(cboDelegacion.getSelectedItemPosition()),
                            txtMunicipio.getText().toString(),
                            arrStates.get(cboState.getSelectedItemPosition()),
                            txtNombreContacto.getText().toString(),
                            txtTelefonoContacto.getText().toString(),
                            txtEmailContacto.getText().toString(),
                            objUser.Usr_Key,
                            arrSucursal.get(cboSucursal.getSelectedItemPosition()),
                            arrListaPrecio.get(cboListaPrecio.getSelectedItemPosition()),
                            arrCondicion.get(cboCondicion.getSelectedItemPosition()),
                            (swFact.isChecked()) ? "SI":"NO"
                    });

                }else{
                    // The message names the same seven fields that validateFields checks.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddClient.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("Llene todos los campos requeridos los cuales son, Nombre," +
                            "Nombre Corto, RFC, Calle, Colonia, No. Ext y Telefono Contacto");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                break;
            }

            // The toolbar back arrow cancels: the result is set to RESULT_CANCELED before the
            // activity finishes, so the caller sees a cancellation.
            case android.R.id.home: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }

        // The superclass is still called after either case above has run.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The seven required fields must be non-empty after toString(). Text made only of spaces
     * passes because nothing is trimmed, while CURP, interior number, ZIP, contact name and email
     * may be left empty.
     */
    private boolean validateFields(){
        return (!txtNombre.getText().toString().equals("") &&
                !txtNombreCorto.getText().toString().equals("") &&
                !txtRFC.getText().toString().equals("") &&
                !txtCalle.getText().toString().equals("") &&
                !txtColonia.getText().toString().equals("") &&
                !txtExt.getText().toString().equals("") &&
                !txtTelefonoContacto.getText().toString().equals(""))? true:false;
    }

    /**
     * The layout's toolbar is installed as the support action bar so that the menu and the home
     * arrow handled above appear on it.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        if(ab != null){
            // Both settings are skipped if no action bar is returned.
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material); // set a custom icon for the default home button
            ab.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        }
    }


    /**
     * Sends the form off the main thread. The progress dialog opens in onPreExecute, the request
     * is built and posted in doInBackground, and the 1 or 0 result is reported in onPostExecute.
     */
    private class TaskSend extends AsyncTask<String, Void, Integer> {

        /**
         * This dialog is created in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // The dialog is indeterminate and cannot be cancelled, so the user cannot act on the
            // form while the request is in flight.
            dialog = new ProgressDialog(ActivityAddClient.this, R.style.MyAlertDialogStyle);
            dialog.setIndeterminate(true);
            dialog.setMessage("Procesando datos");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // It is dismissed before either result dialog is shown.
            dialog.dismiss();

            // doInBackground returns only 1 or 0, so one of these two dialogs always appears.
            switch(result){

                case 1: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddClient.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Mensaje");
                    builder.setMessage("Cliente enviado correctamente, para que el cliente este disponible " +
                            "se requiere que el admin lo de de alta en INTELISIS y posteriormente actualizar datos. " +
                            "Este proceso puede llevar algunos minutos");
                    // The activity closes only when the user confirms the success message; no
                    // result code is set first.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                    break;
                }
                // On failure only the dialog closes, so the form keeps its values and can be
                // submitted again.
                case 0:{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddClient.this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Error");
                    builder.setMessage("Ocurrio un error, intente nuevamente");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                }
            }
        }

        @Override
        protected Integer doInBackground(String... fields){
            // The API client is built with the activity context and the user's Usr_Demo flag.
            ASMapi api = new ASMapi(ActivityAddClient.this, objUser.Usr_Demo);


            // qArr holds the request parameters and json holds the body; both are filled below and
            // then passed together to postSync.
            Map<String, String> qArr = new HashMap<String, String>();
            JsonObject json = new JsonObject();

            // Any action other than 1 takes the change branch. That branch reads client, address,
            // delegAct, muniAct and stateAct, which onCreate sets only when action is 2.
            if(action == 1){//es nuevo

                json.addProperty("Operacion",1);
                json.addProperty("Nombre",fields[0]);
                json.addProperty("NombreCorto",fields[1]);
                json.addProperty("Categoria",fields[2]);
                json.addProperty("Grupo",fields[3]);
                json.addProperty("RFC",fields[4]);
                json.addProperty("CURP",fields[5]);
                json.addProperty("Calle",fields[6]);
                json.addProperty("Int",fields[7]);
                json.addProperty("Ext",fields[8]);
                json.addProperty("Calles",fields[9]);
                json.addProperty("Colonia",fields[10]);
                json.addProperty("CP",fields[11]);
                json.addProperty("Delegacion",fields[12]);
                json.addProperty("Municipio",fields[13]);
                json.addProperty("Estado",fields[14]);
                json.addProperty("NombreContacto",fields[15]);
                json.addProperty("Celular",fields[16]);
                json.addProperty("Email",fields[17]);
                json.addProperty("Vendedor",fields[18]);
                json.addProperty("Sucursal",fields[19]);
                json.addProperty("ListaPrecio",fields[20]);
                json.addProperty("CondicionPago",fields[21]);
                json.addProperty("Facturacion",fields[22]);

            }else{ //es modificar

                // Each positional field is sent under its name with "Nuevo" appended, and the
                // stored values are sent below under the plain names. The server therefore
                // receives both the old and the new data side by side.
                json.addProperty("Operacion",2);
                // The stored client short name is sent as the key of the client to change.
                json.addProperty("Clave",client.Cli_ShortName);
                json.addProperty("NombreNuevo",fields[0]);
                json.addProperty("NombreCortoNuevo",fields[1]);
                json.addProperty("CategoriaNuevo",fields[2]);
                json.addProperty("GrupoNuevo",fields[3]);
                json.addProperty("RFCNuevo",fields[4]);
                json.addProperty("CURPNuevo",fields[5]);
                json.addProperty("CalleNuevo",fields[6]);
                json.addProperty("IntNuevo",fields[7]);
                json.addProperty("ExtNuevo",fields[8]);
                json.addProperty("CallesNuevo",fields[9]);
                json.addProperty("ColoniaNuevo",fields[10]);
                json.addProperty("CPNuevo",fields[11]);
                json.addProperty("DelegacionNuevo",fields[12]);
                json.addProperty("MunicipioNuevo",fields[13]);
                json.addProperty("EstadoNuevo",fields[14]);
                json.addProperty("NombreContactoNuevo",fields[15]);
                json.addProperty("CelularNuevo",fields[16]);
                json.addProperty("EmailNuevo",fields[17]);
                json.addProperty("VendedorNuevo",fields[18]);
                json.addProperty("SucursalNuevo",fields[19]);
                json.addProperty("ListaPrecioNuevo",fields[20]);
                json.addProperty("CondicionPagoNuevo",fields[21]);
                json.addProperty("Facturacion",fields[22]);

                // The old values are trimmed copies of the loaded client and address, in the same
                // key order as the new values.
                json.addProperty("Nombre",client.Cli_Name.trim());
                // These old values match what edit mode puts in the form: an empty short name and
                // empty cross streets.
                json.addProperty("NombreCorto","");
                json.addProperty("Categoria",client.Cli_GrouperField1.trim());
                json.addProperty("Grupo",client.Cli_GrouperField2.trim());
                json.addProperty("RFC",address.Add_RFC.trim());
                json.addProperty("CURP",client.Cli_CURP.trim());
                json.addProperty("Calle",address.Add_Address.trim());
                json.addProperty("Int",address.Add_Int.trim());
                json.addProperty("Ext",address.Add_Ext.trim());
                json.addProperty("Calles","");
                json.addProperty("Colonia",address.Add_Neighborhood.trim());
                json.addProperty("CP",address.Add_ZIP.trim().trim());
                // These old location values are the ones captured while the form was preselected,
                // not values read back from the spinners.
                json.addProperty("Delegacion",delegAct);
                json.addProperty("Municipio",muniAct);
                json.addProperty("Estado",stateAct);
                json.addProperty("NombreContacto",client.Cli_ContactName.trim());
                json.addProperty("Celular",client.Cli_Telephone.trim());
                json.addProperty("Email",client.Cli_Email.trim());
                json.addProperty("Vendedor",objUser.Usr_Key.trim());
                // Branch and price list are not taken from the record, so their old values are
                // empty strings.
                json.addProperty("Sucursal","");
                json.addProperty("ListaPrecio","");
                json.addProperty("CondicionPago",client.SaleCondition.Sco_Key.trim());
            }

            // The user id and session token go into the request map, apart from the JSON body.
            qArr.put("userId",Integer.toString(objUser.Usr_Id));
            qArr.put("userSessionToken",objUser.Usr_SessionToken);

            // Success depends only on the returned error code being 0; any other code is reported
            // as 0.
            if (api.postSync("Sale","EmailNewClient", qArr, json.toString(),1).getErrorCode() == 0) {

                return 1;
            }

            // The failure result makes onPostExecute show the retry error dialog.
            return 0;

        }
    }
}
