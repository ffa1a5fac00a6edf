/*
 * Stores one row of thirteen integer values, Pri_0 to Pri_12, per user in the Priority table,
 * keyed by Usr_Id. The constructor fixes the user and setContext sets the inherited m_CONTEXT.
 * insert, update, loadByUserId and deleteAllByUser each call Open(), run one statement that is
 * filtered or tagged by Usr_Id, and call Close(). Callers fill the public fields and then call
 * insert or update, or call loadByUserId to read the stored values back into the same fields.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class Priority extends ASMDB {

    /**
     * The thirteen Pri_ fields map one-to-one onto columns of the same names; this class only
     * stores and reads them and gives them no meaning.
     */
    public int Pri_0;
    public int Pri_1;
    public int Pri_2;
    public int Pri_3;
    public int Pri_4;
    public int Pri_5;
    public int Pri_6;
    public int Pri_7;
    public int Pri_8;
    public int Pri_9;
    public int Pri_10;
    public int Pri_11;
    public int Pri_12;
    public int Usr_Id;

    private final static String m_TABLE = "Priority";

    private final static String PRI_0="Pri_0";
    private final static String PRI_1="Pri_1";
    private final static String PRI_2="Pri_2";
    private final static String PRI_3="Pri_3";
    private final static String PRI_4="Pri_4";
    private final static String PRI_5="Pri_5";
    private final static String PRI_6="Pri_6";
    private final static String PRI_7="Pri_7";
    private final static String PRI_8="Pri_8";
    private final static String PRI_9="Pri_9";
    private final static String PRI_10="Pri_10";
    private final static String PRI_11="Pri_11";
    private final static String PRI_12="Pri_12";
    private final static String USER_ID="Usr_Id";

    public  Priority(int Usr_Id){
        this.Usr_Id = Usr_Id;
    }

    public void setContext(Context context){
        m_CONTEXT = context;
    }

    public long insert(){
        Open();
        ContentValues cv = new ContentValues();

        cv.put(PRI_0,Pri_0);
        cv.put(PRI_1,Pri_1);
        cv.put(PRI_2,Pri_2);
        cv.put(PRI_3,Pri_3);
        cv.put(PRI_4,Pri_4);
        cv.put(PRI_5,Pri_5);
        cv.put(PRI_6,Pri_6);
        cv.put(PRI_7,Pri_7);
        cv.put(PRI_8,Pri_8);
        cv.put(PRI_9,Pri_9);
        cv.put(PRI_10,Pri_10);
        cv.put(PRI_11,Pri_11);
        cv.put(PRI_12,Pri_12);
        cv.put(USER_ID,Usr_Id);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long rowId = m_DB.insert(m_TABLE,null,cv);

        Close();

        return rowId;
    }

    public long update(){

        Open();

        ContentValues cv = new ContentValues();

        cv.put(PRI_0,Pri_0);
        cv.put(PRI_1,Pri_1);
        cv.put(PRI_2,Pri_2);
        cv.put(PRI_3,Pri_3);
        cv.put(PRI_4,Pri_4);
        cv.put(PRI_5,Pri_5);
        cv.put(PRI_6,Pri_6);
        cv.put(PRI_7,Pri_7);
        cv.put(PRI_8,Pri_8);
        cv.put(PRI_9,Pri_9);
        cv.put(PRI_10,Pri_10);
        cv.put(PRI_11,Pri_11);
        cv.put(PRI_12,Pri_12);
        cv.put(USER_ID,Usr_Id);

        // Despite the variable name, SQLiteDatabase.update returns the number of rows changed, so
        // 0 means no row exists for this Usr_Id.
        long rowId = m_DB.update(m_TABLE,cv,USER_ID + "=?",new String[]{Integer.toString(Usr_Id)});

        Close();

        return rowId;
    }

    public void loadByUserId(){

        Open();

        String selection = " SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? ";
        String[] selectionArgs = {Integer.toString(Usr_Id)};

        Cursor cu = m_DB.rawQuery(selection,selectionArgs);
        if(cu.moveToFirst()){

            // Columns are read by position, so the table must hold Pri_0 through Pri_12 in columns
            // 0 to 12 and Usr_Id in column 13; reordering the table's columns would shift every
            // value.
            Pri_0 = cu.getInt(0);
            Pri_1 = cu.getInt(1);
            Pri_2 = cu.getInt(2);
            Pri_3 = cu.getInt(3);
            Pri_4 = cu.getInt(4);
            Pri_5 = cu.getInt(5);
            Pri_6 = cu.getInt(6);
            Pri_7 = cu.getInt(7);
            Pri_8 = cu.getInt(8);
            Pri_9 = cu.getInt(9);
            Pri_10 = cu.getInt(10);
            Pri_11 = cu.getInt(11);
            Pri_12 = cu.getInt(12);

            Usr_Id = cu.getInt(13);

        }else{
           // When no row matches, Usr_Id is reset to 0 and the Pri_ fields keep whatever they
           // held, so a caller can test for Usr_Id == 0 to detect a missing row.
           Usr_Id = 0;
        }

        cu.close();

        Close();

    }

    public int deleteAllByUser(){

        String[] args = {Integer.toString(Usr_Id)};

        Open();

        // Removes every Priority row for this user and returns how many were removed.
        int  deleted = m_DB.delete(m_TABLE,USER_ID + "=?",args);

        Close();

        return deleted;
    }
}
