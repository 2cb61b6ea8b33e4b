package app.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.model.CalendarDate;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

/**
 * Header of the home feed: the speedometer with today's total steps and distance, and below it
 * the leaderboard row around the user (the timeline badges). The row is mParts, which stays
 * invisible until the feed fades it in.
 */
public class HomeScreenView extends LinearLayout {

	// same blue as the speedometer's dial, so the row continues it
	private static final int ROW_COLOR = 0xff083871;

	public final MainActivity activity;
	public final DisplayHelper helper;
	public final SpeedometerView planetView;
	public final FriendsTimelineRow leaderboardView;
	public final View mParts;

	public HomeScreenView(MainActivity activity, DisplayHelper helper) {
		super(activity);
		this.activity = activity;
		this.helper = helper;
		setOrientation(VERTICAL);
		setBackgroundColor(0xff32acfc);
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		planetView = new SpeedometerView(activity);
		planetView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.dp(290)));
		addView(planetView);

		leaderboardView = new FriendsTimelineRow(activity);
		leaderboardView.setBackgroundColor(ROW_COLOR);
		leaderboardView.setPadding(0, helper.dp(5), 0, helper.dp(10));
		leaderboardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(leaderboardView);

		mParts = leaderboardView;
		mParts.setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the speedometer from the values it shows to today's totals. When they are the same it
	 * just settles there without the run animation.
	 */
	public void updateValues() {
		int steps = MediaHelper.calendarSource.getSteps();
		float distance = MediaHelper.calendarSource.getDistance();
		planetView.animateToSpeed(planetView.toSpeed, planetView.toValue, steps, distance);
	}

	/**
	 * Reloads the leaderboard row with the users' step totals of the current period, the same
	 * ranking the large widget shows.
	 */
	public void updateBadge() {
		long[] range = MediaHelper.calendarSource.getBounds(new CalendarDate(), 2);
		leaderboardView.setItems(AppUtils.loadStepTotals(range[0], range[1]));
	}

	public void refresh() {
		updateValues();
		updateBadge();
	}

	/**
	 * The data has become ready after the panel was shown.
	 */
	public void onDismiss() {
		refresh();
	}
}
