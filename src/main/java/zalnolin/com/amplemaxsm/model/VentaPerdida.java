package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VentaPerdida {
    public String Cliente;
    public ArrayList<RepVentaP> Datos;

    //Returns the Gson type of a list of VentaPerdida, used to parse JSON collections.
    public static Type getTypeCollection(){
        Type collectionType = new TypeToken<ArrayList<VentaPerdida>>(){}.getType();
        return collectionType;
    }
}
