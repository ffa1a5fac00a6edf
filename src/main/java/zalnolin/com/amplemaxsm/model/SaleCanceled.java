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
 * Catalog of order cancellation reasons, stored per user in table SaleCanceled.
 */
public class SaleCanceled extends ASMDB{
    private static final String m_TABLE = "SaleCanceled";                      //variable de la table de motivos de cancelacion de pedidos
    private static final String SALECANCELED_ID = "Scd_Id";
    private static final String SALECANCELED_KEY = "Scd_Key";
    private static final String SALECANCELED_NAME = "Scd_Name";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";

    public int Scd_Id;
    public String Scd_Key;
    public String Scd_Name;
    public int Cus_Id;
    public int Usr_Id;

    public SaleCanceled(int _Usr_Id) {
        this.Usr_Id = _Usr_Id;
    }
    public void setContext(Context _context) {
        m_CONTEXT = _context;
    }

    /**
     * Inserts the whole list in one transaction, taking Usr_Id from this object rather than from
     * each item. Scd_Key and Scd_Name must be non-null because bindString rejects null.
     */
    public void insert(ArrayList<SaleCanceled> items) {
        try {
            Open();																	//Abre conexion con DB
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement stmt = m_DB.compileStatement("INSERT INTO " + m_TABLE + "(" + SALECANCELED_ID + "," + SALECANCELED_KEY + "," + SALECANCELED_NAME + "," + CUSTOMER_ID + "," + USER_ID + ") VALUES(?,?,?,?,?)");
            for (SaleCanceled item : items) {
                stmt.bindLong(1, item.Scd_Id);
                stmt.bindString(2, item.Scd_Key);
                stmt.bindString(3, item.Scd_Name);
                stmt.bindLong(4, item.Cus_Id);
                stmt.bindLong(5, this.Usr_Id);
                stmt.execute();
                stmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert saleCanceled Catalog");
            Close();                                                                    //cierra Conexion
        } catch (SQLException e) {
            e.printStackTrace();
            // Not marked successful, so the whole list is rolled back.
            m_DB.endTransaction();
            Close();
        }
    }

    public ArrayList<SaleCanceled> getByUserId() {
        String[] params = {Integer.toString(Usr_Id),};							//Parametros para Seleccionar.
        ArrayList<SaleCanceled> items = new ArrayList<>();							//Variable donde se guardan los motivos de cancelacion de pedidos
        Open();																		//Abre conexion con DB
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " +  USER_ID + "=?", params); //envia query para seleccionar todos los caausales de cancelacion de pedidos
        if (cursor.moveToFirst()) {												//if the cursor has some data
            do {
                // Usr_Id comes from this object, and the fifth column is not read. The indexes
                // assume the table order Scd_Id, Scd_Key, Scd_Name, Cus_Id.
                SaleCanceled row = new SaleCanceled(this.Usr_Id);
                row.Scd_Id = cursor.getInt(0);
                row.Scd_Key = cursor.getString(1);
                row.Scd_Name = cursor.getString(2);
                row.Cus_Id = cursor.getInt(3);
                items.add(row);														//add the item to the returned list
            } while (cursor.moveToNext());												//move to next item
        }
        cursor.close();																//close cursor
        Close();																	//close database
        return items;																//return the list for further use
    }

    /*-------------------------------- DELETE ALL SALECANCELED BY USER --------------------------------
    Funcion para borrar todos los motivos de cancelacion del usuario de la base de datos
    --------------------------------------------------------------------------------------------------*/
    public int deleteAllByUser() {
        // Returns the number of reason rows deleted for this user, 0 if there were none.
        String[] params = {Integer.toString(Usr_Id)};								//Parametros para eliminar.
        Open();																		//Abre conexion con DB
        int val = m_DB.delete(m_TABLE,USER_ID + "=?",params);					//Elimina los motivos del usuario, regresa numero de filas eliminadas
        Close();																	//close database
        return val;
    }


    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<SaleCanceled>>(){}.getType();
    }
}
