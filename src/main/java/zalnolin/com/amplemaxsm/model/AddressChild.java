/*
 * Stores and reads AddressChild rows in the local SQLite database, with one instance serving both
 * as a row and as the holder of the query keys. Usr_Id, fixed by the constructor, and AddParent_Id
 * on the calling instance select which rows the read and delete methods touch, and insert stamps
 * both onto every row it writes. Each method opens the database through ASMDB, does its work and
 * closes it again, so setContext must be called before any of them. Reads map columns by position,
 * so they depend on the table's column order rather than on the names.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class AddressChild extends ASMDB {
    public int Add_Id;
    public String Add_Name;
    public String Add_Address;
    public String Add_Neighborhood;
    public String Add_Town;
    public String Add_Locality;
    public String Add_ZIP;
    public String Add_GPSLat;
    public String Add_GPSLong;
    public String Add_Observations;
    public String Add_Telephone;
    public String Add_Fax;
    public String Add_RFC;
    public int Add_StateId;
    public int Add_CountryId;
    public int Add_Status;
    public String Add_Int;
    public String Add_Ext;
    public String Add_Reference;
    public int Add_OwnerId;
    /**
     * Parent key: insert writes this instance's value into every row, and getByParentId and
     * loadByParentId filter on it, so set it before those calls.
     */
    public int AddParent_Id;
    /**
     * Owning user; every query and delete here filters on it.
     */
    public int Usr_Id;
    public int Adt_Id;

    /**
     * Only the user id is set here; the row fields keep Java defaults (0 or null) until a query or
     * the caller fills them.
     */
    public AddressChild(int p_int_UserId) {
        Usr_Id = p_int_UserId;
    }

    /**
     * Must be called before any database method, because Open builds the helper from this context.
     */
    public void setContext(Context p_Context) {
        m_CONTEXT = p_Context;
    }

    private static final String m_TABLE = "AddressChild";
    private static final String ADDRESS_ID = "Add_Id";
    private static final String ADDRESS_NAME = "Add_Name";
    private static final String ADDRESS_ADDRESS = "Add_Address";
    private static final String ADDRESS_NEIGHBOTHOOD = "Add_Neighborhood";
    private static final String ADDRESS_LOCALITY = "Add_Locality";
    private static final String ADDRESS_Town = "Add_Town";
    private static final String ADDRESS_ZIP = "Add_ZIP";
    private static final String ADDRESS_GPSLAT = "Add_GPSLat";
    private static final String ADDRESS_GPSLONG = "Add_GPSLong";
    private static final String ADDRESS_OBSERVATIONS = "Add_Observations";
    private static final String ADDRESS_TELEPHONE = "Add_Telephone";
    private static final String ADDRESS_FAX = "Add_Fax";
    private static final String ADDRESS_RFC = "Add_RFC";
    private static final String ADDRESS_STATEID = "Add_StateId";
    private static final String ADDRESS_COUNTRYID = "Add_CountryId";
    private static final String ADDRESS_STATUS = "Add_Status";
    private static final String ADDRESS_INT = "Add_Int";
    private static final String ADDRESS_EXT = "Add_Ext";
    private static final String ADDRESS_REFERENCE = "Add_Reference";
    private static final String ADDRESS_OWNERID = "Add_OwnerId";
    private static final String ADDRESSTYPE_ID = "Adt_Id";
    private static final String ADDRESS_PARENTID = "AddParent_Id";
    private static final String USER_ID = "Usr_Id";

    public void insert(ArrayList<AddressChild> p_list) {
        try {
            // The column list fixes the placeholder order: 23 columns match the 23 question marks,
            // and the bind indexes below follow it, with Locality at 5 before Town at 6.
            String sql = "INSERT INTO AddressChild(" +
                    ADDRESS_ID + "," +
                    ADDRESS_NAME + "," +
                    ADDRESS_ADDRESS + "," +
                    ADDRESS_NEIGHBOTHOOD + "," +
                    ADDRESS_LOCALITY + "," +
                    ADDRESS_Town + "," +
                    ADDRESS_ZIP + "," +
                    ADDRESS_GPSLAT + "," +
                    ADDRESS_GPSLONG + "," +
                    ADDRESS_OBSERVATIONS + "," +
                    ADDRESS_TELEPHONE + "," +
                    ADDRESS_FAX + "," +
                    ADDRESS_RFC + "," +
                    ADDRESS_STATEID + "," +
                    ADDRESS_COUNTRYID + "," +
                    ADDRESS_STATUS + "," +
                    ADDRESS_INT + "," +
                    ADDRESS_EXT + "," +
                    ADDRESS_REFERENCE + "," +
                    ADDRESS_OWNERID + "," +
                    ADDRESSTYPE_ID + "," +
                    ADDRESS_PARENTID + "," +
                    USER_ID +
                    ") VALUES(" +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?" +
                    ")";
            Open();
            // One transaction covers the whole list, so the rows commit together or, after an
            // SQLException, none of them do.
            m_DB.beginTransactionNonExclusive();
            // Compiled once and reused for each list item, with its parameters rebound per row.
            SQLiteStatement _statement = m_DB.compileStatement(sql);
            for (AddressChild _obj : p_list) {
                _statement.bindLong(1, _obj.Add_Id);
                // Every string field must be non-null, because bindString rejects null with an
                // IllegalArgumentException.
                _statement.bindString(2, _obj.Add_Name);
                _statement.bindString(3, _obj.Add_Address);
                _statement.bindString(4, _obj.Add_Neighborhood);
                _statement.bindString(5, _obj.Add_Locality);
                _statement.bindString(6, _obj.Add_Town);
                _statement.bindString(7, _obj.Add_ZIP);
                _statement.bindString(8, _obj.Add_GPSLat);
                _statement.bindString(9, _obj.Add_GPSLong);
                _statement.bindString(10, _obj.Add_Observations);
                _statement.bindString(11, _obj.Add_Telephone);
                _statement.bindString(12, _obj.Add_Fax);
                _statement.bindString(13, _obj.Add_RFC);
                _statement.bindLong(14, _obj.Add_StateId);
                _statement.bindLong(15, _obj.Add_CountryId);
                _statement.bindLong(16, _obj.Add_Status);
                _statement.bindString(17, _obj.Add_Int);
                _statement.bindString(18, _obj.Add_Ext);
                _statement.bindString(19, _obj.Add_Reference);
                _statement.bindLong(20, _obj.Add_OwnerId);
                _statement.bindLong(21, _obj.Adt_Id);
                // Parent and user ids come from this instance, not from the list item, so every
                // row in the batch gets the same two values.
                _statement.bindLong(22, AddParent_Id);
                _statement.bindLong(23, Usr_Id);
                _statement.execute();
                // Resets all parameters so no value from this row stays bound for the next one.
                _statement.clearBindings();
            }
            // Marks the transaction for commit, and endTransaction then writes the rows; without
            // this call endTransaction would roll them back.
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert Addresses");
            Close();
        } catch (SQLException e) {
            e.printStackTrace();
            // Ends the transaction without marking it successful, which rolls back every row
            // inserted in this call.
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns every address of Usr_Id as new AddressChild objects, or an empty list when none
     * match.
     */
    public ArrayList<AddressChild> getByUserId() {
        ArrayList<AddressChild> _list = new ArrayList<AddressChild>();
        AddressChild _address;
        Cursor c;
        String[] params = {Integer.toString(Usr_Id)};
        Open();
        String query = "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=?";
        c = m_DB.rawQuery(query, params);
        // moveToFirst is false for an empty result, so the loop body runs only when at least one
        // row exists.
        if (c.moveToFirst()) {
            do {
                // Each result gets this instance's Usr_Id; no user column is read from the cursor.
                _address = new AddressChild(Usr_Id);
                _address.Add_Id = c.getInt(0);
                _address.Add_Name = c.getString(1);
                _address.Add_Address = c.getString(2);
                _address.Add_Neighborhood = c.getString(3);
                _address.Add_Locality = c.getString(4);
                _address.Add_Town = c.getString(5);
                _address.Add_ZIP = c.getString(6);
                _address.Add_GPSLat = c.getString(7);
                _address.Add_GPSLong = c.getString(8);
                _address.Add_Observations = c.getString(9);
                _address.Add_Telephone = c.getString(10);
                _address.Add_Fax = c.getString(11);
                _address.Add_RFC = c.getString(12);
                _address.Add_StateId = c.getInt(13);
                _address.Add_CountryId = c.getInt(14);
                _address.Add_Status = c.getInt(15);
                _address.Add_Int = c.getString(16);
                _address.Add_Ext = c.getString(17);
                _address.Add_Reference = c.getString(18);
                _address.Add_OwnerId = c.getInt(19);
                // Index 20 is taken as the parent id and 21 as the address type id, by position in
                // the table's column order.
                _address.AddParent_Id = c.getInt(20);
                _address.Adt_Id = c.getInt(21);
                _list.add(_address);
            } while (c.moveToNext());
        }
        c.close();
        Close();
        return _list;
    }

    /**
     * Same mapping as getByUserId, but narrowed to rows whose parent id equals this instance's
     * AddParent_Id as well as its user.
     */
    public ArrayList<AddressChild> getByParentId() {
        ArrayList<AddressChild> _list = new ArrayList<AddressChild>();
        AddressChild _address;
        Cursor c;
        String[] params = {Integer.toString(Usr_Id), Integer.toString(AddParent_Id)};
        Open();
        String query = "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND AddParent_Id=?";
        c = m_DB.rawQuery(query, params);
        if (c.moveToFirst()) {
            do {
                _address = new AddressChild(Usr_Id);
                _address.Add_Id = c.getInt(0);
                _address.Add_Name = c.getString(1);
                _address.Add_Address = c.getString(2);
                _address.Add_Neighborhood = c.getString(3);
                _address.Add_Locality = c.getString(4);
                _address.Add_Town = c.getString(5);
                _address.Add_ZIP = c.getString(6);
                _address.Add_GPSLat = c.getString(7);
                _address.Add_GPSLong = c.getString(8);
                _address.Add_Observations = c.getString(9);
                _address.Add_Telephone = c.getString(10);
                _address.Add_Fax = c.getString(11);
                _address.Add_RFC = c.getString(12);
                _address.Add_StateId = c.getInt(13);
                _address.Add_CountryId = c.getInt(14);
                _address.Add_Status = c.getInt(15);
                _address.Add_Int = c.getString(16);
                _address.Add_Ext = c.getString(17);
                _address.Add_Reference = c.getString(18);
                _address.Add_OwnerId = c.getInt(19);
                _address.AddParent_Id = c.getInt(20);
                _address.Adt_Id = c.getInt(21);
                _list.add(_address);
            } while (c.moveToNext());
        }
        c.close();
        Close();
        return _list;
    }

    /**
     * Loads the first matching row for Usr_Id and AddParent_Id into this instance instead of
     * building a list; further matches are ignored.
     */
    public void loadByParentId() {
        Cursor c;
        String[] params = {Integer.toString(Usr_Id), Integer.toString(AddParent_Id)};
        Open();
        String query = "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND AddParent_Id=?";
        c = m_DB.rawQuery(query, params);
        if (c.moveToFirst()) {
            Add_Id = c.getInt(0);
            Add_Name = c.getString(1);
            Add_Address = c.getString(2);
            Add_Neighborhood = c.getString(3);
            Add_Locality = c.getString(4);
            Add_Town = c.getString(5);
            Add_ZIP = c.getString(6);
            Add_GPSLat = c.getString(7);
            Add_GPSLong = c.getString(8);
            Add_Observations = c.getString(9);
            Add_Telephone = c.getString(10);
            Add_Fax = c.getString(11);
            Add_RFC = c.getString(12);
            Add_StateId = c.getInt(13);
            Add_CountryId = c.getInt(14);
            Add_Status = c.getInt(15);
            Add_Int = c.getString(16);
            Add_Ext = c.getString(17);
            Add_Reference = c.getString(18);
            Add_OwnerId = c.getInt(19);
            AddParent_Id = c.getInt(20);
            Adt_Id = c.getInt(21);
        } else
            Add_Id = 0;
        c.close();
        Close();
    }

    /**
     * Removes every address of Usr_Id and returns how many rows were deleted, 0 when the user had
     * none.
     */
    public int deleteAllByUser() {
        String[] params = {Integer.toString(Usr_Id)};
        Open();
        int l_int_R = m_DB.delete(m_TABLE, USER_ID + "=?", params);
        Close();
        return l_int_R;
    }
}
