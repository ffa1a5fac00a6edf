/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package zalnolin.com.amplemaxsm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="zalnolin.com.amplemaxsm.permission.C2D_MESSAGE";
  }
}
