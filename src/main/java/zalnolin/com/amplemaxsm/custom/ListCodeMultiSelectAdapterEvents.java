/*
 * Receives the position of a code row whose selection was bound or toggled.
 */
package zalnolin.com.amplemaxsm.custom;

public interface ListCodeMultiSelectAdapterEvents {
    public void onSelectCode(int idx);
}
