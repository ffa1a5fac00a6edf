/*
 * Base for the table models: Open builds a HelperData from m_CONTEXT, which must be set first, and
 * keeps its writable database in m_DB; Close closes the helper.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ASMDB {
    // SQLite database
    public SQLiteDatabase m_DB;
    // Helper
    public HelperData m_HELPERDATA;
    // Context
    public Context m_CONTEXT;

    public void Open() {
        // Obtain DB
        m_HELPERDATA = new HelperData(m_CONTEXT);
        m_DB = m_HELPERDATA.getWritableDatabase();
    }

    public void Close() {
        m_HELPERDATA.close();
    }
}
