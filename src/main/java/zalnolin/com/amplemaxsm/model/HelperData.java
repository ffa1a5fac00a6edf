/*
 * Defines the SQLite schema of the local database and opens it through SQLiteOpenHelper. Each
 * table is a CREATE statement held in a string field. onCreate builds only the User table. The
 * other tables come from CreateTables, and the full-text ProductFTS table from createVirtuals,
 * both of which other code must call with an open database. Every statement uses IF NOT EXISTS, so
 * a repeated call leaves existing tables and rows untouched, and a changed column list here does
 * not alter a table already on disk. Most tables put Usr_Id in their primary key, so one device
 * can hold separate copies of the same records for several users.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HelperData extends SQLiteOpenHelper {

    private static final String m_DB_NAME = "ASM";
    /**
     * Passed to SQLiteOpenHelper with the name above: a fresh database gets onCreate, and raising
     * this number above 1 makes the platform call onUpgrade the next time an existing database is
     * opened.
     */
    private static final int m_VERSION_DB = 1;
    private static final String TAG = "HelperData";

    /**
     * One row per (Usr_Id, UTa_Id) pair, holding two groups of date columns, the second group
     * suffixed DB. Columns declared as date get NUMERIC affinity in SQLite, so values are kept as
     * text or numbers as written.
     */
    private String CREATE_UPDATETABLES = "CREATE TABLE IF NOT EXISTS [UpdateTables](" +
            "UTa_Id integer," +
            "UTa_Client date," +
            "UTa_Product date," +
            "UTa_Address date," +
            "UTa_Brand date," +
            "UTa_ClientType date," +
            "UTa_SaleCondition date," +
            "Uta_Advertising date," +
            "UTa_ConsultedDate date," +

            "UTa_ClientDB date," +
            "UTa_ProductDB date," +
            "UTa_AddressDB date," +
            "UTa_BrandDB date," +
            "UTa_ClientTypeDB date," +
            "UTa_SaleConditionDB date," +
            "Uta_AdvertisingDB date," +
            "UTa_CodesDB date," +
            "UTa_PriorityDB date," +

            "Cus_Id integer," +
            "Usr_Id integer," +

            "PRIMARY KEY (Usr_Id,UTa_Id))";

    /**
     * The key is Usr_Id alone, so each user has at most one row of the thirteen Pri_ columns.
     * Whether a second insert for the same user fails or replaces depends on the conflict clause
     * the caller uses.
     */
    private String CREATE_PRIORITIES = "CREATE TABLE IF NOT EXISTS [Priority](" +
            "Pri_0 integer," +
            "Pri_1 integer," +
            "Pri_2 integer," +
            "Pri_3 integer," +
            "Pri_4 integer," +
            "Pri_5 integer," +
            "Pri_6 integer," +
            "Pri_7 integer," +
            "Pri_8 integer," +
            "Pri_9 integer," +
            "Pri_10 integer," +
            "Pri_11 integer," +
            "Pri_12 integer," +

            "Usr_Id integer," +
            "PRIMARY KEY (Usr_Id))";


    /**
     * Usr_Id is declared integer PRIMARY KEY, which makes it an alias of the rowid. Unlike most
     * tables here, the key does not include another column, so each user id appears only once on
     * the device.
     */
    private String CREATE_USER = "CREATE TABLE IF NOT EXISTS [User](" +
            "Usr_Id integer NOT NULL PRIMARY KEY," +
            "Usr_Key text," +
            "Usr_FirstName text," +
            "Usr_LastName text," +
            "Usr_Password text," +
            "Usr_SessionToken text," +
            "Usr_InSession integer," +
            "Cus_Id integer," +
            "Usr_Demo integer)";

    /**
     * No primary key, so identical position rows can be inserted repeatedly. Coordinates are
     * stored as text.
     */
    private String CREATE_USER_TRACK = "CREATE TABLE IF NOT EXISTS [UserTrack](" +
            "Utr_Latitude text," +
            "Utr_Longitude text," +
            "Utr_Date date," +
            "Utr_CreatedDate date," +
            "Usr_Id integer)";

    /**
     * The composite key allows a profile id to be linked to a user only once.
     */
    private String CREATE_USER_PROFILE = "CREATE TABLE IF NOT EXISTS [UserProfile](" +
            "Prf_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Usr_Id,Prf_Id))";

    private String CREATE_USER_ADDRESS = "CREATE TABLE IF NOT EXISTS [UserAddress](" +
            "Add_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Usr_Id,Add_Id))";

    /**
     * Aut_Id is the rowid alias. Usr_Id is a plain column, so one code id cannot be repeated
     * across users.
     */
    private String CREATE_AUTHCODE = "CREATE TABLE IF NOT EXISTS [AuthCode](" +
            "Aut_Id integer NOT NULL PRIMARY KEY," +
            "Aut_Code text," +
            "Aut_Used boolean," +
            "Aut_DateUsed date," +
            "Aut_Comment text," +
            "Aut_VerifiedNumber text," +
            "Aut_Activated integer," +
            "Usr_Id integer)";

    /**
     * The key (Cus_Id, Usr_Id) lets the same customer row exist once for each user.
     */
    private String CREATE_CUSTOMER = "CREATE TABLE IF NOT EXISTS [Customer](" +
            "Cus_Id integer," +
            "Cus_Key text,Cus_Name text," +
            "Cus_LogoUrl text," +
            "Cus_ExpiredDate date," +
            "Cus_Param1 integer," +
            "Cus_Param2 text," +
            "Cus_Param3 date," +
            "Cus_Param4 integer," +
            "Cus_ConsultedDate date," +

            "Usr_Id integer," +
            "PRIMARY KEY (Cus_Id, Usr_Id))";

    /**
     * Usr_Id has no declared type, so SQLite gives it no affinity and stores values exactly as
     * bound. The key pairs each agent with Usr_ParentId.
     */
    private String CREATE_AGENT = "CREATE TABLE IF NOT EXISTS [Agent](" +
            "Usr_Id," +
            "Usr_Key text," +
            "Usr_FirstName text," +
            "Usr_LastName text," +
            "Usr_Mobile text," +
            "Usr_ParentId integer," +
            "PRIMARY KEY (Usr_Id, Usr_ParentId))";

    /**
     * Keyed by (Cli_Id, Usr_Id): client 5 may be stored once for user 1 and again for user 2, but
     * a second row for client 5 and user 1 conflicts. Ctp_Id and Sco_Id hold ids of ClientType and
     * SaleCondition rows, with no foreign-key constraint declared.
     */
    private String CREATE_CLIENT = "CREATE TABLE IF NOT EXISTS [Client](" +
            "Cli_Id integer," +
            "Cli_ShortName text," +
            "Cli_Name text," +
            "Cli_RequiredGPSonSale integer," +
            "Cli_ContactName text," +
            "Cli_Email text," +
            "Cli_Telephone text," +
            "Cli_GrouperField1 text," +
            "Cli_GrouperField2 text," +
            "Cli_GrouperField3 text," +
            "Cli_CURP text," +

            "Ctp_Id integer," +
            "Sco_Id integer," +
            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Cli_Id, Usr_Id))";

    /**
     * The three-column key allows several debts per client and per user. Dbt_Id 7 for client 5
     * under user 1 is unique, while the same Dbt_Id under another client is a separate row.
     */
    private String CREATE_CLIENTDEBT = "CREATE TABLE IF NOT EXISTS [Debt](" +
            "Dbt_Id integer," +
            "Dbt_SucId integer," +
            "Dbt_Empresa text," +
            "Dbt_Sucursal text," +
            "Dbt_Mov text," +
            "Dbt_MovId text," +
            "Dbt_cliente text," +
            "Dbt_FechaEmision text," +
            "Dbt_Vencimiento text," +
            "Dbt_Referencia text," +
            "Dbt_DiasMoratorios double," +
            "Dbt_Saldo double," +

            "Cli_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Dbt_Id,Cli_Id, Usr_Id))";

    /**
     * Brand, SaleCondition, ClientType, DeliveryType and SaleCanceled share one shape: id, key,
     * name, customer and user, keyed by (id, Usr_Id).
     */
    private String CREATE_BRAND = "CREATE TABLE IF NOT EXISTS [Brand](" +
            "Bnd_Id integer," +
            "Bnd_Key integer," +
            "Bnd_Name text," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Bnd_Id, Usr_Id))";

    private String CREATE_SALECONDITION = "CREATE TABLE IF NOT EXISTS [SaleCondition](" +
            "Sco_Id integer," +
            "Sco_Key integer," +
            "Sco_Name text," +
            "Sco_Days integer," +
            "Sco_Default integer," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Sco_Id, Usr_Id))";

    private String CREATE_CLIENTTYPE = "CREATE TABLE IF NOT EXISTS [ClientType](" +
            "Ctp_Id integer," +
            "Ctp_Key integer," +
            "Ctp_Name text," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Ctp_Id, Usr_Id))";

    private String CREATE_DELIVERYTYPE = "CREATE TABLE IF NOT EXISTS [DeliveryType](" +
            "Dty_Id integer," +
            "Dty_Key integer," +
            "Dty_Name text," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Dty_Id, Usr_Id))";

    private String CREATE_SALECANCELED = "CREATE TABLE IF NOT EXISTS [SaleCanceled](" +
            "Scd_Id integer," +
            "Scd_Key text," +
            "Scd_Name text," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Scd_Id, Usr_Id))";

    /**
     * Add_IdAux is part of the key, so rows that share an Add_Id are told apart by this text
     * value. Sale stores the same pair as Add_To and Add_ToAuxId.
     */
    private String CREATE_ADDRESS = "CREATE TABLE IF NOT EXISTS [Address](" +
            "Add_Id integer," +
            "Add_IdAux text," +
            "Add_Name text," +
            "Add_Address text," +
            "Add_Neighborhood text," +
            "Add_Locality text," +
            "Add_Town text," +
            "Add_ZIP text," +
            "Add_GPSLat text," +
            "Add_GPSLong text," +
            "Add_Observations text," +
            "Add_Telephone text," +
            "Add_Fax text," +
            "Add_RFC text," +
            "Add_StateId integer," +
            "Add_CountryId integer," +
            "Add_Status integer," +
            "Add_Int text," +
            "Add_Ext text," +
            "Add_Reference text," +
            "Add_Updated integer," +

            "Add_OwnerId integer," +
            "Adt_Id integer," +

            "Usr_Id integer," +
            "PRIMARY KEY (Add_Id, Add_IdAux, Usr_Id))";

    /**
     * The key includes AddParent_Id, so one child address id can appear under several parents for
     * the same user.
     */
    private String CREATE_ADDRESSCHILD = "CREATE TABLE IF NOT EXISTS [AddressChild](" +
            "Add_Id integer," +
            "Add_Name text," +
            "Add_Address text," +
            "Add_Neighborhood text," +
            "Add_Locality text," +
            "Add_Town text," +
            "Add_ZIP text," +
            "Add_GPSLat text," +
            "Add_GPSLong text," +
            "Add_Observations text," +
            "Add_Telephone text," +
            "Add_Fax text," +
            "Add_RFC text," +
            "Add_StateId integer," +
            "Add_CountryId integer," +
            "Add_Status integer," +
            "Add_Int text," +
            "Add_Ext text," +
            "Add_Reference text," +

            "Add_OwnerId integer," +
            "Adt_Id integer," +
            "AddParent_Id integer," +

            "Usr_Id integer," +
            "PRIMARY KEY (Add_Id, AddParent_Id,Usr_Id))";


    /**
     * As with Address, Cct_Aux is part of the key, and Sale stores the matching Cct_Id and Cct_Aux
     * pair.
     */
    private String CREATE_CLIENT_CONTACT = "CREATE TABLE IF NOT EXISTS [ClientContact](" +
            "Cct_Id integer," +
            "Cct_Aux text," +
            "Cct_Name text," +
            "Cct_Phone text," +
            "Cct_Email text," +
            "Cct_Status integer," +
            "Cct_Updated integer," +
            "Cli_Id integer," +

            "Usr_Id integer," +
            "PRIMARY KEY (Cct_Id, Usr_Id,Cct_Aux))";

    /**
     * Product is keyed per user. ProductDiscount, ProductPrice and ProductUnit refer to it through
     * Pro_Id.
     */
    private String CREATE_PRODUCT = "CREATE TABLE IF NOT EXISTS [Product](" +
            "Pro_Id integer," +
            "Pro_Key text," +
            "Pro_Name text," +
            "Pro_Tax1 numeric," +
            "Pro_Tax2 numeric," +
            "Pro_LowerPrice numeric," +

            "Pcd_Id integer," +
            "Bnd_Id integer," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Pro_Id, Usr_Id))";

    /**
     * An FTS3 virtual table, usable with MATCH queries. FTS3 ignores the declared column types and
     * has no PRIMARY KEY, so nothing stops duplicate rows. It repeats the Product columns except
     * Pro_LowerPrice.
     */
    private String CREATE_PRODUCT_FTS = "CREATE VIRTUAL TABLE IF NOT EXISTS [ProductFTS] USING fts3(" +
            "Pro_Id integer," +
            "Pro_Key text," +
            "Pro_Name text," +
            "Pro_Tax1 numeric," +
            "Pro_Tax2 numeric," +

            "Pcd_Id integer," +
            "Bnd_Id integer," +

            "Cus_Id integer," +
            "Usr_Id integer)";

    /**
     * The key (Pro_Id, Usr_Id) leaves out Sco_Id, so a user holds one discount row per product. A
     * second row for the same product with another Sco_Id conflicts.
     */
    private String CREATE_PRODUCT_DISCOUNT = "CREATE TABLE IF NOT EXISTS [ProductDiscount](" +
            "Pds_Offer Float," +
            "Pds_SaleCondition Float," +
            "Pds_Volume Float," +
            "Pds_VolumeCond integer," +

            "Pro_Id integer," +
            "Sco_Id integer," +
            "Usr_Id integer," +
            "DataVersion text," +
            "DataValidDate date," +
            "PRIMARY KEY (Pro_Id, Usr_Id))";

    /**
     * Prices are keyed by client type as well, so product 3 can carry one price for Ctp_Id 1 and
     * another for Ctp_Id 2 under the same user.
     */
    private String CREATE_PRODUCT_PRICE = "CREATE TABLE IF NOT EXISTS [ProductPrice](" +
            "Ppr_Unity text," +
            "Ppr_Price numeric," +
            "Ppr_NetPrice numeric," +

            "Pro_Id integer," +
            "Ctp_Id integer," +
            "Usr_Id integer," +
            "DataVersion text," +
            "DataValidDate date," +
            "PRIMARY KEY (Pro_Id, Ctp_Id, Usr_Id))";

    /**
     * Unit names are part of the key, so each product has at most one row per unit name per user.
     */
    private String CREATE_PRODUCT_UNIT = "CREATE TABLE IF NOT EXISTS [ProductUnit](" +
            "Pun_Name text," +
            "Pun_Factor numeric," +

            "Pro_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Pun_Name, Pro_Id, Usr_Id))";

    /**
     * Header of a sale. Sale lines live in SaleDetail under the same Sal_Id and Usr_Id.
     */
    private String CREATE_SALE = "CREATE TABLE IF NOT EXISTS [Sale](" +
            "Sal_Id integer," +
            "Sal_Date date," +
            "Sal_RequiredDate date," +
            "Sal_ExpiredDate date," +
            "Sal_Phone text," +
            "Sal_Contact text," +
            "Sal_Folio text," +
            "Sal_Taxes numeric," +
            "Sal_Amount numeric," +
            "Sal_Invoice integer," +
            "Sal_Obs text," +
            "Sal_Priority text," +
            "Sal_Status int," +

            "Sco_Id integer," +
            "Dty_Id integer," +
            "Add_To integer," +
            "Add_ToAuxId text," +
            "Add_From integer," +

            "Cli_Id integer," +
            "Cct_Id integer," +
            "Cct_Aux text," +

            "Cus_Id integer," +
            "Usr_Id integer," +
            "PRIMARY KEY (Sal_Id, Usr_Id))";

    /**
     * Lines are numbered by Sdt_Consec within a sale. The key (Sal_Id, Sdt_Consec, Usr_Id) rejects
     * two lines with the same number in one sale.
     */
    private String CREATE_SALE_DETAIL = "CREATE TABLE IF NOT EXISTS [SaleDetail](" +
            "Sdt_Id integer," +
            "Sdt_Consec integer," +
            "Sdt_Unit text," +
            "Sdt_Quantity numeric," +
            "Sdt_Factor numeric," +
            "Sdt_Price numeric," +
            "Sdt_RealPrice numeric," +
            "Sdt_Amount numeric," +
            "Sdt_Discount numeric," +
            "Sdt_Tax1 numeric," +
            "Sdt_Tax2 numeric," +
            "Aut_Code text," +
            "Aut_Comment text," +
            "Pro_Key text," +
            "Pro_Name text," +

            "Aut_Id integer," +
            "Pro_Id integer," +
            "Sal_Id integer," +

            "Usr_Id integer," +
            "PRIMARY KEY (Sal_Id, Sdt_Consec, Usr_Id))";

    /**
     * Ads_Id is the rowid alias, unique across all users.
     */
    private String CREATE_ADVERTISING = "CREATE TABLE IF NOT EXISTS [Advertising](" +
            "Ads_Id integer NOT NULL PRIMARY KEY," +
            "Ads_Type integer," +
            "Ads_urlImage text," +
            "Ads_Consec integer," +
            "Ads_Status integer," +

            "Cus_Id integer," +
            "Usr_Id integer)";

    /**
     * No key, so nothing limits the number of rows per user.
     */
    private String CREATE_ADVERTISING_TIME = "CREATE TABLE IF NOT EXISTS [AdvertisingTime](" +
            "AdsT_1 integer," +
            "AdsT_2 integer," +
            "AdsT_3 integer," +
            "AdsT_4 integer," +
            "AdsT_5 integer," +
            "AdsT_DateReset date," +
            "Usr_Id integer)";

    /**
     * Spt_Id is text, and together with Usr_Id it forms the key.
     */
    private String CREATE_SHIPINGTRACK = "CREATE TABLE IF NOT EXISTS [ShipingTrack](" +
            "Spt_Id text," +
            "Spt_Inicio integer," +
            "Spt_Incidente integer," +
            "Spt_Fin integer," +
            "Spt_OrdenAbierta integer," +
            "Spt_OrdenAbiertaId integer," +
            "Spt_Fecha date," +

            "Usr_Id integer," +
            "PRIMARY KEY (Spt_Id, Usr_Id))";


    /**
     * No database is opened here. SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase or getReadableDatabase call, and the null factory means default cursors
     * are used.
     */
    public HelperData(  Context context) {
        super(context, m_DB_NAME, null, m_VERSION_DB);
    }

    /**
     * Runs only when the database file is first created, and builds just the User table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_USER);
    }

    /**
     * CREATE_USER uses IF NOT EXISTS, so an existing User table and its rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Users");
        sqLiteDatabase.execSQL(CREATE_USER);
    }


    /**
     * Running this more than once is harmless because of IF NOT EXISTS, and CreateTables already
     * runs the same statement.
     */
    public void createVirtuals(SQLiteDatabase db) {
        db.execSQL(CREATE_PRODUCT_FTS);

        Log.i(TAG, "Create table ProductFTS");
    }
    /**
     * No IF EXISTS here, so ProductFTS must exist; otherwise execSQL throws an SQLException.
     */
    public void dropVirtuals(SQLiteDatabase db) {
        db.execSQL("DROP TABLE ProductFTS");

        Log.i(TAG, "drop table ProductFTS");
    }

    /**
     * Runs each CREATE in turn without a transaction of its own. If one statement throws, the
     * tables created before it remain and the later ones are skipped.
     */
    public void CreateTables(SQLiteDatabase db) {

        db.execSQL(CREATE_USER);
        Log.i(TAG, "Create table User");

        db.execSQL(CREATE_USER_TRACK);
        Log.i(TAG, "Create table User Track");

        db.execSQL(CREATE_USER_PROFILE);
        Log.i(TAG, "Create table User Profile");

        db.execSQL(CREATE_USER_ADDRESS);
        Log.i(TAG, "Create table User Address");

        db.execSQL(CREATE_AUTHCODE);
        Log.i(TAG, "Create table AuthCode");

        db.execSQL(CREATE_UPDATETABLES);
        Log.i(TAG, "Create table UpdateTables");

        db.execSQL(CREATE_CUSTOMER);
        Log.i(TAG, "Create table Customer");

        db.execSQL(CREATE_AGENT);
        Log.i(TAG, "Create table Agent");

        db.execSQL(CREATE_CLIENT);
        Log.i(TAG, "Create table Client");

        db.execSQL(CREATE_CLIENT_CONTACT);
        Log.i(TAG, "Create table ClientContact");

        db.execSQL(CREATE_CLIENTDEBT);
        Log.i(TAG, "Create table ClientDebt");

        db.execSQL(CREATE_BRAND);
        Log.i(TAG, "Create table Brand");

        db.execSQL(CREATE_SALECONDITION);
        Log.i(TAG, "Create table SaleCondition");

        db.execSQL(CREATE_CLIENTTYPE);
        Log.i(TAG, "Create table ClientType");

        db.execSQL(CREATE_DELIVERYTYPE);
        Log.i(TAG, "Create table DeliveryType");

        db.execSQL(CREATE_SALECANCELED);
        Log.i(TAG, "Create table SaleCanceled");

        db.execSQL(CREATE_ADDRESS);
        Log.i(TAG, "Create table Address");

        db.execSQL(CREATE_ADDRESSCHILD);
        Log.i(TAG, "Create table AddressChild");

        db.execSQL(CREATE_PRODUCT);
        Log.i(TAG, "Create table Product");

        db.execSQL(CREATE_PRODUCT_FTS);
        Log.i(TAG, "Create table ProductFTS");

        db.execSQL(CREATE_PRODUCT_DISCOUNT);
        Log.i(TAG, "Create table ProductDiscount");

        db.execSQL(CREATE_PRODUCT_PRICE);
        Log.i(TAG, "Create table ProductPrice");

        db.execSQL(CREATE_PRODUCT_UNIT);
        Log.i(TAG, "Create table ProductUnit");

        db.execSQL(CREATE_SALE);
        Log.i(TAG, "Create table Sale");

        db.execSQL(CREATE_SALE_DETAIL);
        Log.i(TAG, "Create table SaleDetail");

        db.execSQL(CREATE_ADVERTISING);
        Log.i(TAG, "Create table Advertising");

        db.execSQL(CREATE_ADVERTISING_TIME);
        Log.i(TAG, "Create table Advertising Time");

        db.execSQL(CREATE_PRIORITIES);
        Log.i(TAG, "Create table Priority");

        db.execSQL(CREATE_SHIPINGTRACK);
        Log.i(TAG, "Create table ShipingTrack");

    }
}
