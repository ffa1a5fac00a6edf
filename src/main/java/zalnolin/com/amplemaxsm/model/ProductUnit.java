/*
 * Stores and reads the units of each product, each with a conversion factor, in the local SQLite
 * table "ProductUnit". It uses the Open, Close and m_DB members inherited from ASMDB. One instance
 * works both as a row and as a query carrier, and the Pro_Id and Usr_Id set on it select rows.
 * getBaseByProductId finds the unit whose factor is exactly 1.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class ProductUnit extends ASMDB {

    /**
     * The readers take columns by position 0 to 3 from SELECT *, which assumes the table has its
     * columns in this order.
     */
    private static final String PRODUCTUNIT_NAME = "Pun_Name";
    private static final String PRODUCTUNIT_FACTOR = "Pun_Factor";
    private static final String PRODUCT_ID = "Pro_Id";
    private static final String USER_ID = "Usr_Id";

    private static final String m_TABLE =  "ProductUnit";

    public String Pun_Name;
    public float  Pun_Factor;
    public int    Pro_Id;
    public int    Usr_Id;

    public ProductUnit(int usr){
        this.Usr_Id = usr;
    }

    public void setContext(Context oContext){
        m_CONTEXT = oContext;
    }

    /**
     * Writes this instance as one row and returns the new row id, or -1 if SQLiteDatabase.insert
     * fails.
     */
    public long insert(){
        long result = -1;
        this.Open();

        ContentValues values = new ContentValues();
        values.put(PRODUCTUNIT_NAME, Pun_Name);
        values.put(PRODUCTUNIT_FACTOR, Pun_Factor);
        values.put(PRODUCT_ID, Pro_Id);
        values.put(USER_ID, Usr_Id);

        result = this.m_DB.insert(m_TABLE, null, values);
        this.Close();

        return result;
    }

    /**
     * Inserts all units in one transaction with a single compiled statement that is rebound for
     * each item. If an SQLException occurs, no row of the batch is kept.
     */
    public void insert(ArrayList<ProductUnit> oArr) {
        String sql = "INSERT INTO " + m_TABLE + "(" + PRODUCTUNIT_NAME + ","
                + PRODUCTUNIT_FACTOR + ","
                + PRODUCT_ID + ","
                + USER_ID + ") VALUES(?,?,?,?)";
        try {
            this.Open();
            this.m_DB.beginTransactionNonExclusive();
            SQLiteStatement pre = this.m_DB.compileStatement(sql);
            for (ProductUnit item : oArr) {
                pre.bindString(1, item.Pun_Name);
                pre.bindDouble(2, item.Pun_Factor);
                pre.bindDouble(3, item.Pro_Id);
                // The user id comes from this instance, so every inserted unit belongs to the
                // caller's Usr_Id whatever item.Usr_Id holds.
                pre.bindDouble(4, this.Usr_Id);
                pre.execute();
                pre.clearBindings();
            }
            this.m_DB.setTransactionSuccessful();
            this.m_DB.endTransaction();
            this.Close();
            Log.d("DB","insert ProductUnits");
        } catch (SQLException ex) {
            Log.d("DB","error ProductUnits  --> " + ex.getMessage());
            ex.printStackTrace();
            // Ending the transaction without setTransactionSuccessful rolls back the rows already
            // executed.
            this.m_DB.endTransaction();
            this.Close();
        }
    }

    /**
     * Returns all units for this instance's Pro_Id and Usr_Id, or an empty list when none match.
     */
    public ArrayList<ProductUnit> getByProductId(){
        ArrayList<ProductUnit> oResult = new ArrayList<ProductUnit>();
        ProductUnit entity = null;
        String[] valores_recuperar = {Integer.toString(this.Pro_Id),Integer.toString(this.Usr_Id)};

        this.Open();
        Cursor cursor = this.m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                + PRODUCT_ID + "=? AND "
                + USER_ID + "=?", valores_recuperar);

        if (cursor.moveToFirst()) {
            do {
                entity = new ProductUnit(this.Usr_Id);
                entity.Pun_Name = cursor.getString(0);
                entity.Pun_Factor = cursor.getFloat(1);
                entity.Pro_Id = cursor.getInt(2);
                entity.Usr_Id = cursor.getInt(3);
                oResult.add(entity);
            } while(cursor.moveToNext());
        }
        this.Close();
        cursor.close();
        return oResult;
    }

    /**
     * Looks for the unit with factor 1. For example, with units PZA (factor 1) and CAJA (factor
     * 12) it returns PZA. It returns null if no row matches, and if several rows match, the loop
     * overwrites entity, so the last one read is returned.
     */
    public ProductUnit getBaseByProductId(){
        ProductUnit entity = null;
        String[] valores_recuperar = {Integer.toString(this.Pro_Id),Integer.toString(this.Usr_Id)};
        this.Open();
        Cursor cursor = this.m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                + PRODUCT_ID + "=? AND "
                + USER_ID + "=? AND "
                + PRODUCTUNIT_FACTOR + "=1", valores_recuperar);

        if (cursor.moveToFirst()) {
            do {
                entity = new ProductUnit(this.Usr_Id);
                entity.Pun_Name = cursor.getString(0);
                entity.Pun_Factor = cursor.getFloat(1);
                entity.Pro_Id = cursor.getInt(2);
                entity.Usr_Id = cursor.getInt(3);
            } while(cursor.moveToNext());
        }
        cursor.close();
        this.Close();
        return entity;
    }

    /**
     * Deletes all units for this instance's Usr_Id and returns the number of rows removed.
     */
    public int deleteAllByUser(){
        int iResult = -1;
        String[] valores_recuperar = { Integer.toString(this.Usr_Id) };
        this.Open();
        iResult = this.m_DB.delete(m_TABLE,USER_ID + "=?",valores_recuperar);
        this.Close();
        return iResult;
    }
}
