/*
 * Carries one client's credit figures for a company and currency: whether credit is limited, the
 * balance, the available credit and the limit. It extends ASMDB and names matching table columns,
 * but its sole method only stores the context in the inherited field.
 */
package zalnolin.com.amplemaxsm.model;

import android.content.Context;

public class CteCredito extends ASMDB {

    private static final String m_TABLE = "CteCredito";
    private static final String CTE_CREDITO_EMPRESA = "Empresa";
    private static final String CTE_CREDITO_CLIENTE = "Cliente";
    private static final String CTE_CREDITO_MONEDA = "Moneda";
    private static final String CTE_CREDITO_CREDITOCONLIMITE = "CreditoConLimite";
    private static final String CTE_CREDITO_SALDO = "Saldo";
    private static final String CTE_CREDITO_CREDITODISPONIBLE = "CreditoDisponible";
    private static final String CTE_CREDITO_CREDITOLIMITE = "CreditoLimite";
    public String Empresa;
    public String Cliente;
    public String Moneda;
    public boolean CreditoConLimite;
    public double Saldo;
    public double CreditoDisponible;
    public double CreditoLimite;

    public void setContext(Context CONTEXT) {
        m_CONTEXT = CONTEXT;
    }
}
