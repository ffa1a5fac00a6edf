/*
 * Stores links between a user and address ids in the UserAddress table. It offers a bulk insert
 * for a list and a lookup of one link by user. Both methods open the inherited database connection
 * and close it when they are done.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class UserAddress extends ASMDB {
    public int Usr_Id;

    public int Add_Id;

    private static final String m_TABLE = "UserAddress";
    private static final String USER_ID = "Usr_Id";
    private static final String ADDRESS_ID = "Add_Id";

    public UserAddress(int idUser) {
        this.Usr_Id = idUser;
    }

    public void setContext(Context context) {
        m_CONTEXT = context;
    }


    public void insert(ArrayList<UserAddress> addresses) {
        try {
            Open();
            // All rows go into one transaction. A SQLException ends it without
            // setTransactionSuccessful, so none of the batch is kept.
            m_DB.beginTransactionNonExclusive();
            String sql = "INSERT INTO " + m_TABLE + '(' + ADDRESS_ID + ',' + USER_ID + ") VALUES(?,?)";
            SQLiteStatement statement = m_DB.compileStatement(sql);
            for (UserAddress a : addresses) {
                statement.bindLong(1, a.Add_Id);
                // The user id comes from this instance, so each list element contributes only its
                // Add_Id.
                statement.bindLong(2, this.Usr_Id);

                statement.execute();
                // The compiled statement is reused for every row, so its bindings are cleared
                // before the next row is bound.
                statement.clearBindings();

            }

            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB", "insert user Address");
            Close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            m_DB.endTransaction();
            Close();
        }
    }

    public void loadByUserId() {
        String[] aux = new String[]{Integer.toString(this.Usr_Id)};
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                + "Usr_Id=?", aux);

        // Only the first matching row is read; Add_Id 0 means the user has no address link.
        if (cursor.moveToFirst()) {
            this.Add_Id = cursor.getInt(0);
            this.Usr_Id = cursor.getInt(1);
        } else {
            this.Add_Id = 0;
        }

        cursor.close();
        Close();
    }
}
