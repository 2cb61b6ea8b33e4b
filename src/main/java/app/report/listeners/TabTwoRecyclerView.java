/*
 * Grid list for the second achievement tab that sets its column count from its own measured width.
 * It stores the result in the pager adapter's shared spanCount, which the second span lookup uses
 * for rows that fill the width.
 */
package app.report.listeners;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TabTwoRecyclerView
extends RecyclerView
{
	public final GridLayoutManager layoutManager;
	public final TabPagerAdapter adapter;

	public TabTwoRecyclerView(TabPagerAdapter adapter, Context context, GridLayoutManager layoutManager) {
		super(context, null);
		this.adapter = adapter;
		this.layoutManager = layoutManager;
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		// As many columns of cellSize as fit, but at least two
		int measuredWidth = getMeasuredWidth();
		// For example, a width of 654 with a cellSize of 327 gives exactly 2 columns; a width of
		// 1000 gives 3.
		int newSpan = Math.max(2, measuredWidth/adapter.cellSize);

		// Rebinding happens only when the count differs from the shared value or from this grid's
		// layout manager.
		if (newSpan != adapter.spanCount || newSpan != layoutManager.getSpanCount()) {
			adapter.spanCount = newSpan;
			layoutManager.setSpanCount(newSpan);
			adapter.tabTwoAdapter.notifyDataSetChanged();
		}
	}
}
