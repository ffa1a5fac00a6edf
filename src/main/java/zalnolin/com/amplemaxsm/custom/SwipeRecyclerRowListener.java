/*
 * Row callbacks for decrement, increment and delete, each taking the row index.
 */
package zalnolin.com.amplemaxsm.custom;

public interface SwipeRecyclerRowListener {

    void onItemMinus(int idx);

    void onItemPlus(int idx);

    void onItemDelete(int idx);
}
