/*
 * Builds the order header form of a sale. It inflates the layout, fills six spinners from lists
 * that getData loads for the user and client held by the host ActivitySale, and routes clicks and
 * item selections back to this fragment. Each list starts with a prompt entry at position 0, which
 * validateFields treats as no choice. The date label opens a date dialog, and setDate accepts only
 * today or later. The save and send buttons ask for confirmation before calling the activity's
 * lauchProcessTask, and reloadAddreses and reloadContacts rebuild two of the lists after the form
 * exists.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.DialogDate;
import zalnolin.com.amplemaxsm.custom.SpinnerAddressAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerClientContactAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerDeliveryTypeAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerSaleCondtionAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerStringAdapter;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.ClientContact;
import zalnolin.com.amplemaxsm.model.DeliveryType;
import zalnolin.com.amplemaxsm.model.Priority;
import zalnolin.com.amplemaxsm.model.SaleCondition;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Listens to its own date label, both buttons and all six spinners. The host activity must be an
 * ActivitySale, since getData, the reload methods and the save and send dialogs cast getActivity()
 * to it.
 */
public class FragmentSaleData extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public TextView lblDate;
    public EditText txtContact,txtPhone , txtComments;
    /**
     * Position 0 of every spinner is the prompt entry that getData or the reload methods put first
     * in the backing list.
     */
    public Spinner cboSale, cboInvoice,cboDelivery,cboAddress,cboPriority,cboContact;
    /**
     * These lists are replaced with new instances by getData and the reload methods, so an adapter
     * built earlier keeps pointing at the old list.
     */
    public ArrayList<DeliveryType> lstDeliveryType;
    public ArrayList<String> lstInvoice;
    public ArrayList<String> lstPriority;
    public ArrayList<Address> lstAddress;
    public ArrayList<SaleCondition> lstSale;
    public ArrayList<ClientContact> lstContact;
    private Button btnSave;
    private Button btnSend;


    public FragmentSaleData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sale_data, container, false);
        // initView must finish before the view is returned, because it reads assets and data
        // through getActivity().
        initView(view);
        return view;
    }

    private void initView(View view){
        // The font is applied only to the date label and the three text fields, not to the
        // spinners or buttons.
        Typeface tipo = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");
        lblDate = (TextView)view.findViewById(R.id.sale_lblDate);
        cboSale = (Spinner)view.findViewById(R.id.sale_spnSaleCond);
        cboAddress = (Spinner)view.findViewById(R.id.sale_spnAddress);
        cboInvoice = (Spinner)view.findViewById(R.id.sale_spnInvoice);
        cboDelivery = (Spinner)view.findViewById(R.id.sale_spnDelivery);
        cboPriority = (Spinner)view.findViewById(R.id.sale_spnPriority);
        cboContact = (Spinner)view.findViewById(R.id.sale_spnContact);
        txtPhone = (EditText)view.findViewById(R.id.sale_txtPhone);
        txtContact = (EditText)view.findViewById(R.id.sale_txtContact);
        txtComments = (EditText)view.findViewById(R.id.sale_txtComments);
        btnSave = (Button)view.findViewById(R.id.sale_btnSave);
        btnSend = (Button)view.findViewById(R.id.sale_btnSend);

        lblDate.setTypeface(tipo);
        txtContact.setTypeface(tipo);
        txtPhone.setTypeface(tipo);
        txtComments.setTypeface(tipo);

        // getData must run before the adapters are built, because they are given the list fields
        // it fills; until then those fields are null.
        getData();

        SpinnerClientContactAdapter adapterContact = new SpinnerClientContactAdapter(getActivity(),android.R.layout.simple_spinner_item,lstContact);
        SpinnerDeliveryTypeAdapter adapterDelivery = new SpinnerDeliveryTypeAdapter(getActivity(),R.layout.item_spinner,lstDeliveryType);
        SpinnerAddressAdapter adapterAddress = new SpinnerAddressAdapter(getActivity(),android.R.layout.simple_spinner_item,lstAddress);
        SpinnerSaleCondtionAdapter adapterSale  = new SpinnerSaleCondtionAdapter(getActivity(),R.layout.item_spinner,lstSale);
        SpinnerStringAdapter adapterInvoice = new SpinnerStringAdapter(getActivity(),R.layout.item_spinner,lstInvoice);
        SpinnerStringAdapter adapterPriority = new SpinnerStringAdapter(getActivity(),R.layout.item_spinner,lstPriority);
        // Only the invoice adapter gets isRed set.
        adapterInvoice.isRed = true;

        cboSale.setAdapter(adapterSale);
        cboInvoice.setAdapter(adapterInvoice);
        cboAddress.setAdapter(adapterAddress);
        cboDelivery.setAdapter(adapterDelivery);
        cboPriority.setAdapter(adapterPriority);
        cboContact.setAdapter(adapterContact);

        // All six spinners share this listener, and onItemSelected tells them apart by view id.
        cboSale.setOnItemSelectedListener(this);
        cboInvoice.setOnItemSelectedListener(this);
        cboAddress.setOnItemSelectedListener(this);
        cboDelivery.setOnItemSelectedListener(this);
        cboPriority.setOnItemSelectedListener(this);
        cboContact.setOnItemSelectedListener(this);

        lblDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * Loads every list for the current user and client. Each model gets the activity as context
     * first. The address and contact queries are narrowed to the client by setting Add_OwnerId and
     * Cli_Id before the calls.
     */
    public void getData(){
        ActivitySale activity = (ActivitySale) getActivity();
        Address obj = new Address(activity.objUser.Usr_Id);
        DeliveryType Dlt = new DeliveryType(activity.objUser.Usr_Id);
        SaleCondition Sco = new SaleCondition(activity.objUser.Usr_Id);
        ClientContact Cnt = new ClientContact(activity.objUser.Usr_Id);
        obj.setContext(activity);
        Dlt.setContext(activity);
        Sco.setContext(activity);
        Cnt.setContext(activity);

        obj.Add_OwnerId = activity.objClient.Cli_Id;
        Cnt.Cli_Id = activity.objClient.Cli_Id;

        lstSale = new ArrayList<>();
        lstAddress = new ArrayList<>();
        lstInvoice = new ArrayList<>();
        lstPriority = new ArrayList<>();
        lstDeliveryType = new ArrayList<>();
        lstContact = new ArrayList<>();

        lstAddress.add(new Address(activity.objUser.Usr_Id,"Dirección entrega"));
        lstAddress.addAll(obj.getClientAddresses());

        lstContact.add(new ClientContact(activity.objUser.Usr_Id,"Contacto"));
        lstContact.addAll(Cnt.getContactsByClientId());

        // Sale conditions are the user's defaults followed by the client's own condition. That
        // condition is fetched by reusing Sco: its Sco_Id is set to the client's, and getById
        // loads into that same object before it is appended.
        lstSale.add(new SaleCondition(activity.objUser.Usr_Id,"Condición de venta"));
        lstSale.addAll(Sco.getByUserIdDefault());
        Sco.Sco_Id  = activity.objClient.Sco_Id;
        Sco.getById();
        lstSale.add(Sco);

        // An extra delivery type with its own Dty_Key is appended after the user's types, so it is
        // always the last entry.
        DeliveryType pra = new DeliveryType(activity.objUser.Usr_Id,"Entrega PRALTEC");pra.Dty_Key = "PRALTECT";
        lstDeliveryType.add(new DeliveryType(activity.objUser.Usr_Id,"Tipo de entrega"));
        lstDeliveryType.addAll(Dlt.getByUserId());
        lstDeliveryType.add(pra);

        // The invoice list is fixed: the prompt, then two choices at positions 1 and 2.
        lstInvoice.add("Requiere Factura");
        lstInvoice.add("Si");
        lstInvoice.add("No");

        // Priority flags are loaded for the user, and level N is offered only while Pri_N is 0.
        // "Sin Importancia" is always at position 1, but later positions don't map to fixed
        // levels. For example, if Pri_1 is nonzero, position 2 holds "Importancia 2".
        Priority p = new Priority(activity.objUser.Usr_Id);
        p.setContext(activity);
        p.loadByUserId();
        lstPriority.add("Prioridad de entrega");
        lstPriority.add("Sin Importancia");
        if(p.Pri_1 == 0)
            lstPriority.add("Importancia 1");
        if(p.Pri_2 == 0)
            lstPriority.add("Importancia 2");
        if(p.Pri_3 == 0)
            lstPriority.add("Importancia 3");
        if(p.Pri_4 == 0)
            lstPriority.add("Importancia 4");
        if(p.Pri_5 == 0)
            lstPriority.add("Importancia 5");
        if(p.Pri_6 == 0)
            lstPriority.add("Importancia 6");
        if(p.Pri_7 == 0)
            lstPriority.add("Importancia 7");
        if(p.Pri_8 == 0)
            lstPriority.add("Importancia 8");
        if(p.Pri_9 == 0)
            lstPriority.add("Importancia 9");
        if(p.Pri_10 == 0)
            lstPriority.add("Importancia 10");
        if(p.Pri_11 == 0)
            lstPriority.add("Importancia 11");
        if(p.Pri_12 == 0)
            lstPriority.add("Importancia 12");
    }

    /**
     * Set only by onItemSelected for the sale condition spinner. It holds whatever entry is
     * chosen, including the prompt at position 0, and stays null until the first selection event.
     */
    SaleCondition saleConditionSelected;

    /**
     * Rebuilds the address list with the same prompt entry first and the same client filter as
     * getData, then gives the spinner a new adapter over the new list.
     */
    public void reloadAddreses(){
        ActivitySale activity = (ActivitySale)getActivity();

        Address add = new Address(activity.objUser.Usr_Id);
        add.Add_OwnerId = activity.objClient.Cli_Id;
        add.setContext(getActivity());

        lstAddress = new ArrayList<>();
        lstAddress.add(new Address(activity.objUser.Usr_Id,"Dirección entrega"));
        lstAddress.addAll(add.getClientAddresses());

        SpinnerAddressAdapter adapterAddress = new SpinnerAddressAdapter(getActivity(),android.R.layout.simple_spinner_item,lstAddress);
        cboAddress.setAdapter(adapterAddress);
    }

    /**
     * Does the same as reloadAddreses for contacts, filtering by the client's Cli_Id.
     */
    public void reloadContacts(){
        ActivitySale activity = (ActivitySale)getActivity();

        ClientContact add = new ClientContact(activity.objUser.Usr_Id);
        add.Cli_Id = activity.objClient.Cli_Id;
        add.setContext(getActivity());

        lstContact = new ArrayList<>();
        lstContact.add(new ClientContact(activity.objUser.Usr_Id,"Contacto"));
        lstContact.addAll(add.getContactsByClientId());

        SpinnerClientContactAdapter adapterContact = new SpinnerClientContactAdapter(getActivity(),android.R.layout.simple_spinner_item,lstContact);
        cboContact.setAdapter(adapterContact);
    }

    /**
     * @param year   the selected year
     * @param month  the selected month (using the 0-11 format)
     * @param day_of_month the selected day of the month (1-31, depending on month)
     */
    public void setDate(int year, int month, int day_of_month){
        // month arrives as 0-11, so Joda's DateTime gets month+1, while Calendar.set below takes
        // month as is. A day that doesn't exist in the month makes the DateTime constructor throw.
        DateTime dtNow = new DateTime(new Date());
        DateTime dateIn = new DateTime(year,month+1,day_of_month,0,0);
        // Only calendar days are compared, so the time of day is ignored and today passes.
        boolean isTodayOrLater = dateIn.toLocalDate().compareTo(dtNow.toLocalDate())>= 0;
        if(isTodayOrLater){
            // The Calendar keeps the current time of day, which the format ignores. The pattern
            // gives the day-of-week and month abbreviations, then the day and year, in the default
            // locale.
            Calendar c =Calendar.getInstance();
            c.set(year,month,day_of_month);
            SimpleDateFormat sdf = new SimpleDateFormat("E MMM d yyyy");
            lblDate.setText(sdf.format(c.getTime()));
        }else{
            // A past date leaves the label unchanged and only shows this alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
            builder.setTitle("Alerta");
            builder.setMessage("La fecha no puede ser menor al dia de hoy");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the date label and the two buttons register this listener.
        switch (v.getId()){
            case R.id.sale_lblDate:
                DialogDate dlDate = new DialogDate();
                dlDate.show(getFragmentManager(),"DatePickerInFull");
                break;
            case R.id.sale_btnSave:
                // Saving needs confirmation. Only the positive button calls lauchProcessTask, with
                // 2 here and 1 for sending below. The negative button has no listener, so it only
                // closes the dialog.
                AlertDialog.Builder builderSave = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
                builderSave.setTitle("Alerta");
                builderSave.setMessage("Estas seguro que quieres guardar el pedido, una vez guardado no se podran hacer cambios");
                builderSave.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivitySale)getActivity()).lauchProcessTask(2);
                    }
                });
                builderSave.setNegativeButton("No",null);
                builderSave.show();
                break;
            case R.id.sale_btnSend:
                AlertDialog.Builder builderSend = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
                builderSend.setTitle("Alerta");
                builderSend.setMessage("Estas seguro que quieres enviar el pedido");
                builderSend.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivitySale)getActivity()).lauchProcessTask(1);
                    }
                });
                builderSend.setNegativeButton("No",null);
                builderSend.show();
                break;
            default:break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the sale condition spinner is tracked here. The other five are read later from
        // their selected positions, as validateFields does.
        switch (parent.getId()){
            case R.id.sale_spnSaleCond:
                saleConditionSelected = (SaleCondition)parent.getItemAtPosition(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Requires a non-empty date label and a choice other than the prompt at position 0 in all six
     * spinners. The checks are ANDed, so the first one that fails decides. The date text is only
     * checked for emptiness, not parsed.
     */
    public boolean validateFields(){
        boolean isValid = true;

        isValid = !lblDate.getText().toString().equals("");
        isValid = isValid && (cboSale.getSelectedItemPosition() != 0 );
        isValid = isValid && (cboDelivery.getSelectedItemPosition() != 0 );
        isValid = isValid && (cboAddress.getSelectedItemPosition() != 0);
        isValid = isValid && (cboInvoice.getSelectedItemPosition() != 0 );
        isValid = isValid && (cboPriority.getSelectedItemPosition() != 0);
        isValid = isValid && (cboContact.getSelectedItemPosition() != 0);

        return isValid;
    }

}
