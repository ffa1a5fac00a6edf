/*
 * Carries one sale: client and contact data, three dates, priority, totals, status, folios, order
 * and shipment fields, and its line items in SaleDetail. getTypeCollection gives Gson the full
 * generic type ArrayList<SaleR>, which Gson needs to turn a JSON array into SaleR objects, because
 * a plain class literal loses the element type.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class SaleR {

    public int Sal_Id;
    public int Usr_Id;
    public int Dty_Id;
    public String Dty_Name;
    public int Cli_Id;
    public String Cct_Aux;
    public String Sal_Client;
    public String Sal_Contact;
    public String Sal_Phone;
    public int Cct_Id;
    public int Cus_Id;
    public Date Sal_Date;
    public Date Sal_RequiredDate;
    public Date Sal_ExpiredDate;
    public String Sal_Priority;
    public double Sal_Taxes;
    public double Sal_Amount;
    public int Sal_Status;
    public String Sal_Folio;
    public int Sal_Invoice;
    public String Sal_Obs;
    public int Add_From;
    public int Add_To;
    public String Add_ToAuxId;
    public String Sco_Name;
    public String Ord_Folio;
    public String Ord_Sucursal;
    public String Ord_Cliente;
    public String Ord_ClienteNombre;
    public int Ord_Estatus;
    public int Ord_EstatusEmbarque;
    public String Ord_EstatusEmbarqueDesc;
    public int Sco_Id;
    /**
     * The elements are the SaleDetail lines of this sale; the field has the same name as its
     * element type.
     */
    public ArrayList<SaleDetail> SaleDetail;

    /**
     * Only Usr_Id is set; every other field keeps its Java default until filled.
     */
    public SaleR(int usrId)
    {
        Usr_Id = usrId;
    }

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<SaleR>>(){}.getType();
    }

}
