/*
 * Persists tracking rows keyed by Spt_Id in the ShipingTrack table, holding four integer flags or
 * counters, an open-order id, a date string and the owning user. find loads a row into this
 * instance's fields. insert and update write those fields back, keyed by Spt_Id, and
 * deleteAllByUser clears one user's rows. Each access method wraps its query in Open() and
 * Close().
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ShipingTrack extends ASMDB {

    private final static String m_TABLE = "ShipingTrack";

    private final static String SHIPING_TRACK_ID = "Spt_Id";
    private final static String SHIPING_TRACK_INICIO = "Spt_Inicio";
    private final static String SHIPING_TRACK_INCIDENTE = "Spt_Incidente";
    private final static String SHIPING_TRACK_FIN = "Spt_Fin";
    private final static String SHIPING_TRACK_ORDER_OPEN = "Spt_OrdenAbierta";
    private final static String SHIPING_TRACK_ORDER_OPEN_ID = "Spt_OrdenAbiertaId";
    private final static String SHIPING_TRACK_DATE = "Spt_Fecha";
    private final static String USER_ID = "Usr_Id";

    /**
     * A String key. find sets it to "0" when no row matches, so "0" serves as the not-found
     * marker.
     */
    public String Spt_Id;
    public int Spt_Inicio;
    public int Spt_Incidente;
    public int Spt_Fin;
    public int Spt_OrdenAbierta;
    public int Spt_OrdenAbiertaId;
    public String Spt_Fecha;
    public int Usr_Id;

    public void setContext(Context cntx)
    {
        m_CONTEXT = cntx;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert() {

        Open();

        ContentValues values = new ContentValues();
        // Spt_Id is trimmed before it is stored. trim throws NullPointerException on null, so
        // Spt_Id must be set first.
        values.put(SHIPING_TRACK_ID, Spt_Id.trim());
        values.put(SHIPING_TRACK_INICIO, Spt_Inicio);
        values.put(SHIPING_TRACK_INCIDENTE, Spt_Incidente);
        values.put(SHIPING_TRACK_FIN, Spt_Fin);
        values.put(SHIPING_TRACK_ORDER_OPEN, Spt_OrdenAbierta);
        values.put(SHIPING_TRACK_ORDER_OPEN_ID, Spt_OrdenAbiertaId);
        values.put(SHIPING_TRACK_DATE, Spt_Fecha);
        values.put(USER_ID, Usr_Id);

        long rowid = m_DB.insert(m_TABLE, null, values);

        Close();

        return rowid;
    }

    /**
     * Writes every field except the key onto the rows whose Spt_Id equals this instance's value,
     * and returns the number of rows changed, which is 0 when none match.
     */
    public int update() {

        ContentValues values = new ContentValues();
        values.put(SHIPING_TRACK_INICIO, Spt_Inicio);
        values.put(SHIPING_TRACK_INCIDENTE, Spt_Incidente);
        values.put(SHIPING_TRACK_FIN, Spt_Fin);
        values.put(SHIPING_TRACK_ORDER_OPEN, Spt_OrdenAbierta);
        values.put(SHIPING_TRACK_ORDER_OPEN_ID, Spt_OrdenAbiertaId);
        values.put(SHIPING_TRACK_DATE, Spt_Fecha);
        values.put(USER_ID, Usr_Id);

        Open();

        int rowUpdate = m_DB.update(m_TABLE, values, SHIPING_TRACK_ID + "=?",
                new String[] { Spt_Id });

        Close();

        return rowUpdate;
    }

    public void find(String id)
    {
        Open();

        String qry = "SELECT * FROM "+m_TABLE +" WHERE " +SHIPING_TRACK_ID+ "=?";

        String[] selectionArgs = {id};

        Cursor c = m_DB.rawQuery(qry, selectionArgs);


        // Only the first matching row is read, with columns taken by position 0 to 7 in the same
        // order as the constants.
        if (c.moveToFirst()) {
            Spt_Id = c.getString(0);
            Spt_Inicio = c.getInt(1);
            Spt_Incidente = c.getInt(2);
            Spt_Fin =  c.getInt(3);
            Spt_OrdenAbierta = c.getInt(4);
            Spt_OrdenAbiertaId = c.getInt(5);
            Spt_Fecha = c.getString(6);
            Usr_Id = c.getInt(7);
        }
        else {
            // On no match only Spt_Id changes; the other fields keep whatever they held before the
            // call.
            Spt_Id = "0";
        }
        c.close();
        Close();
    }

    /**
     * Deletes the rows of this instance's Usr_Id.
     */
    public void deleteAllByUser() {
        String[] selectionArgs = {Integer.toString(Usr_Id)};
        Open();
        m_DB.delete(m_TABLE, USER_ID + "=?", selectionArgs);
        Close();
    }
}
