/*
 * Holds a set of public string, integer and double fields with no methods or checks. Callers fill
 * and read the fields directly.
 */
package zalnolin.com.amplemaxsm.model;

public class Embarque {
    public String ID;
    public int Sucursal;
    public String Empresa;
    public String Mov;
    public String MovID;
    public String FechaEmision;
    public String Moneda;
    public int TipoCambio;
    public String Observaciones;
    public String Estatus;
    public String MovIDSIGO;
    public String Agente;
    public String Vehiculo;
    public String FechaSalida;
    public String FechaRetorno;
    public int KmsSalida;
    public double Impuestos;
    public double Importe;
    public String Ruta;
}
