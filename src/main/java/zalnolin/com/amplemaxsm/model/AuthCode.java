/*
 * Keeps authorization codes in the local SQLite table AuthCode. Each instance is both a row value
 * and the holder of the keys (Usr_Id, Aut_Id, Aut_Code) that pick rows. Every database method
 * brackets its work with the inherited Open and Close calls and uses m_DB in between. Load methods
 * copy the first matching row into this instance and set Aut_Id to 0 when nothing matches. List
 * methods return new instances. Dates travel as text in the pattern yyyy-MM-dd HH:mm:ss, formatted
 * on write and parsed on read.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AuthCode  extends ASMDB
{

    private static final String m_TABLE      = "AuthCode";
    private static final String USER_ID = "Usr_Id";



    /**
     * insert and update use these names. The read methods use positions 0 to 7 instead and depend
     * on the table's columns being in the order Aut_Id, Aut_Code, Aut_Used, Aut_DateUsed,
     * Aut_Comment, Aut_VerifiedNumber, Aut_Activated, Usr_Id.
     */
    private static final String AUTHCODE_ID = "Aut_Id";
    private static final String AUTHCODE_CODE = "Aut_Code";
    private static final String AUTHCODE_USED = "Aut_Used";
    private static final String AUTHCODE_ACTIVATED = "Aut_Activated";
    private static final String AUTHCODE_DATEUSED = "Aut_DateUsed";
    private static final String AUTHCODE_COMMENT = "Aut_Comment";
    private static final String AUTHCODE_VERIFIEDNUMBER = "Aut_VerifiedNumber";

    public int Aut_Id;
    public String Aut_Code;
    /**
     * Stored as 1 for true and 0 for false. Reads treat only 1 as true, so any other stored number
     * loads as false.
     */
    public boolean Aut_Used;
    public int Aut_Activated;
    public Date Aut_DateUsed;
    /**
     * Kept only in memory. None of the statements in this class write or read it, and the
     * constructor starts it at 0.
     */
    public int Aut_Selected;
    public String  Aut_Comment;
    public String Aut_VerifiedNumber;

    public int Usr_Id;

    public AuthCode(final int Usr_ID)
    {
        this.Usr_Id = Usr_ID;
        this.Aut_Selected = 0;

    }
    public void setContext(Context m_CONTEXT) {
        this.m_CONTEXT = m_CONTEXT;
    }
    /**
     * Writes every element of Codes in one transaction under this instance's Usr_Id. An empty list
     * commits an empty transaction and adds nothing.
     */
    public void insert(final ArrayList<AuthCode> Codes)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try
        {
            Open();
            // One transaction for the whole batch. Rows commit together only when
            // setTransactionSuccessful runs, and the catch ends the transaction without it, so an
            // SQLException discards every row of this call.
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement stmt = m_DB.compileStatement("INSERT INTO " + m_TABLE + "(" + AUTHCODE_ID + "," + AUTHCODE_CODE + "," + AUTHCODE_USED + "," + AUTHCODE_DATEUSED + "," + AUTHCODE_COMMENT + "," + AUTHCODE_VERIFIEDNUMBER + "," + AUTHCODE_ACTIVATED + "," + USER_ID + ") VALUES(?,?,?,?,?,?,?,?)");
            for (AuthCode auth : Codes)
            {
                stmt.bindLong(1, auth.Aut_Id);
                stmt.bindString(2, auth.Aut_Code);
                stmt.bindDouble(3, auth.Aut_Used?1:0) ;
                // Aut_DateUsed must be non-null on each element, because SimpleDateFormat.format
                // throws NullPointerException on null.
                stmt.bindString(4, formatter.format(auth.Aut_DateUsed));

                // SQLiteStatement.bindString rejects null, so a missing comment is stored as an
                // empty string. Aut_VerifiedNumber on the next line has no such default and must
                // be set.
                stmt.bindString(5, auth.Aut_Comment == null ? "" : auth.Aut_Comment);
                stmt.bindString(6, auth.Aut_VerifiedNumber);
                stmt.bindLong(7, auth.Aut_Activated);
                // Binds the Usr_Id of this instance, not auth.Usr_Id. For example, calling insert
                // on an AuthCode built with user 7 stores every row under user 7, whatever the
                // elements carry.
                stmt.bindLong(8, Usr_Id);

                stmt.execute();
                // Clears the bound values before the next row so nothing from one code carries
                // into the next.
                stmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB","insert Auth Codes");
            Close();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Rewrites the row whose Usr_Id and Aut_Id equal this instance's fields and returns how many
     * rows SQLiteDatabase.update changed, 0 when none matched. Aut_VerifiedNumber is not in the
     * values, so the stored one is kept. Aut_DateUsed must be non-null for the formatter.
     */
    public long update()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long result ;

        Open();

        ContentValues values = new ContentValues();
        values.put(AUTHCODE_CODE, Aut_Code);
        values.put(AUTHCODE_USED, Aut_Used ? 1 : 0);
        values.put(AUTHCODE_ACTIVATED, Aut_Activated);
        values.put(AUTHCODE_DATEUSED, formatter.format(Aut_DateUsed));
        values.put(AUTHCODE_COMMENT, Aut_Comment);
        values.put(USER_ID, Usr_Id);

        result = m_DB.update(m_TABLE, values, "Usr_Id=? AND Aut_Id=?", new String[]{Integer.toString(Usr_Id),Integer.toString(Aut_Id)});

        Close();


        return result;
    }

    /**
     * The query matches only Aut_Id 0 for this user, so Aut_Id reads 0 afterwards both when a row
     * was found and when none was.
     */
    public void loadFirstByUserId()
    {
        String[] selectionArgs = {Integer.toString(Usr_Id)};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM AuthCode WHERE Usr_Id=? AND Aut_Id=0", selectionArgs);

        if (cursor.moveToFirst()) {

            try {
                Aut_Id = cursor.getInt(0);
                Aut_Code = cursor.getString(1);
                Aut_Used = (cursor.getInt(2) == 1? true:false);
                // If the stored text does not parse, ParseException skips the rest of the block.
                // Aut_Id, Aut_Code and Aut_Used then hold the row's values, while the later fields
                // keep whatever this instance had before.
                Aut_DateUsed = formatter.parse(cursor.getString(3));
                Aut_Comment = cursor.getString(4);
                Aut_VerifiedNumber = cursor.getString(5);
                Aut_Activated = (cursor.getInt(6));
                Usr_Id = cursor.getInt(7);
            }catch (ParseException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            Aut_Id = 0;
        }

        cursor.close();
        Close();
    }
    /**
     * Aut_Code and Usr_Id must be set first; they select the row. When several rows match, only
     * the first returned is loaded.
     */
    public void loadByUserIdAuthCode()
    {
        String[] selectionArgs = {Integer.toString(Usr_Id),Aut_Code};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM AuthCode WHERE Usr_Id=? AND Aut_Code=?", selectionArgs);

        if (cursor.moveToFirst()) {

            try {
                Aut_Id = cursor.getInt(0);
                Aut_Code = cursor.getString(1);
                Aut_Used = (cursor.getInt(2) == 1? true:false);
                Aut_DateUsed = formatter.parse(cursor.getString(3));
                Aut_Comment = cursor.getString(4);
                Aut_VerifiedNumber = cursor.getString(5);
                Aut_Activated = (cursor.getInt(6));
                Usr_Id = cursor.getInt(7);
            }catch (ParseException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            Aut_Id = 0;
        }

        cursor.close();
        Close();
    }
    /**
     * Filters on Aut_Id alone, so it can load another user's code, and Usr_Id is then overwritten
     * with that row's owner.
     */
    public void loadByAuthId()
    {
        String[] selectionArgs = {Integer.toString(Aut_Id)};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM AuthCode WHERE Aut_Id=?", selectionArgs);

        if (cursor.moveToFirst()) {

            try {
                Aut_Id = cursor.getInt(0);
                Aut_Code = cursor.getString(1);
                Aut_Used = (cursor.getInt(2) == 1 ? true : false);
                Aut_DateUsed = formatter.parse(cursor.getString(3));
                Aut_Comment = cursor.getString(4);
                Aut_VerifiedNumber = cursor.getString(5);
                Aut_Activated = (cursor.getInt(6));
                Usr_Id = cursor.getInt(7);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        else
        {
            Aut_Id = 0;
        }
        cursor.close();
        Close();
    }

    /**
     * Returns codes for this user that are neither used nor activated, each as a new AuthCode. An
     * empty list means no match.
     */
    public ArrayList<AuthCode> getByUserId()
    {
        AuthCode codeTemp = new AuthCode(Usr_Id);
        ArrayList<AuthCode> list = new ArrayList<AuthCode>();

        String[] selectionArgs = {Integer.toString(Usr_Id)};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM AuthCode WHERE Usr_Id=? AND Aut_Used=0 AND Aut_Activated=0", selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                try {

                    codeTemp = new AuthCode(Usr_Id);
                    codeTemp.Aut_Id = cursor.getInt(0);
                    codeTemp.Aut_Code = cursor.getString(1);
                    codeTemp.Aut_Used = (cursor.getInt(2) == 1? true:false);
                    codeTemp.Aut_DateUsed = formatter.parse(cursor.getString(3));
                    codeTemp.Aut_Comment = cursor.getString(4);
                    codeTemp.Aut_VerifiedNumber = cursor.getString(5);
                    codeTemp.Aut_Activated = (cursor.getInt(6));
                    codeTemp.Usr_Id = cursor.getInt(7);
                    // Reached only when the date parsed, so a row with an unparsable Aut_DateUsed
                    // is left out of the list rather than added half-filled.
                    list.add(codeTemp);

                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();



        return list;
    }
    /**
     * Same row mapping as getByUserId, but keeps codes that are activated (Aut_Activated 1) and
     * still unused.
     */
    public ArrayList<AuthCode> getByUserIdActivated()
    {
        AuthCode codeTemp = new AuthCode(Usr_Id);
        ArrayList<AuthCode> list = new ArrayList<AuthCode>();

        String[] selectionArgs = {Integer.toString(Usr_Id)};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM AuthCode WHERE Usr_Id=? AND Aut_Activated=1 AND Aut_Used=0", selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                try {

                    codeTemp = new AuthCode(Usr_Id);
                    codeTemp.Aut_Id = cursor.getInt(0);
                    codeTemp.Aut_Code = cursor.getString(1);
                    codeTemp.Aut_Used = (cursor.getInt(2) == 1? true:false);
                    codeTemp.Aut_DateUsed = formatter.parse(cursor.getString(3));
                    codeTemp.Aut_Comment = cursor.getString(4);
                    codeTemp.Aut_VerifiedNumber = cursor.getString(5);
                    codeTemp.Aut_Activated = (cursor.getInt(6));
                    codeTemp.Usr_Id = cursor.getInt(7);
                    list.add(codeTemp);

                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();



        return list;
    }
    /**
     * Removes unused codes of every user, whatever their activation or Usr_Id. Used codes stay.
     */
    public void deleteAll()
    {
        Open();
        m_DB.delete(m_TABLE,"Aut_Used=0",null);
        Close();
    }

    /**
     * Narrower than deleteAll: only this user's codes that are both unused and not activated, so
     * activated or used codes survive.
     */
    public void deleteByUserId()
    {
        String[] whereArgs = new String[]{Integer.toString(Usr_Id)};
        Open();
        m_DB.delete(m_TABLE,"Aut_Used=0 AND Aut_Activated=0 AND Usr_Id=?",whereArgs);
        Close();
    }
    /**
     * Gson needs this Type to deserialize a JSON array into ArrayList<AuthCode>, since the element
     * type is erased at runtime. The anonymous TypeToken subclass captures it.
     */
    public static Type getTypeCollection() {
        return new TypeToken< ArrayList<AuthCode> >() { }.getType();
    }
}
