/*
 * Adds the same spacing on all four sides of every RecyclerView item, so two neighbours end up
 * twice the spacing apart.
 */
package app.calendar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap between items
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams
                 = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.getViewLayoutPosition();
        rect.set(0, 0, 0, 0);
        // This replaces the zeroed rect set on the line before.
        rect.set(spacing, spacing, spacing, spacing);
    }
}
