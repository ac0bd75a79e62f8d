/*
 * Extends ListView with two views that it measures, lays out and draws itself instead of holding
 * them as children: a pinned header and an IndexBarView. After each layout, and on each scroll
 * through the adapter's listener, configureHeaderView asks the adapter for the header's state and
 * text and positions it. Touches from the bar's left edge rightwards go to the bar, which calls
 * filterList to jump to a section.
 */
package com.elvomex.handofgod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list that draws a pinned section header over its top and an index bar along its right edge,
 * both only while its adapter is a PinnedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private IndexBarView mIndexBarView;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View headerView) {
        mHeaderView = headerView;
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        requestLayout();
    }

    private PinnedHeaderAdapter getPinnedAdapter() {
        return getAdapter() instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) getAdapter() : null;
    }

    /**
     * Shows the section of the given first visible row in the header, pushed up by the next
     * section's row.
     */
    public void configureHeaderView(int position) {
        PinnedHeaderAdapter adapter = getPinnedAdapter();
        if (mHeaderView == null || adapter == null) {
            mHeaderVisible = false;
            return;
        }
        int state = adapter.getPinnedHeaderState(position);
        mHeaderVisible = state != IPinnedHeader.PINNED_HEADER_GONE;
        if (!mHeaderVisible) {
            return;
        }
        adapter.configurePinnedHeader(mHeaderView, position);
        // The header is not a child, so it is measured here: exactly the list width, with any
        // height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeaderView.getMeasuredHeight();
        int top = 0;
        View firstView = getChildAt(0);
        // When the first row's bottom rises above the header's bottom, the header moves up by the
        // overlap: header 60 px and row bottom 40 px give top -20.
        if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && firstView != null && firstView.getBottom() < height) {
            top = firstView.getBottom() - height;
        }
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIndexBarView != null) {
            // The width from the bar's layout params is used as an exact pixel size, so the bar
            // needs layout params before layout; it spans the full height at the right edge.
            int width = mIndexBarView.getLayoutParams().width;
            mIndexBarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            mIndexBarView.layout(getWidth() - width, 0, getWidth(), getHeight());
        }
        // Re-running the header set-up after layout fits the header to the current width and first
        // row even before any scroll.
        configureHeaderView(getFirstVisiblePosition());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getPinnedAdapter() == null) {
            return;
        }
        if (mHeaderView != null && mHeaderVisible) {
            // Drawn after the rows, so the header and the bar paint over them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
        if (mIndexBarView != null) {
            drawChild(canvas, mIndexBarView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The comparison uses the bar's left from the last layout; such an event skips the rows
        // entirely, and the bar's return value stands for the list.
        if (mIndexBarView != null && getPinnedAdapter() != null && ev.getX() >= mIndexBarView.getLeft()) {
            return mIndexBarView.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the list to the row of the section that the index bar was touched on.
     */
    @Override
    public void filterList(float interpolatedY, int visibleItemCount, String firstChar) {
        PinnedHeaderAdapter adapter = getPinnedAdapter();
        if (adapter != null) {
            // Only the letter is used, the Y and count are ignored, and an unknown letter leaves
            // the list where it is.
            int position = adapter.getSectionPosition(firstChar);
            if (position >= 0) {
                setSelection(position);
            }
        }
    }
}
