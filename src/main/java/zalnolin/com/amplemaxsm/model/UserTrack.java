/*
 * Persists timestamped latitude and longitude readings for a user in the UserTrack table and reads
 * them back as UserTrack objects. Dates are written and parsed as text in the pattern yyyy-MM-dd
 * HH:mm:ss, so insert and getByUserId must keep the same format. deleteAllByUser removes every
 * reading for the instance's Usr_Id, and getTypeCollection supplies the list type that Gson needs.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UserTrack extends ASMDB {

    public String Utr_Latitude;
    public String Utr_Longitude;
    public Date Utr_Date;
    public Date Utr_CreatedDate;
    public int Usr_Id;


    private static final String m_TABLE = "UserTrack";
    private static final String USER_ID = "Usr_Id";
    private static final String USER_TRACK_LAT = "Utr_Latitude";
    private static final String USER_TRACK_LNG = "Utr_Longitude";
    private static final String USER_TRACK_DATE = "Utr_Date";
    private static final String USER_TRACK_CREATEDDATE = "Utr_CreatedDate";

    public UserTrack(int idUser) {
        this.Usr_Id = idUser;
    }

    public void setContext(Context context) {
        m_CONTEXT = context;
    }

    public long insert() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ContentValues values = new ContentValues();
        long i = 0;
        try {


            Open();
            values.put(USER_TRACK_LAT, this.Utr_Latitude);
            values.put(USER_TRACK_LNG, this.Utr_Longitude);
            values.put(USER_TRACK_DATE, formatter.format(this.Utr_Date));
            values.put(USER_TRACK_CREATEDDATE, formatter.format(this.Utr_CreatedDate));
            values.put(USER_ID, this.Usr_Id);
            // Any exception while formatting or inserting, such as a null Utr_Date, is only logged
            // and leaves the return value at 0. A failed SQLite insert that throws no exception
            // returns -1.
            i = m_DB.insert(m_TABLE, null, values);

        } catch (Exception e) {
            Log.d("GPS", "Error save GPS " + e.getMessage());
        }

        // Close runs on both the normal path and the exception path.
        Close();
        return i;
    }


    public ArrayList<UserTrack> getByUserId(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String[] aux = new String[]{Integer.toString(this.Usr_Id)};
        ArrayList<UserTrack> tracks = new ArrayList<>();
        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM " + m_TABLE + " WHERE "
                + "Usr_Id=?", aux);

        if (cursor.moveToFirst()) {
            do{
                try {
                    UserTrack track = new UserTrack(this.Usr_Id);
                    // Columns are read by position 0 to 3, so the table must start with latitude,
                    // longitude, date and created date. Every track gets this instance's Usr_Id.
                    track.Utr_Latitude = cursor.getString(0);
                    track.Utr_Longitude = cursor.getString(1);
                    track.Utr_Date = formatter.parse(cursor.getString(2));
                    track.Utr_CreatedDate = formatter.parse(cursor.getString(3));
                    tracks.add(track);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            while (cursor.moveToNext());
        }

        cursor.close();
        Close();
        return tracks;
    }


    public int deleteAllByUser() {
        int i = 0;
        String[] aux = new String[]{Integer.toString(this.Usr_Id)};
        Open();
        // Returns the number of rows removed, which is 0 when the user has none.
        i = m_DB.delete(m_TABLE, USER_ID + "=?", aux);
        Close();
        return i;
    }

    //Returns the Gson type of a list of UserTrack, used to parse JSON collections.
    public static Type getTypeCollection(){
        // The anonymous TypeToken subclass keeps the ArrayList<UserTrack> type argument at
        // runtime, which a plain class literal would lose to erasure.
        Type collectionType = new TypeToken<ArrayList<UserTrack>>(){}.getType();
        return collectionType;
    }


}
