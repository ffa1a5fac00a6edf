/*
 * Stores and reads per-user product price rows in the local SQLite table "ProductPrice", using the
 * Open, Close and m_DB members inherited from ASMDB. One instance works both as a row, through its
 * public fields, and as a query carrier: the Pro_Id, Ctp_Id and Usr_Id set on it choose which rows
 * are read or deleted. setContext stores the Context in the inherited m_CONTEXT. Both insert paths
 * write DataValidDate as "yyyy-MM-dd HH:mm:ss" text, and the reader parses that same pattern back
 * into a Date.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductPrice extends ASMDB {

    /**
     * Column names for the table. The reader takes columns by position 0 to 7 from SELECT *, so it
     * assumes the table keeps its columns in this same order.
     */
    private static final String PRODUCTPRICE_UNITY = "Ppr_Unity";
    private static final String PRODUCTPRICE_PRICE = "Ppr_Price";
    private static final String PRODUCTPRICE_NETPRICE = "Ppr_NetPrice";
    private static final String PRODUCT_ID = "Pro_Id";
    private static final String CLIENTTYPE_ID = "Ctp_Id";
    private static final String USER_ID = "Usr_Id";
    private static final String DATAVERSION = "DataVersion";
    private static final String DATAVALIDDATE = "DataValidDate";

    private static final String m_TABLE =  "ProductPrice";

    public String Ppr_Unity;
    public float  Ppr_Price;
    public float  Ppr_NetPrice;
    public int    Pro_Id;
    public int    Ctp_Id;
    public int    Usr_Id;
    public String DataVersion;
    public Date   DataValidDate;

    /**
     * The user id passed here is used to filter the read and the delete, and it is written into
     * every row of the batch insert.
     */
    public ProductPrice(int usr){
        this.Usr_Id = usr;
    }

    public void setContext(Context oContext){
        m_CONTEXT = oContext;
    }

    /**
     * Writes this instance as one row. It returns the new row id from SQLiteDatabase.insert, which
     * is -1 when the insert fails.
     */
    public long insert(){
        long result = -1;
        this.Open();

        ContentValues values = new ContentValues();
        values.put(PRODUCTPRICE_UNITY, Ppr_Unity);
        values.put(PRODUCTPRICE_PRICE, Ppr_Price);
        values.put(PRODUCTPRICE_NETPRICE, Ppr_NetPrice);
        values.put(PRODUCT_ID, Pro_Id);
        values.put(CLIENTTYPE_ID, Ctp_Id);
        values.put(USER_ID, Usr_Id);
        values.put(DATAVERSION, DataVersion);
        // Same pattern the list insert writes and the reader parses.
        values.put(DATAVALIDDATE, DateFormat.format("yyyy-MM-dd HH:mm:ss", DataValidDate).toString());

        result = this.m_DB.insert(m_TABLE, null, values);
        this.Close();

        return result;
    }

    /**
     * Writes all items in one transaction. The statement is compiled once, then bound and run once
     * per item. An empty list commits nothing.
     */
    public void insert(ArrayList<ProductPrice> oArr) {
        String sql = "INSERT INTO " + m_TABLE + "(" + PRODUCTPRICE_UNITY + ","
                + PRODUCTPRICE_PRICE + ","
                + PRODUCTPRICE_NETPRICE + ","
                + PRODUCT_ID + ","
                + CLIENTTYPE_ID + ","
                + USER_ID + ","
                + DATAVERSION + ","
                + DATAVALIDDATE + ") VALUES(?,?,?,?,?,?,?,?)";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            this.Open();
            this.m_DB.beginTransactionNonExclusive();
            SQLiteStatement pre = this.m_DB.compileStatement(sql);
            for (ProductPrice item : oArr) {

                pre.bindString(1, item.Ppr_Unity);
                pre.bindDouble(2, item.Ppr_Price);
                pre.bindDouble(3, item.Ppr_NetPrice);
                pre.bindDouble(4, item.Pro_Id);
                pre.bindDouble(5, item.Ctp_Id);
                // The user id comes from this instance, not from the item, so every row in the
                // batch gets the caller's Usr_Id.
                pre.bindDouble(6, this.Usr_Id);
                pre.bindString(7, item.DataVersion);
                pre.bindString(8, sdf.format(item.DataValidDate).toString());
                pre.execute();
                // Clears the bindings so that no value carries over to the next item.
                pre.clearBindings();
            }
            // Marks the transaction successful before ending it, so all rows commit together.
            this.m_DB.setTransactionSuccessful();
            this.m_DB.endTransaction();
            this.Close();
            Log.d("DB","insert ProductPrices");
        } catch (SQLException ex) {
            Log.d("DB","error ProductPrices  --> " + ex.getMessage());
            ex.printStackTrace();
            // Ends the transaction without marking it successful, which rolls back every row
            // already inserted in this batch.
            this.m_DB.endTransaction();
            this.Close();
        }
    }

    /**
     * Returns every row that matches this instance's Pro_Id, Ctp_Id and Usr_Id, or an empty list
     * if none match.
     */
    public ArrayList<ProductPrice> getByProductIdClientTypeId(){
        ArrayList<ProductPrice> oResult = new ArrayList<ProductPrice>();
        ProductPrice entity = null;
        // The argument order must match the three placeholders in the query: product, client type,
        // then user.
        String[] valores_recuperar = {Integer.toString(this.Pro_Id),Integer.toString(this.Ctp_Id),Integer.toString(this.Usr_Id)};
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        this.Open();
        Cursor cursor = this.m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                 + PRODUCT_ID + "=? AND "
                 + CLIENTTYPE_ID + "=? AND "
                 + USER_ID + "=?", valores_recuperar);

        if (cursor.moveToFirst()) {
            do {
                // The date is parsed last. If parsing fails, the entity is still added with all
                // other fields filled and DataValidDate left null.
                try {
                    entity = new ProductPrice(this.Usr_Id);
                    entity.Ppr_Unity = cursor.getString(0);
                    entity.Ppr_Price = cursor.getFloat(1);
                    entity.Ppr_NetPrice = cursor.getFloat(2);
                    entity.Pro_Id = cursor.getInt(3);
                    entity.Ctp_Id = cursor.getInt(4);
                    entity.Usr_Id = cursor.getInt(5);
                    entity.DataVersion = cursor.getString(6);
                    entity.DataValidDate = sdf.parse(cursor.getString(7));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                oResult.add(entity);
            } while(cursor.moveToNext());
        }
        this.Close();
        cursor.close();
        return oResult;
    }

    /**
     * Deletes every row for this instance's Usr_Id and returns the number of rows removed.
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
