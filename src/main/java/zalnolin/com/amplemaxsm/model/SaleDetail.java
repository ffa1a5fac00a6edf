/*
 * Stores and reads sale line items in the SaleDetail table through the database handle inherited
 * from ASMDB. An instance plays two roles: it carries one line's values, and its own Usr_Id and
 * Sal_Id pick the sale that insert, getBySaleId and deleteBySaleId work on. Each access method
 * calls Open() first and Close() at the end. setContext is the only place here that sets the
 * inherited m_CONTEXT. getBySaleId reads back the rows that insert writes, by column position, in
 * the same order as the INSERT column list.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class SaleDetail extends ASMDB {

    private final static String m_TABLE = "SaleDetail";

    private final static String PRO_ID = "Pro_Id";
	private final static String PRO_KEY = "Pro_Key";
	private final static String PRO_NAME = "Pro_Name";

	private final static String SALEDETAIL_ID = "Sdt_Id";
	private final static String SALEDETAIL_CONSEC = "Sdt_Consec";
	private final static String SALEDETAIL_UNIT = "Sdt_Unit";
	private final static String SALEDETAIL_QUANTITY = "Sdt_Quantity";
	private final static String SALEDETAIL_FACTOR ="Sdt_Factor";
	private final static String SALEDETAIL_PRICE ="Sdt_Price";
	private final static String SALEDETAIL_REALPRICE ="Sdt_RealPrice";
	private final static String SALEDETAIL_AMOUNT = "Sdt_Amount";
    private final static String SALEDETAIL_DISCOUNT = "Sdt_Discount";
	private final static String SALEDETAIL_TAX1 = "Sdt_Tax1";
	private final static String SALEDETAIL_TAX2 ="Sdt_Tax2";

	private final static String AUTH_ID = "Aut_Id";
	private final static String AUTH_CODE = "Aut_Code";
	private final static String AUTH_COMMENT = "Aut_Comment";
	private final static String SALE_ID = "Sal_Id";
    private final static String USER_ID = "Usr_Id";

	public  int Sdt_Id;
	public int Sdt_Consec;
	public String Sdt_Unit;
	public double Sdt_Quatity;
	public double Sdt_Factor;
	public double Sdt_Price;
	public double Sdt_RealPrice;
	public double Sdt_Amount;
    public double Sdt_Discount;
    public double Sdt_Tax1;
    public double Sdt_Tax2;

    public String Aut_Code;
    public String Aut_Comment;

    public String Pro_Key;
    public String Pro_Name;
    public int Aut_Id;
    public int Pro_Id;
    public int Sal_Id;
    public int Usr_Id;

	/**
	 * Only Usr_Id is set here. Sal_Id stays 0 until the caller assigns it, and these two fields
	 * select the rows for getBySaleId and deleteBySaleId.
	 */
	public SaleDetail(int usrId)
	{
		Usr_Id = usrId;
	}

	public void setContext(Context cntx)
	{
		m_CONTEXT = cntx;
	}

    /**
     * Writes the elements of saleDetails in one transaction, using a single compiled statement
     * that is rebound for each element. Most values come from each element, but Sal_Id and Usr_Id
     * come from this instance, so every row is filed under this accessor's sale and user. An empty
     * list commits a transaction with no rows.
     */
    public void insert(ArrayList<SaleDetail> saleDetails) {

        try {
            Open();

            m_DB.beginTransactionNonExclusive();

            String qrystr = "INSERT INTO "+ m_TABLE +"(" +
                    SALEDETAIL_ID + "," +
                    SALEDETAIL_CONSEC + "," +
                    SALEDETAIL_UNIT + "," +
                    SALEDETAIL_QUANTITY + "," +
                    SALEDETAIL_FACTOR + "," +
                    SALEDETAIL_PRICE + "," +
                    SALEDETAIL_REALPRICE + "," +
                    SALEDETAIL_AMOUNT + "," +
                    SALEDETAIL_DISCOUNT + "," +
                    SALEDETAIL_TAX1 + "," +
                    SALEDETAIL_TAX2 + "," +
                    AUTH_CODE + "," +
                    AUTH_COMMENT + "," +
                    PRO_KEY + "," + PRO_NAME + "," +
                    AUTH_ID + "," +
                    PRO_ID + "," +
                    SALE_ID + "," +
                    USER_ID +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement stmt = m_DB.compileStatement(qrystr);

            for (SaleDetail saleDetail : saleDetails) {
                // Sdt_Id is always written as 0 rather than taken from the element.
                stmt.bindLong(1, 0);
                stmt.bindLong(2, saleDetail.Sdt_Consec);
                // Android's bindString rejects null, so Sdt_Unit, Aut_Code, Aut_Comment, Pro_Key
                // and Pro_Name must be non-null on each element.
                stmt.bindString(3, saleDetail.Sdt_Unit);
                stmt.bindDouble(4, saleDetail.Sdt_Quatity);
                stmt.bindDouble(5, saleDetail.Sdt_Factor);
                stmt.bindDouble(6, saleDetail.Sdt_Price);
                stmt.bindDouble(7, saleDetail.Sdt_RealPrice);
                stmt.bindDouble(8, saleDetail.Sdt_Amount);
                stmt.bindDouble(9, saleDetail.Sdt_Discount);
                stmt.bindDouble(10, saleDetail.Sdt_Tax1);
                stmt.bindDouble(11, saleDetail.Sdt_Tax2);
                stmt.bindString(12, saleDetail.Aut_Code);
                stmt.bindString(13, saleDetail.Aut_Comment);
                stmt.bindString(14, saleDetail.Pro_Key);
                stmt.bindString(15, saleDetail.Pro_Name);
                stmt.bindLong(16, saleDetail.Aut_Id);
                stmt.bindLong(17, saleDetail.Pro_Id);
                stmt.bindLong(18, Sal_Id);
                stmt.bindLong(19, Usr_Id);

                stmt.execute();
                // Clears the bindings so that no value from this element carries into the next
                // execute.
                stmt.clearBindings();
            }

            // Marking success before endTransaction commits the batch. In the catch path
            // endTransaction runs without it, so SQLite rolls back the whole batch: if the third
            // of five rows fails, the first two are undone as well.
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Log.d("DB", "insert saleDetail");

            Close();

        } catch (SQLException e) {
            e.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns one new SaleDetail for each row matching this instance's Usr_Id and Sal_Id, or an
     * empty list when none match.
     */
    public ArrayList<SaleDetail> getBySaleId() {


        String qry = "SELECT * FROM "+ m_TABLE +" WHERE "+ USER_ID +"=? AND "+ SALE_ID +"=?";

        String[] selectionArgs = {Integer.toString(Usr_Id) ,Integer.toString(Sal_Id)};

        ArrayList<SaleDetail> saleDetails = new ArrayList<>();

        Open();

        Cursor cursor = m_DB.rawQuery(qry, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                SaleDetail saleDetail = new SaleDetail(Usr_Id);

                // Sdt_Id is set to 0 instead of being read from column 0. The other fields are
                // read by position 1 to 18, which must stay in step with the INSERT column order.
                saleDetail.Sdt_Id = 0;
                saleDetail.Sdt_Consec = cursor.getInt(1);
                saleDetail.Sdt_Unit = cursor.getString(2);
                saleDetail.Sdt_Quatity = cursor.getDouble(3);
                saleDetail.Sdt_Factor = cursor.getDouble(4);
                saleDetail.Sdt_Price = cursor.getDouble(5);
                saleDetail.Sdt_RealPrice = cursor.getDouble(6);
                saleDetail.Sdt_Amount = cursor.getDouble(7);
                saleDetail.Sdt_Discount = cursor.getDouble(8);
                saleDetail.Sdt_Tax1 = cursor.getDouble(9);
                saleDetail.Sdt_Tax2 = cursor.getDouble(10);
                saleDetail.Aut_Code = cursor.getString(11);
                saleDetail.Aut_Comment = cursor.getString(12);
                saleDetail.Pro_Key = cursor.getString(13);
                saleDetail.Pro_Name = cursor.getString(14);
                saleDetail.Aut_Id = cursor.getInt(15);
                saleDetail.Pro_Id = cursor.getInt(16);
                saleDetail.Sal_Id = cursor.getInt(17);
                saleDetail.Usr_Id = cursor.getInt(18);

                saleDetails.add(saleDetail);

            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();

        return saleDetails;

    }

    /**
     * Removes every row for this instance's sale and user, the same selection that getBySaleId
     * reads.
     */
    public void deleteBySaleId() {
        String whereClause = USER_ID +"=? AND "+ SALE_ID +"=?";
        String[] whereArgs = {Integer.toString(Usr_Id), Integer.toString(Sal_Id)};
        Open();
        m_DB.delete(m_TABLE, whereClause, whereArgs);
        Close();
    }
}
