/*
 * A paging scroll listener for a RecyclerView. On each scroll it compares the item count with the
 * count it last saw and calls onLoadMore when the last fully visible row nears the end. It also
 * reports through onTopChanged whether the first row is fully visible. The loading flag blocks
 * further requests until the item count grows.
 */
package app.chat.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	
	public int currentPage = 0, previousTotal = 0;
	public boolean loading = true;
	
	public LinearLayoutManager layoutManager;
	
	public EndlessScrollListener(LinearLayoutManager layoutManager){
		this.layoutManager = layoutManager;
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		
		int totalItemCount = layoutManager.getItemCount();
		int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
		
		// A shrinking count, such as a cleared list, restarts paging at page 0. At zero items,
		// loading stays set until items arrive.
		if(totalItemCount < previousTotal) {
			currentPage = 0;
			previousTotal = totalItemCount;
			if(totalItemCount == 0)
				loading = true;
		}
		
		if(loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
		}
		
		// Request the next page once the end is within three items
		if(!loading && (lastCompletelyVisibleItem + 3 > totalItemCount)) {
			// With 20 items, this fires once the last fully visible index reaches 18, because 18 +
			// 3 > 20. The page number is advanced before the call, so the first request is for
			// page 1.
			currentPage++;
			
			onLoadMore(currentPage, totalItemCount);
			loading = true;
		}
		
		int completelyFirstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
		
		onTopChanged(completelyFirstVisibleItem == 0);
	}
	
	public abstract void onTopChanged(boolean atTop);
	public abstract void onLoadMore(int currentPage, int totalItemCount);
}
