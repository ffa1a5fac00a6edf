/*
 * Stand-in for com.daimajia.swipe.SwipeLayout, which no registry serves. Written for this app from
 * its callers (custom/ListSaleProductAdapter): a row whose first child is the hidden bottom view
 * and whose last child is the surface. Dragging the surface from the right edge to the left pulls
 * the bottom view in; released past half its width the row stays open, otherwise it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right, Top, Bottom }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private View bottomView;
    private float offset;
    private float downX, downOffset;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        apply();
    }

    /** Only the right edge is used by this app: the given view is revealed from the right. */
    public void addDrag(DragEdge edge, View child) {
        bottomView = child;
        apply();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return bottomView != null ? bottomView : getChildAt(0);
    }

    private int bottomWidth() {
        View b = bottom();
        return b == null || b == surface() ? 0 : b.getWidth();
    }

    private void setOpen(boolean value) {
        offset = value ? bottomWidth() : 0;
        apply();
        if (value != open) {
            open = value;
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (value) l.onOpen(this);
                else l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = bottom();
        if (b != null && b != surface()) {
            // the bottom view sits at the right edge, under the surface
            int w = b.getMeasuredWidth();
            b.layout(getWidth() - w, 0, getWidth(), getHeight());
        }
        if (open) offset = bottomWidth();
        apply();
    }

    private void apply() {
        View s = surface();
        if (s == null) return;
        s.setTranslationX(-offset);
        View b = bottom();
        if (b != null && b != s) {
            b.setTranslationX(showMode == ShowMode.PullOut ? bottomWidth() - offset : 0);
            b.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downOffset = offset;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min(bottomWidth(), downOffset + downX - ev.getX()));
                apply();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOpen(offset > bottomWidth() / 2f);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
