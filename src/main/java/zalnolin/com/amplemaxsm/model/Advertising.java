/*
 * Writes and reads Advertising rows for one user in the local SQLite database and supplies the
 * Gson type used for lists of them. insert stores a list in one transaction under this instance's
 * Usr_Id, getByUserId rebuilds the list, and deleteAllByUser clears it. setContext must come
 * first, since each call opens and closes the database itself.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Advertising extends ASMDB {
    public int Ads_Id;
    public int Ads_Type;
    public String Ads_urlImage;
    public int Ads_Consec;
    public int Ads_Status;
    public int Cus_Id;
    public int Usr_Id;

    public Advertising(int p_int_UserId) {
        Usr_Id = p_int_UserId;
    }

    public void setContext(Context p_Context) {
        m_CONTEXT = p_Context;
    }

    private static final String m_TABLE = "Advertising";
    private static final String ADVERTISING_ID = "Ads_Id";
    private static final String ADVERTISING_TYPE = "Ads_Type";
    private static final String ADVERTISING_URL = "Ads_urlImage";
    private static final String ADVERTISING_CONSEC = "Ads_Consec";
    private static final String ADVERTISING_STATUS = "Ads_Status";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";

    /**
     * Binds seven parameters per item in the listed column order; Ads_urlImage must be non-null
     * for bindString. The user id is always this instance's, whatever each item holds.
     */
    public void insert(ArrayList<Advertising> p_Ads) {
        try {
            String sql = "INSERT INTO Advertising(" +
                    ADVERTISING_ID + "," +
                    ADVERTISING_TYPE + "," +
                    ADVERTISING_URL + "," +
                    ADVERTISING_CONSEC + "," +
                    ADVERTISING_STATUS + "," +
                    CUSTOMER_ID + "," +
                    USER_ID +
                    ") VALUES(" +
                    "?,?,?,?,?,?,?" +
                    ")";
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement _statement = m_DB.compileStatement(sql);
            for (Advertising ads : p_Ads) {
                _statement.bindLong(1, ads.Ads_Id);
                _statement.bindLong(2, ads.Ads_Type);
                _statement.bindString(3, ads.Ads_urlImage);
                _statement.bindLong(4, ads.Ads_Consec);
                _statement.bindLong(5, ads.Ads_Status);
                _statement.bindLong(6, ads.Cus_Id);
                _statement.bindLong(7, Usr_Id);
                _statement.execute();
                _statement.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert Ads");
            Close();
        } catch (SQLException e) {
            e.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns all rows for Usr_Id, read by column position, or an empty list. Unlike AddressChild,
     * the stored user id at index 6 is read back into each object.
     */
    public ArrayList<Advertising> getByUserId() {
        ArrayList<Advertising> _list = new ArrayList<Advertising>();
        Advertising _ads;
        Cursor c;
        String[] params = {Integer.toString(Usr_Id)};
        Open();
        String query = "SELECT * FROM " + m_TABLE + " where " + USER_ID + "=?";
        c = m_DB.rawQuery(query, params);
        if (c.moveToFirst()) {
            do {
                _ads = new Advertising(Usr_Id);
                _ads.Ads_Id = c.getInt(0);
                _ads.Ads_Type = c.getInt(1);
                _ads.Ads_urlImage = c.getString(2);
                _ads.Ads_Consec = c.getInt(3);
                _ads.Ads_Status = c.getInt(4);
                _ads.Cus_Id = c.getInt(5);
                _ads.Usr_Id = c.getInt(6);
                _list.add(_ads);
            }
            while (c.moveToNext());
        }
        c.close();
        Close();
        return _list;
    }

    /**
     * Deletes every advertising row of Usr_Id and returns the number removed.
     */
    public int deleteAllByUser() {
        String[] params = {Integer.toString(Usr_Id)};
        Open();
        int l_int_R = m_DB.delete(m_TABLE, USER_ID + "=?", params);
        Close();
        return l_int_R;
    }
    //TypeCollection
    public static Type getTypeCollection(){
        // The anonymous TypeToken subclass keeps the generic element type that erasure would
        // otherwise drop, so Gson can build an ArrayList of Advertising objects from JSON.
        return new TypeToken<ArrayList<Advertising>>(){}.getType();
    }
}
