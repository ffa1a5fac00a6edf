/*
 * Holds three string fields describing a client relation; getTypeCollection gives Gson the
 * ArrayList<ClientRelation> type for deserializing lists.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClientRelation {

    public String Cliente;
    public String Relacion;
    public String RelacionNombre;

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<ClientRelation>>() {
        }.getType();
    }
}
