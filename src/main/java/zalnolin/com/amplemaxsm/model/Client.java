/*
 * Keeps clients in the local SQLite table Client, each scoped by Usr_Id. The batch insert and the
 * read methods use one fixed column order, 0 to 14: Cli_Id, Cli_ShortName, Cli_Name,
 * Cli_RequiredGPSonSale, Cli_ContactName, Cli_Email, Cli_Telephone, the three grouper fields,
 * Cli_CURP, Ctp_Id, Sco_Id, Cus_Id, Usr_Id. getById also joins the SaleCondition table and builds
 * the SaleCondition field from columns 15 to 21. searchByName returns new Client objects, while
 * the load methods fill this instance in place.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Client extends ASMDB
{
    private static final String m_TABLE      = "Client";
    private static final String CLIENT_ID = "Cli_Id";
    private static final String CLIENT_SHORTNAME = "Cli_ShortName";
    private static final String CLIENT_NAME = "Cli_Name";
    private static final String CLIENT_REQUIREDGPS_ON_SALE = "Cli_RequiredGPSonSale";
    private static final String CLIENTTYPE_ID = "Ctp_Id";
    private static final String SALECONDITION_ID = "Sco_Id";
    private static final String CUSTOMER_ID = "Cus_Id";
    private static final String USER_ID = "Usr_Id";
    private static final String CLIENT_CONTACTNAME = "Cli_ContactName";
    private static final String CLIENT_EMAIL = "Cli_Email";
    private static final String CLIENT_TELEPHONE = "Cli_Telephone";
    private static final String CLIENT_GROUPERFIELD1 = "Cli_GrouperField1";
    private static final String CLIENT_GROUPERFIELD2 = "Cli_GrouperField2";
    private static final String CLIENT_GROUPERFIELD3 = "Cli_GrouperField3";
    private static final String CLIENT_CURP = "Cli_CURP";

    public int Cli_Id;
    public String Cli_ShortName;
    public String Cli_Name;
    public int Cli_RequiredGPSonSale;
    public int Ctp_Id;
    public int Sco_Id;
    public int Cus_Id;
    public int Usr_Id;
    public String Cli_ContactName;
    public String Cli_Email;
    public String Cli_Telephone;
    public String Cli_GrouperField1;
    public String Cli_GrouperField2;
    public String Cli_GrouperField3;
    public String Cli_CURP;

    /**
     * No method in this class fills these lists, so they stay as set elsewhere.
     */
    public ArrayList<Address> Addresses;
    public ArrayList<Debt> Debts;
    public ArrayList<ClientContact> ClientContacts;

    /**
     * Set only by getById, from the joined SaleCondition row.
     */
    public SaleCondition SaleCondition;

    public Client(final int Usr_ID)
    {
        this.Usr_Id = Usr_ID;
    }
    public void setContext(Context m_CONTEXT) {
        this.m_CONTEXT = m_CONTEXT;
    }
    /**
     * Needs Cli_Id and Usr_Id set first. The join is an inner join on Sco_Id, so a client without
     * a matching SaleCondition row reads as not found and Cli_Id becomes 0. Any exception is
     * caught and not rethrown, and Close still runs after it.
     */
    public void getById()
    {
        String userId = Integer.toString(Usr_Id);
        String clientId = Integer.toString(Cli_Id);
        String[] selectionArgs = {userId, clientId};
        Open();
        try {
            Cursor cursor = m_DB.rawQuery("SELECT A.*,B.* FROM Client A, SaleCondition B WHERE A.Usr_Id=? AND A.Cli_Id=? AND A.Sco_Id = B.Sco_Id", selectionArgs);

            if (cursor.moveToFirst()) {
                Cli_Id = cursor.getInt(0);
                Cli_ShortName = cursor.getString(1);
                Cli_Name = cursor.getString(2);
                Cli_RequiredGPSonSale = cursor.getInt(3);
                Cli_ContactName = cursor.getString(4);
                Cli_Email = cursor.getString(5);
                Cli_Telephone = cursor.getString(6);
                Cli_GrouperField1 = cursor.getString(7);
                Cli_GrouperField2 = cursor.getString(8);
                Cli_GrouperField3 = cursor.getString(9);
                Cli_CURP = cursor.getString(10);

                Ctp_Id = (cursor.getInt(11));
                Sco_Id = (cursor.getInt(12));
                Cus_Id = (cursor.getInt(13));
                Usr_Id = cursor.getInt(14);

                // A new SaleCondition object on every successful load. Its fields follow the
                // client's 15 columns in the A.*,B.* result: 15 Sco_Id, 16 Sco_Key, 17 Sco_Name,
                // 18 Sco_Days, 19 Sco_Default, 20 Cus_Id, 21 Usr_Id.
                SaleCondition = new SaleCondition(Usr_Id);

                SaleCondition.Sco_Id = cursor.getInt(15);
                SaleCondition.Sco_Key = cursor.getString(16);
                SaleCondition.Sco_Name = cursor.getString(17);
                SaleCondition.Sco_Days = cursor.getInt(18);
                SaleCondition.Sco_Default = cursor.getInt(19);
                SaleCondition.Cus_Id = cursor.getInt(20);
                SaleCondition.Usr_Id = cursor.getInt(21);
            }
            else {
                Cli_Id = 0;
            }
            cursor.close();
        }catch (Exception ex)
        {
            String msg = ex.getMessage();
        }
        Close();


    }
    /**
     * Returns this user's clients whose Cli_Name matches, as new objects without SaleCondition or
     * lists filled. An empty list means no match.
     */
    public ArrayList<Client> searchByName(final String Name)
    {
        Client clientTemp = new Client(Usr_Id);
        Address addressTemp = new Address(Usr_Id);
        ArrayList<Client> list = new ArrayList<Client>();

        // The pattern is "%" plus Name, so it matches names ending in Name. For example, Name
        // "Store" matches "Main Store" but not "Store Ten". SQLite LIKE ignores ASCII case by
        // default, and a null Name becomes the text "%null".
        String[] selectionArgs = {Integer.toString(Usr_Id), "%" + Name};
        addressTemp.setContext(this.m_CONTEXT);

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM Client WHERE Usr_Id=? AND Cli_Name LIKE ?", selectionArgs);
        if (cursor.moveToFirst()) {
            do {

                clientTemp = new Client(Usr_Id);
                clientTemp.Cli_Id = cursor.getInt(0);
                clientTemp.Cli_ShortName = cursor.getString(1);
                clientTemp.Cli_Name = cursor.getString(2);
                clientTemp.Cli_RequiredGPSonSale = cursor.getInt(3);
                clientTemp.Cli_ContactName = cursor.getString(4);
                clientTemp.Cli_Email = cursor.getString(5);
                clientTemp.Cli_Telephone = cursor.getString(6);
                clientTemp.Cli_GrouperField1 = cursor.getString(7);
                clientTemp.Cli_GrouperField2 = cursor.getString(8);
                clientTemp.Cli_GrouperField3 = cursor.getString(9);
                clientTemp.Cli_CURP = cursor.getString(10);

                clientTemp.Ctp_Id = (cursor.getInt(11));
                clientTemp.Sco_Id = (cursor.getInt(12));
                clientTemp.Cus_Id = (cursor.getInt(13));
                clientTemp.Usr_Id = cursor.getInt(14);
                list.add(clientTemp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Close();
        return list;
    }
    /**
     * Inserts the batch in one transaction under this instance's Usr_Id. An SQLException ends it
     * without success, discarding every row of the call.
     */
    public void insert(final ArrayList<Client> clients)
    {
        try
        {
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement stmt = m_DB.compileStatement("INSERT INTO " + m_TABLE + "(" + CLIENT_ID + "," + CLIENT_SHORTNAME + "," + CLIENT_NAME + "," + CLIENT_REQUIREDGPS_ON_SALE + "," + CLIENT_CONTACTNAME + "," + CLIENT_EMAIL + "," + CLIENT_TELEPHONE + "," + CLIENT_GROUPERFIELD1 + "," + CLIENT_GROUPERFIELD2 + "," + CLIENT_GROUPERFIELD3 + "," + CLIENT_CURP + "," + CLIENTTYPE_ID + "," + SALECONDITION_ID + "," + CUSTOMER_ID + "," + USER_ID + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (Client client : clients)
            {
                stmt.bindLong(1, client.Cli_Id);
                // Short name and name go in as given and must be non-null, since bindString
                // rejects null. The optional text fields below fall back to an empty string
                // instead.
                stmt.bindString(2, client.Cli_ShortName);
                stmt.bindString(3, client.Cli_Name);
                stmt.bindDouble(4, client.Cli_RequiredGPSonSale);
                stmt.bindString(5, client.Cli_ContactName == null? "":client.Cli_ContactName);
                stmt.bindString(6, client.Cli_Email == null? "": client.Cli_Email );
                stmt.bindString(7, client.Cli_Telephone==null? "": client.Cli_Telephone );
                stmt.bindString(8, client.Cli_GrouperField1==null? "": client.Cli_GrouperField1);
                stmt.bindString(9, client.Cli_GrouperField2==null? "": client.Cli_GrouperField2);
                stmt.bindString(10,client.Cli_GrouperField3==null? "": client.Cli_GrouperField3);
                stmt.bindString(11, client.Cli_CURP==null? "": client.Cli_CURP);

                stmt.bindLong(12, client.Ctp_Id);
                stmt.bindLong(13, client.Sco_Id);
                stmt.bindLong(14, client.Cus_Id);
                // Uses this instance's Usr_Id for every row, not client.Usr_Id.
                stmt.bindLong(15, Usr_Id);
                stmt.execute();
                stmt.clearBindings();
            }
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();
            Log.d("DB","insert clients");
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
     * Deletes all of this user's clients and returns the removed row count, 0 when there were
     * none.
     */
    public int deleteAllByUser()
    {
        String[] whereArgs = new String[]{Integer.toString(Usr_Id)};
        int count = 0;
        Open();
        count = m_DB.delete(m_TABLE,"Usr_Id=?",whereArgs);
        Close();
        return count;
    }
    /**
     * Supplies the generic type ArrayList<Client> so Gson can parse a JSON array of clients.
     */
    public static Type getTypeCollection() {
        return new TypeToken< ArrayList<Client> >() { }.getType();
    }
    /**
     * Reads the client by Cli_Id and Usr_Id without the SaleCondition join. When no row matches
     * nothing changes, so Cli_Id keeps the requested id instead of becoming 0 as in getById.
     */
    public void loadById()
    {
        String clientId = Integer.toString(Cli_Id);
        String userId = Integer.toString(Usr_Id);
        String[] selectionArgs = {clientId, userId};

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM Client WHERE Cli_Id=? AND Usr_Id=?", selectionArgs);

        if (cursor.moveToFirst()) {
            Cli_Id = cursor.getInt(0);
            Cli_ShortName = cursor.getString(1);
            Cli_Name = cursor.getString(2);
            Cli_RequiredGPSonSale = cursor.getInt(3);

            Cli_ContactName = cursor.getString(4);
            Cli_Email = cursor.getString(5);
            Cli_Telephone = cursor.getString(6);
            Cli_GrouperField1 = cursor.getString(7);
            Cli_GrouperField2 = cursor.getString(8);
            Cli_GrouperField3 = cursor.getString(9);
            Cli_CURP = cursor.getString(10);

            Ctp_Id = (cursor.getInt(11));
            Sco_Id = (cursor.getInt(12));
            Cus_Id = (cursor.getInt(13));
            Usr_Id = cursor.getInt(14);
        }
        cursor.close();
        Close();
    }
    /**
     * Filters on Cli_Id alone, so a row of any user can load, and Usr_Id is replaced with the
     * row's owner. On a miss every field keeps its previous value.
     */
    public void loadByIdOnly()
    {
        String clientId = Integer.toString(Cli_Id);
        String[] selectionArgs = {clientId};

        Open();
        Cursor cursor = m_DB.rawQuery("SELECT * FROM Client WHERE Cli_Id=?", selectionArgs);

        if (cursor.moveToFirst()) {
            Cli_Id = cursor.getInt(0);
            Cli_ShortName = cursor.getString(1);
            Cli_Name = cursor.getString(2);
            Cli_RequiredGPSonSale = cursor.getInt(3);

            Cli_ContactName = cursor.getString(4);
            Cli_Email = cursor.getString(5);
            Cli_Telephone = cursor.getString(6);
            Cli_GrouperField1 = cursor.getString(7);
            Cli_GrouperField2 = cursor.getString(8);
            Cli_GrouperField3 = cursor.getString(9);
            Cli_CURP = cursor.getString(10);

            Ctp_Id = (cursor.getInt(11));
            Sco_Id = (cursor.getInt(12));
            Cus_Id = (cursor.getInt(13));
            Usr_Id = cursor.getInt(14);
        }
        cursor.close();
        Close();
    }
}
