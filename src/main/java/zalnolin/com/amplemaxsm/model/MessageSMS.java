/*
 * Holds one SMS message: its date, address and body.
 */
package zalnolin.com.amplemaxsm.model;

import java.util.Date;

public class MessageSMS {
     public Date Msms_Date;
     public String Msms_Address;
     public String Msms_AddBody;
}
