/*
 * Callback through which a list adapter reports the selected row's position.
 */
package zalnolin.com.amplemaxsm.custom;

public interface ListCodeSelectAdapterEvents {
    void onSelectCode(int position);
}
