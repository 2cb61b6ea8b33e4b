/*
 * A full-size list item for a RecyclerView showing a centred no-connection message with the
 * no_internet icon above it, with sizes scaled through the given DisplayHelper.
 */
package app.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.util.AppUtils;
import app.display.DisplayHelper;

public class NoConnectionView extends FrameLayout {
	public NoConnectionView(Context context, DisplayHelper displayHelper) {
		super(context);
		// RecyclerView.LayoutParams let it be used directly as a list item; -1 on both axes fills
		// the list.
		setLayoutParams(new RecyclerView.LayoutParams(-1,-1));

		TextView noConnection = new TextView(getContext());
		noConnection.setPadding(displayHelper.scale(25), 0, displayHelper.scale(25), 0);
		noConnection.setTextColor(0xff32acfc);
		noConnection.setTypeface(AppUtils.getRegularTypeface(getContext()));
		noConnection.setText(getContext().getString(R.string.leaderboard_no_connection_message));
		noConnection.setGravity(Gravity.CENTER_HORIZONTAL);
		Drawable drawable = displayHelper.getDrawable(R.drawable.no_internet);
		// Compound drawables are drawn only with bounds set, here a scaled 45 px square.
		drawable.setBounds(0,0,displayHelper.scale(45),displayHelper.scale(45));
		noConnection.setCompoundDrawables(null,drawable,null,null);
		noConnection.setCompoundDrawablePadding(displayHelper.scale(10));
		displayHelper.setTextSize(noConnection, 18);
		
		FrameLayout.LayoutParams layoutParams = new LayoutParams(-2,-2);
		layoutParams.gravity = Gravity.CENTER;
		noConnection.setLayoutParams(layoutParams);
		addView(noConnection);
	}
}
