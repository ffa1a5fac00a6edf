package zalnolin.com.amplemaxsm.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UsoCFDI {

    public String ClaveUsoCFDI;
    public String Causa;

    //Returns the Gson type of a list of UsoCFDI, used to parse JSON collections.
    public static Type getTypeCollection(){
        Type collectionType = new TypeToken<ArrayList<UsoCFDI>>(){}.getType();
        return collectionType;
    }
}
