/*
 * Stand-in for daimajia's SwipeLayout (the served 1.2.0 is built on the old support library, which can't
 * be had). The last child is the surface; addDrag registers the view revealed from an edge. While that
 * edge's swipe is enabled the surface can be dragged (AndroidX ViewDragHelper) up to the revealed view's
 * size; on release it opens past half way or on a fling that way, else closes. PullOut moves the revealed
 * view in with the surface, LayDown leaves it under it. Listeners hear each move and each open/close.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {Left, Right, Top, Bottom}

    public enum ShowMode {LayDown, PullOut}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final boolean[] swipeEnabled = {true, true, true, true};
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private int offset;
    private DragEdge offsetEdge;
    private boolean wasOpen;
    private boolean wasClosed = true;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Bottom, enabled);
    }

    private void setSwipeEnabled(DragEdge edge, boolean enabled) {
        swipeEnabled[edge.ordinal()] = enabled;
        requestLayout();
    }

    /** The first enabled edge with a view to reveal, or null. */
    private DragEdge currentEdge() {
        // daimajia's SwipeLayout picks the edge from the direction of each drag, so several edges
        // can work in one layout. This stub always uses the first enabled edge in Left, Right,
        // Top, Bottom order, so only that edge can be swiped.
        for (DragEdge edge : DragEdge.values()) {
            View view = dragViews.get(edge);
            if (swipeEnabled[edge.ordinal()] && view != null && view != getSurfaceView()) {
                return edge;
            }
        }
        return null;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean isHorizontal(DragEdge edge) {
        return edge == DragEdge.Left || edge == DragEdge.Right;
    }

    /** How far the surface moves to open: the revealed view's width or height. */
    private int dragDistance(DragEdge edge) {
        View view = dragViews.get(edge);
        return isHorizontal(edge) ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    /** Offset of the surface when open: positive for Left/Top, negative for Right/Bottom. */
    private int openOffset(DragEdge edge) {
        return edge == DragEdge.Left || edge == DragEdge.Top ? dragDistance(edge) : -dragDistance(edge);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        DragEdge edge = currentEdge();
        View surface = getSurfaceView();
        if (edge == null || surface == null) {
            return;
        }
        if (edge != offsetEdge) {
            // another edge took over: start closed
            offset = 0;
            offsetEdge = edge;
            wasOpen = false;
            wasClosed = true;
        }
        int l = getPaddingLeft() + (isHorizontal(edge) ? offset : 0);
        int t = getPaddingTop() + (isHorizontal(edge) ? 0 : offset);
        surface.layout(l, t, l + surface.getMeasuredWidth(), t + surface.getMeasuredHeight());
        placeDragView(edge, surface);
    }

    private void placeDragView(DragEdge edge, View surface) {
        View view = dragViews.get(edge);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        boolean pullOut = showMode == ShowMode.PullOut;
        int l = getPaddingLeft();
        int t = getPaddingTop();
        if (edge == DragEdge.Left) {
            l = pullOut ? surface.getLeft() - w : getPaddingLeft();
        } else if (edge == DragEdge.Right) {
            l = pullOut ? surface.getRight() : getWidth() - getPaddingRight() - w;
        } else if (edge == DragEdge.Top) {
            t = pullOut ? surface.getTop() - h : getPaddingTop();
        } else {
            t = pullOut ? surface.getBottom() : getHeight() - getPaddingBottom() - h;
        }
        view.layout(l, t, l + w, t + h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return currentEdge() != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentEdge() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && currentEdge() != null;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            DragEdge edge = currentEdge();
            return edge != null && isHorizontal(edge) ? dragDistance(edge) : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            DragEdge edge = currentEdge();
            return edge != null && !isHorizontal(edge) ? dragDistance(edge) : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            DragEdge edge = currentEdge();
            return edge != null && isHorizontal(edge) ? getPaddingLeft() + clamp(left - getPaddingLeft(), edge) : child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            DragEdge edge = currentEdge();
            return edge != null && !isHorizontal(edge) ? getPaddingTop() + clamp(top - getPaddingTop(), edge) : child.getTop();
        }

        private int clamp(int value, DragEdge edge) {
            int open = openOffset(edge);
            return Math.max(Math.min(0, open), Math.min(Math.max(0, open), value));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            DragEdge edge = currentEdge();
            if (edge == null) {
                return;
            }
            offset = isHorizontal(edge) ? left - getPaddingLeft() : top - getPaddingTop();
            offsetEdge = edge;
            placeDragView(edge, changedView);
            boolean open = offset != 0 && Math.abs(offset) >= Math.abs(openOffset(edge));
            boolean closed = offset == 0;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                if (wasClosed && !closed) {
                    listener.onStartOpen(SwipeLayout.this);
                }
                if (wasOpen && !open) {
                    listener.onStartClose(SwipeLayout.this);
                }
                listener.onUpdate(SwipeLayout.this, left - getPaddingLeft(), top - getPaddingTop());
                if (open && !wasOpen) {
                    listener.onOpen(SwipeLayout.this);
                }
                if (closed && !wasClosed) {
                    listener.onClose(SwipeLayout.this);
                }
            }
            wasOpen = open;
            wasClosed = closed;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            DragEdge edge = currentEdge();
            if (edge == null) {
                return;
            }
            int open = openOffset(edge);
            float velocity = isHorizontal(edge) ? xvel : yvel;
            // daimajia's SwipeLayout judges a slow release against a share that depends on whether
            // the layout was open before the drag. This stub always uses half the drag distance.
            boolean opening = Math.abs(velocity) > dragHelper.getMinVelocity()
                    ? Math.signum(velocity) == Math.signum(open) : Math.abs(offset) > Math.abs(open) / 2;
            int target = opening ? open : 0;
            int left = getPaddingLeft() + (isHorizontal(edge) ? target : 0);
            int top = getPaddingTop() + (isHorizontal(edge) ? 0 : target);
            if (dragHelper.settleCapturedViewAt(left, top)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
