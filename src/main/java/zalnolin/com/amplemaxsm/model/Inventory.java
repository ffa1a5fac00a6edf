/*
 * Holds one inventory record per article and branch, with quantities as doubles.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Inventory {
     public String Sucursal;
     public String SucursalNombre;
     public String Articulo;
    public String Descripcion;
     public String UnidadTraspaso;
     public double Cantidad;
     public double Existencias;
    public double Disponible;
    public double Optimo;
    public double Min;
    public       double Max;
    public       double Monto;
    public double Reservado;
    public boolean Prioritario;


    /**
     * The anonymous TypeToken subclass keeps the generic argument, which erasure would otherwise
     * drop. Gson can then turn a JSON array into ArrayList<Inventory> rather than a list of
     * untyped maps.
     */
    public static Type getTypeCollection(){
        Type collectionType = new TypeToken<ArrayList<Inventory>>(){}.getType();
        return collectionType;
    }
}
