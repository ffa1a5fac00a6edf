/*
 * Plain data holder for one shipment: ids, agent, branch, vehicle, route, currency, status codes
 * and description, mileage, amounts, and dates kept as strings, with no methods and no database
 * access.
 */
package zalnolin.com.amplemaxsm.model;

public class Shiping {

    public int Shp_Id;
    public String Shp_Mov;
    public String Shp_MovID;
    public String Shp_Agente;
    public String Shp_AgenteNombre;
    public String Shp_Sucursal;
    public String Shp_SucursalNombre;
    public String Shp_Vehiculo;
    public String Shp_Ruta;
    public String Shp_Moneda;
    public int Shp_TipoCambio;
    public int Shp_Estatus;
    public String Shp_EstatusDesc;
    public int Shp_EstatusFin;
    public double Shp_KmsSalida;
    public double Shp_Importe;
    public double Shp_Impuestos;
    public String Shp_Observaciones;
    public String Shp_SucursalGPS;
    public String Shp_FechaEmision;
    public String Shp_FechaRetorno;
    public String Shp_FechaSalida;
}
