/*
 * A long press sets repeating and posts decrementRunnable after 100 ms; returning true consumes
 * the press so no ordinary click follows.
 */
package app.calendar;

import android.view.View;

public class MinusLongClickListener implements View.OnLongClickListener {
	
	public final GoalCard owner;
	
	@Override
	public boolean onLongClick(View view) {
		this.owner.repeating = true;
		this.owner.postDelayed(this.owner.decrementRunnable, 100l);
		return true;
	}
	
	public MinusLongClickListener(final GoalCard owner) {
		this.owner = owner;
	}
}
