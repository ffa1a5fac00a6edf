package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Payment condition catalog per user. Sale rows point here through Sco_Id, and the order list
 * queries show its Sco_Key.
 */
public class SaleCondition extends ASMDB {
    private static final String m_TABLE = "SaleCondition";                     //variable de la table de condiciciones de pago
    private static final String SALECONDITION_ID = "Sco_Id";
    private static final String SALECONDITION_KEY = "Sco_Key";
    private static final String SALECONDITION_NAME = "Sco_Name";
    private static final String SALECONDITION_DAYS = "Sco_Days";
    private static final String SALECONDITION_DEFAULT = "Sco_Default";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";

    public int Sco_Id;
    public String Sco_Key;
    public String Sco_Name;
    public int Sco_Days;
    public int Sco_Default;
    public int Cus_Id;
    public int Usr_Id;

    public SaleCondition(int _usr_Id) {
        Usr_Id = _usr_Id;
    }

    /**
     * Sets only user and key, which is all toString needs.
     */
    public SaleCondition(int _usr_Id, String _key) {
        Usr_Id = _usr_Id;
        Sco_Key = _key;
    }
    public void setContext(Context _context) {
        m_CONTEXT = _context;
    }

    /**
     * One transaction for the whole list, with Usr_Id taken from this object for every row.
     * Sco_Key and Sco_Name must be non-null because bindString rejects null.
     */
    public void insert(ArrayList<SaleCondition> items) {
        try {
            Open();																	//Abre conexion con DB
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement stmt = m_DB.compileStatement("INSERT INTO " + m_TABLE + "(" + SALECONDITION_ID + "," + SALECONDITION_KEY + "," + SALECONDITION_NAME + "," + SALECONDITION_DAYS + "," + SALECONDITION_DEFAULT + "," + CUSTOMER_ID + "," + USER_ID + ") VALUES(?,?,?,?,?,?,?)");
            for (SaleCondition item : items) {
                stmt.bindLong(1, item.Sco_Id);
                stmt.bindString(2, item.Sco_Key);
                stmt.bindString(3, item.Sco_Name);
                stmt.bindLong(4, item.Sco_Days);
                stmt.bindLong(5, item.Sco_Default);
                stmt.bindLong(6, item.Cus_Id);
                stmt.bindLong(7, this.Usr_Id);
                stmt.execute();
                stmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert saleConditions");
            Close();                                                                    //cierra Conexion
        } catch (SQLException e) {
            e.printStackTrace();
            // Not marked successful, so the whole list is rolled back.
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns only rows with Sco_Default = 1. The list can hold none or several, since insert does
     * not limit it to one.
     */
    public ArrayList<SaleCondition> getByUserIdDefault() {
        ArrayList<SaleCondition> items = new ArrayList<>();							//Variable donde se guardan las condiciones de pago
        String[] params = {Integer.toString(Usr_Id)};							//Parametros para Seleccionar.
        Open();																		//Abre conexion con DB
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + SALECONDITION_DEFAULT + "=1", params); //envia query para seleccionar las condiciones de pago por defecto
        if (cursor.moveToFirst()) {												//if the cursor has some data
            do {
                SaleCondition row = new SaleCondition(Usr_Id);
                row.Sco_Id = cursor.getInt(0);
                row.Sco_Key = cursor.getString(1);
                row.Sco_Name = cursor.getString(2);
                row.Sco_Days = cursor.getInt(3);
                row.Sco_Default = cursor.getInt(4);
                row.Cus_Id = cursor.getInt(5);
                items.add(row);														//add the condition to the returned list
            } while (cursor.moveToNext());												//move to next condition
        }
        cursor.close();																//close cursor
        Close();																	//close database
        return items;																//return the list for further use
    }

    /**
     * Fills this object from the row matching Sco_Id and Usr_Id. With no match, every field keeps
     * its previous value, and since nothing is returned the caller cannot tell.
     */
    public void getById() {
        String[] params = {Integer.toString(Sco_Id),Integer.toString(Usr_Id)};
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + SALECONDITION_ID + "=? AND "+ USER_ID + "=?", params);
        if (cursor.moveToFirst()) {												//if the cursor has some data
            //Datos del cursor
            this.Sco_Id = cursor.getInt(0);
            this.Sco_Key = cursor.getString(1);
            this.Sco_Name = cursor.getString(2);
            this.Sco_Days = cursor.getInt(3);
            this.Sco_Default = cursor.getInt(4);
            this.Cus_Id = cursor.getInt(5);
        }
        cursor.close();
        Close();
    }

    /*-------------------------------- DELETE ALL SALECONDITION BY USER --------------------------------
    Funcion para borrar todas las condiciones de pago del usuario de la base de datos
    --------------------------------------------------------------------------------------------------*/
    public int deleteAllByUser() {
        // Returns the number of conditions deleted for this user, 0 if there were none.
        String[] params = {Integer.toString(Usr_Id)};								//Parametros para eliminar.
        Open();																		//Abre conexion con DB
        int val = m_DB.delete(m_TABLE,USER_ID + "=?",params);					//Elimina las condiciones del usuario, regresa numero de filas eliminadas
        Close();																	//close database
        return val;
    }

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<SaleCondition>>(){}.getType();
    }
    /**
     * String conversion of a condition yields its key, or null when the key was never set.
     */
    @Override
    public String toString() {
        return this.Sco_Key;
    }
}
