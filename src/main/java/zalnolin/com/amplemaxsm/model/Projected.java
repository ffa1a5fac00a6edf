/*
 * Holds plain public fields for one user's projection figures. getTypeCollection returns the
 * ArrayList<Projected> Type that Gson needs, because a generic list type cannot be written as a
 * class literal.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Projected {
    public int Prj_Id;
    public int Usr_Id;
    public String Usr_Name;
    public double Prj_Objetivo;
    public double Prj_Proyectado;
    public double Prj_VentaAyer;

    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<Projected>>(){}.getType();
    }
}
