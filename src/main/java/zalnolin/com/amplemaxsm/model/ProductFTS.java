/*
 * Keeps a searchable copy of a user's products in the ProductFTS table, with the same columns as
 * Product minus Pro_LowerPrice. load rebuilds the copy by paging through Product with
 * countProductsByUser and getByUser and passing each page to the batch insert; deleteAllByUser
 * clears it. The pattern form of getByUser runs a prefix search through SQLiteQueryBuilder and
 * returns a live cursor, while the no-argument getByUser returns all of the user's rows as
 * objects.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductFTS extends ASMDB {

    public int Pro_Id;
    public String Pro_Key;
    public String Pro_Name;
    public float Pro_Tax1;
    public float Pro_Tax2;
    public int Pcd_Id;
    public int Bnd_Id;
    public int Usr_Id;
    public int Cus_Id;

    private final static String m_TABLE = "ProductFTS";

    private final static String PRODUCT_ID = "Pro_Id";
    private final static String PRODUCT_KEY = "Pro_Key";
    private final static String PRODUCT_NAME = "Pro_Name";
    private final static String PRODUCT_TAX1 = "Pro_Tax1";
    private final static String PRODUCT_TAX2 = "Pro_Tax2";
    private final static String PRODUCTCATEGORYDETAIL_ID = "Pcd_Id";
    private final static String BRAND_ID = "Bnd_Id";
    private final static String USER_ID = "Usr_Id";
    private final static String CUSTOMER_ID = "Cus_Id";

    public void setContext(Context context){
        m_CONTEXT = context;
    }

    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<ProductFTS>>(){}.getType();
    }

    public ProductFTS(int Usr_Id){
        this.Usr_Id = Usr_Id;
    }

    /**
     * Copies one page of Product objects in a single transaction, rebinding one compiled statement
     * for each row. Pro_LowerPrice is not copied, and parameter 9 takes this object's Usr_Id. On
     * SQLException the transaction ends without being marked successful, so the page rolls back.
     */
    public void  insert(ArrayList<Product> products){

        try{

            Log.d("DB","-- INIT INSERT productsFTS");

            Open();

            m_DB.beginTransactionNonExclusive();

            String query =
                    " INSERT INTO " + m_TABLE + "(" + PRODUCT_ID + "," + PRODUCT_KEY + "," + PRODUCT_NAME + "," + PRODUCT_TAX1 + "," +PRODUCT_TAX2 + "," +
                            PRODUCTCATEGORYDETAIL_ID + "," + BRAND_ID + "," + CUSTOMER_ID + "," + USER_ID + ")" +
                            " VALUES(?,?,?,?,?,?,?,?,?)";

            SQLiteStatement stmt = m_DB.compileStatement(query);

            for (Product product:products) {

                stmt.bindLong(1, product.Pro_Id);
                stmt.bindString(2, product.Pro_Key);
                stmt.bindString(3, product.Pro_Name);
                stmt.bindDouble(4, product.Pro_Tax1);
                stmt.bindDouble(5, product.Pro_Tax2);
                stmt.bindLong(6, product.Pcd_Id);
                stmt.bindLong(7, product.Bnd_Id);
                stmt.bindLong(8, product.Cus_Id);
                stmt.bindLong(9, Usr_Id);

                stmt.execute();
                stmt.clearBindings();

            }

            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Log.d("DB","-- END INSERT productsFTS");

            Close();

        } catch (SQLException sqle ){

            sqle.printStackTrace();

            m_DB.endTransaction();

            Close();
        }
    }

    public long insert(){

        Open();

        ContentValues cv = new ContentValues();

        cv.put(PRODUCT_ID,Pro_Id);
        cv.put(PRODUCT_KEY,Pro_Key);
        cv.put(PRODUCT_NAME,Pro_Name);
        cv.put(PRODUCT_TAX1,Pro_Tax1);
        cv.put(PRODUCT_TAX2,Pro_Tax2);
        cv.put(PRODUCTCATEGORYDETAIL_ID,Pcd_Id);
        cv.put(BRAND_ID,Bnd_Id);
        cv.put(CUSTOMER_ID,Cus_Id);
        cv.put(USER_ID,Usr_Id);

        long rowId = m_DB.insert(m_TABLE,null,cv);

        Close();

        return rowId;
    }

    public void load(){
        //----------------------------
        //-- INSERT FTS PRODUCTS --
        //----------------------------
        Product product = new Product(Usr_Id);
        // The helper Product shares this object's user and context, so it reads the same user's
        // rows.
        product.setContext(m_CONTEXT);

        ArrayList<Product> products = null;
        int idx = 0;

        int count = product.countProductsByUser();
        int rows = 0;

        do {

            // With 4500 products, the calls use idx 0 and then the last id of each page; pages of
            // 2000, 2000 and 500 bring rows to 4500 and the loop ends. With no products the first
            // page is empty, insert runs an empty transaction, and the break ends the loop.
            products = product.getByUser(idx);

            insert(products);

            if (products.isEmpty())
                break;

            // The next page starts after the highest id just copied, which works because getByUser
            // orders by Pro_Id.
            idx = products.get(products.size() - 1).Pro_Id;

            rows = rows + products.size();

            products.clear();

        } while (rows < count);

    }

    public int deleteAllByUser(){
        String[] selArgs = {Integer.toString(Usr_Id)};

        Open();

        int deleted = m_DB.delete(m_TABLE,USER_ID + "=?",selArgs);

        Close();

        return deleted;
    }

    public Cursor getByUser(HashMap<String,String> projectionMap,String[] projections,String selection,String pattern){

        // The only argument is the pattern with a trailing *, so selection must contain exactly
        // one ? placeholder. With a MATCH selection, abc becomes abc* and matches terms that begin
        // with abc.
        String[] sArgs = {pattern + "*"};

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(m_TABLE);
        qb.setProjectionMap(projectionMap);

        Open();

        // Results are sorted by Pro_Key. Close() is not called and the cursor is returned live, so
        // closing it is left to the caller.
        Cursor cu = qb.query(m_DB,projections,selection,sArgs,null,null,PRODUCT_KEY);

        return cu;
    }

    public ArrayList<ProductFTS> getByUser(){

        ArrayList<ProductFTS> products = new ArrayList<>();

        Open();

        String query =
                "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=" + Usr_Id ;

        Cursor cu = m_DB.rawQuery(query,null);

        if(cu.moveToFirst()) {

            do {
                ProductFTS p = new ProductFTS(Usr_Id);
                // Columns 0 to 7 are read by position in insert order; Usr_Id is taken from this
                // object.
                p.Pro_Id = cu.getInt(0);
                p.Pro_Key = cu.getString(1);
                p.Pro_Name = cu.getString(2);
                p.Pro_Tax1 = cu.getFloat(3);
                p.Pro_Tax2 = cu.getFloat(4);
                p.Pcd_Id = cu.getInt(5);
                p.Bnd_Id = cu.getInt(6);
                p.Cus_Id = cu.getInt(7);

                products.add(p);

            } while (cu.moveToNext());

        }

        Close();

        return products;
    }
}
