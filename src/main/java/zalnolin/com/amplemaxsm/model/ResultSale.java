/*
 * Holds two integer ids, Cct_Id and Add_Id, with no methods.
 */
package zalnolin.com.amplemaxsm.model;

public class ResultSale {
    public int Cct_Id;
    public int Add_Id;
}
