package app.imaging;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public int dividerHeight;
	public Paint dividerPaint;

	public DividerItemDecoration(int height) {
		this.dividerHeight = height;
		this.dividerPaint = new Paint();
		this.dividerPaint.setStyle(Paint.Style.FILL);
		this.dividerPaint.setColor(Color.LTGRAY);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
		outRect.set(0, 0, 0, 0);
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
		// No divider above the first item
		if ((holder != null ? holder.getAdapterPosition() : -1) == 0) {
			return;
		}
		// Reserves the gap that onDraw() paints into.
		outRect.top = this.dividerHeight;
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		// Visits every attached child and skips only adapter position 0, since the first attached
		// child is not always adapter position 0 after scrolling.
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) == 0) {
				continue;
			}
			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Fills the dividerHeight band just above the child's top margin, the space reserved
			// in getItemOffsets.
			int top = (child.getTop() - params.topMargin) - this.dividerHeight;
			canvas.drawRect(left, top, right, this.dividerHeight + top, this.dividerPaint);
		}
	}
}
