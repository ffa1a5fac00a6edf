/*
 * Part of the stand-in for the swipe library, which no registry serves: keeps which row of a list
 * is open, so that at most one is, and restores that state on recycled rows.
 */
package com.daimajia.swipe;

import android.view.View;

public class SwipeItemManager {

    public interface LayoutIds {
        int getSwipeLayoutResourceId(int position);
    }

    private final LayoutIds ids;
    private int openPosition = -1;
    private SwipeLayout openLayout;

    public SwipeItemManager(LayoutIds ids) {
        this.ids = ids;
    }

    public void bindView(View view, final int position) {
        final SwipeLayout layout = view.findViewById(ids.getSwipeLayoutResourceId(position));
        if (layout == null) return;
        if (layout.getTag(layout.getId()) == null) {
            layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout l) {
                    if (openLayout != null && openLayout != l) openLayout.close();
                    openLayout = l;
                    openPosition = (Integer) l.getTag(l.getId());
                }

                @Override
                public void onClose(SwipeLayout l) {
                    if (openLayout == l) {
                        openLayout = null;
                        openPosition = -1;
                    }
                }
            });
        }
        layout.setTag(layout.getId(), position);
        if (position == openPosition) {
            openLayout = layout;
            layout.open();
        } else {
            if (openLayout == layout) openLayout = null;
            layout.close();
        }
    }

    public void openItem(int position) {
        if (openLayout != null) openLayout.close();
        openPosition = position;
    }

    public void closeAllItems() {
        if (openLayout != null) openLayout.close();
        openLayout = null;
        openPosition = -1;
    }
}
