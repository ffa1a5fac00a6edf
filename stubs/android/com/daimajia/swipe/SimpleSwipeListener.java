/*
 * Stand-in for com.daimajia.swipe.SimpleSwipeListener, which no registry serves: a listener whose
 * callbacks do nothing, for callers that override only some of them.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
