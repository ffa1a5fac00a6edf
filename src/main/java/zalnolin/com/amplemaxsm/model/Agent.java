/*
 * Stores agents under a parent user and reads them back, optionally with a count of their free
 * authorization codes from the AuthCode table. insert writes a list under one parent in a single
 * transaction, the two readers filter on this instance's Usr_ParentId, and deleteByUserIdParent
 * removes all agents of a given parent. Every method opens and closes the database on its own, so
 * setContext must be called first.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class Agent extends ASMDB {
    public int Usr_Id;
    public String Usr_Key;
    public String Usr_FirstName;
    public String Usr_LastName;
    public String Usr_Mobile;
    public int Usr_ParentId;
    /**
     * Filled only by getByUserIdParent; stays 0 for agents read any other way.
     */
    public int Usr_CountAutorization;
    public ArrayList<AuthCode> AuthorizationCode;

    public void setContext(Context p_Context) {
        m_CONTEXT = p_Context;
    }

    private static final String m_TABLE = "Agent";
    private static final String USER_ID = "Usr_Id";
    private static final String USER_KEY = "Usr_Key";
    private static final String USER_FIRST_NAME = "Usr_FirstName";
    private static final String USER_LAST_NAME = "Usr_LastName";
    private static final String USER_MOBILE = "Usr_Mobile";
    private static final String USERPARENT_ID = "Usr_ParentId";

    /**
     * p_int_parent is bound as the parent of every row, overriding each item's own Usr_ParentId,
     * and all string fields must be non-null for bindString. An SQLException rolls back the whole
     * list.
     */
    public void insert(ArrayList<Agent> p_list, int p_int_parent) {
        try {
            final String sql = "INSERT INTO Agent(" +
                    USER_ID + "," +
                    USER_KEY + "," +
                    USER_FIRST_NAME + "," +
                    USER_LAST_NAME + "," +
                    USER_MOBILE + "," +
                    USERPARENT_ID +
                    ") VALUES(" +
                    "?,?,?,?,?,?" +
                    ")";
            Open();
            m_DB.beginTransactionNonExclusive();
            final SQLiteStatement _statement = m_DB.compileStatement(sql);
            for (Agent _obj : p_list) {
                _statement.bindLong(1, _obj.Usr_Id);
                _statement.bindString(2, _obj.Usr_Key);
                _statement.bindString(3, _obj.Usr_FirstName);
                _statement.bindString(4, _obj.Usr_LastName);
                _statement.bindString(5, _obj.Usr_Mobile);
                _statement.bindLong(6, p_int_parent);
                _statement.execute();
                _statement.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert agents");
            Close();
        } catch (SQLException e) {
            e.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Returns only agents of Usr_ParentId that have at least one AuthCode row with Aut_Activated
     * and Aut_Used both 0, one entry per agent, ordered by first name.
     */
    public ArrayList<Agent> getByUserIdParent() {
        final ArrayList<Agent> _list = new ArrayList<Agent>();
        Agent _agent;
        final String[] params = {Integer.toString(Usr_ParentId)};
        Open();
        // B.* comes first, so the agent's columns are read by position from index 0; GROUP BY
        // keeps one row per agent even when it has several free codes, and the trailing Aut_Id is
        // not read.
        String query = "SELECT B.*,A.Aut_Id from AuthCode A, " + m_TABLE + " B where A.Usr_Id = B.Usr_Id AND B." + USERPARENT_ID + "=? AND A.Aut_Activated=0 AND A.Aut_Used=0 GROUP BY A.Usr_Id ORDER BY B." + USER_FIRST_NAME;
        Cursor c = m_DB.rawQuery(query, params);
        if (c.moveToFirst()) {
            do {
                _agent = new Agent();
                _agent.Usr_Id = c.getInt(0);
                _agent.Usr_Key = c.getString(1);
                _agent.Usr_FirstName = c.getString(2);
                _agent.Usr_LastName = c.getString(3);
                _agent.Usr_Mobile = c.getString(4);
                _agent.Usr_ParentId = c.getInt(5);
                _list.add(_agent);
            } while (c.moveToNext());
        }
        c.close();
        // The database stays open for a second query per agent that counts its free codes. For
        // example, two agents with three and one free codes end with counts 3 and 1 after two
        // extra queries.
        for (int i = 0; i < _list.size(); i++) {
            String p_GetNumberAuthorization = "SELECT COUNT(Aut_Id) FROM AuthCode WHERE Usr_Id=? AND Aut_Used=0 AND Aut_Activated=0";
            String[] p_params = {Integer.toString(_list.get(i).Usr_Id)};
            c = m_DB.rawQuery(p_GetNumberAuthorization, p_params);
            if (c.moveToFirst())
                _list.get(i).Usr_CountAutorization = c.getInt(0);
            c.close();
        }
        Close();
        return _list;
    }

    /**
     * Returns every agent of Usr_ParentId whether or not it has codes, in the order SQLite returns
     * them, with Usr_CountAutorization left at 0.
     */
    public ArrayList<Agent> getByUserIdParentWithOutCodes() {
        final ArrayList<Agent> _list = new ArrayList<Agent>();
        Agent _agent;
        final String[] params = {Integer.toString(Usr_ParentId)};
        Open();
        String query = "SELECT * from " + m_TABLE + " where " + USERPARENT_ID + "=?";
        Cursor c = m_DB.rawQuery(query, params);
        if (c.moveToFirst()) {
            do {
                _agent = new Agent();
                _agent.Usr_Id = c.getInt(0);
                _agent.Usr_Key = c.getString(1);
                _agent.Usr_FirstName = c.getString(2);
                _agent.Usr_LastName = c.getString(3);
                _agent.Usr_Mobile = c.getString(4);
                _agent.Usr_ParentId = c.getInt(5);
                _list.add(_agent);
            } while (c.moveToNext());
        }
        c.close();
        Close();
        return _list;
    }

    /**
     * Deletes all agents of the given parent; the deleted row count is discarded, and the
     * instance's own Usr_ParentId is not used.
     */
    public void deleteByUserIdParent(int p_int_UserIdParent) {
        final String[] params = {Integer.toString(p_int_UserIdParent)};
        Open();
        m_DB.delete(m_TABLE, USERPARENT_ID + "=?", params);
        Close();
    }
}
