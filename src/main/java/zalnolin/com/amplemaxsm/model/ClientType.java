/*
 * Keeps a user's client types in the ClientType table, using the m_DB handle and Open/Close
 * inherited from ASMDB. Rows enter only through the bulk insert, which writes a whole list in one
 * transaction, and leave through deleteAllByUser. getTypeCollection supplies the list type Gson
 * needs to build that list.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClientType extends ASMDB {

    private static final String m_TABLE = "ClientType";
    private static final String CLIENTTYPE_ID = "Ctp_Id";
    private static final String CLIENTTYPE_NAME = "Ctp_Name";
    private static final String CLIENTTYPE_KEY = "Ctp_Key";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";
    public int Ctp_Id;
    public String Ctp_Key;
    public String Ctp_Name;
    public int Cus_Id;
    public int Usr_Id;

    public ClientType(int Usr_Id) {
        this.Usr_Id = Usr_Id;
    }

    public void setContext(Context CONTEXT) {
        m_CONTEXT = CONTEXT;
    }

    /**
     * Reuses one compiled INSERT for each element inside a transaction; Usr_Id comes from this
     * instance, and a null Ctp_Key or Ctp_Name is bound as SQL NULL. On SQLException the
     * transaction ends without being marked successful, so the whole batch is rolled back.
     */
    public void insert(ArrayList<ClientType> objects) {
        try {
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement statement = m_DB.compileStatement("INSERT INTO " + m_TABLE + "("+ CLIENTTYPE_ID +"," + CLIENTTYPE_KEY +"," + CLIENTTYPE_NAME + "," + CUSTOMER_ID + "," + USER_ID + ") VALUES(?,?,?,?,?)");

            for (ClientType table : objects) {
                statement.bindLong(1, table.Ctp_Id);
                DatabaseUtils.bindObjectToProgram(statement, 2, table.Ctp_Key);
                DatabaseUtils.bindObjectToProgram(statement, 3, table.Ctp_Name);
                statement.bindLong(4, table.Cus_Id);
                statement.bindLong(5, this.Usr_Id);
                statement.execute();
                statement.clearBindings();
            }

            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert clientTypes");
            Close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Deletes every row of this Usr_Id and returns the number removed, 0 if the user had none.
     */
    public int deleteAllByUser() {
        int result;

        String[] args = new String[]{
                Integer.toString(this.Usr_Id)
        };

        Open();
        result = m_DB.delete(m_TABLE, USER_ID + "=?", args);
        Close();

        return result;
    }

    public static Type getTypeCollection() {
        return new TypeToken<ArrayList<ClientType>>() {
        }.getType();
    }
}
