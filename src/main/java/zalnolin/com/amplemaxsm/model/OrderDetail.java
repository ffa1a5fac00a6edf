/*
 * One line of an order: product, unit, quantity, price, discount and amount.
 */
package zalnolin.com.amplemaxsm.model;

public class OrderDetail {

    public int Odt_Id ;
    public int Odt_Consec;
    public String Odt_Unit ;
    public double Odt_Quatity;
    public double Odt_Price;
    public double Odt_Discount ;
    public double Odt_Amount;
    public double Odt_Factor;
    public String Pro_Key;
    public String Pro_Name;
    public String Aut_Comment ;

    /**
     * Points to the order that this line belongs to.
     */
    public Order Order;
}
