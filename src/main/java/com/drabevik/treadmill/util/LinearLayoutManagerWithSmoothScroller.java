/*
 * Makes smooth scrolls of a linear layout manager end with the target item aligned at the start of
 * the list, rather than stopping as soon as it becomes visible. Each smoothScrollToPosition call
 * builds a new TopSmoothScroller. That scroller asks the outer manager for the scroll direction
 * and snaps the target to the start.
 */
package com.drabevik.treadmill.util;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        TopSmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * An inner, non-static class, so computeScrollVectorForPosition can use the enclosing
     * manager's orientation and layout direction.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        public TopSmoothScroller(Context context) {
            super(context);
        }

        // Aligns the target item with the top of the list
        @Override
        public int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

    }
}
