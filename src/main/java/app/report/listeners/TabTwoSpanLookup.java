package app.report.listeners;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for the second tab's grid. spanCount is read live, so a column change from onMeasure
 * applies on the next layout.
 */
public class TabTwoSpanLookup
extends GridLayoutManager.SpanSizeLookup
{
	public final TabPagerAdapter adapter;

	// Items of view type 2 take a single cell, all others fill the row
	@Override
	public int getSpanSize(int position) {
		return adapter.tabTwoAdapter.getItemViewType(position) == 2? 1 : adapter.spanCount;
	}

	public TabTwoSpanLookup(TabPagerAdapter adapter) {
		this.adapter = adapter;
	}
}
