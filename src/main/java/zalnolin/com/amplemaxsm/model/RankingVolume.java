/*
 * Holds plain public fields for one user's volume ranking entry, with new and old positions and
 * change and families as text. getTypeCollection supplies the ArrayList<RankingVolume> Type for
 * Gson.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RankingVolume {
    public int RnV_Id;
    public double RnV_Sales;
    public int RnV_RankingNew;
    public int RnV_RankingOld;
    public String RnV_Change;
    public String RnV_Families;
    public int Usr_Id;
    public String Usr_Name;

    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<RankingVolume>>(){}.getType();
    }
}
