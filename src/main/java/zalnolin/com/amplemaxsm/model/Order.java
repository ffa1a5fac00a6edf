/*
 * Carries one order with warehouse, branch, client and shipping data, plus amounts and status
 * codes, through public fields. GPS positions, dates and most codes are held as strings, and only
 * the amounts and delivery figures are doubles.
 */
package zalnolin.com.amplemaxsm.model;

public class Order {
    public int Ord_Id;
    public String Ord_MovIdPedido;
    public String Ord_Agente;
    public String Ord_AgenteNombre ;
    public String Ord_Bodega;
    public String Ord_BodegaNombre;
    public String Ord_BodegaGPS;
    public int  Ord_TipoCambio;
    public String Ord_Sucursal;
    public String Ord_SucursalNombre;
    public String Ord_SucursalGPS;

    public String Ord_Cliente;
    public String Ord_ClienteNombre;
    public String Ord_EnvioDireccionGPS;


    public String Ord_EnvioDireccionNombre ;
    public String Ord_EnvioGLN;
    public String Ord_Folio;
    public String Ord_Referencia;
    public String Ord_FechaEmision;
    public String Ord_Observaciones;
    public String Ord_Condicion;
    public String Ord_FormaEnvio;
    public String Ord_Moneda ;
    public String Ord_FechaRequerida ;
    public String Ord_Vencimiento;

    /**
     * Amount and taxes are kept as separate doubles.
     */
    public double Ord_Importe;
    public double Ord_Impuestos;

    public double Ord_KmsEntrega;
    public double Ord_GastoEntrega;
    public double Ord_GastoIdeal;
    /**
     * Plain int status codes, with Ord_EstatusEmbarqueDesc holding the text that goes with the
     * shipment status.
     */
    public int Ord_Estatus;
    public String  Ord_Comentarios;
    public int Ord_EstatusEmbarque;

    public int Ord_EstatusEmbarqueFin;
    public String Ord_EstatusEmbarqueDesc ;


}
