/*
 * Maps rows of the Debt SQLite table to and from public-field objects, using the database handle
 * m_DB and the Open()/Close() pair inherited from ASMDB. A Debt instance is both a row and a query
 * scope. Its Usr_Id, fixed in the constructor, and its Cli_Id, set by the caller, choose which
 * rows deleteAllByUser, getDeptByClient and getAnticiposByClient touch. insert writes a whole
 * batch in one transaction, and getTypeCollection gives Gson the generic list type.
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

public class Debt extends  ASMDB {
    private static final String m_TABLE = "Debt";
    /**
     * The queries use SELECT * and read results by position 0–12, so the table's first thirteen
     * columns must be these, in this order.
     */
    private static final String DEBT_ID = "Dbt_Id";
    private static final String DEBT_SUCID = "Dbt_SucId";
    private static final String DEBT_EMPRESA = "Dbt_Empresa";
    private static final String DEBT_SUCURSAL = "Dbt_Sucursal";
    private static final String DEBT_MOV = "Dbt_Mov";
    private static final String DEBT_MOVIID = "Dbt_MovId";
    private static final String DEBT_CLIENTE = "Dbt_cliente";
    private static final String DEBT_FECHAEMISION = "Dbt_FechaEmision";
    private static final String DEBT_CENCIMIENTO = "Dbt_Vencimiento";
    private static final String DEBT_REFERENCIA = "Dbt_Referencia";
    private static final String DEBT_DIASMORATORIOS = "Dbt_DiasMoratorios";
    private static final String DEBT_SALDO = "Dbt_Saldo";
    private static final String DEBT_CLIENTEId = "Cli_Id";
    private static final String USER_ID = "Usr_Id";

    public int ID;
    public int SucID;
    public String Empresa;
    public String Sucursal;
    public String Mov;
    public String MovID;
    public String Cliente;
    public String FechaEmision;
    public String Vencimiento;
    public String Referencia;
    public double DiasMoratorios;
    public double Saldo;
    public int Cli_Id;
    public int Usr_Id;
    /**
     * Neither insert nor the queries use this field, so it exists only in memory and is 0 on every
     * loaded row.
     */
    public int Selected;

    /**
     * Usr_Id filters every query and is the user value insert writes for all rows.
     */
    public Debt(int usrId){
        this.Usr_Id = usrId;
    }

    public void setContext( Context CONTEXT ){
        super.m_CONTEXT = CONTEXT;
    }

    /**
     * Runs one compiled statement per row inside a single transaction, so all rows commit
     * together. An empty list commits an empty transaction.
     */
    public void insert(ArrayList<Debt> debts){

        try{
            Open();
            m_DB.beginTransactionNonExclusive();
            SQLiteStatement insertStmt =  m_DB.compileStatement( "INSERT INTO " + m_TABLE + "(" + DEBT_ID + "," + DEBT_SUCID + "," + DEBT_EMPRESA + "," + DEBT_SUCURSAL +
                                                                 "," + DEBT_MOV + "," + DEBT_MOVIID + "," + DEBT_CLIENTE + "," + DEBT_FECHAEMISION +
                                                                 "," + DEBT_CENCIMIENTO + "," + DEBT_REFERENCIA + "," + DEBT_DIASMORATORIOS + "," + DEBT_SALDO + "," + DEBT_CLIENTEId + "," + USER_ID +") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );

            for( Debt row: debts ){
                insertStmt.bindLong( 1, row.ID);
                insertStmt.bindLong( 2, row.SucID );
                insertStmt.bindString( 3, row.Empresa );
                insertStmt.bindString( 4, row.Sucursal );
                insertStmt.bindString( 5, row.Mov );
                insertStmt.bindString( 6, row.MovID );
                insertStmt.bindString( 7, row.Cliente );
                insertStmt.bindString( 8, row.FechaEmision );
                insertStmt.bindString( 9, row.Vencimiento );
                insertStmt.bindString( 10, row.Referencia );
                insertStmt.bindDouble( 11, row.DiasMoratorios );
                insertStmt.bindDouble( 12, row.Saldo );
                insertStmt.bindLong( 13, row.Cli_Id );
                // Takes the user from this instance, not from row, so every inserted row gets the
                // caller's Usr_Id whatever the row objects hold.
                insertStmt.bindLong( 14, this.Usr_Id );

                insertStmt.execute();
                insertStmt.clearBindings();
            }
            // This is the only path that marks the batch for commit.
            m_DB.setTransactionSuccessful();
            m_DB.endTransaction();

            Log.d("DB", "insert debts");
            Close();
        }catch (SQLException e) {
            e.printStackTrace();
            // setTransactionSuccessful was not reached, so ending here rolls back every row this
            // batch already executed.
            m_DB.endTransaction();
            Close();
        }
    }

    /**
     * Deletes every row whose Usr_Id equals this instance's and returns how many went, or 0 if
     * none matched.
     */
    public int deleteAllByUser(){
        String[] args = {Integer.toString( this.Usr_Id )};
        Open();
        int affectedRows =  m_DB.delete( m_TABLE, USER_ID + "=?", args );
        Close();
        return affectedRows;
    }

    //obtener las deudas.
    public ArrayList<Debt> getDeptByClient(){

        ArrayList<Debt> deptList= new ArrayList<Debt>();

        // Set Cli_Id on this instance first. A fresh instance holds 0, so only rows with Cli_Id 0
        // would match.
        String[] args = {Integer.toString( this.Usr_Id ), Integer.toString( this.Cli_Id )};
        Open();
        Cursor c = m_DB.rawQuery( "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + DEBT_CLIENTEId + "=?", args );
        if ( c.moveToFirst() ) {
            Debt debt;
            do {
                // The Usr_Id column is not read back, so each row takes this instance's Usr_Id.
                debt = new Debt( this.Usr_Id );
                debt.ID = c.getInt( 0 );
                debt.SucID = c.getInt( 1 );
                debt.Empresa = c.getString( 2 );
                debt.Sucursal = c.getString( 3 );
                debt.Mov = c.getString( 4 );
                debt.MovID = c.getString( 5 );
                debt.Cliente = c.getString( 6 );
                debt.FechaEmision = c.getString( 7 );
                debt.Vencimiento = c.getString( 8 );
                debt.Referencia = c.getString( 9 );
                debt.DiasMoratorios = c.getDouble( 10 );
                debt.Saldo = c.getDouble( 11 );
                debt.Cli_Id = c.getInt( 12 );

                deptList.add( debt );
            } while ( c.moveToNext() );
        }
        Close();

        return deptList;
    }


    /**
     * Collects this user's and client's rows in two passes: first those whose Mov contains
     * 'Anticipo SL', then those containing 'Anticipo CFDi', so the list keeps that order. SQLite's
     * LIKE ignores ASCII case, and a Mov holding both texts appears twice.
     */
    public ArrayList<Debt> getAnticiposByClient(){

        ArrayList<Debt> anticipoList= new ArrayList<Debt>();

        String[] args = {Integer.toString( this.Usr_Id ), Integer.toString( this.Cli_Id )};
        Open();
        //recuperar primero el anticipo (Anticipo SL)
        Cursor c = m_DB.rawQuery( "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + DEBT_CLIENTEId + "=? AND " + DEBT_MOV + " LIKE '%Anticipo SL%'", args );
        if ( c.moveToFirst() ) {
            Debt debt;
            do {
                debt = new Debt( this.Usr_Id );
                debt.ID = c.getInt( 0 );
                debt.SucID = c.getInt( 1 );
                debt.Empresa = c.getString( 2 );
                debt.Sucursal = c.getString( 3 );
                debt.Mov = c.getString( 4 );
                debt.MovID = c.getString( 5 );
                debt.Cliente = c.getString( 6 );
                debt.FechaEmision = c.getString( 7 );
                debt.Vencimiento = c.getString( 8 );
                debt.Referencia = c.getString( 9 );
                debt.DiasMoratorios = c.getDouble( 10 );
                debt.Saldo = c.getDouble( 11 );
                debt.Cli_Id = c.getInt( 12 );

                anticipoList.add( debt );
            } while ( c.moveToNext() );
        }

        // Closed before c is reassigned to the second query.
        c.close();

        //despues recuperar el anticipo (Anticipo CFDi)
        c = m_DB.rawQuery( "SELECT * FROM " + m_TABLE + " WHERE " + USER_ID + "=? AND " + DEBT_CLIENTEId + "=? AND " + DEBT_MOV + " LIKE '%Anticipo CFDi%'", args );
        if ( c.moveToFirst() ) {
            Debt debt;
            do {
                debt = new Debt( this.Usr_Id );
                debt.ID = c.getInt( 0 );
                debt.SucID = c.getInt( 1 );
                debt.Empresa = c.getString( 2 );
                debt.Sucursal = c.getString( 3 );
                debt.Mov = c.getString( 4 );
                debt.MovID = c.getString( 5 );
                debt.Cliente = c.getString( 6 );
                debt.FechaEmision = c.getString( 7 );
                debt.Vencimiento = c.getString( 8 );
                debt.Referencia = c.getString( 9 );
                debt.DiasMoratorios = c.getDouble( 10 );
                debt.Saldo = c.getDouble( 11 );
                debt.Cli_Id = c.getInt( 12 );

                anticipoList.add( debt );
            } while ( c.moveToNext() );
        }
        c.close();
        Close();

        return anticipoList;
    }

    /**
     * TypeToken keeps the element type that ArrayList.class loses to erasure, so Gson builds Debt
     * objects instead of generic maps.
     */
    public static Type getTypeCollection(){
        return new TypeToken<ArrayList<Debt>>(){}.getType();
    }

}
