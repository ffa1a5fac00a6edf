/*
 * Holds one sale's status record, with every value, amounts and dates included, kept as a String.
 * It extends ASMDB yet has no database method. Its only behavior is getTypeCollection, which
 * supplies the ArrayList<SaleStatus> type that Gson needs to read a JSON array of status records.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SaleStatus extends ASMDB {

    public int Sst_Id;
    public String Sst_Camion;
    public String Sst_NoViaje;
    public String Sst_Cliente;
    public String Sst_Agente;
    public String Sst_ListaPrecio;
    public String Sst_Nombre;
    public String Sst_Condicion;
    public String Sst_Movimiento;
    public String Sst_ImporteTotal;
    public String Sst_Referencia;
    public String Sst_OrdenCompra;
    public String Sst_Peso;
    public String Sst_TiempoMinico;
    public String Sst_FechaEmision;
    public String Sst_FechaPromesa;
    public String Sst_FechaRequerida;
    public String Sst_FechaCaptura;
    public String Sst_Status;
    public String Sst_Sucursal;
    public String Sst_Observaciones;
    public String Sst_PorcentajeMaterial;
    public String Sst_Comentarios;
    public String Sst_Incidencia;

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<SaleStatus>>(){}.getType();
    }
}
