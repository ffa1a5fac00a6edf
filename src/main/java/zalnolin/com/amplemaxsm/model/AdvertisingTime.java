/*
 * Keeps per-user AdvertisingTime data: five integer counters and a reset timestamp. insert adds a
 * row, update rewrites every row of the user, getByUserId loads the first one into this instance,
 * and deleteAllByUser removes them. Each opens and closes the database, so setContext must be
 * called first. The timestamp is stored in the AdsT_DateReset column as "yyyy-MM-dd HH:mm:ss" text
 * and parsed back with the same pattern.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdvertisingTime extends ASMDB{
    public int AdsT_1;
    public int AdsT_2;
    public int AdsT_3;
    public int AdsT_4;
    public int AdsT_5;
    public Date AdsT_ResetDate;
    public int Usr_Id;

    public AdvertisingTime(int p_int_UserId){
        Usr_Id = p_int_UserId;
    }

    public void setContext(Context p_Context) {
        m_CONTEXT = p_Context;
    }

    private static final String m_TABLE = "AdvertisingTime";
    private static final String ADVERTISING_TIME_1 = "AdsT_1";
    private static final String ADVERTISING_TIME_2 = "AdsT_2";
    private static final String ADVERTISING_TIME_3 = "AdsT_3";
    private static final String ADVERTISING_TIME_4 = "AdsT_4";
    private static final String ADVERTISING_TIME_5 = "AdsT_5";
    /**
     * The column name differs from the field name AdsT_ResetDate; this constant is what maps one
     * to the other.
     */
    private static final String ADVERTISING_TIME_RESET_DATE = "AdsT_DateReset";
    private static final String USER_ID = "Usr_Id";

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     * AdsT_ResetDate must be set, since it is formatted before writing.
     */
    public long insert() {
        //Valor
        long _id = 0;
        //Formato Fecha
        SimpleDateFormat _fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        //Apertura DB
        Open();
        //Content
        ContentValues _values = new ContentValues();
        _values.put(ADVERTISING_TIME_1, AdsT_1);
        _values.put(ADVERTISING_TIME_2, AdsT_2);
        _values.put(ADVERTISING_TIME_3, AdsT_3);
        _values.put(ADVERTISING_TIME_4, AdsT_4);
        _values.put(ADVERTISING_TIME_5, AdsT_5);
        _values.put(ADVERTISING_TIME_RESET_DATE, _fm.format(AdsT_ResetDate));
        _values.put(USER_ID, Usr_Id);
        _id = m_DB.insert(m_TABLE, null, _values);
        //Cierre DB
        Close();
        return _id;
    }

    /**
     * Returns the count of rows changed, held in _id despite the name; 0 means the user had no
     * row, so insert is needed instead.
     */
    public long update() {
        //Valor
        long _id = 0;
        //Formato Fecha
        SimpleDateFormat _fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        //Apertura Db
        Open();
        //Content
        ContentValues _values = new ContentValues();
        _values.put(ADVERTISING_TIME_1, AdsT_1);
        _values.put(ADVERTISING_TIME_2, AdsT_2);
        _values.put(ADVERTISING_TIME_3, AdsT_3);
        _values.put(ADVERTISING_TIME_4, AdsT_4);
        _values.put(ADVERTISING_TIME_5, AdsT_5);
        _values.put(ADVERTISING_TIME_RESET_DATE, _fm.format(AdsT_ResetDate));
        _values.put(USER_ID, Usr_Id);
        String[] args = {Integer.toString(Usr_Id)};
        _id = m_DB.update(m_TABLE, _values, USER_ID+"=?",args);
        //Cierre DB
        Close();
        return _id;
    }

    public void getByUserId() {
        //Formato Fecha
        SimpleDateFormat _fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        //Apertura DB
        Open();
        String[] params = {Integer.toString(Usr_Id)};
        String query = "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=?";
        Cursor c = m_DB.rawQuery(query, params);
        // When there is no row, only AdsT_1 is reset to 0 and the other fields keep their old
        // values.
        if (c.moveToFirst()) {
            try {
                AdsT_1 = c.getInt(0);
                AdsT_2 = c.getInt(1);
                AdsT_3 = c.getInt(2);
                AdsT_4 = c.getInt(3);
                AdsT_5 = c.getInt(4);
                // A date that fails to parse ends the block here: the counters are already set,
                // but AdsT_ResetDate and Usr_Id keep their old values.
                AdsT_ResetDate = _fm.parse(c.getString(5));
                Usr_Id = c.getInt(6);
            }catch (ParseException p_e){
                p_e.printStackTrace();
            }
        }else
            AdsT_1 = 0;
        c.close();
        Close();
    }

    /**
     * Deletes all rows of Usr_Id and returns how many were removed.
     */
    public int deleteAllByUser(){
        String[] params = {Integer.toString(Usr_Id)};
        Open();
        int l_int_R = m_DB.delete(m_TABLE,USER_ID+"=?",params);
        Close();
        return l_int_R;
    }
}
