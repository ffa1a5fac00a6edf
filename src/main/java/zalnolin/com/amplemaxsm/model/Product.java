/*
 * Moves a user's product catalogue between Java objects and the Product table. insert writes a
 * whole list inside one transaction through a precompiled statement and tags every row with this
 * object's Usr_Id; deleteAllByUser and countProductsByUser act on all of that user's rows.
 * getByUser reads rows in pages of at most 2000 ordered by Pro_Id, which ProductFTS.load relies on
 * to copy the catalogue page by page. getById fills this object from a single row.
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

public class Product extends ASMDB {

    public int Pro_Id;
    public String Pro_Key;
    public String Pro_Name;
    public float Pro_Tax1;
    public float Pro_Tax2;
    public float Pro_LowerPrice;
    public int Pcd_Id;
    public int Bnd_Id;
    public int Usr_Id;
    public int Cus_Id;
    public ArrayList<ProductUnit> ProductUnits;
    public  ArrayList<ProductPrice> ProductPrices;
    public  ArrayList<ProductDiscount> ProductDiscounts;

    private final static String m_TABLE = "Product";

    private final static String PRODUCT_ID = "Pro_Id";
    private final static String PRODUCT_KEY = "Pro_Key";
    private final static String PRODUCT_NAME = "Pro_Name";
    private final static String PRODUCT_TAX1 = "Pro_Tax1";
    private final static String PRODUCT_TAX2 = "Pro_Tax2";
    private final static String PRODUCT_LOWERPRICE = "Pro_LowerPrice";
    private final static String PRODUCTCATEGORYDETAIL_ID = "Pcd_Id";
    private final static String BRAND_ID = "Bnd_Id";
    private final static String USER_ID = "Usr_Id";
    private final static String CUSTOMER_ID = "Cus_Id";

    public void setContext(Context context){
        m_CONTEXT = context;
    }

    /**
     * Gives Gson the generic type ArrayList<Product>, which a plain class literal cannot express
     * because of type erasure.
     */
    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<Product>>(){}.getType();
    }

    public Product(int Usr_Id){
        this.Usr_Id = Usr_Id;
    }

    public void insert(ArrayList<Product> products){

        try{

            Open();
            // All rows go into one transaction, so a failure partway through rolls back the whole
            // batch and SQLite does not commit after each row.
            m_DB.beginTransactionNonExclusive();

            String query =
                    " INSERT INTO " + m_TABLE + "(" + PRODUCT_ID + "," + PRODUCT_KEY + "," + PRODUCT_NAME + "," + PRODUCT_TAX1 + "," +PRODUCT_TAX2 + "," + PRODUCT_LOWERPRICE + "," +
                            PRODUCTCATEGORYDETAIL_ID + "," + BRAND_ID + "," + CUSTOMER_ID + "," + USER_ID + ")" +
                            " VALUES(?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement stmt = m_DB.compileStatement(query);

            // The statement is compiled once and rebound for each product, and clearBindings
            // resets all ten slots. Parameter 10 takes this object's Usr_Id rather than
            // product.Usr_Id, so the whole list is stored under the user this Product was built
            // for.
            for (Product product:products) {
                stmt.bindLong(1, product.Pro_Id);
                stmt.bindString(2, product.Pro_Key);
                stmt.bindString(3, product.Pro_Name);
                stmt.bindDouble(4, product.Pro_Tax1);
                stmt.bindDouble(5, product.Pro_Tax2);
                stmt.bindDouble(6, product.Pro_LowerPrice);
                stmt.bindLong(7, product.Pcd_Id);
                stmt.bindLong(8, product.Bnd_Id);
                stmt.bindLong(9, product.Cus_Id);
                stmt.bindLong(10, Usr_Id);

                stmt.execute();
                stmt.clearBindings();

            }

            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Log.d("DB","insert %d products");

            Close();

        } catch (SQLException sqle ){

            sqle.printStackTrace();

            // Ending the transaction without setTransactionSuccessful rolls back every row written
            // so far.
            m_DB.endTransaction();

            Close();
        }
    }

    public int deleteAllByUser(){
        String[] selArgs = {Integer.toString(Usr_Id)};

        Open();

        int deleted = m_DB.delete(m_TABLE,USER_ID + "=?",selArgs);

        Close();

        return deleted;
    }

    public int countProductsByUser(){

        String[] selArgs = {Integer.toString(Usr_Id)};
        int count = 0;

        Open();

        // COUNT(Pro_Id) skips NULL ids and yields 0 when the user has no rows; ProductFTS.load
        // uses this count as its loop bound.
        Cursor cu = m_DB.rawQuery("SELECT COUNT(" + PRODUCT_ID + ") FROM " + m_TABLE + " WHERE " + USER_ID + "=?",selArgs);

        if(cu.moveToFirst())
            count = cu.getInt(0);

        cu.close();

        Close();

        return count;
    }

    public ArrayList<Product> getByUser(int proId){

        ArrayList<Product> products = new ArrayList<>();
        String[] selArgs = {Integer.toString(Usr_Id), Integer.toString(proId)};

        Open();

        // Keyset paging returns only ids strictly above proId, in ascending order, at most 2000 of
        // them. With ids 1 to 4500, proId 0 returns 1 to 2000 and proId 2000 returns 2001 to 4000.
        Cursor cu = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + PRODUCT_ID + " > ? ORDER BY " + PRODUCT_ID + " LIMIT 2000",selArgs);

        if(cu.moveToFirst()){

            do{
                // Usr_Id comes from this object, not from column 9. Columns 0 to 8 are read by
                // position, so the table's column order must match the insert list.
                Product product = new Product(Usr_Id);
                product.Pro_Id = cu.getInt(0);
                product.Pro_Key = cu.getString(1);
                product.Pro_Name = cu.getString(2);
                product.Pro_Tax1 = cu.getFloat(3);
                product.Pro_Tax2 = cu.getFloat(4);
                product.Pro_LowerPrice = cu.getFloat(5);
                product.Pcd_Id = cu.getInt(6);
                product.Bnd_Id = cu.getInt(7);
                product.Cus_Id = cu.getInt(8);

                products.add(product);

            }while (cu.moveToNext());
        }

        cu.close();

        Close();

        return products;
    }

    public void getById(){

        String[] selArgs = {Integer.toString(Pro_Id) ,Integer.toString(Usr_Id)};

        Open();

        Cursor cu = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + PRODUCT_ID + "=? AND " + USER_ID + "=?",selArgs);

        // Pro_Id and Usr_Id must be set before the call; when no row matches, every field keeps
        // its earlier value.
        if(cu.moveToFirst()) {

            Pro_Id = cu.getInt(0);
            Pro_Key = cu.getString(1);
            Pro_Name = cu.getString(2);
            Pro_Tax1 = cu.getFloat(3);
            Pro_Tax2 = cu.getFloat(4);
            Pro_LowerPrice = cu.getFloat(5);
            Pcd_Id = cu.getInt(6);
            Bnd_Id = cu.getInt(7);
            Cus_Id = cu.getInt(8);
        }

        cu.close();

        Close();
    }
}
