/*
 * Maps one row of the User table to public fields and moves it between that object and the local
 * SQLite database through the connection inherited from ASMDB. Each method calls Open() before
 * using m_DB and Close() afterwards, so setContext must run first to supply the context those
 * calls rely on. insert and update write the fields. find and findCurrentUser read a row back into
 * the same instance and use Usr_Id 0 to signal no match. logOut and checkDonwloadedData act on the
 * session flag and the Product table.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class User extends ASMDB {


    public int Usr_Id;
    public String Usr_Key;
    public String Usr_FirstName;
    public String Usr_LastName;
    public String Usr_Password;
    public String Usr_SessionToken;
    public String Usr_DeviceToken;
    public int Usr_InSession;
    public int Cus_Id;
    public int Usr_Demo;
    /**
     * Filled only by findCurrentUser, which builds it and loads it with getByUserId.
     */
    public Customer Customer;
    public ArrayList<UserProfile> Profiles;
    public ArrayList<Agent> Agents;
    public ArrayList<UserAddress> Addresses;
    public ArrayList<AuthCode> AuthorizationCode;
    /**
     * Table and column names used to build the queries; USER_ID is the column that update matches
     * on.
     */
    private static final String m_TABLE = "User";
    private static final String USER_ID = "Usr_Id";
    private static final String USER_KEY = "Usr_Key";
    private static final String USER_FIRST_NAME = "Usr_FirstName";
    private static final String USER_LAST_NAME = "Usr_LastName";
    private static final String USER_PASSWORD = "Usr_Password";
    private static final String USER_SESSION_TOKEN = "Usr_SessionToken";
    private static final String USER_INSESSION = "Usr_InSession";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_DEMO = "Usr_Demo";


    public User() {
    }


    public void setContext(Context context) {
        m_CONTEXT = context;
    }

    public long insert() {
        Open();
        long i = 0;
        ContentValues values = new ContentValues();
        values.put(USER_ID, this.Usr_Id);
        // Usr_Key is stored lowercased. It must be non-null, or toLowerCase throws
        // NullPointerException before anything is written.
        values.put(USER_KEY, this.Usr_Key.toLowerCase());
        values.put(USER_FIRST_NAME, this.Usr_FirstName);
        values.put(USER_LAST_NAME, this.Usr_LastName);
        values.put(USER_PASSWORD, this.Usr_Password);
        values.put(USER_SESSION_TOKEN, this.Usr_SessionToken);
        values.put(USER_INSESSION, this.Usr_InSession);
        values.put(CUSTOMER_ID, this.Cus_Id);
        values.put(USER_DEMO, this.Usr_Demo);

        // Returns the new row id, or -1 if SQLite rejects the insert.
        i = m_DB.insert(m_TABLE, null, values);
        Close();
        return i;
    }

    public int update() {
        ContentValues values = new ContentValues();
        values.put(USER_KEY, this.Usr_Key.toLowerCase());
        values.put(USER_FIRST_NAME, this.Usr_FirstName);
        values.put(USER_LAST_NAME, this.Usr_LastName);
        values.put(USER_PASSWORD, this.Usr_Password);
        values.put(USER_SESSION_TOKEN, this.Usr_SessionToken);
        values.put(USER_INSESSION, this.Usr_InSession);
        values.put(CUSTOMER_ID, this.Cus_Id);
        values.put(USER_DEMO, this.Usr_Demo);

        int i = 0;
        Open();
        // Rewrites every column except Usr_Id on the row whose Usr_Id matches this instance. The
        // return value is the number of affected rows, which is 0 when no such row exists.
        i = m_DB.update(m_TABLE, values, USER_ID + "=?", new String[]{Integer.toString(this.Usr_Id)});
        Close();
        return i;

    }

    public void find(String userName) {
        Open();

        String[] where = new String[]{userName};
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                + "Usr_key=?", where);

        if (cursor.moveToFirst()) {
            // Columns are read by position, so indexes 0 to 8 must follow the table's column order
            // from Usr_Id through Usr_Demo.
            this.Usr_Id = cursor.getInt(0);
            this.Usr_Key = cursor.getString(1);
            this.Usr_FirstName = cursor.getString(2);
            this.Usr_LastName = cursor.getString(3);
            this.Usr_Password = cursor.getString(4);
            this.Usr_SessionToken = cursor.getString(5);
            this.Usr_InSession = cursor.getInt(6);
            this.Cus_Id = cursor.getInt(7);
            this.Usr_Demo = cursor.getInt(8);
        } else {
            // When nothing matches, only Usr_Id is reset to 0; the other fields keep their
            // previous values.
            this.Usr_Id = 0;
        }

        cursor.close();
        Close();
    }


    public void findCurrentUser() {
        Open();
        // Takes the first row with Usr_InSession equal to 1; if several rows are marked, the rest
        // are ignored.
        Cursor cursor = m_DB.query(m_TABLE, null, USER_INSESSION + "=1", null, null, null, null);

        if (cursor.moveToFirst()) {
            this.Usr_Id = cursor.getInt(0);
            this.Usr_Key = cursor.getString(1);
            this.Usr_FirstName = cursor.getString(2);
            this.Usr_LastName = cursor.getString(3);
            this.Usr_Password = cursor.getString(4);
            this.Usr_SessionToken = cursor.getString(5);
            this.Usr_InSession = cursor.getInt(6);
            this.Cus_Id = cursor.getInt(7);
            this.Usr_Demo = cursor.getInt(8);
            // The Customer is created from this user's id and is given the same context before
            // getByUserId reads it.
            this.Customer = new Customer(this.Usr_Id);
            Customer.setContext(this.m_CONTEXT);
            Customer.getByUserId();
        } else {
            this.Usr_Id = 0;
        }

        cursor.close();
        Close();
    }

    public int logOut() {
        ContentValues values = new ContentValues();
        values.put(USER_INSESSION, 0);
        int i = 0;
        Open();
        // Clears the session flag on every row that has it, not only on this instance's row, and
        // returns how many rows changed.
        i = m_DB.update(m_TABLE, values, USER_INSESSION + "=1", null);

        Close();
        return i;
    }

    public boolean checkDonwloadedData(){

        String[] aux = new String[]{Integer.toString(this.Usr_Id)};
        Open();
        // COUNT always yields exactly one row, so moveToFirst succeeds even when the user has no
        // products.
        Cursor cursor = m_DB.rawQuery("SELECT COUNT(Pro_Id) FROM Product WHERE Usr_Id=?", aux);
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        cursor.close();
        Close();
        // For example, 0 products gives false and 12 products gives true.
        if(count==0){
            return false;
        }else
            return true;

    }


}
