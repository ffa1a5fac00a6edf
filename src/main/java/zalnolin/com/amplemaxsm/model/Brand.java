/*
 * Keeps brands in the local SQLite table Brand, scoped by the Usr_Id an instance is built with.
 * insert writes a batch in one transaction, loadById fills this instance from one row and sets
 * Bnd_Id to 0 when none matches, and deleteAllByUser clears this user's rows and returns the
 * count. Reads rely on the columns being ordered Bnd_Id, Bnd_Key, Bnd_Name, Cus_Id, Usr_Id.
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

public class Brand extends ASMDB
{
    private static final String m_TABLE = "Brand";
    private static final String BRAND_ID = "Bnd_Id";
    private static final String BRAND_KEY = "Bnd_Key";
    private static final String BRAND_NAME = "Bnd_Name";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";

    public int Bnd_Id;
    public String Bnd_Key;
    public String Bnd_Name;
    public int Cus_Id;
    public int Usr_Id;

    public Brand(final int Usr_ID){
        this.Usr_Id = Usr_ID;
    }
    public void setContext(Context m_CONTEXT) {
        this.m_CONTEXT = m_CONTEXT;
    }
    /**
     * Every brand is stored under this instance's Usr_Id, not the element's. Bnd_Key and Bnd_Name
     * must be non-null because bindString rejects null. An SQLException ends the transaction
     * unmarked, discarding the whole batch.
     */
    public void insert(final ArrayList<Brand> brands) {
        try {
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement stmt = m_DB.compileStatement("INSERT INTO " + m_TABLE + "(" + BRAND_ID + "," + BRAND_KEY + "," + BRAND_NAME + "," + CUSTOMER_ID + "," + USER_ID + ") VALUES(?,?,?,?,?)");
            for (Brand brand : brands) {
                stmt.bindLong(1, brand.Bnd_Id);
                stmt.bindString(2, brand.Bnd_Key);
                stmt.bindString(3, brand.Bnd_Name);
                stmt.bindLong(4, brand.Cus_Id);
                stmt.bindLong(5, Usr_Id);
                stmt.execute();
                stmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB","insert brands");
            Close();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }
    /**
     * Bnd_Id and Usr_Id must be set first. On a miss only Bnd_Id is reset to 0, and the other
     * fields keep their earlier values.
     */
    public void loadById()
    {
        String[] selectionArgs = {Integer.toString(Usr_Id),Integer.toString(Bnd_Id)};

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM Brand WHERE Usr_Id=? AND Bnd_Id=?", selectionArgs);

        if (cursor.moveToFirst()) {
            Bnd_Id = cursor.getInt(0);
            Bnd_Key = cursor.getString(1);
            Bnd_Name = cursor.getString(2);
            Cus_Id = (cursor.getInt(3));
            Usr_Id = cursor.getInt(4);
        }
        else
        {
            Bnd_Id = 0;
        }

        cursor.close();
        Close();

    }
    /**
     * Returns the number of rows SQLiteDatabase.delete removed, 0 when the user had none.
     */
    public int deleteAllByUser()
    {
        String[] whereArgs = new String[]{Integer.toString(Usr_Id)};
        int count = 0;
        Open();
        count = m_DB.delete(m_TABLE,"Usr_Id=?",whereArgs);
        Close();
        return count;
    }


    /**
     * Gives Gson the generic type ArrayList<Brand> for turning a JSON array into brands.
     */
    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<Brand>>(){}.getType();
    }
}
