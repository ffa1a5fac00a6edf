/*
 * Stores client contacts in the local ClientContact table, scoped by user, using the m_DB handle
 * and Open/Close pair inherited from ASMDB. Each database method opens the connection, runs one
 * statement or query, and closes it again, so a caller only has to set the context and the key
 * fields first. A row is identified by Cct_Id, or by Cct_Aux while Cct_Id is 0; loadById and
 * update choose between the two the same way, and updateIdByAuxId later writes a real Cct_Id into
 * the row found by aux. Both inserts write 0 into Cct_Updated, while getContactsUpdated collects
 * rows where it is 1.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClientContact extends ASMDB {

    /**
     * Column names for SQL text; the cursor readers below read by position instead, assuming
     * Cct_Id, Cct_Aux, Cct_Name, Cct_Phone, Cct_Email, Cct_Status, Cct_Updated and Cli_Id sit in
     * columns 0 to 7.
     */
    private static final String m_TABLE = "ClientContact";
    private static final String CLIENTCONTAC_ID = "Cct_Id";
    private static final String CLIENTCONTAC_NAME = "Cct_Name";
    private static final String CLIENTCONTAC_PHONE = "Cct_Phone";
    private static final String CLIENTCONTAC_EMAIL = "Cct_Email";
    private static final String CLIENTCONTAC_UPDATED = "Cct_Updated";
    private static final String CLIENTCONTAC_STATUS = "Cct_Status";
    private static final String CLIENTCONTAC_AUX = "Cct_Aux";
    private static final String CLIENT_ID = "Cli_Id";
    private static final String USER_ID = "Usr_Id";
    /**
     * Public fields mirror the columns one to one; Usr_Id is the filter on every query, update and
     * delete in this class.
     */
    public int Cct_Id;
    public String Cct_Name;
    public String Cct_Phone;
    public String Cct_Email;
    public String Cct_Aux;
    public int Cct_Updated;
    public int Cct_Status;
    public int Cli_Id;
    public int Usr_Id;

    /**
     * Usr_Id is required up front because every database method here filters on it.
     */
    public ClientContact(int Usr_Id) {
        this.Usr_Id = Usr_Id;
    }

    public ClientContact(int Usr_Id, String Cct_Name) {
        this.Usr_Id = Usr_Id;
        this.Cct_Name = Cct_Name;
    }

    /**
     * Stores the Android context in the m_CONTEXT field inherited from ASMDB, which Open and Close
     * share.
     */
    public void setContext(Context CONTEXT) {
        m_CONTEXT = CONTEXT;
    }

    /**
     * Returns the rowid from SQLiteDatabase.insert, or -1 if the insert fails; Cct_Updated is
     * written as 0 whatever the field holds.
     */
    public long insert() {
        long result = 0;
        ContentValues contentValues;

        Open();

        contentValues = new ContentValues();
        contentValues.put(CLIENTCONTAC_ID, this.Cct_Id);
        contentValues.put(CLIENTCONTAC_AUX, this.Cct_Aux);
        contentValues.put(CLIENTCONTAC_NAME, this.Cct_Name);
        contentValues.put(CLIENTCONTAC_PHONE, this.Cct_Phone);
        contentValues.put(CLIENTCONTAC_EMAIL, this.Cct_Email);
        contentValues.put(CLIENTCONTAC_STATUS, this.Cct_Status);
        contentValues.put(CLIENTCONTAC_UPDATED, 0);
        contentValues.put(CLIENT_ID, this.Cli_Id);
        contentValues.put(USER_ID, this.Usr_Id);
        result = m_DB.insert(m_TABLE, null, contentValues);

        Close();

        return result;
    }

    /**
     * Bulk-inserts the list in one transaction, reusing a single compiled statement that is
     * rebound and cleared for each element. Unlike insert(), Cct_Aux is written as the string "0"
     * and Usr_Id comes from this instance, not from each element. On SQLException the transaction
     * ends without being marked successful, so the whole batch is rolled back.
     */
    public void insert(ArrayList<ClientContact> objects) {
        try {
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement statement = m_DB.compileStatement("INSERT INTO " + m_TABLE + "("+ CLIENTCONTAC_ID +"," + CLIENTCONTAC_AUX +"," + CLIENTCONTAC_NAME + "," + CLIENTCONTAC_PHONE + "," + CLIENTCONTAC_EMAIL + "," + CLIENTCONTAC_STATUS + "," + CLIENTCONTAC_UPDATED + "," + CLIENT_ID + "," + USER_ID + ") VALUES(?,?,?,?,?,?,?,?,?)");

            for (ClientContact table : objects) {
                statement.bindLong(1, table.Cct_Id);
                statement.bindString(2, "0");
                statement.bindString(3, table.Cct_Name);
                // bindObjectToProgram binds SQL NULL for a null phone or email, where bindString
                // would reject null.
                DatabaseUtils.bindObjectToProgram(statement, 4, table.Cct_Phone);
                DatabaseUtils.bindObjectToProgram(statement, 5, table.Cct_Email);
                statement.bindLong(6, table.Cct_Status);
                statement.bindLong(7, 0);
                statement.bindLong(8, table.Cli_Id);
                statement.bindLong(9, this.Usr_Id);
                statement.execute();
                statement.clearBindings();
            }

            // Marking the transaction successful before endTransaction is what makes it commit;
            // without that call, endTransaction rolls back.
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert ClientContacts");
            Close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns this user's active contacts (Cct_Status = 1) of client Cli_Id, so Cli_Id must be set
     * before the call; no match gives an empty list, not null.
     */
    public ArrayList<ClientContact> getContactsByClientId() {
        ArrayList<ClientContact> objects = new ArrayList<>();

        String[] args = new String[]{
                Integer.toString(this.Usr_Id),
                Integer.toString(this.Cli_Id)
        };

        Open();

        // The args order, Usr_Id then Cli_Id, must follow the order of the two placeholders.
        Cursor cur = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + CLIENT_ID + "=? AND " + CLIENTCONTAC_STATUS + "=1", args);
        if (cur.moveToFirst()) {
            do {
                // Usr_Id is not read from the cursor; each result takes this instance's value
                // instead.
                ClientContact object = new ClientContact(this.Usr_Id);
                object.Cct_Id = cur.getInt(0);
                object.Cct_Aux = cur.getString(1);
                object.Cct_Name = cur.getString(2);
                object.Cct_Phone = cur.getString(3);
                object.Cct_Email = cur.getString(4);
                object.Cct_Status = cur.getInt(5);
                object.Cct_Updated = cur.getInt(6);
                object.Cli_Id = cur.getInt(7);
                objects.add(object);
            } while (cur.moveToNext());
        }

        cur.close();
        Close();

        return objects;
    }

    /**
     * Returns this user's rows flagged Cct_Updated = 1 that already have a nonzero Cct_Id,
     * whatever their status; rows still known only by Cct_Aux are left out.
     */
    public ArrayList<ClientContact> getContactsUpdated() {
        ArrayList<ClientContact> objects = new ArrayList<>();

        String[] args = new String[]{
                Integer.toString(this.Usr_Id)
        };

        Open();

        Cursor cur = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + CLIENTCONTAC_UPDATED + "=1 AND " + CLIENTCONTAC_ID + " != 0", args);
        if (cur.moveToFirst()) {
            do {
                ClientContact object = new ClientContact(this.Usr_Id);
                object.Cct_Id = cur.getInt(0);
                object.Cct_Aux = cur.getString(1);
                object.Cct_Name = cur.getString(2);
                object.Cct_Phone = cur.getString(3);
                object.Cct_Email = cur.getString(4);
                object.Cct_Status = cur.getInt(5);
                object.Cct_Updated = cur.getInt(6);
                object.Cli_Id = cur.getInt(7);
                objects.add(object);
            } while (cur.moveToNext());
        }

        cur.close();
        Close();

        return objects;
    }

    /**
     * Writes this.Cct_Id into every row of the user whose Cct_Aux equals this.Cct_Aux and returns
     * the number of rows changed, 0 if none had that aux value. Example: Usr_Id 7, Cct_Aux "a1",
     * Cct_Id 42 sets Cct_Id to 42 where Usr_Id = "7" and Cct_Aux = "a1".
     */
    public long updateIdByAuxId() {
        long updatedRecord;

        String[] args = new String[]{
                Integer.toString(this.Usr_Id),
                this.Cct_Aux
        };

        Open();

        ContentValues contentValues = new ContentValues();
        contentValues.put(CLIENTCONTAC_ID, this.Cct_Id);
        updatedRecord = m_DB.update(m_TABLE, contentValues, USER_ID + "=? AND " + CLIENTCONTAC_AUX + "=?", args);

        Close();

        return updatedRecord;
    }

    public void deleteAllByUser() {
        String[] args = new String[]{
                Integer.toString(this.Usr_Id)
        };

        Open();
        m_DB.delete(m_TABLE, USER_ID + "=?", args);
        Close();
    }

    /**
     * Fills this object from the first row that matches within Usr_Id: by Cct_Aux when Cct_Id is
     * 0, otherwise by Cct_Id. If nothing matches, the fields keep their current values.
     */
    public void loadById() {
        String[] args;

        // Example: Cct_Id 0 with Cct_Aux "a1" gives args {Usr_Id, "a1"}, while Cct_Id 15 gives
        // {Usr_Id, "15"}; this test must agree with the one that picks the query below.
        if (this.Cct_Id == 0) {
            args = new String[]{
                    Integer.toString(this.Usr_Id),
                    this.Cct_Aux
            };
        } else {
            args = new String[]{
                    Integer.toString(this.Usr_Id),
                    Integer.toString(this.Cct_Id)
            };
        }

        Open();

        Cursor cur;
        if (this.Cct_Id == 0) {
            cur = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + CLIENTCONTAC_AUX + "=?", args);
        } else {
            cur = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + CLIENTCONTAC_ID + "=?", args);
        }

        if (cur.moveToFirst()) {
            this.Cct_Id = cur.getInt(0);
            this.Cct_Aux = cur.getString(1);
            this.Cct_Name = cur.getString(2);
            this.Cct_Phone = cur.getString(3);
            this.Cct_Email = cur.getString(4);
            this.Cct_Status = cur.getInt(5);
            this.Cct_Updated = cur.getInt(6);
            this.Cli_Id = cur.getInt(7);
        }

        cur.close();
        Close();
    }

    /**
     * Overwrites every column of the matching rows with this object's fields, including
     * Cct_Updated as currently set, and returns the number of rows changed. Rows are matched as in
     * loadById, so Cct_Id must be 0 exactly when the row is to be found by Cct_Aux.
     */
    public long update() {
        long result = 0;
        ContentValues contentValues;

        Open();

        contentValues = new ContentValues();
        contentValues.put(CLIENTCONTAC_ID, this.Cct_Id);
        contentValues.put(CLIENTCONTAC_AUX, this.Cct_Aux);
        contentValues.put(CLIENTCONTAC_NAME, this.Cct_Name);
        contentValues.put(CLIENTCONTAC_PHONE, this.Cct_Phone);
        contentValues.put(CLIENTCONTAC_EMAIL, this.Cct_Email);
        contentValues.put(CLIENTCONTAC_STATUS, this.Cct_Status);
        contentValues.put(CLIENTCONTAC_UPDATED, this.Cct_Updated);
        contentValues.put(CLIENT_ID, this.Cli_Id);
        contentValues.put(USER_ID, this.Usr_Id);

        if (this.Cct_Id == 0) {
            String[] args = new String[]{
                    Integer.toString(this.Usr_Id),
                    this.Cct_Aux
            };
            result = m_DB.update(m_TABLE, contentValues, USER_ID + "=? AND " + CLIENTCONTAC_AUX + "=?", args);
        } else {
            String[] args = new String[]{
                    Integer.toString(this.Usr_Id),
                    Integer.toString(this.Cct_Id)
            };
            result = m_DB.update(m_TABLE, contentValues, USER_ID + "=? AND " + CLIENTCONTAC_ID + "=?", args);
        }

        Close();

        return result;
    }

    /**
     * Gives Gson the full generic type ArrayList<ClientContact>; the anonymous TypeToken subclass
     * keeps the element type that erasure would otherwise drop.
     */
    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<ClientContact>>() {
        }.getType();
    }
}
