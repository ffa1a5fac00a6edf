/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter, which no registry serves: a
 * RecyclerView adapter whose rows are SwipeLayouts, one open at a time.
 */
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeItemManager;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeItemManager.LayoutIds {

    public SwipeItemManager mItemManger = new SwipeItemManager(this);

    @Override
    public abstract int getSwipeLayoutResourceId(int position);

    /** Opens the row at position when it is next bound; the caller's notifyItemChanged binds it. */
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
