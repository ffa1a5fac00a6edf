/*
 * Holds plain fields for one user's ranking entry. getTypeCollection gives Gson the
 * ArrayList<RankingUser> Type so that it can deserialize a list of them.
 */
package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RankingUser {
    public int RnU_Id;
    public double RnU_Sales;
    public int RnU_Ranking;
    public int Usr_Id;
    public String Usr_Name;


    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<RankingUser>>(){}.getType();
    }
}
