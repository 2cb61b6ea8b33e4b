/*
 * A TextView showing the no_results message on the f_friend_bg background, sized and styled
 * through the SearchLayout's getRes().
 */
package app.calendar;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.util.AppUtils;
import app.display.DisplayHelper;

public class NoResultsView extends TextView {
	public NoResultsView(SearchLayout adapter) {
		super(adapter.getContext());
		// LinearLayout params fix the width at a scaled 285 with a scaled 10 margin on each side,
		// so the parent must be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adapter.getRes().scale(285),-2);
		layoutParams.leftMargin = layoutParams.rightMargin = adapter.getRes().scale(10);
		setLayoutParams(layoutParams);
		DisplayHelper.setBackgroundDrawable(this, adapter.getRes().getDrawable(R.drawable.f_friend_bg));
		setTextColor(Color.BLACK);
		setTypeface(AppUtils.getLightTypeface(getContext()));
		setText(getContext().getString(R.string.no_results));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(0, adapter.getRes().scale(20), 0, adapter.getRes().scale(20));
		adapter.getRes().setTextSize(this, 26);
	}
}
