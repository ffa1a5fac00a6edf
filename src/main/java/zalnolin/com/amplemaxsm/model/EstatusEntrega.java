/*
 * Pairs an integer Estatus with a string EstatusDesc, without behaviour.
 */
package zalnolin.com.amplemaxsm.model;

public class EstatusEntrega {
    public int Estatus;
    public String EstatusDesc;
}
