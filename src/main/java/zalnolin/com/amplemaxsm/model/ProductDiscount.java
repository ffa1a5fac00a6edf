/*
 * Stores discount rows for each product and user in the ProductDiscount table, each with numeric
 * terms, the linked Pro_Id and Sco_Id, a DataVersion string and a validity date. Dates are written
 * and read as text in the pattern yyyy-MM-dd HH:mm:ss, so both insert methods and getByProductId
 * must keep the same pattern. Rows go in one at a time through insert(), or as a list in a single
 * transaction, are read back for one product with getByProductId, and are cleared for the user
 * with deleteAllByUser. Each method calls Open() before its database work and Close() after it.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductDiscount extends ASMDB {

    public float Pds_Offer;
    public float Pds_SaleCondition;
    public float Pds_Volume;
    public int Pds_VolumeCond;
    public int Pro_Id;
    public int Sco_Id;
    public int Usr_Id;
    public String DataVersion;
    public Date DataValidDate;

    private final static String m_TABLE = "ProductDiscount";

    private final static String PRODUCTDISCOUNT_OFFER = "Pds_Offer";
    private final static String PRODUCTDISCOUNT_SALECONDITION = "Pds_SaleCondition";
    private final static String PRODUCTDISCOUNT_VOLUME = "Pds_Volume";
    private final static String PRODUCTDISCOUNT_VOLUMECOND = "Pds_VolumeCond";
    private final static String PRODUCT_ID = "Pro_Id";
    private final static String SALECONDITIONS_ID = "Sco_Id";
    private final static String USER_ID = "Usr_Id";
    private final static String DATAVERSION= "DataVersion";
    private final static String DATAVALIDDATE = "DataValidDate";

    /**
     * The no-argument constructor leaves Usr_Id at 0; getByProductId uses it for objects whose
     * fields, Usr_Id included, are then filled from the cursor.
     */
    public ProductDiscount(){

    }

    public ProductDiscount(int Usr_Id){
        this.Usr_Id = Usr_Id;
    }

    public void setContext(Context context){
        m_CONTEXT = context;
    }

    public long insert(){

        Open();

        ContentValues cv = new ContentValues();

        // DataValidDate must be set before this call, because it is formatted with the default
        // locale into the pattern that getByProductId parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        cv.put(PRODUCTDISCOUNT_OFFER, Pds_Offer);
        cv.put(PRODUCTDISCOUNT_SALECONDITION, Pds_SaleCondition);
        cv.put(PRODUCTDISCOUNT_VOLUME, Pds_Volume);
        cv.put(PRODUCTDISCOUNT_VOLUMECOND, Pds_VolumeCond);
        cv.put(PRODUCT_ID, Pro_Id);
        cv.put(SALECONDITIONS_ID, Sco_Id);
        cv.put(USER_ID, Usr_Id);
        cv.put(DATAVERSION, DataVersion);
        cv.put(DATAVALIDDATE, sdf.format(DataValidDate));

        long rowId = -1;

        rowId = m_DB.insert(m_TABLE,null,cv);

        Close();

        Log.d("DB","insert ProductDiscount");

        return rowId;
    }

    public void insert(ArrayList<ProductDiscount> productDiscounts){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try{

            Open();
            // Batches the same way as Product.insert: one transaction, one compiled statement
            // rebound for each item, and a rollback on SQLException.
            m_DB.beginTransactionNonExclusive();

            String query =
                    (" INSERT INTO " + m_TABLE + "(" + PRODUCTDISCOUNT_OFFER + "," + PRODUCTDISCOUNT_SALECONDITION + "," + PRODUCTDISCOUNT_VOLUME + "," +
                            PRODUCTDISCOUNT_VOLUMECOND + "," + PRODUCT_ID + "," + SALECONDITIONS_ID + "," + USER_ID + "," + DATAVERSION + "," + DATAVALIDDATE + ")" +
                            " VALUES(?,?,?,?,?,?,?,?,?)" );

            SQLiteStatement stmt = m_DB.compileStatement(query);

            for(ProductDiscount discount : productDiscounts){

                // Integer fields are passed as doubles here, so how they are stored depends on the
                // column affinity. Parameter 7 takes this object's Usr_Id, not each discount's
                // own.
                stmt.bindDouble(1,discount.Pds_Offer);
                stmt.bindDouble(2,discount.Pds_SaleCondition);
                stmt.bindDouble(3,discount.Pds_Volume);
                stmt.bindDouble(4,discount.Pds_VolumeCond);
                stmt.bindDouble(5,discount.Pro_Id);
                stmt.bindDouble(6,discount.Sco_Id);
                stmt.bindDouble(7,Usr_Id);
                stmt.bindString(8,discount.DataVersion);
                stmt.bindString(9, sdf.format(discount.DataValidDate).toString());

                stmt.execute();
                stmt.clearBindings();

            }

            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Close();

            Log.d("DB","insert ProductDiscount");

        } catch (SQLException sqle){
            sqle.printStackTrace();

            m_DB.endTransaction();

            Close();

        }
    }

    public int deleteAllByUser(){

        int deleted = 0;
        String[] args = {Integer.toString(Usr_Id)};

        Open();

        deleted = m_DB.delete(m_TABLE,USER_ID + "=?",args);

        Close();

        return deleted;

    }

    /**
     * Pro_Id and Usr_Id must be set first; returns every matching row, or an empty list when none
     * match.
     */
    public ArrayList<ProductDiscount> getByProductId(){

        ProductDiscount productDiscount = null;

        ArrayList<ProductDiscount> productDiscounts = new ArrayList<>();
        String[] args = {Integer.toString(Pro_Id),Integer.toString(Usr_Id)};

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

        Open();

        Cursor cu = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + PRODUCT_ID +"=? AND " + USER_ID + "=?",args);

        if(cu.moveToFirst()){
            do{
                try{

                    productDiscount = new ProductDiscount();
                    // Columns 0 to 8 are read by position in the same order as the insert column
                    // list, so the table must have no extra column ahead of them.
                    productDiscount.Pds_Offer = cu.getFloat(0);
                    productDiscount.Pds_SaleCondition = cu.getFloat(1);
                    productDiscount.Pds_Volume = cu.getFloat(2);
                    productDiscount.Pds_VolumeCond = cu.getInt(3);
                    productDiscount.Pro_Id = cu.getInt(4);
                    productDiscount.Sco_Id = cu.getInt(5);
                    productDiscount.Usr_Id = cu.getInt(6);
                    productDiscount.DataVersion = cu.getString(7);
                    // When the date text fails to parse, the stack trace is printed and the row is
                    // still added, with DataValidDate left null.
                    productDiscount.DataValidDate = sdf.parse(cu.getString(8));
                } catch (ParseException pe){
                    pe.printStackTrace();
                }

                productDiscounts.add(productDiscount);

            }while (cu.moveToNext());
        }

        Close();

        cu.close();

        return productDiscounts;
    }

}
