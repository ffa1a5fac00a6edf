/*
 * Holds plain public fields for one report line; Bodegas holds several strings in an array.
 */
package zalnolin.com.amplemaxsm.model;

public class RepVentaP {
    public String Fecha;
    public String Agente;
    public String Cliente;
    public String ClaveProducto;
    public String DescProducto;
    public double CantidadSolicitada;
    public double Monto;
    public String[] Bodegas;
}
