/*
 * Holds one canceled sale line: product ids and names, consecutive number, unit, quantity, factor,
 * price, amount and a max value, linked through Sal_Id and Scd_Id. It extends ASMDB and declares
 * column-name constants, but it has no methods, so nothing here reads or writes the database.
 */
package zalnolin.com.amplemaxsm.model;

public class SaleDetailCanceled extends ASMDB {
    private final static String PRO_ID = "Pro_Id";
    private final static String PRO_KEY = "Pro_Key";
    private final static String PRO_NAME = "Pro_Name";

    private final static String SALEDETAIL_ID = "Sdc_Id";
    private final static String SALEDETAIL_CONSEC = "Sdc_Consec";
    private final static String SALEDETAIL_UNIT = "Sdc_Unit";
    private final static String SALEDETAIL_QUANTITY = "Sdc_Quantity";
    private final static String SALEDETAIL_FACTOR ="Sdc_Factor";
    private final static String SALEDETAIL_PRICE ="Sdc_Price";
    private final static String SALEDETAIL_AMOUNT = "Sdc_Amount";

    private final static String SALE_CANCELED_ID = "Scd_Id";
    private final static String SALE_ID = "Sal_Id";

    public  int Sdc_Id;
    public int Sdc_Consec;
    public String Sdc_Unit;
    public double Sdc_Quatity;
    public double Sdc_Factor;
    public double Sdc_Price;
    public double Sdc_Amount;
    /**
     * Sdc_MaxValue has no matching column-name constant among those above.
     */
    public double Sdc_MaxValue;
    public String Pro_Key;
    public String Pro_Name;
    public int Pro_Id;
    public int Sal_Id;
    public int Scd_Id;

}
