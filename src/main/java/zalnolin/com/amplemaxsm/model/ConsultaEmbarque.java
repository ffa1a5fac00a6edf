/*
 * Pairs an Embarque with its list of EstatusEntrega records; getTypeCollection gives Gson the
 * ArrayList<ConsultaEmbarque> type for deserializing lists.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConsultaEmbarque {

    public Embarque Embarque;
    public ArrayList<EstatusEntrega> Estatus;

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<ConsultaEmbarque>>() {
        }.getType();
    }
}
