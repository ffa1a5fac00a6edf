/*
 * Pairs a Shiping with its list of OrderDetail records.
 */
package zalnolin.com.amplemaxsm.model;

import java.util.ArrayList;

public class ConsultaEmbarqueDetalle {
    public Shiping shiping;
    public ArrayList<OrderDetail> orderDetail;
}
