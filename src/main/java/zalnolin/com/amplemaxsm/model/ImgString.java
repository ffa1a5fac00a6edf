/*
 * Pairs a display text with an Android resource id, stored boxed as Integer.
 */
package zalnolin.com.amplemaxsm.model;

public class ImgString {
   public String Text;
   public Integer ImgResourceId;

    public ImgString(String strText, int imgResource)
    {
        Text = strText;
        ImgResourceId = imgResource;
    }
}
