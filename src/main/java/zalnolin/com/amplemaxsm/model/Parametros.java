/*
 * A named parameter: id, name and string value.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Parametros {

    public int IdParametro ;


    public String Nombre ;
    public String Valor ;

    /**
     * Gives Gson the full generic type ArrayList<Parametros> for deserializing JSON arrays.
     */
    public static Type getTypeCollection(){
        Type collectionType = new TypeToken<ArrayList<Parametros>>(){}.getType();
        return collectionType;
    }
}
