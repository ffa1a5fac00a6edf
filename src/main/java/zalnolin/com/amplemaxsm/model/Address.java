/*
 * Reads and writes rows of the Address SQLite table through public fields of this class, using the
 * m_DB connection, Open and Close that it inherits from ASMDB. Each database method opens the
 * connection, runs one statement or query, copies any rows into Address objects by column
 * position, and closes the connection before a normal return. Single-row loads and updates match
 * on Usr_Id plus either the numeric Add_Id or, when Add_Id is not set, the text Add_IdAux. Several
 * loaders also attach the owning Client, loaded with the Context stored through setContext.
 * getTypeCollection supplies the Gson type for lists of addresses.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every query method uses the inherited m_DB after calling Open, and always pairs it with a later
 * Close.
 */
public class Address extends ASMDB {
    /**
     * Table name shared by all statements built here except the batch INSERT, which spells the
     * table name and its columns out literally, so a rename has to touch both.
     */
    private static final String m_TABLE = "Address";
    /**
     * Column names used in ContentValues keys and WHERE clauses; the loaders ignore these names
     * and read by position instead.
     */
    private static final String ADDRESS_ID = "Add_Id";
    private static final String ADDRESS_AUXID = "Add_IdAux";
    private static final String ADDRESS_NAME = "Add_Name";
    private static final String ADDRESS_ADDRESS = "Add_Address";
    private static final String ADDRESS_NEIGHBOTHOOD = "Add_Neighborhood";
    private static final String ADDRESS_LOCALITY = "Add_Locality";
    private static final String ADDRESS_TOWN = "Add_Town";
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
    private static final String ADDRESS_UPDATED = "Add_Updated";
    private static final String ADDRESS_OWNERID = "Add_OwnerId";
    /**
     * The address type and user columns use their own prefixes; every lookup and delete filters on
     * USER_ID so rows of different users never mix.
     */
    private static final String ADDRESSTYPE_ID = "Adt_Id";
    private static final String USER_ID = "Usr_Id";

    /**
     * Update treats Add_Id above 0 as present, while loadById and loadClientAddressById only
     * switch to Add_IdAux when Add_Id is exactly 0, so a negative Add_Id takes different paths in
     * the two.
     */
    public int Add_Id, Add_OwnerId, Usr_Id, Add_StateId, Add_CountryId, Add_Updated,Add_Status, Adt_Id;
    /**
     * Coordinates are kept as text; blank addresses built for clients without one use "0.0" for
     * both.
     */
    public String Add_Name, Add_IdAux, Add_Address, Add_Neighborhood, Add_Locality, Add_Town, Add_ZIP, Add_GPSLat, Add_GPSLong, Add_Observations, Add_Telephone;
    public String Add_Fax, Add_RFC, Add_Int, Add_Ext, Add_Reference;

    //--Relate
    public Client Client;
    public ArrayList<AddressChild> Childs;

    /**
     * The given Usr_Id is bound into every query this object runs, and each loader passes it on to
     * the Address objects it creates.
     */
    public Address(int Usr_Id) {
        this.Usr_Id = Usr_Id;
    }

    /**
     * Same as the one-argument constructor, with the name preset; toString returns that name.
     */
    public Address(int Usr_Id, String Add_Name) {
        this.Usr_Id = Usr_Id;
        this.Add_Name = Add_Name;
    }

    /**
     * Store the Context before calling the loaders that attach a Client, since they hand this same
     * context to each Client before calling getById.
     */
    public void setContext(Context context) {
        this.m_CONTEXT = context;
    }

    /**
     * Writes one row from the current fields and returns what SQLiteDatabase.insert returns: the
     * new row id, or -1 when the insert fails.
     */
    public long insert() {
        long result;
        this.Open();

        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_ID, this.Add_Id);
        cv.put(ADDRESS_AUXID, this.Add_IdAux);
        cv.put(ADDRESS_NAME, this.Add_Name);
        cv.put(ADDRESS_ADDRESS, this.Add_Address);
        cv.put(ADDRESS_NEIGHBOTHOOD, this.Add_Neighborhood);
        cv.put(ADDRESS_LOCALITY, this.Add_Locality);
        cv.put(ADDRESS_TOWN, this.Add_Town);
        cv.put(ADDRESS_ZIP, this.Add_ZIP);
        cv.put(ADDRESS_GPSLAT, this.Add_GPSLat);
        cv.put(ADDRESS_GPSLONG, this.Add_GPSLong);
        cv.put(ADDRESS_OBSERVATIONS, this.Add_Observations);
        cv.put(ADDRESS_TELEPHONE, this.Add_Telephone);
        cv.put(ADDRESS_FAX, this.Add_Fax);
        cv.put(ADDRESS_RFC, this.Add_RFC);
        cv.put(ADDRESS_STATEID, this.Add_StateId);
        cv.put(ADDRESS_COUNTRYID, this.Add_CountryId);
        cv.put(ADDRESS_STATUS, this.Add_Status);
        cv.put(ADDRESS_INT, this.Add_Int);
        cv.put(ADDRESS_EXT, this.Add_Ext);
        // Add_Reference is always stored as an empty string, whatever the field holds; Add_Updated
        // is not written here at all.
        cv.put(ADDRESS_REFERENCE, "");
        cv.put(ADDRESS_OWNERID, this.Add_OwnerId);
        cv.put(ADDRESSTYPE_ID, this.Adt_Id);
        cv.put(USER_ID, this.Usr_Id);

        // With a null nullColumnHack the insert needs at least one value, which is always true
        // here since every column is put.
        result = this.m_DB.insert(this.m_TABLE, null , cv);
        this.Close();
        return result;
    }

    /**
     * Writes the current Add_Id onto the row that has the same Usr_Id and Add_IdAux, leaving all
     * other columns unchanged, and returns the number of rows changed (0 when no row matches).
     */
    public long updateIdByAuxId() {
        long result;
        // The order of args must follow the two placeholders in the WHERE clause: user first, then
        // the aux id.
        String[] args = {Integer.toString(this.Usr_Id), this.Add_IdAux};
        this.Open();

        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_ID, this.Add_Id);

        result = this.m_DB.update(this.m_TABLE, cv, USER_ID + "=? AND " + ADDRESS_AUXID + "=?", args);
        this.Close();
        return result;
    }

    /**
     * Writes only latitude, longitude and the Add_Updated flag to the row matched by Usr_Id and
     * Add_Id. Unlike Update there is no fallback to Add_IdAux, so with Add_Id 0 it changes every
     * row of that user whose Add_Id is 0.
     */
    public long updateCoords() {
        long result;
        String[] args = {Integer.toString(this.Usr_Id), Integer.toString(this.Add_Id)};
        this.Open();

        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_GPSLAT, this.Add_GPSLat);
        cv.put(ADDRESS_GPSLONG, this.Add_GPSLong);
        // The flag is copied from the field as set by the caller; getClientsAddressesUpdated later
        // selects rows whose flag is 1.
        cv.put(ADDRESS_UPDATED, this.Add_Updated);

        result = this.m_DB.update(this.m_TABLE, cv, USER_ID + "=? AND " + ADDRESS_ID + "=?", args);
        this.Close();
        return result;
    }

    /**
     * Rewrites every column of one row, including Add_Id and Add_IdAux themselves, and returns the
     * number of rows changed.
     */
    public long Update() {
        long result;
        // Example: Usr_Id 12, Add_Id 0, Add_IdAux "7-3" gives args {"12", "7-3"}; with Add_Id 55
        // it gives {"12", "55"}. The line below must choose the same column for the second
        // placeholder.
        String[] args = {Integer.toString(this.Usr_Id), this.Add_Id > 0 ? Integer.toString(this.Add_Id) : this.Add_IdAux};
        this.Open();

        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_ID, this.Add_Id);
        cv.put(ADDRESS_AUXID, this.Add_IdAux);
        cv.put(ADDRESS_NAME, this.Add_Name);
        cv.put(ADDRESS_ADDRESS, this.Add_Address);
        cv.put(ADDRESS_NEIGHBOTHOOD, this.Add_Neighborhood);
        cv.put(ADDRESS_LOCALITY, this.Add_Locality);
        cv.put(ADDRESS_TOWN, this.Add_Town);
        cv.put(ADDRESS_ZIP, this.Add_ZIP);
        cv.put(ADDRESS_GPSLAT, this.Add_GPSLat);
        cv.put(ADDRESS_GPSLONG, this.Add_GPSLong);
        cv.put(ADDRESS_OBSERVATIONS, this.Add_Observations);
        cv.put(ADDRESS_TELEPHONE, this.Add_Telephone);
        cv.put(ADDRESS_FAX, this.Add_Fax);
        cv.put(ADDRESS_RFC, this.Add_RFC);
        cv.put(ADDRESS_STATEID, this.Add_StateId);
        cv.put(ADDRESS_COUNTRYID, this.Add_CountryId);
        cv.put(ADDRESS_STATUS, this.Add_Status);
        cv.put(ADDRESS_INT, this.Add_Int);
        cv.put(ADDRESS_EXT, this.Add_Ext);
        cv.put(ADDRESS_REFERENCE, "");
        cv.put(ADDRESS_OWNERID, this.Add_OwnerId);
        cv.put(ADDRESSTYPE_ID, this.Adt_Id);
        cv.put(USER_ID, this.Usr_Id);
        // Unlike insert, Update also writes Add_Updated, so the flag set by the caller is stored.
        cv.put(ADDRESS_UPDATED, this.Add_Updated);

        // Same Add_Id > 0 test as the args above; if one test changed without the other, the aux
        // text would be compared with Add_Id or the reverse.
        result = Add_Id > 0 ? this.m_DB.update(this.m_TABLE, cv, USER_ID + "=? AND " + ADDRESS_ID + "=?", args): this.m_DB.update(this.m_TABLE, cv, USER_ID + "=? AND " + ADDRESS_AUXID + "=?", args);
        this.Close();
        return result;
    }

    /**
     * Inserts a whole list inside one transaction, with Usr_Id taken from this object rather than
     * from each element. Returns nothing; on an SQLException the rows written so far are discarded
     * and the stack trace is printed.
     */
    public void insert(ArrayList<Address> addresses) {
        try {
            this.Open();
            // One transaction for the whole list means a single commit at the end instead of one
            // per row.
            this.m_DB.beginTransactionNonExclusive();

            // The 24 columns listed here are in the same order the loaders read them by position,
            // 0 to 23, with Usr_Id last and never read back.
            String sql = "INSERT INTO Address(Add_Id,Add_IdAux,Add_Name,Add_Address,Add_Neighborhood,Add_Locality,Add_Town,Add_ZIP,Add_GPSLat,Add_GPSLong,Add_Observations,Add_Telephone,Add_Fax,Add_RFC,Add_StateId,Add_CountryId,Add_Status,Add_Int,Add_Ext,Add_Reference,Add_Updated,Add_OwnerId,Adt_Id,Usr_Id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // The statement is compiled once and re-bound for each address in the loop.
            SQLiteStatement stmt = this.m_DB.compileStatement(sql);

            for (Address address : addresses) {

                stmt.bindLong(1, address.Add_Id);
                // A missing aux id is stored as "0", the same value the blank client addresses
                // use.
                stmt.bindString(2, address.Add_IdAux == null ? "0" : address.Add_IdAux);
                stmt.bindString(3, address.Add_Name);
                stmt.bindString(4, address.Add_Address);
                stmt.bindString(5, address.Add_Neighborhood);
                stmt.bindString(6, address.Add_Locality);
                stmt.bindString(7, address.Add_Town);
                stmt.bindString(8, address.Add_ZIP);
                stmt.bindString(9, address.Add_GPSLat);
                stmt.bindString(10, address.Add_GPSLong);
                stmt.bindString(11, address.Add_Observations);
                stmt.bindString(12, address.Add_Telephone);
                stmt.bindString(13, address.Add_Fax);
                stmt.bindString(14, address.Add_RFC);
                stmt.bindLong(15, address.Add_StateId);
                stmt.bindLong(16, address.Add_CountryId);
                stmt.bindLong(17, address.Add_Status);
                stmt.bindString(18, address.Add_Int);
                stmt.bindString(19, address.Add_Ext);
                // Reference is stored as "" and Add_Updated as 0 for every row inserted here,
                // whatever the element holds.
                stmt.bindString(20, "");
                stmt.bindLong(21, 0);
                stmt.bindLong(22, address.Add_OwnerId);
                stmt.bindLong(23, address.Adt_Id);
                // The element's own Usr_Id is ignored; every row gets the Usr_Id of the object
                // doing the insert.
                stmt.bindLong(24, this.Usr_Id);

                stmt.execute();
                // Clearing after each execute keeps one row's values from carrying into the next.
                stmt.clearBindings();
            }

            // Only after setTransactionSuccessful does endTransaction commit; both must run before
            // Close.
            this.m_DB.setTransactionSuccessful();
            this.m_DB.endTransaction();
            Log.d("DB", "insert Addresses");
            this.Close();

        }catch(SQLException e){
            // endTransaction without setTransactionSuccessful rolls back, so none of the list's
            // rows remain after an error.
            e.printStackTrace();
            this.m_DB.endTransaction();
            this.Close();
        }
    }

    /**
     * Loads one row into this object, searching by Add_IdAux when Add_Id is 0 and by Add_Id
     * otherwise, always within Usr_Id.
     */
    public void loadById() {
        // Example: Usr_Id 12, Add_Id 0, Add_IdAux "7-3" gives {"12", "7-3"} and the aux-id query
        // below; the two ternaries must agree.
        String[] args = {Integer.toString(this.Usr_Id), this.Add_Id == 0 ? this.Add_IdAux : Integer.toString(this.Add_Id)};
        this.Open();
        Cursor cursor = this.Add_Id == 0 ?
                this.m_DB.rawQuery(
                "SELECT * FROM " + this.m_TABLE
                + " WHERE " + USER_ID + "=? AND " + ADDRESS_AUXID + "=?", args) :
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESS_ID + "=?", args);

        // Only the first matching row is read; further matches are ignored.
        if (cursor.moveToFirst()) {
            // Columns are read by position, so the order of the table's columns must stay the same
            // as in the batch INSERT list; Usr_Id at position 23 is not read.
            this.Add_Id = cursor.getInt(0);
            this.Add_IdAux = cursor.getString(1);
            this.Add_Name = cursor.getString(2);
            this.Add_Address = cursor.getString(3);
            this.Add_Neighborhood = cursor.getString(4);
            this.Add_Locality = cursor.getString(5);
            this.Add_Town = cursor.getString(6);
            this.Add_ZIP = cursor.getString(7);
            this.Add_GPSLat = cursor.getString(8);
            this.Add_GPSLong = cursor.getString(9);
            this.Add_Observations = cursor.getString(10);
            this.Add_Telephone = cursor.getString(11);
            this.Add_Fax = cursor.getString(12);
            this.Add_RFC = cursor.getString(13);
            this.Add_StateId = cursor.getInt(14);
            this.Add_CountryId = cursor.getInt(15);
            this.Add_Status = cursor.getInt(16);
            this.Add_Int = cursor.getString(17);
            this.Add_Ext = cursor.getString(18);
            this.Add_Reference = cursor.getString(19);
            this.Add_Updated = cursor.getInt(20);
            this.Add_OwnerId = cursor.getInt(21);
            this.Adt_Id = cursor.getInt(22);
        }else{
            // With no match only Add_Id is reset to 0; the other fields keep their earlier values,
            // so callers check Add_Id to see whether a row was found.
            this.Add_Id = 0;
        }

        cursor.close();
        this.Close();
    }

    /**
     * Same filter as getCustomerAddressesByAddressType (user, Adt_Id and Add_OwnerId from this
     * object's fields), narrowed further to two Add_Id values written directly into the SQL.
     */
    public ArrayList<Address> getCustomerAddressesByAddressTypeHuauchinango() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Adt_Id),Integer.toString(this.Add_OwnerId)};
        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESSTYPE_ID + "=? AND " + ADDRESS_OWNERID + "=?" + " AND " + ADDRESS_ID + " IN(136538,136534)", args);


        if (cursor.moveToFirst()) {

            do{
                // Each row becomes a new Address that shares Usr_Id but has no Context; call
                // setContext on it before it loads a Client.
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Same query and copying as the method above, with a different pair of fixed Add_Id values in
     * the IN list.
     */
    public ArrayList<Address> getCustomerAddressesByAddressTypeTeziutlan() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Adt_Id),Integer.toString(this.Add_OwnerId)};
        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESSTYPE_ID + "=? AND " + ADDRESS_OWNERID + "=?" + " AND " + ADDRESS_ID + " IN(136536,136543)", args);


        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Same query again, this time with three fixed Add_Id values in the IN list.
     */
    public ArrayList<Address> getCustomerAddressesByAddressTypeByUsrId2316() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Adt_Id),Integer.toString(this.Add_OwnerId)};
        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESSTYPE_ID + "=? AND " + ADDRESS_OWNERID + "=?" + " AND " + ADDRESS_ID + " IN(136534,136538,136539)", args);


        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Like getCustomerAddressesByAddressType but limited to the given Add_Id values, each bound as
     * its own placeholder instead of being pasted into the SQL.
     */
    public ArrayList<Address> getCustomerAddressesByAddressId(String[] ids) {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Adt_Id),Integer.toString(this.Add_OwnerId)};

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(this.m_TABLE).append(" WHERE ").append(USER_ID).append("=? AND ").append(ADDRESSTYPE_ID).append("=? AND ").append(ADDRESS_OWNERID).append("=?");
        sql.append(" AND ").append(ADDRESS_ID).append(" IN(");
        // The bound values follow the same order as the placeholders. Example: Usr_Id 12, Adt_Id
        // 3, Add_OwnerId 40 and ids {"5", "9"} give {"12", "3", "40", "5", "9"}, with the SQL
        // ending in IN(?,?).
        String[] queryArgs = new String[args.length + ids.length];
        System.arraycopy(args, 0, queryArgs, 0, args.length);
        for (int i = 0; i < ids.length; i++) {
            sql.append("?,");
            queryArgs[args.length + i] = ids[i];
        }
        // drop the trailing comma
        sql.deleteCharAt(sql.length() - 1);
        // The comma removal just above relies on the loop having appended at least one "?,".
        sql.append(")");

        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        sql.toString(), queryArgs);

        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Returns every row of this user whose Adt_Id and Add_OwnerId equal this object's fields, in
     * the order the query returns them, or an empty list when none match.
     */
    public ArrayList<Address> getCustomerAddressesByAddressType() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Adt_Id),Integer.toString(this.Add_OwnerId)};
        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESSTYPE_ID + "=? AND " + ADDRESS_OWNERID + "=?", args);


        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Lists one entry per joined row whose client name contains filter, each with its Client
     * loaded. Clients without an address of type clientADT get a blank address in their place.
     */
    public ArrayList<Address> getClientADT3Addresses(String filter) {
        ArrayList<Address> ret = new ArrayList<>();
        // This value is used both inside the join and as the type given to blank addresses, so the
        // two stay the same.
        int clientADT = 3;

        this.Open();
        // Usr_Id is an int, so concatenating it into the ON clause only inserts digits. Because
        // the user and type tests sit in the ON clause of the LEFT JOIN, every Client row comes
        // back, and those that fail the tests carry NULL address columns. A filter of "ab" becomes
        // the pattern "%ab%"; an empty filter becomes "%%", which matches every non-null name.
        Cursor cursor = this.m_DB.rawQuery("SELECT A.* FROM " +
                "(SELECT Address.*,Client.* FROM Client LEFT JOIN Address " +
                "ON Address.Add_OwnerId = Client.Cli_Id AND Client.Usr_Id=" + this.Usr_Id + " AND Address.Adt_Id=" + clientADT + ") A " +
                "WHERE A.Cli_Name LIKE ?", new String[]{"%" + filter + "%"});
        if (cursor.moveToFirst()) {
            do {
                Address address = new Address(this.Usr_Id);

                // A NULL at position 1 (Add_IdAux) marks a client row that the LEFT JOIN paired
                // with no address.
                if(cursor.getString(1) != null){
                    address.Add_Id = cursor.getInt(0);
                    address.Add_IdAux = cursor.getString(1);
                    address.Add_Name = cursor.getString(2);
                    address.Add_Address = cursor.getString(3);
                    address.Add_Neighborhood = cursor.getString(4);
                    address.Add_Locality = cursor.getString(5);
                    address.Add_Town = cursor.getString(6);
                    address.Add_ZIP = cursor.getString(7);
                    address.Add_GPSLat = cursor.getString(8);
                    address.Add_GPSLong = cursor.getString(9);
                    address.Add_Observations = cursor.getString(10);
                    address.Add_Telephone = cursor.getString(11);
                    address.Add_Fax = cursor.getString(12);
                    address.Add_RFC = cursor.getString(13);
                    address.Add_StateId = cursor.getInt(14);
                    address.Add_CountryId = cursor.getInt(15);
                    address.Add_Status = cursor.getInt(16);
                    address.Add_Int = cursor.getString(17);
                    address.Add_Ext = cursor.getString(18);
                    address.Add_Reference = cursor.getString(19);
                    address.Add_Updated = cursor.getInt(20);
                    address.Add_OwnerId = cursor.getInt(21);
                    address.Adt_Id = cursor.getInt(22);
                }else{
                    // client without an address: fill in a blank one
                    address.Add_Id = 0;
                    // The blank address uses "0" for the aux id and "0.0" for both coordinates,
                    // the same defaults the batch insert and stored rows use.
                    address.Add_IdAux = "0";
                    address.Add_Name = "";
                    address.Add_Address = "";
                    address.Add_Neighborhood = "";
                    address.Add_Locality = "";
                    address.Add_Town = "";
                    address.Add_ZIP = "";
                    address.Add_GPSLat = "0.0";
                    address.Add_GPSLong = "0.0";
                    address.Add_Observations = "";
                    address.Add_Telephone = "";
                    address.Add_Fax = "";
                    address.Add_RFC = "";
                    address.Add_StateId = 0;
                    address.Add_CountryId = 0;
                    // Blank addresses are marked with status 1.
                    address.Add_Status = 1;
                    address.Add_Int = "";
                    address.Add_Ext = "";
                    address.Add_Reference = "";
                    address.Add_Updated = 0;
                    // Reading position 24 as the owner id relies on Address.* filling positions 0
                    // to 23 (the 24 columns of the batch INSERT), so that 24 is the first Client
                    // column.
                    address.Add_OwnerId = cursor.getInt(24);
                    address.Adt_Id = clientADT;
                }

                // Each entry triggers its own Client.getById call using this object's Context, so
                // the number of lookups grows with the number of rows.
                address.Client = new Client(this.Usr_Id);
                address.Client.Cli_Id = address.Add_OwnerId;
                address.Client.setContext(this.m_CONTEXT);
                address.Client.getById();
                ret.add(address);
            } while (cursor.moveToNext());
        }
        this.Close();
        return ret;
    }

    /**
     * Same join and blank fallback as getClientADT3Addresses without the name filter, with Usr_Id
     * bound as an argument and the type fixed at 3 in the SQL.
     */
    public ArrayList<Address> getClientsAddresses() {
        ArrayList<Address> ret = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id)};

        this.Open();
        // As in the filtered version, the tests in the ON clause do not remove Client rows; rows
        // that fail them come back with NULL address columns and are filled with blanks below.
        Cursor cursor = this.m_DB.rawQuery("SELECT Address.*,Client.* FROM Client LEFT JOIN Address ON Address.Add_OwnerId = Client.Cli_Id AND Client.Usr_Id=? AND Address.Adt_Id=3", args);
        if (cursor.moveToFirst()) {
            do {
                Address address = new Address(this.Usr_Id);

                if(cursor.getString(1) != null){
                    address.Add_Id = cursor.getInt(0);
                    address.Add_IdAux = cursor.getString(1);
                    address.Add_Name = cursor.getString(2);
                    address.Add_Address = cursor.getString(3);
                    address.Add_Neighborhood = cursor.getString(4);
                    address.Add_Locality = cursor.getString(5);
                    address.Add_Town = cursor.getString(6);
                    address.Add_ZIP = cursor.getString(7);
                    address.Add_GPSLat = cursor.getString(8);
                    address.Add_GPSLong = cursor.getString(9);
                    address.Add_Observations = cursor.getString(10);
                    address.Add_Telephone = cursor.getString(11);
                    address.Add_Fax = cursor.getString(12);
                    address.Add_RFC = cursor.getString(13);
                    address.Add_StateId = cursor.getInt(14);
                    address.Add_CountryId = cursor.getInt(15);
                    address.Add_Status = cursor.getInt(16);
                    address.Add_Int = cursor.getString(17);
                    address.Add_Ext = cursor.getString(18);
                    address.Add_Reference = cursor.getString(19);
                    address.Add_Updated = cursor.getInt(20);
                    address.Add_OwnerId = cursor.getInt(21);
                    address.Adt_Id = cursor.getInt(22);
                }else{
                    // client without an address: fill in a blank one
                    address.Add_Id = 0;
                    address.Add_IdAux = "0";
                    address.Add_Name = "";
                    address.Add_Address = "";
                    address.Add_Neighborhood = "";
                    address.Add_Locality = "";
                    address.Add_Town = "";
                    address.Add_ZIP = "";
                    address.Add_GPSLat = "0.0";
                    address.Add_GPSLong = "0.0";
                    address.Add_Observations = "";
                    address.Add_Telephone = "";
                    address.Add_Fax = "";
                    address.Add_RFC = "";
                    address.Add_StateId = 0;
                    address.Add_CountryId = 0;
                    address.Add_Status = 1;
                    address.Add_Int = "";
                    address.Add_Ext = "";
                    address.Add_Reference = "";
                    address.Add_Updated = 0;
                    // Position 24 is read as the owner id for the same reason as in
                    // getClientADT3Addresses: Address.* must take positions 0 to 23.
                    address.Add_OwnerId = cursor.getInt(24);
                    address.Adt_Id = 3;
                }

                address.Client = new Client(this.Usr_Id);
                address.Client.Cli_Id = address.Add_OwnerId;
                address.Client.setContext(this.m_CONTEXT);
                address.Client.getById();
                ret.add(address);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the connection is released.
        cursor.close();
        this.Close();
        return ret;
    }

    /**
     * Returns this user's rows with status 1 owned by Add_OwnerId whose type is one of 3, 4 or 5,
     * each with its owning Client attached.
     */
    public ArrayList<Address> getClientAddresses() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id),Integer.toString(this.Add_OwnerId)};
        this.Open();
        Cursor cursor =
                    this.m_DB.rawQuery(
                    "SELECT * FROM " + this.m_TABLE
                            + " WHERE " + USER_ID + "=? AND "+ ADDRESS_STATUS + "=1 AND " + ADDRESS_OWNERID + "=?" + " AND " + ADDRESSTYPE_ID + " IN(3,4,5)", args);


        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                // The Client gets the owner id and this object's Context before getById runs, so
                // setContext must have been called on this object first.
                addreess.Client = new Client(this.Usr_Id);
                addreess.Client.Cli_Id = addreess.Add_OwnerId;
                addreess.Client.setContext(this.m_CONTEXT);
                addreess.Client.getById();

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Returns this user's rows flagged with Add_Updated = 1, skipping any with Add_Id 0, without
     * loading their clients.
     */
    public ArrayList<Address> getClientsAddressesUpdated() {
        ArrayList<Address> result = new ArrayList<>();
        String[] args = {Integer.toString(this.Usr_Id)};
        this.Open();
        Cursor cursor =
                this.m_DB.rawQuery(
                        "SELECT * FROM " + this.m_TABLE
                                + " WHERE " + USER_ID + "=? AND " + ADDRESS_ID + " != 0 AND " + ADDRESS_UPDATED + "=1", args);


        if (cursor.moveToFirst()) {

            do{
                Address addreess = new Address(this.Usr_Id);

                addreess.Add_Id = cursor.getInt(0);
                addreess.Add_IdAux = cursor.getString(1);
                addreess.Add_Name = cursor.getString(2);
                addreess.Add_Address = cursor.getString(3);
                addreess.Add_Neighborhood = cursor.getString(4);
                addreess.Add_Locality = cursor.getString(5);
                addreess.Add_Town = cursor.getString(6);
                addreess.Add_ZIP = cursor.getString(7);
                addreess.Add_GPSLat = cursor.getString(8);
                addreess.Add_GPSLong = cursor.getString(9);
                addreess.Add_Observations = cursor.getString(10);
                addreess.Add_Telephone = cursor.getString(11);
                addreess.Add_Fax = cursor.getString(12);
                addreess.Add_RFC = cursor.getString(13);
                addreess.Add_StateId = cursor.getInt(14);
                addreess.Add_CountryId = cursor.getInt(15);
                addreess.Add_Status = cursor.getInt(16);
                addreess.Add_Int = cursor.getString(17);
                addreess.Add_Ext = cursor.getString(18);
                addreess.Add_Reference = cursor.getString(19);
                addreess.Add_Updated = cursor.getInt(20);
                addreess.Add_OwnerId = cursor.getInt(21);
                addreess.Adt_Id = cursor.getInt(22);

                result.add(addreess);
            } while (cursor.moveToNext() );

        }
        this.Close();
        return result;
    }

    /**
     * Deletes this user's rows of types 3 and 4 and returns the number of rows removed; type 5
     * rows, which getClientAddresses also reads, are kept.
     */
    public int deleteAllClientByUser() {
        String[] args = {Integer.toString(this.Usr_Id)};
        this.Open();
        int res = this.m_DB.delete(this.m_TABLE, USER_ID + "=? AND " + ADDRESSTYPE_ID + " IN(3,4)", args);
        this.Close();
        return res;
    }

    /**
     * Deletes this user's rows of types 1 and 2 and returns the number removed; rows of other
     * types are kept.
     */
    public int deleteAllCustomerByUser() {
        String[] args = {Integer.toString(this.Usr_Id)};
        this.Open();
        int res = this.m_DB.delete(this.m_TABLE, USER_ID + "=? AND " + ADDRESSTYPE_ID + " IN(1,2)", args);
        this.Close();
        return res;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<Address>, which Gson needs
     * to turn a JSON array into a list of Address objects.
     */
    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<Address>>() {}.getType();
    }

    @Override
    public String toString() {
        // Returns the name as is, so an address loaded with a NULL name gives null.
        return this.Add_Name;
    }

    /**
     * Works like loadById but also attaches the owning Client; when no row matches, every field,
     * Add_Id included, keeps its previous value.
     */
    public void loadClientAddressById() {
        // Example: Usr_Id 12, Add_Id 0, Add_IdAux "7-3" gives {"12", "7-3"} and the aux-id query
        // below; otherwise the Add_Id text and the Add_Id query are used.
        String[] args = {Integer.toString(this.Usr_Id), this.Add_Id == 0 ? this.Add_IdAux :  Integer.toString(this.Add_Id)};
        this.Open();
        Cursor cursor = this.Add_Id == 0 ?
                this.m_DB.rawQuery("SELECT * FROM " + this.m_TABLE + " WHERE " + USER_ID + "=? AND " + ADDRESS_AUXID + "=?", args) :
                this.m_DB.rawQuery("SELECT * FROM " + this.m_TABLE + " WHERE " + USER_ID + "=? AND " + ADDRESS_ID + "=?", args);

        if (cursor.moveToFirst()) {

            this.Add_Id = cursor.getInt(0);
            this.Add_IdAux = cursor.getString(1);
            this.Add_Name = cursor.getString(2);
            this.Add_Address = cursor.getString(3);
            this.Add_Neighborhood = cursor.getString(4);
            this.Add_Locality = cursor.getString(5);
            this.Add_Town = cursor.getString(6);
            this.Add_ZIP = cursor.getString(7);
            this.Add_GPSLat = cursor.getString(8);
            this.Add_GPSLong = cursor.getString(9);
            this.Add_Observations = cursor.getString(10);
            this.Add_Telephone = cursor.getString(11);
            this.Add_Fax = cursor.getString(12);
            this.Add_RFC = cursor.getString(13);
            this.Add_StateId = cursor.getInt(14);
            this.Add_CountryId = cursor.getInt(15);
            this.Add_Status = cursor.getInt(16);
            this.Add_Int = cursor.getString(17);
            this.Add_Ext = cursor.getString(18);
            this.Add_Reference = cursor.getString(19);
            this.Add_Updated = cursor.getInt(20);
            this.Add_OwnerId = cursor.getInt(21);
            this.Adt_Id = cursor.getInt(22);

            // Loading the Client needs the Context set through setContext, which is passed on
            // before getById runs.
            this.Client = new Client(this.Usr_Id);
            this.Client.Cli_Id = this.Add_OwnerId;
            this.Client.setContext(this.m_CONTEXT);
            this.Client.getById();
        }
        cursor.close();
        this.Close();
    }
}
