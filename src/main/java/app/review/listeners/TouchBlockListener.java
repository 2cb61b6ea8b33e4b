/*
 * Consumes every touch event by returning true, so the view's own touch handling does not run.
 */
package app.review.listeners;

import android.view.MotionEvent;
import android.view.View;

public class TouchBlockListener implements View.OnTouchListener {
	public TouchBlockListener(TabController tabController) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
