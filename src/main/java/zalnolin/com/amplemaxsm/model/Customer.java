/*
 * Stores the customer record tied to a user in the Customer table, using the m_DB handle and
 * Open/Close from ASMDB. Dates are saved as text in the pattern yyyy-MM-dd HH:mm:ss and parsed
 * back with the same pattern in getByUserId, so the pattern must stay identical in all three
 * methods. insert adds a row, update rewrites every row of the user, and getByUserId loads the
 * first one; DeliveryTypes is neither written nor read here.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Customer extends ASMDB {

    private static final String m_TABLE = "Customer";
    private static final String USER_ID = "Usr_Id";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String CUSTOMER_KEY = "Cus_Key";
    private static final String CUSTOMER_NAME = "Cus_Name";
    private static final String CUSTOMER_LOGURL = "Cus_LogoUrl";
    private static final String CUSTOMER_EXPIREDDATE = "Cus_ExpiredDate";
    private static final String CUSTOMER_PARAM1 = "Cus_Param1";
    private static final String CUSTOMER_PARAM2 = "Cus_Param2";
    private static final String CUSTOMER_PARAM3 = "Cus_Param3";
    private static final String CUSTOMER_PARAM4 = "Cus_Param4";
    private static final String CUSTOMER_CONLTEDDATE = "Cus_ConsultedDate";
    /**
     * Cus_ExpiredDate, Cus_Param3 and Cus_ConsultedDate are Date fields that pass through the text
     * format on each write and read.
     */
    public int Cus_Id;
    public String Cus_Key;
    public String Cus_Name;
    public String Cus_LogoUrl;
    public Date Cus_ExpiredDate;
    public int Cus_Param1;
    public String Cus_Param2;
    public Date Cus_Param3;
    public int Cus_Param4;
    public ArrayList<DeliveryType> DeliveryTypes;
    public Date Cus_ConsultedDate;
    public int Usr_Id;

    public Customer(int Usr_Id) {
        this.Usr_Id = Usr_Id;
    }

    public void setContext(Context CONTEXT) {
        m_CONTEXT = CONTEXT;
    }

    /**
     * Returns the new rowid, or -1 if the insert fails. All three Date fields must be non-null,
     * since each one is passed to format.format.
     */
    public long insert() {
        long result = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ContentValues contentValues;

        Open();

        contentValues = new ContentValues();
        contentValues.put(CUSTOMER_ID, Cus_Id);
        contentValues.put(CUSTOMER_KEY, Cus_Key);
        contentValues.put(CUSTOMER_NAME, Cus_Name);
        contentValues.put(CUSTOMER_LOGURL, Cus_LogoUrl);
        contentValues.put(CUSTOMER_EXPIREDDATE, format.format(Cus_ExpiredDate));
        contentValues.put(CUSTOMER_PARAM1, Cus_Param1);
        contentValues.put(CUSTOMER_PARAM2, Cus_Param2);
        contentValues.put(CUSTOMER_PARAM3, format.format(Cus_Param3));
        contentValues.put(CUSTOMER_PARAM4, Cus_Param4);
        contentValues.put(CUSTOMER_CONLTEDDATE, format.format(Cus_ConsultedDate));
        contentValues.put(USER_ID, Usr_Id);
        result = m_DB.insert(m_TABLE, null, contentValues);

        Close();

        return result;
    }

    /**
     * Filters only on Usr_Id, so every row of this user is overwritten, Cus_Id included. Returns
     * the number of rows changed; 0 means the user has no row yet, and insert is needed instead.
     */
    public long update() {
        long result = 0;
        ContentValues contentValues;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Open();

        contentValues = new ContentValues();
        contentValues.put(CUSTOMER_ID, Cus_Id);
        contentValues.put(CUSTOMER_KEY, Cus_Key);
        contentValues.put(CUSTOMER_NAME, Cus_Name);
        contentValues.put(CUSTOMER_LOGURL, Cus_LogoUrl);
        contentValues.put(CUSTOMER_EXPIREDDATE, format.format(Cus_ExpiredDate));
        contentValues.put(CUSTOMER_PARAM1, Cus_Param1);
        contentValues.put(CUSTOMER_PARAM2, Cus_Param2);
        contentValues.put(CUSTOMER_PARAM3, format.format(Cus_Param3));
        contentValues.put(CUSTOMER_PARAM4, Cus_Param4);
        contentValues.put(CUSTOMER_CONLTEDDATE, format.format(Cus_ConsultedDate));
        contentValues.put(USER_ID, Usr_Id);

        String[] args = new String[]{
                Integer.toString(Usr_Id)
        };
        result = m_DB.update(m_TABLE, contentValues, USER_ID + "=?", args);

        Close();

        return result;
    }

    /**
     * Loads the first row of this user into the fields; with no row, the fields stay as they were.
     * Columns are read by position 0 to 10, so the table's column order must be Cus_Id, Cus_Key,
     * Cus_Name, Cus_LogoUrl, Cus_ExpiredDate, Cus_Param1, Cus_Param2, Cus_Param3, Cus_Param4,
     * Cus_ConsultedDate, Usr_Id.
     */
    public void getByUserId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        String[] args = new String[]{
                Integer.toString(this.Usr_Id)
        };

        Open();

        Cursor cur = m_DB.rawQuery("SELECT * FROM " + m_TABLE  + " WHERE " + USER_ID + "=?", args);
        if (cur.moveToFirst()) {
            try {
                Cus_Id = cur.getInt(0);
                Cus_Key = cur.getString(1);
                Cus_Name = cur.getString(2);
                Cus_LogoUrl = cur.getString(3);
                Cus_ExpiredDate = format.parse(cur.getString(4));
                Cus_Param1 = cur.getInt(5);
                Cus_Param2 = cur.getString(6);
                Cus_Param3 = format.parse(cur.getString(7));
                Cus_Param4 = cur.getInt(8);
                Cus_ConsultedDate = format.parse(cur.getString(9));
                Usr_Id = cur.getInt(10);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        cur.close();
        Close();
    }
}
