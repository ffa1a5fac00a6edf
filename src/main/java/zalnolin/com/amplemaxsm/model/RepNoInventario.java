/*
 * Holds plain public fields for one report line, with no methods. Its date and identifiers are
 * kept as strings and its quantities and sale as doubles.
 */
package zalnolin.com.amplemaxsm.model;

public class RepNoInventario {
    public int IdRepNoInventario;
    public String Folio;
    public String Fecha;
    public String Agente;
    public String Cliente;
    public String Bodega;
    public String ClaveProducto;
    public String DescripcionProducto;
    public String Unidad;
    public double Venta;
    public double CantidadInventario;
    public double CantidadSolicitada;
}
