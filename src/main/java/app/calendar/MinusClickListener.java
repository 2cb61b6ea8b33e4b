/*
 * Each tap lowers the card's goal by 500 through GoalCard.decrementGoal, which also updates both
 * buttons.
 */
package app.calendar;

import android.view.View;

public class MinusClickListener implements View.OnClickListener {
	
	public final GoalCard owner;
	
	@Override
	public void onClick(View view) {
		GoalCard.decrementGoal(this.owner);
	}
	
	public MinusClickListener(final GoalCard owner) {
		this.owner = owner;
	}
}
