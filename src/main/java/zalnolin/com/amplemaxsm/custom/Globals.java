package zalnolin.com.amplemaxsm.custom;

import android.app.Application;

/**
 * Application-wide fields shared between screens for the product search. They live only in memory,
 * so they reset when the process restarts.
 */
public class Globals extends Application {

    //<editor-fold desc="VARIABLES">
    //<editor-fold desc="PROD.SEARCH">

    //Se utilizan para indicar individualmente el proceso que se desea realizar

    //Corresponde a una enumeracion de estados para la busqueda de productos.
    //Estados posibles:

    ////1=Solicitud de producto
    ////2=Cotizacion
    ////3=Concurso
    ////4=Prestamo
    ////5=Activos
    public int SEARCH_PRODUCT_CASE;

    //Contiene el id relacionado al valor que se debe regresar en la busqueda
    public int SEARCH_PRODUCT_ID_VALUE;

    //Contiene los caracteres de busqueda de producto
    public String SEARCH_PRODUCT_QUERY_VALUE;

    //Contiene un entero 0 o 1 para saber si se debe devolver automatico la respusta de los productos
    public int IS_RETURN_FROM_SEARCH_PRODUCT;
    //</editor-fold>

    //</editor-fold>
}
