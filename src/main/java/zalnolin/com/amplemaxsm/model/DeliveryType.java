/*
 * Stores and loads DeliveryType rows for one user through the database handle m_DB and the
 * Open()/Close() pair inherited from ASMDB. insert writes a list in one transaction,
 * deleteAllByUser clears that user's rows, and getByUserId reads them back. getTypeCollection
 * gives Gson the list type.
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

public class DeliveryType extends  ASMDB {
    private static final String m_TABLE = "DeliveryType";
    private static final String DELIVERYTYPE_ID = "Dty_Id";
    private static final String DELIVERYTYPE_KEY = "Dty_Key";
    private static final String DELIVERYTYPE_NAME = "Dty_Name";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";

    public int Dty_Id;
    public String Dty_Key;
    public String Dty_Name;
    public int Cus_Id;
    public int Usr_Id;

    public DeliveryType(int usrId){
        this.Usr_Id = usrId;
    }
    /**
     * Sets only the name; Usr_Id keeps its default 0.
     */
    public DeliveryType(int usrId, String name){
        this.Dty_Name = name;
    }

    public void setContext( Context CONTEXT ){
        super.m_CONTEXT = CONTEXT;
    }

    public void insert(ArrayList<DeliveryType> itemList){

        try{
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement insertStmt =  m_DB.compileStatement( "INSERT INTO " + m_TABLE + "(" +   DELIVERYTYPE_ID + "," + DELIVERYTYPE_KEY + "," + DELIVERYTYPE_NAME + "," + CUSTOMER_ID + "," + USER_ID +") VALUES(?,?,?,?,?)" );

            for( DeliveryType row: itemList ){
                insertStmt.bindLong( 1, row.Dty_Id );
                insertStmt.bindString( 2, row.Dty_Key );
                insertStmt.bindString( 3, row.Dty_Name );
                insertStmt.bindLong( 4, row.Cus_Id );
                // Binds this instance's Usr_Id for every row, not the row's own Usr_Id.
                insertStmt.bindLong( 5, this.Usr_Id );
                insertStmt.execute();
                insertStmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Log.d("DB", "insert deliverytypes");
            Close();
        }catch (SQLException e) {
            e.printStackTrace();
            // Without setTransactionSuccessful this rolls back every row the batch already
            // executed.
            m_DB.endTransaction();
            Close();
        }
    }

    public int deleteAllByUser(){
        String[] args = {Integer.toString( this.Usr_Id )};
        Open();
        int affectedRows =  m_DB.delete( m_TABLE, USER_ID + "=?", args );
        Close();
        return affectedRows;
    }

    public ArrayList<DeliveryType> getByUserId(){

        ArrayList<DeliveryType> itemList= new ArrayList<DeliveryType>();
        DeliveryType item;

        String[] args = {Integer.toString( this.Usr_Id )};
        Open();
        // Reads results by position 0–4, which must match the column order in insert.
        Cursor c = m_DB.rawQuery( "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=?", args );
        if ( c.moveToFirst() ) {

            do {
                item = new DeliveryType( this.Usr_Id );
                item.Dty_Id = c.getInt( 0 );
                item.Dty_Key = c.getString( 1 );
                item.Dty_Name = c.getString( 2 );
                item.Cus_Id = c.getInt( 3 );
                // Overwrites the constructor's Usr_Id with the stored one; both are equal because
                // of the WHERE filter.
                item.Usr_Id = c.getInt( 4 );

                itemList.add( item );
            } while ( c.moveToNext() );
        }
        Close();

        return itemList;
    }

    /**
     * Keeps the generic element type for Gson, which erasure would otherwise lose.
     */
    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<DeliveryType>>(){}.getType();
    }

}
