/*
 * Keeps a row of timestamps per user and customer in the UpdateTables table, stored as text in the
 * pattern yyyy-MM-dd HH:mm:ss and held in memory as Date fields. getByUserId parses the first row
 * for this instance's Usr_Id into the fields, update formats them back onto the row for Usr_Id and
 * Cus_Id, and insert creates a row. All three methods build their own SimpleDateFormat with the
 * same pattern, so text written by insert or update parses back in getByUserId. Changing the
 * pattern in only one place would make stored rows fail to parse.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateTables extends ASMDB {

    private final static String m_TABLE = "UpdateTables";

    private final static String UPDATE_ID = "UTa_Id";
    private final static String UPDATE_CLIENT = "UTa_Client";
    private final static String UPDATE_PRODUUCT = "UTa_Product";
    private final static String UPDATE_ADDRESS = "UTa_Address";
    private final static String UPDATE_BRAND = "UTa_Brand";
    private final static String UPDATE_CLIENTTYPE = "UTa_ClientType";
    private final static String UPDATE_SALECONDITION = "UTa_SaleCondition";
    private final static String UPDATE_ADVERTISING = "Uta_Advertising";
    private final static String UPDATE_CONSULTEDDATE = "UTa_ConsultedDate";
    private final static String UPDATE_CLIENT_DB = "UTa_ClientDB";
    private final static String UPDATE_PRODUUCT_DB = "UTa_ProductDB";
    private final static String UPDATE_ADDRESS_DB = "UTa_AddressDB";
    private final static String UPDATE_BRAND_DB = "UTa_BrandDB";
    private final static String UPDATE_CLIENTTYPE_DB = "UTa_ClientTypeDB";
    private final static String UPDATE_SALECONDITION_DB = "UTa_SaleConditionDB";
    private final static String UPDATE_ADVERTISING_DB = "Uta_AdvertisingDB";
    private final static String UPDATE_CODES_DB = "UTa_CodesDB";
    private final static String UPDATE_PRIORITY_DB = "UTa_PriorityDB";
    private final static String CUSTOMER_ID = "Cus_Id";
    private final static String USER_ID = "Usr_Id";

    /**
     * getByUserId sets this to 0 when the user has no row, which marks the not-found case.
     */
    public int UTa_Id;
    /**
     * Every Date field must be non-null before insert or update, because both call
     * SimpleDateFormat.format on each of them and format throws on null.
     */
    public Date UTa_Client;
    public Date UTa_Product;
    public Date UTa_Address;
    public Date UTa_Brand;
    public Date UTa_ClientType;
    public Date UTa_SaleCondition;
    public Date Uta_Advertising;
    public Date UTa_ConsultedDate;
    public Date UTa_ClientDB;
    public Date UTa_ProductDB;
    public Date UTa_AddressDB;
    public Date UTa_BrandDB;
    public Date UTa_ClientTypeDB;
    public Date UTa_SaleConditionDB;
    public Date Uta_AdvertisingDB;
    public Date UTa_CodesDB;
    public Date UTa_PriorityDB;
    /**
     * Cus_Id together with Usr_Id selects the rows that update changes, while getByUserId selects
     * by Usr_Id alone.
     */
    public int Cus_Id;
    public int Usr_Id;

    /**
     * Usr_Id is the only field set here, and getByUserId uses it as its selection.
     */
    public UpdateTables(int usrId)
    {
        Usr_Id = usrId;
    }

    public void setContext(Context cntx)
    {
        m_CONTEXT = cntx;
    }

    /**
     * Writes every field, UTa_Id included, as a new row and returns the row id from
     * SQLiteDatabase.insert, which is -1 on failure.
     */
    public long insert() {

        // HH is a zero-padded 24-hour hour, so a time of 9:05:07 in the morning formats as
        // 09:05:07 and 9 in the evening as 21.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Open();

        ContentValues values = new ContentValues();
        values.put(UPDATE_ID, UTa_Id);
        values.put(UPDATE_CLIENT, formatter.format(UTa_Client));
        values.put(UPDATE_PRODUUCT, formatter.format(UTa_Product));
        values.put(UPDATE_ADDRESS, formatter.format(UTa_Address));
        values.put(UPDATE_BRAND, formatter.format(UTa_Brand));
        values.put(UPDATE_CLIENTTYPE, formatter.format(UTa_ClientType));
        values.put(UPDATE_SALECONDITION, formatter.format(UTa_SaleCondition));
        values.put(UPDATE_ADVERTISING, formatter.format(Uta_Advertising));
        values.put(UPDATE_CONSULTEDDATE, formatter.format(UTa_ConsultedDate));
        values.put(UPDATE_CLIENT_DB, formatter.format(UTa_ClientDB));
        values.put(UPDATE_PRODUUCT_DB, formatter.format(UTa_ProductDB));
        values.put(UPDATE_ADDRESS_DB, formatter.format(UTa_AddressDB));
        values.put(UPDATE_BRAND_DB, formatter.format(UTa_BrandDB));
        values.put(UPDATE_CLIENTTYPE_DB, formatter.format(UTa_ClientTypeDB));
        values.put(UPDATE_SALECONDITION_DB, formatter.format(UTa_SaleConditionDB));
        values.put(UPDATE_ADVERTISING_DB, formatter.format(Uta_AdvertisingDB));
        values.put(UPDATE_CODES_DB, formatter.format(UTa_CodesDB));
        values.put(UPDATE_PRIORITY_DB, formatter.format(UTa_PriorityDB));
        values.put(CUSTOMER_ID, Cus_Id);
        values.put(USER_ID, Usr_Id);

        long rowid = m_DB.insert(m_TABLE, null, values);

        Close();

        return rowid;
    }

    /**
     * Loads the first row whose Usr_Id matches into this instance. Further rows for the same user,
     * with other Cus_Id values, are not read.
     */
    public void getByUserId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Open();

        String qry = "SELECT * FROM "+m_TABLE +" WHERE " +USER_ID+ "=?";

        String[] selectionArgs = {Integer.toString(Usr_Id)};

        Cursor cursor = m_DB.rawQuery(qry, selectionArgs);

        // Fields are assigned in column order. A ParseException at one column leaves the earlier
        // fields with the row's values and the later ones, Cus_Id and Usr_Id included, with their
        // previous values. The error is only printed.
        if (cursor.moveToFirst()) {
            try {
                UTa_Id = cursor.getInt(0); //"UTa_Id"
                UTa_Client = formatter.parse(cursor.getString(1)); //"UTa_Client"
                UTa_Product = formatter.parse(cursor.getString(2)); //"UTa_Product"
                UTa_Address = formatter.parse(cursor.getString(3)); //"UTa_Address"
                UTa_Brand = formatter.parse(cursor.getString(4)); //"UTa_Brand"
                UTa_ClientType = formatter.parse(cursor.getString(5)); //"UTa_ClientType"
                UTa_SaleCondition = formatter.parse(cursor.getString(6)); //"UTa_SaleCondition"
                Uta_Advertising = formatter.parse(cursor.getString(7)); //"Uta_Advertising"
                UTa_ConsultedDate = formatter.parse(cursor.getString(8)); //"UTa_ConsultedDate"
                UTa_ClientDB = formatter.parse(cursor.getString(9)); //"UTa_ClientDB"
                UTa_ProductDB = formatter.parse(cursor.getString(10)); //"UTa_ProductDB"
                UTa_AddressDB = formatter.parse(cursor.getString(11)); //"UTa_AddressDB"
                UTa_BrandDB = formatter.parse(cursor.getString(12)); //"UTa_BrandDB"
                UTa_ClientTypeDB =  formatter.parse(cursor.getString(13)); //"UTa_ClientTypeDB"
                UTa_SaleConditionDB = formatter.parse(cursor.getString(14)); //"UTa_SaleConditionDB"
                Uta_AdvertisingDB = formatter.parse(cursor.getString(15)); //"Uta_AdvertisingDB"
                UTa_CodesDB = formatter.parse(cursor.getString(16)); //"UTa_CodesDB"
                UTa_PriorityDB = formatter.parse(cursor.getString(17)); //"UTa_PriorityDB"
                Cus_Id = cursor.getInt(18); //"Cus_Id"
                Usr_Id = cursor.getInt(19); //"Usr_Id"

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // Only UTa_Id is reset. The Date fields keep their prior values, which may be null,
            // and insert and update cannot format null.
            UTa_Id = 0;
        }
        cursor.close();
        Close();
}

    /**
     * Rewrites every column, UTa_Id included, of the rows matching both Usr_Id and Cus_Id, and
     * returns how many were changed. A result of 0 means no row exists for that pair.
     */
    public int update(){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        ContentValues values = new ContentValues();

        values.put(UPDATE_ID, UTa_Id);
        values.put(UPDATE_CLIENT, formatter.format(UTa_Client));
        values.put(UPDATE_PRODUUCT, formatter.format(UTa_Product));
        values.put(UPDATE_ADDRESS, formatter.format(UTa_Address));
        values.put(UPDATE_BRAND, formatter.format(UTa_Brand));
        values.put(UPDATE_CLIENTTYPE, formatter.format(UTa_ClientType));
        values.put(UPDATE_SALECONDITION, formatter.format(UTa_SaleCondition));
        values.put(UPDATE_ADVERTISING, formatter.format(Uta_Advertising));
        values.put(UPDATE_CONSULTEDDATE, formatter.format(UTa_ConsultedDate));
        values.put(UPDATE_CLIENT_DB, formatter.format(UTa_ClientDB));
        values.put(UPDATE_PRODUUCT_DB, formatter.format(UTa_ProductDB));
        values.put(UPDATE_ADDRESS_DB, formatter.format(UTa_AddressDB));
        values.put(UPDATE_BRAND_DB, formatter.format(UTa_BrandDB));
        values.put(UPDATE_CLIENTTYPE_DB, formatter.format(UTa_ClientTypeDB));
        values.put(UPDATE_SALECONDITION_DB, formatter.format(UTa_SaleConditionDB));
        values.put(UPDATE_ADVERTISING_DB, formatter.format(Uta_AdvertisingDB));
        values.put(UPDATE_CODES_DB, formatter.format(UTa_CodesDB));
        values.put(UPDATE_PRIORITY_DB, formatter.format(UTa_PriorityDB));
        values.put(CUSTOMER_ID, Cus_Id);
        values.put(USER_ID, Usr_Id);

        Open();

        // The where arguments are built from the same two int fields that the values write, so the
        // matched rows keep their Usr_Id and Cus_Id.
        int rowUpdate = m_DB.update(m_TABLE, values, USER_ID + "=? AND " + CUSTOMER_ID + "=?",
                new String[] { Integer.toString(Usr_Id), Integer.toString(Cus_Id) });

        Close();

        return rowUpdate;
    }
}
