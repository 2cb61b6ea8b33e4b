/*
 * Builds the header of a profile screen that compares the current user with a chosen friend. It
 * shows two step counters at the top, a title, a StepsPager chart, and a row of period tabs plus a
 * custom-range button. Tab clicks, refresh and session timestamps choose a ranking mode through
 * setActiveSection, which restyles the controls and reconfigures the chart. The chart reports back
 * through updateStats, which fills the counters and title and animates the progress values on the
 * parent's avatar view. setFriend must run before refresh, which otherwise throws.
 */
package app.calendar;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.sync.PrefStore;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.ui.pager.StepsPager;
import app.util.AppUtils;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ViewProfileScreenActivity;

/**
 * Serves as its own click listener for the tabs and as the StepsPager callback handed to the chart
 * in the constructor.
 */
public class ProfileHeaderView extends RelativeLayout implements View.OnClickListener, StepsPager.Callback
{
	public final TextView titleText;

	/**
	 * leftStats holds the current user's figures and rightStats the friend's; updateStats writes
	 * the primary text of both.
	 */
	public final CompoundAdView leftStats;
	public final CompoundAdView rightStats;

	public final TextView weeklyTab;
	public final TextView monthlyTab;
	public final TextView yearlyTab;	
	public final ImageView customRangeButton;
	
	public final StepsPager chart;
	
	public final DisplayHelper dimens;
	/**
	 * May be null; updateStats checks it before reaching the avatar view.
	 */
	public final ProfileLayout parentSections;
	/**
	 * Both the constructor and setFriend assign the self entry from friendsStore here, not the
	 * friend passed to setFriend. It can be null at construction.
	 */
	public Tile friend;

	public ProfileHeaderView(ToggleScrollView parent, RelativeLayout content, ProfileLayout sections, DisplayHelper di)
	{
		super(parent.getContext());
		
		dimens = di;
		friend = MediaHelper.friendsStore.getSelfFriend(); 
		
		parentSections = sections;
		DisplayHelper.setBackground(this, new ColorDrawable(0xFFFFFFFF));
		
		
		// header		
		CompoundAdView.Options statsOptions = new CompoundAdView.Options();
		statsOptions.centered 			= false;
		statsOptions.compactFont 		= true;
		statsOptions.imageSize 			= dimens.dpToPx(30);
		statsOptions.primaryTextColor 	= 0xFF32ACFC;
		statsOptions.primaryTextSize 	= 12;
		statsOptions.secondaryTextColor = 0xFF868686;
		statsOptions.secondaryTextSize 	= 10;
		// A missing self entry leaves the left counter without an image until setFriend supplies
		// one.
		statsOptions.image				= friend == null ? null : friend.getImage();
		statsOptions.strokeWidth		= dimens.dpToPx(3);
		statsOptions.strokeColor		= 0xFF32ACFC;
		
		leftStats = new CompoundAdView(getContext(), statsOptions);
		leftStats.setSecondaryText(getContext().getString(R.string.steps_upper_case));
		// Each counter is 30 dp tall, matching imageSize, and is pinned to a top corner 12 dp in
		// from the side and 5 dp down.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, dimens.dpToPx(30));		
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.leftMargin = dimens.dpToPx(12);
		rlp.topMargin = dimens.dpToPx(5);

		leftStats.setLayoutParams(rlp);
		addView(leftStats);		
		
		statsOptions = new CompoundAdView.Options();
		statsOptions.compactFont 		= true;
		statsOptions.centered 			= false;
		// Mirror of the left counter: the image sits on the right and the accent is orange. This
		// options object sets no image, so setFriend provides it later.
		statsOptions.imageOnRight		= true;
		statsOptions.imageSize 			= dimens.dpToPx(30);
		statsOptions.primaryTextColor 	= 0xFFFF8400;
		statsOptions.primaryTextSize 	= 12;
		statsOptions.secondaryTextColor = 0xFF868686;
		statsOptions.secondaryTextSize 	= 10;
		statsOptions.strokeWidth		= dimens.dpToPx(3);
		statsOptions.strokeColor		= 0xFFFF8400;
		
		rightStats = new CompoundAdView(getContext(), statsOptions);
		rightStats.setSecondaryText(getContext().getString(R.string.steps_upper_case));
		rlp = new RelativeLayout.LayoutParams(-2, dimens.dpToPx(30));		
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.rightMargin = dimens.dpToPx(12);
		rlp.topMargin = dimens.dpToPx(5);
		rightStats.setLayoutParams(rlp);
		addView(rightStats);

		// body title
		titleText = new TextView(getContext());		
		titleText.setSingleLine();
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setTypeface(AppUtils.getRegularTypeface(getContext()));
		titleText.setTextColor(0xFF717171);
		dimens.setTextSize(titleText, 12);
		// Width is capped at 220 dp, and single-line text beyond that is ellipsized at the end.
		titleText.setMaxWidth(dimens.dpToPx(220));
		
		rlp = new RelativeLayout.LayoutParams(-2, -2); 		
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = dimens.dpToPx(18);
		
		titleText.setLayoutParams(rlp);
		addView(titleText);
		
		// chart	
		chart = new StepsPager(parent, dimens, this);
		// A generated id lets the tab row be placed BELOW the chart.
		chart.setId(DeviceInfo.generateViewId());
		
		rlp = new RelativeLayout.LayoutParams(-1, dimens.dpToPx(160));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.topMargin = dimens.dpToPx(45);
		
		chart.setLayoutParams(rlp);
		addView(chart);
		
		// tabs
		final LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		
		rlp = new RelativeLayout.LayoutParams(-1, -2);
		rlp.addRule(RelativeLayout.BELOW, chart.getId());
		rlp.topMargin = dimens.dpToPx(10);
		
		buttons.setLayoutParams(rlp);
		addView(buttons);
		
		this.weeklyTab = new TextView(getContext());
		View tab = wrapTab(weeklyTab, R.id.view_profile_screen_button_weekly, getContext().getString(R.string.tab_title_weekly));
		buttons.addView(tab);

		this.monthlyTab = new TextView(getContext());
		tab = wrapTab(monthlyTab, R.id.view_profile_screen_button_monthly, getContext().getString(R.string.tab_title_monthly));
		buttons.addView(tab);

		this.yearlyTab = new TextView(getContext());
		tab = wrapTab(yearlyTab, R.id.view_profile_screen_button_yearly, getContext().getString(R.string.tab_title_yearly));
		buttons.addView(tab);
		
		customRangeButton = new ImageView(getContext());

		Drawable normal = dimens.getDrawable(R.drawable.date_range);
		
		int pad = dimens.dpToPx(15);
		customRangeButton.setId(R.id.view_profile_screen_button_custom);
		customRangeButton.setOnClickListener(this);
		customRangeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		customRangeButton.setImageDrawable(normal);
		customRangeButton.setPadding(pad, pad / 2, pad, pad / 2);

		final RelativeLayout dateTabWrapper = new RelativeLayout(getContext());
		// Uses the same 0.33 weight as each tab wrapper with zero base width, so the four cells
		// split the row width equally.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -2, 0.33F);
		llp.bottomMargin = dimens.dpToPx(10);
		dateTabWrapper.setLayoutParams(llp);

		rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		customRangeButton.setLayoutParams(rlp);
		dateTabWrapper.addView(customRangeButton);

		buttons.addView(dateTabWrapper);
	}	
	
	/**
	 * Reads two timestamps from the session. When they differ, AppUtils.mapDayCountToRows turns
	 * the day count between them into a ranking mode. Equal timestamps leave the current section
	 * unchanged.
	 */
	public void syncActiveSection()
	{
		PrefStore ps = MediaHelper.session;
		final long wk1 = ps.pendingTime;
		final long wk2 = ps.resumeTime;
		
		if (wk1 != wk2)
		{
			setActiveSection(AppUtils.mapDayCountToRows(AppUtils.daysBetween(wk1, wk2)));
		}
	}
	
	/**
	 * Requires chart.profile to be set and throws IllegalStateException otherwise. It repopulates
	 * the chart pages and overwrites the adapter's cachedCount before notifying the adapter of the
	 * change. It then reapplies the ranking mode stored in the session.
	 */
	public void refresh()
	{
		if (chart.profile != null)
		{			
			chart.populatePages();
			
			if (chart.adapter != null)
			{
				chart.adapter.cachedCount = -100;
				chart.adapter.notifyDataSetChanged();
			}			
			
			setActiveSection(MediaHelper.session.rankingMode);
		}
		else throw new IllegalStateException("call setFriend(User user) before refresh()!");
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Tab ids map to ranking modes: weekly 2, monthly 3, yearly 4. setActiveSection
			// switches on these same values.
			case R.id.view_profile_screen_button_weekly:
				
				setActiveSection(2);
				break;

			case R.id.view_profile_screen_button_monthly:
				
				setActiveSection(3);
				break;
				
			case R.id.view_profile_screen_button_yearly:
				
				setActiveSection(4);
				break;
							
			case R.id.view_profile_screen_button_custom:

				// Assumes this view's context is a ViewProfileScreenActivity; any other host makes
				// this cast throw ClassCastException.
				ViewProfileScreenActivity profiles = (ViewProfileScreenActivity) getContext();
				
				// The popup is created once per activity and kept in its sidePanel field, sized to
				// fill the parent with a half-transparent black backdrop.
				if (profiles.sidePanel == null)
				{
					profiles.sidePanel = new CalendarPopupView(profiles);
					profiles.sidePanel.setBackgroundColor(0x80000000);
					
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -1);
					profiles.sidePanel.setLayoutParams(rlp);
				}
				
				CalendarPopupView view1 = profiles.sidePanel;
				ViewGroup container = profiles.rootLayout;
				
				// The showing flag stops the same popup from being added to rootLayout twice,
				// which addView would reject for a view that already has a parent.
				if (!view1.showing)
				{
					view1.showing = true;
					container.addView(view1);
				}
				
				break;
		}
	}
	
	/**
	 * Resets all four controls to the unselected look, then switches the chart to rankingMode and
	 * repopulates it. It then highlights the matching control: 1 or 2 selects weekly, 3 monthly, 4
	 * yearly, and 5 to 7 the custom-range button. Any other mode still updates the chart but
	 * leaves every control unselected.
	 */
	private void setActiveSection(int rankingMode)
	{
		final int color = 0xFF717171;
				
		DisplayHelper.setBackground(weeklyTab, AppUtils.createPressedStateDrawable(new ColorDrawable(0x0), dimens.getDrawable(R.drawable.round_button_profile_period)));
		weeklyTab.setTextColor(color);
		
		DisplayHelper.setBackground(monthlyTab, AppUtils.createPressedStateDrawable(new ColorDrawable(0x0), dimens.getDrawable(R.drawable.round_button_profile_period)));
		monthlyTab.setTextColor(color);
		
		DisplayHelper.setBackground(yearlyTab, AppUtils.createPressedStateDrawable(new ColorDrawable(0x0), dimens.getDrawable(R.drawable.round_button_profile_period)));
		yearlyTab.setTextColor(color);
		
		DisplayHelper.setBackground(customRangeButton, AppUtils.createPressedStateDrawable(new ColorDrawable(0x0), dimens.getDrawable(R.drawable.round_button_profile_period)));
		// The image button is tinted by a MULTIPLY colour filter rather than a text colour: grey
		// here, and white when it is selected.
		customRangeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);		
		
		chart.setMode(rankingMode);
		chart.populatePages();
		
		View v = null;
		
		switch (rankingMode)
		{
			case 2:
			case 1:
			
				weeklyTab.setTextColor(0xFFFFFFFF);
				v = weeklyTab;
				
				break;
				
			case 4:
				
				yearlyTab.setTextColor(0xFFFFFFFF);
				v = yearlyTab;
				
				break;
				
			case 3:
				
				monthlyTab.setTextColor(0xFFFFFFFF);
				v = monthlyTab;
				
				break;
				
			case 6:
			case 7:
			case 5:
				
				customRangeButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
				v = customRangeButton;
				
				break;
			
			default:
				
				return;
		}

		// The selected control gets the plain rounded drawable, replacing the pressed-state
		// selector applied above.
		DisplayHelper.setBackground(v, dimens.getDrawable(R.drawable.round_button_profile_period));		
	}
	
	/**
	 * Styles a tab label, makes this view its click listener, and centres it in a weighted
	 * wrapper. The caller adds the wrapper to the row, while the tab keeps the id that onClick
	 * switches on.
	 */
	public final View wrapTab(TextView tab, int id, String title)
	{
		int pad = dimens.dpToPx(15);				
		tab.setId(id);
		tab.setOnClickListener(this);
		tab.setSingleLine();
		tab.setTextColor(0xFF717171);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setText(title);		
		tab.setGravity(Gravity.CENTER);
		tab.setTypeface(AppUtils.getRegularTypeface(getContext()));
		tab.setPadding(pad, pad / 2, pad, pad / 2);		
		dimens.setTextSize(tab, 14);
		
		final RelativeLayout wrapper = new RelativeLayout(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -2, 0.33F);
		llp.bottomMargin = dimens.dpToPx(10);
		
		wrapper.setLayoutParams(llp);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab.setLayoutParams(rlp);
		
		wrapper.addView(tab);
		
		return wrapper;
	}

	/**
	 * Posts its work to this view's message queue, so the UI updates run on the main thread even
	 * when this is called from another thread. ImageMath reshapes the values of stat1 and stat2
	 * using range_size before computing each progress value.
	 */
	public void updateStats(final int summaryStat1, final int summaryStat2, final String title, final Stats stat1, final Stats stat2, final long[] range, final int rankingMode)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				leftStats.setPrimaryText(AppUtils.formatNumber(summaryStat1));
				rightStats.setPrimaryText(AppUtils.formatNumber(summaryStat2));
				
				titleText.setText(title);
				
				
				int range_size = 0;		
				
				if (range != null)
				{
					// range_size is the day span of range only for modes 4 and 7 with a non-null
					// range. Every other case, for example mode 3 with a range, gives 0.
					if (rankingMode == 4 || rankingMode == 7) 
					{
						range_size = AppUtils.daysBetween(range[0], range[1]);						
					}
				}			
				
				float[] split_ratio1 = ImageMath.resizeForElapsed(range_size, range, stat1.values);
				float[] split_ratio2 = ImageMath.resizeForElapsed(range_size, range, stat2.values);
				
				float progress1 = ImageMath.computeProgress(summaryStat1, split_ratio1, range_size);
				float progress2 = ImageMath.computeProgress(summaryStat2, split_ratio2, range_size);	

				
				ProfileLayout l = parentSections;
				
				if (l != null)
				{
					AvatarProgressView v = l.avatarView;
					
					if (v != null) 
					{
						v.invalidate();
						
						// Any running animator is cancelled first, so two animations never drive
						// the same progress value at once.
						if (v.myAnimator != null)
						{
							v.myAnimator.cancel();
							v.myAnimator = null;
						}
						
						// Duration grows with the distance moved, at 1500 ms per whole unit, with
						// a 300 ms floor. A change of 0.5 runs for 750 ms; a change of 0.1 would
						// take 150 ms and is raised to 300 ms.
						long now1 = Math.max(300, (long)(1500 * Math.abs(progress1 - v.myProgress)));
						v.myAnimator = ValueAnimator.ofFloat(v.myProgress, progress1);
						
						v.myAnimator.setDuration(now1);
						v.myAnimator.setInterpolator(new DecelerateInterpolator(1));
						v.myAnimator.addUpdateListener(new InvalidatingUpdateListener(v));
						v.myAnimator.start();
						
						if (v.friendAnimator != null)
						{
							v.friendAnimator.cancel();
							v.friendAnimator = null;
						}
						
						long now2 = Math.max(300, (long)(1500 * Math.abs(progress2 - v.friendProgress)));
						v.friendAnimator = ValueAnimator.ofFloat(v.friendProgress, progress2);
						
						v.friendAnimator.setDuration(now2);
						v.friendAnimator.setInterpolator(new DecelerateInterpolator(1));
						v.friendAnimator.addUpdateListener(new OffsetInvalidatingUpdateListener(v));
						v.friendAnimator.start();					
					}
				}
			}
		});
	}

	/**
	 * Re-reads the self entry for the left counter's image, then gives f's image to the right
	 * counter and f itself to the chart. Both the self entry and f must be non-null, because their
	 * images are read without checks.
	 */
	public void setFriend(Tile f)
	{
		friend = MediaHelper.friendsStore.getSelfFriend();
		leftStats.setImage(friend.getImage());
		rightStats.setImage(f.getImage());
		chart.setFriend(f);
	}
}
