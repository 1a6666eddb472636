/*
 * Lays out every adapter row as a child, side by side, and shifts them left by a scroll offset.
 * The offset is changed by drags through a GestureDetector. Adapter changes only mark the children
 * stale; onLayout rebuilds them, measures each to its natural width, clamps the scroll to the
 * content, and places them. Taps and long presses are mapped to a child index, which is also the
 * adapter position.
 */
package com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways by dragging. Every row of the adapter is made
 * as a child (the lists it shows are short); a tap reports an item click and a long press an item
 * long click, as ListView does.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter m_adapter;
    /**
     * Pixels the row is scrolled left. onLayout clamps it to 0 up to total child width minus view
     * width.
     */
    private int m_s32ScrollX;
    /**
     * Starts true, so the first layout builds the children.
     */
    private boolean m_bIsDataChanged = true;
    private final GestureDetector m_gestureDetector;

    /**
     * A change or an invalidation only marks the children stale and asks for a layout; the rebuild
     * happens in onLayout.
     */
    private final DataSetObserver m_dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            m_bIsDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector go on to report scrolls, taps and long
                // presses for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the content moves left.
                // Clamping waits for the next layout.
                m_s32ScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int s32Index = childIndexAt(e);
                if (s32Index >= 0) {
                    // The child index equals the adapter position because the children are built
                    // in adapter order, one per row.
                    performItemClick(getChildAt(s32Index), s32Index, m_adapter.getItemId(s32Index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int s32Index = childIndexAt(e);
                if (s32Index >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(s32Index),
                            s32Index, m_adapter.getItemId(s32Index));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return m_adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(m_dataObserver);
        }
        m_adapter = adapter;
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(m_dataObserver);
        }
        // A new adapter starts at the left edge; the forced onChanged makes the next layout
        // rebuild the children.
        m_s32ScrollX = 0;
        m_dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (m_adapter == null) {
            return;
        }
        int s32Height = bottom - top;
        if (m_bIsDataChanged) {
            m_bIsDataChanged = false;
            // Each row is built fresh with no convertView, so the work grows with the adapter's
            // count on every data change.
            removeAllViewsInLayout();
            for (int i = 0; i < m_adapter.getCount(); i++) {
                View child = m_adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                // Width is unbounded so each child takes its natural width; height is capped at
                // this view's height.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(s32Height, MeasureSpec.AT_MOST));
            }
        }
        int s32Total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            s32Total += getChildAt(i).getMeasuredWidth();
        }
        // Example: children 150, 200 and 250 wide in a 400 view give scroll range 0..200. When the
        // content is narrower than the view, the upper bound is negative and the max makes it 0.
        m_s32ScrollX = Math.max(0, Math.min(m_s32ScrollX, s32Total - (right - left)));
        int s32X = -m_s32ScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(s32X, 0, s32X + child.getMeasuredWidth(), child.getMeasuredHeight());
            s32X += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a drag that starts on a child
        // still scrolls. The event counts as handled if either the detector or a child took it.
        boolean bHandled = m_gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || bHandled;
    }

    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            // Hit rects are in this view's coordinates, as are the event's x and y. The first
            // match wins, and a touch past the last child gives -1.
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }
}
