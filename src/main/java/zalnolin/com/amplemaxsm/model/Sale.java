package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One order row in table Sale. Every query, update and delete here filters by Usr_Id, so an
 * instance only reaches rows of the user given to the constructor.
 */
public class Sale extends ASMDB {
    private static final String m_TABLE = "Sale";					//Variable para table de Pedidos.
    private static final String SALE_ID = "Sal_Id";										//Campo Pedido id. [Llave Primaria]
    private static final String SALE_DATE = "Sal_Date";								//Campo Fecha de Pedido.
    private static final String SALE_REQUIREDDATE = "Sal_RequiredDate";    //Campo Fecha requerida de Pedido.
    private static final String SALE_EXPIREDDATE = "Sal_ExpiredDate";		//Campo Fecha de vencimiento de Pedido.
    private static final String SALE_PHONE = "Sal_Phone";							//Campo Telefono de contacto para entrega.
    private static final String SALE_CONTACT = "Sal_Contact";						//Campo Persona de contacto para entrega.
    private static final String SALE_FOLIO = "Sal_Folio";							//Campo PO No. del pedido.
    private static final String SALE_TAXES = "Sal_Taxes";							//Campo Impuestos aplicados al Pedido.
    private static final String SALE_AMOUNT = "Sal_Amount";							//Campo Total del Pedido.
    private static final String SALE_INVOICE = "Sal_Invoice";						//Campo que indica si se generara factura del Pedido.
    private static final String SALE_OBS = "Sal_Obs";								//Campo Observaciones del Pedido.
    private static final String SALE_PRIORITY = "Sal_Priority";						//Campo Prioridad del Pedido.
    private static final String SALE_STATUS = "Sal_Status";							//Campo Status de Pedido.
    private static final String SALECONDITION_ID = "Sco_Id";					//Campo para enlazar Pedidos y Condiciones de Pago. [Llave Foranea]
    private static final String DELIVERYTYPE_ID = "Dty_Id";					    //Campo para enlazar Pedidos y Condiciones de Entrega. [Llave Foranea]
    private static final String ADDRESS_TO = "Add_To";							    //Campo para enlazar Pedidos y Direcciones. [Llave Foranea]
    private static final String ADDRESS_FROM = "Add_From";							//Campo para enlazar Pedidos y Direcciones. [Llave Foranea]
    private static final String ADDRESS_TOAUX = "Add_ToAuxId";						//Campo para enlazar Pedidos y Direcciones. [Llave Foranea]
    private static final String CLIENT_ID = "Cli_Id";								//Campo para enlazar Pedidos y Clientes. [Llave Foranea]
    private static final String CLIENTCONTACT_ID = "Cct_Id";						//Campo para enlazar Pedidos y Contactos de Clientes. [Llave Foranea]
    private static final String CLIENTCONTACT_AUX = "Cct_Aux";						//Campo para enlazar Pedidos y Contactos de Clientes. [Llave Foranea]
    private static final String CUSTOMER_ID = "Cus_Id";								//Campo para enlazar Pedidos y Clientes. [Llave Foranea]
    private static final String USER_ID = "Usr_Id";									//Campo para enlazar Pedidos y Usuarios. [Llave Foranea]

    /**
     * Field names match the column names exactly, so the same spelling appears in the SQL, in the
     * ContentValues keys and in the JSON Gson builds with getTypeCollection.
     */
    public int Sal_Id;
    public Date Sal_Date;
    public Date Sal_RequiredDate;
    public Date Sal_ExpiredDate;
    public String Sal_Phone;
    public String Sal_Contact;
    public String Sal_Folio;
    public double Sal_Taxes;
    public double Sal_Amount;
    public int Sal_Invoice;
    public String Sal_Obs;
    public String Sal_Priority;
    public int Sal_Status;
    public int Sco_Id;
    public int Dty_Id;
    public int Add_To;
    public String Add_ToAuxId;
    public int Add_From;
    public int Cli_Id;
    public int Cct_Id;
    public String Cct_Aux;
    public int Cus_Id;
    public int Usr_Id;

    public ArrayList<SaleDetail> SaleDetail;
    public ArrayList<SaleDetailCanceled> SaleDetailCanceled;
    public DeliveryType DeliveryType;
    public SaleCondition SaleCondition;
    /**
     * These are not columns of Sale. The two list queries fill them from the joined Cli_ShortName,
     * Sco_Key and Dty_Name, and insert never writes them.
     */
    public String Sal_Client;
    public String Sal_SaleCond;
    public String Sal_Delivery;

    /**
     * Only Usr_Id is set here. The three Date fields stay null until assigned, and insert formats
     * all three, so they must be set before calling it.
     */
    public Sale(int _usr_Id) {
        Usr_Id = _usr_Id;
    }
    public void setContext(Context _context) {
        m_CONTEXT = _context;
    }

    /*------------------------------------------ INSERT SALE ------------------------------------------
    Funcion para insertar un nuevo Pedido en la DB.
    ----------------------------------------------------------------------------------------------*/
    public long insert() {
        // Same pattern the readers use to parse. A stored value in any other layout makes their
        // parse fail, and that order is dropped from the result.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        Open();
        ContentValues values = new ContentValues();											//Variable de escritura en DB
        // Sal_Id stays empty until the row id is known; the update below sets it on this row alone.
        values.putNull(SALE_ID);												                //Id temporal, se reemplaza despues por el id de fila
        values.put(SALE_DATE, dateFormat.format(this.Sal_Date));
        values.put(SALE_REQUIREDDATE, dateFormat.format(this.Sal_RequiredDate));
        values.put(SALE_EXPIREDDATE, dateFormat.format(this.Sal_ExpiredDate));
        values.put(SALE_PHONE, this.Sal_Phone);
        values.put(SALE_CONTACT, this.Sal_Contact);
        values.put(SALE_FOLIO, this.Sal_Folio);
        values.put(SALE_TAXES, this.Sal_Taxes);
        values.put(SALE_AMOUNT, this.Sal_Amount);
        values.put(SALE_INVOICE, this.Sal_Invoice);
        values.put(SALE_OBS, this.Sal_Obs);
        values.put(SALE_PRIORITY, this.Sal_Priority);
        values.put(SALE_STATUS, this.Sal_Status);
        values.put(SALECONDITION_ID, this.Sco_Id);
        values.put(DELIVERYTYPE_ID, this.Dty_Id);
        values.put(ADDRESS_TO, this.Add_To);
        values.put(ADDRESS_TOAUX, this.Add_ToAuxId);
        values.put(ADDRESS_FROM, this.Add_From);
        values.put(CLIENT_ID, this.Cli_Id);
        values.put(CLIENTCONTACT_ID, this.Cct_Id);
        values.put(CLIENTCONTACT_AUX, this.Cct_Aux);
        values.put(CUSTOMER_ID, this.Cus_Id);
        values.put(USER_ID, this.Usr_Id);
        //Inserta en DB y guarda en variable el valor de retorno
        long idINSERT = m_DB.insert(m_TABLE, null, values);                   //inserta nuevo pedido, regresa valor de fila donde se inserto

        // idINSERT is the SQLite row id, or -1 if the insert failed. In that case no row matches.
        ContentValues values2 = new ContentValues();											//Variable de escritura en DB
        values2.put(SALE_ID, idINSERT);												            //Asigna el id de fila como id del pedido
        // Example: the insert returns 42, so that row's Sal_Id becomes 42. This object's
        // Sal_Id is not changed; callers take the id from the return value.
        m_DB.update(m_TABLE, values2,"rowid = ?",new String[]{Long.toString(idINSERT)});

        Close();																			//cierra Conexion
        return idINSERT;																	//Regresa valor de fila donde se inserto
    }

    public void getById() {
        String[] params = {Integer.toString(Sal_Id),Integer.toString(Usr_Id)};	//Parametros para Seleccionar.
    }

    /*------------------------------------------ Get SALE ------------------------------------------
    Funcion para consultar los pedidos del usuario con estatus 1.
    ----------------------------------------------------------------------------------------------*/
    public ArrayList<Sale> getByUserId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String[] params = {Integer.toString(Usr_Id)};	//Parametros para Seleccionar.
        ArrayList<Sale> sale = new ArrayList<>();							//Variable donde se guardan los pedidos
        Open();																		//Abre conexion con DB
        // Inner join: an order whose Cli_Id, Sco_Id or Dty_Id has no matching catalog row is left
        // out, as is any order with Sal_Status other than 1.
        Cursor cursor = m_DB.rawQuery("SELECT A.*,B.Cli_ShortName,C.Sco_Key,D.Dty_Name " +
                "FROM " +
                "Sale A, Client B, SaleCondition C, DeliveryType D " +
                "WHERE A.Usr_Id=? AND " +
                "A.Cli_Id = B.Cli_Id AND " +
                "A.Sco_Id = C.Sco_Id AND " +
                "A.Dty_Id = D.Dty_Id AND " +
                "A.Sal_Status = 1",params);	//envia query para seleccionar los pedidos del usuario
        if (cursor.moveToFirst()) {												//if the cursor has some data
            do {
                try {																		//try the following
                    Sale row = new Sale(Usr_Id);
                    // Indexes 0 to 22 follow the physical column order of Sale as returned by A.*,
                    // and 23 to 25 are the three joined names. Adding or reordering table columns
                    // shifts all of these.
                    row.Sal_Id = cursor.getInt(0);
                    // A ParseException here skips the whole order, not just the date. The
                    // remaining rows are still read.
                    row.Sal_Date = dateFormat.parse(cursor.getString(1));
                    row.Sal_RequiredDate = dateFormat.parse(cursor.getString(2));
                    row.Sal_ExpiredDate = dateFormat.parse(cursor.getString(3));
                    row.Sal_Phone = cursor.getString(4);
                    row.Sal_Contact = cursor.getString(5);
                    row.Sal_Folio = cursor.getString(6);
                    row.Sal_Taxes = cursor.getDouble(7);
                    row.Sal_Amount = cursor.getDouble(8);
                    row.Sal_Invoice = cursor.getInt(9);
                    row.Sal_Obs = cursor.getString(10);
                    row.Sal_Priority = cursor.getString(11);
                    row.Sal_Status = cursor.getInt(12);
                    row.Sco_Id = cursor.getInt(13);
                    row.Dty_Id = cursor.getInt(14);
                    row.Add_To = cursor.getInt(15);
                    row.Add_ToAuxId = cursor.getString(16);
                    row.Add_From = cursor.getInt(17);
                    row.Cli_Id = cursor.getInt(18);
                    row.Cct_Id = cursor.getInt(19);
                    row.Cct_Aux = cursor.getString(20);
                    row.Cus_Id = cursor.getInt(21);
                    row.Usr_Id = cursor.getInt(22);
                    row.Sal_Client = cursor.getString(23);
                    row.Sal_SaleCond = cursor.getString(24);
                    row.Sal_Delivery = cursor.getString(25);

                    //Obtenemos los Productos relacionados con el pedido
                    SaleDetail detailSale = new SaleDetail(Usr_Id);
                    // The detail loader gets this row's Sal_Id, this object's Usr_Id and this
                    // object's context.
                    detailSale.Sal_Id = row.Sal_Id;
                    detailSale.setContext(m_CONTEXT);
                    row.SaleDetail = detailSale.getBySaleId();
                    sale.add(row);													//add the sale to the returned list
                } catch (ParseException e) {											//catch
                    e.printStackTrace();												//print error in log
                }
            } while (cursor.moveToNext());												//move to next sale
        }
        cursor.close();																//close cursor
        Close();																		//close database
        return sale;																//return the list for further use
    }

    /*------------------------------------------ Get SALE ------------------------------------------
    Funcion para consultar los pedidos de un contacto auxiliar.
    ----------------------------------------------------------------------------------------------*/
    public ArrayList<Sale> getByAuxContact() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Cct_Aux must be set, because Android rejects a null value among rawQuery selection
        // arguments.
        String[] params = {Integer.toString(Usr_Id),this.Cct_Aux};	            //Parametros para Seleccionar.
        ArrayList<Sale> sale = new ArrayList<>();							//Variable donde se guardan los pedidos
        Open();																		//Abre conexion con DB
        // Same column layout as getByUserId, so the index reads below match it. Rows come back
        // sorted by Sal_Status ascending.
        Cursor cursor = m_DB.rawQuery("SELECT A.*,B.Cli_ShortName,C.Sco_Key,D.Dty_Name " +
                "FROM " +
                "Sale A, Client B, SaleCondition C, DeliveryType D " +
                "WHERE A.Usr_Id=? AND " +
                "A.Cli_Id = B.Cli_Id AND " +
                "A.Sal_Status=1 AND " +
                "Cct_Aux=? AND "+
                "A.Sco_Id = C.Sco_Id AND " +
                "A.Dty_Id = D.Dty_Id " +
                "ORDER BY A.Sal_Status",params);	//envia query para seleccionar los pedidos del contacto
        if (cursor.moveToFirst()) {												//if the cursor has some data
            do {
                try {																		//try the following
                    Sale row = new Sale(Usr_Id);
                    row.Sal_Id = cursor.getInt(0);
                    row.Sal_Date = dateFormat.parse(cursor.getString(1));
                    row.Sal_RequiredDate = dateFormat.parse(cursor.getString(2));
                    row.Sal_ExpiredDate = dateFormat.parse(cursor.getString(3));
                    row.Sal_Phone = cursor.getString(4);
                    row.Sal_Contact = cursor.getString(5);
                    row.Sal_Folio = cursor.getString(6);
                    row.Sal_Taxes = cursor.getDouble(7);
                    row.Sal_Amount = cursor.getDouble(8);
                    row.Sal_Invoice = cursor.getInt(9);
                    row.Sal_Obs = cursor.getString(10);
                    row.Sal_Priority = cursor.getString(11);
                    row.Sal_Status = cursor.getInt(12);
                    row.Sco_Id = cursor.getInt(13);
                    row.Dty_Id = cursor.getInt(14);
                    row.Add_To = cursor.getInt(15);
                    row.Add_ToAuxId = cursor.getString(16);
                    row.Add_From = cursor.getInt(17);
                    row.Cli_Id = cursor.getInt(18);
                    row.Cct_Id = cursor.getInt(19);
                    row.Cct_Aux = cursor.getString(20);
                    row.Cus_Id = cursor.getInt(21);
                    row.Usr_Id = cursor.getInt(22);
                    row.Sal_Client = cursor.getString(23);
                    row.Sal_SaleCond = cursor.getString(24);
                    row.Sal_Delivery = cursor.getString(25);
                    //Obtenemos los Productos relacionados con el pedido
                    SaleDetail detailSale = new SaleDetail(Usr_Id);
                    detailSale.Sal_Id = row.Sal_Id;
                    detailSale.setContext(m_CONTEXT);
                    row.SaleDetail = detailSale.getBySaleId();
                    sale.add(row);													//add the sale to the returned list
                } catch (ParseException e) {											//catch
                    e.printStackTrace();												//print error in log
                }
            } while (cursor.moveToNext());												//move to next sale
        }
        cursor.close();																//close cursor
        Close();																		//close database
        return sale;																//return the list for further use
    }

    /*--------------------------------------- UPDATE STATUS SALE ---------------------------------------
    Funcion para actualizar el estatus del pedido.
    --------------------------------------------------------------------------------------------------*/

    public long updateStatus() {
        String[] params = {Integer.toString(Usr_Id),Integer.toString(Sal_Id)};//Parametros para actualizar.
        Open();																	//Abre conexion con DB
        ContentValues values = new ContentValues();								//Variable de escritura en DB
        values.put(SALE_STATUS, this.Sal_Status);    //SALE status
        // Writes only Sal_Status and matches both Usr_Id and Sal_Id. Returns the number of rows
        // changed, which is 0 when this user has no order with that id.
        long val = m_DB.update(m_TABLE,values,USER_ID + "=? AND " + SALE_ID + "=?",params);	//regresa numero de filas actualizadas
        Close();																//Cierra Conexion BD
        return val;
    }

    /*------------------------------------------ DELETE SALE ----------------------------------------
    Funcion para borrar un pedido.
    -----------------------------------------------------------------------------------------------*/
    public void deleteById() {
        String[] params = {Integer.toString(Usr_Id),Integer.toString(Sal_Id)};	//Parametros para eliminar.
        Open();																	//Abre conexion con DB
        // Removes only the Sale row matching user and id. Nothing is returned, so a missing order
        // goes unnoticed.
        m_DB.delete(m_TABLE,USER_ID + "=? AND " + SALE_ID + "=?",params);	//Elimina el pedido seleccionado
        Close();															//Cierra Conexion BD
    }

    /**
     * Gson needs this Type to build ArrayList<Sale> from JSON. The anonymous TypeToken subclass
     * keeps the generic argument that erasure would otherwise lose.
     */
    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<Sale>>(){}.getType();
    }
}
