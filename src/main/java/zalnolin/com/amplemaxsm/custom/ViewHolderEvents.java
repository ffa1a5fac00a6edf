/*
 * Callback that reports which row index was clicked.
 */
package zalnolin.com.amplemaxsm.custom;

public interface ViewHolderEvents {

    void onItemClick(int idx);
}
